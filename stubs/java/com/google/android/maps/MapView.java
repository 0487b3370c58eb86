/* Sustituto del complemento Google Maps (API v1), que no se puede obtener: vista de mapa sin
 * cartografía (fondo liso) que guarda centro y zoom y dibuja encima sus capas (Overlay). */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View
{
	GeoPoint						centro		= new GeoPoint(0, 0);
	int								zoom		= 1;

	private final List<Overlay>		capas		= new ArrayList<Overlay>();
	private final Projection		proyeccion	= new Projection(this);
	private final MapController		controlador	= new MapController(this);

	/**
	 * La clave de la API no se usa.
	 */
	public MapView(Context context, String apiKey)
	{
		super(context);
	}

	public List<Overlay> getOverlays()
	{
		return capas;
	}

	public Projection getProjection()
	{
		return proyeccion;
	}

	public MapController getController()
	{
		return controlador;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		canvas.drawColor(Color.rgb(229, 227, 223));
		long instante = getDrawingTime();
		// Only the pass with shadow false is drawn here; Google's MapView first draws every
		// overlay with shadow true, then again with shadow false.
		for (Overlay capa : new ArrayList<Overlay>(capas))
			capa.draw(canvas, this, false, instante);
	}
}
