package com.belreza.famtec.android.kernel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;

import java.util.ArrayList;

/**
 * Clase que modela la metafora Button del nucleo del framework Famtec
 *
 */
public class Boton extends Button implements View.OnTouchListener, View.OnClickListener{
	/**
	 * Constante numerica para indicar que el boton va a realizar una apertura de un contenedor famtec
	 */
	public final static int OPEN_CONTAINER = 0;
	/**
	 * Constante numerica para indicar que el boton va a realizar una apertura de un combo box (para metaforas del tipo combo)
	 */
	public final static int OPEN_COMBO = 1;
	/**
	 * Constante numerica para indicar que el boton va a realizar una accion custom, es decir, determinada por el usuario
	 */
	public final static int CUSTOM_ACTION = 2;
	
	/**
	 * Lista de opciones a cargar en el combo, lista o sistemas similares
	 */
	private ArrayList<String> opciones = null;
	/**
	 * Titulo del combo, lista o sistemas similares
	 */
	private String titulo = null;
	/**
	 * Adaptador de las listas o combos
	 */
	private ArrayAdapter<String> adaptador = null;
	/**
	 * Controlador del nucleo del framework Famtec
	 */
	private Controlador controlador = null;
	/**
	 * Indice de la seleccion del combo, lista o sistemas semejantes
	 */
	private int indiceSeleccionado = 0;
	/**
	 * Identificador del boton en cuestion
	 */
	private String idElemento;
	/**
	 * Indice de la transicion entre contenedores
	 */
	private int transicion;
	/**
	 * Estilo asociado al boton
	 */
	private Complejo estilo;
	/**
	 * Indica el tipo de boton, es decir, su funcion
	 */
	private int tipoBoton;
	
	/**
	 * Constructor del boton por defecto
	 * @param c Contexto de la aplicacion
	 */
	public Boton(Context c) {
        // Leaves controlador, estilo and opciones null and registers no click listener.
        super(c);
    }
	
	/**
     * Constructor del boton del framework Famtec
     * @param controladorParam Controlador del framework Famtec
     * @param tipo Tipo de boton
     * @param trans Indice de la transicion
     * @param est Estilo asociado al boton
     * @param id Identificador del boton
     */
    public Boton(Controlador controladorParam, int tipo, int trans, Complejo est, String id) {
    	super(controladorParam.getActividad());
    	controlador = controladorParam;
    	idElemento = id;
    	transicion = trans;
    	estilo = est;
    	tipoBoton = tipo;
    	// The combo adapter wraps this same list, so options added later through setSpinner or
    	// aniadirElemento show up in the dialog.
    	this.opciones = new ArrayList<String>();
    	if(tipoBoton == OPEN_COMBO){
	    	this.adaptador = new ArrayAdapter<String>(this.controlador.getActividad(), android.R.layout.simple_spinner_item, opciones);
    	}
    	this.setOnClickListener(this);
    }
	
    /**
     * Metodo para definir las opciones para lista o combos
     * @param lista Lista de opciones
     * @param prompt Titulo del combo
     */
	public void setSpinner(ArrayList<String> lista, String prompt){
		if(this.opciones != null)
			this.opciones.clear();
		// lista must not be null. The prompt is used both as the dialog title and as the button
		// text until an option is chosen.
		this.opciones.addAll(lista);
		if(prompt != null){
			this.titulo = prompt;
			this.setText(prompt);
		}
	}
	
	/**
	 * Metodo para aniadir un elemento a la lista o el combo
	 * @param elemento Nombre del nuevo elemento a aniadir a la lista
	 */
	public void aniadirElemento(String elemento){
		if(opciones != null)
			opciones.add(elemento);
	}
	
	/**
	 * Metodo para eliminar una opcion de la lista o combo
	 * @param posicion Posicion del elemento en la lista
	 */
	public void eliminarElemento(int posicion){
		// Only interior options can be removed; the first and the last option are kept.
		if(opciones != null && posicion < (opciones.size()-1) && posicion > 0)
			opciones.remove(posicion);
	}
	
	/**
	 * Metodo para aplicar el estilo de presionado
	 */
	private void presionado(){
		// estilo must be non-null here. A DEFAULT_COMPLEX style leaves the background and text
		// color untouched.
		if (! estilo.nombre.equals("DEFAULT_COMPLEX")){
			// Se aplica el estilo por defecto para cuando se esta pulsado el boton
			if(estilo.fondo.equals("IMAGE"))
				setBackgroundDrawable(estilo.imagenFondoPresionado);
			else if(estilo.fondo.equals("ROUND_SQUARE"))
				setBackgroundColor(estilo.colorFondoPresionado);
			setTextColor(estilo.colorTextoPresionado);
		}
	}
	
	/**
	 * Metodo para aplicar el estilo normal
	 */
	private void normal(){
		if (! estilo.nombre.equals("DEFAULT_COMPLEX")){
			// Se aplica el estilo para cuando el boton no esta pulsado
			if(estilo.fondo.equals("IMAGE")){
				setBackgroundDrawable(estilo.imagenFondoNormal);
			}
			else if(estilo.fondo.equals("ROUND_SQUARE"))
				setBackgroundColor(estilo.colorFondoNormal);				
			setTextColor(estilo.colorTextoNormal);
			
		}
	}
	
