/*
 * Sends an alert from a running trip to BackendServer and checks it. Request 101 is accepted, the
 * alert screen is reached from the trip screen and its send is confirmed, and the recorded alert
 * must carry the trip, driver and latitude. A second send with the server marked down must leave
 * the alert screen open once its dialog closes.
 */
package com.mivador.taxinettaxista.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.mivador.taxinettaxista.AppTestBase;
import com.mivador.taxinettaxista.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.BackendServer;

public class AlertaViajeTest extends AppTestBase {

    @Before
    public void arranque() {
        sembrarEstado();
    }

    @Test
    public void alertaDuranteElViajeSeEnviaYConServidorCaidoNoSeCierra() throws Exception {
        ActivityMapaCamino viaje = ViajeTest.aceptar(entrar(), "101");
        tocar(viaje, R.id.btnAlerta);
        Intent alerta = siguiente(viaje);
        assertEquals(ActivityAlerta.class.getName(), alerta.getComponent().getClassName());

        ActivityAlerta pantalla = abrir(ActivityAlerta.class, alerta);
        tocar(pantalla, R.id.btnAceptar);
        esperar(pantalla::isFinishing);
        List<JSONObject> alertas = BackendServer.alertas();
        // Only the newest recorded alert is checked, so alerts stored by earlier sends do not
        // affect the test.
        JSONObject enviada = alertas.get(alertas.size() - 1);
        assertEquals("101", enviada.getString("idcarrera"));
        assertEquals(ID, enviada.getString("idafiliado"));
        assertEquals("" + LAT, enviada.getString("latitud"));

        BackendServer.setCaida(true);
        // The same intent is reused, so the second screen targets the same trip and only the
        // server state differs.
        ActivityAlerta otra = abrir(ActivityAlerta.class, alerta);
        tocar(otra, R.id.btnAceptar);
        esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(otra.isFinishing());
    }
}
