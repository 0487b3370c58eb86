package com.belreza.famtec.android.kernel;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/** Clase abstracta que es utilizada por el controlador de la clase para realizar el modelo del patrón
 * Observador. Concretamente el observado será esta clase y el observador será el controlador.
 * Se crea una clase abstracta para clase la cual tenga un comportamiento particular con los siguientes
 * métodos:
 * 	-operar(): Este método se encarga de dar la orden al sistema de comprobar si el
 * 	componente pulsado necesita ser paintado de nuevo o no, pudiendo evitar así
 * 	paintar una ventana completamente nueva y resolviendo todo de manera local.
 * 	-pulso(): El metódo es el encargado de realizar las llamadas a sí mismo con la
 * 	frecuencia determinada para la construcción del hilo de comprobaciones y control.
 * 	-inicio(): Método encargado de la inicialización de los parámetros de clase
 * 	-destructor(): Método de limpiado de componentes desde el controlador que sea
 * 	necesario liberar a petición del controlador
 * Esta clase deberá ser extendida para cada pantalla concreta. Cada vez que el sistema quiera
 * paintar una pantalla se instanciará la clase destino que será la reponsable de realizar todo el 
 * control y procesamiento necesario de la aplicación. */
public abstract class ControladorPantalla {

	private int contadorElementos;
	/**
	 * Static, so every instance returns the activity of the most recently initialised controller.
	 */
	private static Activity actividad=null;
	private HashMap<String, View> mapaElementos=null;
	/**
	 * Created in inicializar, so it posts to the Looper of the thread that called inicializar.
	 */
	protected Handler manejador=null;
	protected boolean parada=false;
	/**
	 * Set to 1000 ms by inicializar. inicio may change it, or set parada, before the timer is
	 * created.
	 */
	protected int periodo=0;
	private Capa lienzo=null;
	private Controlador controlador=null;
	private Timer timer=null;

	/** Método de inicio de la clase controladora
	 * @param cont */
	public void inicializar (Controlador cont){
		// Must run before lanzamiento, because the timer posts through manejador.
		manejador=new Handler();
		mapaElementos=cont.getMapaElementos();
		parada=false;
		periodo=1000;
		lienzo=cont.getLienzo();
		actividad=cont.getActividad();
		controlador=cont;
		contadorElementos=0;
	}

	/** Método que se encarga de lanzar el primer pulso de la aplicación aplicando el inicio de creación
	 * de la clase y el tiempo de control de las comprobaciones */
	public void lanzamiento(){
		// inicio runs first so its choice of parada and periodo applies. The first pulse fires at
		// once (delay 0) and then every periodo ms.
		inicio();
		if(!parada){
			timer=new Timer();
			timer.schedule(new ejecucionAsincrona(), 0, periodo); 
		}
	}

	/** Método que autodestruye la clase controladora y todos sus elementos, liberando la memoria al mínimo
	 * posible */
	public void destructorControlador (){
		// destructor runs before manejador and the map are cleared, so subclass cleanup can still
		// use them. The timer is cancelled, so pulso is no longer called.
		destructor();
		if(timer!=null)
			timer.cancel();
		parada=true;
		manejador=null;		
		lienzo=null;
		mapaElementos=null;		
		System.gc();
	}

	/** Este método se usa para dar acceso o devolver el mapa de elementos que se usa para guardar cada
	 * elemento o componente que se quiere almacenasr y posteriormente poder utilizarlo en operar() o
	 * en pulso()
	 * @return mapaElementos */
	public HashMap<String, View> getMapaElementos(){
		// Null after destructorControlador.
		return mapaElementos;
	}

	/** Metodo que devuelve la actividad actual
	 * @return actividad */
	public static Activity getActividad(){
		return actividad;
	}

	/** Método con el que se añade un elemento al mapa actual
	 * @param elemento
	 * @param anchoParam
	 * @param altoParam
	 * @param posXparam
	 * @param posYparam */
	public void AniadirElementoPantalla(View elemento,int anchoParam,int altoParam,int posXparam,int posYparam){
		int posX,posY,ancho,alto;
		// Positions and sizes are given in thousandths of the screen: 500 on a 480-pixel width
		// gives 240. The integer division truncates before Math.round, so 333 gives 159.
		int anchoTotal=actividad.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		int altoTotal=actividad.getWindow().getWindowManager().getDefaultDisplay().getHeight();
		posX=Math.round(posXparam*anchoTotal/1000);
		posY=Math.round(posYparam*altoTotal/1000);
		// Si son -1,-1 entonces tal cual se creo
		if(anchoParam==-1&&altoParam==-1)
			lienzo.addView(elemento,new Capa.LayoutParams(Capa.LayoutParams.WRAP_CONTENT, Capa.LayoutParams.WRAP_CONTENT, posX, posY));
		else{
			ancho=Math.round(anchoParam*anchoTotal/1000);
			alto=Math.round(altoParam*altoTotal/1000);
			lienzo.addView(elemento,new Capa.LayoutParams(ancho, alto, posX, posY));
		}
		aniadirElementoMapa(elemento);
		lienzo.invalidate();
	}

