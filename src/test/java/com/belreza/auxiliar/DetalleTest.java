/*
 * Tests the services list and the detail screen against the test web service. Each test writes a
 * settings file, starts the server and may change a service's fields there. It then launches the
 * app, waits for the first listing and opens the list from the menu. Detail buttons are pressed as
 * on a device. Results are checked against the last request of each kind the server received, the
 * server's stored fields, and the app's Global state and current screen. The situation of the
 * three services decides which buttons appear and what they do.
 */
package com.belreza.auxiliar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belreza.Anfitrion;
import com.belreza.datas.Servicio;
import com.belreza.famtec.android.kernel.Controlador;
import com.belreza.portic.R;
import com.belreza.ws.ConexionServicios;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lista de servicios, detalle de un servicio con sus acciones y documentos adjuntos, desde el
 * menú de inicio y contra el servicio web de pruebas.
 */
@RunWith(RobolectricTestRunner.class)
public class DetalleTest {

	/**
	 * Printer address written into the settings. It also names the file where printed output lands
	 * under zebra.dir.
	 */
	private static final String MAC = "AC:3F:A4:00:00:01";
	/**
	 * Order in which botones() reports the detail buttons; the expected lists in the tests follow
	 * it.
	 */
	private static final String[] BOTONES = { "botonIzq", "botonDer", "botonIzq2", "botonDer2", "botonCen", "docAdjuntos", "botonQr" };

	private Anfitrion a;

	@After
	public void cerrar() throws Exception {
		// a is set by preparar, which every test calls first.
		a.cerrar();
	}

	/** Deja settings.dat como lo dejaría una ejecución anterior (intervalo del listado en segundos
	 * e impresora) y arranca el servicio web de pruebas, que aún se puede cambiar antes de lanzar */
	private void preparar(String intervalo) throws Exception {
		a = new Anfitrion(Anfitrion.IMEI_CONOCIDO);
		// A bare Activity only supplies a Context for writeSettings before the app itself is
		// launched.
		Activity act = Robolectric.buildActivity(Activity.class).create().get();
		// The settings are the listing interval in seconds, then the printer address.
		Utils.writeSettings(act, new ArrayList<String>(Arrays.asList(intervalo, MAC)));
		a.conServidor();
	}

	/** Lanza la app y, tras el primer listado, abre los servicios desde el menú */
	private void lanzarHastaServicios() throws Exception {
		a.lanzar();
		assertTrue(a.esperarPantalla("inicio", 20000));
		// Waits up to 100 × 100 ms for the first listing to run, so the list holds services when
		// the first menu row is tapped.
		for (int i = 0; i < 100 && !Global.serviceExecuted; i++)
			a.esperar(100);
		a.fila(0);
		assertEquals("servicios", Anfitrion.pantalla());
	}

	private void abrir(String id) throws Exception {
		ListView l = (ListView) Anfitrion.vista("lista");
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (((Servicio) l.getAdapter().getItem(i)).idServicio.equals(id))
				a.fila(i);
		assertEquals("detalle", Anfitrion.pantalla());
		// Opening a row makes that exact object the selected service.
		assertSame(Anfitrion.servicio(id), Global.getInstance().servicioSeleccionado);
	}

	/** Texto de cada botón del detalle, o null si no se ve */
	private static List<String> botones() {
		List<String> l = new ArrayList<String>();
		for (String clave : BOTONES) {
			View v = Anfitrion.vista(clave);
			// A button that is not visible reads as null, so each expected list checks both
			// visibility and text.
			l.add(v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null);
		}
		return l;
	}

