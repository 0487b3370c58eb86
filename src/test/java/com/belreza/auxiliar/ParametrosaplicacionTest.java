/*
 * Drives the application settings screen opened from configuration. ajustar types a value into the
 * latest edit dialog and accepts it, elegir picks an item in the list dialog, and contenido reads
 * the value a settings row shows. Rows 0 to 4 are the interval, printer, service URL, location
 * mode and clearing of saved services. The first test checks that changes reach the settings file
 * and Global and survive a new launch. The second checks interval validation and the type of the
 * URL field.
 */
package com.belreza.auxiliar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belreza.Anfitrion;
import com.belreza.portic.R;
import com.belreza.ws.ConexionServicios;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ParametrosaplicacionTest {

	private Anfitrion a;

	@After
	public void cerrar() throws Exception {
		// a is still null if arrancar throws, and the check avoids a second failure here.
		if (a != null)
			a.cerrar();
	}

	/** Escribe el valor en el diálogo de ajuste abierto y lo acepta */
	private void ajustar(String valor) throws Exception {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edit)).setText(valor);
		d.findViewById(R.id.aceptar).performClick();
		// esperar(0) lets queued UI work run before the next check.
		a.esperar(0);
	}

	private void elegir(int opcion) throws Exception {
		shadowOf(Anfitrion.dialogo()).clickOnItem(opcion);
		a.esperar(0);
	}

	private static String contenido(int i) {
		ListView l = (ListView) Anfitrion.vista("lista");
		// The row view is built fresh from the adapter each time, so it shows the adapter's
		// current value.
		return ((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.contenido)).getText().toString();
	}

	@Test
	public void losAjustesSeGuardanYValenTrasReiniciar() throws Exception {
		a = ImprimirTest.arrancar(true);
		BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice impresora = adaptador.getRemoteDevice(ImprimirTest.MAC);
		// A paired device with a name makes option 0 of the printer dialog this device. The row
		// shows its name, while the settings file stores its address.
		shadowOf(impresora).setName("Zebra RW420");
		shadowOf(adaptador).setBondedDevices(Collections.singleton(impresora));
		ConfiguracionTest.abrirConfiguracion(a);
		a.pulsar("ajustes");
		assertTrue(a.esperarPantalla("parametrosaplicacion", 5000));
		assertEquals("60", contenido(0));
		assertEquals("Red de datos", contenido(3));

		// The new URL still points at the test server's port, so later listings keep reaching it
		// and can be counted.
		String url = "http://localhost:" + Anfitrion.PUERTO + "/Servicios.asmx";
		a.fila(0);
		ajustar("30");
		a.fila(1);
		elegir(0);
		a.fila(2);
		ajustar(url);
		a.fila(3);
		elegir(0);
		assertEquals(Arrays.asList("30", "Zebra RW420", url, "GPS"), Arrays.asList(contenido(0), contenido(1), contenido(2), contenido(3)));
		// borrar los servicios guardados (como los deja inicio al salir)
		File servicios = a.actual.getFileStreamPath("servicios.dat");
		// The services file is written first so that its removal by row 4 can be observed.
		Utils.writeServicesList(a.actual, Global.getInstance().servicios, "servicios.dat");
		assertTrue(servicios.exists());
		a.fila(4);
		a.responder(AlertDialog.BUTTON_POSITIVE);
		assertFalse(servicios.exists());
		assertNull(Global.getInstance().servicios);

		// al salir se guarda y el listado vuelve a empezar con el intervalo nuevo
		int listados = a.servidor.getPeticiones("MsgServiciosPtesGps2").size();
		a.pulsar("botonFlecha");
		assertTrue(a.esperarPantalla("inicio", 5000));
		// The saved list holds the interval in seconds, the printer address and the URL. The
		// location mode is not in this list, yet it still comes back as "gps" after the new
		// launch.
		assertEquals(Arrays.asList("30", ImprimirTest.MAC, url), Utils.readSettings(a.actual));
		// An interval of 30 seconds is kept as 30000 ms.
		assertEquals(30000, Global.INTERVALOSERVICIO);
		long fin = System.currentTimeMillis() + 10000;
		while (a.servidor.getPeticiones("MsgServiciosPtesGps2").size() == listados && System.currentTimeMillis() < fin)
			a.esperar(100);
		assertTrue(a.servidor.getPeticiones("MsgServiciosPtesGps2").size() > listados);

		// la app arranca de nuevo con lo guardado
		Anfitrion b = new Anfitrion(Anfitrion.IMEI_CONOCIDO);
		b.lanzar();
		assertTrue(b.esperarPantalla("inicio", 30000));
		assertEquals(30000, Global.INTERVALOSERVICIO);
		assertEquals(ImprimirTest.MAC, Global.direccionMAC);
		assertEquals(url, ConexionServicios.URL);
		assertEquals("gps", Global.getInstance().modoLocalizacion);
	}

	/** Un intervalo vacío, que no es un número o que es cero deja el diálogo abierto, y la URL se
	 * escribe como texto */
	@Test
	public void elIntervaloNoValidoNoSeAcepta() throws Exception {
		a = ImprimirTest.arrancar(true);
		ConfiguracionTest.abrirConfiguracion(a);
		a.pulsar("ajustes");
		assertTrue(a.esperarPantalla("parametrosaplicacion", 5000));
		a.fila(0);
		// An empty value, a non-number and zero must each leave the dialog open.
		for (String valor : new String[] { "", "medio", "0" }) {
			ajustar(valor);
			assertTrue(valor, ShadowDialog.getLatestDialog().isShowing());
		}
		ajustar("45");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		a.fila(2);
		EditText url = ShadowDialog.getLatestDialog().findViewById(R.id.edit);
		// Masking with TYPE_MASK_CLASS keeps only the class bits, so variation flags do not affect
		// the check for plain text.
		assertEquals(InputType.TYPE_CLASS_TEXT, url.getInputType() & InputType.TYPE_MASK_CLASS);
		// Cancel closes the URL dialog without changing the URL.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancelar).performClick();
		a.pulsar("botonFlecha");
		assertTrue(a.esperarPantalla("inicio", 5000));
		// The accepted 45 seconds becomes 45000 ms once the screen is left.
		assertEquals(45000, Global.INTERVALOSERVICIO);
	}
}
