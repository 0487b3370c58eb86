/*
 * Runs the screen where the user edits one client of the service in progress, then completes that
 * service on the server and sends a filled transport document. inicio binds an expandable list to
 * the selected client and first calls initCopia, so edits can later be reverted with volcarCopia
 * or kept with eliminarCopia. operar handles the send button, back navigation with a confirmation
 * dialog, and switching clients through the combo. pulso reacts to flags in Global. Global holds
 * the shared state (servicioActualEncurso, servicios, completarModificado). inicio must run before
 * operar, because it sets _cliente, _adaptador and the view fields.
 */
package com.belreza.auxiliar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belreza.controlador.AdaptadorExpandable;
import com.belreza.controlador.GestorErrores;
import com.belreza.controlador.GestorEtiquetas;
import com.belreza.datas.Cliente;
import com.belreza.datas.Servicio;
import com.belreza.famtec.android.kernel.Boton;
import com.belreza.famtec.android.kernel.ControladorPantalla;
import com.belreza.portic.R;
import com.belreza.ws.ConexionServicios;
import com.belreza.ws.ResAck;
import com.belreza.ws.WebServices;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class Completar extends ControladorPantalla {

	/**
	 * Static, so a list width measured by one instance of this screen is reused by later ones. It
	 * stays 0 until the first layout callback runs.
	 */
	private static int longitudIndicator = 0;
	private Activity actividad;
	private ExpandableListView _list;

	private Global _global;
	private AdaptadorExpandable _adaptador;
	private Cliente _cliente;
	private Boton spinner;
	private TextView orden;
	
	/**
	 * Layout views keyed by element id. inicio reads "orden", "combo" and "cabecera" from it.
	 */
	private HashMap<String, View> mapaElementos;
	private ImageView cabecera;

	@Override
	public void destructor() {
	}

	/**
	 * Builds the list and its adapter for the client index stored in
	 * servicioActualEncurso.clienteSeleccionado.
	 */
	@Override
	public void inicio() {
		periodo=5000;

		_global = Global.getInstance();
		// Reset on every entry, so the back confirmation only appears if the flag is set to true
		// after this screen opens.
		_global.completarModificado = false;

		mapaElementos = this.getMapaElementos();
		orden = ((TextView) mapaElementos.get("orden"));
		spinner = ((Boton) mapaElementos.get("combo"));
		cabecera = (ImageView) mapaElementos.get("cabecera");
		
		if (_global.servicioActualEncurso != null)
			orden.setText(_global.servicioActualEncurso.datosServicio.num_orden_transporte);

		actividad = ControladorPantalla.getActividad();
		_list = new ExpandableListView(actividad);
		AniadirElementoPantalla(_list, 1000, 535, 0, 290);
		ColorDrawable transparente = new ColorDrawable(Color.TRANSPARENT);
		_list.setDivider(transparente);
		_list.setVerticalScrollBarEnabled(true);
		_list.setGroupIndicator(actividad.getResources().getDrawable(
				R.drawable.list_selector));

		int indice = _global.servicioActualEncurso.clienteSeleccionado;

		_cliente = _global.servicioActualEncurso.cliente.get(indice);
		// Must come before the adapter is bound, so the backup exists before any edit can reach
		// the client.
		_cliente.initCopia();

		// Keeps the combo showing the same client the list displays.
		spinner.setSeleccionado(indice);

		_adaptador = new AdaptadorExpandable(actividad, _cliente, _global.servicioActualEncurso);
		_list.setAdapter(_adaptador);

		// Places the indicator at once from an earlier measurement. For example, a width of 1000
		// gives bounds 850 to 980, near the right edge.
		if (longitudIndicator > 0) {
			_list.setIndicatorBounds(longitudIndicator - 150, longitudIndicator - 20);
		}

		// The list width is only known once it has been laid out
		_list.postDelayed(new Runnable() {
			public void run() {
				// Stores the real width in the static field, so the next time this screen opens it
				// can skip waiting for layout.
				longitudIndicator = _list.getWidth();
				_list.setIndicatorBounds(longitudIndicator - 150, longitudIndicator - 20);
			}
		}, 1);

		_list.setCacheColorHint(Color.TRANSPARENT);
	}

	/**
	 * Dispatches on the element id. Every branch falls through to return false.
	 */
	@Override
	public boolean operar(int codigo, String idElemento) {
		if (idElemento.equals("enviar")) {

			String[] tipoInfo = _cliente.dameTipoInfo();
			Calendar c = GregorianCalendar.getInstance();

			// Calendar months are zero-based, hence the +1; day and month are not zero-padded.
			// This string goes to dameInfo and is also the fallback date in ponerFecha.
			String fecha = "" + c.get(Calendar.DAY_OF_MONTH) + "-" + (c.get(Calendar.MONTH) + 1) + "-"
					+ c.get(Calendar.YEAR);

			String[] info = _cliente.dameInfo(fecha);

			String consulta = WebServices.completarServicio(_global.IMEI,
					_global.servicioActualEncurso.idServicio, tipoInfo, info);
			ConexionServicios cs = new ConexionServicios(actividad, consulta,
					true);
			// First request: the completion. The document below is sent only if this one has no
			// recorded error and its ack is correct.
			ResAck ack = cs.getResAck("CompletarServicio");

			GestorErrores ge = GestorErrores.getInstance();
			// An error recorded in the GestorErrores singleton takes precedence over the ack's own
			// result.
			if (ge.hayError()) { //Error
				ge.imprimirError(this);
			} else if (ack.correcto) {
				GestorEtiquetas gestor = new GestorEtiquetas(actividad
						.getResources());
				final Servicio s = _global.servicioActualEncurso;

				SimpleDateFormat formatoDelTexto = new SimpleDateFormat("dd/MM/yy HH:mm");
				
				// The timestamp is read as epoch milliseconds. A non-numeric value throws
				// NumberFormatException, which this method does not catch.
				String fechaBuena = formatoDelTexto.format(new Date(Long.parseLong(s.timestamp)));
				
				gestor.setVariablePwc(GestorEtiquetas.PWC_FECHAHORA, fechaBuena);
				gestor.setVariablePwc(GestorEtiquetas.PWC_NUM_ORDEN, s.datosServicio.num_orden_transporte);
				gestor.setVariablePwc(GestorEtiquetas.PWC_DATOS_TIPO, s.datosServicio.tipo);
				gestor.setVariablePwc(GestorEtiquetas.PWC_NUM_TRANSITO, s.datosServicio.num_transito_levante);

				// Transitario y agente de aduanas
				if (s.datosServicio.tipo.equals("I")) {
					gestor.setVariablePwc(GestorEtiquetas.PWC_REFERENCIA_CARGADOR, s.datosServicio.referencia_cargador);
					gestor.setVariablePwc(GestorEtiquetas.PWC_REFERENCIA_TRANSITARIO, s.datosServicio.referencia_transitario);
				} else if (s.datosServicio.tipo.equals("E")) {
					gestor.setVariablePwc(GestorEtiquetas.PWC_REFERENCIA_TRANSITARIO, s.datosServicio.referencia_cargador);
					gestor.setVariablePwc(GestorEtiquetas.PWC_REFERENCIA_CARGADOR,
							s.datosServicio.referencia_transitario);
				}

				gestor.setVariablePwc(GestorEtiquetas.PWC_FECHA_SERVICIO, s.datosServicio.fecha_servicio);

				gestor.setVariablePwc(GestorEtiquetas.PWC_DATOS_CHOFER_NOMBRE, s.datosServicio.chofer_nombre);
				gestor.setVariablePwc(GestorEtiquetas.PWC_DATOS_CHOFER_DNI, s.datosServicio.chofer_dni);

				gestor.setVariablePwc(GestorEtiquetas.PWC_DATOS_CHOFER_MATRICULA, s.datosServicio.chofer_matricula);
				gestor.setVariablePwc(GestorEtiquetas.PWC_DATOS_CHOFER_MATRICULA_PLATAFORMA, s.datosServicio.chofer_matricula_plataforma);

				gestor.setVariablePwc(GestorEtiquetas.PWC_EMPRESA_TRANSPORTE_NOMBRE, s.datosServicio.empresa_transporte_nombre);
				gestor.setVariablePwc(GestorEtiquetas.PWC_EMPRESA_TRANSPORTE_DIRECCION,s.datosServicio.empresa_transporte_direccion);
				gestor.setVariablePwc(GestorEtiquetas.PWC_EMPRESA_TRANSPORTE_TELEFONO, s.datosServicio.empresa_transporte_telefono);
				gestor.setVariablePwc(GestorEtiquetas.PWC_EMPRESA_TRANSPORTE_FAX, s.datosServicio.empresa_transporte_fax);

				//contratante
				gestor.setVariablePwc(GestorEtiquetas.PWC_CONTRATANTE_NOMBRE, s.datosServicio.contratante_nombre);
				gestor.setVariablePwc(GestorEtiquetas.PWC_CONTRATANTE_DIRECCION, s.datosServicio.contratante_direccion);

				//consignatario
				gestor.setVariablePwc(GestorEtiquetas.PWC_CONSIGNATARIO_NOMBRE, s.datosServicio.consignatario_nombre);
				gestor.setVariablePwc(GestorEtiquetas.PWC_CONSIGNATARIO_DIRECCION, s.datosServicio.consignatario_direccion);

				gestor.setVariablePwc(GestorEtiquetas.PWC_TERMINAL_NOMBRE, s.datosServicio.terminal_nombre);
				gestor.setVariablePwc(GestorEtiquetas.PWC_DEPOT_NOMBRE, s.datosServicio.depot_nombre);

				int cod;
				String aux;

				//Carga
				gestor.setVariablePwc(GestorEtiquetas.PWC_LUGAR_SERVICIO_NOMBRE1, s.datosServicio.lugarServicio[0].lugar_servicio_nombre);
				gestor.setVariablePwc(GestorEtiquetas.PWC_LUGAR_SERVICIO_DIRECCION1, s.datosServicio.lugarServicio[0].lugar_servicio_direccion);

				cod = s.datosServicio.lugarServicio[0].lugar_servicio_codigopostal;
				// -1 marks a missing postal code and prints as an empty string. Any other value
				// prints as its digits.
				aux = (cod==-1)?"":cod+"";
				gestor.setVariablePwc(GestorEtiquetas.PWC_LUGAR_SERVICIO_COD_POSTAL1, aux);

				gestor.setVariablePwc(GestorEtiquetas.PWC_SERVICIO_CONTACTO_NOMBRE1,s.datosServicio.lugarServicio[0].lugar_servicio_contacto_nombre);
				gestor.setVariablePwc(GestorEtiquetas.PWC_SERVICIO_CONTACTO_NUMERO1,s.datosServicio.lugarServicio[0].lugar_servicio_contacto_numero);

				gestor.setVariablePwc(GestorEtiquetas.PWC_SERVICIO_CONTACTO_COD_POSTAL1, s.datosServicio.lugarServicio[0].lugar_servicio_contacto_codigopostal);

				//Entrega
				gestor.setVariablePwc(GestorEtiquetas.PWC_LUGAR_SERVICIO_NOMBRE2, s.datosServicio.lugarServicio[1].lugar_servicio_nombre);
				gestor.setVariablePwc(GestorEtiquetas.PWC_LUGAR_SERVICIO_DIRECCION2, s.datosServicio.lugarServicio[1].lugar_servicio_direccion);

				cod = s.datosServicio.lugarServicio[1].lugar_servicio_codigopostal;
				aux = (cod==-1)?"":cod+"";
				gestor.setVariablePwc(GestorEtiquetas.PWC_LUGAR_SERVICIO_COD_POSTAL2, aux);

				gestor.setVariablePwc(GestorEtiquetas.PWC_SERVICIO_CONTACTO_NOMBRE2, s.datosServicio.lugarServicio[1].lugar_servicio_contacto_nombre);
				gestor.setVariablePwc(GestorEtiquetas.PWC_SERVICIO_CONTACTO_NUMERO2, s.datosServicio.lugarServicio[1].lugar_servicio_contacto_numero);

				gestor.setVariablePwc(GestorEtiquetas.PWC_SERVICIO_CONTACTO_COD_POSTAL2, s.datosServicio.lugarServicio[1].lugar_servicio_contacto_codigopostal);

				aux = s.datosServicio.texto_libre_instrucciones_entrega + s.datosServicio.texto_libre_instrucciones_carga + " ";
				
				// Short text keeps entrega and carga on their own lines with slot 33 blank.
				// Because the length is at least 125 otherwise, the fixed cuts [0,50), [50,113)
				// and [113,end) never run out of range.
				if(aux != null && aux.length()<125){
					gestor.setVariablePwc(GestorEtiquetas.PWC_INSTRUCCIONES_AUX, " ");
					gestor.setVariablePwc(GestorEtiquetas.PWC_INSTRUCCIONES_ENTREGA, s.datosServicio.texto_libre_instrucciones_entrega);
					gestor.setVariablePwc(GestorEtiquetas.PWC_INSTRUCCIONES_CARGA, s.datosServicio.texto_libre_instrucciones_carga);
				}
				else if(aux != null){
					// Once over the limit, the merged text is spread across the three slots by
					// position, not by field. A 130-character text gives AUX chars 0–49, ENTREGA
					// 50–112 and CARGA 113–129.
					gestor.setVariablePwc(GestorEtiquetas.PWC_INSTRUCCIONES_AUX, aux.substring(0, 50));
					gestor.setVariablePwc(GestorEtiquetas.PWC_INSTRUCCIONES_ENTREGA, aux.substring(50, 113));
					gestor.setVariablePwc(GestorEtiquetas.PWC_INSTRUCCIONES_CARGA, aux.substring(113));
				}

				//OBSERVACIONES
				gestor.setVariablePwc(GestorEtiquetas.PWC_INSTRUCCIONES_ESPECIALES, " ");

				//Detalle
				//Datos mercancia peligrosa
				gestor.setVariablePwc(GestorEtiquetas.PWC_IMO, s.datosServicio.mmpp_imo);
				gestor.setVariablePwc(GestorEtiquetas.PWC_IMDG, s.datosServicio.mmpp_imdg);
				gestor.setVariablePwc(GestorEtiquetas.PWC_NUM_VERSION, s.datosServicio.mmpp_num_version);
				gestor.setVariablePwc(GestorEtiquetas.PWC_NUM_ONU, s.datosServicio.mmpp_num_onu);
				gestor.setVariablePwc(GestorEtiquetas.PWC_DESCRIPCION, s.datosServicio.mmpp_descripcion);

				//Datos equipamiento
				aux = _cliente.getAtributo(Cliente.MATRICULA);
				// A non-empty value the client entered overwrites the shared service data. That
				// change is written out with servicios.dat if the send succeeds. A null or empty
				// value keeps the service's own value.
				if(aux != null && !aux.equals("")) s.datosServicio.equipamiento_matricula = new String(aux);
				gestor.setVariablePwc(GestorEtiquetas.PWC_EQUIPAMIENTO_MATRICULA, s.datosServicio.equipamiento_matricula);

				gestor.setVariablePwc(GestorEtiquetas.PWC_EQUIPAMIENTO_REFERENCIA, s.datosServicio.equipamiento_referencia);
				gestor.setVariablePwc(GestorEtiquetas.PWC_EQUIPAMIENTO_TIPO, s.datosServicio.equipamiento_tipo);

				aux = _cliente.getAtributo(Cliente.PRECINTO);
				if(aux != null && !aux.equals("")) s.datosServicio.equipamiento_precinto = new String(aux);
				gestor.setVariablePwc(GestorEtiquetas.PWC_EQUIPAMIENTO_PRECINTO, s.datosServicio.equipamiento_precinto);

				gestor.setVariablePwc(GestorEtiquetas.PWC_NUM_BULTOS, s.datosServicio.equipamiento_num_bultos);
				gestor.setVariablePwc(GestorEtiquetas.PWC_PESO_BRUTO, s.datosServicio.equipamiento_peso_bruto);

				//Temperatura
				String aux1 = s.datosServicio.temperatura_min;
				// The literal text "null" counts as missing. With min 2, max 8 and unit C the
				// label reads "Temperatura de 2 a 8 C"; missing parts become single spaces.
				if(aux1==null || aux1.equals("null")) aux1 = " ";
				String aux2 = s.datosServicio.temperatura_max;
				if(aux2==null || aux2.equals("null")) aux2 = " ";
				String aux3 = s.datosServicio.temperatura_unidadmedida;
				if(aux3==null || aux3.equals("null")) aux3 = " ";
				gestor.setVariablePwc(GestorEtiquetas.PWC_TEXTO_TEMPERATURA, "Temperatura de "+aux1+" a "+aux2+" "+aux3);

				//Datos conductor
				/*fecha-hora del servicio
				 *fecha-hora desde  (carga)
				 *fecha-hora desde  (entrega) */
				ponerFecha(gestor, Cliente.FECHA_PIF, Cliente.HORALLEGADA_PIF, GestorEtiquetas.PWC_PIF_LLEGADA, fecha);
				ponerFecha(gestor, Cliente.FECHA_PIF, Cliente.HORASALIDA_PIF, GestorEtiquetas.PWC_PIF_SALIDA, fecha);
				ponerFecha(gestor, Cliente.FECHA_ADUANA, Cliente.HORALLEGADA_ADUANA, GestorEtiquetas.PWC_ADUANA_LLEGADA, fecha);
				ponerFecha(gestor, Cliente.FECHA_ADUANA, Cliente.HORASALIDA_ADUANA, GestorEtiquetas.PWC_ADUANA_SALIDA, fecha);
				ponerFecha(gestor, Cliente.FECHA_ESCANER, Cliente.HORALLEGADA_ESCANER, GestorEtiquetas.PWC_ESCANER_LLEGADA, fecha);
				ponerFecha(gestor, Cliente.FECHA_ESCANER, Cliente.HORASALIDA_ESCANER, GestorEtiquetas.PWC_ESCANER_SALIDA, fecha);
				ponerFecha(gestor, Cliente.FECHA_OTROS, Cliente.HORALLEGADA_OTROS, GestorEtiquetas.PWC_OTROS_LLEGADA, fecha);
				ponerFecha(gestor, Cliente.FECHA_OTROS, Cliente.HORASALIDA_OTROS, GestorEtiquetas.PWC_OTROS_SALIDA, fecha);

				//Nombre del cliente
				String nombreCliente = _cliente.getAtributo(Cliente.NOMBRE);
				if(nombreCliente!=null && !nombreCliente.equals("null")) gestor.setVariablePwc(GestorEtiquetas.PWC_NOMBRE_CLIENTE, nombreCliente);
				else gestor.setVariablePwc(GestorEtiquetas.PWC_NOMBRE_CLIENTE," ");
				//DNI del cliente
				String dniCliente = _cliente.getAtributo(Cliente.DNI);
				if(dniCliente!=null && !dniCliente.equals("null")) gestor.setVariablePwc(GestorEtiquetas.PWC_DNI_CLIENTE, dniCliente);
				else gestor.setVariablePwc(GestorEtiquetas.PWC_DNI_CLIENTE," ");

				// The logo comes from the app's private "Portic" directory. Any exception,
				// including a missing file, leaves logo null and produces the empty <LOGO/> tag.
				File fichero = new File(actividad.getBaseContext().getDir("Portic", Context.MODE_PRIVATE), "logo.png");
				Bitmap logo = null;
				try {
					FileInputStream is = new FileInputStream(fichero);
					// An empty file (no bytes available) also yields no logo.
					if (is != null 
							&& is.available() > 0)
						logo = BitmapFactory.decodeStream(is);
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
					logo = null;
				}

				String slogo;
				if (logo == null) {
					slogo = "<LOGO/>";
				} else {
					slogo = "<LOGO>" + Utils.encodeBase64(logo) + "</LOGO>";
				}

				String sfirma;
				// The signature bytes are decoded and forced to 230x100, whatever their original
				// aspect ratio. Null bytes produce the empty <FIRMA/> tag instead.
				byte[] firma = _cliente.firma;

				Bitmap scaled = null;
				if (firma == null) {
					sfirma = "<FIRMA/>";
				} else {
					scaled = BitmapFactory.decodeByteArray(firma, 0,
							firma.length);
					scaled = Bitmap.createScaledBitmap(scaled, 230, 100, true);
					sfirma = "<FIRMA>" + Utils.encodeBase64(scaled) + "</FIRMA>";
				}

				// The document body is the filled ETIQ_PWC template, followed by the logo and
				// signature tags with base64 image data.
				String contenido = gestor.preparaFichero(GestorEtiquetas.ETIQ_PWC) + slogo + sfirma;

				// Second request: the document, typed "CartaPorte1" in "HTML" format, goes to the
				// same service id as the completion.
				String consulta1 = WebServices.enviarDocumento(_global.IMEI,
						_global.servicioActualEncurso.idServicio,
						"CartaPorte1", "HTML", contenido);
				ConexionServicios cs1 = new ConexionServicios(actividad,
						consulta1, true);
				ack = cs1.getResAck("EnviarDocumento");

				if (ge.hayError()) { //Error
					ge.imprimirError(this);
				} else if (ack.correcto) {
					// The edits are kept (the copy is dropped) and servicios.dat rewritten only
					// when both the completion and the document send succeed.
					_cliente.eliminarCopia();
					// Rewrites the whole services list, not only this service, so the merged
					// client data survives the app restarting.
					Utils.writeServicesList(actividad, _global.servicios,"servicios.dat");
					// Points the detalle screen at the service just completed.
					_global.servicioSeleccionado = _global.servicioActualEncurso;
					crearNuevaActividad("detalle", 0);
				} else {
					Log.d("ERROR", "ENVIAR EL DOCUMENTO");
					ge.imprimirError(this);
				}

				// Runs whatever the document outcome was, so the scaled signature bitmap is
				// released on both success and failure.
				if (scaled != null) scaled.recycle();
				
			} else {
				Log.d("ERROR", "ENVIAR COMPLETAR");
				ge.imprimirError(this);
			}

		} else if (idElemento.equals("back")
				|| idElemento.equals("botonFlecha")
				|| idElemento.equals("menuOpcion1")) {

			// "No" restores the backup with volcarCopia and then leaves. "Si" leaves at once, so
			// salir's eliminarCopia keeps the edits in memory without writing servicios.dat.
			if (_global.completarModificado) {
				AlertDialog alertDialog = new AlertDialog.Builder(getActividad()).create();
	    		alertDialog.setTitle(getActividad().getString(R.string.atencion));
	    		alertDialog.setMessage(getActividad().getString(R.string.alert_completar_modif));
	    		// Not cancelable, so the user must pick one of the two buttons.
	    		alertDialog.setCancelable(false);
	    		alertDialog.setButton(getActividad().getString(R.string.No), new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int which) {
	                	   _cliente.volcarCopia(); 
	                	   salir();}
	    		});
	    		alertDialog.setButton2(getActividad().getString(R.string.Si), new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int which) {salir();}
	    		});
	    		alertDialog.show();
			}
	    	else salir();

		} else if (idElemento.equals("combo")) {
			// The current client's copy is dropped, keeping its edits in memory. The new index is
			// stored in the service, and the new client gets a fresh backup before the adapter is
			// rebound to it.
			int s = spinner.getSeleccionado();
			_cliente.eliminarCopia();
			_global.servicioActualEncurso.clienteSeleccionado = s;
			_cliente = _global.servicioActualEncurso.cliente.get(s);
			_cliente.initCopia();
			if (_adaptador != null) {
				_adaptador.setCliente(_cliente);
				_adaptador.notifyDataSetChanged();
			}
		}

		return false;
	}

	/**
	 * Drops the client's backup so the current edits stay, then opens "mensajes" if the user
	 * arrived from a message, otherwise "detalle".
	 */
	private void salir(){
		_cliente.eliminarCopia();
		if(_global.desdeMensaje) crearNuevaActividad("mensajes",0);
		else crearNuevaActividad("detalle", 0);
	}
	
	/**
	 * Joins a date attribute and a time attribute of the client with a space, treating null or
	 * "null" as missing. If only the date is missing but a time exists, today's fechaActual fills
	 * in: time "10:30" gives fechaActual + " 10:30". If both are missing, the label is two spaces.
	 */
	private void ponerFecha(GestorEtiquetas g, int fecha, int hora, int etiqueta, String fechaActual){

		String aux1,aux2;
		aux1 = _cliente.getAtributo(fecha);
		aux2 = _cliente.getAtributo(hora);

		if(aux1==null || aux1.equals("null")){
			if(aux2 != null && !aux2.equals("null")) aux1 = fechaActual;
			else aux1 = "";
		}
		if(aux2 == null || aux2.equals("null")) aux2 = " ";

		g.setVariablePwc(etiqueta, aux1+" "+aux2);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onResume() {
	}

	/**
	 * Called periodically. It navigates to "inicio" when asked and updates the header image to
	 * show whether the server is available.
	 */
	@Override
	public void pulso() {
		if(Global.refreshList){
			// refreshList is consumed even when retornoInicio is false, in which case no
			// navigation happens.
			Global.refreshList = false;
			if(Global.retornoInicio){
				Global.retornoInicio = false;
				crearNuevaActividad("inicio", 0);
			}
		}
		
		// logoChanged is not cleared here, so the header image is set again on every pulse while
		// the flag stays true.
		if(Global.logoChanged){
			if(Global.serverAvailable) cabecera.setImageDrawable(actividad.getResources().getDrawable(R.drawable.head_on));
			else cabecera.setImageDrawable(actividad.getResources().getDrawable(R.drawable.head_off));
		}
	}

}
