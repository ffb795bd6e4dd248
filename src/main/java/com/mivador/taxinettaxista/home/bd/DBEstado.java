package com.mivador.taxinettaxista.home.bd;

/**
 * The single ESTADO row: "1" stops request polling, "0" allows it.
 */
public class DBEstado {

    String estado;

    /**
     * SplashScreenActivity builds the first row with "0".
     */
    public DBEstado(String estado) {
        this.estado = estado;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }
}