	@Test
	public void abreUnServicioDeLaListaYVuelve() throws Exception {
		preparar("60");
		lanzarHastaServicios();
		String textos = a.textos();
		assertTrue(textos, textos.contains("E.\nPendiente de confirmar\nCítricos del Júcar S.C.V."));
		assertTrue(textos, textos.contains("I.\nPendiente de ejecución\nPinturas y Barnices Turia S.A."));
		assertTrue(textos, textos.contains("E.\nEn curso\n"));
		// Una fila reutilizada para un servicio sin modificar pierde la marca del anterior
		ListView l = (ListView) Anfitrion.vista("lista");
		// The row is built while 24061401 is marked modified, and the flag is reset before the
		// checks. The same view, passed back as convertView for position 1, must then show no
		// mark.
		Anfitrion.servicio("24061401").modificado = "S";
		View fila = l.getAdapter().getView(0, null, l);
		Anfitrion.servicio("24061401").modificado = "N";
		assertEquals("S", ((TextView) fila.findViewById(R.id.modificado)).getText().toString());
		assertEquals("", ((TextView) l.getAdapter().getView(1, fila, l).findViewById(R.id.modificado)).getText().toString());
		abrir("24061402");
		// El detalle pone sus filas en la lista 200 ms después de abrirse
		a.esperar(250);
		textos = a.textos();
		assertTrue(textos, textos.contains("Nº de albarán:\nOT-2024-018751"));
		assertTrue(textos, textos.contains("Tipo:\nImportación"));
		a.atras();
		assertEquals("servicios", Anfitrion.pantalla());
		a.atras();
		assertEquals("inicio", Anfitrion.pantalla());
	}

	@Test
	public void laListaSeRefrescaConCadaListadoYVuelveAInicioAlVaciarse() throws Exception {
		preparar("1");
		lanzarHastaServicios();
		// Un servicio cancelado se lista una vez como cancelado y sale en el listado siguiente
		a.servidor.cancelarServicio("24061401");
		// Waits up to 40 s for the cancelled service to drop out. With a one-second interval,
		// several listings pass in that time.
		for (int i = 0; i < 400 && a.textos().contains("Cítricos del Júcar"); i++)
			a.esperar(100);
		assertEquals("servicios", Anfitrion.pantalla());
		assertEquals(2, ((ListView) Anfitrion.vista("lista")).getChildCount());
		a.servidor.cancelarServicio("24061402");
		a.servidor.cancelarServicio("24061403");
		// Once the last services are cancelled, the emptied list sends the app back to start.
		assertTrue(a.esperarPantalla("inicio", 40000));
		assertEquals(0, Global.getInstance().servicios.size());
	}

	@Test
	public void aceptaUnServicioYPasaAImprimir() throws Exception {
		preparar("60");
		lanzarHastaServicios();
		abrir("24061401");
		Anfitrion.vista("botonIzq2").performClick();
		// a.ultima returns the fields of the last request of that kind the server received.
		assertEquals("SI", a.ultima("MsgServicioAcepta").get("Acepta"));
		assertEquals("24061401", a.ultima("MsgServicioAcepta").get("IdServicio"));
		assertEquals("20", a.servidor.getCampo("24061401", "SITUACION"));
		assertEquals(20, Anfitrion.servicio("24061401").situacion);
		assertEquals("imprimir", Anfitrion.pantalla());
	}

	@Test
	public void rechazaUnServicioYSaleDeLaLista() throws Exception {
		preparar("60");
		lanzarHastaServicios();
		abrir("24061401");
		a.pulsar("botonDer2");
		assertEquals("NO", a.ultima("MsgServicioAcepta").get("Acepta"));
		assertEquals("0", a.servidor.getCampo("24061401", "SITUACION"));
		// A rejected service leaves the app's list, so servicio returns null for it and two rows
		// remain.
		assertNull(Anfitrion.servicio("24061401"));
		assertEquals("servicios", Anfitrion.pantalla());
		assertEquals(2, ((ListView) Anfitrion.vista("lista")).getAdapter().getCount());
	}

