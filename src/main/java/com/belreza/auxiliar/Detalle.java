/*
 * Shows the details of the service held in global.servicioSeleccionado and lets the driver act on
 * it. inicio copies the service's fields into a DetalleServicio for the list adapter, then uses
 * the service's situacion to choose which buttons are visible and what they say. operar maps each
 * button id to an action, reading situacion again so that the same button does what its label
 * says. Each server action sends one message through ConexionServicios and then takes one of two
 * paths. On an ack code of "93" it stops the shared Global.timer, refetches this one service,
 * updates or drops it, shows a dialog and restarts the timer; otherwise it prints the
 * GestorErrores error or updates situacion, writes global.servicios to servicios.dat and opens
 * another screen.
 */
package com.belreza.auxiliar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belreza.controlador.AdaptadorDetalleServicio;
import com.belreza.controlador.GestorErrores;
import com.belreza.datas.DetalleServicio;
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

public class Detalle extends ControladorPantalla {

	/**
	 * Cached from getActividad() in inicio; used as the context for string lookups, dialogs and
	 * server connections.
	 */
	private Activity actividad;
	private Global global;

	/**
	 * Pickup and delivery place names picked by service type in inicio. They stay empty when the
	 * type is neither "E" nor "I", and are only read by the QR button visibility test.
	 */
	private String recogidaAux = "";
	private String entregaAux = "";
	/**
	 * The service on display, taken from global.servicioSeleccionado. Every action below changes
	 * this object in place and then writes global.servicios out, and operar reads its situacion to
	 * route button presses.
	 */
	private Servicio servicio;

	private ListView lista;
	private TextView orden;
	private ImageView cabecera;
	/**
	 * Holds one string per row of the detail list, indexed by the DetalleServicio constants; the
	 * adapter reads it when it is built.
	 */
	private DetalleServicio dato;
	private AdaptadorDetalleServicio adaptador;
	/**
	 * View lookup by element id, supplied by the base class; every widget on this screen is
	 * fetched from it by its id string.
	 */
	private HashMap<String, View> mapaElementos;

	private Boton botonIzq;
	private Boton botonDer;
	private Boton botonCen;
	private Boton botonIzq2;
	private Boton botonDer2;
	private Boton botonAdjuntos;

	private Boton botonqr;

	/**
	 * Shared by all the resync dialogs so that their OK button always leads back to the "inicio"
	 * screen.
	 */
	Runnable volverInicio = new Runnable() {
		public void run() {
			crearNuevaActividad("inicio", 0);
		}
	};

