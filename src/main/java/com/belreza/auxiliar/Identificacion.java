/*
 * Screen controller for the driver's registration request. When "enviar" is pressed, operar reads
 * and trims the four fields, reports an error through GestorErrores if any field is empty, and
 * otherwise builds a plain-text body from resource strings and values. It then opens the system
 * chooser with a send intent and stores the "email" preference. Every other id and every other
 * lifecycle hook does nothing.
 */
package com.belreza.auxiliar;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.EditText;

import com.belreza.controlador.GestorErrores;
import com.belreza.famtec.android.kernel.ControladorPantalla;
import com.belreza.portic.R;

import java.util.HashMap;

/**
 * Controlador de la pantalla de Identificacion. Se muestra cuando el servidor no conoce el IMEI
 * del terminal: el conductor escribe su matricula, nombre, DNI y empresa, y al enviar se abre el
 * correo con la solicitud de alta, que lleva ademas el IMEI, la marca, el modelo y la version de
 * Android del telefono. Despues se guarda la preferencia "email", con la que Splash pregunta si
 * se quiere enviar de nuevo.
 */
public class Identificacion extends ControladorPantalla {

	// referencias a los diferentes elementos de la vista
	private HashMap<String, View> mapaElementos;
	/**
	 * Set in inicio; operar and linea use it to get strings and start the chooser, so they depend
	 * on inicio having run first.
	 */
	private Activity actividad; // referencia local a la actividad de creacion

	@Override
	public void inicio() {
		// no hay nada que refrescar en esta pantalla
		parada = true;
		// View map keyed by element id. texto casts entries to EditText, so "matricula", "nombre",
		// "dni" and "empresa" must be EditTexts in the layout.
		mapaElementos = getMapaElementos();
		actividad = getActividad();
	}

	/**
	 * Solo interesa el boton de enviar; el resto de pulsaciones no hacen nada.
	 */
	@Override
	public boolean operar(int tipo, String idElemento) {
		// Any other id skips all of this and still returns true.
		if (idElemento.equals("enviar")) {
			String matricula = texto("matricula");
			String nombre = texto("nombre");
			String dni = texto("dni");
			String empresa = texto("empresa");

			// Los cuatro datos del conductor son obligatorios
			if (matricula.equals("") || nombre.equals("") || dni.equals("") || empresa.equals("")) {
				// The error is shown and the method returns before the mail is built or the
				// preference is stored, so the user can correct the fields and press again.
				GestorErrores.getInstance().setError(GestorErrores.DATOS_NO_VALIDOS);
				GestorErrores.getInstance().imprimirError(this);
				return true;
			}

			// Body order: intro text and a blank line, the four driver lines, second text, the
			// IMEI and device lines, then the closing text. For example, linea with reg_matricula
			// and "1234ABC" appends "<reg_matricula text>: 1234ABC\n".
			StringBuilder cuerpo = new StringBuilder();
			cuerpo.append(actividad.getString(R.string.cuerpo_email1)).append("\n\n");
			linea(cuerpo, R.string.reg_matricula, matricula);
			linea(cuerpo, R.string.reg_nombre, nombre);
			linea(cuerpo, R.string.reg_dni, dni);
			linea(cuerpo, R.string.reg_empresa, empresa);
			cuerpo.append("\n").append(actividad.getString(R.string.cuerpo_email2)).append("\n\n");
			// If the IMEI was never set, StringBuilder appends the text "null".
			linea(cuerpo, R.string.reg_imei, Global.getInstance().IMEI);
			linea(cuerpo, R.string.reg_marca, Build.BRAND);
			linea(cuerpo, R.string.reg_modelo, Build.MODEL);
			linea(cuerpo, R.string.reg_versionOS, Build.VERSION.RELEASE);
			cuerpo.append("\n").append(actividad.getString(R.string.cuerpo_email3));

			Intent correo = new Intent(Intent.ACTION_SEND);
			// The message/rfc822 type limits the chooser to apps that handle email content.
			correo.setType("message/rfc822");
			correo.putExtra(Intent.EXTRA_SUBJECT, actividad.getString(R.string.asunto_email));
			correo.putExtra(Intent.EXTRA_TEXT, cuerpo.toString());
			// startActivity returns at once, so the preference below is written whether or not the
			// user actually sends the mail.
			actividad.startActivity(Intent.createChooser(correo, actividad.getString(R.string.seleccion_email)));

			// La solicitud ya se ha enviado: en el siguiente arranque Splash pregunta si repetirla
			Utils.guardarPreferencias(actividad.getSharedPreferences("preferencias", 0), "email", true);
		}
		// Every press is reported as handled.
		return true;
	}

	/**
	 * Trimming makes an entry of only spaces count as empty in the check above.
	 */
	private String texto(String clave) {
		return ((EditText) mapaElementos.get(clave)).getText().toString().trim();
	}

	private void linea(StringBuilder cuerpo, int etiqueta, String valor) {
		cuerpo.append(actividad.getString(etiqueta)).append(": ").append(valor).append("\n");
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
	public void destructor() {
	}
}
