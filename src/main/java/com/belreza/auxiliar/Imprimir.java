package com.belreza.auxiliar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belreza.controlador.AdaptadorMenu;
import com.belreza.controlador.GestorEtiquetas;
import com.belreza.datas.Cliente;
import com.belreza.datas.Entrada;
import com.belreza.datas.Servicio;
import com.belreza.famtec.android.kernel.ControladorPantalla;
import com.belreza.portic.R;
import com.zebra.android.comm.BluetoothPrinterConnection;
import com.zebra.android.comm.ZebraPrinterConnectionException;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * inicio sets every field the print path reads (actividad, servicio, bluetoothconectado). The
 * worker thread started on a tap then writes conexionImpresiora and dialogo while it runs.
 */
public class Imprimir extends ControladorPantalla{

/**
 * Views looked up by key in inicio; only "orden", "lista" and "cabecera" are used.
 */
private HashMap<String,View> mapaElementos;
private ListView lista;
private AdaptadorMenu adaptador;
private TextView orden;
private Global global;
private Activity actividad;
/**
 * Replaced by each conectar call; imprimir writes to whichever connection conectar created last,
 * and desconectar closes that same one.
 */
private BluetoothPrinterConnection conexionImpresiora;
private BluetoothAdapter bluetoothAdapador;
/**
 * Taken from global.servicioSeleccionado once in inicio. Every fill method reads from it, and from
 * its cliente entry at clienteSeleccionado.
 */
private Servicio servicio;
private ImageView cabecera;
/**
 * Assigned again by each conectar; dismissed by desconectar, or earlier when an open or a write
 * fails.
 */
private ProgressDialog dialogo;

/**
 * Gate for printing. While false, a tap sends nothing but still stores the choice and opens the
 * result screen.
 */
private boolean bluetoothconectado;

	/**
	 * Request code for the enable-Bluetooth prompt, matched again in onActivityResult.
	 */
	private static final int REQUEST_ENABLE_BT = 1;
	
	/**
	 * @uml.property  name="TODOS"
	 */
	private final int TODOS = 0;
	
	/**
	 * @uml.property  name="ORDEN"
	 */
	private final int ORDEN = 1;
	
	/**
	 * @uml.property  name="CARTA"
	 */
	private final int CARTA = 2;
	
	/**
	 * @uml.property  name="TIPO_CABECERA"
	 */
	private final int TIPO_CABECERA = 1;
	
	/**
	 * @uml.property  name="TIPO_PIE"
	 */
	private final int TIPO_PIE = 0;
	


	@Override
	public void destructor() {
		
	}

	@Override
	public void inicio() {
		this.periodo = 5000;		
		mapaElementos = getMapaElementos();	
		
		bluetoothconectado = false;
		
			
		global = Global.getInstance();
		
		actividad = getActividad();
			
		// Each key must exist in the element map; a missing key yields null, and the following
		// setText, setAdapter or setImageDrawable call then fails.
		orden = (TextView)mapaElementos.get("orden");
		lista = (ListView)mapaElementos.get("lista");
		cabecera = (ImageView)mapaElementos.get("cabecera");

		bluetoothAdapador = BluetoothAdapter.getDefaultAdapter();
		
		// Runs before the menu exists, so bluetoothconectado is already set when the first tap can
		// arrive, unless the enable prompt is still open.
		CheckBlueToothState();
		
		ArrayList<Entrada> entradas = new ArrayList<Entrada>();
		
		// The on-screen number comes from servicioActualEncurso and is left unchanged when that is
		// null. Everything printed comes from servicioSeleccionado, captured on the next line, so
		// the two can differ.
		if(global.servicioActualEncurso!=null){
			orden.setText(global.servicioActualEncurso.datosServicio.num_orden_transporte);
		}
		
		servicio = global.servicioSeleccionado;
		
		// The list shows the entries in insertion order (positions 0, 1, 2). The click handler
		// switches on idLocal, not on position, so reordering the entries does not change which
		// labels each choice prints.
		Entrada e = new Entrada(TODOS,R.string.menu_todos,R.drawable.imprimir_todos);
		entradas.add(e);
		
		Entrada e2 = new Entrada(ORDEN,R.string.menu_orden,R.drawable.imprimir_ordentrasporte);
		entradas.add(e2);

		Entrada e3 = new Entrada(CARTA,R.string.menu_carta,R.drawable.imprimir_cartadeporte);
		entradas.add(e3);

		adaptador = new AdaptadorMenu(actividad,entradas);
		
		lista.setAdapter(adaptador);
		
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@Override
			public void onItemClick(AdapterView<?> padre, View vista,
					int position, long id) {
				
				
				Entrada e = (Entrada)adaptador.getItem(position);
		        final int opcion = e.idLocal;			        
		        
		        
		        // A new GestorEtiquetas on every tap; the fill methods set its variables before
		        // any label that reads them is sent.
		        final GestorEtiquetas gestor =  new GestorEtiquetas(actividad.getResources());
		        
				 Log.d("Inicio","Pulsada opcion:"+opcion);
			        
		        // Every label prints on its own connect/write/disconnect cycle, with 1 s sleeps
		        // between steps. The exception is ORDEN, which sends codes 0 and 3 over one
		        // connection. All of this runs on its own thread, so the screen is not blocked, and
		        // the list takes no further taps meanwhile. Each data-filling call
		        // (imprimirOrden/imprimirCarta) must run before the labels that use its data.
		        lista.setEnabled(false);
		        new Thread(new Runnable() {
		        public void run() {
		        switch (opcion) {

		        
		        // Sends five labels over five connections: order data plus header and transport
		        // label, then letter data plus header, porte label and footer. That adds up to 14
		        // one-second sleeps before the result screen.
		        case TODOS:
		        	
		        	if(bluetoothconectado){
		        		
		      				try {
		      					imprimirOrden(gestor);
		      					Thread.sleep(1000);
		      					conectar();
		      					Thread.sleep(1000);
		      					imprimir(gestor,GestorEtiquetas.ETIQ_CABECERA);	
		      					Thread.sleep(1000);
		      					desconectar();
		        				
		        				Thread.sleep(1000);
		        				conectar();
		        				Thread.sleep(1000);
		        				imprimir(gestor,GestorEtiquetas.ETIQ_TRANS);	
		      					Thread.sleep(1000);
		      					desconectar();
	     					
			        			// imprimirCarta replaces the header title with the porte title.
			        			// The order header is therefore sent before this call, and moving
			        			// this line earlier would print the wrong title on the first
			        			// header.
			        			imprimirCarta(gestor);
			        			conectar();
								Thread.sleep(1000);
			        			imprimir(gestor,GestorEtiquetas.ETIQ_CABECERA);	
			 					Thread.sleep(1000);
			        			desconectar();
			        		
			        			Thread.sleep(1000);
			        			conectar();
								Thread.sleep(1000);
			        			imprimir(gestor,GestorEtiquetas.ETIQ_PORTE);	
			 					Thread.sleep(1000);
			        			desconectar();	

			        			Thread.sleep(1000);
			        			conectar();
								Thread.sleep(1000);
			        			imprimir(gestor,GestorEtiquetas.ETIQ_PIE);	
			 					Thread.sleep(1000);
			        			desconectar();	
								
								
							} catch (InterruptedException e1) {
									// An interrupt skips every label still pending in this case,
									// but control still reaches the result screen below.
									e1.printStackTrace();
							}

		        	}	
		        	break;
		        // Header and transport label share one connection and three one-second sleeps.
		        case ORDEN:

		        	if(bluetoothconectado){
		        		
		        		imprimirOrden(gestor);
	      					try {
	      						conectar();
	      						Thread.sleep(1000);	
	      						imprimir(gestor,GestorEtiquetas.ETIQ_CABECERA);	
	      						Thread.sleep(1000);
								imprimir(gestor,GestorEtiquetas.ETIQ_TRANS);	
	      						Thread.sleep(1000);
	      						desconectar();
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
	      				}
		        	break;
		        // Three connections (header, porte label, footer) with eight one-second sleeps in
		        // total.
		        case CARTA:
		        	
		        	if(bluetoothconectado){
		        		imprimirCarta(gestor);
						try {
							conectar();
							Thread.sleep(1000);
		        			imprimir(gestor,GestorEtiquetas.ETIQ_CABECERA);		
							Thread.sleep(1000);
		        			desconectar();
		        			
		        			Thread.sleep(1000);
		        			conectar();
							Thread.sleep(1000);
		        			imprimir(gestor,GestorEtiquetas.ETIQ_PORTE);	
		 					Thread.sleep(1000);
		        			desconectar();	

		        			Thread.sleep(1000);
		        			conectar();
							Thread.sleep(1000);
		        			imprimir(gestor,GestorEtiquetas.ETIQ_PIE);	
		 					Thread.sleep(1000);
		        			desconectar();	
							
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
	   					
	   				}
		        	break;
		        }
		        
		        
		        
		        // The choice (0, 1 or 2) is stored in the shared Global before the result screen
		        // is created.
		        global.parametroInt = opcion;
				// crear actividad que muestra el resultado de la impresion
		        actividad.runOnUiThread(new Runnable() {
		        	// Posted with runOnUiThread because this code runs on the worker thread.
		        	public void run() {
		        		crearNuevaActividad("resultado", 0);
		        	}
		        });
		        }
		        }).start();
			}
		});			
		
	}

