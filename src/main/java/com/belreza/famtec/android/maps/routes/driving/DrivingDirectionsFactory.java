/*
 * Creates the DrivingDirections implementation for Maps; each call returns a new
 * DrivingDirectionsGoogleKML instance.
 */
package com.belreza.famtec.android.maps.routes.driving;

import com.belreza.famtec.android.maps.routes.driving.impl.DrivingDirectionsGoogleKML;

public class DrivingDirectionsFactory 
{
	public static DrivingDirections createDrivingDirections() 
	{		
		return new DrivingDirectionsGoogleKML();	
	}
}
