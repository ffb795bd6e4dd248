/*
 * Fetches the alert list for one id from the web service and unpacks it into public parallel
 * vectors. All the work happens in the constructor: it builds a GET URL from the base URL
 * resource, the token and the id, reads the whole response body, and parses a JSON envelope of the
 * form response → errorCode / msg. Callers construct it and then read `result` and the vectors.
 * Because the constructor does blocking network I/O, it has to be created off the Android main
 * thread.
 */
package com.mivador.taxinettaxista.alerta.ws;

import android.content.Context;
import android.util.Log;

import com.mivador.taxinettaxista.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GET_Alerta {
    /**
     * Reader over the response body, opened only after the request has returned.
     */
    BufferedReader in = null;

    /**
     * Path segment appended directly to the base URL. Its trailing slash is what separates it from
     * the token that follows.
     */
    String metodo = "getAllAlerta/";
    /**
     * Stays 0 on success because int fields default to 0. Otherwise it holds the server's non-zero
     * errorCode, or 15 when any of the four caught exceptions occurs.
     */
    public int result;
    int cont=0;

    /**
     * Index i of every vector describes the same element i of the "msg" array. They are filled
     * only when errorCode is 0.
     */
    public Vector<Long> idalerta = new Vector<Long>();
    public Vector<String> hora_fecha = new Vector<String>();
    public Vector<String> latitud = new Vector<String>();
    public Vector<String> longitud = new Vector<String>();
    public Vector<String> idcarrera = new Vector<String>();
    public Vector<String> idusuario_app = new Vector<String>();
    public Vector<String> estado = new Vector<String>();
    public Vector<String> idafiliado = new Vector<String>();
    public Vector<String> nombre = new Vector<String>();
    public Vector<String> telefono = new Vector<String>();


    public GET_Alerta(Context context, String token,String id) {
        // No separator is added after this value, so R.string.url must end with a slash. For a
        // base of "B/", token "T" and id "7", the request goes to "B/getAllAlerta/T/7".
        String WS = context.getResources().getString(R.string.url);
        try {
            // Both the connect and the read timeouts are 5000 ms. A stall longer than that raises
            // an IOException, which turns into result 15.
            HttpClient client = new
                    DefaultHttpClient(timeOut(5000, 5000));

            client.getParams().setParameter("http.useragent", "android");
            HttpGet request = new HttpGet();

            request.setHeader("Content-Type", "application/json; charset=utf-8");
            // the session token is not written to the log
            Log.i("url",""+WS+metodo+"***/"+id);
            // A token or id containing characters not allowed in a URI makes this throw
            // URISyntaxException, which sets result to 15.
            request.setURI(new URI(WS+metodo+token+"/"+id));
            HttpResponse response = client.execute(request);
            Log.i("response",""+response);
            in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            // Lines are re-joined with the platform separator. That whitespace does not affect the
            // JSON parse that follows.
            StringBuffer sb = new StringBuffer("");
            String line = "";
            String NL = System.getProperty("line.separator");
            while ((line = in.readLine()) != null) {
                sb.append(line + NL);

            }

            in.close();
            String page = sb.toString();
            Log.i("PAGE","  asd "+page);
            JSONObject jsonObject = new JSONObject(page);

            // A missing "response" object, "errorCode" or "msg" key throws JSONException and gives
            // result 15.
            JSONObject msgJson = jsonObject.getJSONObject("response");

            int error = msgJson.getInt("errorCode");
            if (error == 0) {

                JSONArray json_data1 = msgJson.getJSONArray("msg");
                // If an element lacks any of the ten keys, the loop stops with a JSONException.
                // Earlier elements stay in the vectors, and the vectors filled before the missing
                // key end up one entry longer than the rest.
                for (int i = 0; i < json_data1.length(); i++) {
                    JSONObject json_data = json_data1.getJSONObject(i);
                    // This key is read as a long; every other field is read as a string.
                    idalerta.addElement(json_data.getLong("idalerta"));
                    hora_fecha.addElement(json_data.getString("hora_fecha"));
                    latitud.addElement(json_data.getString("latitud"));
                    longitud.addElement(json_data.getString("longitud"));
                    idcarrera.addElement(json_data.getString("idcarrera"));
                    idusuario_app.addElement(json_data.getString("idusuario_app"));
                    estado.addElement(json_data.getString("estado"));
                    idafiliado.addElement(json_data.getString("idafiliado"));
                    nombre.addElement(json_data.getString("nombre"));
                    telefono.addElement(json_data.getString("telefono"));
                }

            } else if (error == 1) {
                // Each branch of this chain stores the code unchanged, so any non-zero errorCode
                // ends up in result.
                result = 1;
            } else if (error == 2) {
                result = 2;
            } else if (error == 3) {
                result = 3;
            } else if (error == 4) {
                result = 4;
            }  else if (error == 5) {
                result = 5;
            }else if (error == 6) {
                result = 6;
            }
            else if (error == 7) {
                result = 7;
            }

            else if (error == 8) {
                result = 8;
            } else {
                result = error;
            }


        } catch (URISyntaxException e) {
            e.printStackTrace();
            Log.i("eeeeeeeeeeeeee1",""+e);
            // 15 marks a local failure (bad URI, protocol, I/O or JSON) rather than a code sent by
            // the server.
            result = 15;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            Log.i("eeeeeeeeeeeeee2",""+e);
            result = 15;
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("eeeeeeeeeeeeee3",""+e);
            result = 15;
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i("eeeeeeeeeeeeee4",""+e);
            result = 15;
        }


    }


    /**
     * Builds the parameters for both timeouts, in milliseconds. The constructor calls it with 5000
     * and 5000.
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
