/*
 * Builds the app's Controlador on a plain activity, reads the interpreter's private style map by
 * reflection and gives it to an Adaptador with two six-column rows shown in a ListView. It checks
 * text translation, styles, images and view recycling, then the rules for adding and removing
 * rows. Anfitrion.reiniciarEstado runs at both ends because Controlador is a shared singleton.
 */
package com.belreza.famtec.android.kernel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.*;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.*;

import com.belreza.Anfitrion;
import com.belreza.portic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class AdaptadorTest {

	private static ArrayList<String> fila(String... campos) {
		// A real ArrayList, since the adapter's data type needs one and Arrays.asList alone is
		// fixed-size.
		return new ArrayList<String>(Arrays.asList(campos));
	}

	/** Sin imagen, o con la de un mapa de bits nulo */
	private static boolean sinImagen(View fila, int id) {
		Drawable d = ((ImageView) fila.findViewById(id)).getDrawable();
		// && binds tighter than ||, so a BitmapDrawable holding a null bitmap also counts as no
		// image.
		return d == null || d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() == null;
	}

	private static TextView texto(View fila, int id) {
		return (TextView) fila.findViewById(id);
	}

	@Test
	public void filaDeUnListbox() throws Exception {
		Anfitrion.reiniciarEstado();
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// Must run before getInterprete, whose style map is read below.
		Controlador.getInstance().inicializar(act);
		// Los estilos del fichero setup, como el intérprete se los da al adaptador de un LISTBOX
		Field f = Interprete.class.getDeclaredField("mapaDeEstilos");
		f.setAccessible(true);
		@SuppressWarnings("unchecked")
		HashMap<String, Estilo> estilos = (HashMap<String, Estilo>) f.get(Controlador.getInstance().getInterprete());
		// Filas de seis campos: imagen, texto, estilo, texto, estilo, imagen
		ArrayList<ArrayList<String>> datos = new ArrayList<ArrayList<String>>();
		// "NULL" marks no image, "menu_trabajo" names a string resource and "NO_EXISTE" is a style
		// with no entry in the map.
		datos.add(fila("head_on.png", "menu_trabajo", "BOTON", "4821 KLM", "DEFAULT_COMPLEX", "NULL"));
		datos.add(fila("NULL", "2 remolques", "NO_EXISTE", "Exportación", "PEQUENO", "bt1.png"));
		Adaptador adaptador = new Adaptador(act, estilos);
		adaptador.setDatos(datos);
		ListView lista = new ListView(act);
		lista.setAdapter(adaptador);
		act.setContentView(lista);
		// Idling lets the ListView lay out its rows; without it getChildAt(0) returns no view.
		shadowOf(Looper.getMainLooper()).idle();

		// Un nombre de texto se traduce, lo demás se muestra tal cual
		View primera = lista.getChildAt(0);
		TextView texto1 = texto(primera, R.id.texto1);
		assertEquals(act.getString(R.string.menu_trabajo), texto1.getText().toString());
		assertEquals("4821 KLM", texto(primera, R.id.texto2).getText().toString());
		// Estilo BOTON: fondo de imagen, texto blanco, tamaño 26 a la mitad en sp; DEFAULT_COMPLEX deja el del layout
		assertEquals(Color.WHITE, texto1.getCurrentTextColor());
		// The style's 26 is halved to 13 sp and converted with the display metrics.
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, act.getResources().getDisplayMetrics()), texto1.getTextSize(), 0.01);
		assertNotNull(texto1.getBackground());
		assertEquals(Color.BLACK, texto(primera, R.id.texto2).getCurrentTextColor());
		assertFalse(sinImagen(primera, R.id.imagen1));
		assertTrue(sinImagen(primera, R.id.imagen2));
		// Una vista reciclada no conserva la imagen de la fila anterior
		View segunda = adaptador.getView(1, primera, lista);
		assertEquals("2 remolques", texto(segunda, R.id.texto1).getText().toString());
		// ni, sin estilo propio, los colores y el fondo del estilo BOTON de la anterior
		assertEquals(Color.BLACK, texto(segunda, R.id.texto1).getCurrentTextColor());
		assertNull(texto(segunda, R.id.texto1).getBackground());
		assertTrue(sinImagen(segunda, R.id.imagen1));
		assertFalse(sinImagen(segunda, R.id.imagen2));

		// Sólo se añade antes de la última fila y sólo se quitan las interiores
		adaptador.aniadirObjeto(new String[] { "NULL", "nueva", "BOTON", "", "BOTON", "NULL" });
		adaptador.eliminarObjeto(0);
		adaptador.eliminarObjeto(2);
		assertEquals("nueva", datos.get(1).get(1));
		assertEquals(3, adaptador.getCount());
		shadowOf(Looper.getMainLooper()).idle();
		// Reset again so later tests do not inherit this singleton state.
		Anfitrion.reiniciarEstado();
	}
}
