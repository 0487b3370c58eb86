/*
 * Checks the print result screen for service 24061401. Row 0 reports success, row 1 prints again
 * and row 2 reports an error. ultimoResultado takes the last MsgImprimeServicio request the test
 * server received and returns its correcto field after checking the service id.
 */
package com.belreza.auxiliar;

import static com.belreza.auxiliar.ImprimirTest.abrir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belreza.Anfitrion;
import com.belreza.ws.ConexionServicios;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ResultadoTest {

	private Anfitrion a;

	@After
	public void cerrar() throws Exception {
		if (a != null)
			a.cerrar();
	}

	private String ultimoResultado() {
		List<Map<String, String>> l = a.servidor.getPeticiones("MsgImprimeServicio");
		// If no request was sent, the list is empty and get(-1) throws.
		Map<String, String> p = l.get(l.size() - 1);
		assertEquals("24061401", p.get("IdServicio"));
		return p.get("correcto");
	}

	@Test
	public void volverAImprimirYElResultadoCorrectoOErroneoLlegaAlServidor() throws Exception {
		a = ImprimirTest.arrancar(true);
		Global.direccionMAC = ImprimirTest.MAC;
		ImprimirTest.abrirImprimir(a, "24061401");
		a.fila(1);
		assertTrue(a.esperarPantalla("resultado", 5000));
		// volver a imprimir
		a.fila(1);
		assertTrue(a.esperarPantalla("imprimir", 5000));
		a.fila(1);
		assertTrue(a.esperarPantalla("resultado", 5000));
		// Splitting on the heading and subtracting one counts its occurrences. Two prints give
		// three pieces, so the result is 2.
		assertEquals(2, ImprimirTest.impreso().split("ORDEN DE TRANSPORTE").length - 1);
		// impresión correcta: se avisa al servidor y se vuelve al detalle
		a.fila(0);
		assertEquals("true", ultimoResultado());
		assertEquals("detalle", Anfitrion.pantalla());
		// la petición lleva primero el terminal, y el hilo de su diálogo termina con ella
		assertEquals("[IdTerminal, IdServicio, correcto]", a.ultima("MsgImprimeServicio").keySet().toString());
		// No thread whose name comes from ConexionServicios may remain once the dialog's request
		// has finished.
		assertEquals(0, ConfiguracionTest.hilosDe(a, ConexionServicios.class.getName()));
		// error en la impresión
		abrir(a, "resultado");
		a.fila(2);
		assertEquals("false", ultimoResultado());
		assertEquals("detalle", Anfitrion.pantalla());
		// el servidor ya no tiene el servicio: se muestra el error y no se sale
		a.servidor.cancelarServicio("24061401");
		abrir(a, "resultado");
		a.fila(0);
		assertEquals(3, a.servidor.getPeticiones("MsgImprimeServicio").size());
		assertNotNull(Anfitrion.dialogo());
		// esperar(0) lets the dialog's work finish before the screen is checked.
		a.esperar(0);
		assertEquals("resultado", Anfitrion.pantalla());
	}
}
