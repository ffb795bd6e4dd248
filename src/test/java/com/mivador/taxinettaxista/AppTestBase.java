package com.mivador.taxinettaxista;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivador.taxinettaxista.Main.activity.MainActivity;
import com.mivador.taxinettaxista.home.bd.DBEstado;
import com.mivador.taxinettaxista.login.activity.LoginActivity;
import com.mivador.taxinettaxista.perfil.db.DaoAccessUsuario;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Runs each test as the app is joined on a device: the backend stand-in on 127.0.0.1:8089 (R.string.url),
 * a fresh app database, location permission and a GPS fix near the data file's requests, and a decodable
 * alert sound. Helpers drive the real screens and wait for their background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** Driver 15 of stubs/backend/datos.json. */
    protected static final String CARNET = "4567890", CLAVE = "taxi123", ID = "15";
    protected static final double LAT = -17.7833, LON = -63.1821;

    @BeforeClass
    public static void servidor() {
        BackendServer.start(8089);
    }

    @Before
    public void dispositivo() {
        BackendServer.reset();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LON);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Runs the main looper (and waits for background tasks) until the condition holds; 15 s at most. */
    protected static void esperar(Callable<Boolean> condicion) throws Exception {
        long fin = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.call()) return;
            if (System.currentTimeMillis() > fin) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** Waits for the activity to start another one, and returns its intent. */
    protected static Intent siguiente(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        esperar(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Lets the main looper and the background tasks settle for a short while. */
    protected static void asentar() throws Exception {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    protected static <T extends Activity> T abrir(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static void escribir(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void tocar(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    /** Logs driver 15 in through the login form and returns the intent of the screen it opens. */
    protected static Intent entrar() throws Exception {
        return ingresar(abrir(LoginActivity.class, null), CARNET, CLAVE);
    }

    /** Fills the login form, taps Ingresar and returns the intent of the screen it opens. */
    protected static Intent ingresar(LoginActivity login, String carnet, String clave) throws Exception {
        escribir(login, R.id.textCorreo, carnet);
        escribir(login, R.id.textContra, clave);
        tocar(login, R.id.btnIngresar);
        return siguiente(login);
    }

    /** Seeds ESTADO, logs driver 15 in and opens the main screen with the intent the login returns. */
    protected static MainActivity principal() throws Exception {
        return pantallaPrincipal().get();
    }

    /** As principal(), with the controller that drives the main screen's lifecycle. */
    protected static ActivityController<MainActivity> pantallaPrincipal() throws Exception {
        sembrarEstado();
        return Robolectric.buildActivity(MainActivity.class, entrar()).setup();
    }

    /** Holds the background tasks started from now on; the test runs them when it chooses. */
    protected static List<Runnable> retenerTareas() {
        List<Runnable> tareas = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tareas::add);
        return tareas;
    }

    /** The pull-down of the alert, history and favourites lists. */
    protected static SwipeRefreshLayout recarga(Activity a) {
        return (SwipeRefreshLayout) a.findViewById(R.id.activity_main_swipe_refresh_layout);
    }

    /** A pull-down on the list: its refresh listener runs with the spinner shown. */
    protected static void recargar(Activity a) {
        recarga(a).setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(recarga(a), "mListener").onRefresh();
    }

    /** A pull-down whose request is answered after the user has moved to another section. */
    protected static void recargarYSalir(MainActivity main) throws Exception {
        List<Runnable> enCurso = retenerTareas();
        recargar(main);
        for (Runnable r : enCurso) r.run();
        main.mostrarSeccion(1);
        main.getSupportFragmentManager().executePendingTransactions();
        asentar();
    }

    /** The ESTADO row the splash screen seeds on launch; tests that log in skip the splash. */
    protected static void sembrarEstado() {
        bd().estadoDao.insert(new DBEstado("0"));
    }

    /** The app database, opened as the screens open it. */
    protected static DaoAccessUsuario bd() {
        DaoAccessUsuario dao = new DaoAccessUsuario();
        dao.Instantiate(RuntimeEnvironment.getApplication());
        return dao;
    }

    /** The value of the ESTADO row. */
    protected static String estado() {
        return bd().GetEstado().getString(0);
    }

    /** The request list of the home or favourites screen. */
    protected static RecyclerView lista(Activity a) {
        return (RecyclerView) a.findViewById(R.id.recycler_view);
    }

    /** Lays the request list out and returns the row at that position. */
    protected static View fila(Activity a, int posicion) {
        RecyclerView rv = lista(a);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4800);
        return rv.findViewHolderForAdapterPosition(posicion).itemView;
    }

    protected static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static String texto(Activity a, int id) {
        return texto(a.getWindow().getDecorView(), id);
    }
}
