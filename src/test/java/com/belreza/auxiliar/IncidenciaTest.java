/*
 * Exercises the messages and incidents menus of the in-progress service against the test web
 * service. Each test goes from inicio to mensajes, opens an incident type, and either picks a
 * delay row or types free text. It then checks the parameters of the last request, read with
 * a.ultima, and the fields the server holds for that service. While an incident is open the
 * Incidencia row leads to modifying it, and closing it sets the server field back to "0".
 * Suspending the service, a rejected send and a server that does not answer are covered too.
 */
package com.belreza.auxiliar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.belreza.Anfitrion;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * Menú de Mensajes e incidencias del servicio en curso (24061403), desde Inicio -> Mensaje,
 * contra el servicio web de pruebas.
 */
@RunWith(RobolectricTestRunner.class)
public class IncidenciaTest {

	/**
	 * The service the test server keeps in progress; every server field check reads from it.
	 */
	private static final String EN_CURSO = "24061403";
	private Anfitrion a;

	@After
	public void cerrar() throws Exception {
		// There is no null check because every test calls arrancar, which assigns a in its first
		// step.
		a.cerrar();
	}

	@Test
	public void mensajesLlevaACadaOpcionYAtrasVuelve() throws Exception {
		arrancar(null);
		a.fila(1);
		assertTrue(a.esperarPantalla("incidencia", 5000));
		a.atras();
		assertTrue(a.esperarPantalla("mensajes", 5000));
		a.atras();
		assertTrue(a.esperarPantalla("inicio", 5000));
		a.fila(1);
		assertTrue(a.esperarPantalla("mensajes", 5000));
		// Completar es otra pantalla: basta con que se pida
		Anfitrion.tocarFila(2);
		assertEquals("completar", Anfitrion.pantalla());
		// The desdeMensaje flag must be set when completar is requested from this menu.
		assertTrue(Global.getInstance().desdeMensaje);
	}

	@Test
	public void abreUnaDemoraDeCadaTipoConSuTramoYLaCierra() throws Exception {
		arrancar(null);
		String[] tipos = { "Avería", "Accidente", "Tráfico", "Demora", "Parada" };
		String[] botones = { "averia", "accidente", "trafico", "demora", "parada" };
		// Each pass opens one type, sends it and closes it again, so the next pass starts with no
		// incident open.
		for (int t = 0; t < tipos.length; t++) {
			a.fila(1);
			assertTrue(a.esperarPantalla("incidencia", 5000));
			a.pulsar(botones[t]);
			assertTrue(a.esperarPantalla("incidenciademora", 5000));
			assertEquals("Enviar incidencia: " + tipos[t], texto("tituloDetalle"));
			// Tramo t: sin retraso, 0-1, 1-2, 2-3, +4 horas
			a.fila(t);
			assertTrue(a.esperarPantalla("mensajes", 10000));
			// Expected code from type index and row: t=0 gives 50, t=2 gives 72 and t=4 gives 94.
			// The app sends it with the IN prefix, and the server stores the bare number.
			String codigo = "" + ((5 + t) * 10 + t);
			assertEquals("IN" + codigo, a.ultima("MsgServicioEnviaIncidencia").get("IdIncidencia"));
			assertEquals("false", a.ultima("MsgServicioEnviaIncidencia").get("SuspendeServicio"));
			assertEquals(codigo, a.servidor.getCampo(EN_CURSO, "ID_INCIDENCIA_ABIERTA"));
			// Con una abierta, Incidencia lleva a modificarla; la primera opción la cierra
			a.fila(1);
			assertTrue(a.esperarPantalla("incidenciademora", 5000));
			a.fila(0);
			assertTrue(a.esperarPantalla("mensajes", 10000));
			assertEquals("IN" + codigo, a.ultima("MsgServicioCierraIncidencia").get("IdIncidencia"));
			assertEquals("0", a.servidor.getCampo(EN_CURSO, "ID_INCIDENCIA_ABIERTA"));
		}
	}

