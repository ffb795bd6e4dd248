/*
 * Opens the app's SQLite database through the generated DaoMaster and DaoSession, and exposes the
 * table DAOs and query helpers for the splash screen. Instantiate must be called first: it opens
 * the writable database and creates the registro, estado and camino DAOs that the Get methods
 * read. Each Get method runs an unfiltered query over all columns, moves to the first row and
 * returns the cursor. On an empty table the cursor has a count of zero. The caller must close the
 * returned cursor.
 */
package com.mivador.taxinettaxista.splash.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivador.taxinettaxista.db.DBCaminoTempDao;
import com.mivador.taxinettaxista.db.DaoMaster;
import com.mivador.taxinettaxista.db.DaoSession;
import com.mivador.taxinettaxista.home.bd.DBEstadoDao;
import com.mivador.taxinettaxista.login.db.DBRegistroDao;

public class DaoAccessSplash {

    private SQLiteDatabase db;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    public DBRegistroDao registroDao;
    public DBEstadoDao estadoDao;
    public DBCaminoTempDao caminoDao;

    /**
     * Refers only to the most recent query's cursor; each Get call overwrites it.
     */
    Cursor cursor;

    public void Instantiate(Context context){
      DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "taxinetTaxi-db", null);
      db = helper.getWritableDatabase();
      daoMaster = new DaoMaster(db);
      daoSession = daoMaster.newSession();
      registroDao = daoSession.getRegistroDao();
      estadoDao = daoSession.getEstadoDao();
      caminoDao = daoSession.getCaminoDao();
    }

    public Cursor GetAllRegistro(){
        cursor = db.query(registroDao.getTablename(), registroDao.getAllColumns(),null,null,null,null,null);
        cursor.moveToFirst();
        return cursor;
    }
    public Cursor GetEstado(){
        cursor = db.query(estadoDao.getTablename(), estadoDao.getAllColumns(), null, null, null, null, null);
        cursor.moveToFirst();
        return cursor;
    }
    public Cursor GetCamino(){
        cursor = db.query(caminoDao.getTablename(), caminoDao.getAllColumns(), null, null, null, null, null);
        cursor.moveToFirst();
        return cursor;
    }

}
