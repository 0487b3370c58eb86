/*
 * Draws one augmented-reality marker as a vertical stack centred on the view's left edge: an
 * optional distance label, an optional title label and then an icon bitmap or a plain coloured
 * square. Each label and the icon can use a resource image or a flat colour, and the isSet flags
 * choose between them at draw time. Setters only store values, so all layout is recomputed from
 * the padding and text sizes on every draw call. The colour setters clear the matching flag, so
 * calling a colour setter after the matching drawable setter makes the marker draw the colour
 * instead.
 */
package com.belreza.famtec.android.ar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.location.Location;
import android.util.Log;

import java.text.DecimalFormat;

public class ObjetoAR extends ARView {
	int titleColor;
	int distanceColor;
	private float titleSize;
	private float distanceSize;
	
	public String name;
	boolean isSetDrawable;
	boolean isSetTitleDrawable;
	boolean isSetDistanceDrawable;
	
	int drawable;
	int titlePatch;
	int distancePatch;
	
	int titleBackColor;
	int distanceBackColor;
	int squareColor;
	private int paddingXtexts;
	private int paddingYtexts;
	Bitmap bm;
	public String description;
	public String address;
	/**
	 * Calls setSquareColor and the back-colour setters, so all three isSet flags start false and
	 * draw uses colours until a drawable setter is called.
	 */
	public ObjetoAR(Context ctx) {
		super(ctx);
		inclination=0;
		setTitleColor(Color.WHITE);
		setDistanceColor(Color.WHITE);
		setSquareColor(Color.BLACK);
		setDistanceBackColor(Color.BLACK);
		setTitleBackColor(Color.BLACK);
		titleSize=14;
		distanceSize=14;
		
		paddingXtexts=10;
		paddingYtexts=10;
		id=-1;
	}
	public ObjetoAR(Context ctx, Location deviceLocation,
			Location objectLocation, int idObjeto) {
		super(ctx, deviceLocation, objectLocation);

		setBackgroundColor(Color.WHITE);
		setTitleColor(Color.WHITE);
		setDistanceColor(Color.WHITE);
		setSquareColor(Color.BLACK);
		setDistanceBackColor(Color.BLACK);
		setTitleBackColor(Color.BLACK);
		paddingXtexts=10;
		paddingYtexts=10;
		titleSize=14;
		distanceSize=14;
		id=idObjeto;
	}

	/**
	 * Unlike the other constructors it calls none of the colour setters, so the flags raised by
	 * the three drawable setters stay true.
	 */
	public ObjetoAR(Context ctx, Location deviceLocation,
			Location objectLocation, int imgResource, int titleBackground, int distanceBackground,int idObjeto) {
		super(ctx, deviceLocation, objectLocation);
		setDrawable(imgResource);
		setTitleDrawable(titleBackground);
		setDistanceDrawable(distanceBackground);
		setTitleColor(Color.WHITE);
		setDistanceColor(Color.WHITE);
		paddingXtexts=10;
		paddingYtexts=10;
		titleSize=14;
		distanceSize=14;
		id=idObjeto;
	}
	
	public void setDescription(String desc){
		description=desc;
	}
	
	public void setAddress(String address){
		this.address=address;
	}
	/**
	 * Decodes the bitmap once here, so draw only reads its size and scales nothing; the icon is
	 * drawn at the bitmap's own pixel size.
	 */
	public void setDrawable(int res) {
		drawable = res;
		isSetDrawable = true;
		bm =null;
		bm=BitmapFactory.decodeResource(ctx.getResources(), res);
	}

	public void setTitleDrawable(int res) {
		titlePatch = res;
		isSetTitleDrawable = true;
	}
	
	public void setSizes(float title, float distance){
		distanceSize=distance;
		titleSize=title;
	}
	
	public void setDistanceDrawable(int res) {
		distancePatch = res;
		isSetDistanceDrawable = true;
	}

	/**
	 * Clearing isSetDrawable makes draw fall back to the square even though bm is still held.
	 */
	public void setSquareColor(int color) {
		squareColor = color;
		isSetDrawable = false;
	}

	public void setTitleBackColor(int color) {
		titleBackColor = color;
		isSetTitleDrawable = false;
	}

	public void setDistanceBackColor(int color) {
		distanceBackColor = color;
		isSetDistanceDrawable = false;
	}

	public void setDistanceColor(int color) {
		distanceColor = color;
	}

	public void setTitle(String text) {
		name= text;
	}
	
	public void setTitleColor(int color) {
		titleColor = color;
	}

	public boolean isSetDrawable() {
		return isSetDrawable;
	}
	
	public boolean isSetTitleDrawable() {
		return isSetTitleDrawable;
	}

