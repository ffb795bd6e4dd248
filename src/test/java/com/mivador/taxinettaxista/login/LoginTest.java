package com.mivador.taxinettaxista.login;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.mivador.taxinettaxista.AppTestBase;
import com.mivador.taxinettaxista.Main.activity.MainActivity;

import org.junit.Test;

public class LoginTest extends AppTestBase {
    @Test
    public void buenaCuentaAbrePantallaPrincipalYGuardaElTaxista() throws Exception {
        Intent main = entrar();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("0", main.getStringExtra("alerta"));
    }
}
