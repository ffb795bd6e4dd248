/*
 * Keeps the device's most recent position from the network and GPS providers. The constructor
 * calls iniciar for the network provider and then for GPS. Each call seeds the shared location
 * field with that provider's last known fix, if it is at least as new as the one held, and
 * registers this object for updates on the main looper. After that, onLocationChanged replaces the
 * field, and the getters read it. canGetLocation and showSettingsAlert let a caller check whether
 * any provider is enabled and offer the location settings.
 */
package com.mivador.taxinettaxista.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

/**
 * Position of the device from the GPS and network providers. The ctor takes the last known fix
 * and asks for updates on the main looper; getLatitude/getLongitude return the latest fix kept
 * here (0.0 while there is none or the location permission is missing).
 */
public class GPSTracker implements LocationListener {

    private final Context mContext;
    private LocationManager locationManager;
    /**
     * Written by iniciar and by listener callbacks on the main looper, and read by the getters
     * from any thread, so it is volatile.
     */
    private volatile Location location;

    public GPSTracker(Context context) {
        this.mContext = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Order matters for ties: network is seeded first, and a GPS fix with an equal or later
        // time then replaces it. For example, network at t=1000 and GPS at t=1000 leaves the GPS
        // fix.
        iniciar(LocationManager.NETWORK_PROVIDER);
        iniciar(LocationManager.GPS_PROVIDER);
    }

    // Lee la ultima posicion del proveedor y pide actualizaciones.
    private void iniciar(String proveedor) {
        // A missing permission (SecurityException) or an unknown provider
        // (IllegalArgumentException) is only logged. The constructor then goes on to the next
        // provider, and location may stay null.
        try {
            Location ultima = locationManager.getLastKnownLocation(proveedor);
            if (ultima != null && (location == null || ultima.getTime() >= location.getTime())) {
                location = ultima;
            }
            // With a minimum time and distance of 0, every update is delivered. Passing the main
            // looper makes callbacks arrive on the main thread whichever thread built the tracker.
            locationManager.requestLocationUpdates(proveedor, 0, 0, this, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            Log.e("GPSTracker", proveedor + ": " + e.getMessage());
        }
    }

    public boolean canGetLocation() {
        // True if either provider is enabled; location permission is not checked here.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public double getLatitude() {
        // Read once into a local so the null check and the read use the same object.
        Location l = location;
        return l != null ? l.getLatitude() : 0.0;
    }

    public double getLongitude() {
        Location l = location;
        return l != null ? l.getLongitude() : 0.0;
    }

    /**
     * Dialogo que ofrece abrir los ajustes de ubicacion.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("Configuración del GPS");
        alertDialog.setMessage("El GPS no está activado. ¿Desea ir a la configuración?");
        alertDialog.setPositiveButton("Configuración", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        alertDialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onLocationChanged(Location nueva) {
        // Any provider's update replaces the fix regardless of its time, unlike the newer-or-equal
        // check used when seeding.
        location = nueva;
    }

    /**
     * Provider status and enable/disable events are ignored, so a disabled provider's last fix
     * stays in place.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
