/* Sustituto del complemento Google Maps (API v1), que no se puede obtener: convierte entre puntos
 * geográficos y píxeles de un MapView con una proyección equirectangular alrededor del centro del
 * mapa, a 256 * 2^zoom píxeles por cada 360 grados. */
package com.google.android.maps;

import android.graphics.Point;

public class Projection
{
	private final MapView	mapa;

	Projection(MapView mapa)
	{
		this.mapa = mapa;
	}

	/** Píxeles por microgrado con el zoom actual */
	private double escala()
	{
		return 256.0 * Math.pow(2, mapa.zoom) / 360E6;
	}

	/**
	 * Rellena out (o uno nuevo si es null) con la posición en píxeles del punto y lo devuelve.
	 */
	public Point toPixels(GeoPoint in, Point out)
	{
		if (out == null) out = new Point();
		double escala = escala();
		out.x = (int) Math.round(mapa.getWidth() / 2.0 + (in.getLongitudeE6() - mapa.centro.getLongitudeE6()) * escala);
		// Latitude scales linearly here, while the Mercator projection of Google Maps stretches it
		// away from the equator, so pixel positions differ from the real map.
		out.y = (int) Math.round(mapa.getHeight() / 2.0 - (in.getLatitudeE6() - mapa.centro.getLatitudeE6()) * escala);
		return out;
	}

	public GeoPoint fromPixels(int x, int y)
	{
		double escala = escala();
		int latitud = (int) Math.round(mapa.centro.getLatitudeE6() - (y - mapa.getHeight() / 2.0) / escala);
		int longitud = (int) Math.round(mapa.centro.getLongitudeE6() + (x - mapa.getWidth() / 2.0) / escala);
		return new GeoPoint(latitud, longitud);
	}
}
