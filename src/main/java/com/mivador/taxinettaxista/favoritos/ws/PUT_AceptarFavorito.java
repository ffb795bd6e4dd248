/*
 * Sends a driver's answer to a favourite ride request to the service with a PUT. The constructor
 * keeps token, id_a, respuesta and id_p; TNAceptar sends them as a JSON body to the url resource
 * plus servicio, reads the reply and stores errorCode and errorMessage. On code 0 it keeps the
 * returned id_carrera in idcar for the caller. The return value mirrors the service code, or is 15
 * when the request or parsing fails locally, with the exception text in errorTry.
 */
package com.mivador.taxinettaxista.favoritos.ws;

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

public class PUT_AceptarFavorito {
    /**
     * All four are sent as string fields of the JSON body under the same names.
     */
    public String token, id_a, respuesta, id_p ;
    public int error, result;
    public String strError;
    BufferedReader in = null;
    public String errorTry="";
    public String servicio="setContestarPeticionCF";

    /**
     * idcar is filled on a successful reply; the other fields are only assigned inside the branch
     * on tipo below.
     */
    public String idcar, latitud_final,longitud_final,direccion_final,descripcion_final,fecha_solicitud,idestado_mensaje;

    public Vector<String> id = new Vector<String>();
    public Vector<String> id_u= new Vector<String>();
    public Vector<String> direccion= new Vector<String>();
    public Vector<String> latitud= new Vector<String>();
    public Vector<String> longitud= new Vector<String>();
    public Vector<String> referencia= new Vector<String>();
    public Vector<String> nombre= new Vector<String>();
    public Vector<String> apellido= new Vector<String>();
    public Vector<String> delivery= new Vector<String>();
    public Vector<String> distancia= new Vector<String>();
    public Vector<String> tipo= new Vector<String>();


    public PUT_AceptarFavorito(String token, String id_a, String respuesta, String id_p){

        this.token = token;
        this.id_a = id_a;
        this.respuesta = respuesta;
        this.id_p = id_p;
    }

    public int TNAceptar(Context context)
    {
        String metodo = context.getResources().getString(R.string.url);
        try {

            //Añadir parametros
            JSONObject jsonObj = new JSONObject();

            // org.json drops a key whose value is null, so a null argument leaves that field out
            // of the body instead of sending null.
            jsonObj.put("token", token);
            jsonObj.put("id_a", id_a);
            jsonObj.put("respuesta", respuesta);
            jsonObj.put("id_p", id_p);

            Log.i("id", "" + id_a);
            Log.i("id", "" + id_p);

            // servicio has no trailing slash and no id in the path; everything the service needs
            // travels in the body.
            HttpPut request = new HttpPut(metodo + servicio);
            // The body is encoded as UTF-8 and labelled application/json, so non-ASCII text in
            // respuesta is sent intact.
            StringEntity se = new StringEntity(jsonObj.toString(), "UTF-8");
            se.setContentType("application/json");

            request.setEntity(se);

            // Limits here are 30000 ms, six times the 5000 ms used by the GET services, so a slow
            // reply can wait up to 30 seconds per phase.
            HttpClient cliente = new DefaultHttpClient(timeOut(30000, 30000));

            HttpResponse responseGet = cliente.execute(request);

            in = new BufferedReader(new InputStreamReader(responseGet
                    .getEntity().getContent()));

            StringBuffer pageGET = new StringBuffer("");
            String lineaGET = "";
            String nl = System.getProperty("line.separator");

            // The reply is read line by line and rejoined with the platform separator before
            // parsing.
            while ((lineaGET = in.readLine()) != null) {

                pageGET.append(lineaGET + nl);
            }

            in.close();
            String page = pageGET.toString();
            Log.i("pageLogin", "" + page);

            JSONObject jsonObject = new JSONObject(page);// json
            JSONObject msgJson = (jsonObject.getJSONObject("response"));

            // errorCode and errorMessage are read before branching, so both are set for every
            // parsed reply.
            error = msgJson.getInt("errorCode");
            strError = msgJson.getString("errorMessage");// muestra el mensaje
            // de error devuelto por el
            // servicio

            if (error == 0) {
                // id_carrera is read first on success; if that key is absent, JSONException makes
                // the call return 15 even though the service reported 0.
                idcar = msgJson.getString("id_carrera");
                System.out.println("id carrera obtenido del ws "+idcar);
                if (tipo.equals("2")) {

                    JSONObject json_data = (msgJson.getJSONObject("msg"));

                    latitud_final = json_data.getString("latitud_final");
                    longitud_final = json_data.getString("longitud_final");
                    direccion_final = json_data.getString("direccion_final");
                    descripcion_final = json_data.getString("descripcion_final");
                    fecha_solicitud = json_data.getString("fecha_solicitud");
                    idestado_mensaje = json_data.getString("idestado_mensaje");
                }
                // Codes 0 to 10 are copied one by one and any other code passes through the final
                // else, so result always equals error here; errorCode 3 returns 3.
                result= 0;
            } else if (error == 1) {

                result= 1;
            } else if (error == 2) {

                result= 2;
            } else if (error == 3) {

                result= 3;
            } else if (error == 4) {

                result= 4;
            } else if (error == 5) {

                result= 5;
            } else if (error == 6) {

                result= 6;
            } else if (error == 7) {

                result= 7;
            } else if (error == 8) {

                result= 8;
            } else if (error == 9) {

                result= 9;
            } else if (error == 10) {

                result= 10;
            } else {
                result= error;
            }


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // 15 marks a local failure, outside the service codes, with the exception text in
            // errorTry.
            result= 15;
            errorTry = String.valueOf(e);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            result= 15;
            errorTry = String.valueOf(e);
        } catch (IOException e) {
            result= 15;
            e.printStackTrace();
            errorTry = String.valueOf(e);
        } catch (JSONException e) {
            result= 15;
            e.printStackTrace();
            errorTry = String.valueOf(e);
        }

        return result;
    }


    /**
     * Builds client parameters: timeConexion limits connection setup and timeSocket limits waiting
     * for data, both in milliseconds.
     */
    public HttpParams timeOut(int timeConexion, int timeSocket) {
        // (1) parametro de tiempo de espera de respuesta conexion-servicio
        int timeoutConnection = timeConexion;
        HttpParams httpParameters = new BasicHttpParams();

        HttpConnectionParams.setConnectionTimeout(httpParameters,
                timeoutConnection);
        // (2)parametro de tiempo de respuesta entre el telefono- servicio
        int timeoutSocket = timeSocket;

        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        return httpParameters;
    }

}
