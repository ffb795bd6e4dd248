/*
 * Sends the session token and the id_u value to the setEstado endpoint as a JSON PUT, then reads
 * back a response object holding errorCode, errorMessage and disponible. The constructor stores
 * the two inputs. TN_put builds the body, gets the client limits from timeOut, runs the request,
 * parses the reply into the public fields and returns a status code. Callers read error, strError,
 * disponible and errorTry from the same instance after TN_put returns. That shared state means one
 * instance should not serve concurrent calls.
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

public class PUT_Estado {
    public String token,id_u,idcar,disponible,tllegada;
    /**
     * Raw errorCode from the last parsed reply. It keeps its previous value when the request or
     * parsing fails before the code is read.
     */
    public int error;
    public String strError;
    
    
    /**
     * Same value TN_put last returned: the server code, or 15 on failure.
     */
    public int result;
    BufferedReader in = null;
    
	/**
	 * Written only on failure, so after a later successful call it still holds the text of the
	 * earlier failure.
	 */
	public  String errorTry="";
	/**
	 * Appended directly to the base URL string with no separator in between.
	 */
	public  String servicio="setEstado";
    
    public PUT_Estado(String token,String id_u){
    	this.token=token;
    	this.id_u=id_u;
	}
    
    /**
     * Runs a blocking network call of up to 30 s to connect and 30 s per read, so it must be
     * called off the UI thread. It returns the code sent by the server, or 15 when encoding,
     * transport or JSON parsing fails. In that case the exception text is left in errorTry.
     */
    public int TN_put(Context c){
    	
    	String metodo=c.getResources().getString(R.string.url);
		try{
	 		  JSONObject jsonObj = new JSONObject();
              jsonObj.put("token", token);
              // The id_u value is sent under the key id_a.
              jsonObj.put("id_a", id_u);
              
              HttpPut httpPut = new HttpPut(metodo+servicio);
              StringEntity stringEntity = new StringEntity(jsonObj.toString(), "UTF-8");
              stringEntity.setContentType("application/json");
              httpPut.setEntity(stringEntity);
              HttpClient httpClient = new DefaultHttpClient(timeOut(30000, 30000));
              HttpResponse httpResponse = httpClient.execute(httpPut);
              in = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
              StringBuffer sb = new StringBuffer("");
              String l = "";
              String nl = System.getProperty("line.separator");
              // Each line is followed by the platform line separator, so the text handed to
              // JSONObject ends in whitespace, which the parser ignores.
              while ((l = in.readLine()) != null) {
                  sb.append(l + nl);
              }
              in.close();
              String page = sb.toString();
        
              Log.i("pageLogin",""+page);
              JSONObject jsonObject = new JSONObject(page);
              // A reply without a response object throws JSONException, and the call returns 15.
              JSONObject msgJson = jsonObject.getJSONObject("response");

              error = msgJson.getInt("errorCode");
              strError = msgJson.getString("errorMessage");
              // This is read before the branch below. A reply lacking disponible therefore yields
              // 15, even though error and strError were already set from that reply.
              disponible = msgJson.getString("disponible");
              // The server's errorCode is copied into result unchanged; the last branch passes on
              // the codes not listed, such as 9.
              if(error==0){
            	  result=0;
 	       	 	} else if(error==1){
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
     * Builds client settings in milliseconds: connection sets the connect timeout and socket the
     * read timeout. TN_put passes 30000 for both, that is 30 s each.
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
