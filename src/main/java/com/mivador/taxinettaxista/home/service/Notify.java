/*
 * Polls the server every ten seconds while the stored state row is not "1", sending the current
 * position and merging the returned ride requests into the local table. onCreate loads the token,
 * user id and transport category from the first user row. onStart checks the state row and starts
 * mStatusChecker on a Handler. Each tick launches a PutDataTask: it reads the GPS on the main
 * thread, sends the request in the background, then acts on the reply code in onPostExecute. That
 * means stopping the loop and opening FavoritosActivity when favourites are flagged, or storing
 * unseen requests, opening MainActivity and notifying once per new request. Writing "1" to the
 * state row on the favourites path also keeps later starts from polling.
 */
package com.mivador.taxinettaxista.home.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.util.Log;

import com.mivador.taxinettaxista.Main.activity.MainActivity;
import com.mivador.taxinettaxista.R;
import com.mivador.taxinettaxista.favoritos.activity.FavoritosActivity;
import com.mivador.taxinettaxista.home.bd.DBPeticion;
import com.mivador.taxinettaxista.home.bd.DBPeticionDao;
import com.mivador.taxinettaxista.home.ws.PUT_Peticion;
import com.mivador.taxinettaxista.perfil.db.DaoAccessUsuario;
import com.mivador.taxinettaxista.util.GPSTracker;

import java.util.Timer;
import java.util.TimerTask;

public class Notify extends Service {


    public static final String
            TAG = "MyServiceTag";

    DaoAccessUsuario daoAccessUsuario;
    /**
     * Delay in milliseconds before the next round is posted. The delay does not wait for the
     * previous round's reply.
     */
    private int mInterval = 10000;
    private Handler mHandler;
    CountDownTimer timer;
    GPSTracker gpstracker;
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    String lat, lon;
    private Cursor cursor, cursor2;
    String token,id_a,idcategoria_transporte;

    /**
     * Set true in onStart and false in onDestroy. Being public and static, other code can read it
     * without binding to the service.
     */
    public static Boolean serviceRunning = false;


