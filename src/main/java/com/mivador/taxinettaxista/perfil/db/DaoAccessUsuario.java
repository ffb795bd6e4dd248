/*
 * Opens the app's local SQLite database through greenDAO's generated master and session, then runs
 * raw queries and whole-table column updates on the registration, status and route tables, plus a
 * row count on the request table. Instantiate must run first, because db and every DAO field stay
 * null until it does. All queries write the shared cursor field, so each call replaces the cursor
 * that the previous call stored.
 */
package com.mivador.taxinettaxista.perfil.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivador.taxinettaxista.db.DBCaminoTempDao;
import com.mivador.taxinettaxista.db.DaoMaster;
import com.mivador.taxinettaxista.db.DaoSession;
import com.mivador.taxinettaxista.home.bd.DBEstadoDao;
import com.mivador.taxinettaxista.home.bd.DBPeticionDao;
import com.mivador.taxinettaxista.login.db.DBRegistroDao;

public class DaoAccessUsuario {

    private DaoMaster daoMaster;
    private DaoSession daoSession;

    Cursor cursor;
    private SQLiteDatabase db;
    public DBRegistroDao registroDao;
    public DBEstadoDao estadoDao;
    public DBPeticionDao peticionDao;
    public DBCaminoTempDao caminoDao;

    public DaoAccessUsuario() {}

    /**
     * Opens or creates the database named "taxinetTaxi-db" for writing, and takes the four DAOs
     * from one session. Each call builds a new helper and session and overwrites the fields.
     */
    public  void Instantiate(Context context) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "taxinetTaxi-db", null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();

        registroDao = daoSession.getRegistroDao();
        peticionDao = daoSession.getPeticionDao();
        estadoDao = daoSession.getEstadoDao();
        caminoDao = daoSession.getCaminoDao();
    }

    /**
     * Selects every column of every registration row, in the order of getAllColumns, and positions
     * the cursor on the first row. The caller receives the open cursor and is responsible for it.
     * On an empty table, moveToFirst returns false and getCount is 0.
     */
    public Cursor GetAllRegistro(){
        cursor = db.query(registroDao.getTablename(), registroDao.getAllColumns(), null, null, null, null, null);
        cursor.moveToFirst();
        return cursor;
    }

    public Cursor GetEstado() {
        cursor = db.query(estadoDao.getTablename(), estadoDao.getAllColumns(), null, null, null, null, null);
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * With a null where clause, this sets "estado" on every row of the route table. The number of
     * rows changed is discarded.
     */
    public void UpdateDatosEstadoCamino(String estado) {
        ContentValues valor = new ContentValues();
        valor.put("estado",estado);
        db.update(caminoDao.getTablename(),valor,null,null);
    }

    /**
     * Writes the phone number into every registration row, because no selection is given.
     */
    public void UpdateDatosRegistro(String telefono) {
        ContentValues valor = new ContentValues();
        valor.put("numero_telefono",telefono);
        db.update(registroDao.getTablename(),valor,null,null);
    }

    public void UpdateDatosEstado(String estado) {
        ContentValues valor = new ContentValues();
        valor.put("estado",estado);
        db.update(estadoDao.getTablename(),valor,null,null);
    }

    public void UpdateRegistro(String imagen) {
        ContentValues valor = new ContentValues();
        valor.put("image",imagen);
        db.update(registroDao.getTablename(),valor,null,null);
    }

    public void UpdateSaldo(String saldo) {
        ContentValues valor = new ContentValues();
        valor.put("saldo",saldo);
        db.update(registroDao.getTablename(),valor,null,null);
    }

    /**
     * Returns how many request rows match the id, for example 0 when none exists, so callers can
     * test for existence. The cursor is closed here because only the count is needed.
     */
    public int GetPeticionID(String id) {
        // The id is bound as an argument instead of being concatenated into the query
        String selection = id == null ? "id = null" : "id = ?";
        String[] selectionArgs = id == null ? null : new String[]{id};
        cursor = db.query(peticionDao.getTablename(), peticionDao.getAllColumns(), selection, selectionArgs, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
