/*
 * Mutable route that DrivingDirectionsGoogleKML.leerRuta fills in. The placemark and point lists
 * are returned live, so callers add to them directly. The two address getters build a new list on
 * each call, with one entry per placemark in order and null where a placemark has no address.
 */
package com.belreza.famtec.android.maps.routes.driving.impl;

import com.google.android.maps.GeoPoint;
import com.belreza.famtec.android.maps.routes.driving.Placemark;
import com.belreza.famtec.android.maps.routes.driving.Route;

import java.util.ArrayList;
import java.util.List;

/**
 * Route read from a KML answer: its steps, the points of its path and the total distance. The
 * addresses are those of the steps, in order.
 */
public class RouteImpl implements Route {

	private List<Placemark> placemarks = new ArrayList<Placemark>();
	private List<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
	private String totalDistance;

	public List<Placemark> getPlacemarks() {
		return placemarks;
	}

	/**
	 * When leerRuta filled the route, the last entry is null, because no later step sets it.
	 */
	public List<String> getAddressDestiny() {
		List<String> direcciones = new ArrayList<String>();
		for (Placemark p : placemarks)
			direcciones.add(p.getAddressDestiny());
		return direcciones;
	}

	public List<String> getAddressOrigin() {
		List<String> direcciones = new ArrayList<String>();
		for (Placemark p : placemarks)
			direcciones.add(p.getAddressOrigin());
		return direcciones;
	}

	public List<GeoPoint> getGeoPoints() {
		return geoPoints;
	}

	/**
	 * Null until setTotalDistance is called, for example when the KML has no LineString placemark.
	 */
	public String getTotalDistance() {
		return totalDistance;
	}

	public void setTotalDistance(String totalDistance) {
		this.totalDistance = totalDistance;
	}
}
