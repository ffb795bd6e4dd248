/*
 * Supplies rows for a history list straight from a Cursor: getCount reports the cursor's row
 * count, and getView moves the cursor to the requested position and copies two of its columns into
 * a newly inflated row. The adapter keeps the cursor it is given but never closes or requeries it,
 * so the cursor must stay open while the list is shown.
 */
package com.mivador.taxinettaxista.historial.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivador.taxinettaxista.R;

public class AdapterHistorial extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	Cursor cursor;
	
	public String[] direccion={"San salvador","Santa tecla","Santa Ana","Chalatenango"};
	public String[] detalle={"Centro 75 avenida Norte","Ciudad merliot Jard. del volcan","Centro","La palma Barrio la cruz"};
	public String[] distancia={"5 kms","20 kms","50 kms","102 kms"};
	

	public AdapterHistorial(Context context,Cursor cursor) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.cursor=cursor;
	}
	@Override
	public int getCount() {
		// The row count comes straight from the cursor, so an empty query result gives an empty
		// list.
		return cursor.getCount();
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
			view = inflater.inflate(R.layout.listdireccion, null);
			holder = new ViewHolder();
			holder.textDireccion =(TextView) view.findViewById(R.id.textTitulo);
			holder.textDetalle =(TextView) view.findViewById(R.id.textDetalle);
			holder.textDistancia =(TextView) view.findViewById(R.id.textDistancia);
			view.setTag(holder);	
			
		// columns 9 and 5 are direccion and fecha_solicitud
		cursor.moveToPosition(position);
		// These indexes only hold for a cursor whose columns follow DBHistorialDao's full column
		// order, as the queries in DaoAccessHistorial return; a cursor with another projection
		// would fill the row with the wrong fields.
		holder.textDireccion.setText(cursor.getString(9));
		holder.textDetalle.setText(cursor.getString(5));
		
		return view;
	}
	public class ViewHolder {
		TextView textDireccion;
		TextView textDetalle;
		TextView textDistancia;
	}

}
