package com.belreza.controlador;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belreza.datas.EntradaParametros;
import com.belreza.portic.R;

import java.util.ArrayList;

/**
 * Clase que extiende BaseAdapter y define la forma en la que se mostrará la
 * información que contendrá el listview de parámetros.
 */
public class AdaptadorParametros extends BaseAdapter {

	/**
	 * Adapter for parameter rows, each a title and its content. The list is shared with the
	 * caller, so call notifyDataSetChanged after changing it.
	 */
	ArrayList<EntradaParametros> entradas;
	Context contexto;

	/**
	 * Constructor de la clase que define el adaptador personalizado.
	 * 
	 * @param cont
	 * @param opciones
	 */
	public AdaptadorParametros(Context cont, ArrayList<EntradaParametros> opciones) {

		entradas = opciones;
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

		// Reusing a recycled row is safe here because both texts are overwritten on every call.
		if (convertView == null)
			convertView = View.inflate(contexto, R.layout.detalle_parametros, null);

		// Sacamos datos para construir esta vista
		EntradaParametros e = entradas.get(position);

		TextView titulo = (TextView) convertView.findViewById(R.id.titulo);
		titulo.setText(e.idTitulo);

		TextView contenido = (TextView) convertView.findViewById(R.id.contenido);
		contenido.setText(e.contenido);

		return convertView;
	}
}
