/*
 * Resets a password by sending an email address, a PIN and a new password as JSON to the
 * setResetPassword service, then reduces the reply to an integer code. Despite the PUT prefix in
 * its name, the request is sent as an HTTP POST. The constructor stores the three values, and
 * POST_EnvioContraseña builds the URL from the url string resource plus servicio. It sends the
 * request with timeouts from timeOut, then parses errorCode and errorMessage from the reply's
 * response object. The returned code and the message fields remain on the instance for the caller
 * to read afterwards.
 */
package com.mivador.taxinettaxista.recuperar.ws;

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

public class PUT_CambioContrasenia {

	/**
	 * Kept on the instance, so the reader is still referenced once the call finishes.
	 */
	BufferedReader in = null;
	public int error;
	public int result;
	public String strError;
	public String errorTry = "";
	/**
	 * Joined onto the base URL as-is, so the url resource decides the separator.
	 */
	public String servicio = "setResetPassword";
	public String correo;
    public String pin;
    public String password;

	public PUT_CambioContrasenia(String correo,String pin,String password) {
		this.correo = correo;
		this.pin = pin;
        this.password = password;
	}

	/**
	 * Blocking network call that returns the outcome code: the server's errorCode as it came,
	 * or 15 for a local or parsing failure (text in errorTry).
	 */
	public int POST_EnvioContraseña( Context context) {
		
		String metodo = context.getResources().getString(R.string.url);
        // Logs the address before the request is built.
        Log.i("correo   ---> correo", correo);

		try {
			JSONObject json = new JSONObject();
			
			// The correo, pin and password values are sent under those exact keys, and a null
			// value drops its key from the JSON.
			json.put("correo", correo);
            json.put("pin", pin);
            json.put("password", password);

			HttpPost post = new HttpPost(metodo + servicio);
			StringEntity se = new StringEntity(json.toString(), "UTF-8");
			se.setContentType("application/json");
			post.setEntity(se);

			@SuppressWarnings("deprecation")
			HttpClient httpClient = new DefaultHttpClient(timeOut(30000, 30000));

			// No check on the HTTP status is made. Whatever body arrives is parsed, and a non-JSON
			// body yields 15 through JSONException.
			HttpResponse response = httpClient.execute(post);

			in = new BufferedReader(new InputStreamReader(response.getEntity()
					.getContent()));

			StringBuffer sb = new StringBuffer("");
			String NL = System.getProperty("line.separator");
			String line;

			while ((line = in.readLine()) != null) {
				// Appending the platform separator after each line keeps the text parseable as
				// JSON.
				sb.append(line + NL);
			}

			in.close();
			String page = sb.toString();
			JSONObject jsonObject = new JSONObject(page);
			Log.i("pageLogin", "" + page);

			// Needs a response object holding errorCode and errorMessage. With errorCode 5 and no
			// errorMessage, error is 5 but result ends as 15 from the JSONException.
			JSONObject msgJson = jsonObject.getJSONObject("response");
			// mensajes del web service
			error = msgJson.getInt("errorCode");
			strError = msgJson.getString("errorMessage");
			// Each branch, including the final else, assigns result the value of error, so a code
			// of 9 or 12 is returned as 9 or 12.
			if (error == 0) {
				strError = msgJson.getString("errorMessage");
				result = 0;
			} else {
				if (error == 1) {
					result = 1;
				} else {
					if (error == 2) {
						result = 2;
					} else {
						if (error == 3) {
							result = 3;
						} else {
							if (error == 4) {
								result = 4;
							} else {
								if (error == 5) {
									result = 5;
								} else {
									if (error == 6) {
										result = 6;
									} else {
										if (error == 7) {
											result = 7;
										} else {
											if (error == 8) {
												result = 8;
											} else {
												if (error == 10) {
													result = 10;
												} else {
													result = error;
												}
											}
										}
									}
								}
							}

						}
					}

				}
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			result = 15;
			// errorTry is set only here, so a successful call later leaves an older failure
			// message in place.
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

	/**
	 * Packs the connection timeout time and socket timeout timesocket, in milliseconds, into new
	 * parameters.
	 */
	public HttpParams timeOut(int time, int timesocket) {
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = time;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		int timeoutSocket = timesocket;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		return httpParameters;
	}

}
