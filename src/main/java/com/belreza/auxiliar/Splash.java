/*
 * Runs the startup screen. It loads the app version, `settings.dat` and `servicios.dat` into
 * `Global` and reads the device IMEI. When the "nobel" preference is true (the default), it saves
 * the current settings, sends a connection test and routes by the returned matricula. An
 * unregistered device goes to "Identificacion", a registered one to `init`, and a failed
 * connection ends in a dialog that exits. `init` installs a location listener that fills
 * `Global.datosGPS` and requests updates or prompts to enable the provider. It then starts the
 * periodic `TareaListado` timer from a background thread. `pulso` opens "inicio" once services are
 * loaded, `respuesta` is set and the flags in `Global` allow it.
 */
package com.belreza.auxiliar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.ProgressBar;

import com.belreza.controlador.GestorErrores;
import com.belreza.datas.Servicio;
import com.belreza.famtec.android.kernel.ControladorPantalla;
import com.belreza.portic.R;
import com.belreza.ws.ConexionServicios;
import com.belreza.ws.ResConTest;
import com.belreza.ws.TareaListado;
import com.belreza.ws.WebServices;

import java.util.ArrayList;
import java.util.Timer;

public class Splash extends ControladorPantalla {

	private Global global;
	private Activity actividad;

	/**
	 * Set once location setup is settled: updates requested, no provider configured, the "No"
	 * answer, or any activity result. `pulso` waits for it before leaving this screen.
	 */
	private boolean respuesta;

	@Override
	public void inicio() {
		this.periodo = 5000;
		global = Global.getInstance();
		this.actividad = this.getActividad();
		GestorErrores.getInstance().setRecursos(actividad.getResources());

		this.respuesta = false;
		// Runs first so that `INTERVALOSERVICIO` and `ConexionServicios.URL` hold the saved values
		// before they are written back below and used for the connection test.
		cargarConfiguracion();
		ProgressBar progressbar = new ProgressBar(actividad);

		AniadirElementoPantalla(progressbar, 425, 425);

		TelephonyManager telephonyManager = (TelephonyManager) actividad
				.getSystemService(Context.TELEPHONY_SERVICE);

		global.IMEI = telephonyManager.getDeviceId();
		Global.setEntorno(1);

		// When "nobel" is false, the server check and the settings rewrite are skipped and
		// location setup starts at once.
		boolean aux = actividad.getSharedPreferences("preferencias", 0)
				.getBoolean("nobel", true);

		if (!aux) {

			Global.setEntornoHockey(1);
			init();

		} else {

			Global.setEntornoHockey(0);

			ArrayList<String> datos = new ArrayList<String>();
			datos.add(String.valueOf(Global.INTERVALOSERVICIO / 1000));
			datos.add("");
			datos.add(ConexionServicios.URL);
			// The settings file is rewritten from memory with an empty second entry. Example: a
			// file holding "30", a MAC and a URL loads `INTERVALOSERVICIO` = 30000 and is saved
			// back as "30", "" and the same URL; `Global.direccionMAC` keeps the loaded value only
			// in memory.
			Utils.writeSettings(actividad, datos);

			String consulta = WebServices.msgPruebaConexion(global.IMEI);
			System.out.println("ENVIO: "+consulta);
			ResConTest rescontest = (ResConTest) new ConexionServicios(
					actividad, consulta, false).getResConTest("MsgPruebaConexion");

			// A null result means the test could not be completed and leads to the exit dialog
			// below.
			if (rescontest != null){

				// A matricula of "0" means the IMEI is not registered. The "email" preference then
				// chooses between going straight to "Identificacion" (false) and asking first
				// (true).
				String mat = rescontest.matricula;
				aux = actividad.getSharedPreferences("preferencias", 0)
						.getBoolean("email", false);

				// Verificamos si el IMEI está inscrito en la base de datos:

				if ((mat.equals("0")) && (!aux)) {

					// El IMEI no existe en la base de datos. Hay que identificar
					// con una matrícula válida.

					crearNuevaActividad("Identificacion", 0);

				} else if (!mat.equals("0")) {

					// El IMEI existe en la base de datos.

					init();

				} else {

					AlertDialog.Builder builder1 = new AlertDialog.Builder(
							actividad);
					builder1.setTitle(R.string.atencion);
					builder1.setMessage(R.string.err_email);
					builder1.setCancelable(false);
					builder1.setPositiveButton(R.string.Si,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									crearNuevaActividad("Identificacion", 0);
								}
							});
					builder1.setNegativeButton(R.string.No,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Answering No ends the whole process rather than just closing
									// this screen.
									System.exit(0);
								}
							});