	public boolean isSetDistanceDrawable() {
		return isSetDistanceDrawable;
	}
	
	public void setXpadding(int padding){
		paddingXtexts=padding;
	}
	
	public void setYpadding(int padding){
		paddingYtexts=padding;
	}

	/**
	 * The int argument has its fraction cut off before formatting; the pattern groups thousands,
	 * so 1234 becomes "1,234" with the locale's separator.
	 */
	private String format(int dist){

		DecimalFormat formateador= new DecimalFormat("###,###.##");    
		return formateador.format(dist);

	}
	@Override
	public void draw(Canvas c) {

		
		float x = getLeft();
		float y = getTop();

		p.reset();
		p.setTextAlign(Align.LEFT);
		p.setFakeBoldText(false);
		// Skipped only when distance is exactly zero; a distance of 0.4 still draws "0 m." after
		// the int cast.
		if(distance!=0){
			String dist=format((int)distance);
			Log.d("DISTANCE",dist);
			p.setTextSize(distanceSize);
			if(this.isSetDistanceDrawable()){
				
				NinePatchDrawable d = (NinePatchDrawable) this.getResources().getDrawable(distancePatch);
				
				// The box is centred on x and padded by paddingXtexts on each side; with padding
				// 10 and a 40-pixel-wide label it spans x-30 to x+30 and y to y+20.
				d.setBounds((int) ( x - (p.measureText(dist+" m.")/2 + paddingXtexts)),
						(int) (  y),
						(int) (x + p.measureText(dist+" m.")/2 + paddingXtexts),
						(int) (2*paddingYtexts + y));
				d.draw(c);
			}else{
				p.setColor(distanceBackColor);
				RectF rect = new RectF(x - (p.measureText(dist+" m.")/2 + paddingXtexts),
						y,
						x + p.measureText(dist+" m.")/2 + paddingXtexts,
						2*paddingYtexts + y);
				c.drawRoundRect(rect, 0.5f, 0.5f, p);
			}
	
			p.setColor(distanceColor);
			// Baseline at 1.5 times the Y padding sits inside the 2-padding band, e.g. y+15 for
			// padding 10.
			c.drawText(dist+" m.",  x - p.measureText(dist+" m.")/2,
					y + paddingYtexts+paddingYtexts/2, p);
		}
		else
			Log.d("DISTANCE","0");
			
		p.setTextAlign(Align.LEFT);
		p.setFakeBoldText(true);
		if(name!=null){
			
			if(this.isSetTitleDrawable()){
				
				NinePatchDrawable d = (NinePatchDrawable) this.getResources().getDrawable(titlePatch);
				
				// The title band sits directly under the distance band, from y+2p to y+4p, whether
				// or not the distance was drawn.
				d.setBounds((int) ( x - (p.measureText(name)/2 + paddingXtexts)),
						(int) (2*paddingYtexts + y),
						(int) (x + p.measureText(name)/2 + paddingXtexts),
						(int) (4*paddingYtexts + y));
				d.draw(c);
			}else{
				p.setColor(titleBackColor);
				RectF rect = new RectF(x - (p.measureText(name)/2 + paddingXtexts),
						2*paddingYtexts + y,
						x + p.measureText(name)/2 + paddingXtexts,
						4*paddingYtexts + y);
				c.drawRoundRect(rect, 0.5f, 0.5f, p);
			}
	
			p.setColor(titleColor);
			p.setTextSize(titleSize);
			c.drawText(name,  x - p.measureText(name)/2,
					3*paddingYtexts + y+paddingYtexts/2, p);
		}
		
		int icoWidth=0;
		int icoHeight=0;
		
		if (this.isSetDrawable()) {
			icoHeight=bm.getHeight();
			icoWidth=bm.getWidth();
			
		}
		
		// Replaces the shared paint so the icon is drawn without the label colours or text
		// settings left on the previous one.
		p = new Paint();
		p.setTextAlign(Align.LEFT);
		if (this.isSetDrawable()) {
			RectF rect = new RectF(x - icoWidth/2,
					4*paddingYtexts + y,
					x + icoWidth /2,
					4*paddingYtexts + y + icoHeight);
			c.drawBitmap(this.bm, null, rect, p);
			
			
		} else {
			p.setColor(squareColor);
			// Fallback square is a fixed 60 pixels wide and 4 Y paddings tall, e.g. y+40 to y+80
			// with padding 10.
			RectF rect1 = new RectF(x - 30,
					4*paddingYtexts + y,
					x + 30,
					8*paddingYtexts + y);
			c.drawRoundRect(rect1, 1.5f, 1.5f, p);
		}

	}

}
