/*
 * Adapter for a RecyclerView that lists incoming ride requests (DBPeticion) for one driver. The
 * constructor empties the list it receives, so rows appear only through add, and delete removes
 * all of them. Each row shows name, address, distance, A/C and type details. Tapping the row opens
 * ActivityMapaSolicitud with that request's fields and closes the hosting screen. Tapping aceptar
 * runs PostDataTask, which sends the acceptance through POST_AceptarCarrera. On result 0 it marks
 * the user state "1", stores a DBCaminoTemp record and opens ActivityMapaCamino. The context must
 * be an Activity, since both success paths cast it to finish the screen.
 */
package com.mivador.taxinettaxista.home.adapter;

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

import com.mivador.taxinettaxista.R;
import com.mivador.taxinettaxista.db.DBCaminoTemp;
import com.mivador.taxinettaxista.home.activity.ActivityMapaCamino;
import com.mivador.taxinettaxista.home.activity.ActivityMapaSolicitud;
import com.mivador.taxinettaxista.home.bd.DBPeticion;
import com.mivador.taxinettaxista.home.ws.POST_AceptarCarrera;
import com.mivador.taxinettaxista.perfil.db.DaoAccessUsuario;

import java.util.List;

public class NotificacionAdapter extends RecyclerView.Adapter<NotificacionAdapter.ViewHolder>{
 
	 Context context;
	 /**
	  * Driver-level values fixed for the adapter's life and copied into every intent and task,
	  * whichever row is tapped.
	  */
	 String token,id_a,lat,lon;
	 List<DBPeticion> DBPeticions;
	 /**
	  * One dialog field shared by all tasks; a second accept tap replaces the reference before the
	  * first task ends.
	  */
	 private ProgressDialog loading;
	 /**
	  * Holds the request object of the most recent task; onPostExecute reads its final-destination
	  * fields from here.
	  */
	 POST_AceptarCarrera aceptar;
	 DaoAccessUsuario daoAccessUsuario;
	 CountDownTimer timer1;
	 /**
	  * Kept between binds: when a row's tipo is none of "1", "2" or "3", the text from the
	  * previously bound row is reused.
	  */
	 String tip;
	 public NotificacionAdapter(Context context,List<DBPeticion> DBPeticions,String token,String id_a,String lat,String lon,DaoAccessUsuario daoAccessUsuario,CountDownTimer timer1){
	        this.context = context;
	        this.DBPeticions=DBPeticions;
	        this.token=token;
	        this.id_a=id_a;
	        this.lat=lat;
	        this.lon=lon;
	        this.daoAccessUsuario=daoAccessUsuario;
	        this.timer1=timer1;
	        // The caller's list object is cleared too, since the adapter keeps the same reference
	        // rather than a copy.
	        DBPeticions.clear();
	 }
	 
	    @Override
	    public int getItemCount() {
	        return DBPeticions.size();
	    }
	 