					AlertDialog alert11 = builder1.create();
					alert11.show();
				}
			} else {
				// No se ha podido conectar con el servidor.
				// Salgo de la aplicación.
				AlertDialog.Builder builder1 = new AlertDialog.Builder(actividad);
				builder1.setTitle(R.string.atencion);
				builder1.setMessage(R.string.err_no_conexion);
				builder1.setCancelable(false);
				builder1.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// With no server connection the only choice is to quit.
						System.exit(0);
					}
				});

				final AlertDialog alert11 = builder1.create();
				alert11.show();
			}
		}
	}

	@Override
	public void onActivityResult(int codigoPeticion, int codigoResultado,
			Intent datos) {

		// Any returning activity unblocks `pulso`, whether or not the provider was actually
		// enabled.
		respuesta = true;

		// Request code 10 from mensajeNoGPS, or result 2, registers updates from the configured
		// modoLocalizacion provider. Any result sets respuesta.
		if (codigoPeticion == 10 || codigoResultado == 2) {
			global.manager.requestLocationUpdates(global.modoLocalizacion, 5000, 10,
					global.locationListener);
		}

	}

	@Override
	public void pulso() {
		Log.d("INICIA PULSO", "PULSO");

		if (global.servicios != null) {
			// `servicios` stays null until `servicios.dat` has been read; the screen also waits
			// while `alertShown` is set or `serviceExecuted` is not yet true.
			if (!Global.alertShown && respuesta && Global.serviceExecuted) {

				crearNuevaActividad("inicio", 0);

			}
		}

	}

	private void mensajeNoGPS(String locationprovider) {
		Log.d("Inicio", "No esta el GPS Activado");
		AlertDialog.Builder builder = new AlertDialog.Builder(actividad);
		String message;
		// The "network" provider gets the mobile-data message; any other provider name gets the
		// GPS message.
		if (locationprovider.equals("network")) {
			message = actividad.getResources().getString(R.string.alertnoDatos);
		} else {
			message = actividad.getResources().getString(R.string.alertnoGPS);
		}
		builder.setMessage(message).setCancelable(false)
				.setPositiveButton(R.string.Si, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Abre los ajustes de localización del sistema
						actividad.startActivityForResult(
								new Intent(
										android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS),
								10);
					}
				})
				.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Declining leaves location updates unrequested but still lets startup
						// continue.
						respuesta = true;
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void cargarConfiguracion() {
		Log.d("Inicio", "cargo configuracion");
		try {
			PackageInfo pkgInfo = actividad.getPackageManager().getPackageInfo(
					actividad.getPackageName(), 0);
			Global.version = pkgInfo.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}


		Log.d("LEO FICHERO DATOS:","settings.dat");
		ArrayList<String> datos = Utils.readSettings(actividad);
		if (datos != null) {
			Log.d("HAY  DATOS:","settings.dat");
			for (int i = 0; i < datos.size(); i++) {

				switch (i) {
				// The first entry is stored in seconds and used in milliseconds. Example: "15"
				// becomes 15000.
				case 0:// tiempo que hay de un envio a otro
					Global.INTERVALOSERVICIO = Integer.parseInt(datos.get(i)) * 1000;

					Log.d("Global.INTERVALOSERVICIO:",""+Global.INTERVALOSERVICIO);
					break;

				case 1:// Dirección MAC
					Global.direccionMAC = datos.get(i);
					break;

				case 2:// URL de los web services
					ConexionServicios.URL = datos.get(i);
					break;

				default:
					break;
				}

			}
		}else{
			Log.d("NO HAY DATOS:","settings.dat");
		}
		Log.d("LEO FICHERO SERVICIOS:","servicios.dat");

		global.servicios = Utils.readServicesList(actividad, "servicios.dat");
		if (global.servicios != null) {

			// If several saved services are in progress, the last one in list order becomes the
			// current service.
			for (int i = 0; i < global.servicios.size(); i++) {
				if (global.servicios.get(i).situacion == Servicio.SERVICIO_ENCURSO){
					global.servicioActualEncurso = global.servicios
							.get(i);
				}
			}

		}

	}

	private void startServicioListado() {
		Log.d("Inicio", "empiezo servicio del listado");
		// The timer is created only while `servicioListadoIniciado` is false, so repeated `init`
		// calls in the same process start only one listing task.
		if (!global.servicioListadoIniciado) {
			Global.timer = new Timer();
			Global.timer.schedule(new TareaListado(actividad), 0,
					Global.INTERVALOSERVICIO);
			global.servicioListadoIniciado = true;
		}
	}

	private void init() {
		global.locationListener = new LocationListener() {

			public void onLocationChanged(Location location) {

				System.out.println("anadimos el location listener!!");
				Log.d("anadimos el listener", "");

				// actualizar datosGPS
				if (location.getExtras() == null || location.getExtras().get("satellites") == null
						|| String.valueOf(location.getExtras().get("satellites")).equals("null")) {
					global.datosGPS[0] = "0";
				} else {
					global.datosGPS[0] = String.valueOf(location.getExtras()
							.get("satellites"));
				}

				global.datosGPS[1] = String.valueOf(location.getLatitude());
				global.datosGPS[2] = String.valueOf(location.getLongitude());
				// Speed and altitude are cut to whole numbers before being stored as text.
				// Example: a speed of 12.7 becomes "12".
				global.datosGPS[3] = String.valueOf((int) location.getSpeed());
				global.datosGPS[4] = String.valueOf((int) location.getAltitude());
				global.datosGPS[5] = String.valueOf(location.getTime());

				for (int i = 0; i < global.datosGPS.length; i++) {
					System.out.println("DATOS GPS_" + i + " " + global.datosGPS[i]);
				}

			}

			public void onProviderDisabled(String provider) {
				System.out.println("Provider disabled");
			}

			public void onProviderEnabled(String provider) {
				System.out.println("Provider enabled");
			}

			public void onStatusChanged(String provider, int status,
					Bundle extras) {
				System.out.println("Status changed");
			}

		};

		global.manager = (LocationManager) actividad
				.getSystemService(Context.LOCATION_SERVICE);

		SharedPreferences settings = actividad.getSharedPreferences(
				"preferencias", Context.MODE_PRIVATE);

		// The provider name defaults to "network". An empty value skips location entirely and lets
		// startup continue.
		global.modoLocalizacion = settings.getString("gps", "network");

		if (!global.modoLocalizacion.equals("")) {
			// A disabled provider opens the prompt and leaves `respuesta` unset until the user
			// answers or returns from settings.
			if (!global.manager.isProviderEnabled(global.modoLocalizacion)) {
				mensajeNoGPS(global.modoLocalizacion);
			} else {
				System.out.println("establecemos el gpsproviderrrr1 "
						+ global.locationListener);
				// Asks for updates at most every 5000 ms and only after at least 10 m of movement.
				global.manager.requestLocationUpdates(global.modoLocalizacion,
						5000, 10, global.locationListener);

				respuesta = true;
			}

		} else {
			respuesta = true;
		}

		// After a 1-second pause the GPS array is reset to default values, which replaces any fix
		// stored in that second. The listing timer is then started off the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				global.datosGPS[0] = "0";
				global.datosGPS[1] = "";
				global.datosGPS[2] = "";
				global.datosGPS[3] = "0";// velocidad
				global.datosGPS[4] = "0";
				global.datosGPS[5] = "";

				startServicioListado();

			}
		}).start();
	}

	@Override
	public void onCreate() {

	}

	@Override
	public boolean operar(int tipo, String idElemento) {
		return false;
	}

	@Override
	public void destructor() {

	}

	@Override
	public void onResume() {

	}

}
