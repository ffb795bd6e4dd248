/*
 * Opens the app's SQLite database through the generated DaoMaster and exposes the REGISTRO DAO
 * plus a raw cursor over its rows. Instantiate must run before GetAllRegistro, or db and
 * registroDao are still null.
 */
package com.mivador.taxinettaxista.login.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivador.taxinettaxista.db.DaoMaster;
import com.mivador.taxinettaxista.db.DaoSession;

public class DaoAccessLogin {
    private DaoSession daoSession;
    private SQLiteDatabase db;
    private DaoMaster daoMaster;

    public DBRegistroDao registroDao;

    Cursor cursor;

    public void Instantiate(Context context) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "taxinetTaxi-db" , null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        registroDao=daoSession.getRegistroDao();
    }

    public Cursor GetAllRegistro(){
        cursor= db.query(registroDao.getTablename(), registroDao.getAllColumns(), null, null, null, null, null);
        // On an empty table moveToFirst returns false and the cursor has no current row, so
        // callers must check getCount before reading.
        cursor.moveToFirst();
        return cursor;
    }
}
