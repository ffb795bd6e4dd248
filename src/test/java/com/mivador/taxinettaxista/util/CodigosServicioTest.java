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
        assertEquals(7, new GET_Categoria(app, "caducado", ID).result);
        assertEquals(7, new GET_Bonificacion(app, "caducado", ID).result);

        BackendServer.setTaxista(ID, "activo", "false");
        // 9 (inactive driver): unmapped in these two, read as success (noted N-26, N-30)
        assertEquals(0, new GET_Alerta(app, tok, ID).result);
        assertEquals(0, new GET_Historial(app, tok, ID).result);
        // mapped here: the screens must not read the empty fields as data
        TN_POSTBilletera billetera = new TN_POSTBilletera(tok, ID, "RECARGA10");
        assertEquals(9, billetera.TN_POST(app));
        assertNull(billetera.saldo);
        assertEquals(9, new PUT_TomarAlerta(tok, ID, "1", "27").TN05_PutPerfil(app));
        assertEquals(9, new GET_Categoria(app, tok, ID).result);
        assertEquals(9, new GET_Bonificacion(app, tok, ID).result);

        BackendServer.setCaida(true);
        assertEquals(15, new GET_Alerta(app, tok, ID).result);
        assertEquals(15, new GET_Historial(app, tok, ID).result);
        assertEquals(15, new TN_POSTBilletera(tok, ID, "RECARGA10").TN_POST(app));
        assertEquals(15, new PUT_TomarAlerta(tok, ID, "1", "27").TN05_PutPerfil(app));
        assertEquals(15, new GET_Categoria(app, tok, ID).result);
        assertEquals(15, new GET_Bonificacion(app, tok, ID).result);
    }
}