	    @Override
	    public NotificacionAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
	        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_notificacion, viewGroup, false);
	        ViewHolder pvh = new ViewHolder(v);
	        return pvh;
	    }
	 
	    @Override
	    public void onBindViewHolder(ViewHolder viewHolder, int i) {
	        viewHolder.title.setText(DBPeticions.get(i).nombre+" "+DBPeticions.get(i).apellido);
	        viewHolder.body.setText(DBPeticions.get(i).direccion);
	        // Type "2" (messaging) shows only the distance; type "1" adds the delivery detail;
	        // type "3" adds nothing.
	        if(DBPeticions.get(i).tipo.equals("2")){
	        	tip="\n\nTipo: Mensajería";
	        	viewHolder.distance.setText(DBPeticions.get(i).distancia+" km");
	        }else if(DBPeticions.get(i).tipo.equals("1")){
	        	tip="\n\nTipo: Delivery"+"\nDetalle: "+DBPeticions.get(i).delivery;
	        }else if(DBPeticions.get(i).tipo.equals("3")){
	        	tip="";
	        }
	        // For every type except "2", A/C is added to the distance, e.g. distancia 3.5 with ac
	        // "1" gives "3.5 km     A/C: Si".
	        if(!DBPeticions.get(i).tipo.equals("2")){
	        	if(DBPeticions.get(i).ac.equals("1")){
			        viewHolder.distance.setText(DBPeticions.get(i).distancia+" km     A/C: Si");
			    }else{
			    	viewHolder.distance.setText(DBPeticions.get(i).distancia+" km     A/C: No");
			    }
	        }
	        
	        
	        // Reference text followed by the type details chosen above.
	        viewHolder.referencia.setText("Referencia: "+DBPeticions.get(i).referencia+tip);
	        // Reads index 0 on every bind; it exists because binding only happens for a row in the
	        // list.
	        Log.i("paso", "paso"+DBPeticions.get(0).id);
	        Log.i("asdasdasdasd", DBPeticions.get(i).nombre+"   "+DBPeticions.get(i).id_car);
	        // Both click handlers read the row's current position when tapped: rows inserted above
	        // it since binding move it down.
	        final ViewHolder holder = viewHolder;
	        viewHolder.cv.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                int position = holder.getAdapterPosition();
	                Intent a = new Intent(context, ActivityMapaSolicitud.class);
	                a.putExtra("token",token);
	                a.putExtra("id_a", id_a);
	                a.putExtra("id_u", DBPeticions.get(position).id_u+"");
	                System.out.println("id carrera a pasar es "+ DBPeticions.get(position).id_car);
	                a.putExtra("id_car", DBPeticions.get(position).id_car+"");
	                a.putExtra("lat", lat);
	                a.putExtra("lon", lon);
	                a.putExtra("userlatitud", DBPeticions.get(position).latitud);
	                a.putExtra("userlongitud", DBPeticions.get(position).longitud);
	                a.putExtra("nombre", DBPeticions.get(position).nombre);
	                a.putExtra("apellido", DBPeticions.get(position).apellido);
	                a.putExtra("referencia", DBPeticions.get(position).referencia);
	                a.putExtra("direccion", DBPeticions.get(position).direccion);
	                a.putExtra("position", position);
	                // Fixed value "2" sent with every request opened from this list.
	                a.putExtra("favoritos", "2");
	                // Builds the same distance text as onBindViewHolder so the next screen matches
	                // the row.
	                if(!DBPeticions.get(position).tipo.equals("2")){
		                if(DBPeticions.get(position).ac.equals("1")){
		                	a.putExtra("distancia", DBPeticions.get(position).distancia+" km     A/C: Si");
					    }else{
					    	a.putExtra("distancia", DBPeticions.get(position).distancia+" km     A/C: No");
					    }
	                }else{
	                	a.putExtra("distancia", DBPeticions.get(position).distancia+" km");
	                }
	                a.putExtra("tipo", DBPeticions.get(position).tipo);
	                a.putExtra("delivery", DBPeticions.get(position).delivery);
	                a.putExtra("telefono", DBPeticions.get(position).telefono);
	                // Starts the request screen, then closes the hosting screen; this fails if
	                // context is not an Activity.
	                context.startActivity(a);
	                ((Activity)context).finish();
	            }
	        });
	        viewHolder.aceptar.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                int position = holder.getAdapterPosition();
	                // Every field is passed as text; numeric ids are turned into strings by
	                // concatenating with "".
	                new PostDataTask(token,
	                        id_a,
	                        DBPeticions.get(position).id_u+"",
	                        DBPeticions.get(position).id_car+"",
	                        lat,
	                        lon,
	                        DBPeticions.get(position).latitud,
	                        DBPeticions.get(position).longitud,
	                        DBPeticions.get(position).nombre,
	                        DBPeticions.get(position).apellido,
	                        DBPeticions.get(position).referencia,
	                        DBPeticions.get(position).tipo+"",
	                        DBPeticions.get(position).delivery+"",
	                        DBPeticions.get(position).telefono+"",
	                        DBPeticions.get(position).direccion+"").execute();
	            }
	        });
	    }
	 
	    @Override
	    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
	        super.onAttachedToRecyclerView(recyclerView);
	    }
	    
	    public static class ViewHolder extends RecyclerView.ViewHolder {
	 
	        LinearLayout cv;
	        TextView title,body,referencia,distance;
	        Button aceptar;
	 
	        ViewHolder(View itemView) {
	            super(itemView);
	            cv = (LinearLayout) itemView.findViewById(R.id.cv);
	            title = (TextView)itemView.findViewById(R.id.title);
	            body = (TextView)itemView.findViewById(R.id.body);
	            referencia = (TextView)itemView.findViewById(R.id.referencia);
	            distance = (TextView)itemView.findViewById(R.id.distance);
	            aceptar =  (Button)itemView.findViewById(R.id.aceptar);
	        }
	    }
	    /**
	     * Inserts at location and shifts later rows down; location must lie between 0 and the
	     * current size. notifyItemInserted updates only that row, so existing rows keep their
	     * state.
	     */
	    public void add(int location, DBPeticion peticion) {
	    	
	    	DBPeticions.add(location, peticion);
	    	Log.i("asdasdasdasd", DBPeticions.get(0).nombre+"   "+DBPeticions.get(0).id_car);
	        notifyItemInserted(location);
	    }
	    /**
	     * Empties the list and makes the RecyclerView rebind everything, leaving an empty list.
	     */
	    public void delete() {
	    	DBPeticions.clear();
	    	notifyDataSetChanged();
	    }
	    /**
	     * Private inner task that shares the adapter's context, daoAccessUsuario, loading and
	     * aceptar fields.
	     */
	    private class PostDataTask extends AsyncTask<Void, Void, Void> {

	    	String estado;
	    	int resultado;
	    	String token,id_a,id_u,id_car,lat,lon,latuser,lonuser,nombre,apellido,referencia,direccion;
	    	String tipo,delivery,telefono;
	        public PostDataTask(String token,String id_a,String id_u,String id_car,String lat,String lon,String latuser,String lonuser,String nombre,String apellido,String referencia,String tipo,String delivery,String telefono,String direccion) {
	        	this.token=token;
	        	this.id_a=id_a;
	        	this.id_u=id_u;
	        	this.id_car=id_car;
	        	this.lat=lat;
	        	this.lon=lon;
	        	this.latuser=latuser;
	        	this.lonuser=lonuser;
	        	this.nombre=nombre;
	        	this.apellido=apellido;
	        	this.referencia=referencia;
	        	this.tipo=tipo;
	        	this.delivery=delivery;
	        	this.telefono=telefono;
	        	this.direccion=direccion;
	        }
	        @Override
	        protected void onPreExecute(){
	        	try {

	    			// Shown on the adapter's context and not cancelable, so the user cannot tap
	    			// other rows until onPostExecute dismisses it.
	    			loading = new ProgressDialog(
	    					context);
	    			loading.setMessage("Cargando");
	    			loading.setCancelable(false);
	    			loading.show();
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		}

	        }
	        @Override
	        protected Void doInBackground(Void... params) {
	        	// Built and sent off the UI thread; only the driver values, ride id and type go to
	        	// the server, and the rest is kept for the next screen.
	        	aceptar=new POST_AceptarCarrera(this.token, this.id_a, this.id_car, this.lat, this.lon,this.tipo);
	        	// The numeric result code picks the branch in onPostExecute.
	        	resultado=aceptar.TN_POST(context);
	            return null;
	        }

	        @Override
	        protected void onPostExecute(Void result) {
	            // 0 means the ride was accepted: the user state is set to "1" before the ride
	            // record is stored.
	            if(resultado==0){	
	                daoAccessUsuario.UpdateDatosEstado("1");
                // For messaging (tipo "2"), the response's final-destination fields are stored and
                // passed on. Long.parseLong throws when id_a is not numeric.
                if(this.tipo.equals("2"))
    	        {
                	estado="0";
                	DBCaminoTemp camino=new DBCaminoTemp(Long.parseLong(this.id_a),
                			this.token,
                			this.id_u,
                			this.id_car,
                			this.latuser,
                			this.lonuser,
                			this.nombre,
                			this.apellido,
                			this.referencia,
                			this.tipo,
                			this.delivery,
                			this.telefono,
                			this.direccion,
	                		aceptar.latitud_final,
	                		aceptar.longitud_final,
	                		aceptar.direccion_final,
	                		aceptar.descripcion_final,
	                		aceptar.fecha_solicitud,
                			estado);

            		// The record is written before the map screen starts, so it exists when that
            		// screen opens.
            		daoAccessUsuario.caminoDao.insert(camino);
            		Intent a = new Intent(context, ActivityMapaCamino.class);
	                a.putExtra("token",this.token);
	                a.putExtra("id_a", this.id_a);
	                a.putExtra("id_u", this.id_u);
	                a.putExtra("id_car", this.id_car);
	                a.putExtra("latuser", this.latuser);
	                a.putExtra("lonuser", this.lonuser);
	                a.putExtra("nombre", this.nombre);
	                a.putExtra("apellido", this.apellido);
	                a.putExtra("referencia", this.referencia);
	                a.putExtra("tipo",this.tipo);
	                a.putExtra("delivery", this.delivery);
	                a.putExtra("telefono", this.telefono);
	                a.putExtra("direccion", this.direccion);
	                a.putExtra("latitud_final",aceptar.latitud_final);
	        		a.putExtra("longitud_final",aceptar.longitud_final);
	        		a.putExtra("direccion_final",aceptar.direccion_final);
	        		a.putExtra("descripcion_final",aceptar.descripcion_final);
	        		a.putExtra("fecha_solicitud",aceptar.fecha_solicitud);
	        		a.putExtra("estado","0");
	                context.startActivity(a);
	                ((Activity)context).finish();
    	        }else{
    	        	// Other types have no final destination, so "0" fills each of those five
    	        	// fields in both the record and the intent.
    	        	estado="0";
    	        	DBCaminoTemp camino=new DBCaminoTemp(Long.parseLong(this.id_a),
                			this.token,
                			this.id_u,
                			this.id_car,
                			this.latuser,
                			this.lonuser,
                			this.nombre,
                			this.apellido,
                			this.referencia,
                			this.tipo,
                			this.delivery,
                			this.telefono,
                			this.direccion,
	                		"0",
	                		"0",
	                		"0",
	                		"0",
	                		"0",
                			estado);

            		daoAccessUsuario.caminoDao.insert(camino);
            		Intent a = new Intent(context, ActivityMapaCamino.class);
	                a.putExtra("token",this.token);
	                a.putExtra("id_a", this.id_a);
	                a.putExtra("id_u", this.id_u);
	                a.putExtra("id_car", this.id_car);
	                a.putExtra("latuser", this.latuser);
	                a.putExtra("lonuser", this.lonuser);
	                a.putExtra("nombre", this.nombre);
	                a.putExtra("apellido", this.apellido);
	                a.putExtra("referencia", this.referencia);
	                a.putExtra("tipo",this.tipo);
	                a.putExtra("delivery", this.delivery);
	                a.putExtra("telefono", this.telefono);
	                a.putExtra("direccion", this.direccion);
	                a.putExtra("latitud_final","0");
	        		a.putExtra("longitud_final","0");
	        		a.putExtra("direccion_final","0");
	        		a.putExtra("descripcion_final","0");
	        		a.putExtra("fecha_solicitud","0");
	        		a.putExtra("estado","0");
	                context.startActivity(a);
	                ((Activity)context).finish();
    	        }
	            }else if(resultado==1){
	            	
	            }else if(resultado==2){
	            	// 2 means no wallet balance and 5 means the request was already taken; 1, 15
	            	// and any other code only close the dialog.
	            	Toast.makeText(context, "No contiene saldo, por favor recargar la billetera", Toast.LENGTH_LONG).  show();
	            }else if(resultado==5){
	            	Toast.makeText(context, "Esta solicituda ya ha sido tomada", Toast.LENGTH_LONG).  show();
	            }else if(resultado==15){
	            	
	            }
	            // Runs on every outcome, including after the success path has already finished the
	            // hosting activity.
	            loading.dismiss();
	        }
	    }
	}
