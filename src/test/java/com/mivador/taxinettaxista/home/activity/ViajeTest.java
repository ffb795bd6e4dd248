/*
 * Drives the trip screen against BackendServer: each test accepts a seeded request from the home
 * list, then walks arrival, boarding, finishing, cancelling, messaging, calling or permission
 * handling. Each check compares three places: the panels shown, the request state on the server,
 * and the estado column of the locally saved CAMINO_TEMPORAL row. The screen's scheduled poll runs
 * when sondear advances the main looper, and esperar waits on a condition for asynchronous tasks.
 * AlertaViajeTest also uses aceptar to reach a running trip.
 */
package com.mivador.taxinettaxista.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.mivador.taxinettaxista.AppTestBase;
import com.mivador.taxinettaxista.Main.activity.MainActivity;
import com.mivador.taxinettaxista.R;
import com.mivador.taxinettaxista.home.ws.POST_AceptarCarrera;
import com.mivador.taxinettaxista.home.ws.POST_EnviarUbicacion;
import com.mivador.taxinettaxista.splash.activity.SplashScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import backend.BackendServer;

public class ViajeTest extends AppTestBase {

    @Before
    public void arranque() {
        sembrarEstado();
    }

    /** Accepts the request from the home list (driver already logged in) and opens the trip screen it starts. */
    static ActivityMapaCamino aceptar(Intent main, String id) throws Exception {
        // Opening is kept apart from solicitar so callers that need the bare intent, such as a
        // backgrounded controller, can build the screen themselves.
        return abrir(ActivityMapaCamino.class, solicitar(main, id));
    }

    /** Accepts the request from the home list and returns the intent of the trip screen it starts. */
    static Intent solicitar(Intent main, String id) throws Exception {
        // setup() creates, starts and resumes the home screen, but its list may fill later, which
        // is why the accept button is awaited rather than read at once.
        ActivityController<MainActivity> inicio = Robolectric.buildActivity(MainActivity.class, main).setup();
        RecyclerView lista = (RecyclerView) inicio.get().findViewById(R.id.recycler_view);
        // The row is found by the request's address as the server stores it, so the test does not
        // depend on list order.
        String direccion = BackendServer.solicitud(id, "direccion");
        // A one-element array lets the lambda hand back the button it found, since a plain local
        // cannot be assigned inside it.
        View[] boton = new View[1];
        esperar(() -> (boton[0] = botonAceptar(lista, direccion)) != null);
        boton[0].performClick();
        Intent viaje = siguiente(inicio.get());
        // The home screen is torn down so it is no longer resumed while the caller opens the trip
        // screen.
        inicio.pause().stop().destroy();
        return viaje;
    }

