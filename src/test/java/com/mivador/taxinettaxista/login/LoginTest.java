/*
 * Checks the login screen against BackendServer. A valid account reaches MainActivity and writes
 * one local driver record. A wrong password, empty fields, a down server or an inactive driver
 * must each leave no started screen, and every one of these cases that is checked finds the record
 * table empty. intentar fills the form and waits for a toast, which signals that the asynchronous
 * login has answered.
 */
package com.mivador.taxinettaxista.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.mivador.taxinettaxista.AppTestBase;
import com.mivador.taxinettaxista.Main.activity.MainActivity;
import com.mivador.taxinettaxista.R;
import com.mivador.taxinettaxista.login.activity.LoginActivity;
import com.mivador.taxinettaxista.login.db.DaoAccessLogin;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

public class LoginTest extends AppTestBase {
    private static Cursor registro() {
        // A fresh DaoAccessLogin on the application context reads the stored record table apart
        // from any screen's own instance.
        DaoAccessLogin dao = new DaoAccessLogin();
        dao.Instantiate(RuntimeEnvironment.getApplication());
        return dao.GetAllRegistro();
    }

    /** Types the form, taps Ingresar and waits until the login task has answered with a toast. */
    private static LoginActivity intentar(String carnet, String clave) throws Exception {
        LoginActivity login = abrir(LoginActivity.class, null);
        escribir(login, R.id.textCorreo, carnet);
        escribir(login, R.id.textContra, clave);
        // Toasts from earlier steps are cleared so the wait below sees only this attempt's answer.
        ShadowToast.reset();
        tocar(login, R.id.btnIngresar);
        esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        return login;
    }

    @Test
    public void buenaCuentaAbrePantallaPrincipalYGuardaElTaxista() throws Exception {
        Intent main = entrar();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("0", main.getStringExtra("alerta"));
        Cursor c = registro();
        assertEquals(1, c.getCount());
        // Columns are read by index: 0 holds the driver id, 1 the name, 7 the session token and 11
        // the saldo, which ViajeTest later sees overwritten when a passenger boards.
        assertEquals(ID, c.getString(0));
        assertEquals("Juan", c.getString(1));
        assertEquals(BackendServer.taxista(ID, "token_sesion"), c.getString(7));
        assertEquals("25.00", c.getString(11));
        assertEquals("1", c.getString(12));
    }

    @Test
    public void claveIncorrectaAvisaYNoGuardaNada() throws Exception {
        LoginActivity login = intentar(CARNET, "otra");
        assertEquals("Carnet o contraseña incorrecta", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals(0, registro().getCount());
    }

    @Test
    public void camposVaciosMuestranSuError() throws Exception {
        LoginActivity login = abrir(LoginActivity.class, null);
        EditText carnet = (EditText) login.findViewById(R.id.textCorreo), clave = (EditText) login.findViewById(R.id.textContra);
        // Validation stops at the first empty field, carnet before password, so the password error
        // only shows once the carnet is filled.
        tocar(login, R.id.btnIngresar);
        assertEquals("Ingrese su carnet", String.valueOf(carnet.getError()));
        escribir(login, R.id.textCorreo, CARNET);
        tocar(login, R.id.btnIngresar);
        assertEquals("Ingrese su contraseña", String.valueOf(clave.getError()));
        // After queued work drains, the server must still hold no session token for ID, proving
        // that neither empty submission reached it.
        asentar();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(BackendServer.taxista(ID, "token_sesion"));
    }

    @Test
    public void servidorCaidoDaFalloLocalSinGuardarSesion() throws Exception {
        // With the server down, the app shows its own connection message instead of a server
        // answer.
        BackendServer.setCaida(true);
        LoginActivity login = intentar(CARNET, CLAVE);
        assertEquals("No hay conexión a internet, por favor verificar.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(0, registro().getCount());
    }

    @Test
    public void taxistaInactivoNoEntraNiGuardaNada() throws Exception {
        // intentar still waits for a toast, so the inactive case must also answer with one even
        // though its text is not checked here.
        BackendServer.setTaxista(ID, "activo", "false");
        LoginActivity login = intentar(CARNET, CLAVE);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(0, registro().getCount());
    }
}