	@Test
	public void activaUnServicioCuandoNingunoEstaEnCurso() throws Exception {
		preparar("60");
		// Moving 24061403 to situation 45 before launch leaves no service in progress, which is
		// what offers Activar on 24061402.
		a.servidor.modificarServicio("24061403", "SITUACION", "45");
		lanzarHastaServicios();
		assertNull(Global.getInstance().servicioActualEncurso);
		abrir("24061402");
		assertEquals(Arrays.asList(null, null, "Activar", "Imprimir", null, "Documentos adjuntos", null), botones());
		a.pulsar("botonIzq2");
		assertEquals("HI200", a.ultima("MsgServicioEnviaHito").get("IdHito"));
		assertEquals("30", a.servidor.getCampo("24061402", "SITUACION"));
		assertEquals(30, Anfitrion.servicio("24061402").situacion);
		assertSame(Anfitrion.servicio("24061402"), Global.getInstance().servicioActualEncurso);
		assertEquals("servicios", Anfitrion.pantalla());
	}

	@Test
	public void paraElServicioEnCurso() throws Exception {
		preparar("60");
		lanzarHastaServicios();
		abrir("24061403");
		a.pulsar("botonIzq");
		assertEquals("HI300", a.ultima("MsgServicioEnviaHito").get("IdHito"));
		assertEquals("20", a.servidor.getCampo("24061403", "SITUACION"));
		assertEquals(20, Anfitrion.servicio("24061403").situacion);
		assertNull(Global.getInstance().servicioActualEncurso);
		assertEquals("servicios", Anfitrion.pantalla());
	}

	@Test
	public void recuperaUnServicioSuspendido() throws Exception {
		preparar("60");
		a.servidor.modificarServicio("24061403", "SITUACION", "45");
		lanzarHastaServicios();
		abrir("24061403");
		// In situation 45, only the centre button, Recuperar, is offered.
		assertEquals(Arrays.asList(null, null, null, null, "Recuperar", null, null), botones());
		a.pulsar("botonCen");
		assertEquals("HI200", a.ultima("MsgServicioEnviaHito").get("IdHito"));
		assertEquals("30", a.servidor.getCampo("24061403", "SITUACION"));
		assertSame(Anfitrion.servicio("24061403"), Global.getInstance().servicioActualEncurso);
		assertEquals(30, Anfitrion.servicio("24061403").situacion);
		assertEquals("servicios", Anfitrion.pantalla());
	}

	/** Abre el servicio 24061403 suspendido y con la incidencia 7 abierta */
	private void abrirSuspendidoConIncidencia() throws Exception {
		preparar("60");
		a.servidor.modificarServicio("24061403", "SITUACION", "45");
		// An open incident on the server makes Recuperar close that incident instead of sending a
		// milestone.
		a.servidor.modificarServicio("24061403", "ID_INCIDENCIA_ABIERTA", "7");
		lanzarHastaServicios();
		abrir("24061403");
	}

	@Test
	public void recuperarCierraLaIncidenciaAbiertaEnLugarDelHito() throws Exception {
		abrirSuspendidoConIncidencia();
		a.pulsar("botonCen");
		assertEquals("IN7", a.ultima("MsgServicioCierraIncidencia").get("IdIncidencia"));
		assertEquals(0, a.servidor.getPeticiones("MsgServicioEnviaHito").size());
		assertEquals("30", a.servidor.getCampo("24061403", "SITUACION"));
		assertEquals(0, Anfitrion.servicio("24061403").id_incidencia_abierta);
		assertSame(Anfitrion.servicio("24061403"), Global.getInstance().servicioActualEncurso);
	}

