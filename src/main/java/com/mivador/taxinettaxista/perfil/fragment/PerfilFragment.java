/*
 * Profile screen for the driver. It reads the first stored registration row and fills the phone,
 * user name, category, rating and photo views from it. It also keeps the row's id and session
 * token for a button that opens RecuperacionActivity3. An analytics screen hit and event are sent
 * each time the fragment resumes. The cursor created in onCreateView stays in a field, and the
 * click listener reads it later.
 */
package com.mivador.taxinettaxista.perfil.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mivador.taxinettaxista.R;
import com.mivador.taxinettaxista.perfil.db.DaoAccessUsuario;
import com.mivador.taxinettaxista.recuperar.activity.RecuperacionActivity3;
import com.mivador.taxinettaxista.util.AnalyticsApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class PerfilFragment extends Fragment{

    TextView tel, user, categoria;
    RatingBar ratingBar;
    DaoAccessUsuario daoAccessUsuario;
    Cursor cursor;
    Button btnCambiar;
    public Tracker mTracker;
    CircleImageView imageView;
    String token, id_a;
    DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();


    /**
     * Takes the tracker from the application object. The cast requires the app's Application class
     * to be AnalyticsApplication. onResume depends on mTracker having been set here.
     */
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen name is set before send, so the event built below is reported under "Pantalla
        // Perfil".
        mTracker.setScreenName("Pantalla Perfil");
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Inicio")
                .setAction("Perfil")
                .build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_perfil, container, false);

        tel = (TextView)rootView.findViewById(R.id.tel);
        user = (TextView)rootView.findViewById(R.id.user);
        categoria = (TextView)rootView.findViewById(R.id.categoria);
        ratingBar =(RatingBar)rootView.findViewById(R.id.ratingBar);
        btnCambiar = (Button) rootView.findViewById(R.id.btnCambiar);
        imageView = (CircleImageView) rootView.findViewById(R.id.imageView2);

        // Configures the shared ImageLoader singleton with defaults before any displayImage call
        // further down.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        // The stub image is shown while a URL loads and also when the URI is empty. Downloaded
        // images are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.perfil_verde)
                .showImageForEmptyUri(R.mipmap.perfil_verde)
                .cacheInMemory()
                .cacheOnDisc().build();

        daoAccessUsuario = new DaoAccessUsuario();
        daoAccessUsuario.Instantiate(getActivity());
        cursor = daoAccessUsuario.GetAllRegistro();
        // Views are filled only when at least one registration row exists. If there are several
        // rows, only the first is used.
        if (cursor.moveToFirst()) {

            Log.i("token", "-----");

            // Columns are read by position in registroDao.getAllColumns(). This code uses 0 as the
            // id, 1 as the user, 3 as the phone, 6 as the image, 7 as the token, 8 as the rating
            // and 9 as the category.
            tel.setText(cursor.getString(3));
            user.setText(cursor.getString(1));
            categoria.setText(cursor.getString(9));
            // The rating is stored as text. "4.5" becomes 4.5 stars, and text that is not numeric
            // throws NumberFormatException.
            ratingBar.setRating(Float.parseFloat(cursor.getString(8)));

            token = cursor.getString(7);
            id_a = cursor.getString(0);

            // The image column takes one of three forms. "N/A" shows the placeholder, an http or
            // https value is loaded asynchronously as a URL, and anything else is treated as
            // Base64-encoded image bytes.
            if(cursor.getString(6).equals("N/A")) {
                imageView.setImageResource(R.mipmap.perfil_verde);
            }
            else if(cursor.getString(6).startsWith("http://") || cursor.getString(6).startsWith("https://")) {
                imageLoader.displayImage(cursor.getString(6), imageView, options);
            }
            else {
                byte[] decodedString = Base64.decode(cursor.getString(6), Base64.NO_WRAP);
                InputStream inputStream  = new ByteArrayInputStream(decodedString);
                // decodeStream returns null for bytes it cannot decode, which leaves the view
                // without an image.
                Bitmap bitmap  = BitmapFactory.decodeStream(inputStream);
                imageView.setImageBitmap(bitmap);
            }
        }

        btnCambiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the stored cursor's row count. With no registration row, a toast asks the
                // user to sign in instead of opening the next screen.
                if(cursor.getCount() == 0) {
                    Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.debeiniciar), Toast.LENGTH_SHORT).show();
                }
                else {
                    Intent intent = new Intent(getActivity(), RecuperacionActivity3.class);
                    intent.putExtra("idafiliado", id_a);
                    intent.putExtra("tokensesion", token);
                    // Passes 2 under the "var" key alongside the affiliate id and session token.
                    intent.putExtra("var", 2);
                    startActivity(intent);
                }
            }
        });

        setHasOptionsMenu(true);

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

}
