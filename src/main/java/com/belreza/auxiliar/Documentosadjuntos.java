/*
 * Lists the attached documents of the selected service and prints a tapped JPEG attachment on the
 * Bluetooth Zebra printer at Global.direccionMAC. inicio builds the list from
 * servicioSeleccionado.documentos and installs a click handler. Each print asks for Bluetooth if
 * it is off, decodes the Base64 content, scales it to print width, connects through conectar,
 * sends a command line and the image, then closes through desconectar. The impresora,
 * conexionImpresiora and dialogo fields carry one print's state between those calls. pulso reacts
 * to shared Global flags to go back home or to switch the header image.
 */
package com.belreza.auxiliar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belreza.controlador.AdaptadorAdjuntos;
import com.belreza.datas.DocumentosAdjuntos;
import com.belreza.famtec.android.kernel.ControladorPantalla;
import com.belreza.portic.R;
import com.zebra.android.comm.BluetoothPrinterConnection;
import com.zebra.android.comm.ZebraPrinterConnectionException;
import com.zebra.android.printer.ZebraPrinter;
import com.zebra.android.printer.ZebraPrinterFactory;
import com.zebra.android.printer.ZebraPrinterLanguageUnknownException;

import java.util.ArrayList;
import java.util.HashMap;

public class Documentosadjuntos extends ControladorPantalla {
	private static final int REQUEST_ENABLE_BT = 1;
	private Global _global;
	private Activity _actividad;
	private BluetoothAdapter bluetoothAdapador;
	private ZebraPrinter impresora;
	private BluetoothPrinterConnection conexionImpresiora;
	private HashMap<String, View> mapaElementos;
	private ListView _lista;
	private AdaptadorAdjuntos adaptador;
	private ProgressDialog dialogo;
	private ImageView cabecera;
	private TextView orden;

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
		this._global = Global.getInstance();
		_actividad = getActividad();
		bluetoothAdapador = BluetoothAdapter.getDefaultAdapter();
		mapaElementos = getMapaElementos();
		this.orden = (TextView) mapaElementos.get("orden");

		this._lista = (ListView) mapaElementos.get("lista");
		this.cabecera =(ImageView)mapaElementos.get("cabecera");

		if(_global.servicioActualEncurso != null){
			this.orden.setText(_global.servicioActualEncurso.datosServicio.num_orden_transporte);
		}

		ArrayList<DocumentosAdjuntos> datos = new ArrayList<DocumentosAdjuntos>();
		// A service with no document list gives an empty list; servicioSeleccionado itself has to
		// be set by the time this screen starts.
		if (_global.servicioSeleccionado.documentos != null) {
			datos.addAll(this._global.servicioSeleccionado.documentos);
		}
		this.adaptador = new AdaptadorAdjuntos(_actividad, datos);
		this._lista.setAdapter(this.adaptador);
		_lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> padre, View vista, int posicion,
					long id) {

				DocumentosAdjuntos ad = (DocumentosAdjuntos) adaptador.getItem(posicion);
				// Only items whose tipo_fichero is exactly "jpg" are printed; taps on any other
				// type do nothing.
				if (ad.tipo_fichero.equals("jpg")) {
					CheckBlueToothState();
					Bitmap imagen = Utils.decodeBase64(ad.contenido);
					final int ancho = imagen.getWidth();
					final int alto = imagen.getHeight();
					// Ancho de impresión en puntos; el alto mantiene la proporción
					final int ANCHO = 820;
					// Multiplying before dividing keeps the integer result close: a 1640 by 1230
					// image becomes 820 by 615.
					int ALTO = alto * ANCHO / ancho;
					Bitmap scaled = Bitmap.createScaledBitmap(imagen, ANCHO, ALTO, false);
					conectar();
					if (impresora != null) {
						try {
							// This command text goes out raw on the connection before the image is
							// sent through the printer's graphics utility.
							String control="! U1 JOURNAL\r\n! U1 SETFF 50 2\r\n";
							conexionImpresiora.write(control.getBytes());
							impresora.getGraphicsUtil().printImage(scaled,
									0, 0, -1,-1, false);
						} catch (ZebraPrinterConnectionException e) {
							if (dialogo != null)
								dialogo.dismiss();
							e.printStackTrace();
						}
					}
					// The connection is closed and the dialog dismissed even when no printer was
					// obtained; only the decoded original bitmap is recycled here.
					desconectar();
					imagen.recycle();
				}

			}
		});

	}

	private void conectar() {
		dialogo = Utils.mostrarEnviando(_actividad);
		// A printer from an earlier connection is not used on this one.
		impresora = null;
		conexionImpresiora = new BluetoothPrinterConnection(Global.direccionMAC);
		try {
			conexionImpresiora.open();
		} catch (ZebraPrinterConnectionException e) {
			e.printStackTrace();
		}
		// A failed open is only logged; the isConnected check then leaves impresora null, and the
		// click handler skips printing.
		if (conexionImpresiora.isConnected()) {
			try {
				impresora = ZebraPrinterFactory
						.getInstance(conexionImpresiora);
			} catch (ZebraPrinterConnectionException e) {

				e.printStackTrace();
				if (dialogo != null)
					dialogo.dismiss();
			} catch (ZebraPrinterLanguageUnknownException e) {

				e.printStackTrace();
				if (dialogo != null)
					dialogo.dismiss();
			}
		}
	}

	public void desconectar() {
		try {
			if (conexionImpresiora != null)
				conexionImpresiora.close();
		} catch (ZebraPrinterConnectionException e) {
			e.printStackTrace();
		}
		if (dialogo != null)
			dialogo.dismiss();
	}

	@Override
	public boolean operar(int tipo, String idElemento) {
		if(idElemento.equals("back")){
			crearNuevaActividad("detalle", 0);
		}
		// Returns false for every element, back included.
		return false;
	}

	private void CheckBlueToothState() {

		if (this.bluetoothAdapador != null
				&& !this.bluetoothAdapador.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			_actividad.startActivityForResult(enableBtIntent,
					REQUEST_ENABLE_BT);
		}
	}

	/**
	 * The result of the enable-Bluetooth request is ignored; the tap that triggered it has already
	 * gone on without waiting.
	 */
	@Override
	public void onActivityResult(int codigoPeticion, int codigoResultado, Intent datos) {

	}


	@Override
	public void pulso() {
		// refreshList is cleared on the pulse that sees it; a set retornoInicio is cleared at the
		// same time and opens the inicio screen.
		if(Global.refreshList){
			Global.refreshList=false;

			if(Global.retornoInicio){
				Global.retornoInicio=false;
				crearNuevaActividad("inicio", 0);
			}

		}
		// logoChanged is not cleared here, so while it stays set every pulse re-applies the header
		// that matches serverAvailable.
		if(Global.logoChanged){
			if(Global.serverAvailable){
				cabecera.setImageDrawable(_actividad.getResources().getDrawable(R.drawable.head_on));
			}else{
				cabecera.setImageDrawable(_actividad.getResources().getDrawable(R.drawable.head_off));
			}
		}
	}
}
