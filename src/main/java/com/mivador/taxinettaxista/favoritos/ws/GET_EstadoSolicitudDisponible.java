/*
 * Asks the service for the availability state of one favourite ride request, identified only by
 * idCarrera. TNGET sends a GET to the url resource followed by getEstadoSolicitudDisponible/ and
 * the id, reads the whole body, and returns the reply's errorCode as the status, with errorMessage
 * left in strError. No other data from the reply is kept. Local network or JSON failures return 15
 * and store the exception text in errorTry.
 */
package com.mivador.taxinettaxista.favoritos.ws;

import android.content.Context;
import android.util.Log;

import com.mivador.taxinettaxista.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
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
 * Servicio que obtiene el estado disponible de un servicio favorito
 *
 */
public class GET_EstadoSolicitudDisponible {
    public String token, id_a, idCarrera, msg = "";
    public int error, result;
    public String strError;
    BufferedReader in = null;
    public String errorTry="";
    public String servicio = "getSolicitudesCarreraFavorito/";

    /**
     * Only the ride id is taken; token and id_a are not set here and the request URL does not use
     * them.
     */
    public GET_EstadoSolicitudDisponible(String idCarrera){
        this.idCarrera = idCarrera;
    }

    public int TNGET(Context context)
    {
        String metodo = context.getResources().getString(R.string.url);
        // The request path comes from this local segment: idCarrera 15 gives the url resource
        // followed by getEstadoSolicitudDisponible/15.
        String tipo = "getEstadoSolicitudDisponible/";
        try {
            //Añadir parametros
            HttpClient cliente = new DefaultHttpClient(timeOut(5000, 5000));
            cliente.getParams().setParameter("http.useragent", "android");
            HttpGet request = new HttpGet();

            request
                    .setHeader("Content-Type",
                            "application/json; charset=utf-8");
            System.out.println("URL " +metodo + tipo + idCarrera);
            Log.i("url", "" + metodo + tipo + idCarrera);
            request.setURI(new URI(metodo + tipo + idCarrera));//conexion servicio
            HttpResponse responseGet = cliente.execute(request);
            Log.i("response", "" + responseGet);
            in = new BufferedReader(new InputStreamReader(responseGet
                    .getEntity().getContent()));
            StringBuffer pageGET = new StringBuffer("");
            String lineaGET = "";
            String nl = System.getProperty("line.separator");

            // The body is read line by line and rejoined with the platform separator before
            // parsing.
            while ((lineaGET = in.readLine()) != null) {

                pageGET.append(lineaGET + nl);
            }
            in.close();
            String page = pageGET.toString();
            Log.i("PAGE", "" + page);

            JSONObject jsonObject = new JSONObject(page);// json
            // A missing response object or errorCode key throws JSONException and yields 15.
            JSONObject msgJson = (jsonObject.getJSONObject("response"));

            error = msgJson.getInt("errorCode");
            // The service code is returned unchanged and no branch is taken on it here, so callers
            // decide what each code means.
            result = error;
            strError = msgJson.getString("errorMessage");// muestra el mensaje
            // de error devuelto por el
            // servicio
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // 15 marks a local failure, with the exception text kept in errorTry.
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
     * Connection and read limits in milliseconds; TNGET uses 5000 for both.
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
