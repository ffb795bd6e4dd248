/*
 * Plain holder for one pending ride request, with fourteen text fields filled in one step by the
 * constructor. Every value, coordinates and distance included, stays a String, and nothing is
 * checked or converted on the way in or out. The getters and setters only mirror the fields, and
 * because the fields are public they can also be read or written directly.
 */
package com.mivador.taxinettaxista.home.bd;

/**
 * One pending request as a PETICION_TEMPORAL row; field order matches the column indexes 0 to 13
 * used by DBPeticionDao. Fields are public because the adapters read them directly.
 */
public class DBPeticion {

    /**
     * Holds numeric text by the constructor's contract but is stored as a String, so comparing two
     * ids as numbers needs parsing first.
     */
    public String id;
    public String id_car;
    public String id_u;
    public String direccion;
    /**
     * Stored as text, not a double, so any reader must parse it; a null or non-numeric value is
     * not caught here.
     */
    public String latitud;
    public String longitud;
    public String referencia;
    public String nombre;
    public String apellido;
    public String delivery;
    public String distancia;
    public String tipo;
    public String telefono;
    public String ac;

    /**
     * Argument order follows the table columns; id is the server request id as numeric text.
     */
    public DBPeticion(String id, String id_car, String id_u, String direccion, String latitud, String longitud, String referencia, String nombre, String apellido, String delivery, String distancia, String tipo, String telefono, String ac) {
        // Each argument is stored as given, so nulls and empty strings pass straight into the
        // object.
        this.id = id;
        this.id_car = id_car;
        this.id_u = id_u;
        this.direccion = direccion;
        this.latitud = latitud;
        this.longitud = longitud;
        this.referencia = referencia;
        this.nombre = nombre;
        this.apellido = apellido;
        this.delivery = delivery;
        this.distancia = distancia;
        this.tipo = tipo;
        this.telefono = telefono;
        this.ac = ac;
    }

    public String getId() {
        return id;
    }

    /**
     * Calling a setter has the same effect as writing the public field directly, and neither does
     * any check.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getId_car() {
        return id_car;
    }

    public void setId_car(String id_car) {
        this.id_car = id_car;
    }

    public String getId_u() {
        return id_u;
    }

    public void setId_u(String id_u) {
        this.id_u = id_u;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getLatitud() {
        return latitud;
    }

    public void setLatitud(String latitud) {
        this.latitud = latitud;
    }

    public String getLongitud() {
        return longitud;
    }

    public void setLongitud(String longitud) {
        this.longitud = longitud;
    }

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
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

    public String getDelivery() {
        return delivery;
    }

    public void setDelivery(String delivery) {
        this.delivery = delivery;
    }

    public String getDistancia() {
        return distancia;
    }

    public void setDistancia(String distancia) {
        this.distancia = distancia;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getAc() {
        return ac;
    }

    public void setAc(String ac) {
        this.ac = ac;
    }
}
