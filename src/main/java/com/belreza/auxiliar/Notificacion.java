package com.belreza.auxiliar;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belreza.famtec.android.kernel.ControladorPantalla;
import com.belreza.portic.R;

import java.util.HashMap;

/**
 * Controlador de la pantalla de notificacion de informacion. Sirve para transmitir
 * al operador informacion acerca de alguna actualizacion de la aplicacion, modificaciones
 * en el curso del servicio (actualizaciones de estado), etcetera...
 * 
  */
public class Notificacion extends ControladorPantalla {
	
	//Definicion de constantes para la seleccion del icono asociado a la imagen
	
	public static final int TIPO_INFO = 0; // Icono de informacion//
	/**
	 * The switch in inicio matches TIPO_INFO and TIPO_MODIF against global.parametroInt.
	 */
	public static final int TIPO_MODIF = 1; // Icono de modificacion//

	
	// referencias a los diferentes elementos de la vista
	
	
	private HashMap<String, View> mapaElementos;
	private ImageView imagen; // icono del tipo de notificacion
	private TextView mensaje; // mensaje mostrado
	private ImageView cabecera; // imagen de cabecera que muestra si
								// estamos conectados al servidor o no
	
	// referencia LOCAL a la variable global, para acceder a informacion comun de la aplicacion
	private Global global; 
							
	private Activity actividad; // referencia local a la actividad de
								// creacion
	
	// Funciones de control
	
	/**
    * Aqui controlamos la vista en desuso
    */
   
	@Override
	public void destructor() {
		
	}
	
	/**
	 * Inicializacion de la vista a partir de los parametros de la global.
	 * 
	 * La referencia a Actividad la podemos usar para mostrar dialogos o
	 * acceder a los recursos.
	 */
	
	@Override
	public void inicio() {
		
		// Refresh period between pulso calls.
		periodo = 5000; //Periodo de refresco de la informacion por defecto
		mapaElementos = getMapaElementos(); //Obtenemos el mapa de elementos de la vista
		
		// referencias fijas de los elementos de la vista //
	 
		imagen = (ImageView) mapaElementos.get("imagen");
		// The message text comes from global.parametroString and the icon from
		// global.parametroInt; both must be set before this screen opens.
		mensaje = (TextView) mapaElementos.get("mensaje");
		cabecera = (ImageView) mapaElementos.get("cabecera");
		
		// obtenemos la global //
		
		global = Global.getInstance();
		// obtenemos el Activity, para generar dialogos y acceder a los recursos de dibujos
		actividad = getActividad();
		
		//Se basa en el icono con el que se muestra la imagen
		switch (global.parametroInt){
			// Any parametroInt other than 0 or 1 leaves the image as the layout defines it.
			case TIPO_INFO:
				// seteo icono de informacion //
				imagen.setImageDrawable(actividad.getResources().getDrawable(R.drawable.pizarra));
				
				break;
			case TIPO_MODIF:
				// Seteamos icono de modificacion //
				imagen.setImageDrawable(actividad.getResources().getDrawable(R.drawable.servicio_modificado));
				
				break;
			default:
				break;
		}
		
		//Texto mostrado proveniente del proceso que llama al Activity
		
		mensaje.setText(global.parametroString);
	
	}

	/**
	 * Metodo utilizado para interceptar las "pulsaciones" en la vista -> solo
	 * queremos el back, no saldremos de la aplicacion por mucho back que le
	 * demos.
	 */
	@Override
	public boolean operar(int tipo, String idElemento) {
		// Back leads to inicio and never out of the app; every element is consumed.
		if (idElemento.equals("back")) {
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
	
		
		// Control de actualizacion del icono de cabecera conectado/desconectado del servidor //
		
		if (Global.logoChanged == true) {

			// While logoChanged stays set, the header icon is redrawn from serverAvailable on
			// every pulse.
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

	
}
