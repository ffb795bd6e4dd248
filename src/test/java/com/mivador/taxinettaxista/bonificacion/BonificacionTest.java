/*
 * Covers the bonus section. One test checks that its heading names the current month and year and
 * that the amount matches the backend data. The other holds the section's requests across a
 * lifecycle round trip and a session change. It then checks that dialogs close, login starts and
 * the stored driver row is removed.
 */
package com.mivador.taxinettaxista.bonificacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.mivador.taxinettaxista.AppTestBase;
import com.mivador.taxinettaxista.Main.activity.MainActivity;
import com.mivador.taxinettaxista.R;
import com.mivador.taxinettaxista.login.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import backend.BackendServer;

public class BonificacionTest extends AppTestBase {

    /**
     * Indexed by Calendar.MONTH, which counts January as 0.
     */
    private static final String[] MESES = {"Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio",
            "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre"};

    @Test
    public void muestraElBonoDelMes() throws Exception {
        MainActivity main = principal();
        main.mostrarSeccion(6);
        // Waits until the amount view exists and has been filled.
        esperar(() -> main.findViewById(R.id.bonificacion) != null
                && ((TextView) main.findViewById(R.id.bonificacion)).getText().length() > 0);
        Calendar hoy = Calendar.getInstance();
        // The heading uses the device's current month, so it changes with the clock.
        assertEquals("Bonos mes de " + MESES[hoy.get(Calendar.MONTH)] + " " + hoy.get(Calendar.YEAR),
                ((TextView) main.findViewById(R.id.mes)).getText().toString());
        // one finished trip of driver 15 this month, 5 Bs each
        assertEquals("Bs. 5.00", ((TextView) main.findViewById(R.id.bonificacion)).getText().toString());
    }

    @Test
    public void volverYSalirConLaConsultaEnCursoCierraLosDialogosYLaSesionCaducada() throws Exception {
        ActivityController<MainActivity> pantalla = pantallaPrincipal();
        MainActivity main = pantalla.get();
        // Requests started from here on are held, so both the first load and the one after the
        // lifecycle round trip wait until the test runs them.
        List<Runnable> consultas = retenerTareas();
        main.mostrarSeccion(6);
        shadowOf(Looper.getMainLooper()).idle();
        // Returning to the screen while the first query is held lets the section issue its request
        // again.
        pantalla.pause().stop().restart().start().resume();
        // the session expires and the driver opens the profile before both requests run
        BackendServer.setTaxista(ID, "token_sesion", "otro");
        main.mostrarSeccion(1);
        shadowOf(Looper.getMainLooper()).idle();
        consultas.forEach(Runnable::run);
        asentar();
        // Every dialog shown during the run must be closed by the end.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, bd().GetAllRegistro().getCount());
    }
}
