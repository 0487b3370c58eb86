/*
 * Base view for AR markers: it holds the context, a new Paint for subclasses, and fields that
 * subclasses fill in themselves. Only the location constructor computes distance.
 */
package com.belreza.famtec.android.ar;

import android.content.Context;
import android.graphics.Paint;
import android.location.Location;
import android.view.View;

/**
 * Base view of an AR marker: the paint its subclasses draw with and the distance in metres from
 * the device to the object, 0 when no locations are given.
 */
public class ARView extends View {
	protected Context ctx;
	protected Paint p;
	protected float distance;
	protected float inclination;
	protected int id;

	public ARView(Context ctx) {
		super(ctx);
		this.ctx = ctx;
		p = new Paint();
	}

	public ARView(Context ctx, Location deviceLocation, Location objectLocation) {
		this(ctx);
		// Both locations must be non-null; distanceTo gives the approximate distance between them
		// in metres.
		distance = deviceLocation.distanceTo(objectLocation);
	}
}
