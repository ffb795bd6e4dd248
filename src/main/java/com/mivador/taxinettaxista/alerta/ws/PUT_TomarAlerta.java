/*
 * Marks an alert as taken by sending an HTTP PUT with a JSON body to the service at base URL +
 * "setUpdateStateAlert". The constructor only stores the token, the ids and the user id; TN_put
 * does the request, parses the envelope response → errorCode / errorMessage, and returns the
 * result code. TN_put blocks on the network with 30-second timeouts, so it has to run off the main
 * thread. On failure it returns 15 and leaves the exception text in errorTry.
 */
package com.mivador.taxinettaxista.alerta.ws;

import android.content.Context;
import android.util.Log;

import com.mivador.taxinettaxista.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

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

public class PUT_TomarAlerta {
    BufferedReader in = null;
    /**
     * Stays empty unless TN_put catches an exception, in which case it holds that exception's
     * string form.
     */
    public String errorTry="";

    public String servicio = "setUpdateStateAlert";
    /**
     * Raw server code and message. They are set only once the response JSON has been parsed that
     * far.
     */
    public int error;
    public String strError;

    /**
     * Set by the constructor and sent as the "id_a" and "token" fields of the request body.
     */
    public String id_a,token;
    public String idalerta;
    public int result;

    public String id_user;

    public Vector<String> id = new Vector<String>();
    public Vector<String> id_u = new Vector<String>();
    public Vector<String> direccion = new Vector<String>();
    public Vector<String> latitud = new Vector<String>();
    public Vector<String> longitud = new Vector<String>();
    public Vector<String> referencia = new Vector<String>();
    public Vector<String> nombre = new Vector<String>();
    public Vector<String> apellido = new Vector<String>();
    public Vector<String> delivery = new Vector<String>();
    public Vector<String> distancia = new Vector<String>();
    public Vector<String> tipo = new Vector<String>();


    /**
     * Performs no I/O; the request is sent only when TN_put is called.
     */
    public PUT_TomarAlerta(String token, String id_a, String idalerta,String id_user) {
        this.token=token;
        this.id_a = id_a;
        this.idalerta=idalerta;
        this.id_user=id_user;
    }


    /**
     * Returns the server's errorCode unchanged, or 15 on an encoding, protocol, I/O or JSON
     * failure. The same value is also left in the public result field.
     */
    public int TN_put(Context context) {


        // Holds the base URL from R.string.url; servicio is appended to it below.
        String metodo = context.getResources().getString(R.string.url);
        try {


            JSONObject jsonObj = new JSONObject();

            jsonObj.put("token", token);
            jsonObj.put("id_a", id_a);
            jsonObj.put("idalerta", idalerta);
            jsonObj.put("id_user", id_user);
            // Always sent as the number 1, not as a string.
            jsonObj.put("tipo", 1);

            // the session token is not written to the log
            JSONObject logObj = new JSONObject(jsonObj.toString());
            // The re-parse above makes a separate copy, so this removal affects only the logged
            // object and not the request body.
            logObj.remove("token");
            Log.i("jsonObj",""+logObj);

            // No slash is added, so R.string.url must end with one for the path to come out right.
            HttpPut httpPut = new HttpPut(metodo + servicio);
            // The body is encoded as UTF-8. An encoding failure is caught below and returns 15.
            StringEntity input = new StringEntity(jsonObj.toString(), "UTF-8");
            input.setContentType("application/json");
            httpPut.setEntity(input);
            // Allows 30 seconds each for connecting and for waiting for data, six times the limit
            // used for fetching alerts.
            HttpClient client = new DefaultHttpClient(timeOut(30000, 30000));
            HttpResponse response = client.execute(httpPut);
            in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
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
            // If "errorMessage" is missing, a JSONException is thrown after `error` was already
            // set, so result becomes 15 while `error` keeps the server's code.
            strError = msgJson.getString("errorMessage");
            // Every server code passes through as result.
            if (error == 0) {

                result = 0;

            } else if (error == 1) {
                result = 1;
            } else if (error == 2) {
                result = 2;
            } else if (error == 3) {
                result = 3;
            } else if (error == 4) {
                result = 4;
            } else if (error == 5) {
                result = 5;
            } else if (error == 6) {
                result = 6;
            } else if (error == 7) {
                result = 7;
            } else if (error == 8) {
                result = 8;
            } else if (error == 9) {
                result = 9;
            } else if (error == 10) {
                result = 10;
            } else {
                result = error;
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = 15;
            errorTry=String.valueOf(e);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            result = 15;
            errorTry=String.valueOf(e);
        } catch (IOException e) {
            result = 15;
            e.printStackTrace();
            errorTry=String.valueOf(e);

        } catch (JSONException e) {
            result = 15;
            e.printStackTrace();
            errorTry=String.valueOf(e);
        }

        return result;
    }

    /**
     * Same timeout builder as in the alert fetch; TN_put calls it with 30000 and 30000.
     */
    public HttpParams timeOut(int time, int socket) {
        HttpParams httpParameters = new BasicHttpParams();

        // Set the timeout in milliseconds until a connection is established.
        // The default value is zero, that means the timeout is not used.

        int timeoutConnection = time;
        HttpConnectionParams.setConnectionTimeout(httpParameters,
                timeoutConnection);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = socket;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        return httpParameters;
    }
}
