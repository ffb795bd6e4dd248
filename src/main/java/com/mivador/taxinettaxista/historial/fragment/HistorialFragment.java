/*
 * Shows service history records grouped by month and by estado, read from a local SQLite history
 * table that a background download refreshes. onCreateView reads the token and id from the first
 * stored registration row. onStart then either runs HistorialTask to replace the history from the
 * web service or, with no connection, lists the stored rows for the current selection. The options
 * menu and the swipe refresh call TraerdeBase, which queries the table and puts a new adapter on
 * the list; the task's onPostExecute does the same with selectedMes and selectedEstado once the
 * download ends. cursorList is shared by the listing and the item clicks, so a click reads the row
 * at the position the adapter shows.
 */
package com.mivador.taxinettaxista.historial.fragment;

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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mivador.taxinettaxista.R;
import com.mivador.taxinettaxista.historial.activity.HistorialDetalle;
import com.mivador.taxinettaxista.historial.adapter.AdapterHistorial;
import com.mivador.taxinettaxista.historial.db.DBHistorial;
import com.mivador.taxinettaxista.historial.db.DaoAccessHistorial;
import com.mivador.taxinettaxista.historial.ws.GET_Historial;
import com.mivador.taxinettaxista.login.activity.LoginActivity;
import com.mivador.taxinettaxista.util.AnalyticsApplication;
import com.mivador.taxinettaxista.util.Conect;

import java.util.Vector;

public class HistorialFragment extends Fragment
{
    /**
     * Connectivity helper, replaced with a new instance on each onStart and each swipe refresh.
     */
    Conect conect;
    /**
     * Only a task started with valor 1 creates this dialog. It is held by the fragment, not by the
     * task, so a later task sees the dialog of an earlier run.
     */
    private ProgressDialog loading;

    TextView textDia;
    /**
     * First row of the registration table; it supplies token and id_a and is not read again
     * afterwards.
     */
    Cursor cursor;
    /**
     * Rows currently on screen. The item click handler moves it to the clicked position, so it
     * must be the cursor the current adapter was built from.
     */
    Cursor cursorList;
    DaoAccessHistorial daoAccessHistorial;
    ListView listhistorica;
    /**
     * Column 0 of each listed row, in list order. TraerdeBase rebuilds it whenever the query
     * returns rows and leaves it unchanged when the query returns none.
     */
    public Vector<String> IDS=new Vector<String>();
    AdapterHistorial adapterHistorial;
    /**
     * Column 7 and column 0 of the first registration row. They are passed to every HistorialTask
     * and end up in the request path built by GET_Historial.
     */
    String token;
    String id_a;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Month index (1..5) and estado (5 done, 2 cancelled) last shown; the task's onPostExecute and
     * an offline onStart reload them so the list keeps the user's selection. "Canceladas" is month
     * 1 with estado 2.
     */
    int selectedMes = 1;
    int selectedEstado = 5;
    /**
     * Set in onCreate and used in onResume, which always runs after onCreate.
     */
    public Tracker mTracker;

