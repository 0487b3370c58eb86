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
 * Controlador de la pantalla de Mensajes. Se encarga de dar acceso a las tres opciones
 * con las que podemos enviar un mensaje al centro de planificacion, identificando asi
 * el estado del servicio en curso como estado previo al envio (link al estado del movil).
 * 
 * A saber, las tres posibilidades son:
 * 
 * "ENVIAR SITUACION: En esta opcion no se piden mas datos al operador (vease avisos de llegada a origen, destino, etcetera)
 * "ENVIAR COMPLETAR: El operador tendra que confirmar algunas acciones, poner alguna observacion y/o imagenes del estado del servicio
 * "ENVIAR INCIDENCIA: En este caso deberemos indicar que incidencia identificamos y el operador. 
 */
public class Mensajes extends ControladorPantalla {

	// referencias a los diferentes elementos de la vista
		private HashMap<String, View> mapaElementos;
		private TextView orden; // orden en curso
		private ListView lista; // lista de opciones mostradas
		private ImageView cabecera; // imagen de cabecera que muestra si
									// estamos conectados al servidor o no
		private Global global; // referencia LOCAL a la variable global, para
								// acceder a informacion comun de la aplicacion
		private Activity actividad; // referencia local a la actividad de
									// creacion
		private AdaptadorMenu adaptador; // referencia al adaptador
											// generador de la lista de
											// opciones
		private final int ENVIAR_SITUACION = 0; // Enviar opcion de situacion.
		private final int ENVIAR_INCIDENCIA = 1; // Enviar opcion de incidencia de block/delay/....
		/**
		 * These are idLocal keys matched in onItemClick. With the current add order they equal the
		 * row positions 0, 1 and 2, but dispatch relies only on the ids.
		 */
		private final int ENVIAR_COMPLETAR = 2; // Asociado a la opcion de completar el estado


	
	   /**
	    * Funciones de modelo. En particular, interesa "operar" que permite
	    * interceptar los eventos de la pantalla, en este caso se utilizara
	    * para muy poco
	    */
	
