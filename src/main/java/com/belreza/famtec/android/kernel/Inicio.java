/*
 * Starts the application by binding the singleton Controlador to this activity, then launches
 * PantallaMapa when the maps library class loads and Pantalla when it does not, closing itself
 * with no animation.
 */
package com.belreza.famtec.android.kernel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Inicio extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Controlador c=Controlador.getInstance();
		c.inicializar(this);
		Intent intent = null;
		try{
			// Si la librería de mapas está disponible se usa la pantalla con soporte de mapas
			Class.forName("com.google.android.maps.MapView").getSimpleName();
			c.haySoporteMapas=true;
			intent = new Intent(this, PantallaMapa.class);
		}
		catch(ClassNotFoundException e){
			c.haySoporteMapas=false;
			intent = new Intent(this, Pantalla.class);
		}
		finally{
			// Setting estado to LOGICA with the extra set to true makes the started screen load
			// actividadACargar as a new screen.
			c.estado=Controlador.LOGICA;
			intent.putExtra(c.ETIQUETAEXTRA, true);
			startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
		}
	}
	
}
