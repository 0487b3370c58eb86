/*
 * Walks the milestones of in-progress service 24061403 against the test server. arrancar sets the
 * last milestone on the server, launches the app, opens start row 1 (mensajes) and then row 0
 * (situacion). The tests check that each milestone sends HI n with the next label, and that
 * finishing sends HI6 and sets situation 50. They also check that a rejected milestone or finish
 * makes the app fetch only that service again, and that with the server stopped nothing is marked
 * as sent.
 */
package com.belreza.auxiliar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.belreza.Anfitrion;
import com.belreza.controlador.GestorErrores;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * Hitos y fin del servicio en curso (24061403) desde Inicio -> Mensaje -> Situación, contra el
 * servicio web de pruebas.
 */
@RunWith(RobolectricTestRunner.class)
public class SituacionTest {

	private static final String EN_CURSO = "24061403";
	private Anfitrion a;

	@After
	public void cerrar() throws Exception {
		a.cerrar();
		// Un 93 deja pendiente el error de la respuesta
		GestorErrores.getInstance().reset();
	}

	@Test
	public void enviaCadaHitoEnOrdenConLaEtiquetaDelSiguiente() throws Exception {
		// Starting from "0" makes the first label "Llegada a inicio" and the first milestone sent
		// HI1.
		arrancar("0");
		String[] etiquetas = { "Llegada a inicio", "Salida de inicio", "Llegada a carga/descarga",
				"Salida de carga/descarga", "Llegada a final" };
		// After each milestone the app returns to mensajes, so the loop reopens situacion before
		// the next label is read. The server's ID_ULTIMO_HITO follows the loop counter, for
		// example 3 after HI3.
		for (int hito = 1; hito <= 5; hito++) {
			assertEquals(etiquetas[hito - 1], ((TextView) Anfitrion.vista("llegar")).getText().toString());
			a.pulsar("llegar");
			assertTrue(a.esperarPantalla("mensajes", 10000));
			assertEquals("HI" + hito, a.ultima("MsgServicioEnviaHito").get("IdHito"));
			assertEquals("" + hito, a.servidor.getCampo(EN_CURSO, "ID_ULTIMO_HITO"));
			abrirSituacion();
		}
		// Tras el último hito solo queda finalizar
		assertEquals(View.GONE, Anfitrion.vista("llegar").getVisibility());
		a.atras();
		assertEquals("mensajes", Anfitrion.pantalla());
	}

	@Test
	public void finalizarPreguntaYEnviaElHitoQueCierraElServicio() throws Exception {
		// With "5" every milestone is done, so only finishing remains.
		arrancar("5");
		a.pulsar("informe");
		assertTrue(a.textos().contains("¿Desea finalizar el servicio?"));
		a.responder(AlertDialog.BUTTON_NEGATIVE);
		// Answering No sends no milestone request.
		assertEquals(0, a.servidor.getPeticiones("MsgServicioEnviaHito").size());

		a.pulsar("informe");
		a.responder(AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.esperarPantalla("inicio", 10000));
		assertEquals("HI6", a.ultima("MsgServicioEnviaHito").get("IdHito"));
		assertEquals("50", a.servidor.getCampo(EN_CURSO, "SITUACION"));
		assertNull(Anfitrion.servicio(EN_CURSO));
		// Once the finished service is gone from the list, no "Mensaje" text is left on the start
		// screen.
		assertFalse(a.textos().contains("Mensaje"));
	}

	@Test
	public void unHitoRechazadoResincronizaElServicio() throws Exception {
		arrancar("2");
		// El servidor lo ha suspendido sin que el teléfono lo sepa: rechaza el hito con 93
		a.servidor.modificarServicio(EN_CURSO, "SITUACION", "45");
		a.pulsar("llegar");
		assertTrue(a.esperarPantalla("inicio", 10000));
		assertEquals("HI3", a.ultima("MsgServicioEnviaHito").get("IdHito"));
		assertEquals("2", a.servidor.getCampo(EN_CURSO, "ID_ULTIMO_HITO"));
		// Pide al servidor solo este servicio
		assertTrue(a.servidor.getPeticiones("MsgServiciosPtesGps2").stream().anyMatch(p -> EN_CURSO.equals(p.get("IdServicio"))));
		assertTrue(a.textos().contains("se ha vuelto a sincronizar"));
		a.responder(AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.esperarPantalla("inicio", 5000));
		assertNull(Global.getInstance().servicioActualEncurso);
		// After the resync the local copy takes the server's situation 45 and milestone 2, and no
		// service remains in progress.
		assertEquals(45, Anfitrion.servicio(EN_CURSO).situacion);
		assertEquals(2, Anfitrion.servicio(EN_CURSO).id_ultimo_hito);
	}

	@Test
	public void unFinRechazadoDeUnServicioQueYaNoEstaLoQuita() throws Exception {
		arrancar("5");
		// A service already at 50 on the server rejects HI6, and the app drops it from its list.
		a.servidor.modificarServicio(EN_CURSO, "SITUACION", "50");
		a.pulsar("informe");
		a.responder(AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.esperarPantalla("inicio", 10000));
		assertEquals("HI6", a.ultima("MsgServicioEnviaHito").get("IdHito"));
		assertTrue(a.textos().contains("se ha vuelto a sincronizar"));
		assertNull(Global.getInstance().servicioActualEncurso);
		assertNull(Anfitrion.servicio(EN_CURSO));
	}

	@Test
	public void sinConexionAvisaYNoDaPorEnviadoNiElHitoNiElFin() throws Exception {
		arrancar("2");
		// With the server stopped, local state keeps id_ultimo_hito 2 and situacion 30, so nothing
		// counts as sent.
		a.servidor.stop();
		a.pulsar("llegar");
		assertTrue(a.textos().contains("No se ha podido conectar con el servidor"));
		a.responder(AlertDialog.BUTTON_POSITIVE);
		assertEquals("situacion", Anfitrion.pantalla());
		assertEquals(2, Global.getInstance().servicioActualEncurso.id_ultimo_hito);

		a.pulsar("informe");
		a.responder(AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.textos().contains("No se ha podido conectar con el servidor"));
		a.responder(AlertDialog.BUTTON_POSITIVE);
		assertEquals("situacion", Anfitrion.pantalla());
		assertEquals(30, Global.getInstance().servicioActualEncurso.situacion);
	}

	/** Desde el arranque hasta Situación, con el último hito dado en el servidor */
	private void arrancar(String ultimoHito) throws Exception {
		a = new Anfitrion(Anfitrion.IMEI_CONOCIDO);
		a.conServidor();
		a.servidor.modificarServicio(EN_CURSO, "ID_ULTIMO_HITO", ultimoHito);
		a.lanzar();
		assertTrue(a.esperarPantalla("inicio", 30000));
		a.fila(1);
		assertTrue(a.esperarPantalla("mensajes", 5000));
		abrirSituacion();
	}

	private void abrirSituacion() throws Exception {
		a.fila(0);
		assertTrue(a.esperarPantalla("situacion", 5000));
	}
}
