/*
 * Robolectric tests for the trip history section of MainActivity and its local DBHistorial table.
 * historial() opens section 2, waits for rows and stores the ListView in the lista field. fila()
 * then reads that field, and it requires exactly one row. The tests cover switching months and the
 * cancelled view from the menu, the detail screen, and the DAO's two-value filter. They also cover
 * what the list shows after a restart, a failed reload and going offline.
 */
package com.mivador.taxinettaxista.historial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.mivador.taxinettaxista.AppTestBase;
import com.mivador.taxinettaxista.Main.activity.MainActivity;
import com.mivador.taxinettaxista.R;
import com.mivador.taxinettaxista.historial.activity.HistorialDetalle;
import com.mivador.taxinettaxista.historial.db.DBHistorial;
import com.mivador.taxinettaxista.historial.db.DaoAccessHistorial;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

public class HistorialTest extends AppTestBase {

    /**
     * Set inside historial's wait condition and read by fila(); call historial again after
     * anything that may replace the list view.
     */
    private ListView lista;

    private MainActivity historial() throws Exception {
        return historial(principal());
    }

    /**
     * The wait needs the view, its adapter and at least one row, so callers never read a list that
     * is still loading.
     */
    private MainActivity historial(MainActivity main) throws Exception {
        main.mostrarSeccion(2);
        esperar(() -> (lista = (ListView) main.findViewById(R.id.listhistorica)) != null && lista.getAdapter() != null
                && lista.getAdapter().getCount() > 0);
        return main;
    }

    private String fila(int columna) {
        ListAdapter a = lista.getAdapter();
        assertEquals(1, a.getCount());
        // Builds row 0's view from the adapter with no recycled view and returns the text of the
        // given child id.
        return ((TextView) a.getView(0, null, lista).findViewById(columna)).getText().toString();
    }

    @Test
    public void listaPorMesYCanceladas() throws Exception {
        MainActivity main = historial();
        assertEquals("Av. Canoto 400", fila(R.id.textTitulo));
        // The detail line starts with a date such as 2024-01-01 followed by a space, matching the
        // stored 2024-01-01 10:00:00 form.
        assertTrue(fila(R.id.textDetalle).matches("\\d{4}-\\d\\d-\\d\\d .*"));

        // Menu item btnMes5 switches to cancelled trips titled "Canceladas"; btnMes1 below shows
        // "Hace 1 mes" with a different trip.
        shadowOf(main).clickMenuItem(R.id.btnMes5);
        assertEquals("Canceladas", texto(main, R.id.textDia));
        assertEquals("Calle Warnes 15", fila(R.id.textTitulo));

        shadowOf(main).clickMenuItem(R.id.btnMes1);
        assertEquals("Hace 1 mes", texto(main, R.id.textDia));
        assertEquals("Av. Roca y Coronado 700", fila(R.id.textTitulo));
    }

    @Test
    public void detalleDeUnaCarrera() throws Exception {
        MainActivity main = historial();
        // Simulates a tap on row 0; the resulting intent targets HistorialDetalle.
        lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
        Intent intent = siguiente(main);
        assertEquals(HistorialDetalle.class.getName(), intent.getComponent().getClassName());

        HistorialDetalle detalle = abrir(HistorialDetalle.class, intent);
        assertEquals("Av. Canoto 400", texto(detalle, R.id.textDireccion));
        assertTrue(texto(detalle, R.id.textFecha).matches("Fecha: \\d{4}-\\d\\d-\\d\\d .*"));
        assertEquals("Tiempo de llegada: 04:10", texto(detalle, R.id.textLlegada));
        assertEquals("Tiempo de servicio: 12:30", texto(detalle, R.id.textServicio));
        assertEquals("Estado: Terminada", texto(detalle, R.id.textEstado));
        // The detail map puts its first marker at the trip's coordinates, -17.78, -63.18, compared
        // to within 1e-9.
        Marker marca = ((MapView) detalle.findViewById(R.id.mapView)).getMap().getMarkers().get(0);
        assertEquals(-17.78, marca.getPosition().latitude, 1e-9);
        assertEquals(-63.18, marca.getPosition().longitude, 1e-9);
    }

