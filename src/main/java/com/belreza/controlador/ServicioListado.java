package com.belreza.controlador;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belreza.auxiliar.GestionaQR;
import com.belreza.auxiliar.Global;
import com.belreza.auxiliar.Utils;
import com.belreza.datas.DocumentosAdjuntos;
import com.belreza.datas.Servicio;
import com.belreza.famtec.android.kernel.ControladorPantalla;
import com.belreza.portic.R;
import com.belreza.ws.ConexionServicios;
import com.belreza.ws.ResDoc;
import com.belreza.ws.WebServices;

import java.util.ArrayList;

/**
 * Background task that polls the server. It sends the terminal status, asks for pending services,
 * merges the answer into global.servicios, downloads attached documents and fetches QR codes. The
 * screen is only told about changes through handler messages carrying "title" and "message".
 */
public class ServicioListado extends AsyncTask<Integer, Integer, Integer>
{
	private Global global = null;
	private Handler handler = null;

	boolean modificado = false;
	private String lugarRecogida = "";
	private String lugarEntrega = "";
	private ArrayList<String> listaCodigos=null;
	private GestionaQR gestionaQR;


	MediaPlayer mp;

	// -------------------------------------------------------------
	public ServicioListado(Handler h)
	{
		global = Global.getInstance();
		handler = h;
	}

