/*
 * Holds one row of CAMINO_TEMPORAL as plain fields, each with a getter and a setter.
 * DBCaminoTempDao fills an instance through the constructor or the setters and reads it back
 * through the getters when binding an insert. The class checks nothing itself, so any rule about
 * valid values lives in the DAO and its callers.
 */
package com.mivador.taxinettaxista.db;

/**
 * The trip in progress as one CAMINO_TEMPORAL row; field order matches the column indexes 0 to 18
 * used by DBCaminoTempDao and read back by SplashScreenActivity.
 */
public class DBCaminoTemp {

    /**
     * A nullable Long. When null, the DAO leaves the column NULL on insert. After an insert,
     * DBCaminoTempDao.updateKeyAfterInsert replaces the value with the SQLite row id, so an
     * inserted instance no longer holds the driver id.
     */
    Long id_a;
    /**
     * Every text field is bound with bindString on insert, so each must be non-null at that point.
     * Values read back from the table come from Cursor.getString and can be null.
     */
    String token;
    String id_u;
    String id_car;
    /**
     * The pickup coordinates are kept as text, so readers must parse them themselves.
     */
    String latuser;
    String lonuser;
    String nombre;
    String apellido;
    String referencia;
    String tipo;
    String delivery;
    String telefono;
    String direccion;
    /**
     * The destination coordinates are also text, and no format is checked here.
     */
    String latitud_final;
    String longitud_final;
    String direccion_final;
    String descripcion_final;
    /**
     * Stored exactly as given. The class neither parses nor validates the date.
     */
    String fecha_solicitud;
    /**
     * Free text. Nothing here restricts which values it may take.
     */
    String estado;

    /**
     * Argument order follows the table columns; id_a is the driver id, the same on every row.
     */
    public DBCaminoTemp(Long id_a, String token, String id_u, String id_car, String latuser, String lonuser, String nombre, String apellido, String referencia, String tipo, String delivery, String telefono, String direccion, String latitud_final, String longitud_final, String direccion_final, String descripcion_final, String fecha_solicitud, String estado) {
        this.id_a = id_a;
        this.token = token;
        this.id_u = id_u;
        this.id_car = id_car;
        this.latuser = latuser;
        this.lonuser = lonuser;
        this.nombre = nombre;
        this.apellido = apellido;
        this.referencia = referencia;
        this.tipo = tipo;
        this.delivery = delivery;
        this.telefono = telefono;
        this.direccion = direccion;
        this.latitud_final = latitud_final;
        this.longitud_final = longitud_final;
        this.direccion_final = direccion_final;
        this.descripcion_final = descripcion_final;
        this.fecha_solicitud = fecha_solicitud;
        this.estado = estado;
    }

    /**
     * On an instance that went through insert, this returns the row id rather than the driver id.
     */
    public Long getId_a() {
        return id_a;
    }

    /**
     * Also called by the DAO after insert with the row id, which overwrites the value given to the
     * constructor.
     */
    public void setId_a(Long id_a) {
        this.id_a = id_a;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getId_u() {
        return id_u;
    }

    public void setId_u(String id_u) {
        this.id_u = id_u;
    }

    public String getId_car() {
        return id_car;
    }

    public void setId_car(String id_car) {
        this.id_car = id_car;
    }

    public String getLatuser() {
        return latuser;
    }

    public void setLatuser(String latuser) {
        this.latuser = latuser;
    }

    public String getLonuser() {
        return lonuser;
    }

    public void setLonuser(String lonuser) {
        this.lonuser = lonuser;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getApellido() {
        return apellido;
    }

    public void setApellido(String apellido) {
        this.apellido = apellido;
    }

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getDelivery() {
        return delivery;
    }

    public void setDelivery(String delivery) {
        this.delivery = delivery;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getLatitud_final() {
        return latitud_final;
    }

    public void setLatitud_final(String latitud_final) {
        this.latitud_final = latitud_final;
    }

    public String getLongitud_final() {
        return longitud_final;
    }

    public void setLongitud_final(String longitud_final) {
        this.longitud_final = longitud_final;
    }

    public String getDireccion_final() {
        return direccion_final;
    }

    public void setDireccion_final(String direccion_final) {
        this.direccion_final = direccion_final;
    }

    public String getDescripcion_final() {
        return descripcion_final;
    }

    public void setDescripcion_final(String descripcion_final) {
        this.descripcion_final = descripcion_final;
    }

    public String getFecha_solicitud() {
        return fecha_solicitud;
    }

    public void setFecha_solicitud(String fecha_solicitud) {
        this.fecha_solicitud = fecha_solicitud;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }
}
