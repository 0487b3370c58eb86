package com.belreza.famtec.android.kernel;

import android.graphics.Typeface;

/** Clase que contiene los atributos fundamentales para asignar o aplicar cierto estilo a una vista o
 * elemento gráfico que extienda a View. Se podrá dar formato a los textos o cualquier componente.
 * La finalidad de esta clase es básicamente pintar un componente con un estilo dado a falta de
 * una realización de un modus shell que no será posible debido a Android. */
public class Estilo {
	
	public String nombre;
	public Typeface fuente;
	public int tamanoFuente;	
	
	/**
	 * Defaults are a null typeface and font size 10 until assigned.
	 */
	public Estilo(){
		nombre="Nuevo";
		fuente=null;
		tamanoFuente=10;		
	}
}
