/*
 * Shows the alerts list. On start it fetches alerts from the server when a connection exists,
 * stores them in the local table and lists them; when offline it lists the stored copy instead.
 * The login row read in onCreateView supplies the token and id for every fetch, and a swipe
 * repeats the fetch. The list adapter and the click handler share cursorList, so whichever path
 * set it last decides what a tap opens. An analytics event is sent each time the screen resumes.
 */
package com.mivador.taxinettaxista.alerta.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mivador.taxinettaxista.R;
import com.mivador.taxinettaxista.alerta.activity.AlertaDetalle;
import com.mivador.taxinettaxista.alerta.adapter.AdapterAlerta;
import com.mivador.taxinettaxista.alerta.db.DBAlerta;
import com.mivador.taxinettaxista.alerta.db.DaoAccessAlerta;
import com.mivador.taxinettaxista.alerta.ws.GET_Alerta;
import com.mivador.taxinettaxista.login.activity.LoginActivity;
import com.mivador.taxinettaxista.util.AnalyticsApplication;
import com.mivador.taxinettaxista.util.Conect;

import java.util.Vector;

public class AlertaFragment extends Fragment {


    AdapterAlerta adapterAlerta;
    DaoAccessAlerta daoAccessAlerta;
    Cursor cursor;
    Cursor cursorList;
    public Vector<String> IDS = new Vector<>();
    ListView listalerta;
    int var = 1;
    String token;
    TextView textDia;
    Conect conect;
    private ProgressDialog loading;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    String id_a;

