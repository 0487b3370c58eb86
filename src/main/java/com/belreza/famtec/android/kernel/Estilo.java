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

	/**
	 * Rellena el estilo con una instruccion; los estilos basicos y complejos la sobrescriben
	 * @param etiqueta Instruccion del estilo
	 * @param informacion Lista de argumentos de la instruccion
	 * @param posicionInformacion Posicion de los datos en la lista
	 * @return Devuelve el numero de datos consumidos
	 */
	public int rellenar(String etiqueta, String[] informacion, int posicionInformacion) {
		return 1;
	}
}