	@Override
	public void inicio() {
		periodo = 5000;
		mapaElementos = getMapaElementos();
		global = Global.getInstance();
		actividad = getActividad();
		botonIzq = (Boton) mapaElementos.get("botonIzq");
		botonDer = (Boton) mapaElementos.get("botonDer");
		botonIzq2 = (Boton) mapaElementos.get("botonIzq2");
		botonDer2 = (Boton) mapaElementos.get("botonDer2");
		botonCen = (Boton) mapaElementos.get("botonCen");
		botonAdjuntos = (Boton) mapaElementos.get("docAdjuntos");
		botonqr = (Boton) mapaElementos.get("botonQr");

		// Resets these shared static fields every time this screen starts.
		Global.qrSolicitado = -1;
		Global.ultimoCodigo = "";
		Global.bitmapActual = null;

		lista = (ListView) mapaElementos.get("lista");
		lista.setBackgroundColor(Color.TRANSPARENT);
		lista.setCacheColorHint(Color.TRANSPARENT);
		lista.setScrollingCacheEnabled(true);
		orden = (TextView) mapaElementos.get("orden");
		cabecera = (ImageView) mapaElementos.get("cabecera");

		// The header shows the order number of the service in course, which can differ from the
		// selected service shown in the list; with no service in course the TextView keeps
		// whatever text it already had.
		if (global.servicioActualEncurso != null) {
			orden.setText(global.servicioActualEncurso.datosServicio.num_orden_transporte);
		}

		lista.setClickable(false);
		lista.setFocusable(false);
		lista.setDivider(null);

		this.dato = new DetalleServicio(actividad);
		this.servicio = global.servicioSeleccionado;

		// inicio needs global.servicioSeleccionado and its datosServicio to be non-null; nothing
		// here checks them.
		this.dato.datos[DetalleServicio.numeroAlbaran] = servicio.datosServicio.num_orden_transporte;
		this.dato.datos[DetalleServicio.informacionCambios] = servicio.datosServicio.texto_libre_info_cambios;
		this.dato.datos[DetalleServicio.avisosConductor] = servicio.datosServicio.mensajes;
		this.dato.datos[DetalleServicio.documentacion] = servicio.datosServicio.documentacion;

		// Only "E" and "I" produce a type label; any other value leaves that row of dato unset.
		if (servicio.datosServicio.tipo.equals("E"))
			this.dato.datos[DetalleServicio.tipo] = actividad.getString(R.string.exportacion);
		else if (servicio.datosServicio.tipo.equals("I"))
			this.dato.datos[DetalleServicio.tipo] = actividad.getString(R.string.importacion);

		this.dato.datos[DetalleServicio.numeroEntreguese] = servicio.datosServicio.entreguese_numero;

		// The expiry value is read as fixed positions, year 0-3, month 4-5, day 6-7, hour 8-9 and
		// minute 10-11. For example "AAAAMMDDhhmm" becomes "DD/MM/AAAA hh:mm", and any characters
		// after position 11 are dropped.
		String strFecha = servicio.datosServicio.entreguese_fecha_expiracion, fechaBuena;

		// A null string, or one shorter than 12 characters, makes substring throw; the catch then
		// shows the raw value unchanged.
		try {
			fechaBuena = new StringBuilder(strFecha.substring(6, 8)).append("/").append(strFecha.substring(4, 6)).append("/").append(strFecha.substring(0, 4)).append(" ").append(strFecha.substring(8, 10)).append(":").append(strFecha.substring(10, 12))
					.toString();
		} catch (Exception e) {
			fechaBuena = strFecha;
		}

		this.dato.datos[DetalleServicio.expiracion] = fechaBuena;
		this.dato.datos[DetalleServicio.numeroAdmitase] = servicio.datosServicio.admitase;
		this.dato.datos[DetalleServicio.documentoAduanero] = servicio.datosServicio.num_transito_levante;
		this.dato.datos[DetalleServicio.fechaServicio] = servicio.datosServicio.fecha_servicio;
		this.dato.datos[DetalleServicio.nombreConductor] = servicio.datosServicio.chofer_nombre;
		this.dato.datos[DetalleServicio.DNIConductor] = servicio.datosServicio.chofer_dni;
		this.dato.datos[DetalleServicio.matriculaTractora] = servicio.datosServicio.chofer_matricula;
		this.dato.datos[DetalleServicio.matriculaPlataforma] = servicio.datosServicio.chofer_matricula_plataforma;
		this.dato.datos[DetalleServicio.nombreEmpresa] = servicio.datosServicio.empresa_transporte_nombre;
		this.dato.datos[DetalleServicio.direccionEmpresa] = servicio.datosServicio.empresa_transporte_direccion;
		this.dato.datos[DetalleServicio.telefono] = servicio.datosServicio.empresa_transporte_telefono;
		this.dato.datos[DetalleServicio.Fax] = servicio.datosServicio.empresa_transporte_fax;
		this.dato.datos[DetalleServicio.nombreContratante] = servicio.datosServicio.contratante_nombre;
		this.dato.datos[DetalleServicio.direccionContratante] = servicio.datosServicio.contratante_direccion;
		this.dato.datos[DetalleServicio.nombreConsignatario] = servicio.datosServicio.consignatario_nombre;
		this.dato.datos[DetalleServicio.direccionConsignatario] = servicio.datosServicio.consignatario_direccion;

		// The pickup and delivery places swap with the type. For "E" pickup is the depot and
		// delivery the terminal; for "I" it is the other way round. For any other type both rows
		// and both aux fields stay empty.
		if (servicio.datosServicio.tipo.equals("E")) {
			this.dato.datos[DetalleServicio.lugarRecogida] = servicio.datosServicio.depot_nombre;
			recogidaAux = servicio.datosServicio.depot_nombre;
			this.dato.datos[DetalleServicio.lugarEntrega] = servicio.datosServicio.terminal_nombre;
			entregaAux = servicio.datosServicio.terminal_nombre;
		} else if (servicio.datosServicio.tipo.equals("I")) {
			this.dato.datos[DetalleServicio.lugarRecogida] = servicio.datosServicio.terminal_nombre;
			recogidaAux = servicio.datosServicio.terminal_nombre;
			this.dato.datos[DetalleServicio.lugarEntrega] = servicio.datosServicio.depot_nombre;
			entregaAux = servicio.datosServicio.depot_nombre;
		}

		// Reads the first two entries of lugarServicio directly, so the array must hold at least
		// two elements. With fewer, inicio throws here, since this part sits outside any try.
		this.dato.datos[DetalleServicio.nombreCliente1] = servicio.datosServicio.lugarServicio[0].lugar_servicio_nombre;
		this.dato.datos[DetalleServicio.direccionCliente1] = servicio.datosServicio.lugarServicio[0].lugar_servicio_direccion;
		this.dato.datos[DetalleServicio.nombreCliente2] = servicio.datosServicio.lugarServicio[1].lugar_servicio_nombre;
		this.dato.datos[DetalleServicio.direccionCliente2] = servicio.datosServicio.lugarServicio[1].lugar_servicio_direccion;
		this.dato.datos[DetalleServicio.entregaCliente] = servicio.datosServicio.texto_libre_instrucciones_entrega;
		this.dato.datos[DetalleServicio.cargaCliente] = servicio.datosServicio.texto_libre_instrucciones_carga;
		this.dato.datos[DetalleServicio.identificacionEquipamiento] = servicio.datosServicio.equipamiento_matricula;
		this.dato.datos[DetalleServicio.tipoEquipamiento] = servicio.datosServicio.equipamiento_tipo;
		this.dato.datos[DetalleServicio.precinto] = servicio.datosServicio.equipamiento_precinto;
		this.dato.datos[DetalleServicio.diceContener] = servicio.datosServicio.equipamiento_num_bultos;
		this.dato.datos[DetalleServicio.pesoBruto] = servicio.datosServicio.equipamiento_peso_bruto;
		this.dato.datos[DetalleServicio.ClasePeligrosa] = servicio.datosServicio.mmpp_imo;
		this.dato.datos[DetalleServicio.MDG] = servicio.datosServicio.mmpp_imdg;
		this.dato.datos[DetalleServicio.numeroVersion] = servicio.datosServicio.mmpp_num_version;
		this.dato.datos[DetalleServicio.ONU] = servicio.datosServicio.mmpp_num_onu;
		this.dato.datos[DetalleServicio.descripcion] = servicio.datosServicio.mmpp_descripcion;

		// The adapter made here is replaced by the one the delayed runnable below builds and
		// attaches.
		this.adaptador = new AdaptadorDetalleServicio(actividad, dato);

		// Attaching is posted to the list's queue with a 200 ms delay, so it runs after inicio
		// returns. The new adapter is built at that moment over the same dato object.
		lista.postDelayed(new Runnable() {
			public void run() {
				adaptador = new AdaptadorDetalleServicio(actividad, dato);
				lista.setAdapter(adaptador);
			}
		}, 200);

		// The attachments button is hidden when the service carries no document list or an empty
		// one.
		if (servicio.documentos == null || servicio.documentos.isEmpty())
			botonAdjuntos.setVisibility(View.GONE);

		// matches() needs the whole string to fit, hence the leading and trailing ".*". A name
		// such as "X #ABCDE# Y" passes, while "#ABCD#" (four characters between the hashes) does
		// not. Since "." does not match line breaks, a name containing a newline also fails. The
		// QR button stays only when at least one of the two names passes.
		if (!recogidaAux.matches(".*#.....#.*") && !entregaAux.matches(".*#.....#.*"))
			botonqr.setVisibility(View.GONE);

		// Sets the button layout per state, and operar relies on these labels. Pending
		// confirmation shows accept and reject on botonIzq2 and botonDer2. In course shows stop,
		// print and complete. Cancelled hides every action, attachments included. States not
		// listed keep the layout's defaults.
		switch (servicio.situacion) {
		case Servicio.SERVICIO_PENDIENTECONFIRMAR:
			botonDer.setVisibility(View.GONE);
			botonIzq.setVisibility(View.GONE);
			botonIzq2.setText(actividad.getString(R.string.aceptar));
			botonDer2.setText(actividad.getString(R.string.rechazar));
			botonCen.setVisibility(View.GONE);
			break;
		// When another service is already in course, only printing is offered, so this one cannot
		// be activated alongside it. Otherwise botonIzq2 activates and botonDer2 prints.
		case Servicio.SERVICIO_PENDIENTEEJECUCION:
			if (global.servicioActualEncurso != null) {
				botonCen.setText(actividad.getString(R.string.imprimir));
				botonIzq2.setVisibility(View.GONE);
				botonDer2.setVisibility(View.GONE);
			} else {
				botonCen.setVisibility(View.GONE);
				botonIzq2.setText(actividad.getString(R.string.activar));
				botonDer2.setText(actividad.getString(R.string.imprimir));
			}
			botonDer.setVisibility(View.GONE);
			botonIzq.setVisibility(View.GONE);
			break;
		case Servicio.SERVICIO_ENCURSO:
			botonDer.setText(actividad.getString(R.string.imprimir));
			botonIzq.setText(actividad.getString(R.string.parar));
			botonDer2.setVisibility(View.GONE);
			botonIzq2.setVisibility(View.GONE);
			botonCen.setText(actividad.getString(R.string.completar));
			break;
		case Servicio.SERVICIO_CANCELADO:
		case Servicio.SERVICIO_CANCELADO_VISIBLE:
			botonCen.setVisibility(View.GONE);
			botonDer.setVisibility(View.GONE);
			botonIzq.setVisibility(View.GONE);
			botonDer2.setVisibility(View.GONE);
			botonIzq2.setVisibility(View.GONE);
			botonCen.setVisibility(View.GONE);
			botonAdjuntos.setVisibility(View.GONE);
			break;
		// Suspended services can be resumed only when no other service is in course; otherwise no
		// action button is left.
		case Servicio.SERVICIO_SUSPENDIDO:
			botonDer.setVisibility(View.GONE);
			botonIzq.setVisibility(View.GONE);
			botonIzq2.setVisibility(View.GONE);
			botonDer2.setVisibility(View.GONE);
			if (global.servicioActualEncurso != null) {
				botonCen.setVisibility(View.GONE);
			} else {
				botonCen.setText(actividad.getString(R.string.recuperar));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean operar(int tipo, String idElemento) {
		// The hardware back key returns to the services list rather than the previous screen.
		if (idElemento.equals("back")) {
			crearNuevaActividad("servicios", 0);
		} else if (idElemento.equals("botonIzq"))
			pararServicio();
		else if (idElemento.equals("botonDer"))
			imprimirServicio();
		else if (idElemento.equals("botonIzq2")) {
			// Si el servicio está sin iniciar (vamos a comprobarlo)
			if (servicio.situacion == Servicio.SERVICIO_PENDIENTEEJECUCION)
				activarServicio();
			else
				aceptarServicio();
		} else if (idElemento.equals("botonDer2")) {
			// Mirrors the labels from inicio: botonDer2 reads "print" in pending execution and
			// "reject" in the other state where it is visible, pending confirmation.
			if (servicio.situacion == Servicio.SERVICIO_PENDIENTEEJECUCION)
				imprimirServicio();
			else
				rechazarServicio();
		} else if (idElemento.equals("botonCen")) {
			// botonCen's action depends on situacion in the same way; in any other state a press
			// does nothing.
			switch (servicio.situacion) {
			case Servicio.SERVICIO_PENDIENTEEJECUCION:
				imprimirServicio();
				break;
			case Servicio.SERVICIO_ENCURSO:
				completarServicio();
				break;
			case Servicio.SERVICIO_SUSPENDIDO:
				recuperarServicio();
				break;
			default:
				break;
			}
		} else if (idElemento.equals("docAdjuntos"))
			crearNuevaActividad("documentosadjuntos", 0);

		return true;
	}

	/**
	 * Sends the milestone "HI200" for this service. On a plain success the service becomes the one
	 * in course, the list file is rewritten and the services screen opens.
	 */
	private void activarServicio() {

		ResAck ack;
		// The hito request is built with the device IMEI and the service id; getResAck parses the
		// reply expected for "MsgServicioEnviaHito", and a null result means no usable answer.
		String consulta = WebServices.msgServicioEnviaHito(global.IMEI, servicio.idServicio, "HI200");
		ConexionServicios cs = new ConexionServicios(actividad, consulta, true);
		ack = cs.getResAck("MsgServicioEnviaHito");

		// An ack code of "93" leads to a resync of this single service instead of a local state
		// change.
		if (ack != null && ack.codigo.equals("93")) {
			// The polling timer is cancelled first, so the periodic TareaListado does not run
			// while this service's state is being replaced.
			Global.timer.cancel();

			// Asks the server for this one service only, sending its id and the timestamp held
			// locally together with the current GPS data.
			String solicitud = WebServices.msgServiciosPtesGps2(global.IMEI, new String[] { servicio.idServicio }, new String[] { servicio.timestamp }, global.datosGPS);

			ConexionServicios cs3 = new ConexionServicios(actividad, solicitud, false);
			ArrayList<Servicio> serviciosAuxiliares = cs3.msgServiciosPtesGps2();

			// A null or empty reply skips both branches, so the local service stays as it was and
			// no dialog is shown; the timer is still restarted below.
			if (serviciosAuxiliares != null && serviciosAuxiliares.size() > 0) {
				int m = 0;
				boolean encontrado = false;

				// Linear search by idServicio. When it stops, m is the index of the first match,
				// or equals the list size if there is none.
				while (m < serviciosAuxiliares.size() && !encontrado) {
					if (servicio.idServicio.equals(serviciosAuxiliares.get(m).idServicio)) {
						encontrado = true;
					} else {
						m++;
					}
				}

				if (encontrado) {
					Servicio servicioNuevo = serviciosAuxiliares.get(m);
					// Hay cambios, de momento, actualizamos la timestamp y la situacion (habrá que actualizar todos los datos del servicio)
					servicio.situacion = servicioNuevo.situacion;
					servicio.timestamp = servicioNuevo.timestamp;

					// Persists the whole shared list, so the change survives only if this service
					// object is the one held in global.servicios.
					Utils.writeServicesList(actividad, global.servicios, "servicios.dat");

					// The dialog does not block; the timer below restarts before the user taps OK,
					// and OK then moves to the "inicio" screen.
					AlertDialog alertDialog = new AlertDialog.Builder(actividad).create();
					alertDialog.setTitle(R.string.atencion);
					alertDialog.setMessage(actividad.getString(R.string.servicio_resincronizado));
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, actividad.getString(R.string.aceptar), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							volverInicio.run();
							dialog.dismiss();
						}
					});
					alertDialog.show();
				} else {
					// Eliminar servicio de la lista
					if (servicio.situacion == Servicio.SERVICIO_ENCURSO) {
						// When the server no longer returns the service, it is dropped locally,
						// and the in-course pointer is cleared first if this was the running
						// service.
						global.servicioActualEncurso = null;
					}

					global.servicios.remove(servicio);

					Utils.writeServicesList(actividad, global.servicios, "servicios.dat");

					AlertDialog alertDialog = new AlertDialog.Builder(actividad).create();
					alertDialog.setTitle(R.string.atencion);
					alertDialog.setMessage(actividad.getString(R.string.servicio_resincronizado));
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, actividad.getString(R.string.aceptar), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							volverInicio.run();
							dialog.dismiss();
						}
					});
					alertDialog.show();
				}
			}

			// A cancelled java.util.Timer cannot schedule again, so a new one is created.
			// TareaListado then runs at once (delay 0) and every Global.INTERVALOSERVICIO
			// milliseconds after.
			Global.timer = new Timer();
			Global.timer.schedule(new TareaListado(actividad), 0, Global.INTERVALOSERVICIO);
		} else
			// ERROR DE RED O BASE DE DATOS
			if (GestorErrores.getInstance().hayError())
				GestorErrores.getInstance().imprimirError(this);
			else
				// SERVICIO ACTUALIZADO CORRECTAMENTE
				if (ack.correcto) {
					// Reached when the ack is not "93" and GestorErrores reports no error;
					// ack.correcto then decides between local success and showing the server's
					// error.
					Log.d("SERVICIO ACTIVADO:",servicio.idServicio);
					servicio.situacion = Servicio.SERVICIO_ENCURSO;
					global.servicioActualEncurso = servicio;
					Utils.writeServicesList(getActividad(), global.servicios, "servicios.dat");
					crearNuevaActividad("servicios", 0);
				}
				// ERROR AL ACTUALIZAR SERVICIO EN SERVIDOR
				else {
					Log.d("ERROR AL ACTIVAR SERVICIO:",servicio.idServicio);
					GestorErrores ge = GestorErrores.getInstance();
					ge.imprimirError(this);
				}
	}

	/**
	 * Resumes a suspended service. If it has an open incidence, the request closes it; otherwise
	 * it sends "HI200" as activarServicio does. Handling of the reply is the same as in
	 * activarServicio.
	 */
	private void recuperarServicio() {
		ResAck ack;
		// Si el servicio tiene abierta una incidencia, enviamos el mensaje en el que la cerramos
		if (servicio.id_incidencia_abierta != 0) {
			Log.d("DEBEMOS CERRAR LA INCIDENCIA:",""+servicio.id_incidencia_abierta);
			// Enviamos hito de cierre de incidencia
			String consulta = WebServices.msgServicioCierraIncidencia(global.IMEI, servicio.idServicio, "IN"+servicio.id_incidencia_abierta);
			ConexionServicios cs = new ConexionServicios(actividad, consulta, true);
			ack = cs.getResAck("MsgServicioCierraIncidencia");
			// The incidence id is cleared only once the server has closed it, so a retry of
			// recuperar after a failure closes it again instead of sending HI200.
			if (ack != null && ack.correcto)
				servicio.id_incidencia_abierta = 0;
		} else {
			// Vamos a enviar un hito 200
			Log.d("ENVIAMOS HITO:","HI200");
			String consulta = WebServices.msgServicioEnviaHito(global.IMEI, servicio.idServicio, "HI200");
			ConexionServicios cs = new ConexionServicios(actividad, consulta, true);
			ack = cs.getResAck("MsgServicioEnviaHito");
		}

		// The "93" check reads ack from whichever of the two requests was sent above.
		if (ack != null && ack.codigo.equals("93")) {
			Global.timer.cancel();

			String solicitud = WebServices.msgServiciosPtesGps2(global.IMEI, new String[] { servicio.idServicio }, new String[] { servicio.timestamp }, global.datosGPS);

			// This resync connection is given null where activarServicio passes the activity.
			ConexionServicios cs = new ConexionServicios(null, solicitud, false);
			ArrayList<Servicio> serviciosAuxiliares = cs.msgServiciosPtesGps2();

			if (serviciosAuxiliares != null && serviciosAuxiliares.size() > 0) {
				int m = 0;
				boolean encontrado = false;

				while (m < serviciosAuxiliares.size() && !encontrado) {
					if (servicio.idServicio.equals(serviciosAuxiliares.get(m).idServicio)) {
						encontrado = true;
					} else {
						m++;
					}
				}

				if (encontrado) {
					Servicio servicioNuevo = serviciosAuxiliares.get(m);
					// Hay cambios, de momento, actualizamos la timestamp y la situacion (habrá que actualizar todos los datos del servicio)
					servicio.situacion = servicioNuevo.situacion;
					servicio.timestamp = servicioNuevo.timestamp;

					Utils.writeServicesList(actividad, global.servicios, "servicios.dat");

					AlertDialog alertDialog = new AlertDialog.Builder(actividad).create();
					alertDialog.setTitle(R.string.atencion);
					alertDialog.setMessage(actividad.getString(R.string.servicio_resincronizado));
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, actividad.getString(R.string.aceptar), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							volverInicio.run();
							dialog.dismiss();
						}
					});
					alertDialog.show();
				} else {
					// Eliminar servicio de la lista
					if (servicio.situacion == Servicio.SERVICIO_ENCURSO) {
						global.servicioActualEncurso = null;
					}

					global.servicios.remove(servicio);

					Utils.writeServicesList(actividad, global.servicios, "servicios.dat");

					AlertDialog alertDialog = new AlertDialog.Builder(actividad).create();
					alertDialog.setTitle(R.string.atencion);
					alertDialog.setMessage(actividad.getString(R.string.servicio_resincronizado));
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, actividad.getString(R.string.aceptar), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							volverInicio.run();
							dialog.dismiss();
						}
					});
					alertDialog.show();
				}
			}

			Global.timer = new Timer();
			Global.timer.schedule(new TareaListado(actividad), 0, Global.INTERVALOSERVICIO);
		} else
			// ERROR DE RED O BASE DE DATOS
			if (GestorErrores.getInstance().hayError())
				GestorErrores.getInstance().imprimirError(this);
			else
				// SERVICIO ACTUALIZADO CORRECTAMENTE
				if (ack.correcto) {
					Log.d("SERVICIO RECUPERADO:",servicio.idServicio);
					// On success the service becomes the one in course again, as in
					// activarServicio.
					servicio.situacion = Servicio.SERVICIO_ENCURSO;
					global.servicioActualEncurso = servicio;
					Utils.writeServicesList(ControladorPantalla.getActividad(), global.servicios, "servicios.dat");
					crearNuevaActividad("servicios", 0);
				}
				// ERROR AL ACTUALIZAR SERVICIO EN SERVIDOR
				else {
					Log.d("ERROR AL RECUPERAR SERVICIO:",servicio.idServicio);
					GestorErrores ge = GestorErrores.getInstance();
					ge.imprimirError(this);
				}
	}

	/**
	 * Stops the running service by sending the milestone "HI300"; the reply is handled with the
	 * same "93" resync path as the other actions.
	 */
	private void pararServicio() {
		ResAck ack;
		String consulta = WebServices.msgServicioEnviaHito(global.IMEI, servicio.idServicio, "HI300");
		ConexionServicios cs = new ConexionServicios(actividad, consulta, true);
		ack = cs.getResAck("MsgServicioEnviaHito");

		if (ack != null && ack.codigo.equals("93")) {
			Global.timer.cancel();

			String solicitud = WebServices.msgServiciosPtesGps2(global.IMEI, new String[] { servicio.idServicio }, new String[] { servicio.timestamp }, global.datosGPS);

			ConexionServicios cs2 = new ConexionServicios(null, solicitud, false);
			ArrayList<Servicio> serviciosAuxiliares = cs2.msgServiciosPtesGps2();

			if (serviciosAuxiliares != null && serviciosAuxiliares.size() > 0) {
				int m = 0;
				boolean encontrado = false;

				while (m < serviciosAuxiliares.size() && !encontrado) {
					if (servicio.idServicio.equals(serviciosAuxiliares.get(m).idServicio)) {
						encontrado = true;
					} else {
						m++;
					}
				}

				if (encontrado) {
					Servicio servicioNuevo = serviciosAuxiliares.get(m);
					// Hay cambios, de momento, actualizamos la timestamp y la situacion (habrá que actualizar todos los datos del servicio)
					servicio.situacion = servicioNuevo.situacion;
					servicio.timestamp = servicioNuevo.timestamp;

					Utils.writeServicesList(actividad, global.servicios, "servicios.dat");

					AlertDialog alertDialog = new AlertDialog.Builder(actividad).create();
					alertDialog.setTitle(R.string.atencion);
					alertDialog.setMessage(actividad.getString(R.string.servicio_resincronizado));
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, actividad.getString(R.string.aceptar), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							volverInicio.run();
							dialog.dismiss();
						}
					});
					alertDialog.show();
				} else {
					// Eliminar servicio de la lista
					if (servicio.situacion == Servicio.SERVICIO_ENCURSO) {
						global.servicioActualEncurso = null;
					}

					global.servicios.remove(servicio);

					Utils.writeServicesList(actividad, global.servicios, "servicios.dat");

					AlertDialog alertDialog = new AlertDialog.Builder(actividad).create();
					alertDialog.setTitle(R.string.atencion);
					alertDialog.setMessage(actividad.getString(R.string.servicio_resincronizado));
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, actividad.getString(R.string.aceptar), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							volverInicio.run();
							dialog.dismiss();
						}
					});
					alertDialog.show();
				}
			}

			Global.timer = new Timer();
			Global.timer.schedule(new TareaListado(actividad), 0, Global.INTERVALOSERVICIO);
		} else
			// ERROR DE RED O BASE DE DATOS
			if (GestorErrores.getInstance().hayError())
				GestorErrores.getInstance().imprimirError(this);
			else
				// SERVICIO ACTUALIZADO CORRECTAMENTE
				if (ack.correcto) {
					Log.d("SERVICIO SUSPENDIDO:",servicio.idServicio);
					// A successful stop puts the service back into pending execution, not
					// SERVICIO_SUSPENDIDO, and clears the in-course pointer. That leaves the
					// pending-execution layout offering activation again.
					servicio.situacion = Servicio.SERVICIO_PENDIENTEEJECUCION;
					global.servicioActualEncurso = null;
					Utils.writeServicesList(ControladorPantalla.getActividad(), global.servicios, "servicios.dat");
					crearNuevaActividad("servicios", 0);
				}
				// ERROR AL ACTUALIZAR SERVICIO EN SERVIDOR
				else {
					Log.d("ERROR AL SUSPENDER SERVICIO:",servicio.idServicio);
					GestorErrores ge = GestorErrores.getInstance();
					ge.imprimirError(this);
				}
	}

	/**
	 * Accepts a service that awaits confirmation by sending "SI" through MsgServicioAcepta;
	 * rechazarServicio sends "NO" through the same message.
	 */
	private void aceptarServicio() {
		ResAck ack;
		String consulta = WebServices.msgServicioAcepta(global.IMEI, servicio.idServicio, "SI");
		ConexionServicios cs = new ConexionServicios(actividad, consulta, true);
		ack = cs.getResAck("MsgServicioAcepta");

		if (ack != null && ack.codigo.equals("93")) {
			Global.timer.cancel();

			String solicitud = WebServices.msgServiciosPtesGps2(global.IMEI, new String[] { servicio.idServicio }, new String[] { servicio.timestamp }, global.datosGPS);

			ConexionServicios cs2 = new ConexionServicios(null, solicitud, false);
			ArrayList<Servicio> serviciosAuxiliares = cs2.msgServiciosPtesGps2();

			if (serviciosAuxiliares != null && serviciosAuxiliares.size() > 0) {
				int m = 0;
				boolean encontrado = false;

				while (m < serviciosAuxiliares.size() && !encontrado) {
					if (servicio.idServicio.equals(serviciosAuxiliares.get(m).idServicio)) {
						encontrado = true;
					} else {
						m++;
					}
				}

				if (encontrado) {
					Servicio servicioNuevo = serviciosAuxiliares.get(m);
					// Hay cambios, de momento, actualizamos la timestamp y la situacion (habrá que actualizar todos los datos del servicio)
					servicio.situacion = servicioNuevo.situacion;
					servicio.timestamp = servicioNuevo.timestamp;

					Utils.writeServicesList(actividad, global.servicios, "servicios.dat");

					AlertDialog alertDialog = new AlertDialog.Builder(actividad).create();
					alertDialog.setTitle(R.string.atencion);
					alertDialog.setMessage(actividad.getString(R.string.servicio_resincronizado));
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, actividad.getString(R.string.aceptar), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							volverInicio.run();
							dialog.dismiss();
						}
					});
					alertDialog.show();
				} else {
					// Eliminar servicio de la lista
					if (servicio.situacion == Servicio.SERVICIO_ENCURSO) {
						global.servicioActualEncurso = null;
					}

					global.servicios.remove(servicio);

					Utils.writeServicesList(actividad, global.servicios, "servicios.dat");

					AlertDialog alertDialog = new AlertDialog.Builder(actividad).create();
					alertDialog.setTitle(R.string.atencion);
					alertDialog.setMessage(actividad.getString(R.string.servicio_resincronizado));
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, actividad.getString(R.string.aceptar), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							volverInicio.run();
							dialog.dismiss();
						}
					});
					alertDialog.show();
				}
			}

			Global.timer = new Timer();
			Global.timer.schedule(new TareaListado(actividad), 0, Global.INTERVALOSERVICIO);
		} else
			// ERROR DE RED O BASE DE DATOS
			if (GestorErrores.getInstance().hayError())
				GestorErrores.getInstance().imprimirError(this);
			else
				// SERVICIO ACTUALIZADO CORRECTAMENTE
				if (ack.correcto) {
					Log.d("SERVICIO PENDIENTE EJECUCION:",servicio.idServicio);
					// After accepting, the service awaits execution and the print screen opens
					// next. The in-course pointer is left untouched.
					servicio.situacion = Servicio.SERVICIO_PENDIENTEEJECUCION;
					Utils.writeServicesList(ControladorPantalla.getActividad(), global.servicios, "servicios.dat");
					crearNuevaActividad("imprimir", 0);
				}
				// ERROR AL ACTUALIZAR SERVICIO EN SERVIDOR
				else {
					Log.d("ERROR AL ACEPTAR SERVICIO:",servicio.idServicio);
					GestorErrores ge = GestorErrores.getInstance();
					ge.imprimirError(this);
				}
	}

	/**
	 * Rejects the service with "NO"; the reply goes through the same resync and error path as
	 * aceptarServicio.
	 */
	private void rechazarServicio() {
		ResAck ack;
		String consulta = WebServices.msgServicioAcepta(global.IMEI, servicio.idServicio, "NO");
		ConexionServicios cs = new ConexionServicios(actividad, consulta, true);
		ack = cs.getResAck("MsgServicioAcepta");

		if (ack != null && ack.codigo.equals("93")) {
			Global.timer.cancel();

			String solicitud = WebServices.msgServiciosPtesGps2(global.IMEI, new String[] { servicio.idServicio }, new String[] { servicio.timestamp }, global.datosGPS);

			ConexionServicios cs2 = new ConexionServicios(null, solicitud, false);
			ArrayList<Servicio> serviciosAuxiliares = cs2.msgServiciosPtesGps2();

			if (serviciosAuxiliares != null && serviciosAuxiliares.size() > 0) {
				int m = 0;
				boolean encontrado = false;

				while (m < serviciosAuxiliares.size() && !encontrado) {
					if (servicio.idServicio.equals(serviciosAuxiliares.get(m).idServicio)) {
						encontrado = true;
					} else {
						m++;
					}
				}

				if (encontrado) {
					Servicio servicioNuevo = serviciosAuxiliares.get(m);
					// Hay cambios, de momento, actualizamos la timestamp y la situacion (habrá que actualizar todos los datos del servicio)
					servicio.situacion = servicioNuevo.situacion;
					servicio.timestamp = servicioNuevo.timestamp;

					Utils.writeServicesList(actividad, global.servicios, "servicios.dat");

					AlertDialog alertDialog = new AlertDialog.Builder(actividad).create();
					alertDialog.setTitle(R.string.atencion);
					alertDialog.setMessage(actividad.getString(R.string.servicio_resincronizado));
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, actividad.getString(R.string.aceptar), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							volverInicio.run();
							dialog.dismiss();
						}
					});
					alertDialog.show();
				} else {
					// Eliminar servicio de la lista
					if (servicio.situacion == Servicio.SERVICIO_ENCURSO) {
						global.servicioActualEncurso = null;
					}

					global.servicios.remove(servicio);

					Utils.writeServicesList(actividad, global.servicios, "servicios.dat");

					AlertDialog alertDialog = new AlertDialog.Builder(actividad).create();
					alertDialog.setTitle(R.string.atencion);
					alertDialog.setMessage(actividad.getString(R.string.servicio_resincronizado));
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, actividad.getString(R.string.aceptar), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							volverInicio.run();
							dialog.dismiss();
						}
					});
					alertDialog.show();
				}
			}

			Global.timer = new Timer();
			Global.timer.schedule(new TareaListado(actividad), 0, Global.INTERVALOSERVICIO);
		} else
			// ERROR DE RED O BASE DE DATOS
			if (GestorErrores.getInstance().hayError())
				GestorErrores.getInstance().imprimirError(this);
			else
				// SERVICIO ACTUALIZADO CORRECTAMENTE
				if (ack.correcto) {
					Log.d("SERVICIO PENDIENTE EJECUCION:",servicio.idServicio);
					// The service is marked rejected and then removed from the shared list, so the
					// saved file no longer holds it and only this detached object keeps that
					// state.
					servicio.situacion = Servicio.SERVICIO_RECHAZADO;
					global.servicios.remove(servicio);
					Utils.writeServicesList(ControladorPantalla.getActividad(), global.servicios, "servicios.dat");
					crearNuevaActividad("servicios", 0);
				}
				// ERROR AL ACTUALIZAR SERVICIO EN SERVIDOR
				else {
					Log.d("ERROR AL RECHAZAR SERVICIO:",servicio.idServicio);
					GestorErrores ge = GestorErrores.getInstance();
					ge.imprimirError(this);
				}
	}

	/**
	 * Resets global.desdeMensaje to false before opening the completion screen, so that screen
	 * sees this flag as false when reached from here.
	 */
	private void completarServicio() {
		global.desdeMensaje = false;
		crearNuevaActividad("completar", 0);
	}

	/**
	 * Printing only switches screens; the service's state is not changed here.
	 */
	private void imprimirServicio() {
		crearNuevaActividad("imprimir", 0);
	}

	@Override
	public void pulso() {
		if (Global.refreshList) {
			Global.refreshList = false;
			if (Global.retornoInicio) {
				Global.retornoInicio = false;
				crearNuevaActividad("inicio", 0);
			}
		}
		// logoChanged is not cleared here, so while it stays true every pulse sets the header
		// image again from serverAvailable.
		if (Global.logoChanged) {
			if (Global.serverAvailable) {
				cabecera.setImageDrawable(actividad.getResources().getDrawable(R.drawable.head_on));
			} else {
				cabecera.setImageDrawable(actividad.getResources().getDrawable(R.drawable.head_off));
			}
		}
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void destructor() {
	}
}
