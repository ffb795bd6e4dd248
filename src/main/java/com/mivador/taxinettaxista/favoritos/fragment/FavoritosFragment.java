/*
 * Shows ride requests fetched from the server for the stored vehicle, as a list that the user can
 * refresh. onCreateView reads the session token, vehicle id and transport category from the first
 * row of the local user table and sets up the list. onStart reads the GPS position, builds the
 * adapter with it and starts the first PutDataTask, either at once or after a permission notice is
 * dismissed. PutDataTask runs the GET_CarreraFavorita request off the main thread. Back on the
 * main thread, it turns the response code into list rows, an empty-state image, a toast or a
 * return to login. A swipe-down starts another task with refresh set to 1, so the spinner is
 * stopped when that task ends.
 */
package com.mivador.taxinettaxista.favoritos.fragment;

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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.mivador.taxinettaxista.R;
import com.mivador.taxinettaxista.favoritos.adapter.NotificacionFavoritosAdapter;
import com.mivador.taxinettaxista.favoritos.ws.GET_CarreraFavorita;
import com.mivador.taxinettaxista.home.bd.DBPeticion;
import com.mivador.taxinettaxista.login.activity.LoginActivity;
import com.mivador.taxinettaxista.perfil.db.DaoAccessUsuario;
import com.mivador.taxinettaxista.util.AnalyticsApplication;
import com.mivador.taxinettaxista.util.GPSTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the session values and views shared between onStart and PutDataTask; the adapter and
 * coordinates stay null until onStart has a GPS reading.
 */
