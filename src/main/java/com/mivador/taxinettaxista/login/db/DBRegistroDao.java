/*
 * Maps DBRegistro entities to and from the REGISTRO SQLite table through greenDAO's AbstractDao.
 * The Property ordinals in Properties fix the column order that createTable writes, that
 * bindValues binds at position ordinal plus one, and that readEntity reads at offset plus ordinal,
 * so all four must change together. The key is id_registro, and it is taken from the entity itself
 * rather than from SQLite's rowid after an insert.
 */
package com.mivador.taxinettaxista.login.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mivador.taxinettaxista.db.DaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "REGISTRO".
 */
public class DBRegistroDao extends AbstractDao<DBRegistro, Long> {

    /**
     * The SQL in createTable and dropTable spells this name out as a literal, so renaming the
     * table means changing those strings too.
     */
    public static final String TABLENAME = "REGISTRO";
    private Object object;

    /**
     * Properties of entity DBRegistro.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument of each Property is its column ordinal. Only id_registro is marked as
         * the primary key (true) and typed Long; every other column is a String.
         */
        public final static Property id_registro = new Property(0, Long.class, "id_registro", true, "id_registro");
        public final static Property nombre = new Property(1, String.class, "nombre", false, "nombre");
        public final static Property apellido = new Property(2, String.class, "apellido", false, "apellido");
        public final static Property numero_telefono = new Property(3, String.class, "numero_telefono", false, "numero_telefono");
        public final static Property correo_electronico = new Property(4, String.class, "correo_electronico", false, "correo_electronico");
        public final static Property token = new Property(5, String.class, "token", false, "token");
        public final static Property image = new Property(6, String.class, "image", false, "image");
        public final static Property token_sesion = new Property(7, String.class, "token_sesion", false, "token_sesion");
        public final static Property puntaje = new Property(8, String.class, "puntaje", false, "puntaje");
        public final static Property driver = new Property(9, String.class, "driver", false, "driver");
        public final static Property sexo = new Property(10, String.class, "sexo", false, "sexo");
        public final static Property saldo = new Property(11, String.class, "saldo", false, "saldo");
        public final static Property idcategoria_transporte = new Property(12, String.class, "idcategoria_transporte", false, "idcategoria_transporte");
    }


    public DBRegistroDao(DaoConfig config) {
        super(config);
    }
    
    public DBRegistroDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement begins "CREATE TABLE IF NOT EXISTS 'REGISTRO' (", so
        // running it on a database that already has the table does nothing instead of raising an
        // SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column carries NOT NULL or PRIMARY KEY, so SQLite itself accepts NULL values and
        // repeated id_registro values.
        db.execSQL("CREATE TABLE " + constraint + "'REGISTRO' (" +
                "'id_registro' INTEGER ," + // 0: id_registro
                "'nombre' TEXT ," + // 1: nombre
                "'apellido' TEXT ," + // 2: apellido
                "'numero_telefono' TEXT ," + // 3: numero_telefono
                "'correo_electronico' TEXT ," + // 4: correo_electronico
                "'token' TEXT ," + // 5: token
                "'image' TEXT ," + // 6: image
                "'token_sesion' TEXT ," + // 7: token_sesion
                "'puntaje' TEXT ," + // 8: puntaje
                "'driver' TEXT ," + // 9: driver
                "'sexo' TEXT ," + // 10: sexo
                "'saldo' TEXT ," + // 11: saldo
                "'idcategoria_transporte' TEXT);"); // 12: idcategoria_transporte
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'REGISTRO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBRegistro entity) {
        // The prepared statement can be reused across entities, so without clearing, an entity
        // with a null id would inherit the id bound for the previous entity.
        stmt.clearBindings();
 
        Long id_registro = entity.getId_registro();
        // With a null id the first parameter stays unbound, which SQLite stores as NULL.
        if (id_registro != null) {
            stmt.bindLong(1, id_registro);
        }
 
        // Every string getter from here on must return non-null, because Android's bindString
        // throws IllegalArgumentException on null; unlike the id, these columns have no unbound
        // path.
        stmt.bindString(2, entity.getNombre());
 
        stmt.bindString(3, entity.getApellido());
 
        stmt.bindString(4, entity.getNumero_telefono());
 
        stmt.bindString(5, entity.getCorreo_electronico());
 
        stmt.bindString(6, entity.getToken());
 
        stmt.bindString(7, entity.getImage());
 
        stmt.bindString(8, entity.getToken_sesion());
 
        stmt.bindString(9, entity.getPuntaje());
 
        stmt.bindString(10, entity.getDriver());
 
        stmt.bindString(11, entity.getSexo());
 
        stmt.bindString(12, entity.getSaldo());
 
        // Parameter 13 is the last one and maps to column ordinal 12.
        stmt.bindString(13, entity.getIdcategoria_transporte());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The isNull check keeps a NULL key as null, since getLong would turn it into 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBRegistro readEntity(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor (0 for a plain query), so
        // ordinal n is read at offset + n. Only the id checks isNull, because getString already
        // returns null for a NULL text column.
        DBRegistro entity = new DBRegistro(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id_registro
            cursor.getString(offset + 1), // nombre
            cursor.getString(offset + 2), // apellido
            cursor.getString(offset + 3), // numero_telefono
            cursor.getString(offset + 4), // correo_electronico
            cursor.getString(offset + 5), // token
            cursor.getString(offset + 6), // image
            cursor.getString(offset + 7), // token_sesion
            cursor.getString(offset + 8), // puntaje
            cursor.getString(offset + 9), // driver
            cursor.getString(offset + 10), // sexo
            cursor.getString(offset + 11), // saldo
            cursor.getString(offset + 12) // idcategoria_transporte
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBRegistro entity, int offset) {
        // Uses the same column mapping as the constructor form above, but overwrites an existing
        // instance so an entity already held in memory can be refreshed in place.
        entity.setId_registro(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNombre(cursor.getString(offset + 1));
        entity.setApellido(cursor.getString(offset + 2));
        entity.setNumero_telefono(cursor.getString(offset + 3));
        entity.setCorreo_electronico(cursor.getString(offset + 4));
        entity.setToken(cursor.getString(offset + 5));
        entity.setImage(cursor.getString(offset + 6));
        entity.setToken_sesion(cursor.getString(offset + 7));
        entity.setPuntaje(cursor.getString(offset + 8));
        entity.setDriver(cursor.getString(offset + 9));
        entity.setSexo(cursor.getString(offset + 10));
        entity.setSaldo(cursor.getString(offset + 11));
        entity.setIdcategoria_transporte(cursor.getString(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DBRegistro entity, long rowId) {
        // The key is the driver id the entity carries, not the SQLite row id (id_registro is no
        // rowid alias), so the entity keeps its id and later updates and deletes find its row.
        return getKey(entity);
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBRegistro entity) {
        // A null entity yields a null key rather than a NullPointerException.
        if(entity != null) {
            return entity.getId_registro();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows AbstractDao's update operations on DBRegistro rows.
        return true;
    }
    
}
