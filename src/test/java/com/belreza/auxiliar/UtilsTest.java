/*
 * Unit checks of Utils. getFechaHora must return 14 characters in yyyyMMddHHmmss form, between
 * stamps taken just before and after the call. A services list written and read back from
 * servicios.dat must come back equal when empty and must leave out a service with situation 50.
 */
package com.belreza.auxiliar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belreza.datas.Servicio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * La fecha y hora que se informa al servidor y la lista de servicios guardada en el teléfono.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void laFechaHoraLlevaElDia() throws Exception {
		String antes = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		String fecha = Utils.getFechaHora();
		String despues = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		assertEquals(14, fecha.length());
		// Fixed-width digit strings compare in the same order as the times they represent, so
		// string comparison bounds the result.
		assertTrue(fecha, fecha.compareTo(antes) >= 0 && fecha.compareTo(despues) <= 0);
	}

	@Test
	public void unaListaSinServiciosQueGuardarSeLeeVacia() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).create().get();
		ArrayList<Servicio> servicios = new ArrayList<Servicio>();
		Utils.writeServicesList(act, servicios, "servicios.dat");
		assertEquals(servicios, Utils.readServicesList(act, "servicios.dat"));
		Servicio finalizado = new Servicio();
		finalizado.situacion = 50;
		servicios.add(finalizado);
		Utils.writeServicesList(act, servicios, "servicios.dat");
		// Writing a list holding only a service with situacion 50 and reading it back gives an
		// empty list.
		assertEquals(new ArrayList<Servicio>(), Utils.readServicesList(act, "servicios.dat"));
	}
}
