package com.belreza;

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
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

	@Test
	public void arrancar() throws Exception {
		Anfitrion anfitrion = new Anfitrion(System.getProperty("arranque.imei", Anfitrion.IMEI_CONOCIDO));
		anfitrion.trazar = true;
		anfitrion.conServidor();
		anfitrion.lanzar();
		anfitrion.esperar(1000 * Long.parseLong(System.getProperty("arranque.segundos", "15")));
		if (Anfitrion.dialogo() != null)
			System.out.println("== dialogo ==\n" + anfitrion.textos());
		anfitrion.captura(new File("target/pantalla.png"));
		System.out.println("Imagen de la ultima pantalla: target/pantalla.png");
		anfitrion.cerrar();
	}
}
