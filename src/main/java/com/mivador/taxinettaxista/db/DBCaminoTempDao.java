/*
 * Maps DBCaminoTemp to the CAMINO_TEMPORAL SQLite table through greenDAO's AbstractDao.
 * createTable and dropTable manage the schema. bindValues writes an entity into an insert
 * statement, while readKey and the two readEntity overloads turn a cursor row back into one.
 * getKey and updateKeyAfterInsert handle the Long key id_a. Column positions are shared across all
 * of these: column k in createTable is Property ordinal k, cursor offset k and statement parameter
 * k + 1.
 */
package com.mivador.taxinettaxista.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CAMINO_TEMPORAL". SplashScreenActivity reads its rows by the column indexes 0 to
 * 18, so the column order must not change.
 */
public class DBCaminoTempDao extends AbstractDao<DBCaminoTemp, Long> {

    /**
     * DaoConfig reads this constant to build its statements. createTable and dropTable spell the
     * same name as a literal, so a rename must change all three.
     */
    public static final String TABLENAME = "CAMINO_TEMPORAL";

    /**
     * Properties of entity DBCaminoTemp.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 18 must equal the column positions in createTable and the offsets in
         * readEntity. DaoConfig collects these fields from the Properties class.
         */
        public final static Property id_a = new Property(0, Long.class, "id_a", true, "id_a");
        public final static Property token = new Property(1, String.class, "token", true, "token");
        public final static Property id_u = new Property(2, String.class, "id_u", true, "id_u");
        public final static Property id_car = new Property(3, String.class, "id_car", true, "id_car");
        public final static Property latuser = new Property(4, String.class, "latuser", true, "latuser");
        public final static Property lonuser = new Property(5, String.class, "lonuser", true, "lonuser");
        public final static Property nombre = new Property(6, String.class, "nombre", true, "nombre");
        public final static Property apellido = new Property(7, String.class, "apellido", true, "apellido");
        public final static Property referencia = new Property(8, String.class, "referencia", true, "referencia");
        public final static Property tipo = new Property(9, String.class, "tipo", true, "tipo");
        public final static Property delivery = new Property(10, String.class, "delivery", true, "delivery");
        public final static Property telefono = new Property(11, String.class, "telefono", true, "telefono");
        public final static Property direccion = new Property(12, String.class, "direccion", true, "direccion");
        public final static Property latitud_final = new Property(13, String.class, "latitud_final", true, "latitud_final");
        public final static Property longitud_final = new Property(14, String.class, "longitud_final", true, "longitud_final");
        public final static Property direccion_final = new Property(15, String.class, "direccion_final", true, "direccion_final");
        public final static Property descripcion_final = new Property(16, String.class, "descripcion_final", true, "descripcion_final");
        public final static Property fecha_solicitud = new Property(17, String.class, "fecha_solicitud", true, "fecha_solicitud");
        public final static Property estado = new Property(18, String.class, "estado", true, "estado");
    }

    private Object object;

    /**
     * The config carries the database and table metadata. The DaoSession variant also attaches the
     * DAO to its session.
     */
    public DBCaminoTempDao(DaoConfig config) {
        super(config);
    }

    public DBCaminoTempDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // id_a is the driver id and repeats on every row, so it carries no PRIMARY KEY or UNIQUE
        // constraint.
        db.execSQL("CREATE TABLE " + constraint + "'CAMINO_TEMPORAL' (" + //
                "'id_a' INTEGER ," + // 0: id_a
                "'token' TEXT ," + // 1: token
                "'id_u' TEXT ," + // 2: id_u
                "'id_car' TEXT ," + // 3: id_car
                "'latuser' TEXT ," + // 4: latuser
                "'lonuser' TEXT ," + // 5: lonuser
                "'nombre' TEXT ," + // 6: nombre
                "'apellido' TEXT ," + // 7: apellido
                "'referencia' TEXT ," + // 8: referencia
                "'tipo' TEXT ," + // 9: tipo
                "'delivery' TEXT ," + // 10: delivery
                "'telefono' TEXT ," + // 11: telefono
                "'direccion' TEXT ," + // 12: direccion
                "'latitud_final' TEXT ," + // 13: latitud_final
                "'longitud_final' TEXT ," + // 14: longitud_final
                "'direccion_final' TEXT ," + // 15: direccion_final
                "'descripcion_final' TEXT ," + // 16: descripcion_final
                "'fecha_solicitud' TEXT ," + // 17: fecha_solicitud
                "'estado' TEXT);"); // 18: estado
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CAMINO_TEMPORAL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBCaminoTemp entity) {
        // Clearing first means a null id_a leaves parameter 1 unbound, so it is stored as NULL
        // instead of keeping a value bound for an earlier entity.
        stmt.clearBindings();

        Long id_a = entity.getId_a();
        if (id_a != null) {
            // Parameters are 1-based, one above the column index. The id_a column 0 binds at 1,
            // and estado, column 18, binds at 19.
            stmt.bindLong(1, id_a);
        }

        // bindString throws on null, so every text field must be non-null before insert.
        stmt.bindString(2, entity.getToken());
        stmt.bindString(3, entity.getId_u());
        stmt.bindString(4, entity.getId_car());
        stmt.bindString(5, entity.getLatuser());
        stmt.bindString(6, entity.getLonuser());
        stmt.bindString(7, entity.getNombre());
        stmt.bindString(8, entity.getApellido());
        stmt.bindString(9, entity.getReferencia());
        stmt.bindString(10, entity.getTipo());
        stmt.bindString(11, entity.getDelivery());
        stmt.bindString(12, entity.getTelefono());
        stmt.bindString(13, entity.getDireccion());
        stmt.bindString(14, entity.getLatitud_final());
        stmt.bindString(15, entity.getLongitud_final());
        stmt.bindString(16, entity.getDireccion_final());
        stmt.bindString(17, entity.getDescripcion_final());
        stmt.bindString(18, entity.getFecha_solicitud());
        stmt.bindString(19, entity.getEstado());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, and it is 0 for a plain
        // query. A NULL id_a comes back as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DBCaminoTemp readEntity(Cursor cursor, int offset) {
        // Builds a new entity, passing values in the constructor's column order. getString returns
        // null for NULL text columns, so a read entity may carry nulls that bindValues would
        // reject on a later insert.
        DBCaminoTemp entity = new DBCaminoTemp( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id_a
            cursor.getString(offset + 1), // token
            cursor.getString(offset + 2), // id_u
            cursor.getString(offset + 3), // id_car
            cursor.getString(offset + 4), // latuser
            cursor.getString(offset + 5), // lonuser
            cursor.getString(offset + 6), // nombre
            cursor.getString(offset + 7), // apellido
            cursor.getString(offset + 8), // referencia
            cursor.getString(offset + 9), // tipo
            cursor.getString(offset + 10), // delivery
            cursor.getString(offset + 11), // telefono
            cursor.getString(offset + 12), // direccion
            cursor.getString(offset + 13), // latitud_final
            cursor.getString(offset + 14), // longitud_final
            cursor.getString(offset + 15), // direccion_final
            cursor.getString(offset + 16), // descripcion_final
            cursor.getString(offset + 17), // fecha_solicitud
            cursor.getString(offset + 18) // estado
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBCaminoTemp entity, int offset) {
        // Overwrites every field of an existing entity from the row, letting AbstractDao refresh
        // an object in place instead of creating a new one.
        entity.setId_a(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setToken(cursor.getString(offset + 1));
        entity.setId_u(cursor.getString(offset + 2));
        entity.setId_car(cursor.getString(offset + 3));
        entity.setLatuser(cursor.getString(offset + 4));
        entity.setLonuser(cursor.getString(offset + 5));
        entity.setNombre(cursor.getString(offset + 6));
        entity.setApellido(cursor.getString(offset + 7));
        entity.setReferencia(cursor.getString(offset + 8));
        entity.setTipo(cursor.getString(offset + 9));
        entity.setDelivery(cursor.getString(offset + 10));
        entity.setTelefono(cursor.getString(offset + 11));
        entity.setDireccion(cursor.getString(offset + 12));
        entity.setLatitud_final(cursor.getString(offset + 13));
        entity.setLongitud_final(cursor.getString(offset + 14));
        entity.setDireccion_final(cursor.getString(offset + 15));
        entity.setDescripcion_final(cursor.getString(offset + 16));
        entity.setFecha_solicitud(cursor.getString(offset + 17));
        entity.setEstado(cursor.getString(offset + 18));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DBCaminoTemp entity, long rowId) {
        // Only the in-memory entity takes the row id; the stored id_a keeps the driver id.
        entity.setId_a(rowId);
        // The returned row id becomes the key greenDAO associates with this entity from then on.
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(DBCaminoTemp entity) {
        // A null entity yields a null key instead of throwing.
        return entity != null ? entity.getId_a() : null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // True marks DBCaminoTemp as an entity whose key AbstractDao may write back.
        // updateKeyAfterInsert sets id_a on that path.
        return true;
    }

}
