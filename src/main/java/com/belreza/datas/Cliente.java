/*
 * Holds one client record as a fixed array of 17 nullable string attributes, addressed by the
 * index constants below, plus an optional snapshot of that array for undoing edits. initCopia
 * takes the snapshot, volcarCopia restores from it and eliminarCopia drops it, so volcarCopia must
 * follow an initCopia. dameTipoInfo and dameInfo walk the same slots in the same order and return
 * parallel arrays of field names and values. In those arrays each FECHA_* date is folded into its
 * matching hour values as epoch milliseconds.
 */
package com.belreza.datas;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Cliente implements Serializable
{
	// Índices de los atributos
	public static final int MATRICULA=0;
	public static final int PRECINTO=1;
	public static final int FECHA_PIF=2;
	public static final int HORALLEGADA_PIF=3;
	public static final int HORASALIDA_PIF=4;
	public static final int FECHA_ADUANA=5;
	public static final int HORALLEGADA_ADUANA=6;
	public static final int HORASALIDA_ADUANA=7;
	public static final int FECHA_ESCANER=8;
	public static final int HORALLEGADA_ESCANER=9;
	public static final int HORASALIDA_ESCANER=10;
	public static final int FECHA_OTROS=11;
	public static final int HORALLEGADA_OTROS=12; 
	public static final int HORASALIDA_OTROS=13;	
	public static final int COMENTARIO=14;
	public static final int NOMBRE=15;
	public static final int DNI=16;
	/**
	 * One past the last index (DNI=16), so it sizes both arrays and bounds every loop; a new
	 * attribute needs a new constant below it and a higher value here.
	 */
	public static final int MAXATRIBUTOS=17;
	
	private static final long serialVersionUID = 1262275859837377694L;
	/**
	 * Live values; a null slot counts as unset and is skipped by dameTipoInfo and dameInfo.
	 */
	private String[] atributos = new String[MAXATRIBUTOS];
	/**
	 * Null before the first initCopia and after eliminarCopia.
	 */
	private String[] atributosCopia;
	public byte[] firma;	
	
	public Cliente() {
		super();
		// Inicializa todos los datos a NULL
		for(int i=0;i<MAXATRIBUTOS;++i)
			atributos[i]=null;
	}	
	
	/**
	 * tipo must be one of the index constants, 0 to 16; any other value throws
	 * ArrayIndexOutOfBoundsException, here and in the setters.
	 */
	public String getAtributo(int tipo) {
		return(atributos[tipo]);
	}
	
	public void setAtributo(int tipo, String valor) {
		atributos[tipo] = valor;
	} 
	
	/**
	 * The form's edits while a copy exists. They go to the live attributes, and the copy keeps the
	 * values from initCopia, which volcarCopia restores when the user drops the changes.
	 */
	public void setAtributoCopia(int tipo,String valor) {
		atributos[tipo] = valor;
	} 
	
	// Se crea una copia de los atributos actuales
	public void initCopia() {
		// Each call builds a new array, so a second initCopia replaces the earlier snapshot; the
		// strings are shared, but String is immutable so later sets cannot change them.
		atributosCopia = new String[MAXATRIBUTOS];
		for(int i=0;i<MAXATRIBUTOS;++i)
			atributosCopia[i] = atributos[i];
	}
	
	// Vuelca sobre los atributos los valores no nulos de la copia
	public void volcarCopia() {
		// Throws NullPointerException without a prior initCopia. Only slots that were non-null at
		// snapshot time are restored, so a slot that was null then keeps any value set afterwards.
		for(int i=0;i<MAXATRIBUTOS;++i)
			if(atributosCopia[i]!=null)
				atributos[i] = new String(atributosCopia[i]);	
	}
	
	// Se elimina la copia
	public void eliminarCopia() {
		atributosCopia = null;		
	}

	public String[] dameTipoInfo(){
		String[] tipoInfo;
		int contador=0;
		
		// The count pass and the fill pass use the same condition; they must stay identical or the
		// result array is sized wrong for the entries written.
		for (int i=0;i<MAXATRIBUTOS;++i){
			if (atributos[i] != null && i!=FECHA_PIF && i!=FECHA_ESCANER && i!=FECHA_OTROS && i!=FECHA_ADUANA){
				contador++;
			}
		}
		// For example, with MATRICULA, FECHA_PIF and HORALLEGADA_PIF set, contador is 2 and the
		// result is MATRICULA, HORA_LLEGADA_PIF; the date is omitted because dameInfo merges it
		// into the hour.
		tipoInfo = new String[contador];
		for (int i=0,j=0;i<MAXATRIBUTOS;++i){
			if (atributos[i] != null && i!=FECHA_PIF && i!=FECHA_ESCANER && i!=FECHA_OTROS && i!=FECHA_ADUANA){
				// Every index that passes the filter has a case, so no entry is left null.
				switch (i){
					case MATRICULA:
						tipoInfo[j] = "MATRICULA";
						break;
					case PRECINTO:
						tipoInfo[j] = "PRECINTO";
						break;
					case HORALLEGADA_PIF:
						tipoInfo[j] = "HORA_LLEGADA_PIF";
						break;
					case HORASALIDA_PIF:
						tipoInfo[j] = "HORA_SALIDA_PIF";
						break;
					case HORALLEGADA_ADUANA:
						tipoInfo[j] = "HORA_LLEGADA_ADUANA";
						break;
					case HORASALIDA_ADUANA:
						tipoInfo[j] = "HORA_SALIDA_ADUANA";
						break;
					case HORALLEGADA_ESCANER:
						tipoInfo[j] = "HORA_LLEGADA_ESCANER";
						break;
					case HORASALIDA_ESCANER:
						tipoInfo[j] = "HORA_SALIDA_ESCANER";
						break;
					case HORALLEGADA_OTROS:
						tipoInfo[j] = "HORA_LLEGADA_OTROS";
						break;
					case HORASALIDA_OTROS:
						tipoInfo[j] = "HORA_SALIDA_OTROS";
						break;
					case COMENTARIO:
						tipoInfo[j] = "COMENTARIOS";
						break;
					case NOMBRE:
						tipoInfo[j] = "NOMBRE_CLIENTE";
						break;
					case DNI:
						tipoInfo[j] = "DNI_CLIENTE";
						break;					
				}
				j++;
			}
		}
		return tipoInfo;
	}
	
	
	/**
	 * fechaActual, in dd-MM-yyyy form, stands in for an hour whose own FECHA_* slot is null or
	 * unparseable. Entry j here matches entry j of dameTipoInfo for the same object state.
	 */
	public String[] dameInfo(String fechaActual){
		String[] info;
		int contador=0;
		String cadenaFecha;
		
		for (int i=0;i<MAXATRIBUTOS;++i){
			if (atributos[i] != null && i!=FECHA_PIF && i!=FECHA_ESCANER && i!=FECHA_OTROS && i!=FECHA_ADUANA){
				contador++;
			}
		}
		info = new String[contador];
		for (int i=0,j=0;i<MAXATRIBUTOS;++i){
			if (atributos[i] != null && i!=FECHA_PIF && i!=FECHA_ESCANER && i!=FECHA_OTROS && i!=FECHA_ADUANA){	
				switch(i){
					// Each hour case tries its own date first, then fechaActual; if both fail the
					// entry stays null. With FECHA_PIF null and HORALLEGADA_PIF at 14:30, the
					// entry is the epoch milliseconds of fechaActual at 14:30.
					case HORALLEGADA_PIF:
						cadenaFecha = devolverCadenaFecha(FECHA_PIF, HORALLEGADA_PIF);
						if (cadenaFecha!=null){
							info[j] = cadenaFecha;
						} 
						else {
							cadenaFecha = devolverCadenaFecha(fechaActual, HORALLEGADA_PIF);	
							info[j] = cadenaFecha;
						}
						break;
					case HORASALIDA_PIF:
						cadenaFecha = devolverCadenaFecha(FECHA_PIF, HORASALIDA_PIF);
						if (cadenaFecha!=null){
							info[j] = cadenaFecha;
						}
						else{
							cadenaFecha = devolverCadenaFecha(fechaActual, HORASALIDA_PIF);	
							info[j] = cadenaFecha;
						}						
						break;
					case HORALLEGADA_ADUANA:
						cadenaFecha = devolverCadenaFecha(FECHA_ADUANA, HORALLEGADA_ADUANA);
						if (cadenaFecha!=null){
							info[j] = cadenaFecha;
						}
						else{
							cadenaFecha = devolverCadenaFecha(fechaActual, HORALLEGADA_ADUANA);	
							info[j] = cadenaFecha;
						}
						break;
					case HORASALIDA_ADUANA:
						cadenaFecha = devolverCadenaFecha(FECHA_ADUANA, HORASALIDA_ADUANA);
						if (cadenaFecha!=null){
							info[j] = cadenaFecha;
						}
						else{
							cadenaFecha = devolverCadenaFecha(fechaActual, HORASALIDA_ADUANA);	
							info[j] = cadenaFecha;
						}
						break;	
					case HORALLEGADA_ESCANER:
						cadenaFecha = devolverCadenaFecha(FECHA_ESCANER, HORALLEGADA_ESCANER);
						if (cadenaFecha!=null){
							info[j] = cadenaFecha;
						}
						else{
							cadenaFecha = devolverCadenaFecha(fechaActual, HORALLEGADA_ESCANER);	
							info[j] = cadenaFecha;
						}
						break;
					case HORASALIDA_ESCANER:
						cadenaFecha = devolverCadenaFecha(FECHA_ESCANER, HORASALIDA_ESCANER);
						if (cadenaFecha!=null){
							info[j] = cadenaFecha;
						}
						else{
							cadenaFecha = devolverCadenaFecha(fechaActual, HORASALIDA_ESCANER);	
							info[j] = cadenaFecha;
						}
						break;
					case HORALLEGADA_OTROS:
						cadenaFecha = devolverCadenaFecha(FECHA_OTROS, HORALLEGADA_OTROS);
						if (cadenaFecha!=null){
							info[j] = cadenaFecha;
						}
						else{
							cadenaFecha = devolverCadenaFecha(fechaActual, HORALLEGADA_OTROS);	
							info[j] = cadenaFecha;
						}
						break;
					case HORASALIDA_OTROS:
						cadenaFecha = devolverCadenaFecha(FECHA_OTROS, HORASALIDA_OTROS);
						if (cadenaFecha!=null){
							info[j] = cadenaFecha;
						}
						else{
							cadenaFecha = devolverCadenaFecha(fechaActual, HORASALIDA_OTROS);	
							info[j] = cadenaFecha;
						}
						break;
					// MATRICULA, PRECINTO, COMENTARIO, NOMBRE and DNI are returned as stored.
					default:
						info[j] = atributos[i];
						break;
				}
				j++;
			}
		}
		return info;
	}
	
	/**
	 * Joins the date and hour slots with a space and parses them as dd-MM-yyyy HH:mm, returning
	 * epoch milliseconds as decimal text. A null date slot or a parse failure returns null, which
	 * dameInfo takes as the cue to try fechaActual.
	 */
	private String devolverCadenaFecha (int codigoFecha, int codigoHora){
		String cadena;
		SimpleDateFormat formater;
		Date date;
		
		if (atributos[codigoFecha]!=null){
			cadena = atributos[codigoFecha]+" "+atributos[codigoHora];
			// Parsing uses the device's default time zone, so the same strings can give different
			// milliseconds on devices set to different zones.
			formater = new SimpleDateFormat("dd-MM-yyyy HH:mm");
			try {
				date = formater.parse(cadena);
				return ""+date.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Same parse with a caller-supplied date; a null fecha produces the text null followed by the
	 * hour, which fails to parse and returns null.
	 */
	private String devolverCadenaFecha (String fecha, int codigoHora){
		String cadena;
		SimpleDateFormat formater;
		Date date;
		
		cadena = fecha+" "+atributos[codigoHora];
		formater = new SimpleDateFormat("dd-MM-yyyy HH:mm");
		try {
			date = formater.parse(cadena);
			return ""+date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}
}