    /**
     * Binding is not supported; the service does its work only when started.
     */
    @Nullable
    @Override 
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override 
    public void onCreate() {
        // The DAO must exist before onStart, which reads the state row through it and relies on
        // cursor having been set here.
        daoAccessUsuario = new DaoAccessUsuario();
        daoAccessUsuario.Instantiate(this);
        // The cursor stays open as a field, and onStart checks its row count again. With no user
        // row, token and ids stay null and polling never starts.
        cursor = daoAccessUsuario.GetAllRegistro();
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            // Columns 7, 0 and 12 of the first user row give the token, the user id and the
            // transport category that every request round sends.
            token = cursor.getString(7);
            id_a    = cursor.getString(0);
            idcategoria_transporte = cursor.getString(12);
        }
    }

    @Override 
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // The default implementation passes the start on to onStart, where the work happens.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        serviceRunning=true;
        Log.i("Servicio---","Servicio ---------");
        gpstracker = new GPSTracker(Notify.this);
        // At least one state row is expected, since getString(0) follows moveToFirst without a
        // check.
        cursor2 = daoAccessUsuario.GetEstado();
        cursor2.moveToFirst();
        Log.i("cursor2.getString(0)",""+cursor2.getString(0));
        // With a state of "1" no polling starts, and the service stays idle until stopped.
        if(!cursor2.getString(0).equals("1")){
            if (gpstracker != null){

                lat = "" + gpstracker.getLatitude();
                lon = "" + gpstracker.getLongitude();

                // Without a user row there is no token or id to send, so the loop is not started.
                if (cursor.getCount() != 0) {
                    mHandler = new Handler();
                    // Runs the first round at once on this thread; the runnable then reschedules
                    // itself on mHandler.
                    mStatusChecker.run();
                }

            } else {
                gpstracker.showSettingsAlert();
            }
        }

    }


    @Override
    public void onDestroy() {
        // Removing pending callbacks ends the loop. A PutDataTask already sent still runs its
        // onPostExecute.
        if (mHandler != null) mHandler.removeCallbacks(mStatusChecker);
        serviceRunning = false;
    }




    /* Sends the position to the server and reschedules itself every mInterval ms */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                // The credentials are copied into the task at launch, so each round sends the
                // values loaded in onCreate.
                new PutDataTask(token,id_a,idcategoria_transporte).execute();
            } finally {
                // Rescheduling sits in finally so the loop continues even if launching the task
                // throws. Only removeCallbacks stops it.
                mHandler.postDelayed(mStatusChecker, mInterval);
            }
        }
    };


    private class PutDataTask extends AsyncTask<Void, Void, Void> {
        /**
         * Reply code from TN_put. Only 0 and 1 lead to any action; every other code leaves the
         * loop ticking with no other effect.
         */
        int resultado;
        String lat, lon, token,id_a,idcategoria_transporte;
        // Each round keeps its own state row and reply, so an overlapping round cannot swap them.
        Cursor cursor1;
        PUT_Peticion put;


        public PutDataTask(String token,String id_a,String idcategoria_transporte){
            this.token = token;
            this.id_a = id_a;
            this.idcategoria_transporte = idcategoria_transporte;
        }

        @Override
        protected void onPreExecute() {
            try{
                // The GPS is read on the main thread before the request. If it throws, lat and lon
                // stay null and the request is built with them as they are.
                lat = "" + gpstracker.getLatitude();
                lon = "" + gpstracker.getLongitude();

            }catch (Exception ex){ex.printStackTrace();}
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The state row is read before the request, so a change written while the request is
            // in flight is not seen by this round.
            cursor1 = daoAccessUsuario.GetEstado();
            cursor1.moveToFirst();
            put = new PUT_Peticion(token,id_a,lon,lat,idcategoria_transporte);
            // TN_put fills the reply lists on put. onPostExecute reads each list with the same
            // index k as id.
            resultado = put.TN_put(Notify.this);


            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            /* validaciones */
            if(resultado ==  0) {
                try{
                    // The state row read before the request equal to "1" (busy) ends polling without
                    // touching the reply.
                    if(cursor1.getString(0).equals("1")){
                        Log.i("paso","paso");
                        mHandler.removeCallbacks(mStatusChecker);
                    }else {
                        // When favourites are flagged, the state row is set to "1" and the loop
                        // stopped. FavoritosActivity is then opened from the service, which needs
                        // FLAG_ACTIVITY_NEW_TASK.
                        if (put.peticiones_favorito.equals("1")) {
                            daoAccessUsuario.UpdateDatosEstado("1");
                            Log.i("GUARDO**********", "GUARDO**********");
                            if (mHandler != null) mHandler.removeCallbacks(mStatusChecker);

                            Intent i = new Intent(Notify.this, FavoritosActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        } else {
                            if (put.id.size() != 0) {
                                // When the server lists more ids than are stored, every unstored
                                // id is inserted and announced and nothing is deleted. Example: 2
                                // stored, server lists 3 with one new → one insert, one
                                // notification.
                                if (put.id.size() > daoAccessUsuario.peticionDao.count()) {
                                    for (int k = 0; k < put.id.size(); k++) {
                                        // GetPeticionID returning 0 marks an id not stored yet.
                                        // Stored ids are skipped, so each request is announced
                                        // once.
                                        int cantidad = daoAccessUsuario.GetPeticionID(put.id.get(k));
                                        if (cantidad == 0) {
                                            DBPeticion new_peticion = new DBPeticion(put.id.get(k),put.id.get(k),put.id_u.get(k),put.direccion.get(k),
                                                    put.latitud.get(k), put.longitud.get(k), put.referencia.get(k), put.nombre.get(k),
                                                    put.apellido.get(k), put.delivery.get(k), put.distancia.get(k), put .tipo.get(k), put.telefono.get(k), put.ac.get(k));
                                            daoAccessUsuario.peticionDao.insert(new_peticion);
                                            // Each new request opens MainActivity directly and
                                            // also posts a notification that reopens it.
                                            Intent intent = new Intent(Notify.this, MainActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                            // Request code 0 with FLAG_UPDATE_CURRENT means every
                                            // notification here shares one PendingIntent.
                                            PendingIntent pIntent = PendingIntent.getActivity(Notify.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                            Notification notification;
                                            notification = new Notification.Builder(Notify.this)
                                                    .setSmallIcon(R.mipmap.ic_stat_push_icon)
                                                    .setSound(Uri.parse("android.resource://" + Notify.this.getPackageName() + "/" + R.raw.taxi_taxi))
                                                    .setWhen(System.currentTimeMillis())
                                                    .setContentTitle("TaxiNet")
                                                    .setContentText("!Tienes una nueva carrera¡")
                                                    .setContentIntent(pIntent)
                                                    .getNotification();
                                            notification.flags |= Notification.FLAG_AUTO_CANCEL;
                                            notification.defaults |= Notification.DEFAULT_VIBRATE;
                                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                            // The request id, parsed as an int, is the
                                            // notification id, so distinct requests get distinct
                                            // notifications. A non-numeric id throws
                                            // NumberFormatException, which the catch below logs,
                                            // and the loop over ids ends at that id.
                                            notificationManager.notify(Integer.parseInt(put.id.get(k)), notification);
                                            System.out.println("put Notificacion  " + put.id.get(k));
                                            final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                                            // The screen is woken and held for 5000 ms. The Timer
                                            // thread releases the lock, and each new request gets
                                            // its own lock and Timer.
                                            final PowerManager.WakeLock mWakelock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "GCM_PUSH");
                                            mWakelock.acquire();
                                            Timer timer = new Timer();
                                            timer.schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    mWakelock.release();
                                                }
                                            }, 5000);
                                        }
                                    }
                                } else if (put.id.size() <= daoAccessUsuario.peticionDao.count()) {
                                    for (int k = 0; k < put.id.size(); k++) {
                                        int cantidad = daoAccessUsuario.GetPeticionID(put.id.get(k));
                                        if (cantidad == 0) {
                                            // Drops the stored requests the server no longer lists;
                                            // the listed ones, new or not, stay.
                                            daoAccessUsuario.peticionDao.queryBuilder().where(DBPeticionDao.Properties.id.notIn(put.id)).buildDelete().executeDeleteWithoutDetachingEntities();
                                            DBPeticion new_peticion = new DBPeticion(put.id.get(k), put.id.get(k), put.id_u.get(k), put.direccion.get(k),
                                                    put.latitud.get(k), put.longitud.get(k), put.referencia.get(k), put.nombre.get(k),
                                                    put.apellido.get(k), put.delivery.get(k), put.distancia.get(k), put.tipo.get(k), put.telefono.get(k), put.ac.get(k));
                                            daoAccessUsuario.peticionDao.insert(new_peticion);
                                            Intent intent = new Intent(Notify.this, MainActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                            PendingIntent pIntent = PendingIntent.getActivity(Notify.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                            Notification notification;
                                            notification = new Notification.Builder(Notify.this)
                                                    .setSmallIcon(R.mipmap.ic_stat_push_icon)
                                                    .setWhen(System.currentTimeMillis())
                                                    .setContentTitle("TaxiNet")
                                                    .setContentText("!Tienes una nueva carrera¡")
                                                    .setContentIntent(pIntent)
                                                    .setSound(Uri.parse("android.resource://" + Notify.this.getPackageName() + "/" + R.raw.taxi_taxi))
                                                    .getNotification();
                                            notification.flags |= Notification.FLAG_AUTO_CANCEL;
                                            notification.defaults |= Notification.DEFAULT_VIBRATE;
                                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                            notificationManager.notify(Integer.parseInt(put.id.get(k)), notification);
                                            System.out.println("put Notificacion  " + put.id.get(k));
                                            final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                                            final PowerManager.WakeLock mWakelock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "GCM_PUSH");
                                            mWakelock.acquire();
                                            Timer timer = new Timer();
                                            timer.schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    mWakelock.release();
                                                }
                                            }, 5000);
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
                catch (Exception ex){
                    // A failure in this branch, such as a null list or a parse error, is only
                    // logged. Polling continues unless it was already stopped above.
                    Log.i("e",""+ex);
                }
            }
            else if(resultado == 1) {
                try{
                    // Code 1 only checks the favourites flag; the request lists are not read.
                    if (put.peticiones_favorito.equals("1")) {
                        daoAccessUsuario.UpdateDatosEstado("1");
                        Log.i("GUARDO**********", "GUARDO**********");
                        if (mHandler != null) mHandler.removeCallbacks(mStatusChecker);

                        Intent i = new Intent(Notify.this, FavoritosActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                }
                catch (Exception ex){
                    Log.i("e",""+ex);
                }
            }
            else if(resultado == 2) {


            }
            else if(resultado == 7){

            }
            else if(resultado == 8){

            }

            else if(resultado == 15) {


            }
            // The state cursor is closed for every reply code, after the branches that read it.
            cursor1.close();
        }
    }
}
