/*
 * Builds a four-key JSON body and sends it synchronously within 30-second connect and read limits.
 * The reply becomes an int that is both returned and kept in result. Callers read strError for the
 * server's text after any parsed reply and errorTry after a local failure. Nothing beyond the code
 * and the message is taken from the reply.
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
 * Cancels a request through "cancelCarrera" with HTTP PUT; result is the server code, or 15 on a
 * local failure.
 */
public class PUT_CancelarCarrera {
    BufferedReader in = null;
    public int result;
    public String token;
    public int error ;
    public String strError ;
    public String saldo ;
    public String id_u;
    public String tipo;
    public String idcar;
    /**
     * Only written when an exception is caught, so a later success leaves the earlier text in
     * place.
     */
    public String errorTry = "";
    /**
     * Joined to the url resource with no separator, so that string decides the full path.
     */
    public String servicio = "cancelCarrera";

    public PUT_CancelarCarrera(String token, String id_u, String idcar,String tipo) {
        this.token = token;
        this.id_u = id_u;
        this.idcar = idcar;
        this.tipo = tipo;
    }

    /**
     * Needs a Context only to read the base URL; the call blocks the current thread until the
     * reply arrives or a timeout hits.
     */
    public int TN_put(Context context) {
        String metodo = context.getResources().getString(R.string.url);
        try {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("token", token);
        // id_u is sent as "id_a", and idcar always as "idcar" whatever tipo holds; tipo is passed
        // as given, unlike the accept and location calls, where tipo "2" switches the id key.
        jsonObj.put("id_a", id_u);
        jsonObj.put("idcar", idcar);
        jsonObj.put("tipo", tipo);
        Log.i("pagejsonObj", "" + jsonObj);

        HttpPut put = new HttpPut(metodo+servicio);
        StringEntity params = new StringEntity(jsonObj.toString(), "UTF-8");
        params.setContentType("application/json");
        put.setEntity(params);
            HttpParams httpParameters = timeOut(30000, 30000);
            HttpClient client = new DefaultHttpClient(httpParameters);

            HttpResponse response = client.execute(put);
            in = new BufferedReader
                    (new InputStreamReader(response.getEntity().getContent()));

        // The reply is gathered in full, each line ended with the platform separator, before any
        // JSON parsing.
        StringBuffer sb = new StringBuffer("");
        String line = "";
        String NL = System.getProperty("line.separator");
        while ((line = in.readLine()) != null) {
            sb.append(line + NL);
        }
            in.close();

        String page = sb.toString();
            Log.i("pageLogin", "" + page);

        // Needs "response" with an int "errorCode" and a string "errorMessage"; a missing key or a
        // non-JSON body ends in 15.
        JSONObject jsonObject = new JSONObject(page);
        JSONObject msgJson = jsonObject.getJSONObject("response");
            error = msgJson.getInt("errorCode");
            strError = msgJson.getString("errorMessage");
            // Code 0 returns at once with no further parsing; every other code, listed or not, is
            // returned as the server sent it, so 9 returns 9.
            if (error == 0) {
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
     * Fresh parameters on each call: connection timeout first, socket read timeout second, both in
     * milliseconds.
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
