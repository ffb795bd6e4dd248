package com.mivador.taxinettaxista.home.bd;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mivador.taxinettaxista.db.DaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "ESTADO".
*/
public class DBEstadoDao extends AbstractDao<DBEstado, Long> {

    public static final String TABLENAME = "ESTADO";

    /**
     * Properties of entity DBEstado.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property estado = new Property(0, String.class, "estado", true, "estado");
    }

    private Object object;


    public DBEstadoDao(DaoConfig config) {
        super(config);
    }
    
    public DBEstadoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Rows inserted without a value get the text '0', which still parses as key 0.
        db.execSQL("CREATE TABLE " + constraint + "'ESTADO' (" + //
                "'estado' TEXT DEFAULT '0' );"); // 0: estado
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ESTADO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBEstado entity) {
        stmt.clearBindings();
 
        // Android's bindString rejects null, so estado must be set before insert or update.
        stmt.bindString(1, entity.getEstado());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 0 is read as a long even though it is declared TEXT; a NULL cell yields a null
        // key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBEstado readEntity(Cursor cursor, int offset) {
        DBEstado entity = new DBEstado( //
            cursor.getString(offset + 0) // estado
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBEstado entity, int offset) {
        entity.setEstado(cursor.getString(offset + 0));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DBEstado entity, long rowId) {
        // The key is read from the estado column (see readKey), not the SQLite row id, so the
        // entity keeps its state.
        return getKey(entity);
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBEstado entity) {
        // The key lives in a text column and is parsed as a long, so the value must be numeric
        // text; anything else, such as the default-free empty string, makes Long.parseLong throw
        // NumberFormatException.
        return (entity != null) ? Long.parseLong(entity.getEstado()) : null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
