/*
 * Fetches a route from the directions service for an origin and a destination, and keeps four
 * facts about its first leg in public fields. getDistanciakm builds the request URL from the
 * url_directions resource and runs a blocking GET with the 5-second limits from timeOut. It then
 * reads the whole body and picks the leg out of the JSON, and callers read the fields afterwards.
 * Any failure is only logged.
 */
package com.mivador.taxinettaxista.home.ws;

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
 * Asks the directions service for the route between two points and keeps the first leg's
 * distance text, duration text, end address and distance value (metres).
 */
public class SP_GETDistanciakm {
    /**
     * Kept as a field rather than a local, so it holds the reader of the latest request.
     */
    BufferedReader in = null;

    /**
     * None of the four fields is reset before a request, so after a failed call they still hold
     * the last successful call's values, or null if no call has succeeded.
     */
    public String textdistancia;
    public String tiempo;
    public String referencia;
    public String valordistancia;

    /**
     * Blocking GET, to be called off the main thread. Failures only log; the fields stay null.
     */
    public void getDistanciakm(String lati, String longi, Context ctx, String flati, String flongi) {
        String WS = ctx.getString(R.string.url_directions);
        try {
            HttpClient client = new DefaultHttpClient(timeOut(5000, 5000));
            client.getParams().setParameter("http.useragent", "android");
            HttpGet request = new HttpGet();
            request.setHeader("Content-Type", "application/json; charset=utf-8");
            // The coordinates are joined as given, without encoding; for example, "-12.05" and
            // "-77.04" give origin=-12.05,-77.04. A space in any of them makes new URI throw
            // URISyntaxException.
            String url = WS + "json?origin=" + lati + "," + longi
                    + "&destination=" + flati + "," + flongi + "&sensor=false";
            Log.i("url", url);
            request.setURI(new URI(url));
            HttpResponse response = client.execute(request);
            in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            StringBuffer sb = new StringBuffer("");
            String line = "";
            String NL = System.getProperty("line.separator");
            while ((line = in.readLine()) != null) {
                sb.append(line + NL);
            }
            in.close();
            String page = sb.toString();
            Log.i("PAGE", page);

            // Only routes[0].legs[0] is read; an empty routes array makes getJSONObject(0) throw a
            // JSONException, which is caught below.
            JSONObject leg = new JSONObject(page).getJSONArray("routes").getJSONObject(0)
                    .getJSONArray("legs").getJSONObject(0);
            textdistancia = leg.getJSONObject("distance").getString("text");
            tiempo = leg.getJSONObject("duration").getString("text");
            referencia = leg.getString("end_address");
            // The JSON value is a number and getString turns it into text, so 1523 becomes "1523".
            // If a key is missing partway through, the fields set above keep their new values
            // while the later ones keep their old values.
            valordistancia = leg.getJSONObject("distance").getString("value");

        } catch (URISyntaxException e) {
            e.printStackTrace();
            Log.i("eeeeeeeeeeeeee1", "" + e);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            Log.i("eeeeeeeeeeeeee2", "" + e);
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("eeeeeeeeeeeeee3", "" + e);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i("eeeeeeeeeeeeee4", "" + e);
        }
    }

    /**
     * Both values are in milliseconds, so 5000 and 5000 allow 5 s to connect and 5 s of silence
     * while reading.
     */
    public HttpParams timeOut(int time, int socket) {
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, time);
        HttpConnectionParams.setSoTimeout(httpParameters, socket);
        return httpParameters;
    }
}
