package com.mivador.taxinettaxista.bonificacion;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.mivador.taxinettaxista.AppTestBase;
import com.mivador.taxinettaxista.Main.activity.MainActivity;
import com.mivador.taxinettaxista.R;

import org.junit.Test;

import java.util.Calendar;

public class BonificacionTest extends AppTestBase {

    private static final String[] MESES = {"Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio",
            "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre"};

    @Test
    public void muestraElBonoDelMes() throws Exception {
        MainActivity main = principal();
        main.mostrarSeccion(6);
        esperar(() -> main.findViewById(R.id.bonificacion) != null
                && ((TextView) main.findViewById(R.id.bonificacion)).getText().length() > 0);
        Calendar hoy = Calendar.getInstance();
        assertEquals("Bonos mes de " + MESES[hoy.get(Calendar.MONTH)] + " " + hoy.get(Calendar.YEAR),
                ((TextView) main.findViewById(R.id.mes)).getText().toString());
        // one finished trip of driver 15 this month, 5 Bs each
        assertEquals("Bs. 5.00", ((TextView) main.findViewById(R.id.bonificacion)).getText().toString());
    }
}
