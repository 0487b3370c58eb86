/*
 * Robolectric tests of the shared Controlador. antes resets Anfitrion's state, builds a plain
 * Activity and hands it to the Controlador from getInstance, and despues resets the state again.
 * Private fields are read or replaced by reflection, through campo or Field.set, to inspect the
 * style map or to inject a screen controller and Resources. The first test checks the reapplied
 * locale, the keys of the style map, and that loading a screen with no controller class cuts off
 * the previous controller and lets its threads end. The second loads a screen description from an
 * in-memory raw resource and checks that a button forwards focus changes.
 */
package com.belreza.famtec.android.kernel;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;

import com.belreza.Anfitrion;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.*;
import java.lang.reflect.Field;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ControladorTest {

	private Activity act;
	private Controlador c;

	@Before
	public void antes() {
		// The reset runs in both antes and despues, so a test starts from the reset state whatever
		// ran before it in the same JVM.
		Anfitrion.reiniciarEstado();
		act = Robolectric.buildActivity(Activity.class).setup().get();
		c = Controlador.getInstance();
		c.inicializar(act);
	}

	@After
	public void despues() {
		Anfitrion.reiniciarEstado();
	}

	/**
	 * Looks only at fields declared on the object's runtime class, because getDeclaredField does
	 * not search superclasses; an inherited field throws NoSuchFieldException.
	 */
	private static Object campo(Object o, String nombre) throws Exception {
		Field f = o.getClass().getDeclaredField(nombre);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void idiomaEstilosYControladorQueFalta() throws Exception {
		// El idioma del dispositivo se vuelve a aplicar tal cual
		c.actualizarConfiguracion();
		// Robolectric's default device locale is en-US, so the language must still be en after
		// actualizarConfiguracion.
		assertEquals("en", act.getResources().getConfiguration().locale.getLanguage());
		// Las listas de estilos no son estilos
		Map<?, ?> estilos = (Map<?, ?>) campo(c.getInterprete(), "mapaDeEstilos");
		// Only the keys are checked; the values' type is never looked at, hence the raw Map<?, ?>
		// cast.
		assertTrue(estilos.containsKey("DEFAULT_BASIC") && estilos.containsKey("PESTANA"));
		assertFalse(estilos.containsKey("BASIC_STYLES") || estilos.containsKey("COMPLEX_STYLES"));

		// Una pantalla sin clase controladora: el controlador anterior ya no recibe eventos, y su
		// temporizador termina
		Set<Thread> antes = Thread.getAllStackTraces().keySet();
		// operar answers true to everything, which is what lets the assertFalse on llamada below
		// tell whether the MENU event still reached this controller.
		ControladorPantalla anterior = new ControladorPantalla() {
			public void inicio() {}
			public void pulso() {}
			public void destructor() {}
			public void onCreate() {}
			public void onResume() {}
			public boolean operar(int tipo, String elemento) { return true; }
			public void onActivityResult(int requestCode, int resultCode, Intent intent) {}
		};
		anterior.inicializar(c);
		anterior.lanzamiento();
		Field clase = Controlador.class.getDeclaredField("clase");
		clase.setAccessible(true);
		// Puts anterior into the Controlador's private clase field, as if it were the controller
		// of the screen on show, without loading any screen.
		clase.set(c, anterior);
		Controlador.actividadACargar = "sinControlador";
		c.rellenarActividadNueva();
		assertFalse(c.llamada(Controlador.MENU, "back"));
		// A thread missing from the snapshot taken before lanzamiento counts as started since
		// then; each one gets two seconds to finish, and its name is the assert message.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!antes.contains(t)) {
				t.join(2000);
				assertFalse(t.getName(), t.isAlive());
			}
	}

	@Test
	public void elementoSinEstiloSeguidoDeOtroConEstilo() throws Exception {
		Resources r = act.getResources();
		// Fields are separated by ';' and elements by newlines; the style column alternates
		// between the undefined NO_EXISTE and known styles (ORDEN, BOTON), so each styled element
		// comes right after an unstyled one.
		String pantalla = "@BACKGROUND;255;225;232;242;NULL\nLABEL;titulo;0;0;0;0;1000;100;Hola;NO_EXISTE;LEFT\n"
				+ "LABEL;orden;0;100;0;0;1000;70;inicio;ORDEN;CENTER\n"
				+ "BUTTON;uno;0;200;0;0;500;100;Uno;NO_EXISTE;CUSTOM_ACTION;NULL;NULL\n"
				+ "BUTTON;dos;500;200;0;0;500;100;Dos;BOTON;CUSTOM_ACTION;NULL;NULL\n";
		Field recursos = Interprete.class.getDeclaredField("recursos");
		recursos.setAccessible(true);
		// Answers the name prueba with id 1 and serves the screen text for that id, passing every
		// other lookup to the activity's real Resources; it is set into the Interprete's private
		// recursos so that cargarComponentes reads it.
		recursos.set(c.getInterprete(), new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
			public int getIdentifier(String nombre, String tipo, String paquete) {
				return nombre.equals("prueba") ? 1 : r.getIdentifier(nombre, tipo, paquete);
			}

			public InputStream openRawResource(int id) {
				return id == 1 ? new ByteArrayInputStream(pantalla.getBytes()) : r.openRawResource(id);
			}
		});
		// cargarComponentes must return 0 for this description even though two elements name the
		// unknown style NO_EXISTE.
		assertEquals(0, c.getInterprete().cargarComponentes("prueba"));
		// El foco del botón llega también a su base, que avisa a quien lo escucha
		Boton dos = (Boton) c.getMapaElementos().get("dos");
		// A one-element array because the lambda can only capture effectively final locals; it
		// keeps the last focus value the listener received.
		boolean[] avisado = { false };
		dos.setOnFocusChangeListener((v, foco) -> avisado[0] = foco);
		// onFocusChanged is called directly instead of through requestFocus, so the check depends
		// only on Boton forwarding the call and not on the view being focusable or attached.
		dos.onFocusChanged(true, View.FOCUS_DOWN, null);
		assertTrue(avisado[0]);
	}
}