	/** Método auxiliar con el que se rellena el mapa auxiliar que con el nombre de elemento 
	 * accederemos al objeto
	 * @param elemento */
	private void aniadirElementoMapa(View elemento){
		String nombreElemento;
		String nombreAuxiliar="";
		boolean nombreEncontrado;
		// Unnamed views get their class name plus the lowest free counter, so a second TextView
		// becomes "android.widget.TextView1". The counter restarts at 0 each time, so freed
		// numbers are reused. A repeated content description replaces the earlier map entry, and
		// the description must be a String.
		if(elemento.getContentDescription()==null){
			nombreEncontrado=false;
			nombreElemento=elemento.getClass().getName();
			while(!nombreEncontrado){
				nombreAuxiliar=nombreElemento+String.valueOf(contadorElementos);
				if(mapaElementos.containsKey(nombreAuxiliar))
					contadorElementos++;
				else
					nombreEncontrado=true;
			}
			contadorElementos=0;
		}
		else
			nombreAuxiliar=(String)elemento.getContentDescription();
		Log.d("Añadir elemento",nombreAuxiliar);
		mapaElementos.put(nombreAuxiliar,elemento);
	}

	/** Método que cambia la localidad de la aplicación formando desde ahora forma parte del desarrollador
	 * mostrar los elementos adecuados que hagan referencia a esta localidad de texto
	 * @param localidadParam */
	public void CambiarLocalidadAplicacion(String localidadParam){
		controlador.CambiarLocalidad(localidadParam);
		// inicio is re-run so the screen can rebuild its texts in the new locale. The timer is not
		// started again.
		inicio();
	}

	/** Método que añade el elemento a la pantalla al mapa de elementos
	 * @param elemento
	 * @param posX
	 * @param posY */
	public void AniadirElementoPantalla(View elemento,int posX,int posY){
		AniadirElementoPantalla(elemento,-1,-1,posX,posY);
	}	

	/** Método abstracto con el que se implementa el control de arranque o inicio de cualquier
	 * comprobación o acción */
	public abstract void inicio();

	/** Metodo abstracto que se encarga de las llamadas por parte del controlador para realizar cualquier
	 * acción o control desde la función */
	public abstract void pulso();

	/** Método abstracto que se encarga de desconectar cualquier evento o parte que se quiera desactivar
	 * en cuanto se cargue otra ventana y se libre del sistema la ventana actual asignada cuyo código
	 * es el proporcionado por el usuario */
	public abstract void destructor();
	
	/** Método que permitirá lanzar nuevas pantallas o activiadades gstionada a través de esta clase
	 * @param nombreActividad
	 * @param transicion */
	public void crearNuevaActividad(String nombreActividad,int transicion){
		// actividadACargar is static; passing true makes the next screen load this name as a new
		// screen.
		controlador.actividadACargar=nombreActividad;
		controlador.crearNuevaActividad(true, transicion);
	}
	
	/** Método que manejará la creación de la actividad
	 */
	public abstract void onCreate();

	/** Método que usará la actividad cuando cambie de estado
	 */
	public abstract void onResume();
	
	/** Método en el que se recoge algún event por un elemento gráfico que requiere de un
	 * comportamiento en la acción que estaba modificando
	 * @param tipo
	 * @param elemento */	
	public abstract boolean operar(int tipo,String elemento);	
	
	/** Método que gestiona los posibles usos y resultados de actividades de la pantalla
	 * @param requestCode
	 * @param resultCode
	 * @param intent */
	public abstract void onActivityResult(int requestCode,int resultCode,Intent intent);
	
	/** Clase que asumiendo la definición de TimerTask realiza un actualización de la lógica
	 * con la frecuencia especificada. De esta manera podremos sustituir un sistema basado
	 * en un hilo iterativo mediante el uso de un temporizador del sistema. */
	public class ejecucionAsincrona extends TimerTask{
		/**
		 * Runs on the Timer thread and only posts, so pulso runs on manejador's thread.
		 */
		public void run(){
			Runnable observacion;
			observacion=new Runnable(){
				public void run(){
					pulso();
				}
			};
			try {
				manejador.post(observacion);
			} catch (Exception e) {
			}
		}
	}

}
