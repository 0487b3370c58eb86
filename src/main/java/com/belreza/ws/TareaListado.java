/*
 * TimerTask that links the list timer's thread with the main thread. run executes on the timer
 * thread and only posts to a main-looper Handler. The posted code starts a ServicioListado with
 * that same Handler. Messages sent back to the Handler are shown as modal alerts over the current
 * screen.
 */
package com.belreza.ws;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belreza.auxiliar.Global;
import com.belreza.controlador.ServicioListado;
import com.belreza.famtec.android.kernel.ControladorPantalla;
import com.belreza.portic.R;

import java.util.TimerTask;

/**
 * Tarea del temporizador del listado: cada ejecución lanza una pasada de ServicioListado desde el
 * hilo principal y muestra en la pantalla actual los avisos que ésta envía.
 */
public class TareaListado extends TimerTask {

	private Handler manejador;

	public TareaListado(Activity actividad) {
		manejador = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Each message needs "title" and "message" strings in its Bundle; a missing key
				// gives null text.
				mostrarAviso(msg.getData().getString("title"), msg.getData().getString("message"));
			}
		};
	}

	@Override
	public void run() {
		manejador.post(new Runnable() {
			public void run() {
				// Runs on the main thread, so the pass is started from there and gets this Handler
				// to send its notices back.
				new ServicioListado(manejador).execute();
			}
		});
	}

	private void mostrarAviso(String titulo, String mensaje) {
		// Uses the activity current when the message arrives, so the alert appears on whatever
		// screen is showing then, not the one that started the task.
		AlertDialog.Builder builder = new AlertDialog.Builder(ControladorPantalla.getActividad());
		builder.setTitle(titulo);
		builder.setMessage(mensaje);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Global.alertShown = false;
			}
		});
		// Set before show and cleared only by the accept button; the dialog cannot be cancelled,
		// so that button is the only way to close it.
		Global.alertShown = true;
		builder.create().show();
	}
}
