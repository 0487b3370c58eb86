/*
 * Modal date dialog tied to an EditText. It preloads the picker from the field's day-month-year
 * text, writes the chosen date back in that form on accept, and clears the field on delete.
 */
package com.belreza.auxiliar;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.belreza.portic.R;

public class DialogoFecha extends Dialog {
	private EditText edit;
	private DatePicker control;

	
	public DialogoFecha(Context context, final EditText e) {
		super(context);
		edit = e;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.calendario_alert);
		this.setCancelable(false);
		control = (DatePicker)this.findViewById(R.id.control);
		
		String s = edit.getText().toString();
		// A non-empty field must hold day, month and year separated by hyphens, with the month
		// counted from 1; the picker counts months from 0, hence the minus one. An empty field
		// leaves the picker at its own default.
		if(!s.equals("")){
			String[] fecha = s.split("-");
			int anio = Integer.parseInt(fecha[2]);
			int mes = Integer.parseInt(fecha[1])-1;
			int dia = Integer.parseInt(fecha[0]);
			control.updateDate(anio, mes, dia);
		}
	
		Button b = (Button)this.findViewById(R.id.aceptar);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Day and month are written without leading zeros, so single-digit parts stay one
				// character long in the result.
				edit.setText(control.getDayOfMonth() + "-" + (control.getMonth()+1) + "-" + control.getYear());
				dismiss();
			}			
		});

		
		Button b1 = (Button)this.findViewById(R.id.borrar);
		b1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edit.setText("");
				dismiss();
			}			
		});
		
		
	}

}
