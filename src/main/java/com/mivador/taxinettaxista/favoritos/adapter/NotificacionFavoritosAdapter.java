package com.mivador.taxinettaxista.favoritos.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivador.taxinettaxista.Main.activity.MainActivity;
import com.mivador.taxinettaxista.R;
import com.mivador.taxinettaxista.db.DBCaminoTemp;
import com.mivador.taxinettaxista.favoritos.ws.PUT_AceptarFavorito;
import com.mivador.taxinettaxista.home.activity.ActivityMapaCamino;
import com.mivador.taxinettaxista.home.activity.ActivityMapaSolicitud;
import com.mivador.taxinettaxista.home.bd.DBPeticion;
import com.mivador.taxinettaxista.perfil.db.DaoAccessUsuario;

import java.util.List;

public class NotificacionFavoritosAdapter extends RecyclerView.Adapter<NotificacionFavoritosAdapter.ViewHolder> {

    Context context;
    List<DBPeticion> DBPeticions;
    String token;
    String id_a;
    String lat;
    String lon;
    PUT_AceptarFavorito aceptar;
    private ProgressDialog loading;
    String tip;
    DaoAccessUsuario daoAccessUsuario;
    CountDownTimer timer1;

    public NotificacionFavoritosAdapter(Context context, List<DBPeticion> DBPeticions, String token, String id_a, String lat, String lon, DaoAccessUsuario daoAccessUsuario, CountDownTimer timer1) {

        this.context = context;
        this.DBPeticions = DBPeticions;
        this.token = token;
        this.id_a = id_a;
        this.lat = lat;
        this.lon = lon;
        this.daoAccessUsuario = daoAccessUsuario;
        this.timer1 = timer1;
        // The caller's list is emptied here, so whatever it held is dropped and the adapter always
        // starts with zero rows; rows arrive only through add().
        DBPeticions.clear();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout cv;
        TextView title;
        TextView body;
        TextView referencia;
        TextView distance;
        Button btnDMin;
        Button btnVMin;
        Button aceptar;
        Button cancelar;

        ViewHolder(View itemView) {
            super(itemView);
            cv = (LinearLayout) itemView.findViewById(R.id.cv);
            title = (TextView) itemView.findViewById(R.id.title);
            body = (TextView) itemView.findViewById(R.id.body);
            referencia = (TextView) itemView.findViewById(R.id.referencia);
            distance = (TextView) itemView.findViewById(R.id.distance);
            btnDMin = (Button) itemView.findViewById(R.id.btnDMin);
            btnVMin = (Button) itemView.findViewById(R.id.btnVMin);
            aceptar = (Button) itemView.findViewById(R.id.aceptar);
            cancelar = (Button) itemView.findViewById(R.id.cancelar);
        }
    }

