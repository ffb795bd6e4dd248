/*
 * Sends a finish request to the finalizarCarreraTaxista endpoint with the token, id_u, one id,
 * idafiliado and tipo, then parses errorCode and errorMessage from the reply. tipo decides the key
 * used for idcar: "2" sends it as idmen, and any other value as idcarrera. The endpoint stays the
 * same either way. The constructor stores the five inputs. TN_put builds the body, takes the
 * client limits from timeOut and returns the server code or 15, leaving the details in error,
 * strError and errorTry.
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

public class PUT_TerminarCarrera {
    /**
     * tipo must be non-null. TN_put calls tipo.equals, and a NullPointerException is not caught
     * there.
     */
    public String token, id_u, idcar,idafiliado,tipo;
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
    public  String servicio="finalizarCarreraTaxista";

    public PUT_TerminarCarrera(String token, String id_u, String idcar, String idafiliado,String tipo){
        this.token=token;
        this.id_u=id_u;
        this.idcar=idcar;
        this.idafiliado=idafiliado;
        this.tipo=tipo;
    }

    /**
     * Blocking call limited to 30 s for connecting and 30 s per read. Returns the server errorCode,
     * or 15 when encoding, transport or JSON parsing fails, with details in errorTry.
     */
    public int TN_put(Context c){

        String metodo=c.getResources().getString(R.string.url);
        try{
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("token", token);
            jsonObj.put("id_u", id_u);
            // Example: tipo "2" with idcar "88" sends idmen=88 and tipo=2. tipo "1" sends
            // idcarrera=88 and tipo=1.
            if(tipo.equals("2")){
                jsonObj.put("idmen", idcar);
            }else {
                jsonObj.put("idcarrera", idcar);
            }
            jsonObj.put("idafiliado", idafiliado);
            // tipo is also sent as a field, so the server receives both the chosen key and the
            // value that picked it.
            jsonObj.put("tipo", tipo);


            // logged copy without the session token
            JSONObject jsonLog = new JSONObject(jsonObj.toString());
            jsonLog.remove("token");
            Log.i("page",""+jsonLog);
            HttpPut httpPut = new HttpPut(metodo+servicio);
            // The body comes from jsonObj, not from the log copy, so the token is still sent.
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

            // The server code is mirrored into result; the last branch passes on the codes not
            // listed, such as 9.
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
     * read timeout. TN_put passes 30000 for both, that is 30 s.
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
