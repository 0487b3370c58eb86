/*
 * Settings screen that lists five editable entries: the service refresh interval in seconds, the
 * Bluetooth device, the service URL, the location mode and a clear-data action. inicio builds
 * these entries from Global state and the paired Bluetooth devices, and a click listener opens a
 * picker or dialog for each entry. Some choices are written straight into Global and into the text
 * the entry shows. The location mode is applied and saved to shared preferences at once, while the
 * interval, Bluetooth address and URL are applied and written with Utils.writeSettings only when
 * operar handles the back arrow; pulso swaps the header image by server availability.
 */
package com.belreza.auxiliar;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.belreza.controlador.AdaptadorParametros;
import com.belreza.datas.EntradaParametros;
import com.belreza.famtec.android.kernel.ControladorPantalla;
import com.belreza.portic.R;
import com.belreza.ws.ConexionServicios;
import com.belreza.ws.TareaListado;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;

public class Parametrosaplicacion extends ControladorPantalla {
	private ListView lista;
	private ImageView cabecera;

	private Activity actividad;
	private Global global;
	private AdaptadorParametros adaptador;

	/**
	 * Filled by cargarDispositivosBT as parallel arrays: index i of nombresBlue and
	 * direccionesBlue describes the same paired device, so the picker's which indexes both.
	 */
	private String nombresBlue[];
	private String direccionesBlue[];
	/**
	 * Name of the paired device whose address equals Global.direccionMAC; stays null when no
	 * paired device matches.
	 */
	private String nombreBlue;

	private HashMap<String, View> mapaElementos;
	private String modosGPS[];

	// Valores numericos de entradas:
	private final int REFRESCO = 0;
	/**
	 * These ids double as list positions because inicio adds the entries in this order, and the
	 * code below relies on that in two places: adaptador.getItem(BLUE) and getItem(GPS) in the
	 * pickers, and the switch on the index in operar.
	 */
	private final int BLUE = 1;
	private final int URL = 2;
	private final int GPS = 3;
	private final int BORRARDATOS = 4;

