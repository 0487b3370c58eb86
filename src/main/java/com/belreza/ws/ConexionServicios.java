/*
 * Sends one SOAP request per instance and turns the stored reply into result objects. The
 * constructor runs lanzar, either directly or, when a progress dialog is asked for, on a worker
 * thread while a second thread with its own Looper shows the dialog; the caller blocks on a
 * semaphore until the reply is in. lanzar keeps the raw reply in strresponse and updates the
 * shared Global.serverAvailable and Global.logoChanged flags. The parse methods then read
 * strresponse, walk from soapenv:Body down to the operation's elements, and report problems
 * through the GestorErrores singleton, with error 2 for no reply and error 1 for an unreadable
 * one.
 */
package com.belreza.ws;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;
import android.util.Log;

import com.belreza.auxiliar.Global;
import com.belreza.controlador.GestorErrores;
import com.belreza.datas.DocumentosAdjuntos;
import com.belreza.datas.LugarServicio;
import com.belreza.datas.Servicio;
import com.belreza.famtec.android.kernel.ControladorPantalla;
import com.belreza.famtec.android.parserXML.XMLNode;
import com.belreza.famtec.android.parserXML.XMLParser;
import com.belreza.portic.R;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

/**
 * Each instance serves one request, sent from the constructor. The parse methods only read
 * strresponse and never change it, so they can be called on the same instance more than once.
 */
public class ConexionServicios
{
	/**
	 * Endpoint shared by every instance; it must be set before any instance is built, since the
	 * constructor sends the request straight away.
	 */
	public static String		URL;

	/**
	 * Raw reply from the last lanzar, or null when the post failed or after resetResponse; each
	 * parse method first checks it for null.
	 */
	public String				strresponse	= "";
	/**
	 * Created on the dialog thread, not the caller's, so it stays null until that thread has run;
	 * the constructor checks it before closing the dialog.
	 */
	ProgressDialog				pd			= null;
	/**
	 * Starts with zero permits, so the constructor's acquire waits until the worker thread
	 * releases after lanzar returns.
	 */
	Semaphore					semaphore	= null;
	Thread						hilo		= null;
	/**
	 * Errors go into this singleton rather than out as exceptions; every null result from a parse
	 * method comes with an error set there.
	 */
	GestorErrores				gestor		= GestorErrores.getInstance();

	/**
	 * Returns only once the request has finished, in both modes, so strresponse is ready when the
	 * constructor ends. With progressDialog true the request waits behind a 2000 ms sleep, so such
	 * a call takes at least two seconds.
	 */
	public ConexionServicios(final Activity act, final String consulta, final boolean progressDialog)
	{

		if (progressDialog)
		{
			semaphore = new Semaphore(0);
			hilo = new Thread()
			{
				// Set on the dialog thread so that interrupt, which runs on the constructor's
				// thread, can quit this thread's Looper.
				Looper bucle;

				@Override
				public void run()
				{
					// A Looper is prepared so the dialog can be created and shown outside the
					// caller's thread; loop() then keeps this thread alive until quitSafely ends
					// it.
					Looper.prepare();
					bucle = Looper.myLooper();
					pd = new ProgressDialog(act);
					pd.setMessage(act.getResources().getString(R.string.conectando));
					pd.show();
					Looper.loop();
					Looper.myLooper().quit();
				}

				// Overridden to dismiss the dialog instead of interrupting the thread, so
				// hilo.interrupt() below closes the dialog, then quits the Looper once the
				// dismiss posted to it has run, which ends the thread.
				@Override
				public void interrupt()
				{
					pd.dismiss();
					bucle.quitSafely();
				}
			};
			hilo.start();
		}

		if (progressDialog)
		{
			new Thread(new Runnable()
			{

				@Override
				public void run()
				{
					try
					{
						// An interrupt during this sleep is only printed; the request still runs
						// afterwards.
						Thread.sleep(2000);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}

					lanzar(consulta);

					// Released only after lanzar has stored strresponse, which lets the waiting
					// constructor continue.
					semaphore.release();
				}
			}).start();
			try
			{
				// Any exception from acquire is ignored, so an interrupted wait lets the
				// constructor go on before the reply is stored.
				semaphore.acquire();
			} catch (Exception e)
			{
			}
			// The overridden interrupt dereferences pd, so it is called only once the dialog
			// thread has created it.
			if (pd != null)
				hilo.interrupt();
		} else
			lanzar(consulta);
	}

