/*
 * Screen shown before a QR scan. It shows the order number of the service in progress and the
 * pickup and delivery places of the selected service: type "E" picks up at the depot and delivers
 * at the terminal, and type "I" the reverse. A place whose text lacks a code set between two '#'
 * characters five characters apart is replaced by a red notice, and its button is hidden. operar
 * records which button was pressed in Global.qrSolicitado (1 pickup, 0 delivery) and the place's
 * code from Utils.codigoLugar in Global.ultimoCodigo, then opens "pantallaqr".
 */
package com.belreza.auxiliar;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belreza.datas.Servicio;
import com.belreza.famtec.android.kernel.Boton;
import com.belreza.famtec.android.kernel.ControladorPantalla;
import com.belreza.portic.R;

import java.util.HashMap;

public class Preqr extends ControladorPantalla {
	private HashMap<String, View> mapaElementos;
	private Global global;
	private Activity actividad;
	private TextView orden;

	private Boton bt_recogida, bt_entrega;
	private TextView lugarEntrega;
	private TextView lugarRecogida;

	private Servicio servicio;

	@Override
	public void destructor() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void inicio() {
		mapaElementos = this.getMapaElementos();
		global = Global.getInstance();
		actividad = this.getActividad();

		servicio = global.servicioSeleccionado;

		this.bt_recogida = (Boton) mapaElementos.get("recogidaPreqr");
		this.bt_entrega = (Boton) mapaElementos.get("entregaPreqr");

		bt_recogida.setText(actividad.getString(R.string.boton_recogida));
		bt_entrega.setText(actividad.getString(R.string.boton_entrega));

		orden = (TextView) mapaElementos.get("orden");
		lugarEntrega = (TextView) mapaElementos.get("descLugarEntrega");
		lugarRecogida = (TextView) mapaElementos.get("descLugarRecogida");

		servicio = global.servicioSeleccionado;

		if (global.servicioActualEncurso != null)
			this.orden
					.setText(global.servicioActualEncurso.datosServicio.num_orden_transporte);
		// Requires global.servicioSeleccionado to be set; any other type leaves both place texts
		// as the layout has them.
		if (servicio.datosServicio.tipo.equals("E")) {
			lugarRecogida.setText(servicio.datosServicio.depot_nombre);
			lugarEntrega.setText(servicio.datosServicio.terminal_nombre);
		} else if (servicio.datosServicio.tipo.equals("I")) {
			lugarRecogida.setText(servicio.datosServicio.terminal_nombre);
			lugarEntrega.setText(servicio.datosServicio.depot_nombre);
		}

		// The text must contain '#', exactly five characters, then '#': "Depot #AB123# Sur"
		// passes, while "Depot AB123" gets the notice.
		if (!lugarRecogida.getText().toString().matches(".*#.....#.*")) {
			lugarRecogida.setText(R.string.recogida_sin_qr);
			// ARGB value: fully opaque red.
			lugarRecogida.setTextColor(0xFFF00000);
			bt_recogida.setVisibility(View.GONE);
		}

		if (!lugarEntrega.getText().toString().matches(".*#.....#.*")) {
			lugarEntrega.setText(R.string.entrega_sin_qr);
			lugarEntrega.setTextColor(0xFFF00000);
			bt_entrega.setVisibility(View.GONE);
		}

	}

	@Override
	public void onCreate() {
	}

	@Override
	public boolean operar(int tipo, String idElemento) {
		if (idElemento.equals("recogidaPreqr")) {
			Global.qrSolicitado = 1;
			Global.ultimoCodigo = Utils.codigoLugar(lugarRecogida.getText().toString());
			this.crearNuevaActividad("pantallaqr", 0);
		} else if (idElemento.equals("entregaPreqr")) {
			Global.qrSolicitado = 0;
			Global.ultimoCodigo = Utils.codigoLugar(lugarEntrega.getText().toString());
			this.crearNuevaActividad("pantallaqr", 0);
		}

		// Returns false for every id, including the two handled ones.
		return false;
	}

	@Override
	public void pulso() {

	}

	@Override
	public void onResume() {
	}

}
