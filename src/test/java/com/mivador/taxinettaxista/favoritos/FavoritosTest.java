/*
 * Robolectric tests for requests sent to driver 27 as a favourite. Logging in with a favourite
 * pending takes the driver to FavoritosActivity instead of the main list. From there the request
 * is accepted either from a row's button or through the request map. Each test follows the intents
 * each activity starts and checks them against BackendServer, estado() and the local trip table.
 * The last test instead reloads section 4 of MainActivity with both location providers turned off.
 */
package com.mivador.taxinettaxista.favoritos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;

import com.mivador.taxinettaxista.AppTestBase;
import com.mivador.taxinettaxista.Main.activity.MainActivity;
import com.mivador.taxinettaxista.R;
import com.mivador.taxinettaxista.favoritos.activity.FavoritosActivity;
import com.mivador.taxinettaxista.favoritos.ws.GET_EstadoSolicitudDisponible;
import com.mivador.taxinettaxista.home.activity.ActivityMapaCamino;
import com.mivador.taxinettaxista.home.activity.ActivityMapaSolicitud;
import com.mivador.taxinettaxista.login.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Requests addressed to driver 27 (favourite 108): favourites mode, the list and its answers. */
public class FavoritosTest extends AppTestBase {
    /**
     * Compared with BackendServer's taxista column after an accept, so it must match the account
     * that entrar27 logs in.
     */
    static final String ID27 = "27";

    @Before
    public void arranque() {
        // Runs sembrarEstado before every test, so estado() and the server start from the same
        // point in each test.
        sembrarEstado();
    }

    @Test
    public void favoritoPendienteLlevaAFavoritosYLoLista() throws Exception {
        // The login intent leads to a MainActivity that finishes at once and forwards to the
        // favourites list.
        MainActivity main = abrir(MainActivity.class, entrar27());
        Intent favoritos = siguiente(main);
        assertEquals(FavoritosActivity.class.getName(), favoritos.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The local state is already "1" before any accept, unlike the "0" that SolicitudesTest
        // sees after a plain login.
        assertEquals("1", estado());

        FavoritosActivity lista = abrir(FavoritosActivity.class, favoritos);
        // The list fills asynchronously, so the test polls until exactly one row is bound before
        // reading its texts.
        esperar(() -> lista(lista).getAdapter().getItemCount() == 1);
        assertEquals("Carlos Rojas", texto(fila(lista, 0), R.id.title));
        assertEquals("Av. Busch 1200", texto(fila(lista, 0), R.id.body));
    }

    @Test
    public void aceptarUnFavoritoAbreElViajeConLaCarreraDelServidor() throws Exception {
        FavoritosActivity lista = favoritos();
        // The availability call returns 0 while 108 is free and 1 once this driver holds it, so
        // the two calls bracket the accept.
        assertEquals(0, new GET_EstadoSolicitudDisponible("108").TNGET(lista));
        fila(lista, 0).findViewById(R.id.aceptar).performClick();
        Intent viaje = siguiente(lista);
        assertEquals(1, new GET_EstadoSolicitudDisponible("108").TNGET(lista));
        assertEquals(ActivityMapaCamino.class.getName(), viaje.getComponent().getClassName());
        assertEquals("108", viaje.getStringExtra("id_car"));
        // The accept stores the trip locally as well as on the server, and both hold 108.
        assertEquals("108", bd().caminoDao.loadAll().get(0).getId_car());
        assertEquals("tomada", BackendServer.solicitud("108", "estado"));
        assertEquals(ID27, BackendServer.solicitud("108", "taxista"));
        assertEquals("1", estado());
    }

    @Test
    public void abrirUnFavoritoEnElMapaYAceptarlo() throws Exception {
        FavoritosActivity lista = favoritos();
        fila(lista, 0).performClick();
        Intent detalle = siguiente(lista);
        assertEquals(ActivityMapaSolicitud.class.getName(), detalle.getComponent().getClassName());
        // A row tap opens the map with the extra favoritos set to "1"; the ordinary requests in
        // SolicitudesTest get "2".
        assertEquals("1", detalle.getStringExtra("favoritos"));

        ActivityMapaSolicitud mapa = abrir(ActivityMapaSolicitud.class, detalle);
        tocar(mapa, R.id.aceptar);
        Intent viaje = siguiente(mapa);
        assertEquals(ActivityMapaCamino.class.getName(), viaje.getComponent().getClassName());
        assertEquals("108", viaje.getStringExtra("id_car"));
        assertEquals(ID27, BackendServer.solicitud("108", "taxista"));
        // Accepting from the map leaves exactly one stored trip row.
        assertEquals(1, bd().caminoDao.count());
    }

    @Test
    public void favoritoSinSaldoAvisaYCanceladoPorElPasajeroVuelveAlInicio() throws Exception {
        FavoritosActivity lista = favoritos();
        // The button is fetched once and clicked twice, so both clicks go to the same bound row
        // while the server changes underneath.
        View aceptar = fila(lista, 0).findViewById(R.id.aceptar);
        // With a balance of 0.00 the accept stops at a toast: no activity starts and the list
        // stays open.
        BackendServer.setTaxista(ID27, "saldo", "0.00");
        aceptar.performClick();
        esperar(() -> "No contiene saldo, por favor recargar la billetera".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(lista).getNextStartedActivity());
        assertFalse(lista.isFinishing());

        // After the passenger cancels, the same button sends the driver back to MainActivity with
        // a cancel toast, and no trip is stored.
        BackendServer.pasajeroCancela("108");
        aceptar.performClick();
        assertEquals(MainActivity.class.getName(), siguiente(lista).getComponent().getClassName());
        assertEquals("Ya se cancelo ésta carrera", ShadowToast.getTextOfLatestToast());
        assertEquals(0, bd().caminoDao.count());
    }

    @Test
    public void recargarConElGpsApagadoYDejarLaSeccionDuranteLaRecarga() throws Exception {
        // This test uses the default driver from entrar(), not 27, and turns off both providers
        // before section 4 is shown.
        MainActivity main = abrir(MainActivity.class, entrar());
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        main.mostrarSeccion(4);
        asentar();
        recargar(main);
        esperar(() -> !recarga(main).isRefreshing());
        // The reload still ends its spinner and shows the empty view without any location
        // available.
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty).getVisibility());

        // The driver is set inactive on the server before recargarYSalir starts a reload and
        // leaves the section.
        BackendServer.setTaxista(ID, "activo", "false");
        recargarYSalir(main);
    }

    /** Logs driver 27 in through the login form, past the forced password change. */
    private static Intent entrar27() throws Exception {
        // resetPass has to be "0" before the form is submitted; the returned intent is whatever
        // LoginActivity starts next.
        BackendServer.setTaxista(ID27, "resetPass", "0");
        return ingresar(abrir(LoginActivity.class, null), "7654321", "clave456");
    }

    /**
     * Opens the list directly, without going through MainActivity, and returns once its single row
     * is bound.
     */
    private static FavoritosActivity favoritos() throws Exception {
        // The login intent is ignored here; only the session it leaves behind is needed.
        entrar27();
        FavoritosActivity lista = abrir(FavoritosActivity.class, null);
        esperar(() -> lista(lista).getAdapter().getItemCount() == 1);
        return lista;
    }

}
