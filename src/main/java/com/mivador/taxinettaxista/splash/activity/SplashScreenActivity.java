/*
 * Shows the splash layout, makes sure push-message registration runs and the estado table has a
 * row, then routes the user after a two-second timer. onCreate opens the database through
 * DaoAccessSplash and keeps the registro cursor in a field. The timer task later passes that
 * cursor to VerifyUserData, which opens the login screen when there are no registro rows, the map
 * screen when the camino table has rows, and the main screen otherwise. VerifyUserData closes the
 * cursor, and onDestroy cancels the timer so routing does not start after the splash is gone.
 */
package com.mivador.taxinettaxista.splash.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.analytics.Tracker;
import com.mivador.taxinettaxista.Main.activity.MainActivity;
import com.mivador.taxinettaxista.R;
import com.mivador.taxinettaxista.home.activity.ActivityMapaCamino;
import com.mivador.taxinettaxista.home.bd.DBEstado;
import com.mivador.taxinettaxista.login.activity.LoginActivity;
import com.mivador.taxinettaxista.splash.db.DaoAccessSplash;
import com.mivador.taxinettaxista.util.AnalyticsApplication;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.TimerTask;

public class SplashScreenActivity extends ActionBarActivity{

    // Splash screen timer
    private long SPLASH_TIME_OUT;

    private String regId;
    private static final String TAG = "Analitycs";
    public Tracker mTracker;
    public String alertaRecibida="0";

    public String name = "splashActivityTaxista";
    DaoAccessSplash daoAccessSplash;
    /**
     * Holds the registro rows opened in onCreate; it stays open until the timer task hands it to
     * VerifyUserData, which closes it.
     */
    Cursor cursor;
    Cursor cursor1;
    Cursor cursor2;
    /**
     * Kept in a field so onDestroy can cancel the pending task.
     */
    Timer timer;

    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before the timer is scheduled below; Timer.schedule reads it as milliseconds.
        SPLASH_TIME_OUT = 2000;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        // The device and manifest checks run before the stored registration id is read. register
        // is called in both branches, so the id only decides which message is logged.
        GCMRegistrar.checkDevice(this);
        GCMRegistrar.checkManifest(this);
        regId = GCMRegistrar.getRegistrationId(this);
        if(regId.equals("")||regId==null){
            Log.e("","TOKEN NULLO O 0");
            GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
        }else
        {
            Log.e("","Registrado");
            GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
        }

        //Instanciamos el DaoAccessSplash
        daoAccessSplash = new DaoAccessSplash();
        //Instanciamos el DaoMaster y Session
        daoAccessSplash.Instantiate(this);
        //Obtenemos el cursor de la BD
        cursor = daoAccessSplash.GetAllRegistro();
        cursor1 = daoAccessSplash.GetEstado();

        // An empty estado table gets a row with "0", so the table has at least one row once the
        // splash has run.
        if(cursor1.getCount()==0){
            DBEstado es = new DBEstado("0");
            daoAccessSplash.estadoDao.insert(es);
        }
        // Only the row count was needed here, so cursor1 is closed now, unlike cursor, which must
        // stay open for the timer task.
        cursor1.close();

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, not the UI thread, so startActivity and finish
                // are called from that thread.
                VerifyUserData(SplashScreenActivity.this,cursor);
            }
        };
        timer = new Timer();
        // One-shot schedule; onDestroy cancels it if the splash is closed before it runs.
        timer.schedule(task, SPLASH_TIME_OUT);

        try{
            // Any failure here is swallowed so that it cannot stop the routing, which is already
            // scheduled.
            printHashKey(this);
        }catch (Exception e){

        }

    }


    /**
     * Logs a Base64 SHA digest of each signing certificate of the named package. If that package
     * is not installed, NameNotFoundException is caught and nothing is logged.
     */
    public void printHashKey(Activity context) {
        try {
            PackageInfo info = context.getPackageManager().
                    getPackageInfo("com.gorbin.androidsocialnetworksextended.asne", PackageManager.GET_SIGNATURES);
            for (Signature signature: info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("HASH KEY:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }


    //Verificamos si hay datos del usuario
    public void VerifyUserData(Context context, Cursor cursor){
        //If para verificar si hay datos del usuario
        if(cursor.getCount()!=0){

            //Verificamos si hay registros en la tabla
            if(daoAccessSplash.caminoDao.count()==0){
                // Registro rows exist but the camino table is empty, so the main screen opens with
                // alerta set to "0".
                Intent i = new Intent(context,MainActivity.class);
                i.putExtra("alerta","0");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                //Cerrar esta activity
                finish();
            }else{
                // The first camino row is passed to the map screen; GetCamino has already moved
                // the cursor to that row. Columns are read by position, 0 through 18, so each
                // extra depends on the column order of the camino table.
                cursor2 = daoAccessSplash.GetCamino();
                Intent a = new Intent(context,ActivityMapaCamino.class);
                a.putExtra("token", cursor2.getString(1));
                a.putExtra("id_a", cursor2.getString(0));
                a.putExtra("id_u", cursor2.getString(2));
                a.putExtra("id_car", cursor2.getString(3));
                a.putExtra("latuser", cursor2.getString(4));
                a.putExtra("lonuser", cursor2.getString(5));
                a.putExtra("nombre", cursor2.getString(6));
                a.putExtra("apellido", cursor2.getString(7));
                a.putExtra("referencia", cursor2.getString(8));
                a.putExtra("tipo", cursor2.getString(9));
                a.putExtra("delivery", cursor2.getString(10));
                a.putExtra("telefono", cursor2.getString(11));
                a.putExtra("direccion", cursor2.getString(12));
                a.putExtra("latitud_final", cursor2.getString(13));
                a.putExtra("longitud_final", cursor2.getString(14));
                a.putExtra("direccion_final", cursor2.getString(15));
                a.putExtra("descripcion_final", cursor2.getString(16));
                a.putExtra("fecha_solicitud", cursor2.getString(17));
                a.putExtra("estado", cursor2.getString(18));
                // Closed only after all nineteen values have been copied into extras.
                cursor2.close();
                startActivity(a);
                //Cerrar esta activity
                finish();
            }
        }else{
            // No registro rows, so the user is sent to login.
            Intent i = new Intent(context, LoginActivity.class);
            startActivity(i);
            //Cerrar esta activity
            finish();
        }
        // Closing the cursor that was passed in means each cursor can be routed only once.
        cursor.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only logs the screen name; mTracker is obtained in onCreate but is not used here.
        Log.i(TAG, "Setting screen name: " + name);


    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer is always created in onCreate, so it is set here; cancel drops the task if it has
        // not run yet.
        timer.cancel();
    }




    /**
     * Another way to reach VerifyUserData: it shows progressBar, runs an empty background step,
     * then hides the bar and verifies on the UI thread using the activity's cursor field.
     */
    public class DataTask extends AsyncTask<Void,Void,Void> {

        Context context;
        public DataTask(Context context){
            this.context=context;
        }
        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            return  null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressBar.setVisibility(View.GONE);
            VerifyUserData(context,cursor);
            super.onPostExecute(aVoid);
        }


    }

}
