/*
 * Tests the configuration screen reached from the start menu. The screen shows terminal data and a
 * connection check, prints a test label and downloads the logo. Tests start through
 * ImprimirTest.arrancar with a printer address set in Global so printing has a target, and read
 * the printout back through ImprimirTest.impreso. DetalleTest also uses the static helpers hilosDe
 * and progresoAbierto to check that printing leaves no thread or progress dialog behind.
 */
package com.belreza.auxiliar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belreza.Anfitrion;
import com.belreza.datas.Entrada;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ConfiguracionTest {

	private Anfitrion a;

	@After
	public void cerrar() throws Exception {
		if (a != null)
			a.cerrar();
	}

	/** Desde inicio, la entrada Configuración del menú */
	static void abrirConfiguracion(Anfitrion a) throws Exception {
		ListView l = (ListView) Anfitrion.vista("lista");
		for (int i = 0; i < l.getCount(); i++)
			if (((Entrada) l.getAdapter().getItem(i)).idLocal == 2)
				a.fila(i);
		assertTrue(a.esperarPantalla("configuracion", 10000));
	}

	private static String texto(String clave) {
		return ((TextView) Anfitrion.vista(clave)).getText().toString();
	}

	/** Hilos vivos que corren código de la clase dada, tras esperar hasta 10 s a que acaben */
	static int hilosDe(Anfitrion a, String clase) throws Exception {
		int n = 0;
		// Polls up to 100 times with 100 ms waits, 10 s in all, recounting from zero on each pass.
		// It stops as soon as no thread matches, and otherwise returns the last count.
		for (int i = 0; i < 100; i++) {
			a.esperar(100);
			n = 0;
			for (StackTraceElement[] pila : Thread.getAllStackTraces().values())
				for (StackTraceElement e : pila)
					if (e.getClassName().startsWith(clase + "$")) {
						n++;
						break;
					}
			if (n == 0)
				break;
		}
		return n;
	}

	/** Diálogos de progreso que siguen a la vista */
	static int progresoAbierto() {
		int n = 0;
		// getShownDialogs also keeps dialogs that were later dismissed, so isShowing narrows the
		// count to those still open.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog && d.isShowing())
				n++;
		return n;
	}

	/** Cada impresión quita su diálogo de progreso y termina su hilo */
	@Test
	public void imprimirNoDejaDialogoNiHilo() throws Exception {
		a = ImprimirTest.arrancar(true);
		Global.direccionMAC = ImprimirTest.MAC;
		abrirConfiguracion(a);
		a.pulsar("imprimir");
		a.pulsar("imprimir");
		assertEquals(0, hilosDe(a, Configuracion.class.getName()));
		assertEquals(0, progresoAbierto());
		// split with limit -1 keeps trailing empty parts, so parts minus one is the number of
		// PRINT lines: two presses give 2.
		assertEquals(2, ImprimirTest.impreso().split("PRINT\n", -1).length - 1);
	}

	@Test
	public void muestraElTerminalImprimeLaEtiquetaDePruebaYDescargaElLogo() throws Exception {
		a = ImprimirTest.arrancar(true);
		Global.direccionMAC = ImprimirTest.MAC;
		abrirConfiguracion(a);
		assertEquals("IMEI: 000000000000000", texto("imei"));
		assertEquals("Matrícula: 4821 KLM", texto("matricula"));
		assertEquals("Prueba de conexión: Conexion correcta", texto("test"));

		a.pulsar("imprimir");
		// The whole output of one press is compared, command lines included, so any change to the
		// label's text or layout fails here.
		assertEquals("! 0 200 200 240 1\nPAGE-WIDTH 832\nTEXT 7 0 20 10 .\nTEXT 4 0 20 40 Prueba Configuracion\n"
				+ "TEXT 7 0 20 110 IMEI: 000000000000000\nTEXT 7 0 20 150 MATRICULA: 4821 KLM\n"
				+ "TEXT 7 0 20 190 TEST: Conexion correcta\nPRINT\n", ImprimirTest.impreso());

		a.pulsar("descargar");
		assertEquals(1, a.servidor.getPeticiones("RecuperarLogo").size());
		File logo = new File(a.actual.getDir("Portic", Context.MODE_PRIVATE), "logo.png");
		byte[] bytes = Files.readAllBytes(logo.toPath());
		Bitmap guardado = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		assertEquals(120, guardado.getWidth());
		assertEquals(60, guardado.getHeight());
		Bitmap visto = ((BitmapDrawable) ((ImageView) Anfitrion.vista("imagen_logo")).getDrawable()).getBitmap();
		assertEquals(120, visto.getWidth());

		// sin servidor la prueba de conexión no es satisfactoria
		a.servidor.stop();
		a.servidor = null;
		// Going back to start and in again reloads the check and the saved logo on entry.
		a.atras();
		assertTrue(a.esperarPantalla("inicio", 5000));
		abrirConfiguracion(a);
		assertEquals("Prueba de conexión: No satisfactoria", texto("test"));
		// el logo guardado se muestra al entrar
		assertEquals(120, ((BitmapDrawable) ((ImageView) Anfitrion.vista("imagen_logo")).getDrawable()).getBitmap().getWidth());
	}
}
