/*
 * Shows one ride from the local history, finished or cancelled. onCreate reads the ride id and
 * address from the launching intent and fetches that ride's row through DaoAccessHistorial. It
 * fills the text fields from the row's columns and puts a marker at the ride's stored point on the
 * map. The remaining lifecycle methods pass each event on to the MapView, which needs them to draw
 * and release the map.
 */
package com.mivador.taxinettaxista.historial.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mivador.taxinettaxista.R;
import com.mivador.taxinettaxista.historial.db.DaoAccessHistorial;

/**
 * Detalle de una carrera del historial: datos guardados en HISTORIAL y su punto en el mapa.
 * Se abre con los extras "id" (idcarrera_afiliado) y "direccion".
 */
public class HistorialDetalle extends ActionBarActivity {

    /**
     * These are kept as fields so that the later lifecycle methods can reach the map view.
     */
    DaoAccessHistorial daoAccessHistorial;
    Cursor cursor;
    MapView mMapView;
    GoogleMap mGoogleMap;
    TextView textDireccion, textFecha, textLlegada, textServicio, textEstado;
    String id, direccion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historial_detalle);
        getSupportActionBar().setTitle("Detalle Carrera");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The activity must be started with extras; getExtras() returns null otherwise and this
        // line throws.
        id = getIntent().getExtras().getString("id");
        direccion = getIntent().getExtras().getString("direccion");

        textDireccion = (TextView) findViewById(R.id.textDireccion);
        textFecha = (TextView) findViewById(R.id.textFecha);
        textLlegada = (TextView) findViewById(R.id.textLlegada);
        textServicio = (TextView) findViewById(R.id.textServicio);
        textEstado = (TextView) findViewById(R.id.textEstado);

        daoAccessHistorial = new DaoAccessHistorial();
        daoAccessHistorial.Instantiate(this);
        // Columnas de HISTORIAL: 3 latitud, 4 longitud, 5 fecha_solicitud, 7 tiempo_llegada,
        // 8 tiempo_servicio, 10 idestado_carrera.
        cursor = daoAccessHistorial.GetCoordenadas(id);

        textDireccion.setText(direccion);
        textFecha.setText("Fecha: " + cursor.getString(5));
        textLlegada.setText("Tiempo de llegada: " + cursor.getString(7));
        textServicio.setText("Tiempo de servicio: " + cursor.getString(8));
        // El historial guarda 5 para las carreras terminadas y 2 para las canceladas.
        String estado = cursor.getString(10);
        // For example, "5" shows "Estado: Terminada", "2" shows "Estado: Cancelada", and any other
        // value, say "3", is shown as "Estado: 3".
        if (estado.equals("5")) {
            textEstado.setText("Estado: Terminada");
        } else if (estado.equals("2")) {
            textEstado.setText("Estado: Cancelada");
        } else {
            textEstado.setText("Estado: " + estado);
        }

        mMapView = (MapView) findViewById(R.id.mapView);
        // MapView needs its onCreate, with the saved state, before getMap or any other use.
        mMapView.onCreate(savedInstanceState);
        mGoogleMap = mMapView.getMap();
        // The coordinates are stored as text, so non-numeric text makes parseDouble throw
        // NumberFormatException and the screen fails to open.
        LatLng punto = new LatLng(Double.parseDouble(cursor.getString(3)), Double.parseDouble(cursor.getString(4)));
        mGoogleMap.addMarker(new MarkerOptions().position(punto).title(direccion));
        // Centres the camera on the marker without changing the zoom level.
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(punto));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view is called after super here but before super in onPause and onDestroy, so
        // the map starts after the activity and stops before it.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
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
            case android.R.id.home:
                // Up closes this screen and returns to whatever opened it, instead of starting a
                // parent activity.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