		@Override
		public void inicio() {
			/*
			 * La referencia a Actividad la podemos usar para mostrar
			 * dialogos o acceder a los recursos
			 */
	
			periodo = 5000;
	
			mapaElementos = getMapaElementos();
	
			// referencias fijas de elementos de la vista
	
			orden = (TextView) mapaElementos.get("orden");
			lista = (ListView) mapaElementos.get("lista");
			cabecera = (ImageView) mapaElementos.get("cabecera");
	
			// obtenemos la global
			global = Global.getInstance();
	
			// obtenemos el Activity, para generar dialogos
			actividad = getActividad();
	
			// Requires servicioActualEncurso to be non-null. Inicio only shows the MENSAJE entry,
			// and only opens this screen, while it is set.
			String codigoOrden = global.servicioActualEncurso.datosServicio.num_orden_transporte;
	
			// obtenemos la lista de entradas para el menu principal
			ArrayList<Entrada> entradas = new ArrayList<Entrada>();
			// modificamos el texto con la referencia a la orden actual
			orden.setText(codigoOrden);
			// creamos datos para la opcion de ENVIAR SITUACION, siempre esta
			// presente
			Entrada e = new Entrada(ENVIAR_SITUACION, R.string.menu_situacion,R.drawable.pointer_small);
			entradas.add(e);
			// creamos datos para la opcion ENVIAR INCIDENCIA, siempre esta
			// presente
			e = new Entrada(ENVIAR_INCIDENCIA, R.string.menu_incidencia,R.drawable.incidencia);
			entradas.add(e);
			// creamos datos para la opcion ENVIAR COMPLETAR, siempre esta
			// presente
			e = new Entrada(ENVIAR_COMPLETAR, R.string.menu_completar,R.drawable.completar_servicio_big);
			entradas.add(e);
	
			// instanciamos el adaptador de la lista, y se lo asignamos
	
			adaptador = new AdaptadorMenu(actividad, entradas);
			lista.setAdapter(adaptador);
	
			lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> padre, View vista,
						int position, long id) {
					// selecciono entrada
					Entrada e = (Entrada) adaptador.getItem(position);
					int opcion = e.idLocal;
					Log.d("Inicio", "Pulsada opcion:" + opcion);
					switch (opcion) {
						// hacia situacion
						case ENVIAR_SITUACION:
							crearNuevaActividad("situacion", 0);
							break;
						// hacia incidencia
						case ENVIAR_INCIDENCIA:
							
							// Controlo si ya hay un estado de incidencia abierto
							if(global.servicioActualEncurso.id_incidencia_abierta != 0){
								
								// Ya hay incidencia, modificamos si es demora o otros
								if(global.servicioActualEncurso.id_incidencia_abierta == 40){
									// An open incidence with id 40 sets incidenciaotros, and any
									// other nonzero id clears it. Both paths set
									// modificacionincidencia and open incidenciademora.
									global.incidenciaotros = true;
									global.modificacionincidencia = true;
									crearNuevaActividad("incidenciademora", 0);
								}else{
									global.incidenciaotros = false;
									global.modificacionincidencia = true;
									crearNuevaActividad("incidenciademora", 0);
								}
								
							}else{
								// Zero means no open incidence. Both global flags are cleared so
								// values left by an earlier modification do not carry into the
								// new-incidence screen.
								global.incidenciaotros = false;
								global.modificacionincidencia = false;
								crearNuevaActividad("incidencia", 0);
							}
							
							
							break;
						// hacia completar
						case ENVIAR_COMPLETAR:
							//Viene desde mensajes
							global.desdeMensaje = true;
							// desdeMensaje is set before navigating so it is already in place when
							// completar starts.
							crearNuevaActividad("completar", 0);
							break;
						default:
							break;
					}
				}
			});
		}
	
		/**
		 * Metodo utilizado para interceptar las "pulsaciones" en la vista -> solo
		 * queremos el back, no saldremos de la aplicacion por mucho back que le
		 * demos.
		 */
		@Override
		public boolean operar(int tipo, String idElemento) {
			if (idElemento.equals("back")) {
				// Back always goes to inicio, and every element is consumed, so this screen never
				// exits the app.
				crearNuevaActividad("inicio", 0);
			}
			return true;
		}
	
		/*
		 * Funciones utilizadas internamente para definir el comportamiento de los
		 * propios elementos de la pantalla
		 */
	
		/**
		 * Metodo utilizado para actualizar la vista y manejar eventos que provienen
		 * de otros modulos de la aplicacion (como el cambio de icono en la
		 * cabecera)
		 */
		@Override
		public void pulso() {
			//See if a new order has been received
			if(Global.refreshList){
				// refreshList is consumed here in every case. The jump to inicio happens only when
				// retornoInicio was also set, and that flag is reset before navigating.
				Global.refreshList = false;
				if(Global.retornoInicio){
					Global.retornoInicio = false;
					crearNuevaActividad("inicio",0);
				}
			}
			//Check for logo refresh
			if (Global.logoChanged == true) {
	
				// While logoChanged stays set, the header icon is reapplied each pulse from
				// serverAvailable.
				if (Global.serverAvailable == true) {
					// Seteo imagen conexion establecida
					cabecera.setImageDrawable(actividad.getResources().getDrawable(R.drawable.head_on));
	
				} else {
					// Seteo imagen conexion perdida
					cabecera.setImageDrawable(actividad.getResources().getDrawable(R.drawable.head_off));
	
				}
	
			}
		}
	
		@Override
		public void onActivityResult(int codigoPeticion, int codigoResultado,
				Intent datos) {
			// no necesitamos gestionar ningun activity -> No arrancamos ninguno
			// desde aqui
		}
	
		@Override
		public void onCreate() {
	
		}
	
		@Override
		public void onResume() {
	
		}
	
		@Override
		public void destructor() {
			// no tenemos nada que liberar
	
		}
}
