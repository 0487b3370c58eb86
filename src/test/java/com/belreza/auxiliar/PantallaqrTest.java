/*
 * Drives the QR screens reached from a service's detail screen. preparar builds the host with a
 * printer address already saved in settings and a test server attached. abrirDetalle launches the
 * app, waits for the first listing and opens one service by id, and the tests then walk the preqr
 * and pantallaqr screens. qrImpreso reads the printer's output file, rebuilds the bitmap from the
 * hex of its EG command and decodes it with ZXing, so the printed code can be compared with the
 * one shown. cerrar runs after every test and assumes preparar has already assigned a.
 */
package com.belreza.auxiliar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belreza.Anfitrion;
import com.belreza.datas.Servicio;
import com.belreza.portic.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Códigos QR de los lugares de recogida y entrega de un servicio, desde su detalle.
 */
@RunWith(RobolectricTestRunner.class)
public class PantallaqrTest {

	/**
	 * Printer address saved into settings. With ':' replaced by '_' it also names the file the
	 * printed label is written to, in the directory given by the zebra.dir system property.
	 */
	private static final String MAC = "AC:3F:A4:00:00:02";

	private Anfitrion a;

	@After
	public void cerrar() throws Exception {
		// There is no null check here, so every test must call preparar first.
		a.cerrar();
	}

	/** Con la impresora en settings.dat, como la deja una ejecución anterior */
	private void preparar() throws Exception {
		a = new Anfitrion(Anfitrion.IMEI_CONOCIDO);
		Activity act = Robolectric.buildActivity(Activity.class).create().get();
		// Settings are stored in the same order the settings screen saves them: the listing
		// interval in seconds, then the printer address.
		Utils.writeSettings(act, new ArrayList<String>(Arrays.asList("60", MAC)));
		a.conServidor();
	}

	/** Lanza la app y, tras el primer listado, abre el detalle del servicio desde el menú */
	private void abrirDetalle(String id) throws Exception {
		a.lanzar();
		assertTrue(a.esperarPantalla("inicio", 20000));
		// Waits up to 100 × 100 ms, that is 10 s, for Global.serviceExecuted, so the list is
		// filled before any row is tapped.
		for (int i = 0; i < 100 && !Global.serviceExecuted; i++)
			a.esperar(100);
		a.fila(0);
		// After the first row is opened, each entry of the list adapter is compared by idServicio
		// and the matching row is tapped.
		ListView l = (ListView) Anfitrion.vista("lista");
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (((Servicio) l.getAdapter().getItem(i)).idServicio.equals(id))
				a.fila(i);
		assertEquals("detalle", Anfitrion.pantalla());
	}

	private static String texto(String clave) {
		return ((TextView) Anfitrion.vista(clave)).getText().toString();
	}

	private static boolean visible(String clave) {
		return Anfitrion.vista(clave).getVisibility() == View.VISIBLE;
	}

	/** Lee la orden EG que recibió la impresora y descifra el QR de la imagen */
	private static String qrImpreso(File f) throws Exception {
		// The EG command carries the width in bytes and the height in rows as groups 1 and 2, then
		// two numbers that are skipped, then the image as uppercase hex.
		Matcher m = Pattern.compile("EG (\\d+) (\\d+) \\d+ \\d+ ([0-9A-F]+)").matcher(new String(Files.readAllBytes(f.toPath()), "US-ASCII"));
		assertTrue(m.find());
		// The width is given in bytes, eight pixels each. For example, "EG 4 32 …" becomes a 32 ×
		// 32 pixel grid.
		int ancho = Integer.parseInt(m.group(1)) * 8, alto = Integer.parseInt(m.group(2));
		int[] pixeles = new int[ancho * alto];
		for (int i = 0; i < pixeles.length; i++) {
			// Pixel i lives in byte i/8, read as two hex characters at offset i/8*2. For example,
			// pixel 13 reads byte 1 from characters 2 and 3.
			int b = Integer.parseInt(m.group(3).substring(i / 8 * 2, i / 8 * 2 + 2), 16);
			// Because >> binds tighter than &, the mask is 0x80 shifted right by i%8, so the most
			// significant bit is the leftmost pixel. For i=13 the mask is 0x04. A set bit becomes
			// black.
			pixeles[i] = (b & 0x80 >> i % 8) != 0 ? 0xFF000000 : 0xFFFFFFFF;
		}
		// If no QR code is found, decode throws and the test fails.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(ancho, alto, pixeles)))).getText();
	}

