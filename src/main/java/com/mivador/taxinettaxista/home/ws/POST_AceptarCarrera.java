/*
 * Accepts a ride request or a message for the driver by POSTing a JSON body to "aceptarCarrera"
 * appended to the base URL resource, then turns the reply's errorCode into the int that TN_POST
 * returns. Callers set the inputs in the constructor and call TN_POST, which blocks for up to the
 * two 30-second limits. They then read the public fields: strError for the server's text, errorTry
 * for a local exception, and the six destination fields when tipo is "2" and the code is 0.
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

public class POST_AceptarCarrera {
    BufferedReader in = null;
    public int result;
    public String token;
    public String lat;
    public String lon;
    public int error ;
    public String strError ;
    public String id_u;
    public String idcar;
    Long id;
    /**
     * Only the catch blocks write it, so it holds the text of the last local failure, and a later
     * successful call leaves it as it was.
     */
    public String errorTry = "";
    /**
     * Appended to the url string resource with no separator added, so that resource decides the
     * full endpoint path.
     */
    public String servicio = "aceptarCarrera";
    public String tipo;

    /**
     * Filled only from the "msg" object of a code-0 reply sent with tipo "2"; otherwise they stay
     * null or keep values from an earlier call.
     */
    public String latitud_final;
    public String longitud_final;
    public String direccion_final;
    public String descripcion_final;
    public String fecha_solicitud;
    public String idestado_mensaje;

    public POST_AceptarCarrera(String token, String id_u, String idcar, String lat, String lon, String tipo) {
        this.token = token;
        this.id_u = id_u;
        this.idcar = idcar;
        this.lat = lat;
        this.lon = lon;
        this.tipo = tipo;
    }

    /**
     * Returns the server errorCode unchanged for every code it reads, or 15 when encoding,
     * protocol, I/O or JSON handling throws; the same value is left in result.
     */
    public int TN_POST(Context context) {
        String metodo = context.getResources().getString(R.string.url);

        Log.i("login", "asdasd "+id_u+"  "+idcar+"  "+lat+"  "+lon+"  "+tipo);

        try {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("token", token);
        jsonObj.put("id_u", id_u);

        // The id goes under "idmen" when tipo is "2" and under "idcar" for any other tipo, so tipo
        // "2" with idcar "57" sends "idmen":"57" and no "idcar" key.
        if(tipo.equals("2")) {
            jsonObj.put("idmen", idcar);
        }else{
            jsonObj.put("idcar", idcar);
        }

        jsonObj.put("lat", lat);
        jsonObj.put("long", lon);
        jsonObj.put("tipo", tipo);
            Log.i("login", "" + jsonObj);

        HttpPost httpPost = new HttpPost(metodo+servicio);
        StringEntity params = new StringEntity(jsonObj.toString(), "UTF-8");
        params.setContentType("application/json");
        httpPost.setEntity(params);
            // Both limits are in milliseconds: 30000 for opening the connection and 30000 for
            // waiting on received data.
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

        // The reply must be an object whose "response" object holds an int "errorCode" and a
        // string "errorMessage"; a missing key or a wrong type ends in result 15.
        JSONObject jsonObject = new JSONObject(page);
        JSONObject msgJson = jsonObject.getJSONObject("response");
            error = msgJson.getInt("errorCode");
            strError = msgJson.getString("errorMessage");

            // The server's code is returned as result; the last branch passes on the codes not
            // listed, such as 9.
            if (error == 0) {
                if(tipo.equals("2")) {
                    // A code-0 reply for tipo "2" must also carry "msg" with all six keys; if one
                    // is missing the call returns 15 although the server reported success, and the
                    // fields read before it stay set.
                    JSONObject json_data = msgJson.getJSONObject("msg");

                    latitud_final = json_data.getString("latitud_final");
                    longitud_final = json_data.getString("longitud_final");
                    direccion_final = json_data.getString("direccion_final");
                    descripcion_final = json_data.getString("descripcion_final");
                    fecha_solicitud = json_data.getString("fecha_solicitud");
                    idestado_mensaje = json_data.getString("idestado_mensaje");
                }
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

    public HttpParams timeOut(int timeout, int timesocket){

        HttpParams httpParameters = new BasicHttpParams();
        int timeoutConnection = timeout;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        int timeoutSocket = timesocket;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        return httpParameters;
    }
}
