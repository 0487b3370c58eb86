package com.belreza.famtec.android.kernel;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adaptador de las listas y tablas del nucleo del framework Famtec.
 * Se encarga de crear las vistas en las columnas de las listas o tablas
 *
 */
public class Adaptador extends BaseAdapter {
	/**
	 * Inflater usado para crear la vista de cada fila
	 */
	private LayoutInflater mInflater = null;
	/**
	 * Contexto de la aplicacion Android
	 */
	private Context contexto = null;
	/**
	 * Mapa de estilos indexado por nombre
	 */
	private HashMap<String,Estilo> mapaDeEstilos = null;
	/**
	 * arrays o listas 2D con los datos de las imagenes y labels
	 */
	private ArrayList<ArrayList<String>> datos = null;
	/**
	 * String que identifica el estilo complejo por defecto de Famtec
	 */
	private final String COMPLEJO = "DEFAULT_COMPLEX";
	
	/**
	 * Constructor del adaptador de las listas y tablas famtec
	 * @param contextoParam Contexto de la aplicacion Android
	 * @param mapa Mapa de estilos indexado por nombre
	 */
	public Adaptador(Context contextoParam, HashMap<String,Estilo> mapa){
		// The inflater comes from the given context, and the style map is kept as passed rather
		// than copied.
		contexto = contextoParam;
		mInflater = (LayoutInflater)contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mapaDeEstilos = mapa;
	}
	
	/**
	 * Metodo para cargar los datos de las listas y tablas
	 * @param listaDatos Lista de datos
	 */
	public void setDatos(ArrayList<ArrayList<String>> listaDatos){
		// The list is stored as passed, so the add and remove methods below change the caller's
		// list. Each row read by getView needs at least six entries: image, text key, style, text
		// key, style, image.
		datos = listaDatos;
	}
	
	/**
	 * Treats the key as the name of a string resource. When no resource has that name, the key
	 * itself is shown, so a plain text is also a valid value.
	 */
	private String busquedaDiccionario(String clave){
		// Se quiere buscar la clave en el diccionario, para ello necesitamos el identificador
		int id = contexto.getResources().getIdentifier(clave, "string", contexto.getPackageName());	
		if (id != 0){
			return contexto.getResources().getString(id);
		}
		return clave;
	}
	
	@Override
	/**
	 * Metodo que se encarga de dibujar las vistas en un objeto View que se pasara a las
	 * listas y tablas para que las coloquen
	 * @param position Posicion del objeto
	 * @param convertView Vista anterior
	 * @param parent Vista padre del View
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		int id = 0;
		TextView texto1 = null;
		TextView texto2 = null;
		ImageView imagen1 = null;
		ImageView imagen2 = null;
		
		// Si no se ha cargado el layout, o el cargado tiene los estilos de otra fila, se carga
		String estilosFila = datos.get(position).get(2) + ";" + datos.get(position).get(4);
		if (convertView == null || !estilosFila.equals(convertView.getTag())){
			id =  contexto.getResources().getIdentifier("personal_list_view", "layout", contexto.getPackageName());
			convertView = mInflater.inflate(id, parent, false);
			convertView.setTag(estilosFila);
			
			id = contexto.getResources().getIdentifier("texto1", "id", contexto.getPackageName());
			texto1 = (TextView)convertView.findViewById(id);
			id = contexto.getResources().getIdentifier("texto2", "id", contexto.getPackageName());
			texto2 = (TextView)convertView.findViewById(id);
			
			id = contexto.getResources().getIdentifier("imagen1", "id", contexto.getPackageName());
			imagen1 = (ImageView)convertView.findViewById(id);
			id = contexto.getResources().getIdentifier("imagen2", "id", contexto.getPackageName());
			imagen2 = (ImageView)convertView.findViewById(id);
			
			// Comprobamos si existe el estilo asociado al elemento, si no existe aplicamos el por defecto
			Complejo estilo = (Complejo)mapaDeEstilos.get(datos.get(position).get(2));
			// A missing style, or one named DEFAULT_COMPLEX, leaves the cell's layout styling as
			// it is. Entries looked up with these keys are cast to Complejo.
			if(estilo != null && ! datos.get(position).get(2).equals(COMPLEJO)){
				// Se aplica el estilo a la celda de texto 1
				if(estilo.fondo.equals("IMAGE"))
					texto1.setBackgroundDrawable(estilo.imagenFondoNormal);
				else if(estilo.fondo.equals("ROUND_SQUARE"))
					texto1.setBackgroundColor(estilo.colorFondoNormal);
				texto1.setTextColor(estilo.colorTextoNormal);
				texto1.setTypeface(estilo.fuente);
				// The style's font size is halved and read as sp, so a size of 30 shows at 15 sp.
				texto1.setTextSize(TypedValue.COMPLEX_UNIT_SP, estilo.tamanoFuente/2);
			}
			else{
				Log.d("CargadorEstilos", "No existe el estilo asociado al elemento o es el estilo por defecto: " + datos.get(position).get(2));
			}
			
			// Comprobamos si existe el estilo asociado al elemento, si no existe aplicamos el por defecto
			estilo = (Complejo)mapaDeEstilos.get(datos.get(position).get(4));
			if(estilo != null && ! datos.get(position).get(4).equals(COMPLEJO)){
				// Se aplica el estilo a la celda de texto 2
				if(estilo.fondo.equals("IMAGE"))
					texto2.setBackgroundDrawable(estilo.imagenFondoNormal);
				else if(estilo.fondo.equals("ROUND_SQUARE"))
					texto2.setBackgroundColor(estilo.colorFondoNormal);
				texto2.setTextColor(estilo.colorTextoNormal);
				texto2.setTypeface(estilo.fuente);
				texto2.setTextSize(TypedValue.COMPLEX_UNIT_SP, estilo.tamanoFuente/2);
			}
			else{
				Log.d("CargadorEstilos", "No existe el estilo asociado al elemento o es el estilo por defecto: " + datos.get(position).get(4));
			}
		}
		else{
			id = contexto.getResources().getIdentifier("texto1", "id", contexto.getPackageName());
			texto1 = (TextView)convertView.findViewById(id);
			// The texts and images of a recycled row are cleared, so a "NULL" image column below
			// does not show the previous row's picture.
			texto1.setText("");
			id = contexto.getResources().getIdentifier("texto2", "id", contexto.getPackageName());
			texto2 = (TextView)convertView.findViewById(id);
			texto2.setText("");
			
			id = contexto.getResources().getIdentifier("imagen1", "id", contexto.getPackageName());
			imagen1 = (ImageView)convertView.findViewById(id);
			imagen1.setImageBitmap(null);
			id = contexto.getResources().getIdentifier("imagen2", "id", contexto.getPackageName());
			imagen2 = (ImageView)convertView.findViewById(id);
			imagen2.setImageBitmap(null);
		}
		
		texto1.setText(busquedaDiccionario(datos.get(position).get(1)));
		texto1.setClickable(false);
		texto2.setText(busquedaDiccionario(datos.get(position).get(3)));
		texto2.setClickable(false);
		
		// "NULL" means no image. Otherwise the extension is cut off to get the drawable name, so
		// "logo.png" looks up "logo". The value must contain a dot, or substring gets -1 and
		// throws.
		if(!datos.get(position).get(0).equals("NULL")){
			String nombreImagen = datos.get(position).get(0).substring(0,datos.get(position).get(0).lastIndexOf("."));
			id = contexto.getResources().getIdentifier(nombreImagen, "drawable", contexto.getPackageName());
			imagen1.setImageDrawable(contexto.getResources().getDrawable(id));
			imagen1.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		
		if(!datos.get(position).get(5).equals("NULL")){
			String nombreImagen = datos.get(position).get(5).substring(0,datos.get(position).get(5).lastIndexOf("."));
			id = contexto.getResources().getIdentifier(nombreImagen, "drawable", contexto.getPackageName());
			imagen2.setImageDrawable(contexto.getResources().getDrawable(id));
			imagen2.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		
		return convertView;
	}
	
	@Override
	/**
	 * Metodo que devuelve el numero de objetos que contiene la lista de datos
	 */
	public int getCount() {
		return datos.size();
	}

