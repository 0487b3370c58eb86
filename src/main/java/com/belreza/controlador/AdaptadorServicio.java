package com.belreza.controlador;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belreza.auxiliar.Servicios;
import com.belreza.auxiliar.Utils;
import com.belreza.datas.Servicio;
import com.belreza.portic.R;

import java.util.ArrayList;

/**
 * Adapter for the service list: type, situation label with icon, modified mark and the name of the
 * first service place.
 */
public class AdaptadorServicio extends BaseAdapter {

	ArrayList<Servicio> entradas;
	Context contexto;
	Servicios servicios;

	/**
	 * Constructor de la clase que define el adaptador personalizado.
	 * 
	 * @param cont
	 * @param opciones
	 * @param servs
	 */
	public AdaptadorServicio(Context cont, ArrayList<Servicio> opciones, Servicios servs) {

		entradas = opciones;
		contexto = cont;

		servicios = servs;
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

		if (convertView == null)
			convertView = View.inflate(contexto, R.layout.detalle_servicios, null);

		Servicio s;

		// Any exception while filling a row is logged and triggers Utils.reseteaServicios. The row
		// is still returned, with only the fields set before the failure. A null modificado, a
		// null datosServicio or an empty lugarServicio array ends up here.
		try {

			// Obtenemos el servicio que contiene los datos de esta vista
			s = entradas.get(position);

			TextView t = (TextView) convertView.findViewById(R.id.tipo);
			// Only "E" shows "E."; any other non-null tipo shows "I.". Without a tipo the text is
			// left as it was, which on a recycled row belongs to an earlier service.
			if (s.datosServicio != null && s.datosServicio.tipo != null) {
				if (s.datosServicio.tipo.equals("E")) {
					t.setText("E.");
				} else {
					t.setText("I.");
				}
			}

			TextView estado = (TextView) convertView.findViewById(R.id.estado);

			Drawable imagen = null;
			// Situations 10, 20, 30, 45 and 40/41 have a label and icon. Any other value leaves
			// the label untouched and removes the icon.
			switch (s.situacion) {
			case Servicio.SERVICIO_PENDIENTECONFIRMAR:
				estado.setText(contexto.getString(R.string.pendiente_confirmar));
				imagen = contexto.getResources().getDrawable(R.drawable.pendientes_confirmar);
				break;
			case Servicio.SERVICIO_PENDIENTEEJECUCION:
				estado.setText(contexto.getString(R.string.pendiente_ejecucion));
				imagen = contexto.getResources().getDrawable(R.drawable.pendientes);

				break;
			case Servicio.SERVICIO_ENCURSO:
				estado.setText(contexto.getString(R.string.encurso));
				imagen = contexto.getResources().getDrawable(R.drawable.encurso);

				break;
			case Servicio.SERVICIO_SUSPENDIDO:
				estado.setText(contexto.getString(R.string.suspendido));
				imagen = contexto.getResources().getDrawable(R.drawable.suspendido);

				break;
			case Servicio.SERVICIO_CANCELADO:
			case Servicio.SERVICIO_CANCELADO_VISIBLE:
				estado.setText(contexto.getString(R.string.cancelado));
				imagen = contexto.getResources().getDrawable(R.drawable.cancelado);

				break;
			}
			// setCompoundDrawables draws nothing unless the drawable has bounds; here they are
			// 40x40 pixels.
			if (imagen != null)
				imagen.setBounds(0, 0, 40, 40);
			estado.setCompoundDrawables(imagen, null, null, null);

			t = (TextView) convertView.findViewById(R.id.modificado);
			// Only "S" writes the mark; otherwise it is cleared, as the row may be a recycled one.
			if (s.modificado.equals("S"))
				t.setText("S");
			else
				t.setText("");

			t = (TextView) convertView.findViewById(R.id.cliente);

			t.setText(s.datosServicio.lugarServicio[0].lugar_servicio_nombre);

		} catch (Exception e) {

			Log.d("ERROR EN ADAPTADOR SERVICIO", e.toString());
			Utils.reseteaServicios(servicios);
		}

		return convertView;
	}
}
