/*
 * Drives the printing screen end to end under Robolectric. Each test starts the app against the
 * test server, picks a service as the detail screen would and taps a print row. It then reads back
 * what reached the printer, which is kept in a file named after the printer address. The
 * assertions check the exact command lines, how many PRINT blocks were sent, their order and which
 * screen follows. Global.direccionMAC must be set before the print row is tapped, and the
 * Bluetooth adapter state is fixed in arrancar before launch.
 */
package com.belreza.auxiliar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.belreza.Anfitrion;
import com.belreza.datas.Servicio;
import com.belreza.famtec.android.kernel.Controlador;
import com.belreza.famtec.android.kernel.ControladorPantalla;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ImprimirTest {

	/**
	 * Printer address put into Global.direccionMAC; impreso derives the output file name from it.
	 */
	static final String MAC = "00:22:58:0A:1B:2C";

	private Anfitrion a;

	@After
	public void cerrar() throws Exception {
		// Stays null when a test failed before arrancar returned, and then there is nothing to
		// close.
		if (a != null)
			a.cerrar();
	}

	/** Arranca la app hasta inicio con el Bluetooth encendido o apagado */
	static Anfitrion arrancar(boolean bluetooth) throws Exception {
		Anfitrion a = new Anfitrion(Anfitrion.IMEI_CONOCIDO);
		// The permission and the adapter's enabled state are set on the shadows before launch, so
		// the app sees both from its first screen.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetooth);
		a.conServidor();
		a.lanzar();
		// Startup gets up to 30 seconds to reach inicio, or the test fails here.
		assertTrue(a.esperarPantalla("inicio", 30000));
		return a;
	}

	/** Abre imprimir como lo hace detalle: con el servicio elegido en servicios */
	static void abrirImprimir(Anfitrion a, String idServicio) throws Exception {
		Global global = Global.getInstance();
		// Every service is checked and the last match wins; with no match servicioSeleccionado
		// keeps whatever it held before.
		for (Servicio s : global.servicios)
			if (s.idServicio.equals(idServicio))
				global.servicioSeleccionado = s;
		abrir(a, "imprimir");
	}

	/** Pasa a la pantalla dada desde el controlador de la pantalla cargada, sin crear las que la app
	 * haya pedido antes */
	static void abrir(Anfitrion a, String pantalla) throws Exception {
		// Drains the shadow's queue of started activities so that only the screen requested below
		// gets created.
		while (shadowOf(a.actual).getNextStartedActivity() != null)
			;
		// The current screen's controller is reached through Controlador's private field clase,
		// which must hold a ControladorPantalla or the cast fails.
		Field f = Controlador.class.getDeclaredField("clase");
		f.setAccessible(true);
		((ControladorPantalla) f.get(Controlador.getInstance())).crearNuevaActividad(pantalla, 0);
		assertTrue(a.esperarPantalla(pantalla, 10000));
	}

	static String impreso() throws Exception {
		// The file lives under the zebra.dir system property and is named after MAC with every
		// colon turned into an underscore.
		File f = new File(System.getProperty("zebra.dir"), MAC.replace(':', '_'));
		// An empty string means nothing was printed, which the Bluetooth test relies on.
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
	}

	private static int cuenta(String texto, String trozo) {
		// Limit -1 keeps trailing empty pieces, so pieces minus one counts occurrences even when
		// the text ends with the piece: "PRINT\nxPRINT\n" splits into "", "x", "" and gives 2.
		return texto.split(java.util.regex.Pattern.quote(trozo), -1).length - 1;
	}

	/**
	 * The expected image line is the command prefix followed by alto rows of 2*mitad characters,
	 * the first mitad of each row being izquierda and the rest derecha. With mitad 40 and alto 100
	 * that is 100 rows of forty "3" then forty "0", 8000 characters.
	 */
	private static String imagen(String orden, String izquierda, String derecha, int mitad, int alto) {
		StringBuilder sb = new StringBuilder(orden);
		for (int i = 0; i < alto * mitad * 2; i++)
			sb.append(i % (2 * mitad) < mitad ? izquierda : derecha);
		return sb.toString();
	}

	@Test
	public void imprimeLaOrdenDeTransporte() throws Exception {
		a = arrancar(true);
		Global.direccionMAC = MAC;
		abrirImprimir(a, "24061401");
		// Row 1 prints the transport order on its own.
		a.fila(1);
		assertTrue(a.esperarPantalla("resultado", 10000));
		String p = impreso();
		// cabecera y orden por la misma conexión, sin la marca de orden de bytes
		assertTrue(p.startsWith("! 0 200 200 130 1\n"));
		// Two blocks: the header and the order.
		assertEquals(2, cuenta(p, "PRINT\n"));
		assertTrue(p.contains("TEXT 4 0 390 35 ORDEN DE TRANSPORTE\n"));
		assertTrue(p.contains("Orden de transporte: OT-2024-018734\n"));
		assertTrue(p.contains("Expira: 20/06/2024 18:00\n"));
		// exportación: se recoge en el depósito y se entrega en la terminal
		assertTrue(p.contains("Recogida: #DVQ01#Deposito Vara de Quart\n"));
		assertTrue(p.contains("Entrega: Terminal de Contenedores Muelle Sur\n"));
		// The address is too long for one line, so its remainder goes on a following TEXT command
		// at a new position.
		assertTrue(p.contains("Direccion: Poligono Industrial Fuente del Jarro, calle Ciudad \nTEXT 7 0 152 510 de Sevilla 27"));
		assertTrue(p.contains("Contenedor: TGHU 512348-0\n"));
		assertFalse(p.contains("["));
		assertEquals("resultado", Anfitrion.pantalla());
	}

	@Test
	public void imprimeLaCartaDePorteConLogoYFirma() throws Exception {
		a = arrancar(true);
		Global.direccionMAC = MAC;
		// logo gris claro y blanco, firma negra y gris: cada píxel es una cifra hexadecimal
		FileOutputStream logo = new FileOutputStream(new File(a.actual.getDir("Portic", Context.MODE_PRIVATE), "logo.png"));
		Bitmap.createBitmap(new int[] { Color.rgb(176, 176, 176), Color.WHITE }, 2, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, logo);
		logo.close();
		ByteArrayOutputStream firma = new ByteArrayOutputStream();
		Bitmap.createBitmap(new int[] { Color.BLACK, Color.rgb(100, 100, 100) }, 2, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, firma);
		abrirImprimir(a, "24061401");
		// Signature bytes and attribute 3, printed as the arrival time, are set on the first
		// client only after abrirImprimir has selected the service.
		Global.getInstance().servicioSeleccionado.cliente.get(0).firma = firma.toByteArray();
		Global.getInstance().servicioSeleccionado.cliente.get(0).setAtributo(3, "07:45");
		// Row 2 prints the consignment note, which yields three blocks.
		a.fila(2);
		assertTrue(a.esperarPantalla("resultado", 20000));
		String p = impreso();
		assertEquals(3, cuenta(p, "PRINT\n"));
		assertTrue(p.contains("TEXT 4 0 390 35 CARTA DE PORTE\n"));
		// el logo a 80x100 píxeles en 40 bytes por fila, la firma a 100x110 en 50
		assertTrue(p.contains("\n" + imagen("EG 40 100 58 13 ", "3", "0", 40, 100) + "\n"));
		assertTrue(p.contains("\n" + imagen("EG 50 110 430 50 ", "F", "7", 50, 110) + "\n"));
		assertTrue(p.contains("Ref. cargador: CT-5531\n"));
		assertTrue(p.contains("Citricos del Jucar S.C.V.\n"));
		assertTrue(p.contains("Contacto: Josep Marti\n"));
		assertTrue(p.contains(" Mantener la cadena de frio.\n"));
		assertTrue(p.contains("PIF      llegada: 07:45\n"));
		// sin nombre ni DNI del cliente firma el conductor
		assertTrue(p.contains("TEXT 7 0 20 90 Vicente Ferrer Llorens\nTEXT 7 0 20 130 DNI: 24587312K\n"));
		assertFalse(p.contains("["));
	}

	@Test
	public void imprimeTodoYAtrasVuelveAlDetalle() throws Exception {
		a = arrancar(true);
		Global.direccionMAC = MAC;
		abrirImprimir(a, "24061402");
		// imprime en su hilo: la pantalla no se queda parada los veinte segundos que tarda
		long antes = System.currentTimeMillis();
		// Row 0 prints everything.
		Anfitrion.tocarFila(0);
		// tocarFila must return within three seconds, so the print work cannot run on the calling
		// thread.
		assertTrue(System.currentTimeMillis() - antes < 3000);
		assertTrue(a.esperarPantalla("resultado", 40000));
		String p = impreso();
		// cabecera y orden, cabecera, carta y pie
		assertEquals(5, cuenta(p, "PRINT\n"));
		// Each indexOf finds the first occurrence, so these checks fix the order: order, its
		// booking line, note, its shipper reference, then the customer acknowledgement.
		assertTrue(p.indexOf("ORDEN DE TRANSPORTE") < p.indexOf("Booking: VLC4472035"));
		assertTrue(p.indexOf("Booking: VLC4472035") < p.indexOf("CARTA DE PORTE"));
		assertTrue(p.indexOf("CARTA DE PORTE") < p.indexOf("Ref. cargador: IMP-2291"));
		assertTrue(p.indexOf("Ref. cargador: IMP-2291") < p.indexOf("CONFORME DEL CLIENTE"));
		assertEquals("resultado", Anfitrion.pantalla());
		// Reopens printing from resultado so that back is pressed on imprimir itself.
		abrirImprimir(a, "24061402");
		a.actual.onBackPressed();
		assertEquals("detalle", Anfitrion.pantalla());
	}

	/** Con el Bluetooth apagado se pide encenderlo y no se imprime; cuando el conductor lo enciende
	 * se vuelve a mirar y ya se imprime */
	@Test
	public void conElBluetoothApagadoNoImprimeHastaQueSeEnciende() throws Exception {
		a = arrancar(false);
		Global.direccionMAC = MAC;
		abrirImprimir(a, "24061401");
		// With the adapter off the tap prints nothing but still moves on to resultado.
		a.fila(1);
		assertEquals("", impreso());
		assertTrue(a.esperarPantalla("resultado", 5000));
		// Row 1 on resultado brings imprimir back.
		a.fila(1);
		assertTrue(a.esperarPantalla("imprimir", 5000));
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// The adapter is enabled first, then the result for request code 1 is delivered as if the
		// driver had accepted turning Bluetooth on, so the next tap finds it on.
		shadowOf(a.actual).callOnActivityResult(1, Activity.RESULT_OK, null);
		a.fila(1);
		assertTrue(a.esperarPantalla("resultado", 10000));
		assertTrue(impreso().contains("OT-2024-018734"));
	}
}
