/*
 * Contract for route lookups that finish later. driveTo returns before the route is known, and the
 * result reaches one of the listener's methods. A found route arrives together with the Mode the
 * caller asked for.
 */
package com.belreza.famtec.android.maps.routes.driving;

import android.content.Context;

import com.google.android.maps.GeoPoint;

/**
 * Asks for the route between two points. The answer arrives later, on the main thread, through
 * the listener.
 */
public interface DrivingDirections {

	/**
	 * DRIVING follows the roads; WALKING goes straight to the destination.
	 */
	public enum Mode { DRIVING, WALKING }

	public interface IDirectionsListener {
		public void onDirectionsAvailable(Route route, Mode mode);

		public void onDirectionsNotAvailable();
	}

	public void driveTo(Context context, GeoPoint startPoint, GeoPoint endPoint, Mode mode, IDirectionsListener listener);
}
