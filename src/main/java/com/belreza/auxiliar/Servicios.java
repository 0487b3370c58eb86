/*
 * Lists the services in global.servicios through AdaptadorServicio; tapping one stores it in
 * global.servicioSeleccionado and opens "detalle". When the list is null, or setting up the list
 * throws, Utils.reseteaServicios is called with this screen instead. pulso redraws the list when
 * Global.refreshList is set, returns to "inicio" once the list is empty, and updates the header.
 */
package com.belreza.auxiliar;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belreza.controlador.AdaptadorServicio;
import com.belreza.datas.Servicio;
import com.belreza.famtec.android.kernel.ControladorPantalla;
import com.belreza.portic.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Servicios extends ControladorPantalla {
	private ListView lista;
	private ImageView cabecera;

	private Activity actividad;
	private Global global;
	private AdaptadorServicio adaptador;
	private TextView orden;

	private HashMap<String, View> mapaElementos;

	@Override
	public void destructor() {
		adaptador = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void inicio() {
		periodo = 5000;

		mapaElementos = this.getMapaElementos();
		orden = (TextView) mapaElementos.get("orden");
		lista = (ListView) mapaElementos.get("lista");
		cabecera = (ImageView) mapaElementos.get("cabecera");
		global = Global.getInstance();
		actividad = this.getActividad();
		if (global.servicioActualEncurso != null)
			orden.setText(global.servicioActualEncurso.datosServicio.num_orden_transporte);
		try {
			ArrayList<Servicio> servicios = global.servicios;
			// The list is null, for example, after the clear-data action on the settings screen.
			if(servicios == null)
				Utils.reseteaServicios(this);
			else
			{
				adaptador = new AdaptadorServicio(actividad, servicios,this);
				lista.setAdapter(adaptador);
				lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> padre, View vista,
							int position, long id) {
						// The tapped item is stored directly; the detail screen reads it from
						// Global.
						global.servicioSeleccionado = (Servicio) adaptador.getItem(position);
	
						crearNuevaActividad("detalle", 0);
	
					}
				});
			}
		}
		catch(Exception e)
		{
			Utils.reseteaServicios(this);
		}

	}

	@Override
	public void onCreate() {
	}

	@Override
	public boolean operar(int tipo, String idElemento) {
		if (idElemento.equals("back")) {
			crearNuevaActividad("inicio", 0);
		}
		return true;
	}

	@Override
	public void pulso() {
		// On the reset path adaptador is null, so the flag is left set for another screen to
		// consume.
		if (Global.refreshList && adaptador != null) {
			adaptador.notifyDataSetChanged();
			Global.refreshList = false;

			// Relies on global.servicios being non-null whenever refreshList is set and the
			// adapter exists.
			if ((global.servicios.size() == 0)) {
				crearNuevaActividad("inicio", 0);
			}

		}
		if (global.logoChanged) {
			if (global.serverAvailable)
				cabecera.setImageDrawable(actividad.getResources().getDrawable(
						R.drawable.head_on));
			else
				cabecera.setImageDrawable(actividad.getResources().getDrawable(
						R.drawable.head_off));

		}
	}

	@Override
	public void onResume() {
	}

}
