/*
 * Sends a driver login as a JSON POST to the base URL from the url string resource plus servicio,
 * then parses the JSON reply into public fields. Callers construct it with the credentials and
 * push token, call TN01_POSTLogin(Context), and read the returned code. Profile fields such as
 * nombre or saldo only hold meaning after a 0 result. The call does blocking network I/O, so
 * Android requires it to run off the main thread.
 */
package com.mivador.taxinettaxista.login.ws;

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

public class TN01_POSTLogin {

    BufferedReader in = null;
    public String errorTry = "";
    /**
     * Only servicio gets an initial value in this declaration; it is the path appended to the base
     * URL.
     */
    public String correo,password, token_push,servicio = "loginTaxista";
    public String idusuario_app, nombre, apellido, telefono, email, pushtoken, token_sesion, imagen, puntaje, driver,saldo,idcategoria_transporte,sexo,tipo_dispositivo;
    public int resetPass;
    public int result;
    /**
     * strError and error keep the server's errorMessage and errorCode for every reply that parses,
     * failures included.
     */
    public String strError;
    public int error;
    Long id;

    public TN01_POSTLogin(String correo, String password, String token_push){
        this.correo=correo;
        this.password=password;
        this.token_push=token_push;
    }

    /**
     * Returns 0 on success, any other server errorCode as it came, and 15 for any network,
     * encoding or JSON failure.
     */
    public int TN01_POSTLogin(Context context) {
        HttpPost httppost;
        // The final endpoint is this string with servicio appended directly, with no separator
        // added between them.
        String metodo = context.getResources().getString(R.string.url);

        try {
            String page ="";

            JSONObject jsonObj = new JSONObject();
            // The request body uses the keys identificacion (holding the correo value), password
            // and push_token.
            jsonObj.put("identificacion", correo);
            jsonObj.put("password", password);
            jsonObj.put("push_token", token_push);

            Log.i("login",""+metodo+servicio);

            httppost = new HttpPost(metodo+servicio);
            StringEntity se = new StringEntity(jsonObj.toString(), "UTF-8");
            se.setContentType("application/json");
            httppost.setEntity(se);
            // Both connecting and each socket read wait up to 30000 ms; a timeout surfaces as an
            // IOException and becomes result 15.
            HttpClient client = new DefaultHttpClient(timeOut(30000, 30000));

            HttpResponse response = client.execute(httppost);
            in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            StringBuffer sb = new StringBuffer("");
            String NL = System.getProperty("line.separator");
            String line;
            // Lines are rejoined with the platform line separator, and the added newlines do not
            // affect JSON parsing.
            while ((line = in.readLine()) != null) {
                sb.append(line + NL);
            }
            in.close();

            page = sb.toString();

            // The reply must be an object holding response.errorCode and response.errorMessage; a
            // missing key or a non-JSON body throws JSONException and yields 15.
            JSONObject jsonObject = new JSONObject(page);
                JSONObject msgJson = jsonObject.getJSONObject("response");
                error = msgJson.getInt("errorCode");
                strError = msgJson.getString("errorMessage");
                if (error == 0){
                    // A key missing from msg throws partway through, so the fields read before it
                    // stay set and result becomes 15 even though error is 0. For example, a msg
                    // without saldo leaves nombre filled in but returns 15.
                    JSONObject jsonData = msgJson.getJSONObject("msg");

                    if (jsonData instanceof JSONObject) {
                        idusuario_app = jsonData.getString("idafiliado");
                        nombre = jsonData.getString("nombre");
                        apellido = jsonData.getString("apellido");
                        sexo = jsonData.getString("sexo");
                        email = jsonData.getString("correo");
                        pushtoken = jsonData.getString("push_token");
                        token_sesion = jsonData.getString("token_sesion");
                        telefono = jsonData.getString("telefono");
                        imagen = jsonData.getString("imagen");
                        resetPass = jsonData.getInt("resetPass");
                        puntaje = jsonData.getString("ranking");
                        driver = jsonData.getString("titulo");
                        saldo = jsonData.getString("saldo");
                        idcategoria_transporte = jsonData.getString("idcategoria_transporte");
                    }
                   result = 0;
                } else if (error == 1) {
                    result=1;
                } else if (error == 2) {
                    result=2;
                } else if (error == 3) {
                    result=3;
                } else if (error == 4) {
                    result=4;
                } else if (error == 5) {
                    result=5;
                } else if (error == 6) {
                    result=6;
                } else if (error == 7) {
                    result=7;
                } else if (error == 8) {
                    result=8;
                } else if (error == 10) {
                    result=10;
                } else {
                    result=error;
                }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result=15;
            errorTry = String.valueOf(e);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            result=15;
            errorTry = String.valueOf(e);
        } catch (IOException e) {
            result=15;
            e.printStackTrace();
            errorTry = String.valueOf(e);
        } catch (JSONException e) {
            result=15;
            e.printStackTrace();
            errorTry = String.valueOf(e);
        }
        return result;
    }
    /**
     * Both values are in milliseconds: the first limits connection setup and the second limits
     * each wait for data, and 0 means no limit.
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
