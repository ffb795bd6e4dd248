/*
 * Maps DBAlerta objects to the ALERTA SQLite table through greenDAO's AbstractDao, which calls the
 * overridden hooks. bindValues writes an entity into an insert or update statement, and readEntity
 * and readKey rebuild it from a cursor. updateKeyAfterInsert and getKey keep idalerta as the key.
 * The column positions, the Properties ordinals and the order in createTable all agree, from 0
 * (idalerta) to 9 (telefono). Other classes read cursors by these numbers.
 */
package com.mivador.taxinettaxista.alerta.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mivador.taxinettaxista.db.DaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class DBAlertaDao extends AbstractDao<DBAlerta, Long> {

    public static final String TABLENAME = "ALERTA";

    /**
     * Properties of entity DBAlerta.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinals are the cursor column positions when a query uses getAllColumns. Changing
         * one shifts every positional read, such as cursor.getString(8) for nombre.
         */
        public final static Property idalerta = new Property(0, Long.class, "idalerta", true, "idalerta");
        public final static Property hora_fecha = new Property(1, String.class, "hora_fecha", true, "hora_fecha");
        public final static Property latitud = new Property(2, String.class, "latitud", true, "latitud");
        public final static Property longitud = new Property(3, String.class, "longitud", true, "longitud");
        public final static Property idcarrera = new Property(4, String.class, "idcarrera", true, "idcarrera");
        public final static Property idusuario_app = new Property(5, String.class, "idusuario_app", true, "idusuario_app");
        public final static Property estado = new Property(6, String.class, "estado", true, "estado");
        public final static Property idafiliado = new Property(7, String.class, "idafiliado", true, "idafiliado");
        public final static Property nombre = new Property(8, String.class, "nombre", true, "nombre");
        public final static Property telefono = new Property(9, String.class, "telefono", true, "telefono");
    }

    private Object object;

    public DBAlertaDao(DaoConfig config) {
        super(config);
    }

    public DBAlertaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement starts "CREATE TABLE IF NOT EXISTS 'ALERTA' (", so
        // calling it when the table exists does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'ALERTA' (" + //
                "'idalerta' INTEGER ," + // 0: idalerta
                "'hora_fecha' TEXT ," + // 1: hora_fecha
                "'latitud' TEXT ," + // 2: latitud
                "'longitud' TEXT ," + // 3: longitud
                "'idcarrera' TEXT ," + // 4: idcarrera
                "'idusuario_app' TEXT ," + // 5: idusuario_app
                "'estado' TEXT ," + // 6: estado
                "'idafiliado' TEXT ," + // 7: idafiliado
                "'nombre' TEXT ," + // 8: nombre
                "'telefono' TEXT);"); // 9: telefono
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping a table that does not exist is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ALERTA'";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBAlerta entity) {
        // Clearing first means a null idalerta, which is skipped below, goes out as NULL rather
        // than whatever an earlier use of the same statement left bound.
        stmt.clearBindings();

        Long idalerta = entity.getIdalerta();
        if (idalerta != null) {
            stmt.bindLong(1, idalerta);
        }

        // Statement parameters are 1-based, so each field goes to its ordinal plus one; for
        // example, hora_fecha (ordinal 1) goes to parameter 2.
        stmt.bindString(2, entity.getHora_fecha());


        stmt.bindString(3, entity.getLatitud());

        stmt.bindString(4, entity.getLongitud());

        stmt.bindString(5, entity.getIdcarrera());

        stmt.bindString(6, entity.getIdusuario_app());

        stmt.bindString(7, entity.getEstado());

        stmt.bindString(8, entity.getIdafiliado());

        stmt.bindString(9, entity.getNombre());

        stmt.bindString(10, entity.getTelefono());
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The isNull check makes a NULL key come back as null instead of a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }


    /**
     * @inheritdoc
     */
    @Override
    public DBAlerta readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor. With offset 0, columns 0 to 9
        // fill the constructor in its parameter order.
        DBAlerta entity = new DBAlerta( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // idalerta
                cursor.getString(offset + 1), // hora_fecha
                cursor.getString(offset + 2), // latitud
                cursor.getString(offset + 3), // longitud
                cursor.getString(offset + 4), // idcarrera
                cursor.getString(offset + 5), // idusuario_app
                cursor.getString(offset + 6), // estado
                cursor.getString(offset + 7), // idafiliado
                cursor.getString(offset + 8), // nombre
                cursor.getString(offset + 9) // telefono
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, DBAlerta entity, int offset) {
        // Refills an existing object from the same columns as the constructor path, overwriting
        // every field including the key.
        entity.setIdalerta(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHora_fecha(cursor.getString(offset + 1));
        entity.setLatitud(cursor.getString(offset + 2));
        entity.setLongitud(cursor.getString(offset + 3));
        entity.setIdcarrera(cursor.getString(offset + 4));
        entity.setIdusuario_app(cursor.getString(offset + 5));
        entity.setEstado(cursor.getString(offset + 6));
        entity.setIdafiliado(cursor.getString(offset + 7));
        entity.setNombre(cursor.getString(offset + 8));
        entity.setTelefono(cursor.getString(offset + 9));
    }


    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(DBAlerta entity, long rowId) {
        // The base class calls this after an insert with the new SQLite row id. The entity's
        // idalerta is replaced by that id, which is also returned as its key.
        entity.setIdalerta(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(DBAlerta entity) {
        // A null entity has no key, so null is returned instead of failing.
        return entity != null ? entity.getIdalerta() : null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true allows the base class's update operations on DBAlerta entities.
        return true;
    }

}
