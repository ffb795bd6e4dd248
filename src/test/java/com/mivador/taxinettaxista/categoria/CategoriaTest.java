/*
 * Covers the category section. One test checks the name, title, points, team points and rating
 * from the backend data. Another checks that an https image address for the driver does not break
 * this section or the profile. A third holds the section's queries across a lifecycle round trip
 * and checks that every dialog closes and the data is still shown.
 */
package com.mivador.taxinettaxista.categoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.RatingBar;

import com.mivador.taxinettaxista.AppTestBase;
import com.mivador.taxinettaxista.Main.activity.MainActivity;
import com.mivador.taxinettaxista.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.BackendServer;

public class CategoriaTest extends AppTestBase {

    /**
     * A field, not a local, so the lambdas passed to esperar can read it after it is assigned.
     */
    private MainActivity main;

    @Test
    public void muestraPuntosTituloYCalificacion() throws Exception {
        main = principal();
        main.mostrarSeccion(7);
        // Waits until the category view exists and has text.
        esperar(() -> main.findViewById(R.id.categoria) != null && !texto(main, R.id.categoria).isEmpty());
        assertEquals("Juan", texto(main, R.id.nombre));
        assertEquals("Taxista Oro", texto(main, R.id.categoria));
        // driver 15: three finished trips (10 points each), rated 5, 4, 4; driver 27 adds one trip to the team
        assertEquals("30", texto(main, R.id.puntosPersonal));
        assertEquals("40", texto(main, R.id.puntosEquipo));
        assertEquals("15", texto(main, R.id.Afiliados));
        // Three ratings average (5+4+4)/3 = 4.33, accepted within 0.05.
        assertEquals(4.3f, ((RatingBar) main.findViewById(R.id.ratingBar)).getRating(), 0.05f);
    }

    @Test
    public void fotoEnDireccionSeguraNoCierraNiEstaNiElPerfil() throws Exception {
        // The image address must not stop either screen from showing the driver's name.
        BackendServer.setTaxista(ID, "imagen", "https://fotos.example.com/15.jpeg");
        main = principal();
        main.mostrarSeccion(7);
        esperar(() -> main.findViewById(R.id.categoria) != null && !texto(main, R.id.categoria).isEmpty());
        assertEquals("Juan", texto(main, R.id.nombre));
        main.mostrarSeccion(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Juan", texto(main, R.id.user));
    }

    @Test
    public void volverConLaConsultaEnCursoCierraAmbosDialogos() throws Exception {
        ActivityController<MainActivity> pantalla = pantallaPrincipal();
        main = pantalla.get();
        List<Runnable> consultas = retenerTareas();
        main.mostrarSeccion(7);
        shadowOf(Looper.getMainLooper()).idle();
        pantalla.pause().stop().restart().start().resume();
        // The queries held over the pause–stop–restart–resume cycle run only after the screen is
        // back.
        consultas.forEach(Runnable::run);
        asentar();
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
        // The category must still be shown once the held queries finish.
        assertEquals("Taxista Oro", texto(main, R.id.categoria));
    }
}
