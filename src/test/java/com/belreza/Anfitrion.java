/*
 * Drives the app inside Robolectric as a test host. The constructor resets the app's static state
 * and fakes the phone: permissions, IMEI, location providers, battery, media playback and a
 * printer directory. lanzar starts the launcher activity. esperar advances the main looper in step
 * with real time and creates each activity the app starts, so actual always points at the latest
 * screen. Tests then read the loaded screen and its views, press buttons, rows and dialog buttons,
 * and inspect the requests that ServidorServicios recorded. Each test must end with cerrar, so
 * timers, background tasks and the server do not carry over.
 */
package com.belreza;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belreza.auxiliar.Global;
import com.belreza.controlador.GestorErrores;
import com.belreza.datas.Servicio;
import com.belreza.famtec.android.kernel.Controlador;
import com.belreza.famtec.android.kernel.ControladorPantalla;
import com.belreza.ws.ConexionServicios;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import servicioweb.ServidorServicios;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Hace de anfitrión Android para la app bajo Robolectric: lanza la actividad de arranque del
 * manifiesto, crea cada actividad que la app inicia, hace correr el hilo principal y deja ver la
 * pantalla cargada, sus vistas por clave y los diálogos.
 */
public class Anfitrion {

	public static final String IMEI_CONOCIDO = "000000000000000";

	// Puerto del servicio web de pruebas: el que da el texto url_entorno1, salvo que la propiedad
	// servicio.puerto dé otro
	public static final int PUERTO = Integer.getInteger("servicio.puerto", 8085);

	/**
	 * Replaced by crear each time a new activity is built; esperar reads the intents this activity
	 * started.
	 */
	public Activity actual;
	public ServidorServicios servidor;
	/**
	 * Time the main looper was last advanced. esperar idles it for the real time elapsed since
	 * then, so delayed messages fall due as they would on a device.
	 */
	private long ultimoPaso = System.currentTimeMillis();
	// Hilo de las tareas en segundo plano (la pasada del listado) de esta prueba
	private ExecutorService tareas = Executors.newSingleThreadExecutor();
	/**
	 * Name of every screen loaded, in order, without the Inicio activity, so a test can check the
	 * path the app took.
	 */
	public List<String> pantallas = new ArrayList<String>();
	/**
	 * When true, crear prints each new screen's name and visible texts to standard output.
	 */
	public boolean trazar = false;