	// ------------------------------------------------------------
	@Override
	protected Integer doInBackground(Integer... params)
	{
		// Comprobamos si hay servicios preparados
		ConexionServicios cs = null;
		String consulta = null;
		ArrayList<Servicio> serviciosauxiliares = null;
		String messageAlert = "";
		boolean showAlert;

		Log.d("INICIAMOS SERVICIO:",""+System.currentTimeMillis());

		// Se mandan los datos del terminal
		StringBuffer desStatus = new StringBuffer();

		// Status format: "Ver:v<version>;Bat:..;BatStr:..;Bth:..;DT:..;<network
		// list>;TServs:<n>;". With 3 loaded services it ends in "TServs:3;". When the list is
		// null, TServs is left empty.
		desStatus.append("Ver:v");
		desStatus.append(Global.version);
		desStatus.append(";Bat:");
		desStatus.append(Utils.getBatteryStatus());
		desStatus.append(";BatStr:");
		desStatus.append(Utils.getBatteryLevel());
		desStatus.append(";Bth:");
		desStatus.append(Utils.getBluetoothStatus());
		desStatus.append(";DT:");
		desStatus.append(Utils.getFechaHora());

		desStatus.append(";"); // Le añadimos la lista de red e IP
		desStatus.append(Utils.getServicesList());

		desStatus.append(";TServs:"); // Le añadimos el número total de servicios
		if (Global.getInstance().servicios != null) {
			desStatus.append(Global.getInstance().servicios.size());
		}

		desStatus.append(";");

		consulta = WebServices.status(global.IMEI, desStatus.toString());
		cs = new ConexionServicios(null, consulta, false);
		//Obtenemos el mensaje, pero en principio no hacemos nada

		int i, j;
		String[] idServicios=null;
		String[] fechas=null;
		// 40 y 50: servicios cancelados o finalizados, no se informan
		if (global.servicios != null) {
			// The first pass counts so the arrays have exact size, and the second pass fills them.
			// Both passes must use the same filter so that idServicios[n] and fechas[n] belong to
			// the same service.
			int count=0;
			for(i = 0; i < global.servicios.size(); i++) {
				if (global.servicios.get(i).situacion != Servicio.SERVICIO_CANCELADO
						&& global.servicios.get(i).situacion != Servicio.SERVICIO_FINALIZADO) {
					count++;
				}
			}
			idServicios = new String[count];
			fechas = new String[count];
			count=0;
			for(i = 0; i < global.servicios.size(); i++) {
				if (global.servicios.get(i).situacion != Servicio.SERVICIO_CANCELADO
						&& global.servicios.get(i).situacion != Servicio.SERVICIO_FINALIZADO) {
					idServicios[count] = global.servicios.get(i).idServicio;
					fechas[count] = global.servicios.get(i).timestamp;
					count++;
				}
			}
			consulta = WebServices.msgServiciosPtesGps2(global.IMEI, idServicios, fechas, global.datosGPS);

		}
		else
		{
			// With no list loaded yet, no known services or dates are reported.
			consulta = WebServices.msgServiciosPtesGps2(global.IMEI, null, null, global.datosGPS);
		}

		cs = new ConexionServicios(null, consulta, false);
		// Recuperamos la lista de servicios que se encuentran pendientes de recepción
		if (global.servicios == null) {
			global.servicios = cs.msgServiciosPtesGps2();
			if (global.servicios != null) {
				Log.d("CARGA LOS SERVICIOS: ", "" + global.servicios);
				// inicializamos los adjuntos
				for (int indiceServicio = 0; indiceServicio < global.servicios.size(); indiceServicio++) {
					Servicio s = global.servicios.get(indiceServicio);
					for (j = 0; j < s.documentos.size(); j++) {
						if (s.situacion != Servicio.SERVICIO_CANCELADO && s.situacion != Servicio.SERVICIO_FINALIZADO) {
							Log.d("DOCUMENTOS", "Se recupera el documento " + j);
							// Ya hemos cargado la lista de documentos asociados a cada servicio
							// Recuperamos el contenido de cada documento
							DocumentosAdjuntos documento = s.documentos.get(j);
							consulta = WebServices.recuperarDocumento(global.IMEI, global.servicios.get(indiceServicio).idServicio, documento.nombre_documento, documento.tipo_fichero);
							cs = new ConexionServicios(null, consulta, false);
							ResDoc resdoc = cs.getResDoc("RecuperarDocumentoResponse");
							// If retrieval returns nothing, the document keeps its previous
							// contenido.
							if (resdoc != null) {
								documento.contenido = resdoc.contenido;
							}
						}
					}
				}
			} else
				global.servicios = new ArrayList<Servicio>();
		} else // Pregunto por si hay servicios nuevos -------------------------------
		{
			serviciosauxiliares = cs.msgServiciosPtesGps2();
		}
		/*  Actualizamos
		Paso 0: Eliminamos los servicios cancelados y los servicios finalizados
		Paso 1: Comprobamos la lista de servicios auxiliares, si el servicio no esta en la lista de los iniciales lo añadimos
		Paso 2: Si el servicio existe, comprobamos la informacion de los documentos adicionales
		Paso 3: Actualizamos el servicio en caso de que necesite actualización
	  */

		//Paso 0: Eliminamos los servicios cancelados y los servicios finalizados
		i=0;
		// The index only advances when nothing was removed, because remove(i) shifts the next
		// service into position i.
		while(i < global.servicios.size()) {
			if(global.servicios.get(i).situacion == Servicio.SERVICIO_CANCELADO ||
					global.servicios.get(i).situacion == Servicio.SERVICIO_FINALIZADO) {
				global.servicios.remove(i);
			}
			else{
				i++;
			}
		}


		//Paso 1: Comprobamos la lista de servicios auxiliares
		if(serviciosauxiliares!=null){
			Log.d("COMPROBAMOS LOS SERVICIOS AUXILIARES",""+serviciosauxiliares.size());
			for(i=0;i<serviciosauxiliares.size();i++){
				//Buscamos el servicio en la lista de servicios originales
				Servicio servAux= serviciosauxiliares.get(i);
				int k=0;
				boolean existe=false;
				// Linear search by idServicio. When existe is true, k is the index of the local
				// match.
				while(!existe&&k<global.servicios.size()){
					if(servAux.idServicio.equals(global.servicios.get(k).idServicio))
						existe=true;
					else
						k++;
				}
				//Si no existe lo añadimos
				if(!existe){
					Log.d("SERVICIO NO EXISTE",""+servAux.situacion);
					//Si el servicio ha sido cancelado
					if(servAux.situacion == Servicio.SERVICIO_CANCELADO ||
							servAux.situacion == Servicio.SERVICIO_FINALIZADO) {
						//Si el servicio esta cancelado y no existe no se hace nada
					} else {
						Log.d("SERVICIO AÑADIDO",""+servAux.situacion);
						// For an added service the user gets a sound and a message, and its
						// receipt is sent with the service's timestamp.
						global.servicios.add(servAux);
						Global.refreshList=true;
						modificado=true;
						Uri alertSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						mp = MediaPlayer.create(ControladorPantalla.getActividad(), alertSound);
						// Each player releases itself when it finishes. The mp field only holds
						// the latest one.
						mp.setOnCompletionListener(new OnCompletionListener()
						{
							@Override
							public void onCompletion(MediaPlayer mp)
							{
								mp.release();
							}

						});
						mp.start();

						// Enviamos un mensaje a la actividad
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putString("title", ControladorPantalla.getActividad().getResources().getString(R.string.aviso));

						b.putString("message", "SERVICIO AÑADIDO");
						msg.setData(b);
						handler.sendMessage(msg);

						// Mandamos tramite WS el recibo del servicio
						consulta = WebServices.msgRecepcionServicio2(global.IMEI, servAux.idServicio, servAux.timestamp);
						cs = new ConexionServicios(null, consulta, false);

					}
				}
				//Si existen actualizamos
				else {
					Log.d("EXISTE EL SERVICIO",""+k+" "+servAux.idServicio+" "+servAux.situacion);
					//Si el servicio ha sido cancelado
					if(servAux.situacion == Servicio.SERVICIO_CANCELADO ||
							servAux.situacion == Servicio.SERVICIO_FINALIZADO) {
						Log.d("EXISTE EL SERVICIO","es de los malos");
						//Si ya estaba pendiente de cancelar o finaliza se elimina, si no se indica al usuario
						if( global.servicios.get(k).situacion == Servicio.SERVICIO_CANCELADO_VISIBLE ||
								global.servicios.get(k).situacion == Servicio.SERVICIO_CANCELADO ||
								servAux.situacion == Servicio.SERVICIO_FINALIZADO){
							if(global.servicios.get(k).situacion == Servicio.SERVICIO_CANCELADO_VISIBLE) {
								global.servicios.get(k).situacion = Servicio.SERVICIO_CANCELADO;
							}
							Log.d("CANCELA SERVICIO", "");
							global.servicios.remove(k);
							Global.refreshList=true;
							modificado=true;
						} else {
							// Cancelling the service in progress (30) also sets retornoInicio.
							if (global.servicios.get(k).situacion == Servicio.SERVICIO_ENCURSO) {
								Global.retornoInicio=true;
							}
							global.servicios.get(k).situacion = Servicio.SERVICIO_CANCELADO_VISIBLE;
							Global.refreshList=true;
							Uri alertSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
							mp = MediaPlayer.create(ControladorPantalla.getActividad(), alertSound);
							mp.setOnCompletionListener(new OnCompletionListener()
							{
								@Override
								public void onCompletion(MediaPlayer mp)
								{
									mp.release();
								}

							});
							mp.start();

							// Enviamos un mensaje a la actividad
							Message msg = new Message();
							Bundle b = new Bundle();
							b.putString("title", ControladorPantalla.getActividad().getResources().getString(R.string.aviso));

							b.putString("message", ControladorPantalla.getActividad().getResources().getString(R.string.servicioCancelado));
							msg.setData(b);
							handler.sendMessage(msg);
						}
					}
					//Si aun no se ha cancelado el servicio buscamos posibles modificaciones
					else{
						//Inicializamos el sistema de aviso
						showAlert=false;
						messageAlert="";
						Log.d("EXISTE EL SERVICIO","No es de los malos");
						//Paso 3: Actualizamos el servicio en caso de que necesite actualización
						if(!servAux.timestamp.equals(global.servicios.get(k).timestamp)||
								(servAux.modificado.equals("S")&&global.servicios.get(k).modificado.equals("N"))){
							Log.d("SERVICIOS CAMBIADOS", ""+k);
							if (servAux.situacion == Servicio.SERVICIO_CANCELADO ||
									servAux.situacion == Servicio.SERVICIO_FINALIZADO) {
								Log.d("BORRAMOS SERVICIO CANCELADO", "" + k);
								global.servicios.remove(k);
							} else {
								global.servicios.get(k).actualizar(servAux);
							}
							showAlert = true;
							Global.refreshList = true;
							modificado = true;


						}
						//Paso 2: Si el servicio existe, comprobamos la informacion de los documentos adicionales
						if (!servAux.documentos.isEmpty()) {
							//Hay documentos en el servicio auxiliar
							boolean cambiadocumentos = false;
							ArrayList<DocumentosAdjuntos> doc_locales = global.servicios.get(k).documentos;
							ArrayList<DocumentosAdjuntos> doc_remotos = servAux.documentos;

							// Documents are compared by position on name, timestamp and file type.
							// A single difference, or lists of different length, counts as a
							// change and triggers a re-download of every remote document.
							if (doc_locales != null && doc_remotos != null && doc_locales.size() == doc_remotos.size()) {
								for (int count = 0; !cambiadocumentos && count < doc_locales.size(); count++) {
									Log.d("local:", doc_locales.get(count).nombre_documento + " " + doc_locales.get(count).timestamp+" "+doc_locales.get(count).tipo_fichero);
									Log.d("remoto:", doc_remotos.get(count).nombre_documento + " " + doc_remotos.get(count).timestamp+" "+doc_remotos.get(count).tipo_fichero);
									if (!doc_locales.get(count).nombre_documento.equals(doc_remotos.get(count).nombre_documento)
											|| !doc_locales.get(count).timestamp.equals(doc_remotos.get(count).timestamp)
											||!doc_locales.get(count).tipo_fichero.equals(doc_remotos.get(count).tipo_fichero))
										cambiadocumentos = true;
								}
							} else if (doc_locales != null && doc_locales.size() != 0 || doc_remotos != null && doc_remotos.size() != 0) {
								Log.d("cambiadocumentos", "si"+doc_locales +" "+doc_remotos);
								cambiadocumentos = true;
							} else //Los doc locales y remotos son nulos o el tamaño 0
								cambiadocumentos = false;

							if (cambiadocumentos) {
								Log.d("MODIFICAREMOS DOCUMENTOS ",""+doc_remotos.size());
								//Borramos los documentos
								if (doc_locales != null) {
									for (int p = 0; p < doc_locales.size(); p++)
										doc_locales.remove(p);
								}
								// Se recuperan los documentos con sus respectivos detalles
								if(doc_remotos != null) {
									j = 0;
									int numdocumentos = doc_remotos.size();
									// A new list is created only when there are remote documents.
									// A document whose retrieval returns null is not added to it.
									if (numdocumentos > 0)
										global.servicios.get(k).documentos = new ArrayList<DocumentosAdjuntos>();
									while (j < numdocumentos) {
										Log.d("DOCUMENTOS", "Se descarga el documento " + j);
										DocumentosAdjuntos doc = doc_remotos.get(j);
										consulta = WebServices.recuperarDocumento(global.IMEI, global.servicios.get(k).idServicio, doc.nombre_documento, doc.tipo_fichero);
										cs = new ConexionServicios(null, consulta, false);
										ResDoc resdoc = cs.getResDoc("RecuperarDocumentoResponse");
										if (resdoc != null) {
											doc.contenido = resdoc.contenido;
											global.servicios.get(k).documentos.add(doc);
										}
										j++;
									}
								}
								Log.d("DOCUMENTOS MODIFICADOS ",""+doc_remotos.size());
								showAlert=true;
								modificado=true;
							}
						}

						//Enviamos el aviso
						if(showAlert){
							Uri alertSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
							mp = MediaPlayer.create(ControladorPantalla.getActividad(), alertSound);
							mp.setOnCompletionListener(new OnCompletionListener()
							{
								@Override
								public void onCompletion(MediaPlayer mp)
								{
									mp.release();
								}

							});
							mp.start();
							// The alert text is texto_libre_info_cambios if present, otherwise
							// mensajes, otherwise empty.
							if(servAux.datosServicio.texto_libre_info_cambios!=null && !servAux.datosServicio.texto_libre_info_cambios.equals(""))
								messageAlert=servAux.datosServicio.texto_libre_info_cambios;
							else if(servAux.datosServicio.mensajes!=null&&!servAux.datosServicio.mensajes.equals("")){
								messageAlert=servAux.datosServicio.mensajes;
							}
							// Enviamos un mensaje a la actividad
							Message msg = new Message();
							Bundle b = new Bundle();
							b.putString("title", ControladorPantalla.getActividad().getResources().getString(R.string.servicio_modificado));

							b.putString("message", messageAlert);
							msg.setData(b);
							handler.sendMessage(msg);

						}
					}
				}
			}
		}

		// Recomputed on every run. It is null when no service is at 30, and when several are, the
		// last one in the list wins.
		global.servicioActualEncurso = null;
		if (global.servicios != null) {
			for (i = 0; i < global.servicios.size(); i++) {
				if (global.servicios.get(i).situacion == Servicio.SERVICIO_ENCURSO) {
					Log.d("PONEMOS EN CURSO:", "" + i);
					global.servicioActualEncurso = global.servicios.get(i);
				}
			}
			// The list is written to servicios.dat only when this run changed something.
			if (modificado)
				Utils.writeServicesList(ControladorPantalla.getActividad(), global.servicios, "servicios.dat");
		}

		//Aqui recogemos todos los tipos de qr
		listaCodigos = new ArrayList<String>();
		// Export ("E") picks up at the depot and delivers at the terminal, and import ("I") does
		// the reverse. The two fields keep the previous service's values when tipo is null or any
		// other value.
		for (i = 0; i < global.servicios.size(); i++) {
			Servicio serv = global.servicios.get(i);
			if (serv.datosServicio.tipo != null) {
				//Si es de exportación
				if (serv.datosServicio.tipo.equals("E")) {
					lugarRecogida = serv.datosServicio.depot_nombre;
					lugarEntrega = serv.datosServicio.terminal_nombre;
					//Si es de importación
				} else if (serv.datosServicio.tipo.equals("I")) {

					lugarRecogida = serv.datosServicio.terminal_nombre;
					lugarEntrega = serv.datosServicio.depot_nombre;
				}
			}
			//Por cada uno recuperamos los códigos que haya
			if(lugarRecogida!=null){
				// A place counts when its text holds its five-character code between two '#'.
				if(lugarRecogida.matches(".*#.....#.*")){
					listaCodigos.add(Utils.codigoLugar(lugarRecogida));
				}
			}
			if(lugarEntrega!=null){
				if(lugarEntrega.matches(".*#.....#.*")){
					listaCodigos.add(Utils.codigoLugar(lugarEntrega));
				}
			}
		}
		//Recuperamos cada uno de los qrs
		if(listaCodigos!=null && listaCodigos.size()>0) {
			gestionaQR = new GestionaQR();
			for (i = 0; i < listaCodigos.size(); i++) {
				gestionaQR.recuperaQr(listaCodigos.get(i));
			}
		}
		// Marks that at least one full pass has run. The result is always 0.
		Global.serviceExecuted=true;
		Log.d("FINALIZAMOS SERVICIO:",""+System.currentTimeMillis());
		return 0;
	}
	// ------------------------------------------------------------
	@Override
	protected void onProgressUpdate(Integer... values)
	{
	}
	// ---------------------------------------------------------------------------------------
	protected void onPostExecute(Long result)
	{
	}
}
