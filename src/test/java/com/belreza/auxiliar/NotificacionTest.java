/*
 * Opens the notification screen as the core would once inicio is showing. It checks that the
 * screen shows the given message and, for TIPO_MODIF, the modified-service image, and that back
 * returns to inicio.
 */
package com.belreza.auxiliar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import com.belreza.Anfitrion;
import com.belreza.famtec.android.kernel.Controlador;
import com.belreza.portic.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class NotificacionTest {

	private Anfitrion a;

	@After
	public void cerrar() throws Exception {
		a.cerrar();
	}

	@Test
	public void muestraElAvisoYVuelveAInicio() throws Exception {
		a = new Anfitrion(Anfitrion.IMEI_CONOCIDO);
		a.conServidor();
		a.lanzar();
		assertTrue(a.esperarPantalla("inicio", 20000));
		// Type and text go into Global before the screen is created, since the assertions expect
		// to find them on it.
		Global.getInstance().parametroInt = Notificacion.TIPO_MODIF;
		Global.getInstance().parametroString = "Cambia la fecha del servicio";
		// Nada en la app la abre todavía: se abre como lo haría el núcleo
		Field f = Controlador.class.getDeclaredField("actividadACargar");
		f.setAccessible(true);
		// actividadACargar is static, so it is set with a null target, and
		// crearNuevaActividad(true, 0) then creates the screen it names.
		f.set(null, "notificacion");
		Controlador.getInstance().crearNuevaActividad(true, 0);
		a.esperar(0);
		assertEquals("notificacion", Anfitrion.pantalla());
		assertEquals("Cambia la fecha del servicio", ((TextView) Anfitrion.vista("mensaje")).getText().toString());
		assertEquals(R.drawable.servicio_modificado, shadowOf(((ImageView) Anfitrion.vista("imagen")).getDrawable()).getCreatedFromResId());
		a.atras();
		assertEquals("inicio", Anfitrion.pantalla());
	}
}
