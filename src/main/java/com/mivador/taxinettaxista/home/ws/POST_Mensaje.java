/*
 * Posts a driver's text as JSON and reports the outcome through public fields that are read after
 * the call. The constructor fixes the token, the two ids and the text. TN_POST builds the body,
 * blocks within 30-second connect and read limits while the reply arrives, and parses it. strError
 * keeps the server's message for any parsed reply, and errorTry keeps the exception text after a
 * local failure.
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a message text to "setmsg_usuario"; result is the server errorCode, or 15 on a local
 * failure.
 */
public class POST_Mensaje {
    BufferedReader in = null;
    public int result;
    public String token;
    public int error ;
    public String strError ;
    public String id_u;
    public String idcar;
    Long id;
    public String msg;
    /**
     * Only the catch blocks write it, so it is empty until the first failure and is not cleared by
     * a later success.
     */
    public String errorTry = "";
    /**
     * Concatenated to the url resource with nothing between, so that string sets the full
     * endpoint.
     */
    public String servicio = "setmsg_usuario";

    public POST_Mensaje(String token, String id_u, String idcar, String msg) {
        this.token = token;
        this.id_u = id_u;
        this.idcar = idcar;
        this.msg = msg;
    }

    /**
     * The reply is read in full before parsing; a code outside the handled set is returned as it
     * came.
     */
    public int TN_POST(Context context) {
        // Reading the resource needs a valid Context; its string is the base for the request this
        // class sends.
        String metodo = context.getResources().getString(R.string.url);

        Log.i("login", "asdasd "+id_u+"  "+idcar+"  "+msg);

        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("token", token);
            // The keys differ from the field names: id_u is sent as "id_a", idcar as "id_car" and
            // msg as "msj", so msg "ok" goes out as "msj":"ok".
            jsonObj.put("id_a", id_u);
            jsonObj.put("id_car", idcar);
            jsonObj.put("msj", msg);
            Log.i("login", "" + jsonObj);

            HttpPost httpPost = new HttpPost(metodo+servicio);
            // The body is encoded as UTF-8, so accented or non-Latin text in msg is sent as UTF-8
            // bytes, and the content type marks it as JSON.
            StringEntity params = new StringEntity(jsonObj.toString(), "UTF-8");
            params.setContentType("application/json");
            httpPost.setEntity(params);
            HttpParams httpParameters = timeOut(30000, 30000);
            HttpClient client = new DefaultHttpClient(httpParameters);

            HttpResponse response = client.execute(httpPost);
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

            // The reply must be an object whose "response" object has an int "errorCode" and a
            // string "errorMessage"; a missing key or a non-JSON page throws and ends in 15.
            JSONObject jsonObject = new JSONObject(page);
            JSONObject msgJson = jsonObject.getJSONObject("response");
            error = msgJson.getInt("errorCode");
            strError = msgJson.getString("errorMessage");

            // A code-0 reply carries no extra data to read here, unlike the accept and boarding
            // calls.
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
     * Builds fresh parameters on each call; both arguments are milliseconds, the first for
     * connecting and the second for waiting on data.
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
