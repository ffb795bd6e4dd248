package com.mivador.taxinettaxista.billetera;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.mivador.taxinettaxista.AppTestBase;
import com.mivador.taxinettaxista.Main.activity.MainActivity;
import com.mivador.taxinettaxista.R;
import com.mivador.taxinettaxista.home.bd.DBEstado;
import com.mivador.taxinettaxista.perfil.db.DaoAccessUsuario;
import com.mivador.taxinettaxista.splash.db.DaoAccessSplash;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

public class BilleteraTest extends AppTestBase {

    @Test
    public void recargaConCodigoBuenoYRechazaElUsado() throws Exception {
        DaoAccessSplash splash = new DaoAccessSplash();
        splash.Instantiate(RuntimeEnvironment.getApplication());
        splash.estadoDao.insert(new DBEstado("0")); // the row Splash seeds on launch
        MainActivity main = abrir(MainActivity.class, entrar());
        main.mostrarSeccion(5);
        asentar();
        TextView saldo = (TextView) main.findViewById(R.id.txtsaldo);
        assertEquals("Bs 25.00", saldo.getText().toString());

        escribir(main, R.id.recargar, "RECARGA10");
        tocar(main, R.id.btnrecargar);
        esperar(() -> saldo.getText().toString().equals("Bs 35.00"));
        DaoAccessUsuario dao = new DaoAccessUsuario();
        dao.Instantiate(main);
        assertEquals("35.00", dao.GetAllRegistro().getString(11));
        assertEquals("35.00", BackendServer.taxista(ID, "saldo"));

        escribir(main, R.id.recargar, "USADO5");
        tocar(main, R.id.btnrecargar);
        esperar(() -> "Código inválido".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Bs 35.00", saldo.getText().toString());
        assertEquals("35.00", BackendServer.taxista(ID, "saldo"));
    }
}
