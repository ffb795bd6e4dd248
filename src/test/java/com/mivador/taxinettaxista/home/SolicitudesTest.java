/*
 * Robolectric tests for the request list on MainActivity's home fragment and for
 * ActivityMapaSolicitud, the map of a single request. Each test starts from solicitudes(), with
 * six requests listed. It then drives the row taps, accept buttons, availability switch and
 * pull-to-refresh, and advances the main looper so the fragment's periodic check runs. The
 * assertions cover the adapter, the local request and trip tables and BackendServer.
 * otroTaxistaToma simulates a competing driver, and PUT_Peticion is called directly to check its
 * result codes. Reflection reaches the swipe listener and the fragment's cursor field.
 */
package com.mivador.taxinettaxista.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.mivador.taxinettaxista.AppTestBase;
import com.mivador.taxinettaxista.Main.activity.MainActivity;
import com.mivador.taxinettaxista.R;
import com.mivador.taxinettaxista.db.DBCaminoTemp;
import com.mivador.taxinettaxista.home.activity.ActivityMapaCamino;
import com.mivador.taxinettaxista.home.activity.ActivityMapaSolicitud;
import com.mivador.taxinettaxista.home.fragment.HomeFragment;
import com.mivador.taxinettaxista.home.ws.POST_AceptarCarrera;
import com.mivador.taxinettaxista.home.ws.PUT_Peticion;
import com.mivador.taxinettaxista.login.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import backend.BackendServer;

/** Incoming requests on the main screen (HomeFragment, NotificacionAdapter) and on the map (ActivityMapaSolicitud). */
public class SolicitudesTest extends AppTestBase {
    /**
     * Body for a request added through BackendServer.nuevaSolicitud; after a refresh it shows as
     * row 0.
     */
    static final String NUEVA = "{\"tipo\":\"3\",\"id_u\":\"302\",\"direccion\":\"Av. Beni 77\",\"latitud\":\"-17.7800\","
            + "\"longitud\":\"-63.1800\",\"referencia\":\"Porton verde\",\"motivo_delivery\":\"\",\"ac\":\"0\",\"categoria\":\"1\"}";

