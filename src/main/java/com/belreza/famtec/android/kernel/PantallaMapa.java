/*
 * Hosts screens on a MapActivity, chosen at start when the maps library is present, and otherwise
 * mirrors the plain screen host. onCreate binds this activity to the Controlador and has it load a
 * new or previous screen controller from estado and the intent extra. Back and menu events follow
 * matrizNavigator: "OPEN_CONTAINER" restarts this activity with a transition, and other actions
 * reach the screen controller through llamada. Animation ids are looked up by name at run time,
 * and the route query is answered by the screen controller.
 */
package com.belreza.famtec.android.kernel;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.maps.MapActivity;

/* Esta actividad es un MapActivity que carga una ventana con mapa o una normal */
public class PantallaMapa extends MapActivity {

	/**
	 * Ids of the two menu entries, checked as 1 and 2 when an item is selected.
	 */
	final int menuOpcion1,menuOpcion2;
	private Controlador c;

	public PantallaMapa(){
		super();
		menuOpcion1=1;
		menuOpcion2=2;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		c=Controlador.getInstance();
		// Has to run first, since loading a screen builds its Capa and the controller's activity
		// reference from this value.
		c.setActividad(this);
		if(c.estado==Controlador.SPINNER){
			c.actualizarConfiguracion();
			c.rellenarActividadNueva();
		}
		// An else, so a screen started while loading in the SPINNER branch, which sets estado to
		// LOGICA, is loaded by the new activity from its own extra.
		else if(c.estado==Controlador.LOGICA){
			Bundle bundle=getIntent().getExtras();
			// A true extra loads actividadACargar and a false one reloads actividadPasada; estado
			// then becomes SPINNER, so a later creation reapplies the language and loads a new
			// screen.
			if(bundle.getBoolean(c.ETIQUETAEXTRA))
				c.rellenarActividadNueva();
			else
				c.rellenarActividadPasada();
			c.estado=Controlador.SPINNER;
		}
		// Called after loading so the screen controller's onCreate finds its views; it does
		// nothing when no controller was loaded.
		c.onCreate();
	}
	
	@Override
	public void onBackPressed(){
		// Only "OPEN_CONTAINER" and "CUSTOM_ACTION" in column 3 of row 0 react, and the activity
		// is not closed by the default back handling.
		if(c.matrizNavigator[0][3].equals("OPEN_CONTAINER")){
			c.crearNuevaActividad(false,Integer.parseInt(c.matrizNavigator[0][2]));
		}
		else if(c.matrizNavigator[0][3].equals("CUSTOM_ACTION")){
			c.llamada(Controlador.MENU, "back");
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		String nombre;
		int id;
		menu.clear();
		// Row 0 gives the first entry and row 1 the second. A title that is not a string resource
		// name (lookup id 0) is shown as written.
		if(!c.matrizNavigator[0][0].equals("NULL")){
			nombre=c.matrizNavigator[0][0];
			id=getResources().getIdentifier(nombre, "string", getPackageName());
			if(id!=0)
				nombre=getResources().getString(id);
			menu.add(Menu.NONE, menuOpcion1, Menu.NONE, nombre).setIcon(android.R.drawable.arrow_down_float);
		}
		if(!c.matrizNavigator[1][0].equals("NULL")){
			nombre=c.matrizNavigator[1][0];
			id=getResources().getIdentifier(nombre, "string", getPackageName());
			if(id!=0)
				nombre=getResources().getString(id);
			menu.add(Menu.NONE, menuOpcion2, Menu.NONE, nombre).setIcon(android.R.drawable.arrow_up_float);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// The first entry always goes back with siguiente false. The second copies column 1 into
		// actividadACargar before going forward. Actions other than "OPEN_CONTAINER" send
		// "menuOpcion1" or "menuOpcion2" with type MENU.
		switch(item.getItemId()){
		case 1:{
			if(c.matrizNavigator[0][3].equals("OPEN_CONTAINER")){
				c.crearNuevaActividad(false,Integer.parseInt(c.matrizNavigator[0][2]));
			}
			else{
				c.llamada(Controlador.MENU,"menuOpcion1");
			}		
			return true;
		}
		case 2:{
			if(c.matrizNavigator[1][3].equals("OPEN_CONTAINER")){
				// Set before crearNuevaActividad, because the next screen's load reads
				// actividadACargar.
				c.actividadACargar=c.matrizNavigator[1][1];
				c.crearNuevaActividad(true,Integer.parseInt(c.matrizNavigator[1][2]));
			}
			else{
				c.llamada(Controlador.MENU,"menuOpcion2");
			}			
			return true;
		}
		}
		return false;	
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent intent){
		c.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void onResume (){
		super.onResume();
		c.onResume();
	}

	/**Método encargado de la animación entre las pantallas
	 * @param transicion */
	private void definirTransicion(int transicion){
		// Resolves "izquierda", "derecha", "abajo" or "arriba" for the incoming screen and
		// "ninguno" for the outgoing one. A missing name resolves to 0, which gives no animation
		// on that side, and an unknown code keeps the default.
		switch(transicion){
		case Controlador.TRANSICIONIZQUIERDA:{		
			overridePendingTransition(getResources().getIdentifier("izquierda", "anim", getPackageName()), 
					getResources().getIdentifier("ninguno", "anim", getPackageName()));	
			break;
		}
		case Controlador.TRANSICIONDERECHO:{
			overridePendingTransition(getResources().getIdentifier("derecha", "anim", getPackageName()), 
					getResources().getIdentifier("ninguno", "anim", getPackageName()));	
			break;
		}
		case Controlador.TRANSICIONABAJO:{
			overridePendingTransition(getResources().getIdentifier("abajo", "anim", getPackageName()), 
					getResources().getIdentifier("ninguno", "anim", getPackageName()));	
			break;
		}
		case Controlador.TRANSICIONARRIBA:{
			overridePendingTransition(getResources().getIdentifier("arriba", "anim", getPackageName()), 
					getResources().getIdentifier("ninguno", "anim", getPackageName()));	
			break;
		}
		}
	}
	
	@Override
	protected boolean isRouteDisplayed(){
		// Returns whatever the screen controller's operar returns for type MAPA and element
		// "mapa", and false when no controller is loaded.
		return c.llamada(Controlador.MAPA, "mapa");
	}
	
	/** Método que crea una nueva actividad con la que modificará su estado para volver a cargar una
	 * nueva pantalla
	 * @param siguiente
	 * @param transicion */
	public void nuevaActividad(boolean siguiente,int transicion){
		// The order matters: estado becomes LOGICA before the start, so the new instance chooses
		// its screen from the extra. The animation is then set right after finish, and the old
		// view tree is emptied.
		c.estado=Controlador.LOGICA;
		Intent i=new Intent(this,PantallaMapa.class);
		i.putExtra(c.ETIQUETAEXTRA, siguiente);
		startActivity(i);
		finish();
		definirTransicion(transicion);
		unbindDrawables(c.getVentana());
		System.gc();
	}
	
	/** Metodo que libera los recursos de forma forzada
	 * @param view */
	private void unbindDrawables(View view){
		// Each background is replaced by plain black, recursing through children before the
		// parent's removeAllViews; an exception from that removal is ignored.
		if(view.getBackground()!=null)
			view.setBackgroundColor(Color.BLACK);
		if(view instanceof ViewGroup){
			for(int i = 0; i <((ViewGroup) view).getChildCount(); i++){
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			try{
				((ViewGroup)view).removeAllViews();
			} catch (Exception e){
			}
		}
	}

}
