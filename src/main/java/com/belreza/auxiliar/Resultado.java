/*
 * Screen that asks how printing went, with three options: printed correctly, print again, or
 * report an error. The correct and error options send MsgImprimeServicio with the device IMEI, the
 * selected service id and true or false through ConexionServicios. They move on to "detalle" only
 * when GestorErrores holds no error and the ack is correct; otherwise GestorErrores shows the
 * error on this screen. Printing again returns to "imprimir", back goes to "detalle", and pulso
 * can redirect to "inicio" and updates the header.
 */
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
import com.belreza.controlador.GestorErrores;
import com.belreza.datas.Entrada;
import com.belreza.famtec.android.kernel.ControladorPantalla;
import com.belreza.portic.R;
import com.belreza.ws.ConexionServicios;
import com.belreza.ws.ResAck;
import com.belreza.ws.WebServices;

import java.util.ArrayList;
import java.util.HashMap;

public class Resultado extends ControladorPantalla {
	private ListView lista;
	private TextView orden;
	private ImageView cabecera;

	private AdaptadorMenu adaptador;
	private Activity actividad;
	private Global global;

	private HashMap<String, View> mapaElementos;

	// Valores numericos de entradas:
	private final int CORRECTO = 0;
	private final int VOLVER = 1;
	private final int ERROR = 2;

	@Override
	public void destructor() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void inicio() {
		periodo = 5000;

		mapaElementos = this.getMapaElementos();
		global = Global.getInstance();
		actividad = this.getActividad();
		lista = (ListView) mapaElementos.get("lista");
		orden = (TextView) mapaElementos.get("orden");
		cabecera = (ImageView) mapaElementos.get("cabecera");
		
		if (global.servicioActualEncurso != null)		
			orden.setText(global.servicioActualEncurso.datosServicio.num_orden_transporte);

		// Entries are added in the order of their ids, so each id matches its list position.
		ArrayList<Entrada> entradas = new ArrayList<Entrada>();
		Entrada e = new Entrada(CORRECTO, R.string.menu_correcto,
				R.drawable.imprimircorrecto);
		entradas.add(e);

		Entrada e1 = new Entrada(VOLVER, R.string.menu_volverImp,
				R.drawable.impresion_volveraimprimir);
		entradas.add(e1);

		Entrada e2 = new Entrada(ERROR, R.string.menu_error,
				R.drawable.bt_enviar_mensaje);
		entradas.add(e2);

		adaptador = new AdaptadorMenu(actividad, entradas);
		lista.setAdapter(adaptador);
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> padre, View vista,
					int position, long id) {
				Entrada e = (Entrada) adaptador.getItem(position);
				GestorErrores ge = GestorErrores.getInstance();

				String consulta;
				ResAck ack;
				int opcion = e.idLocal;

				Log.d("Inicio", "Pulsada opcion:" + opcion);

				switch (opcion) {
				case CORRECTO:
					// The third argument is true for a print reported as correct; the ERROR case
					// sends false.
					consulta = WebServices.msgImprimeServicio(global.IMEI,
							global.servicioSeleccionado.idServicio, true);
					ack = new ConexionServicios(actividad, consulta, true)
							.getResAck("MsgImprimeServicio");
					// GestorErrores is checked before the ack, so a recorded error is shown even
					// if the ack says correct, and ack.correcto is read only when there is no
					// error.
					if(ge.hayError())
					{
						ge.imprimirError(Resultado.this);
					}
					else
					if (ack.correcto) {
						crearNuevaActividad("detalle", 0);
					} else {
						Log.d("ERROR", "OK IMPRIMIR SERVICIO");
						ge.imprimirError(Resultado.this);
					}
					break;
				case VOLVER:
					crearNuevaActividad("imprimir", 0);
					break;
				case ERROR:
					consulta = WebServices.msgImprimeServicio(global.IMEI,
							global.servicioSeleccionado.idServicio, false);
					ack = new ConexionServicios(actividad, consulta, true)
							.getResAck("MsgImprimeServicio");	
					if(ge.hayError())
					{
						ge.imprimirError(Resultado.this);
					}
					else
					if (ack.correcto) {
						crearNuevaActividad("detalle", 0);
					} else {
						Log.d("ERROR", "ERROR IMPRIMIR SERVICIO");
						ge.imprimirError(Resultado.this);
					}
					break;
				}

			}
		});
	}

	@Override
	public void onCreate() {
	}

	@Override
	public boolean operar(int tipo, String idElemento) {
		if (idElemento.equals("back")) {
			crearNuevaActividad("detalle", 0);
		}
		return true;
	}

	@Override
	public void pulso() {
		// Both flags are reset when consumed, so the redirect to "inicio" happens once, and only
		// if refreshList is set along with retornoInicio.
		if (Global.refreshList) 
		{
			Global.refreshList = false;
			if (Global.retornoInicio) {
				Global.retornoInicio = false;
				crearNuevaActividad("inicio", 0);
				
			}
		}

		// The header image is refreshed only while logoChanged is set: head_on if the server is
		// available, head_off if not.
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
