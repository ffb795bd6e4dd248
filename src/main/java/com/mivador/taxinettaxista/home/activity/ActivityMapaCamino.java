/*
 * Drives one trip from the driver's side. It reads the trip data from the launching Intent, shows
 * the panel that matches the trip state (estado) and service kind (tipo), and draws markers and a
 * route on the map. The route comes from the Google Directions web service: DownloadTask fetches
 * the JSON and ParserTask turns it into a red polyline. While the trip is open, mStatusChecker
 * re-posts itself every mInterval ms, and each run starts a PostDataTask that uploads the GPS
 * position and reacts to the server's result code and to the user's replies. Button taps start the
 * PUT and POST tasks, which share the loading dialog and daoAccessUsuario; on success they move
 * the stored trip state forward, or clear it and return to MainActivity.
 */
package com.mivador.taxinettaxista.home.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mivador.taxinettaxista.Main.activity.MainActivity;
import com.mivador.taxinettaxista.R;
import com.mivador.taxinettaxista.home.service.Notify;
import com.mivador.taxinettaxista.home.ws.POST_EnviarUbicacion;
import com.mivador.taxinettaxista.home.ws.POST_Mensaje;
import com.mivador.taxinettaxista.home.ws.PUT_AbordarUsuario;
import com.mivador.taxinettaxista.home.ws.PUT_CancelarCarrera;
import com.mivador.taxinettaxista.home.ws.PUT_NotificarUsuario;
import com.mivador.taxinettaxista.home.ws.PUT_TerminarCarrera;
import com.mivador.taxinettaxista.home.ws.SP_GETDistanciakm;
import com.mivador.taxinettaxista.home.ws.SP_GetDireccionMapa;
import com.mivador.taxinettaxista.perfil.db.DaoAccessUsuario;
import com.mivador.taxinettaxista.util.AnalyticsApplication;
import com.mivador.taxinettaxista.util.DirectionsJSONParser;
import com.mivador.taxinettaxista.util.DownloadUrl;
import com.mivador.taxinettaxista.util.GPSTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Implements AnimationListener only so animBounce can report back to this class; the three
 * callbacks below are empty, so the animation just plays once on each panel that appears.
 */
