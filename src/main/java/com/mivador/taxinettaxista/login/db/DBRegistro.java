/*
 * Plain holder for the driver's stored profile, with thirteen values set in one step by the
 * constructor. Only the key is a number; every other value, score and balance included, is kept as
 * text and never checked. The fields are package-private, so code outside this package must use
 * the getter and setter pairs, which only read and write the fields.
 */
package com.mivador.taxinettaxista.login.db;

/**
 * The logged-in driver as one REGISTRO row; field order matches the column indexes 0 to 12 used by
 * DBRegistroDao.
 */
public class DBRegistro {

    /**
     * A boxed Long is used so the key can be null, which a primitive long cannot hold.
     */
    Long id_registro;
    String nombre;
    String apellido;
    String numero_telefono;
    String correo_electronico;
    String token;
    String image;
    String token_sesion;
    /**
     * Stored as text rather than a number, so any arithmetic on it needs parsing first, and
     * nothing here guarantees the text is numeric.
     */
    String puntaje;
    String driver;
    String sexo;
    String saldo;
    String idcategoria_transporte;

    /**
     * Argument order follows the table columns, so callers pass values in column order.
     */
    public DBRegistro(Long id_registro, String nombre, String apellido, String numero_telefono, String correo_electronico, String token, String image, String token_sesion, String puntaje, String driver, String sexo, String saldo, String idcategoria_transporte) {
        // Values are stored exactly as passed, and every field accepts null.
        this.id_registro = id_registro;
        this.nombre = nombre;
        this.apellido = apellido;
        this.numero_telefono = numero_telefono;
        this.correo_electronico = correo_electronico;
        this.token = token;
        this.image = image;
        this.token_sesion = token_sesion;
        this.puntaje = puntaje;
        this.driver = driver;
        this.sexo = sexo;
        this.saldo = saldo;
        this.idcategoria_transporte = idcategoria_transporte;
    }

    public Long getId_registro() {
        return id_registro;
    }

    /**
     * Changes only this object; nothing here touches the database.
     */
    public void setId_registro(Long id_registro) {
        this.id_registro = id_registro;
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

    public String getNumero_telefono() {
        return numero_telefono;
    }

    public void setNumero_telefono(String numero_telefono) {
        this.numero_telefono = numero_telefono;
    }

    public String getCorreo_electronico() {
        return correo_electronico;
    }

    public void setCorreo_electronico(String correo_electronico) {
        this.correo_electronico = correo_electronico;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getToken_sesion() {
        return token_sesion;
    }

    public void setToken_sesion(String token_sesion) {
        this.token_sesion = token_sesion;
    }

    public String getPuntaje() {
        return puntaje;
    }

    public void setPuntaje(String puntaje) {
        this.puntaje = puntaje;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getSexo() {
        return sexo;
    }

    public void setSexo(String sexo) {
        this.sexo = sexo;
    }

    public String getSaldo() {
        return saldo;
    }

    public void setSaldo(String saldo) {
        this.saldo = saldo;
    }

    public String getIdcategoria_transporte() {
        return idcategoria_transporte;
    }

    public void setIdcategoria_transporte(String idcategoria_transporte) {
        this.idcategoria_transporte = idcategoria_transporte;
    }
}
