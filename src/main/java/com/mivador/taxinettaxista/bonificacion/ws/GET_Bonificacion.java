/*
 * Requests the monthly bonus from the web service whose base address is R.string.url, all inside
 * the constructor. The constructor therefore blocks and must run on a worker thread. The path is
 * WS + "getBonificacionTaxista/" + token + "/" + id_a, with connect and read timeouts set by
 * timeOut. After construction, callers check result first: 0 means the three strings were filled,
 * any other server errorCode is copied as is, and 15 marks a local exception.
 */
package com.mivador.taxinettaxista.bonificacion.ws;

import android.content.Context;
import android.util.Log;

import com.mivador.taxinettaxista.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the driver's bonus for the current month in the constructor (blocking, off the main
 * thread); on errorCode 0 the public fields hold the values of response.msg.
 */
public class GET_Bonificacion {
    BufferedReader in = null;

    String metodo = "getBonificacionTaxista/";
    /**
     * Left at the int default 0 on success. A server errorCode of 15 reads the same as a local
     * failure.
     */
    public int result;

    /**
     * mes, anio and bonificacion stay null unless errorCode was 0.
     */
    public String mes;
    public String anio;
    public String bonificacion;

    public GET_Bonificacion(Context context, String token, String id_a) {
        String WS = context.getResources().getString(R.string.url);
        try {
            HttpClient client = new
                    DefaultHttpClient(timeOut(5000, 5000));

            client.getParams().setParameter("http.useragent", "android");
            HttpGet request = new HttpGet();

            request.setHeader("Content-Type", "application/json; charset=utf-8");
            // the session token is not written to the log
            Log.i("url", "" + WS + metodo + "***/" + id_a);
            // The token and id are appended unencoded. A character not allowed in a URI makes new
            // URI throw URISyntaxException, which gives result 15.
            request.setURI(new URI(WS + metodo + token + "/" + id_a));
            HttpResponse response = client.execute(request);
            Log.i("response", "" + response);
            in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            StringBuffer sb = new StringBuffer("");
            String line = "";
            // Each line gets a separator back. JSONObject ignores that whitespace, so it does not
            // affect parsing.
            String NL = System.getProperty("line.separator");
            while ((line = in.readLine()) != null) {
                sb.append(line + NL);
            }

            in.close();
            String page = sb.toString();
            Log.i("PAGE", page);
            JSONObject jsonObject = new JSONObject(page);

            // A reply without "response", "errorCode" or the msg keys throws JSONException, which
            // sets result to 15.
            JSONObject msgJson = jsonObject.getJSONObject("response");

            int error = msgJson.getInt("errorCode");
            if (error == 0) {
                JSONObject json_data = msgJson.getJSONObject("msg");
                mes = json_data.getString("mes");
                anio = json_data.getString("anio");
                bonificacion = json_data.getString("bonificacion");
            } else {
                result = error;
            }

        } catch (URISyntaxException e) {
            e.printStackTrace();
            Log.i("eeeeeeeeeeeeee1", "" + e);
            result = 15;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            Log.i("eeeeeeeeeeeeee2", "" + e);
            result = 15;
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("eeeeeeeeeeeeee3", "" + e);
            result = 15;
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i("eeeeeeeeeeeeee4", "" + e);
            result = 15;
        }
    }

    /**
     * Builds params with a connection timeout of time and a socket read timeout of socket, both in
     * milliseconds. The constructor passes 5000 for each, so a silent server fails after about
     * five seconds with an IOException and result 15.
     */
    public HttpParams timeOut(int time, int socket) {
        HttpParams httpParameters = new BasicHttpParams();
        int timeoutConnection = time;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        int timeoutSocket = socket;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        return httpParameters;
    }
}
