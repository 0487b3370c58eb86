package com.belreza.controlador;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belreza.datas.Entrada;
import com.belreza.portic.R;

import java.util.ArrayList;

/**
 * Clase que extiende BaseAdapter y define la forma en la que se mostrará la
 * información que contendrá el listview del menú.
 */
public class AdaptadorMenu extends BaseAdapter {

	ArrayList<Entrada> entradas;
	Context contexto;

	/**
	 * Constructor de la clase que define el adaptador personalizado.
	 * 
	 * @param cont
	 * @param opciones
	 */
	public AdaptadorMenu(Context cont, ArrayList<Entrada> opciones) {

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

		// Rows are recycled: the layout is inflated only once, and the title and icon are set on
		// every call, so no value from a previous row remains.
		if (convertView == null)
			convertView = View.inflate(contexto, R.layout.detalle_menu, null);

		// Sacamos datos para construir esta vista
		Entrada e = entradas.get(position);

		TextView t = (TextView) convertView.findViewById(R.id.titulo);
		// tipo ID means idTitulo holds a string resource id. Any other value shows the literal
		// titulo text.
		if (e.tipo == Entrada.ID)
			t.setText(e.idTitulo);
		else
			t.setText(e.titulo);

		ImageView icono = (ImageView) convertView.findViewById(R.id.icono);
		// idDrawable must be a valid drawable resource id, or getDrawable throws
		// Resources.NotFoundException.
		icono.setImageDrawable(contexto.getResources().getDrawable(e.idDrawable));

		return convertView;
	}
}
