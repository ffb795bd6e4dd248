/*
 * Shows a screen where the driver confirms an alert for one ride, whose id arrives as the intent
 * extra "idcarrera". Accepting starts PostAlertaTask with the current GPS latitude and longitude
 * as text. The task shows a blocking progress dialog and reads the first stored user row off the
 * UI thread. It then sends two of that row's columns, the ride id and the coordinates through
 * TN32_PostAlerta, and closes the screen only when the result is 0. onStart sets window flags so
 * the screen can appear over the lock screen and wake the device.
 */
package com.mivador.taxinettaxista.home.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.mivador.taxinettaxista.R;
import com.mivador.taxinettaxista.home.ws.TN32_PostAlerta;
import com.mivador.taxinettaxista.perfil.db.DaoAccessUsuario;
import com.mivador.taxinettaxista.util.GPSTracker;

public class ActivityAlerta extends ActionBarActivity {
	Button btnAceptar,btnCancelar;	
	private ProgressDialog loading;
	DaoAccessUsuario daoAccessUsuario;
	Cursor cursor;
	GPSTracker gpsTracker;
	String idcar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_problema_noti);
		getSupportActionBar().setTitle(getResources().getString(R.string.alerta));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		daoAccessUsuario = new DaoAccessUsuario();
		daoAccessUsuario.Instantiate(this);  
		gpsTracker = new GPSTracker(this);
		
		
		// Requires the launching intent to carry extras: getExtras() returning null would throw
		// here, and the cast expects a String value.
		idcar =(String) getIntent().getExtras().get("idcarrera"); 

		btnCancelar=(Button) findViewById(R.id.btnCancelar);
		btnAceptar=(Button) findViewById(R.id.btnAceptar);
		btnAceptar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i("ok", "-presione"+idcar);
				// Coordinates are turned into strings at tap time, so the task sends the fix known
				// at that moment; each tap starts a new task.
				new PostAlertaTask(ActivityAlerta.this, idcar, gpsTracker.getLatitude()+"", gpsTracker.getLongitude()+"").execute();
				Log.i("ok", "-presione"+gpsTracker.getLatitude());
				Log.i("ok", "-presione"+gpsTracker.getLongitude());
			}
		});
		btnCancelar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Inflates modal_alerta into a dialog and stretches this activity's window to the full display
	 * size; the dialog's only button closes the activity.
	 */
	public void AlertInfo(Context context){
		 LayoutInflater factory = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 AlertDialog.Builder alert=new AlertDialog.Builder(context);
		 View dialogview=factory.inflate(R.layout.modal_alerta, (ViewGroup)findViewById(R.id.layout_root));
		 dialogview.setMinimumWidth(700);
		 dialogview.setMinimumHeight(700);
		 alert.setView(dialogview);
		 
		 Button btnNormal = (Button) dialogview.findViewById(R.id.btnNormal);
		 
		 DisplayMetrics displaymetrics = new DisplayMetrics();
		 getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		 getWindow().setLayout(displaymetrics.widthPixels, displaymetrics.heightPixels);
		 
		 AlertDialog ad=alert.create();
		 ad.show();
		 
		 
		
		 btnNormal.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		 
	}
	@Override
	  public boolean onOptionsItemSelected(MenuItem item) {
	        boolean result = false;
	        switch (item.getItemId()) {
	            // The action-bar up arrow closes the screen the same way as the cancel button.
	            case android.R.id.home:
	               finish();
	            result = true;
	                break;
	          default:
	              result = super.onOptionsItemSelected(item);
	                break;
	        }
	        return result;
	    }
	
	/**
	 * Inner, non-static task: it reads the activity's daoAccessUsuario and writes the activity's
	 * loading field, so it must run while the activity exists.
	 */
	public class PostAlertaTask extends AsyncTask<Void, Void, Void>
	{
		TN32_PostAlerta tn32_postAlerta;
		Context context;
    	int error;
    	String idcar;
    	Cursor cursor;
    	String latitude;
    	String longitude;
    	String recorrido;
		
        public PostAlertaTask(Context context,String idcar,String latitude,String longitude) {
            this.context = context;
            this.idcar=idcar;
            this.latitude=latitude;
            this.longitude=longitude;
        }
        
        @Override
        protected void onPreExecute(){
        	try {

    			// Stored in the activity field so onPostExecute can close it; setCancelable(false)
    			// keeps the back key from dismissing it while the post runs.
    			loading = new ProgressDialog(
    					ActivityAlerta.this);
    			loading.setMessage("Cargando");
    			loading.setCancelable(false);
    			loading.show();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}

        }
        
        @Override
        protected Void doInBackground(Void... params)
        {
        	 // Needs at least one stored user row: when the cursor is empty, moveToPosition(0)
        	 // returns false and getString fails.
        	 cursor =  daoAccessUsuario.GetAllRegistro();   
		     cursor.moveToPosition(0);
		     Log.i("ok", "-"+cursor.getString(7));
			 tn32_postAlerta = new TN32_PostAlerta(cursor.getString(7), cursor.getString(0), idcar,latitude,longitude);
			 // The cursor is closed before the network call because the needed column values have
			 // already been copied out.
			 cursor.close();
			 tn32_postAlerta.TN32_PostAlerta(context);
		     error = tn32_postAlerta.result;
        	return null;
        }
        
        /**
         * Metodo que devuelve el resultado del WS 
         * 
         * */
        @Override
        protected void onPostExecute(Void result)
        {
			// Only result 0 closes the screen; 1, 2 or any other code leaves it open for another
			// try.
			if(error==0)
			{ 	
				finish();
			}else if(error==1)
				{
				}
			else if(error==2)
			{
			}
			// Runs for every result code.
			loading.cancel();
		}
        
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|
	  	        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
	  	        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
	  	        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	}
}
