package com.belreza.auxiliar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belreza.famtec.android.kernel.Boton;
import com.belreza.famtec.android.kernel.ControladorPantalla;
import com.belreza.portic.R;

import java.util.HashMap;

/**
 * Gestion de la pantalla QR.
 * 
 * Se utiliza para mostrar el codigo QR de la ORDEN para posteriormente ser leida
 * se controlara el boton para mandar a imprimir el QR (en caso de que lo requiera)
 */

public class Pantallaqr extends ControladorPantalla {

	private HashMap<String, View> mapaElementos; // Mapa de elementos de la vista
	private TextView orden; // Numero de orden//
	private TextView codQrMostrado; // Variable de texto para mostrar el codigo
									// QR en pantalla
	private Boton imprimeQr; // Boton de impresion de la pantalla//
	private ImageView imagen; // Imagen de la pantalla//
	private String codigoqr = ""; // Codigo qr a mostrar//
	private Bitmap bitmap; // Bitmap auxiliar//
	private GestionaQR gestionaQr; // Gestionador de codigo QR//
	private Global global; // Variable global de la aplicacion para acceso a
							// variables comunes//
	private Activity actividad; // Clase de vista actual//

	/**
	 * Aqui controlamos la vista en desuso
	 */
	@Override
	public void destructor() {

	}

	@Override
	public void inicio() {

		mapaElementos = getMapaElementos();

		global = Global.getInstance();

		actividad = getActividad();

		// referencias fijas de elementos de la vista
		orden = (TextView) mapaElementos.get("orden");

		// Si existe el servicio lo muestro//

		if (global.servicioActualEncurso != null) {
			orden.setText(global.servicioActualEncurso.datosServicio.num_orden_transporte);
		}

		
		codQrMostrado = (TextView) mapaElementos.get("codigoQrMostrar");
		imagen = (ImageView) mapaElementos.get("imagenqrgrande");
		imprimeQr = (Boton) mapaElementos.get("botonImprimirQr");
		// The button label is set from resources at start.
		imprimeQr.setText(actividad.getString(R.string.imprimir));

		// Recuperar el valor del QR de la orden.
		codigoqr = Global.ultimoCodigo;
		// The code shown comes from Global.ultimoCodigo, not from the service, so it appears even
		// when no service is in progress.
		codQrMostrado.setText(codigoqr);

		gestionaQr = new GestionaQR();
		// The bitmap is kept in a field because the print button passes it to ImprimirQr. A null
		// result leads to the dialog below.
		bitmap = gestionaQr.getQr(codigoqr);

		if (bitmap != null) {
			// Si genera el QR lo mostramos
			imagen.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imagen.setImageBitmap(bitmap);
		} else {

			// No va a haber QR, avisamos al usuario.
			AlertDialog.Builder dialogo = new AlertDialog.Builder(actividad);
			dialogo.setTitle(R.string.atencion);
			dialogo.setMessage(R.string.err_no_conexion);
			// The dialog cannot be cancelled, so accept is the only way out, and accept leads to
			// preqr.
			dialogo.setCancelable(false);

			dialogo.setPositiveButton(R.string.aceptar,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();

							crearNuevaActividad("preqr", 0);

						}

					});

			
			AlertDialog alert = dialogo.create();
			alert.show();
		}
	}

	@Override
	public void pulso() {

	}

	@Override
	public void onActivityResult(int codigoPeticion, int codigoResultado, Intent datos) {

	}

	@Override
	public void onCreate() {

	}

	@Override
	public void onResume() {

	}

	

	@Override
	public boolean operar(int tipo, String idElemento) {

		if (idElemento.equals("botonImprimirQr")) {
			// This prints the bitmap built in inicio, which is null when QR generation failed.
			new ImprimirQr(actividad, bitmap);

		}
		// Returns false for every element, including the print button.
		return false;
	}

}