    @Test
    public void listaSeLlenaDelServidorYSeRefrescaAlDeslizar() throws Exception {
        MainActivity main = solicitudes();
        // The six listed requests are also stored in the local request table.
        assertEquals(6, bd().peticionDao.count());
        assertEquals("Luis Vargas", texto(fila(main, 0), R.id.title));
        assertEquals("Calle Junin 78", texto(fila(main, 0), R.id.body));

        String id = BackendServer.nuevaSolicitud(NUEVA);
        // The swipe listener fetches at once instead of waiting for the timed check, and the
        // spinner is off when it finishes.
        refrescar(main);
        esperar(() -> lista(main).getAdapter().getItemCount() == 7);
        assertEquals("Av. Beni 77", texto(fila(main, 0), R.id.body));
        assertEquals(1, bd().GetPeticionID(id));
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.activity_main_swipe_refresh_layout)).isRefreshing());
    }

    @Test
    public void laListaSigueAlServidorEnCadaConsulta() throws Exception {
        MainActivity main = solicitudes();
        // Each timed check replaces the list with the server's current set, so the request taken
        // by 27 leaves both the list and the local table.
        otroTaxistaToma("101");
        pasar(10);
        esperar(() -> lista(main).getAdapter().getItemCount() == 5);
        assertEquals(0, bd().GetPeticionID("101"));

        // While the server is down, the checks change nothing and the list keeps its five rows.
        BackendServer.setCaida(true);
        pasar(10);
        asentar();
        assertEquals(5, lista(main).getAdapter().getItemCount());

        BackendServer.setCaida(false);
        // Changing the driver's category to 9 leaves no matching requests, which empties the list
        // and shows the empty view.
        BackendServer.setTaxista(ID, "idcategoria_transporte", "9");
        pasar(10);
        esperar(() -> lista(main).getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty).getVisibility());

        // An expired token makes the next check open LoginActivity and clear the stored
        // registration rows.
        BackendServer.setTaxista(ID, "token_sesion", "caducado");
        pasar(10);
        assertEquals(LoginActivity.class.getName(), siguiente(main).getComponent().getClassName());
        assertEquals(0, bd().GetAllRegistro().getCount());
    }

    @Test
    public void interruptorCambiaLaDisponibilidadEnElServidor() throws Exception {
        MainActivity main = solicitudes();
        SwitchCompat disponible = (SwitchCompat) main.findViewById(R.id.switch1);
        assertTrue(disponible.isChecked());
        // Tapping the checked switch sends disponible "1" to the server and leaves the switch
        // unchecked.
        disponible.performClick();
        esperar(() -> "1".equals(BackendServer.taxista(ID, "disponible")));
        asentar();
        assertFalse(disponible.isChecked());
    }

    @Test
    public void aceptarDesdeLaListaAbreElViajeYGuardaLaCarrera() throws Exception {
        MainActivity main = solicitudes();
        // Row 0 is request 106. Accepting it stores trip 106 with estado "0", sets the local state
        // to "1", marks 106 taken by this driver and finishes MainActivity.
        fila(main, 0).findViewById(R.id.aceptar).performClick();
        Intent viaje = siguiente(main);
        assertEquals(ActivityMapaCamino.class.getName(), viaje.getComponent().getClassName());
        assertEquals("106", viaje.getStringExtra("id_car"));
        assertEquals("Av. Santos Dumont 2100", viaje.getStringExtra("direccion_final"));
        assertEquals("0", viaje.getStringExtra("estado"));
        DBCaminoTemp camino = bd().caminoDao.loadAll().get(0);
        assertEquals("106", camino.getId_car());
        assertEquals("0", camino.getEstado());
        assertEquals("1", estado());
        assertEquals("tomada", BackendServer.solicitud("106", "estado"));
        assertEquals(ID, BackendServer.solicitud("106", "taxista"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void aceptarDesdeLaListaSinSaldoOYaTomadaSoloAvisa() throws Exception {
        MainActivity main = solicitudes();
        // A balance of 0.50 is refused just as 0.00 is, with the wallet toast.
        BackendServer.setTaxista(ID, "saldo", "0.50");
        fila(main, 0).findViewById(R.id.aceptar).performClick();
        esperar(() -> "No contiene saldo, por favor recargar la billetera".equals(ShadowToast.getTextOfLatestToast()));

        // Row 1 is request 105; driver 27 takes it first, so this accept reports it as already
        // taken.
        otroTaxistaToma("105");
        fila(main, 1).findViewById(R.id.aceptar).performClick();
        esperar(() -> "Esta solicituda ya ha sido tomada".equals(ShadowToast.getTextOfLatestToast()));
        // The refused accepts leave request 106 pending, the local state at "0", no stored trip
        // and no new activity.
        assertEquals("pendiente", BackendServer.solicitud("106", "estado"));
        assertEquals("0", estado());
        assertEquals(0, bd().caminoDao.count());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    /** An accept the server refuses with 9 (inactive driver) is not taken as accepted. */
    @Test
    public void aceptarConElTaxistaInactivoNoAbreElViaje() throws Exception {
        MainActivity main = solicitudes();
        BackendServer.setTaxista(ID, "activo", "false");
        fila(main, 0).findViewById(R.id.aceptar).performClick();
        // The accept's dialog closes, and no trip starts or is stored.
        esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(0, bd().caminoDao.count());
        assertEquals("0", estado());
    }

    /** The tapped row's current position is read, not the one it was bound at. */
    @Test
    public void aceptarLaFilaAntiguaTrasLlegarUnaNuevaAceptaLaAntigua() throws Exception {
        MainActivity main = solicitudes();
        // The button is taken while row 0 still shows 106; after the refresh the new request is
        // row 0 and 106 has moved down.
        View aceptar106 = fila(main, 0).findViewById(R.id.aceptar);
        String nueva = BackendServer.nuevaSolicitud(NUEVA);
        refrescar(main);
        esperar(() -> lista(main).getAdapter().getItemCount() == 7);
        aceptar106.performClick();
        // The click accepts 106 and leaves the new request pending.
        assertEquals("106", siguiente(main).getStringExtra("id_car"));
        assertEquals(ID, BackendServer.solicitud("106", "taxista"));
        assertEquals("pendiente", BackendServer.solicitud(nueva, "estado"));
    }

    @Test
    public void elMapaDibujaLaRutaYVuelveAlInicioCuandoOtroLaToma() throws Exception {
        MainActivity main = solicitudes();
        fila(main, 0).performClick();
        Intent detalle = siguiente(main);
        // Ordinary requests open the map with favoritos set to "2".
        assertEquals("2", detalle.getStringExtra("favoritos"));
        ActivityMapaSolicitud mapa = abrir(ActivityMapaSolicitud.class, detalle);
        // The route has 12 points, running from the driver's LAT, LON to the request at -17.7840,
        // -63.1760.
        esperar(() -> mapa.mGoogleMap.getPolylines().size() == 1);
        List<LatLng> ruta = mapa.mGoogleMap.getPolylines().get(0).getPoints();
        assertEquals(12, ruta.size());
        assertEquals(LAT, ruta.get(0).latitude, 1e-5);
        assertEquals(LON, ruta.get(0).longitude, 1e-5);
        assertEquals(-17.7840, ruta.get(11).latitude, 1e-5);
        assertEquals(-63.1760, ruta.get(11).longitude, 1e-5);

        otroTaxistaToma("106");
        // Five seconds of looper time are enough for the map to see 106 taken and return to
        // MainActivity with alerta "0".
        pasar(5);
        Intent inicio = siguiente(mapa);
        assertEquals(MainActivity.class.getName(), inicio.getComponent().getClassName());
        assertEquals("0", inicio.getStringExtra("alerta"));
    }

    @Test
    public void aceptarDesdeElMapaAbreElViajeOAvisaSiYaFueTomada() throws Exception {
        MainActivity main = solicitudes();
        // Both rows are tapped on the same screen before either map opens, which gives one intent
        // for 106 and one for 105.
        fila(main, 0).performClick();
        Intent tomada = siguiente(main);
        fila(main, 1).performClick();
        Intent libre = siguiente(main);

        ActivityMapaSolicitud mapa = abrir(ActivityMapaSolicitud.class, tomada);
        // The route is drawn after the first availability check (one serial task queue).
        esperar(() -> mapa.mGoogleMap.getPolylines().size() == 1);
        // 106 is taken after its map has drawn, so the accept itself finds it taken and the map
        // stays open.
        otroTaxistaToma("106");
        tocar(mapa, R.id.aceptar);
        esperar(() -> "Esta solicituda ya ha sido tomada".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(mapa.isFinishing());

        ActivityMapaSolicitud mapa2 = abrir(ActivityMapaSolicitud.class, libre);
        // Request 105 is still free, so this accept starts the trip for 105.
        tocar(mapa2, R.id.aceptar);
        Intent viaje = siguiente(mapa2);
        assertEquals(ActivityMapaCamino.class.getName(), viaje.getComponent().getClassName());
        assertEquals("105", viaje.getStringExtra("id_car"));
        assertEquals(ID, BackendServer.solicitud("105", "taxista"));
        assertEquals("105", bd().caminoDao.loadAll().get(0).getId_car());
        assertEquals("1", estado());
    }

    @Test
    public void peticionesTraduceLosCodigosDelServidorY15SinServidor() throws Exception {
        // The token becomes t15, so calls made with "t15" belong to this driver and calls made
        // with "otro" do not.
        BackendServer.setTaxista(ID, "token_sesion", "t15");
        PUT_Peticion p = peticion("t15");
        assertEquals(0, p.result);
        assertEquals(6, p.id.size());
        // The reply is parallel lists indexed through p.id; 105 has delivery and ac "0", while 103
        // carries its delivery text.
        assertEquals("0", p.delivery.get(p.id.indexOf("105")));
        assertEquals("0", p.ac.get(p.id.indexOf("105")));
        assertEquals("Dos almuerzos para llevar", p.delivery.get(p.id.indexOf("103")));

        // With disponible "1" and category 9, the call returns 1, reports disponible "1" and
        // peticiones_favorito "0".
        BackendServer.setTaxista(ID, "disponible", "1");
        BackendServer.setTaxista(ID, "idcategoria_transporte", "9");
        p = peticion("t15");
        assertEquals(1, p.result);
        assertEquals("1", p.disponible);
        assertEquals("0", p.peticiones_favorito);
        // A token that is not the driver's gives 7; with the server down the call returns 15.
        assertEquals(7, peticion("otro").result);
        BackendServer.setCaida(true);
        assertEquals(15, peticion("t15").result);
    }

    /** Each poll closes the cursor it reads; a request swapped for another at the same count replaces it. */
    @Test
    public void cadaConsultaCierraSuCursorYCambiaLaSolicitudReemplazada() throws Exception {
        MainActivity main = solicitudes();
        // The fragment's private cursor is read by reflection and is already closed after the
        // check that filled the list.
        Field cursor = HomeFragment.class.getDeclaredField("cursor");
        cursor.setAccessible(true);
        assertTrue(((Cursor) cursor.get(main.getSupportFragmentManager().findFragmentById(R.id.container))).isClosed());
        // 101 is taken and a new request added, keeping six rows, so the check has to compare ids
        // and not just counts.
        otroTaxistaToma("101");
        String nueva = BackendServer.nuevaSolicitud(NUEVA);
        pasar(10);
        esperar(() -> bd().GetPeticionID(nueva) == 1);
        assertEquals(0, bd().GetPeticionID("101"));
        assertEquals(6, lista(main).getAdapter().getItemCount());
    }

    /** A state reply other than the one toggled sets the switch once, sending nothing more. */
    @Test
    public void interruptorTomaElEstadoQueRespondeElServidor() throws Exception {
        MainActivity main = solicitudes();
        // With the server already at "1", the tap ends with the switch checked, the server at "0"
        // and exactly one more dialog shown.
        BackendServer.setTaxista(ID, "disponible", "1");
        SwitchCompat disponible = (SwitchCompat) main.findViewById(R.id.switch1);
        int dialogos = ShadowDialog.getShownDialogs().size();
        disponible.performClick();
        esperar(disponible::isChecked);
        asentar();
        assertEquals("0", BackendServer.taxista(ID, "disponible"));
        assertEquals(dialogos + 1, ShadowDialog.getShownDialogs().size());
    }

    /** Opened without location permission, the map turns on the driver's position when it is granted. */
    @Test
    public void sinPermisoElMapaUbicaAlTaxistaAlConcederlo() throws Exception {
        MainActivity main = solicitudes();
        fila(main, 0).performClick();
        Intent detalle = siguiente(main);
        String[] ubicacion = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Both location permissions are denied before the map is created, so it starts with
        // my-location off and shows a dialog.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(ubicacion);
        ActivityMapaSolicitud mapa = abrir(ActivityMapaSolicitud.class, detalle);
        assertFalse(mapa.mGoogleMap.isMyLocationEnabled());
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ubicacion);
        ShadowActivity.PermissionsRequest pedido = shadowOf(mapa).getLastRequestedPermission();
        // The grant goes through onRequestPermissionsResult with the request code of the map's own
        // last permission request.
        mapa.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(mapa.mGoogleMap.isMyLocationEnabled());
        // After the grant, the camera targets LAT, and the route is redrawn from the driver's
        // position.
        assertEquals(LAT, mapa.mGoogleMap.getCameraPosition().target.latitude, 1e-5);
        esperar(() -> mapa.mGoogleMap.getPolylines().size() == 1
                && Math.abs(mapa.mGoogleMap.getPolylines().get(0).getPoints().get(0).latitude - LAT) < 1e-5);
    }

    /** The main screen once it lists the six pending requests. */
    private static MainActivity solicitudes() throws Exception {
        MainActivity main = principal();
        esperar(() -> lista(main).getAdapter().getItemCount() == 6);
        return main;
    }

    /** Pull to refresh: runs the listener the swipe gesture would call. */
    private static void refrescar(Activity a) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private field mListener, so reflection is
        // needed to call it.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(a.findViewById(R.id.activity_main_swipe_refresh_layout))).onRefresh();
    }

    private static void pasar(int segundos) {
        // Advances the main looper clock, running delayed tasks such as the fragment's and map's
        // timed checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(segundos));
    }

    private static PUT_Peticion peticion(String token) {
        // Longitude is passed before latitude in this constructor.
        PUT_Peticion p = new PUT_Peticion(token, ID, "" + LON, "" + LAT, "1");
        // TN_put has finished when it returns, so result and the parsed lists can be read at once.
        p.TN_put(RuntimeEnvironment.getApplication());
        return p;
    }

    /** Driver 27 takes the request through the app's own accept call. */
    private static void otroTaxistaToma(String id) throws Exception {
        // Driver 27's token is set to "otro" so the accept runs as that driver; 0 is the success
        // result the later checks depend on.
        BackendServer.setTaxista("27", "token_sesion", "otro");
        assertEquals(0, new POST_AceptarCarrera("otro", "27", id, "0", "0", "3").TN_POST(RuntimeEnvironment.getApplication()));
    }
}
