/*
 * Holds a latitude, a longitude and a status code m_estado. The two-value constructor leaves
 * m_estado at the int default 0, which equals GPS_NO_LOCATION, the same as the no-argument
 * constructor.
 */
package com.belreza.famtec.android.gps;

public class GeoPosition{
	public static final int GPS_NO_LOCATION = 0;
	public static final int GPS_OK = 1;
	public static final int GPS_RESTRICTED = -1;
	public int m_estado;
	
	public double m_latitud;
	public double m_longitud;
	
	public GeoPosition(){
		m_latitud = 0;
		m_longitud = 0;
		m_estado = GPS_NO_LOCATION;
	}
	
	public GeoPosition(double lat, double lon){
		m_latitud = lat;
		m_longitud = lon;
	}
	
	public GeoPosition(GeoPosition pos){
		m_latitud = pos.m_latitud;
		m_longitud = pos.m_longitud;
		m_estado = pos.m_estado;
	}
}
