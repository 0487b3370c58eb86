/*
 * Modal dialog that edits one setting chosen by pTipo: the service interval in seconds (TIEMPO) or
 * the web service URL (URL). Accept writes the value into the global setting, copies the typed
 * text into the matching adapter row and refreshes the list; cancel closes without changes.
 */
package com.belreza.auxiliar;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.belreza.controlador.AdaptadorParametros;
import com.belreza.datas.EntradaParametros;
import com.belreza.portic.R;
import com.belreza.ws.ConexionServicios;

public class DialogoAjustes extends Dialog {
	
	public static final int TIEMPO = 0;
	/**
	 * The type values double as row positions in the adapter, so TIEMPO updates row 0 and URL
	 * updates row 2.
	 */
	public static final int URL = 2;

	private EditText edit;
	private int tipoAlert;

	public DialogoAjustes(Context context,int pTipo, final AdaptadorParametros adaptador) {
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.ajustes_alert);
		this.setCancelable(false);
		this.tipoAlert = pTipo;

		edit = (EditText)this.findViewById(R.id.edit);
		switch(tipoAlert){
		case TIEMPO:
			// The interval is held in milliseconds and shown in whole seconds, so 45500 is shown
			// as 45.
			int segundos = Global.INTERVALOSERVICIO/1000;
			edit.setText(segundos + "");
			edit.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		case URL:
			edit.setText("" + ConexionServicios.URL);
			edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);
			break;
		}

		Button b = (Button)this.findViewById(R.id.aceptar);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(tipoAlert){
				case TIEMPO:
					// Seconds are converted back to milliseconds, so "30" becomes 30000. An empty
					// field, a value that is not a whole number or one below 1 leaves the dialog open.
					try {
						int milisegundos = Integer.parseInt(edit.getText().toString())*1000;
						if (milisegundos <= 0)
							return;
						Global.INTERVALOSERVICIO = milisegundos;
					} catch (NumberFormatException ex) {
						return;
					}
					break;
				case URL:
					// Any text, including an empty one, is stored as the URL.
					ConexionServicios.URL=edit.getText().toString();
					break;
				}
				EntradaParametros e = (EntradaParametros)adaptador.getItem(tipoAlert);				
				// The row receives the raw typed text, for example "30" rather than 30000.
				e.contenido=edit.getText().toString();
				adaptador.notifyDataSetChanged();
				dismiss();
			}			
		});

		Button b1 = (Button)this.findViewById(R.id.cancelar);
		b1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();

			}			
		});

	}
}
