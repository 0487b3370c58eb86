/*
 * Read-only view of a computed route: its steps, path points, origin and destination addresses,
 * and total distance as text.
 */
package com.belreza.famtec.android.maps.routes.driving;

import com.google.android.maps.GeoPoint;

import java.util.List;

public interface Route {
	
	public List<Placemark> getPlacemarks();
	
	public List<String> getAddressDestiny();
	
	public List<String> getAddressOrigin();
	
	public List<GeoPoint> getGeoPoints();

	public String getTotalDistance();
}
