package com.belreza.famtec.android.kernel;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Clase que representa un estilo complejo de Famtec en la plataforma Android
 *
 */
public class Complejo extends Estilo{
	/**
	 * Color de fondo cuando el componente esta Normal
	 */
	public int colorFondoNormal = -1;
	/**
	 * Color de fondo cuando el componente esta presionado
	 */
	public int colorFondoPresionado = -1;
	/**
	 * Color de texto cuando el componente esta Normal
	 */
	public int colorTextoNormal = -1;
	/**
	 * Color de texto cuando el componente esta presionado
	 */
	public int colorTextoPresionado = -1;
	/**
	 * Color del borde cuando el componente esta Normal
	 */
	public int colorBordeNormal = -1;
	/**
	 * Color del borde cuando el componente esta presionado
	 */
	public int colorBordePresionado = -1;
	/**
	 * Cadena descriptiva correspondiente al tipo de fondo (IMAGE || ROUND_SQUARE)
	 */
	public String fondo = "DEFECTO";
	/**
	 * Imagen de fondo cuando el componente esta Normal
	 */
	public Drawable imagenFondoNormal;
	/**
	 * Imagen de fondo cuando el componente esta presionado
	 */
	public Drawable imagenFondoPresionado;
	
	@Override
	/**
	 * Metodo para rellenar los datos de un estilo complejo dada una etiqueta correspondiente al mismo
	 * @param etiqueta Instruccion del estilo
	 * @param informacion Lista de argumentos de la instruccion
	 * @param posicionInformacion Posicion de los datos en la lista
	 * @return Devuelve el numero de datos de la etiqueta
	 */
	public int rellenar(String etiqueta, String[] informacion, int posicionInformacion) {
		// The return value covers the tag plus its values. Colors use 5 (alpha, red, green, blue,
		// each 0 to 255); other known tags use 2. An unknown tag returns 1, so only the tag is
		// skipped.
		int res = 0; // Numero de datos insertados
		if(etiqueta.equals("BACKGROUND")){
			// Boton and Adaptador act only on "IMAGE" and "ROUND_SQUARE"; any other value,
			// including the initial "DEFECTO", leaves the background as it is.
			this.fondo = informacion[posicionInformacion];
			res = 2;
		}
		else if(etiqueta.equals("BACKCOLOR_NORMAL")){
			int[] canal = new int[4]; 
			for(int i = 0; i < 4; i++)
				canal[i] = Integer.parseInt(informacion[posicionInformacion + i]);
			
			this.colorFondoNormal = Color.argb(canal[0], canal[1], canal[2], canal[3]);
			res = 5;
		}
		else if(etiqueta.equals("BACKCOLOR_PRESSED")){
			int[] canal = new int[4]; 
			for(int i = 0; i < 4; i++)
				canal[i] = Integer.parseInt(informacion[posicionInformacion + i]);
			
			this.colorFondoPresionado = Color.argb(canal[0], canal[1], canal[2], canal[3]);
			res = 5;
		}
		else if(etiqueta.equals("TEXTCOLOR_NORMAL")){
			int[] canal = new int[4]; 
			for(int i = 0; i < 4; i++)
				canal[i] = Integer.parseInt(informacion[posicionInformacion + i]);
			
			this.colorTextoNormal = Color.argb(canal[0], canal[1], canal[2], canal[3]);
			res = 5;
		}
		else if(etiqueta.equals("TEXTCOLOR_PRESSED")){
			int[] canal = new int[4]; 
			for(int i = 0; i < 4; i++)
				canal[i] = Integer.parseInt(informacion[posicionInformacion + i]);
			
			this.colorTextoPresionado = Color.argb(canal[0], canal[1], canal[2], canal[3]);
			res = 5;
		}
		else if(etiqueta.equals("BORDERCOLOR_NORMAL")){
			int[] canal = new int[4]; 
			for(int i = 0; i < 4; i++)
				canal[i] = Integer.parseInt(informacion[posicionInformacion + i]);
			
			this.colorBordeNormal = Color.argb(canal[0], canal[1], canal[2], canal[3]);
			res = 5;
		}
		else if(etiqueta.equals("BORDERCOLOR_PRESSED")){
			int[] canal = new int[4]; 
			for(int i = 0; i < 4; i++)
				canal[i] = Integer.parseInt(informacion[posicionInformacion + i]);
			
			this.colorBordePresionado = Color.argb(canal[0], canal[1], canal[2], canal[3]);
			res = 5;
		}
		else if(etiqueta.equals("FONTSIZE")){
			this.tamanoFuente =  Integer.parseInt(informacion[posicionInformacion]);
			res = 2;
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
			res = 2;
		}
		else if(etiqueta.equals("IMAGE_NORMAL")){
			int id = 0;
			Controlador cont = Controlador.getInstance();
			String s = informacion[posicionInformacion];
			// The extension is cut off to get the drawable name, so "fondo.png" looks up "fondo".
			// The value must contain a dot, and the controller's activity must already exist when
			// styles are parsed.
			String nombreImagen = s.substring(0,s.lastIndexOf("."));
			id = cont.getActividad().getResources().getIdentifier(nombreImagen, "drawable", cont.getActividad().getPackageName());
			this.imagenFondoNormal = cont.getActividad().getResources().getDrawable(id);
			res = 2;
		}
		else if(etiqueta.equals("IMAGE_PRESSED")){
			int id = 0;
			Controlador cont = Controlador.getInstance();
			String s = informacion[posicionInformacion];
			String nombreImagen = s.substring(0,s.lastIndexOf("."));
			id = cont.getActividad().getResources().getIdentifier(nombreImagen, "drawable", cont.getActividad().getPackageName());
			this.imagenFondoPresionado = cont.getActividad().getResources().getDrawable(id);
			res = 2;
		}
		else
			res = 1;
		
		return res;
	}
}
