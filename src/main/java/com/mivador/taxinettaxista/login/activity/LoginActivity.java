/*
 * Login screen for the driver app. On creation it checks that Google Play services are available
 * and stops the Notify service. The login button validates the email and password fields before
 * running LoginAsyntask, which hashes the password with SHA-1, calls TN01_POSTLogin with the GCM
 * registration id, and on success stores the returned profile as a DBRegistro row through
 * daoAccessLogin. onPostExecute then routes by result to a forced password reset, the main screen,
 * or an error toast. The forgot-password link opens the recovery flow instead.
 */
package com.mivador.taxinettaxista.login.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.mivador.taxinettaxista.Main.activity.MainActivity;
import com.mivador.taxinettaxista.R;
import com.mivador.taxinettaxista.home.service.Notify;
import com.mivador.taxinettaxista.login.db.DBRegistro;
import com.mivador.taxinettaxista.login.db.DaoAccessLogin;
import com.mivador.taxinettaxista.login.ws.TN01_POSTLogin;
import com.mivador.taxinettaxista.recuperar.activity.RecuperacionActivity;
import com.mivador.taxinettaxista.recuperar.activity.RecuperacionActivity3;
import com.mivador.taxinettaxista.util.Hash;

public class LoginActivity extends ActionBarActivity {

	Button btnIngresar;
	EditText textCorreo, textContra;
	TextView textolvide;
	TN01_POSTLogin tn01_postLogin;
	public Menu menu;
	String correos, password;
	DaoAccessLogin daoAccessLogin;
	DaoAccessLogin accessLogin;
	/**
	 * Request code passed to the Play services error dialog so that its result can be told apart
	 * from other activity results.
	 */
	static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;
	TextView info;


	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		getSupportActionBar().setTitle(R.string.login);
		int available = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (available != ConnectionResult.SUCCESS) {

			GooglePlayServicesUtil.getErrorDialog(available, LoginActivity.this,
					REQUEST_CODE_RECOVER_PLAY_SERVICES).show();
		}
		// Stops the Notify service each time this screen is created.
		Intent intent = new Intent(getApplicationContext(), Notify.class);
		stopService(intent);

		textCorreo = (EditText) findViewById(R.id.textCorreo);
		textContra = (EditText) findViewById(R.id.textContra);
		btnIngresar = (Button) findViewById(R.id.btnIngresar);
		textolvide = (TextView) findViewById(R.id.textolvide);
		accessLogin = new DaoAccessLogin();
		accessLogin.Instantiate(LoginActivity.this);
		info = (TextView)findViewById(R.id.info);
		daoAccessLogin=new DaoAccessLogin();
		daoAccessLogin.Instantiate(LoginActivity.this);

		
		btnIngresar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				correos = textCorreo.getText().toString();
				password = textContra.getText().toString();
				// The GCM registration id is read at click time and sent with the login.
				// GCMRegistrar returns an empty string if the device has not registered yet.
				token = GCMRegistrar
						.getRegistrationId(LoginActivity.this);
				
