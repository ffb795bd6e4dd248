/*
 * Shows one incoming trip request on a map and lets the driver accept it. onCreate reads the
 * request from the Intent extras and takes the device position from GPSTracker. It then places the
 * client marker and asks the Directions web service for a route, which DownloadTask fetches and
 * ParserTask draws as a red polyline. When favorito is "2", a Handler runs mStatusChecker every 5
 * seconds to poll the request state, and goes back to MainActivity once the poll reports error 1.
 * The accept button stops that polling and runs PostDataTask2 or PostDataTaskFavorito; on result 0
 * these store a DBCaminoTemp row and open ActivityMapaCamino with the same request data.
 */
package com.mivador.taxinettaxista.home.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.IndoorBuilding;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mivador.taxinettaxista.Main.activity.MainActivity;
import com.mivador.taxinettaxista.R;
import com.mivador.taxinettaxista.db.DBCaminoTemp;
import com.mivador.taxinettaxista.favoritos.ws.GET_EstadoSolicitudDisponible;
import com.mivador.taxinettaxista.favoritos.ws.PUT_AceptarFavorito;
import com.mivador.taxinettaxista.home.bd.DBPeticion;
import com.mivador.taxinettaxista.home.ws.POST_AceptarCarrera;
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
 * Most fields below are filled once in onCreate and then read by the inner tasks and listeners, so
 * the tasks always see the values of the request this screen was opened with.
 */
public class ActivityMapaSolicitud extends AppCompatActivity {
    public GoogleMap mGoogleMap;
    private MapView mMapView;
    private double latitud;
    private double longitud;
    ArrayList<LatLng> mMarkerPoints;
    Polyline polyline;
    Button Baceptar;
    private ProgressDialog loading;
    public Tracker mTracker;
    GPSTracker gpstracker;
    TextView distance;
    public static boolean mMapIsTouched = false;
    Context context;
    LinearLayout btnContinuar;
    TextView title;
    TextView body;
    TextView Textreferencia;
    TextView textDetalle;
    TextView textDistancia;
    ImageView btnAlerta;
    ImageView btnCompartir;
    POST_AceptarCarrera aceptar;
    PUT_AceptarFavorito aceptar2;
    DaoAccessUsuario daoAccessUsuario;
    List<DBPeticion> DBPeticions;
    SP_GetDireccionMapa spdireccion;
    SP_GETDistanciakm distanciakm;
    /**
     * All of these except tip come straight from the Intent extras in onCreate; tipo, favorito,
     * userlatitud, userlongitud and id_a are later dereferenced or parsed without null checks, so
     * the launching screen must supply them.
     */
    String token, id_a, id_u, id_car, nombre, apellido, lat, lon, userlatitud, userlongitud, referencia, direccion, distancia, tipo, delivery,tip,favorito,telefono;
    LinearLayout  btnCancelar;
    long timeInMilliseconds = 0L;
    long timeSwapBuff = 0L;
    long updatedTime = 0L;

