/*
 * Sends a notification request for a user by PUTting a JSON body with the token, id_u and one id,
 * then parses errorCode and errorMessage from the reply. tipo picks both the endpoint and the key
 * used for idcar. A value of "2" sends it as idmen to setNotificacionUsuarioPaquete, and any other
 * value sends it as idcar to setNotificacionUsuario. The constructor fills the inputs, and TN_put
 * does the round trip with limits from timeOut. The outcome is left in error, strError, result and
 * errorTry for the caller to read.
 */
package com.mivador.taxinettaxista.home.ws;

import android.content.Context;
import android.util.Log;

import com.mivador.taxinettaxista.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class PUT_NotificarUsuario {
    /**
     * tipo must be non-null. TN_put calls tipo.equals, and a NullPointerException is not among the
     * exceptions it catches.
     */
    public String token, id_u, idcar, tipo;
    public int error;
    public String strError;


    /**
     * Same value TN_put last returned: the server code, or 15 on failure.
     */
    public int result;
    BufferedReader in = null;

    /**
     * Written only on failure, so it can still hold text from an earlier failed call on this
     * instance.
     */
    public  String errorTry="";
    public  String servicio="setNotificacionUsuario";
    public  String servicio1="setNotificacionUsuarioPaquete";
    /**
     * Reassigned on each TN_put call to whichever endpoint tipo selects.
     */
    HttpPut httpPut;

    public PUT_NotificarUsuario(String token, String id_u, String idcar, String tipo){
        this.token=token;
        this.id_u=id_u;
        this.idcar=idcar;
        this.tipo=tipo;
    }

    /**
     * Blocking call with 30 s connect and 30 s read timeouts. Returns the server errorCode, or 15
     * on any encoding, I/O or JSON failure, with the message in errorTry.
     */
    public int TN_put(Context c){

        String metodo=c.getResources().getString(R.string.url);
        try{
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("token", token);
            jsonObj.put("id_u", id_u);
            // Example: tipo "2" with idcar "57" sends idmen=57 to setNotificacionUsuarioPaquete.
            // tipo "1" with the same idcar sends idcar=57 to setNotificacionUsuario.
            if(tipo.equals("2")) {

                jsonObj.put("idmen", idcar);
                httpPut = new HttpPut(metodo + servicio1);
            }else {
                jsonObj.put("idcar", idcar);
                httpPut = new HttpPut(metodo + servicio);
            }
            // logged copy without the session token
            JSONObject jsonLog = new JSONObject(jsonObj.toString());
            jsonLog.remove("token");
            Log.i("jsonObj", ""+jsonLog);
            Log.i("metodo+servicio", metodo+servicio);
            // The body is built from jsonObj, not from the log copy, so the token is still sent.
            StringEntity stringEntity = new StringEntity(jsonObj.toString(), "UTF-8");
            stringEntity.setContentType("application/json");
            httpPut.setEntity(stringEntity);
            HttpClient httpClient = new DefaultHttpClient(timeOut(30000, 30000));
            HttpResponse httpResponse = httpClient.execute(httpPut);
            in = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
            StringBuffer sb = new StringBuffer("");
            String l = "";
            String nl = System.getProperty("line.separator");
            // Reads until the stream returns null at the end of the reply, adding the platform
            // separator after each line.
            while ((l = in.readLine()) != null) {
                sb.append(l + nl);
            }
            in.close();
            String page = sb.toString();

            Log.i("pageLogin",""+page);
            JSONObject jsonObject = new JSONObject(page);
            // A missing response, errorCode or errorMessage throws JSONException, and the call
            // returns 15.
            JSONObject msgJson = jsonObject.getJSONObject("response");

            error = msgJson.getInt("errorCode");
            strError = msgJson.getString("errorMessage");

            // The server code is passed through as result; the last branch passes on the codes
            // not listed, such as 9.
            if(error==0){
                result=0;
            } else if(error==1){
                result=1;
            }else if(error==2){
                result=2;
            }else if(error==3){
                result=3;
            }else if(error==4){
                result=4;
            }else if(error==5){
                result=5;
            }else if(error==6){
                result=6;
            }else if(error==7){
                result=7;
            }else if(error==8){
                result=8;
            }else if(error==10){
                result=10;
            }else{
                result=error;
            }
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result=15;
            errorTry=String.valueOf(e);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            result=15;
            errorTry=String.valueOf(e);
        } catch (IOException e) {
            result=15;
            e.printStackTrace();
            errorTry=String.valueOf(e);
        } catch (JSONException e) {
            result=15;
            e.printStackTrace();
            errorTry=String.valueOf(e);
        }
        return result;
    }

    /**
     * Builds client settings in milliseconds: connection is the connect timeout and socket the
     * read timeout. TN_put uses 30000 for both, that is 30 s.
     */
    public HttpParams timeOut(int connection, int socket) {
        HttpParams htpp = new BasicHttpParams();
        int timeoutConnection = connection;
        HttpConnectionParams.setConnectionTimeout(htpp, timeoutConnection);
        int timeoutSocket = socket;
        HttpConnectionParams.setSoTimeout(htpp, timeoutSocket);
        return htpp;
    }

}
