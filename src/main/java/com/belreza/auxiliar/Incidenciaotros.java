/*
 * Screen controller for sending a free-text "other" incident for the service in progress. inicio
 * binds the views and sets a fixed title, and operar handles the back and send actions. A
 * successful send stores code 40 and sets the Global flags that make the delay screen open in
 * modification mode with only a close option. pulso polls the same Global flags as the delay
 * screen.
 */
package com.belreza.auxiliar;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belreza.controlador.GestorErrores;
import com.belreza.famtec.android.kernel.ControladorPantalla;
import com.belreza.portic.R;
import com.belreza.ws.ConexionServicios;
import com.belreza.ws.ResAck;
import com.belreza.ws.WebServices;

import java.util.HashMap;

public class Incidenciaotros extends ControladorPantalla {

    private TextView tituloDetalle;
    private TextView orden;
    private EditText incidencia;
    private ImageView cabecera;
    private Activity actividad;
    private Global global;
    private HashMap<String, View> mapaElementos;


    @Override
    public void destructor() {

    }

    @Override
    public void inicio() {
        periodo = (5 * 1000);

        // Obtenemos los elementos de la pantalla
        mapaElementos = getMapaElementos();
        tituloDetalle = (TextView) mapaElementos.get("tituloDetalle");
        orden = (TextView) mapaElementos.get("orden");
        incidencia = (EditText) mapaElementos.get("incidencia");
        cabecera = (ImageView) mapaElementos.get("cabecera");

        incidencia.clearFocus();

        // Recuperamos el objeto global
        global = Global.getInstance();

        // Recuperamos el numero de orden de transporte
        if (global.servicioActualEncurso != null)
            orden.setText(global.servicioActualEncurso.datosServicio.num_orden_transporte);

        // Obtenemos una referencia a la actividad
        actividad = getActividad();

        tituloDetalle.setText(actividad.getString(R.string.enviarIncidencia) + " " + actividad.getString(R.string.otros));

    }

    /**
     * "back" returns to mensajes and "enviar" sends the typed text while a service is in progress.
     * Always returns true.
     */
    @Override
    public boolean operar(int tipo, String idElemento) {
        if (idElemento.equals("back")) {
            crearNuevaActividad("mensajes", 0);
        } else if (idElemento.equals("enviar") && global.servicioActualEncurso != null){
            // Ejecutar WebService MsgServicioEnviaIncidencia2
            System.out.println("envio: "+incidencia.getText().toString());
            // Uses the fixed code "IN40" with suspender false and attaches the typed text; the
            // delay-level options of the other screen do not apply here.
            String consulta = WebServices.msgServicioEnviaIncidencia2(global.IMEI,
                    global.servicioActualEncurso.idServicio, "IN40", false, incidencia.getText().toString());
            ConexionServicios cs = new ConexionServicios(actividad, consulta, true);
            ResAck ack = cs.getResAck("MsgServicioEnviaIncidencia2");

            GestorErrores ge = GestorErrores.getInstance();
            // A recorded error takes precedence over the ack, and there is no separate branch for
            // ack code "93" as in Incidenciademora.
            if (ge.hayError()) {
                ge.imprimirError(this, "mensajes");
            } else {
                if (ack.correcto) {
                    // Indicamos que se ha enviado la incidencia correctamente
                    Toast.makeText(actividad.getBaseContext(), R.string.incidenciaEnv, Toast.LENGTH_LONG).show();
                    // Together these values make Incidenciademora recover 40 / 10 = 4 and offer
                    // only the close entry. Its cerrarIncidencia later resets all three.
                    global.modificacionincidencia=true;
                    global.incidenciaotros = true;
                    global.servicioActualEncurso.id_incidencia_abierta = 40;
                    // Mostramos de nuevo el activity de mensajes
                    crearNuevaActividad("mensajes", 0);
                } else {
                    Log.d("ERROR", "ENVIAR INCIDENCIA " + tipo);
                    ge.imprimirError(this, "mensajes");
                }
            }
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
        // Same polling as in Incidenciademora: refreshList and retornoInicio are consumed, and the
        // header image tracks server availability while logoChanged is set.
        if(Global.refreshList){
            Global.refreshList = false;
            if (Global.retornoInicio){
                Global.retornoInicio = false;
                crearNuevaActividad("inicio",0);
            }
        }

        if (Global.logoChanged){
            if (Global.serverAvailable) {
                cabecera.setImageDrawable(actividad.getResources().getDrawable(R.drawable.head_on));
            }else{
                cabecera.setImageDrawable(actividad.getResources().getDrawable(R.drawable.head_off));
            }
        }

    }

}
