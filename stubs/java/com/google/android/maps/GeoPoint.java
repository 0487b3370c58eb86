/* Sustituto del complemento Google Maps (API v1), que no se puede obtener: punto geográfico en
 * microgrados (grados x 1E6). */
package com.google.android.maps;

/**
 * There is no equals or hashCode here, unlike the Google Maps GeoPoint, which compares
 * coordinates.
 */
public class GeoPoint
{
	private final int	latitudE6;
	private final int	longitudE6;

	public GeoPoint(int latitudeE6, int longitudeE6)
	{
		latitudE6 = latitudeE6;
		longitudE6 = longitudeE6;
	}

	public int getLatitudeE6()
	{
		return latitudE6;
	}

	public int getLongitudeE6()
	{
		return longitudE6;
	}
}