	@Override
	public void onActivityResult(int codigoPeticion, int codigoResultado,
			Intent datos) {
	

	    // Only the answer to the Bluetooth-enable request re-checks the Bluetooth state.
	    if (codigoPeticion == REQUEST_ENABLE_BT)
	        CheckBlueToothState();
	    
	}

	@Override
	public boolean operar(int tipo, String idElemento) {
		
		// Only the "back" element navigates, to the "detalle" screen. The method returns true for
		// every id, including ones it ignores.
		if(idElemento.equals("back")){
			
			crearNuevaActividad("detalle", 0);
	        
		}
		
		
		return true;
	}

	@Override
	public void pulso() {
		
		
		// refreshList is cleared on every call where it is set. The start screen opens only when
		// retornoInicio is also set, and that flag is cleared too.
		if(Global.refreshList ){
			Global.refreshList = false;
			if(Global.retornoInicio){
				Global.retornoInicio = false;
				crearNuevaActividad("inicio", 0);
			}
		}
		
		// mostrar estado comunicacion
		if(Global.logoChanged){
			
			// logoChanged is not cleared here, so the header image is set again on every call
			// while it stays true.
			if(Global.serverAvailable){
				cabecera.setImageDrawable(actividad.getResources().getDrawable(R.drawable.head_on));
			}else{
				cabecera.setImageDrawable(actividad.getResources().getDrawable(R.drawable.head_off));
			}

		}
		
	}
	
	
	
	@Override
    public void onCreate() {
                    
    }
     
