/*
 * Checks the main screen reached through a real login. The menu's eight entries each show their
 * fragment and title, and the chosen section survives a recreate. An expired session sends the
 * driver back to login with the stored driver removed. Screen names and section-change events
 * reach the analytics tracker.
 */
package com.mivador.taxinettaxista.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.android.gms.analytics.Tracker;
import com.mivador.taxinettaxista.AppTestBase;
import com.mivador.taxinettaxista.Main.activity.MainActivity;
import com.mivador.taxinettaxista.R;
import com.mivador.taxinettaxista.alerta.fragment.AlertaFragment;
import com.mivador.taxinettaxista.billetera.fragment.BilleteraFragment;
import com.mivador.taxinettaxista.bonificacion.fragment.BonificacionFragment;
import com.mivador.taxinettaxista.categoria.fragment.CategoriaFragment;
import com.mivador.taxinettaxista.favoritos.fragment.FavoritosFragment;
import com.mivador.taxinettaxista.historial.fragment.HistorialFragment;
import com.mivador.taxinettaxista.home.fragment.HomeFragment;
import com.mivador.taxinettaxista.login.activity.LoginActivity;
import com.mivador.taxinettaxista.perfil.fragment.PerfilFragment;
import com.mivador.taxinettaxista.util.AnalyticsApplication;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

public class MainActivityTest extends AppTestBase {

    @Test
    public void cadaSeccionDelMenuAbreSuFragmentoConSuTitulo() throws Exception {
        ActivityController<MainActivity> pantalla = pantallaPrincipal();
        MainActivity main = pantalla.get();
        Class<?>[] fragmentos = {HomeFragment.class, PerfilFragment.class, HistorialFragment.class,
                AlertaFragment.class, FavoritosFragment.class, BilleteraFragment.class,
                BonificacionFragment.class, CategoriaFragment.class};
        String[] titulos = {"Inicio", "Perfil", "Historial", "Alertas", "Favoritos", "Billetera",
                "Bonificación", "Categoría"};
        assertEquals(HomeFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        ListView lista = (ListView) main.findViewById(R.id.listaSecciones);
        assertEquals(8, lista.getCount());
        // Goes from the last entry down to 0 while the screen starts on Home. The first click
        // therefore leaves Home and the last returns to it, so every click changes the section.
        for (int n = 7; n >= 0; n--) {
            lista.performItemClick(null, n, n);
            // Lets the fragment transaction and any loads it starts finish before the container is
            // checked.
            asentar();
            assertEquals(fragmentos[n], main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
            assertEquals(titulos[n], main.getSupportActionBar().getTitle());
        }

        lista.performItemClick(null, 1, 1);
        asentar();
        // After Perfil is chosen, the recreated activity must restore that section and its title
        // rather than fall back to Home.
        MainActivity recreada = pantalla.recreate().get();
        assertEquals(PerfilFragment.class, recreada.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        assertEquals("Perfil", recreada.getSupportActionBar().getTitle());
    }

    @Test
    public void sesionVencidaBorraAlTaxistaYVuelveAlLogin() throws Exception {
        sembrarEstado();
        Intent i = entrar();
        // Resetting the backend between login and opening the main screen leaves the intent with a
        // session the server no longer holds. The main screen must then start login, finish itself
        // and leave no registro rows.
        BackendServer.reset();
        MainActivity main = abrir(MainActivity.class, i);
        assertEquals(LoginActivity.class.getName(), siguiente(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals(0, bd().GetAllRegistro().getCount());
    }

    @Test
    public void elNombreDeCadaPantallaLlegaAlTracker() throws Exception {
        MainActivity main = principal();
        Tracker tracker = ((AnalyticsApplication) main.getApplication()).getDefaultTracker();
        // The first screen name sent is the main screen's own.
        assertEquals("Pantalla Principal", tracker.getScreenNames().get(0));
        main.mostrarSeccion(1);
        // Runs the main-looper work of the section change so its tracking has been sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pantalla Perfil", tracker.getScreenNames().get(tracker.getScreenNames().size() - 1));
        Map<String, String> hit = new HashMap<>();
        hit.put("category", "Inicio");
        hit.put("action", "Perfil");
        // Map equality means a hit must hold exactly these two entries, category Inicio and action
        // Perfil.
        assertTrue(tracker.getHits().contains(hit));
    }
}
