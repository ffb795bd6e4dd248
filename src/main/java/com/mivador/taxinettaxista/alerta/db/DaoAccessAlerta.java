/*
 * Opens the app database and hands out cursors over its stored alerts and login registro rows.
 * Instantiate must run before any Get method, because it sets the database and the DAOs they use.
 * Each Get call replaces the shared cursor field and returns it already moved to its first row.
 */
package com.mivador.taxinettaxista.alerta.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivador.taxinettaxista.db.DaoMaster;
import com.mivador.taxinettaxista.db.DaoSession;
import com.mivador.taxinettaxista.login.db.DBRegistroDao;

public class DaoAccessAlerta {
	private SQLiteDatabase db;
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	public DBAlertaDao alertaDao;
	public DBRegistroDao registroDao;
	Cursor cursor;

	public void Instantiate(Context context) {

		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context,
				"taxinetTaxi-db", null);
		db = helper.getWritableDatabase();

		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
		alertaDao = daoSession.getAlertaDao();
		registroDao = daoSession.getRegistroDao();
	}

	/**
	 * Rows come back sorted by hora_fecha as text, highest first, with columns in
	 * DBAlertaDao.Properties order.
	 */
	public Cursor GetAllAlerta() {
		cursor = db.query(alertaDao.getTablename(), alertaDao.getAllColumns(),
				null, null, null, null, "hora_fecha" + " DESC", null);
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * Has no filter or order, so it returns the registro rows in the database's own order.
	 */
	public Cursor GetAllRegistro() {
		cursor = db.query(registroDao.getTablename(),
				registroDao.getAllColumns(), null, null, null, null, null);
		cursor.moveToFirst();
		return cursor;
	}

	public Cursor GetCoordenadas(String valor) {

		// an unbound parameter stays NULL, so a null valor matches no row
		cursor = db.query(alertaDao.getTablename(), alertaDao.getAllColumns(),
				"idalerta" + " = ?", valor == null ? null : new String[]{valor},
				null, null, null);
		cursor.moveToFirst();
		return cursor;
	}

}
