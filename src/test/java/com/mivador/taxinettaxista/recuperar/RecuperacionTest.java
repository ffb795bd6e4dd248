/*
 * Covers password recovery and the forced change after login. RecuperacionActivity requests a PIN
 * by email and opens RecuperacionActivity2, which sends the email, PIN and new password;
 * RecuperacionActivity3 handles a required change in mode var=1. Tests check both the screen flow
 * and the password hash, pin and resetPass stored in BackendServer, and invalid input must never
 * reach the server.
 */
package com.mivador.taxinettaxista.recuperar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.mivador.taxinettaxista.AppTestBase;
import com.mivador.taxinettaxista.Main.activity.MainActivity;
import com.mivador.taxinettaxista.R;
import com.mivador.taxinettaxista.login.activity.LoginActivity;
import com.mivador.taxinettaxista.recuperar.activity.RecuperacionActivity;
import com.mivador.taxinettaxista.recuperar.activity.RecuperacionActivity2;
import com.mivador.taxinettaxista.recuperar.activity.RecuperacionActivity3;
import com.mivador.taxinettaxista.util.Hash;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

public class RecuperacionTest extends AppTestBase {
    /**
     * Matches the email stored for driver ID, which is how the PIN entered in pasoDos is tied to
     * that driver.
     */
    private static final String CORREO = "juan.perez@example.com";

    private static void llenar(Activity a, String codigo, String nueva, String confirmacion) {
        // Fields keep their values between calls, so every call sets all three before pressing
        // Guardar.
        escribir(a, R.id.textCodigo, codigo);
        escribir(a, R.id.textNueva, nueva);
        escribir(a, R.id.textConfir, confirmacion);
        tocar(a, R.id.btnGuardar);
    }

    private static String error(Activity a, int id) {
        // String.valueOf yields "null" when the field has no error set.
        return String.valueOf(((EditText) a.findViewById(id)).getError());
    }

    /** Opens the second step (code and new password) with driver 15's email typed in. */
    private static RecuperacionActivity2 pasoDos() throws Exception {
        RecuperacionActivity paso1 = abrir(RecuperacionActivity.class, null);
        // btnCodigo moves to step two for a user who already has a code; tests that need a valid
        // one set pin on the server first.
        tocar(paso1, R.id.btnCodigo);
        RecuperacionActivity2 rec = abrir(RecuperacionActivity2.class, siguiente(paso1));
        escribir(rec, R.id.txtCorreoElectronico, CORREO);
        return rec;
    }

    @Test
    public void cambioForzadoTrasEntrarLlevaALaPantallaPrincipal() throws Exception {
        // Driver 27 must change the password, so a correct login leads to RecuperacionActivity3 in
        // mode 1 instead of home.
        Intent i = ingresar(abrir(LoginActivity.class, null), "7654321", "clave456");
        assertEquals(RecuperacionActivity3.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("var", 0));
        assertEquals("27", i.getStringExtra("idafiliado"));
        assertEquals(BackendServer.taxista("27", "token_sesion"), i.getStringExtra("tokensesion"));
        RecuperacionActivity3 rec = abrir(RecuperacionActivity3.class, i);
        assertEquals("Por seguridad debe cambiar su contraseña antes de continuar.",
                ((TextView) rec.findViewById(R.id.mensajeCambio)).getText().toString());
        // In mode 1 the code field takes the current password, clave456; saving the new one sets
        // resetPass to "0" and opens MainActivity.
        llenar(rec, "clave456", "nueva789", "nueva789");
        assertEquals(MainActivity.class.getName(), siguiente(rec).getComponent().getClassName());
        assertTrue(rec.isFinishing());
        assertEquals(Hash.sha1("nueva789"), BackendServer.taxista("27", "password"));
        assertEquals("0", BackendServer.taxista("27", "resetPass"));
    }

    @Test
    public void pedirPinAbreElSegundoPasoYElServidorGuardaElPin() throws Exception {
        LoginActivity login = abrir(LoginActivity.class, null);
        // The forgot-password link finishes the login screen as it opens step one.
        tocar(login, R.id.textolvide);
        RecuperacionActivity rec = abrir(RecuperacionActivity.class, siguiente(login));
        assertTrue(login.isFinishing());
        escribir(rec, R.id.textCorreo, "maria.lopez@example.com");
        tocar(rec, R.id.btnSolicitar);
        assertEquals(RecuperacionActivity2.class.getName(), siguiente(rec).getComponent().getClassName());
        assertTrue(rec.isFinishing());
        // Only the driver whose email was typed receives a six-digit pin; driver ID gets none.
        assertTrue(BackendServer.taxista("27", "pin").matches("\\d{6}"));
        assertNull(BackendServer.taxista(ID, "pin"));
    }

