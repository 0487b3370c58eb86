/*
 * Drives the app end to end from the command line. A host is built for an IMEI, given the test web
 * service, launched, and left to run for a while. Then it replays the steps from a system property
 * against whatever screen is current. Each recognised step is echoed and followed by a two-second
 * wait. At the end any open dialog is printed, the last screen is saved and the host is closed.
 */
package com.belreza;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Arranca la app como lo hace Android, con Robolectric como anfitrión: lanza la actividad de
 * arranque del manifiesto, crea cada actividad que la app inicia, imprime cada pantalla que se
 * muestra (su nombre y sus textos) y guarda una imagen de la última en target/pantalla.png.
 * No es una prueba: queda fuera de la ejecución de pruebas y se lanza con
 * mvn -q test -Dtest=Arranque -Dsurefire.failIfNoSpecifiedTests=false [-Darranque.segundos=N]
 * [-Darranque.pasos=...], donde los pasos, separados por comas, hacen de conductor: fila:N
 * (pulsa la fila N de la lista), pulsar:clave, atras, si / no (responde al diálogo abierto).
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

	@Test
	public void arrancar() throws Exception {
		Anfitrion anfitrion = new Anfitrion(System.getProperty("arranque.imei", Anfitrion.IMEI_CONOCIDO));
		anfitrion.trazar = true;
		anfitrion.conServidor();
		anfitrion.lanzar();
		// The arranque.segundos property is read as seconds and turned into milliseconds, so the
		// default of 15 gives 15000 ms. A value that is not a number makes parseLong throw, and
		// the run fails.
		long espera = 1000 * Long.parseLong(System.getProperty("arranque.segundos", "15"));
		anfitrion.esperar(espera);
		// With no steps property, split yields a single empty string. That string falls to the
		// final else and is skipped, so the loop does nothing.
		for (String paso : System.getProperty("arranque.pasos", "").split(",")) {
			if (paso.startsWith("fila:")) {
				// The text after "fila:" (five characters) is the row index, so "fila:3" taps row
				// 3.
				Anfitrion.tocarFila(Integer.parseInt(paso.substring(5)));
			} else if (paso.startsWith("pulsar:"))
				Anfitrion.vista(paso.substring(7)).performClick();
			else if (paso.equals("atras"))
				anfitrion.actual.onBackPressed();
			else if (paso.equals("si") || paso.equals("no"))
				Anfitrion.dialogo().getButton(paso.equals("si") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
			else
				continue;
			// Only recognised steps reach this point, because the continue above skips the echo
			// and the wait for anything else.
			System.out.println("-> " + paso);
			anfitrion.esperar(2000);
		}
		// dialogo() returns null when no dialog is open, so the dialog texts are printed only when
		// one is still showing.
		if (Anfitrion.dialogo() != null)
			System.out.println("== dialogo ==\n" + anfitrion.textos());
		anfitrion.captura(new File("target/pantalla.png"));
		System.out.println("Imagen de la ultima pantalla: target/pantalla.png");
		anfitrion.cerrar();
	}
}
