/*
 * Static helpers for the app's screens. They read device state (battery charge state and level
 * band, Bluetooth on or off, a compact local timestamp), tally the shared service list by
 * situation, and save services and settings. Services and settings go to app-private files as an
 * int count followed by that many serialized objects, and each read method trusts the count
 * written first, so a file's writer and reader must keep that layout. The battery readings take
 * the activity from ControladorPantalla, and the service helpers read and clear the lists held by
 * the Global singleton. Other helpers show a progress dialog on its own Looper thread, pull a
 * place code out of a name, and convert bitmaps to and from Base64.
 */
package com.belreza.auxiliar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.BatteryManager;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import com.belreza.datas.Servicio;
import com.belreza.famtec.android.kernel.ControladorPantalla;
import com.belreza.portic.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

public class Utils {
    

    /**
     * Reads the last sticky battery broadcast: registerReceiver with a null receiver registers
     * nothing and just returns the current ACTION_BATTERY_CHANGED intent. Both "charging" and
     * "full" count as "Charging"; any other status gives "Normal", including the -1 default when
     * the extra is absent.
     */
    public static String getBatteryStatus() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = ControladorPantalla.getActividad().registerReceiver(null, ifilter);

        // Are we charging / charged?
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;
        return isCharging?"Charging":"Normal";

    }

    /**
     * Looper.prepare throws when the calling thread already has a Looper, and that exception is
     * swallowed, so this can be called from a plain thread or a Looper thread. A null default
     * adapter, as on a device with no Bluetooth, reports "False" just like a disabled one.
     */
    public static String getBluetoothStatus(){
        try {
            Looper.prepare();
        } catch (Exception e) {
        }
        BluetoothAdapter bluetoothAdapador = BluetoothAdapter.getDefaultAdapter();


        return bluetoothAdapador != null && bluetoothAdapador.isEnabled()?"True":"False";
    }

    /**
     * Builds the year, then two-digit month, day, hour, minute and second, with no separators.
     */
    public static String getFechaHora(){
        // Calendar.getInstance gives local time in the device's default zone; MONTH is zero-based,
        // hence the +1 before padding. The year is not padded.
        Calendar c = Calendar.getInstance();

        String mes=""+(c.get(Calendar.MONTH)+1);
        if (mes.length()==1) mes="0"+mes;
        String dia=""+c.get(Calendar.DAY_OF_MONTH);
        if (dia.length()==1) dia="0"+dia;
        String hora=""+c.get(Calendar.HOUR_OF_DAY);
        if (hora.length()==1) hora="0"+hora;
        String min=""+c.get(Calendar.MINUTE);
        if (min.length()==1) min="0"+min;
        String seg=""+c.get(Calendar.SECOND);
        if (seg.length()==1) seg="0"+seg;

        // For example month 3, day 4, hour 9, minute 5 and second 7 give "0304090507" after the
        // four-digit year.
        return c.get(Calendar.YEAR)+mes+dia+hora+min+seg;
    }


    /**
     * Level is divided by scale to get a fraction, which is then banded with strict comparisons:
     * level 80 of scale 100 is 0.8 and gives "High". Exactly 0.9 also gives "High", and exactly
     * 0.3 gives "VeryLow". Every branch overwrites the initial "Low".
     */
    public static String getBatteryLevel() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = ControladorPantalla.getActividad().registerReceiver(null, ifilter);

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        float batteryPct = level / (float) scale;
        String status="Low";
        if (batteryPct>0.9){
            status="VeryHigh";
        }else if (batteryPct>0.7){
            status= "High";
        }else if (batteryPct>0.5){
            status= "Medium";
        }else if (batteryPct>0.3){
            status= "Low";
        }else{
            status="VeryLow";
        }
        return status;
    }


    /**
     * Counts the services in Global's list by situation and emits only the non-zero counts, in the
     * fixed order S_0, S_10, S_20, S_30, S_40, S_45, joined by ';'. Both cancelled situations
     * share the S_40 count, and situations not in the switch are not counted. For example, two
     * services pending confirmation and one in progress give "S_10:2;S_30:1". A null or empty
     * list, or one where nothing matched, yields "".
     */
    public static String getServicesList(){
        int rechazado=0;
        int pteconfirmar=0;
        int pteejecucion=0;
        int encurso=0;
        int cancelado=0;
        int suspendido=0;
        String serviceslist="";
        if (Global.getInstance().servicios!=null && Global.getInstance().servicios.size()>0) {
            for (int i = 0; i < Global.getInstance().servicios.size(); i++) {
                Servicio s = Global.getInstance().servicios.get(i);
                switch (s.situacion) {
                    case Servicio.SERVICIO_RECHAZADO:
                        rechazado++;
                        break;
                    case Servicio.SERVICIO_PENDIENTECONFIRMAR:
                        pteconfirmar++;
                        break;
                    case Servicio.SERVICIO_PENDIENTEEJECUCION:
                        pteejecucion++;
                        break;
                    case Servicio.SERVICIO_ENCURSO:
                        encurso++;
                        break;
                    case Servicio.SERVICIO_CANCELADO:
                    case Servicio.SERVICIO_CANCELADO_VISIBLE:
                        cancelado++;
                        break;
                    case Servicio.SERVICIO_SUSPENDIDO:
                        suspendido++;
                        break;
                }

            }
            if (rechazado > 0) {
                serviceslist += "S_0:" + rechazado + ";";
            }
            if (pteconfirmar > 0) {
                serviceslist += "S_10:" + pteconfirmar + ";";
            }
            if (pteejecucion > 0) {
                serviceslist += "S_20:" + pteejecucion + ";";
            }
            if (encurso > 0) {
                serviceslist += "S_30:" + encurso + ";";
            }
            if (cancelado > 0) {
                serviceslist += "S_40:" + cancelado + ";";
            }
            if (suspendido > 0) {
                serviceslist += "S_45:" + suspendido + ";";
            }
            // Drops the trailing ';' left by the last appended entry; the length check avoids
            // calling substring on "" when no count was appended.
            if (serviceslist.length()>0) serviceslist = serviceslist.substring(0, serviceslist.length() - 1);
            return serviceslist;
        }else{
            return "";
        }
    }

    /**
     * The file holds an int count followed by that many serialized Servicio objects, and
     * readServicesList reads them back in the same order. Services in SERVICIO_CANCELADO or
     * SERVICIO_FINALIZADO are left out, while SERVICIO_CANCELADO_VISIBLE is kept. MODE_PRIVATE
     * replaces any earlier content of the file, and a null list leaves the file untouched.
     * Failures are only logged, so the caller cannot tell whether the save happened.
     */
    public static void writeServicesList(Activity actividad, ArrayList<Servicio> servicios, String fichero){
        FileOutputStream out = null;
        ObjectOutputStream out2 = null;
        try{
            if (servicios!=null){
                out = actividad.openFileOutput(fichero, Context.MODE_PRIVATE);
                out2 = new ObjectOutputStream(out);
                // The stored count must match the services actually written (40 and 50 are skipped)
                int numeroservicios = 0;
                for (int i=0;i<servicios.size();i++){
                    if (servicios.get(i).situacion != Servicio.SERVICIO_CANCELADO && servicios.get(i).situacion!= Servicio.SERVICIO_FINALIZADO){
                        numeroservicios++;
                    }
                }
                Log.d("GUARDA NUMERO SERVICIOS:",""+numeroservicios);
                out2.writeInt(numeroservicios);
                // Uses the same filter as the counting loop; if the two conditions drifted apart,
                // the reader would expect a different number of objects than were written.
                for (int i=0;i<servicios.size();i++){
                    if (servicios.get(i).situacion != Servicio.SERVICIO_CANCELADO && servicios.get(i).situacion!= Servicio.SERVICIO_FINALIZADO){
                        out2.writeObject(servicios.get(i));
                        Log.d("GUARDA SERVICIO:",""+i);
                    }
                }
                // Flushes the object stream and forces the bytes to disk before closing, so the
                // file survives a crash right after saving.
                out2.flush();
                out.getFD().sync();
                out.close();
            }else{
                Log.d("GUARDA NUMERO SERVICIOS:","NO HAY SERVICIOS PARA GUARDAR");
            }
        }catch(IOException ioe){
            Log.d("ERROR I/O AL GUARDAR EL FICHERO: ", ioe.toString());
            ioe.printStackTrace();
        }catch(Exception e){
            Log.d("ERROR AL GUARDAR EL FICHERO: ", e.toString());
            e.printStackTrace();
        } finally {
            // Closing the ObjectOutputStream also closes the FileOutputStream beneath it, so the
            // file gets closed even when an exception skipped the close in the try.
            try {
                if (out2 != null) {
                    out2.close();
                    System.out.println("cerrado objectout");
                }
            } catch (IOException ex) {
                System.out.println("error al cerrar fichero " + ex.toString());
            }
        }
    }

    /**
     * Returns null rather than an empty list when the file is missing, an I/O error occurs or a
     * stored class is unknown, and any services read before the error are dropped. An empty list
     * means the file held a count of zero. Each object is cast to Servicio.
     */
    public static ArrayList<Servicio> readServicesList(Activity actividad, String fichero){
        FileInputStream in = null;
        ObjectInputStream in2 = null;
        ArrayList<Servicio> servicios=new ArrayList<Servicio>();
        try {
            in = actividad.openFileInput(fichero);
            in2 = new ObjectInputStream(in);
            int numeroservicios = in2.readInt();
            Log.d("VA A CARGAR SERVICIOS:",""+numeroservicios);
            for (int i=0;i<numeroservicios;i++){
                Servicio s = (Servicio)in2.readObject();
                servicios.add(s);
                Log.d("SERVICIO CARGADO:",""+i);
            }

        }catch (FileNotFoundException fnf){
            Log.d("ERROR AL LEER EL FICHERO: ", fnf.toString());
            fnf.printStackTrace();
            return null;
        }catch (IOException ioe){
            Log.d("ERROR I/O AL LEER EL FICHERO: ", ioe.toString());
            return null;
        }catch (ClassNotFoundException cfe){
            Log.d("ERROR AL LEER EL FICHERO: ", cfe.toString());
            return null;
        }
        finally {
            // Closing in2 also closes in; in is closed directly only when the ObjectInputStream
            // could not be built, for example when the stream header could not be read.
            try {
                if (in2 != null) {
                    in2.close();
                } else if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
            }
        }

        return servicios;
    }

    /**
     * Returns false when the file did not exist or could not be removed.
     */
    public static boolean deleteServicesList(Activity actividad, String fichero){
        return actividad.deleteFile(fichero);
    }

    /**
     * Always writes to settings.dat, using the same count-then-objects layout as the services file
     * with each entry stored as a serialized String; readSettings reads it back. The file is
     * replaced on each call, and errors are only logged.
     */
    public static void writeSettings(Activity actividad, ArrayList<String> datos){
        FileOutputStream out = null;
        ObjectOutputStream out2 = null;
        try{
            String fichero="settings.dat";
            out = actividad.openFileOutput(fichero, Context.MODE_PRIVATE);
            out2 = new ObjectOutputStream(out);
            Log.d("GUARDA NUMERO DATOS:",""+datos.size());
            out2.writeInt(datos.size());
            for (int i=0;i<datos.size();i++){
                out2.writeObject(datos.get(i));
                Log.d("GUARDA DATOS:"+i, " "+datos.get(i));
            }
            out2.flush();
            out.getFD().sync();
            out.close();
        }catch(IOException ioe){
            Log.d("ERROR I/O AL GUARDAR EL FICHERO: ", ioe.toString());
            ioe.printStackTrace();
        }catch(Exception e){
            Log.d("ERROR AL GUARDAR EL FICHERO: ", e.toString());
            e.printStackTrace();
        } finally {
            try {
                if (out2 != null) {
                    out2.close();
                    System.out.println("cerrado objectout");
                }
            } catch (IOException ex) {
                System.out.println("error al cerrar fichero " + ex.toString());
            }
        }
    }

    /**
     * Reads the settings.dat written by writeSettings; a null result means the file is missing or
     * unreadable, which callers must tell apart from an empty list.
     */
    public static ArrayList<String> readSettings(Activity actividad){
        FileInputStream in = null;
        ObjectInputStream in2 = null;
        ArrayList<String> datos=new ArrayList<String>();
        try {
            in = actividad.openFileInput("settings.dat");
            in2 = new ObjectInputStream(in);
            int numerodatos = in2.readInt();
            Log.d("VA A CARGAR DATOS:",""+numerodatos);
            for (int i=0;i<numerodatos;i++){
                String s = (String)in2.readObject();
                datos.add(s);
                Log.d("DATO CARGADO :"+i, " "+s);
            }

        }catch (FileNotFoundException fnf){
            Log.d("ERROR AL LEER EL FICHERO: ", fnf.toString());
            fnf.printStackTrace();
            return null;
        }catch (IOException ioe){
            Log.d("ERROR I/O AL LEER EL FICHERO: ", ioe.toString());
            return null;
        }catch (ClassNotFoundException cfe){
            Log.d("ERROR I/O AL CASTEAR EL FICHERO: ", cfe.toString());
            return null;
        }
        finally {
            try {
                if (in2 != null) {
                    in2.close();
                } else if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
            }
        }

        return datos;
    }

    /**
     * commit writes the preference synchronously on the calling thread; its boolean result is
     * ignored.
     */
    public static void guardarPreferencias(SharedPreferences settings, String tipo, boolean valor){
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(tipo, valor);
        editor.commit();
    }

    /**
     * Shows the "enviando" progress dialog from a Looper thread of its own, so that it can appear
     * while the caller blocks on the printer. Returns once the dialog exists, or null when the
     * screen has been left and it can't be shown; the thread ends when the dialog is dismissed.
     */
    public static ProgressDialog mostrarEnviando(final Activity actividad){
        // A one-element array, so that the worker thread's anonymous Runnable can hand the dialog
        // back to the caller.
        final ProgressDialog[] dialogo = new ProgressDialog[1];
        // The caller waits on this latch rather than on the whole thread, because the thread keeps
        // running its Looper until the dialog is dismissed.
        final CountDownLatch creado = new CountDownLatch(1);
        new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                try {
                    dialogo[0] = ProgressDialog.show(actividad,
                            actividad.getString(R.string.enviando_tit), actividad.getString(R.string.enviando), true);
                    // The dialog's callbacks run on the Looper of the thread that created it, so
                    // quitting myLooper here ends Looper.loop below and lets the thread finish.
                    dialogo[0].setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface d) {
                            Looper.myLooper().quit();
                        }
                    });
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                    return;
                } finally {
                    // Counted down in finally so that the caller is released even when show fails;
                    // in that case dialogo[0] is still null.
                    creado.countDown();
                }
                Looper.loop();
            }
        }).start();
        try {
            // If the wait is interrupted, the method can return before the dialog exists and so
            // give null.
            creado.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return dialogo[0];
    }

    /**
     * The code of a place is the five characters between its two '#': "#AB123#Depot" and
     * "Depot #AB123#" give "AB123".
     */
    public static String codigoLugar(String lugar){
        // The lazy prefix runs up to the first '#' that is followed by five characters and another
        // '#'. A string with no such pair comes back unchanged: "#AB12#Depot" stays as it is,
        // because the five characters after the first '#' end in '#' rather than being followed by
        // one.
        return lugar.replaceFirst(".*?#(.....)#.*", "$1");
    }

    // Decodifica una imagen de base64 a bitmap
    public static Bitmap decodeBase64(String input) {
        // BitmapFactory returns null if the bytes are not a decodable image.
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory
                .decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    // Codifica una imagen bitmap in base64
    public static String encodeBase64(Bitmap bitmap){
        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        // Always compresses to JPEG at quality 100, so alpha is lost, and decoding the result
        // gives a re-compressed image rather than the original pixels.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayBitmapStream);
        byte[] b = byteArrayBitmapStream.toByteArray();
        // Base64.DEFAULT wraps the output with line breaks, so the receiving side must accept
        // them.
        return Base64.encodeToString(b,Base64.DEFAULT);
    }


    public static void HAPP_checkUpdates(Activity act){
    }

    public static void HAPP_checkCrashes(Activity act){
    }

    /**
     * Deletes servicios.dat first, so that a later readServicesList finds no file and returns null
     * instead of reloading old services. It then clears the shared list and the current and
     * selected service in Global, and finally asks the given Servicios screen to open "inicio"
     * with 0. The file is removed through Servicios.getActividad(), not through the argument.
     */
    public static void reseteaServicios(Servicios servicios){
        Log.d("Resetea servicios","reseteados");
        Utils.deleteServicesList(Servicios.getActividad(), "servicios.dat");
        Global.getInstance().servicios = null;
        Global.getInstance().servicioActualEncurso = null;
        Global.getInstance().servicioSeleccionado = null;
        servicios.crearNuevaActividad("inicio", 0);
    }

}