	@Test
	public void cambiaElTramoDeLaIncidenciaAbiertaYCierraLaNueva() throws Exception {
		// Incident 72 is already open when the app starts, so Incidencia goes straight to the
		// modify list for Tráfico, which has six rows.
		arrancar("72");
		a.fila(1);
		assertTrue(a.esperarPantalla("incidenciademora", 5000));
		assertTrue(texto("tituloDetalle").endsWith("Tráfico"));
		assertEquals(6, ((ListView) Anfitrion.vista("lista")).getAdapter().getCount());
		// Row 4 replaces it with 74, the same type with a new row.
		a.fila(4);
		assertTrue(a.esperarPantalla("mensajes", 10000));
		assertEquals("IN74", a.ultima("MsgServicioEnviaIncidencia").get("IdIncidencia"));
		// Exactly these four parameters, in this order; delay incidents carry no free text.
		assertEquals("[IdTerminal, IdServicio, IdIncidencia, SuspendeServicio]", a.ultima("MsgServicioEnviaIncidencia").keySet().toString());
		assertEquals("74", a.servidor.getCampo(EN_CURSO, "ID_INCIDENCIA_ABIERTA"));
		a.fila(1);
		assertTrue(a.esperarPantalla("incidenciademora", 5000));
		a.fila(0);
		assertTrue(a.esperarPantalla("mensajes", 10000));
		assertEquals("IN74", a.ultima("MsgServicioCierraIncidencia").get("IdIncidencia"));
		assertEquals("0", a.servidor.getCampo(EN_CURSO, "ID_INCIDENCIA_ABIERTA"));
		// Cerrada, Incidencia vuelve a ofrecer los tipos
		a.fila(1);
		assertTrue(a.esperarPantalla("incidencia", 5000));
	}

	@Test
	public void suspenderDejaElServicioParadoYVuelveAlInicio() throws Exception {
		arrancar(null);
		a.fila(1);
		assertTrue(a.esperarPantalla("incidencia", 5000));
		a.pulsar("parada");
		assertTrue(a.esperarPantalla("incidenciademora", 5000));
		// Row 5 of Parada suspends. The request carries SuspendeServicio true and the server sets
		// SITUACION to 45. The app drops its in-progress service, stores 45 locally, and inicio no
		// longer offers Mensaje.
		a.fila(5);
		assertTrue(a.esperarPantalla("inicio", 10000));
		assertEquals("IN99", a.ultima("MsgServicioEnviaIncidencia").get("IdIncidencia"));
		assertEquals("true", a.ultima("MsgServicioEnviaIncidencia").get("SuspendeServicio"));
		assertEquals("45", a.servidor.getCampo(EN_CURSO, "SITUACION"));
		assertNull(Global.getInstance().servicioActualEncurso);
		assertEquals(45, Anfitrion.servicio(EN_CURSO).situacion);
		assertFalse(a.textos().contains("Mensaje"));
	}

	@Test
	public void enviaUnaIncidenciaDeTextoLibreQueLuegoSoloSePuedeCerrar() throws Exception {
		arrancar(null);
		a.fila(1);
		assertTrue(a.esperarPantalla("incidencia", 5000));
		a.pulsar("otros");
		assertTrue(a.esperarPantalla("incidenciaotros", 5000));
		assertEquals("Enviar incidencia: Otros", texto("tituloDetalle"));
		((TextView) Anfitrion.vista("incidencia")).setText("Pinchazo en la A-7, km 340");
		a.pulsar("enviar");
		assertTrue(a.esperarPantalla("mensajes", 10000));
		// Free-text incidents use their own request, MsgServicioEnviaIncidencia2, with TextoLibre
		// as a fifth parameter.
		Map<String, String> p = a.ultima("MsgServicioEnviaIncidencia2");
		assertEquals("IN40", p.get("IdIncidencia"));
		assertEquals("Pinchazo en la A-7, km 340", p.get("TextoLibre"));
		assertEquals("[IdTerminal, IdServicio, IdIncidencia, SuspendeServicio, TextoLibre]", p.keySet().toString());
		assertEquals("40", a.servidor.getCampo(EN_CURSO, "ID_INCIDENCIA_ABIERTA"));
		a.fila(1);
		assertTrue(a.esperarPantalla("incidenciademora", 5000));
		// An open free-text incident offers a single row, and that row closes it.
		assertEquals(1, ((ListView) Anfitrion.vista("lista")).getAdapter().getCount());
		a.fila(0);
		assertTrue(a.esperarPantalla("mensajes", 10000));
		assertEquals("IN40", a.ultima("MsgServicioCierraIncidencia").get("IdIncidencia"));
		assertEquals("0", a.servidor.getCampo(EN_CURSO, "ID_INCIDENCIA_ABIERTA"));
		// Si el servicio deja de estar en curso con la pantalla abierta, enviar no hace nada
		a.fila(1);
		assertTrue(a.esperarPantalla("incidencia", 5000));
		a.pulsar("otros");
		assertTrue(a.esperarPantalla("incidenciaotros", 5000));
		Global.getInstance().servicioActualEncurso = null;
		a.pulsar("enviar");
		// The request count stays at one, the send made earlier in this test.
		assertEquals(1, a.servidor.getPeticiones("MsgServicioEnviaIncidencia2").size());
		assertEquals("incidenciaotros", Anfitrion.pantalla());
	}

