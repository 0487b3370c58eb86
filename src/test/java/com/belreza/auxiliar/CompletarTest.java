/*
 * Tests the completion screen for the in-progress service. Each test boots the app to the start
 * screen against the test web service and opens the screen directly through the controller. It
 * then fills groups of an expandable form through their date, time and signature dialogs, and
 * sends. Assertions read back the CompletarServicio fields and the HTML of EnviarDocumento that
 * the server recorded, plus what the app stored on the selected client. Leaving the screen is
 * checked only through the activity the app asks to start. arrancar must set the host a before any
 * helper runs, and cerrar closes it after every test.
 */
package com.belreza.auxiliar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TimePicker;

import com.belreza.Anfitrion;
import com.belreza.datas.Cliente;
import com.belreza.datas.FirmaLayout;
import com.belreza.famtec.android.kernel.Boton;
import com.belreza.famtec.android.kernel.Controlador;
import com.belreza.famtec.android.kernel.ControladorPantalla;
import com.belreza.portic.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Completar un servicio en curso (24061403) contra el servicio web de pruebas. Las pantallas de
 * las que se llega (detalle, mensajes) y a las que se vuelve se piden como lo hace la app, pero no
 * se construyen: se comprueba que la app las pide.
 */
@RunWith(RobolectricTestRunner.class)
public class CompletarTest {

	/**
	 * Id of the in-progress service that every test edits and whose requests are checked.
	 */
	private static final String ID = "24061403";
	/**
	 * The host for the current test. It is set by arrancar and closed after each test, and stays
	 * null if a test ends before arrancar.
	 */
	private Anfitrion a;

	@After
	public void cerrar() throws Exception {
		if (a != null)
			a.cerrar();
	}

	/** Arranca la app hasta inicio con el logo ya descargado; el servicio en curso lleva
	 * mercancía peligrosa y temperatura */
	private void arrancar() throws Exception {
		a = new Anfitrion(Anfitrion.IMEI_CONOCIDO);
		a.conServidor();
		// El sustituto no vuelve a encontrar los elementos que crea: una hoja en cada uno
		a.servidor.modificarServicio(ID, "DATOS/MMPP/NUM_ONU", "1263");
		// Gives the in-progress service a minimum transport temperature, so the waybill carries a
		// temperature line. Only the lower bound is set.
		a.servidor.modificarServicio(ID, "DATOS/TEMP_TRANSPORTE/MIN", "2");
		// The logo is copied into the app's private Portic directory before launch, so the app
		// finds it already there. The waybill test then expects a LOGO image 120 pixels wide.
		File logo = new File(RuntimeEnvironment.getApplication().getDir("Portic", 0), "logo.png");
		Files.copy(new File("stubs/datos/logo.png").toPath(), logo.toPath());
		a.lanzar();
		assertTrue(a.esperarPantalla("inicio", 20000));
	}

	/** Abre completar desde la pantalla cargada, como detalle (servicio en curso seleccionado) o
	 * como mensajes (sin servicio seleccionado) */
	private void abrirCompletar(boolean desdeMensaje) throws Exception {
		Global g = Global.getInstance();
		// Coming from messages, servicioSeleccionado is left as it was. Coming from detail, the
		// in-progress service is selected, as the detail screen would have done.
		g.desdeMensaje = desdeMensaje;
		if (!desdeMensaje)
			g.servicioSeleccionado = g.servicioActualEncurso;
		// The controller keeps its screen controller in the private field clase. Reflection
		// reaches it to start the completar activity without going through the screen that
		// normally opens it.
		Field f = Controlador.class.getDeclaredField("clase");
		f.setAccessible(true);
		((ControladorPantalla) f.get(Controlador.getInstance())).crearNuevaActividad("completar", 0);
		assertTrue(a.esperarPantalla("completar", 5000));
	}

