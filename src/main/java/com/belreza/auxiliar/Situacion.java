/*
 * Runs the screen for the service in progress. It shows the order number and one button whose
 * label follows `id_ultimo_hito`. Pressing the button reports the next milestone (HI1 to HI5) to
 * the server, and the "informe" confirmation reports HI6 and closes the service. After a
 * successful report the new state is saved to `servicios.dat` and the screen moves on. If the
 * server answers code "93", both paths re-read the service from the server, patch or drop the
 * local copy, restart the periodic `TareaListado` timer and go back to "inicio". `pulso` reacts to
 * flags in `Global`.
 */
package com.belreza.auxiliar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belreza.controlador.GestorErrores;
import com.belreza.datas.Servicio;
import com.belreza.famtec.android.kernel.Boton;
import com.belreza.famtec.android.kernel.ControladorPantalla;
import com.belreza.portic.R;
import com.belreza.ws.ConexionServicios;
import com.belreza.ws.ResAck;
import com.belreza.ws.TareaListado;
import com.belreza.ws.WebServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

public class Situacion extends ControladorPantalla {

	private Activity actividad;
	private Boton botonSituacion;
	private TextView orden;
	private ImageView cabecera;
	/**
	 * Views of this screen keyed by element id; `inicio` reads "orden", "llegar" and "cabecera"
	 * from it.
	 */
	private HashMap<String, View> mapaElementos;

	/**
	 * Shared singleton; every method here dereferences `servicioActualEncurso` without a null
	 * check, so a current service must exist while this screen is used.
	 */
	private Global global;

	// Regresa a la pantalla de inicio
	Runnable volverInicio = new Runnable() {
		@Override
		public void run() {
			crearNuevaActividad("inicio", 0);
		} 
	};

	@Override
	public void destructor() {
	}

	/**
	 * Precondition: `global.servicioActualEncurso` and its `datosServicio` are set; the order
	 * number and the button state are both read from them.
	 */
	@Override
	public void inicio() {
		this.periodo = 5000;
		mapaElementos = getMapaElementos();
		orden = (TextView) mapaElementos.get("orden");
		botonSituacion = (Boton) mapaElementos.get("llegar");
		cabecera = (ImageView) mapaElementos.get("cabecera");
		global = Global.getInstance();
		String codigoOrden = global.servicioActualEncurso.datosServicio.num_orden_transporte;
		actividad = this.getActividad();

		orden.setText(codigoOrden);

		// The label names the next milestone, not the last one. Example: `id_ultimo_hito` 2 shows
		// `llegada_cargadescarga`, and pressing the button then sends HI3 and stores 3.
		switch (global.servicioActualEncurso.id_ultimo_hito) {

		case 0:
			botonSituacion.setText(R.string.llegada_inicio);
			break;

		case 1:
			botonSituacion.setText(R.string.salida_inicio);
			break;

		case 2:
			botonSituacion.setText(R.string.llegada_cargadescarga);
			break;

		case 3:
			botonSituacion.setText(R.string.salida_cargadescarga);
			break;

		case 4:
			botonSituacion.setText(R.string.llegada_final);
			break;

		case 5:
			// After milestone 5 there is no further button milestone; only HI6 through "informe"
			// remains.
			botonSituacion.setVisibility(View.GONE);
		break;  
		// Any other value, such as 6 or a negative number, falls back to the first label, matching
		// the HI1 default in `operar`.
		default:
			botonSituacion.setText(R.string.llegada_inicio);
			break;
		}

	}

	@Override
	public void onActivityResult(int codigoPeticion, int codigoResultado,
			Intent datos) {

	}