	@Test
	public void unaIncidenciaRechazadaDeUnServicioQueYaNoEstaLoQuita() throws Exception {
		arrancar(null);
		// The server moves the service to situation 50 before the send, so IN51 is refused. The
		// app shows the resync message and returns to inicio, and once the dialog is accepted it
		// removes the service locally.
		a.servidor.modificarServicio(EN_CURSO, "SITUACION", "50");
		a.fila(1);
		assertTrue(a.esperarPantalla("incidencia", 5000));
		a.pulsar("averia");
		assertTrue(a.esperarPantalla("incidenciademora", 5000));
		a.fila(1);
		assertTrue(a.esperarPantalla("inicio", 10000));
		assertEquals("IN51", a.ultima("MsgServicioEnviaIncidencia").get("IdIncidencia"));
		assertTrue(a.textos().contains("se ha vuelto a sincronizar"));
		a.responder(AlertDialog.BUTTON_POSITIVE);
		assertNull(Global.getInstance().servicioActualEncurso);
		assertNull(Anfitrion.servicio(EN_CURSO));
	}

	@Test
	public void sinConexionAvisaYVuelveAMensajesSinIncidenciaAbierta() throws Exception {
		arrancar(null);
		// With the server stopped, both kinds of incident fail the same way: a dialog, then back
		// to mensajes.
		a.servidor.stop();
		a.fila(1);
		assertTrue(a.esperarPantalla("incidencia", 5000));
		a.pulsar("otros");
		assertTrue(a.esperarPantalla("incidenciaotros", 5000));
		a.pulsar("enviar");
		assertTrue(a.textos().contains("No se ha podido conectar con el servidor"));
		a.responder(AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.esperarPantalla("mensajes", 5000));
		a.fila(1);
		assertTrue(a.esperarPantalla("incidencia", 5000));
		a.pulsar("trafico");
		assertTrue(a.esperarPantalla("incidenciademora", 5000));
		a.fila(1);
		assertTrue(a.textos().contains("No se ha podido conectar con el servidor"));
		a.responder(AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.esperarPantalla("mensajes", 5000));
		// A failed send must not record an open incident locally.
		assertEquals(0, Global.getInstance().servicioActualEncurso.id_incidencia_abierta);
	}

	/** Desde el arranque hasta Mensajes, con la incidencia dada abierta en el servidor */
	private void arrancar(String incidenciaAbierta) throws Exception {
		a = new Anfitrion(Anfitrion.IMEI_CONOCIDO);
		a.conServidor();
		// With null the server's value stays as it is; otherwise it is written before lanzar, so
		// it is already there when the app starts.
		if (incidenciaAbierta != null)
			a.servidor.modificarServicio(EN_CURSO, "ID_INCIDENCIA_ABIERTA", incidenciaAbierta);
		a.lanzar();
		assertTrue(a.esperarPantalla("inicio", 30000));
		a.fila(1);
		assertTrue(a.esperarPantalla("mensajes", 5000));
	}

	private static String texto(String clave) {
		// Reads the text of the view that Anfitrion.vista finds by key; a view that is not a
		// TextView fails the cast.
		return ((TextView) Anfitrion.vista(clave)).getText().toString();
	}
}
