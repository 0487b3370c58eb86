/*
 * Covers launch from the splash screen. A known terminal reaches inicio with its services: the
 * attachment is downloaded, the depot QR image is written, and a location update is sent in a
 * later listing. A disabled network location provider prompts for settings and registers a
 * listener after returning. An unknown terminal goes to identification and builds a mail intent.
 * An unreachable server shows an error and exits. intentaSalir installs a SecurityManager that
 * turns System.exit into an exception, so the exit can be detected without stopping the JVM.
 */
package com.belreza.auxiliar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.belreza.Anfitrion;
import com.belreza.datas.Servicio;
import com.belreza.portic.R;
import com.belreza.ws.ConexionServicios;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * El arranque desde el lanzador: terminal conocido hasta inicio con sus servicios, terminal
 * desconocido hasta la identificacion y su correo, y servidor que no responde.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	private static final String IMEI_DESCONOCIDO = "359881234567890";

	private Anfitrion a;

	@After
	public void cerrar() throws Exception {
		// There is no null check, so each test assigns a before anything can fail.
		a.cerrar();
	}

	@Test
	public void unTerminalConocidoLlegaAInicioConSusServicios() throws Exception {
		a = new Anfitrion(Anfitrion.IMEI_CONOCIDO);
		// A 1 s interval makes the listing repeat quickly enough for the position to show up
		// within the 10 s polling loop.
		Global.INTERVALOSERVICIO = 1000;
		a.conServidor();
		a.lanzar();
		assertTrue(a.esperarPantalla("inicio", 20000));

		Global global = Global.getInstance();
		List<String> ids = new ArrayList<String>();
		for (Servicio s : global.servicios)
			ids.add(s.idServicio + "/" + s.situacion);
		// Each entry is id/situation, in list order.
		assertEquals("[24061401/10, 24061402/20, 24061403/30]", ids.toString());
		// El adjunto se descarga, el QR del depot se genera y el servicio en curso da la orden
		byte[] jpg = Files.readAllBytes(new File("stubs/datos/albaran_24061402.jpg").toPath());
		// Whitespace is removed before comparing, so line breaks in the stored Base64 do not
		// matter. The expected value is the file under stubs/datos.
		assertEquals(Base64.getEncoder().encodeToString(jpg), global.servicios.get(1).documentos.get(0).contenido.replaceAll("\\s", ""));
		assertTrue(new File(a.actual.getDir("Portic", 0), "qr_DVQ01.png").exists());
		assertEquals("OT-2024-018702", ((TextView) Anfitrion.vista("orden")).getText().toString());
		// Status lleva la version de la app
		assertTrue(a.servidor.getPeticiones("Status").get(0).get("DesStatus").startsWith("Ver:v1.0;"));

		// Una posicion del proveedor elegido (red) viaja en la siguiente pasada del listado
		Location posicion = new Location(LocationManager.NETWORK_PROVIDER);
		posicion.setLatitude(39.4561);
		posicion.setLongitude(-0.3545);
		posicion.setTime(System.currentTimeMillis());
		Bundle extras = new Bundle();
		extras.putInt("satellites", 7);
		posicion.setExtras(extras);
		shadowOf((LocationManager) a.actual.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(posicion);
		long fin = System.currentTimeMillis() + 10000;
		Map<String, String> ultima = null;
		// The loop polls every 100 ms, for up to 10 s, until the newest listing request carries
		// the simulated latitude.
		while (System.currentTimeMillis() < fin && (ultima == null || !"39.4561".equals(ultima.get("Latitud")))) {
			a.esperar(100);
			List<Map<String, String>> l = a.servidor.getPeticiones("MsgServiciosPtesGps2");
			ultima = l.get(l.size() - 1);
		}
		assertEquals("39.4561", ultima.get("Latitud"));
		// The satellite count comes from the Location's "satellites" extra, set to 7 above.
		assertEquals("7", ultima.get("Satelites"));
		// All service ids travel in one field, joined with '|'.
		assertEquals("24061401|24061402|24061403", ultima.get("IdServicio"));
	}

	@Test
	public void conLaRedApagadaLaActivaEnAjustesYLaUsa() throws Exception {
		a = new Anfitrion(Anfitrion.IMEI_CONOCIDO);
		a.conServidor();
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Disabling the network provider before launch makes the app show the alertnoDatos prompt.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		a.lanzar();
		assertTrue(a.textos().contains(a.actual.getString(R.string.alertnoDatos)));
		a.responder(AlertDialog.BUTTON_POSITIVE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// The settings screen returns RESULT_CANCELED, yet exactly one listener on the network
		// provider is expected right after.
		shadowOf(a.actual).receiveResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), Activity.RESULT_CANCELED, null);
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
		assertTrue(a.esperarPantalla("inicio", 20000));
		// Una posicion de la red sin extras no tiene satelites
		shadowOf(lm).simulateLocation(new Location(LocationManager.NETWORK_PROVIDER));
		a.esperar(0);
		// A network Location with no extras gives "0" satellites in datosGPS[0].
		assertEquals("0", Global.getInstance().datosGPS[0]);
		assertEquals("0.0", Global.getInstance().datosGPS[1]);
	}

	@Test
	public void unTerminalDesconocidoSeIdentificaPorCorreo() throws Exception {
		a = new Anfitrion(IMEI_DESCONOCIDO);
		a.conServidor();
		a.lanzar();
		assertTrue(a.esperarPantalla("Identificacion", 10000));

		// Sin los datos del conductor no se envia nada
		Anfitrion.vista("enviar").performClick();
		a.esperar(0);
		assertTrue(a.textos().contains(a.actual.getString(R.string.err_identificacion)));
		assertNull(shadowOf(a.actual).getNextStartedActivity());
		a.responder(AlertDialog.BUTTON_POSITIVE);

		((EditText) Anfitrion.vista("matricula")).setText("7305 HJN");
		((EditText) Anfitrion.vista("nombre")).setText("Amparo Císcar Bou");
		((EditText) Anfitrion.vista("dni")).setText("20481937M");
		((EditText) Anfitrion.vista("empresa")).setText("Transportes Ribera S.L.");
		Anfitrion.vista("enviar").performClick();
		// The mail is wrapped in a chooser. Each line of the body, including IMEI, brand, model
		// and Android release, must end with "\n".
		Intent selector = shadowOf(a.actual).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
		assertEquals(a.actual.getString(R.string.seleccion_email), selector.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent correo = selector.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, correo.getAction());
		assertEquals(a.actual.getString(R.string.asunto_email), correo.getStringExtra(Intent.EXTRA_SUBJECT));
		String cuerpo = correo.getStringExtra(Intent.EXTRA_TEXT);
		for (String linea : new String[] { "Matrícula: 7305 HJN", "Nombre: Amparo Císcar Bou", "DNI: 20481937M",
				"Empresa: Transportes Ribera S.L.", "IMEI: " + IMEI_DESCONOCIDO, "Marca: " + Build.BRAND, "Modelo: " + Build.MODEL,
				"Versión de Android: " + Build.VERSION.RELEASE })
			assertTrue(linea, cuerpo.contains(linea + "\n"));

		// En el siguiente arranque se pregunta si enviarla de nuevo; Sí vuelve a la identificacion
		a.cerrar();
		a = new Anfitrion(IMEI_DESCONOCIDO);
		a.conServidor();
		a.lanzar();
		assertTrue(a.textos().contains(a.actual.getString(R.string.err_email)));
		a.responder(AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.esperarPantalla("Identificacion", 5000));
	}

	@Test
	public void sinRespuestaDelServidorAvisaYSale() throws Exception {
		a = new Anfitrion(Anfitrion.IMEI_CONOCIDO);
		// Nadie escucha en el puerto de pruebas
		ConexionServicios.URL = "http://127.0.0.1:" + Anfitrion.PUERTO + "/Servicios.asmx";
		a.lanzar();
		assertEquals("splash", Anfitrion.pantalla());
		assertTrue(a.textos().contains(a.actual.getString(R.string.err_no_conexion)));
		// The listing never starts when the server cannot be reached.
		assertFalse(Global.getInstance().servicioListadoIniciado);
		assertTrue(intentaSalir(() -> {
			a.responder(AlertDialog.BUTTON_POSITIVE);
			return null;
		}));
	}

	/** Corre la accion con System.exit bloqueado y dice si la app intento salir */
	static boolean intentaSalir(Callable<Void> accion) throws Exception {
		// checkPermission is overridden to allow everything else, so only an exit is refused.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permiso) {
			}

			@Override
			public void checkExit(int estado) {
				// The message carries the exit status so the catch below can match an exit with
				// status 0.
				throw new SecurityException("System.exit(" + estado + ")");
			}
		});
		try {
			accion.call();
			return false;
		} catch (Exception t) {
			// The SecurityException may arrive wrapped in other exceptions, so the cause chain is
			// walked. Any other failure, including an exit with a non-zero status, is rethrown.
			for (Throwable c = t; c != null; c = c.getCause())
				if ("System.exit(0)".equals(c.getMessage()))
					return true;
			throw t;
		} finally {
			// The manager is removed in every case, so later tests run without it.
			System.setSecurityManager(null);
		}
	}
}
