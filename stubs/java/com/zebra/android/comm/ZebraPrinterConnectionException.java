/* Sustituto del SDK de las impresoras Zebra: error al abrir, usar o cerrar la conexión con la
 * impresora. */
package com.zebra.android.comm;

public class ZebraPrinterConnectionException extends Exception
{
	private static final long	serialVersionUID	= 1L;

	public ZebraPrinterConnectionException(String mensaje)
	{
		super(mensaje);
	}
}
