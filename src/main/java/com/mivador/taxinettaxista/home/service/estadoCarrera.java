/*
 * Posts the current position to the server every ten seconds while a trip runs and reacts to the
 * reply. The trip extras (alerta, token, id_a, id_car, tipo) are copied into fields on bind and on
 * each start. onStart begins mStatusChecker on a Handler, and each tick launches a PostDataTask
 * with a snapshot of those fields. The task reads the GPS and posts in the background. Then, on
 * the main thread, for reply codes 10, 11, 12 and 15 it opens ActivityMapaCamino, posts a
 * notification keyed by the trip id and wakes the screen for five seconds. No reply stops the
 * loop; only onDestroy does.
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
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.util.Log;

import com.mivador.taxinettaxista.R;
import com.mivador.taxinettaxista.home.activity.ActivityMapaCamino;
import com.mivador.taxinettaxista.home.ws.POST_EnviarUbicacion;
import com.mivador.taxinettaxista.home.ws.PUT_Peticion;
import com.mivador.taxinettaxista.perfil.db.DaoAccessUsuario;
import com.mivador.taxinettaxista.util.GPSTracker;

import java.util.Timer;
import java.util.TimerTask;

public class estadoCarrera extends Service {


    public static final String
            TAG = "MyServiceTag";

    DaoAccessUsuario daoAccessUsuario;
    /**
     * 10000 ms between rounds. A round is launched without waiting for the previous reply.
     */
    private int mInterval = 10000;
    private Handler mHandler;
    CountDownTimer timer;
    GPSTracker gpstracker;
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    /**
     * Trip fields are overwritten on every bind or start. A round copies them when it is launched,
     * and its notification uses that copy of id_car.
     */
    String lat, lon,nombre,token,id_a,id_car,tipo;
    private Cursor cursor, cursor1,cursor2;
    PUT_Peticion put;
    POST_EnviarUbicacion enviar;

    /**
     * Set true in onStart once the extras are read, and false in onDestroy.
     */
    public static Boolean serviceRunning = false;


    @Nullable
    @Override 
    public IBinder onBind(Intent intent) {
        // Binding is not supported, but a bind still refreshes the trip fields from its extras.
        // Any failure, such as missing extras, is ignored.
        try {

            Bundle extras = intent.getExtras();
            nombre = (String) extras.get("alerta");
            token  = (String) extras.get("token");
            id_a   = (String)extras.get("id_a");
            id_car = (String)extras.get("id_car");
            tipo   = (String)extras.get("tipo");


        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Nothing to set up; the trip fields stay null until a bind or start supplies extras.
     */
    @Override 
    public void onCreate() {

    }

    @Override 
    public int onStartCommand(final Intent intent, final int flags, final int startId) {

        // Failures are ignored here because the default onStartCommand below calls onStart.
        // onStart reads the same extras again and stops the service when they are missing.
        try {
            Bundle extras = intent.getExtras();
            nombre = (String) extras.get("alerta");
            token  = (String) extras.get("token");
            id_a   = (String)extras.get("id_a");
            id_car = (String)extras.get("id_car");
            tipo   = (String)extras.get("tipo");

        } catch (Exception ex) {
        }
        // The default implementation passes the start on to onStart.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {

        try {
            Bundle extras = intent.getExtras();
            nombre = (String) extras.get("alerta");
            token  = (String) extras.get("token");
            id_a    = (String)extras.get("id_a");
            id_car  = (String)extras.get("id_car");
            tipo  = (String)extras.get("tipo");

        } catch (Exception ex) {
            // Without the trip extras (a null intent on a restart, or no extras) there is nothing
            // to post, so the service stops instead.
            stopSelf(startId);
            return;
        }
        // Set only after the extras were read, so a start without them never marks the service as
        // running.
        serviceRunning=true;
        Log.i("Servicio---","Servicio ---------");
        // A fresh tracker is built on every start. Each later round reads whichever tracker the
        // field holds when it runs.
        gpstracker = new GPSTracker(estadoCarrera.this);
        // One loop per service: a later start only refreshes the extras the next post reads.
        if (mHandler == null) {
            mHandler = new Handler();
            mStatusChecker.run();
        }
    }


    @Override
    public void onDestroy() {
        // Removing pending callbacks ends the loop. A round already sent still runs its
        // onPostExecute, which may open the map and notify.
        if (mHandler != null) mHandler.removeCallbacks(mStatusChecker);
        serviceRunning = false;
    }




    /* Sends the position to the server and reschedules itself every mInterval ms */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                // The trip fields are copied into the task now, so a later start changes only the
                // rounds launched after it.
                new PostDataTask(token,id_a,id_car,tipo).execute();
            } finally {
                // Rescheduling sits in finally so the loop continues even if launching the task
                // throws.
                mHandler.postDelayed(mStatusChecker, mInterval);
            }
        }
    };


    private class PostDataTask extends AsyncTask<Void, Void, Void> {
        /**
         * Reply code from TN_POST. Only 10, 11, 12 and 15 lead to any action; other codes leave
         * the loop ticking.
         */
        int resultado;
        String lat, lon, token, id_a, tipo, id_car;


        public PostDataTask(String token, String id_a, String id_car, String tipo){
            this.token = token;
            this.id_a = id_a;
            this.id_car = id_car;
            this.tipo   = tipo;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            System.out.println("SERVICIOS EN BACGROUDN EStado Carrera");

            // The GPS is read on the background thread just before the post, so each post carries
            // the position at send time.
            double gpsLatitude = gpstracker.getLatitude();
            double gpsLongitude = gpstracker.getLongitude();
            lat = "" + gpsLatitude;
            lon = "" + gpsLongitude;
            enviar = new POST_EnviarUbicacion(token,id_a,id_car,lat,lon,tipo);
            // Sends the snapshot's token, ids and tipo with the fresh coordinates. The returned
            // code decides onPostExecute's branch.
            resultado = enviar.TN_POST(estadoCarrera.this);

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
                // Codes 10, 11, 12 and 15 get the same response. Each opens ActivityMapaCamino
                // from the service with FLAG_ACTIVITY_NEW_TASK, notifies that the user cancelled
                // the trip, and wakes the screen.
                if(resultado ==  10) {
                    Intent intent = new Intent(estadoCarrera.this, ActivityMapaCamino.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // Request code 0 with FLAG_UPDATE_CURRENT means every notification from this
                    // service reuses one PendingIntent.
                    PendingIntent pIntent = PendingIntent.getActivity(estadoCarrera.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    Notification notification;
                    notification = new Notification.Builder(estadoCarrera.this)
                            .setSmallIcon(R.mipmap.ic_stat_push_icon)
                            .setSound(Uri.parse("android.resource://" + estadoCarrera.this.getPackageName() + "/" + R.raw.taxi_taxi))
                            .setWhen(System.currentTimeMillis())
                            .setContentTitle("TaxiNet")
                            .setContentText("!Usuario Cancela la Carrera¡")
                            .setContentIntent(pIntent)
                            .getNotification();
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // The task's id_car, parsed as an int, is the notification id, so it must be
                    // numeric. Repeated codes for one trip replace the same notification. Example:
                    // id_car "42" → notification 42 on every matching round.
                    notificationManager.notify(Integer.parseInt(id_car), notification);
                    final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on. The Timer
                    // releases the lock after 5000 ms on its own thread.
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

                else if(resultado == 11) {
                    Intent intent = new Intent(estadoCarrera.this, ActivityMapaCamino.class );
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    PendingIntent pIntent = PendingIntent.getActivity(estadoCarrera.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    Notification notification;
                    notification = new Notification.Builder(estadoCarrera.this)
                            .setSmallIcon(R.mipmap.ic_stat_push_icon)
                            .setSound(Uri.parse("android.resource://" + estadoCarrera.this.getPackageName() + "/" + R.raw.taxi_taxi))
                            .setWhen(System.currentTimeMillis())
                            .setContentTitle("TaxiNet")
                            .setContentText("!Usuario Cancela la Carrera¡")
                            .setContentIntent(pIntent)
                            .getNotification();
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(Integer.parseInt(id_car), notification);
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

                else if(resultado == 12) {
                    Intent intent = new Intent(estadoCarrera.this, ActivityMapaCamino.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    PendingIntent pIntent = PendingIntent.getActivity(estadoCarrera.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    Notification notification;
                    notification = new Notification.Builder(estadoCarrera.this)
                            .setSmallIcon(R.mipmap.ic_stat_push_icon)
                            .setSound(Uri.parse("android.resource://" + estadoCarrera.this.getPackageName() + "/" + R.raw.taxi_taxi))
                            .setWhen(System.currentTimeMillis())
                            .setContentTitle("TaxiNet")
                            .setContentText("!Usuario Cancela la Carrera¡")
                            .setContentIntent(pIntent)
                            .getNotification();
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(Integer.parseInt(id_car), notification);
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
                else if(resultado == 15) {
                    Intent intent = new Intent(estadoCarrera.this, ActivityMapaCamino.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    PendingIntent pIntent = PendingIntent.getActivity(estadoCarrera.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    Notification notification;
                    notification = new Notification.Builder(estadoCarrera.this)
                            .setSmallIcon(R.mipmap.ic_stat_push_icon)
                            .setSound(Uri.parse("android.resource://" + estadoCarrera.this.getPackageName() + "/" + R.raw.taxi_taxi))
                            .setWhen(System.currentTimeMillis())
                            .setContentTitle("TaxiNet")
                            .setContentText("!Usuario Cancela la Carrera¡")
                            .setContentIntent(pIntent)
                            .getNotification();
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(Integer.parseInt(id_car), notification);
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
