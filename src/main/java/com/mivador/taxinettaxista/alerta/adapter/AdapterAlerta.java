/*
 * Shows each stored alert row of a cursor as a list item built from the listalerta layout, reading
 * values by column position. The caller owns the cursor and also moves it, so getView repositions
 * it before every read.
 */
package com.mivador.taxinettaxista.alerta.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivador.taxinettaxista.R;

public class AdapterAlerta extends BaseAdapter {

	Context context;
	Cursor cursor;
	LayoutInflater inflater;

	public AdapterAlerta(Context context, Cursor cursor) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.cursor = cursor;

	}

	/**
	 * The row count equals the cursor's count, so an empty cursor gives an empty list.
	 */
	public int getCount() {

		return cursor.getCount();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Inflates a new row on each call, then moves the shared cursor to position. Columns follow
	 * the DBAlertaDao.Properties ordinals, so 8 is nombre, 9 is telefono and 1 is hora_fecha.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.listalerta, null);

		ViewHolder holder = new ViewHolder();
		holder.textDireccion = (TextView) convertView
				.findViewById(R.id.textTitulo);

		holder.textDetalle = (TextView) convertView
				.findViewById(R.id.textDetalle);

		holder.textfecha = (TextView) convertView.findViewById(R.id.textfecha);

		convertView.setTag(holder);

		cursor.moveToPosition(position);

		holder.textDireccion.setText(cursor.getString(8));
		holder.textDetalle.setText("Teléfono: " + cursor.getString(9));
		holder.textfecha.setText(cursor.getString(1));

		return convertView;
	}

	public class ViewHolder {

		TextView textfecha;
		TextView textDireccion;
		TextView textDetalle;

	}

}