	@Override
	public void destructor() {
		adaptador = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void inicio() {
		Log.d("Parametros", "inicio");

		periodo = 5000;
		mapaElementos = this.getMapaElementos();
		lista = (ListView) mapaElementos.get("lista");
		cabecera = (ImageView) mapaElementos.get("cabecera");
		actividad = this.getActividad();
		global = Global.getInstance();

		// Order matters: picker index 0 maps to mode "gps", 1 to "network" and 2 to the empty mode
		// (no location), both in the lookup below and in the GPS picker.
		modosGPS = new String[] {
				actividad.getResources().getString(R.string.GPS_GPS),
				actividad.getResources().getString(R.string.GPS_Datos),
				actividad.getResources().getString(R.string.GPS_NoLocaliza) };

		ArrayList<EntradaParametros> entradas = new ArrayList<EntradaParametros>();

		// Must run before the Bluetooth entry is built, since it sets nombreBlue; with no matching
		// device that entry shows null content.
		cargarDispositivosBT();

		// The interval is kept in milliseconds but shown in seconds, e.g. 30000 shows as "30";
		// integer division drops any remainder.
		int tiempo = Global.INTERVALOSERVICIO / 1000;
		EntradaParametros e = new EntradaParametros(REFRESCO,
				R.string.menu_tiempoServicios, "" + tiempo);
		entradas.add(e);

		EntradaParametros e1 = new EntradaParametros(BLUE, R.string.menu_Blue,
				nombreBlue);
		entradas.add(e1);

		EntradaParametros e2 = new EntradaParametros(URL, R.string.menu_URL,
				ConexionServicios.URL);
		entradas.add(e2);

		String modo = "";

		// Any stored mode other than "", "gps" or "network" leaves modo as an empty string.
		if (global.modoLocalizacion.equals(""))
			modo = modosGPS[2];
		else if (global.modoLocalizacion.equals("gps"))
			modo = modosGPS[0];
		else if (global.modoLocalizacion.equals("network"))
			modo = modosGPS[1];

		EntradaParametros e3 = new EntradaParametros(GPS, R.string.menu_GPS,
				modo);
		entradas.add(e3);

		EntradaParametros e4 = new EntradaParametros(BORRARDATOS,
				R.string.menu_BorrarDatos, actividad.getResources().getString(
						R.string.submenu_BorrarDatos));
		entradas.add(e4);

		adaptador = new AdaptadorParametros(actividad, entradas);
		lista.setAdapter(adaptador);
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> padre, View vista, int position,
					long id) {
				EntradaParametros e = (EntradaParametros) adaptador
						.getItem(position);

				// idLocal equals the position here, so the switch could equally use position.
				final int opcion = e.idLocal;
				Log.d("Parametros", "Pulsada opcion:" + opcion);

				switch (opcion) {
				case BLUE:
					AlertDialog.Builder builder = new AlertDialog.Builder(
							actividad);
					// With no paired devices a notice with an OK button is shown instead of an
					// empty picker.
					if (nombresBlue.length > 0) {
						builder.setItems(
								nombresBlue,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										String nuevoValor = nombresBlue[which];
										// The address is set at once; on leaving, operar saves it
										// if the device is still paired.
										Global.direccionMAC = direccionesBlue[which];
										EntradaParametros e = (EntradaParametros) adaptador
												.getItem(BLUE);
										e.contenido = nuevoValor;
										adaptador.notifyDataSetChanged();
									}
								});
					} else {
						builder.setTitle(R.string.atencion);
						builder.setMessage(R.string.no_Blue);
						builder.setPositiveButton(
								actividad.getString(R.string.aceptar), null);
					}

					AlertDialog alertBlue = builder.create();
					alertBlue.show();
					break;

				case GPS:
					AlertDialog.Builder builder2 = new AlertDialog.Builder(
							actividad);
					// which is the index into modosGPS. Options 0 and 1 register the shared
					// listener for that provider with a 5000 ms minimum time and a 10 m minimum
					// distance, and option 2 unregisters it.
					builder2.setItems(modosGPS,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										global.modoLocalizacion = "gps";
										global.manager.requestLocationUpdates(
												global.modoLocalizacion, 5000,
												10, global.locationListener);
										break;
									case 1:
										global.modoLocalizacion = "network";
										global.manager.requestLocationUpdates(
												global.modoLocalizacion, 5000,
												10, global.locationListener);
										break;
									case 2:
										global.manager
												.removeUpdates(global.locationListener);
										global.modoLocalizacion = "";
										break;
									default:
										break;
									}
									
									// Guardamos en copia de seguridad
									SharedPreferences.Editor editor = actividad
											.getSharedPreferences("preferencias", Context.MODE_PRIVATE).edit();
									// The mode is written under key "gps" in "preferencias";
									// commit writes it before the row text is updated.
									editor.putString("gps",
											global.modoLocalizacion);
									editor.commit();

									// The row shows the chosen label, e.g. which 2 shows the
									// no-location text.
									String modo = modosGPS[which];
									EntradaParametros e = (EntradaParametros) adaptador
											.getItem(GPS);
									e.contenido = modo;
									adaptador.notifyDataSetChanged();
									dialog.dismiss();
								}
							});
					AlertDialog alertGPS = builder2.create();
					alertGPS.show();
					break;

				case URL:
					// URL and refresh interval are edited through DialogoAjustes with the shared
					// adapter; operar later reads their entries' contenido.
					DialogoAjustes dialog = new DialogoAjustes(actividad, URL,
							adaptador);
					dialog.show();
					break;

				case REFRESCO:
					DialogoAjustes dialog2 = new DialogoAjustes(actividad,
							REFRESCO, adaptador);
					dialog2.show();
					break;

				case BORRARDATOS:
					AlertDialog.Builder builder3 = new AlertDialog.Builder(
							actividad);
					builder3.setTitle(R.string.atencion);
					builder3.setMessage(R.string.aviso_BorrarDatos);
					builder3.setNegativeButton(
							actividad.getString(R.string.No), null);
					builder3.setPositiveButton(
							actividad.getString(R.string.Si),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int id) {

									// Confirming deletes the stored "servicios.dat" list and
									// clears the in-memory list and the current and selected
									// service; Servicios.inicio then sees a null list and calls
									// Utils.reseteaServicios.
									Utils.deleteServicesList(actividad,
											"servicios.dat");

									global.servicios = null;
									global.servicioActualEncurso = null;
									global.servicioSeleccionado = null;
								}
							});
					AlertDialog alertBorrar = builder3.create();
					alertBorrar.show();
					break;
				}
			}
		});

	}

	@Override
	public void onCreate() {
	}

	/**
	 * Only "back" and "botonFlecha" are handled; every id returns true.
	 */
	@Override
	public boolean operar(int tipo, String idElemento) {
		// La operacion de este tipo solo es lanzada cuando pulsamos la flecha
		if (idElemento.equals("back") || idElemento.equals("botonFlecha")) {
			// Guardamos el conjunto de datos y pasamos por el intermedio

			ArrayList<String> datosaguardar = new ArrayList<String>();

			// Walks entries by position; GPS and BORRARDATOS have no case, so datosaguardar ends
			// up holding the interval in seconds, the Bluetooth address and the URL, in that
			// order.
			for (int i = 0; i < adaptador.getCount(); i++) {
				EntradaParametros parametro = (EntradaParametros) adaptador
						.getItem(i);
				switch (i) {
				case REFRESCO:
					// E.g. "45" becomes 45000 ms. Text that is not a whole number throws
					// NumberFormatException here, before the timer is touched or anything is
					// saved.
					Global.INTERVALOSERVICIO = Integer
							.parseInt(parametro.contenido) * 1000;
					// A cancelled Timer cannot schedule again, so a new one runs TareaListado at
					// once (delay 0) and then every interval.
					Global.timer.cancel();
					Global.timer = new Timer();
					Global.timer.schedule(new TareaListado(actividad), 0,
							Global.INTERVALOSERVICIO);
					datosaguardar.add(parametro.contenido);
					break;
				case BLUE:
					String dir = "";
					boolean salir = false;
					// The address chosen in the picker (or loaded at start) is kept only if that
					// device is still paired; otherwise an empty address is saved.
					for (int j = 0; j < nombresBlue.length && !salir; j++) {
						if (direccionesBlue[j].equals(Global.direccionMAC)) {
							dir = direccionesBlue[j];
							salir = true;
						}
					}
					Global.direccionMAC = dir;
					datosaguardar.add(dir);
					break;
				case URL:
					ConexionServicios.URL = parametro.contenido;
					datosaguardar.add(parametro.contenido);
					break;
				}
			}

			// Settings are written first, then the screen returns to "inicio".
			Utils.writeSettings(actividad, datosaguardar);

			crearNuevaActividad("inicio", 0);
			return true;
		}

		return true;
	}

	@Override
	public void pulso() {
		// The header shows head_on when the server is available and head_off otherwise, and is
		// refreshed only while global.logoChanged is set.
		if (global.logoChanged) {
			if (global.serverAvailable)
				cabecera.setImageDrawable(actividad.getResources().getDrawable(
						R.drawable.head_on));
			else
				cabecera.setImageDrawable(actividad.getResources().getDrawable(
						R.drawable.head_off));

		}

	}

	/**
	 * Rebuilds nombresBlue, direccionesBlue and nombreBlue from the adapter's bonded devices.
	 */
	public void cargarDispositivosBT() {
		BluetoothAdapter mBluetoothAdapter;
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Without Bluetooth hardware there is no adapter and so no paired devices.
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter != null ? mBluetoothAdapter
				.getBondedDevices() : new HashSet<BluetoothDevice>();
		// Both arrays are sized to the bonded-device count, so with no adapter they are empty and
		// the picker shows its notice.
		nombresBlue = new String[pairedDevices.size()];
		direccionesBlue = new String[pairedDevices.size()];

		// If there are paired devices
		int i = 0;
		if (pairedDevices.size() > 0) {
			// Loop through paired devices
			for (BluetoothDevice device : pairedDevices) {
				// Store the name and address; remember the name of the
				// currently configured device
				nombresBlue[i] = device.getName();
				direccionesBlue[i] = device.getAddress();
				// equals on a real address is false when Global.direccionMAC is null, so
				// nombreBlue is then left unchanged.
				if(direccionesBlue[i].equals(Global.direccionMAC))	
					nombreBlue = nombresBlue[i];

					
				i++;
			}
		}
	}

	@Override
	public void onResume() {
	}

}
