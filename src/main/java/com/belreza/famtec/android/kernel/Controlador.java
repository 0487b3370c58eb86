package com.belreza.famtec.android.kernel;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Locale;

/** Clase controladora general. Se trata de un singleton con el que a modo de parche o almacén
 * temporal de valores se tienen los datos y elementos activos de la aplicación. Se encarga de ser el
 * intermediario fundamental entre el interprete y la pantalla mostrada, que podrá ser de varios
 * tipos (de mapas, general, con navegación, etc). Guarda la pila de componentes cargados y el
 * lienzo, la capa y el activity sobre el que se aplica. */
public class Controlador {

	/**
	 * The screen name in actividadACargar or actividadPasada is appended to this prefix with its
	 * first letter upper-cased, giving the class to load by reflection.
	 */
	public final String RUTAFICHEROSJAVA="com.belreza.auxiliar.";
	/**
	 * Values of estado. LOGICA is set just before a screen activity is started. That activity
	 * loads a controller and switches to SPINNER, so a later onCreate in SPINNER reapplies the
	 * locale and reloads actividadACargar. MAPA and MENU are only passed as tipo to llamada.
	 */
	public static final int LOGICA=0;
	public static final int SPINNER=1;
	public static final int MAPA=2;
	public static final int MENU=3;
	/**
	 * Intent extra key. Its boolean value tells the new screen whether to load actividadACargar
	 * (true) or actividadPasada (false).
	 */
	public static final String ETIQUETAEXTRA="s1gu13nt3";
	/**
	 * Transition codes for definirTransicion; any other value keeps the default animation.
	 */
	public static final int SINTRANSICION=0;
	public static final int TRANSICIONIZQUIERDA=1;
	public static final int TRANSICIONDERECHO=2;
	public static final int TRANSICIONABAJO=3;
	public static final int TRANSICIONARRIBA=4;
	protected static String actividadACargar="";
	/**
	 * Loaded by rellenarActividadPasada only when it is neither null nor empty.
	 */
	protected static String actividadPasada="";
	protected static boolean primeraActividad=true;
	private static Controlador instance;
	public int estado;
	private Activity actividad=null;
	private Interprete interprete=null;
	/**
	 * Handed by reference to each ControladorPantalla in its inicializar.
	 */
	private HashMap<String, View> mapaElementos=null;
	private ControladorPantalla clase=null;
	private ViewGroup ventana;
	private Capa lienzo;
	public String localidad;
	public String[][] matrizNavigator=null;
	public boolean haySoporteMapas=false;

	private Controlador(){
		estado=LOGICA;
		localidad=null;
		mapaElementos=new HashMap<String, View>();
		// Gives a String[2][4] with every entry null. Row 0 drives menu option 1 and the back key,
		// and row 1 drives menu option 2. Column 0 holds the label or "NULL", column 1 the screen
		// name, column 2 the transition code as decimal text, and column 3 the action. The screens
		// call equals on these entries, so they must be filled before the menu or back key is
		// used.
		matrizNavigator=new String[2][4];
	}

	/** Método que inicializa la clase con la actividad actual y el idioma del dispositivo
	 * @param actividadParam */
	public void inicializar(Activity actividadParam){
		// actividad must be set before the locale is read from its resources.
		actividad=actividadParam;
		interprete=new Interprete(this);
		// Whatever string is stored here is later turned into a Locale by actualizarConfiguracion.
		localidad = actividad.getResources().getConfiguration().locale.getLanguage();
	}

	/** Método que resetea los valores del lienzo para poder métodos de pintado o carga de actividad */
	private void limpiarLienzo(){
		// Dropping lienzo makes getLienzo build a fresh Capa for the next screen. The map is
		// cleared in place, so the same map object reaches the next controller empty.
		ventana=null;
		lienzo=null;
		mapaElementos.clear();		
		System.gc();
	}