public class FavoritosFragment extends Fragment {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; any
     * other code is ignored there.
     */
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    @Override
    public void onResume() {
        super.onResume();
    }
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * Backing list handed to the adapter; rows are added and cleared through the adapter, not
     * directly here.
     */
    List<DBPeticion> DBPeticions = new ArrayList<>();
    RecyclerView mRecyclerView;
    NotificacionFavoritosAdapter adapter;
    SwipeRefreshLayout mSwipeRefreshLayout;
    LinearLayout contswitch;
    ImageView empty;
    DaoAccessUsuario daoAccessUsuario;
    private Cursor cursor;
    /**
     * token, id_a and idcategoria_transporte are copied from the user table in onCreateView; lat
     * and lon are set in onStart by concatenating the tracker's readings into strings.
     */
    String token, id_a, lat, lon,idcategoria_transporte;
    private MediaPlayer mp;
    private ProgressDialog loading;
    Location gpsLocation;
    GPSTracker gpstracker;
    public Tracker mTracker;
    private Handler mHandler;
    CountDownTimer timer1;
    /**
     * Delay between polls posted by the status-checker runnables, in milliseconds.
     */
    private int mInterval = 10000; // 10 seconds
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.activity_main_swipe_refresh_layout);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        contswitch=(LinearLayout)rootView.findViewById(R.id.contswitch);
        // The switch container from the shared layout is hidden on this screen.
        contswitch.setVisibility(View.GONE);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        empty =(ImageView) rootView.findViewById(R.id.empty);
        daoAccessUsuario=new DaoAccessUsuario();
        daoAccessUsuario.Instantiate(getActivity());
        //obtiene datos
        cursor = daoAccessUsuario.GetAllRegistro();
        // The column reads below assume the user table holds at least one row.
        cursor.moveToFirst();
        //setear datos
        token=cursor.getString(7);
        id_a=cursor.getString(0);//idautomovil
        idcategoria_transporte=cursor.getString(12);
        // Resets the stored state to "0" each time the view is created.
        daoAccessUsuario.UpdateDatosEstado("0");
        // Sound played as rows are added in onPostExecute.
        mp = MediaPlayer.create(getActivity(),R.raw.taxi_taxi);

        return rootView;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only the coarse-location request is handled; on denial a notice is shown, and nothing
        // here retries the request.
        switch (requestCode) {
            case PERMISSION_REQUEST_COARSE_LOCATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("coarse", "coarse location permission granted");
                } else {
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
            }

        }

    }


    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // From Android 6.0 (API 23) location needs a runtime grant; older versions go straight to
        // reading the GPS.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.i("android m","android m");
            // Without the grant, the explanation dialog is shown first, and the permission request
            // and first load happen only when it is dismissed, whichever way it closes.
            if (getActivity().checkSelfPermission( Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Esta app necesita acceder al gps");
                builder.setMessage("Pro favor acepte el permiso para un mejor funcinamiento.");
                builder.setPositiveButton(android.R.string.ok, null);
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},PERMISSION_REQUEST_COARSE_LOCATION);
                        // Until the dialog closes, adapter stays null, so a swipe poll that
                        // finishes earlier with code 0 takes the GPS toast path.
                        gpstracker=new GPSTracker(getActivity());
                        lat=""+gpstracker.getLatitude();
                        lon=""+gpstracker.getLongitude();
                        adapter = new NotificacionFavoritosAdapter(getActivity(),DBPeticions,token,id_a,lat,lon,daoAccessUsuario,timer1);
                        mRecyclerView.setAdapter(adapter);
                        new PutDataTask(token,id_a,idcategoria_transporte,0).execute();
                    }

                });
                builder.show();
                Log.i("android m 1","android m 1");
            } else {
                gpstracker=new GPSTracker(getActivity());
                // With location off, no adapter is built and the settings prompt is shown instead;
                // later polls with code 0 then show the GPS toast.
                if(gpstracker.canGetLocation()){
                    Log.i("encendido","encendido");
                    if(gpstracker != null){
                        lat=""+gpstracker.getLatitude();
                        lon=""+gpstracker.getLongitude();
                        // The adapter receives the coordinates and session values when it is
                        // created, so a new one is built on each onStart.
                        adapter = new NotificacionFavoritosAdapter(getActivity(),DBPeticions,token,id_a,lat,lon,daoAccessUsuario,timer1);
                        mRecyclerView.setAdapter(adapter);
                        new PutDataTask(token,id_a,idcategoria_transporte,0).execute();
                    }else{
                        gpstracker.showSettingsAlert();
                    }
                }else{
                    Log.i("apagado","apagado");
                    gpstracker.showSettingsAlert();
                }
                Log.i("android m 2","android m 2");
            }
        }else{
            gpstracker=new GPSTracker(getActivity());
            if(gpstracker.canGetLocation()){
                Log.i("encendido","encendido");
                if(gpstracker != null){
                    lat=""+gpstracker.getLatitude();
                    lon=""+gpstracker.getLongitude();
                    adapter = new NotificacionFavoritosAdapter(getActivity(),DBPeticions,token,id_a,lat,lon,daoAccessUsuario,timer1);
                    mRecyclerView.setAdapter(adapter);
                    new PutDataTask(token,id_a,idcategoria_transporte,0).execute();
                }else{
                    gpstracker.showSettingsAlert();
                }
            }else{
                Log.i("apagado","apagado");
                gpstracker.showSettingsAlert();
            }
        }
        // Swipe refresh passes refresh=1 so the task clears the spinner when done; registering on
        // every onStart replaces the earlier listener.
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        new PutDataTask(token,id_a,idcategoria_transporte,1).execute();
                    }
                }
        );

    }
    /**
     * An AsyncTask instance can execute only once, so every poll or refresh creates a new
     * PutDataTask.
     */
    private class PutDataTask extends AsyncTask<Void, Void, Void> {
        /**
         * resultado holds the code returned by TNGET and stays 0 when no request was made; refresh
         * 1 marks a run started by a swipe.
         */
        int resultado,refresh;
        /**
         * These fields shadow the fragment's own token, id_a, lat and lon, so each task keeps the
         * values it was started with; get holds this task's own response.
         */
        String token,id_a,lat,lon,idcategoria_transporte;
        GET_CarreraFavorita get;
        /**
         * lat and lon are not taken here; onPreExecute reads them fresh from the fragment's
         * tracker.
         */
        public PutDataTask(String token, String id_a, String idcategoria_transporte, int refresh) {
            super();
            this.token=token;
            this.id_a=id_a;
            this.refresh=refresh;
            this.idcategoria_transporte=idcategoria_transporte;
        }
        @Override
        protected void onPreExecute() {
            // Runs on the main thread just before the request; if the tracker is still null, the
            // exception is caught and lat and lon stay null, which onPostExecute treats as no GPS.
            try{
                lat=""+gpstracker.getLatitude();
                lon=""+gpstracker.getLongitude();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        protected Void doInBackground(Void... unused) {
            // The response object keeps parallel lists (id, address, coordinates, name and so on)
            // that onPostExecute reads at the same index.
            get= new GET_CarreraFavorita(token,id_a);
            // The user may have left the screen before the request started.
            Activity activity=getActivity();
            if(activity!=null){
                // TNGET blocks this background thread and returns a status code; what each code
                // does is decided by the branches in onPostExecute.
                resultado=get.TNGET(activity);
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void unused) {
            // The user left the screen while the request ran: there is no list to fill.
            if(getActivity()==null){
                return;
            }
            if(resultado==0){
                // The adapter is cleared before the coordinate check, so rows from the previous
                // poll never stay on screen. There is no adapter yet while the GPS was off or the
                // permission dialog open at onStart; that too counts as no GPS.
                if(adapter!=null) adapter.delete();
                // The position counts only if both strings are non-null and none of "", "null",
                // "0" or "0.0". For example, lat "0.0" with lon "-77.03" is rejected, because both
                // values must pass.
                if(adapter!=null&&(lat!=null&&lon!=null)&&(!lat.equals("")&&!lon.equals(""))&&(!lat.equals("null")&&!lon.equals("null"))&&(!lat.equals("0")&&!lon.equals("0"))&&(!lat.equals("0.0")&&!lon.equals("0.0"))){
                    //significa que hay resultado, valor 0 significa que hay resultados
                    if(get.id.size()==0){
                        empty.setVisibility(View.VISIBLE);
                    }else{
                        empty.setVisibility(View.GONE);
                        for (int i = 0; get.id.size() > i; i++) {
                            // The same id fills the first two arguments and the twelfth is the
                            // constant "3"; every response list is read at index i, so each must
                            // be at least as long as id.
                            DBPeticion peticion = new DBPeticion(get.id.get(i),get.id.get(i), get.id_u.get(i), get.direccion.get(i), get.latitud.get(i), get.longitud.get(i), get.referencia.get(i), get.nombre.get(i), get.apellido.get(i), get.delivery.get(i), get.distancia.get(i), "3",get.telefono.get(i),get.ac.get(i));
                            // Inserting at position 0 puts later rows above earlier ones, so the
                            // last response row ends up first.
                            adapter.add(0, peticion);
                            // The sound and the cancelling of all of the app's notifications both
                            // run inside the loop, once per added row.
                            mp.start();
                            String ns = Context.NOTIFICATION_SERVICE;
                            NotificationManager nMgr = (NotificationManager)getActivity().getApplicationContext().getSystemService(ns);
                            nMgr.cancelAll();
                        }
                    }
                }else{
                    Toast.makeText(getActivity(),"Por favor active el GPS",Toast.LENGTH_SHORT).show();
                }
            }else if(resultado==1){
                // Code 1 shows the empty image and clears any rows left from the previous poll.
                empty.setVisibility(View.VISIBLE);
                if(adapter!=null) adapter.delete();
            }else if(resultado==2){
            }else if(resultado==7){
                // session no longer valid: clear the stored user and go back to login
                daoAccessUsuario.registroDao.deleteAll();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivity(intent);
                getActivity().finish();
            }else if(resultado==8){
            }else if(resultado==9){
                // Code 9 also clears the stored user and returns to login, after telling the user
                // the account is inactive.
                Toast.makeText(getActivity(), "Este Usuario no esta activo", Toast.LENGTH_LONG).show();
                daoAccessUsuario.registroDao.deleteAll();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivity(intent);
                getActivity().finish();
            }else if(resultado==15){
            }
            // Reached for every code, but the early return skips it when the activity is gone, so
            // a swipe spinner is then left running.
            if(refresh==1){
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    public void onPause(){
        super.onPause();
    }
    public void onStop(){
        super.onStop();
        Log.i("Fragment2","Fragment2");
        // mHandler is never assigned, so removal is guarded against null.
        if(mHandler!=null){
            mHandler.removeCallbacks(mStatusChecker);
        }
    }
    public void onDestroy(){
        super.onDestroy();
        Log.i("Fragment1","Fragment1");
        if(mHandler!=null){
            mHandler.removeCallbacks(mStatusChecker);
        }
    }
    /**
     * Each run starts a poll and, in finally, reschedules itself after mInterval, so the loop
     * continues even if starting the task throws; it runs only once something posts it to
     * mHandler.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {

                new PutDataTask(token,id_a,idcategoria_transporte,0).execute();

            } finally {
                mHandler.postDelayed(mStatusChecker, mInterval);
            }
        }
    };
    /**
     * Works like mStatusChecker but starts tasks with refresh=1; the follow-up it schedules is
     * mStatusChecker, not itself.
     */
    Runnable mStatusChecker1 = new Runnable() {
        @Override
        public void run() {
            try {

                new PutDataTask(token,id_a,idcategoria_transporte,1).execute();

            } finally {
                mHandler.postDelayed(mStatusChecker, mInterval);
            }
        }
    };
}
