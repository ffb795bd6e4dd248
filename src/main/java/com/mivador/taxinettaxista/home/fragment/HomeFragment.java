/*
 * Polls a server every ten seconds with the driver's position and shows the pending requests it
 * returns, keeping a local table in step with the on-screen list. It also lets the driver change
 * availability with a switch. onCreateView reads the session values from the stored user record
 * and resets the stored state to "0". onStart empties the request table, builds the location
 * tracker and adapter (after a permission dialog on Android 6 and up) and starts mStatusChecker.
 * That runnable launches PutDataTask and posts itself again while the stored state is not "1". A
 * poll reply sets the switch, adds or rebuilds requests, or hands over to the favourites or login
 * screen, while the shared int tok decides whether a switch change reaches PutEstadoDataTask.
 */
package com.mivador.taxinettaxista.home.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mivador.taxinettaxista.R;
import com.mivador.taxinettaxista.favoritos.activity.FavoritosActivity;
import com.mivador.taxinettaxista.home.adapter.NotificacionAdapter;
import com.mivador.taxinettaxista.home.bd.DBPeticion;
import com.mivador.taxinettaxista.home.bd.DBPeticionDao;
import com.mivador.taxinettaxista.home.ws.PUT_Estado;
import com.mivador.taxinettaxista.home.ws.PUT_Peticion;
import com.mivador.taxinettaxista.login.activity.LoginActivity;
import com.mivador.taxinettaxista.perfil.db.DaoAccessUsuario;
import com.mivador.taxinettaxista.util.AnalyticsApplication;
import com.mivador.taxinettaxista.util.GPSTracker;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {
    /**
     * Progress dialog made and shown by PutEstadoDataTask before its request and dismissed when
     * the reply arrives.
     */
    private ProgressDialog loading;

    // UI references.
    SwipeRefreshLayout mSwipeRefreshLayout;
    SwitchCompat switch1;
    RecyclerView mRecyclerView;
    PUT_Estado putestado;
    PUT_Peticion put;
    ImageView empty;
    /**
     * Backing list given to every NotificacionAdapter built in onStart; rows are added or removed
     * through the adapter.
     */
    List<DBPeticion> DBPeticions = new ArrayList<DBPeticion>();
    NotificacionAdapter adapter;
    /**
     * Filled from the first stored user row in onCreateView and passed to every poll and state
     * request.
     */
    String token,id_a,idcategoria_transporte;
    DaoAccessUsuario daoAccessUsuario;
    /**
     * Shared by onCreateView and both runnables; each closes it before the next query reuses the
     * field.
     */
    private Cursor cursor;
    /**
     * Created when polling starts or on swipe refresh; removing mStatusChecker from it is how
     * polling is stopped.
     */
    private Handler mHandler;
    Location gpsLocation;
    String lat,lon;
    GPSTracker gpstracker;
    /**
     * Delay, in milliseconds, between one runnable run and the next; the poll reply itself can
     * arrive later.
     */
    private int mInterval = 10000; // 10 seconds
    CountDownTimer timer1;
    /**
     * Request code sent with requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    /**
     * Set to 0 by each poll before it is sent and to 1 once a reply has set the switch.
     */
    int tok = 0;
    /**
     * Played once for each request newly added to the list; released with the view.
     */
    private MediaPlayer mp;
    Activity activity;
    public Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so each return to this screen sends one more screen event.
        mTracker.setScreenName("Pantalla Principal");
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Inicio")
                .setAction("Pantalla Principal")
                .build());
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Builds the view and loads session data; onStart relies on token, id_a and
        // idcategoria_transporte being set here.
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.activity_main_swipe_refresh_layout);
        switch1 = (SwitchCompat) rootView.findViewById(R.id.switch1);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Rows added or removed do not change the RecyclerView's own size, so it skips
        // re-measuring.
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        empty = (ImageView) rootView.findViewById(R.id.empty);

        daoAccessUsuario = new DaoAccessUsuario();
        daoAccessUsuario.Instantiate(getActivity());
        // Only the first row is read, so at least one stored user row must exist or moveToFirst
        // leaves nothing to read.
        cursor = daoAccessUsuario.GetAllRegistro();
        cursor.moveToFirst();
        // Columns 7, 0 and 12 of that row become token, id_a and idcategoria_transporte for all
        // later requests.
        token = cursor.getString(7);
        id_a = cursor.getString(0);
        idcategoria_transporte = cursor.getString(12);
        cursor.close();
        // Stored state "0" lets both runnables keep re-posting; a reply asking for favourites sets
        // it to "1" and ends the loop.
        daoAccessUsuario.UpdateDatosEstado("0");

        // Created per view and released in onDestroyView.
        mp= MediaPlayer.create(getActivity(), R.raw.taxi_taxi);

        return rootView;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the coarse location request code is handled; any other code falls through with no
        // effect.
        switch (requestCode) {
            case PERMISSION_REQUEST_COARSE_LOCATION: {
                // Only one permission is requested, so only the first result is checked.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("coarse", "coarse location permission granted");
                    // The tracker made before the grant gets no fixes; the polls read this one.
                    gpstracker = new GPSTracker(getActivity());
                } else {
                    // On denial the dialog only informs; any polling already started by the
                    // dismissal listener keeps running with the old tracker.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Functionality limited");
                    builder.setMessage("Since location access has not been granted, this app will not be able to discover beacons when in the background.");
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }

                    });
                    builder.show();
                }
                return;
            }
        }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        // Runs on every start, after onCreateView, so the view fields and daoAccessUsuario already
        // exist here.
        super.onStart();

        // Emptying the cache here means the first poll compares the server list against a count of
        // zero and adds every request it returns.
        daoAccessUsuario.peticionDao.deleteAll();

        //En Android 6 o superior se pide el permiso de ubicacion en tiempo de ejecucion
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.i("android m", "android m");
            if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                // The explanation dialog comes first; the system permission prompt is only shown
                // once the driver dismisses it.
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setTitle("Esta app necesita acceder al gps");
                builder.setMessage("Pro favor acepte el permiso para un mejor funcinamiento.");

                builder.setPositiveButton(android.R.string.ok, null);

                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    // The location request is sent on dialog dismissal, and the tracker, adapter
                    // and polling start right away without waiting for the permission result, so
                    // the first coordinates may be empty or zero until the grant makes a new
                    // tracker.
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},PERMISSION_REQUEST_COARSE_LOCATION);

                        gpstracker = new GPSTracker(getActivity());
                        lat = "" + gpstracker.getLatitude();
                        lon = "" + gpstracker.getLongitude();
                        adapter = new NotificacionAdapter(getActivity(), DBPeticions, token, id_a, lat, lon, daoAccessUsuario, timer1);
                        mRecyclerView.setAdapter(adapter);
                        mHandler = new Handler();
                        mStatusChecker.run();
                    }

                });
                builder.show();
                Log.i("android m 1", "android m 1");
            }else{
                // Permission already granted: the adapter is built and polling starts only if the
                // tracker reports location is available; otherwise only the settings alert is
                // shown, and polling waits until a swipe refresh starts it.
                gpstracker = new GPSTracker(getActivity());
                if (gpstracker.canGetLocation()) {
                    Log.i("encendido", "encendido");
                    if (gpstracker != null) {
                        lat = "" + gpstracker.getLatitude();
                        lon = "" + gpstracker.getLongitude();
                        adapter = new NotificacionAdapter(getActivity(), DBPeticions, token, id_a, lat, lon, daoAccessUsuario, timer1);
                        mRecyclerView.setAdapter(adapter);
                        mHandler = new Handler();
                        mStatusChecker.run();
                    } else {
                        gpstracker.showSettingsAlert();
                    }
                } else {
                    Log.i("apagado", "apagado");
                    gpstracker.showSettingsAlert();
                }
                Log.i("android m 2", "android m 2");
            }
        } else {
            // Below Android 6 the permission is granted at install, so this follows the same steps
            // as the granted branch above.
            gpstracker = new GPSTracker(getActivity());
            if (gpstracker.canGetLocation()) {
                Log.i("encendido", "encendido");
                if (gpstracker != null) {
                    lat = "" + gpstracker.getLatitude();
                    lon = "" + gpstracker.getLongitude();
                    adapter = new NotificacionAdapter(getActivity(), DBPeticions, token, id_a, lat, lon, daoAccessUsuario, timer1);
                    mRecyclerView.setAdapter(adapter);
                    mHandler = new Handler();
                    mStatusChecker.run();
                } else {
                    gpstracker.showSettingsAlert();
                }
            } else {
                Log.i("apagado", "apagado");
                gpstracker.showSettingsAlert();
            }
        }

            // A swipe cancels any pending poll and runs one poll marked as refresh; since
            // mStatusChecker1 then posts mStatusChecker, this also starts the regular loop if
            // onStart never did.
            mSwipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            if(mHandler != null){
                                mHandler.removeCallbacks(mStatusChecker);
                            }
                            mHandler = new Handler();
                            mStatusChecker1.run();
                        }
                    }
            );

        // Every change, whether made by the driver or by the code, passes through this listener,
        // so tok is what tells the two apart.
        switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The first change after each poll or state reply is the switch being set from the
                // server response, not the user; tok is 0 then, so that change only re-arms tok and
                // sends nothing. Only a change made while tok is 1 sends the PUT_Estado request.
                if(tok == 0){
                    tok = 1;
                }else{
                    new PutEstadoDataTask(token,id_a).execute();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();



    }
        @Override
        public void onStop() {
            super.onStop();
            Log.i("Fragment2", "Fragment2");

            //IMPORTANTE
            //paramos el runnable
            if(mHandler != null){
                mHandler.removeCallbacks(mStatusChecker);
            }

        }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player made in onCreateView goes with its view.
        if (mp != null) {
            // Released here because onCreateView makes a new player for each view.
            mp.release();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("Fragment1", "Fragment1");

        //IMPORTANTE
        //paramos el runnable
        if(mHandler != null){
            // Repeats the removal in case a run was posted again after onStop.
            mHandler.removeCallbacks(mStatusChecker);
        }

    }
    /**
     * One step of the polling loop: it launches a poll with refresh 0 and then decides, from the
     * stored state, whether to schedule the next step.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run()
        {

            // The finally block schedules the next run even if launching the task throws.
            try {
                new PutDataTask(token, id_a, idcategoria_transporte,0).execute();
            } finally {
                //IMPORTANTE
                //Una vez termine volvemos a indicarle al handler que vuelva a llamar en unos
                //segundos a este Runnable.
                cursor = daoAccessUsuario.GetEstado();
                cursor.moveToFirst();
                //string es un boolean
                if (cursor.getString(0).equals("1")) {

                }else{
                    // With state "0" the next poll runs 10000 ms from now.
                    mHandler.postDelayed(mStatusChecker, mInterval);
                }
                cursor.close();
            }
        }
    };
    /**
     * Same as mStatusChecker but sends refresh 1, so its reply stops the swipe spinner; it
     * re-posts mStatusChecker, so later polls are ordinary ones.
     */
    Runnable mStatusChecker1 = new Runnable() {
        @Override
        public void run() {
            try {
                new PutDataTask(token, id_a, idcategoria_transporte,1).execute();
            } finally {
                cursor = daoAccessUsuario.GetEstado();
                cursor.moveToFirst();
                //string es un boolean
                if (cursor.getString(0).equals("1")) {

                }else{
                    mHandler.postDelayed(mStatusChecker, mInterval);
                }
                cursor.close();
            }
        }
    };
    /**
     * One poll: reads the position on the main thread, sends it in the background, then applies
     * the reply to the switch, the list and the cache.
     */
    private class PutDataTask extends AsyncTask<Void, Void, Void> {
        String token,id_a,lat,lon,idcategoria_transporte;
        /**
         * refresh is 1 only for swipe-started polls; resultado holds the code returned by TN_put
         * for onPostExecute.
         */
        int refresh,resultado;
        public PutDataTask(String token,String id_a,String idcategoria_transporte,int refresh){
            this.token = token;
            this.id_a = id_a;
            this.refresh = refresh;
            this.idcategoria_transporte = idcategoria_transporte;
        }
        /**
         * Runs on the main thread, so the position is read fresh for each poll rather than kept
         * from onStart; if reading throws, lat and lon stay null.
         */
        protected void onPreExecute() {
            try{
                tok = 0;
                lat = "" + gpstracker.getLatitude();
                lon = "" + gpstracker.getLongitude();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        /**
         * The network call runs off the main thread; lon is passed before lat, following the
         * argument order PUT_Peticion takes.
         */
        protected Void doInBackground(Void... params) {
            put = new PUT_Peticion(token,id_a,lon,lat,idcategoria_transporte);
            resultado = put.TN_put(getActivity());
            return null;
        }

        /**
         * Dispatches on the result code: 0 updates the list, 1 clears it, 7 ends the session, 9
         * only sets tok to 1, and 2, 3, 8 and 15 change nothing.
         */
        protected void onPostExecute(Void result) {
            if (resultado == 0) {
                //guardo los datos de la peticion.
                try{
                    // A disponible value of "0" shows the switch on; any other value shows it off.
                    if(put.disponible.equals("0")){
                        switch1.setChecked(true);
                    }else{
                        switch1.setChecked(false);
                    }
                    tok = 1;
                    //si son peticiones por favorito (1) se va a la pantalla de favoritos
                    if(put.peticiones_favorito.equals("1")){
                        // Stored state "1" stops both runnables from posting again, and the
                        // pending run is removed too, before the favourites screen replaces this
                        // activity.
                        daoAccessUsuario.UpdateDatosEstado("1");
                        Log.i("GUARDO**********","GUARDO**********");
                        if(mHandler != null){
                            mHandler.removeCallbacks(mStatusChecker);
                        }
                        if(getActivity() != null) {
                            Intent intent = new Intent(getActivity(), FavoritosActivity.class);
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }
                    }else{
                        // Any empty, "null" or zero coordinate counts as no fix; for example a
                        // tracker with no position gives "0.0", so the driver sees a toast and the
                        // list and cache are left alone.
                        if(lat.equals("") || lon.equals("") || lat == null|| lon == null || lat.equals("null")|| lon.equals("null")
                                || lat.equals("0")|| lon.equals("0") || lat.equals("0.0")|| lon.equals("0.0")){
                            Toast.makeText(getActivity(), "Por favor active el GPS", Toast.LENGTH_SHORT).show();
                        }else {

                            // An empty server list only shows the empty image; cached rows and
                            // adapter rows stay as they were.
                            if (put.id.size() == 0) {
                                empty.setVisibility(View.VISIBLE);
                            } else {
                                empty.setVisibility(View.GONE);
                                // New requests are added only when the server list is longer than
                                // the cache, each id at most once thanks to GetPeticionID. If the
                                // server list is shorter, or as long but with an id not cached,
                                // everything is cleared and rebuilt.
                                if (put.id.size() > daoAccessUsuario.peticionDao.count()) {
                                    // Example: the cache holds ids 5 and 7 and the server sends 5,
                                    // 7 and 9; 3 > 2, so only 9 passes the GetPeticionID test and
                                    // is added at the top.
                                    for (int x = 0; x < put.id.size(); x++) {
                                        // A result of 0 means the id is not yet in the cache
                                        // table.
                                        if (daoAccessUsuario.GetPeticionID(put.id.get(x)) == 0) {
                                            // The server id is passed as both of the first two
                                            // constructor arguments.
                                            DBPeticion peti = new DBPeticion(put.id.get(x), put.id.get(x), put.id_u.get(x), put.direccion.get(x), put.latitud.get(x), put.longitud.get(x), put.referencia.get(x), put.nombre.get(x), put.apellido.get(x), put.delivery.get(x), put.distancia.get(x), put.tipo.get(x), put.telefono.get(x), put.ac.get(x));
                                            // Inserting at index 0 puts each new request at the
                                            // top, so requests appear in reverse of the server's
                                            // order.
                                            adapter.add(0, peti);
                                            daoAccessUsuario.peticionDao.insert(peti);
                                            mp.start();
                                            // Once a new request is shown in the list, all
                                            // notifications this app has posted are cancelled.
                                            NotificationManager notifManager = (NotificationManager) getActivity().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                            notifManager.cancelAll();
                                        }
                                    }
                                } else {
                                    // Examples: a cache of 5, 7 and 9 against a server list of 5
                                    // and 9 rebuilds (2 < 3); a cache of 5 and 7 against 5 and 8
                                    // rebuilds because only one server id is cached; a server list
                                    // of 7 and 5 matches the cache and changes nothing.
                                    if (put.id.size() < daoAccessUsuario.peticionDao.count()
                                            || daoAccessUsuario.peticionDao.queryBuilder().where(DBPeticionDao.Properties.id.in(put.id)).count() < put.id.size()) {
                                        //Elimino y empiezo de nuevo
                                        daoAccessUsuario.peticionDao.deleteAll();
                                        // After the clear, every server id misses the cache, so
                                        // each id is added once and the sound plays for each.
                                        adapter.delete();
                                        for (int x = 0; x < put.id.size(); x++) {
                                            if (daoAccessUsuario.GetPeticionID(put.id.get(x)) == 0) {
                                                DBPeticion peti = new DBPeticion(put.id.get(x), put.id.get(x), put.id_u.get(x), put.direccion.get(x), put.latitud.get(x), put.longitud.get(x), put.referencia.get(x), put.nombre.get(x), put.apellido.get(x), put.delivery.get(x), put.distancia.get(x), put.tipo.get(x), put.telefono.get(x), put.ac.get(x));
                                                adapter.add(0, peti);
                                                daoAccessUsuario.peticionDao.insert(peti);
                                                mp.start();
                                                NotificationManager notifManager = (NotificationManager) getActivity().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                                notifManager.cancelAll();
                                            }
                                        }
                                    }
                                }
                            }

                        }

                    }
                }catch(Exception e){
                    // Any failure while applying the reply is only logged; the refresh spinner is
                    // still stopped below.
                    Log.i("e",""+e);
                }

            }else if (resultado == 1) {
                // Code 1 syncs the switch, then empties both the cache and the adapter and shows
                // the empty image before the same favourites check as code 0.
                try{
                    if(put.disponible.equals("0")){
                        Log.i("activo","activo");
                        switch1.setChecked(true);
                    }else{
                        switch1.setChecked(false);
                    }
                    tok = 1;
                    //elimino las que me guarde en la base de dato de la peticion
                    empty.setVisibility(View.VISIBLE);
                    daoAccessUsuario.peticionDao.deleteAll();
                    adapter.delete();


                    //si son peticiones por favorito (1) se va a la pantalla de favoritos
                    if(put.peticiones_favorito.equals("1")){
                        daoAccessUsuario.UpdateDatosEstado("1");
                        Log.i("GUARDO**********","GUARDO**********");
                        if(mHandler != null){
                            mHandler.removeCallbacks(mStatusChecker);
                        }
                        if(getActivity() != null) {
                            Intent intent = new Intent(getActivity(), FavoritosActivity.class);
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }
                    }
                }catch(Exception e){
                    Log.i("error en la parte 1",""+e);
                }
            } else if (resultado == 2) {

            } else if (resultado == 3) {

            } else if (resultado == 7) {
                //sesion inactiva
                //mandar al login
                daoAccessUsuario.registroDao.deleteAll();
                // The stored user rows are deleted before LoginActivity replaces this activity.
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivity(intent);
                getActivity().finish();
            } else if (resultado == 8) {

            } else if (resultado == 9) {
                // The switch is not touched here; tok is only set back to 1 so the driver's next
                // change is sent.
                tok = 1;
            } else if (resultado == 15) {

            }
            // Only swipe-started polls end the refresh spinner, whatever code came back.
            if(refresh ==1){
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }
    /**
     * Sends a change of availability to the server behind a blocking progress dialog, then sets
     * the switch to the state the server returns.
     */
    private class PutEstadoDataTask extends AsyncTask<Void, Void, Void> {
        String token,id_a,idcategoria_transporte,lat,lon;
        int resultado,flag;
        public PutEstadoDataTask(String token,String id_a){
            this.token = token;
            this.id_a = id_a;
        }
        /**
         * The dialog cannot be cancelled, so the driver cannot change the switch again before the
         * reply arrives.
         */
        protected void onPreExecute() {
            try{
                loading= new ProgressDialog(getActivity());
                loading.setMessage("Cargando");
                loading.setCancelable(false);
                loading.show();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        /**
         * Runs off the main thread; the result code and putestado are read in onPostExecute.
         */
        protected Void doInBackground(Void... params) {
            putestado = new PUT_Estado(token, id_a);
            resultado = putestado.TN_put(getActivity());
            return null;
        }

        protected void onPostExecute(Void result) {
            if (resultado == 0) {
                try{
                    // The switch is synced from the returned state; tok is 0 meanwhile, so the
                    // listener swallows this change instead of sending another request.
                    tok = 0;
                    if(putestado.disponible.equals("0")){
                        switch1.setChecked(true);
                    }else{
                        switch1.setChecked(false);
                    }
                    tok = 1;
                }catch(Exception e){
                    Log.i("e",""+e);
                }

            }else if (resultado == 1) {

            } else if (resultado == 2) {

            } else if (resultado == 3) {

            } else if (resultado == 7) {
                //sesion inactiva
                //mandar al login
                daoAccessUsuario.registroDao.deleteAll();
                // Same session-end handling as the poll: the stored user rows go and the login
                // screen replaces this activity.
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivity(intent);
                getActivity().finish();

            } else if (resultado == 8) {

            } else if (resultado == 9) {

            } else if (resultado == 15) {

            }
            // The dialog is dismissed after any result code has been handled.
            loading.dismiss();
        }
    }
}
