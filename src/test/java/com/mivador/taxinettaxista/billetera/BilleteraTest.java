/*
 * Covers the wallet section. A good code tops up the balance, a used code is rejected, and an
 * inactive driver keeps the old balance. A top-up answered after the driver moved to another
 * section still reaches the stored driver row.
 */
package com.mivador.taxinettaxista.billetera;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.mivador.taxinettaxista.AppTestBase;
import com.mivador.taxinettaxista.Main.activity.MainActivity;
import com.mivador.taxinettaxista.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;

public class BilleteraTest extends AppTestBase {

    @Test
    public void recargaConCodigoBuenoYRechazaElUsado() throws Exception {
        MainActivity main = principal();
        main.mostrarSeccion(5);
        asentar();
        TextView saldo = (TextView) main.findViewById(R.id.txtsaldo);
        // Driver 15 starts at 25.00 in the backend data.
        assertEquals("Bs 25.00", saldo.getText().toString());

        escribir(main, R.id.recargar, "RECARGA10");
        tocar(main, R.id.btnrecargar);
        esperar(() -> saldo.getText().toString().equals("Bs 35.00"));
        // RECARGA10 takes the balance from 25.00 to 35.00. Column 11 of the registro row holds the
        // balance shown in the wallet.
        assertEquals("35.00", bd().GetAllRegistro().getString(11));
        assertEquals("35.00", BackendServer.taxista(ID, "saldo"));

        escribir(main, R.id.recargar, "USADO5");
        tocar(main, R.id.btnrecargar);
        // A used code only shows a toast; the shown and server balances stay at 35.00.
        esperar(() -> "Código inválido".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Bs 35.00", saldo.getText().toString());
        assertEquals("35.00", BackendServer.taxista(ID, "saldo"));

        // an inactive driver (9) keeps the balance shown and stored
        BackendServer.setTaxista(ID, "activo", "false");
        escribir(main, R.id.recargar, "RECARGA20");
        tocar(main, R.id.btnrecargar);
        // Waits for the progress dialog to close, since no text change marks the end of this
        // request.
        esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Bs 35.00", saldo.getText().toString());
        assertEquals("35.00", bd().GetAllRegistro().getString(11));

        // the driver goes to another section before the top-up request runs
        BackendServer.setTaxista(ID, "activo", "true");
        List<Runnable> recargas = retenerTareas();
        // The code field still holds RECARGA20, so this is the 20 top-up, held until it is run
        // below.
        tocar(main, R.id.btnrecargar);
        main.mostrarSeccion(1);
        asentar();
        recargas.get(0).run();
        esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The stored balance becomes 35.00 + 20 = 55.00 even though the wallet fragment was
        // replaced first.
        assertEquals("55.00", bd().GetAllRegistro().getString(11));
    }
}