    /*
         * Capturar el contexto principal de la aplicación donde se programó Google Analitys
         */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException unless the running application object is an
        // AnalyticsApplication.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
    }

    /**
     * Activar envío de evento a Google Analytics ingresar a pantalla
     */
    @Override
    public void onResume(){
        super.onResume();
        mTracker.setScreenName("Pantalla Historial");
        // Sends one event each time the screen returns to the foreground, not only on the first
        // display.
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Inicio").setAction("Historial").build());
    }

    public HistorialFragment()
    {

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_historial, container, false);

        listhistorica=(ListView)rootView.findViewById(R.id.listhistorica);

        daoAccessHistorial = new DaoAccessHistorial();
        daoAccessHistorial.Instantiate(getActivity());

        // Precondition: the registration table holds at least one row, because the token and id
        // are read from the first row without checking moveToFirst.
        cursor=daoAccessHistorial.GetAllRegistro();
        cursor.moveToFirst();
        token = cursor.getString(7);
        id_a = cursor.getString(0);

        textDia = (TextView)rootView.findViewById(R.id.textDia);


        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.activity_main_swipe_refresh_layout);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.verdeb);

        // A swipe starts a valor 2 task, so no dialog appears and onPostExecute stops the spinner
        // instead. The list is reset to month 1 completed rows at once from the local table. When
        // the download succeeds it is listed again with the same selection (1, 5).
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                conect=new Conect();
                new HistorialTask(2,token,id_a).execute();

                textDia.setText(getActivity().getResources().getString(R.string.mes1));
                selectedMes = 1;
                TraerdeBase(1,5);
            }
        });


        listhistorica.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                Intent i=new Intent(getActivity(), HistorialDetalle.class);
                // The list position equals the cursor position because the adapter is built on
                // this same cursor.
                cursorList.moveToPosition(position);
                i.putExtra("id",cursorList.getString(0));
                // Column 0 goes to HistorialDetalle as the id extra and column 9 as the direccion
                // extra.
                i.putExtra("direccion",cursorList.getString(9));
                startActivity(i);
            }
        });


        return rootView;
    }
    public void onAttach(Activity activity) {
        super.onAttach(activity);


    }

    public void onDetach() {
        super.onDetach();
    }

    /**
     * Activar el menú con las opciones para acceder a listar servicios históricos pesados desde el WS del mes seleccionado
     * @param savedInstanceState
     */

    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Without this call menu_mes is never inflated and onOptionsItemSelected receives no month
        // items.
        this.setHasOptionsMenu(true);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu,MenuInflater inflater){

        inflater.inflate(R.menu.menu_mes,menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handled items return true; any other item is left to the superclass.
        boolean returnVal=true;
        switch(item.getItemId())
        {
            // Each month item sets the heading from its string resource, records the month index
            // and lists completed rows (estado 5). For example, btnMes2 shows string mes3 and
            // lists month 3.
            case R.id.btnMesActual:
            {
                textDia.setText(getActivity().getResources().getString(R.string.mes1));
                selectedMes = 1;
                TraerdeBase(1,5);
            }break;
            case R.id.btnMes1:
            {
                textDia.setText(getActivity().getResources().getString(R.string.mes2));
                selectedMes = 2;
                TraerdeBase(2, 5);
            }break;
            case R.id.btnMes2:
            {
                textDia.setText(getActivity().getResources().getString(R.string.mes3));
                selectedMes = 3;
                TraerdeBase(3, 5);
            }break;
            case R.id.btnMes3:
            {
                textDia.setText(getActivity().getResources().getString(R.string.mes4));
                selectedMes = 4;
                TraerdeBase(4, 5);
            }break;
            case R.id.btnMes4:
            {
                textDia.setText(getActivity().getResources().getString(R.string.mes5));
                selectedMes = 5;
                TraerdeBase(5, 5);
            }break;
            case R.id.btnMes5:
            {
                // Unlike the month items, this heading is a fixed literal rather than a string
                // resource.
                textDia.setText("Canceladas");
                selectedMes = 1;
                TraerdeBase(1,2);
            }break;
            default:
                returnVal=super.onOptionsItemSelected(item);
        }
        return returnVal;
    }

    /**
     * Actualizar los datos de la lista acenrca de los servicios históricos pesados desde el WS
     */

    @Override
    public void onStart()
    {
        super.onStart();
        conect=new Conect();
        // Online, the task runs with valor 1, shows a non-cancelable dialog and lists the
        // selection when it ends. Offline, the stored rows are listed at once. onStart runs on
        // every return to the screen, so each return downloads again while connected.
        if( conect.verificaConexion(getActivity()) )
        {
            new HistorialTask(1,token,id_a).execute();
        }
        else
        {

            TraerdeBase(selectedMes,selectedEstado);
        }
    }

    /**
     * Listar los servicios históricos en la lista del Fragmento de manera local desde la base de datos SQLite según el tipo seleccionado: pedida o cancelada
     * @param sel mes seleccionado
     * @param estado tipo seleccionado
     */
    public void TraerdeBase(int sel, int estado)
    {
        // estado is stored here so that a later download reloads the same kind of rows. sel is not
        // stored; callers set selectedMes themselves.
        selectedEstado=estado;
        cursorList=daoAccessHistorial.GetAllhistorialM(sel,estado);
        // This logs the registration cursor's count, not the count of the listed rows.
        Log.i("valorcurosr",""+cursor.getCount());
        // An empty result still gets its own adapter, so the previous rows disappear from the
        // list.
        if(cursorList.getCount()==0)
        {
            Log.e("", "Cursor 0");
            adapterHistorial=new AdapterHistorial(getActivity(),cursorList);
            listhistorica.setAdapter(adapterHistorial);

        }
        else
        {
            IDS.clear();
            // For example, three matching rows give IDS three ids in list order.
            for(int i=0;i<cursorList.getCount();i++)
            {
                cursorList.moveToPosition(i);
                IDS.addElement(cursorList.getString(0));
            }

            // After the loop the cursor sits on the last row, so these log the last row's columns.
            Log.i("id","------"+cursorList.getString(0));
            Log.i("val", "------" + cursorList.getString(1));
            Log.i("val", "------" + cursorList.getString(2));
            Log.i("val","------"+cursorList.getString(6));

            adapterHistorial=new AdapterHistorial(getActivity(),cursorList);
            listhistorica.setAdapter(adapterHistorial);
        }

    }

    /**
     * Tarea asíncrona para obtener la información del Servicio WS acerca de los servicios históricos
     */
    public class HistorialTask extends AsyncTask<Void,Void,Void> {
        /**
         * Copy of GET_Historial.result, read on the UI thread in onPostExecute. It stays 0 when
         * doInBackground returns early because the activity is gone.
         */
        int error;
        GET_Historial getHistorial;
        Cursor cursorregistro;
        /**
         * 1 for the onStart run, which shows and later dismisses the dialog. Any other value (2
         * from a swipe) stops the swipe spinner instead.
         */
        int valor;
        String token;
        String id_a;


        public HistorialTask(int valor, String token, String id_a)
        {
            this.valor = valor;
            this.token = token;
            this.id_a = id_a;
        }

        @Override
        protected void onPreExecute()
        {
            try
            {
                // The dialog is created only for valor 1; on a swipe refresh loading may still be
                // null, or a dialog from an earlier run, so onPostExecute checks it before dismissing.
                if(valor==1) {
                    loading = new ProgressDialog(getActivity());
                    loading.setMessage(getResources().getString(R.string.cargando));
                    loading.setCancelable(false);
                    loading.show();
                }
            }
            catch (Exception e)
            {
                // A failure creating or showing the dialog is only printed, and the download still
                // runs.
                try
                {
                    e.printStackTrace();

                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                }
            }
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            cursorregistro=daoAccessHistorial.GetAllRegistro();
            // The user may have left the screen before the request started.
            Activity activity=getActivity();
            if(activity==null)
            {
                return null;
            }
            // The whole HTTP request runs inside the GET_Historial constructor, here on the
            // background thread.
            getHistorial=new GET_Historial(activity, token, id_a);
            error =getHistorial.result;
            // Local history is replaced only when the server answered with its list (0) or with
            // none (1); a failed request keeps the stored rows.
            if(error!=0&&error!=1)
            {
                return null;
            }
            // Delete then insert, so the table holds exactly the downloaded records. For example,
            // three records in the reply leave three rows. With code 1 the vectors are empty and
            // the table ends empty.
            daoAccessHistorial.historialDao.deleteAll();

            // All eleven vectors grow together per record, so index i names the same record in
            // each.
            for(int i=0;i<getHistorial.idcarrera.size();i++) {
                DBHistorial DBhistorial = new DBHistorial(getHistorial.idcarrera_afiliado.get(i),
                        getHistorial.idcarrera.get(i)
                        , getHistorial.idafiliado.get(i)
                        , getHistorial.latitud.get(i)
                        , getHistorial.longitud.get(i)
                        , getHistorial.fecha_solicitud.get(i)
                        , getHistorial.mes.get(i)
                        , getHistorial.tiempo_llegada.get(i)
                        , getHistorial.tiempo_servicio.get(i)
                        , getHistorial.direccion.get(i)
                        , getHistorial.idestado_carrera.get(i));

                daoAccessHistorial.historialDao.insert(DBhistorial);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v)
        {
            // The user left the screen while the request ran: there is no list to fill.
            if(getActivity()==null)
            {
                return;
            }
            // Only success relists, using the stored selection so that a menu choice made during
            // the download is kept. On code 1 the list keeps its old rows even though the table
            // was emptied.
            if (error == 0)
            {
                cursorList=daoAccessHistorial.GetAllhistorialM(selectedMes,selectedEstado);
                adapterHistorial=new AdapterHistorial(getActivity(),cursorList);
                listhistorica.setAdapter(adapterHistorial);
                if(loading!=null) loading.dismiss();
            }
            else if (error == 1)
            {
                if(loading!=null) loading.dismiss();

            }
            else if(error==7)
            {
                // Code 7 deletes the stored registration rows, opens LoginActivity and finishes
                // the host activity.
                daoAccessHistorial.registroDao.deleteAll();
                Intent i=new Intent(getActivity(),LoginActivity.class);
                getActivity().startActivity(i);
                getActivity().finish();
            }
            else
            {
                if(loading!=null) loading.dismiss();
            }
            if(valor==1)
            {
                loading.dismiss();
            }
            else
            {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }
}
