/*
 * Fetches a route as KML on a background task and turns it into a RouteImpl for the listener.
 * driveTo builds the query from the url_rutas string. PeticionRuta downloads it with HttpConnector
 * in doInBackground, and leerRuta parses it with XMLParser. onPostExecute then calls the listener
 * on the main thread. A download failure, a decoding or parsing error, or a path of fewer than two
 * points all end in onDirectionsNotAvailable.
 */
package com.belreza.famtec.android.maps.routes.driving.impl;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.maps.GeoPoint;
import com.belreza.famtec.android.connection.HttpConnector;
import com.belreza.famtec.android.maps.routes.driving.DrivingDirections;
import com.belreza.famtec.android.maps.routes.driving.Route;
import com.belreza.famtec.android.parserXML.XMLNode;
import com.belreza.famtec.android.parserXML.XMLParser;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Asks the KML directions service at the string url_rutas for
 * ?saddr=lat,lon&daddr=lat,lon&dirflg=d|w&output=kml. Each Placemark with a Point is a step (name
 * the instructions, description the distance, address where the step starts); the Placemark with
 * a LineString is the path, its description the total distance.
 */
public class DrivingDirectionsGoogleKML implements DrivingDirections {

	public void driveTo(Context context, GeoPoint startPoint, GeoPoint endPoint, Mode mode, IDirectionsListener listener) {
		// If the package has no url_rutas string, getIdentifier returns 0 and getString throws
		// before any task starts, so the listener is never called.
		int id = context.getResources().getIdentifier("url_rutas", "string", context.getPackageName());
		// Every mode other than WALKING, including DRIVING, sends dirflg=d.
		String url = context.getResources().getString(id) + "?saddr=" + grados(startPoint) + "&daddr=" + grados(endPoint)
				+ "&dirflg=" + (mode == Mode.WALKING ? "w" : "d") + "&output=kml";
		new PeticionRuta(mode, listener).execute(url);
	}

	private static String grados(GeoPoint punto) {
		// Locale.US forces a dot as the decimal separator on any device. For example, latitudeE6
		// 41385064 becomes 41.385064.
		return String.format(Locale.US, "%.6f,%.6f", punto.getLatitudeE6() / 1E6, punto.getLongitudeE6() / 1E6);
	}

	/**
	 * KML coordinates "lon,lat,alt lon,lat,alt ..." to GeoPoints.
	 */
	private static List<GeoPoint> puntos(String coordenadas) {
		List<GeoPoint> puntos = new ArrayList<GeoPoint>();
		// Tuples are split on any run of whitespace, so line breaks inside the element are
		// accepted. For example, "2.17,41.38,0 2.18,41.39,0" gives two points.
		for (String tupla : coordenadas.trim().split("\\s+")) {
			String[] c = tupla.split(",");
			// KML puts longitude first, so c[1] is the latitude. Each value is scaled by 1E6 and
			// rounded, so 41.385064 becomes 41385064. A tuple with fewer than two fields throws,
			// and doInBackground catches it.
			puntos.add(new GeoPoint((int) Math.round(Double.parseDouble(c[1]) * 1E6), (int) Math.round(Double.parseDouble(c[0]) * 1E6)));
		}
		return puntos;
	}

	/**
	 * Returns null unless the KML brings a path of at least two points.
	 */
	private static Route leerRuta(String kml) {
		XMLParser parser = new XMLParser();
		if (!parser.loadXMLFromString(kml))
			return null;
		// If the root has no Document child, this is null and getNextChildNode returns null at
		// once, so the loop adds nothing and the route is rejected.
		XMLNode documento = parser.findChildNode(parser.getRootNode(), "Document");
		RouteImpl ruta = new RouteImpl();
		PlacemarkImpl anterior = null;
		XMLNode nodo;
		// The cursor lives in the Document node of a tree parsed on this call, so the loop visits
		// each Placemark once, in document order.
		while ((nodo = parser.getNextChildNode(documento, "Placemark")) != null) {
			XMLNode punto = parser.findChildNode(nodo, "Point");
			XMLNode linea = parser.findChildNode(nodo, "LineString");
			// The Point test comes first, so a Placemark that also has a LineString counts only as
			// a step.
			if (punto != null) {
				PlacemarkImpl paso = new PlacemarkImpl();
				paso.setInstructions(parser.getPropertyFromNode(nodo, "name"));
				paso.setDistance(parser.getPropertyFromNode(nodo, "description"));
				paso.setAddressOrigin(parser.getPropertyFromNode(nodo, "address"));
				// Only the first coordinate of the Point is kept. A Point without coordinates
				// makes puntos throw, and doInBackground catches that.
				paso.setLocation(puntos(parser.getPropertyFromNode(punto, "coordinates")).get(0));
				// La direccion de llegada de un paso es la de salida del siguiente
				if (anterior != null)
					anterior.setAddressDestiny(paso.getAddressOrigin());
				// The last step keeps a null destiny address, because no later step sets it.
				ruta.getPlacemarks().add(paso);
				anterior = paso;
			} else if (linea != null) {
				// Points from every LineString are appended, while totalDistance keeps the
				// description of the last one read.
				ruta.getGeoPoints().addAll(puntos(parser.getPropertyFromNode(linea, "coordinates")));
				ruta.setTotalDistance(parser.getPropertyFromNode(nodo, "description"));
			}
		}
		// A route that has steps but a path of 0 or 1 points is still reported as unavailable.
		return ruta.getGeoPoints().size() < 2 ? null : ruta;
	}

	/**
	 * Static, so it keeps no reference to the outer object; it holds only the mode to pass back
	 * and the listener.
	 */
	private static class PeticionRuta extends AsyncTask<String, Void, Route> {
		private Mode modo;
		private IDirectionsListener listener;

		PeticionRuta(Mode modo, IDirectionsListener listener) {
			this.modo = modo;
			this.listener = listener;
		}

		@Override
		protected Route doInBackground(String... params) {
			try {
				// The whole answer is read into memory; a null answer counts as no route.
				byte[] kml = new HttpConnector(params[0], "text/xml", null, false, HttpConnector.GET).doConnect();
				// Decoded as UTF-8 whatever charset the server declares.
				return kml == null ? null : leerRuta(new String(kml, Charset.forName("UTF-8")));
			} catch (Exception e) {
				// Any exception, including a parsing error thrown inside leerRuta, becomes a null
				// route.
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Route ruta) {
			// onPostExecute runs on the main thread, so the listener can update views directly.
			if (ruta == null)
				listener.onDirectionsNotAvailable();
			else
				listener.onDirectionsAvailable(ruta, modo);
		}
	}
}
