/* Sustituto del SDK de las impresoras Zebra: la impresora no indica un lenguaje conocido. Este
 * sustituto no la lanza nunca. */
package com.zebra.android.printer;

public class ZebraPrinterLanguageUnknownException extends Exception
{
	private static final long	serialVersionUID	= 1L;

	public ZebraPrinterLanguageUnknownException()
	{
		super("Lenguaje de impresora desconocido");
	}
}
