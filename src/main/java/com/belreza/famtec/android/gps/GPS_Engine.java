/*
 * Gets device positions from the GPS and network providers, either once through GetLocation or
 * continuously through set_callback. GetLocation blocks the caller until a fix, a cancel or a lack
 * of providers. set_callback passes each fix, by reflection, to a named public method of a given
 * object. Init_GPS must run first: it sets the location manager and takes the single permit of
 * each of the three semaphores, so each later acquire waits for a release from another thread. The
 * handler ends each search: it dismisses the progress dialog, stops updates, sets status to PAUSE
 * and copies the last fix into m_Latitud and m_Longitud.
 */
package com.belreza.famtec.android.gps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Semaphore;

public class GPS_Engine
{
	private LocationManager m_locationManager;
	private Location m_currentLocation;
	private LocationListener m_locationListener = new MyLocationListener();
	public double m_Latitud;
	public double m_Longitud;
	private Activity act;
	/**
	 * Set by every fix the listener stores; cleared only by Init_GPS.
	 */
	public boolean m_bLocalizado;
	public static final int STATUS_GPS_OFF = -1; 
	public static final int STATUS_GPS_PAUSE = 0;
	public static final int STATUS_GPS_RUNNING = 1;
	private boolean isSetCallback;
	private Object m_clase;
	private String m_metodo;
	/**
	 * Hands control from GetLocation's worker threads back to the waiting caller.
	 */
	Semaphore semaforoHilo = new Semaphore(1);
	/**
	 * Released once per fix in one-shot mode or by cancelling the dialog; GetLocation's result
	 * thread waits on it.
	 */
	Semaphore semaforoPosicion = new Semaphore(1);
	/**
	 * Released when the GPS alert is answered without restarting set_callback.
	 */
	Semaphore semaforoAlerta = new Semaphore(1);
	/**
	 * 0 keeps each fix's own accuracy; any other value replaces it.
	 */
	private double m_precision;
	private int m_status;
	/**
	 * True while the settings screen opened from the alert is pending; set_callback then requests
	 * no updates.
	 */
	private boolean mostrandoOpciones;
	private ProgressDialog pd;
	// Looper of the latest alert or search thread, quit when its work ends.
	private Looper m_looper;
	
	public GPS_Engine(Activity activity){
		act = activity;
	}
	
	private void mostrarOpcionesGps(){    
		Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
   		// Request code 10 is the one onActivityResult acts on.
   		act.startActivityForResult(gpsOptionsIntent, 10);
	}
    