    @Override
    public NotificacionFavoritosAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_notificacion_favoritos, viewGroup, false);
        ViewHolder pvh = new ViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(NotificacionFavoritosAdapter.ViewHolder viewHolder, final int i) {
        viewHolder.title.setText(DBPeticions.get(i).nombre + " " + DBPeticions.get(i).apellido);
        viewHolder.body.setText(DBPeticions.get(i).direccion);


        // tipo "2" shows as Mensajería with distance only. Types "1" and "3" also show A/C. tip is
        // a field and is not reset, so for any tipo other than "1", "2" or "3" it keeps the text
        // from the previous bound row.
        if (!DBPeticions.get(i).tipo.equals("2")) {

            if (DBPeticions.get(i).tipo.equals("1")) {

                tip = "\n\nTipo: Delivery";

            } else if (DBPeticions.get(i).tipo.equals("3")) {

                tip = "";
            }

            if (DBPeticions.get(i).ac.equals("1")) {

                viewHolder.distance.setText(DBPeticions.get(i).distancia + " km     A/C: Si");
            } else {
                viewHolder.distance.setText(DBPeticions.get(i).distancia + " km     A/C: No");
            }

        } else {

            tip = "\n\nTipo: Mensajería";
            viewHolder.distance.setText(DBPeticions.get(i).distancia + " km");
        }

        viewHolder.referencia.setText("Referencia: " + DBPeticions.get(i).referencia + tip);
        // This always reads row 0, not row i. It is safe only because binding happens when the
        // list is not empty.
        Log.i("paso", "paso" + DBPeticions.get(0).id);
        Log.i("asdasdasdasd", DBPeticions.get(i).nombre + "   " + DBPeticions.get(i).id_car);
        // Each listener reads the row's current position when tapped: rows inserted above it
        // since binding move it down.
        viewHolder.cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = viewHolder.getAdapterPosition();
                Intent a = new Intent(context, ActivityMapaSolicitud.class);
                a.putExtra("token", token);
                a.putExtra("id_a", id_a);
                a.putExtra("id_u", DBPeticions.get(i).id_u + "");
                a.putExtra("id_car", DBPeticions.get(i).id_car + "");
                a.putExtra("lat", lat);
                a.putExtra("lon", lon);
                a.putExtra("respuesta", "");
                a.putExtra("userlatitud", DBPeticions.get(i).latitud);
                a.putExtra("userlongitud", DBPeticions.get(i).longitud);
                a.putExtra("nombre", DBPeticions.get(i).nombre);
                a.putExtra("apellido", DBPeticions.get(i).apellido);
                a.putExtra("referencia", DBPeticions.get(i).referencia);
                a.putExtra("direccion", DBPeticions.get(i).direccion);
                // "favoritos" = "1" and an empty "respuesta" tell ActivityMapaSolicitud that it
                // was opened from this list. The distance text is built the same way as in the row
                // above.
                a.putExtra("favoritos", "1");

                if (!DBPeticions.get(i).tipo.equals("2")) {

                    if (DBPeticions.get(i).ac.equals("1")) {

                        a.putExtra("distancia", DBPeticions.get(i).distancia + " km     A/C: Si");
                    } else {
                        a.putExtra("distancia", DBPeticions.get(i).distancia + " km     A/C: No");
                    }

                } else {

                    a.putExtra("distancia", DBPeticions.get(i).distancia + " km");
                }

                a.putExtra("tipo", DBPeticions.get(i).tipo);
                a.putExtra("delivery", DBPeticions.get(i).delivery);
                a.putExtra("telefono", DBPeticions.get(i).telefono);
                // The cast assumes that the context passed to the constructor is an Activity. The
                // current screen is finished, so it is replaced rather than stacked.
                context.startActivity(a);
                ((Activity) context).finish();
            }
        });

        viewHolder.btnDMin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = viewHolder.getAdapterPosition();

                new PostDataTask(token, id_a, DBPeticions.get(i).id_u + "", DBPeticions.get(i).id_car + "", lat, lon, DBPeticions.get(i).latitud, DBPeticions.get(i).longitud, DBPeticions.get(i).nombre, DBPeticions.get(i).apellido, DBPeticions.get(i).referencia, DBPeticions.get(i).tipo + "", DBPeticions.get(i).delivery + "", DBPeticions.get(i).telefono + "", DBPeticions.get(i).direccion + "", "1").execute();

            }
        });

        viewHolder.btnVMin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = viewHolder.getAdapterPosition();

                new PostDataTask(token, id_a, DBPeticions.get(i).id_u + "", DBPeticions.get(i).id_car + "", lat, lon, DBPeticions.get(i).latitud, DBPeticions.get(i).longitud, DBPeticions.get(i).nombre, DBPeticions.get(i).apellido, DBPeticions.get(i).referencia, DBPeticions.get(i).tipo + "", DBPeticions.get(i).delivery + "", DBPeticions.get(i).telefono + "", DBPeticions.get(i).direccion + "", "2").execute();
            }
        });

        viewHolder.aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = viewHolder.getAdapterPosition();
                new PostDataTask(token, id_a, DBPeticions.get(i).id_u + "", DBPeticions.get(i).id_car + "", lat, lon, DBPeticions.get(i).latitud, DBPeticions.get(i).longitud, DBPeticions.get(i).nombre, DBPeticions.get(i).apellido, DBPeticions.get(i).referencia, DBPeticions.get(i).tipo + "", DBPeticions.get(i).delivery + "", DBPeticions.get(i).telefono + "", DBPeticions.get(i).direccion + "", "3").execute();
            }
        });

        viewHolder.cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = viewHolder.getAdapterPosition();
                new PostDataTask(token, id_a, DBPeticions.get(i).id_u + "", DBPeticions.get(i).id_car + "", lat, lon, DBPeticions.get(i).latitud, DBPeticions.get(i).longitud, DBPeticions.get(i).nombre, DBPeticions.get(i).apellido, DBPeticions.get(i).referencia, DBPeticions.get(i).tipo + "", DBPeticions.get(i).delivery + "", DBPeticions.get(i).telefono + "", DBPeticions.get(i).direccion + "", "4").execute();
            }
        });

    }

    @Override
    public int getItemCount() {
        return DBPeticions.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * location must be between 0 and size() inclusive, or List.add throws
     * IndexOutOfBoundsException. The log reads index 0, which holds a row once the add succeeds.
     */
    public void add(int location, DBPeticion peticion) {
        DBPeticions.add(location, peticion);

        Log.i("asdasdasdasd", DBPeticions.get(0).nombre + "   " + DBPeticions.get(0).id_car);
        notifyItemInserted(location);
    }

    /**
     * This removes every row and refreshes the whole list, because per-item notifications are not
     * possible after a clear.
     */
    public void delete() {
        DBPeticions.clear();
        notifyDataSetChanged();
    }


    /**
     * Sends the driver's answer to one favourite request off the UI thread, then routes the screen
     * on the numeric result. The last constructor argument is the response code: "1" and "2" come
     * from btnDMin and btnVMin, "3" from aceptar and "4" from cancelar.
     */
    private class PostDataTask extends AsyncTask<Void, Void, Void> {

        int resultado;
        String token;
        String id_a;
        String id_u;
        String id_car;
        String lat;
        String lon;
        String latuser;
        String lonuser;
        String nombre;
        String apellido;
        String referencia;
        String tipo;
        String delivery;
        String telefono;
        String direccion;
        String respuesta;
        String estado;

        public PostDataTask(String token, String id_a, String id_u, String id_car, String lat, String lon, String latuser, String lonuser,
                            String nombre, String apellido, String referencia, String tipo, String delivery, String telefono, String direccion, String respuesta) {

            this.token = token;
            this.id_a = id_a;
            this.id_u = id_u;
            this.id_car = id_car;
            this.lat = lat;
            this.lon = lon;
            this.latuser = latuser;
            this.lonuser = lonuser;
            this.nombre = nombre;
            this.apellido = apellido;
            this.referencia = referencia;
            this.tipo = tipo;
            this.delivery = delivery;
            this.telefono = telefono;
            this.direccion = direccion;
            this.respuesta = respuesta;
        }

        @Override
        protected void onPreExecute() {

            try {

                // The dialog is non-cancelable, so the screen stays blocked until onPostExecute
                // closes it.
                loading = new ProgressDialog(context);
                loading.setMessage("Cargando");
                loading.setCancelable(false);
                loading.show();

            } catch (Exception e) {

                e.printStackTrace();
            }

        }

        @Override
        protected Void doInBackground(Void... params) {

            // The field is replaced on every run, and onPostExecute reads idcar and the
            // destination fields from it, so two tasks running at once share this one instance.
            aceptar = new PUT_AceptarFavorito(token, id_a, respuesta, id_car);

            resultado = aceptar.TNAceptar(context);
            System.out.println("resultado carrera favorito = " + respuesta);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Result 0 marks the user state as "1", stores a DBCaminoTemp row and opens
            // ActivityMapaCamino. Result 2 only shows a toast, while 4 and 5 go back to
            // MainActivity. Any other value, 15 included, just closes the dialog.
            if (resultado == 0) {

                daoAccessUsuario.UpdateDatosEstado("1");

                // Only tipo "2" carries the server's destination data. Every other tipo stores and
                // passes "0" for the five destination fields, so ActivityMapaCamino has to treat
                // "0" as meaning there is no destination.
                if (tipo.equals("2")) {

                    estado = "0";
                    // Long.parseLong throws NumberFormatException if id_a is not a decimal number,
                    // and that happens before the row is inserted or the activity starts.
                    DBCaminoTemp camino = new DBCaminoTemp(Long.parseLong(id_a), token, id_u, aceptar.idcar, latuser, lonuser, nombre, apellido, referencia, tipo, delivery, telefono, direccion,
                            aceptar.latitud_final, aceptar.longitud_final, aceptar.direccion_final, aceptar.descripcion_final, aceptar.fecha_solicitud, estado);


                    daoAccessUsuario.caminoDao.insert(camino);

                    Intent a = new Intent(context, ActivityMapaCamino.class);
                    a.putExtra("token", token);
                    a.putExtra("id_a", id_a);
                    a.putExtra("id_u", id_u);
                    a.putExtra("id_car", aceptar.idcar);
                    a.putExtra("latuser", latuser);
                    a.putExtra("lonuser", lonuser);
                    a.putExtra("nombre", nombre);
                    a.putExtra("apellido", apellido);
                    a.putExtra("referencia", referencia);
                    a.putExtra("tipo", tipo);
                    a.putExtra("delivery", delivery);
                    a.putExtra("telefono", telefono);
                    a.putExtra("direccion", direccion);

                    a.putExtra("latitud_final", aceptar.latitud_final);
                    a.putExtra("longitud_final", aceptar.longitud_final);
                    a.putExtra("direccion_final", aceptar.direccion_final);
                    a.putExtra("descripcion_final", aceptar.descripcion_final);
                    a.putExtra("fecha_solicitud", aceptar.fecha_solicitud);
                    a.putExtra("estado", "0");

                    context.startActivity(a);
                    ((Activity) context).finish();

                } else {

                    estado = "0";
                    DBCaminoTemp camino = new DBCaminoTemp(Long.parseLong(id_a), token, id_u, aceptar.idcar, latuser, lonuser, nombre, apellido, referencia, tipo, delivery, telefono, direccion,
                            "0", "0", "0", "0", "0", estado);


                    daoAccessUsuario.caminoDao.insert(camino);

                    Intent a = new Intent(context, ActivityMapaCamino.class);
                    a.putExtra("token", token);
                    a.putExtra("id_a", id_a);
                    a.putExtra("id_u", id_u);
                    a.putExtra("id_car", aceptar.idcar);
                    a.putExtra("latuser", latuser);
                    a.putExtra("lonuser", lonuser);
                    a.putExtra("nombre", nombre);
                    a.putExtra("apellido", apellido);
                    a.putExtra("referencia", referencia);
                    a.putExtra("tipo", tipo);
                    a.putExtra("delivery", delivery);
                    a.putExtra("telefono", telefono);
                    a.putExtra("direccion", direccion);

                    a.putExtra("latitud_final", "0");
                    a.putExtra("longitud_final", "0");
                    a.putExtra("direccion_final", "0");
                    a.putExtra("descripcion_final", "0");
                    a.putExtra("fecha_solicitud", "0");
                    a.putExtra("estado", "0");

                    context.startActivity(a);
                    ((Activity) context).finish();
                }


            } else if (resultado == 2) {

                Toast.makeText(context, "No contiene saldo, por favor recargar la billetera", Toast.LENGTH_LONG).show();

            } else if (resultado == 5) {

                Intent a = new Intent(context, MainActivity.class);
                context.startActivity(a);
                ((Activity) context).finish();


            } else if (resultado == 4) {

                Toast.makeText(context, "Ya se cancelo ésta carrera", Toast.LENGTH_LONG).show();
                Intent a = new Intent(context, MainActivity.class);
                context.startActivity(a);
                ((Activity) context).finish();

            } else if (resultado == 15) {
            }

            // The dialog is closed on every result branch. The same loading field is shared with
            // any other running task, so a second task replaces the dialog reference before this
            // one closes it.
            loading.dismiss();


        }
    }

}
