/*
 * Calls several web-service classes for one logged-in driver in three phases, run in order, and
 * checks the code each one returns. The phases are an unknown token, then the driver made inactive
 * on the server, then the server down. The server state set in one phase stays in place for the
 * next.
 */
package com.mivador.taxinettaxista.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.mivador.taxinettaxista.AppTestBase;
import com.mivador.taxinettaxista.alerta.ws.GET_Alerta;
import com.mivador.taxinettaxista.alerta.ws.PUT_TomarAlerta;
import com.mivador.taxinettaxista.billetera.ws.TN_POSTBilletera;
import com.mivador.taxinettaxista.bonificacion.ws.GET_Bonificacion;
import com.mivador.taxinettaxista.categoria.ws.GET_Categoria;
import com.mivador.taxinettaxista.historial.ws.GET_Historial;
import com.mivador.taxinettaxista.home.ws.POST_Mensaje;
import com.mivador.taxinettaxista.home.ws.PUT_AbordarUsuario;
import com.mivador.taxinettaxista.home.ws.PUT_CancelarCarrera;
import com.mivador.taxinettaxista.home.ws.PUT_Estado;
import com.mivador.taxinettaxista.home.ws.PUT_NotificarUsuario;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** errorCode → result of the service classes whose mappings differ, and 15 when the server is down. */
public class CodigosServicioTest extends AppTestBase {

    @Test
    public void codigoDelServidorYFallaDeRed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        entrar();
        String tok = BackendServer.taxista(ID, "token_sesion");
        // "caducado" matches no driver's token_sesion, so the server's sesion lookup returns null
        // and codigo maps that to 7.
        assertEquals(7, new GET_Categoria(app, "caducado", ID).result);
        assertEquals(7, new GET_Bonificacion(app, "caducado", ID).result);

        // The value is the string "false"; the server reads it with optBoolean, which takes that
        // string as false, so codigo answers 9 even though the token is valid.
        BackendServer.setTaxista(ID, "activo", "false");
        // 9 (inactive driver) is passed on as it came: no screen reads the empty fields as data
        assertEquals(9, new GET_Alerta(app, tok, ID).result);
        assertEquals(9, new GET_Historial(app, tok, ID).result);
        TN_POSTBilletera billetera = new TN_POSTBilletera(tok, ID, "RECARGA10");
        assertEquals(9, billetera.TN_POST(app));
        // The 9 reply carries only errorCode and errorMessage, so no balance is set on the object.
        assertNull(billetera.saldo);
        assertEquals(9, new PUT_TomarAlerta(tok, ID, "1", "27").TN_put(app));
        assertEquals(9, new GET_Categoria(app, tok, ID).result);
        assertEquals(9, new GET_Bonificacion(app, tok, ID).result);
        assertEquals(9, new PUT_Estado(tok, ID).TN_put(app));
        assertEquals(9, new PUT_NotificarUsuario(tok, ID, "106", "3").TN_put(app));
        assertEquals(9, new PUT_AbordarUsuario(tok, ID, "106", "00:05").TN_put(app));
        assertEquals(9, new POST_Mensaje(tok, ID, "106", "1").TN_POST(app));
        assertEquals(9, new PUT_CancelarCarrera(tok, ID, "106", "3").TN_put(app));

        // From here every request gets HTTP 503 with a plain-text body, which each class must turn
        // into 15.
        BackendServer.setCaida(true);
        assertEquals(15, new GET_Alerta(app, tok, ID).result);
        assertEquals(15, new GET_Historial(app, tok, ID).result);
        assertEquals(15, new TN_POSTBilletera(tok, ID, "RECARGA10").TN_POST(app));
        assertEquals(15, new PUT_TomarAlerta(tok, ID, "1", "27").TN_put(app));
        assertEquals(15, new GET_Categoria(app, tok, ID).result);
        assertEquals(15, new GET_Bonificacion(app, tok, ID).result);
    }
}
