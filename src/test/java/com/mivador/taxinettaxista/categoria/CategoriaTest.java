package com.mivador.taxinettaxista.categoria;

import static org.junit.Assert.assertEquals;

import android.widget.RatingBar;
import android.widget.TextView;

import com.mivador.taxinettaxista.AppTestBase;
import com.mivador.taxinettaxista.Main.activity.MainActivity;
import com.mivador.taxinettaxista.R;
import com.mivador.taxinettaxista.home.bd.DBEstado;
import com.mivador.taxinettaxista.splash.db.DaoAccessSplash;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CategoriaTest extends AppTestBase {

    private MainActivity main;

    private String texto(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void muestraPuntosTituloYCalificacion() throws Exception {
        DaoAccessSplash splash = new DaoAccessSplash();
        splash.Instantiate(RuntimeEnvironment.getApplication());
        splash.estadoDao.insert(new DBEstado("0")); // the row Splash seeds on launch
        main = abrir(MainActivity.class, entrar());
        main.mostrarSeccion(7);
        esperar(() -> main.findViewById(R.id.categoria) != null && !texto(R.id.categoria).isEmpty());
        assertEquals("Juan", texto(R.id.nombre));
        assertEquals("Taxista Oro", texto(R.id.categoria));
        // driver 15: three finished trips (10 points each), rated 5, 4, 4; driver 27 adds one trip to the team
        assertEquals("30", texto(R.id.puntosPersonal));
        assertEquals("40", texto(R.id.puntosEquipo));
        assertEquals("15", texto(R.id.Afiliados));
        assertEquals(4.3f, ((RatingBar) main.findViewById(R.id.ratingBar)).getRating(), 0.05f);
    }
}
