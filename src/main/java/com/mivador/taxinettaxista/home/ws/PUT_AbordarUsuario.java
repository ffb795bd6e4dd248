/*
 * Sends token, the two ids and tllegada as JSON with HTTP PUT and returns the reply's errorCode,
 * or 15 when a local step throws. TN_put blocks within 30-second connect and read limits, then
 * parses the reply. strError is kept for any parsed reply, and saldo only for code 0. Callers read
 * result, saldo, strError and errorTry from the instance after the call.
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

/**
 * Sends the boarding notice to "abordarTaxi"; on success it stores saldo.
 */
public class PUT_AbordarUsuario {
    BufferedReader in = null;
    public int result;
    public String token;
    public int error ;
    public String strError ;
    public String saldo ;
    public String id_u;
    public String idcar;
    public String tllegada;
    /**
     * Written only in the catch blocks, so it holds the last local failure's text and survives
     * later successful calls.
     */
    public String errorTry = "";
    public String servicio = "abordarTaxi";

    /**
     * tllegada is sent under its own key exactly as given; the class does not check its format.
     */
    public PUT_AbordarUsuario(String token, String id_u, String idcar, String tllegada) {
        this.token = token;
        this.id_u = id_u;
        this.idcar = idcar;
        this.tllegada = tllegada;
    }

    public int TN_put(Context context) {
        String metodo = context.getResources().getString(R.string.url);

        // tllegada is logged before the try block, so this runs even if the request never starts.
        Log.i("tllegada      ---> tllegada", tllegada);

        try {

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("token", token);
            jsonObj.put("id_u", id_u);
            jsonObj.put("idcar", idcar);

            jsonObj.put("tllegada", tllegada);


            HttpPut put = new HttpPut(metodo+servicio);
            // Prints the whole body, token included, to standard output before it is sent.
            System.out.println("JRSON PUT ABODAR USUARIO"+jsonObj.toString());
            StringEntity params = new StringEntity(jsonObj.toString(), "UTF-8");
            params.setContentType("application/json");
            put.setEntity(params);
            HttpParams httpParameters = timeOut(30000, 30000);
            HttpClient client = new DefaultHttpClient(httpParameters);

            // The thread waits here for the connection and the reply within the limits set just
            // above.
            HttpResponse response = client.execute(put);
            in = new BufferedReader
                    (new InputStreamReader(response.getEntity().getContent()));

            StringBuffer sb = new StringBuffer("");
            String line = "";
            String NL = System.getProperty("line.separator");
            while ((line = in.readLine()) != null) {
                sb.append(line + NL);
            }
            in.close();

            String page = sb.toString();
            Log.i("pageLogin", "" + page);

            JSONObject jsonObject = new JSONObject(page);
            JSONObject msgJson = jsonObject.getJSONObject("response");
            error = msgJson.getInt("errorCode");
            strError = msgJson.getString("errorMessage");

            // saldo is read from the "response" object itself, not from a nested "msg"; if a
            // code-0 reply lacks it, the JSONException yields 15 although the server reported
            // success.
            if (error == 0) {
                saldo = msgJson.getString("saldo");
                result = 0;
                return result;
            }
            else if (error == 1) {
                result = 1;
                return result;
            }
            else if (error == 2) {
                result = 2;
                return result;
            }
            else if (error == 3) {
                result = 3;
                return result;
            }
            else if (error == 4) {
                result = 4;
                return result;
            }
            else if (error == 5) {
                result = 5;
                return result;
            }
            else if (error == 6) {
                result = 6;
                return result;
            }
            else if (error == 7) {
                result = 7;
                return result;
            }
            else if (error == 8) {
                result = 8;
                return result;
            }
            else if (error == 10) {
                result = 10;
                return result;
            }
            else {
                result = error;
                return result;
            }

        } catch (UnsupportedEncodingException e) {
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
     * Both limits are in milliseconds: the first bounds connecting, the second any wait for data
     * on the socket.
     */
    public HttpParams timeOut(int timeout, int timesocket){
        HttpParams httpParameters = new BasicHttpParams();
        int timeoutConnection = timeout;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        int timeoutSocket = timesocket;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        return httpParameters;
    }
}
