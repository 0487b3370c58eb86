/*
 * Draws an ObjetoAR marker onto a bitmap through a Canvas subclass that records every drawText
 * string, and then checks the order of the texts and sample pixels. It covers a device about 356 m
 * from the object and a device at the object's own position. The second draw reuses the bitmap
 * after wiping it, so any black band seen there comes from that draw.
 */
package com.belreza.famtec.android.ar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.*;
import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ObjetoARTest {

	private static Location posicion(double lat, double lon) {
		// Only latitude and longitude are set; the provider string is a label.
		Location l = new Location("gps");
		l.setLatitude(lat);
		l.setLongitude(lon);
		return l;
	}

	/** Dibuja el marcador con el título "Camión" en (200, 100) sobre b y devuelve los textos escritos */
	private static List<String> dibujar(Activity act, Location dispositivo, Location objeto, Bitmap b) {
		List<String> textos = new ArrayList<String>();
		ObjetoAR marcador = new ObjetoAR(act, dispositivo, objeto, 7);
		marcador.setTitle("Camión");
		// Left 200, top 100, right 260, bottom 180: a view 60 px wide and 80 px tall.
		marcador.layout(200, 100, 260, 180);
		b.eraseColor(Color.WHITE);
		// The override records the text and still calls super, so the pixels checked below are
		// really painted.
		marcador.draw(new Canvas(b) {
			public void drawText(String texto, float x, float y, Paint p) {
				textos.add(texto);
				super.drawText(texto, x, y, p);
			}
		});
		return textos;
	}

	@Test
	public void dibujaSuDistancia() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// A latitude difference of 0.0032 degrees, at about 111 km per degree, gives roughly 356
		// m.
		Location dispositivo = posicion(40.4168, -3.7038), camion = posicion(40.4200, -3.7038);
		Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		// Unos 356 m al norte: la distancia en metros enteros y después el título
		assertEquals("[" + (int) dispositivo.distanceTo(camion) + " m., Camión]", dibujar(act, dispositivo, camion, b).toString());
		assertEquals(356, dispositivo.distanceTo(camion), 1);
		// Bandas negras de distancia (y a y+20) y de título (y+20 a y+40), cuadrado de 60 x 40 debajo
		assertEquals(Color.BLACK, b.getPixel(180, 102));
		assertEquals(Color.BLACK, b.getPixel(180, 122));
		assertEquals(Color.BLACK, b.getPixel(225, 170));
		// Points 10 px apart at y=170 fall on either side of the square's right edge.
		assertEquals(Color.WHITE, b.getPixel(235, 170));
		// A distancia 0 no hay banda ni texto de distancia, pero el título sigue en su sitio
		assertEquals("[Camión]", dibujar(act, dispositivo, dispositivo, b).toString());
		assertEquals(Color.WHITE, b.getPixel(180, 102));
		assertEquals(Color.BLACK, b.getPixel(180, 122));
	}
}
