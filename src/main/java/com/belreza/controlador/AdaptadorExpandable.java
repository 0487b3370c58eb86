/*
 * Builds a six-group expandable list in which each group has one child, a form whose fields edit
 * the attributes of the current Cliente. getChildView inflates the group's form and binds each
 * EditText through setLogicaEditText, which loads the stored value and then keeps _cliente updated
 * on every change. Date and time buttons open dialogs that are handed the bound field, and the
 * signature group moves the drawing between _cliente.firma and a modal canvas. Every bound field
 * or picker button also sets the shared Global completarModificado flag to true. The Servicio is
 * read only to prefill matricula and precinto.
 */
package com.belreza.controlador;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belreza.auxiliar.DialogoFecha;
import com.belreza.auxiliar.DialogoHorario;
import com.belreza.auxiliar.Global;
import com.belreza.datas.Cliente;
import com.belreza.datas.FirmaLayout;
import com.belreza.datas.Servicio;
import com.belreza.portic.R;

public class AdaptadorExpandable extends BaseExpandableListAdapter {

    /**
     * Group positions, read by both getChildView and getGroupView. They must stay contiguous from
     * 0 so that positions 0 to MAXGRUPOS - 1 each reach a case in both switches.
     */
    private final int VEHICULO = 0;
    private final int PIF = 1;
    private final int ADUANA = 2;
    private final int ESCANER = 3;
    private final int OTROS = 4;
    private final int FIRMA = 5;

    private final int MAXGRUPOS = 6;

    /**
     * _actividad supplies the inflater, the drawables and the parent of every dialog. _cliente
     * receives every edit.
     */
    private Activity _actividad;
    private Cliente _cliente;
    private Servicio _serv;

    public AdaptadorExpandable(Activity act, Cliente cliente, Servicio serv) {
        super();
        _actividad = act;
        _cliente = cliente;
        _serv = serv;
    }

    /**
     * Only the field is replaced. Existing watchers and the signature listeners read _cliente when
     * they fire, so edits made in views that are already shown go to the new client from then on.
     */
    public void setCliente(Cliente c) {
        _cliente = c;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Each group has one child, so this is always 0 for valid positions.
        return childPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) _actividad.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // There is no default case. A position outside the six groups returns the view that was
        // passed in unchanged.
        switch (groupPosition) {

            case VEHICULO:
                view = inflater.inflate(R.layout.vehiculo, null);
                EditText e = (EditText) view.findViewById(R.id.matricula);
                // The codes passed to setLogicaEditText are the Cliente attribute indices. Each
                // field needs its own code, or two fields would write the same value.
                setLogicaEditText(e, Cliente.MATRICULA);
                // The service's matricula is shown only while _cliente has none, so a rebuilt view
                // keeps the user's edit. The watcher is already attached, so the text is also
                // copied into _cliente; a null or empty value is stored as null.
                if (_cliente.getAtributo(Cliente.MATRICULA) == null)
                    e.setText(_serv.datosServicio.equipamiento_matricula);
                e = (EditText) view.findViewById(R.id.precinto);
                setLogicaEditText(e, Cliente.PRECINTO);
                if (_cliente.getAtributo(Cliente.PRECINTO) == null)
                    e.setText(_serv.datosServicio.equipamiento_precinto);
                break;

            case PIF:
                view = inflater.inflate(R.layout.pif, null);
                e = (EditText) view.findViewById(R.id.fecha_pif);
                setLogicaEditText(e, Cliente.FECHA_PIF);
                // Button00, Button01 and Button02 are looked up inside the layout just inflated.
                // The same ids can repeat across the pif, aduana, escaner and otros layouts
                // without clashing.
                setLogicaCalendario(R.id.Button00, e, view);
                e = (EditText) view.findViewById(R.id.horaLlegada_pif);
                setLogicaEditText(e, Cliente.HORALLEGADA_PIF);
                setLogicaHorario(R.id.Button01, e, view);
                e = (EditText) view.findViewById(R.id.horaSalida_pif);
                setLogicaEditText(e, Cliente.HORASALIDA_PIF);
                setLogicaHorario(R.id.Button02, e, view);
                break;

            case ADUANA:
                view = inflater.inflate(R.layout.aduana, null);
                e = (EditText) view.findViewById(R.id.fecha_aduana);
                setLogicaEditText(e, Cliente.FECHA_ADUANA);
                setLogicaCalendario(R.id.Button00, e, view);
                e = (EditText) view.findViewById(R.id.horaLlegada_aduana);
                setLogicaEditText(e, Cliente.HORALLEGADA_ADUANA);
                setLogicaHorario(R.id.Button01, e, view);
                e = (EditText) view.findViewById(R.id.horaSalida_aduana);
                setLogicaEditText(e, Cliente.HORASALIDA_ADUANA);
                setLogicaHorario(R.id.Button02, e, view);
                break;

            case ESCANER:
                view = inflater.inflate(R.layout.escaner, null);
                e = (EditText) view.findViewById(R.id.fecha_escaner);
                setLogicaEditText(e, Cliente.FECHA_ESCANER);
                setLogicaCalendario(R.id.Button00, e, view);
                e = (EditText) view.findViewById(R.id.horaLlegada_escaner);
                setLogicaEditText(e, Cliente.HORALLEGADA_ESCANER);
                setLogicaHorario(R.id.Button01, e, view);
                e = (EditText) view.findViewById(R.id.horaSalida_escaner);
                setLogicaEditText(e, Cliente.HORASALIDA_ESCANER);
                setLogicaHorario(R.id.Button02, e, view);
                break;

            case OTROS:
                view = inflater.inflate(R.layout.otros, null);
                e = (EditText) view.findViewById(R.id.fecha_otros);
                setLogicaEditText(e, Cliente.FECHA_OTROS);
                setLogicaCalendario(R.id.Button00, e, view);
                e = (EditText) view.findViewById(R.id.horaLlegada_otros);
                setLogicaEditText(e, Cliente.HORALLEGADA_OTROS);
                setLogicaHorario(R.id.Button01, e, view);
                e = (EditText) view.findViewById(R.id.horaSalida_otros);
                setLogicaEditText(e, Cliente.HORASALIDA_OTROS);
                setLogicaHorario(R.id.Button02, e, view);
                // The comments field has no picker button and is edited only as text.
                e = (EditText) view.findViewById(R.id.comentarios);
                setLogicaEditText(e, Cliente.COMENTARIO);
                break;

            case FIRMA:

                view = inflater.inflate(R.layout.firma, null);
                e = (EditText) view.findViewById(R.id.nombre);
                setLogicaEditText(e, Cliente.NOMBRE);
                e = (EditText) view.findViewById(R.id.DNI);
                setLogicaEditText(e, Cliente.DNI);

                Button b = (Button) view.findViewById(R.id.botonFirma);
                b.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Each tap builds a new dialog, so the canvas always starts from the
                        // stored firma rather than from an earlier dialog.
                        final Dialog dialog = new Dialog(_actividad, R.style.alert);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.firma_alert);
                        // The dialog cannot be dismissed with back or an outside touch. Aceptar is
                        // its only way out, so whatever is on the canvas when it closes becomes
                        // the stored signature.
                        dialog.setCancelable(false);