    public Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        // The tracker comes from the application object, so the application must be an
        // AnalyticsApplication or the cast fails.
        mTracker = application.getDefaultTracker();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The screen name is set before the event so that the event is reported under this screen.
        mTracker.setScreenName("Pantalla Alertas");
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Inicio")
                .setAction("Alertas")
                .build());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_alerta, container,
                false);

        listalerta = (ListView) rootView.findViewById(R.id.listalerta);

        daoAccessAlerta = new DaoAccessAlerta();
        // The database is opened here, before onStart runs, so it and the token are ready when
        // onStart starts the first fetch.
        daoAccessAlerta.Instantiate(getActivity());

        // Needs at least one stored registro row: the token is read from its column 7 and the id
        // from column 0.
        cursor = daoAccessAlerta.GetAllRegistro();
        cursor.moveToFirst();
        token = cursor.getString(7);
        id_a = cursor.getString(0);

        textDia = (TextView) rootView.findViewById(R.id.textDia);


        // Retrieve the SwipeRefreshLayout
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.verdeb);

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {


                        // Mode 2 skips the progress dialog, since the swipe indicator already
                        // shows the refresh; onPostExecute stops that indicator.
                        new AlertaTask(2, token, id_a).execute();
                    }

                }
        );

        listalerta.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {

                Intent intent = new Intent(getActivity(), AlertaDetalle.class);
                // cursorList is the same cursor the adapter reads, so its position is set here
                // before columns 0, 7, 8 and 9 (idalerta, idafiliado, nombre, telefono) are read.
                cursorList.moveToPosition(position);
                intent.putExtra("id", cursorList.getString(0));
                intent.putExtra("idafiliado", cursorList.getString(7));
                intent.putExtra("nombre", cursorList.getString(8));
                intent.putExtra("telefono", cursorList.getString(9));

                startActivity(intent);

            }
        });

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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        conect = new Conect();
        // Runs on each start, so returning to the screen fetches again; when offline it falls back
        // to the stored alerts.
        if (conect.verificaConexion(getActivity())) {
            new AlertaTask(1, token, id_a).execute();
        } else {
            TraerdeBase(1);
        }

    }


    public void TraerdeBase(int sel) {

        // Loads the stored alerts in descending hora_fecha order and binds them to the list; an
        // empty table gives an empty list.
        cursorList = daoAccessAlerta.GetAllAlerta();

        Log.i("valorcurosr", cursor.getCount() + "");

        if (cursorList.getCount() == 0) {
            Log.e("", "Cursor 0");
            adapterAlerta = new AdapterAlerta(getActivity(), cursorList);
            listalerta.setAdapter(adapterAlerta);

        } else {

            // Walks every row to collect the ids. For example, with three rows IDS gains three ids
            // and the cursor is left on row 2, which the log lines below then read.
            for (int i = 0; i < cursorList.getCount(); i++) {
                cursorList.moveToPosition(i);
                Log.i("valor", "..." + cursorList.getString(0));
                IDS.addElement(cursorList.getString(0));

            }


            Log.i("id", "------" + cursorList.getString(0));
            Log.i("val", "------" + cursorList.getString(1));
            Log.i("val", "------" + cursorList.getString(2));
            Log.i("val", "------" + cursorList.getString(6));


            adapterAlerta = new AdapterAlerta(getActivity(), cursorList);
            listalerta.setAdapter(adapterAlerta);


        }
    }

    /**
     * Fetches alerts off the main thread and updates the screen afterwards. valor 1 is the first
     * load, with a blocking dialog; valor 2 is a swipe refresh. error carries the outcome from
     * doInBackground to onPostExecute.
     */
    public class AlertaTask extends AsyncTask<Void, Void, Void> {

        int error;
        String id_a;
        Cursor cursorregistro;
        GET_Alerta getAlerta;
        int valor;
        String token;

        public AlertaTask(int valor, String token, String id_a) {

            this.valor = valor;
            this.token = token;
            this.id_a = id_a;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the fetch. The catch keeps a failure here, such as
            // getResources on a detached fragment, from stopping the task.
            try {
                if (valor == 1) {
                    loading = new ProgressDialog(getActivity());
                    loading.setMessage(getResources().getString(R.string.cargando));
                    loading.setCancelable(false);
                    loading.show();
                }
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {

                cursorregistro = daoAccessAlerta.GetAllRegistro();

                // The result code and the parallel lists of GET_Alerta are read after
                // construction, and the code is kept in error.
                getAlerta = new GET_Alerta(getActivity(), token, id_a);
                error = getAlerta.result;
                // Stored alerts are replaced only when the server answered with its list (0) or
                // with none (1); a failed fetch keeps the offline copy.
                if (error != 0 && error != 1) {
                    return null;
                }
                // Deleting before inserting makes the table an exact copy of the fetched list, so
                // a result with no entries leaves the table empty.
                daoAccessAlerta.alertaDao.deleteAll();


                // The loop length comes from idcarrera, so every other list must hold at least as
                // many entries; a shorter list throws and ends in code 15.
                for (int i = 0; i < getAlerta.idcarrera.size(); i++) {

                    DBAlerta dbalerta = new DBAlerta(getAlerta.idalerta.get(i), getAlerta.hora_fecha.get(i), getAlerta.latitud.get(i), getAlerta.longitud.get(i), getAlerta.idcarrera.get(i), getAlerta.idusuario_app.get(i), getAlerta.estado.get(i), getAlerta.idafiliado.get(i), getAlerta.nombre.get(i), getAlerta.telefono.get(i));
                    daoAccessAlerta.alertaDao.insert(dbalerta);
                }


            } catch (Exception e) {
                // Any failure, including an insert error, becomes code 15, which onPostExecute
                // treats like any other unlisted code.
                error = 15;
            }


            return null;

        }



        @Override
        protected void onPostExecute(Void result) {

            // The user left the screen while the fetch ran: there is no list to fill.
            if (getActivity() == null) {
                return;
            }
            // Only code 0 rebinds the list from the refreshed table. Code 7 clears the registro
            // rows, opens login and finishes this activity.
            if (error == 0) {
                cursorList = daoAccessAlerta.GetAllAlerta();
                adapterAlerta = new AdapterAlerta(getActivity(), cursorList);
                listalerta.setAdapter(adapterAlerta);
                if (loading != null) loading.dismiss();
            } else if (error == 1) {

                if (loading != null) loading.dismiss();
            } else if (error == 7) {

                daoAccessAlerta.registroDao.deleteAll();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivity(intent);
                getActivity().finish();
            } else {
                if (loading != null) loading.dismiss();
            }

            // The first load closes its dialog here, and a swipe refresh stops its spinner.
            if (valor == 1) {
                loading.dismiss();
            } else {
                mSwipeRefreshLayout.setRefreshing(false);
            }

        }

    }






}
