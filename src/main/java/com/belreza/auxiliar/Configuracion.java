/*
 * Configuration test screen. On start it calls the connection-test web service with the device
 * IMEI. It then shows the IMEI, the vehicle plate and the test text, the transport order of any
 * service in progress, and the logo stored in the app-private Portic directory. operar handles
 * three buttons: back returns to inicio, imprimir prints a configuration label on the Bluetooth
 * Zebra printer, and descargar fetches the logo, shows it and stores it for later starts. The
 * plate and test text kept by inicio are the ones printed. conectar, imprimir and desconectar run
 * in that order over the shared connection and progress-dialog fields.
 */
package com.belreza.auxiliar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belreza.controlador.GestorErrores;
import com.belreza.controlador.GestorEtiquetas;
import com.belreza.famtec.android.kernel.ControladorPantalla;
import com.belreza.portic.R;
import com.belreza.ws.ConexionServicios;
import com.belreza.ws.ResConTest;
import com.belreza.ws.ResDoc;
import com.belreza.ws.WebServices;
import com.zebra.android.comm.BluetoothPrinterConnection;
import com.zebra.android.comm.ZebraPrinterConnectionException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;

public class Configuracion extends ControladorPantalla {
	private static final int REQUEST_ENABLE_BT = 1;
	private BluetoothAdapter bluetoothAdapador; 
	private ImageView cabecera;
	private Activity actividad;
	private GestorErrores gestorErrores;
	private TextView matricula, orden, imei, test;
	/**
	 * Filled from the connection test in inicio and reused on the printed label; they stay null
	 * when the test fails, so string concatenation then prints "null".
	 */
	private String sMatricula, sTest;
	private ResConTest rescontest;
	private Global global;
	private HashMap<String, View> mapaElementos;
	private ImageView image;
	private ResDoc resdoc;

	private BluetoothPrinterConnection conexionImpresiora;
	private ProgressDialog dialogo;
	
	@Override
	public void onCreate() {
		
	}
	@Override
	public void onResume() {
		
	}
	@Override
	public void destructor() {
		
	}
	@Override
	public void inicio() {
		periodo = 5000;
		mapaElementos = getMapaElementos();
		
		imei = (TextView)mapaElementos.get("imei");
		matricula = (TextView)mapaElementos.get("matricula");
		test = (TextView)mapaElementos.get("test");
		orden = (TextView)mapaElementos.get("orden");
		image = (ImageView)mapaElementos.get("imagen_logo");
		cabecera =(ImageView)mapaElementos.get("cabecera");
		gestorErrores = GestorErrores.getInstance();
		bluetoothAdapador = BluetoothAdapter.getDefaultAdapter();
		actividad = getActividad();
		global= Global.getInstance();
		// The order number is written only when a service is in progress; otherwise the field is
		// left unchanged.
		if(global.servicioActualEncurso != null){
			orden.setText(global.servicioActualEncurso.datosServicio.num_orden_transporte);
		}
		String consulta = WebServices.msgPruebaConexion(global.IMEI);
		// The call's success is read from the shared GestorErrores rather than from the returned
		// object, so the error check has to come straight after it.
		rescontest = new ConexionServicios(actividad,consulta,true).getResConTest("MsgPruebaConexion");
		if(!gestorErrores.hayError()){
			String texto = actividad.getResources().getString(R.string.IMEI) + " " + global.IMEI;
			imei.setText(texto);
			
			texto = actividad.getResources().getString(R.string.matricula) + rescontest.matricula;
			this.sMatricula = rescontest.matricula;
			matricula.setText(texto);
			
			texto = actividad.getResources().getString(R.string.test) + rescontest.texto;	
			this.sTest = rescontest.texto;
			test.setText(texto);
			
			
		}else{
			// The error is cleared so that later calls on this screen do not see it, and the test
			// line shows the not-satisfactory text instead.
			gestorErrores.reset();
			String texto = actividad.getResources().getString(R.string.test) + actividad.getResources().getString(R.string.nosatisfactorio);
			test.setText(texto);
		}
		
		try{
			// A missing or unreadable logo.png throws and is only logged, leaving the image view
			// as it was.
			File fichero=new File(actividad.getBaseContext().getDir("Portic", Context.MODE_PRIVATE),"logo.png");
			FileInputStream os = new FileInputStream(fichero.getAbsolutePath());
			if(os!=null && os.available()>0){
				Bitmap bitmap=BitmapFactory.decodeStream(os);
				image.setImageBitmap(bitmap);
			}
			os.close();
		}catch (Exception e){
			e.printStackTrace();
		}
		
		gestorErrores.reset();
		
	}

