/*
 * Robolectric tests of route fetching, route drawing and geocoding in Maps, run with the
 * GeoLocationTest.Callejero shadow. Each test starts a fresh ServidorRutas on a port one above
 * Anfitrion.PUERTO and builds a new activity. Route requests go through a ContextWrapper whose
 * Resources rewrite the port in every string. Route answers arrive asynchronously, so the tests
 * poll with esperar, which also runs pending main-looper tasks. The driving route is then drawn on
 * a stub MapView, and pixels are sampled along each leg and on the diagonal.
 */
package com.belreza.famtec.android.maps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.*;
import android.os.Looper;
import android.view.View.MeasureSpec;

import com.belreza.Anfitrion;
import com.belreza.famtec.android.geolocation.GeoLocationTest;
import com.belreza.famtec.android.maps.routes.driving.*;
import com.google.android.maps.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.*;
import java.util.function.BooleanSupplier;

import rutas.ServidorRutas;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeoLocationTest.Callejero.class)
public class MapsTest {

	private static final int PUERTO = Anfitrion.PUERTO + 1;
	private ServidorRutas rutas;
	private Activity act;
	private ContextWrapper contexto; // la actividad, con el texto url_rutas en el puerto de pruebas

	@Before
	public void antes() throws Exception {
		rutas = new ServidorRutas(PUERTO);
		act = Robolectric.buildActivity(Activity.class).setup().get();
		Resources r = act.getResources();
		Resources conPuerto = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
			public String getString(int id) {
				return super.getString(id).replaceFirst(":\\d+/", ":" + PUERTO + "/");
			}
		};
		contexto = new ContextWrapper(act) {
			public Resources getResources() {
				return conPuerto;
			}
		};
	}

	@After
	public void despues() {
		rutas.stop();
	}

	/**
	 * Polls up to 500 times, 20 ms apart (about ten seconds), running queued main-looper tasks
	 * before each sleep so that callbacks posted to the main thread get delivered; on timeout it
	 * returns quietly and leaves the asserts that follow to fail.
	 */
	private static void esperar(BooleanSupplier hecho) throws Exception {
		for (int i = 0; i < 500 && !hecho.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void rutaEntreDosPuntosDibujadaEnElMapa() throws Exception {
		Maps maps = new Maps(contexto);
		maps.setMapRoute(new GeoPosition(40.4168, -3.7038), new GeoPosition(40.4530, -3.6883), DrivingDirections.Mode.DRIVING);
		esperar(() -> maps.getGeoPositionsRoute() != null);
		// En coche: al norte hasta la latitud de llegada y luego al este
		assertEquals(3, maps.getGeoPositionsRoute().length);
		assertEquals(40.4530, maps.getGeoPositionsRoute()[1].m_latitud, 1e-6);
		assertEquals(-3.7038, maps.getGeoPositionsRoute()[1].m_longitud, 1e-6);
		assertEquals("[Siga hacia el norte, Gire a la derecha y siga hacia el este, Ha llegado a su destino]",
				Arrays.toString(maps.getIndicacionesRoute()));
		// North leg: 0.0362 degrees of latitude × 111195 m per degree ≈ 4025 m, "4,0 km" with the
		// Spanish decimal comma. East leg: 0.0155 degrees × 111195 × cos(40.453°) ≈ 1311 m, "1,3
		// km". The arrival placemark has no distance, matching the empty last entry.
		assertEquals("[4,0 km, 1,3 km, ]", Arrays.toString(maps.getDistanciasRoute()));
		// 4025 + 1311 ≈ 5336 m, shown as "5,3 km".
		assertEquals("5,3 km", maps.getTotalDistance());

		MapView mapa = new MapView(act, "clave");
		// measure and layout give the view a 400×400 size without a window; the stub Projection
		// uses getWidth and getHeight, which stay 0 until layout.
		mapa.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
		mapa.layout(0, 0, 400, 400);
		maps.addOverlayMapRoute(mapa);
		// At zoom 13 the stub Projection uses 256 × 2^13 / 360e6 ≈ 0.005825 pixels per microdegree
		// around this centre.
		maps.centerPoint(mapa, new GeoPosition(40.4349, -3.6960), 13, false);
		Projection p = mapa.getProjection();
		// The centre, in microdegrees, lands in the middle of the 400×400 view.
		assertEquals(new Point(200, 200), p.toPixels(new GeoPoint(40434900, -3696000), null));
		Bitmap b = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		mapa.draw(new Canvas(b));
		Point s = p.toPixels(new GeoPoint(40416800, -3703800), null), e = p.toPixels(new GeoPoint(40453000, -3703800), null),
				l = p.toPixels(new GeoPoint(40453000, -3688300), null);
		// Azul por los dos tramos, no por la diagonal
		assertEquals(Color.BLUE, b.getPixel(s.x, (s.y + e.y) / 2));
		// Samples (200, 95) on the east leg.
		assertEquals(Color.BLUE, b.getPixel((e.x + l.x) / 2, l.y));
		// The diagonal's midpoint is (200, 200), the map centre, which no leg of the L-shaped
		// route passes through.
		assertNotEquals(Color.BLUE, b.getPixel((s.x + l.x) / 2, (s.y + l.y) / 2));
	}

	@Test
	public void rutaAPieYServicioSinRuta() throws Exception {
		List<Object> respuesta = new ArrayList<Object>();
		// Collects the route and then the mode, or the single string "sin ruta"; the waits below
		// end as soon as the list is not empty.
		DrivingDirections.IDirectionsListener oyente = new DrivingDirections.IDirectionsListener() {
			public void onDirectionsAvailable(Route route, DrivingDirections.Mode mode) {
				respuesta.addAll(Arrays.asList(route, mode));
			}

			public void onDirectionsNotAvailable() {
				respuesta.add("sin ruta");
			}
		};
		GeoPoint sol = new GeoPoint(40416800, -3703800), mayor = new GeoPoint(40415500, -3707400);
		DrivingDirectionsFactory.createDrivingDirections().driveTo(contexto, sol, mayor, DrivingDirections.Mode.WALKING, oyente);
		esperar(() -> !respuesta.isEmpty());
		// A pie en línea recta: un paso y la llegada, donde empieza el paso siguiente
		Route ruta = (Route) respuesta.get(0);
		assertEquals(DrivingDirections.Mode.WALKING, respuesta.get(1));
		// Bearing check: dLat = -0.0013 and dLon = -0.0036 × cos(40.416°) ≈ -0.00274, so atan2
		// gives about 244.6°, and 244.6 / 45 ≈ 5.44 rounds to 5, sudoeste.
		assertEquals(2, ruta.getGeoPoints().size());
		assertEquals("Siga hacia el sudoeste", ruta.getPlacemarks().get(0).getInstructions());
		assertEquals(-3707400, ruta.getPlacemarks().get(1).getLocation().getLongitudeE6());
		// Six-decimal "lat,lon" text, the form in which ServidorRutas writes each address.
		assertEquals("40.415500,-3.707400", ruta.getAddressDestiny().get(0));

		// With the server stopped the next request cannot connect, and that must come back through
		// onDirectionsNotAvailable.
		rutas.stop();
		respuesta.clear();
		DrivingDirectionsFactory.createDrivingDirections().driveTo(contexto, sol, mayor, DrivingDirections.Mode.DRIVING, oyente);
		esperar(() -> !respuesta.isEmpty());
		assertEquals("[sin ruta]", respuesta.toString());
	}

	@Test
	public void direccionesDelGeocoder() throws Exception {
		// Geocoding needs no route server, so the activity is used without the port-rewriting
		// wrapper.
		Maps maps = new Maps(act);
		// Cada dirección con sus líneas seguidas de un espacio
		assertEquals("[Puerta del Sol 28013 Madrid , Plaza Mayor 28012 Madrid , Paseo de la Castellana 100 28046 Madrid ]",
				maps.getListadoDirecciones("Madrid").toString());
		assertEquals(-3.6883, maps.getGeoPosition("castellana").m_longitud, 1e-9);
		assertNull(maps.getGeoPosition("Calle Falsa"));
		assertEquals("No se han encontrado resultados", ShadowToast.getTextOfLatestToast());
		// Runs the tasks still queued on the main looper before the test ends.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
