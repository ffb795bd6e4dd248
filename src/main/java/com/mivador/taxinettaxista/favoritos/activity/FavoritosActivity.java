/*
 * Shows a list of favourite ride requests fetched from a web service, loaded when the screen
 * starts and again on each swipe-to-refresh. onCreate reads the stored user row for the token,
 * user id and transport category, and onStart reads the GPS position and builds the adapter over
 * the shared list. PutDataTask does the fetch off the main thread, and its onPostExecute acts on
 * the returned status code. Code 0 fills the list, 1 shows the empty state, 5 returns to
 * MainActivity and 7 clears the stored user and opens LoginActivity. The toolbar home button and
 * the back key both go to MainActivity with the extra "alerta" set to "0".
 */
package com.mivador.taxinettaxista.favoritos.activity;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.mivador.taxinettaxista.Main.activity.MainActivity;
import com.mivador.taxinettaxista.R;
import com.mivador.taxinettaxista.favoritos.adapter.NotificacionFavoritosAdapter;
import com.mivador.taxinettaxista.favoritos.ws.GET_CarreraFavorita;
import com.mivador.taxinettaxista.home.bd.DBPeticion;
import com.mivador.taxinettaxista.login.activity.LoginActivity;
import com.mivador.taxinettaxista.perfil.db.DaoAccessUsuario;
import com.mivador.taxinettaxista.util.GPSTracker;

import java.util.ArrayList;
import java.util.List;

public class FavoritosActivity extends ActionBarActivity {