	@Test
	public void muestraEImprimeElQrDelLugarConCodigo() throws Exception {
		preparar();
		abrirDetalle("24061401");
		a.pulsar("botonQr");
		assertEquals("preqr", Anfitrion.pantalla());
		// The place name has the form #code#name, and the text between the first two '#' is the
		// code that is shown and printed.
		assertEquals("#DVQ01#Depósito Vara de Quart", texto("descLugarRecogida"));
		assertTrue(visible("recogidaPreqr"));
		// La terminal de entrega no lleva código
		assertEquals(a.actual.getString(R.string.entrega_sin_qr), texto("descLugarEntrega"));
		assertTrue(!visible("entregaPreqr"));
		a.pulsar("recogidaPreqr");
		assertEquals("pantallaqr", Anfitrion.pantalla());
		assertEquals(1, Global.qrSolicitado);
		// The code shown matches the one in the pickup place name, and printing must produce a
		// label that decodes to the same text.
		assertEquals("DVQ01", texto("codigoQrMostrar"));
		assertNotNull(((ImageView) Anfitrion.vista("imagenqrgrande")).getDrawable());
		a.pulsar("botonImprimirQr");
		assertEquals("DVQ01", qrImpreso(new File(System.getProperty("zebra.dir"), MAC.replace(':', '_'))));
		// Each back step goes one screen up: pantallaqr to preqr, then preqr to detalle.
		a.atras();
		assertEquals("preqr", Anfitrion.pantalla());
		a.atras();
		assertEquals("detalle", Anfitrion.pantalla());
	}

	@Test
	public void losCodigosSalenDelNombreDelLugarYSinImagenSeAvisa() throws Exception {
		preparar();
		// En importación la terminal es el lugar de recogida; cuatro caracteres entre '#' no son código
		a.servidor.modificarServicio("24061402", "DATOS/TERMINAL/NOMBRE", "#TPF07#Terminal Polivalente");
		// With only four characters between the '#', the name is not taken as a code. Service
		// 24061403 therefore gets no image and no QR button (see the last check).
		a.servidor.modificarServicio("24061403", "DATOS/DEPOT/NOMBRE", "#1234#Depósito Silla");
		abrirDetalle("24061402");
		File portic = a.actual.getDir("Portic", 0);
		// The listing saves one PNG per valid code in the Portic directory. The TreeSets make the
		// comparison ignore file order.
		assertEquals(new TreeSet<String>(Arrays.asList("qr_DVQ01.png", "qr_TPF07.png")), new TreeSet<String>(Arrays.asList(portic.list())));
		a.pulsar("botonQr");
		assertEquals("#TPF07#Terminal Polivalente", texto("descLugarRecogida"));
		assertEquals(a.actual.getString(R.string.entrega_sin_qr), texto("descLugarEntrega"));
		// Sin la imagen que guarda el listado, se avisa y se vuelve a elegir el lugar
		new File(portic, "qr_TPF07.png").delete();
		a.pulsar("recogidaPreqr");
		assertEquals("pantallaqr", Anfitrion.pantalla());
		assertNull(((ImageView) Anfitrion.vista("imagenqrgrande")).getDrawable());
		assertTrue(a.textos().contains("[dialogo]\nAtención\n" + a.actual.getString(R.string.err_no_conexion)));
		a.responder(AlertDialog.BUTTON_POSITIVE);
		assertEquals("preqr", Anfitrion.pantalla());
		a.atras();
		a.atras();
		// Row 2 of the start list is service 24061403, as the check on servicioSeleccionado
		// confirms.
		a.fila(2);
		assertEquals("24061403", Global.getInstance().servicioSeleccionado.idServicio);
		assertTrue(!visible("botonQr"));
	}
}
