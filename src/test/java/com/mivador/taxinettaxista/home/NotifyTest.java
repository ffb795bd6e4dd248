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
import com.mivador.taxinettaxista.home.service.Notify;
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
        esperar(() -> lista(main.get()).getAdapter().getItemCount() == 6);
        main.pause().stop();
        Intent servicio = shadowOf(app).getNextStartedService();
        assertEquals(Notify.class.getName(), servicio.getComponent().getClassName());

        String id = BackendServer.nuevaSolicitud(NUEVA);
        ServiceController<Notify> notify = Robolectric.buildService(Notify.class, servicio).create().startCommand(0, 1);
        esperar(() -> avisos().getNotification(Integer.parseInt(id)) != null);
        Notification aviso = avisos().getNotification(Integer.parseInt(id));
        assertEquals("!Tienes una nueva carrera¡", aviso.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, avisos().size());
        assertEquals(7, dao.peticionDao.count());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        notify.destroy();

        // Each poll stores the driver's position on the server; a busy driver's watcher sends none.
        dao.UpdateDatosEstado("1");
        BackendServer.setTaxista(ID, "latitud", "0");
        BackendServer.nuevaSolicitud(NUEVA);
        Robolectric.buildService(Notify.class, servicio).create().startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        asentar();
        assertEquals("0", BackendServer.taxista(ID, "latitud"));
        assertEquals(1, avisos().size());
    }

    /** Issue 5: the loop reads the ESTADO row (Notify.java:196), not the driver row. */
    @Test
    public void taxistaOcupadoMientrasVigilaDejaDeConsultarTrasLaSiguienteRespuesta() throws Exception {
        entrar();
        Robolectric.buildService(Notify.class).create().startCommand(0, 1);
        esperar(() -> dao.peticionDao.count() == 6);
        dao.UpdateDatosEstado("1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        asentar();

        String id = BackendServer.nuevaSolicitud(NUEVA);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        asentar();
        assertNull(avisos().getNotification(Integer.parseInt(id)));
        assertEquals(6, dao.peticionDao.count());
    }

    private ShadowNotificationManager avisos() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
