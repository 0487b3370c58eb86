package com.belreza.controlador;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belreza.datas.DocumentosAdjuntos;
import com.belreza.portic.R;

import java.util.ArrayList;

/**
 * Adapter with one row per attached document, showing only its name. The list is shared with the
 * caller, not copied, so changes to it show after notifyDataSetChanged.
 */
public class AdaptadorAdjuntos extends BaseAdapter {

	ArrayList<DocumentosAdjuntos> entradas;
	Context contexto;

	/**
	 * Constructor de la clase que define el adaptador personalizado.
	 * 
	 * @param cont
	 * @param dato
	 */
	public AdaptadorAdjuntos(Context cont, ArrayList<DocumentosAdjuntos> dato) {

		entradas = dato;
		contexto = cont;
	}

	@Override
	public int getCount() {
		return entradas.size();
	}

	@Override
	public Object getItem(int position) {
		return entradas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Método que crea una vista para un item del listview. Además realiza el
	 * casting añadiendo al view todo su contenido, rellenándolo de este modo
	 * con los valores correctos.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DocumentosAdjuntos elemento = entradas.get(position);
		// A new row is inflated on every call and convertView is not reused, so each row starts
		// from a fresh layout.
		View view = View.inflate(contexto, R.layout.detalle_doc_adjuntos, null);
		TextView t = (TextView) view.findViewById(R.id.nombreDoc);
		t.setText(elemento.nombre_documento);

		return view;
	}
}
