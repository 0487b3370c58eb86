package com.belreza.famtec.android.maps;

/**
 * Plain coordinate holder in decimal degrees, plus a state flag meant to hold one of the GPS_
 * constants.
 */
public class GeoPosition 
{
	public static final int GPS_RESTRICTED = -1;
	public static final int GPS_NO_LOCATION = 0;
	public static final int GPS_OK = 1;
	
	//Coordenadas latitud y longitud
	public double 	m_latitud;
	public double 	m_longitud;	
	public int		m_estado;
	
	/* ----------------------------------------------------------------------------- 
	 * Constructor I. 
	------------------------------------------------------------------------------- */	
	public GeoPosition()
	{
		// Inicialización por defecto de los atributos miembro.
		m_latitud = 0.0; m_longitud = 0.0; m_estado = GPS_NO_LOCATION;		
	}

	/* ----------------------------------------------------------------------------- 
	 * Constructor II (sobrecarga). Constructor de coordenadas geográficas.
	 * Parámetros entrada:
	 *	pLatitud / pLongitud: double. Coordenadas geográficas.
	------------------------------------------------------------------------------- */			
	public GeoPosition( double pLatitud, double pLongitud )
	{
		// m_estado is not set here, so it keeps Java's int default 0, the same value as
		// GPS_NO_LOCATION.
		m_latitud = pLatitud; m_longitud = pLongitud;
	}

	/**
	 * Copies field by field; a null pos throws NullPointerException.
	 */
	public GeoPosition (GeoPosition pos)
	{		
		// Copia en los atributos miembro de las coordenadas y estado la pos.
		m_latitud = pos.m_latitud; m_longitud = pos.m_longitud;
		m_estado = pos.m_estado;
	}
}
