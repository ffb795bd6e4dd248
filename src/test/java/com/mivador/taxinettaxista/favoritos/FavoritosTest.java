package com.mivador.taxinettaxista.favoritos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mivador.taxinettaxista.AppTestBase;
import com.mivador.taxinettaxista.Main.activity.MainActivity;
import com.mivador.taxinettaxista.R;
import com.mivador.taxinettaxista.favoritos.activity.FavoritosActivity;
import com.mivador.taxinettaxista.home.activity.ActivityMapaCamino;
import com.mivador.taxinettaxista.home.activity.ActivityMapaSolicitud;
import com.mivador.taxinettaxista.home.bd.DBEstado;
import com.mivador.taxinettaxista.login.activity.LoginActivity;
import com.mivador.taxinettaxista.perfil.db.DaoAccessUsuario;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Requests addressed to driver 27 (favourite 108): favourites mode, the list and its answers. */
public class FavoritosTest extends AppTestBase {
    static final String ID27 = "27";

    /** The state row the splash screen seeds on first launch. */
    @Before
    public void arranque() {
        dao().estadoDao.insert(new DBEstado("0"));
    }

    @Test
    public void favoritoPendienteLlevaAFavoritosYLoLista() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, entrar27()).setup().get();
        Intent favoritos = siguiente(main);
        assertEquals(FavoritosActivity.class.getName(), favoritos.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("1", estado());

        FavoritosActivity lista = abrir(FavoritosActivity.class, favoritos);
        esperar(() -> lista(lista).getAdapter().getItemCount() == 1);
        assertEquals("Carlos Rojas", texto(fila(lista, 0), R.id.title));
        assertEquals("Av. Busch 1200", texto(fila(lista, 0), R.id.body));
    }

    @Test
    public void aceptarUnFavoritoAbreElViajeConLaCarreraDelServidor() throws Exception {
        FavoritosActivity lista = favoritos();
        fila(lista, 0).findViewById(R.id.aceptar).performClick();
        Intent viaje = siguiente(lista);
        assertEquals(ActivityMapaCamino.class.getName(), viaje.getComponent().getClassName());
        assertEquals("108", viaje.getStringExtra("id_car"));
        assertEquals("108", dao().caminoDao.loadAll().get(0).getId_car());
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
        assertEquals("1", detalle.getStringExtra("favoritos"));

        ActivityMapaSolicitud mapa = abrir(ActivityMapaSolicitud.class, detalle);
        tocar(mapa, R.id.aceptar);
        Intent viaje = siguiente(mapa);
        assertEquals(ActivityMapaCamino.class.getName(), viaje.getComponent().getClassName());
        assertEquals("108", viaje.getStringExtra("id_car"));
        assertEquals(ID27, BackendServer.solicitud("108", "taxista"));
        assertEquals(1, dao().caminoDao.count());
    }

    @Test
    public void favoritoSinSaldoAvisaYCanceladoPorElPasajeroVuelveAlInicio() throws Exception {
        FavoritosActivity lista = favoritos();
        View aceptar = fila(lista, 0).findViewById(R.id.aceptar);
        BackendServer.setTaxista(ID27, "saldo", "0.00");
        aceptar.performClick();
        esperar(() -> "No contiene saldo, por favor recargar la billetera".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(lista).getNextStartedActivity());
        assertFalse(lista.isFinishing());

        BackendServer.pasajeroCancela("108");
        aceptar.performClick();
        assertEquals(MainActivity.class.getName(), siguiente(lista).getComponent().getClassName());
        assertEquals("Ya se cancelo ésta carrera", ShadowToast.getTextOfLatestToast());
        assertEquals(0, dao().caminoDao.count());
    }

    /** Logs driver 27 in through the login form, past the forced password change. */
    private static Intent entrar27() throws Exception {
        BackendServer.setTaxista(ID27, "resetPass", "0");
        LoginActivity login = abrir(LoginActivity.class, null);
        escribir(login, R.id.textCorreo, "7654321");
        escribir(login, R.id.textContra, "clave456");
        tocar(login, R.id.btnIngresar);
        return siguiente(login);
    }

    private static FavoritosActivity favoritos() throws Exception {
        entrar27();
        FavoritosActivity lista = abrir(FavoritosActivity.class, null);
        esperar(() -> lista(lista).getAdapter().getItemCount() == 1);
        return lista;
    }

    private static RecyclerView lista(Activity a) {
        return (RecyclerView) a.findViewById(R.id.recycler_view);
    }

    private static View fila(Activity a, int posicion) {
        RecyclerView rv = lista(a);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4800);
        return rv.findViewHolderForAdapterPosition(posicion).itemView;
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static DaoAccessUsuario dao() {
        DaoAccessUsuario dao = new DaoAccessUsuario();
        dao.Instantiate(RuntimeEnvironment.getApplication());
        return dao;
    }

    private static String estado() {
        return dao().GetEstado().getString(0);
    }
}
