/* Sustituto del SDK de las impresoras Zebra: impresora CPCL sobre una conexión; solo ofrece la
 * impresión de imágenes. */
package com.zebra.android.printer;

import com.zebra.android.comm.BluetoothPrinterConnection;

public class ZebraPrinter
{
	private final GraphicsUtil	graficos;

	ZebraPrinter(BluetoothPrinterConnection conexion)
	{
		graficos = new GraphicsUtil(conexion);
	}

	public GraphicsUtil getGraphicsUtil()
	{
		return graficos;
	}
}
