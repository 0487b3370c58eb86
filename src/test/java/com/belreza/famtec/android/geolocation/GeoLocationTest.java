/*
 * Replaces Geocoder's listener-based lookups with a Robolectric shadow that answers from three
 * fixed addresses, then calls GeoLocation's two lookups, which hand back the list directly. The
 * test checks a hit, empty lists, and null when the listener receives no list. After the calls it
 * idles the main looper so pending UI work runs, and it checks that the latest dialog is no longer
 * showing.
 */
package com.belreza.famtec.android.geolocation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;

import com.belreza.famtec.android.maps.GeoPosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeoLocationTest.Callejero.class)
public class GeoLocationTest {

	/** El servicio de geocodificación tras el Geocoder de Robolectric: un callejero de tres direcciones */
	@Implements(Geocoder.class)
	public static class Callejero {
		/**
		 * Static, and filled once when the class loads; both lookups search it.
		 */
		static final List<Address> DIRECCIONES = new ArrayList<Address>();
		static {
			direccion(40.4168, -3.7038, "Puerta del Sol", "28013 Madrid");
			direccion(40.4155, -3.7074, "Plaza Mayor", "28012 Madrid");
			direccion(40.4530, -3.6883, "Paseo de la Castellana 100", "28046 Madrid");
		}

		private static void direccion(double lat, double lon, String... lineas) {
			Address a = new Address(new Locale("es", "ES"));
			for (int i = 0; i < lineas.length; i++)
				a.setAddressLine(i, lineas[i]);
			a.setLatitude(lat);
			a.setLongitude(lon);
			DIRECCIONES.add(a);
		}

		/** Las que contienen todas las palabras buscadas; ninguna lista para "nada" */
		@Implementation
		protected void getFromLocationName(String nombre, int max, double a, double b, double c, double d, Geocoder.GeocodeListener oyente) {
			List<Address> l = new ArrayList<Address>();
			// Case-insensitive: every word of the query, split on whitespace, must appear in the
			// joined lines, and matching stops at max results. Example: "plaza mayor" matches only
			// the second address.
			for (Address dir : DIRECCIONES)
				if (l.size() < max && Arrays.stream(nombre.toLowerCase().split("\\s+"))
						.allMatch(p -> (dir.getAddressLine(0) + " " + dir.getAddressLine(1)).toLowerCase().contains(p)))
					l.add(dir);
			// "nada" hands the listener null instead of an empty list, so the null path can be
			// tested.
			oyente.onGeocode(nombre.equals("nada") ? null : l);
		}

		/** Las que están a menos de unos 100 m; ninguna lista en el polo norte */
		@Implementation
		protected void getFromLocation(double lat, double lon, int max, Geocoder.GeocodeListener oyente) {
			List<Address> l = new ArrayList<Address>();
			for (Address dir : DIRECCIONES)
				if (l.size() < max && Math.abs(dir.getLatitude() - lat) < 0.001 && Math.abs(dir.getLongitude() - lon) < 0.001)
					l.add(dir);
			// Latitude 90 hands the listener null.
			oyente.onGeocode(lat == 90 ? null : l);
		}
	}

	@Test
	public void direccionEncontrada() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		List<Address> l = GeoLocation.getGoogleMapsLocation("plaza mayor", act);
		assertEquals(1, l.size());
		assertEquals(40.4155, l.get(0).getLatitude(), 1e-9);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		l = GeoLocation.getLocationInfo(new GeoPosition(40.4530, -3.6884), act);
		assertEquals("Paseo de la Castellana 100", l.get(0).getAddressLine(0));
		// Sin resultados, listas vacías
		assertTrue(GeoLocation.getGoogleMapsLocation("Calle Falsa 123", act).isEmpty());
		// (0, 0) is far from all three addresses, so an empty list comes back.
		assertTrue(GeoLocation.getLocationInfo(new GeoPosition(0, 0), act).isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		// Un geocodificador que no da lista
		assertNull(GeoLocation.getGoogleMapsLocation("nada", act));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(GeoLocation.getLocationInfo(new GeoPosition(90, 0), act));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