	/** Método que rellena una nueva actividad cargando su correspondiente lógica en memoria y con
	 * su interfaz ya paintada. Si no hay intérprete disponible, entonces se cierra la aplicación */
	public void rellenarActividadNueva(){
		// The old controller's destructor runs after this, so it can no longer reach its views
		// through the map, ventana or lienzo.
		limpiarLienzo();
		if(clase!=null)
			clase.destructorControlador();
		clase=null;
		Log.d("Cargando Actividad: ",actividadACargar);
		String nombreClase=actividadACargar;
		if(nombreClase==null)
			Log.d("Rellenar Actividad Nueva","La clase es null");
		else{
			if(interprete!=null){
				interprete.cargarComponentes(nombreClase);
				char letra=nombreClase.charAt(0);
				// Turns "inicio" into "com.belreza.auxiliar.Inicio". An empty name throws
				// StringIndexOutOfBoundsException at charAt(0), because only null is checked
				// above.
				nombreClase=RUTAFICHEROSJAVA+Character.toUpperCase(letra)+nombreClase.substring(1,nombreClase.length());
				try {
					// The class needs a public no-argument constructor. A class that is not a
					// ControladorPantalla throws an uncaught ClassCastException.
					clase=(ControladorPantalla)Class.forName(nombreClase).newInstance();
					clase.inicializar(this);
					clase.lanzamiento();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					Log.d("Controlador","No existe una clase controladora para la pantalla "+nombreClase);
				}
			}
			else{ // Cerrar la aplicación, no hay intérprete con el que cargar la actividad
				// Only reachable if inicializar never ran, since that is the only place the
				// interpreter is created.
				interprete=null;
				clase=null;
				mapaElementos=null;
				instance=null;
				System.gc();
				actividad.finish();
				System.exit(0);
			}
		}
	}
	/** Método que inicializa la nueva actividad con el transición correspondiente.
	 * @param siguiente
	 * @param transicion */
	public void crearNuevaActividad(boolean siguiente,int transicion){
		Log.d("Crear Nueva Actividad","La nueva pantalla es: "+actividadACargar);
		
		// Exact class-name match, so any activity other than Pantalla itself is cast to
		// PantallaMapa.
		if((actividad.getClass().getName()).equals("com.belreza.famtec.android.kernel.Pantalla")){		
			((Pantalla)actividad).nuevaActividad(siguiente,transicion);
		}
		else{
			((PantallaMapa)actividad).nuevaActividad(siguiente,transicion);
		}
	}

	/** Método que rellena una actividad anteriormente cargada (back o esperar algún acontecimiento)
	 * y cargando su correspondiente lógica en memoria. Además la interfaz ya aparecerá paintada */
	public void rellenarActividadPasada(){
		limpiarLienzo();
		if(clase!=null)
			clase.destructorControlador();
		clase=null;
		// With no past screen, nothing is loaded, but the previous controller has already been
		// destroyed and the canvas emptied.
		if(actividadPasada!=null && !actividadPasada.equals("")){
			String nombreClase=actividadPasada;
			// Assumes inicializar has already created the interpreter.
			interprete.cargarComponentes(actividadPasada);
			char letra=nombreClase.charAt(0);
			nombreClase=RUTAFICHEROSJAVA+Character.toUpperCase(letra)+nombreClase.substring(1,nombreClase.length());
			try {
				clase=(ControladorPantalla)Class.forName(nombreClase).newInstance();
				clase.inicializar(this);
				clase.lanzamiento();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				Log.d("Controlador","No existe una clase controladora para la pantalla "+nombreClase);
			}
		}
	}	

	/** Método que repite el evento de una pulsación a la ventana encargada (lógicamente) 
	 * @param tipo
	 * @param elemento */
	public boolean llamada(int tipo,String elemento){
		// Returns false when no controller is loaded; PantallaMapa passes this result on as
		// isRouteDisplayed.
		boolean libre;
		Log.d("Operar", "Elemento presionado: "+elemento);
		if(clase!=null)
			libre=clase.operar(tipo,elemento);
		else
			libre=false;
		return libre;
	}