	@Test
	public void recuperarSinConexionCierraLaIncidenciaAlReintentar() throws Exception {
		abrirSuspendidoConIncidencia();
		// With the server stopped, the request cannot connect and the app keeps incident 7 open.
		a.servidor.stop();
		a.pulsar("botonCen");
		assertTrue(a.textos().contains("No se ha podido conectar con el servidor"));
		assertEquals(7, Anfitrion.servicio("24061403").id_incidencia_abierta);
		a.responder(AlertDialog.BUTTON_POSITIVE);
		// A fresh server is started. The retry still closes incident 7, which shows the app kept
		// it through the failure.
		a.conServidor();
		a.pulsar("botonCen");
		assertEquals("IN7", a.ultima("MsgServicioCierraIncidencia").get("IdIncidencia"));
		assertEquals(0, a.servidor.getPeticiones("MsgServicioEnviaHito").size());
	}

	@Test
	public void sinListaDeServiciosVuelveAInicioAunqueHayaQueRefrescar() throws Exception {
		preparar("60");
		lanzarHastaServicios();
		// The service list is removed and a new Servicios controller is driven by hand: inicio,
		// then a pulse with refreshList set. The pulse must still lead back to start.
		Global.getInstance().servicios = null;
		Servicios servicios = new Servicios();
		servicios.inicializar(Controlador.getInstance());
		servicios.inicio();
		Global.refreshList = true;
		servicios.pulso();
		a.esperar(0);
		assertEquals("inicio", Anfitrion.pantalla());
	}

	@Test
	public void losBotonesDependenDeLaSituacion() throws Exception {
		preparar("60");
		lanzarHastaServicios();
		// 10 con el código QR en el nombre del depósito y sin adjuntos
		abrir("24061401");
		assertEquals(Arrays.asList(null, null, "Aceptar", "Rechazar", null, null, "Código QR"), botones());
		a.atras();
		// 20 con otro servicio en curso: sólo imprimir, y sus adjuntos
		abrir("24061402");
		assertEquals(Arrays.asList(null, null, null, null, "Imprimir", "Documentos adjuntos", null), botones());
		a.atras();
		abrir("24061403");
		assertEquals(Arrays.asList("Parar", "Imprimir", null, null, "Completar", null, null), botones());
		Anfitrion.vista("botonCen").performClick();
		assertEquals("completar", Anfitrion.pantalla());
	}

	@Test
	public void unCodigo93ResincronizaElServicioYVuelveAInicio() throws Exception {
		preparar("60");
		lanzarHastaServicios();
		// El servidor ya lo tiene aceptado: se queda con su situación
		a.servidor.modificarServicio("24061401", "SITUACION", "20");
		abrir("24061401");
		a.pulsar("botonIzq2");
		// La resincronización pide sólo ese servicio (luego el listado vuelve a pedirlos todos)
		assertTrue(a.servidor.getPeticiones("MsgServiciosPtesGps2").stream().anyMatch(p -> "24061401".equals(p.get("IdServicio"))));
		assertEquals(20, Anfitrion.servicio("24061401").situacion);
		// The app adopts the server's timestamp along with the server's situation.
		assertEquals(a.servidor.getCampo("24061401", "TIMESTAMP"), Anfitrion.servicio("24061401").timestamp);
		// La pasada del listado que sigue avisa del servicio modificado sobre el diálogo de la resincronización
		assertTrue(a.esperarTexto("[dialogo]\nServicio modificado", 10000));
		a.responder(AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.textos().contains("[dialogo]\nAtención\nEl servicio ha cambiado en el servidor"));
		a.responder(AlertDialog.BUTTON_POSITIVE);
		assertEquals("inicio", Anfitrion.pantalla());
		// El servidor ya no lo lista: sale de la lista y deja de estar en curso
		a.fila(0);
		abrir("24061403");
		a.servidor.modificarServicio("24061403", "SITUACION", "50");
		a.pulsar("botonIzq");
		assertNull(Anfitrion.servicio("24061403"));
		assertNull(Global.getInstance().servicioActualEncurso);
		a.responder(AlertDialog.BUTTON_POSITIVE);
		assertEquals("inicio", Anfitrion.pantalla());
	}

