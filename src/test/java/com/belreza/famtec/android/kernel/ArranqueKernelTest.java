package com.belreza.famtec.android.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belreza.Anfitrion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArranqueKernelTest {

	@Test
	public void elArranqueMuestraLaPantallaSplash() throws Exception {
		Anfitrion anfitrion = new Anfitrion(Anfitrion.IMEI_CONOCIDO);
		anfitrion.lanzar();
		assertEquals("splash", Anfitrion.pantalla());
		assertTrue(anfitrion.actual instanceof PantallaMapa);
	}
}