	/** Metodo que repite el evento de volver a la aplicación
	 * @param requestCode
	 * @param resultCode
	 * @param intent */
	public void onActivityResult(int requestCode,int resultCode,Intent intent){
		if(clase!=null)
			clase.onActivityResult(requestCode, resultCode, intent);
	}

	/** Metodo que repite el evento de enfocar la aplicación */
	public void onResume(){
		if(clase!=null)
			clase.onResume();
	}

	/** Método que repite el evento de cosntruir la aplicación */
	public void onCreate(){
		if(clase!=null)
			clase.onCreate();
	}

	/** Metódo encargado de actualizar la configuración del dispositivo de cara a las siguientes vistas
	 * en la aplicación. El objetivo es actualizar el idioma a utilizar para que las siguientes
	 * vistas tengan su correspondiente idioma */
	public void actualizarConfiguracion(){ 
		Log.d("Configuracion","Configuracion cargada a:"+localidad);
		Locale nuevaConfig;
		nuevaConfig=new Locale(localidad);
		// Resources looked up after updateConfiguration use the new locale; views already built
		// keep their text.
		actividad.getResources().getConfiguration().locale=nuevaConfig;
		actividad.getResources().updateConfiguration(actividad.getResources().getConfiguration(), actividad.getResources().getDisplayMetrics());
	}	

	/** Metódo que cambiara la localidad del sistema a la pasada como parámetro por el usuario
	 * @param localidadParam */
	public void CambiarLocalidad(String localidadParam){
		Locale nuevaConfig;
		nuevaConfig=new Locale(localidadParam);
		// Stored so that actualizarConfiguracion reapplies it whenever a screen is recreated in
		// SPINNER state.
		localidad=localidadParam;
		actividad.getResources().getConfiguration().locale=nuevaConfig;
		actividad.getResources().updateConfiguration(actividad.getResources().getConfiguration(), actividad.getResources().getDisplayMetrics());
	}

	/** Método que devuelve el mapa con los elementos que constituyen la pantalla
	 * @return mapaElementos */
	public HashMap<String, View> getMapaElementos(){
		// Returns the live map, so controllers read and write it directly.
		return mapaElementos;
	}

	/** Método que devuelve la actividad sobre la que se aplica los cambios sobre la presentación de las
	 * vistas (actividad)
	 * @return actividad */
	public Activity getActividad(){
		return actividad;
	}

	/** Metódo que sirve para modificar la actividad sobre la que se aplica el control de la aplicación
	 * @param act */
	public void setActividad(Activity act){
		actividad=act;
	}

	/** Metódo que devuelve el intérprete con el que se pueden crear los distintos componentes gráficos
	 * de la ventana
	 * @return interprete */
	public Interprete getInterprete(){
		return interprete;
	}

	/** Método con el que se devuelve el layout con todos los elementos añadidos de manera que es el 
	 * que se pinta o modifica directamente, aplicándose su contenido sobre el aspecto propio de la
	 * pantalla del dispositivo
	 * @return ventana */
	public ViewGroup getVentana(){
		return ventana;
	}

	/** Metódo que devuelve la capa que se trata de la parte transparente de la pantalla que va por
	 * encima de la ventana (layout) y es capaz de mostrar capas transparentes como el mapa
	 * @return lienzo */
	public Capa getLienzo(){
		// Bound to whichever activity is set when first requested, so setActividad must run before
		// this.
		if(lienzo==null){
			lienzo=new Capa(actividad);
		}
		return lienzo;
	}

	/** Con este método se asigna la ventana actual que se muestra al usuario (objeto modificable y
	 * capaz de combinar con la capa transparente
	 * @param nuevaVentana */
	public void setVentana(ViewGroup nuevaVentana){
		ventana=nuevaVentana;
	}

	/** Metódo que devuelve la instancia del controlador
	 * @return instance */
	public static Controlador getInstance(){
		// Lazy and unsynchronized. The instance lasts for the process unless the exit branch in
		// rellenarActividadNueva nulls it.
		if(instance==null)
			instance=new Controlador();
		return instance;
	}


}
