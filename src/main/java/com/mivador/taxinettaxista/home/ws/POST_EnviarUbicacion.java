/*
 * Reports the taxi's position by sending a JSON body with HTTP PUT to "updateUbicacionTaxi" on the
 * base URL resource, and returns the reply's errorCode, or 15 when a local step throws. Every
 * parsed reply also fills strError and msg_inst. The "msg" object fills latitud, longitud and
 * saldo for every code except 10 and 11. Callers construct it, call TN_POST, which blocks within
 * 30-second limits, and then read those public fields.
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

public class POST_EnviarUbicacion {
    BufferedReader in = null;
    public int result;
    public String token;
    public String lat;
    public String lon;
    public int error ;
    public String strError ;
    public String id_u;
    public String idcar;
    public String tipo;
        /**
         * Taken from the reply's "msg" object, apart from lat and lon, which only hold what was
         * sent.
         */
        public String latitud;
        public String longitud;
    public String saldo;
    public String msg_inst;
    public String nombre;
    public String apellido;
    public String token_sesion;
    /**
     * Written only in the catch blocks, so it keeps the last local failure's text across calls.
     */
    public String errorTry = "";
    public String servicio = "updateUbicacionTaxi";

    public POST_EnviarUbicacion(String token, String id_u, String idcar, String lat, String lon, String tipo) {
        this.token = token;
        this.id_u = id_u;
        this.idcar = idcar;
        this.lat = lat;
        this.lon = lon;
        this.tipo = tipo;
    }

    public int TN_POST(Context context) {
        String metodo = context.getResources().getString(R.string.url);

        try {

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("token", token);
            jsonObj.put("id_u", id_u);
            jsonObj.put("latitud", lat);
            jsonObj.put("longitud", lon);
            jsonObj.put("tipo", tipo);

            // tipo "2" sends the id as "idmen", any other tipo as "idcar"; for example, tipo "1"
            // with idcar "57" gives "idcar":"57".
            if(tipo.equals("2")) {
                jsonObj.put("idmen", idcar);
            }else{
                jsonObj.put("idcar", idcar);
            }

            Log.i("latlon", "" + jsonObj);

            Log.i("login", "" + metodo+servicio);

            HttpPut put = new HttpPut(metodo+servicio);
            StringEntity params = new StringEntity(jsonObj.toString(), "UTF-8");
            params.setContentType("application/json");
            put.setEntity(params);
            HttpParams httpParameters = timeOut(30000, 30000);
            HttpClient client = new DefaultHttpClient(httpParameters);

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
            // msg_inst is required in every reply, error codes included; without it the
            // JSONException turns the call into 15.
            msg_inst = msgJson.getString("msg_inst");

            // Set before branching so that the final else, which reads msg but does not return,
            // still reaches the closing return with the server code; for example, errorCode 3 with
            // a full "msg" returns 3 with latitud, longitud and saldo updated.
            result = error;

            if (error == 0) {
                JSONObject json_data = msgJson.getJSONObject("msg");
                Log.i("array", "" + json_data);
                latitud = json_data.getString("latitud");
                longitud = json_data.getString("longitud");

                saldo = json_data.getString("saldo");
                result = 0;
                return result;
            }
            else if (error == 10) {
                result = 10;
                return result;
            }
            else if (error == 11) {
                result = 11;
                return result;
            }
            else{

                    // Here "msg" must exist with all three keys; if it is missing, a non-zero code
                    // such as 3 is replaced by 15.
                    JSONObject json_data = msgJson.getJSONObject("msg");
                    Log.i("array", "" + json_data);
                latitud = json_data.getString("latitud");
                longitud = json_data.getString("longitud");

                    saldo = json_data.getString("saldo");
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

    public HttpParams timeOut(int timeout, int timesocket){
        HttpParams httpParameters = new BasicHttpParams();
        int timeoutConnection = timeout;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        int timeoutSocket = timesocket;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        return httpParameters;
    }
}
