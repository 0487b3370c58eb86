/*
 * Wraps the Android Geocoder and a driving-directions service around a MapView. Address searches
 * run in the background task ListadoDirecciones, and the public lookup methods wait for its
 * result. The results are kept in the shared lists direcciones and direccionesString. setMapRoute
 * registers this object as the directions listener. onDirectionsAvailable copies the route into
 * arrays that the getters return and RouteOverlay draws, so those arrays stay null until a route
 * has arrived. Coordinates are converted between GeoPosition degrees and GeoPoint integer
 * microdegrees.
 */
package com.belreza.famtec.android.maps;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.belreza.famtec.android.maps.routes.driving.DrivingDirections;
import com.belreza.famtec.android.maps.routes.driving.DrivingDirectionsFactory;
import com.belreza.famtec.android.maps.routes.driving.Placemark;
import com.belreza.famtec.android.maps.routes.driving.Route;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class Maps implements DrivingDirections.IDirectionsListener{

	/**
	 * Geocoder results of the latest search. The background task clears this list and then
	 * replaces it, so it is state shared between that task and the lookup methods.
	 */
	private List<Address>direcciones=new ArrayList<Address>();
	/**
	 * One joined text line per entry of direcciones, in the same order. Every
	 * getListadoDirecciones call returns this same list object.
	 */
	private List<String>direccionesString=new ArrayList<String>();

	Context context;
	ArrayAdapter<String> adapter = null;
	ProgressDialog dialog;
	
	String distanciaTotal;
	/**
	 * Index i of indicacionesarray and index i of distanciasarray describe the same route step.
	 * Both arrays are null until onDirectionsAvailable runs.
	 */
	String[] indicacionesarray = null;
	String[] distanciasarray = null;
	/**
	 * Route path in degrees, which RouteOverlay reads on every draw.
	 */
	GeoPosition[] geopositionsarray;
	
	
	GeoPosition address;

	
	public Maps(Context context) {
		this.context=context;
	}

	public List<String> getListadoDirecciones(String address) {

		//AsyncTask
		ListadoDirecciones ld = new ListadoDirecciones();
		ld.execute(address);
		
		// get() waits until doInBackground finishes and returns its list, so this method returns
		// only after the search is done.
		try {
			this.direcciones=ld.get();
			
			if (direcciones.size()<=0) {
				Toast.makeText(context, "No se han encontrado resultados", Toast.LENGTH_LONG).show();
			
			}else{
				for (int i=0;i<direcciones.size();i++) {
					// Concatena las líneas de cada dirección
					String dire="";
					for(int j=0;j<=direcciones.get(i).getMaxAddressLineIndex();j++){
						dire=dire+direcciones.get(i).getAddressLine(j)+" ";

						System.out.println("ADDRESS: "+dire);

					}
					direccionesString.add(dire);
				}
			}
			
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		
		return direccionesString;
	}


	
	
	public GeoPosition getGeoPosition(String address){
		GeoPosition point = null;
		//AsyncTask
		ListadoDirecciones ld = new ListadoDirecciones();
		ld.execute(address);
		
		try {			
			this.direcciones=ld.get();
			
			if (direcciones.size()<=0) {
				Toast.makeText(context, "No se han encontrado resultados", Toast.LENGTH_LONG).show();			
			}else{
				point = new GeoPosition();
				// Only the first geocoder match is used, and m_estado keeps the GPS_NO_LOCATION
				// value set by the default constructor.
				point.m_latitud = (direcciones.get(0).getLatitude());
				point.m_longitud = (direcciones.get(0).getLongitude());	
			}
			
		} 
		catch (InterruptedException e) { e.printStackTrace(); } 
		catch (ExecutionException e) { e.printStackTrace(); }
		
		// Null when the search found nothing, or when waiting for it was interrupted or failed.
		return point;
	}
	
	class ListadoDirecciones extends AsyncTask<String, Void,List<Address>>{
		Dialog dialogo;

		@Override
		protected List<Address> doInBackground(String... params) {
			
			// Clearing both lists first keeps the results of an earlier search from mixing into
			// this one.
			direcciones.clear();
			direccionesString.clear();
			Geocoder gc = new Geocoder(context);
			try {
				
				// With no argument or a null argument the geocoder is skipped and the cleared,
				// empty list is returned. Otherwise at most 5 matches are requested.
				if (params.length > 0 && params[0] != null) {
					direcciones = gc.getFromLocationName(params[0],5);
				}

			} catch (IOException e) {
				// An IOException leaves direcciones as the cleared list, so the search reports no
				// results.
				e.printStackTrace();
			}
			return direcciones;
		}


		@Override
		protected void onPostExecute(List<Address> result) {
			if(adapter!=null){
				adapter.notifyDataSetChanged();

			}
			// dialogo is created in onPreExecute, which runs before this method for the same task.
			dialogo.dismiss();

		}
		@Override
		protected void onPreExecute() {
			System.out.println("onPreExecute!!");

			// Shows an indeterminate progress dialog that the user cannot cancel; onPostExecute
			// dismisses it.
			dialogo = ProgressDialog.show(context, "Espere",
					"Buscando dirección...", true, false);

		}
		
	}
	
	public void setMapRoute(GeoPosition puntoInicial, GeoPosition puntoFinal, DrivingDirections.Mode modo){
		//Factoria de objetos driving
		DrivingDirections drivingdirection=DrivingDirectionsFactory.createDrivingDirections();
		// Degrees are scaled to integer microdegrees, so 40.416775 becomes 40416775, and the cast
		// truncates toward zero. Passing this makes onDirectionsAvailable the callback that fills
		// the route arrays.
		drivingdirection.driveTo(context, 
								 new GeoPoint((int) (puntoInicial.m_latitud*1E6) , (int)(puntoInicial.m_longitud*1E6) ), 
								 new GeoPoint((int) (puntoFinal.m_latitud*1E6) , (int)(puntoFinal.m_longitud*1E6)) , 
								 			  modo,
								 			  this);
		
	}
	
	/**
	 * Each call adds one more overlay. Every such overlay draws the current route arrays at draw
	 * time, so all of them show the most recently delivered route.
	 */
	public void addOverlayMapRoute(MapView mapa){
		
		//Definir el Overlay type
		RouteOverlay myLocationOverlay=new RouteOverlay();
		//Asignar a los overlays disponibles en el MapActivity
		mapa.getOverlays().add(myLocationOverlay);
		//Refrescar el mapa posteado al disponible en el Main Thread
		mapa.postInvalidate();
		
	}
	
	protected class RouteOverlay extends Overlay {
		@Override
		public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
			 super.draw(canvas, mapView, shadow);                   
		     
		     //pen tool for drawing lines
		     Paint paint = new Paint();
		     // Draws one blue line for each pair of consecutive route points, so n points give n-1
		     // segments. With fewer than two points nothing is drawn.
		     paint.setStyle(Paint.Style.FILL);
		     paint.setARGB(255, 80, 150, 30);
		     
		     //if have destination
		     if (geopositionsarray!=null){
		    	 
		    	 //get every GeoPoint
		    	 for(int i=0;i<geopositionsarray.length-1;i++){
		    		 
		    		 //get every pair of GeoPoints

			    	 GeoPoint gp1= new GeoPoint((int) (geopositionsarray[i].m_latitud*1E6) , (int)(geopositionsarray[i].m_longitud*1E6));
			    	 GeoPoint gp2= new GeoPoint((int) (geopositionsarray[i+1].m_latitud*1E6) , (int)(geopositionsarray[i+1].m_longitud*1E6));
			                            
			                            Point current_point = new Point();
			                            // The projection maps each microdegree point to screen
			                            // pixels for the current zoom and pan, so the lines follow
			                            // the map on every redraw.
			                            mapView.getProjection().toPixels(gp1, current_point);
		
			                            Point next_point = new Point();
			                            mapView.getProjection().toPixels(gp2, next_point);
			                            
			                            //Dibujar una linea entre 2 puntos
			                            paint.setARGB(255, 0, 0, 255);//blue
			                            paint.setStrokeWidth(5);
			                            canvas.drawLine(current_point.x, current_point.y, next_point.x, next_point.y, paint);
		    	 	}
		    	 return true;
		     }
		     

		     return true;
		}
	}

	@Override
	public void onDirectionsAvailable(Route ruta, DrivingDirections.Mode modo) {
		System.out.println("ON DIRECTIONS AVAILABLE1");
		List<Placemark> listaPlaces=ruta.getPlacemarks();
		List<GeoPoint> listaGeoPoints=ruta.getGeoPoints();
		distanciaTotal = ruta.getTotalDistance();
		// Both arrays are sized to the number of placemarks, so their indexes match step by step.
		indicacionesarray=new String[listaPlaces.size()];
		distanciasarray=new String[listaPlaces.size()];
		
		System.out.println("ON DIRECTIONS AVAILABLE2");

		//Indicaciones en el array
		for(int i=0;i<listaPlaces.size();i++){
			// Null instructions or distances are stored as empty strings, so callers of the
			// getters never get null entries.
			if(listaPlaces.get(i).getInstructions()==null) indicacionesarray[i]=new String("");
			else indicacionesarray[i]=new String(listaPlaces.get(i).getInstructions());
			
			if(listaPlaces.get(i).getDistance()==null) distanciasarray[i]=new String("");
			else distanciasarray[i]=new String(listaPlaces.get(i).getDistance());		
		}
		
		System.out.println("ON DIRECTIONS AVAILABLE3");

		//GeoPoints en el array
		geopositionsarray=new GeoPosition[listaGeoPoints.size()];
		for(int i=0;i<listaGeoPoints.size();i++){
			// Converts microdegrees back to degrees, for example 40416775 / 1E6 = 40.416775.
			geopositionsarray[i]= new GeoPosition(listaGeoPoints.get(i).getLatitudeE6()/1E6, listaGeoPoints.get(i).getLongitudeE6()/1E6);
		}
		
		System.out.println("ON DIRECTIONS AVAILABLE4");

		
	}
	
	/**
	 * Null until a route has been delivered to onDirectionsAvailable; the same holds for the array
	 * getters below.
	 */
	public String getTotalDistance(){
		return distanciaTotal;
	}
		
	public String[]getIndicacionesRoute(){
		
		return indicacionesarray;
	}
	public String[]getDistanciasRoute(){
		
		return distanciasarray;
	}
	
	public GeoPosition[]getGeoPositionsRoute(){
		
		return geopositionsarray;
	}
	
	/**
	 * Leaves the fields of any earlier route unchanged.
	 */
	@Override
	public void onDirectionsNotAvailable() {
	
	}

	
	/**
	 * Index 0 holds the coordinate under pixel (0,0), the view's top-left corner. Index 1 holds
	 * the coordinate under (width, height), its bottom-right corner.
	 */
	public GeoPosition[] getTopLeftBottomRightCorner(MapView mapa){
		
		//Esquinas superior izquierda y inferior derecha en GeoPoints
		GeoPoint[] esquinasPoint = new GeoPoint[2];
		esquinasPoint[0] = mapa.getProjection().fromPixels(0, 0);
		esquinasPoint[1] = mapa.getProjection().fromPixels(mapa.getWidth(), mapa.getHeight());
		
		//Conversion de esquinas a GeoPositions
		GeoPosition[] esquinas = new GeoPosition[2];
		esquinas[0] = new GeoPosition();
		esquinas[0].m_latitud=esquinasPoint[0].getLatitudeE6()/1E6;
		esquinas[0].m_longitud=esquinasPoint[0].getLongitudeE6()/1E6;
		
		esquinas[1] = new GeoPosition();
		esquinas[1].m_latitud=esquinasPoint[1].getLatitudeE6()/1E6;
		esquinas[1].m_longitud=esquinasPoint[1].getLongitudeE6()/1E6;

		return esquinas;
	}
	
	public void centerPoint(MapView mapa, GeoPosition punto, int zoom, boolean animado){    	 
		
		GeoPoint geopoint = new GeoPoint ( (int) (punto.m_latitud*1E6), (int) (punto.m_longitud*1E6) );
		MapController controller = mapa.getController();
		// The zoom is applied before moving, so both branches end at the requested zoom. animateTo
		// pans smoothly, while setCenter jumps directly to the point.
		controller.setZoom( zoom );
		
		if(animado){
				controller.animateTo(geopoint);
				mapa.invalidate();
		}
		else{
				controller.setCenter(geopoint);
				mapa.invalidate();
		}
	}
	
	
	
}///fin clase
