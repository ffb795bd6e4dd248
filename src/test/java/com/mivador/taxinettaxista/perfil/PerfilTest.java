/*
 * Tests the profile section of MainActivity for the logged-in driver. Its fields come from the
 * stored record, and its change-password button hands the driver id and session token to
 * RecuperacionActivity3 in mode var=2. That screen checks the old password on the server before
 * saving the new hash. With no stored record, the button only shows a toast.
 */
package com.mivador.taxinettaxista.perfil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.RatingBar;

import com.mivador.taxinettaxista.AppTestBase;
import com.mivador.taxinettaxista.Main.activity.MainActivity;
import com.mivador.taxinettaxista.R;
import com.mivador.taxinettaxista.recuperar.activity.RecuperacionActivity3;
import com.mivador.taxinettaxista.util.Hash;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

public class PerfilTest extends AppTestBase {

    /** Logs driver 15 in and shows the profile section. */
    private static MainActivity perfil() throws Exception {
        MainActivity main = principal();
        // Section 1 is the profile; the main looper is idled so queued view work runs before any
        // findViewById.
        main.mostrarSeccion(1);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void muestraElTaxistaGuardado() throws Exception {
        MainActivity main = perfil();
        assertEquals("Juan", texto(main, R.id.user));
        assertEquals("70012345", texto(main, R.id.tel));
        assertEquals("Taxista Oro", texto(main, R.id.categoria));
        assertEquals(4.5f, ((RatingBar) main.findViewById(R.id.ratingBar)).getRating(), 0.01f);
    }

    @Test
    public void cambiarClaveDesdeElPerfilCompruebaLaAnterior() throws Exception {
        MainActivity main = perfil();
        tocar(main, R.id.btnCambiar);
        // The extras carry what the next screen needs to call the server: mode 2, the driver id
        // and the session token.
        Intent i = siguiente(main);
        assertEquals(2, i.getIntExtra("var", 0));
        assertEquals(ID, i.getStringExtra("idafiliado"));
        assertEquals(BackendServer.taxista(ID, "token_sesion"), i.getStringExtra("tokensesion"));
        RecuperacionActivity3 rec = abrir(RecuperacionActivity3.class, i);
        assertEquals("Ingrese su contraseña actual y la nueva contraseña.", texto(rec, R.id.mensajeCambio));

        escribir(rec, R.id.textNueva, "nueva789");
        escribir(rec, R.id.textConfir, "nueva789");
        // In this mode textCodigo holds the current password, so a wrong value must be refused and
        // the server hash must stay that of CLAVE.
        escribir(rec, R.id.textCodigo, "noEsLaMia");
        ShadowToast.reset();
        tocar(rec, R.id.btnGuardar);
        esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Contraseña anterior no coincide", ShadowToast.getTextOfLatestToast());
        assertFalse(rec.isFinishing());
        assertEquals(Hash.sha1(CLAVE), BackendServer.taxista(ID, "password"));

        // Only the old-password field changes; the new and confirmation fields keep their values
        // from the refused attempt.
        escribir(rec, R.id.textCodigo, CLAVE);
        tocar(rec, R.id.btnGuardar);
        esperar(rec::isFinishing);
        // In mode 2 the screen just finishes and returns to the profile, while in RecuperacionTest
        // mode 1 opens MainActivity.
        assertNull(shadowOf(rec).getNextStartedActivity());
        assertEquals(Hash.sha1("nueva789"), BackendServer.taxista(ID, "password"));
    }

    @Test
    public void sinTaxistaGuardadoPideIniciarSesion() throws Exception {
        MainActivity main = principal();
        // The record is deleted after login but before the section is shown, so the button press
        // finds no driver.
        bd().registroDao.deleteAll();
        main.mostrarSeccion(1);
        shadowOf(Looper.getMainLooper()).idle();
        tocar(main, R.id.btnCambiar);
        assertEquals("Debe iniciar sesión", ShadowToast.getTextOfLatestToast());
    }
}
