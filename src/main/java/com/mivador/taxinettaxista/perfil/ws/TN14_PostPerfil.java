/*
 * Sends a driver profile update to a remote service and returns a numeric result. The update
 * carries the affiliate id, session token, phone and image, sent as a JSON PUT to the resource
 * base URL plus "setPerfilTaxista". The constructor stores the four values, and TN05_PutPerfil
 * then blocks until the server answers or times out, so it has to run off the UI thread. The
 * result is the server's errorCode, or 15 when sending, reading or parsing fails. The public
 * fields expose the server message (strError) and the exception text (errorTry).
 */
package com.mivador.taxinettaxista.perfil.ws;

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

public class TN14_PostPerfil {

    BufferedReader in = null;
    public String errorTry = "";
    public int error;
    public String strError;
    public String servicio = "setPerfilTaxista";
    public int result;
    public String idusuario_app;
    public String tokenSesion;
    public String telefono;
    public String img;
    /**
     * id is not read or written anywhere in this class.
     */
    Long id;

    public TN14_PostPerfil(String idusuario_app, String tokenSesion, String telefono, String img){
        this.idusuario_app = idusuario_app;
        this.tokenSesion = tokenSesion;
        this.telefono = telefono;
        this.img = img;
    }

    public int TN05_PutPerfil(Context mContext)
    {
        // The base URL from resources is joined directly to the service name, so any separating
        // slash must come from the resource value.
        String metodo = mContext.getResources().getString(R.string.url);

        try{
            try{

                // The body looks like
                // {"idafiliado":"…","token_sesion":"…","telefono":"…","img":"…"}. A null field is
                // omitted by JSONObject.put.
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("idafiliado", idusuario_app);
                jsonObj.put("token_sesion", tokenSesion);
                jsonObj.put("telefono", telefono);
                jsonObj.put("img", img);

                Log.i("id", idusuario_app+"");
                Log.i("id", telefono+"");
                Log.i("id", img+"");

                HttpPut httpPut = new HttpPut(metodo+servicio);
                StringEntity entity = new StringEntity(jsonObj.toString(), "UTF-8");
                entity.setContentType("application/json");
                httpPut.setEntity(entity);

                // Uses a 30 000 ms connect timeout and a 30 000 ms read timeout. Reaching either
                // one throws an IOException, which ends as result 15.
                HttpClient client = new DefaultHttpClient(timeOut(30000, 30000));
                HttpResponse response = client.execute(httpPut);

                in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

                // Reads the whole body line by line and adds the platform line separator after
                // each line. The JSON parser skips that extra whitespace.
                StringBuffer sb = new StringBuffer("");
                String line = "";
                String NL = System.getProperty("line.separator");
                while ((line = in.readLine()) != null) {
                    sb.append(line + NL);
                }
                in.close();

                String page = sb.toString();
                Log.i("pageLogin", ""+page);

                // Expects {"response":{"errorCode":n,"errorMessage":"…"}}. A body that is not
                // JSON, or is missing either key, throws JSONException.
                JSONObject jObject = new JSONObject(page);
                JSONObject msgJson = jObject.getJSONObject("response");

                error = msgJson.getInt("errorCode");
                strError = msgJson.getString("errorMessage");

                // errorCode is copied into result unchanged.
                if(error == 0){
                    strError = msgJson.getString("errorMessage");
                    result = 0;
                }else if(error == 1){
                    result = 1;
                }else if(error == 2){
                    result = 2;
                }else if(error == 3){
                    result = 3;
                }else if(error == 4){
                    result = 4;
                }else if(error == 5){
                    result = 5;
                }else if(error == 6){
                    result = 6;
                }else if(error == 7){
                    result = 7;
                }else if(error == 8){
                    result = 8;
                }else if(error == 10){
                    result = 10;
                }else{
                    result = error;
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                result = 15;
                errorTry = String.valueOf(e);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                result = 15;
                errorTry = String.valueOf(e);
            }  catch (IOException e) {
                result = 15;
                e.printStackTrace();
                errorTry = String.valueOf(e);
            } catch (JSONException e) {
                result = 15;
                e.printStackTrace();
                errorTry = String.valueOf(e);
            }

        } finally {
        }

        // A server errorCode of 15 cannot be told apart from a local failure except by checking
        // errorTry. errorTry is only set on failure and is never cleared.
        return result;
    }

    /**
     * Both values are in milliseconds. The first limits how long opening the connection may take,
     * and the second limits the wait for data on the socket. A value of 0 means no limit.
     */
    public HttpParams timeOut(int timecon, int timesocket){
        HttpParams httpParameters = new BasicHttpParams();
        int timeoutConnection = timecon;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        int timeoutSocket = timesocket;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        return httpParameters;
    }

}
