/*
 * Checks the main menu: which rows it shows, which screen each row requests, and that going back
 * saves the services to servicios.dat for the next start. It also checks that the header image
 * follows whether the server answers. Screens opened from the menu are inspected by name only and
 * never built.
 */
package com.belreza.auxiliar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.ListView;

import com.belreza.Anfitrion;
import com.belreza.datas.Entrada;
import com.belreza.datas.Servicio;
import com.belreza.portic.R;
import com.belreza.ws.ConexionServicios;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * El menu principal: cada opcion abre su pantalla, Trabajo sin servicios solo avisa, atras guarda
 * los servicios y sale, y la cabecera sigue al servidor.
 */
@RunWith(RobolectricTestRunner.class)
public class InicioTest {

	private Anfitrion a;

	@After
	public void cerrar() throws Exception {
		a.cerrar();
	}

	private void arrancar() throws Exception {
		a = new Anfitrion(Anfitrion.IMEI_CONOCIDO);
		// The value is static, so it is set again on every start, including the second start in
		// the first test.
		Global.INTERVALOSERVICIO = 1000;
		a.conServidor();
	}

	/** Pulsa la fila i del menu y devuelve la pantalla que abre. Esas pantallas no se construyen:
	 * se mira sólo su nombre */
	private String pulsarFila(int i) throws Exception {
		Anfitrion.tocarFila(i);
		// Takes the started activity off the shadow's queue so it is never created; only the
		// requested screen's name is returned.
		shadowOf(a.actual).getNextStartedActivity();
		return Anfitrion.pantalla();
	}

	private List<String> filas() {
		ListView lista = (ListView) Anfitrion.vista("lista");
		List<String> filas = new ArrayList<String>();
		for (int i = 0; i < lista.getAdapter().getCount(); i++)
			filas.add(a.actual.getString(((Entrada) lista.getAdapter().getItem(i)).idTitulo));
		return filas;
	}

	@Test
	public void elMenuAbreCadaPantallaYAtrasGuardaLosServicios() throws Exception {
		arrancar();
		a.lanzar();
		assertTrue(a.esperarPantalla("inicio", 20000));
		assertEquals("[Trabajo, Mensaje, Configuración]", filas().toString());
		a.esperar(0);
		// Back on inicio must try to leave the app, as checked by SplashTest.intentaSalir, and in
		// doing so writes the three services to servicios.dat.
		assertTrue(SplashTest.intentaSalir(() -> {
			a.atras();
			return null;
		}));
		List<String> guardados = new ArrayList<String>();
		for (Servicio s : Utils.readServicesList(a.actual, "servicios.dat"))
			guardados.add(s.idServicio);
		assertEquals("[24061401, 24061402, 24061403]", guardados.toString());
		// The rows are tapped after back; each call only reads the name of the screen requested.
		assertEquals("servicios", pulsarFila(0));
		assertEquals("mensajes", pulsarFila(1));
		assertEquals("configuracion", pulsarFila(2));

		// El siguiente arranque va directo al listado, que informa de los servicios guardados
		a.cerrar();
		arrancar();
		a.lanzar();
		assertTrue(a.esperarPantalla("inicio", 20000));
		// With saved services the second start sends no connection test, and the first
		// pending-services request lists the saved ids joined by "|".
		assertTrue(a.servidor.getPeticiones("MsgPruebaConexion").isEmpty());
		assertEquals("24061401|24061402|24061403", a.servidor.getPeticiones("MsgServiciosPtesGps2").get(0).get("IdServicio"));
	}

	@Test
	public void sinServiciosTrabajoSoloAvisa() throws Exception {
		arrancar();
		// Cancelling all three on the server before launch leaves the app with no services.
		for (String id : new String[] { "24061401", "24061402", "24061403" })
			a.servidor.cancelarServicio(id);
		a.lanzar();
		assertTrue(a.esperarPantalla("inicio", 20000));
		// Sin servicio en curso no hay Mensaje
		assertEquals("[Trabajo, Configuración]", filas().toString());
		// Trabajo stays on inicio and shows the noservicios text instead of opening a screen.
		assertEquals("inicio", pulsarFila(0));
		assertTrue(a.textos().contains(a.actual.getString(R.string.noservicios)));
		assertNull(shadowOf(a.actual).getNextStartedActivity());
	}

	@Test
	public void laCabeceraSigueAlServidor() throws Exception {
		arrancar();
		a.lanzar();
		assertTrue(a.esperarPantalla("inicio", 20000));
		ImageView cabecera = (ImageView) Anfitrion.vista("cabecera");
		// El servidor deja de responder: en su dirección no escucha nadie
		String url = ConexionServicios.URL;
		// Only the port changes, to 1.
		ConexionServicios.URL = url.replace(":" + Anfitrion.PUERTO + "/", ":1/");
		assertTrue(esperarCabecera(cabecera, R.drawable.head_off));
		// Sin respuesta los servicios se quedan como estaban
		assertEquals(3, Global.getInstance().servicios.size());
		// Vuelve a responder; el listado se para para que ninguna petición en curso (que deja el
		// servidor como no disponible mientras dura) coincida con el pulso de la pantalla
		ConexionServicios.URL = url;
		// Waits up to 150 steps of 100 ms for the app to see the server again before the timer is
		// cancelled.
		for (int i = 0; i < 150 && !Global.serverAvailable; i++)
			a.esperar(100);
		Global.timer.cancel();
		assertTrue(esperarCabecera(cabecera, R.drawable.head_on));
	}

	private boolean esperarCabecera(ImageView cabecera, int imagen) throws Exception {
		// Polls every 100 ms for up to 15 seconds, comparing the resource the header drawable was
		// created from; returns false if it never matches.
		long fin = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < fin) {
			a.esperar(100);
			if (shadowOf(cabecera.getDrawable()).getCreatedFromResId() == imagen)
				return true;
		}
		return false;
	}
}
