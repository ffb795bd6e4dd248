/*
 * Covers the alert section. The list shows another driver's alert. The detail screen shows its
 * data and map marker, and taking the alert updates the backend. The stored copy of the list
 * outlives a failed refresh, going offline and a reply that arrives after the driver has left. The
 * alertas helper opens section 3 and waits until the list has rows, keeping the list in a field
 * for the checks.
 */
package com.mivador.taxinettaxista.alerta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.mivador.taxinettaxista.AppTestBase;
import com.mivador.taxinettaxista.Main.activity.MainActivity;
import com.mivador.taxinettaxista.R;
import com.mivador.taxinettaxista.alerta.activity.AlertaDetalle;
import com.mivador.taxinettaxista.alerta.db.DaoAccessAlerta;

import org.junit.Test;


import backend.BackendServer;

public class AlertaTest extends AppTestBase {

    /**
     * Set by alertas, and read again after a section change because the fragment builds a new list
     * view.
     */
    private ListView lista;

    private MainActivity alertas() throws Exception {
        MainActivity main = principal();
        main.mostrarSeccion(3);
        // The assignment runs on each poll because the list view only exists once the fragment is
        // attached, and its adapter only once the data has loaded.
        esperar(() -> (lista = (ListView) main.findViewById(R.id.listalerta)) != null && lista.getAdapter() != null
                && lista.getAdapter().getCount() > 0);
        return main;
    }

    @Test
    public void listaLaAlertaDeOtroTaxista() throws Exception {
        alertas();
        assertEquals(1, lista.getAdapter().getCount());
        View fila = lista.getAdapter().getView(0, null, lista);
        assertEquals("Maria Lopez", ((TextView) fila.findViewById(R.id.textTitulo)).getText().toString());
        assertEquals("Teléfono: 70054321", ((TextView) fila.findViewById(R.id.textDetalle)).getText().toString());
        // Only the shape is checked: four-digit year, month and day, a space, then anything.
        assertTrue(((TextView) fila.findViewById(R.id.textfecha)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d .*"));
    }

    @Test
    public void abreElDetalleYTomaLaAlerta() throws Exception {
        MainActivity main = alertas();
        lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
        Intent intent = siguiente(main);
        assertEquals(AlertaDetalle.class.getName(), intent.getComponent().getClassName());
        // The extras carry the alert's id "1" and its idafiliado "27" from the backend data.
        assertEquals("1", intent.getStringExtra("id"));
        assertEquals("27", intent.getStringExtra("idafiliado"));

        AlertaDetalle detalle = abrir(AlertaDetalle.class, intent);
        assertEquals("Maria Lopez", ((TextView) detalle.findViewById(R.id.textNombre)).getText().toString());
        assertEquals("Teléfono: 70054321", ((TextView) detalle.findViewById(R.id.textTelefono)).getText().toString());
        // The first marker must sit on the alert's coordinates within 1e-9.
        Marker marca = ((MapView) detalle.findViewById(R.id.mapView)).getMap().getMarkers().get(0);
        assertEquals(-17.795, marca.getPosition().latitude, 1e-9);
        assertEquals(-63.175, marca.getPosition().longitude, 1e-9);

        tocar(detalle, R.id.btnTomar);
        // The detail finishes after taking the alert. The backend row then shows estado "2" and
        // tomada_por equal to driver 15.
        esperar(detalle::isFinishing);
        assertEquals("2", BackendServer.alertas().get(0).getString("estado"));
        assertEquals("15", BackendServer.alertas().get(0).getString("tomada_por"));
    }

    @Test
    public void laCopiaGuardadaSobreviveAUnaFallaYLaRecargaSinConexionPreviaFunciona() throws Exception {
        MainActivity main = alertas();
        BackendServer.setCaida(true);
        // A refresh with the backend down must still stop the spinner.
        recargar(main);
        esperar(() -> !recarga(main).isRefreshing());

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, reopening section 3 must still list the one stored alert.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.mostrarSeccion(3);
        asentar();
        lista = (ListView) main.findViewById(R.id.listalerta);
        assertEquals(1, lista.getAdapter().getCount());

        BackendServer.setCaida(false);
        recargar(main);
        esperar(() -> !recarga(main).isRefreshing());
        // A successful refresh still shows one alert, not a duplicate.
        assertEquals(1, ((ListView) main.findViewById(R.id.listalerta)).getAdapter().getCount());

        recargarYSalir(main);
        DaoAccessAlerta dao = new DaoAccessAlerta();
        dao.Instantiate(main);
        // A refresh answered after the driver moved to section 1 neither duplicates nor clears the
        // stored alert table.
        assertEquals(1, dao.GetAllAlerta().getCount());
    }
}
