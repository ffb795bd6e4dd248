/*
 * Shows the logged-in user's bonus for the month. onCreateView reads the session token (column 7)
 * and id (column 0) from the first row of the local user table. onStart then starts PutDataTask
 * with them, so the fragment lifecycle order guarantees both are set before use. The task shows a
 * non-cancelable dialog, runs GET_Bonificacion on a worker thread and, back on the UI thread,
 * fills the month and amount labels on result 0. On result 7 it clears the local user table and
 * opens the login screen.
 */
package com.mivador.taxinettaxista.bonificacion.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mivador.taxinettaxista.R;
import com.mivador.taxinettaxista.bonificacion.ws.GET_Bonificacion;
import com.mivador.taxinettaxista.login.activity.LoginActivity;
import com.mivador.taxinettaxista.perfil.db.DaoAccessUsuario;
import com.mivador.taxinettaxista.util.AnalyticsApplication;

public class BonificacionFragment extends Fragment {

    TextView mes,bonificacion;

    String token,id_a;
    private Cursor cursor;
    DaoAccessUsuario daoAccessUsuario;

    public Tracker mTracker;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        // The tracker is fetched here because onResume, which always runs after onCreate, sends a
        // hit through it.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume sends one event hit under this screen name; the tracker is then fetched
        // again from the application.
        mTracker.setScreenName("Pantalla Bonificacion");
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Inicio")
                .setAction("Bonificacion")
                .build());

        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView= inflater.inflate(R.layout.fragment_bonificacion, container, false);

        daoAccessUsuario= new DaoAccessUsuario();
        daoAccessUsuario.Instantiate(getActivity());

        // The code expects at least one stored user. On an empty table moveToFirst returns false
        // and the getString calls that follow throw.
        cursor=daoAccessUsuario.GetAllRegistro();
        cursor.moveToFirst();

        token=cursor.getString(7);
        id_a=cursor.getString(0);
        cursor.close();


        // Logs the affiliate id, not the token, under the tag "token".
        Log.i("token",id_a);

        mes=(TextView)rootView.findViewById(R.id.mes);
        bonificacion=(TextView)rootView.findViewById(R.id.bonificacion);

        return rootView;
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
        super.onStart();

        // A new task runs on every start, so coming back to the fragment fetches the bonus again
        // and shows the dialog again.
        new PutDataTask(token,id_a).execute();
    }



    private class PutDataTask extends AsyncTask<Void, Void, Void> {

        int resultado;
        String token,id_a;
        private ProgressDialog loading;
        GET_Bonificacion get;
        /**
         * Captured on the UI thread when the task is built. doInBackground and onPostExecute use
         * this reference rather than calling getActivity later.
         */
        Activity activity = getActivity();

        public PutDataTask(String token, String id_a){
            this.token=token;
            this.id_a=id_a;
        }

        // can use UI thread
        @Override
        protected void onPreExecute() {
            try{
                loading = new ProgressDialog(getActivity());
                loading.setMessage("Cargando");
                loading.setCancelable(false);
                loading.show();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        // automatically done on worker thread (separate from UI thread)
        @Override
        protected Void doInBackground(final Void... args) {

            // get.result is read straight after construction with no other call, so its outcome is
            // taken as ready once the constructor returns.
            get = new GET_Bonificacion(activity,token,id_a);

            resultado=get.result;

            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            // Only 0 and 7 change anything; every other code leaves the labels as inflated. On 0
            // the label reads "Bonos mes de " followed by the month and year, and the amount is
            // prefixed with "Bs. ".
            if(resultado==0){
                mes.setText("Bonos mes de "+get.mes+" "+get.anio);
                bonificacion.setText("Bs. "+get.bonificacion);

            }else if(resultado==1){

            }else if(resultado==2){

            }else if(resultado==3){

            }else if(resultado==4){

            }else if(resultado==5){

            }else if(resultado==6){

            }else if(resultado==7){
                // Clearing the stored user before opening login means the next screen that reads
                // the table finds no session.
                daoAccessUsuario.registroDao.deleteAll();
                Intent a = new Intent(activity, LoginActivity.class);
                activity.startActivity(a);
                activity.finish();

            }else if(resultado==8){



            }else if(resultado==9){



            }else if(resultado==10){



            }else if(resultado==15){

            }


            // If the dialog failed to show in onPreExecute, loading may be null here.
            loading.dismiss();
        }

    }





}
