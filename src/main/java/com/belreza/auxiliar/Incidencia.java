package com.belreza.auxiliar;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belreza.controlador.AdaptadorMenu;
import com.belreza.datas.Entrada;
import com.belreza.famtec.android.kernel.ControladorPantalla;
import com.belreza.portic.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Controlador de la pantalla de Incidencia. Muestra los tipos de incidencia que el operador
 * puede notificar sobre el servicio en curso: los de demora pasan el tipo a Incidenciademora
 * por global.parametroInt, y "otros" abre la pantalla de texto libre.
 */
public class Incidencia extends ControladorPantalla {

	// referencias a los diferentes elementos de la vista
	private HashMap<String, View> mapaElementos;
	private TextView orden; // orden en curso
	private ListView lista; // lista de tipos de incidencia
	private ImageView cabecera; // imagen de cabecera que muestra si
								// estamos conectados al servidor o no
	private Global global;
	private Activity actividad;
	private AdaptadorMenu adaptador;

	/**
	 * Tipos de incidencia que espera Incidenciademora en parametroInt; OTROS solo identifica la
	 * entrada de texto libre.
	 */
	private final int AVERIA = 5;
	private final int ACCIDENTE = 6;
	private final int TRAFICO = 7;
	private final int DEMORA = 8;
	private final int PARADA = 9;
	private final int OTROS = 4;

	@Override
	public void inicio() {
		periodo = 5000;

		mapaElementos = getMapaElementos();

		orden = (TextView) mapaElementos.get("orden");
		lista = (ListView) mapaElementos.get("lista");
		cabecera = (ImageView) mapaElementos.get("cabecera");

		global = Global.getInstance();
		actividad = getActividad();

		// Solo se llega desde Mensajes, con un servicio en curso
		orden.setText(global.servicioActualEncurso.datosServicio.num_orden_transporte);

		ArrayList<Entrada> entradas = new ArrayList<Entrada>();
		entradas.add(new Entrada(AVERIA, R.string.menu_averia, R.drawable.bt_averia));
		entradas.add(new Entrada(ACCIDENTE, R.string.menu_accidente, R.drawable.bt_accidente));
		entradas.add(new Entrada(TRAFICO, R.string.menu_trafico, R.drawable.bt_trafico));
		entradas.add(new Entrada(DEMORA, R.string.menu_demora, R.drawable.bt_demora));
		entradas.add(new Entrada(PARADA, R.string.menu_parada, R.drawable.bt_parada));
		entradas.add(new Entrada(OTROS, R.string.menu_otros, R.drawable.otros_big));

		adaptador = new AdaptadorMenu(actividad, entradas);
		lista.setAdapter(adaptador);

		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Entrada e = (Entrada) adaptador.getItem(position);
				Log.d("Incidencia", "Pulsada opcion:" + e.idLocal);
				if (e.idLocal == OTROS) {
					crearNuevaActividad("incidenciaotros", 0);
				} else {
					// Incidenciademora toma el tipo de aqui para el titulo y el codigo
					global.parametroInt = e.idLocal;
					crearNuevaActividad("incidenciademora", 0);
				}
			}
		});
	}

	@Override
	public boolean operar(int tipo, String idElemento) {
		if (idElemento.equals("back")) {
			crearNuevaActividad("mensajes", 0);
		}
		return true;
	}

	@Override
	public void pulso() {
		// Como en Mensajes: vuelve al inicio si el listado lo pide y refresca la cabecera
		if (Global.refreshList) {
			Global.refreshList = false;
			if (Global.retornoInicio) {
				Global.retornoInicio = false;
				crearNuevaActividad("inicio", 0);
			}
		}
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
