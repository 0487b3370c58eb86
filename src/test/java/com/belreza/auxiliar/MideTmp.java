package com.belreza.auxiliar;

import android.app.Activity;
import android.widget.ListView;
import com.belreza.Anfitrion;
import com.belreza.datas.Servicio;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MideTmp {
	@Test
	public void medir() throws Exception {
		Anfitrion a = new Anfitrion(Anfitrion.IMEI_CONOCIDO);
		Utils.writeSettings(Robolectric.buildActivity(Activity.class).create().get(), new ArrayList<String>(Arrays.asList("1", "AC:3F:A4:00:00:01")));
		a.conServidor();
		a.lanzar();
		a.esperarPantalla("inicio", 20000);
		while (!Global.serviceExecuted) a.esperar(100);
		ListView l = (ListView) Anfitrion.vista("lista");
		l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
		a.esperar(0);
		a.servidor.cancelarServicio("24061401");
		long t = System.currentTimeMillis();
		for (int i = 0; i < 20; i++) {
			a.esperar(1000);
			StringBuilder sb = new StringBuilder();
			for (Servicio s : Global.getInstance().servicios) sb.append(s.idServicio + ":" + s.situacion + " ");
			System.out.println("T " + (System.currentTimeMillis() - t) + " " + Anfitrion.pantalla() + " " + sb + " refresh " + Global.refreshList + " hijos " + ((ListView) Anfitrion.vista("lista")).getChildCount() + " polls " + a.servidor.getPeticiones("MsgServiciosPtesGps2").size() + " texto " + a.textos().replace('\n', '|'));
		}
		a.cerrar();
	}
}
