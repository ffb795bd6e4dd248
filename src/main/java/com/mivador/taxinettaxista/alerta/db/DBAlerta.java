/*
 * Holds one alert as ten values, one field per column of the ALERTA table. DBAlertaDao builds
 * these objects from cursors, and the alert fetch inserts them. Every value except the Long key is
 * kept as text, the coordinates included.
 */
package com.mivador.taxinettaxista.alerta.db;

public class DBAlerta {

    /**
     * Key of the row; it can be null, and DBAlertaDao replaces it with the SQLite row id after an
     * insert.
     */
    Long idalerta;
    /**
     * Also the column that stored alerts are sorted by, in descending text order, when they are
     * listed.
     */
    String hora_fecha;
    String latitud;
    String longitud;
    String idcarrera;
    String idusuario_app;
    String estado;
    String idafiliado;
    String nombre;
    String telefono;

    /**
     * The parameter order is the column order 0 to 9 that DBAlertaDao.readEntity uses, so callers
     * that pass values by position must keep it.
     */
    public DBAlerta(Long idalerta, String hora_fecha, String latitud, String longitud, String idcarrera, String idusuario_app, String estado, String idafiliado, String nombre, String telefono) {
        this.idalerta = idalerta;
        this.hora_fecha = hora_fecha;
        this.latitud = latitud;
        this.longitud = longitud;
        this.idcarrera = idcarrera;
        this.idusuario_app = idusuario_app;
        this.estado = estado;
        this.idafiliado = idafiliado;
        this.nombre = nombre;
        this.telefono = telefono;
    }

    public Long getIdalerta() {
        return idalerta;
    }

    public void setIdalerta(Long idalerta) {
        this.idalerta = idalerta;
    }

    public String getHora_fecha() {
        return hora_fecha;
    }

    public void setHora_fecha(String hora_fecha) {
        this.hora_fecha = hora_fecha;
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

    public String getIdcarrera() {
        return idcarrera;
    }

    public void setIdcarrera(String idcarrera) {
        this.idcarrera = idcarrera;
    }

    public String getIdusuario_app() {
        return idusuario_app;
    }

    public void setIdusuario_app(String idusuario_app) {
        this.idusuario_app = idusuario_app;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getIdafiliado() {
        return idafiliado;
    }

    public void setIdafiliado(String idafiliado) {
        this.idafiliado = idafiliado;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }
}