                        final FirmaLayout f = (FirmaLayout) dialog.findViewById(R.id.areaFirma);
                        f.setLienzo(_cliente.firma);

                        Button b = (Button) dialog.findViewById(R.id.aceptar);
                        b.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Only this line writes the signature back. Clearing or drawing
                                // changes _cliente.firma only once aceptar is pressed.
                                _cliente.firma = f.getLienzo();
                                dialog.dismiss();
                            }
                        });
                        Button limpiar = (Button) dialog.findViewById(R.id.limpiar);
                        limpiar.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The canvas is cleared but the dialog stays open. The stored
                                // firma is unchanged until aceptar.
                                f.clean();
                            }
                        });

                        dialog.show();
                    }
                });
                break;
        }
        return view;
    }


    @Override
    public int getChildrenCount(int groupPosition) {

        // The whole form of a group is a single child row.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {

        return groupPosition;
    }

    @Override
    public int getGroupCount() {

        return MAXGRUPOS;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isLastChild, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater infalInflater = (LayoutInflater) _actividad
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = infalInflater.inflate(R.layout.fila_exp, null);
        }

        TextView titulo = (TextView) view.findViewById(R.id.titulo);
        ImageView imagen = (ImageView) view.findViewById(R.id.imagen);
        // d stays null only for a position outside the six groups, and setImageDrawable(null) then
        // leaves the row with no icon.
        Drawable d = null;

        switch (groupPosition) {
            case VEHICULO:
                titulo.setText(R.string.vehiculo);
                d = _actividad.getResources().getDrawable(R.drawable.pointer_small);
                break;

            case PIF:
                titulo.setText(R.string.pif);
                d = _actividad.getResources().getDrawable(R.drawable.pif);
                break;

            case ADUANA:
                titulo.setText(R.string.aduanas);
                d = _actividad.getResources().getDrawable(R.drawable.aduanas);
                break;

            case ESCANER:
                titulo.setText(R.string.escaner);
                d = _actividad.getResources().getDrawable(R.drawable.escaner);
                break;

            case OTROS:
                titulo.setText(R.string.otros);
                d = _actividad.getResources().getDrawable(R.drawable.otros_small);
                break;

            case FIRMA:
                titulo.setText(R.string.firma);
                d = _actividad.getResources().getDrawable(R.drawable.firma);
                break;

        }
        imagen.setImageDrawable(d);
        return view;
    }

    @Override
    public boolean hasStableIds() {

        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * The flag is set when the button is wired, not when a date is picked. Because the caller
     * binds e with setLogicaEditText first, any text the dialog puts into e reaches _cliente
     * through that watcher.
     */
    private void setLogicaCalendario(int idBoton, final EditText e, final View root) {
        // Dialogo para editar fecha del servicio

        Global.getInstance().completarModificado = true;

        // idBoton is resolved within root, the child form, so each form's button opens a dialog
        // for its own field.
        Button boton = (Button) root.findViewById(idBoton);
        boton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                DialogoFecha dialog = new DialogoFecha(_actividad, e);
                dialog.show();
            }
        });
    }

    /**
     * Same wiring as setLogicaCalendario, but it opens DialogoHorario for a time field.
     */
    private void setLogicaHorario(int idBoton, final EditText e, final View root) {
        // Dialogo para editar hora del servicio

        Global.getInstance().completarModificado = true;

        Button boton = (Button) root.findViewById(idBoton);
        boton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogoHorario dialog = new DialogoHorario(_actividad, e);
                dialog.show();
            }
        });
    }

    /**
     * Binds field e to attribute codigo of _cliente.
     */
    private void setLogicaEditText(final EditText e, final int codigo) {

        Global.getInstance().completarModificado = true;
        // The stored value is set before the watcher is attached, so loading it does not call
        // setAtributoCopia. If the two steps were swapped, every rebuild of a form would write all
        // its current values back to the client.
        e.setText(_cliente.getAtributo(codigo));

        e.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable texto) {

                // Text left empty is stored as null rather than as an empty string. For example,
                // deleting every character of a precinto stores null for Cliente.PRECINTO.
                if (texto.toString().equals(""))
                    _cliente.setAtributoCopia(codigo, null);
                else
                    _cliente.setAtributoCopia(codigo, texto.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
    }
}
