/*
 * Launches the app through Anfitrion and checks the screens that the kernel builds from its setup
 * definitions: the splash screen with its progress bar, the position and style of the "orden"
 * label on the start screen, and the menu and back behaviour with and without a navigation line.
 * Only the first test runs without the fake server. The later tests wait up to 20 s for "inicio"
 * before checking anything.
 */
package com.belreza.famtec.android.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belreza.Anfitrion;
import com.belreza.auxiliar.Global;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ArranqueKernelTest {

	/**
	 * JUnit creates a new instance for each test method, so every test gets its own host.
	 */
	private Anfitrion anfitrion = new Anfitrion(Anfitrion.IMEI_CONOCIDO);

	@After
	public void cerrar() throws Exception {
		anfitrion.cerrar();
	}

	@Test
	public void elArranqueCargaSplashConSuControlador() throws Exception {
		// Without conServidor, only the first screen is checked.
		anfitrion.lanzar();
		// El primer contenedor de setup es la primera pantalla, y su controlador Splash añade la
		// barra de progreso al arrancar
		assertEquals("splash", Anfitrion.pantalla());
		assertTrue(anfitrion.actual instanceof PantallaMapa);
		// A component without its own key is found by its class name followed by an index.
		assertTrue(Anfitrion.vista("android.widget.ProgressBar0") instanceof ProgressBar);
		assertTrue(Controlador.getInstance().getVentana().getBackground() != null);
	}

	@Test
	public void losComponentesQuedanColocadosConSuClaveYSuEstilo() throws Exception {
		anfitrion.conServidor();
		anfitrion.lanzar();
		assertTrue(anfitrion.esperarPantalla("inicio", 20000));
		assertTrue(Anfitrion.vista("cabecera") instanceof ImageView);
		assertTrue(Anfitrion.vista("lista") instanceof ListView);
		TextView orden = (TextView) Anfitrion.vista("orden");
		// Estilo ORDEN de setup: texto blanco sobre azul, tamaño 30/2 sp
		assertEquals(0xFFFFFFFF, orden.getCurrentTextColor());
		assertEquals(0xFF1E50A0, ((ColorDrawable) orden.getBackground()).getColor());
		// LABEL;orden;0;100;...;1000;70: a 100 milésimas del alto útil, con 1000x70 milésimas
		View marco = (View) orden.getParent();
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) marco.getLayoutParams();
		// The full display width, used to check the label's 1000 thousandths.
		int ancho = anfitrion.actual.getWindowManager().getDefaultDisplay().getWidth();
		assertEquals(0, lp.x);
		assertTrue(lp.y > 0);
		assertEquals(ancho, orden.getLayoutParams().width);
		// Height is 70 thousandths and y is 100 thousandths of the same usable height, so height ≈
		// y × 0.7. Example: 1000 px usable gives y 100 and height 70, within 1 px of rounding.
		assertEquals(Math.round(lp.y * 0.7), orden.getLayoutParams().height, 1);
	}

	@Test
	public void laLineaDeNavegacionLlevaAtrasYOcultaElMenu() throws Exception {
		anfitrion.conServidor();
		anfitrion.lanzar();
		assertTrue(anfitrion.esperarPantalla("inicio", 20000));
		// A service read at startup becomes the selected one before the next screen opens.
		Global.getInstance().servicioSeleccionado = Global.getInstance().servicios.get(0);
		// The controller's private "clase" field holds the current ControladorPantalla, which is
		// used here to open "preqr" directly.
		Field clase = Controlador.class.getDeclaredField("clase");
		clase.setAccessible(true);
		((ControladorPantalla) clase.get(Controlador.getInstance())).crearNuevaActividad("preqr", 0);
		anfitrion.esperar(0);
		// @NAVIGATION;NULL;OPEN_CONTAINER;detalle;0;...: sin opciones de menú, y atrás abre detalle
		assertEquals("preqr", Anfitrion.pantalla());
		Menu menu = new RoboMenu(anfitrion.actual);
		// A fresh RoboMenu, so its size counts only the options this screen adds.
		anfitrion.actual.onPrepareOptionsMenu(menu);
		assertEquals(0, menu.size());
		anfitrion.atras();
		assertEquals("detalle", Anfitrion.pantalla());
		// Sin línea de navegación tampoco hay menú, y atrás llega al controlador, que vuelve a la
		// lista de servicios
		menu.clear();
		anfitrion.actual.onPrepareOptionsMenu(menu);
		assertEquals(0, menu.size());
		anfitrion.atras();
		assertEquals("servicios", Anfitrion.pantalla());
	}
}