	@Override
	/**
	 * Metodo que devuelve un objeto de la lista de datos dada una posicion
	 * @param position Posicion del objeto
	 */
	public Object getItem(int position) {
		// Returns the position itself, not the row.
		return position;
	}

	@Override
	/**
	 * Metodo que devuelve el identificador de un elemento dada una posicion
	 * @param position Posicion del objeto
	 */
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Metodo que permite aniadir un array antes del ultimo elemento de los datos
	 * @param celda Fila con la informacion de la columna en formato ArrayList<String>
	 */
	public void aniadirObjeto(ArrayList<String> celda){
		if(datos != null){
			// Targets the slot before the last row. With 3 rows it inserts at 2. With 0 or 1 rows
			// the target is 0, which aniadirObjetoEnPosicion refuses, so nothing is added.
			int posicion = datos.size()-1;
			if(posicion < 0)
				posicion = 0;
			
			aniadirObjetoEnPosicion(posicion,celda);
		}	
	}
	
	/**
	 * Metodo que permite aniadir un array de strings antes del ultimo elemento de los datos
	 * @param celda Fila con la informacion de la columna en formato String[]
	 */
	public void aniadirObjeto(String[] celda){
		if(datos != null){
			int posicion = datos.size()-1;
			if(posicion < 0)
				posicion = 0;
			
			aniadirObjetoEnPosicion(posicion,celda);
		}
	}
	
	/**
	 * Metodo que permite eliminar un objeto de los datos dada una posicion
	 * @param indice Posicion del objeto en la lista
	 */
	public void eliminarObjeto(int indice){
		// Only interior rows can be removed; the first and the last row are kept. With 5 rows,
		// indices 1 to 3 are accepted.
		if(datos != null && indice > 0 && indice < (datos.size()-1)){
			datos.remove(indice);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Metodo que permite eliminar todos los datos
	 */
	public void limpiarDatos(){
		if(datos != null){
			datos.clear();
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Metodo que permite aniadir un elemento en una posicion determinada
	 * @param indice Posicion para colocar los datos
	 * @param celda Elemento a insertar en forma ArrayList<String> (linea de datos)
	 */
	public void aniadirObjetoEnPosicion(int indice, ArrayList<String> celda){
		// The index must be greater than 0 and less than the size, so nothing can go before the
		// first row or after the last one.
		if(datos != null && indice < datos.size() && indice > 0){	
			datos.add(indice, celda);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Metodo que permite aniadir un elemento en una posicion determinada
	 * @param indice Posicion para colocar los datos
	 * @param celda Elemento a insertar en forma String[] (array de celdas)
	 */
	public void aniadirObjetoEnPosicion(int indice, String[] celda){
		if(datos != null && indice < datos.size() && indice > 0){	
			// The array is copied into a new row list.
			ArrayList<String> fila = new ArrayList<String>();
			for(int i = 0; i < celda.length; i++)
				fila.add(celda[i]);
			datos.add(indice, fila);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Metodo que permite eliminar el ultimo objeto
	 */
	public void eliminarUltimo(){
		if(datos != null){
			int ultimo = datos.size()-1;
			if (ultimo >= 0){
				datos.remove(ultimo);
			}
			// Notifies even when the list was already empty.
			notifyDataSetChanged();
		}
	}
}
