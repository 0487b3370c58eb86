/*
 * Turns a position or a place name into a list of addresses with the platform Geocoder. Each
 * public method starts an AsyncTask and blocks the calling thread on its get() until the lookup is
 * done. Both methods first store the activity in a static field, which the tasks read for the
 * Geocoder and the progress dialog. The dialog is also static and shared by both task types. An
 * interrupted or failed wait returns null, while an IOException inside the lookup yields an empty
 * list.
 */
package com.belreza.famtec.android.geolocation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.belreza.famtec.android.maps.GeoPosition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class GeoLocation{
	
	/**
	 * Created in onPreExecute and dismissed in onPostExecute by whichever task last ran.
	 */
	private static ProgressDialog dialog;
	private static Activity activity = null;
	
	/**
	 * Reverse lookup of geo's m_latitud and m_longitud, returning at most 10 addresses.
	 */
	public static List<Address> getLocationInfo(GeoPosition geo, Activity activ){
		activity = activ; 
		ObtenerDireccion od = new ObtenerDireccion();
		od.execute(geo);
		try {
			// get() waits for doInBackground's result; an interrupted or failed wait falls through
			// to return null.
			return od.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static List<Address> getGoogleMapsLocation(String direccion, Activity activ){
		activity = activ; 
		ObtenerDireccionString ods = new ObtenerDireccionString();
		ods.execute(direccion);
		try {
			return ods.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private static class ObtenerDireccion extends AsyncTask<GeoPosition, Void, List<Address>> {
		@Override
		protected List<Address> doInBackground(GeoPosition... params) {
			List<Address> mListAddress = new ArrayList<Address>();
			Geocoder gc = new Geocoder(activity);
			try {
				// On IOException the empty list created above is returned instead.
				mListAddress = gc.getFromLocation(params[0].m_latitud, params[0].m_longitud, 10);
			} catch (IOException e) {
				e.printStackTrace();
			}
			System.out.println("FIN doInBackground!!!!!!!!!");
			return mListAddress;
		}
		
		@Override
		protected void onPostExecute(List<Address> result) {
			if(result != null)
				result.size();
			dialog.dismiss();
		}
		
		@Override 
        protected void onPreExecute(){ 
			// The dialog is indeterminate and, through the next line, can be cancelled by the
			// user.
			dialog = ProgressDialog.show(activity, null, "?", true);
			dialog.setCancelable(true); 
        }
	}
	
	
	private static class ObtenerDireccionString extends AsyncTask<String, Void, List<Address>> {
		@Override
		protected List<Address> doInBackground(String... params) {
			List<Address> mListAddress = new ArrayList<Address>();
			Geocoder gc = new Geocoder(activity);
			try {
				// Same limit of 10 matches and same empty-list fallback, searching by place name.
				mListAddress = gc.getFromLocationName(params[0], 10);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return mListAddress;
		}
		
		@Override
		protected void onPostExecute(List<Address> result) {
			if(result != null)
				result.size();
			dialog.dismiss();
		}
		
		@Override 
        protected void onPreExecute(){ 
			dialog = ProgressDialog.show(activity, null, "?", true);
			dialog.setCancelable(true); 
        }
	}
}