    @Test
    public void pinYClaveNuevaPermitenEntrarConLaNueva() throws Exception {
        BackendServer.setTaxista(ID, "pin", "123456");
        RecuperacionActivity2 rec = pasoDos();
        // A matching pin changes the password and is removed from the server so it cannot be
        // reused, and the login screen started next accepts the new password.
        llenar(rec, "123456", "otraClave1", "otraClave1");
        LoginActivity login = abrir(LoginActivity.class, siguiente(rec));
        assertTrue(rec.isFinishing());
        assertNull(BackendServer.taxista(ID, "pin"));
        assertEquals(MainActivity.class.getName(), ingresar(login, CARNET, "otraClave1").getComponent().getClassName());
    }

    @Test
    public void formulariosInvalidosNoLleganAlServidor() throws Exception {
        RecuperacionActivity paso1 = abrir(RecuperacionActivity.class, null);
        // Each form validates locally in a fixed order: code present, at least 6 characters,
        // matching confirmation, then email format; each later call fixes the previous error to
        // reach the next check.
        escribir(paso1, R.id.textCorreo, "juan.perez@example");
        tocar(paso1, R.id.btnSolicitar);
        assertEquals("Ingrese un correo electrónico válido", ShadowToast.getTextOfLatestToast());

        RecuperacionActivity2 rec = pasoDos();
        llenar(rec, "", "otraClave1", "otraClave1");
        assertEquals("Ingrese el código recibido", error(rec, R.id.textCodigo));
        llenar(rec, "123456", "corta", "corta");
        assertEquals("La contraseña debe tener al menos 6 caracteres", error(rec, R.id.textNueva));
        llenar(rec, "123456", "otraClave1", "otraClave2");
        assertEquals("Las contraseñas no coinciden", error(rec, R.id.textConfir));
        escribir(rec, R.id.txtCorreoElectronico, "juan perez");
        llenar(rec, "123456", "otraClave1", "otraClave1");
        assertEquals("Ingrese un correo electrónico válido", error(rec, R.id.txtCorreoElectronico));
        // After queued work drains, nothing was started, no pin was issued and the hash is still
        // CLAVE's, so none of these submissions reached the server.
        asentar();
        assertFalse(rec.isFinishing());
        assertNull(shadowOf(paso1).getNextStartedActivity());
        assertNull(BackendServer.taxista(ID, "pin"));
        assertEquals(Hash.sha1(CLAVE), BackendServer.taxista(ID, "password"));
    }

    @Test
    public void pinEquivocadoNoCambiaLaClave() throws Exception {
        BackendServer.setTaxista(ID, "pin", "123456");
        RecuperacionActivity2 rec = pasoDos();
        // A wrong pin leaves the stored pin in place, so the driver can still retry with the right
        // one.
        llenar(rec, "654321", "otraClave1", "otraClave1");
        // The failure shows only as the task's dialog closing while the screen stays open.
        esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(rec.isFinishing());
        assertNull(shadowOf(rec).getNextStartedActivity());
        assertEquals("123456", BackendServer.taxista(ID, "pin"));
        assertEquals(Hash.sha1(CLAVE), BackendServer.taxista(ID, "password"));
    }

    @Test
    public void dominioConCifrasOMayusculasRecuperaLaClave() throws Exception {
        // An email whose domain has digits and capitals must pass the client check and match on
        // the server; the pin actually issued is read back from the server and typed in.
        String correo = "juan@Correo24.com";
        BackendServer.setTaxista(ID, "correo", correo);
        RecuperacionActivity paso1 = abrir(RecuperacionActivity.class, null);
        escribir(paso1, R.id.textCorreo, correo);
        tocar(paso1, R.id.btnSolicitar);
        RecuperacionActivity2 rec = abrir(RecuperacionActivity2.class, siguiente(paso1));
        escribir(rec, R.id.txtCorreoElectronico, correo);
        llenar(rec, BackendServer.taxista(ID, "pin"), "otraClave1", "otraClave1");
        assertEquals(LoginActivity.class.getName(), siguiente(rec).getComponent().getClassName());
        assertEquals(Hash.sha1("otraClave1"), BackendServer.taxista(ID, "password"));
    }
}
