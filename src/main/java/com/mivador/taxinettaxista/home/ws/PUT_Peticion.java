/*
 * Sends a position to the setPeticiones endpoint and unpacks the returned list of requests into
 * parallel vectors, one vector per field. The constructor stores the token, id_a, coordinates and
 * transport category. TN_put PUTs them as JSON, parses the reply and, on errorCode 0, appends each
 * accepted entry to the vectors and stores disponible and peticiones_favorito. On errorCode 1 only
 * those two values are read. Callers then read the vectors by a shared index, together with error,
 * strError, result and errorTry.
 */
package com.mivador.taxinettaxista.home.ws;

import com.mivador.taxinettaxista.R;
import android.content.Context;
import android.util.Log;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PUT_Peticion {
    /**
     * lon and lat are sent exactly as the strings given. No conversion or range check happens
     * here.
     */
    public String token, id_a, lon, lat,idcategoria_transporte;
    /**
     * Set only when errorCode is 0 or 1. Other codes leave any values from an earlier call.
     */
    public String disponible,peticiones_favorito;
    public int error;
    public String strError;

    /**
     * Same value TN_put last returned: the server code, or 15 on failure.
     */
    public int result;
    BufferedReader in = null;


    /**
     * Written only on failure, so it can keep text from an earlier failed call.
     */
    public  String errorTry="";
    public  String servicio="setPeticiones";

    /**
     * Entries are appended and never cleared. Calling TN_put again on the same instance
     * adds to the earlier lists.
     */
    public Vector<String> id = new Vector<>();
    /**
     * Index i in every vector refers to the same accepted entry of the reply's msg array, provided
     * each accepted entry parses completely.
     */
    public Vector<String> id_u = new Vector<>();
    public Vector<String> direccion = new Vector<>();
    public Vector<String> latitud= new Vector<>();
    public Vector<String> longitud= new Vector<>();
    public Vector<String> referencia= new Vector<>();
    public Vector<String> nombre= new Vector<>();
    public Vector<String> apellido= new Vector<>();
    public Vector<String> delivery= new Vector<>();
    public Vector<String> distancia= new Vector<>();
    public Vector<String> tipo= new Vector<>();
    public Vector<String> telefono= new Vector<>();
    public Vector<String> ac= new Vector<>();



    public PUT_Peticion(String token, String id_a, String lon, String lat, String idcategoria_transporte){
        this.token=token;
        this.id_a=id_a;
        this.lon=lon;
        this.lat=lat;
        this.idcategoria_transporte = idcategoria_transporte;
    }

    /**
     * Blocking request with 30 s connect and 30 s read timeouts, to the base URL R.string.url.
     * Returns the server's code, or 15 on
     * encoding, I/O or JSON failure, with the message in errorTry.
     */
    public int TN_put(Context c){

        String metodo=c.getResources().getString(R.string.url);

        try{
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("token", token);
            jsonObj.put("id_a", id_a);
            jsonObj.put("lon", lon);
            jsonObj.put("lat", lat);
            // The transport category is sent under the short key ct.
            jsonObj.put("ct", idcategoria_transporte);
            // logged copy without the session token
            JSONObject jsonLog = new JSONObject(jsonObj.toString());
            jsonLog.remove("token");
            Log.i("id",""+jsonLog);

            HttpPut httpPut = new HttpPut(metodo+servicio);
            Log.i("pageLogin",""+metodo+servicio);
            StringEntity stringEntity = new StringEntity(jsonObj.toString(), "UTF-8");
            stringEntity.setContentType("application/json");
            httpPut.setEntity(stringEntity);
            HttpClient httpClient = new DefaultHttpClient(timeOut(30000, 30000));
            HttpResponse httpResponse = httpClient.execute(httpPut);
            in = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
            StringBuffer sb = new StringBuffer("");
            String l = "";
            String nl = System.getProperty("line.separator");
            while ((l = in.readLine()) != null) {
                sb.append(l + nl);
            }
            in.close();
            String page = sb.toString();

            Log.i("pageLogin",""+page);
            JSONObject jsonObject = new JSONObject(page);
            JSONObject msgJson = jsonObject.getJSONObject("response");

            error = msgJson.getInt("errorCode");
            strError = msgJson.getString("errorMessage");
            // result mirrors error. Codes 0 and 1 also read extra fields, while every other code
            // is copied through unchanged.
            if(error==0){
                disponible=msgJson.getString("disponible");
                peticiones_favorito=msgJson.getString("peticiones_favorito");
                JSONArray listaPeticionesJson = msgJson.getJSONArray("msg");
                // An empty msg array appends nothing and still gives result 0.
                for(int i=0;i<listaPeticionesJson.length();i++) {
                    JSONObject json_data = listaPeticionesJson.getJSONObject(i);

                    // Entries whose tipo is 1 or 3 copy all thirteen fields from the reply, with
                    // delivery taken from motivo_delivery. Entries with a tipo other than 1, 2 or
                    // 3 are skipped, so the vectors can end up shorter than msg.
                    if(json_data.getString("tipo").equals("3")||json_data.getString("tipo").equals("1")){
                        // If a field is missing partway through an entry, JSONException is thrown
                        // after the earlier vectors for that entry were already appended, and
                        // result becomes 15.
                        id.addElement(json_data.getString("id"));
                        id_u.addElement(json_data.getString("id_u"));
                        direccion.addElement(json_data.getString("direccion"));
                        latitud.addElement(json_data.getString("latitud"));
                        longitud.addElement(json_data.getString("longitud"));
                        referencia.addElement(json_data.getString("referencia"));
                        nombre.addElement(json_data.getString("nombre"));
                        apellido.addElement(json_data.getString("apellido"));
                        delivery.addElement(json_data.getString("motivo_delivery"));
                        distancia.addElement(json_data.getString("distancia"));
                        tipo.addElement(json_data.getString("tipo"));
                        telefono.addElement(json_data.getString("telefono"));
                        ac.addElement(json_data.getString("ac"));
                    }else if(json_data.getString("tipo").equals("2")){
                        //Paquete
                        id.addElement(json_data.getString("id"));
                        id_u.addElement(json_data.getString("id_u"));
                        direccion.addElement(json_data.getString("direccion"));
                        latitud.addElement(json_data.getString("latitud"));
                        longitud.addElement(json_data.getString("longitud"));
                        referencia.addElement(json_data.getString("referencia"));
                        nombre.addElement(json_data.getString("nombre"));
                        apellido.addElement(json_data.getString("apellido"));
                        // Entries of tipo 2 carry no motivo_delivery or ac, so "0" is stored for
                        // both to keep every vector the same length. Example: a msg with tipos 1,
                        // 2 and 4 yields two elements per vector, and the second has delivery and
                        // ac equal to "0".
                        delivery.addElement("0");
                        distancia.addElement(json_data.getString("distancia"));
                        tipo.addElement(json_data.getString("tipo"));
                        telefono.addElement(json_data.getString("telefono"));
                        ac.addElement("0");
                    }


                }



                result=0;
            } else if(error==1){
                // Code 1 still carries disponible and peticiones_favorito, but no msg list is
                // read.
                disponible=msgJson.getString("disponible");
                peticiones_favorito=msgJson.getString("peticiones_favorito");
                result=1;
            }else if(error==2){
                result=2;
            }else if(error==3){
                result=3;
            }else if(error==4){
                result=4;
            }else if(error==5){
                result=5;
            }else if(error==6){
                result=6;
            }else if(error==7){
                result=7;
            }else if(error==8){
                result=8;
            }else if(error==9){
                result=9;
            }else if(error==10){
                result=10;
            }else{
                result=error;
            }
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result=15;
            errorTry=String.valueOf(e);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            result=15;
            errorTry=String.valueOf(e);
        } catch (IOException e) {
            result=15;
            e.printStackTrace();
            errorTry=String.valueOf(e);
        } catch (JSONException e) {
            result=15;
            e.printStackTrace();
            errorTry=String.valueOf(e);
        }
        return result;
    }

    /**
     * Builds client settings in milliseconds: connection is the connect timeout and socket the
     * read timeout. TN_put passes 30000 for both, that is 30 s.
     */
    public HttpParams timeOut(int connection, int socket) {
        HttpParams htpp = new BasicHttpParams();
        int timeoutConnection = connection;
        HttpConnectionParams.setConnectionTimeout(htpp, timeoutConnection);
        int timeoutSocket = socket;
        HttpConnectionParams.setSoTimeout(htpp, timeoutSocket);
        return htpp;
    }

}