	/**
	 * Posts consulta to URL and stores the reply. A negative code from postData counts as failure:
	 * strresponse becomes null and the server is marked unavailable; any other code marks it
	 * available and stores getData(). For example, a code of -1 leaves strresponse null, so a
	 * later getResAck records error 2 and returns null.
	 */
	public void lanzar(String consulta)
	{
		Log.d("REQUEST:", consulta);
		boolean disponibleAntes = Global.serverAvailable;
		// The flag stays false while the request is in flight, and the previous value is held in
		// disponibleAntes.
		Global.serverAvailable = false;
		// The same SOAPAction value is sent for every request; only the body in consulta differs
		// between operations.
		SOAPConnection conn = new SOAPConnection(URL, consulta, "http://tempuri.org/MsgPruebaConexion");
		int codigo = conn.postData();
		if (codigo < 0)
		{
			Global.serverAvailable = false;
			strresponse = null;
			Log.d("RESPONSE:", "NULL");
		} else
		{
			Global.serverAvailable = true;
			strresponse = conn.getData();
			Log.d("RESPONSE:", strresponse);
		}
		// logoChanged is set by the first reply that changes the server's state and stays set, so
		// the screens' headers follow serverAvailable from then on.
		if (disponibleAntes != Global.serverAvailable) Global.logoChanged = true;
	}

	/**
	 * After this every parse method takes the no-reply path: error 2, serverAvailable false and a
	 * null result.
	 */
	public void resetResponse()
	{
		strresponse = null;
	}

	/**
	 * Reads the reply stored by lanzar. nombreRespuesta is used as is for the element name under
	 * soapenv:Body. Returns null on any failure, with error 2 when there was no reply and error 1
	 * when it could not be parsed.
	 */
	public ResDoc getResDoc(String nombreRespuesta)
	{
		ResDoc resdoc = new ResDoc();
		XMLParser xml_parser = new XMLParser();

		try
		{
			if (strresponse == null)
			{
				gestor.setError(2);
				// Only the no-reply and exception paths clear serverAvailable; an unparseable
				// reply or a missing Body leaves it as lanzar set it.
				Global.serverAvailable = false;
				resdoc = null;
			} else
			{
				if (xml_parser.loadXMLFromString(strresponse))
				{
					XMLNode root = xml_parser.getRootNode();
					// A reply without soapenv:Body is treated as unreadable, giving error 1 and a
					// null result.
					XMLNode body = xml_parser.findChildNode(root, "soapenv:Body");

					if (body != null)
					{
						XMLNode response = xml_parser.findChildNode(body, nombreRespuesta);
						// The payload sits in a Contenido element inside the named response
						// element, and every field below is read from it.
						XMLNode contenido = xml_parser.findChildNode(response, "Contenido");

						resdoc.codigo = xml_parser.getPropertyFromNode(contenido, "Codigo");
						try
						{
							// A failure reading Contenido is swallowed here so that Codigo,
							// Correcto and Descripcion are still filled in.
							resdoc.contenido = xml_parser.getPropertyFromNode(contenido, "Contenido");
						} catch (Exception e)
						{
						}

						// Compared in lower case, so True and TRUE both give correcto true and any
						// other text gives false. If the parser returns null for a missing
						// Correcto, toLowerCase throws and the catch returns null with error 1.
						if (xml_parser.getPropertyFromNode(contenido, "Correcto").toLowerCase().equals("true")) resdoc.correcto = true;
						else resdoc.correcto = false;

						resdoc.descripcion = xml_parser.getPropertyFromNode(contenido, "Descripcion");

						// Codigo 0 means no error; any other non-null code, for example 3, records
						// the server's Descripcion as the error message. This happens whatever
						// Correcto says, and the ResDoc is still returned.
						if (resdoc.codigo != null && !resdoc.codigo.equals("0")) gestor.setError(resdoc.descripcion);

						xml_parser.releaseNode(contenido);

						xml_parser.releaseNode(response);

						xml_parser.releaseNode(body);

						xml_parser.releaseNode(root);
					} else
					{
						gestor.setError(1);
						resdoc = null;
					}
				} else
				{
					gestor.setError(1);
					resdoc = null;
				}
			}
			return resdoc;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			gestor.setError(1);
			Global.serverAvailable = false;
			return null;
		}
	}

