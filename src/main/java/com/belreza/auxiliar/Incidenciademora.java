/*
 * Screen controller that lets the user report a delay incident, suspend the service or close an
 * open incident for the service in progress. inicio builds the option list from the shared Global
 * state and sets the title from the incident type. It then multiplies the type by ten, so each
 * tapped option only adds its units digit to form the code. enviarIncidencia and cerrarIncidencia
 * call the web services; on ack code "93" they stop the shared Global.timer, resynchronise the
 * current service with the server, save the list, restart the timer and return to inicio. pulso
 * reacts to flags that other code sets on Global.
 */
package com.belreza.auxiliar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belreza.controlador.AdaptadorMenu;
import com.belreza.controlador.GestorErrores;
import com.belreza.datas.Entrada;
import com.belreza.datas.Servicio;
import com.belreza.famtec.android.kernel.ControladorPantalla;
import com.belreza.portic.R;
import com.belreza.ws.ConexionServicios;
import com.belreza.ws.ResAck;
import com.belreza.ws.TareaListado;
import com.belreza.ws.WebServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

public class Incidenciademora extends ControladorPantalla {

    /**
     * Incident type codes, used as the tens digit of the code sent once inicio scales them, e.g.
     * TRAFICO 7 becomes 70.
     */
    private final int AVERIA = 5;
    private final int ACCIDENTE = 6;
    private final int TRAFICO = 7;
    private final int DEMORA = 8;
    private final int PARADA = 9;

    /**
     * Local ids of the menu entries. Values 0-4 are added directly to the scaled type, SUSPENDIDO
     * is sent with units digit 9, and CERRAR closes the open incident instead of sending a new
     * one.
     */
    private final int SIN_RETRASO = 0;
    private final int RETRASO_1 = 1;
    private final int RETRASO_2 = 2;
    private final int RETRASO_3 = 3;
    private final int RETRASO_4 = 4;
    private final int SUSPENDIDO = 5;
    private final int CERRAR = 6;

    private TextView tituloDetalle;
    private TextView orden;
    private ListView lista;
    private ImageView cabecera;
    private Activity actividad;
    private Global global;
    private HashMap<String, View> mapaElementos;
    /**
     * Holds 5..9 while inicio picks the title, then ten times that value for the rest of the
     * screen's life, so onItemClick can add the option digit.
     */
    private int tipoIncidencia;

    private AdaptadorMenu adaptador;

    @Override
    public void destructor() {

    }

