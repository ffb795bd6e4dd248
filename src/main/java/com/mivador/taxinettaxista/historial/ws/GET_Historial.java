/*
 * Downloads the history list from the web service with a single HTTP GET, whose path is the base
 * URL resource, the method name, the token and the id. The constructor does all the work
 * synchronously: it reads the body, parses response.errorCode and, when that is 0, copies each
 * element of response.msg into eleven parallel public vectors, one entry per record at the same
 * index. Android rejects network calls on the main thread, so HistorialTask creates it in
 * doInBackground, then reads result and uses the vectors only for codes 0 and 1.
 */
package com.mivador.taxinettaxista.historial.ws;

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

public class GET_Historial
{
    BufferedReader in = null;

    /**
     * Path segment placed between the base URL and the token.
     */
    String metodo="getHistorialCarreraAfiliado/";
    int cont=0;





    /**
     * Only idcarrera_afiliado is parsed as a long; every other field stays a string as sent.
     */
    public Vector<Long> idcarrera_afiliado = new Vector<Long>();
    public Vector<String> idcarrera = new Vector<String>();
    public Vector<String> idafiliado = new Vector<String>();
    public Vector<String> latitud = new Vector<String>();
    public Vector<String> longitud = new Vector<String>();
    public Vector<String> fecha_solicitud = new Vector<String>();
    public Vector<String> mes = new Vector<String>();
    public Vector<String> tiempo_llegada = new Vector<String>();
    public Vector<String> tiempo_servicio = new Vector<String>();
    public Vector<String> direccion = new Vector<String>();
    public Vector<String> idestado_carrera= new Vector<String>();
    /**
     * 0 on success, the server's errorCode for any other code, 15 for URI, network, IO or JSON
     * failures.
     */
    public int result;



    public GET_Historial(Context context, String token, String id_a)
    {
        HttpClient client;
        String WS=context.getResources().getString(R.string.url);

        try
        {
            // 5000 ms to connect and 5000 ms of waiting for each socket read.
            client= new DefaultHttpClient(timeOut(5000,5000));
            client.getParams().setParameter("http.useragent", "android");

            HttpGet request = new HttpGet();
            request.setHeader("Content-Type", "application/json; charset=utf-8");

            // El token no se escribe en el log
            Log.i("url",""+WS+metodo+"***/"+id_a);


            // The token and id go into the path as given, without encoding. A character not
            // allowed in a URI makes the URI constructor throw URISyntaxException, which gives
            // result 15.
            request.setURI(new URI(WS+metodo+token+"/"+id_a));




            HttpResponse response = client.execute(request);
            Log.i("response",""+response);
            in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            StringBuffer sb = new StringBuffer("");
            String line = "";
            String NL = System.getProperty("line.separator");
            while ((line = in.readLine()) != null)
            {
                // Each line gets the platform separator back; it does not affect the JSON parse.
                sb.append(line + NL);
            }
            in.close();

            String page = sb.toString();
            Log.i("PAGE",page);
            //Recibiendo respuesta
            JSONObject jsonObject = new JSONObject(page);
            // A missing "response" object or "errorCode" key throws JSONException, which gives 15.
            JSONObject msgJson = jsonObject.getJSONObject("response");

            int error = msgJson.getInt("errorCode");
            JSONObject listaJson;
            JSONArray jsonArray;

            // result is not assigned on this branch and keeps its default 0.
            if (error==0)
            {
                jsonArray=msgJson.getJSONArray("msg");
                // A record missing any of the eleven keys throws JSONException partway through.
                // result becomes 15, and the records already added, plus the fields of the failing
                // record, stay in the vectors. HistorialTask ignores them for 15.
                for(int i=0;i<jsonArray.length();i++)
                {
                    listaJson=jsonArray.getJSONObject(i);
                    idcarrera_afiliado.addElement(listaJson.getLong("idcarrera_afiliado"));
                    idcarrera.addElement(listaJson.getString("idcarrera"));
                    idafiliado.addElement(listaJson.getString("idafiliado"));
                    latitud.addElement(listaJson.getString("latitud"));
                    longitud.addElement(listaJson.getString("longitud"));
                    fecha_solicitud.addElement(listaJson.getString("fecha_solicitud"));
                    mes.addElement(listaJson.getString("Mes"));
                    tiempo_llegada.addElement(listaJson.getString("tiempo_llegada"));
                    tiempo_servicio.addElement(listaJson.getString("tiempo_servicio"));
                    direccion.addElement(listaJson.getString("direccion"));
                    idestado_carrera.addElement(listaJson.getString("idestado_carrera"));


                }
            }

            else if(error == 1)
            {
                result = 1;
            }

            else if(error == 2)
            {
                result = 2;
            }

            else if(error == 3)
            {
                result = 3;
            }

            else if(error == 4)
            {
                result = 4;
            }
            else if(error == 5)
            {
                result = 5;
            }
            else if(error == 6)
            {
                result = 6;
            }
            else if(error==7)
            {
                result=7;
            }

            else if (error==8)
            {
                result=8;
            }
            else
            {
                result=error;
            }
        }

        catch (URISyntaxException e) {
            e.printStackTrace();
            Log.i("eeeeeeeeeeeeee1",""+e);
            // Each of the four caught failures logs the exception and sets the same code 15.
            result = 15;
        }
        catch (ClientProtocolException e) {
            e.printStackTrace();
            Log.i("eeeeeeeeeeeeee2",""+e);
            result = 15;
        }
        catch (IOException e) {
            e.printStackTrace();
            Log.i("eeeeeeeeeeeeee3",""+e);
            result = 15;
        }
        catch (JSONException e) {
            e.printStackTrace();
            Log.i("eeeeeeeeeeeeee4",""+e);
            result = 15;
        }
    }


    /**
     * Both arguments are in milliseconds; the constructor passes 5000 for each.
     */
    public HttpParams timeOut(int timeout,int timesocket)
    {

        HttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        // The default value is zero, that means the timeout is not used.
        int timeoutConnection = timeout;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = timesocket;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        return httpParameters;
    }




}
