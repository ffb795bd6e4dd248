/*
 * Sends a driver alert for a ride to the backend. The constructor stores the session token, user
 * id, ride id and coordinates, and TN32_PostAlerta(Context) posts them as JSON to the base URL
 * from resources followed by the servicio path, then reads back the server's error code. The
 * outcome is returned and also left in the public fields result, error, strError and errorTry, so
 * callers can read either after the call. timeOut builds the connection and read limits for the
 * HTTP client. The request is synchronous network I/O and blocks the calling thread until it
 * finishes or times out.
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

public class TN32_PostAlerta {

	public String tokenSesion;
	public String idusuario_app;
	public String idcarrera;
	public int error,result;
	public String strError;
	/**
	 * Appended directly to the base URL from R.string.url, with no separator added between them,
	 * to form the endpoint.
	 */
	public String servicio="setAlertaTaxista";
	public String longitud;
	public String latitud;
	BufferedReader in=null;
	/**
	 * Holds the text of a caught exception and stays empty unless one was caught.
	 */
	public String errorTry="";


	public TN32_PostAlerta(String tokenSesion2,String idusuario_app2,String idcarrera2, String latitud2,String longitud2) {
		tokenSesion=tokenSesion2;
		idusuario_app=idusuario_app2;
		idcarrera=idcarrera2;
		latitud=latitud2;
		longitud=longitud2;

	}

	public int TN32_PostAlerta(Context context){

		String metodo=context.getResources().getString(R.string.url);
		try {

			JSONObject jsonObj = new JSONObject();                
			jsonObj.put("tokenSesion", tokenSesion);
			// The user id goes out under the key idafiliado, not under its own field name.
			jsonObj.put("idafiliado", idusuario_app);
			jsonObj.put("idcarrera", idcarrera);
			jsonObj.put("latitud", latitud);
			jsonObj.put("longitud", longitud);

            HttpPost httpPost = new HttpPost(metodo+servicio);                                                   
            Log.i("url",metodo+servicio);
            Log.i("url",idusuario_app);
            StringEntity se = new StringEntity(jsonObj.toString(),"UTF-8");
            se.setContentType("application/json");                                    
            httpPost.setEntity(se);
			// Both the connect and the socket-read timeouts are 30000 ms, so a stalled server ends
			// in an IOException and result 15 instead of hanging indefinitely.
			HttpParams httpParams = timeOut(30000,30000);

            HttpResponse httpResponse = null;
            HttpClient httpclient = new DefaultHttpClient(httpParams);
            httpResponse = httpclient.execute(httpPost);                 

            in = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));                
            StringBuffer sb = new StringBuffer("");                
            String line = "";
            String NL = System.getProperty("line.separator");                
            // Reads the whole body line by line and re-adds the platform line separator; the JSON
            // parser ignores that extra whitespace.
            while ((line = in.readLine()) != null) {
            	sb.append(line + NL);
            }
            in.close();

            String page = sb.toString();                
            Log.i("pageLogin",""+ page);                       

            JSONObject jsonObject = new JSONObject(page);
            Log.i("pageLogin",""+ page);
            // The reply must contain a response object with errorCode and errorMessage; a missing
            // key throws JSONException and ends with result 15.
            JSONObject response= jsonObject.getJSONObject("response");
            error=response.getInt("errorCode");
            strError=response.getString("errorMessage");

            // Every branch copies errorCode into result unchanged, so result always equals error
            // here. For example, errorCode 4 gives result 4, and an unlisted 9 reaches the final
            // else and gives 9.
            if (error==0) {	
            	strError=response.getString("errorMessage");            	

            	result=0; 
            }else if (error==1) {
            	result=1;
            	
            }else if (error==2) {
            	result=2;
            
            }else if (error==3) {
            	result=3;
            
            }else if (error==4) {
            	result=4;
            	
            }else if (error==5) {
            	result=5;
            	
            }else if (error==6) {
            	result=6;
            	
            }else if (error==7) {
            	result=7;
            	
            }else if (error==8) {
            	result=8;
            	
            }else if (error==10) {
            	result=10;
            	
            }else {
            	result=error;
            	
            }
			
		
		} catch (UnsupportedEncodingException e) {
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
		}catch (JSONException e) {
			result=15;
			e.printStackTrace();
			errorTry=String.valueOf(e);
		}
		return result;
	}
	/**
	 * Builds fresh HttpParams with the given connection and socket timeouts in milliseconds, which
	 * the caller then passes to DefaultHttpClient.
	 */
	public HttpParams timeOut(int timeconnect,int timesocket){   

		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = timeconnect;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);      
		int timeoutSocket = timesocket;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		return httpParameters;   
	}
}