	/** Deja el proceso como recién arrancado: las clases estáticas de la app vuelven a su estado
	 * inicial, el teléfono tiene el IMEI dado y la red como proveedor de localización */
	public Anfitrion(String imei) {
		// Runs first, so a timer or singleton left by an earlier test in the same JVM is gone
		// before the app starts.
		reiniciarEstado();
		Application app = RuntimeEnvironment.getApplication();
		// Granted up front, so the IMEI and location calls do not fail on missing permissions.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId(imei);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLocationEnabled(true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// El estado de la batería que el dispositivo tiene siempre anunciado
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS,
				BatteryManager.BATTERY_STATUS_DISCHARGING).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
		// Background tasks run on this single thread, so the list pass really runs alongside the
		// test and cerrar can wait for it to finish.
		ShadowPausedAsyncTask.overrideExecutor(tareas);
		// El sonido de aviso de un servicio nuevo
		ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(100, 0));
		System.setProperty("zebra.dir", new File(app.getFilesDir(), "zebra").getAbsolutePath());
	}

	public static void reiniciarEstado() {
		// The old timer is cancelled, not just replaced, so its scheduled list task stops too.
		Global.timer.cancel();
		Global.timer = new Timer();
		Global.refreshList = false;
		Global.retornoInicio = false;
		Global.serverAvailable = false;
		Global.logoChanged = false;
		Global.serviceExecuted = false;
		Global.alertShown = false;
		// These values mirror the initial values declared in Global, so the two must change
		// together.
		Global.INTERVALOSERVICIO = 60000;
		Global.direccionMAC = "";
		Global.ultimoCodigo = "";
		Global.qrSolicitado = -1;
		Global.bitmapActual = null;
		// A null URL lets Global.setEntorno pick the environment URL again.
		ConexionServicios.URL = null;
		GestorErrores.instance = null;
		// Private static fields are set by reflection; if one is renamed, campo throws and the
		// test fails at setup.
		campo(Global.class, "instance", null);
		campo(Controlador.class, "instance", null);
		campo(Controlador.class, "primeraActividad", true);
		campo(Controlador.class, "actividadACargar", "");
		campo(Controlador.class, "actividadPasada", "");
	}

	/**
	 * Works only for static fields, because set gets a null target; any reflection error is
	 * rethrown as an unchecked exception.
	 */
	private static void campo(Class<?> clase, String nombre, Object valor) {
		try {
			Field f = clase.getDeclaredField(nombre);
			f.setAccessible(true);
			f.set(null, valor);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Arranca el servicio web de pruebas con los datos de stubs/datos */
	public ServidorServicios conServidor() throws Exception {
		// The data file path is relative to the working directory of the test run.
		servidor = ServidorServicios.iniciar(PUERTO, new File("stubs/datos/servicios.xml"));
		// With the default port, the app takes the URL from url_entorno1; any other port needs the
		// URL set here, before the app reads it.
		if (PUERTO != 8085)
			ConexionServicios.URL = "http://127.0.0.1:" + PUERTO + "/Servicios.asmx";
		return servidor;
	}

	/** Para el temporizador del listado y la pasada en marcha, el pulso de la pantalla actual y
	 * el servicio web, para que nada de esta prueba siga en la siguiente */
	public void cerrar() throws Exception {
		// Order matters: stop scheduling passes, let the running pass finish (up to 30 s), stop
		// the current screen, then stop the server that the pass may still be calling.
		Global.timer.cancel();
		tareas.shutdown();
		tareas.awaitTermination(30, TimeUnit.SECONDS);
		// Private field of Controlador holding the current screen controller; it is null when no
		// screen was loaded.
		Field clase = Controlador.class.getDeclaredField("clase");
		clase.setAccessible(true);
		if (clase.get(Controlador.getInstance()) != null)
			((ControladorPantalla) clase.get(Controlador.getInstance())).destructorControlador();
		if (servidor != null)
			servidor.stop();
	}

	/** Lanza la actividad que el manifiesto marca como de arranque */
	public Activity lanzar() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// Without a launcher activity in the manifest, ri is null and the next line throws.
		ResolveInfo ri = app.getPackageManager().resolveActivity(i, 0);
		i.setClassName(app, ri.activityInfo.name);
		crear(i);
		// Even with 0 ms, esperar runs one looper step, so activities started during launch are
		// created as well.
		esperar(0);
		return actual;
	}

	private void crear(Intent intent) throws Exception {
		// Class.forName fails if the class is not on this test's classpath.
		Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup runs the activity through create, start, resume and visible, so the screen is laid
		// out before tests read it.
		actual = Robolectric.buildActivity(clase, intent).setup().get();
		if (!(actual instanceof com.belreza.famtec.android.kernel.Inicio)) {
			pantallas.add(pantalla());
			if (trazar)
				System.out.println("== " + pantalla() + " ==\n" + textos());
		}
	}

	/** Hace correr el hilo principal durante ms milisegundos (al menos una vez), creando cada
	 * actividad que la app inicia */
	public void esperar(long ms) throws Exception {
		// The loop body always runs at least once, so esperar(0) is exactly one step.
		long fin = System.currentTimeMillis() + ms;
		do {
			// El reloj del hilo principal avanza con el tiempo real, y corren los mensajes diferidos
			long ahora = System.currentTimeMillis();
			// On the first call this covers all the time since the Anfitrion was built.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ahora - ultimoPaso));
			ultimoPaso = ahora;
			Intent siguiente = shadowOf(actual).getNextStartedActivity();
			while (siguiente != null) {
				// An intent with no component or for another package, such as the email chooser
				// from Identificacion, ends the wait at once and leaves actual on the current
				// screen.
				if (siguiente.getComponent() == null || !siguiente.getComponent().getPackageName().equals(actual.getPackageName()))
					return;
				crear(siguiente);
				// Idles so the new activity's posted work runs before checking for the next
				// intent, which that work may have started.
				shadowOf(Looper.getMainLooper()).idle();
				siguiente = shadowOf(actual).getNextStartedActivity();
			}
			// Sleeps in 20 ms steps, so the real clock, and with it the looper, moves on.
			if (System.currentTimeMillis() < fin)
				Thread.sleep(20);
		} while (System.currentTimeMillis() < fin);
	}

	/** Espera hasta que la pantalla dada esté cargada, o hasta ms milisegundos */
	public boolean esperarPantalla(String nombre, long ms) throws Exception {
		// Checks every 50 ms; the comparison ignores case, so "Mensajes" matches "mensajes".
		long fin = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < fin) {
			esperar(50);
			if (pantalla().equalsIgnoreCase(nombre))
				return true;
		}
		// One last check after the deadline, so a screen that loaded during the final step still
		// counts.
		return pantalla().equalsIgnoreCase(nombre);
	}

	/** Espera hasta que los textos visibles contengan el dado, o hasta ms milisegundos */
	public boolean esperarTexto(String texto, long ms) throws Exception {
		long fin = System.currentTimeMillis() + ms;
		// The check includes the texts of an open dialog, because textos adds them.
		while (!textos().contains(texto) && System.currentTimeMillis() < fin)
			esperar(50);
		return textos().contains(texto);
	}

	/** Nombre de la pantalla que el intérprete ha cargado la última vez */
	public static String pantalla() {
		try {
			// Read by reflection from a private static field of Controlador, so the result is the
			// screen name, not the Activity class.
			Field f = Controlador.class.getDeclaredField("actividadACargar");
			f.setAccessible(true);
			return (String) f.get(null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static View vista(String clave) {
		// Null when the current screen has no view with that key; pulsar and tocarFila then throw
		// NullPointerException.
		return Controlador.getInstance().getMapaElementos().get(clave);
	}

	/** Pulsa la fila i de la lista de la pantalla y deja correr el hilo principal */
	public void fila(int i) throws Exception {
		tocarFila(i);
		esperar(0);
	}

	/** Pulsa la fila i de la lista de la pantalla sin dejar correr el hilo principal */
	public static void tocarFila(int i) {
		ListView lista = (ListView) vista("lista");
		// The adapter builds the row view with no view to reuse, and i is also passed as the row
		// id.
		lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, i);
	}

	/** La última petición de la operación que ha recibido el servicio web de pruebas */
	public Map<String, String> ultima(String operacion) {
		List<Map<String, String>> l = servidor.getPeticiones(operacion);
		// Fails the test, with the operation name as its message, when the server received no such
		// request.
		assertTrue(operacion, l.size() > 0);
		return l.get(l.size() - 1);
	}

	/** El servicio del teléfono con ese id, o null */
	public static Servicio servicio(String id) {
		// Throws if Global has no service list yet.
		for (Servicio s : Global.getInstance().servicios)
			if (s.idServicio.equals(id))
				return s;
		return null;
	}

	public void pulsar(String clave) throws Exception {
		vista(clave).performClick();
		esperar(0);
	}

	public void atras() throws Exception {
		// Goes through the activity's own back handling, as the device back key would.
		actual.onBackPressed();
		esperar(0);
	}

	/** El diálogo más reciente que sigue abierto, o null */
	public static AlertDialog dialogo() {
		List<Dialog> mostrados = ShadowDialog.getShownDialogs();
		// Walks from newest to oldest, skipping dialogs that are closed or are not AlertDialogs.
		for (int i = mostrados.size() - 1; i >= 0; i--)
			if (mostrados.get(i) instanceof AlertDialog && mostrados.get(i).isShowing())
				return (AlertDialog) mostrados.get(i);
		return null;
	}

	/** Pulsa el botón (AlertDialog.BUTTON_POSITIVE, ...) del diálogo abierto */
	public void responder(int boton) throws Exception {
		// Throws if no dialog is open or if the dialog has no such button.
		dialogo().getButton(boton).performClick();
		esperar(0);
	}

	/** Textos visibles de la pantalla actual, uno por línea */
	public String textos() {
		StringBuilder sb = new StringBuilder();
		recogerTextos(actual.getWindow().getDecorView(), sb);
		AlertDialog d = dialogo();
		// Dialog texts come after a "[dialogo]" line, so tests can tell them apart from the
		// screen's texts.
		if (d != null)
			recogerTextos(d.getWindow().getDecorView(), sb.append("[dialogo]\n"));
		return sb.toString();
	}

	private static void recogerTextos(View v, StringBuilder sb) {
		// A hidden view hides its whole subtree, so nothing under it is collected.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Empty texts are skipped; for example, a label "Orden" next to an empty field gives only
		// "Orden\n".
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				recogerTextos(((ViewGroup) v).getChildAt(i), sb);
	}

	/** Guarda una imagen PNG de la pantalla actual */
	public void captura(File fichero) throws Exception {
		View raiz = actual.getWindow().getDecorView();
		// Each side is at least 1 because createBitmap rejects 0, which a view that was never laid
		// out reports.
		Bitmap b = Bitmap.createBitmap(Math.max(raiz.getWidth(), 1), Math.max(raiz.getHeight(), 1), Bitmap.Config.ARGB_8888);
		raiz.draw(new Canvas(b));
		FileOutputStream salida = new FileOutputStream(fichero);
		b.compress(Bitmap.CompressFormat.PNG, 100, salida);
		salida.close();
	}
}
