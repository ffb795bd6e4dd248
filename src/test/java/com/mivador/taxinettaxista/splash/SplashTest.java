/*
 * Runs the splash activity under Robolectric from four starting states and checks which activity
 * it launches next and what it stores or forwards. The states are a new install, a driver with a
 * session, a driver with a ride saved locally, and a first login after start. The backend server
 * is read directly so the tokens it issued can be compared with what the app holds.
 */
package com.mivador.taxinettaxista.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.database.Cursor;

import com.google.android.gcm.GCMRegistrar;
import com.mivador.taxinettaxista.AppTestBase;
import com.mivador.taxinettaxista.Main.activity.MainActivity;
import com.mivador.taxinettaxista.db.DBCaminoTemp;
import com.mivador.taxinettaxista.home.activity.ActivityMapaCamino;
import com.mivador.taxinettaxista.login.activity.LoginActivity;
import com.mivador.taxinettaxista.splash.activity.SplashScreenActivity;
import com.mivador.taxinettaxista.splash.db.DaoAccessSplash;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

public class SplashTest extends AppTestBase {

    /**
     * The launched intent is captured before the wait, and the wait uses isFinishing as its
     * condition, so each test reads state only after the splash has called finish.
     */
    private static Intent arrancar() throws Exception {
        SplashScreenActivity splash = abrir(SplashScreenActivity.class, null);
        Intent next = siguiente(splash);
        esperar(splash::isFinishing);
        return next;
    }

    private static DaoAccessSplash bdSplash() {
        DaoAccessSplash dao = new DaoAccessSplash();
        // Instantiate is given the Robolectric application as context before GetEstado is called
        // on this DAO.
        dao.Instantiate(RuntimeEnvironment.getApplication());
        return dao;
    }

    @Test
    public void instalacionNuevaVaAlLoginYSiembraElEstado() throws Exception {
        Intent next = arrancar();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Cursor estado = bdSplash().GetEstado();
        assertEquals(1, estado.getCount());
        assertEquals("0", estado.getString(0));
    }

    @Test
    public void taxistaConSesionVaALaPantallaPrincipal() throws Exception {
        entrar();
        Intent next = arrancar();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0", next.getStringExtra("alerta"));
        // Starting with a session must not add a second estado row; the count stays at one.
        assertEquals(1, bdSplash().GetEstado().getCount());
    }

    @Test
    public void carreraGuardadaReabreLaPantallaDeCarrera() throws Exception {
        entrar();
        // The session token is read back from the server so the saved ride carries the token the
        // splash has to forward as the "token" extra.
        String token = BackendServer.taxista(ID, "token_sesion");
        // The constructor is positional: "105" comes back as id_car, "Ana" as nombre, "Av. Busch
        // 100" as direccion, "Plaza 24" as direccion_final and the last "4" as estado.
        bd().caminoDao.insert(new DBCaminoTemp(Long.parseLong(ID), token, "201", "105", "-17.79", "-63.18",
                "Ana", "Rojas", "Casa azul", "2", "0", "70099999", "Av. Busch 100", "-17.80", "-63.17",
                "Plaza 24", "Sobre", "2024-01-01 10:00:00", "4"));
        Intent next = arrancar();
        assertEquals(ActivityMapaCamino.class.getName(), next.getComponent().getClassName());
        assertEquals(ID, next.getStringExtra("id_a"));
        assertEquals(token, next.getStringExtra("token"));
        assertEquals("105", next.getStringExtra("id_car"));
        assertEquals("Ana", next.getStringExtra("nombre"));
        assertEquals("Av. Busch 100", next.getStringExtra("direccion"));
        assertEquals("Plaza 24", next.getStringExtra("direccion_final"));
        assertEquals("4", next.getStringExtra("estado"));
    }

    @Test
    public void elIdDePushRegistradoEnElArranqueLlegaAlServidorAlEntrar() throws Exception {
        // The intent returned by arrancar is handed to abrir, so the login activity starts with
        // whatever the splash put in it.
        LoginActivity login = abrir(LoginActivity.class, arrancar());
        // A non-empty registration id here, before any login, means the splash start already
        // obtained it.
        String regId = GCMRegistrar.getRegistrationId(login);
        assertFalse(regId.isEmpty());
        ingresar(login, CARNET, CLAVE);
        assertEquals(regId, BackendServer.taxista(ID, "push_token"));
        Cursor registro = bd().GetAllRegistro();
        assertEquals(regId, registro.getString(5));
        // Column 5 of the local registro row must hold the push id, and column 7 must hold a
        // different value.
        assertNotEquals(regId, registro.getString(7));
    }
}