    /**
     * Stays null unless favorito is "2"; every removeCallbacks call below checks for null first
     * for that reason.
     */
    private Handler mHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {





        // Set before super.onCreate so it is ready for PostDataTask2 and PostDataTaskFavorito,
        // which use it to build the progress dialog, to start the next screen and, cast to
        // Activity, to finish this one.
        context = this;
        super.onCreate(savedInstanceState);

        // The cast requires the manifest's application class to be AnalyticsApplication; any other
        // class makes this throw ClassCastException at startup.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        setContentView(R.layout.activity_mapa_solicitud);

        getSupportActionBar().setTitle("Detalle Solicitud");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


        daoAccessUsuario = new DaoAccessUsuario();
        daoAccessUsuario.Instantiate(this);

        // getExtras must not be null here, and each value is cast to String, so every extra has to
        // be put as a String; another type, such as an int id, throws ClassCastException.
        Bundle extras = getIntent().getExtras();
        token = (String) extras.get("token");
        id_a = (String) extras.get("id_a");
        id_u = (String) extras.get("id_u");
        id_car = (String) extras.get("id_car");
        lat = (String) extras.get("lat");
        lon = (String) extras.get("lon");
        userlatitud = (String) extras.get("userlatitud");
        userlongitud = (String) extras.get("userlongitud");
        nombre = (String) extras.get("nombre");
        apellido = (String) extras.get("apellido");
        referencia = (String) extras.get("referencia");
        direccion = (String) extras.get("direccion");
        distancia = (String) extras.get("distancia");
        tipo = (String) extras.get("tipo");
        delivery = (String) extras.get("delivery");
        telefono = (String) extras.get("telefono");
        favorito = (String) extras.get("favoritos");

        System.out.println("Delivery Contiene "+delivery);




        mMapView = (MapView) findViewById(R.id.mapView);
        // MapView needs the activity lifecycle forwarded by hand; onResume, onPause, onDestroy and
        // onLowMemory below do that, and they must stay paired with this call.
        mMapView.onCreate(savedInstanceState);
        // From API 23 location is a runtime permission, so the position is read only after the
        // explanation dialog when it has not been granted yet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle("Esta app necesita acceder al gps");

                builder.setMessage("Pro favor acepte el permiso para un mejor funcinamiento.");

                builder.setPositiveButton(android.R.string.ok, null);

                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @TargetApi(Build.VERSION_CODES.M)

                    @Override

                    public void onDismiss(DialogInterface dialog) {


                        // This listener fires when the dialog is dismissed, after onCreate has
                        // returned, so the camera and route built further down have used latitud
                        // and longitud at their default 0.0. The values read here are still 0.0;
                        // onRequestPermissionsResult reads them once granted and redraws both.
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                        gpstracker = new GPSTracker(ActivityMapaSolicitud.this);
                        latitud = gpstracker.getLatitude();
                        longitud = gpstracker.getLongitude();

                    }

                });

                builder.show();

            } else {

                // Permission is already granted, so the position is read at once and is ready for
                // the camera and route set up below.
                gpstracker = new GPSTracker(this);
                latitud = gpstracker.getLatitude();
                longitud = gpstracker.getLongitude();


            }
        } else {
            gpstracker = new GPSTracker(this);
            if (gpstracker != null) {
                latitud = gpstracker.getLatitude();
                longitud = gpstracker.getLongitude();
            } else {
                // Ask user to enable GPS/network in settings
                gpstracker.showSettingsAlert();
            }
        }

        // tipo "1" appends the delivery detail, "2" a messaging label and "3" nothing; the text
        // ends up after the reference in Textreferencia.
        if(tipo.equals("1")){
            tip = "\n\nTipo: Delivery\nDetalle: "+delivery;
        }else if(tipo.equals("2")){
            tip = "\n\nTipo: Mensajer\u00eda";
        }else if(tipo.equals("3")){
            tip = "";
        }
        title = (TextView) findViewById(R.id.title);
        body = (TextView) findViewById(R.id.body);
        Textreferencia = (TextView)findViewById(R.id.referencia);
        distance = (TextView)findViewById(R.id.distance);

        Baceptar = (Button) findViewById(R.id.aceptar);

        title.setText(nombre+" "+apellido);
        body.setText(direccion);
        Textreferencia.setText("Referencia: "+referencia+tip);
        distance.setText(distancia);


        mGoogleMap = mMapView.getMap();
        mMarkerPoints = new ArrayList<LatLng>();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapView);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mGoogleMap.setMyLocationEnabled(true);
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        Criteria criteria = new Criteria();
        locationManager.getBestProvider(criteria, true);

        // The route runs from the driver's current position (inicio) to the client's coordinates
        // (dest); parseDouble throws NumberFormatException if the extras are not plain decimal
        // numbers.
        LatLng inicio = new LatLng(latitud,longitud);
        LatLng dest = new LatLng(Double.parseDouble(userlatitud), Double.parseDouble(userlongitud));

        MapsInitializer.initialize(this);
        // moveCamera first jumps straight to the driver, then animateCamera eases into zoom 15
        // with a 30 degree tilt around the same target.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(inicio)
                .zoom(15).tilt(30).build();

        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(inicio));
        mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        // Only the client gets a marker; the driver is shown by the my-location layer turned on
        // above (or on the location grant).
        SetAllMarker(Double.parseDouble(userlatitud),Double.parseDouble(userlongitud),nombre+" "+apellido,referencia,tipo);
        // The first argument is not used by DirectionUrl; only origin and destination shape the
        // request.
        DirectionUrl("Destino",inicio,dest);

        // Returning false leaves the touch unconsumed, so the map still handles its own pan and
        // zoom gestures.
        mMapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });



        // Logs the camera target on every change; nothing else reacts to camera moves.
        mGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

                Log.e("Lat",String.valueOf(mGoogleMap.getCameraPosition().target.latitude));
                Log.e("Long",String.valueOf(mGoogleMap.getCameraPosition().target.longitude));

            }
        });

        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                Log.d("arg0", latLng.latitude + "-" + latLng.longitude);
            }
        });

        mGoogleMap.setOnIndoorStateChangeListener(new GoogleMap.OnIndoorStateChangeListener() {
            @Override
            public void onIndoorBuildingFocused(){
            }

            @Override
            public void onIndoorLevelActivated(IndoorBuilding indoorBuilding) {
            }
        });

        // Accepting runs one of two network tasks, picked by favorito; the status polling is
        // stopped first so that a poll cannot navigate away while the accept is in flight.
        Baceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mHandler!= null){
                    mHandler.removeCallbacks(mStatusChecker);
                }

                // "2" sends the plain accept through PostDataTask2; "1" sends the favorite accept
                // with response code "3"; any other value makes the button do nothing beyond
                // stopping the poll.
                if(favorito.equals("2")){

                    new PostDataTask2(token,id_a,""+id_u,""+id_car,lat,lon,userlatitud,userlongitud,nombre,apellido,referencia,""+tipo,""+delivery,""+telefono,""+direccion).execute();
                }else if(favorito.equals("1")){

                    new PostDataTaskFavorito(token,id_a,id_u,id_car,lat,lon,userlatitud,userlongitud,nombre,apellido,referencia,tipo,delivery,telefono,direccion,"3").execute();


                }



            }
        });



        // Polling is only started for favorito "2"; an exception here, such as a null favorito, is
        // swallowed and the screen simply runs without polling.
        try {


            if(favorito.equals("2")) {
                mHandler = new Handler();
                // Calling run directly performs the first check at once; run then schedules every
                // later check itself.
                mStatusChecker.run();
            }
        }catch (Exception e){

        }
    }

    /**
     * Delay between status polls, in milliseconds.
     */
    private int mInterval = 5000;
    /**
     * Each tick starts a new GETestadoDisponible and then reposts itself; the loop ends only
     * through removeCallbacks, which happens on accept, back press, destroy, or when a poll
     * returns error 1.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {






                new GETestadoDisponible(id_car).execute();



            } finally {
                // Always reschedule, even if starting the check throws
                mHandler.postDelayed(mStatusChecker, mInterval);
            }
        }
    };


    /**
     * Asks the server whether the request is still available and leaves this screen when it is
     * not; of its fields, only idCarrera and errorobtenido are used.
     */
    private class GETestadoDisponible extends AsyncTask<Void, Void, Void> {
        String lat,lon;
        String token;
        String id_a;
        String idcategoria_transporte,idCarrera;
        int var;
        int resultado;
        int errorobtenido;



        public GETestadoDisponible(String id_car) {

           this.idCarrera=id_car;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {


            GET_EstadoSolicitudDisponible getest = new GET_EstadoSolicitudDisponible(idCarrera);
            System.out.println("ID carrera Background "+idCarrera);
            // TNGET performs the request and leaves its outcome in getest.error, which is read
            // right after.
            getest.TNGET(ActivityMapaSolicitud.this);
            errorobtenido=getest.error;




            // Error 1 stops the polling and returns to MainActivity with alerta "0", closing this
            // screen; any other value leaves the screen as it is until the next tick.
            if(errorobtenido==1){
                if(mHandler!= null){
                    mHandler.removeCallbacks(mStatusChecker);
                }

                Intent intent = new Intent(ActivityMapaSolicitud.this, MainActivity.class);
                intent.putExtra("alerta", "0");
                startActivity(intent);
                finish();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {


        }
    }

    /**
     * The analytics screen name and the detail event are sent on every resume, so returning to
     * this screen counts again.
     */
    @Override
    protected void onResume() {

        super.onResume();
        mMapView.onResume();
        mTracker.setScreenName("Mapa Solicitud de Carrera");
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Carrera")
                .setAction("Solicitud Carrera Detalle")
                .build());

    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();


    }



    /**
     * Removing the callbacks here stops the 5-second poll from running on after the activity is
     * gone, including when it was closed through finish() in the back and home handlers.
     */
    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        if(mHandler!= null){
            mHandler.removeCallbacks(mStatusChecker);
        }
        super.onDestroy();


    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    /**
     * Once the location request from onCreate is granted, the driver's position is read, the
     * my-location layer turned on, and the camera and route moved from 0,0 to that position.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            gpstracker = new GPSTracker(this);
            latitud = gpstracker.getLatitude();
            longitud = gpstracker.getLongitude();
            mGoogleMap.setMyLocationEnabled(true);
            LatLng inicio = new LatLng(latitud,longitud);
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(inicio));
            DirectionUrl("Destino",inicio,new LatLng(Double.parseDouble(userlatitud), Double.parseDouble(userlongitud)));
        }
    }

    /**
     * Runs DirectionUrl from doInBackground for the given origin and destination.
     */
    public class InternetTask extends AsyncTask<Void, Void, Void> {
        String name;
        LatLng origin, dest;

        public InternetTask(String name, LatLng origin, LatLng dest) {
            this.name = name;
            this.origin = origin;
            this.dest = dest;
        }

        @Override
        protected Void doInBackground(Void... params) {
            DirectionUrl(name, origin, dest);


            return null;
        }


    }

    public Vector<String> formatted_address = new Vector<String>();

    /**
     * Builds the Directions request and hands it to DownloadTask, whose onPostExecute chains into
     * ParserTask, which finally draws the polyline; the name parameter does not take part.
     */
    public void DirectionUrl(String name, LatLng origin, LatLng dest) {
        String url = getDirectionsUrl(origin, dest);
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.execute(url);


    }

    /**
     * For origin (1.5, 2.5) and destination (3.0, 4.0) this returns the directions json endpoint
     * with "?origin=1.5,2.5&destination=3.0,4.0&sensor=false"; coordinates are joined in with
     * Double's default string form.
     */
    private String getDirectionsUrl(LatLng origin, LatLng dest) {
        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
        // Sensor parameter
        String sensor = "sensor=false";
        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor;
        // Output format
        String output = "json";
        // Building the url to the web service
        String url = getString(R.string.url_directions) + output + "?" + parameters;
        return url;
    }

    private class DownloadTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {


        }

        @Override
        protected String doInBackground(String... url) {
            // On any download failure the exception is only logged and "" is returned; ParserTask
            // then fails to build a JSONObject from it and ends up with no routes.
            String data = "";
            try {
                DownloadUrl downloadUrl = new DownloadUrl();
                data = downloadUrl.downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Parsing runs in a second task so that the JSON work also stays off the main thread.
            ParserTask parserTask = new ParserTask();
            parserTask.execute(result);
        }
    }

    private class ParserTask extends
            AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
            // Stays null when the JSON cannot be parsed; onPostExecute treats null as having no
            // routes.
            List<List<HashMap<String, String>>> routes = null;
            try {
                JSONObject jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();
                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {

            ArrayList<LatLng> points = null;
            PolylineOptions lineOptions = null;
            // The earlier route line, if any, is removed first so that a new route does not stack
            // on top of the old one.
            if (polyline != null) {
                Log.i("remover", "remover");
                polyline.remove();
            }
            try {
                // Each route replaces lineOptions, so only the last route in the list is drawn;
                // every point is read from the "lat" and "lng" keys that DirectionsJSONParser puts
                // in each map.
                for (int i = 0; result != null && i < result.size(); i++) {
                    points = new ArrayList<LatLng>();
                    lineOptions = new PolylineOptions();

                    // Fetching i-th route
                    List<HashMap<String, String>> path = result.get(i);
                    // Fetching all the points in i-th route
                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);
                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);
                        points.add(position);
                    }
                    // Adding all the points in the route to LineOptions
                    lineOptions.addAll(points);
                    lineOptions.width(7);
                    lineOptions.color(Color.RED);

                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1), Toast.LENGTH_SHORT).show();
            }

            // With no routes lineOptions is still null, and the exception thrown by addPolyline is
            // caught here and logged, so the map is simply left with no route.
            try {
                polyline = mGoogleMap.addPolyline(lineOptions);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("ERROR addPolyline", "Imposible trazar ruta.");
            }
        }
    }

    /**
     * tipo "2" uses the messaging pin and every other value the person pin; the snippet text
     * appears in the marker's info window under the title.
     */
    public void SetMarker(double latitude, double longitude, String title, String direcciones,String tipo) {



        if (tipo.equals("2")) {
            mGoogleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(latitude, longitude))
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.piker_mensajeria))
                    .snippet(direcciones)
                    .title(title));
        } else {
            mGoogleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(latitude, longitude))
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.piker_persona))
                    .snippet(direcciones)
                    .title(title));
        }

        // The info-window click listener does nothing; setting it again on each call replaces the
        // previous one.
        mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker marker) {
            }
        });
    }

    /**
     * Adds the marker, then sets a marker-click listener that only logs the position; returning
     * false keeps the map's default behaviour of centring on the marker and opening its info
     * window.
     */
    public void SetAllMarker( Double latitu, Double Longitude, String titulo,String dire,String tipo) {

        SetMarker(latitu, Longitude,titulo,dire,tipo);

        mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                LatLng markerPosition = new LatLng(marker.getPosition().latitude, marker
                        .getPosition().longitude);
                Log.i("coordenadas",   marker.getPosition().latitude +"   "+marker.getPosition().longitude);
                return false;

            }

        });
    }

    /**
     * Fetches distance, time and reference between two coordinate pairs through SP_GETDistanciakm
     * and builds titulo, detalle and recorrido in the task's own fields; onPostExecute does not
     * use them, and any exception leaves them null.
     */
    public class DistanciaTask extends AsyncTask<Void, Void, Void> {
        Double conversion = 0.62137;
        String detalle;
        String titulo;
        String recorrido;
        String lati,longi,flati,flongi;
        Double millas;
        int error;

        public DistanciaTask(String lati, String longi, String flati, String flongi) {
            this.lati=lati;
            this.longi=longi;
            this.flati=flati;
            this.flongi=flongi;


        }
        @Override
        protected void onPreExecute() {



        }

        @Override
        protected Void doInBackground(Void... voids) {


            try{
                distanciakm = new SP_GETDistanciakm();
                distanciakm.getDistanciakm(lati, longi, ActivityMapaSolicitud.this,flati,flongi);
                titulo = "distancia: " + distanciakm.textdistancia +" - Tiempo: "+distanciakm.tiempo ;
                detalle = "referencia: " + distanciakm.referencia;
                recorrido=distanciakm.valordistancia;

            }catch (Exception ex){

            }
            return null;
        }
        @Override
        protected void onPostExecute(Void param) {



        }
    }

    /**
     * Back is consumed here: it opens MainActivity with alerta "0" and finishes, and the polling
     * is then stopped in onDestroy.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent(ActivityMapaSolicitud.this, MainActivity.class);
                intent.putExtra("alerta", "0");
                startActivity(intent);
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The action-bar Up button leads to the same place as the hardware back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {    // Respond to the action bar's Up/Home button

            case android.R.id.home:
                Intent intent = new Intent(ActivityMapaSolicitud.this, MainActivity.class);
                intent.putExtra("alerta", "0");
                startActivity(intent);
                finish();

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // These flags keep the screen on and show this activity over the lock screen, waking the
        // device, so a request can be seen without unlocking.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // Start and stop reports are paired in onStart and onStop so that analytics measures how
        // long the screen was visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void onBackPressed() {
        // Stops the polling before the default back handling closes the activity.
        if(mHandler!= null){
            mHandler.removeCallbacks(mStatusChecker);
        }
        super.onBackPressed();
    }


    /**
     * Accepts the request through POST_AceptarCarrera when favorito is "2", otherwise through
     * PUT_AceptarFavorito with code "3"; on result 0 it stores the trip and opens
     * ActivityMapaCamino.
     */
    private class PostDataTask extends AsyncTask<Void, Void, Void> {
        String token;
        String id_a;
        String id_u;
        String id_car;
        String lat;
        String lon;
        String latuser;
        String lonuser;
        String nombre;
        String apellido;
        String referencia;
        String tipo,delivery;
        int resultado;

        public PostDataTask(String token, String id_a, String id_u, String id_car, String lat, String lon,  String latuser, String lonuser, String nombre, String apellido, String referencia,String tipo,String delivery) {
            this.token = token;
            this.id_a = id_a;
            this.id_u = id_u;
            this.id_car = id_car;
            this.lat = lat;
            this.lon = lon;
            this.latuser = latuser;
            this.lonuser = lonuser;
            this.nombre = nombre;
            this.apellido = apellido;
            this.referencia = referencia;
            this.tipo = tipo;
            this.delivery = delivery;
        }

        @Override
        protected void onPreExecute() {
            try {
                // loading is a field of the activity shared by all three accept tasks; this task's
                // onPostExecute dismisses it once every result has been handled.
                loading = new ProgressDialog(ActivityMapaSolicitud.this);
                loading.setMessage("Cargando");
                loading.setCancelable(false);
                loading.show();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {

            if(favorito.equals("2")){
                aceptar = new POST_AceptarCarrera(token, id_a, id_car, lat, lon,tipo);

                resultado = aceptar.TN_POST(ActivityMapaSolicitud.this);
            }else {
                System.out.println("ACEPTAR CARRERA FAVORITO "+token+"  "+ id_a+ " "+id_car+" ");
                aceptar2 = new PUT_AceptarFavorito(token, id_a, "3",id_car);

                resultado = aceptar2.TNAceptar(ActivityMapaSolicitud.this);
            }
            System.out.println("resultado obtenido = "+resultado) ;



            return null;
        }

        @Override
        protected void onPostExecute(Void result) {



                // 0 stores the trip and moves on; 2 shows a balance message and stays; 5 and 10
                // show the already-taken message and go back to MainActivity; 8 and 15 only
                // dismiss the dialog.
                if (resultado == 0) {


                    if(tipo.equals("2")){

                        // Long.parseLong needs id_a to be a numeric string; a null id_a becomes
                        // "null" here and throws NumberFormatException. The destination fields
                        // come from the accept response for tipo "2".
                        DBCaminoTemp caminoTemp = new DBCaminoTemp(Long.parseLong(""+id_a),token,id_u,id_car,latuser,lonuser,nombre,apellido,referencia,tipo,delivery,telefono,direccion,aceptar.latitud_final,aceptar.longitud_final,aceptar.direccion_final,aceptar.descripcion_final,aceptar.fecha_solicitud,"0");
                        daoAccessUsuario.caminoDao.insert(caminoTemp);
                        Intent intent = new Intent(ActivityMapaSolicitud.this, ActivityMapaCamino.class);
                        intent.putExtra("token", token);
                        intent.putExtra("id_a", id_a);
                        intent.putExtra("id_u", id_u);
                        intent.putExtra("id_car", id_car);
                        intent.putExtra("latuser", latuser);
                        intent.putExtra("lonuser", lonuser);
                        intent.putExtra("nombre", nombre);
                        intent.putExtra("apellido", apellido);
                        intent.putExtra("referencia", referencia);
                        intent.putExtra("tipo", tipo);
                        intent.putExtra("delivery", delivery);

                        intent.putExtra("telefono", telefono);
                        intent.putExtra("direccion", direccion);
                        intent.putExtra("latitud_final",aceptar.latitud_final);
                        intent.putExtra("longitud_final",aceptar.longitud_final);
                        intent.putExtra("direccion_final",aceptar.direccion_final);
                        intent.putExtra("descripcion_final",aceptar.descripcion_final);
                        intent.putExtra("fecha_solicitud",aceptar.fecha_solicitud);
                        intent.putExtra("estado","0");
                        startActivity(intent);
                        finish();

                    }else{
                        // For every tipo other than "2", the destination fields, the request date
                        // and the state are saved as "0" in both the row and the extras.
                        DBCaminoTemp caminoTemp = new DBCaminoTemp(Long.parseLong(""+id_a),token,id_u,id_car,latuser,lonuser,nombre,apellido,referencia,tipo,delivery,telefono,direccion,"0","0","0","0","0","0");
                        daoAccessUsuario.caminoDao.insert(caminoTemp);
                        Intent intent = new Intent(ActivityMapaSolicitud.this, ActivityMapaCamino.class);
                        intent.putExtra("token", token);
                        intent.putExtra("id_a", id_a);
                        intent.putExtra("id_u", id_u);
                        intent.putExtra("id_car", id_car);
                        intent.putExtra("latuser", latuser);
                        intent.putExtra("lonuser", lonuser);
                        intent.putExtra("nombre", nombre);
                        intent.putExtra("apellido", apellido);
                        intent.putExtra("referencia", referencia);
                        intent.putExtra("tipo", tipo);
                        intent.putExtra("delivery", delivery);

                        intent.putExtra("telefono", telefono);
                        intent.putExtra("direccion", direccion);
                        intent.putExtra("latitud_final","0");
                        intent.putExtra("longitud_final","0");
                        intent.putExtra("direccion_final","0");
                        intent.putExtra("descripcion_final","0");
                        intent.putExtra("fecha_solicitud","0");
                        intent.putExtra("estado","0");
                        startActivity(intent);
                        finish();

                    }

                } else if (resultado == 2) {
                    Toast.makeText(ActivityMapaSolicitud.this, "No contiene saldo, por favor recargar la billetera", Toast.LENGTH_LONG).show();
                } else if (resultado == 5) {
                    Toast.makeText(ActivityMapaSolicitud.this, "Esta solicituda ya ha sido tomada", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(ActivityMapaSolicitud.this, MainActivity.class);
                    intent.putExtra("alerta", "0");
                    startActivity(intent);
                    finish();

                } else if (resultado == 8) {

                } else if (resultado == 10) {
                    Toast.makeText(ActivityMapaSolicitud.this, "Esta solicituda ya ha sido tomada", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(ActivityMapaSolicitud.this, MainActivity.class);
                    intent.putExtra("alerta", "0");
                    startActivity(intent);
                    finish();

                } else if (resultado == 15) {


                }

            // Runs after every branch, including the ones that have already called finish, so the
            // dialog never outlives this callback.
            loading.dismiss();

        }


    }



    /**
     * Sends the favorite accept through PUT_AceptarFavorito with the response code from the
     * caller, which the accept button passes as "3".
     */
    private class PostDataTaskFavorito extends AsyncTask<Void, Void, Void> {
        String token;
        String id_a;
        String id_u;
        String id_car;
        String lat;
        String lon;
        String latuser;
        String lonuser;
        String nombre;
        String apellido;
        String referencia;
        String tipo,delivery,respuesta;
        String direccion,telefono;
        int resultado;
        String estado;

        public PostDataTaskFavorito(String token, String id_a, String id_u, String id_car, String lat, String lon,  String latuser, String lonuser, String nombre, String apellido, String referencia,String tipo,String delivery,String telefono, String direccion, String respuesta) {
            this.token = token;
            this.id_a = id_a;
            this.id_u = id_u;
            this.id_car = id_car;
            this.lat = lat;
            this.lon = lon;
            this.latuser = latuser;
            this.lonuser = lonuser;
            this.nombre = nombre;
            this.apellido = apellido;
            this.referencia = referencia;
            this.tipo = tipo;
            this.delivery = delivery;
            this.telefono = telefono;
            this.direccion = direccion;
            this.respuesta = respuesta;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Built on the activity through the context field, the same object that
                // PostDataTask uses.
                loading = new ProgressDialog(context);
                loading.setMessage("Cargando");
                loading.setCancelable(false);
                loading.show();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The request and its response live in aceptar2, an activity field; doInBackground
            // completes before onPostExecute reads it, so the read sees the response.
            aceptar2 = new PUT_AceptarFavorito(token, id_a, respuesta,id_car);

            resultado = aceptar2.TNAceptar(context);
            System.out.println("resultado carrera favorito = "+respuesta);



            return null;
        }

        @Override
        protected void onPostExecute(Void result) {



            // On success the user state is set to "1" before the trip row is stored, and the trip
            // id saved and passed on is aceptar2.idcar from the response, not the id_car extra.
            if (resultado == 0) {
                daoAccessUsuario.UpdateDatosEstado("1");


                if (tipo.equals("2")) {

                    estado = "0";
                    // The tipo "2" row takes its destination fields from the favorite response;
                    // the other branch saves them as "0".
                    DBCaminoTemp caminoTemp = new DBCaminoTemp(Long.parseLong("" + id_a), token, id_u, aceptar2.idcar, latuser, lonuser, nombre, apellido, referencia, tipo, delivery, telefono, direccion, aceptar2.latitud_final, aceptar2.longitud_final, aceptar2.direccion_final, aceptar2.descripcion_final, aceptar2.fecha_solicitud, estado);
                    daoAccessUsuario.caminoDao.insert(caminoTemp);
                    Intent intent = new Intent(context, ActivityMapaCamino.class);
                    intent.putExtra("token", token);
                    intent.putExtra("id_a", id_a);
                    intent.putExtra("id_u", id_u);
                    intent.putExtra("id_car", aceptar2.idcar);
                    intent.putExtra("latuser", latuser);
                    intent.putExtra("lonuser", lonuser);
                    intent.putExtra("nombre", nombre);
                    intent.putExtra("apellido", apellido);
                    intent.putExtra("referencia", referencia);
                    intent.putExtra("tipo", tipo);
                    intent.putExtra("delivery", delivery);
                    intent.putExtra("telefono", telefono);
                    intent.putExtra("direccion", direccion);
                    intent.putExtra("latitud_final", aceptar2.latitud_final);
                    intent.putExtra("longitud_final", aceptar2.longitud_final);
                    intent.putExtra("direccion_final", aceptar2.direccion_final);
                    intent.putExtra("descripcion_final", aceptar2.descripcion_final);
                    intent.putExtra("fecha_solicitud", aceptar2.fecha_solicitud);
                    intent.putExtra("estado", "0");
                    context.startActivity(intent);
                    ((Activity) context).finish();

                } else {

                    estado = "0";

                    DBCaminoTemp caminoTemp = new DBCaminoTemp(Long.parseLong("" + id_a), token, id_u, aceptar2.idcar, latuser, lonuser, nombre, apellido, referencia, tipo, delivery, telefono, direccion, "0", "0", "0", "0", "0", estado);
                    daoAccessUsuario.caminoDao.insert(caminoTemp);
                    Intent intent = new Intent(context, ActivityMapaCamino.class);
                    intent.putExtra("token", token);
                    intent.putExtra("id_a", id_a);
                    intent.putExtra("id_u", id_u);
                    intent.putExtra("id_car", aceptar2.idcar);
                    intent.putExtra("latuser", latuser);
                    intent.putExtra("lonuser", lonuser);
                    intent.putExtra("nombre", nombre);
                    intent.putExtra("apellido", apellido);
                    intent.putExtra("referencia", referencia);
                    intent.putExtra("tipo", tipo);
                    intent.putExtra("delivery", delivery);

                    intent.putExtra("telefono", telefono);
                    intent.putExtra("direccion", direccion);
                    intent.putExtra("latitud_final", "0");
                    intent.putExtra("longitud_final", "0");
                    intent.putExtra("direccion_final", "0");
                    intent.putExtra("descripcion_final", "0");
                    intent.putExtra("fecha_solicitud", "0");
                    intent.putExtra("estado", "0");
                    context.startActivity(intent);
                    ((Activity) context).finish();

                }

            } else if (resultado == 2) {
                Toast.makeText(context, "No contiene saldo, por favor recargar la billetera", Toast.LENGTH_LONG).show();
            } else if (resultado == 5) {

                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("alerta", "0");
                context.startActivity(intent);
                ((Activity) context).finish();

            } else if (resultado == 8) {


            } else if (resultado == 4) {
                Toast.makeText(context, "Ya se cancelo \u00e9sta carrera", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("alerta", "0");
                context.startActivity(intent);
                ((Activity) context).finish();


            } else if (resultado == 15) {


            } else if (resultado == 10) {


            }


            // Dismissed on every path, after any navigation has already been started.
            loading.dismiss();

        }


    }

    /**
     * Plain accept used when favorito is "2": posts through POST_AceptarCarrera and, on result 0,
     * marks the user state "1", stores the trip and opens ActivityMapaCamino with the request
     * data.
     */
    private class PostDataTask2 extends AsyncTask<Void, Void, Void> {
        String token;
        String id_a;
        String id_u;
        String id_car;
        String lat;
        String lon;
        String latuser;
        String lonuser;
        String nombre;
        String apellido;
        String referencia;
        String tipo,delivery;
        String direccion,telefono;
        int resultado;
        String estado;

        public PostDataTask2(String token, String id_a, String id_u, String id_car, String lat, String lon,  String latuser, String lonuser, String nombre, String apellido, String referencia,String tipo,String delivery,String telefono, String direccion) {
            this.token = token;
            this.id_a = id_a;
            this.id_u = id_u;
            this.id_car = id_car;
            this.lat = lat;
            this.lon = lon;
            this.latuser = latuser;
            this.lonuser = lonuser;
            this.nombre = nombre;
            this.apellido = apellido;
            this.referencia = referencia;
            this.tipo = tipo;
            this.delivery = delivery;
            this.telefono = telefono;
            this.direccion = direccion;
        }

        @Override
        protected void onPreExecute() {
            try {
                loading = new ProgressDialog(context);
                loading.setMessage("Cargando");
                loading.setCancelable(false);
                loading.show();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The response fields that onPostExecute reads for tipo "2" are kept on the aceptar
            // object.
            aceptar = new POST_AceptarCarrera(token, id_a, id_car, lat, lon,tipo);

            resultado = aceptar.TN_POST(context);



            return null;
        }

        @Override
        protected void onPostExecute(Void result) {



            // Result codes differ from PostDataTaskFavorito: here 5 only shows the already-taken
            // message and leaves this screen open, and the polling stopped by the button is not
            // restarted; 2 shows the balance message; 15 does nothing else.
            if (resultado == 0) {
                daoAccessUsuario.UpdateDatosEstado("1");


                if (tipo.equals("2")) {

                    estado = "0";
                    // Long.parseLong needs id_a to be a numeric string; for tipo "2" the
                    // destination and request date come from the POST response.
                    DBCaminoTemp caminoTemp = new DBCaminoTemp(Long.parseLong("" + id_a), token, id_u, id_car, latuser, lonuser, nombre, apellido, referencia, tipo, delivery, telefono, direccion, aceptar.latitud_final, aceptar.longitud_final, aceptar.direccion_final, aceptar.descripcion_final, aceptar.fecha_solicitud, estado);
                    daoAccessUsuario.caminoDao.insert(caminoTemp);
                    Intent intent = new Intent(context, ActivityMapaCamino.class);
                    intent.putExtra("token", token);
                    intent.putExtra("id_a", id_a);
                    intent.putExtra("id_u", id_u);
                    intent.putExtra("id_car", id_car);
                    intent.putExtra("latuser", latuser);
                    intent.putExtra("lonuser", lonuser);
                    intent.putExtra("nombre", nombre);
                    intent.putExtra("apellido", apellido);
                    intent.putExtra("referencia", referencia);
                    intent.putExtra("tipo", tipo);
                    intent.putExtra("delivery", delivery);

                    intent.putExtra("telefono", telefono);
                    intent.putExtra("direccion", direccion);
                    intent.putExtra("latitud_final", aceptar.latitud_final);
                    intent.putExtra("longitud_final", aceptar.longitud_final);
                    intent.putExtra("direccion_final", aceptar.direccion_final);
                    intent.putExtra("descripcion_final", aceptar.descripcion_final);
                    intent.putExtra("fecha_solicitud", aceptar.fecha_solicitud);
                    intent.putExtra("estado", "0");
                    context.startActivity(intent);
                    ((Activity) context).finish();

                } else {

                    estado = "0";

                    // For every tipo other than "2", the destination fields, the request date and
                    // the state are stored as "0".
                    DBCaminoTemp caminoTemp = new DBCaminoTemp(Long.parseLong("" + id_a), token, id_u, id_car, latuser, lonuser, nombre, apellido, referencia, tipo, delivery, telefono, direccion, "0", "0", "0", "0", "0", estado);
                    daoAccessUsuario.caminoDao.insert(caminoTemp);
                    Intent intent = new Intent(context, ActivityMapaCamino.class);
                    intent.putExtra("token", token);
                    intent.putExtra("id_a", id_a);
                    intent.putExtra("id_u", id_u);
                    intent.putExtra("id_car", id_car);
                    intent.putExtra("latuser", latuser);
                    intent.putExtra("lonuser", lonuser);
                    intent.putExtra("nombre", nombre);
                    intent.putExtra("apellido", apellido);
                    intent.putExtra("referencia", referencia);
                    intent.putExtra("tipo", tipo);
                    intent.putExtra("delivery", delivery);

                    intent.putExtra("telefono", telefono);
                    intent.putExtra("direccion", direccion);
                    intent.putExtra("latitud_final", "0");
                    intent.putExtra("longitud_final", "0");
                    intent.putExtra("direccion_final", "0");
                    intent.putExtra("descripcion_final", "0");
                    intent.putExtra("fecha_solicitud", "0");
                    intent.putExtra("estado", "0");
                    context.startActivity(intent);
                    ((Activity) context).finish();

                }

            } else if (resultado == 2) {
                Toast.makeText(context, "No contiene saldo, por favor recargar la billetera", Toast.LENGTH_LONG).show();
            } else if (resultado == 5) {
                Toast.makeText(context, "Esta solicituda ya ha sido tomada", Toast.LENGTH_LONG).show();

            } else if (resultado == 15) {


            }


            // Closes the dialog that onPreExecute opened, whatever the result code was.
            loading.dismiss();

        }


    }

}
