/*
 * Modal 24-hour time dialog tied to an EditText. It preloads the picker from the field's
 * hours:minutes text or from the current time, writes the chosen time back on accept, and clears
 * the field on delete. Text it writes parses back on the next opening.
 */
package com.belreza.auxiliar;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TimePicker;

import com.belreza.portic.R;

import java.util.Calendar;

public class DialogoHorario extends Dialog {
	private EditText edit;
	private TimePicker control;

	int numero;
	String cadena;
	String texto;
	int indice;
	
	public DialogoHorario(Context context, final EditText e) {
		super(context);
		edit = e;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.horario_alert);
		this.setCancelable(false);
		control = (TimePicker) this.findViewById(R.id.control);

		String s = edit.getText().toString();
		int minutos,horas;
		// The 24-hour view matches HOUR_OF_DAY and the hours written back, which run from 0 to 23.
		control.setIs24HourView(true);
		// A non-empty field must hold two integers separated by a colon; any other form throws
		// from parseInt or the array index.
		if(!s.equals("")){
			String[] fecha = s.split(":");
			horas = Integer.parseInt(fecha[0]);
			minutos = Integer.parseInt(fecha[1]);
		}else{
			Calendar c = Calendar.getInstance(); // this takes current date
			minutos = c.get(Calendar.MINUTE);
			horas= c.get(Calendar.HOUR_OF_DAY);
		}
			control.setCurrentHour(horas);
			control.setCurrentMinute(minutos);

		Button b = (Button)this.findViewById(R.id.aceptar);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int minutos = control.getCurrentMinute();
				// Only minutes are zero-padded, so 9 hours 5 minutes is written 9:05, while hours
				// stay unpadded, for example 7:30.
				if(minutos<10)
					edit.setText(control.getCurrentHour() + ":0"  + minutos);
				else
					edit.setText(control.getCurrentHour() + ":"  + minutos);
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