	/** Pulsa sin dejar que se construya la pantalla siguiente: devuelve la que la app pide */
	private String pulsarYSalir(View v) {
		v.performClick();
		// Running the main looper's pending tasks lets the click's handlers finish, including the
		// request to start the next activity.
		shadowOf(Looper.getMainLooper()).idle();
		// Fails if the click started nothing. The started intent is consumed but never built, and
		// pantalla() then names the screen that was asked for.
		assertNotNull(shadowOf(a.actual).getNextStartedActivity());
		return Anfitrion.pantalla();
	}

	/** La lista con solo el grupo dado desplegado y a la vista */
	private ExpandableListView grupo(int g) throws Exception {
		ExpandableListView l = (ExpandableListView) Anfitrion.vista("android.widget.ExpandableListView0");
		// Collapses groups 0 to 5, so only the chosen group's children exist and findViewById on
		// the list cannot hit a field of another group.
		for (int i = 0; i < 6; i++)
			l.collapseGroup(i);
		l.expandGroup(g);
		l.setSelectedGroup(g);
		// A zero wait runs pending UI work, so the expanded group's views exist before the caller
		// searches them.
		a.esperar(0);
		return l;
	}

	private static EditText campo(View v, int id) {
		return (EditText) v.findViewById(id);
	}

	/** Pulsa el botón que abre un diálogo y devuelve el diálogo */
	private Dialog abrir(View v, int id) throws Exception {
		v.findViewById(id).performClick();
		a.esperar(0);
		// The most recently shown dialog is the one this click opened.
		return ShadowDialog.getLatestDialog();
	}

	private void fecha(View v, int anio, int mes, int dia) throws Exception {
		Dialog d = abrir(v, R.id.Button00);
		((DatePicker) d.findViewById(R.id.control)).updateDate(anio, mes - 1, dia);
		d.findViewById(R.id.aceptar).performClick();
	}

	private void hora(View v, int id, int h, int m) throws Exception {
		Dialog d = abrir(v, id);
		TimePicker t = (TimePicker) d.findViewById(R.id.control);
		t.setHour(h);
		t.setMinute(m);
		d.findViewById(R.id.aceptar).performClick();
	}

