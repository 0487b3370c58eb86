/*
 * An AbsoluteLayout with no behaviour added: each child is placed by the x and y of its
 * AbsoluteLayout.LayoutParams, and the deprecation warning is suppressed for the whole class.
 */
package com.belreza.famtec.android.kernel;

import android.content.Context;
import android.widget.AbsoluteLayout;

/** Capa transparente que va por encima de la ventana y coloca cada vista en su posición x,y en
 * píxeles */
@SuppressWarnings("deprecation")
public class Capa extends AbsoluteLayout {

	public Capa(Context contexto) {
		super(contexto);
	}
}
