/*
 * Fetches a user's favourite ride requests from a web service and stores them column by column.
 * The constructor keeps the token and user id. TNGET builds the URL from the url string resource
 * plus servicio, token and id_a, reads the whole body, parses its response object and, when
 * errorCode is 0, appends each entry of msg to the parallel vectors. The status is returned and
 * kept in result: the service code after a parsed reply, or 15 after a local network or parse
 * failure, whose text is left in errorTry. timeOut supplies the client's connection and socket
 * limits.
 */
package com.mivador.taxinettaxista.favoritos.ws;

import com.mivador.taxinettaxista.R;
import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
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

/**
 * Servicio que obtiene las carreras favoritas de un usario, autenticando el usuario con un token
 *
 */
public class GET_CarreraFavorita {
    /**
     * Both values become path segments of the request URL, token first and id_a last.
     */
    public String token, id_a;
    /**
     * error holds the errorCode the service sent; result is what TNGET returns, equal to error
     * after a parsed reply or 15 after a caught exception.
     */
    public int error, result;
    public String strError;
    BufferedReader in = null;
    public String errorTry="";
    public String servicio = "getSolicitudesCarreraFavorito/";

    /**
     * Parallel vectors: index i of each holds one field of the i-th favourite entry, so a full
     * entry adds one element to every vector. They are never cleared, so a second TNGET call
     * appends after the earlier results.
     */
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
    public Vector<String> telefono = new Vector<String>();
    public Vector<String> ac = new Vector<String>();


    public GET_CarreraFavorita(String token,String idusuario_a){

        this.token = token;
        this.id_a = idusuario_a;
    }

    public int TNGET(Context context) //extrae datos
    {
        // The base URL comes from the url string resource and the path is appended by plain
        // concatenation, so any separator between them must already be in the resource.
        String metodo = context.getResources().getString(R.string.url);
        try {
            //Añadir parametros
            HttpClient cliente = new DefaultHttpClient(timeOut(5000, 5000));
            cliente.getParams().setParameter("http.useragent", "android");
            HttpGet request = new HttpGet();

            request
                    .setHeader("Content-Type",
                            "application/json; charset=utf-8");
            // The logged URL shows asterisks in place of the token, while the real request below
            // includes it.
            Log.i("url", "" + metodo + servicio + "***/"+ id_a);
            request
                    .setURI(new URI(metodo + servicio + token + "/"+ id_a));//conexion servicio
            HttpResponse responseGet = cliente.execute(request);
            Log.i("response", "" + responseGet);
            in = new BufferedReader(new InputStreamReader(responseGet
                    .getEntity().getContent()));
            // Lines are read one by one and rejoined with the platform line separator, rebuilding
            // the body as text for JSONObject; the separators are only whitespace to the parser.
            StringBuffer pageGET = new StringBuffer("");
            String lineaGET = "";
            String nl = System.getProperty("line.separator");

            while ((lineaGET = in.readLine()) != null) {

                pageGET.append(lineaGET + nl);
            }
            in.close();
            String page = pageGET.toString();
            Log.i("PAGE", "" + page);

            // A body that is not JSON, or lacks the response object, throws JSONException and ends
            // as result 15.
            JSONObject jsonObject = new JSONObject(page);// json
            JSONObject msgJson = (jsonObject.getJSONObject("response"));

            // errorCode and errorMessage are read before branching, so both are set for every
            // parsed reply, success or not.
            error = msgJson.getInt("errorCode");
            strError = msgJson.getString("errorMessage");// muestra el mensaje
            // de error devuelto por el
            // servicio

            if (error == 0) {
                // The msg array is only read when the service reports 0, so a failing reply need
                // not contain it.
                JSONArray listaCarrerasJson = (msgJson.getJSONArray("msg"));

                for (int i = 0; i < listaCarrerasJson.length(); i++) {//almacena datos en vectores
                    JSONObject json_data = listaCarrerasJson.getJSONObject(i);

                    // getString throws on a missing key, so an incomplete entry stops the loop
                    // partway and leaves the vectors filled to different lengths.
                    id.addElement(json_data.getString("idtemp_c_f"));
                    id_u.addElement(json_data.getString("idusuario_app"));
                    direccion.addElement(json_data.getString("direccion"));
                    latitud.addElement(json_data.getString("latitud"));
                    longitud.addElement(json_data.getString("longitud"));
                    referencia.addElement(json_data.getString("referencia"));
                    nombre.addElement(json_data.getString("nombre"));
                    apellido.addElement(json_data.getString("apellido"));
                    // delivery and tipo are fixed here rather than read from the reply, so every
                    // entry from this service gets delivery 0 and tipo 3.
                    delivery.addElement("0");
                    distancia.addElement(json_data.getString("distancia"));
                    tipo.addElement("3");
                    telefono.addElement(json_data.getString("telefono"));
                    ac.addElement(json_data.getString("ac"));


                }

                // Codes 0 to 10 are each copied to result and any other code passes through the
                // final else, so result always equals error; errorCode 7 returns 7.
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
            // 15 marks a local failure, outside the service codes 0 to 10 handled above; errorTry
            // keeps the exception text.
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
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Builds client parameters: timeConexion limits connection setup and timeSocket limits waiting
     * for data, both in milliseconds; TNGET passes 5000 for each.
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
