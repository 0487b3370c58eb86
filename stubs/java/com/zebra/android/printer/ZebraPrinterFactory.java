/* Sustituto del SDK de las impresoras Zebra: da la impresora de una conexión abierta, que se trata
 * siempre como CPCL. */
package com.zebra.android.printer;

import com.zebra.android.comm.BluetoothPrinterConnection;
import com.zebra.android.comm.ZebraPrinterConnectionException;

public class ZebraPrinterFactory
{
	public static ZebraPrinter getInstance(BluetoothPrinterConnection conexion)
			throws ZebraPrinterConnectionException, ZebraPrinterLanguageUnknownException
	{
		if (conexion == null || !conexion.isConnected())
			throw new ZebraPrinterConnectionException("Conexión cerrada");
		return new ZebraPrinter(conexion);
	}
}