    /**
     * Returns null until the adapter exists and the matching row is bound; esperar treats null as
     * "not yet" and retries.
     */
    private static View botonAceptar(RecyclerView lista, String direccion) {
        if (lista.getAdapter() == null) return null;
        // A RecyclerView that has not been laid out binds no view holders, so it is measured and
        // laid out at 1000 by 20000 px. The tall height lets every row of a short list bind at
        // once, because findViewHolderForAdapterPosition returns null for rows that are not laid
        // out.
        lista.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1000, 20000);
        for (int i = 0; i < lista.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder fila = lista.findViewHolderForAdapterPosition(i);
            // Rows are compared by the text of their body view, and the first match wins, so two
            // rows with the same address would pick the earlier one.
            if (fila != null && ((TextView) fila.itemView.findViewById(R.id.body)).getText().toString().equals(direccion))
                return fila.itemView.findViewById(R.id.aceptar);
        }
        return null;
    }

    private static void sondear() {
        // Moves the main looper's clock ahead three seconds, running every delayed post due in
        // that window, which includes the screen's scheduled status check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static boolean visible(ActivityMapaCamino viaje, int id) {
        return viaje.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String mensaje() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when no dialog was shown or the dialog has no standard message view.
        TextView texto = d == null ? null : (TextView) d.findViewById(android.R.id.message);
        return texto == null ? null : texto.getText().toString();
    }

    private static void si() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Waits until the task's "Cargando" dialog is gone. */
    private static void cargado() throws Exception {
        esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static Cursor viajesGuardados() {
        Cursor c = bd().caminoDao.getDatabase().rawQuery("SELECT estado FROM CAMINO_TEMPORAL", null);
        // The cursor is left on its first row; with no saved row, moveToFirst returns false and
        // getString would fail, so estadoGuardado is only used while a trip is saved.
        c.moveToFirst();
        return c;
    }

    private static String estadoGuardado() {
        return viajesGuardados().getString(0);
    }

    private static boolean hayMarcador(GoogleMap mapa, double lat, double lon) {
        // Positions match within 1e-6 degrees rather than exactly, so small floating-point
        // differences do not hide a marker.
        for (Marker m : mapa.getMarkers())
            if (Math.abs(m.getPosition().latitude - lat) < 1e-6 && Math.abs(m.getPosition().longitude - lon) < 1e-6)
                return true;
        return false;
    }

    private static void terminaEnInicio(ActivityMapaCamino viaje) throws Exception {
        // Every way a trip can end, by the driver or by the passenger, must leave the same home
        // intent, a finishing screen and global state "0".
        Intent main = siguiente(viaje);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("0", main.getStringExtra("alerta"));
        assertTrue(viaje.isFinishing());
        assertEquals("0", estado());
    }

    @Test
    public void paqueteAbiertoReanudadoYTerminado() throws Exception {
        ActivityMapaCamino viaje = aceptar(entrar(), "105");
        // The route is drawn only after it is fetched, so the polyline is awaited first; its first
        // point sits at the driver's LAT and its last at the package destination.
        esperar(() -> !viaje.mGoogleMap.getPolylines().isEmpty());
        assertTrue(hayMarcador(viaje.mGoogleMap, -17.79, -63.183));
        List<LatLng> ruta = viaje.mGoogleMap.getPolylines().get(0).getPoints();
        assertEquals(LAT, ruta.get(0).latitude, 1e-4);
        assertEquals(-17.79, ruta.get(ruta.size() - 1).latitude, 1e-4);
        assertEquals(-63.183, ruta.get(ruta.size() - 1).longitude, 1e-4);

        // Announcing arrival on a package trip moves the saved row to estado "4", which marks the
        // trip as resumable.
        tocar(viaje, R.id.notificar2);
        esperar(() -> "4".equals(estadoGuardado()));
        // The app is closed: its process, and with it this screen's poll, is gone.
        Field handler = ActivityMapaCamino.class.getDeclaredField("mHandler");
        // mHandler is private, so reflection reaches it; removing mStatusChecker stops the old
        // instance's poll, so only the resumed screen reacts afterwards.
        handler.setAccessible(true);
        ((Handler) handler.get(viaje)).removeCallbacks(viaje.mStatusChecker);
        // A fresh launch through the splash with a trip saved must route straight to the trip
        // screen, and the intent it starts is used to rebuild that screen.
        Intent reanudar = siguiente(abrir(SplashScreenActivity.class, null));
        assertEquals(ActivityMapaCamino.class.getName(), reanudar.getComponent().getClassName());
        ActivityMapaCamino reanudado = abrir(ActivityMapaCamino.class, reanudar);
        assertTrue(visible(reanudado, R.id.contenedor2));
        assertTrue(hayMarcador(reanudado.mGoogleMap, -17.77, -63.195));
        assertTrue(hayMarcador(reanudado.mGoogleMap, -17.79, -63.183));

        tocar(reanudado, R.id.btnCancelar2);
        terminaEnInicio(reanudado);
        assertEquals("finalizada", BackendServer.solicitud("105", "estado"));
        // Once the trip is finished, the server latitude is zeroed and the looper advanced; a poll
        // still running would write the position back, so a remaining "0" shows that polling
        // stopped.
        BackendServer.setTaxista(ID, "latitud", "0");
        sondear();
        asentar();
        assertEquals("0", BackendServer.taxista(ID, "latitud"));
        assertNull(shadowOf(reanudado).getNextStartedActivity());
        // String.valueOf turns a missing dialog into "null", so the check also passes when no
        // dialog appeared at all.
        assertFalse(String.valueOf(mensaje()).endsWith("ha finalizado la carrera."));
    }

    @Test
    public void sondeoMuestraRespuestaYAbordajeDelPasajero() throws Exception {
        ActivityMapaCamino viaje = aceptar(entrar(), "101");
        // The passenger's reply only reaches the driver through the poll, so the looper is
        // advanced before waiting for the reply dialog, whose text is matched by prefix.
        BackendServer.pasajeroResponde("101", "4");
        sondear();
        esperar(() -> {
            TextView t = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textmensaje);
            return t != null && t.getText().toString().startsWith("Usuario: ¿EN CUANTO TIEMPO LLEGA?");
        });

        // Boarding reported by the server must switch to the in-trip panel and store the returned
        // saldo, 24.00, in column 11 of the local record.
        BackendServer.pasajeroAborda("101");
        sondear();
        esperar(() -> visible(viaje, R.id.contenedor));
        assertFalse(visible(viaje, R.id.abordar));
        assertEquals("Carlos ha abordado tu taxi.", mensaje());
        assertEquals("24.00", bd().GetAllRegistro().getString(11));
    }

    @Test
    public void sondeoTerminaElViajeCuandoElPasajeroCancelaOFinaliza() throws Exception {
        // One home intent is reused for three trips in a row, so each must end cleanly and clear
        // its saved row before the next is accepted.
        Intent main = entrar();
        ActivityMapaCamino viaje = aceptar(main, "101");
        BackendServer.pasajeroCancela("101");
        sondear();
        // A cancel by the passenger needs the driver to confirm the dialog before the screen ends,
        // while a finish by the passenger closes the screen with no dialog.
        esperar(() -> "Carlos ha cancelado la carrera.".equals(mensaje()));
        si();
        terminaEnInicio(viaje);
        assertEquals(0, viajesGuardados().getCount());

        ActivityMapaCamino otro = aceptar(main, "102");
        BackendServer.pasajeroFinaliza("102");
        sondear();
        esperar(otro::isFinishing);
        assertEquals(MainActivity.class.getName(), siguiente(otro).getComponent().getClassName());
        // A trip finished by the passenger returns home with cont = 1.
        assertEquals(1, siguiente(otro).getIntExtra("cont", 0));
        assertEquals("0", estado());
        assertEquals(0, viajesGuardados().getCount());

        // Cancelled while the screen is in the background.
        ActivityController<ActivityMapaCamino> fondo = Robolectric.buildActivity(ActivityMapaCamino.class, solicitar(main, "103")).setup().pause();
        // Although paused right after setup, the screen must still react to the poll, finish
        // itself and clear the saved trip.
        BackendServer.pasajeroCancela("103");
        sondear();
        esperar(fondo.get()::isFinishing);
        assertEquals("0", estado());
        assertEquals(0, viajesGuardados().getCount());
    }

    /** Opened without location permission, the trip asks for it apart from calls; closed, it stops polling. */
    @Test
    public void sinPermisoDeUbicacionElViajeAbreYLoPideAparteDeLaLlamada() throws Exception {
        // The intent is taken while permissions are still granted; location is denied only for the
        // trip screen's own launch.
        Intent intent = solicitar(entrar(), "101");
        String[] ubicacion = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(ubicacion);
        ActivityController<ActivityMapaCamino> c = Robolectric.buildActivity(ActivityMapaCamino.class, intent).setup();
        ActivityMapaCamino viaje = c.get();
        assertFalse(viaje.mGoogleMap.isMyLocationEnabled());
        // The newest dialog is dismissed and queued work is run before the recorded permission
        // request is read.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ubicacion);
        ShadowActivity.PermissionsRequest pedido = shadowOf(viaje).getLastRequestedPermission();
        shadowOf(viaje).getNextStartedActivity(); // the system's permission screen
        // Robolectric does not deliver onRequestPermissionsResult by itself, so the grant is
        // passed in by hand; the map layer must then turn on and no further screen may start.
        viaje.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(shadowOf(viaje).getNextStartedActivity());
        assertTrue(viaje.mGoogleMap.isMyLocationEnabled());
        sondear();
        // With permission in place, the poll sends the driver's position, so the server latitude
        // becomes LAT.
        esperar(() -> ("" + LAT).equals(BackendServer.taxista(ID, "latitud")));

        // After the screen is destroyed, zeroing the server latitude and advancing the looper must
        // leave it at "0", showing that no poll is still scheduled.
        c.pause().stop().destroy();
        asentar();
        BackendServer.setTaxista(ID, "latitud", "0");
        sondear();
        asentar();
        assertEquals("0", BackendServer.taxista(ID, "latitud"));
    }

    @Test
    public void avisarLlegadaPasaAlPanelDeCadaTipo() throws Exception {
        // Each trip kind has its own arrival button and panel, and each saves a distinct estado:
        // "1" for taxi trip 101, "4" for package 105 and "3" for delivery 103.
        Intent main = entrar();
        ActivityMapaCamino taxi = aceptar(main, "101");
        tocar(taxi, R.id.notificar3);
        esperar(() -> visible(taxi, R.id.abordar));
        assertFalse(visible(taxi, R.id.notificar));
        assertEquals("1", estadoGuardado());
        assertEquals("llego", BackendServer.solicitud("101", "estado"));

        ActivityMapaCamino paquete = aceptar(main, "105");
        tocar(paquete, R.id.notificar2);
        esperar(() -> visible(paquete, R.id.contenedor2));
        assertEquals("4", estadoGuardado());
        assertEquals("Av. Banzer 800", ((TextView) paquete.findViewById(R.id.direccion3)).getText().toString());

        ActivityMapaCamino delivery = aceptar(main, "103");
        tocar(delivery, R.id.btnNotificarDelivery);
        esperar(() -> visible(delivery, R.id.contenedor1));
        assertEquals("3", estadoGuardado());
        assertEquals("llego", BackendServer.solicitud("103", "estado"));
    }

    private static ActivityMapaCamino abordado() throws Exception {
        // Shared setup: accepts 101, announces arrival, then boards, and returns only once the
        // in-trip panel is shown.
        ActivityMapaCamino viaje = aceptar(entrar(), "101");
        tocar(viaje, R.id.notificar3);
        esperar(() -> visible(viaje, R.id.abordar));
        tocar(viaje, R.id.btnAbordar);
        esperar(() -> visible(viaje, R.id.contenedor));
        return viaje;
    }

    @Test
    public void abordarIniciaElViaje() throws Exception {
        ActivityMapaCamino viaje = abordado();
        assertFalse(visible(viaje, R.id.abordar));
        assertEquals("abordo", BackendServer.solicitud("101", "estado"));
        // Only the HH:MM shape of tllegada is checked, because its value depends on the clock at
        // boarding.
        assertTrue(BackendServer.solicitud("101", "tllegada").matches("\\d\\d:\\d\\d"));
        assertEquals("2", estadoGuardado());
    }

    @Test
    public void terminarElViajeVuelveAlInicio() throws Exception {
        ActivityMapaCamino viaje = abordado();
        // On the boarded panel, btnCancelar ends the trip as finalizada with no confirmation,
        // unlike btnCancelarCarrera before boarding.
        tocar(viaje, R.id.btnCancelar);
        esperar(viaje::isFinishing);
        assertEquals("finalizada", BackendServer.solicitud("101", "estado"));
        assertEquals(0, viajesGuardados().getCount());
        terminaEnInicio(viaje);
    }

    @Test
    public void cancelarElViajeTrasConfirmar() throws Exception {
        ActivityMapaCamino viaje = aceptar(entrar(), "102");
        // Cancelling before boarding asks first, and the request only becomes cancelada after the
        // positive button is pressed.
        tocar(viaje, R.id.btnCancelarCarrera);
        assertEquals("¿Desea cancelar la carrera?", mensaje());
        si();
        esperar(viaje::isFinishing);
        assertEquals("cancelada", BackendServer.solicitud("102", "estado"));
        assertEquals(0, viajesGuardados().getCount());
        terminaEnInicio(viaje);
    }

    @Test
    public void mensajePredefinidoLlegaAlPasajero() throws Exception {
        ActivityMapaCamino viaje = aceptar(entrar(), "101");
        // btnLlego stores "2" as the request's msg_taxista on the server; success shows on screen
        // only as a toast.
        shadowOf(viaje).clickMenuItem(R.id.mensaje);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnLlego).performClick();
        esperar(() -> "Mensaje Enviado".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", BackendServer.solicitud("101", "msg_taxista"));
    }

    @Test
    public void llamarAlPasajeroTrasConfirmar() throws Exception {
        ActivityMapaCamino viaje = aceptar(entrar(), "101");
        // Calling needs confirmation, and the tel: URI must carry the seeded passenger's number.
        shadowOf(viaje).clickMenuItem(R.id.call);
        assertEquals("¿Desea llamar a Carlos?", mensaje());
        si();
        Intent llamada = siguiente(viaje);
        assertEquals(Intent.ACTION_CALL, llamada.getAction());
        assertEquals("tel:71100001", llamada.getDataString());
    }

    @Test
    public void detalleDelPedidoDelDelivery() throws Exception {
        ActivityMapaCamino viaje = aceptar(entrar(), "103");
        tocar(viaje, R.id.txtdelivery);
        assertEquals("Su pedido Dos almuerzos para llevar", mensaje());
    }

    @Test
    public void ubicacionTraduceLosCodigosDelViaje() throws Exception {
        // Only the login is needed here; the web-service classes are then called directly, with no
        // screen, to check how each server answer maps to a result code and fields.
        entrar();
        Context ctx = RuntimeEnvironment.getApplication();
        String token = BackendServer.taxista(ID, "token_sesion");
        // Accepting first makes 101 and 105 trips of this driver, and the last argument matches
        // the kind later passed to ubicacion.
        assertEquals(0, new POST_AceptarCarrera(token, ID, "101", "" + LAT, "" + LON, "3").TN_POST(ctx));
        assertEquals(0, new POST_AceptarCarrera(token, ID, "105", "" + LAT, "" + LON, "2").TN_POST(ctx));

        BackendServer.pasajeroResponde("101", "2");
        // A pending passenger reply comes back once in msg_inst together with the passenger
        // latitude; the second call reads "0", so the first read consumes the reply.
        POST_EnviarUbicacion u = ubicacion(ctx, token, "101", "3");
        assertEquals(0, u.result);
        assertEquals("2", u.msg_inst);
        assertEquals("-17.7780", u.latitud);
        assertEquals("0", ubicacion(ctx, token, "101", "3").msg_inst);

        // Server states map to result codes as traced here: boarded gives 12 with saldo 24.00,
        // finished gives 11 with no latitude, cancelled gives 10, the token "caducado" gives 7 and
        // a down server gives 15.
        BackendServer.pasajeroAborda("101");
        u = ubicacion(ctx, token, "101", "3");
        assertEquals(12, u.result);
        assertEquals("24.00", u.saldo);
        BackendServer.pasajeroFinaliza("101");
        u = ubicacion(ctx, token, "101", "3");
        assertEquals(11, u.result);
        assertNull(u.latitud);
        BackendServer.pasajeroCancela("105");
        assertEquals(10, ubicacion(ctx, token, "105", "2").result);
        assertEquals(7, ubicacion(ctx, "caducado", "105", "2").result);
        BackendServer.setCaida(true);
        assertEquals(15, ubicacion(ctx, token, "105", "2").result);
    }

    private static POST_EnviarUbicacion ubicacion(Context ctx, String token, String idcar, String tipo) {
        // Posts one location update for driver ID at LAT, LON; the result code and parsed fields
        // are read from the object afterwards.
        POST_EnviarUbicacion u = new POST_EnviarUbicacion(token, ID, idcar, "" + LAT, "" + LON, tipo);
        u.TN_POST(ctx);
        return u;
    }

    @Test
    public void conElServidorCaidoElViajeQuedaComoEstaba() throws Exception {
        // Every action tried while the server is down must leave the screen open, the saved estado
        // "0" and the single saved row unchanged; cargado waits for each task's dialog to close
        // before the next action.
        ActivityMapaCamino viaje = aceptar(entrar(), "101");
        BackendServer.setCaida(true);
        tocar(viaje, R.id.notificar3);
        cargado();
        assertTrue(visible(viaje, R.id.notificar));
        tocar(viaje, R.id.btnAbordar);
        cargado();
        assertFalse(visible(viaje, R.id.contenedor));
        tocar(viaje, R.id.btnCancelar);
        cargado();
        tocar(viaje, R.id.btnCancelarCarrera);
        si();
        cargado();
        assertFalse(viaje.isFinishing());
        assertEquals("1", estado());
        assertEquals("0", estadoGuardado());
        assertEquals(1, viajesGuardados().getCount());
    }
}