    @Test
    public void filtraPorMesYEstado() throws Exception {
        // Uses the DAO directly on the application context, with no screen involved.
        DaoAccessHistorial dao = new DaoAccessHistorial();
        dao.Instantiate(RuntimeEnvironment.getApplication());
        // Each pair goes into the two filtered columns of one row, and GetAllhistorialM(a, b)
        // returns only exact matches. For example, (1, 5) gives Calle 0 but not Calle 3 (11, 5) or
        // Calle 4 (1, 25), and (3, 5) gives nothing.
        String[][] filas = {{"1", "5"}, {"1", "2"}, {"2", "5"}, {"11", "5"}, {"1", "25"}};
        for (int i = 0; i < filas.length; i++)
            dao.historialDao.insert(new DBHistorial((long) i + 1, "8" + i, "15", "-17.7", "-63.1",
                    "2024-01-01 10:00:00", filas[i][0], "01:00", "02:00", "Calle " + i, filas[i][1]));
        assertEquals("Calle 0", unica(dao.GetAllhistorialM(1, 5)));
        assertEquals("Calle 1", unica(dao.GetAllhistorialM(1, 2)));
        assertEquals("Calle 2", unica(dao.GetAllhistorialM(2, 5)));
        assertEquals(0, dao.GetAllhistorialM(3, 5).getCount());

        // The key is null, so the test depends on insert filling it into this object, because
        // update and deleteByKey use it afterwards.
        DBHistorial sinClave = new DBHistorial(null, "90", "15", "-17.7", "-63.1", "2024-01-01 10:00:00", "3", "01:00",
                "02:00", "Calle 9", "5");
        dao.historialDao.insert(sinClave);
        sinClave.setDireccion("Calle 10");
        dao.historialDao.update(sinClave);
        assertEquals("Calle 10", unica(dao.GetAllhistorialM(3, 5)));
        dao.historialDao.deleteByKey(sinClave.getIdcarrera_afiliado());
        assertEquals(0, dao.GetAllhistorialM(3, 5).getCount());
    }

    @Test
    public void canceladasAlVolverYCopiaGuardadaTrasUnaFalla() throws Exception {
        // The controller is kept so the same activity can be driven through pause, stop, restart
        // and resume.
        ActivityController<MainActivity> pantalla = pantallaPrincipal();
        MainActivity main = historial(pantalla.get());
        shadowOf(main).clickMenuItem(R.id.btnMes5);
        ListAdapter canceladas = lista.getAdapter();
        // The restart replaces the adapter, so the wait compares against the saved instance; the
        // cancelled view survives the cycle.
        pantalla.pause().stop().restart().resume();
        esperar(() -> lista.getAdapter() != canceladas);
        assertEquals("Canceladas", texto(main, R.id.textDia));
        assertEquals("Calle Warnes 15", fila(R.id.textTitulo));

        // With the server down and then no active network, re-entering the section still shows the
        // stored trips for both views.
        BackendServer.setCaida(true);
        recargar(main);
        esperar(() -> !recarga(main).isRefreshing());
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Calling historial again also rebinds the lista field to the current view.
        historial(main);
        assertEquals("Av. Canoto 400", fila(R.id.textTitulo));
        shadowOf(main).clickMenuItem(R.id.btnMes5);
        pantalla.pause().stop().restart().resume();
        assertEquals("Calle Warnes 15", fila(R.id.textTitulo));

        BackendServer.setCaida(false);
        recargar(main);
        esperar(() -> !recarga(main).isRefreshing());
        assertEquals("Av. Canoto 400", fila(R.id.textTitulo));

        // After the section is left, the local table still holds the one trip matching (1, 2).
        recargarYSalir(main);
        DaoAccessHistorial dao = new DaoAccessHistorial();
        dao.Instantiate(main);
        assertEquals(1, dao.GetAllhistorialM(1, 2).getCount());
    }

    /**
     * Column 9 is the address, the tenth DBHistorial argument; no move is made, so the cursor must
     * already be on its first row.
     */
    private static String unica(Cursor c) {
        assertEquals(1, c.getCount());
        return c.getString(9);
    }
}
