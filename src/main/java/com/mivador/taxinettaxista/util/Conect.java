/*
 * Reports whether the device currently has a connected network.
 */
package com.mivador.taxinettaxista.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection.
 */
public class Conect {

    public boolean verificaConexion(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // When there is no active network the call gives null, which counts as offline; a network
        // that exists but is not connected also gives false.
        return info != null && info.isConnected();
    }
}