public class ActivityMapaCamino extends AppCompatActivity implements Animation.AnimationListener {
	/**
	 * Taken from mMapView in onCreate. Every marker, route and camera call goes through it, and it
	 * is cleared with clear() before each full redraw, which also removes the current polyline.
	 */
	public GoogleMap mGoogleMap;
	public Tracker mTracker; 
	/**
	 * Panels and buttons from the layout. At most one of notificar, notificar1 and notificar2 is
	 * made visible at start, chosen by tipo "3", "1" or "2".
	 */
	LinearLayout notificar, notificar1, notificar2, notificar3, abordar, contenedor, contenedor1, contenedor2, btnCancelar, btnCancelar1, btnCancelar2, btnCancelarCarrera;
	/**
	 * Filled from Intent extras in onCreate. latuser and lonuser go through Double.parseDouble, so
	 * they must be numeric strings or onCreate throws.
	 */
	String delivery, telefono, referencia, tipo, latuser, lonuser, nombre, id_a, id_car;
 	DaoAccessUsuario daoAccessUsuario;
	SP_GETDistanciakm distanciakm;
	SP_GetDireccionMapa spdireccion;
	POST_EnviarUbicacion enviar;
	Chronometer chronometer, chronometerCarrera;
	GPSTracker gpstracker;
	Animation animBounce;
	Polyline polyline;
	String id_u;
	/**
	 * Read from the optional "cont" extra and 0 when that extra is absent. A result-11 relaunch
	 * passes cont = 1, so the relaunched instance does not relaunch itself again.
	 */
	public int cont = 0;
	Menu menu;
	PUT_CancelarCarrera putcancelar; 
	PUT_AbordarUsuario put1;
	PUT_NotificarUsuario put;
	PUT_TerminarCarrera put2;
	private MapView mMapView; 
	/**
	 * A single progress dialog shared by the PUT and POST tasks: each task creates and shows a new
	 * one in onPreExecute and dismisses whatever the field holds in onPostExecute.
	 */
	private ProgressDialog loading;	
	ArrayList<LatLng> mMarkerPoints;
	Button btnAbordar, btnCancelarCarrera1;
	ImageView btnNotificarDelivery,btnNotificarMensajeriaCerca,btnCompartir, btnAlerta;
	TextView txtdelivery, txtdireccion, txtdireccion1, txtdireccion2, referenciaDelivery2, txtdireccion3;
	TextView Textreferencia, Textreferencia1, Textreferencia2;
	String apellido, direccion, direccion_final,latitud_final,longitud_final,descripcion_final,fecha_solicitud,
 	estado, token;
 	/**
 	 * Set from GPSTracker in onCreate and kept current by the my-location listener. The route and
 	 * upload code reads gpstracker directly instead of these fields.
 	 */
 	Double longitud, latitud;
AlertDialog alertDialog;
/**
 * Guard for the result-10 background path in PostDataTask, so the cancellation notification and
 * the jump to MainActivity happen at most once per instance.
 */
int cancelacionNotificada = 0;
    /**
     * Set to 1 when this driver cancels or ends the trip. The result-10 and result-11 handlers
     * only relaunch the screen while it is still 0, that is, when the change did not start here.
     */
    int cancelarlogo = 0;
	static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;
	private Handler mHandler;
	POST_Mensaje postmensaje;
	/**
	 * True between onResume and onPause. Polling keeps running while the screen is hidden, and the
	 * result-10 handler uses this flag to play a sound and relaunch only when not in the
	 * foreground.
	 */
	private boolean mIsInForegroundMode;
	public static boolean mMapIsTouched = false;
	public Vector<String> formatted_address = new Vector<>();
    /**
     * Holds the latest 5 s countdown started by repetir1. Each call replaces it, so a cancel()
     * stops the chain of redraws.
     */
    CountDownTimer timer2;
    AlertDialog.Builder dialogo4;
    /**
     * Guard so the result-11 sound, the start of MainActivity and finish() run only on the first
     * finished-trip poll.
     */
    int finalizacionNotificada=0;
    /**
     * Set once a result-12 poll has switched the UI into trip mode, so later polls that still
     * report 12 do nothing.
     */
    int abordoIniciado = 0;
    /**
     * Becomes 1 once the trip chronometer is running: in onCreate for estado "2", or after a
     * successful Put1DataTask. The result-12 handler skips its setup when this is already 1.
     */
    int carreraIniciada = 0;
    /**
     * Poll period in milliseconds. mStatusChecker starts the next PostDataTask 3000 ms after
     * starting the previous one.
     */
    private int mInterval = 3000;
	/**
	 * Request codes of the CALL_PHONE request in the menu and of the location request in onCreate.
	 * onRequestPermissionsResult dials telefono on a grant under the first only.
	 */
	private static final int PERMISSION_REQUEST_CALL = 1, PERMISSION_REQUEST_LOCATION = 2;
	private MediaPlayer mp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mapa_camino);

		// The Analytics tracker comes from the application object. onResume and the status
		// handlers send screen and event hits through it.
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

		mMapView = (MapView) findViewById(R.id.mapView); 
		// MapView needs the activity lifecycle forwarded to it: onCreate here, then onResume,
		// onPause, onDestroy and onLowMemory below.
		mMapView.onCreate(savedInstanceState); 

		// getMap() can return null when Play services is not ready; the null check before
		// setMyLocationEnabled further down handles that case.
		mGoogleMap = mMapView.getMap();

		daoAccessUsuario = new DaoAccessUsuario();
		daoAccessUsuario.Instantiate(this);

		// Marks the stored driver state as "1" as soon as the trip screen opens. Every cancel or
		// finish path sets it back to "0" before returning to MainActivity.
		daoAccessUsuario.UpdateDatosEstado("1");

		// Every extra is read as a String. estado and tipo must be present, because the code below
		// compares them with equals().
		Bundle extras = getIntent().getExtras();
		token = (String) extras.get("token");
		id_a = (String) extras.get("id_a");
		id_u = (String) extras.get("id_u");
		id_car = (String) extras.get("id_car");	 
		latuser = (String) extras.get("latuser");
		lonuser = (String) extras.get("lonuser");
		nombre = (String) extras.get("nombre");
		apellido = (String) extras.get("apellido");
		referencia = (String) extras.get("referencia");
        tipo = (String) extras.get("tipo");
		delivery = (String) extras.get("delivery");
		telefono = (String) extras.get("telefono");
		direccion = (String) extras.get("direccion");
		latitud_final = (String) extras.get("latitud_final");
		longitud_final = (String) extras.get("longitud_final");
	  	direccion_final = (String) extras.get("direccion_final");
	  	descripcion_final = (String) extras.get("descripcion_final");
	  	fecha_solicitud = (String) extras.get("fecha_solicitud");
		estado = (String) extras.get("estado");
		try {
			// Unboxing a missing "cont" extra throws a NullPointerException, and the catch turns
			// that, or any non-Integer value, into 0.
			cont = (Integer) extras.get("cont");
		}catch (Exception e){
			cont = 0;
		}


		// On API 23 and later, location is a runtime permission. If it is missing, an explanation
		// dialog is shown first and the request is sent when that dialog is dismissed; GPSTracker
		// is created at once (it reads 0,0 until the grant, where onRequestPermissionsResult
		// creates it again).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Esta app necesita acceder al gps");
				builder.setMessage("Pro favor acepte el permiso para un mejor funcinamiento.");
				builder.setPositiveButton(android.R.string.ok, null);
				builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_LOCATION);

						gpstracker = new GPSTracker(ActivityMapaCamino.this);
						latitud = gpstracker.getLatitude();
						longitud = gpstracker.getLongitude();
					}
				});
				builder.show();
				gpstracker = new GPSTracker(this);

			} else {

				gpstracker = new GPSTracker(this);
				latitud = gpstracker.getLatitude();
				longitud = gpstracker.getLongitude();
			}
		} else {
            // Below API 23, permissions are granted at install, so the tracker is created and read
            // directly.
            gpstracker = new GPSTracker(this);
            if (gpstracker != null) {
                latitud = gpstracker.getLatitude();
                longitud = gpstracker.getLongitude();
            }else{
                gpstracker.showSettingsAlert();
            }
        }

        // One shared bounce animation is started on every panel or button that appears, and this
        // activity is registered as its listener.
        animBounce = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.bounce);

		animBounce.setAnimationListener(this);
		
		chronometer = (Chronometer) findViewById(R.id.chronometer);
		// Counts the time since the screen opened. btnAbordar sends its text, for example "03:25",
		// as the waiting time.
		chronometer.setBase(SystemClock.elapsedRealtime());
		chronometer.start();

		chronometerCarrera = (Chronometer) findViewById(R.id.chronometerCarrera);

		contenedor = (LinearLayout) findViewById(R.id.contenedor);
		contenedor1 = (LinearLayout) findViewById(R.id.contenedor1);
		contenedor2 = (LinearLayout) findViewById(R.id.contenedor2);
		


		notificar = (LinearLayout) findViewById(R.id.notificar);
		notificar3 = (LinearLayout) findViewById(R.id.notificar3);
		notificar.startAnimation(animBounce);
		
		// notificar3, notificar1, btnNotificarDelivery, btnNotificarMensajeriaCerca and notificar2
		// all start PutDataTask with operation 0. On success it advances the panel according to
		// tipo.
		notificar3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				new PutDataTask(token, id_u, id_a, id_car, 0).execute();
			}
		});
		
		notificar1 = (LinearLayout) findViewById(R.id.notificar1); 
		txtdelivery = (TextView) findViewById(R.id.txtdelivery);
		
		txtdireccion = (TextView) findViewById(R.id.direccion);
		txtdireccion1 = (TextView) findViewById(R.id.direccion1);
		txtdireccion2 = (TextView) findViewById(R.id.direccion2);
 
		txtdireccion3 = (TextView) findViewById(R.id.direccion3);
	
		Textreferencia = (TextView) findViewById(R.id.referencia);
		Textreferencia1 = (TextView) findViewById(R.id.referencia1);
		Textreferencia2 = (TextView) findViewById(R.id.referencia2);
		
		notificar2 = (LinearLayout) findViewById(R.id.notificar2);
		
		abordar = (LinearLayout) findViewById(R.id.abordar);
		
		btnAbordar = (Button) findViewById(R.id.btnAbordar);
		btnCancelar = (LinearLayout) findViewById(R.id.btnCancelar);
		btnCancelar1 = (LinearLayout) findViewById(R.id.btnCancelar1);
		btnCancelar2 = (LinearLayout) findViewById(R.id.btnCancelar2);
		btnCancelarCarrera = (LinearLayout) findViewById(R.id.btnCancelarCarrera);
		btnCancelarCarrera1 = (Button) findViewById(R.id.btnCancelarCarrera1);
		btnAlerta = (ImageView) findViewById(R.id.btnAlerta); 
		btnNotificarDelivery = (ImageView) findViewById(R.id.btnNotificarDelivery);
		btnNotificarMensajeriaCerca = (ImageView) findViewById(R.id.btnNotificarMensajeriaCerca);
		referenciaDelivery2 = (TextView) findViewById(R.id.referenciaDelivery2);

	 	

		txtdelivery.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mostrarPedido();  
			}
		});
		 

		notificar1.startAnimation(animBounce);
		notificar1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				new PutDataTask(token, id_u, id_a, id_car, 0).execute();
			}
		});
		
		btnNotificarDelivery.startAnimation(animBounce);
		btnNotificarDelivery.setOnClickListener(new OnClickListener() { 

			@Override
			public void onClick(View v) {
 				
				new PutDataTask(token, id_u, id_a, id_car, 0).execute();

			}   
		});
		
		btnNotificarMensajeriaCerca.startAnimation(animBounce);
		btnNotificarMensajeriaCerca.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				 new PutDataTask(token, id_u, id_a, id_car, 0).execute();

			}   
		});


		notificar2.startAnimation(animBounce);
		notificar2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				new PutDataTask(token, id_u, id_a, id_car, 0).execute();
			}
		});
		
		
		// estado picks the starting panel. "0" shows the notify panel for tipo. "1" shows the
		// boarding panel. "2" resumes a running trip. "3" shows contenedor1 with the address. "4"
		// shows the final destination with a route to it. Polling starts only for "0", "1" and
		// "4".
		if (estado.equals("0")) { 
			if (tipo.equals("3")) {
				notificar.setVisibility(View.VISIBLE);
				txtdireccion.setText(direccion);
				Textreferencia.setText("Referencia: " + referencia);  
			}else if (tipo.equals("2")) {
				
				notificar2.setVisibility(View.VISIBLE);
				txtdireccion2.setText(direccion);
				Textreferencia2.setText("Referencia: " + referencia);  
			}else if (tipo.equals("1")) { 
				notificar1.setVisibility(View.VISIBLE);
				Textreferencia1.setText("Referencia: " + referencia);
				txtdelivery.setText("Su pedido " + delivery);
 			}
			
			// The Handler is bound to the main thread. run() starts the first poll at once and
			// schedules the next one through postDelayed.
			mHandler = new Handler(); 
			mStatusChecker.run();  

		} else if (estado.equals("1")) {
			
			notificar.setVisibility(View.GONE);   
			abordar.setVisibility(View.VISIBLE);
			abordar.startAnimation(animBounce);
			
			mHandler = new Handler(); 
			mStatusChecker.run(); 

		} else if (estado.equals("2")) {
			try {

				abordar.setVisibility(View.GONE);
				btnCancelarCarrera1.setVisibility(View.GONE);
				contenedor.setVisibility(View.VISIBLE);
				contenedor.startAnimation(animBounce);

				// A running trip shows only one marker, at the driver's own GPS position with the
				// final address as its snippet, and repetir1 redraws it every 5 s.
				mGoogleMap.clear();
				SetAllMarker(gpstracker.getLatitude(),
						gpstracker.getLongitude(), nombre + " " + apellido,
						direccion_final, tipo, 2);
				repetir1();
				// The trip chronometer restarts from zero, so time elapsed before the activity was
				// recreated is not carried over.
				chronometerCarrera.setBase(SystemClock.elapsedRealtime());
				chronometerCarrera.setText("00:00");
				chronometerCarrera.start();
                carreraIniciada = 1;
			} catch (Exception e) {
				Log.e("Exception", e + "");
			}
		} else if (estado.equals("3")) {
			contenedor1.setVisibility(View.VISIBLE);
			contenedor1.startAnimation(animBounce);
			txtdireccion1.setText(direccion);
		}else if (estado.equals("4")) {
			try{
				
				contenedor2.setVisibility(View.VISIBLE);
				contenedor2.startAnimation(animBounce);
				txtdireccion3.setText(direccion_final);
				referenciaDelivery2.setText("Referencia: " + descripcion_final);
				
				 
				
			  	// The map is cleared before the final-destination marker is placed; the route from
			  	// the current GPS position to that point is then fetched.
			  	mGoogleMap.clear(); 
				SetAllMarker(Double.parseDouble(latitud_final),  
						Double.parseDouble(longitud_final),nombre + " " + apellido,
						direccion_final, tipo, 2);
				
				LatLng inicio = new LatLng(gpstracker.getLatitude(),gpstracker.getLongitude());
				LatLng dest = new LatLng(Double.parseDouble(latitud_final),Double.parseDouble(longitud_final));  
				DirectionUrl("Destino", inicio, dest); 
			}catch (Exception e) { 
				Log.e("Exception", e + "");
			}
			mHandler = new Handler();
			mStatusChecker.run();
		}
		
 		btnAbordar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The waiting time is captured before the chronometer is stopped and reset,
				// because resetting overwrites the displayed text that is sent.
				String tiempo   = chronometer.getText() + "";
				chronometer.stop();
				chronometer.setText("00:00"); 
				new Put1DataTask(token, id_a, id_car, tiempo).execute();
 				 
			}
		});
		
		btnCancelar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				// The three btnCancelar panels end the trip through PutDataTask operation 1
				// (PUT_TerminarCarrera). Setting cancelarlogo first marks the change as local, so
				// the polling handlers will not relaunch the screen.
				chronometerCarrera.stop();
				cancelarlogo = 1;
				new PutDataTask(token, id_u, id_a, id_car, 1).execute();
				 
			}
		});
		
		btnCancelar1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				chronometerCarrera.stop();
				cancelarlogo = 1;
				new PutDataTask(token, id_u, id_a, id_car, 1).execute();
			}
		});
		
		btnCancelar2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				chronometerCarrera.stop();
				cancelarlogo = 1;
				new PutDataTask(token, id_u, id_a, id_car, 1).execute();
			}
		});

		btnCancelarCarrera.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) { 

				// Asks for confirmation and then cancels through Put2DataTask
				// (PUT_CancelarCarrera). Unlike the btnCancelarCarrera1 variant below, this
				// listener leaves cancelarlogo unchanged.
				AlertDialog.Builder dialogo1 = new AlertDialog.Builder(ActivityMapaCamino.this, R.style.AlertDialogCustom);
				dialogo1.setTitle("TaxiNet");
				dialogo1.setMessage("¿Desea cancelar la carrera?");
				dialogo1.setPositiveButton("Si", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogo1, int id) {


						dialogo1.dismiss();
						new Put2DataTask(token, id_a, id_car, tipo).execute();

					}
				});
				dialogo1.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogo1, int id) {
						dialogo1.dismiss();
					}
				});
				dialogo1.setCancelable(false);
				dialogo1.show();

			}
		});
		
		btnCancelarCarrera1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) { 

				AlertDialog.Builder dialogo1 = new AlertDialog.Builder(ActivityMapaCamino.this, R.style.AlertDialogCustom);
				dialogo1.setTitle("TaxiNet");
				dialogo1.setMessage("¿Desea cancelar la carrera?");
				dialogo1.setPositiveButton("Si", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogo1, int id) {

						dialogo1.dismiss();
                        cancelarlogo = 1;
						new Put2DataTask(token, id_a, id_car, tipo).execute();

					}
				});
				dialogo1.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogo1, int id) {
						dialogo1.dismiss();
					}
				});
				dialogo1.setCancelable(false);
				dialogo1.show();

			}
		});
		
		
	  	btnAlerta.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens ActivityAlerta, passing the trip id under the key "idcarrera".
				Intent a = new Intent(ActivityMapaCamino.this, ActivityAlerta.class);
				a.putExtra("idcarrera", id_car);
				startActivity(a);
			}
		});
	  	
		
 		mMarkerPoints = new ArrayList<>();
		
		SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapView);
		
		// The my-location layer is enabled only when the map exists and location is granted (else
		// onRequestPermissionsResult enables it). Without a map, Play services availability is
		// checked, and the library's error dialog is shown with request code 1001.
		if (mGoogleMap != null){
             Log.i("asd mGoogleMap","asd "+mGoogleMap);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mGoogleMap.setMyLocationEnabled(true);
            }
        }else{ 

            int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

            if(available != ConnectionResult.SUCCESS){
                GooglePlayServicesUtil.getErrorDialog(available, this, REQUEST_CODE_RECOVER_PLAY_SERVICES).show();
            }

        } 
		
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		String bestProvider = locationManager.getBestProvider(criteria, true);
		locationManager.getLastKnownLocation(bestProvider);
		// The initial route runs from the driver's GPS position to the pickup point taken from
		// latuser and lonuser.
		LatLng inicio = new LatLng(gpstracker.getLatitude(),gpstracker.getLongitude());
		LatLng dest = new LatLng(Double.parseDouble(latuser),Double.parseDouble(lonuser));  
		
		MapsInitializer.initialize(this);   
		
		// The camera first jumps to the pickup point, then animates to zoom 15 with a 30-degree
		// tilt centred on it.
		CameraPosition cameraPosition = new CameraPosition.Builder()
		.target(dest).zoom(15).tilt(30).build();
		
		 mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(dest));
		 mGoogleMap.animateCamera(CameraUpdateFactory
		            .newCameraPosition(cameraPosition));
		
		// varPicker 1 selects the pickup icon in SetMarker; the snippet shows the reference text.
		SetAllMarker(Double.parseDouble(latuser), Double.parseDouble(lonuser),nombre + " " + apellido, referencia, tipo,1);
		DirectionUrl("Destino", inicio, dest);  

		// Each my-location update overwrites latitud and longitud with the device position
		// reported by the map.
		mGoogleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
			@Override
			public void onMyLocationChange(Location location) {
				 
				latitud = location.getLatitude();
 				longitud = location.getLongitude(); 
			}
		});
		
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		builder.include(inicio);
		builder.include(dest);
		LatLngBounds bounds = builder.build(); 

	}

	/**
	 * Builds and shows a simple OK dialog; its title is the current text of Textreferencia1 and
	 * its message the current text of txtdelivery.
	 */
	public void mostrarPedido() {
		AlertDialog.Builder alertaPedido = new AlertDialog.Builder(this);
		alertaPedido.setIcon(R.mipmap.ic_launcher);
		alertaPedido.setTitle(Textreferencia1.getText().toString());
		alertaPedido.setMessage(  txtdelivery.getText().toString());
		alertaPedido.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = alertaPedido.create();
		alert.show();
	}
	
	
	
	/**
	 * A 5 s countdown with 1 s ticks that only log. onFinish clears the map, redraws the marker at
	 * the current GPS position and calls repetir1 again. The result is a redraw every 5 s until
	 * timer2 is cancelled, and each redraw removes any route polyline.
	 */
	public void repetir1(){ 
		timer2 = new CountDownTimer(5000, 1000) {
		// milisegundos = 5000 --> 5 segundos
		// cada tick será de 1000 milisegundos	 
	     
			@SuppressLint("NewApi")
			public void onTick(long millisUntilFinished) {  
				// Integer division of the remaining milliseconds, for example 4999 / 1000 logs 4.
				Log.i("timer2", "seconds remaining: " + millisUntilFinished / 1000); 
	         }
	 
	         public void onFinish() { 
	        	 Log.i("timer2", "done!");

	        	 try { 
					 mGoogleMap.clear();
					 SetAllMarker(gpstracker.getLatitude(), gpstracker.getLongitude(),nombre + " " + apellido, direccion_final,
					 tipo, 2);
					 // The recursive call replaces timer2 with the new countdown, which keeps
					 // cancel() in onPause and onDestroy effective on the live timer.
					 repetir1();
				 } catch (Exception e) {
					 e.printStackTrace();
					 Log.e("ERROR ", "Imposible trazar ruta.");
				 }

	         }
		}.start();
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
	 
	}
	/**
	 * Forwards resume to the MapView, marks the screen as foreground and sends an Analytics event
	 * for the trip screen.
	 */
	@Override
	protected void onResume() { 
		super.onResume();
		mMapView.onResume(); 


		mIsInForegroundMode = true;

        mTracker.setScreenName("Pantalla Carrera");
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Carrera")
                .setAction("Carrera")
                .build());
	}

	@Override
	protected void onPause() { 
		// Cancelling timer2 stops the 5 s redraws while hidden, and onResume does not restart
		// them. mStatusChecker is not removed here, so polling continues in the background.
		mMapView.onPause();
		mIsInForegroundMode = false;

		if(timer2!=null){
            timer2.cancel();
        }

		super.onPause();
	}

	@Override
	protected void onDestroy() { 
		// The MapView must be destroyed with the activity; timer2 is cancelled so its onFinish
		// does not touch the map afterwards, and the status poll stops with the screen.
		mMapView.onDestroy(); 
		Log.i("dos","dos");
		if(timer2!=null){
            timer2.cancel();
        }
		if(mHandler!=null){
			mHandler.removeCallbacks(mStatusChecker);
		}
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mMapView.onLowMemory();
	}
	 
	//-------------------------------------------------------------------RUTA

	public void DirectionUrl(String name, LatLng origin, LatLng dest) {
		// The name argument is not used. The URL is built and downloaded off the UI thread, and
		// the chain ends in ParserTask.onPostExecute drawing the polyline.
		String url = getDirectionsUrl(origin, dest);
		DownloadTask downloadTask = new DownloadTask();
		downloadTask.execute(url);
	}

	/**
	 * Builds a Directions request from plain doubles. For example, origin (-12.05, -77.04) and
	 * destination (-12.10, -77.03) give
	 * ".../directions/json?origin=-12.05,-77.04&destination=-12.1,-77.03&sensor=false", since
	 * Double.toString drops the trailing zero.
	 */
	private String getDirectionsUrl(LatLng origin, LatLng dest) {
		
		// Origin of route
		String str_origin = "origin=" + origin.latitude + ","
				+ origin.longitude;
		
		// Destination of route
		String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
		
		// Sensor parameter
		String sensor = "sensor=false";
		
		// Building the parameters to the web service
		String parameters = str_origin + "&" + str_dest + "&" + sensor;
		
		// Output format
		String output = "json";
	    
		
		// Building the url to the web service
		String url = getString(R.string.url_directions)
				+ output + "?" + parameters;
		return url;
	}
	
	/** A task to download json data from url */
	
	private class DownloadTask extends AsyncTask<String, Void, String> {
		
		 
		@Override
		protected void onPreExecute() { 
		
			
		}
	    
		
		// Downloading data in non-ui thread
		@Override
		protected String doInBackground(String... url) {
			
			// For storing data from web service
			String data = "";
					
			try {
				// Fetching the data from web service
				DownloadUrl downUrl = new DownloadUrl();
				// When the download throws, the exception is logged and the empty string is
				// returned. ParserTask then fails to build a JSONObject and delivers a null route
				// list.
				data = downUrl.downloadUrl(url[0]);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return data;		
		}  
		
		 
		
		// Executes in UI thread, after the execution of
		// doInBackground()
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);			
			try {
			    
			    // onPostExecute runs on the UI thread, which is where AsyncTask.execute must be
			    // called, so the parse task is chained from here.
			    ParserTask parserTask = new ParserTask();
				     
			    // Invokes the thread for parsing the JSON data
			    parserTask.execute(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			     
		} 
	}
	
	/** A class to parse the Google Directions in JSON format */
	private class ParserTask extends
			AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

		// Parsing the data in non-ui thread
		@Override
		protected List<List<HashMap<String, String>>> doInBackground(
				String... jsonData) {
			 
			// DirectionsJSONParser yields one list per route, and each point is a map with "lat"
			// and "lng" strings.
			JSONObject jObject;
			List<List<HashMap<String, String>>> routes = null;
			
			try {
				jObject = new JSONObject(jsonData[0]); 
				DirectionsJSONParser parser = new DirectionsJSONParser();
				
				// Starts parsing data
				routes = parser.parse(jObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return routes;
		}
		 
		// Executes in UI thread, after the parsing process
		@Override
		   protected void onPostExecute(List<List<HashMap<String, String>>> result) {
			ArrayList<LatLng> points = null;
			PolylineOptions lineOptions = null;
			
		    // The previous route line is removed first, so only one polyline from this activity is
		    // on the map at a time.
		    if (polyline!=null){
		        polyline.remove();
		    }
		  
		        // Traversing through all the routes
			try{
			// A null result makes size() throw, which the generic catch turns into an error toast.
			// Each pass replaces lineOptions, so only the last route's points are kept for
			// drawing.
			for (int i = 0; i < result.size(); i++) {
				points = new ArrayList<>();
				lineOptions = new PolylineOptions();
					
				// Fetching i-th route
				List<HashMap<String, String>> path = result.get(i);
					
				// Fetching all the points in i-th route
				for (int j = 0; j < path.size(); j++) {
					HashMap<String, String> point = path.get(j);
						
					// Points are parsed as doubles; a malformed coordinate raises
					// NumberFormatException, which shows the same error toast.
					double lat = Double.parseDouble(point.get("lat"));
					double lng = Double.parseDouble(point.get("lng"));
					LatLng position = new LatLng(lat, lng);
						
					points.add(position);
				}
					
				// Adding all the points in the route to LineOptions
				lineOptions.addAll(points);
				// Width 7 px in red. lineOptions remains null when no route was parsed.
				lineOptions.width(7);
				lineOptions.color(Color.RED); 
			}
			}catch (NumberFormatException e){
				e.printStackTrace();
				Toast.makeText(
						getApplicationContext(), getResources().getString(R.string.error1),
						Toast.LENGTH_SHORT).show();
			}catch (Exception e){
				Toast.makeText(
						getApplicationContext(), getResources().getString(R.string.error1),
						Toast.LENGTH_SHORT).show();
			}

            try{
		        polyline = mGoogleMap.addPolyline(lineOptions);
            }catch (Exception e){
				e.printStackTrace();
				Log.e("ERROR addPolyline", "Imposible trazar ruta.");
            }
			
        }
		
	 
	}

	/**
	 * Calls DirectionUrl from doInBackground, passing url as the name argument that DirectionUrl
	 * does not use; origin and dest set the route.
	 */
	public class InternetTask extends AsyncTask<Void, Void, Void> {

	    String url;
        LatLng origin;
        LatLng dest;

	    public InternetTask(String url, LatLng origin, LatLng dest) {
	        this.url = url;

	        this.origin=origin;
	        this.dest=dest;
	    }


	    @Override
	    protected Void doInBackground(Void... params) {
	       DirectionUrl(url, origin, dest);
	        return null;
	    }
	}  

	/**
	 * The icon depends on tipo and varPicker. For tipo "2", 1 gives the mensajeria icon and 2 the
	 * meta icon; for any other tipo, 1 gives persona and 2 abordo. Any other varPicker adds no
	 * marker.
	 */
	public void SetMarker (double latitude, double longitude, String title, String direcciones,  String tipo, int varPicker ){
		
		if(tipo.equals("2")){
			if (varPicker == 1) {
				mGoogleMap.addMarker(new MarkerOptions()
						.position(new LatLng(latitude, longitude))
						.icon(BitmapDescriptorFactory.fromResource(R.mipmap.piker_mensajeria))
						.snippet(direcciones)
						.title(title));
			} else if (varPicker == 2) {
				mGoogleMap.addMarker(new MarkerOptions()
						.position(new LatLng(latitude, longitude))
						.icon(BitmapDescriptorFactory.fromResource(R.mipmap.piker_meta))
						.snippet(direcciones)
						.title(title));
			}
		}else{
			
			if (varPicker == 1) {
				mGoogleMap.addMarker(new MarkerOptions()
						.position(new LatLng(latitude, longitude))
						.icon(BitmapDescriptorFactory.fromResource(R.mipmap.piker_persona))
						.snippet(direcciones)
						.title(title));
			} else if (varPicker == 2) {
				mGoogleMap.addMarker(new MarkerOptions()
						.position(new LatLng(latitude, longitude))
						.icon(BitmapDescriptorFactory.fromResource(R.mipmap.piker_abordo))
						.snippet(direcciones)
						.title(title));
			}		}
		
		    // Installs an empty info-window click handler, replacing the previous one on every
		    // call.
		    mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {  
			 @Override
			 public void onInfoWindowClick(Marker marker) {
				
			 }
		});
		
	}
	
	/**
	 * Takes boxed Doubles, so a null coordinate throws on unboxing when passed on to SetMarker.
	 */
	public void SetAllMarker (Double latitu, Double Longitude, String titulo, String dire,  String tipo,int varPicker ){
	
		SetMarker(latitu,Longitude,titulo,dire,tipo,varPicker);
			
		// Returning false lets the map apply its default marker click behaviour; the computed
		// coord is local and discarded.
		mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener(){
			 @Override
		      public boolean onMarkerClick(Marker marker) {
			     
		        LatLng coord = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude); 
			    
		        return  false; 
		    }   
		});  
		
		 
		 
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is kept so the result-12 handler can hide its first two items. Before this
		// runs, menu is null, and that handler's exception is caught.
		this.menu = menu;
		getMenuInflater().inflate(R.menu.menu_llamada, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home item is consumed without doing anything.
		case android.R.id.home:
			return true;
		case R.id.call: 
			 AlertDialog.Builder dialogo4 = new AlertDialog.Builder(ActivityMapaCamino.this, R.style.AlertDialogCustom);
			dialogo4.setTitle("TaxiNet");
			dialogo4.setMessage("¿Desea llamar a " + nombre + "?");
			dialogo4.setPositiveButton("Si", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogo4, int id) {
				
						dialogo4.dismiss();

						// On API 23 and later, a missing CALL_PHONE permission is requested, and
						// dialing happens later in onRequestPermissionsResult; otherwise call()
						// dials at once.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

							if (checkSelfPermission(Manifest.permission.CALL_PHONE)
									!= PackageManager.PERMISSION_GRANTED) {

								requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, PERMISSION_REQUEST_CALL);

								return;
							}else{
								call(telefono);
							}
						}else{
							call(telefono);
						}

					}
				});
			dialogo4.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogo4, int id) {
					dialogo4.dismiss();
				}
			});
			dialogo4.show();

			break;	
		case R.id.mensaje:
			
			AlertInfo2(this, "Seleccione un mensaje para notificarle al usuario");
			
			break;	
			
			
			default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	
	/**
	 * Shows a modal with eleven preset message buttons. Each one dismisses the dialog and sends
	 * its fixed code "1" to "11" through PostMensajeDataTask. The dialog is kept in alertDialog so
	 * PostDataTask can close it before showing a new user reply.
	 */
	public void AlertInfo2(Context context, String titulomensaje){ 

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final View layout = inflater.inflate(R.layout.modal_mensaje, (ViewGroup) findViewById(R.id.layout_root));

		// Forces the inflated content to at least 700 by 700 pixels.
		layout.setMinimumWidth(700);
		layout.setMinimumHeight(700);

		builder.setView(layout);
 		final TextView textmensaje = (TextView)layout.findViewById(R.id.textmensaje);
 		textmensaje.setText(titulomensaje);
		final Button btnCamino = (Button) layout.findViewById(R.id.btnCamino);
		final Button btnLlego = (Button) layout.findViewById(R.id.btnLlego);
		final Button btnDisculpe = (Button) layout.findViewById(R.id.btnDisculpe);
		final Button btnEsperar = (Button) layout.findViewById(R.id.btnEsperar);
		final Button btnGracias = (Button) layout.findViewById(R.id.btnGracias);
		final Button btnCaminoPedido = (Button) layout.findViewById(R.id.btnCaminoPedido);
		final Button btnPedido = (Button) layout.findViewById(R.id.btnPedido); 
		final Button btnFavor = (Button) layout.findViewById(R.id.btnFavor);
		final Button btnDireccion = (Button) layout.findViewById(R.id.btnDireccion);
		final Button btnAqui = (Button) layout.findViewById(R.id.btnAqui);
		final Button btnServir = (Button) layout.findViewById(R.id.btnServir);

		//set max height and width
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// getWindow() here is the activity's window, not the dialog's, so this resizes the
		// activity to the full display size.
		getWindow().setLayout(metrics.widthPixels, metrics.heightPixels);
		alertDialog = builder.create(); 
		alertDialog.show();

		btnCamino.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				new PostMensajeDataTask(token, id_a, id_car, "1").execute();
			}
		});
		
		btnLlego.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				new PostMensajeDataTask(token, id_a, id_car, "2").execute();

			}
		});
		
		btnDisculpe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				new PostMensajeDataTask(token, id_a, id_car, "3").execute();

			}
		});
		
		btnEsperar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				new PostMensajeDataTask(token, id_a, id_car, "4").execute();

			}
		});
		
		btnGracias.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
                new PostMensajeDataTask(token, id_a, id_car, "5").execute();


			}
		});
		

		btnCaminoPedido.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
                new PostMensajeDataTask(token, id_a, id_car, "6").execute();

			}
		});
		
		btnPedido.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				alertDialog.dismiss(); 
                new PostMensajeDataTask(token, id_a, id_car, "7").execute();

			}
		});
		
		btnFavor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
                new PostMensajeDataTask(token, id_a, id_car, "8").execute();

			}
		});
		
		btnDireccion.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
                new PostMensajeDataTask(token, id_a, id_car, "9").execute();

			}
		});

		
		btnAqui.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				new PostMensajeDataTask(token, id_a, id_car, "10").execute();

			}
		});
		
		btnServir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
                new PostMensajeDataTask(token, id_a, id_car, "11").execute();

			}
		});

	}

	private void call(String telefono) {
		try {
			// Builds an ACTION_CALL for "tel:" plus the raw number. It is started only when
			// CALL_PHONE is already granted, and does nothing otherwise.
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + telefono));
			if (ActivityCompat.checkSelfPermission(this,Manifest.permission.CALL_PHONE)==PackageManager.PERMISSION_GRANTED){
				startActivity(callIntent);
			}
		}
		catch (ActivityNotFoundException activityException) {
			Log.e("dialing-example", "Call failed", activityException);
		}
	}
	@Override
	protected void onStart() {
		super.onStart();   
		// These flags show the screen over the lock screen, turn the display on, dismiss the
		// keyguard and keep it on. This matters when PostDataTask relaunches the activity while
		// the device is locked.
		getWindow().addFlags(LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| LayoutParams.FLAG_TURN_SCREEN_ON
				| LayoutParams.FLAG_DISMISS_KEYGUARD
				| LayoutParams.FLAG_KEEP_SCREEN_ON);
		GoogleAnalytics.getInstance(this).reportActivityStart(this);

		 
		// The Notify service is stopped both when the screen starts and when it stops.
		Intent intent = new Intent(getApplicationContext(),Notify.class);   
		stopService(intent); 
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		
  		Intent intent = new Intent(getApplicationContext(),Notify.class);  
		stopService(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed, so the driver leaves this screen only through the finish() paths in
		// the task handlers.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * One status poll. doInBackground uploads the current GPS position with POST_EnviarUbicacion.
	 * onPostExecute redraws the pickup when the server returns a position, shows the user's reply
	 * by msg_inst, and acts on resultado: 10 cancelled by the user, 11 finished, 12 boarded.
	 */
	private class PostDataTask extends AsyncTask<Void, Void, Void> {

		 int resultado;
		 String lat, lon, token, id_a, id_car, tipo;

		public PostDataTask(String token, String id_a, String id_car, String tipo) {

			this.token = token;
			this.id_a = id_a;
			this.id_car = id_car;
			this.tipo = tipo;

		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			 // Coordinates are sent as strings built from doubles, for example -12.05 becomes
			 // "-12.05".
			 lat =  gpstracker.getLatitude() + "";
			 lon = gpstracker.getLongitude() + "";
			enviar = new POST_EnviarUbicacion(token, id_a, id_car, lat, lon, tipo);
			resultado = enviar.TN_POST(ActivityMapaCamino.this);

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {

			 try {

				 // The map is redrawn only when the server returned a non-empty position other
				 // than "null", and only for tipo other than "2". It is then cleared, and the
				 // pickup marker and the route from the driver are placed at the returned
				 // position.
				 if (!enviar.latitud.equals("") && !enviar.longitud.equals("") && enviar.latitud != null && enviar.longitud != null 
							 && !enviar.latitud.equals("null") && !enviar.longitud.equals("null") && !tipo.equals("2")) {
							 Log.i("latandlon**","enviar.latitud y longitud " + enviar.latitud+"  "+enviar.longitud);
							 mGoogleMap.clear();
							 SetAllMarker(Double.parseDouble(enviar.latitud), Double.parseDouble(enviar.longitud), nombre + " " + apellido, referencia, tipo, 1); 
							 LatLng inicio = new LatLng(gpstracker.getLatitude(),gpstracker.getLongitude());
							 LatLng dest = new LatLng(Double.parseDouble(enviar.latitud),Double.parseDouble(enviar.longitud));							 
							 DirectionUrl("Destino", inicio, dest); 
						 }
 						 
 						 // msg_inst "0" means no new reply. Codes "1" to "5" each close any open
 						 // message dialog, post a sound-only notification and reopen AlertInfo2
 						 // with a fixed reply text.
 						 if(!enviar.msg_inst.equals("0")){
							 
							 if (enviar.msg_inst.equals("1")) {
							   
							   if(alertDialog != null)
							   alertDialog.dismiss();
							 
					        	NotificationManager notificationManager = (NotificationManager) 
								getSystemService(NOTIFICATION_SERVICE);
								
								
								NotificationCompat.Builder mBuilder = 
								   new NotificationCompat.Builder(ActivityMapaCamino.this);
								mBuilder.setSound(Uri.parse("android.resource://"+ getPackageName() + "/" + R.raw.taxi_taxi));
								Notification noti = mBuilder.build();
								// All reply sounds use notification id 1234, so each new one
								// replaces the last instead of stacking.
								notificationManager.notify(1234, noti); 
								
								
								
 								AlertInfo2(ActivityMapaCamino.this, "Usuario: OK, ESPERO \n\nSeleccione un mensaje para notificarle al usuario");
 								
 								  
 								
 							}else if (enviar.msg_inst.equals("2")) {
							    
                                if(alertDialog != null)
								alertDialog.dismiss();
 								
 								NotificationManager notificationManager = (NotificationManager) 
										getSystemService(NOTIFICATION_SERVICE);

								NotificationCompat.Builder mBuilder =
										new NotificationCompat.Builder(ActivityMapaCamino.this);
								mBuilder.setSound(Uri.parse("android.resource://"+ getPackageName() + "/" + R.raw.taxi_taxi));
								Notification noti = mBuilder.build();
								notificationManager.notify(1234, noti);
								
 								AlertInfo2(ActivityMapaCamino.this, "Usuario: NO PUEDO ESPERAR \n\nSeleccione un mensaje para notificarle al usuario");
 								
							}else if (enviar.msg_inst.equals("3")) {
								
                                if(alertDialog != null)
								alertDialog.dismiss();
 								
 								NotificationManager notificationManager = (NotificationManager) 
										getSystemService(NOTIFICATION_SERVICE);

								NotificationCompat.Builder mBuilder =
										new NotificationCompat.Builder(ActivityMapaCamino.this);
								mBuilder.setSound(Uri.parse("android.resource://"+ getPackageName() + "/" + R.raw.taxi_taxi));
								Notification noti = mBuilder.build();
								notificationManager.notify(1234, noti);
 								
 								AlertInfo2(ActivityMapaCamino.this, "Usuario: ESTOY ESPERANDO \n\nSeleccione un mensaje para notificarle al usuario");
 								
							} else if (enviar.msg_inst.equals("4")) {
								
                                if(alertDialog != null)
                                    alertDialog.dismiss();
 								
 								NotificationManager notificationManager = (NotificationManager) 
										getSystemService(NOTIFICATION_SERVICE);

								NotificationCompat.Builder mBuilder =
										new NotificationCompat.Builder(ActivityMapaCamino.this);
								mBuilder.setSound(Uri.parse("android.resource://"+ getPackageName() + "/" + R.raw.taxi_taxi));
								Notification noti = mBuilder.build();
								notificationManager.notify(1234, noti);
 								
 								
 								AlertInfo2(ActivityMapaCamino.this, "Usuario: ¿EN CUANTO TIEMPO LLEGA? \n\nSeleccione un mensaje para notificarle al usuario");
							} else if (enviar.msg_inst.equals("5")) {
								
                                if(alertDialog != null)
                                    alertDialog.dismiss();
 								
 								NotificationManager notificationManager = (NotificationManager) 
										getSystemService(NOTIFICATION_SERVICE);

								NotificationCompat.Builder mBuilder =
										new NotificationCompat.Builder(ActivityMapaCamino.this);
								mBuilder.setSound(Uri.parse("android.resource://"+ getPackageName() + "/" + R.raw.taxi_taxi));
								Notification noti = mBuilder.build();
								notificationManager.notify(1234, noti);
 								
								 
								AlertInfo2(ActivityMapaCamino.this, "Usuario: GRACIAS \n\nSeleccione un mensaje para notificarle al usuario");
 							}
						 }
						 
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("ERROR ", "Imposible trazar ruta.");
					} 
			 
		       
			// Codes 0, 2, 8 and 15 take no action here.
			if (resultado == 0) {
				
				 
			}else if (resultado == 2) { 
 				 
				
			}else if (resultado == 8) { 
			 
			}else if (resultado == 10) {
	 
				try { 	
 					
 					Log.i("cancelo","cancelar");
				  	mTracker.setScreenName("Pantalla Carrera");
		            mTracker.send(new HitBuilders.EventBuilder()
		                    .setCategory("Carrera")
		                    .setAction("Cancelo Carrera")
		                    .build());
		            
				  	// Only when the cancel did not start here and the screen is hidden does this
				  	// branch play a sound and relaunch the screen with the same extras as a new
				  	// task. On the first such poll it also posts a tappable notification with id 1,
				  	// resets the stored state and hands over to MainActivity.
				  	if (cancelarlogo == 0 && !mIsInForegroundMode) {
                        Log.i("suena","suena");
                        mp = MediaPlayer.create(ActivityMapaCamino.this, R.raw.taxi_taxi);
                        mp.start();

                        Intent a = new Intent(ActivityMapaCamino.this, ActivityMapaCamino.class);
                        a.putExtra("token", token);
                        a.putExtra("id_a", id_a);
                        a.putExtra("id_u", id_u);
                        a.putExtra("id_car", id_car);
                        a.putExtra("latuser", latuser);
                        a.putExtra("lonuser", lonuser);
                        a.putExtra("nombre", nombre);
                        a.putExtra("apellido", apellido);
                        a.putExtra("referencia", referencia);
                        a.putExtra("tipo", tipo);
                        a.putExtra("delivery", delivery);
                        a.putExtra("telefono", telefono);
                        a.putExtra("direccion", direccion);
                        a.putExtra("latitud_final", latitud_final);
                        a.putExtra("longitud_final", longitud_final);
                        a.putExtra("direccion_final", direccion_final);
                        a.putExtra("descripcion_final", descripcion_final);
                        a.putExtra("fecha_solicitud", fecha_solicitud);
                        a.putExtra("estado", estado);
                        a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(a);
                        if (cancelacionNotificada == 0) {
                            cancelacionNotificada = 1;
                            Log.i("noini","no inicioa");
                            PendingIntent pIntent = PendingIntent.getActivity(ActivityMapaCamino.this, 0, a, PendingIntent.FLAG_UPDATE_CURRENT);
                            Notification noti = new Notification.Builder(ActivityMapaCamino.this)
                                    .setSmallIcon(R.mipmap.ic_stat_push_icon)
                                    .setWhen(System.currentTimeMillis())
                                    .setContentTitle("TaxiNet")
                                    .setContentText("Se ha cancelado la carrera")
                                    .setContentIntent(pIntent)
                                    .setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.taxi_taxi))
                                    .getNotification();
                            noti.flags |= Notification.FLAG_AUTO_CANCEL;
                            noti.defaults |= Notification.DEFAULT_VIBRATE;
                            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            notificationManager.notify(1, noti);

                            daoAccessUsuario.UpdateDatosEstado("0");
                            daoAccessUsuario.caminoDao.deleteAll();
                            Intent ab = new Intent(ActivityMapaCamino.this, MainActivity.class);
                            ab.putExtra("alerta", "0");
                            ab.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(ab);
                            finish();

                        }

                        Log.i("noini","no inicioa");
                    }

                    // These per-tipo removals are repeated for every tipo after the dialog is
                    // shown below.
                    if (tipo.equals("3")) {
                        mHandler.removeCallbacks(mStatusChecker);
                    } else if (tipo.equals("1")) {
                    } else if (tipo.equals("2")) {
                        mHandler.removeCallbacks(mStatusChecker);
                    }
                    Log.i("noini","no inicisss");
                    dialogo4 = new AlertDialog.Builder(ActivityMapaCamino.this, R.style.AlertDialogCustom);
                    dialogo4.setTitle("TaxiNet");
                    dialogo4.setMessage(nombre + " ha cancelado la carrera.");
                    dialogo4.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogo1, int id) {


                            dialogo1.dismiss();

                            // Accepting resets the stored state to "0" and empties the camino
                            // table before returning to MainActivity, which is the same cleanup
                            // the local cancel paths do.
                            daoAccessUsuario.UpdateDatosEstado("0");
                            daoAccessUsuario.caminoDao.deleteAll();

                            Intent a = new Intent(ActivityMapaCamino.this, MainActivity.class);
                            a.putExtra("alerta", "0");
                            startActivity(a);
                            finish();

                        }
                    });

                    dialogo4.setCancelable(false);

                    dialogo4.show();
                    // Removing the poll after showing the dialog keeps later polls from reaching
                    // this branch and stacking more dialogs.
                    mHandler.removeCallbacks(mStatusChecker);

			  } catch (Exception e) {
					e.printStackTrace();
			  }
			}else if (resultado == 11) {
  
				try {
					
					mTracker.setScreenName("Pantalla Carrera");
		            mTracker.send(new HitBuilders.EventBuilder()
		                    .setCategory("Carrera")
		                    .setAction("Cancelo Carrera")
		                    .build());
					
		        	// The relaunch carries cont = 1, and cont is set to 1 right after, so this
		        	// block runs at most once across the current and the relaunched instance.
		        	if (cancelarlogo == 0 && cont == 0) {

                        Intent i = new Intent(ActivityMapaCamino.this, ActivityMapaCamino.class);
                        i.putExtra("token", token);
                        i.putExtra("id_a", id_a);
                        i.putExtra("id_u", id_u);
                        i.putExtra("id_car", id_car);
                        i.putExtra("latuser", latuser);
                        i.putExtra("lonuser", lonuser);
                        i.putExtra("nombre", nombre);
                        i.putExtra("apellido", apellido);
                        i.putExtra("referencia", referencia);
                        i.putExtra("tipo", tipo);
                        i.putExtra("delivery", delivery);
                        i.putExtra("telefono", telefono);
                        i.putExtra("direccion", direccion);
                        i.putExtra("latitud_final", latitud_final);
                        i.putExtra("longitud_final", longitud_final);
                        i.putExtra("direccion_final", direccion_final);
                        i.putExtra("descripcion_final", descripcion_final);
                        i.putExtra("fecha_solicitud", fecha_solicitud);
                        i.putExtra("estado", estado);
                        i.putExtra("cont", 1);

                        Log.i("levanta","laventa");

                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);

                        PendingIntent pIntent = PendingIntent.getActivity(ActivityMapaCamino.this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		        	 }
		        	cont = 1;
		        	// The 5 s redraw and polling stop once the trip is finished; for tipo "3" the
		        	// timer is cancelled too.
		        	if (tipo.equals("3")) {
	  					if(timer2!=null){
		        		timer2.cancel();
		        		}
		        		mHandler.removeCallbacks(mStatusChecker);
		        	}else if (tipo.equals("1")) {
		        		mHandler.removeCallbacks(mStatusChecker);
		        	}else if (tipo.equals("2")) {
		        		mHandler.removeCallbacks(mStatusChecker);
		        	}
				  	
				  	// The first time only, a sound-only notification is posted, the stored state is
				  	// reset and the activity hands over to MainActivity and finishes; finalizacionNotificada blocks
				  	// repeats.
				  	if(finalizacionNotificada==0){

                        NotificationManager notificationManager = (NotificationManager)
                                getSystemService(NOTIFICATION_SERVICE);

                        NotificationCompat.Builder mBuilder =
                                new NotificationCompat.Builder(ActivityMapaCamino.this);
                        mBuilder.setSound(Uri.parse("android.resource://"+ getPackageName() + "/" + R.raw.taxi_taxi));
					    Notification noti = mBuilder.build();
                        notificationManager.notify(1234, noti);

                        finalizacionNotificada =1;
                        daoAccessUsuario.UpdateDatosEstado("0");
                        daoAccessUsuario.caminoDao.deleteAll();
					    Intent a = new Intent(ActivityMapaCamino.this, MainActivity.class);
                        a.putExtra("alerta", "0");
                        a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    startActivity(a);
					    finish();


                    }
				  	
					
					// The dialog is still built and shown after that first pass; its Aceptar
					// resets the stored state and returns to MainActivity.
					AlertDialog.Builder dialogo5 = new AlertDialog.Builder(ActivityMapaCamino.this, R.style.AlertDialogCustom);
					dialogo5.setTitle("TaxiNet");
					dialogo5.setMessage(nombre + " ha finalizado la carrera.");
					dialogo5.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogo5, int id) {
						
							dialogo5.dismiss();
							
							daoAccessUsuario.UpdateDatosEstado("0");
							daoAccessUsuario.caminoDao.deleteAll();
							
							
							Intent a = new Intent(ActivityMapaCamino.this, MainActivity.class);
					        a.putExtra("alerta", "0");
							startActivity(a);
							finish();
							
						}
					});
					
					dialogo5.setCancelable(false);
					
					dialogo5.show();
		        
				} catch (Exception e) {
					e.printStackTrace();
				}
				 
			}else if (resultado == 12) {
			
				try {

                    // Hides the first two menu items once the user has boarded; a null menu
                    // throws, and the catch absorbs it.
                    menu.getItem(0).setVisible(false);
                    menu.getItem(1).setVisible(false);

                    Log.i("Abordo","Abordo");

                    if (abordoIniciado == 0) {

                        try {

                            mTracker.setScreenName("Pantalla Carrera");
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Carrera")
                                    .setAction("Abordo Usuario")
                                    .build());

                            // Skipped when Put1DataTask already started the trip locally.
                            // Otherwise the balance is taken from the poll result and the UI
                            // switches to trip mode in the same way as a successful Put1DataTask.
                            // abordoIniciado is set only inside this branch.
                            if (carreraIniciada != 1) {
                                chronometer.stop();
                                chronometer.setText("00:00");

                                    daoAccessUsuario.UpdateSaldo(enviar.saldo);

                                mGoogleMap.clear();
                                SetAllMarker(gpstracker.getLatitude(),
                                        gpstracker.getLongitude(), nombre + " "
                                                + apellido, direccion_final, tipo, 2);
                                repetir1();
                                chronometerCarrera.setBase(SystemClock.elapsedRealtime());
                                chronometerCarrera.setText("00:00");
                                chronometerCarrera.start();
                                abordoIniciado = 1;

                                abordar.setVisibility(View.GONE);
                                btnCancelarCarrera1.setVisibility(View.GONE);
                                contenedor.setVisibility(View.VISIBLE);
                                contenedor.startAnimation(animBounce);

                                AlertDialog.Builder dialogo4 = new AlertDialog.Builder(ActivityMapaCamino.this, R.style.AlertDialogCustom);
                                dialogo4.setTitle("TaxiNet");
                                dialogo4.setMessage(nombre + " ha abordado tu taxi.");
                                dialogo4.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogo4, int id) {
                                        dialogo4.dismiss();
                                    }
                                });
                                dialogo4.setCancelable(false);
                                dialogo4.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("ERROR ", "Imposible trazar ruta.");
                        }

                    }

			  	} catch (Exception e) {
					e.printStackTrace();
				}
				
			}else if (resultado == 15) { 
			 
			}
		}
	}


	/**
	 * Queries distance and time between two points through SP_GETDistanciakm and stores the
	 * formatted title, detail and distance in the task's own fields. Exceptions are swallowed, and
	 * onPostExecute does nothing.
	 */
	public class DistanciaTask extends AsyncTask<Void, Void, Void> {

		int error;
		/**
		 * 0.62137 is the kilometres-to-miles factor.
		 */
		Double conversion = 0.62137, millas;
		String lati , longi, flati ,flongi, recorrido,titulo,detalle;


		public DistanciaTask(String lati, String longi, String flati,
				String flongi) {
			this.lati = lati;
			this.longi = longi;
			this.flati = flati;
			this.flongi = flongi;

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				 
				distanciakm = new SP_GETDistanciakm();
				distanciakm.getDistanciakm(lati, longi, ActivityMapaCamino.this, flati, flongi);
				titulo ="distancia: " + distanciakm.textdistancia +" - Tiempo: " + distanciakm.tiempo;
				detalle = "referencia: " + distanciakm.referencia;				
				recorrido = distanciakm.valordistancia;
				
				
				
			} catch (Exception e) {
			} 
			return null;
		} 
	  
			@Override
			protected void onPostExecute(Void param) {
			
	 
			}
	
	}

	/**
	 * Sends one preset message code chosen in AlertInfo2. Only resultado 0 produces the "Mensaje
	 * Enviado" toast, and the loading dialog is dismissed on every outcome.
	 */
	private class PostMensajeDataTask extends AsyncTask<Void, Void, Void> {

		int resultado;
		String token, id_a, id_car, msg;

		public PostMensajeDataTask(String token, String id_a, String id_car, String msg) {

			this.token = token;
			this.id_a = id_a;
			this.id_car = id_car;
			this.msg = msg;

		}

		@Override
		protected void onPreExecute() {
			try {

				loading = new ProgressDialog(ActivityMapaCamino.this);
				loading.setMessage("Cargando");
				loading.setCancelable(false);
				loading.show();

			} catch (Exception e) {
				e.printStackTrace();

			}
		}

		@Override
		protected Void doInBackground(Void... params) { 

			postmensaje = new POST_Mensaje(token, id_a, id_car, msg);
			resultado = postmensaje.TN_POST(ActivityMapaCamino.this);

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {


			if (resultado == 0) {

				Toast.makeText(ActivityMapaCamino.this, "Mensaje Enviado",
						Toast.LENGTH_SHORT).show();


			} else if (resultado == 2) {



			} else if (resultado == 8) {

			} else if (resultado == 15) {

			}

			loading.dismiss();

		}
	}

	/**
	 * Cancels the trip through PUT_CancelarCarrera, passing tipo.
	 */
	private class Put2DataTask extends AsyncTask<Void, Void, Void> {
		int resultado;
		String token, id_a, id_car , tipo;

		public Put2DataTask(String token, String id_a,
							String id_car, String tipo) {
			this.token = token;
			this.id_a = id_a;
			this.id_car = id_car;
			this.tipo = tipo;

		}

		@Override
		protected void onPreExecute() {
			try {

				loading = new ProgressDialog(ActivityMapaCamino.this);
				loading.setMessage("Cargando");
				loading.setCancelable(false);
				loading.show();


			} catch (Exception e) {
				e.printStackTrace();

			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			putcancelar = new PUT_CancelarCarrera(token, id_a,
					id_car,tipo);

			resultado = putcancelar.TN_put(ActivityMapaCamino.this);
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {

			// On success, polling stops for tipo "1", "2" or "3", the stored state returns to "0",
			// the camino table is emptied and the activity hands over to MainActivity. Other
			// result codes only close the loading dialog.
			if (resultado == 0) {

				if (tipo.equals("3")) {
					mHandler.removeCallbacks(mStatusChecker);
				}else if (tipo.equals("1")) {
					mHandler.removeCallbacks(mStatusChecker);
				}else if (tipo.equals("2")) {
					mHandler.removeCallbacks(mStatusChecker);
				}

				daoAccessUsuario.UpdateDatosEstado("0");
				daoAccessUsuario.caminoDao.deleteAll();


				Intent a = new Intent(ActivityMapaCamino.this, MainActivity.class);
				a.putExtra("alerta", "0");
				startActivity(a);
				finish();

			} else if (resultado == 2) {



			} else if (resultado == 8) {

			} else if (resultado == 15) {
			}

			loading.dismiss();
		}
	}

    /**
     * Operation 0 notifies the user through PUT_NotificarUsuario; operation 1 ends the trip
     * through PUT_TerminarCarrera. tipo is the activity field, not a constructor argument.
     */
    private class PutDataTask extends AsyncTask<Void, Void, Void> {

        int tipoOperacion;
        int resultado;
        String token, id_u, id_a, id_car;

        public PutDataTask(String token, String id_u, String id_a, String id_car,
                           int tipoOperacion) {
            this.token = token;
            this.id_u = id_u;
            this.id_a = id_a;
            this.id_car = id_car;
            this.tipoOperacion = tipoOperacion;

        }

        @Override
        protected void onPreExecute() {
            try {

                loading = new ProgressDialog(ActivityMapaCamino.this);
                loading.setMessage("Cargando");
                loading.setCancelable(false);
                loading.show();


            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            if (tipoOperacion == 0) {
                put = new PUT_NotificarUsuario(token, id_a, id_car, tipo);
                resultado = put.TN_put(ActivityMapaCamino.this);
            } else if (tipoOperacion == 1) {
                put2 = new PUT_TerminarCarrera(token, id_u, id_car, id_a, tipo);
                resultado = put2.TN_put(ActivityMapaCamino.this);
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {

            // The camino values stored on success are "1" for tipo "3", "4" for tipo "2" and "3"
            // for tipo "1". They match the estado branches in onCreate, so a reopened screen shows
            // the same panel as the one switched to here.
            if (resultado == 0) {

                if (	tipoOperacion==	0	) {

                    if (tipo.equals("3")) {

                        daoAccessUsuario.UpdateDatosEstadoCamino("1");

                        notificar.setVisibility(View.GONE);
                        abordar.setVisibility(View.VISIBLE);
                        abordar.startAnimation(animBounce);
                        // After notifying for tipo "3", the notify button and the confirm-cancel
                        // button are disabled, so neither can fire a second time.
                        notificar3.setEnabled(false);
                        btnCancelarCarrera.setEnabled(false);

                    }

                    if(tipo.equals("2")) {
                        try {

                            daoAccessUsuario.UpdateDatosEstadoCamino("4");

                            notificar2.setVisibility(View.GONE);

                            contenedor2.setVisibility(View.VISIBLE);
                            contenedor2.startAnimation(animBounce);
                            txtdireccion3.setText(direccion_final);
                            referenciaDelivery2.setText("Referencia: "	+ descripcion_final);

                            mGoogleMap.clear();
                            SetAllMarker(Double.parseDouble(latitud_final), Double.parseDouble(longitud_final),
                                    nombre + " " + apellido, direccion_final,tipo,2);

                            LatLng inicio = new LatLng(gpstracker.getLatitude(),gpstracker.getLongitude());
                            LatLng dest = new LatLng(Double.parseDouble(latitud_final),Double.parseDouble(longitud_final));


                            DirectionUrl("Destino", inicio, dest);

                        } catch (Exception e) {
                            e.printStackTrace(); Log.e("ERROR ", "Imposible trazar ruta.");
                        }
                    }else if (tipo.equals("1")) {

                        daoAccessUsuario.UpdateDatosEstadoCamino("3");
                        notificar1.setVisibility(View.GONE);

                        contenedor1.setVisibility(View.VISIBLE);
                        contenedor1.startAnimation(animBounce);
                        txtdireccion1.setText(direccion);

                    }

                }else if (tipoOperacion == 1) {
                    if (tipo.equals("3")) {
                        Log.i("cancelo***********","cancelo");
                        // timer2 is cancelled for tipo "3". Polling is removed except when the
                        // screen was opened in estado "2" (tipo "3") or "3" (tipo "1"), where
                        // onCreate never created mHandler.
                        timer2.cancel();
                        if(!estado.equals("2")){
                            mHandler.removeCallbacks(mStatusChecker);
                        }

                    } else if (tipo.equals("1")) {
                        if(!estado.equals("3")) {
                            mHandler.removeCallbacks(mStatusChecker);
                        }


                    } else if (tipo.equals("2")) {

                        mHandler.removeCallbacks(mStatusChecker);

                    }


                    // Ending the trip resets the stored state to "0", empties the camino table and
                    // returns to MainActivity.
                    daoAccessUsuario.UpdateDatosEstado("0");
                    daoAccessUsuario.caminoDao.deleteAll();


                    Intent a = new Intent(ActivityMapaCamino.this, MainActivity.class);
                    a.putExtra("alerta", "0");
                    startActivity(a);
                    finish();
                }

            } else if (resultado == 2) {

            } else if (resultado == 8) {
            } else if (resultado == 15) {


            }

            loading.dismiss();
        }
    }

    /**
     * Reports that the user has boarded, sending the waiting time read from the chronometer.
     */
    private class Put1DataTask extends AsyncTask<Void, Void, Void> {

        int resultado;
        String token, id_a, id_car, tiempo;

        public Put1DataTask (String token, String id_a, String id_car, String tiempo) {
            this.token = token;
            this.id_a = id_a;
            this.id_car = id_car;
            this.tiempo = tiempo;

        }

        @Override
        protected void onPreExecute() {
            try {

                loading = new ProgressDialog(ActivityMapaCamino.this);
                loading.setMessage("Cargando");
                loading.setCancelable(false);
                loading.show();


            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            put1 = new PUT_AbordarUsuario(token, id_a, id_car, tiempo);

            resultado = put1.TN_put(ActivityMapaCamino.this);
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {

            if (resultado == 0) {
                try {

                    // On success, stores the returned balance and camino state "2", the value
                    // onCreate reads as a running trip. It then swaps panels, disables the board
                    // and cancel buttons, and starts the 5 s redraw and the trip chronometer.
                    daoAccessUsuario.UpdateSaldo(put1.saldo); 	        daoAccessUsuario.UpdateDatosEstadoCamino("2");
                    abordar.setVisibility(View.GONE);
                    btnCancelarCarrera1.setVisibility(View.GONE);
                    btnAbordar.setEnabled(false);
                    btnCancelarCarrera1.setEnabled(false);
                    contenedor.setVisibility(View.VISIBLE);
                    contenedor.startAnimation(animBounce);

                    mGoogleMap.clear();
                    SetAllMarker(gpstracker.getLatitude(),
                            gpstracker.getLongitude(), nombre + " " + apellido, direccion_final,
                            tipo, 2);
                    repetir1();
                    chronometerCarrera.setBase(SystemClock.elapsedRealtime());
                    chronometerCarrera.setText("00:00");
                    chronometerCarrera.start();
                    // Setting this makes the next result-12 poll skip its own trip setup.
                    carreraIniciada = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("ERROR ", "Imposible trazar ruta.");
                }

            } else if (resultado == 2) {

            } else if (resultado == 8) {
            } else if (resultado == 15) {

            }

            loading.dismiss();
        }
    }


    /**
     * Each run starts one PostDataTask and, in finally, re-posts itself after mInterval, so
     * polling continues until removeCallbacks is called. execute() runs tasks on AsyncTask's
     * serial executor, so with a slow server the polls queue rather than overlap.
     */
    Runnable mStatusChecker = new Runnable() {
		@Override 
		public void run() {  
			try {  
				new PostDataTask(token, id_a, id_car, tipo)
				.execute();  
				
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("ERROR ", "Imposible trazar ruta.");
			} finally {
				System.out.println("TIMER EN EJECUCION");
				// 100% guarantee that this always happens, even if
				// your update method throws an exception
				mHandler.postDelayed(mStatusChecker, mInterval);
			}

		}
	};
 

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case PERMISSION_REQUEST_CALL: {

				// A grant under this code always dials telefono; a denial or an empty result does
				// nothing.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					call(telefono);
				}
				break;
			}
			case PERMISSION_REQUEST_LOCATION: {

				// Once location is granted, the tracker is created again so it gets fixes, and the
				// my-location layer is turned on.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					gpstracker = new GPSTracker(this);
					if (mGoogleMap != null) {
						mGoogleMap.setMyLocationEnabled(true);
					}
				}
			}
		}
	}
}
