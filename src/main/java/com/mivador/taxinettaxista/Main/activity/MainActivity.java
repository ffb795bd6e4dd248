/*
 * Shows one section fragment at a time inside R.id.container, chosen from a side-drawer list whose
 * rows are the secciones labels. Tapping a row calls mostrarSeccion, which swaps the fragment,
 * checks the row and sets the action-bar title, and then the drawer closes. The
 * ActionBarDrawerToggle ties the home button to the drawer. The lifecycle also hands polling over
 * to the Notify service: onStop starts it while the activity is only leaving the screen, and
 * onStart stops it once the activity is visible again.
 */
package com.mivador.taxinettaxista.Main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mivador.taxinettaxista.R;
import com.mivador.taxinettaxista.alerta.fragment.AlertaFragment;
import com.mivador.taxinettaxista.billetera.fragment.BilleteraFragment;
import com.mivador.taxinettaxista.bonificacion.fragment.BonificacionFragment;
import com.mivador.taxinettaxista.categoria.fragment.CategoriaFragment;
import com.mivador.taxinettaxista.favoritos.fragment.FavoritosFragment;
import com.mivador.taxinettaxista.historial.fragment.HistorialFragment;
import com.mivador.taxinettaxista.home.fragment.HomeFragment;
import com.mivador.taxinettaxista.home.service.Notify;
import com.mivador.taxinettaxista.perfil.fragment.PerfilFragment;

/**
 * Pantalla principal: muestra una de las ocho secciones (Inicio primero) elegida desde el menu
 * lateral. Mientras la app queda abierta en segundo plano corre el servicio Notify.
 */
public class MainActivity extends ActionBarActivity {

    /**
     * Row labels and action-bar titles. An index here is the position mostrarSeccion switches on,
     * so the order must match its cases.
     */
    String[] secciones = {"Inicio", "Perfil", "Historial", "Alertas", "Favoritos", "Billetera", "Bonificación", "Categoría"};
    DrawerLayout drawerLayout;
    ListView listaSecciones;
    ActionBarDrawerToggle toggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        listaSecciones = (ListView) findViewById(R.id.listaSecciones);
        // simple_list_item_1 gives one text row per label, so a list position equals its secciones
        // index.
        listaSecciones.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, secciones));
        listaSecciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                mostrarSeccion(position);
                // Closing after the swap hides the drawer so the new section is in view.
                drawerLayout.closeDrawer(listaSecciones);
            }
        });

        // The two strings describe the open and close actions. Adding the toggle as a drawer
        // listener lets it animate the home indicator while the drawer slides.
        toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.abrir_menu, R.string.cerrar_menu);
        drawerLayout.addDrawerListener(toggle);
        // Shows the home indicator that the toggle draws on, whose presses then reach
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Al recrearse, el FragmentManager ya repone la seccion que estaba abierta.
        if (savedInstanceState == null) {
            mostrarSeccion(0);
        }
    }

    /**
     * Builds a fresh fragment for the position, and 0 falls to the default HomeFragment. Example:
     * position 5 yields BilleteraFragment and the title "Billetera".
     */
    public void mostrarSeccion(int posicion) {
        Fragment fragment;
        switch (posicion) {
            case 1: fragment = new PerfilFragment(); break;
            case 2: fragment = new HistorialFragment(); break;
            case 3: fragment = new AlertaFragment(); break;
            case 4: fragment = new FavoritosFragment(); break;
            case 5: fragment = new BilleteraFragment(); break;
            case 6: fragment = new BonificacionFragment(); break;
            case 7: fragment = new CategoriaFragment(); break;
            default: fragment = new HomeFragment(); break;
        }
        // replace removes whatever section was in the container. With no back-stack entry, Back
        // leaves the activity instead of returning to the previous section.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        // The checked row is what onRestoreInstanceState reads back to restore the title.
        listaSecciones.setItemChecked(posicion, true);
        getSupportActionBar().setTitle(secciones[posicion]);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // La lista repone la fila marcada; el titulo vuelve a ser el de esa seccion.
        getSupportActionBar().setTitle(secciones[listaSecciones.getCheckedItemPosition()]);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the drawer has restored its open or closed state, so the indicator matches
        // it.
        toggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home-button press to open or close the drawer.
        if (toggle.onOptionsItemSelected(item)) {
            return true;
        }
        // Deja pasar los menus de las secciones (meses del historial).
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // De vuelta al frente: la seccion Inicio vuelve a consultar, el servicio sobra.
        stopService(new Intent(this, Notify.class));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // El taxista deja la app abierta: el servicio sigue buscando carreras.
        if (!isFinishing()) {
            // Example: a rotation calls onStop with isFinishing false, which starts the service,
            // and the recreated activity's onStart stops it again. Pressing Back finishes the
            // activity, so no service is started.
            startService(new Intent(this, Notify.class));
        }
    }
}