	/**
	 * Element names are built from operacion: "MsgX" looks for MsgXResponse and then MsgXResult.
	 */
	public ResConTest getResConTest(String operacion)
	{
		ResConTest rescontest = new ResConTest();
		XMLParser xml_parser = new XMLParser();

		try
		{
			if (strresponse == null)
			{
				gestor.setError(2);
				Global.serverAvailable = false;
				rescontest = null;
			} else
			{
				if (xml_parser.loadXMLFromString(strresponse))
				{
					// Prints the whole reply to standard output on every call.
					System.out.println("RESPUESTA:" + strresponse);
					XMLNode root = xml_parser.getRootNode();
					XMLNode body = xml_parser.findChildNode(root, "soapenv:Body");

					if (body != null)
					{
						XMLNode response = xml_parser.findChildNode(body, (operacion + "Response"));
						XMLNode result = xml_parser.findChildNode(response, (operacion + "Result"));

						// Only Matricula and Texto are taken from the result element.
						rescontest.matricula = xml_parser.getPropertyFromNode(result, "Matricula");
						rescontest.texto = xml_parser.getPropertyFromNode(result, "Texto");

						xml_parser.releaseNode(result);

						xml_parser.releaseNode(response);

						xml_parser.releaseNode(body);

						xml_parser.releaseNode(root);
					} else
					{
						gestor.setError(1);
						rescontest = null;
					}
				} else
				{
					gestor.setError(1);
					rescontest = null;
				}
			}
			return rescontest;
		} catch (Exception e)
		{
			e.printStackTrace();
			gestor.setError(1);
			Global.serverAvailable = false;
			return null;
		}
	}