    private Handler mHandler;
    RecyclerView mRecyclerView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Backing list handed to the adapter in onStart; the task changes it only through
     * adapter.delete and adapter.add.
     */
    List<DBPeticion> DBPeticions = new ArrayList<DBPeticion>();
    NotificacionFavoritosAdapter adapter;
    private MediaPlayer mp;
    /**
     * The lat and lon fields are taken once in onStart for the adapter, while each task reads its
     * own fresh copies.
     */
    String token,id_a,lat,lon,idcategoria_transporte;
    CountDownTimer timer1;
    private Cursor cursor;
    ImageView empty;
    DaoAccessUsuario daoAccessUsuario;
    private ProgressDialog loading;
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    Location gpsLocation;
    GPSTracker gpstracker;
    private int mInterval = 10000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_home);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        empty = (ImageView)findViewById(R.id.empty);

        daoAccessUsuario = new DaoAccessUsuario();
        daoAccessUsuario.Instantiate(this);
        // Expects at least one stored user row, since getString on an empty cursor after
        // moveToFirst would throw; columns 7, 0 and 12 give the token, id and transport category.
        cursor = daoAccessUsuario.GetAllRegistro();
        cursor.moveToFirst();
        token = cursor.getString(7);
        id_a = cursor.getString(0);
        idcategoria_transporte = cursor.getString(12);
        cursor.close();
        // Sets the stored user's state to "1" each time the screen is created.
        daoAccessUsuario.UpdateDatosEstado("1");
        mp = MediaPlayer.create(this, R.raw.taxi_taxi);
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new tracker and adapter are built on every onStart, but both reuse the same
        // DBPeticions list.
        gpstracker = new GPSTracker(this);
        lat = gpstracker.getLatitude()+"";
        lon = gpstracker.getLongitude()+"";
        adapter = new NotificacionFavoritosAdapter(this,DBPeticions,token,id_a,lat,lon,daoAccessUsuario,timer1);
        mRecyclerView.setAdapter(adapter);

        // A refresh flag of 0 marks a load not started by a swipe, so the spinner is left alone.
        new PutDataTask(token,id_a,idcategoria_transporte,0).execute();
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {new PutDataTask(token,id_a,idcategoria_transporte,1).execute();}});

    }

    /**
     * Each run makes a new GET_CarreraFavorita, so the results of one refresh never mix with
     * another's.
     */
    private class PutDataTask extends AsyncTask<Void, Void, Void> {
        String token,id_a,lat,lon,idcategoria_transporte;
        GET_CarreraFavorita get;
        int resultado,refresh;
        /**
         * Latitude and longitude are not passed in, because onPreExecute reads them on the main
         * thread just before the fetch.
         */
        public PutDataTask(String token,String id_a,String idcategoria_transporte,int refresh){
            this.token = token;
            this.id_a = id_a;
            this.refresh = refresh;
            this.idcategoria_transporte = idcategoria_transporte;
        }
        @Override
        protected void onPreExecute() {
            // If the tracker throws, lat and lon stay null for this task.
            try{
                lat = gpstracker.getLatitude()+"";
                lon = gpstracker.getLongitude()+"";
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        /**
         * This runs off the main thread. The parsed lists stay in this task's field get, which
         * onPostExecute reads afterwards.
         */
        protected Void doInBackground(Void... unused) {
            get = new GET_CarreraFavorita(token,id_a);
            // TNGET returns a status code, and the parsed lists stay in get for onPostExecute.
            resultado = get.TNGET(FavoritosActivity.this);
            return null;
        }

        protected void onPostExecute(Void unused) {

            Log.i("resultado",resultado+"");
            if(resultado==0){

                // The old items are cleared before adding, so a refresh replaces the list instead
                // of adding duplicates.
                adapter.delete();

                    // Items are shown only with a usable position, and an empty string, "null",
                    // "0" or "0.0" rejects it; for example, a tracker reporting 0.0 latitude shows
                    // the GPS toast and leaves the list cleared.
                    if(!lat.equals("") && !lon.equals("") && lat!=null && lon!=null && !lat.equals("null") && !lon.equals("null") && !lat.equals("0") && !lon.equals("0") &&  !lat.equals("0.0") && !lon.equals("0.0")){
                        if(get.id.size()==0){

                            empty.setVisibility(View.VISIBLE);

                        }else{
                            empty.setVisibility(View.GONE);
                            for(int i =0 ; i<get.id.size();i++){

                        // The parallel lists in get are read at the same index i, so they are
                        // taken to be the same length as get.id.
                        DBPeticion peticion = new DBPeticion(
                                get.id.get(i) ,
                                get.id.get(i) ,
                                get.id_u.get(i),
                                get.direccion.get(i),
                                get.latitud.get(i),
                                get.longitud.get(i),
                                get.referencia.get(i),
                                get.nombre.get(i),
                                get.apellido.get(i) ,
                                get.delivery.get(i) ,
                                get.distancia.get(i),
                                "3",
                                get.telefono.get(i),
                                get.ac.get(i)
                        );
                        // Adding at index 0 reverses the order of the response, so parsed items A,
                        // B, C show as C, B, A.
                        adapter.add(0,peticion);
                        // The sound plays and all notifications are cancelled once for each item
                        // added, not once for each refresh.
                        mp.start();
                        String ns = Context.NOTIFICATION_SERVICE;
                        NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(ns);
                        nMgr.cancelAll();
                       }
                        }

                    }else{
                        Toast.makeText(FavoritosActivity.this,"Por favor active el GPS",Toast.LENGTH_SHORT).show();
                    }



            }else if(resultado==1){
                // Code 1 shows the empty image and clears any rows left from the last load.
                empty.setVisibility(View.VISIBLE);
                adapter.delete();
            }else if(resultado==2){

            }else if(resultado==5){
                // Code 5 leaves this screen for MainActivity, the same way the home button does.
                Intent intent = new Intent(FavoritosActivity.this,MainActivity.class);
                intent.putExtra("alerta","0");
                startActivity(intent);
                finish();

            }else if(resultado==7){
                // Code 7 deletes all stored user records before opening login, so the next
                // onCreate would find no user row.
                daoAccessUsuario.registroDao.deleteAll();
                Intent ii = new Intent(FavoritosActivity.this,LoginActivity.class);
                startActivity(ii);
                finish();
            }if(resultado==15){
            }

            // This runs for every code, including 2 and 15, which have no other action.
            if(refresh==1){

                mSwipeRefreshLayout.setRefreshing(false);

            }

        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up button opens MainActivity explicitly instead of popping the back
            // stack.
            case android.R.id.home: {
                Intent intent = new Intent(FavoritosActivity.this, MainActivity.class);
                intent.putExtra("alerta","0");
                startActivity(intent);
                finish();
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here so it goes to MainActivity with the same extra, not to whatever
        // screen came before.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Intent intent = new Intent(FavoritosActivity.this, MainActivity.class);
            intent.putExtra("alerta","0");
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
