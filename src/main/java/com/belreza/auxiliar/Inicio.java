package com.belreza.auxiliar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
 * Controlador de la pantalla de Inicio. En ella se muestra un menu con las 
 * diferentes opciones que se pueden realizar, que son La posibilidad de acceder a los
 * servicios existentes, la opcion de mensajes y la de configurar algunos aspectos.
 */
public class Inicio extends ControladorPantalla {
	
	/**
	 * Global hook for returning to this screen; nothing in this class assigns or runs it.
	 */
	public static Runnable retornaInicio;
	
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
		private ArrayList<Entrada> entradas; // datos para un entrada en la
												// lista de opciones
		private AdaptadorMenu adaptador; // referencia al adaptador
											// generador de la lista de
											// opciones
		private final int TRABAJO = 0; // Indice para la opcion de "TRABAJO"
		/**
		 * Together with TRABAJO and CONFIGURACION these values are stored as each Entrada's
		 * idLocal and matched in onItemClick, so they must stay distinct.
		 */
		private final int MENSAJE = 1; // Indice para la opcion de "MENSAJES"
		private final int CONFIGURACION = 2; // Indice para la opcion de "CONFIGURACION"
	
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
			Log.d("Inicio:", "inicio");
			// Refresh period between pulso calls for this screen.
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
			// guardamos en las preferencias de usuario el valor "nobel" a false
			Utils.guardarPreferencias(
					this.actividad.getSharedPreferences("preferencias", 0),
					"nobel", false);
			// obtenemos la lista de entradas para el menu principal
			entradas = new ArrayList<Entrada>();
			/* obtenemos la orden en curso para mostrarla (si es que existe) */
			if (global.servicioActualEncurso != null)
				orden.setText(global.servicioActualEncurso.datosServicio.num_orden_transporte);
			// creamos datos para la opcion de TRABAJO, siempre esta presente
			Entrada e = new Entrada(TRABAJO, R.string.menu_trabajo,
					R.drawable.bt_trabajar_servicio);
			// The order of the adds sets the menu order: TRABAJO, then MENSAJE only if a service
			// is in progress, then CONFIGURACION. With no service there are two rows and
			// CONFIGURACION sits at position 1, not 2.
			entradas.add(e);
			// si hay servicio en curso, se permitira acceder a la opcion de
			// mensajes
			if (global.servicioActualEncurso != null) {

				// creamos datos para la opcion MENSAJES -> si hay trabajo en
				// curso
				e = new Entrada(MENSAJE, R.string.menu_mensaje,
						R.drawable.bt_enviar_mensaje);
				entradas.add(e);
			}
			// se incluira el acceso a las opciones de configuracion en todos los
			// casos
			e = new Entrada(CONFIGURACION, R.string.menu_configuracion,
					R.drawable.bt_configuracion);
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
					// Dispatch goes by idLocal, not by row position, because the optional MENSAJE
					// row shifts the positions.
					int opcion = e.idLocal;
					Log.d("Inicio", "Pulsada opcion:" + opcion);
					switch (opcion) {
						// hacia los servicios
						case TRABAJO:
							// The services screen opens only with a non-null, non-empty service
							// list and Global.serviceExecuted set; otherwise a dialog with a
							// single accept button is shown.
							if(global.servicios != null && !global.servicios.isEmpty() && Global.serviceExecuted){
								crearNuevaActividad("servicios", 0);
							}else {
								AlertDialog alertDialog = new AlertDialog.Builder(actividad).create();
								alertDialog.setTitle(R.string.atencion);
								alertDialog.setMessage(actividad.getString(R.string.noservicios));
								alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, actividad.getString(R.string.aceptar), new DialogInterface.OnClickListener() {
					                 public void onClick(DialogInterface dialog, int which) {
					                       dialog.dismiss();

					                    }
					            });
								alertDialog.show();
							}
							
							break;
						// hacia mensajes
						case MENSAJE:
	