	@Override
	/**
	 * Metodo que permite manejar el funcionamiento del foco
	 * @param gainFocus indica si se el evento se produce por obtener o perder el foco
     * @param direction indica la direccion de la transicion
     * @param previouslyFocusedRect Coordenada de la anterior ventana en foco
	 */
	public void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect){
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if(estilo != null){
			if(gainFocus == true){
				this.presionado();
			}
			else {
				this.normal();
			}
			
			// Here the size is used in raw pixels and not halved, unlike the list cells in
			// Adaptador, which use sp and half the size.
			setPadding(0, 0, 0, 0);
			setTypeface(estilo.fuente);
			setTextSize(TypedValue.COMPLEX_UNIT_PX, estilo.tamanoFuente);
		}
		else{
			Log.d("CargadorEstilos", "No existe el estilo asociado al elemento o es el estilo por defecto: " + estilo);
		}
	}
	
	@Override
	/**
	 * Metodo que permite manejar el evento del touch
	 * @param v vista padre
     * @param event evento que lanza llamada
	 */
	public boolean onTouch(View v, MotionEvent event) {
		// Runs only where this button is also set as its own touch listener. On ACTION_DOWN the
		// action fires right away. Returning false lets the view keep handling the event.
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			this.presionado();
			onClick(this);
	        break;
		
		case MotionEvent.ACTION_UP:
			this.normal();
			break;
		}
		
		return false;
	}
	
	@Override
	/**
	 * Metodo que permite realizar una llamada dependiendo del tipo de boton asociado
	 * @param v vista padre
	 */
	public void onClick(View v) {
		if(tipoBoton == OPEN_CONTAINER){
    		// Call code 0 is used for opening a container and for custom actions; 1 is used for a
    		// combo selection.
    		controlador.llamada(Controlador.LOGICA, idElemento);
    		// The static field must be set before crearNuevaActividad, and its value is the
    		// clicked view's content description.
    		Controlador.actividadACargar = (String) v.getContentDescription();
    		controlador.crearNuevaActividad(true, transicion);
    	}
        else if(tipoBoton == OPEN_COMBO){
        	new AlertDialog.Builder(controlador.getActividad())
			.setTitle(titulo)
			.setAdapter(adaptador,new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					// The index is stored before llamada so the callback can read it through
					// getSeleccionado.
					indiceSeleccionado = which;
					setText(adaptador.getItem(indiceSeleccionado));
					controlador.llamada(Controlador.SPINNER, idElemento);
					dialog.dismiss();
				}
			})
			.create()
			.show();
        }
        else if(tipoBoton == CUSTOM_ACTION){
        	controlador.llamada(Controlador.LOGICA, idElemento);
        }
	}
	
	/**
	 * Metodo para obtener el indice del elemento seleccionado
	 * @return el elemento seleccionado
	 */
	public int getSeleccionado(){
		return this.indiceSeleccionado;
	}
	
	/**
	 * Metodo para establecer el elemento seleccionado
	 * @param seleccion indice del elemento a seleccionar
	 */
	public void setSeleccionado(int seleccion){
		// For a combo this behaves like a user choice: it updates the text and fires llamada(1).
		// The index must be within the options, or getItem throws.
		this.indiceSeleccionado = seleccion;
		if(tipoBoton == OPEN_COMBO){
			setText(adaptador.getItem(indiceSeleccionado));
			controlador.llamada(Controlador.SPINNER, idElemento);
		}
	}
	
	/**
	 * Metodo para establecer el color de fondo cuando el componente esta Normal
	 * @param color Color nuevo en forma entero
	 */
	public void setColorFondoNormal(int color){
		// These setters change the Complejo given to the constructor, not a copy. The new value
		// shows the next time normal or presionado runs.
		estilo.colorFondoNormal = color;
	}
	
	/**
	 * Metodo para establecer el color de fondo cuando el componente esta presionado
	 * @param color Color nuevo en forma entero
	 */
	public void setColorFondoPresionado(int color){
		estilo.colorFondoPresionado = color;
	}
	
	/**
	 * Metodo para establecer el color del texto cuando el componente se encuentra Normal
	 * @param color Color nuevo en forma entero
	 */
	public void setColorTextoNormal(int color){
		estilo.colorTextoNormal = color;
	}
	
	/**
	 * Metodo para establecer el color del borde cuando el componente se encuentra Normal
	 * @param color Color nuevo en forma entero
	 */
	public void setColorBordeNormal(int color){
		estilo.colorBordeNormal = color;
	}
	
	/**
	 * Metodo para establecer el color del texto cuando el componente se encuentra presionado
	 * @param color Color nuevo en forma entero
	 */
	public void setColorTextoPresionado(int color){
		estilo.colorTextoPresionado = color;
	}
	
	/**
	 * Metodo para establecer el color del borde cuando el componente se encuentra presionado
	 * @param color Color nuevo en forma entero
	 */
	public void setColorBordePresionado(int color){
		estilo.colorBordePresionado = color;
	}
	
	/**
	 * Metodo para establecer la imagen de fondo cuando el componente se encuentra Normal
	 * @param d Imagen nueva en forma Drawable
	 */
	public void setImagenNormal(Drawable d){
		estilo.imagenFondoNormal = d;
	}
	
	/**
	 * Metodo para establecer la imagen de fondo cuando el componente se encuentra presionado
	 * @param d Imagen nueva en forma Drawable
	 */
	public void setImagenPresionado(Drawable d){
		estilo.imagenFondoPresionado = d;
	}
}
