package com.belreza.controlador;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;

import com.belreza.famtec.android.kernel.ControladorPantalla;
import com.belreza.portic.R;

/**
 * Clase manejadora de errores. Se encarga de establecer y notificar un error al
 * usuario. Guarda el mensaje del error establecido y lo devuelve cuando se
 * solicita.
 */
public class GestorErrores {

	/**
	 * Public error types. 0 (PROVEIDO) is reserved for caller-supplied messages, and -1 (SINERROR)
	 * means no pending error.
	 */
	public final static int XML_CORRUPTO = 1;
	public final static int NO_CONEXION = 2;
	public final static int DATOS_NO_VALIDOS = 3;

	private final int SINERROR = -1;
	private final int PROVEIDO = 0;

	/**
	 * mensaje keeps its last text after the error is cleared. Only tipoError decides whether an
	 * error is pending.
	 */
	private String mensaje = "";
	private int tipoError = SINERROR;

	private Resources recursos;

	private GestorErrores() {
	}

	public static GestorErrores instance;

	/**
	 * Must be called before setError with a numeric type, because those messages are read from
	 * these resources.
	 */
	public void setRecursos(Resources r) {
		recursos = r;
	}

	/**
	 * Método que devuelve la instancia del gestor de errores.
	 * 
	 * @return instancia del gestor de errores.
	 */
	public static GestorErrores getInstance() {
		// The single instance is created on first use.
		if (instance == null) {
			instance = new GestorErrores();
		}
		return instance;
	}

	public void setError(int tipo) {
		setError(tipo, null);
	}

	public void setError(String mensaje) {
		setError(PROVEIDO, mensaje);
	}

	private void setError(int tipo, String mensajeParam) {
		this.tipoError = tipo;

		System.out.println("ESTABLECEMOS ERROR : " + tipoError);

		// A type with no case here keeps the previous mensaje but still marks an error as pending.
		switch (tipoError) {

		case PROVEIDO:
			this.mensaje = mensajeParam;
			break;
		case XML_CORRUPTO:
			this.mensaje = recursos.getString(R.string.err_xml);
			break;

		case NO_CONEXION:
			this.mensaje = recursos.getString(R.string.err_no_conexion);

			break;
		case DATOS_NO_VALIDOS:
			this.mensaje = recursos.getString(R.string.err_identificacion);

			break;

		}

	}

	/**
	 * Método que devuelve el error establecido.
	 * 
	 * @return error establecido
	 */
	public String getError() {
		return mensaje;
	}

	/**
	 * Método que muestra un alertdialog con el error.
	 */
	@SuppressWarnings("deprecation")
	public void imprimirError(final ControladorPantalla cont) {
		imprimirError(cont, null);
	}

	/**
	 * Método que muestra un alertdialog con el error.
	 */
	@SuppressWarnings("deprecation")
	public void imprimirError(final ControladorPantalla cont, final String pantallaViajar) {

		System.out.println("TIPO DE ERROR: " + tipoError);

		// The pending error is cleared before the dialog is shown, so a second call shows nothing
		// until setError runs again.
		if (tipoError != SINERROR) {

			tipoError = SINERROR;
			System.out.println("QUITAMOS TIPO DE ERROR: " + tipoError);

			// The dialog is built on the activity returned by ControladorPantalla.getActividad(),
			// not on cont.
			Activity act = ControladorPantalla.getActividad();
			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder.setMessage(mensaje);
			builder.setTitle(R.string.atencion);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();

					// After acceptance the app opens pantallaViajar if one was given; with null
					// the dialog just closes.
					if (pantallaViajar != null)
						cont.crearNuevaActividad(pantallaViajar, 0);
				}
			});

			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	/**
	 * Método que comprueba si hay un error.
	 * 
	 * @return true si hay un error, false en caso contrario.
	 */
	public boolean hayError() {
		return tipoError != SINERROR;
	}

	public void reset() {
		// mensaje is kept.
		tipoError = SINERROR;
	}
}
