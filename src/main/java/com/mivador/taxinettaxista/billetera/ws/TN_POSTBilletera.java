/*
 * Sends the session token, affiliate id and code given to the constructor as a JSON POST, and
 * reads the balance from the JSON reply. Callers construct the object, call TN_POST with a
 * Context, then read the public fields: result mirrors the return value, error and strError hold
 * the server's errorCode and errorMessage, saldo is set only when errorCode is 0, and errorTry
 * holds the exception text after a failure. The request URL is the string resource url followed by
 * servicio.
 */
package com.mivador.taxinettaxista.billetera.ws;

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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class TN_POSTBilletera {
    BufferedReader in = null;
    public int result;
    public int error;
    public  String strError;
    public String errorTry = "";
    public String token_sesion;
    public String idafiliado;
    public String cod;
    public String saldo;
    /**
     * Appended to the base URL from resources with plain concatenation and no separator added, so
     * changing it changes the endpoint path.
     */
    public String servicio = "getS";


    /**
     * Only stores the values; nothing is sent until TN_POST is called.
     */
    public TN_POSTBilletera(String token_sesion,String idafiliado,String cod){
        this.token_sesion=token_sesion;
        this.idafiliado=idafiliado;
        this.cod=cod;

    }



    /**
     * Blocks on network I/O, so call it off the UI thread. Returns 0 on success, any other server
     * errorCode as it came, and 15 for any encoding, protocol, I/O or JSON failure.
     */
    public int TN_POST(Context context){
        String metodo = context.getResources().getString(R.string.url);
        try {
            JSONObject jsonObj = new JSONObject();

            jsonObj.put("token_sesion",token_sesion);
            jsonObj.put("idafiliado",idafiliado);
            jsonObj.put("cod",cod);

            Log.i("login",metodo+servicio);
            HttpPost httpPost = new HttpPost(metodo+servicio);
            // Encoding the body as UTF-8 is the step that can raise UnsupportedEncodingException,
            // which is mapped to 15 below.
            StringEntity se = new StringEntity(jsonObj.toString() , "UTF-8");

            se.setContentType("application/json");
            httpPost.setEntity(se);

            // Connect and read timeouts are both 30000 ms; when either expires the client throws
            // an IOException subclass, so the call returns 15.
            HttpParams httpParameters = timeOut(30000,30000);

            HttpClient httpClient = new DefaultHttpClient(httpParameters);
            HttpResponse response = httpClient.execute(httpPost);

            // No charset is passed, so the reply is decoded with the platform default charset.
            in= new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            StringBuffer sb = new StringBuffer("");
            String line;
            String NL = System.getProperty("line.separator");
            while ((line = in.readLine())!=null){
                sb.append(line + NL);
            }
            in.close();
            String page = sb.toString();
            JSONObject jsonObject = new JSONObject(page);

            Log.i("pageLogin", "" + page);

            // If "response", "errorCode" or "errorMessage" is missing, a JSONException gives 15.
            // If errorCode is 0 but "saldo" is absent, error is already 0 yet result still ends up
            // 15.
            JSONObject msgJson = jsonObject.getJSONObject("response");

            error = msgJson.getInt("errorCode");
            strError = msgJson.getString("errorMessage");


            // Every branch sets result equal to error. For example, errorCode 7 gives 7 and
            // errorCode 9 falls to the else and gives 9; only the 0 branch does extra work by
            // reading saldo.
            if (error == 0) {
                saldo = msgJson.getString("saldo");
                result = 0;

            } else if(error == 1){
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

        } catch (UnsupportedEncodingException  e){
            e.printStackTrace();
            result = 15;
            errorTry = String.valueOf(e);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            result = 15;
            errorTry = String.valueOf(e);
        } catch (IOException e) {
            result = 15;
            e.printStackTrace();
            errorTry = String.valueOf(e);
        } catch (JSONException e) {
            result = 15;
            e.printStackTrace();
            errorTry = String.valueOf(e);
        }

        return result;
    }

    /**
     * The first argument is the connection timeout and the second is the socket read timeout, both
     * in milliseconds.
     */
    public HttpParams timeOut(int timeout, int timesocket) {
        HttpParams httpParameters = new BasicHttpParams();
        int timeoutConnection = timeout;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        int timeoutSocket = timesocket;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        return httpParameters;
    }
}
