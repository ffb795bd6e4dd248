package com.mivador.taxinettaxista.billetera;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.mivador.taxinettaxista.AppTestBase;
import com.mivador.taxinettaxista.Main.activity.MainActivity;
import com.mivador.taxinettaxista.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

public class BilleteraTest extends AppTestBase {

    @Test
    public void recargaConCodigoBuenoYRechazaElUsado() throws Exception {
        MainActivity main = principal();
        main.mostrarSeccion(5);
        asentar();
        TextView saldo = (TextView) main.findViewById(R.id.txtsaldo);
        assertEquals("Bs 25.00", saldo.getText().toString());

        escribir(main, R.id.recargar, "RECARGA10");
        tocar(main, R.id.btnrecargar);
        esperar(() -> saldo.getText().toString().equals("Bs 35.00"));
        assertEquals("35.00", bd().GetAllRegistro().getString(11));
        assertEquals("35.00", BackendServer.taxista(ID, "saldo"));

        escribir(main, R.id.recargar, "USADO5");
        tocar(main, R.id.btnrecargar);
        esperar(() -> "Código inválido".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Bs 35.00", saldo.getText().toString());
        assertEquals("35.00", BackendServer.taxista(ID, "saldo"));
    }
}
