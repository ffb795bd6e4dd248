/*
 * Shows the driver's wallet balance and lets them redeem a recharge code. The view reads the first
 * row of the local user table for the token (column 7), the affiliate id (column 0) and the
 * balance (column 11). Pressing the button starts a PostAsyntask, which posts the code off the
 * main thread. When the result is 0, the task writes the new balance to the local table and the
 * screen. An analytics screen event is sent on every resume.
 */
package com.mivador.taxinettaxista.billetera.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mivador.taxinettaxista.R;
import com.mivador.taxinettaxista.billetera.ws.TN_POSTBilletera;
import com.mivador.taxinettaxista.perfil.db.DaoAccessUsuario;
import com.mivador.taxinettaxista.util.AnalyticsApplication;
import com.mivador.taxinettaxista.util.Hash;

/**
 * A simple {@link Fragment} subclass.
 */
public class BilleteraFragment extends Fragment {

    DaoAccessUsuario daoAccessUsuario;
    Cursor cursor;
    private String token;
    private String id_a;
    TextView txtsaldo;
    EditText recargar;
    Button btnrecargar;
    /**
     * Set in doInBackground and read in onPostExecute; AsyncTask runs the latter on the main
     * thread only after the former has finished.
     */
    TN_POSTBilletera post;
    public Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the app's Application class to be AnalyticsApplication; any other
        // class throws ClassCastException.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the fragment resumes, so returning to this screen sends another event.
        mTracker.setScreenName("Pantalla Billetera");
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Inicio")
                .setAction("Billetera")
                .build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_billetera, container, false);


        daoAccessUsuario = new DaoAccessUsuario();
        daoAccessUsuario.Instantiate(getActivity());

        cursor = daoAccessUsuario.GetAllRegistro();
        // If the user table is empty, moveToFirst returns false and the getString calls below
        // throw CursorIndexOutOfBoundsException.
        cursor.moveToFirst();
        // These column indexes depend on the column order of the table behind DaoAccessUsuario.
        token = cursor.getString(7);
        id_a = cursor.getString(0);

        txtsaldo = (TextView)rootView.findViewById(R.id.txtsaldo);
        recargar = (EditText)rootView.findViewById(R.id.recargar);
        btnrecargar = (Button)rootView.findViewById(R.id.btnrecargar);
        btnrecargar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String recar = recargar.getText().toString();
                // Only an empty field is rejected; a code made of spaces is still sent.
                if (!recar.equals("")){
                    // Each click starts a new task. The listener uses the token and id_a fields,
                    // not the cursor, so closing the cursor below does not affect it.
                    new PostAsyntask(token,id_a,recar,getActivity()).execute();
                }
                else Toast.makeText(getActivity(),"Ingr\u00e9se el c\u00f3digo",Toast.LENGTH_SHORT).show();
            }
        });
        // Column 11 holds the stored balance and is shown with the "Bs " prefix.
        txtsaldo.setText("Bs "+cursor.getString(11));
        cursor.close();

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

    public class PostAsyntask extends AsyncTask<Void,Void,Void>{

        String token_sesion,idafiliado,cod;
        public Double latitude, longitude;
        ProgressDialog loading;
        Context context;
        Hash hash;
        int result;

        public PostAsyntask(String token_sesion, String idafiliado,String cod,  Context context){
            this.token_sesion=token_sesion;
            this.idafiliado=idafiliado;
            this.cod = cod;
            this.context=context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading = new ProgressDialog(context);
            loading.setMessage(context.getResources().getString(R.string.cargando));
            // Not cancellable, so the dialog stays up until onPostExecute dismisses it.
            loading.setCancelable(false);
            loading.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            hash = new Hash();

            // TN_POST does the network request; it is safe to call here because doInBackground
            // runs on a worker thread.
            post = new TN_POSTBilletera(token_sesion,idafiliado,cod);
            post.TN_POST(context);
            result = post.result;

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (result == 0){
                // The local record is updated first, so the next onCreateView shows the new
                // balance too.
                daoAccessUsuario.UpdateSaldo(post.saldo);
                txtsaldo.setText("Bs "+post.saldo);
            }else if (result == 1) {
            } else if (result == 2) {
            } else if (result == 5) {
                // Codes 1 and 2, and any code other than 0 and 5, only close the dialog with no
                // message.
                Toast.makeText(context, "Código inválido", Toast.LENGTH_LONG).show();
            }

            // Runs after every branch, so the dialog closes whatever the result.
            loading.dismiss();
        }
    }

}
