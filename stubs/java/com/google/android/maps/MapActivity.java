/* Sustituto del complemento Google Maps (API v1), que no se puede obtener: actividad base de las
 * pantallas con mapa, una Activity normal que solo exige isRouteDisplayed. */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity
{
	protected abstract boolean isRouteDisplayed();
}
