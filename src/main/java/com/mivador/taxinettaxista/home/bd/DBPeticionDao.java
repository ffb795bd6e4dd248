/*
 * Maps DBPeticion entities to and from rows of the PETICION_TEMPORAL SQLite table through
 * greenDAO's AbstractDao. createTable and dropTable manage the schema, bindValues writes the
 * fourteen string fields into a prepared statement, and the two readEntity methods copy them back
 * from a cursor starting at a given offset. Properties, createTable, bindValues and readEntity all
 * rely on the same column order by position. The entity's string id also serves as its Long key:
 * getKey parses it, readKey reads column 0, and updateKeyAfterInsert keeps that id instead of the
 * SQLite row id.
 */
package com.mivador.taxinettaxista.home.bd;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mivador.taxinettaxista.db.DaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "PETICION_TEMPORAL".
*/
public class DBPeticionDao extends AbstractDao<DBPeticion, Long> {

    public static final String TABLENAME = "PETICION_TEMPORAL";

    /**
     * Properties of entity DBPeticion.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal (first argument) must match the column's position in createTable and its
         * cursor offset in readEntity, and bind index minus one in bindValues; the true flag marks
         * id as the primary-key property.
         */
        public final static Property id = new Property(0, String.class, "id", true, "id");
        public final static Property id_car = new Property(1, String.class, "id_car", false, "id_car");
        public final static Property id_u = new Property(2, String.class, "id_u", false, "id_u");
        public final static Property direccion = new Property(3, String.class, "direccion", false, "direccion");
        public final static Property latitud = new Property(4, String.class, "latitud", false, "latitud");
        public final static Property longitud = new Property(5, String.class, "longitud", false, "longitud");
        public final static Property referencia = new Property(6, String.class, "referencia", false, "referencia");
        public final static Property nombre = new Property(7, String.class, "nombre", false, "nombre");
        public final static Property apellido = new Property(8, String.class, "apellido", false, "apellido");
        public final static Property delivery = new Property(9, String.class, "delivery", false, "delivery");
        public final static Property distancia = new Property(10, String.class, "distancia", false, "distancia");
        public final static Property tipo = new Property(11, String.class, "tipo", false, "tipo");
        public final static Property telefono = new Property(12, String.class, "telefono", false, "telefono");
        public final static Property ac = new Property(13, String.class, "ac", false, "ac");
    }

    private Object object;


    public DBPeticionDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session-aware constructor passes the DaoSession to AbstractDao.
     */
    public DBPeticionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, calling this again on an existing table leaves it alone; with
        // false, SQLite raises an error if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only id is declared INTEGER; every other column is TEXT, matching the String values
        // bindValues and readEntity handle.
        db.execSQL("CREATE TABLE " + constraint + "'PETICION_TEMPORAL' (" + //
                "'id' INTEGER ," + // 0: id
                "'id_car' TEXT ," + // 1: id_car
                "'id_u' TEXT ," + // 2: id_u
                "'direccion' TEXT ," + // 3: direccion
                "'latitud' TEXT ," + // 4: latitud
                "'longitud' TEXT ," + // 5: longitud
                "'referencia' TEXT ," + // 6: referencia
                "'nombre' TEXT ," + // 7: nombre
                "'apellido' TEXT ," + // 8: apellido
                "'delivery' TEXT ," + // 9: delivery
                "'distancia' TEXT ," + // 10: distancia
                "'tipo' TEXT ," + // 11: tipo
                "'telefono' TEXT ," + // 12: telefono
                "'ac' TEXT);"); // 13: ac
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PETICION_TEMPORAL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBPeticion entity) {
        // Clearing first means no value from a previously bound entity carries over into this
        // statement.
        stmt.clearBindings();
 
        // Bind indexes are one-based, so index 1 is column 0 (id) and index 14 is column 13 (ac).
        // Android's bindString rejects null, so every field must be non-null before insert or
        // update.
        stmt.bindString(1, entity.getId());
        stmt.bindString(2, entity.getId_car());
        stmt.bindString(3, entity.getId_u());
        stmt.bindString(4, entity.getDireccion());
        stmt.bindString(5, entity.getLatitud());
        stmt.bindString(6, entity.getLongitud());
        stmt.bindString(7, entity.getReferencia());
        stmt.bindString(8, entity.getNombre());
        stmt.bindString(9, entity.getApellido());
        stmt.bindString(10, entity.getDelivery());
        stmt.bindString(11, entity.getDistancia());
        stmt.bindString(12, entity.getTipo());
        stmt.bindString(13, entity.getTelefono());
        stmt.bindString(14, entity.getAc());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 0 is read as a long here but as a string in readEntity, so the same stored id
        // gives both the key and the entity's id text; a NULL id yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBPeticion readEntity(Cursor cursor, int offset) {
        // Offset lets greenDAO read this entity when its columns do not start at position 0 of the
        // cursor, for example in a joined query; each field is at offset plus its ordinal.
        DBPeticion entity = new DBPeticion( //
            cursor.getString(offset + 0), // id
            cursor.getString(offset + 1), // id_car
            cursor.getString(offset + 2), // id_u
            cursor.getString(offset + 3), // direccion
            cursor.getString(offset + 4), // latitud
            cursor.getString(offset + 5), // longitud
            cursor.getString(offset + 6), // referencia
            cursor.getString(offset + 7), // nombre
            cursor.getString(offset + 8), // apellido
            cursor.getString(offset + 9), // delivery
            cursor.getString(offset + 10), // distancia
            cursor.getString(offset + 11), // tipo
            cursor.getString(offset + 12), // telefono
            cursor.getString(offset + 13) // ac
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBPeticion entity, int offset) {
        // Refills an existing entity in place, using the same offsets as the constructor form
        // above.
        entity.setId(cursor.getString(offset + 0));
        entity.setId_car(cursor.getString(offset + 1));
        entity.setId_u(cursor.getString(offset + 2));
        entity.setDireccion(cursor.getString(offset + 3));
        entity.setLatitud(cursor.getString(offset + 4));
        entity.setLongitud(cursor.getString(offset + 5));
        entity.setReferencia(cursor.getString(offset + 6));
        entity.setNombre(cursor.getString(offset + 7));
        entity.setApellido(cursor.getString(offset + 8));
        entity.setDelivery(cursor.getString(offset + 9));
        entity.setDistancia(cursor.getString(offset + 10));
        entity.setTipo(cursor.getString(offset + 11));
        entity.setTelefono(cursor.getString(offset + 12));
        entity.setAc(cursor.getString(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DBPeticion entity, long rowId) {
        // The key is the request id the entity carries, not the SQLite row id, so the entity
        // keeps its id.
        return getKey(entity);
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBPeticion entity) {
        // The id string must be decimal digits within long range; for example "42" gives key 42L,
        // and a non-numeric id makes parseLong throw NumberFormatException.
        return (entity != null) ? Long.parseLong(entity.getId()) : null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao update rows for this entity, matched by the key from
        // getKey.
        return true;
    }
    
}
