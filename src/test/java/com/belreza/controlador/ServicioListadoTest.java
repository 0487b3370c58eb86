/*
 * Runs one listing pass of TareaListado by hand against the fake server that Anfitrion attaches,
 * after the server adds one service, changes another and cancels the one in progress. It then
 * checks the local services, the requests the app sent, the saved services file and the rebuilt
 * menu. The pass and the test share state through Global: the timer, the serviceExecuted flag that
 * the pass raises when it ends, retornoInicio and servicioActualEncurso. The test needs a second
 * pass, because the cancelled service is only removed once the server confirms it.
 */
package com.belreza.controlador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.belreza.Anfitrion;
import com.belreza.auxiliar.Global;
import com.belreza.auxiliar.Utils;
import com.belreza.datas.Servicio;
import com.belreza.ws.TareaListado;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * La pasada del listado sobre los servicios ya leidos: el despachador agrega uno, cambia otro y
 * cancela el que esta en curso.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicioListadoTest {

	private Anfitrion a;

	@After
	public void cerrar() throws Exception {
		// Runs after every test, even a failing one, so whatever the host started does not leak
		// into the next test.
		a.cerrar();
	}

	/** Lanza una pasada ya, como hace la app tras un "93", y espera a que termine */
	private void pasada() throws Exception {
		// Cleared first so that the wait below only ends on the pass started here, not on one that
		// already ran.
		Global.serviceExecuted = false;
		// A cancelled Timer cannot be rescheduled, so a new one replaces it; cancelling also stops
		// the app's own periodic pass.
		Global.timer.cancel();
		Global.timer = new Timer();
		// A delay of 0 starts the pass at once, and it then repeats every
		// Global.INTERVALOSERVICIO.
		Global.timer.schedule(new TareaListado(a.actual), 0, Global.INTERVALOSERVICIO);
		long fin = System.currentTimeMillis() + 10000;
		// Polls in 50 ms steps for at most 10 s; the assert afterwards tells a finished pass from
		// a timeout.
		while (!Global.serviceExecuted && System.currentTimeMillis() < fin)
			a.esperar(50);
		assertTrue(Global.serviceExecuted);
	}

	@Test
	public void unaPasadaAgregaCambiaYCancelaServicios() throws Exception {
		a = new Anfitrion(Anfitrion.IMEI_CONOCIDO);
		// The fake server is attached before launch, so the services read at startup come from it.
		a.conServidor();
		a.lanzar();
		assertTrue(a.esperarPantalla("inicio", 20000));

		// Server-side changes made before the pass: a new service for this terminal, a new date on
		// 24061402 and a cancellation of 24061403.
		a.servidor.agregarServicio(Anfitrion.IMEI_CONOCIDO, "24061404", "24061401");
		a.servidor.modificarServicio("24061402", "DATOS/FECHA_SERVICIO", "21/06/2024 10:15");
		a.servidor.cancelarServicio("24061403");
		pasada();

		// El nuevo se agrega y se acusa su recepcion con su timestamp
		Servicio nuevo = Anfitrion.servicio("24061404");
		assertEquals(10, nuevo.situacion);
		// Exactly one receipt, carrying the new service's id and the same timestamp that was
		// stored locally.
		List<Map<String, String>> recibos = a.servidor.getPeticiones("MsgRecepcionServicio2");
		assertEquals(1, recibos.size());
		assertEquals("24061404", recibos.get(0).get("IdServicio"));
		assertEquals(nuevo.timestamp, recibos.get(0).get("Timestamp"));
		// Cada petición lleva primero el terminal y luego sus datos en orden
		assertEquals("[IdTerminal, DesStatus]", a.ultima("Status").keySet().toString());
		assertEquals("[IdTerminal, IdServicio, NombreFichero, TipoFichero]", a.ultima("RecuperarDocumento").keySet().toString());
		// El cambiado toma los datos nuevos
		Servicio cambiado = Anfitrion.servicio("24061402");
		assertEquals("21/06/2024 10:15", cambiado.datosServicio.fecha_servicio);
		// The local timestamp is copied from the server's TIMESTAMP field.
		assertEquals(a.servidor.getCampo("24061402", "TIMESTAMP"), cambiado.timestamp);
		// El cancelado en curso queda como cancelado visible y se avisa de volver a inicio
		assertEquals(41, Anfitrion.servicio("24061403").situacion);
		assertTrue(Global.retornoInicio);
		assertNull(Global.getInstance().servicioActualEncurso);

		// En la pasada siguiente el servidor lo confirma cancelado y se quita
		pasada();
		assertNull(Anfitrion.servicio("24061403"));
		StringBuilder guardados = new StringBuilder();
		// Reads servicios.dat back, so the check covers what was persisted; the appender leaves a
		// trailing space after each id.
		for (Servicio s : Utils.readServicesList(a.actual, "servicios.dat"))
			guardados.append(s.idServicio).append(' ');
		assertEquals("24061401 24061402 24061404 ", guardados.toString());

		// El menu se rehace sin Mensaje ni orden en curso
		ListView lista = (ListView) Anfitrion.vista("lista");
		long fin = System.currentTimeMillis() + 10000;
		// The menu is rebuilt asynchronously, so the test polls in 100 ms steps for up to 10 s
		// until the adapter holds exactly two rows.
		while (lista.getAdapter().getCount() != 2 && System.currentTimeMillis() < fin)
			a.esperar(100);
		assertEquals(2, lista.getAdapter().getCount());
		assertEquals("", ((TextView) Anfitrion.vista("orden")).getText().toString());
	}
}
