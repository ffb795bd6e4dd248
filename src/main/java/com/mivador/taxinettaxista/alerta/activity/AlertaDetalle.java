/*
 * Shows one alert on a map and lets the driver take it. onCreate reads the alert id and the
 * giver's data from the intent extras, and the session token and driver id from the first local
 * registro row. It reads the date and coordinates from the ALERTA row for that id, then places a
 * marker there. The Tomar button runs TomarAlertaTask, which shows a progress dialog, calls
 * PUT_TomarAlerta off the main thread and acts on its int result back on the main thread. The
 * MapView needs the activity's lifecycle calls forwarded to it.
 */
package com.mivador.taxinettaxista.alerta.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mivador.taxinettaxista.R;
import com.mivador.taxinettaxista.alerta.db.DaoAccessAlerta;
import com.mivador.taxinettaxista.alerta.ws.PUT_TomarAlerta;
import com.mivador.taxinettaxista.login.activity.LoginActivity;

/**
 * Detalle de una alerta de otro taxista: quien la dio, cuando y donde, con el boton para tomarla.
 * Se abre con los extras "id" (idalerta), "idafiliado", "nombre" y "telefono".
 */
public class AlertaDetalle extends ActionBarActivity {

    /**
     * Set up in onCreate. TomarAlertaTask also uses its registroDao to clear the stored session.
     */
    DaoAccessAlerta daoAccessAlerta;
    /**
     * Reused: it first holds the registro cursor, then the coordinates cursor.
     */
    Cursor cursor;
    MapView mMapView;
    GoogleMap mGoogleMap;
    TextView textNombre, textTelefono, textFecha;
    Button btnTomar;
    /**
     * id is the alert id and idafiliado the driver who gave it. token and id_a belong to the
     * logged-in driver.
     */
    String id, idafiliado, nombre, telefono, token, id_a;
    /**
     * Shared with TomarAlertaTask so that onPostExecute can dismiss the dialog that onPreExecute
     * showed.
     */
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alerta_detalle);
        getSupportActionBar().setTitle(getResources().getString(R.string.alerta));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // All four extras are required. getExtras returns null for an intent without extras, and
        // the call on it would then throw.
        id = getIntent().getExtras().getString("id");
        idafiliado = getIntent().getExtras().getString("idafiliado");
        nombre = getIntent().getExtras().getString("nombre");
        telefono = getIntent().getExtras().getString("telefono");

        textNombre = (TextView) findViewById(R.id.textNombre);
        textTelefono = (TextView) findViewById(R.id.textTelefono);
        textFecha = (TextView) findViewById(R.id.textFecha);
        btnTomar = (Button) findViewById(R.id.btnTomar);

        daoAccessAlerta = new DaoAccessAlerta();
        daoAccessAlerta.Instantiate(this);
        // Como en AlertaFragment: columna 7 del registro es el token y la 0 el id del taxista.
        cursor = daoAccessAlerta.GetAllRegistro();
        cursor.moveToFirst();
        token = cursor.getString(7);
        id_a = cursor.getString(0);

        // Columnas de ALERTA: 1 hora_fecha, 2 latitud, 3 longitud.
        cursor = daoAccessAlerta.GetCoordenadas(id);

        textNombre.setText(nombre);
        textTelefono.setText("Teléfono: " + telefono);
        textFecha.setText(cursor.getString(1));

        mMapView = (MapView) findViewById(R.id.mapView);
        // The MapView must receive onCreate with the saved state before getMap is used.
        mMapView.onCreate(savedInstanceState);
        mGoogleMap = mMapView.getMap();
        // The coordinates are stored as text. A value that is not a number makes parseDouble throw
        // NumberFormatException, and onCreate fails.
        LatLng punto = new LatLng(Double.parseDouble(cursor.getString(2)), Double.parseDouble(cursor.getString(3)));
        mGoogleMap.addMarker(new MarkerOptions().position(punto).title(nombre));
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(punto));

        btnTomar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An AsyncTask can run only once, so each click builds a new one. The
                // non-cancelable dialog covers the screen while a request runs.
                new TomarAlertaTask(token, id_a, id, idafiliado).execute();
            }
        });
    }

    /**
     * Marca la alerta como tomada en el servidor; 0 cierra la pantalla, 7 vuelve al login.
     */
    public class TomarAlertaTask extends AsyncTask<Void, Void, Void> {

        String token, id_a, idalerta, id_user;
        /**
         * Written on the worker thread and read in onPostExecute, which runs only after
         * doInBackground has returned.
         */
        int result;

        public TomarAlertaTask(String token, String id_a, String idalerta, String id_user) {
            this.token = token;
            this.id_a = id_a;
            this.idalerta = idalerta;
            this.id_user = id_user;
        }

        @Override
        protected void onPreExecute() {
            loading = new ProgressDialog(AlertaDetalle.this);
            loading.setMessage("Cargando");
            loading.setCancelable(false);
            loading.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A blocking network call, so it stays in doInBackground.
            result = new PUT_TomarAlerta(token, id_a, idalerta, id_user).TN_put(AlertaDetalle.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            loading.dismiss();
            if (result == 0) {
                Toast.makeText(AlertaDetalle.this, "Alerta tomada", Toast.LENGTH_SHORT).show();
                finish();
            } else if (result == 7) {
                // Deleting the registro rows drops the stored token and driver id before login is
                // shown. finish keeps Back from returning to this screen.
                daoAccessAlerta.registroDao.deleteAll();
                Intent intent = new Intent(AlertaDetalle.this, LoginActivity.class);
                startActivity(intent);
                finish();
            } else {
                // Any other result keeps the screen open, so the button can be pressed again.
                Toast.makeText(AlertaDetalle.this, "No se pudo tomar la alerta", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        // The MapView needs each of these calls. Pause and destroy reach it before the activity's
        // own.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow only closes this screen, returning to whatever opened it.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
