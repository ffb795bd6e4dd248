/*
 * Shows the user's category, points, affiliate count and average rating, plus the stored name and
 * photo. onCreateView reads the first row of the local user table: token from column 7, id from
 * column 0, name from column 1 and photo from column 6. The photo is a placeholder when the value
 * is "N/A", is loaded through the image loader when it is an http(s) URL, and is otherwise decoded
 * from Base64. onStart runs PutDataTask, which calls GET_Categoria on a worker thread, fills the
 * views on result 0, and clears the local user and opens login on result 7.
 */
package com.mivador.taxinettaxista.categoria.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mivador.taxinettaxista.R;
import com.mivador.taxinettaxista.categoria.ws.GET_Categoria;
import com.mivador.taxinettaxista.login.activity.LoginActivity;
import com.mivador.taxinettaxista.perfil.db.DaoAccessUsuario;
import com.mivador.taxinettaxista.util.AnalyticsApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class CategoriaFragment extends Fragment {

    RatingBar ratingBar;
    private TextView puntosPersonal,puntosEquipo,Afiliados,categoria,nombre;
    CircleImageView imageView;
    protected ImageLoader imageLoader=ImageLoader.getInstance();
    DisplayImageOptions options;

    String token,id_a;
    private Cursor cursor;
    DaoAccessUsuario daoAccessUsuario;

    /**
     * Holds the rating parsed from the server's promedio text before it is applied to the
     * RatingBar.
     */
    Float puntaje;

    public Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen name is set on the tracker first so that the event hit sent next carries it.
        mTracker.setScreenName("Pantalla Categoria y puntuacion");
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Inicio")
                .setAction("Categoria")
                .build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView= inflater.inflate(R.layout.fragment_categoria, container, false);

        ratingBar = (RatingBar) rootView.findViewById(R.id.ratingBar);
        puntosPersonal=(TextView)rootView.findViewById(R.id.puntosPersonal);
        puntosEquipo=(TextView)rootView.findViewById(R.id.puntosEquipo);
        Afiliados=(TextView)rootView.findViewById(R.id.Afiliados);
        categoria=(TextView)rootView.findViewById(R.id.categoria);
        nombre=(TextView)rootView.findViewById(R.id.nombre);
        imageView=(CircleImageView)rootView.findViewById(R.id.imageView2);
        // The loader is a process-wide singleton from getInstance, and init runs on every view
        // creation.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        // The stub image shows while a URL loads and when the URI is empty. Memory and disk
        // caching let repeat visits reuse the downloaded photo.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.perfil_verde)
                .showImageForEmptyUri(R.mipmap.perfil_verde)
                .cacheInMemory()
                .cacheOnDisc()
                .build();

        daoAccessUsuario= new DaoAccessUsuario();
        daoAccessUsuario.Instantiate(getActivity());

        cursor=daoAccessUsuario.GetAllRegistro();
        cursor.moveToFirst();

        token=cursor.getString(7);
        id_a=cursor.getString(0);


        // Column 6 is read three times and compared as text; a null value there would throw on
        // equals.
        if(cursor.getString(6).equals("N/A")){
            imageView.setImageResource(R.mipmap.perfil_verde);
        }else if(cursor.getString(6).startsWith("http://") || cursor.getString(6).startsWith("https://")) {
            imageLoader.displayImage(cursor.getString(6), imageView, options);
        }else{
            // the photo is stored as a Base64 string
            byte[] decodedString = Base64.decode(cursor.getString(6), Base64.NO_WRAP);
            InputStream inputStream  = new ByteArrayInputStream(decodedString);
            Bitmap bitmap  = BitmapFactory.decodeStream(inputStream);
            imageView.setImageBitmap(bitmap);
        }

        // Name is the last column read, so the cursor is closed only after it.
        nombre.setText(cursor.getString(1));
        cursor.close();


        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs once per start, after onCreateView has set token and id_a, so the values refresh
        // each time the fragment becomes visible.
        new PutDataTask(token,id_a).execute();

    }

    private class PutDataTask extends AsyncTask<Void, Void, Void> {

        int resultado;
        String token,id_a;
        private ProgressDialog loading;
        GET_Categoria get;
        Activity activity = getActivity();

        public PutDataTask(String token, String id_a){
            this.token=token;
            this.id_a=id_a;
        }

        // can use UI thread
        @Override
        protected void onPreExecute() {
            try{
                loading = new ProgressDialog(getActivity());
                loading.setMessage("Cargando");
                loading.setCancelable(false);
                loading.show();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        // automatically done on worker thread (separate from UI thread)
        @Override
        protected Void doInBackground(final Void... args) {

            // As in the other screens, the outcome is read from get.result right after
            // construction.
            get = new GET_Categoria(activity,token,id_a);

            resultado=get.result;

            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            if(resultado==0){
                // The server values are shown as text as received; the Afiliados label shows
                // get.idafiliado.
                puntosPersonal.setText(get.puntos_carrera);
                puntosEquipo.setText(get.puntuacion);
                Afiliados.setText(get.idafiliado);
                categoria.setText(get.titulo);

                // The literal text "null" becomes 0 stars. Any other value is parsed, so "4.5"
                // gives setRating(4.5f), while non-numeric text throws NumberFormatException on
                // the UI thread.
                if(get.promedio.equals("null")){
                    puntaje = Float.parseFloat("0.0");
                }else{
                    puntaje=Float.parseFloat(get.promedio);
                }

                ratingBar.setRating(puntaje);

            }else if(resultado==1){

            }else if(resultado==2){

            }else if(resultado==3){

            }else if(resultado==4){

            }else if(resultado==5){

            }else if(resultado==6){

            }else if(resultado==7){
                // Same logout as the other screens: the stored user rows are deleted, login opens
                // and the host activity finishes.
                daoAccessUsuario.registroDao.deleteAll();
                Intent a = new Intent(activity, LoginActivity.class);
                activity.startActivity(a);
                activity.finish();

            }else if(resultado==8){



            }else if(resultado==9){



            }else if(resultado==10){



            }else if(resultado==15){

            }


            // Reached for every result code, so the dialog closes whether the fetch succeeded or
            // not.
            loading.dismiss();
        }

    }

}
