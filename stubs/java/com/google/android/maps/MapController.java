/* Sustituto del complemento Google Maps (API v1), que no se puede obtener: mueve el centro y
 * cambia el zoom de un MapView. animateTo no anima: centra en el punto sin más. */
package com.google.android.maps;

public class MapController
{
	private final MapView	mapa;

	MapController(MapView mapa)
	{
		this.mapa = mapa;
	}

	/**
	 * El zoom queda entre 1 y 21; devuelve el que se aplica.
	 */
	public int setZoom(int zoomLevel)
	{
		mapa.zoom = Math.max(1, Math.min(21, zoomLevel));
		mapa.postInvalidate();
		return mapa.zoom;
	}

	public void setCenter(GeoPoint point)
	{
		mapa.centro = point;
		mapa.postInvalidate();
	}

	public void animateTo(GeoPoint point)
	{
		setCenter(point);
	}
}
