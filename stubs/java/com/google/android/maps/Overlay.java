/* Sustituto del complemento Google Maps (API v1), que no se puede obtener: capa que MapView dibuja
 * sobre el mapa. Por defecto no dibuja nada; draw con tiempo llama a draw sin él. */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay
{
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
	}

	/**
	 * Devuelve true si la capa necesita volver a dibujarse enseguida (animación).
	 */
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when)
	{
		draw(canvas, mapView, shadow);
		return false;
	}
}