	private void crearAlertaGps(){
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
    	builder.setMessage("GPS desabilitado, ¿Habilitar?")
    	    .setCancelable(false)
    	    .setPositiveButton("Si", new DialogInterface.OnClickListener() {
    	        public void onClick(DialogInterface dialog, int id) {
    	        	mostrarOpcionesGps();
    	        	// Set before the release so that the woken set_callback sees it and skips
    	        	// requesting updates.
    	        	mostrandoOpciones = true;
    	            semaforoAlerta.release();
    	        }
    	    });
    	    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
    	        public void onClick(DialogInterface dialog, int id) {
    	        	m_status = STATUS_GPS_OFF;
    	        	boolean mostrabaOpciones = mostrandoOpciones;
    	        	mostrandoOpciones = false;
    	        	// The user opened the settings but left GPS off. The callback is restarted
    	        	// with status PAUSE, and only the network provider is requested.
    	        	if(isSetCallback && mostrabaOpciones){
						m_status = STATUS_GPS_PAUSE;
						set_callback(m_clase, m_metodo);
    	        	}else{
    	        		// Wakes the waiting set_callback, which then requests network updates
    	        		// only, because GPS stays disabled.
    	        		semaforoAlerta.release();
    	        	}
    	        }
    	    });
    	AlertDialog alert = builder.create();
    	// Only the two buttons can close the alert.
    	alert.setCancelable(false);
    	alert.show();
	}
	
	/**
	 * Must be forwarded from the activity. If GPS is still disabled, the alert is shown again, and
	 * because mostrandoOpciones is still true, answering No restarts the callback with status
	 * PAUSE.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 10){
			// A null providers setting skips the check entirely.
			String provider = Settings.Secure.getString(act.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			if (provider != null) {
				m_locationManager = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
				if(!m_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
					crearAlertaGps();
				}else{
					mostrandoOpciones = false;
					m_status = STATUS_GPS_RUNNING;
					if(isSetCallback)
						set_callback(m_clase, m_metodo);
				}
		    }
		}
	}
	
	/**
	 * Must run before any other call, since set_callback and GetLocation use m_locationManager and
	 * rely on the semaphores starting with no permits.
	 */
	public void Init_GPS(){
		isSetCallback = false;
		mostrandoOpciones = false;
		m_bLocalizado = false;
		m_precision = 0;
		m_locationManager = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
		if(!m_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
			m_status = STATUS_GPS_OFF;
		}else{
			m_status = STATUS_GPS_RUNNING;
		}
		try {
			semaforoHilo.acquire();
			semaforoPosicion.acquire();
			semaforoAlerta.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clearing isSetCallback makes later fixes take the one-shot path, and the handler then
	 * removes the updates.
	 */
	public void stop_GPS(){
		isSetCallback = false;
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * Replaces any earlier updates. Each fix is passed to clase's public method
	 * metodo(GeoPosition). With status OFF, the calling thread blocks until the alert is answered.
	 */
	public void set_callback(Object clase, String metodo){
		m_locationManager.removeUpdates(m_locationListener);
		isSetCallback = true;
		m_clase = clase;
		m_metodo = metodo;
		if (m_status == STATUS_GPS_OFF){
			// The alert runs on its own looper thread. This thread then waits on semaforoAlerta until
			// a button is pressed.
			new Thread(new Runnable(){
				public void run() {
					Looper.prepare();
					m_looper = Looper.myLooper();
					crearAlertaGps();
					Looper.loop();
					Looper.myLooper().quit();
				}
			}).start();
			try {
				semaforoAlerta.acquire();
				// Ends the alert thread's loop once the answer is in.
				m_looper.quitSafely();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if(!mostrandoOpciones){
			mostrarDialogo();
			// Both providers feed the same listener, so the callback gets fixes from each.
			if(m_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
				m_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, m_locationListener);
			m_locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, m_locationListener);
		}
	}
	
	/**
	 * Blocks until the search ends, fills geo and returns its m_estado. Example: with both
	 * providers disabled, m_estado becomes GPS_NO_LOCATION, the handler stops the search, and 0 is
	 * returned with geo unchanged.
	 */
	public int GetLocation(final GeoPosition geo){
		m_locationManager.removeUpdates(m_locationListener);
		// Permits left by extra fixes of an earlier search must not answer this one.
		semaforoPosicion.drainPermits();
		return GetLocation(geo, true);
	}
	
	private int GetLocation(final GeoPosition geo, boolean flag){
		// Stays GPS_NO_LOCATION when the branch below is taken.
		int result = GeoPosition.GPS_NO_LOCATION;
		// Worker threads write only to this local object; geo is copied from it after the result
		// thread finishes.
		final GeoPosition position = new GeoPosition();
		position.m_estado = GeoPosition.GPS_OK;
		// Updates are requested on this thread's looper, so the listener runs on it while
		// Looper.loop() spins.
		new Thread(new Runnable()
		{
			public void run()
			{
				Looper.prepare();
				m_looper = Looper.myLooper();
				mostrarDialogo();
				if(m_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
					m_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, m_locationListener);
				else
					position.m_estado = GeoPosition.GPS_RESTRICTED;
				m_locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, m_locationListener);
				boolean available = false;
				if (m_locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
					available = true;
				if (m_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
					available = true;
				if (!available)
					position.m_estado = GeoPosition.GPS_NO_LOCATION;
				// Lets the caller go on once m_estado is set.
				semaforoHilo.release();
				Looper.loop();
				Looper.myLooper().quit();
			}
		}).start();
		// The first thread keeps looping to receive fixes after this release.
		semaforoHilo.acquireUninterruptibly();
		if(position.m_estado == GeoPosition.GPS_NO_LOCATION){
			handler.sendEmptyMessage(0);
		}else{
			// The result thread converts the first fix or cancel into position's status and
			// coordinates.
			new Thread(new Runnable()
			{
				public void run()
				{
					Looper.prepare();
					try {
						// Waits for the listener's one-shot release or for a dialog cancel.
						semaforoPosicion.acquire();
						if(m_currentLocation != null){
							handler.sendEmptyMessage(0);
							position.m_latitud = m_Latitud;
							position.m_longitud = m_Longitud;
							position.m_estado = GeoPosition.GPS_OK;
						}else{
							handler.sendEmptyMessage(0);
							position.m_estado = GeoPosition.GPS_NO_LOCATION;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Lets the caller, waiting just below, copy the result.
					semaforoHilo.release();
					Looper.myLooper().quit();
					Looper.loop();
					Looper.myLooper().quit();
				}
			}).start();
			try {
				semaforoHilo.acquire();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// With GPS_NO_LOCATION, the coordinates copied are position's defaults of 0.
			geo.m_estado = position.m_estado;
			geo.m_latitud = position.m_latitud;
			geo.m_longitud = position.m_longitud;
			result = geo.m_estado;
		}
		return result;
	}
	
	public int getStatus(){
		return m_status;
	}
	
	/**
	 * A nonzero value replaces the accuracy of every fix stored afterwards; 0 keeps each fix's
	 * own.
	 */
	public void setPrecision(double metros){
		m_precision = metros;
	}
	
	
	/**
	 * Cancelling the dialog releases semaforoPosicion only in one-shot mode. A waiting GetLocation then
	 * reports the last known fix, or GPS_NO_LOCATION.
	 */
	private void mostrarDialogo(){
		// Only one progress dialog is kept, so an earlier one is closed first.
		if(pd != null)
			pd.dismiss();
		DialogInterface.OnCancelListener dialogCancel = new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				Toast.makeText(act, "No se ha conseguido encontrar la posición", Toast.LENGTH_LONG).show();
    			if(!isSetCallback)
    				semaforoPosicion.release();
    			handler.sendEmptyMessage(0);
			}
		};
		pd = ProgressDialog.show(act, "Buscando", "Buscando Localización...", true, true, dialogCancel);
	}
	
	
	/**
	 * Bound to the looper of the thread that created the engine; every message, whatever its
	 * value, ends the current search.
	 */
	private Handler handler = new Handler(){
    	@Override
      	public void handleMessage(Message msg) {
    		if(pd != null)
    			pd.dismiss();
    		// Ends the loop of the most recent alert or search thread so that thread can finish.
    		if(m_looper != null)
    			m_looper.quitSafely();
    		m_locationManager.removeUpdates(m_locationListener);
    		m_status = STATUS_GPS_PAUSE;
    		if(m_currentLocation != null){
    			m_Latitud = m_currentLocation.getLatitude();
    			m_Longitud = m_currentLocation.getLongitude();
    		}
      	}
    };
    
    private class MyLocationListener implements LocationListener {
		public void onLocationChanged(Location loc) {
			if(loc != null){
				// getMethod finds only public methods, so metodo must be public in clase's class
				// and take one GeoPosition.
				if(isSetCallback){
					try{
						if(pd != null)
							pd.dismiss();
						GeoPosition geo = new GeoPosition(loc.getLatitude(), loc.getLongitude());
		    			geo.m_estado = GeoPosition.GPS_OK;
						Class[] parameters = new Class[1];
						parameters[0]= GeoPosition.class;
						Method myMethod = null;
						try {
							myMethod=m_clase.getClass().getMethod(m_metodo, parameters); 
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						}
						Object[] arguments = new Object[1];
						arguments[0]=geo;
						myMethod.invoke(m_clase, arguments);
						
					}catch(IllegalArgumentException e){
						e.printStackTrace();
					}catch (IllegalAccessException e){
						e.printStackTrace();
					}catch (InvocationTargetException e){
						e.printStackTrace();
					}
					// Stored so the handler can copy these coordinates when updates stop.
					m_currentLocation = loc;
					if(m_precision != 0)
						m_currentLocation.setAccuracy((float)m_precision);
					m_bLocalizado = true;
				}else{
					m_currentLocation = loc;
					if(m_precision != 0)
						m_currentLocation.setAccuracy((float)m_precision);
					m_bLocalizado = true;
					// Coordinates are set before the release so the waiting result thread reads
					// this fix.
					m_Latitud = loc.getLatitude();
					m_Longitud = loc.getLongitude();
					handler.sendEmptyMessage(0);
					semaforoPosicion.release();
				}
			}
		}
		public void onProviderDisabled(String provider) {}
		public void onProviderEnabled(String provider) {}
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	}
}
