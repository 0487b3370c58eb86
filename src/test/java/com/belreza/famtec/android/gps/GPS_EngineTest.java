/*
 * Tests GPS_Engine against Robolectric's shadow LocationManager. Fixes either reach a callback
 * method given by name, or unblock GetLocation, which waits on semaforoPosicion until a fix
 * arrives or its dialog is cancelled. Because GetLocation blocks the test thread, enOtroHilo sends
 * fixes and cancels from a background thread once the engine has registered a listener. The
 * network provider is enabled for every test, and each test disables providers as it needs.
 */
package com.belreza.famtec.android.gps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GPS_EngineTest {

	private Activity act;
	private LocationManager lm;
	/**
	 * Set by posicion on each delivery; null means nothing arrived since it was last cleared.
	 */
	private GeoPosition recibida;

	/** El método al que el motor entrega cada posición */
	public void posicion(GeoPosition geo) {
		recibida = geo;
	}

	@Before
	public void antes() {
		act = Robolectric.buildActivity(Activity.class).setup().get();
		lm = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	private static Location fix(String proveedor, double lat, double lon) {
		Location l = new Location(proveedor);
		l.setLatitude(lat);
		l.setLongitude(lon);
		return l;
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Desde otro hilo mientras GetLocation espera: manda los fixes o, sin ellos, cancela la búsqueda */
	private void enOtroHilo(Location... l) {
		enOtroHilo(0, l);
	}

	/** Tras ms, y cancela también la búsqueda que siga abierta 2 s después de los fixes */
	private void enOtroHilo(long ms, Location... l) {
		new Thread(() -> {
			// Waits up to 200 × 25 ms = 5 s for a registered listener, because a location
			// simulated before then would reach no one.
			for (int i = 0; i < 200 && shadowOf(lm).getLocationUpdateListeners().isEmpty(); i++)
				dormir(25);
			dormir(ms);
			for (Location f : l)
				shadowOf(lm).simulateLocation(f);
			// With fixes, 2 s are left for them to be processed before an open dialog is
			// cancelled; without fixes it is cancelled at once, which ends GetLocation with no
			// location.
			if (l.length > 0)
				dormir(2000);
			if (ShadowDialog.getLatestDialog().isShowing())
				ShadowDialog.getLatestDialog().cancel();
		}).start();
	}

	private static void dormir(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	@Test
	public void fixEnElCallback() {
		GPS_Engine gps = new GPS_Engine(act);
		gps.Init_GPS();
		assertEquals(GPS_Engine.STATUS_GPS_RUNNING, gps.getStatus());
		gps.set_callback(this, "posicion");
		shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, 40.4168, -3.7038));
		// The callback is posted to the main looper, so it runs only when the looper idles.
		idle();
		assertEquals(40.4168, recibida.m_latitud, 1e-9);
		assertEquals(-3.7038, recibida.m_longitud, 1e-9);
		assertEquals(GeoPosition.GPS_OK, recibida.m_estado);
		// Parado, deja de escuchar
		gps.stop_GPS();
		idle();
		assertEquals(GPS_Engine.STATUS_GPS_PAUSE, gps.getStatus());
		recibida = null;
		// After stop_GPS this fix must not reach the callback.
		shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, 41.0, -3.0));
		idle();
		assertNull(recibida);
	}

	@Test
	public void getLocationEsperaAlFixOALaCancelacion() throws Exception {
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		GPS_Engine gps = new GPS_Engine(act);
		gps.Init_GPS();
		assertEquals(GPS_Engine.STATUS_GPS_OFF, gps.getStatus());
		// Búsqueda cancelada sin ningún fix
		GeoPosition geo = new GeoPosition();
		enOtroHilo();
		// No fixes are sent, so the helper's cancel is what ends the wait.
		assertEquals(GeoPosition.GPS_NO_LOCATION, gps.GetLocation(geo));
		idle();
		// Con la red
		enOtroHilo(fix(LocationManager.NETWORK_PROVIDER, 41.3874, 2.1686));
		assertEquals(GeoPosition.GPS_OK, gps.GetLocation(geo));
		assertEquals(41.3874, geo.m_latitud, 1e-9);
		assertEquals(2.1686, geo.m_longitud, 1e-9);
		// El diálogo se cierra en el hilo que lo abrió
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		// Waits at most 2 s for the dialog to close, without asserting on it.
		for (int i = 0; i < 200 && d.isShowing(); i++)
			Thread.sleep(10);
	}

	@Test
	public void sinProveedoresNoEspera() {
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		GPS_Engine gps = new GPS_Engine(act);
		gps.Init_GPS();
		// No listener ever registers, so the helper waits 5 s plus 3 s before cancelling; a return
		// under 2 s shows GetLocation did not wait for that cancel.
		enOtroHilo(3000);
		long inicio = System.currentTimeMillis();
		assertEquals(GeoPosition.GPS_NO_LOCATION, gps.GetLocation(new GeoPosition()));
		assertTrue(System.currentTimeMillis() - inicio < 2000);
		idle();
	}

	@Test
	public void cadaBusquedaEsperaSuFixDelGpsYTermina() throws Exception {
		// Threads alive before the test, so the threads it starts can be found and joined at the
		// end.
		Set<Thread> antes = Thread.getAllStackTraces().keySet();
		GPS_Engine gps = new GPS_Engine(act);
		gps.Init_GPS();
		GeoPosition geo = new GeoPosition();
		// Dos fixes, de la red y del GPS, antes de que se paren las actualizaciones
		enOtroHilo(fix(LocationManager.NETWORK_PROVIDER, 40.4168, -3.7038), fix(LocationManager.GPS_PROVIDER, 40.4168, -3.7038));
		assertEquals(GeoPosition.GPS_OK, gps.GetLocation(geo));
		idle();
		// El segundo fix también llega y deja un permiso de más
		for (int i = 0; i < 200 && gps.semaforoPosicion.availablePermits() == 0; i++)
			Thread.sleep(10);
		// La segunda búsqueda escucha otra vez al GPS y espera a su fix
		enOtroHilo(300, fix(LocationManager.GPS_PROVIDER, 41.3874, 2.1686));
		assertEquals(GeoPosition.GPS_OK, gps.GetLocation(geo));
		assertEquals(41.3874, geo.m_latitud, 1e-9);
		idle();
		// Every thread started during the test must end within 5 s each.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!antes.contains(t)) {
				t.join(5000);
				assertFalse(t.getName(), t.isAlive());
			}
	}
}