    @Override
    public void onResume() {
     
           
    }





/**
 * Fills the header and every transport-label variable from servicio and from the selected client.
 * Labels that read these variables must be sent after this call.
 */
private void imprimirOrden(GestorEtiquetas gestor){
	imprimirCabecera(actividad.getString(R.string.cabecera_orden),gestor);
	SimpleDateFormat formatoDelTexto = new SimpleDateFormat("dd/MM/yy HH:mm");
	// servicio.timestamp must be a decimal count of milliseconds, and it is formatted in the
	// device's default time zone. A non-numeric value throws NumberFormatException, which is not
	// caught here.
	String fechaBuena = formatoDelTexto.format(new Date(Long.parseLong(servicio.timestamp)));
	gestor.setVariableTrans(GestorEtiquetas.TRANS_FECHAHORA, fechaBuena);
	gestor.setVariableTrans(GestorEtiquetas.TRANS_INFO_CAMBIOS, servicio.datosServicio.texto_libre_info_cambios);
	gestor.setVariableTrans(GestorEtiquetas.TRANS_NUM_ORDEN_TRANSPORTE, servicio.datosServicio.num_orden_transporte);
	gestor.setVariableTrans(GestorEtiquetas.TRANS_DATOS_TIPO, servicio.datosServicio.tipo);
	gestor.setVariableTrans(GestorEtiquetas.TRANS_ENTREGUESE_NUMERO, servicio.datosServicio.entreguese_numero);
	
	String strFecha = servicio.datosServicio.entreguese_fecha_expiracion;
	String fechaBuena2 = "";
	
	try {
	// Expects digits laid out as YYYYMMDDhhmm and rebuilds them as DD/MM/YYYY hh:mm. A null or
	// shorter string throws inside the try, and the field then prints as "".
	fechaBuena2 = strFecha.substring(6, 8) + "/" + strFecha.substring(4, 6) + 
			"/" + strFecha.substring(0, 4) + " " + strFecha.substring(8, 10) + ":" + strFecha.substring(10, 12);
	} catch (Exception e) {
		
	}
	
	gestor.setVariableTrans(GestorEtiquetas.TRANS_ENTREGUESE_FECHA, fechaBuena2);
	gestor.setVariableTrans(GestorEtiquetas.TRANS_ADMITASE, servicio.datosServicio.admitase);
	gestor.setVariableTrans(GestorEtiquetas.TRANS_TRANSITO_LEVANTE, servicio.datosServicio.num_transito_levante);
	gestor.setVariableTrans(GestorEtiquetas.TRANS_BOOKING, servicio.datosServicio.booking);
	gestor.setVariableTrans(GestorEtiquetas.TRANS_FECHA_SERVICIO, servicio.datosServicio.fecha_servicio);
	gestor.setVariableTrans(GestorEtiquetas.TRANS_DATOS_CHOFER_NOMBRE, servicio.datosServicio.chofer_nombre);
	gestor.setVariableTrans(GestorEtiquetas.TRANS_DATOS_CHOFER_DNI, servicio.datosServicio.chofer_dni);
	gestor.setVariableTrans(GestorEtiquetas.TRANS_DATOS_CHOFER_MATRICULA, servicio.datosServicio.chofer_matricula);
	gestor.setVariableTrans(GestorEtiquetas.TRANS_DATOS_CHOFER_MATRICULA_PLATAFORMA, servicio.datosServicio.chofer_matricula_plataforma);
	gestor.setVariableTrans(GestorEtiquetas.TRANS_EMPRESA_NOMBRE, servicio.datosServicio.empresa_transporte_nombre);
	
	// DIRECCION
	
	String aux = servicio.datosServicio.empresa_transporte_direccion;
	// Addresses are split at 51 characters: a 60-character address gives 51 on the first line and
	// 9 on the second. Up to 51 leaves " " on the second line, and null sets neither variable.
	if(aux!=null){
		if(aux.length()<=51){
			gestor.setVariableTrans(GestorEtiquetas.TRANS_EMPRESA_DIRECCION, aux);
			gestor.setVariableTrans(GestorEtiquetas.TRANS_EMPRESA_DIRECCION2, " ");
		}else{
			gestor.setVariableTrans(GestorEtiquetas.TRANS_EMPRESA_DIRECCION,aux.substring(0, 51));
			gestor.setVariableTrans(GestorEtiquetas.TRANS_EMPRESA_DIRECCION2,aux.substring(51));
		}
	}			

	gestor.setVariableTrans(GestorEtiquetas.TRANS_EMPRESA_TELEFONO, servicio.datosServicio.empresa_transporte_telefono);
	gestor.setVariableTrans(GestorEtiquetas.TRANS_EMPRESA_FAX, servicio.datosServicio.empresa_transporte_fax);
	gestor.setVariableTrans(GestorEtiquetas.TRANS_CONSIGNATARIO_NOMBRE, servicio.datosServicio.consignatario_nombre);
	
	// DIRECCION
	
	aux = servicio.datosServicio.consignatario_direccion;
	if(aux!=null){
		if(aux.length()<=51){
			gestor.setVariableTrans(GestorEtiquetas.TRANS_CONSIGNATARIO_DIRECCION, aux);
			gestor.setVariableTrans(GestorEtiquetas.TRANS_CONSIGNATARIO_DIRECCION2, " ");
		}else{
			gestor.setVariableTrans(GestorEtiquetas.TRANS_CONSIGNATARIO_DIRECCION,aux.substring(0, 51));
			gestor.setVariableTrans(GestorEtiquetas.TRANS_CONSIGNATARIO_DIRECCION2,aux.substring(51));
		}
	}		
	
	// tipo must be non-null. "I" keeps terminal and depot in place, "E" swaps them, and any other
	// value sets neither.
	if(servicio.datosServicio.tipo.equals("I")){
		gestor.setVariableTrans(GestorEtiquetas.TRANS_TERMINAL_NOMBRE, servicio.datosServicio.terminal_nombre);
		gestor.setVariableTrans(GestorEtiquetas.TRANS_DEPOT_NOMBRE, servicio.datosServicio.depot_nombre);
	}else if(servicio.datosServicio.tipo.equals("E")){
		gestor.setVariableTrans(GestorEtiquetas.TRANS_TERMINAL_NOMBRE, servicio.datosServicio.depot_nombre);
		gestor.setVariableTrans(GestorEtiquetas.TRANS_DEPOT_NOMBRE, servicio.datosServicio.terminal_nombre);
	}
	
	// instrucciones
	
	aux = "";
	
	// Delivery and loading instructions are joined with no separator and then split by total
	// length rather than by source.
	if(servicio.datosServicio.texto_libre_instrucciones_entrega!=null){
		aux += servicio.datosServicio.texto_libre_instrucciones_entrega;
	}	

	if(servicio.datosServicio.texto_libre_instrucciones_carga!=null){
		aux += servicio.datosServicio.texto_libre_instrucciones_carga;
	}	
	
	// Up to 62 characters go on ENTREGA alone. From 63 to 124, the first 62 go on ENTREGA and the
	// rest on CARGA.
	if(aux.length()<=62){
		gestor.setVariableTrans(GestorEtiquetas.TRANS_INSTRUCCIONES_AUX, " ");
		gestor.setVariableTrans(GestorEtiquetas.TRANS_INSTRUCCIONES_ENTREGA,aux);
		gestor.setVariableTrans(GestorEtiquetas.TRANS_INSTRUCCIONES_CARGA, " ");
	}else if(aux.length()<=124){
		gestor.setVariableTrans(GestorEtiquetas.TRANS_INSTRUCCIONES_AUX, " ");
		gestor.setVariableTrans(GestorEtiquetas.TRANS_INSTRUCCIONES_ENTREGA,aux.substring(0,62));
		
		if(aux.length()>124){
			gestor.setVariableTrans(GestorEtiquetas.TRANS_INSTRUCCIONES_CARGA,aux.substring(62,124));
		}else{
			gestor.setVariableTrans(GestorEtiquetas.TRANS_INSTRUCCIONES_CARGA,aux.substring(62,aux.length()));
		}
	}else{
		// Above 124 characters, AUX takes characters 0–37, ENTREGA 38–99 and CARGA at most
		// 100–161, and anything past 162 is not printed. A 200-character text loses its last 38
		// characters.
		gestor.setVariableTrans(GestorEtiquetas.TRANS_INSTRUCCIONES_AUX, aux.substring(0, 38));
		gestor.setVariableTrans(GestorEtiquetas.TRANS_INSTRUCCIONES_ENTREGA, aux.substring(38, 100));
		
		if(aux.length()>162){
			gestor.setVariableTrans(GestorEtiquetas.TRANS_INSTRUCCIONES_CARGA,aux.substring(100,162));
		}else{
			gestor.setVariableTrans(GestorEtiquetas.TRANS_INSTRUCCIONES_CARGA,aux.substring(100,aux.length()));
		}
	}
	
	// Same 51-character split as the addresses.
	aux =  servicio.datosServicio.mensajes;

	if(aux!=null){
		if(aux.length()<=51){
			gestor.setVariableTrans(GestorEtiquetas.TRANS_MENSAJES, aux);
			gestor.setVariableTrans(GestorEtiquetas.TRANS_MENSAJES2, " ");
		}else{
			gestor.setVariableTrans(GestorEtiquetas.TRANS_MENSAJES,aux.substring(0, 51));
			gestor.setVariableTrans(GestorEtiquetas.TRANS_MENSAJES2,aux.substring(51));
		}
	}	
	
	// EQUIP //////////////////////////////////////////////////	
	
	// matricula
	
	
		aux = servicio.cliente.get(servicio.clienteSeleccionado).getAtributo(Cliente.MATRICULA);
		// The client's value wins; null, or the literal text "null", falls back to the service's
		// equipment data.
		if(aux==null || aux.equals("null")){
			gestor.setVariableTrans(GestorEtiquetas.TRANS_EQUIPAMIENTO_MATRCULA, servicio.datosServicio.equipamiento_matricula);
		}else{
			gestor.setVariableTrans(GestorEtiquetas.TRANS_EQUIPAMIENTO_MATRCULA, aux);
		}
	
	
	
	// referencia
	gestor.setVariableTrans(GestorEtiquetas.TRANS_EQUIPAMIENTO_REFERENCIA, servicio.datosServicio.equipamiento_referencia);
	// tipo equip
	gestor.setVariableTrans(GestorEtiquetas.TRANS_EQUIPAMIENTO_TIPO, servicio.datosServicio.equipamiento_tipo);
	// precintos
	
	aux = servicio.cliente.get(servicio.clienteSeleccionado).getAtributo(Cliente.PRECINTO);
	if(aux==null || aux.equals("null")){
		gestor.setVariableTrans(GestorEtiquetas.TRANS_EQUIPAMIENTO_PRECINTO, servicio.datosServicio.equipamiento_precinto);
	}else{
		gestor.setVariableTrans(GestorEtiquetas.TRANS_EQUIPAMIENTO_PRECINTO, aux);
	}
	
	
	// bultos
	gestor.setVariableTrans(GestorEtiquetas.TRANS_NUM_BULTOS, servicio.datosServicio.equipamiento_num_bultos);
	// peso
	gestor.setVariableTrans(GestorEtiquetas.TRANS_PESO_BRUTO, servicio.datosServicio.equipamiento_peso_bruto);
	// temperatura
	String aux1,aux2,aux3;
	// Each missing or "null" part becomes " ". For example min "2", max "8", unit "C" gives
	// "Temperatura de 2 a 8 C".
	aux1 = servicio.datosServicio.temperatura_min;
	if (aux1 == null || aux1.equals("null"))
		aux1 = " ";
	
	aux2 = servicio.datosServicio.temperatura_max;
	if (aux2 == null || aux2.equals("null"))
		aux2 = " ";
	
	aux3 = servicio.datosServicio.temperatura_unidadmedida;
	if (aux3 == null || aux3.equals("null"))
		aux3 = " ";		
	
	gestor.setVariableTrans(GestorEtiquetas.TRANS_TEXTO_TEMPERATURA,"Temperatura de "+aux1+" a "+aux2+" "+aux3);
	
	// MMPP
	
	gestor.setVariableTrans(GestorEtiquetas.TRANS_IMO, servicio.datosServicio.mmpp_imo);
	gestor.setVariableTrans(GestorEtiquetas.TRANS_IMDG, servicio.datosServicio.mmpp_imdg);
	gestor.setVariableTrans(GestorEtiquetas.TRANS_NUM_VERSION, servicio.datosServicio.mmpp_num_version);
	gestor.setVariableTrans(GestorEtiquetas.TRANS_ONU, servicio.datosServicio.mmpp_num_onu);
	gestor.setVariableTrans(GestorEtiquetas.TRANS_DESCRIPCION, servicio.datosServicio.mmpp_descripcion);	
	
	
	
	
        
        
}


/**
 * Fills the header, the porte label and the footer for the selected service and client. Labels
 * that read these variables must be sent after this call.
 */
private void imprimirCarta(GestorEtiquetas gestor){
	     
	
	imprimirCabecera(actividad.getString(R.string.cabecera_porte),gestor);
	
	// Sets the same title that imprimirCabecera has just stored.
	gestor.setVariableCabecera(GestorEtiquetas.CABECERA_TITULO, actividad.getString(R.string.cabecera_porte));
	
	SimpleDateFormat formatoDelTexto = new SimpleDateFormat("dd/MM/yy HH:mm");
	// Same millisecond-timestamp rule as in imprimirOrden.
	String fechaBuena = formatoDelTexto.format(new Date(Long.parseLong(servicio.timestamp)));
	
	gestor.setVariablePorte(GestorEtiquetas.PORTE_FECHAHORA, fechaBuena);
		 
	gestor.setVariablePorte(GestorEtiquetas.PORTE_NUM_ORDEN, servicio.datosServicio.num_orden_transporte);
	gestor.setVariablePorte(GestorEtiquetas.PORTE_DATOS_TIPO, servicio.datosServicio.tipo);
	gestor.setVariablePorte(GestorEtiquetas.PORTE_NUM_TRANSITO, servicio.datosServicio.num_transito_levante);
	gestor.setVariablePorte(GestorEtiquetas.PORTE_FECHA_SERVICIO, servicio.datosServicio.fecha_servicio);
	gestor.setVariablePorte(GestorEtiquetas.PORTE_REFERENCIA_CARGADOR, servicio.datosServicio.referencia_cargador);
	gestor.setVariablePorte(GestorEtiquetas.PORTE_REFERENCIA_TRANSITARIO, servicio.datosServicio.referencia_transitario);
	gestor.setVariablePorte(GestorEtiquetas.PORTE_DATOS_CHOFER_NOMBRE, servicio.datosServicio.chofer_nombre);
	gestor.setVariablePorte(GestorEtiquetas.PORTE_DATOS_CHOFER_DNI, servicio.datosServicio.chofer_dni);
	gestor.setVariablePorte(GestorEtiquetas.PORTE_DATOS_CHOFER_MATRICULA, servicio.datosServicio.chofer_matricula);
	gestor.setVariablePorte(GestorEtiquetas.PORTE_DATOS_CHOFER_MATRICULA_PLATAFORMA, servicio.datosServicio.chofer_matricula_plataforma);
	gestor.setVariablePorte(GestorEtiquetas.PORTE_EMPRESA_TRANSPORTE_NOMBRE, servicio.datosServicio.empresa_transporte_nombre);
	
	// DIRECCION
	String aux = servicio.datosServicio.empresa_transporte_direccion;
	// Same 51-character address split as in imprimirOrden.
	if(aux!=null){
		if(aux.length()<=51){
			gestor.setVariablePorte(GestorEtiquetas.PORTE_EMPRESA_TRANSPORTE_DIRECCION, aux);
			gestor.setVariablePorte(GestorEtiquetas.PORTE_EMPRESA_TRANSPORTE_DIRECCION2, " ");
		}else{
			gestor.setVariablePorte(GestorEtiquetas.PORTE_EMPRESA_TRANSPORTE_DIRECCION,aux.substring(0, 51));
			gestor.setVariablePorte(GestorEtiquetas.PORTE_EMPRESA_TRANSPORTE_DIRECCION2,aux.substring(51));
		}
	}			

	gestor.setVariablePorte(GestorEtiquetas.PORTE_EMPRESA_TRANSPORTE_TELEFONO, servicio.datosServicio.empresa_transporte_telefono);
	gestor.setVariablePorte(GestorEtiquetas.PORTE_EMPRESA_TRANSPORTE_FAX, servicio.datosServicio.empresa_transporte_fax);

	gestor.setVariablePorte(GestorEtiquetas.PORTE_CONTRATANTE_NOMBRE, servicio.datosServicio.contratante_nombre);
	// DIRECCION		
	aux = servicio.datosServicio.contratante_direccion;
	if(aux!=null){
		if(aux.length()<=51){
			gestor.setVariablePorte(GestorEtiquetas.PORTE_CONTRATANTE_DIRECCION, aux);
			gestor.setVariablePorte(GestorEtiquetas.PORTE_CONTRATANTE_DIRECCION2, " ");
		}else{
			gestor.setVariablePorte(GestorEtiquetas.PORTE_CONTRATANTE_DIRECCION,aux.substring(0, 51));
			gestor.setVariablePorte(GestorEtiquetas.PORTE_CONTRATANTE_DIRECCION2,aux.substring(51));
		}
	}	

	gestor.setVariablePorte(GestorEtiquetas.PORTE_CONSIGNATARIO_NOMBRE, servicio.datosServicio.consignatario_nombre);
	// DIRECCION		
	aux = servicio.datosServicio.consignatario_direccion;
	if(aux!=null){
		if(aux.length()<=51){
			gestor.setVariablePorte(GestorEtiquetas.PORTE_CONSIGNATARIO_DIRECCION, aux);
			gestor.setVariablePorte(GestorEtiquetas.PORTE_CONSIGNATARIO_DIRECCION2, " ");
		}else{
			gestor.setVariablePorte(GestorEtiquetas.PORTE_CONSIGNATARIO_DIRECCION,aux.substring(0, 51));
			gestor.setVariablePorte(GestorEtiquetas.PORTE_CONSIGNATARIO_DIRECCION2,aux.substring(51));
		}
	}	
	
	// Unlike imprimirOrden, every tipo other than "I" swaps terminal and depot here.
	if(servicio.datosServicio.tipo.equals("I")){
		gestor.setVariablePorte(GestorEtiquetas.PORTE_TERMINAL_NOMBRE, servicio.datosServicio.terminal_nombre);
		gestor.setVariablePorte(GestorEtiquetas.PORTE_DEPOT_NOMBRE, servicio.datosServicio.depot_nombre);
	}else{
		gestor.setVariablePorte(GestorEtiquetas.PORTE_TERMINAL_NOMBRE, servicio.datosServicio.depot_nombre);
		gestor.setVariablePorte(GestorEtiquetas.PORTE_DEPOT_NOMBRE, servicio.datosServicio.terminal_nombre);
	}
		
	// LUGAR  servicio
	
	// LUGAR SERVICIO 1
		
	// nombre
	gestor.setVariablePorte(GestorEtiquetas.PORTE_LUGAR_SERVICIO_NOMBRE1, servicio.datosServicio.lugarServicio[0].lugar_servicio_nombre);
	// direccion
	aux = servicio.datosServicio.lugarServicio[0].lugar_servicio_direccion;
	// lugarServicio must hold at least two entries. Index 0 feeds the fields ending in 1 and index
	// 1 the fields ending in 2.
	if(aux!=null){
		if(aux.length()<=51){
			gestor.setVariablePorte(GestorEtiquetas.PORTE_LUGAR_SERVICIO_DIRECCION1, aux);
			gestor.setVariablePorte(GestorEtiquetas.PORTE_LUGAR_SERVICIO_DIRECCION12, " ");
		}else{
			gestor.setVariablePorte(GestorEtiquetas.PORTE_LUGAR_SERVICIO_DIRECCION1,aux.substring(0, 51));
			gestor.setVariablePorte(GestorEtiquetas.PORTE_LUGAR_SERVICIO_DIRECCION12,aux.substring(51));
		}
	}
	// cp
	aux = "";
	int cod;
	cod = servicio.datosServicio.lugarServicio[0].lugar_servicio_codigopostal;
	// -1 marks a missing postal code and prints as ""; any other value is written in decimal, for
	// example 28001 becomes "28001".
	if(cod == -1)
		aux = "";
	else
		aux += cod;
	gestor.setVariablePorte(GestorEtiquetas.PORTE_LUGAR_SERVICIO_COD_POSTAL1, aux);

	// contac1
	gestor.setVariablePorte(GestorEtiquetas.PORTE_SERVICIO_CONTACTO_NOMBRE1, servicio.datosServicio.lugarServicio[0].lugar_servicio_contacto_nombre);
	// tel
	gestor.setVariablePorte(GestorEtiquetas.PORTE_SERVICIO_CONTACTO_NUMERO1, servicio.datosServicio.lugarServicio[0].lugar_servicio_contacto_numero);
	// cp1
	gestor.setVariablePorte(GestorEtiquetas.PORTE_SERVICIO_CONTACTO_COD_POSTAL1, servicio.datosServicio.lugarServicio[0].lugar_servicio_contacto_codigopostal);
	
	// LUGAR SERVICIO 2
	// nombre
	gestor.setVariablePorte(GestorEtiquetas.PORTE_LUGAR_SERVICIO_NOMBRE2, servicio.datosServicio.lugarServicio[1].lugar_servicio_nombre);
	// direccion
	aux = servicio.datosServicio.lugarServicio[1].lugar_servicio_direccion;
	if(aux!=null){
		if(aux.length()<=51){
			gestor.setVariablePorte(GestorEtiquetas.PORTE_LUGAR_SERVICIO_DIRECCION2, aux);
			gestor.setVariablePorte(GestorEtiquetas.PORTE_LUGAR_SERVICIO_DIRECCION22, " ");
		}else{
			gestor.setVariablePorte(GestorEtiquetas.PORTE_LUGAR_SERVICIO_DIRECCION2,aux.substring(0, 51));
			gestor.setVariablePorte(GestorEtiquetas.PORTE_LUGAR_SERVICIO_DIRECCION22,aux.substring(51));
		}
	}
	// cp
	aux = "";
	cod = servicio.datosServicio.lugarServicio[1].lugar_servicio_codigopostal;
	if(cod == -1)
		aux = "";
	else
		aux += cod;
	gestor.setVariablePorte(GestorEtiquetas.PORTE_LUGAR_SERVICIO_COD_POSTAL2, aux);
	
	gestor.setVariablePorte(GestorEtiquetas.PORTE_LUGAR_SERVICIO_COD_POSTAL2, aux);
	// contac2
	gestor.setVariablePorte(GestorEtiquetas.PORTE_SERVICIO_CONTACTO_NOMBRE2, servicio.datosServicio.lugarServicio[1].lugar_servicio_contacto_nombre);
	// tel
	gestor.setVariablePorte(GestorEtiquetas.PORTE_SERVICIO_CONTACTO_NUMERO2, servicio.datosServicio.lugarServicio[1].lugar_servicio_contacto_numero);
	// cp1
	gestor.setVariablePorte(GestorEtiquetas.PORTE_SERVICIO_CONTACTO_COD_POSTAL2, servicio.datosServicio.lugarServicio[1].lugar_servicio_contacto_codigopostal);	
	
	// instrucciones
	
	aux = "";
	
	if(servicio.datosServicio.texto_libre_instrucciones_entrega!=null){
		aux += servicio.datosServicio.texto_libre_instrucciones_entrega;
	}	

	if(servicio.datosServicio.texto_libre_instrucciones_carga!=null){
		aux += servicio.datosServicio.texto_libre_instrucciones_carga;
	}	
	
	// Same 62/124 split as in imprimirOrden, but above 124 characters AUX takes 47 characters,
	// ENTREGA 47–108 and CARGA at most 109–170. A 200-character text loses its last 29 characters.
	if(aux.length()<=62){
		gestor.setVariablePorte(GestorEtiquetas.PORTE_INSTRUCCIONES_AUX, " ");
		gestor.setVariablePorte(GestorEtiquetas.PORTE_INSTRUCCIONES_ENTREGA,aux);
		gestor.setVariablePorte(GestorEtiquetas.PORTE_INSTRUCCIONES_CARGA, " ");
	}else if(aux.length()<=124){
		gestor.setVariablePorte(GestorEtiquetas.PORTE_INSTRUCCIONES_AUX, " ");
		gestor.setVariablePorte(GestorEtiquetas.PORTE_INSTRUCCIONES_ENTREGA,aux.substring(0,62));
		
		if(aux.length()>124){
			gestor.setVariablePorte(GestorEtiquetas.PORTE_INSTRUCCIONES_CARGA,aux.substring(62,124));
		}else{
			gestor.setVariablePorte(GestorEtiquetas.PORTE_INSTRUCCIONES_CARGA,aux.substring(62,aux.length()));
		}
	}else{
		gestor.setVariablePorte(GestorEtiquetas.PORTE_INSTRUCCIONES_AUX, aux.substring(0, 47));
		gestor.setVariablePorte(GestorEtiquetas.PORTE_INSTRUCCIONES_ENTREGA, aux.substring(47, 109));
		
		if(aux.length()>171){
			gestor.setVariablePorte(GestorEtiquetas.PORTE_INSTRUCCIONES_CARGA,aux.substring(109,171));
		}else{
			gestor.setVariablePorte(GestorEtiquetas.PORTE_INSTRUCCIONES_CARGA,aux.substring(109,aux.length()));
		}
	}
	
	aux = "";
	
	if(servicio.datosServicio.texto_libre_instrucciones_especiales!=null){
		aux += servicio.datosServicio.texto_libre_instrucciones_especiales;
	}	

	// Special instructions print on one line only, cut to the first 62 characters.
	if(aux.length()<=62){
		gestor.setVariablePorte(GestorEtiquetas.PORTE_INSTRUCCIONES_ESPECIALES, aux);
	}else{
		gestor.setVariablePorte(GestorEtiquetas.PORTE_INSTRUCCIONES_ESPECIALES, aux.substring(0, 62));
	}
	
	// MMPP
	
	gestor.setVariablePorte(GestorEtiquetas.PORTE_IMO, servicio.datosServicio.mmpp_imo);
	gestor.setVariablePorte(GestorEtiquetas.PORTE_IMDG, servicio.datosServicio.mmpp_imdg);
	gestor.setVariablePorte(GestorEtiquetas.PORTE_NUM_VERSION, servicio.datosServicio.mmpp_num_version);
	gestor.setVariablePorte(GestorEtiquetas.PORTE_NUM_ONU, servicio.datosServicio.mmpp_num_onu);
	gestor.setVariablePorte(GestorEtiquetas.PORTE_DESCRIPCION, servicio.datosServicio.mmpp_descripcion);	
	
	// EQUIPAMIENTO
	
	// matricula
	
	aux = servicio.cliente.get(servicio.clienteSeleccionado).getAtributo(Cliente.MATRICULA);
	// Client value first, with the same null/"null" fallback to service data as in imprimirOrden.
	if(aux==null || aux.equals("null")){
		gestor.setVariablePorte(GestorEtiquetas.PORTE_EQUIPAMIENTO_MATRICULA, servicio.datosServicio.equipamiento_matricula);
	}else{
		gestor.setVariablePorte(GestorEtiquetas.PORTE_EQUIPAMIENTO_MATRICULA, aux);
	}
	
	// referencia
	gestor.setVariablePorte(GestorEtiquetas.PORTE_EQUIPAMIENTO_REFERENCIA, servicio.datosServicio.equipamiento_referencia);
	// tipo equip
	gestor.setVariablePorte(GestorEtiquetas.PORTE_EQUIPAMIENTO_TIPO, servicio.datosServicio.equipamiento_tipo);
	// precintos
	
	aux = servicio.cliente.get(servicio.clienteSeleccionado).getAtributo(Cliente.PRECINTO);
	if(aux==null || aux.equals("null")){
		gestor.setVariablePorte(GestorEtiquetas.PORTE_EQUIPAMIENTO_PRECINTO, servicio.datosServicio.equipamiento_precinto);
	}else{
		gestor.setVariablePorte(GestorEtiquetas.PORTE_EQUIPAMIENTO_PRECINTO, aux);
	}
	
	// bultos
	gestor.setVariablePorte(GestorEtiquetas.PORTE_NUM_BULTOS, servicio.datosServicio.equipamiento_num_bultos);
	// peso
	gestor.setVariablePorte(GestorEtiquetas.PORTE_PESO_BRUTO, servicio.datosServicio.equipamiento_peso_bruto);
	
	// temperatura
	String aux1,aux2,aux3;
	aux1 = servicio.datosServicio.temperatura_min;
	if (aux1 == null || aux1.equals("null"))
		aux1 = " ";
	
	aux2 = servicio.datosServicio.temperatura_max;
	if (aux2 == null || aux2.equals("null"))
		aux2 = " ";
	
	aux3 = servicio.datosServicio.temperatura_unidadmedida;
	if (aux3 == null || aux3.equals("null"))
		aux3 = " ";
	
	gestor.setVariablePorte(GestorEtiquetas.PORTE_TEXTO_TEMPERATURA,"Temperatura de "+aux1+" a "+aux2+" "+aux3);
	
	
	//PALET
	
	// entrada
	gestor.setVariablePorte(GestorEtiquetas.PORTE_PIF_LLEGADA, servicio.cliente.get(servicio.clienteSeleccionado).getAtributo(Cliente.HORALLEGADA_PIF));
	// salida
	gestor.setVariablePorte(GestorEtiquetas.PORTE_PIF_SALIDA, servicio.cliente.get(servicio.clienteSeleccionado).getAtributo(Cliente.HORASALIDA_PIF));	
	
	// PRODUCTOS
	// producto 1
	gestor.setVariablePorte(GestorEtiquetas.PORTE_ADUANA_LLEGADA, servicio.cliente.get(servicio.clienteSeleccionado).getAtributo(Cliente.HORALLEGADA_ADUANA));
	// The arrival and departure times are passed straight from the client attributes, with no
	// fallback for null or "null".
	gestor.setVariablePorte(GestorEtiquetas.PORTE_ADUANA_SALIDA, servicio.cliente.get(servicio.clienteSeleccionado).getAtributo(Cliente.HORASALIDA_ADUANA));
	// producto 2
	gestor.setVariablePorte(GestorEtiquetas.PORTE_ESCANER_LLEGADA, servicio.cliente.get(servicio.clienteSeleccionado).getAtributo(Cliente.HORALLEGADA_ESCANER));
	gestor.setVariablePorte(GestorEtiquetas.PORTE_ESCANER_SALIDA, servicio.cliente.get(servicio.clienteSeleccionado).getAtributo(Cliente.HORASALIDA_ESCANER));
	// producto 3
	gestor.setVariablePorte(GestorEtiquetas.PORTE_OTROS_LLEGADA, servicio.cliente.get(servicio.clienteSeleccionado).getAtributo(Cliente.HORALLEGADA_OTROS));
	gestor.setVariablePorte(GestorEtiquetas.PORTE_OTROS_SALIDA, servicio.cliente.get(servicio.clienteSeleccionado).getAtributo(Cliente.HORASALIDA_OTROS));
	
	// PIE
	
	aux = servicio.cliente.get(servicio.clienteSeleccionado).getAtributo(Cliente.DNI);// dni
	// Footer DNI and name prefer the client's values and fall back to the driver's.
	if(aux==null || aux.equals("null")){
		gestor.setVariablePie(GestorEtiquetas.PIE_DNI, servicio.datosServicio.chofer_dni);
	}else{
		gestor.setVariablePie(GestorEtiquetas.PIE_DNI, aux);
	}	
	
	// firma
	Bitmap decodedFirma= null;
	byte[] firma = servicio.cliente.get(servicio.clienteSeleccionado).firma;
	
	// With no signature bytes, or bytes BitmapFactory cannot decode, decodedFirma stays null and
	// cadenaImagen returns only the graphic header with zero size.
	if(firma!=null){
		decodedFirma = BitmapFactory.decodeByteArray(firma, 0, firma.length);
	}
	
	gestor.setVariablePie(GestorEtiquetas.PIE_FIRMA, cadenaImagen(TIPO_PIE, decodedFirma));
	
	// nombre
	aux = servicio.cliente.get(servicio.clienteSeleccionado).getAtributo(Cliente.NOMBRE);
	if(aux==null || aux.equals("null")){
		gestor.setVariablePie(GestorEtiquetas.PIE_NOMBRE, servicio.datosServicio.chofer_nombre);
	}else{
		gestor.setVariablePie(GestorEtiquetas.PIE_NOMBRE, aux);
	}
	
}



/**
 * Sends one prepared label over the current connection, so a conectar must come first in the
 * calling sequence. preparaImpresion must return at least three bytes, because the write skips the
 * first three.
 */
private void imprimir(GestorEtiquetas gestor,int codigoEtiqueta){
	
	try {
		
		System.out.println(gestor.preparaFichero(codigoEtiqueta));
		
		byte[] array = gestor.preparaImpresion(codigoEtiqueta);
		
		// los tres primeros bytes no se envian a la impresora
		conexionImpresiora.write(array,3,array.length-3);		
		
	} catch (ZebraPrinterConnectionException e) {
		e.printStackTrace();
		
		// A failed write closes the dialog but leaves the connection to desconectar.
		if(dialogo!=null)
			dialogo.dismiss();
		
		
	}
}



/**
 * Opens a new connection for each label cycle and shows the sending dialog while it is in use.
 */
private void conectar(){
	
	 // The progress dialog is shown from its own Looper thread, so it can appear while this thread
	 // blocks in open().
	 dialogo = Utils.mostrarEnviando(actividad);

	
	// The target address is read from Global on every call, so a changed address takes effect on
	// the next cycle.
	conexionImpresiora = new BluetoothPrinterConnection(Global.direccionMAC);
	
	try {
		conexionImpresiora.open();
		
	} catch (ZebraPrinterConnectionException e) {
		e.printStackTrace();
		
		// On a failed open the dialog closes, but conexionImpresiora still refers to the unopened
		// connection.
		if(dialogo!=null)
			dialogo.dismiss();
		
	}
	
	
}

/**
 * Tolerates being called without a prior conectar: the null check covers the connection, and the
 * dialog check covers the dialog.
 */
private void desconectar(){
	
	
	try {
		if(conexionImpresiora != null)
			conexionImpresiora.close();
	} catch (ZebraPrinterConnectionException e) {
		e.printStackTrace();
	}
	
	if(dialogo!=null)
		dialogo.dismiss();
}

private void CheckBlueToothState(){
    
    // An enabled adapter sets bluetoothconectado at once. A disabled one starts the system prompt
    // and leaves the flag unchanged until onActivityResult runs the check again.
    if (bluetoothAdapador != null && !bluetoothAdapador.isEnabled()) {
        //Prompt to turn on Bluetooth
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        actividad.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    } else {
        bluetoothconectado = true;
    }
}


/**
 * Builds a one-line text graphic: "EG" followed by the byte width, height, x and y, then one hex
 * digit per pixel row by row. A null image returns only that header with width and height 0.
 */
private String cadenaImagen(int tipo, Bitmap imagen) {
	
	int anchoBitmap = 0;
	int altoBitmap = 0;
	
	int posX = 0;
	int posY = 0;
	
	int ancho = 0;
	int alto = 0;
	
	if(tipo == TIPO_CABECERA){
		anchoBitmap = 80;
		altoBitmap = 100;
		
		posX = 58;
		posY = 13;
		
	}else if(tipo == TIPO_PIE){
		anchoBitmap = 100;
		altoBitmap = 110;
		
		posX = 430;
		posY = 50;					
	}	

	// Default line for a missing image, with ancho and alto still 0.
	String lineaBitmap = "EG "+ancho+" "+alto+" "+posX+" "+posY+" ";
	
	if(imagen != null){
		// The image is scaled to a fixed box whatever its aspect ratio: 80×100 for the header,
		// 100×110 for the footer.
		Bitmap bitmap = Bitmap.createScaledBitmap(imagen, anchoBitmap, altoBitmap, false);		
		
		int anchoPixeles = bitmap.getWidth();		
		// Two pixels per byte, so width 100 gives 50 and width 80 gives 40. For the footer the
		// result is "EG 50 110 430 50 " followed by 110 rows of 100 hex digits.
		ancho = bitmap.getWidth() / 2;		
		boolean impar = false;
		
		// For an odd byte count, ancho is raised by one and each row gets one extra "0" after its
		// pixels.
		if(ancho % 2 == 1){
			impar = true;
			ancho++;			
		}
		alto = bitmap.getHeight();	
		
		lineaBitmap = "EG "+ancho+" "+alto+" "+posX+" "+posY+" ";
		
		int grisClaro =   Color.argb(255, 160, 160, 160);
		int gris =   Color.argb(255, 80, 80, 80);
		
		for(int j = 0;j<alto;j++){
			for(int i = 0;i<anchoPixeles;i++){
				int color = bitmap.getPixel(i, j);
				
				// Compares packed ARGB ints. Opaque pixels are negative, and for greys a darker
				// pixel is the smaller number, giving F for darker than (80,80,80), 7 for darker
				// than (160,160,160), 3 below 0xFFCCCCCC, and 0 otherwise. A fully transparent
				// pixel is non-negative and gives 0.
				if(color < gris)
					lineaBitmap += "F";
				else if(color < grisClaro)
					lineaBitmap += "7";
				else if(color < 0xFFCCCCCC)
					lineaBitmap += "3";	
				else
					lineaBitmap += "0";
			}
			if(impar)
				lineaBitmap += "0";
		}				
	}
	return lineaBitmap;
}

/**
 * Loads the stored logo and sets the header's logo graphic and title. Both fill methods call it
 * first, so the title of the last fill is the one printed.
 */
private void imprimirCabecera(String titulo,GestorEtiquetas gestor){
	
	// Reads logo.png from the app's private "Portic" directory.
	File ficheroLogo = new File(actividad.getBaseContext().getDir("Portic", Context.MODE_PRIVATE), "logo.png");
	Bitmap logo= null;
	
	
	FileInputStream is;
	try {
		is = new FileInputStream(ficheroLogo);
		
		// A missing file throws before this check and is swallowed; an empty file skips decoding.
		// In both cases logo stays null and the header gets a zero-size graphic.
		if(is != null && is.available() > 0){
		
			logo = BitmapFactory.decodeStream(is);
		}	
		is.close();
	} catch (Exception e) {
		
	}
		
	gestor.setVariableCabecera(GestorEtiquetas.CABECERA_LOGO, cadenaImagen(TIPO_CABECERA,logo));
	gestor.setVariableCabecera(GestorEtiquetas.CABECERA_TITULO,titulo);
	
	
}


}
