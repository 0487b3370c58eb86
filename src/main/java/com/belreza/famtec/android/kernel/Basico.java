package com.belreza.famtec.android.kernel;

import android.graphics.Color;
import android.graphics.Typeface;

/**
 * Clase que representa un estilo basico de Famtec en la plataforma Android
 *
 */
public class Basico extends Estilo{
	/**
	 * Color de fondo por defecto
	 */
	public int colorFondo = -1;
	/**
	 * Color de texto por defecto
	 */
	public int colorTexto = -1;
	
	@Override
	/**
	 * Metodo para rellenar los campos con las instrucciones de los estilos basicos
	 * @param etiqueta Instruccion del estilo
	 * @param informacion Lista de argumentos de la instruccion
	 * @param posicionInformacion Posicion de los datos en la lista
	 * @return Devuelve el numero de datos de la etiqueta
	 */
	public int rellenar(String etiqueta, String[] informacion, int posicionInformacion) {
		// The return value covers the tag plus its values. Colors use 5 (A, R, G, B), FONTSIZE and
		// FONTNAME keep the default 2, and an unknown tag returns 1.
		int res = 2; // Numero de datos insertados
		if(etiqueta.equals("BACKCOLOR")){
			int[] canal = new int[4]; 
			for(int i = 0; i < 4; i++)
				canal[i] = Integer.parseInt(informacion[posicionInformacion + i]);
			
			this.colorFondo = Color.argb(canal[0], canal[1], canal[2], canal[3]);
			
			res = 5;
		}
		else if(etiqueta.equals("TEXTCOLOR")){
			int[] canal = new int[4]; 
			for(int i = 0; i < 4; i++)
				canal[i] = Integer.parseInt(informacion[posicionInformacion + i]);
			
			this.colorTexto = Color.argb(canal[0], canal[1], canal[2], canal[3]);
			
			res = 5;
		}
		else if(etiqueta.equals("FONTSIZE")){
			this.tamanoFuente = Integer.parseInt(informacion[posicionInformacion]);
		}
		else if(etiqueta.equals("FONTNAME")){
			String nombreFuente = informacion[posicionInformacion];
			Typeface f;
			try{
				// Looks in fonts/ for an upper-case .TTF first, then a lower-case .otf, then falls
				// back to the default typeface.
				f = Typeface.createFromAsset(Controlador.getInstance().getActividad().getAssets(), "fonts/" + nombreFuente + ".TTF");
			}
			catch(Exception e){
				try{
					f = Typeface.createFromAsset(Controlador.getInstance().getActividad().getAssets(), "fonts/" + nombreFuente + ".otf");
				}
				catch(Exception exc){
					f = Typeface.DEFAULT;
				}
			}
			this.fuente = f;
		}
		else
			res = 1;
		
		return res;
	}
}