	/**
	 * Parses the reply in two passes: first the SOAP envelope, to take the text of the Result
	 * element, then that text as its own XML holding SERVICIO elements. Returns null on any
	 * failure with the error recorded, an empty list when the Result has no value, and otherwise
	 * one Servicio per SERVICIO in the order getNextChildNode yields them.
	 */
	public ArrayList<Servicio> msgServiciosPtesGps2()
	{
		ArrayList<Servicio> servicios = new ArrayList<Servicio>();

		XMLParser xml_parser = new XMLParser();
		XMLNode root, body, response, result;
		String datos;
		
		try
		{
			if (strresponse == null)
			{
				gestor.setError(2);
				Global.serverAvailable = false;
				return null;				
			} 
			else
			{
				if (!xml_parser.loadXMLFromString(strresponse))
				{
					gestor.setError(1);
					return null;
				}

				root = xml_parser.getRootNode();
				body = xml_parser.findChildNode(root, "soapenv:Body");

				if (body != null)
				{
					response = xml_parser.findChildNode(body, "MsgServiciosPtesGps2Response");
					result = xml_parser.findChildNode(response, "MsgServiciosPtesGps2Result");

					// The services arrive as text inside the Result element, not as child nodes,
					// so its value is taken whole and parsed again below.
					datos = xml_parser.getValueFromNode(result);

					xml_parser.releaseNode(result);
					xml_parser.releaseNode(response);
					xml_parser.releaseNode(body);
					xml_parser.releaseNode(root);
					
				} else
				{
					gestor.setError(1);
					return null;
				}
				
				// Returning an empty list here, not null, lets a caller tell no pending services
				// apart from a failed call.
				if (datos == null) // no se han recibido servicios
					return servicios;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			gestor.setError(1);
			Global.serverAvailable = false;
			return null;
		}
		
		
		// se puede desencadenar una expcetion aqui
		// si no se han proporcionado servicios lo detecta en el catch
		
		try
		{
			// Wrapping in DATOS gives the text a single root, so several SERVICIO siblings load as
			// one document.
			datos = "<DATOS>" + datos;
			datos += "</DATOS>";

			xml_parser = new XMLParser();
		
			if (xml_parser.loadXMLFromString(datos))
			{
				root = xml_parser.getRootNode();

				XMLNode servicio 					= null;
				XMLNode documentos_adjuntos 		= null;
				XMLNode datosServicio 				= null;
				XMLNode datos_chofer 				= null;
				XMLNode entreguese 					= null;
				XMLNode consignatario 				= null;
				XMLNode empresa_transporte			= null;
				XMLNode depot 						= null;
				XMLNode terminal 					= null;
				XMLNode lugar_servicio 				= null;
				XMLNode equipamiento				= null;
				XMLNode contratante 				= null;
				XMLNode texto_libre 				= null;
				XMLNode temperatura 				= null;
				XMLNode mmpp						= null;
				XMLNode lugar_servicio_contacto		= null;

				// recorro la lista de servicios
				while ((servicio = xml_parser.getNextChildNode(root, "SERVICIO")) != null)
				{
					// An exception anywhere in this loop drops the whole list, not just the
					// current entry, because the catch below sets servicios to null.
					Servicio service = new Servicio();
					ArrayList<DocumentosAdjuntos> documentos = new ArrayList<DocumentosAdjuntos>();

					// lista de documentos adjuntos
					while ((documentos_adjuntos = xml_parser.getNextChildNode(servicio, "DOCUMENTOS_ADJUNTOS")) != null)
					{
						// Each DOCUMENTOS_ADJUNTOS child becomes one entry holding its name, file
						// type and timestamp strings.
						DocumentosAdjuntos doc = new DocumentosAdjuntos();

						doc.nombre_documento = xml_parser.getPropertyFromNode(documentos_adjuntos, "NOMBRE_DOCUMENTO");
						doc.tipo_fichero = xml_parser.getPropertyFromNode(documentos_adjuntos, "TIPO_FICHERO");
						doc.timestamp = xml_parser.getPropertyFromNode(documentos_adjuntos, "TIMESTAMP");

						documentos.add(doc);
					}

					// The list is assigned only when at least one attachment arrived; otherwise
					// service.documentos is left as Servicio set it.
					if (documentos.size() > 0)
						service.documentos = documentos;

					// ID_SERVICIO is read for every entry; when DATOS is absent none of the
					// datosServicio fields are set and lugarServicio is not allocated.
					service.idServicio = xml_parser.getPropertyFromNode(servicio, "ID_SERVICIO");

					// todos los datos del servicio
					
					if ((datosServicio = xml_parser.findChildNode(servicio, "DATOS")) != null)
					{
						// datos del chofer
						datos_chofer = xml_parser.findChildNode(datosServicio, "DATOS_CHOFER");
						service.datosServicio.chofer_dni = xml_parser.getPropertyFromNode(datos_chofer, "DNI");
						service.datosServicio.chofer_nombre = xml_parser.getPropertyFromNode(datos_chofer, "NOMBRE");
						service.datosServicio.chofer_matricula = xml_parser.getPropertyFromNode(datos_chofer, "MATRICULA");
						service.datosServicio.chofer_matricula_plataforma = xml_parser
								.getPropertyFromNode(datos_chofer, "MATRICULA_PLATAFORMA");
						service.datosServicio.num_orden_transporte = xml_parser.getPropertyFromNode(datosServicio,
								"NUM_ORDEN_TRANSPORTE");
						service.datosServicio.booking = xml_parser.getPropertyFromNode(datosServicio, "BOOKING");
						service.datosServicio.referencia_cargador = xml_parser.getPropertyFromNode(datosServicio,
								"REFERENCIA_CARGADOR");
						service.datosServicio.referencia_transitario = xml_parser.getPropertyFromNode(datosServicio,
								"REFERENCIA_TRANSITARIO");

						// ENTREGUESE, DEPOT, TERMINAL, CONTRATANTE, TEXTO_LIBRE, TEMP_TRANSPORTE
						// and MMPP are optional: their fields are set only when the element is
						// present.
						if ((entreguese = xml_parser.findChildNode(datosServicio, "ENTREGUESE")) != null)
						{
							service.datosServicio.entreguese_numero = xml_parser.getPropertyFromNode(entreguese,
									"NUMERO");
							service.datosServicio.entreguese_fecha_expiracion = xml_parser.getPropertyFromNode(entreguese,
									"FECHA_EXPIRACION");
						}

						service.datosServicio.admitase = xml_parser.getPropertyFromNode(datosServicio, "ADMITASE");

						consignatario = xml_parser.findChildNode(datosServicio, "CONSIGNATARIO");
						service.datosServicio.consignatario_nombre = xml_parser.getPropertyFromNode(consignatario,
								"NOMBRE");
						service.datosServicio.consignatario_direccion = xml_parser.getPropertyFromNode(consignatario,
								"DIRECCION");

						empresa_transporte = xml_parser.findChildNode(datosServicio, "EMPRESA_TRANSPORTE");
						service.datosServicio.empresa_transporte_nombre = xml_parser.getPropertyFromNode(
								empresa_transporte, "NOMBRE");
						service.datosServicio.empresa_transporte_direccion = xml_parser.getPropertyFromNode(
								empresa_transporte, "DIRECCION");
						service.datosServicio.empresa_transporte_telefono = xml_parser.getPropertyFromNode(
								empresa_transporte, "TELEFONO");
						service.datosServicio.empresa_transporte_fax = xml_parser.getPropertyFromNode(empresa_transporte,
								"FAX");

						if ((depot = xml_parser.findChildNode(datosServicio, "DEPOT")) != null)
						{
							service.datosServicio.depot_nombre = xml_parser.getPropertyFromNode(depot, "NOMBRE");
						}

						if ((terminal = xml_parser.findChildNode(datosServicio, "TERMINAL")) != null)
						{
							service.datosServicio.terminal_nombre = xml_parser.getPropertyFromNode(terminal, "NOMBRE");
						}

						// pueden llegar
						// +lugares de servicio al servicio
						// preparacion del array de lugares de servicio, se preparan 2
						service.datosServicio.lugarServicio = new LugarServicio[2];
						// Two places are always allocated once DATOS is present, so
						// lugarServicio[1] exists even when only one LUGAR_SERVICIO arrives.
						for (int i = 0; i < 2; i++)
						{
							service.datosServicio.lugarServicio[i] = new LugarServicio();
						}
						
						// This first getNextChildNode call on datosServicio gives the first
						// LUGAR_SERVICIO and the second call below gives the next one; any later
						// places are not read.
						lugar_servicio = xml_parser.getNextChildNode(datosServicio, "LUGAR_SERVICIO");
						service.datosServicio.lugarServicio[0].lugar_servicio_nombre = xml_parser.getPropertyFromNode(lugar_servicio,
								"NOMBRE");
						service.datosServicio.lugarServicio[0].lugar_servicio_direccion = xml_parser.getPropertyFromNode(lugar_servicio,
								"DIRECCION");
						
						lugar_servicio_contacto = xml_parser.findChildNode(lugar_servicio, "CONTACTO");
						if(lugar_servicio_contacto != null)
						{
							service.datosServicio.lugarServicio[0].lugar_servicio_contacto_nombre = xml_parser.getPropertyFromNode(lugar_servicio_contacto,"NOMBRE");
							service.datosServicio.lugarServicio[0].lugar_servicio_contacto_numero = xml_parser.getPropertyFromNode(lugar_servicio_contacto,"NUMERO");
							// The contact's postal code is kept as a string, unlike the place's
							// own code, which is parsed to an int below.
							service.datosServicio.lugarServicio[0].lugar_servicio_contacto_codigopostal = xml_parser.getPropertyFromNode(lugar_servicio_contacto,"CODIGO_POSTAL");
						}					
						// A code such as 08001 becomes 8001, as parseInt drops leading zeros; a
						// missing code gives 0, while non-digit text throws and voids the whole
						// list.
						String codigopostal = xml_parser.getPropertyFromNode(lugar_servicio,"CODIGO_POSTAL");
						if(codigopostal != null)
						{
							service.datosServicio.lugarServicio[0].lugar_servicio_codigopostal = Integer.parseInt(codigopostal);
						}
						else
						{
							service.datosServicio.lugarServicio[0].lugar_servicio_codigopostal = 0;
						}
						
						// Second place, from the same parent; when it is absent, index 1 keeps the
						// fields its LugarServicio constructor set.
						lugar_servicio = xml_parser.getNextChildNode(datosServicio, "LUGAR_SERVICIO");					
						if(lugar_servicio != null)
						{						
							service.datosServicio.lugarServicio[1].lugar_servicio_nombre = xml_parser.getPropertyFromNode(lugar_servicio,
									"NOMBRE");
							service.datosServicio.lugarServicio[1].lugar_servicio_direccion = xml_parser.getPropertyFromNode(lugar_servicio,
									"DIRECCION");
							
							lugar_servicio_contacto = xml_parser.findChildNode(lugar_servicio, "CONTACTO");
							if(lugar_servicio_contacto != null)
							{
								service.datosServicio.lugarServicio[1].lugar_servicio_contacto_nombre = xml_parser.getPropertyFromNode(lugar_servicio_contacto,"NOMBRE");
								service.datosServicio.lugarServicio[1].lugar_servicio_contacto_numero = xml_parser.getPropertyFromNode(lugar_servicio_contacto,"NUMERO");
								service.datosServicio.lugarServicio[1].lugar_servicio_contacto_codigopostal = xml_parser.getPropertyFromNode(lugar_servicio_contacto,"CODIGO_POSTAL");
							}
						
							codigopostal = xml_parser.getPropertyFromNode(lugar_servicio,"CODIGO_POSTAL");
							if(codigopostal != null)
							{
								service.datosServicio.lugarServicio[1].lugar_servicio_codigopostal = Integer.parseInt(codigopostal);
							}
							else
							{
								service.datosServicio.lugarServicio[1].lugar_servicio_codigopostal = 0;
							}
						}
						
						service.datosServicio.fecha_servicio = xml_parser.getPropertyFromNode(datosServicio,
								"FECHA_SERVICIO");

						equipamiento = xml_parser.findChildNode(datosServicio, "EQUIPAMIENTO");
						service.datosServicio.equipamiento_matricula = xml_parser.getPropertyFromNode(equipamiento,
								"MATRICULA");
						service.datosServicio.equipamiento_precinto = xml_parser.getPropertyFromNode(equipamiento,
								"PRECINTO");
						service.datosServicio.equipamiento_tipo = xml_parser.getPropertyFromNode(equipamiento, "TIPO");
						service.datosServicio.equipamiento_descripcion_contenedor = xml_parser.getPropertyFromNode(
								equipamiento, "DESCRIPCION_CONTENEDOR");
						service.datosServicio.equipamiento_referencia = xml_parser.getPropertyFromNode(equipamiento,
								"REFERENCIA");
						service.datosServicio.equipamiento_num_bultos = xml_parser.getPropertyFromNode(equipamiento,
								"NUM_BULTOS");
						service.datosServicio.equipamiento_descripcion_mercancia = xml_parser.getPropertyFromNode(
								equipamiento, "DESCRIPCION_MERCANCIA");
						service.datosServicio.equipamiento_peso_bruto = xml_parser.getPropertyFromNode(equipamiento,
								"PESO_BRUTO");

						service.datosServicio.mensajes = xml_parser.getPropertyFromNode(datosServicio, "MENSAJES");

						service.datosServicio.documentacion = xml_parser
								.getPropertyFromNode(datosServicio, "DOCUMENTACION");

						service.datosServicio.tipo = xml_parser.getPropertyFromNode(datosServicio, "TIPO");
						// Both a missing TIPO and the literal text null become an empty string, so
						// tipo is not null after this step.
						if(service.datosServicio.tipo == null || service.datosServicio.tipo.equals("null"))
							service.datosServicio.tipo = "";

						if ((contratante = xml_parser.findChildNode(datosServicio, "CONTRATANTE")) != null)
						{
							service.datosServicio.contratante_nombre = xml_parser.getPropertyFromNode(contratante,
									"NOMBRE");
							service.datosServicio.contratante_direccion = xml_parser.getPropertyFromNode(contratante,
									"DIRECCION");
						}

						if ((texto_libre = xml_parser.findChildNode(datosServicio, "TEXTO_LIBRE")) != null)
						{
							service.datosServicio.texto_libre_info_cambios = xml_parser.getPropertyFromNode(texto_libre,
									"INFO_CAMBIOS");
							service.datosServicio.texto_libre_instrucciones_entrega = xml_parser.getPropertyFromNode(
									texto_libre, "INSTRUCCIONES_ENTREGA");
							service.datosServicio.texto_libre_instrucciones_carga = xml_parser.getPropertyFromNode(
									texto_libre, "INSTRUCCIONES_CARGA");
							service.datosServicio.texto_libre_instrucciones_especiales = xml_parser.getPropertyFromNode(
									texto_libre, "INSTRUCCIONES_ESPECIALES");
						}

						service.datosServicio.num_transito_levante = xml_parser.getPropertyFromNode(datosServicio,
								"NUM_TRANSITO_LEVANTE");

						if ((temperatura = xml_parser.findChildNode(datosServicio, "TEMP_TRANSPORTE")) != null)
						{
							service.datosServicio.temperatura_min = xml_parser.getPropertyFromNode(temperatura, "MIN");
							service.datosServicio.temperatura_max = xml_parser.getPropertyFromNode(temperatura, "MAX");
							service.datosServicio.temperatura_unidadmedida = xml_parser.getPropertyFromNode(temperatura,
									"UNIDADMEDIDA");
						}

						if ((mmpp = xml_parser.findChildNode(datosServicio, "MMPP")) != null)
						{
							service.datosServicio.mmpp_imo = xml_parser.getPropertyFromNode(mmpp, "IMO");
							service.datosServicio.mmpp_imdg = xml_parser.getPropertyFromNode(mmpp, "IMDG");
							service.datosServicio.mmpp_num_version = xml_parser.getPropertyFromNode(mmpp, "NUM_VERSION");
							service.datosServicio.mmpp_num_onu = xml_parser.getPropertyFromNode(mmpp, "NUM_ONU");
							service.datosServicio.mmpp_descripcion = xml_parser.getPropertyFromNode(mmpp, "DESCRIPCION");
						}
					}

					// ESTADO and SITUACION are required: parseInt throws on a missing or
					// non-numeric value, which lands in the catch and makes the method return null
					// with error 1.
					service.estado = Integer.parseInt(xml_parser.getPropertyFromNode(servicio, "ESTADO"));
					
					String id_ultimo_hito = xml_parser.getPropertyFromNode(servicio, "ID_ULTIMO_HITO");
					// A missing or empty ID_ULTIMO_HITO becomes 0, and a 0 from either source is
					// logged as a warning.
					if(id_ultimo_hito != null && !id_ultimo_hito.equals(""))
						service.id_ultimo_hito =  Integer.parseInt(id_ultimo_hito);	
					else
						service.id_ultimo_hito = 0;
					
					if(service.id_ultimo_hito == 0)
						Log.d("ATENCION", " EL VALOR DEL ULTIMO HITO ES 0");
					
					String id_incidencia_abierta = xml_parser.getPropertyFromNode(servicio, "ID_INCIDENCIA_ABIERTA");
					// Only a missing ID_INCIDENCIA_ABIERTA maps to 0; any value present goes
					// through parseInt.
					if(id_incidencia_abierta == null)
					{
						service.id_incidencia_abierta = 0;
					}
					else
					{
						service.id_incidencia_abierta =  Integer.parseInt(id_incidencia_abierta);
					}
					service.situacion = Integer.parseInt(xml_parser.getPropertyFromNode(servicio, "SITUACION"));
					service.modificado = xml_parser.getPropertyFromNode(servicio, "MODIFICADO");
					service.timestamp = xml_parser.getPropertyFromNode(servicio, "TIMESTAMP");

					servicios.add(service);
				}

				xml_parser.releaseNode(result);

				xml_parser.releaseNode(response);

				xml_parser.releaseNode(body);

				xml_parser.releaseNode(root);
			} else
			{
				// The inner text could not be loaded as XML: the result is null with error 1, but
				// serverAvailable is kept.
				gestor.setError(1);
				servicios = null;
			}
		} catch (Exception e)
		{
			// Unlike the failed-load branch, this path also marks the server unavailable.
			e.printStackTrace();
			gestor.setError(1);
			Global.serverAvailable = false;
			servicios = null;
		}

		return servicios;
	}

	/**
	 * Element names are built from operacion as in getResConTest. A Correcto of true, in any case,
	 * clears the error manager; any other value records the err_portic text.
	 */
	public ResAck getResAck(String operacion)
	{
		ResAck resAck = new ResAck();
		XMLParser xml_parser = new XMLParser();

		try
		{
			if (strresponse == null)
			{
				gestor.setError(2);
				Global.serverAvailable = false;
				resAck = null;
			} else
			{
				if (xml_parser.loadXMLFromString(strresponse))
				{
					XMLNode root = xml_parser.getRootNode();

					XMLNode body = xml_parser.findChildNode(root, "soapenv:Body");

					if (body != null)
					{
						XMLNode response = xml_parser.findChildNode(body, (operacion + "Response"));
						XMLNode result = xml_parser.findChildNode(response, (operacion + "Result"));

						// Codigo and Descripcion are stored whatever the outcome; only Correcto
						// decides success.
						resAck.codigo = xml_parser.getPropertyFromNode(result, "Codigo");
						resAck.descripcion = xml_parser.getPropertyFromNode(result, "Descripcion");

						String correcto = xml_parser.getPropertyFromNode(result, "Correcto");
						// Compared in upper case; if the parser returns null for a missing
						// Correcto, toUpperCase throws and the catch returns null with error 1.
						if (correcto.toUpperCase().equals("TRUE"))
						{
							resAck.correcto = true;
							gestor.reset();
						} else
						{
							resAck.correcto = false;
							// The message comes from the resources of the activity that
							// ControladorPantalla.getActividad() returns, not from the server's
							// Descripcion.
							gestor.setError(ControladorPantalla.getActividad().getResources()
									.getString(R.string.err_portic));
						}

						xml_parser.releaseNode(result);

						xml_parser.releaseNode(response);

						xml_parser.releaseNode(body);

						xml_parser.releaseNode(root);
					} else
					{
						// A reply without soapenv:Body counts as unreadable, so error 1 is set and
						// serverAvailable is left as it was.
						gestor.setError(1);
						resAck = null;
					}
				} else
				{
					gestor.setError(1);
					resAck = null;
				}
			}
			return resAck;
		} catch (Exception e)
		{
			e.printStackTrace();
			gestor.setError(1);
			Global.serverAvailable = false;
			return null;
		}
	}
}
