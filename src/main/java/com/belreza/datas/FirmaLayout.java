/*
 * Captures a finger-drawn signature on an offscreen bitmap shown by a SurfaceView. surfaceChanged
 * creates the bitmap, filled white, at the view's first size. Touch moves then draw line segments
 * onto it, and onDraw copies it to the screen. clean repaints it white, getLienzo exports it as
 * JPEG bytes and setLienzo replaces it with decoded bytes, so drawing, clean and getLienzo all
 * need the bitmap to exist first.
 */
package com.belreza.datas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.ByteArrayOutputStream;

public class FirmaLayout extends SurfaceView implements SurfaceHolder.Callback
{
	/**
	 * Null until the first surfaceChanged or setLienzo.
	 */
	private Bitmap lienzo = null;
	private Paint pincel;	
	/**
	 * Last touch point, the start of the next segment.
	 */
	private float X, Y;
	
	public FirmaLayout(Context contexto) {
		// Utilizo el otro constructor para no repetir código
		this(contexto, null);
	}
	
	public FirmaLayout(Context contexto, AttributeSet atributos) {
		super(contexto, atributos);
		
		// Indicamos que las funcionalidades de callBack serán implementadas por esta clase
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		
		//Le indicamos que puede obtener el foco
		setFocusable(true);
		
	    pincel= new Paint();
	    pincel.setColor(Color.BLACK);
	    pincel.setStyle(Paint.Style.STROKE);
	    pincel.setStrokeWidth(5);
	    // SurfaceView skips onDraw by default; without this the bitmap would never appear.
	    setWillNotDraw(false);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Each MOVE draws a straight segment from the previous point to the current one, so a
		// stroke is a polyline through the touch samples.
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
		X = event.getX();
		Y = event.getY();
		}
		else if(event.getAction() == MotionEvent.ACTION_MOVE)
		{
			Canvas c = new Canvas(lienzo);		
			c.drawLine(X, Y, event.getX(), event.getY(), pincel);
			X = event.getX();
			Y = event.getY();	
			postInvalidate();
		}
		else if(event.getAction() == MotionEvent.ACTION_UP)
		{
			// UP draws the final segment but leaves X and Y as they are; the next DOWN resets
			// them.
			Canvas c = new Canvas(lienzo);
			c.drawLine(X, Y, event.getX(), event.getY(), pincel);
			postInvalidate();
		}
		
		return true;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Paint rectangulo = new Paint();
		rectangulo.setColor(Color.WHITE);
		
		// Only the first size counts: a later size change keeps the existing bitmap and its
		// strokes, as does a bitmap already set by setLienzo.
		if(lienzo == null){		
			lienzo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(lienzo);
			c.drawRect(0, 0, width, height, rectangulo);
			invalidate();
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(lienzo != null)
			canvas.drawBitmap(lienzo, 0, 0, null);
		
		super.onDraw(canvas);
	}
	
	public void clean()
	{
		// Paints white over the view's current size, which may differ from the bitmap's if the
		// view was resized.
		Canvas c = new Canvas(lienzo);
		
		Paint rectangulo = new Paint();
		rectangulo.setColor(Color.WHITE);
		
		c.drawRect(0, 0, getWidth(), getHeight(), rectangulo); 		
		invalidate();
	}
	
	public byte[] getLienzo()
	{
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		
		// JPEG at quality 100 drops any alpha; the white fill from surfaceChanged and clean gives
		// the strokes a solid background.
		lienzo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		
		return stream.toByteArray();
	}
	
	public void setLienzo(byte[] firma)
	{
		// A null array leaves the current drawing untouched.
		if(firma != null){
			Bitmap imagen =  BitmapFactory.decodeByteArray(firma , 0, firma.length );	
			// Bitmaps from decodeByteArray are immutable by default and a Canvas needs a mutable
			// one, so a mutable ARGB_8888 copy is kept for later strokes.
			lienzo = imagen.copy(Bitmap.Config.ARGB_8888, true);
			invalidate();
		}
	}
	
}