							// The MENSAJE row is built only while a service is in progress, but
							// that service may have ended since; then the click only asks the
							// adapter to redraw.
							if (global.servicioActualEncurso != null)
								crearNuevaActividad("mensajes", 0);
							else{
								Log.d("refresco la lista...............", "estoy dentro");
								adaptador.notifyDataSetChanged();
							}
							break;
						// hacia la pantalla de configuracion
						case CONFIGURACION:
							crearNuevaActividad("configuracion", 0);
						// CONFIGURACION has no break and falls into default, which only breaks.
						default:
							break;
					}
				}
			});
		}
	
		/**
		 * Metodo utilizado para interceptar las "pulsaciones" en la vista -> solo
		 * queremos el back, que guarda los servicios y cierra la aplicacion.
		 */
		@Override
		public boolean operar(int tipo, String idElemento) {
			if (idElemento.equals("back")) {
				Log.d("Inicio", "Pulsado back " + global.servicios);
	
				// Debo guardar los servicios antes de salir de la APP
				if(global.servicios != null){
					// This loop only prints the document count of each service; it changes
					// nothing.
					for(int i=0; i < global.servicios.size(); i++){
						
							if(global.servicios.get(i).documentos != null ){
								System.out.println("numero documentos a grabar "+ i + " - > "+global.servicios.get(i).documentos.size());
								
							}else{
								System.out.println("numero documentos null");
							}
					}
				}
				
				// The list must be written to servicios.dat before finish and System.exit end the
				// process, since the in-memory services do not survive the exit.
				Utils.writeServicesList(actividad, global.servicios,"servicios.dat");
				
				System.gc();
				actividad.finish();
				System.exit(0);
				
			}
			// Every element is consumed, not just back.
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
			System.out.println("pulso:" + Global.refreshList);
			if(Global.refreshList){
				//Recreate entries list
				int size = entradas.size();
				// Size is read once because each remove(0) shrinks the list. The same list object
				// given to the adapter is emptied and refilled rather than replaced.
				for (int i = 0; i < size; i++)
					entradas.remove(0);
				// creamos datos para la opcion de TRABAJO, siempre esta presente
				Entrada e = new Entrada(TRABAJO, R.string.menu_trabajo,R.drawable.bt_trabajar_servicio);
				entradas.add(e);
				// si hay servicio en curso, se permitira acceder a la opcion de
				// mensajes
				if (global.servicioActualEncurso != null) {
	
					// creamos datos para la opcion MENSAJES -> si hay trabajo en
					// curso
					e = new Entrada(MENSAJE, R.string.menu_mensaje,	R.drawable.bt_enviar_mensaje);
					entradas.add(e);
				}
				e = new Entrada(CONFIGURACION, R.string.menu_configuracion,R.drawable.bt_configuracion);
				entradas.add(e);
				//Notify changes
				adaptador.notifyDataSetChanged();
				//Show new current order
				if(global.servicioActualEncurso != null)
					orden.setText(global.servicioActualEncurso.datosServicio.num_orden_transporte);
				else
					orden.setText("");
				// The flag is cleared only after the rebuild, so each time refreshList is set
				// gives exactly one rebuild.
				Global.refreshList = false;
			}
			//Check for logo refresh
			if (Global.logoChanged == true) {
	
				// While logoChanged stays set, the header icon is reapplied on every pulse from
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
			// The activity is taken here as well, so the update check does not depend on inicio
			// having run.
			actividad = getActividad();
			//Check for updates
			Utils.HAPP_checkUpdates(actividad);
		}
	
		@Override
		public void onResume() {
			// The activity is taken again before the crash check, so it does not depend on an
			// earlier call having set it.
			actividad = getActividad();
			//Perform Crash detection
			Utils.HAPP_checkCrashes(actividad);
		}
	
		@Override
		public void destructor() {
			// liberamos el adaptador
			adaptador = null;
	
		}
}
