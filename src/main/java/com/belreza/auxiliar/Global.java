/*
 * Process-wide state shared by the screens, the list timer task and the web service layer. The
 * static fields are flags and values that the list pass and whichever screen is active read and
 * clear directly. The instance fields are reached through getInstance and hold the terminal's
 * services, GPS data and values that one screen leaves for the next. The test host resets all of
 * these between runs by assignment and reflection.
 */
package com.belreza.auxiliar;

import android.graphics.Bitmap;
import android.location.LocationListener;
import android.location.LocationManager;

import com.belreza.datas.Servicio;
import com.belreza.famtec.android.kernel.ControladorPantalla;
import com.belreza.ws.ConexionServicios;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Datos compartidos por todas las pantallas: el temporizador del listado, los avisos entre el
 * listado y las pantallas, la configuración leída de settings.dat y los servicios del terminal.
 */
public class Global {

	/**
	 * Created lazily by getInstance; the test host sets it back to null by reflection so that the
	 * next getInstance starts from an empty object.
	 */
	private static Global instance;

	// Temporizador de la tarea del listado; las pantallas lo cancelan y lo vuelven a crear
	public static Timer timer = new Timer();
	/**
	 * A screen's pulso reads and clears this; when retornoInicio is also set, the screen jumps to
	 * "inicio" (see Incidencia.pulso).
	 */
	public static boolean refreshList = false;
	public static boolean retornoInicio = false;
	public static boolean serverAvailable = false;
	/**
	 * Together with serverAvailable, this decides which header image a screen's pulso shows.
	 */
	public static boolean logoChanged = false;
	public static boolean serviceExecuted = false;
	/**
	 * True while a TareaListado alert is open; the alert's accept button sets it back to false.
	 */
	public static boolean alertShown = false;
	// Milisegundos entre dos pasadas del listado
	public static int INTERVALOSERVICIO = 60000;
	public static String direccionMAC = "";
	public static String ultimoCodigo = "";
	public static String version = "";
	public static int qrSolicitado = -1;
	public static Bitmap bitmapActual = null;
	// Entorno de HockeyApp (avisos de fallos y actualizaciones): sólo se guarda
	public static int entornoHockey = 0;

	public String IMEI;
	public ArrayList<Servicio> servicios = null;
	public Servicio servicioActualEncurso = null;
	public Servicio servicioSeleccionado = null;
	// Satélites, latitud, longitud, velocidad, altitud y hora del último fijo
	public String[] datosGPS = {"0", "", "", "0", "0", ""};
	public LocationManager manager;
	public LocationListener locationListener;
	public String modoLocalizacion = "";
	public boolean servicioListadoIniciado = false;
	public boolean completarModificado = false;
	public boolean desdeMensaje = false;
	public boolean modificacionincidencia = false;
	public boolean incidenciaotros = false;
	/**
	 * Value that one screen leaves for the next: Incidencia stores the incident type here before
	 * it opens "incidenciademora".
	 */
	public int parametroInt;
	public String parametroString;

	private Global() {
	}

	/**
	 * Returns the same object on every call until the field is reset; the first call creates it.
	 */
	public static Global getInstance() {
		if (instance == null)
			instance = new Global();
		return instance;
	}

	/** Toma la dirección de los servicios web del entorno dado (texto url_entorno<n>) cuando
	 * settings.dat no ha dado ninguna */
	public static void setEntorno(int entorno) {
		// A URL that is already set wins over the environment string, for example the one the test
		// host sets when it uses a port other than 8085.
		if (ConexionServicios.URL == null || ConexionServicios.URL.equals("")) {
			android.app.Activity actividad = ControladorPantalla.getActividad();
			// For entorno 1 this looks up url_entorno1. If no such string exists, getIdentifier
			// returns 0 and getString throws Resources.NotFoundException.
			int id = actividad.getResources().getIdentifier("url_entorno" + entorno, "string", actividad.getPackageName());
			ConexionServicios.URL = actividad.getString(id);
		}
	}

	public static void setEntornoHockey(int entorno) {
		entornoHockey = entorno;
	}
}
