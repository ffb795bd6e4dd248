/*
 * Builds one entity per table, with known values passed in constructor order. The entity is
 * inserted through its DAO and read back with the cursor queries the screens use. valores makes
 * the expected row: an id, then "v1", "v2" and so on. columnas requires exactly one row, the same
 * column count and the same string at every index. The registro row is checked again after an
 * update, and the peticion and estado rows keep their key and value.
 */
package com.mivador.taxinettaxista.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import com.mivador.taxinettaxista.AppTestBase;
import com.mivador.taxinettaxista.alerta.db.DBAlerta;
import com.mivador.taxinettaxista.alerta.db.DaoAccessAlerta;
import com.mivador.taxinettaxista.historial.db.DBHistorial;
import com.mivador.taxinettaxista.historial.db.DaoAccessHistorial;
import com.mivador.taxinettaxista.home.bd.DBEstado;
import com.mivador.taxinettaxista.home.bd.DBPeticion;
import com.mivador.taxinettaxista.login.db.DBRegistro;
import com.mivador.taxinettaxista.perfil.db.DaoAccessUsuario;
import com.mivador.taxinettaxista.splash.db.DaoAccessSplash;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Rows written through the greenDAO DAOs come back in the column order the screens read by index. */
public class ColumnasTest extends AppTestBase {

    private static void columnas(Cursor c, String... v) {
        // Each table gets a single row in a fresh database, so exactly one row is expected.
        assertEquals(1, c.getCount());
        assertEquals(v.length, c.getColumnCount());
        for (int i = 0; i < v.length; i++) assertEquals("columna " + i, v[i], c.getString(i));
    }

    /**
     * For example, valores("15", 4) gives {"15", "v1", "v2", "v3"}.
     */
    private static String[] valores(String id, int n) {
        String[] v = new String[n];
        v[0] = id;
        for (int i = 1; i < n; i++) v[i] = "v" + i;
        return v;
    }

    @Test
    public void cadaTablaGuardaSusColumnasEnElOrdenQueLeenLasPantallas() {
        Context app = RuntimeEnvironment.getApplication();
        DaoAccessUsuario usuario = bd();
        String[] r = valores("15", 13);
        DBRegistro nuevo = new DBRegistro(15L, r[1], r[2], r[3], r[4], r[5], r[6], r[7], r[8], r[9], r[10], r[11], r[12]);
        usuario.registroDao.insert(nuevo);
        // The explicit key 15 is kept on insert rather than replaced.
        assertEquals(Long.valueOf(15), nuevo.getId_registro());
        columnas(usuario.GetAllRegistro(), r);
        DBRegistro guardado = usuario.registroDao.load(15L);
        // The assignment also updates the expected array, so the second check expects "40.00" at
        // column 11, the balance column.
        guardado.setSaldo(r[11] = "40.00");
        usuario.registroDao.update(guardado);
        columnas(usuario.GetAllRegistro(), r);

        String[] t = valores("15", 19);
        usuario.caminoDao.insert(new DBCaminoTemp(15L, t[1], t[2], t[3], t[4], t[5], t[6], t[7], t[8], t[9], t[10],
                t[11], t[12], t[13], t[14], t[15], t[16], t[17], t[18]));
        DaoAccessSplash splash = new DaoAccessSplash();
        splash.Instantiate(app);
        // Read through the splash DAO, so the row written through the user DAO must be visible
        // from it.
        columnas(splash.GetCamino(), t);

        DaoAccessHistorial historial = new DaoAccessHistorial();
        historial.Instantiate(app);
        String[] h = valores("7", 11);
        historial.historialDao.insert(new DBHistorial(7L, h[1], h[2], h[3], h[4], h[5], h[6], h[7], h[8], h[9], h[10]));
        // GetCoordenadas filters by the id, so "7" must find the row inserted with key 7.
        columnas(historial.GetCoordenadas("7"), h);

        DaoAccessAlerta alerta = new DaoAccessAlerta();
        alerta.Instantiate(app);
        String[] a = valores("3", 10);
        alerta.alertaDao.insert(new DBAlerta(3L, a[1], a[2], a[3], a[4], a[5], a[6], a[7], a[8], a[9]));
        columnas(alerta.GetAllAlerta(), a);
        // Both the whole-table query and the by-id query must return the same row.
        columnas(alerta.GetCoordenadas("3"), a);
    }

    /** A request keeps its server id, which is its key; a state row keeps its value. */
    @Test
    public void peticionSeGuardaPorSuIdYEstadoConSuValor() {
        DaoAccessUsuario usuario = bd();
        String[] p = valores("812", 14);
        DBPeticion peticion = new DBPeticion(p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], p[8], p[9], p[10], p[11],
                p[12], p[13]);
        usuario.peticionDao.insert(peticion);
        assertEquals("812", peticion.getId());
        peticion.setTipo("1");
        // Each bd() call opens a new DAO, so the update and the load reach the row through
        // separate instances.
        bd().peticionDao.update(peticion);
        // Loading by the long key 812 finds the row whose id is "812".
        assertEquals("1", bd().peticionDao.load(812L).getTipo());
        bd().peticionDao.deleteByKey(812L);
        // After deletion, GetPeticionID gives 0 for that id.
        assertEquals(0, usuario.GetPeticionID("812"));

        DBEstado estado = new DBEstado("0");
        usuario.estadoDao.insert(estado);
        assertEquals("0", estado.getEstado());
    }
}
