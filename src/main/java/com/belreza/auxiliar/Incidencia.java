/*
 * Screen controller for reporting an incident on the service in progress. operar maps the pressed
 * key to another screen. For the five delay-type buttons it first stores a number in
 * Global.parametroInt that the next screen reads. pulso follows the list task's flags and keeps
 * the header image in step with server availability. inicio requires global.servicioActualEncurso
 * to be set beforehand.
 */
package com.belreza.auxiliar;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belreza.famtec.android.kernel.ControladorPantalla;
import com.belreza.portic.R;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Controlador de la pantalla de Incidencia. Tiene un boton por cada tipo de incidencia que el
 * operador puede notificar sobre el servicio en curso: los de demora pasan el tipo a
 * Incidenciademora por global.parametroInt, y "otros" abre la pantalla de texto libre.
 */
public class Incidencia extends ControladorPantalla {

	// referencias a los diferentes elementos de la vista
	private TextView orden; // orden en curso
	private ImageView cabecera; // imagen de cabecera que muestra si
								// estamos conectados al servidor o no
	private Global global;
	private Activity actividad;

	/**
	 * Tipo de incidencia que espera Incidenciademora en parametroInt, por clave de boton.
	 */
	private final String[] BOTONES = { "averia", "accidente", "trafico", "demora", "parada" };
	/**
	 * Base value of the incident types: a button's position in BOTONES is added to it, so "averia"
	 * gives 5 and "parada" gives 9.
	 */
	private final int AVERIA = 5;

	@Override
	public void inicio() {
		periodo = 5000;

		HashMap<String, View> mapaElementos = getMapaElementos();
		orden = (TextView) mapaElementos.get("orden");
		cabecera = (ImageView) mapaElementos.get("cabecera");

		global = Global.getInstance();
		actividad = getActividad();

		// Solo se llega desde Mensajes, con un servicio en curso
		orden.setText(global.servicioActualEncurso.datosServicio.num_orden_transporte);
	}

	@Override
	public boolean operar(int tipo, String idElemento) {
		Log.d("Incidencia", "Pulsado:" + idElemento);
		if (idElemento.equals("back")) {
			crearNuevaActividad("mensajes", 0);
		} else if (idElemento.equals("otros")) {
			crearNuevaActividad("incidenciaotros", 0);
		} else {
			// indexOf compares with equals, so an unknown id gives -1 and does nothing. For
			// example, "trafico" is at index 2 and stores 5 + 2 = 7.
			int i = Arrays.asList(BOTONES).indexOf(idElemento);
			if (i >= 0) {
				// Incidenciademora toma el tipo de aqui para el titulo y el codigo
				global.parametroInt = AVERIA + i;
				crearNuevaActividad("incidenciademora", 0);
			}
		}
		return true;
	}

	@Override
	public void pulso() {
		// Como en Mensajes: vuelve al inicio si el listado lo pide y refresca la cabecera
		if (Global.refreshList) {
			Global.refreshList = false;
			// retornoInicio is acted on only in the pulse that also sees refreshList. Both flags
			// are cleared, so the jump happens once.
			if (Global.retornoInicio) {
				Global.retornoInicio = false;
				crearNuevaActividad("inicio", 0);
			}
		}
		// logoChanged is not cleared here, so once it is set the header image is set again on
		// every pulse.
		if (Global.logoChanged) {
			if (Global.serverAvailable) {
				cabecera.setImageDrawable(actividad.getResources().getDrawable(R.drawable.head_on));
			} else {
				cabecera.setImageDrawable(actividad.getResources().getDrawable(R.drawable.head_off));
			}
		}
	}

	@Override
	public void onActivityResult(int codigoPeticion, int codigoResultado,
			Intent datos) {
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void destructor() {
	}
}