				int available = GooglePlayServicesUtil
						.isGooglePlayServicesAvailable(LoginActivity.this);
				// Play services are checked again on every click, because the dialog from onCreate
				// may have been dismissed without resolving the problem. Login only starts once
				// this check passes and both fields are non-empty.
				if (available != ConnectionResult.SUCCESS) {
					GooglePlayServicesUtil.getErrorDialog(
							available,
							LoginActivity.this,
							REQUEST_CODE_RECOVER_PLAY_SERVICES).show();
				} else if (!correos.equals("")) {
					if (!password.equals("")) {
						new LoginAsyntask(correos, password,token,
								LoginActivity.this).execute();
					} else {
						textContra.setError(getResources().getString(
								R.string.Ingresacontra));
					}
				} else {
					textCorreo.setError(getResources().getString(
							R.string.IngresaCorreo));
				}
			}

		});
		textolvide.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent a = new Intent(LoginActivity.this,
						RecuperacionActivity.class);
				startActivity(a);
				// finish() takes the login screen off the back stack, so leaving the recovery
				// screen does not return here.
				finish();

			}
		});

	}

	public class LoginAsyntask extends AsyncTask<Void, Void, Void> {
		int result;
		String correo, password,direccion;
		public Double latitude, longitude;
		Context context;
		ProgressDialog loading;
		Hash hash;
		String token;

		public LoginAsyntask(String correo, String password,String token2, Context context) {
			this.correo=correo;
			this.password=password;
			this.token=token2;
			this.context=context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			loading = new ProgressDialog(context);
			loading.setMessage(context.getResources().getString(
					R.string.cargando));
			loading.setCancelable(false);
			loading.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			hash = new Hash();
			// Only the SHA-1 hash of the password is sent, never the plain text.
			tn01_postLogin = new TN01_POSTLogin(correo,
					Hash.sha1(password), token);
			tn01_postLogin.TN01_POSTLogin(LoginActivity.this);
			result = tn01_postLogin.result;
			Log.i("resultado", ""+result);
			
			// The profile is persisted only on result 0. This runs on the background thread, which
			// keeps the database insert off the UI thread.
			if (result==0) {
				// idusuario_app arrives as a string and is parsed into the Long id; a non-numeric
				// value would throw NumberFormatException here.
				Long id = Long.valueOf(tn01_postLogin.idusuario_app);				
		        String nombre = tn01_postLogin.nombre;
		        String apellido = tn01_postLogin.apellido;
		        String telefono = tn01_postLogin.telefono;
		        String email = tn01_postLogin.email;
		        String pushtoken = tn01_postLogin.pushtoken;
		        String imagen = tn01_postLogin.imagen;
		        String token_sesion = tn01_postLogin.token_sesion;
		        String puntaje = tn01_postLogin.puntaje;
		        String driver = tn01_postLogin.driver;
		        String sexo = tn01_postLogin.sexo;
		        String saldo = tn01_postLogin.saldo;
				String idcategoria_transporte = tn01_postLogin.idcategoria_transporte;
				DBRegistro registro= new DBRegistro(id, nombre, apellido, telefono, email, pushtoken, imagen, token_sesion, puntaje, driver, sexo, saldo, idcategoria_transporte);
				daoAccessLogin.registroDao.insert(registro);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			
			 // tn01_postLogin was filled in doInBackground, and AsyncTask runs this method on the
			 // UI thread after that work completes.
			 if (result==0) {
				 // When resetPass is 1, the id and session token go to RecuperacionActivity3 with
				 // var set to 1, instead of opening MainActivity.
				 if (tn01_postLogin.resetPass==1) {
					 Intent a = new Intent(LoginActivity.this, RecuperacionActivity3.class);
					 a.putExtra("idafiliado", ""+tn01_postLogin.idusuario_app);
					 a.putExtra("tokensesion", ""+tn01_postLogin.token_sesion);
					 a.putExtra("var", 1);
					 startActivity(a);
					 finish();
				 }else{


					 Intent a = new Intent(LoginActivity.this, MainActivity.class);
					 a.putExtra("alerta", "0");
					 startActivity(a);
					 finish();
				 }
			}else if(result==1){
				
				Toast.makeText(LoginActivity.this, "Carnet o contrase\u00f1a incorrecta", Toast.LENGTH_SHORT).show();
			}else if (result==2) {
			}else{
				// Result 1 shows the wrong-credentials toast and result 2 shows nothing. Every
				// other nonzero code gets the no-connection toast.
				Toast.makeText(LoginActivity.this, "No hay conexi\u00f3n a internet, por favor verificar.", Toast.LENGTH_SHORT).show();
			}
			// The progress dialog is dismissed on every path, including after startActivity and
			// finish() on success.
			loading.dismiss();
		}

	}

	@Override
	public void onResume() {
		super.onResume();	
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

}