	@Override
	public boolean operar(int tipo, String idElemento) {
		if (idElemento.equals("llegar")) {
			// Mirrors the labels in `inicio`: stored milestone n sends code HI(n+1) and, on
			// success, stores n+1; unknown values restart at HI1 with id 1.
			switch (global.servicioActualEncurso.id_ultimo_hito) {
			case 0:
				notificarHito("HI1", 1);
				break;

			case 1:
				notificarHito("HI2", 2);
				break;

			case 2:
				notificarHito("HI3", 3);
				break;

			case 3:
				notificarHito("HI4", 4);
				break;

			case 4:
				notificarHito("HI5", 5);
				break;

			default:
				notificarHito("HI1", 1);
				break;
			}

		} else if (idElemento.equals("informe")) {
			// Only the positive button calls `finalizarServicio`; the negative one just closes the
			// dialog and leaves the service untouched.
			AlertDialog alertDialog = new AlertDialog.Builder(actividad)
					.create();
			alertDialog.setTitle(R.string.atencion);
			alertDialog.setMessage(actividad.getString(R.string.finalizarservicio));
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, actividad.getString(R.string.Si),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finalizarServicio();
						}
					});
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
					actividad.getString(R.string.No),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();  
						}
					});

			alertDialog.show();

		} else if (idElemento.equals("back")) {
			crearNuevaActividad("mensajes", 0);
		}

		return true;

	}

	/**
	 * Reports one milestone and branches on the reply. A "93" ack triggers the resync. Otherwise a
	 * pending `GestorErrores` error is shown, otherwise `ack.correcto` decides between saving the
	 * milestone and showing the error.
	 */
	private void notificarHito(String codHito, int idHito) {
		String consulta = WebServices.msgServicioEnviaHito(global.IMEI,
				global.servicioActualEncurso.idServicio, codHito);
		ResAck ack = new ConexionServicios(actividad,
				consulta, true).getResAck("MsgServicioEnviaHito");
		GestorErrores ge = GestorErrores.getInstance();

		// Comprobamos si el servicio se encuentra asignado al móvil
		ArrayList<Servicio> serviciosAuxiliares;

		// The "93" check comes before `ge.hayError()`, so a "93" reply always resyncs even if an
		// error was also recorded.
		if (ack != null && ack.codigo.equals("93")) {

			// Cancelamos y relanzamos el timer
			global.timer.cancel();

			int m = 0;
			boolean encontrado = false;

			// Asks about just this one service, sending its id, its last known timestamp and the
			// current GPS array.
			String solicitud = WebServices.msgServiciosPtesGps2(global.IMEI,
					new String[] { global.servicioActualEncurso.idServicio },
					new String[] { global.servicioActualEncurso.timestamp },
					global.datosGPS);

			ConexionServicios cs = new ConexionServicios(null, solicitud, false);

			serviciosAuxiliares = cs.msgServiciosPtesGps2();

			// A null or empty reply changes nothing locally and shows no dialog, but the timer is
			// still recreated and the screen still returns to "inicio".
			if (serviciosAuxiliares != null && serviciosAuxiliares.size() > 0) {

				// Linear search that leaves `m` at the index of the match. Example: returned ids
				// [A, B] with current B stops at m = 1.
				while (m < serviciosAuxiliares.size() && !encontrado) {
					if (global.servicioActualEncurso.idServicio
							.equals(serviciosAuxiliares.get(m).idServicio))
						encontrado = true;
					else
						m++;
				}

				if (encontrado) {
					Servicio servicioNuevo;
					servicioNuevo = serviciosAuxiliares.get(m);

					// Only `situacion` and `timestamp` are copied. If the service is no longer in
					// progress, the current pointer is cleared but the entry stays in
					// `global.servicios`.
					global.servicioActualEncurso.situacion = servicioNuevo.situacion;
					global.servicioActualEncurso.timestamp = servicioNuevo.timestamp;

					if (global.servicioActualEncurso.situacion != Servicio.SERVICIO_ENCURSO)
						global.servicioActualEncurso = null;

					// The whole list is rewritten, so the patched entry is saved through its place
					// in `global.servicios`.
					Utils.writeServicesList(actividad, global.servicios,
							"servicios.dat");

					AlertDialog alertDialog = new AlertDialog.Builder(
							actividad).create();
					alertDialog.setTitle(R.string.atencion);
					alertDialog.setMessage(actividad.getString(R.string.servicio_resincronizado));
					alertDialog.setButton(
							AlertDialog.BUTTON_POSITIVE,
							actividad.getString(R.string.aceptar),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Regresar al inicio
									volverInicio.run();
									dialog.dismiss();
								}
							});
					alertDialog.show();

				} else {
					// El servicio ya no figura entre los del móvil.
					global.servicios.remove(global.servicioActualEncurso);
					global.servicioActualEncurso = null;
					Utils.writeServicesList(actividad, global.servicios,
							"servicios.dat");

					AlertDialog alertDialog = new AlertDialog.Builder(
							actividad).create();
					alertDialog.setTitle(R.string.atencion);
					alertDialog.setMessage(actividad.getString(R.string.servicio_resincronizado));
					alertDialog.setButton(
							AlertDialog.BUTTON_POSITIVE,
							actividad.getString(R.string.aceptar),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Regresar al inicio
									volverInicio.run();
									dialog.dismiss();
									
								}
							});
					alertDialog.show();

				}
			}
			// Relanzo el timer una vez tratado el servicio
			Global.timer = new Timer();
			Global.timer.schedule(new TareaListado(actividad), 0,
					Global.INTERVALOSERVICIO);
			// Finalmente... regreso al inicio
			crearNuevaActividad("inicio", 0);
		} else if (ge.hayError()) {
			ge.imprimirError(this);
		} else {
			// Success stores the new milestone before saving, so the file and the next `inicio`
			// label agree; failure keeps the old milestone so the same code can be sent again.
			if (ack.correcto) {
				Log.d("HITO:", "1");
				global.servicioActualEncurso.id_ultimo_hito = idHito;
				Utils.writeServicesList(actividad, global.servicios,"servicios.dat");
				crearNuevaActividad("mensajes", 0);
			} else {
				Log.d("ERROR AL ENVIAR HITO:", "" + idHito);
				ge.imprimirError(this);
			}
		}

	}

	/**
	 * Same flow as `notificarHito` with fixed code HI6. On success the service is marked finished
	 * and removed from both memory and file, instead of just advancing the milestone.
	 */
	private void finalizarServicio() {
		String consulta = WebServices.msgServicioEnviaHito(global.IMEI,
				global.servicioActualEncurso.idServicio, "HI6");
		ResAck ack = new ConexionServicios(actividad,
				consulta, true).getResAck("MsgServicioEnviaHito");
		GestorErrores ge = GestorErrores.getInstance();
		// Comprobamos si el servicio se encuentra asignado al móvil
		ArrayList<Servicio> serviciosAuxiliares;

		// Same "93" resync as in `notificarHito`: the timer is stopped, the service is re-read,
		// the local copy is patched or removed, the list is saved, the timer is recreated and the
		// screen goes to "inicio".
		if (ack != null && ack.codigo.equals("93")) {

			// Cancelamos y relanzamos el timer
			global.timer.cancel();

			int m = 0;
			boolean encontrado = false;

			String solicitud = WebServices.msgServiciosPtesGps2(global.IMEI,
					new String[] { global.servicioActualEncurso.idServicio },
					new String[] { global.servicioActualEncurso.timestamp },
					global.datosGPS);

			ConexionServicios cs = new ConexionServicios(null, solicitud, false);

			serviciosAuxiliares = cs.msgServiciosPtesGps2();

			if (serviciosAuxiliares != null && serviciosAuxiliares.size() > 0) {

				while (m < serviciosAuxiliares.size() && !encontrado) {
					if (global.servicioActualEncurso.idServicio
							.equals(serviciosAuxiliares.get(m).idServicio))
						encontrado = true;
					else
						m++;
				}

				if (encontrado) {
					Servicio servicioNuevo;
					servicioNuevo = serviciosAuxiliares.get(m);

					global.servicioActualEncurso.situacion = servicioNuevo.situacion;
					global.servicioActualEncurso.timestamp = servicioNuevo.timestamp;

					if (global.servicioActualEncurso.situacion != Servicio.SERVICIO_ENCURSO)
						global.servicioActualEncurso = null;

					Utils.writeServicesList(actividad, global.servicios,
							"servicios.dat");

					AlertDialog alertDialog = new AlertDialog.Builder(
							actividad).create();
					alertDialog.setTitle(R.string.atencion);
					alertDialog.setMessage(actividad.getString(R.string.servicio_resincronizado));
					alertDialog.setButton(
							AlertDialog.BUTTON_POSITIVE,
							actividad.getString(R.string.aceptar),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Regresar al inicio
									volverInicio.run();
									dialog.dismiss();
								}
							});
					alertDialog.show();

				} else {
					// El servicio ya no figura entre los del móvil.
					global.servicios.remove(global.servicioActualEncurso);
					global.servicioActualEncurso = null;
					Utils.writeServicesList(actividad, global.servicios,
							"servicios.dat");

					AlertDialog alertDialog = new AlertDialog.Builder(
							actividad).create();
					alertDialog.setTitle(R.string.atencion);
					alertDialog.setMessage(actividad.getString(R.string.servicio_resincronizado));
					alertDialog.setButton(
							AlertDialog.BUTTON_POSITIVE,
							actividad.getString(R.string.aceptar),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Regresar al inicio
									volverInicio.run();
									dialog.dismiss();
									
								}
							});
					alertDialog.show();

				}
			}
			// Relanzo el timer una vez tratado el servicio
			Global.timer = new Timer();
			Global.timer.schedule(new TareaListado(actividad), 0,
					Global.INTERVALOSERVICIO);
			// Finalmente... regreso al inicio
			crearNuevaActividad("inicio", 0);
		} else if (ge.hayError()) {
			ge.imprimirError(this);
		} else {
			if (ack.correcto) {
				Log.d("HITO:", "6");
				global.servicioActualEncurso.id_ultimo_hito = 6;
				// The status is set just before the entry is removed, so the saved list no longer
				// contains this service at all.
				global.servicioActualEncurso.situacion = Servicio.SERVICIO_FINALIZADO; // Servicio
																// finalizado.
				global.servicios.remove(global.servicioActualEncurso);
				global.servicioActualEncurso = null;
				Utils.writeServicesList(actividad, global.servicios,
						"servicios.dat");

				// The screen goes to "inicio" rather than "mensajes", since there is no current
				// service left.
				crearNuevaActividad("inicio", 0);
			} else {
				Log.d("ERROR AL ENVIAR HITO:", "6");
				ge.imprimirError(this);
			}
		}

	}

	/**
	 * `refreshList` is consumed on each pulse, and `retornoInicio` is only checked and reset while
	 * `refreshList` is set. `logoChanged` is not reset here, so the header is applied again on
	 * every pulse while that flag stays true.
	 */
	@Override
	public void pulso() {

		if (Global.refreshList) {
			Global.refreshList = false;
			if (Global.retornoInicio) {
				Global.retornoInicio = false;
				crearNuevaActividad("inicio", 0);
			}
		}
		if (Global.logoChanged) {
			// `serverAvailable` selects the `head_on` or `head_off` header image.
			if (Global.serverAvailable) {
				cabecera.setImageDrawable(actividad.getResources().getDrawable(
						R.drawable.head_on));
			} else {
				cabecera.setImageDrawable(actividad.getResources().getDrawable(
						R.drawable.head_off));
			}
		}
	}

	@Override
	public void onCreate() {

	}

	@Override
	public void onResume() {
	}

}