	/** Dibuja un trazo en el área de firma (la superficie la da el sistema) y lo acepta */
	private void firmar(View v) throws Exception {
		Dialog d = abrir(v, R.id.botonFirma);
		FirmaLayout f = (FirmaLayout) d.findViewById(R.id.areaFirma);
		int w = f.getWidth(), h = f.getHeight();
		// Robolectric gives the view no real surface. Emitting surfaceChanged with the view's own
		// size runs the surface callbacks as on a device before any touch arrives.
		shadowOf(f).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, w, h);
		// Down near the top-left, a move to the bottom middle and up near the top-right trace a V,
		// two pixels inside the edges.
		f.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 2, 0));
		f.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, w / 2, h - 2, 0));
		f.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, w - 2, 2, 0));
		d.findViewById(R.id.aceptar).performClick();
		a.esperar(0);
	}

	private static long instante(String fechaHora) throws Exception {
		// Returns the epoch milliseconds of that minute in the default time zone. The result is
		// compared as text with the values sent, e.g. "14-06-2024 09:05" is checked against
		// HORA_LLEGADA_PIF.
		return new SimpleDateFormat("dd-MM-yyyy HH:mm").parse(fechaHora).getTime();
	}

	/** El valor que la carta de porte da a una etiqueta de un apartado */
	private static String casilla(String html, String apartado, String etiqueta) {
		// DOTALL lets .*? cross lines from the section heading to the first matching label after
		// it. The value is the line right after the opening td. A missing section or label fails
		// with apartado/etiqueta as the message.
		Matcher m = Pattern.compile("<h2>" + apartado + "</h2>.*?<th>" + etiqueta + "</th><td>\n(.*?)\n", Pattern.DOTALL).matcher(html);
		assertTrue(apartado + "/" + etiqueta, m.find());
		return m.group(1);
	}

	private static Bitmap imagen(String html, String etiqueta) {
		Matcher m = Pattern.compile("<" + etiqueta + ">([^<]+)</" + etiqueta + ">").matcher(html);
		assertTrue(etiqueta, m.find());
		// The MIME decoder skips line breaks inside the Base64 text. The bytes are then decoded as
		// a bitmap so its size and pixels can be checked.
		byte[] b = Base64.getMimeDecoder().decode(m.group(1));
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	@Test
	public void completaElClienteDeRecogidaEnviaLaCartaDePorteYPasaAlDeEntrega() throws Exception {
		arrancar();
		abrirCompletar(false);
		// The client combo starts on the first client.
		assertEquals("Cliente 1", ((Boton) Anfitrion.vista("combo")).getText().toString());

		View v = grupo(0);
		assertEquals("MEDU 300417-8", campo(v, R.id.matricula).getText().toString());
		campo(v, R.id.matricula).setText("MSCU 7654321");
		campo(v, R.id.precinto).setText("PR 1234567");
		// Al volver al grupo se ve lo editado, no la matrícula del servicio
		assertEquals("MSCU 7654321", campo(grupo(0), R.id.matricula).getText().toString());
		v = grupo(1);
		fecha(v, 2024, 6, 14);
		hora(v, R.id.Button01, 9, 5);
		hora(v, R.id.Button02, 10, 30);
		// The form shows day, month and hour without leading zeros.
		assertEquals("14-6-2024", campo(v, R.id.fecha_pif).getText().toString());
		assertEquals("9:05", campo(v, R.id.horaLlegada_pif).getText().toString());
		v = grupo(4);
		campo(v, R.id.comentarios).setText("Sin novedad");
		v = grupo(5);
		campo(v, R.id.nombre).setText("Teresa Belles");
		campo(v, R.id.DNI).setText("12345678Z");
		firmar(v);
		assertEquals("detalle", pulsarYSalir(Anfitrion.vista("enviar")));

		Map<String, String> c = a.servidor.getPeticiones("CompletarServicio").get(0);
		assertEquals(ID, c.get("IdServicio"));
		// The bar-separated TipoInfo lists the fields carried, in order. The date has no field of
		// its own: it is folded into both PIF times, which travel as epoch milliseconds.
		assertEquals("MATRICULA|PRECINTO|HORA_LLEGADA_PIF|HORA_SALIDA_PIF|COMENTARIOS|NOMBRE_CLIENTE|DNI_CLIENTE", c.get("TipoInfo"));
		assertEquals("MSCU 7654321", c.get("MATRICULA"));
		assertEquals("" + instante("14-06-2024 09:05"), c.get("HORA_LLEGADA_PIF"));
		assertEquals("" + instante("14-06-2024 10:30"), c.get("HORA_SALIDA_PIF"));
		assertEquals("Sin novedad", c.get("COMENTARIOS"));
		assertEquals("12345678Z", c.get("DNI_CLIENTE"));

		Map<String, String> d = a.servidor.getPeticiones("EnviarDocumento").get(0);
		assertEquals("CartaPorte1", d.get("NombreFichero"));
		assertEquals("HTML", d.get("TipoFichero"));
		String html = d.get("Contenido");
		assertTrue(html.contains("\nOT-2024-018702\n"));
		assertEquals("Ceramicas Plana S.A.", casilla(html, "Contratante", "Nombre"));
		assertEquals("Consignaciones Maritimas Levante S.A.", casilla(html, "Consignatario", "Nombre"));
		assertEquals("1263", casilla(html, "Mercanc&iacute;a peligrosa", "N&ordm; ONU"));
		// The upper bound was never set, so its place in the text is blank.
		assertEquals("Temperatura de 2 a    ", casilla(html, "Equipamiento", "Temperatura"));
		assertEquals("MSCU 7654321", casilla(html, "Equipamiento", "Matr&iacute;cula"));
		assertEquals("14-6-2024 9:05", casilla(html, "Tiempos", "Llegada al PIF"));
		assertEquals("Teresa Belles", casilla(html, "Conformidad del cliente", "Nombre"));
		assertFalse(html.contains("["));
		assertEquals(120, imagen(html, "LOGO").getWidth());
		Bitmap firma = imagen(html, "FIRMA");
		// The signature arrives at 230 by 100 pixels, whatever the size of the area drawn on.
		assertEquals(230, firma.getWidth());
		assertEquals(100, firma.getHeight());
		// Un trazo en V sobre blanco: hay puntos oscuros y el centro de arriba sigue blanco
		int[] p = new int[230 * 100];
		firma.getPixels(p, 0, 230, 0, 0, 230, 100);
		// A pixel whose low (blue) byte is below 0x80 counts as dark. More than 100 such pixels
		// shows the stroke was kept.
		assertTrue(Arrays.stream(p).filter(px -> (px & 0xff) < 0x80).count() > 100);
		// The point at x 115, y 10 is the top centre, between the arms of the V, and must stay
		// near white.
		assertTrue((firma.getPixel(115, 10) & 0xff) > 0xf0);

		// Lo que se cambia y se envía de nuevo se queda en el cliente
		abrirCompletar(false);
		campo(grupo(4), R.id.comentarios).setText("Con retraso");
		assertEquals("detalle", pulsarYSalir(Anfitrion.vista("enviar")));
		assertEquals("Con retraso", Global.getInstance().servicioActualEncurso.cliente.get(0).getAtributo(Cliente.COMENTARIO));

		// Desde el detalle vuelve a completar y elige el cliente de entrega
		abrirCompletar(false);
		Anfitrion.vista("combo").performClick();
		a.esperar(0);
		ListView opciones = Anfitrion.dialogo().getListView();
		// performItemClick needs a row view, so getView builds one for position 1, the second
		// client.
		opciones.performItemClick(opciones.getAdapter().getView(1, null, opciones), 1, 1);
		a.esperar(0);
		assertEquals("Cliente 2", ((Boton) Anfitrion.vista("combo")).getText().toString());
		// clienteSeleccionado is zero-based, so the second client is index 1.
		assertEquals(1, Global.getInstance().servicioActualEncurso.clienteSeleccionado);
		v = grupo(1);
		// The second client has its own empty form, while the first client's data stays stored on
		// client 0.
		assertEquals("", campo(v, R.id.fecha_pif).getText().toString());
		v = grupo(5);
		assertEquals("", campo(v, R.id.nombre).getText().toString());
		assertEquals("Teresa Belles", Global.getInstance().servicioActualEncurso.cliente.get(0).getAtributo(Cliente.NOMBRE));
	}

	@Test
	public void losDialogosEscribenLaFechaYLaHoraQueLeeElEnvioYSinFechaSeTomaLaDeHoy() throws Exception {
		arrancar();
		abrirCompletar(false);
		View v = grupo(1);
		fecha(v, 2024, 3, 5);
		assertEquals("5-3-2024", campo(v, R.id.fecha_pif).getText().toString());
		Dialog d = abrir(v, R.id.Button00);
		DatePicker p = (DatePicker) d.findViewById(R.id.control);
		// Packs year, zero-based month and day into one number, so a single assertion checks that
		// the picker reopens on the stored date. For 5 March 2024 this gives 20240205.
		assertEquals(2024 * 10000 + 2 * 100 + 5, p.getYear() * 10000 + p.getMonth() * 100 + p.getDayOfMonth());
		// Clearing empties both the field and the date stored on the client.
		d.findViewById(R.id.borrar).performClick();
		assertEquals("", campo(v, R.id.fecha_pif).getText().toString());
		Cliente cliente = Global.getInstance().servicioActualEncurso.cliente.get(0);
		assertNull(cliente.getAtributo(Cliente.FECHA_PIF));
		hora(v, R.id.Button01, 7, 5);
		assertEquals("7:05", campo(v, R.id.horaLlegada_pif).getText().toString());
		d = abrir(v, R.id.Button01);
		TimePicker t = (TimePicker) d.findViewById(R.id.control);
		// Hour and minute pack the same way: 7:05 gives 705.
		assertEquals(705, t.getHour() * 100 + t.getMinute());
		d.findViewById(R.id.aceptar).performClick();

		assertEquals("detalle", pulsarYSalir(Anfitrion.vista("enviar")));
		String hoy = new SimpleDateFormat("d-M-yyyy").format(new Date());
		// With no date, the arrival time is taken on today's date.
		assertEquals("" + instante(hoy + " 07:05"), a.servidor.getPeticiones("CompletarServicio").get(0).get("HORA_LLEGADA_PIF"));
		String html = a.servidor.getPeticiones("EnviarDocumento").get(0).get("Contenido");
		assertEquals(hoy + " 7:05", casilla(html, "Tiempos", "Llegada al PIF"));
		// The departure time was never set, so it prints as two spaces.
		assertEquals("  ", casilla(html, "Tiempos", "Salida del PIF"));
	}

	@Test
	public void unaRespuestaDeErrorDejaLaPantallaSinEnviarLaCartaDePorte() throws Exception {
		arrancar();
		abrirCompletar(false);
		campo(grupo(5), R.id.nombre).setText("Teresa Belles");
		// Cancelling the service on the server makes CompletarServicio come back as an error.
		a.servidor.cancelarServicio(ID);
		Anfitrion.vista("enviar").performClick();
		a.esperar(0);
		// The dialog shows the app's generic server error text.
		assertEquals(a.actual.getString(R.string.err_portic), shadowOf(Anfitrion.dialogo()).getMessage().toString());
		a.responder(AlertDialog.BUTTON_POSITIVE);
		assertEquals("completar", Anfitrion.pantalla());
		// No activity was requested, and the document is sent only after CompletarServicio
		// succeeds, so EnviarDocumento was never called.
		assertNull(shadowOf(a.actual).getNextStartedActivity());
		assertEquals(1, a.servidor.getPeticiones("CompletarServicio").size());
		assertTrue(a.servidor.getPeticiones("EnviarDocumento").isEmpty());
	}

	@Test
	public void alSalirConCambiosPreguntaSiConservarlos() throws Exception {
		arrancar();
		// Desde mensajes nada ha seleccionado un servicio: el formulario es el del servicio en curso
		abrirCompletar(true);
		assertEquals("MEDU 300417-8", campo(grupo(0), R.id.matricula).getText().toString());
		campo(grupo(4), R.id.comentarios).setText("Primera");
		Anfitrion.vista("botonFlecha").performClick();
		AlertDialog d = Anfitrion.dialogo();
		assertEquals(a.actual.getString(R.string.alert_completar_modif), shadowOf(d).getMessage().toString());
		// The buttons are swapped: the negative button reads Yes and keeps the changes, the
		// positive one reads No and discards them.
		assertEquals(a.actual.getString(R.string.Si), d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertEquals("mensajes", pulsarYSalir(d.getButton(AlertDialog.BUTTON_NEGATIVE)));
		Cliente cliente = Global.getInstance().servicioActualEncurso.cliente.get(0);
		assertEquals("Primera", cliente.getAtributo(Cliente.COMENTARIO));

		abrirCompletar(true);
		campo(grupo(4), R.id.comentarios).setText("Segunda");
		a.actual.onBackPressed();
		d = Anfitrion.dialogo();
		assertEquals(a.actual.getString(R.string.No), d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("mensajes", pulsarYSalir(d.getButton(AlertDialog.BUTTON_POSITIVE)));
		// The second edit was discarded, so the client keeps the first comment.
		assertEquals("Primera", cliente.getAtributo(Cliente.COMENTARIO));

		// Sin abrir ningún formulario sale sin preguntar, al detalle si no viene de mensajes
		abrirCompletar(false);
		assertEquals("detalle", pulsarYSalir(Anfitrion.vista("botonFlecha")));
		assertNull(Anfitrion.dialogo());
	}
}
