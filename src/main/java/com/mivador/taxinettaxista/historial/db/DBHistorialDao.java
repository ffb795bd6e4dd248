/*
 * Maps DBHistorial objects to the HISTORIAL SQLite table through greenDAO's AbstractDao.
 * createTable and dropTable manage the schema, bindValues writes an entity into a prepared
 * statement, readEntity and readKey rebuild values from a cursor at an offset, and
 * updateKeyAfterInsert copies the generated row id back. Column position is the shared contract:
 * the table definition, the 1-based bind indexes, the 0-based cursor offsets and the Properties
 * ordinals must all list the same eleven columns in the same order.
 */
package com.mivador.taxinettaxista.historial.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mivador.taxinettaxista.db.DaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class DBHistorialDao extends AbstractDao<DBHistorial, Long> {
	private Object object;
	/**
	 * Must agree with the table name quoted in createTable and dropTable.
	 */
	public static final String TABLENAME = "HISTORIAL";

	public DBHistorialDao(DaoConfig config) {
		super(config);
	}

	public DBHistorialDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'HISTORIAL'
		// (...), so running it against an existing schema does nothing instead of failing.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// INTEGER PRIMARY KEY makes idcarrera_afiliado an alias for SQLite's rowid, which is why
		// an unbound key receives the next row id.
		db.execSQL("CREATE TABLE " + constraint + "'HISTORIAL' ("
				+ "'idcarrera_afiliado' INTEGER PRIMARY KEY ,"
				+ "'idcarrera' TEXT ,"
				+ "'idafiliado' TEXT ,"
				+ "'latitud' TEXT ,"
				+ "'longitud' TEXT ,"
				+ "'fecha_solicitud' TEXT ," 
				+ "'mes' TEXT ," 
				+ "'tiempo_llegada' TEXT ,"
				+ "'tiempo_servicio' TEXT ,"
				+ "'direccion' TEXT ," 
				+ "'idestado_carrera' TEXT);");
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// With ifExists false, dropping a missing table raises an SQL error.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "")
				+ "'HISTORIAL'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	protected void bindValues(SQLiteStatement stmt, DBHistorial entity) {
		// The statement is reused across entities, so clearing first stops a key bound for a
		// previous entity from carrying over when this one has a null key.
		stmt.clearBindings();

		Long idcarrera_afiliado = entity.getIdcarrera_afiliado();
		// A null key is left unbound, so SQLite gives the row the next row id as its key.
		if (idcarrera_afiliado != null) {
			stmt.bindLong(1, idcarrera_afiliado);
		}
		// Android's bindString rejects null, so every string field must be non-null when an entity
		// is saved.
		stmt.bindString(2, entity.getIdcarrera());
		stmt.bindString(3, entity.getIdafiliado());
		stmt.bindString(4, entity.getLatitud());
		stmt.bindString(5, entity.getLongitud());
		stmt.bindString(6, entity.getFecha_solicitud());
		stmt.bindString(7, entity.getMes());
		stmt.bindString(8, entity.getTiempo_llegada());
		stmt.bindString(9, entity.getTiempo_servicio());
		stmt.bindString(10, entity.getDireccion());
		stmt.bindString(11, entity.getIdestado_carrera());

	}

	/** @inheritdoc */
	@Override
	public Long readKey(Cursor cursor, int offset) {
		// The offset lets the same code read an entity embedded in a wider row; the key is always
		// the first column from that offset.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public DBHistorial readEntity(Cursor cursor, int offset) {
		// Values are read in constructor order; with offset 0 direccion comes from column 9, and
		// with offset 3 it would come from column 12.
		DBHistorial entity = new DBHistorial(
				cursor.isNull(offset + 0) ? null : cursor
						.getLong(offset + 0), // idcarrera_afiliado
				cursor.getString(offset + 1), // idcarrera
				cursor.getString(offset + 2), // idafiliado
				cursor.getString(offset + 3), // latitud
				cursor.getString(offset + 4), // longitud
				cursor.getString(offset + 5), // fecha_solicitud
				cursor.getString(offset + 6), // mes
				cursor.getString(offset + 7), // tiempo_llegada
				cursor.getString(offset + 8), // tiempo_servicio
				cursor.getString(offset + 9), // direccion
				cursor.getString(offset + 10) // idestado_carrera
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, DBHistorial entity, int offset) {
		// Overwrites every field of an existing entity in place, using the same column mapping as
		// the constructor path.
		entity.setIdcarrera_afiliado(cursor.isNull(offset + 0) ? null : cursor
				.getLong(offset + 0));
		entity.setIdcarrera(cursor.getString(offset + 1));
		entity.setIdafiliado(cursor.getString(offset + 2));
		entity.setLatitud(cursor.getString(offset + 3));
		entity.setLongitud(cursor.getString(offset + 4));
		entity.setFecha_solicitud(cursor.getString(offset + 5));
		entity.setMes(cursor.getString(offset + 6));
		entity.setTiempo_llegada(cursor.getString(offset + 7));
		entity.setTiempo_servicio(cursor.getString(offset + 8));
		entity.setDireccion(cursor.getString(offset + 9));
		entity.setIdestado_carrera(cursor.getString(offset + 10));
	}

	/** @inheritdoc */
	@Override
	protected Long updateKeyAfterInsert(DBHistorial entity, long rowId) {
		// The row id equals the key because the key column aliases rowid; for example, a first
		// insert without a key into an empty table returns 1 and the entity then holds 1.
		entity.setIdcarrera_afiliado(rowId);
		return rowId;
	}

	/** @inheritdoc */
	@Override
	public Long getKey(DBHistorial entity) {
		// A null entity yields a null key rather than an exception.
		return entity != null ? entity.getIdcarrera_afiliado() : null;
	}

	/** @inheritdoc */
	@Override
	protected boolean isEntityUpdateable() {
		// Returning true lets AbstractDao update existing rows matched by key.
		return true;
	}

	/**
	 * Ordinals must match the column order above. Only idcarrera_afiliado carries the primary-key
	 * flag, so keyed update, delete and load match on it alone.
	 */
	public static class Properties {
		/**
		 * The fourth argument true marks the primary key, and the last argument is the SQL column
		 * name that DaoAccessHistorial uses in its WHERE clauses.
		 */
		public final static Property idcarrera_afiliado = new Property(0, Long.class, "idcarrera_afiliado",true, "idcarrera_afiliado");
		public final static Property idcarrera = new Property(1, String.class, "idcarrera", false, "idcarrera");
		public final static Property idafiliado = new Property(2, String.class, "idafiliado", false, "idafiliado");
		public final static Property latitud = new Property(3, String.class,"latitud", false, "latitud");
		public final static Property longitud = new Property(4, String.class,"longitud", false, "longitud");
		public final static Property fecha_solicitud = new Property(5,String.class, "fecha_solicitud", false, "fecha_solicitud");
		public final static Property mes = new Property(6, String.class, "mes",false, "mes");
		public final static Property tiempo_llegada = new Property(7,String.class, "tiempo_llegada", false, "tiempo_llegada");
		public final static Property tiempo_servicio = new Property(8,String.class, "tiempo_servicio", false, "tiempo_servicio");
		public final static Property direccion = new Property(9, String.class,"direccion", false, "direccion");
		public final static Property idestado_carrera = new Property(10,String.class, "idestado_carrera", false, "idestado_carrera");
	}

}