	@Test
	public void unaRespuestaDeErrorDejaElServicioComoEstaba() throws Exception {
		preparar("60");
		lanzarHastaServicios();
		abrir("24061401");
		// A well-formed SOAP reply whose Correcto is false. A local HttpServer on a free loopback
		// port serves it for every path.
		byte[] respuesta = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
				+ "<MsgServicioAceptaResponse><MsgServicioAceptaResult><Codigo>1</Codigo><Descripcion>Error</Descripcion><Correcto>false</Correcto>"
				+ "</MsgServicioAceptaResult></MsgServicioAceptaResponse></soapenv:Body></soapenv:Envelope>").getBytes("UTF-8");
		HttpServer falso = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		falso.createContext("/", ex -> {
			ex.sendResponseHeaders(200, respuesta.length);
			ex.getResponseBody().write(respuesta);
			ex.close();
		});
		falso.start();
		String url = ConexionServicios.URL;
		// Pointing the static ConexionServicios.URL at the local server redirects only this press.
		// The finally block restores the URL and stops the server even if the press throws.
		ConexionServicios.URL = "http://127.0.0.1:" + falso.getAddress().getPort() + "/Servicios.asmx";
		try {
			a.pulsar("botonIzq2");
		} finally {
			ConexionServicios.URL = url;
			falso.stop(0);
		}
		// The service keeps situation 10, and the detail stays open under the generic error
		// dialog.
		assertEquals(10, Anfitrion.servicio("24061401").situacion);
		assertEquals("detalle", Anfitrion.pantalla());
		assertTrue(a.textos().contains("[dialogo]\nAtención\n" + a.actual.getString(R.string.err_portic)));
	}

	@Test
	public void imprimeUnDocumentoAdjuntoJpg() throws Exception {
		preparar("60");
		lanzarHastaServicios();
		abrir("24061402");
		a.pulsar("docAdjuntos");
		assertEquals("documentosadjuntos", Anfitrion.pantalla());
		assertTrue(a.textos().contains("albaran_24061402"));
		// Con el Bluetooth apagado pide encenderlo, y envía igualmente
		Anfitrion.tocarFila(0);
		// The request to enable Bluetooth is checked only by its intent action; that activity is
		// never run.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(a.actual).getNextStartedActivity().getAction());
		// The printer output is read from a file under zebra.dir named after the printer address,
		// with colons replaced by underscores.
		String impreso = new String(Files.readAllBytes(new File(System.getProperty("zebra.dir"), MAC.replace(':', '_')).toPath()), "US-ASCII");
		// El jpg de 160x100 se imprime a 820 puntos de ancho (103 bytes por fila) y 512 de alto
		Matcher m = Pattern.compile("EG 103 512 0 0 ([0-9A-F]+)\r\n").matcher(impreso);
		assertTrue(impreso.substring(0, Math.min(200, impreso.length())), m.find());
		// Each byte is two hex digits, so the data runs to 103 × 512 × 2 = 105472 characters.
		assertEquals(103 * 512 * 2, m.group(1).length());
		// Both non-zero and zero bytes appear, so the printed image is neither blank nor solid.
		assertTrue(m.group(1).matches(".*[1-9A-F].*") && m.group(1).contains("00"));
		a.atras();
		assertEquals("detalle", Anfitrion.pantalla());
	}

	/** Cada impresión de un adjunto quita su diálogo de progreso y termina su hilo */
	@Test
	public void imprimirUnAdjuntoNoDejaDialogoNiHilo() throws Exception {
		preparar("60");
		lanzarHastaServicios();
		abrir("24061402");
		a.pulsar("docAdjuntos");
		// Two prints in a row, each of which must end its thread and close its progress dialog.
		a.fila(0);
		a.fila(0);
		assertEquals(0, ConfiguracionTest.hilosDe(a, Documentosadjuntos.class.getName()));
		assertEquals(0, ConfiguracionTest.progresoAbierto());
	}
}
