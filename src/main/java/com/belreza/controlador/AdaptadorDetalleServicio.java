package com.belreza.controlador;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belreza.datas.DetalleServicio;
import com.belreza.portic.R;

/**
 * Clase que extiende BaseAdapter y define la forma en la que se mostrará la
 * información que contendrá el listview del detalle de un servicio.
 */
public class AdaptadorDetalleServicio extends BaseAdapter {

	DetalleServicio entrada;
	Context contexto;

	/**
	 * Constructor de la clase que define el adaptador personalizado.
	 * 
	 * @param cont
	 * @param dato
	 */
	public AdaptadorDetalleServicio(Context cont, DetalleServicio dato) {

		entrada = dato;
		contexto = cont;
	}

	@Override
	public int getCount() {
		// The row count is MAXDATOS, the length of datos, tipoCelda and titulos.
		return entrada.MAXDATOS;
	}

	@Override
	public Object getItem(int position) {
		return entrada.datos[position];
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

		Log.d("adaptador", "posicion: " + position);
		View view;
		// Row-view para los títulos
		if (entrada.tipoCelda[position] == DetalleServicio.SUBRAYADO) {
			view = View.inflate(contexto, R.layout.detalle_lista_titulo, null);

			view.setBackgroundColor(Color.WHITE);

			// Seteamos valores del item
			TextView t = (TextView) view.findViewById(R.id.titulo);
			t.setText(entrada.titulos[position]);
			t.setPaintFlags(t.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		}
		// Row-view para datos que se ocultan si están vacíos
		else if (entrada.tipoCelda[position] == DetalleServicio.AVISO) {
			view = View.inflate(contexto, R.layout.detalle_lista_contenido, null);

			view.setBackgroundColor(Color.WHITE);
			TextView contenido = (TextView) view.findViewById(R.id.contenido);

			if (entrada.datos[position] == null || entrada.datos[position].equals("")) {
				// A 1x1 layout keeps the position in the list but makes the row practically
				// invisible. Its title and value are left unset.
				view.setLayoutParams(new AbsListView.LayoutParams(1, 1));

			} else {

				contenido.setText(entrada.datos[position]);
				contenido.setTextColor(Color.RED);

				// Seteamos valores del item
				TextView titulo = (TextView) view.findViewById(R.id.titulo);
				titulo.setText(entrada.titulos[position]);

			}
		}
		// Row-view para datos normales
		else {

			view = View.inflate(contexto, R.layout.detalle_lista_contenido, null);

			view.setBackgroundColor(Color.WHITE);
			// Seteamos valores del item
			TextView contenido = (TextView) view.findViewById(R.id.contenido);

			contenido.setText(entrada.datos[position]);

			TextView titulo = (TextView) view.findViewById(R.id.titulo);
			titulo.setText(entrada.titulos[position]);

			// Plain rows after index 10 get a 15-pixel left indent. setPadding takes raw pixels,
			// not dp.
			if (position > 10)
				view.setPadding(15, 0, 0, 0);

		}

		return view;
	}
}