	@Override
	public void onActivityResult(int codigoPeticion, int codigoResultado, Intent datos){
		// Coming back from the enable-Bluetooth request checks the adapter again, which asks once
		// more if Bluetooth is still off.
		if (codigoPeticion== REQUEST_ENABLE_BT){
			CheckBlueToothState();
		}
	}
	
	@Override
	public boolean operar(int tipo, String idElemento) {
		
		if(idElemento.equals("back")){
			crearNuevaActividad("inicio", 0);
		}else if (idElemento.equals("imprimir")){
			// The enable request is only started, not awaited, so conectar runs right after it
			// whatever the adapter state is.
			CheckBlueToothState();
			conectar();
			GestorEtiquetas gestor = new GestorEtiquetas(actividad.getResources());
			gestor.setVariableConfig(GestorEtiquetas.CONFIG_TITULO,"Prueba Configuraci"+ "\u00f3" + "n");
			gestor.setVariableConfig(GestorEtiquetas.CONFIG_IMEI,"IMEI: " + global.IMEI);
			gestor.setVariableConfig(GestorEtiquetas.CONFIG_LOGO,".");
			gestor.setVariableConfig(GestorEtiquetas.CONFIG_TEST,"TEST: " + this.sTest);
			gestor.setVariableConfig(GestorEtiquetas.CONFIG_MATRICULA,"MATRICULA: " +this.sMatricula);
			imprimir(gestor.preparaImpresion(GestorEtiquetas.ETIQ_CONFIG));
			desconectar();
		}else if (idElemento.equals("descargar")){
			String consulta = WebServices.recuperaLogo(global.IMEI);
			this.resdoc = new ConexionServicios(actividad,consulta,true).getResDoc("RecuperarLogoResponse");
			// On a failed download the error is reported and the placeholder no_logo drawable is
			// shown; nothing is written to disk.
			if(gestorErrores.hayError()){
				GestorErrores.getInstance().imprimirError(this);
				image.setImageDrawable(actividad.getResources().getDrawable(R.drawable.no_logo));
			}else{
				Bitmap bitmap = Utils.decodeBase64(this.resdoc.contenido);
				image.setImageBitmap(bitmap);
				try{
					File fichero = new File(actividad.getBaseContext().getDir("Portic", Context.MODE_PRIVATE),"logo.png");
					FileOutputStream out = new FileOutputStream(fichero.getAbsolutePath());
					// The downloaded bitmap is written JPEG-compressed at quality 90 under the
					// name logo.png, which inicio decodes on the next start.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.close();
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
		// Every element, known or not, reports true.
		return true;
	}
	
	private void CheckBlueToothState(){
		if (bluetoothAdapador != null && !bluetoothAdapador.isEnabled()){
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			actividad.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}
	}	
	/**
	 * The first three bytes of the prepared label are not sent; a failed write also closes the
	 * progress dialog.
	 */
	private void imprimir(byte[] datos){
		try {
			conexionImpresiora.write(datos,3,datos.length-3);
		} catch (ZebraPrinterConnectionException e) {
			e.printStackTrace();
			if(dialogo!=null)
				dialogo.dismiss();
		}
	}
	private void conectar(){
		// The progress dialog runs on its own thread with its own Looper, so the dialog does not
		// hold up open() on the calling thread.
		dialogo = Utils.mostrarEnviando(actividad);
		// If open fails, only the dialog is closed; the connection object stays assigned, so
		// imprimir and desconectar still run against it.
		conexionImpresiora = new BluetoothPrinterConnection(Global.direccionMAC);
		try {
			conexionImpresiora.open();
		} catch (ZebraPrinterConnectionException e) {
			if(dialogo!=null)
				dialogo.dismiss();
			e.printStackTrace();
		}	
	}
	private void desconectar(){
		try {
			if(conexionImpresiora!=null)
				conexionImpresiora.close();
		} catch (ZebraPrinterConnectionException e) {
			e.printStackTrace();
		}
		if(dialogo!=null)
			dialogo.dismiss();
	}
	
	@Override
	public void pulso() {
		// While logoChanged is set, each pulse shows head_on or head_off according to
		// serverAvailable.
		if(Global.logoChanged){
			if(Global.serverAvailable){
				cabecera.setImageDrawable(actividad.getResources().getDrawable(R.drawable.head_on));
			}else{
				cabecera.setImageDrawable(actividad.getResources().getDrawable(R.drawable.head_off));
			}
		}
		
	}
}
