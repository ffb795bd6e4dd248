/*
 * Robolectric tests for two background services. Notify is started when MainActivity stops and
 * checks the server for new requests. estadoCarrera runs during an accepted trip. Each test starts
 * its service through a ServiceController and advances the main looper in ten-second steps. It
 * then checks the shadow NotificationManager, the local request table and BackendServer. The cases
 * are notifying a new request, skipping checks while the local state is "1", replacing cancelled
 * requests in the local table, and the trip service posting the driver's position and reporting a
 * cancel.
 */
package com.mivador.taxinettaxista.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.mivador.taxinettaxista.AppTestBase;
import com.mivador.taxinettaxista.Main.activity.MainActivity;
import com.mivador.taxinettaxista.home.activity.ActivityMapaCamino;
import com.mivador.taxinettaxista.home.service.Notify;
import com.mivador.taxinettaxista.home.service.estadoCarrera;
import com.mivador.taxinettaxista.home.ws.POST_AceptarCarrera;
import com.mivador.taxinettaxista.perfil.db.DaoAccessUsuario;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

import backend.BackendServer;

/** The background request watcher (Notify) started when the main screen goes to the background. */
public class NotifyTest extends AppTestBase {
    /**
     * Body for BackendServer.nuevaSolicitud; each call adds a request and returns its id, which
     * Notify then uses as the notification id.
     */
    static final String NUEVA = "{\"tipo\":\"1\",\"id_u\":\"301\",\"direccion\":\"Calle Libertad 9\",\"latitud\":\"-17.7820\","
            + "\"longitud\":\"-63.1830\",\"referencia\":\"Kiosco\",\"motivo_delivery\":\"Pan\",\"ac\":\"0\",\"categoria\":\"1\"}";

    Application app;
    DaoAccessUsuario dao;

    @Before
    public void arranque() {
        app = RuntimeEnvironment.getApplication();
        dao = bd();
        sembrarEstado();
    }

    @Test
    public void enSegundoPlanUnaNuevaSolicitudNotificaYUnTaxistaOcupadoNoConsulta() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, entrar()).setup();
        // Six rows must be listed before the pause, so the watcher starts from a known local
        // count.
        esperar(() -> lista(main.get()).getAdapter().getItemCount() == 6);
        main.pause().stop();
        // Stopping MainActivity started Notify; the test takes that intent and builds the service
        // from it.
        Intent servicio = shadowOf(app).getNextStartedService();
        assertEquals(Notify.class.getName(), servicio.getComponent().getClassName());

        String id = BackendServer.nuevaSolicitud(NUEVA);
        ServiceController<Notify> notify = Robolectric.buildService(Notify.class, servicio).create().startCommand(0, 1);
        // Notify works on its own schedule, so the test waits for the notification keyed by the
        // new request's id.
        esperar(() -> avisos().getNotification(Integer.parseInt(id)) != null);
        Notification aviso = avisos().getNotification(Integer.parseInt(id));
        assertEquals("!Tienes una nueva carrera¡", aviso.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // One notification appears, and the new request is stored, raising the local count from 6
        // to 7.
        assertEquals(1, avisos().size());
        assertEquals(7, dao.peticionDao.count());
        // Besides notifying, Notify also started MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        notify.destroy();

        // Each poll stores the driver's position on the server; a busy driver's watcher sends none.
        dao.UpdateDatosEstado("1");
        // The latitude is reset to 0 so that a position sent by a check would be visible; it stays
        // 0 and no second notification appears.
        BackendServer.setTaxista(ID, "latitud", "0");
        BackendServer.nuevaSolicitud(NUEVA);
        Robolectric.buildService(Notify.class, servicio).create().startCommand(0, 2);
        // Ten seconds of main-looper time pass, so a scheduled check would have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        asentar();
        assertEquals("0", BackendServer.taxista(ID, "latitud"));
        assertEquals(1, avisos().size());
    }

    /** The loop reads the ESTADO row, not the driver row. */
    @Test
    public void taxistaOcupadoMientrasVigilaDejaDeConsultarTrasLaSiguienteRespuesta() throws Exception {
        entrar();
        // The service is built without an intent, after a login only.
        Robolectric.buildService(Notify.class).create().startCommand(0, 1);
        esperar(() -> dao.peticionDao.count() == 6);
        // The state becomes "1" only after the first check has stored six requests, so the later
        // request is neither notified nor stored.
        dao.UpdateDatosEstado("1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        asentar();

        String id = BackendServer.nuevaSolicitud(NUEVA);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        asentar();
        assertNull(avisos().getNotification(Integer.parseInt(id)));
        assertEquals(6, dao.peticionDao.count());
    }

    /** New requests in place of as many gone ones are stored beside the ones still listed. */
    @Test
    public void nuevasEnLugarDeOtrasSeGuardanConLasQueSiguen() throws Exception {
        entrar();
        ServiceController<Notify> notify = Robolectric.buildService(Notify.class).create().startCommand(0, 1);
        esperar(() -> dao.peticionDao.count() == 6);
        // Two listed requests are cancelled and two new ones added, so the count stays at six
        // while the ids change.
        BackendServer.pasajeroCancela("101");
        BackendServer.pasajeroCancela("102");
        String a = BackendServer.nuevaSolicitud(NUEVA), b = BackendServer.nuevaSolicitud(NUEVA);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        esperar(() -> avisos().getNotification(Integer.parseInt(b)) != null);
        // The table keeps six rows: new request a is present, 103 remains and the cancelled 101 is
        // gone.
        assertEquals(6, dao.peticionDao.count());
        assertEquals(1, dao.GetPeticionID(a));
        assertEquals(1, dao.GetPeticionID("103"));
        assertEquals(0, dao.GetPeticionID("101"));
        notify.destroy();
    }

    /** The trip service posts the position and announces the passenger's cancel. */
    @Test
    public void servicioDelViajeEnviaLaUbicacionYAvisaLaCancelacion() throws Exception {
        entrar();
        String tok = BackendServer.taxista(ID, "token_sesion");
        // Trip 101 is accepted on the server first, with the expected 0 result, so the trip
        // service follows a taken trip.
        assertEquals(0, new POST_AceptarCarrera(tok, ID, "101", "0", "0", "3").TN_POST(app));
        // The intent carries the same token, driver id, trip 101 and tipo "3" that the accept
        // used.
        Intent viaje = new Intent(app, estadoCarrera.class).putExtra("token", tok).putExtra("id_a", ID)
                .putExtra("id_car", "101").putExtra("tipo", "3");
        ServiceController<estadoCarrera> servicio = Robolectric.buildService(estadoCarrera.class, viaje).create().startCommand(0, 1);
        // The service sends the device position, and the server stores LAT as the driver's
        // latitude.
        esperar(() -> ("" + LAT).equals(BackendServer.taxista(ID, "latitud")));

        BackendServer.pasajeroCancela("101");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The cancel notification uses trip id 101 as its id, and the service starts
        // ActivityMapaCamino.
        esperar(() -> avisos().getNotification(101) != null);
        assertEquals(ActivityMapaCamino.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        servicio.destroy();
    }

    /**
     * Looked up again on each call from the application's notification service.
     */
    private ShadowNotificationManager avisos() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
