/*
 * Checks the CPCL label templates of a GestorEtiquetas built over the app's resources. poner
 * routes a slot value to the setter for the given label constant. preparaFichero returns the
 * filled label text, and preparaImpresion returns the bytes to print. Each slot gets a "<NN>"
 * marker, and the tests check marker order, captions, null and accent handling, and literal $ and
 * \.
 */
package com.belreza.controlador;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GestorEtiquetasTest {

	/**
	 * JUnit makes a new instance for each test, so values set in one test never carry over to
	 * another.
	 */
	private final GestorEtiquetas gestor = new GestorEtiquetas(RuntimeEnvironment.getApplication().getResources());

	/**
	 * An unknown label constant matches no case and sets nothing.
	 */
	private void poner(int etiqueta, int hueco, String valor) {
		switch (etiqueta) {
		case GestorEtiquetas.ETIQ_CABECERA: gestor.setVariableCabecera(hueco, valor); break;
		case GestorEtiquetas.ETIQ_CONFIG: gestor.setVariableConfig(hueco, valor); break;
		case GestorEtiquetas.ETIQ_PORTE: gestor.setVariablePorte(hueco, valor); break;
		case GestorEtiquetas.ETIQ_TRANS: gestor.setVariableTrans(hueco, valor); break;
		case GestorEtiquetas.ETIQ_PIE: gestor.setVariablePie(hueco, valor); break;
		}
	}

	/** Cada plantilla es una etiqueta CPCL tras la marca de orden de bytes, con un marcador por hueco
	 * en el orden de las constantes, y cada valor queda tras su rótulo */
	@Test
	public void lasPlantillasLlevanUnMarcadorPorHuecoEnOrden() {
		int[] etiquetas = { GestorEtiquetas.ETIQ_CABECERA, GestorEtiquetas.ETIQ_CONFIG, GestorEtiquetas.ETIQ_PORTE,
				GestorEtiquetas.ETIQ_TRANS, GestorEtiquetas.ETIQ_PIE };
		// Slot counts follow the order of etiquetas. For example, PORTE has 62 slots, numbered 0
		// to 61.
		int[] huecos = { 2, 5, 62, 41, 3 };
		for (int e = 0; e < etiquetas.length; e++) {
			for (int i = 0; i < huecos[e]; i++)
				poner(etiquetas[e], i, String.format("<%02d>", i));
			String t = gestor.preparaFichero(etiquetas[e]);
			// The text starts with U+FEFF followed by the CPCL header "! 0 200 200 ".
			assertTrue(t.startsWith("\ufeff! 0 200 200 "));
			assertTrue(t.endsWith("\nPRINT\n"));
			// No '[' may remain once every slot is filled.
			assertFalse(t.contains("["));
			int desde = 0;
			for (int i = 0; i < huecos[e]; i++) {
				int donde = t.indexOf(String.format("<%02d>", i));
				// Each marker must appear after the previous one, and the first after position 0.
				assertTrue("etiqueta " + etiquetas[e] + " hueco " + i, donde > desde);
				desde = donde;
			}
		}
		String porte = gestor.preparaFichero(GestorEtiquetas.ETIQ_PORTE);
		for (String s : new String[] { "Ref. transitario: <05>", "Fax: <15>", "Recogida: <22>", "C.P.: <34>",
				"Contacto: <35>", "Instrucciones: <38>", "ONU: <45>", "Precinto: <50>", "Peso bruto: <52>",
				"Aduana   llegada: <56>", "salida: <61>" })
			assertTrue(s, porte.contains(s + "\n"));
		String orden = gestor.preparaFichero(GestorEtiquetas.ETIQ_TRANS);
		for (String s : new String[] { "Expira: <05>", "Booking: <08>", "Plataforma: <13>", "Entrega: <23>",
				"Mensajes: <27>", "Contenedor: <29>", "Bultos: <33>", "IMDG: <37>", "Descripcion: <40>" })
			assertTrue(s, orden.contains(s + "\n"));
		assertTrue(gestor.preparaFichero(GestorEtiquetas.ETIQ_PIE).contains("DNI: <02>\n"));
		assertTrue(gestor.preparaFichero(GestorEtiquetas.ETIQ_CONFIG).contains(" <04>\nPRINT\n"));
	}

	/** Un valor que falta, o el texto "null", se imprime como un espacio; las vocales con tilde y la
	 * eñe pierden el acento y lo demás pasa tal cual */
	@Test
	public void valoresNulosYAcentos() {
		gestor.setVariablePie(GestorEtiquetas.PIE_NOMBRE, "null");
		gestor.setVariablePie(GestorEtiquetas.PIE_DNI, "Peña Ávila Güell ÉÍÓÚ áéíóú Ñº");
		String pie = gestor.preparaFichero(GestorEtiquetas.ETIQ_PIE);
		// la firma sin poner y el nombre "null"
		assertTrue(pie.contains("Firma:\n \n"));
		// The "null" name prints as a single space after "TEXT 7 0 20 90 ".
		assertTrue(pie.contains("Nombre:\nTEXT 7 0 20 90  \n"));
		// Accented vowels, including ü, and lowercase ñ lose their marks. Uppercase Ñ and º pass
		// through unchanged.
		assertTrue(pie.contains("DNI: Pena Avila Guell EIOU aeiou Ñº\n"));
		byte[] b = gestor.preparaImpresion(GestorEtiquetas.ETIQ_PIE);
		// la marca de orden de bytes son los tres bytes que la impresión no envía
		assertArrayEquals(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF, '!' }, Arrays.copyOf(b, 4));
		// After those three bytes, the rest is the UTF-8 of the text without its first character.
		assertEquals(pie.substring(1), new String(b, 3, b.length - 3, StandardCharsets.UTF_8));
	}

	/** Un valor con $ o \ se imprime tal cual */
	@Test
	public void unValorConDolarOBarraSaleTalCual() {
		gestor.setVariablePie(GestorEtiquetas.PIE_DNI, "C:\\$1 50$");
		// $ and \ are special in regex replacement strings, and the expected line keeps both
		// exactly as given.
		assertTrue(gestor.preparaFichero(GestorEtiquetas.ETIQ_PIE).contains("DNI: C:\\$1 50$\nPRINT\n"));
	}
}
