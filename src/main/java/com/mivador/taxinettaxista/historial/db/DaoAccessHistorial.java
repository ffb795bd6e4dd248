/*
 * Opens the app database and hands out raw cursors over the HISTORIAL and registro tables.
 * Instantiate must run first, because it opens the writable database and fetches the two DAOs
 * whose table and column names every query method uses. Each query stores its cursor in one shared
 * field, moves it to the first row and returns it, and the next query overwrites that field.
 */
package com.mivador.taxinettaxista.historial.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mivador.taxinettaxista.db.DaoMaster;
import com.mivador.taxinettaxista.db.DaoSession;
import com.mivador.taxinettaxista.login.db.DBRegistroDao;

public class DaoAccessHistorial {
	public DBHistorialDao historialDao;
	public DBRegistroDao registroDao;
	private DaoSession daoSession;
	private SQLiteDatabase db;
	private DaoMaster daoMaster;
	Cursor cursor;
	public void Instantiate(Context context){
		// Opens or creates the database file named taxinetTaxi-db.
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "taxinetTaxi-db", null);
		db = helper.getWritableDatabase();
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
		historialDao =daoSession.getHistorialDao();
		registroDao=daoSession.getRegistroDao();
	}
	public Cursor GetAllhistorial(){
		
cursor= db.query(historialDao.getTablename(),historialDao.getAllColumns(),null,null, null, null, null);
		
		
		// On an empty table moveToFirst returns false but the cursor is still returned, so callers
		// must check getCount before reading.
		cursor.moveToFirst();
		return cursor;
	}
	public Cursor GetAllRegistro(){
	cursor= db.query(registroDao.getTablename(),registroDao.getAllColumns(),null,null, null, null, null);
	cursor.moveToFirst();
	return cursor;
	}
	public Cursor GetCoordenadas(String valor){
		
		// The value is passed as a selection argument, so "12" matches the row whose key is 12.
		cursor= db.query(historialDao.getTablename(),historialDao.getAllColumns(),DBHistorialDao.Properties.idcarrera_afiliado.columnName+" = ?",new String[]{String.valueOf(valor)}, null, null, null);
				cursor.moveToFirst();
				return cursor;
		
	}
	
	public Cursor GetAllhistorialM(int valor,int estado){
		// Both numbers are concatenated into the WHERE clause; for example, valor 3 and estado 2
		// produce mes = 3 AND idestado_carrera = 2.
		cursor= db.query(historialDao.getTablename(),historialDao.getAllColumns(),DBHistorialDao.Properties.mes.columnName+" = "+valor+" AND "+DBHistorialDao.Properties.idestado_carrera.columnName+" = "+estado,null, null, null, null);
		Log.i("COUNT",""+cursor.getCount());
		cursor.moveToFirst();
				return cursor;
		
	}



}