    @Override
    public void inicio() {
        periodo = (5 * 1000);

        // Obtenemos los elementos de la pantalla
        mapaElementos = getMapaElementos();
        tituloDetalle = (TextView) mapaElementos.get("tituloDetalle");
        lista = (ListView) mapaElementos.get("lista");
        orden = (TextView) mapaElementos.get("orden");
        cabecera = (ImageView) mapaElementos.get("cabecera");


        // Recuperamos el objeto global
        global = Global.getInstance();

        // Recuperamos el numero de orden de transporte
        if (global.servicioActualEncurso != null)
            orden.setText(global.servicioActualEncurso.datosServicio.num_orden_transporte);

        // Obtenemos una referencia a la actividad
        actividad = getActividad();

        // Creamos el ArrayList de entradas
        ArrayList<Entrada> entradas = new ArrayList<Entrada>();

        // In modification mode the type is recovered from the stored code's tens digit, e.g.
        // id_incidencia_abierta 72 / 10 = 7 (TRAFICO); Math.abs keeps the result positive for a
        // negative stored code.
        if (global.modificacionincidencia){
            this.tipoIncidencia =Math.abs(global.servicioActualEncurso.id_incidencia_abierta/10);
            // Creamos los elementos y los incluimos como entrada en el array
            if (global.incidenciaotros){
                Entrada e6 = new Entrada(CERRAR, R.string.menu_cerrarincidencia, R.drawable.suspendido_big);
                entradas.add(e6);
            }else{
                Entrada e6 = new Entrada(CERRAR, R.string.menu_cerrarincidencia, R.drawable.cerrar_incidencia);
                entradas.add(e6);
                Entrada e1 = new Entrada(RETRASO_1, "0-1 " + actividad.getString(R.string.hora), R.drawable.reloj);
                entradas.add(e1);
                Entrada e2 = new Entrada(RETRASO_2, "1-2 " + actividad.getString(R.string.horas), R.drawable.reloj);
                entradas.add(e2);
                Entrada e3 = new Entrada(RETRASO_3, "2-3 " + actividad.getString(R.string.horas), R.drawable.reloj);
                entradas.add(e3);
                Entrada e4 = new Entrada(RETRASO_4, "+4 " + actividad.getString(R.string.horas), R.drawable.reloj);
                entradas.add(e4);
                Entrada e5 = new Entrada(SUSPENDIDO, R.string.menu_suspendido, R.drawable.suspendido_big);
                entradas.add(e5);
                }
        }else {
            // For a new incident the type comes from global.parametroInt, and the list offers "sin
            // retraso" instead of closing.
            this.tipoIncidencia = global.parametroInt;
            // Creamos los elementos y los incluimos como entrada en el array
            Entrada e0 = new Entrada(SIN_RETRASO, R.string.menu_sinRetraso, R.drawable.reloj_sin_retraso);
            entradas.add(e0);
            Entrada e1 = new Entrada(RETRASO_1, "0-1 " + actividad.getString(R.string.hora), R.drawable.reloj);
            entradas.add(e1);
            Entrada e2 = new Entrada(RETRASO_2, "1-2 " + actividad.getString(R.string.horas), R.drawable.reloj);
            entradas.add(e2);
            Entrada e3 = new Entrada(RETRASO_3, "2-3 " + actividad.getString(R.string.horas), R.drawable.reloj);
            entradas.add(e3);
            Entrada e4 = new Entrada(RETRASO_4, "+4 " + actividad.getString(R.string.horas), R.drawable.reloj);
            entradas.add(e4);
            Entrada e5 = new Entrada(SUSPENDIDO, R.string.menu_suspendido, R.drawable.suspendido_big);
            entradas.add(e5);
        }

        String comienzo = actividad.getString(R.string.enviarIncidencia);
        // The "modify" wording is used only when global.parametroInt is 0; otherwise the "send"
        // wording stays.
        if (global.parametroInt == SIN_RETRASO){
            comienzo = actividad.getString(R.string.modifIncidencia);
        }

        // A type outside 5..9 matches no case, and tituloDetalle keeps whatever text it already
        // had.
        switch (tipoIncidencia) {
            case AVERIA:
                tituloDetalle.setText(comienzo + " " + actividad.getString(R.string.averia));
                break;
            case ACCIDENTE:
                tituloDetalle.setText(comienzo + " " + actividad.getString(R.string.accidente));
                break;
            case TRAFICO:
                tituloDetalle.setText(comienzo + " " + actividad.getString(R.string.trafico));
                break;
            case DEMORA:
                tituloDetalle.setText(comienzo + " " + actividad.getString(R.string.demora));
                break;
            case PARADA:
                tituloDetalle.setText(comienzo + " " + actividad.getString(R.string.parada));
        }

        // Scales the type so the option digit can be added, e.g. DEMORA 8 becomes 80, and choosing
        // RETRASO_2 then sends "IN82".
        tipoIncidencia *= 10;

        // Inicializamos el adaptador
        adaptador = new AdaptadorMenu(actividad, entradas);

        // Asignamos el adaptador a la lista
        lista.setAdapter(adaptador);

        // Incluimos el listener para cuando se pulsa sobre una posicion
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> padre, View vista,
                                    int position, long id) {
                // Hay que efectuar los intercambios de variables aqui
                // No se pueden utilizar posiciones concretas, hay que llamar al metodo getItem()
                Entrada e = (Entrada)adaptador.getItem(position);
                // idLocal is the constant given when the Entrada was built, so the switch does not
                // depend on the entry's position, which differs between the two list layouts.
                int opcion = e.idLocal;
                Log.d("Inicio", "Pulsada opcion:"+opcion);
                switch (opcion) {
                    case SIN_RETRASO:
                    case RETRASO_1:
                    case RETRASO_2:
                    case RETRASO_3:
                    case RETRASO_4:
                        // Code = scaled type + delay level, e.g. 50 + 3 = 53 for AVERIA with a 2-3
                        // hour delay; SIN_RETRASO gives a units digit of 0.
                        enviarIncidencia(tipoIncidencia + opcion, false);
                        break;
                    case SUSPENDIDO:
                        // Suspension always uses units digit 9, e.g. ACCIDENTE 60 + 9 = 69, and
                        // passes suspender as true.
                        enviarIncidencia(tipoIncidencia + 9, true);
                        break;
                    case CERRAR:
                        // Closes using the code stored on the service, not a code built from this
                        // screen's selection.
                        cerrarIncidencia(global.servicioActualEncurso.id_incidencia_abierta);
                        break;
                }

            }
        });

    }

    /**
     * Shared by the resynchronisation dialogs so their accept button opens the inicio screen.
     */
    Runnable volverInicio = new Runnable() {
        @Override
        public void run() {
            crearNuevaActividad("inicio", 0);
        }
    };

    /**
     * Sends "IN" + tipo for the current service, which must be non-null. On success it stores tipo
     * as the open incident. Without suspender it saves the list and opens mensajes; with suspender
     * it marks the service suspended, clears the current service, saves and opens inicio. Ack code
     * "93" takes the resynchronisation path instead.
     */
    private void enviarIncidencia(int tipo, boolean suspender) {
        // Ejecutar WebService MsgServicioEnviaIncidencia
        String consulta = WebServices.msgServicioEnviaIncidencia(global.IMEI, global.servicioActualEncurso.idServicio, "IN" + tipo, suspender);
        ConexionServicios cs = new ConexionServicios(actividad, consulta, true);
        ResAck ack = cs.getResAck("MsgServicioEnviaIncidencia");

        GestorErrores ge = GestorErrores.getInstance();
        // Ack code "93" skips the normal success and error handling and runs the resynchronisation
        // below.
        if (ack != null && ack.codigo.equals("93")){

            // The periodic TareaListado is stopped during the query. A new Timer is created
            // afterwards because a cancelled java.util.Timer cannot schedule tasks again.
            Global.timer.cancel();
            //Recupera servicios pendientes

            String solicitud = WebServices.msgServiciosPtesGps2(global.IMEI, new String[]{global.servicioActualEncurso.idServicio}, new String[]{global.servicioActualEncurso.timestamp}, global.datosGPS);
            ConexionServicios conectar = new ConexionServicios(null, solicitud, false);
            ArrayList<Servicio> serviciosAuxiliares = conectar.msgServiciosPtesGps2();

            if (serviciosAuxiliares != null && serviciosAuxiliares.size() > 0) {
                boolean encontrado = false;
                int m = 0;
                // Linear search by idServicio that stops at the first match, leaving m at that
                // index; if there is no match, encontrado stays false.
                while (m < serviciosAuxiliares.size() && !encontrado) {
                    if (global.servicioActualEncurso.idServicio.equals(serviciosAuxiliares.get(m).idServicio)) {
                        encontrado = true;
                    } else {
                        m++;
                    }
                }
                if (encontrado) {
                    Servicio servicioNuevo = serviciosAuxiliares.get(m);
                    global.servicioActualEncurso.situacion = servicioNuevo.situacion;
                    global.servicioActualEncurso.timestamp = servicioNuevo.timestamp;
                    // If the server no longer reports the service as in progress, the
                    // current-service slot is cleared. The same object stays in global.servicios
                    // with its updated situacion and timestamp before the list is written.
                    if (global.servicioActualEncurso.situacion!= Servicio.SERVICIO_ENCURSO){
                        global.servicioActualEncurso = null;
                    }
                    Utils.writeServicesList(actividad, global.servicios,"servicios.dat");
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
                }else{
                    // The server did not return this service, so it is removed from the saved list
                    // as well as from the current slot.
                    global.servicios.remove(global.servicioActualEncurso);
                    global.servicioActualEncurso = null;
                    Utils.writeServicesList(actividad, global.servicios,"servicios.dat");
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


            // The replacement timer starts its first run immediately (delay 0) and repeats every
            // Global.INTERVALOSERVICIO.
            Global.timer = new Timer();
            Global.timer.schedule(new TareaListado(actividad), 0, Global.INTERVALOSERVICIO);
            // Runs in every "93" case, including when the server returned no services and no
            // dialog was created.
            crearNuevaActividad("inicio",0);

        }else {
            // An error recorded in GestorErrores takes precedence over the ack contents;
            // imprimirError receives "mensajes" as the screen name.
            if (ge.hayError()) {
                ge.imprimirError(this, "mensajes");
            } else {
                if (ack.correcto) {
                    // Indicamos que se ha enviado la incidencia correctamente
                    Toast.makeText(actividad.getBaseContext(), R.string.incidenciaEnv, Toast.LENGTH_LONG).show();
                    // Stores the full code, e.g. 82, so a later visit recovers the type as 82 / 10
                    // = 8 and cerrarIncidencia can send the same code.
                    global.servicioActualEncurso.id_incidencia_abierta = tipo;
                    // situacion is set before the reference is cleared, so the object kept in
                    // global.servicios is saved as SERVICIO_SUSPENDIDO.
                    if (suspender){
                        // Colocamos la situación de parado
                        global.servicioActualEncurso.situacion = Servicio.SERVICIO_SUSPENDIDO;
                        // Dejamos limpio el servicio actual en curso
                        global.servicioActualEncurso = null;
                        // Guardamos la lista de servicios
                        Utils.writeServicesList(actividad,
                                global.servicios,"servicios.dat");

                        // Volvemos a la activity de inicio
                        crearNuevaActividad("inicio",0);
                    }else{
                        // Guardamos la lista de servicios
                        Utils.writeServicesList(actividad, global.servicios,"servicios.dat");
                        // Mostramos de nuevo el activity de mensajes
                        crearNuevaActividad("mensajes", 0);
                    }
                } else {
                    Log.d("ERROR", "ENVIAR INCIDENCIA "+tipo);
                    ge.imprimirError(this, "mensajes");
                }
            }
        }
    }

    /**
     * Sends a close request for the given code, the one stored on the service. "93" is handled
     * exactly as in enviarIncidencia. On success it resets the incident state so the next visit to
     * this screen shows the new-incident list.
     */
    private void cerrarIncidencia(int tipo){
        String consulta = WebServices.msgServicioCierraIncidencia(global.IMEI,
                global.servicioActualEncurso.idServicio, "IN"+tipo);
        ConexionServicios cs = new ConexionServicios(actividad, consulta, true);
        ResAck ack = cs.getResAck("MsgServicioCierraIncidencia");

        GestorErrores ge = GestorErrores.getInstance();
        if (ack != null && ack.codigo.equals("93")){

            Global.timer.cancel();
            //Recupera servicios pendientes

            String solicitud = WebServices.msgServiciosPtesGps2(global.IMEI, new String[]{global.servicioActualEncurso.idServicio}, new String[]{global.servicioActualEncurso.timestamp}, global.datosGPS);
            ConexionServicios conectar = new ConexionServicios(null, solicitud, false);
            ArrayList<Servicio> serviciosAuxiliares = conectar.msgServiciosPtesGps2();

            if (serviciosAuxiliares != null && serviciosAuxiliares.size() > 0) {
                boolean encontrado = false;
                int m = 0;
                while (m < serviciosAuxiliares.size() && !encontrado) {
                    if (global.servicioActualEncurso.idServicio.equals(serviciosAuxiliares.get(m).idServicio)) {
                        encontrado = true;
                    } else {
                        m++;
                    }
                }
                if (encontrado) {
                    Servicio servicioNuevo = serviciosAuxiliares.get(m);
                    global.servicioActualEncurso.situacion = servicioNuevo.situacion;
                    global.servicioActualEncurso.timestamp = servicioNuevo.timestamp;
                    if (global.servicioActualEncurso.situacion!= Servicio.SERVICIO_ENCURSO){
                        global.servicioActualEncurso = null;
                    }
                    Utils.writeServicesList(actividad, global.servicios,"servicios.dat");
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
                }else{
                    global.servicios.remove(global.servicioActualEncurso);
                    global.servicioActualEncurso = null;
                    Utils.writeServicesList(actividad, global.servicios,"servicios.dat");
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
            crearNuevaActividad("inicio",0);

        }else{
            if (ge.hayError()) {
                ge.imprimirError(this, "mensajes");
            } else {
                if (ack.correcto) {
                    // Desactivar la incidencia en curso
                    global.modificacionincidencia = false;
                    global.incidenciaotros=false;
                    global.servicioActualEncurso.id_incidencia_abierta = 0;
                    // Guardamos la lista de servicios
                    Utils.writeServicesList(actividad, global.servicios,"servicios.dat");
                    // Mostramos de nuevo el activity de mensajes
                    crearNuevaActividad("mensajes", 0);
                } else {
                    Log.d("ERROR", "CERRAR INCIDENCIA");
                    ge.imprimirError(this, "mensajes");
                }
            }
        }
    }

    @Override
    public boolean operar(int tipo, String idElemento) {
        // Only "back" is acted on; every other id is ignored and the method still returns true.
        if (idElemento.equals("back")) {
            crearNuevaActividad("mensajes", 0);
        }
        return true;
    }

    @Override
    public void onActivityResult(int codigoPeticion, int codigoResultado,
                                 Intent datos) {
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onResume() {


    }

    @Override
    public void pulso(){
        // refreshList is consumed on each tick that sees it set; the screen only switches to
        // inicio when retornoInicio is also set, and that flag is reset too.
        if(Global.refreshList){
            Global.refreshList = false;
            if (Global.retornoInicio){
                Global.retornoInicio = false;
                crearNuevaActividad("inicio",0);
            }
        }

        // The header image follows Global.serverAvailable while logoChanged is set. logoChanged is
        // not reset here, so the image is reapplied on each tick while it stays true.
        if (Global.logoChanged){
            if (Global.serverAvailable) {
                cabecera.setImageDrawable(actividad.getResources().getDrawable(R.drawable.head_on));
            }else{
                cabecera.setImageDrawable(actividad.getResources().getDrawable(R.drawable.head_off));
            }
        }

    }
}
