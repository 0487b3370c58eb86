/*
 * Read-only view of one route step: its location, instruction text, step distance, and origin and
 * destination addresses.
 */
package com.belreza.famtec.android.maps.routes.driving;

import com.google.android.maps.GeoPoint;

public interface Placemark {
	public GeoPoint getLocation();
	
	public String getInstructions();

	public String getDistance();
	
	public String getAddressDestiny();
	
	public String getAddressOrigin();


}
