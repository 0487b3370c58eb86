/* Sustituto del SDK de las impresoras Zebra: en lugar de abrir un enlace Bluetooth con la
 * impresora de esa MAC, añade cada byte escrito al fichero de esa MAC (la MAC con '_' en vez de
 * ':') en la carpeta de la propiedad del sistema "zebra.dir" (por defecto java.io.tmpdir/zebra),
 * donde se puede leer lo que se habría impreso. */
package com.zebra.android.comm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BluetoothPrinterConnection
{
	private final String		mac;
	private FileOutputStream	salida	= null;

	public BluetoothPrinterConnection(String mac)
	{
		this.mac = mac;
	}

	/**
	 * Falla si la MAC es null o está vacía, o si no se puede abrir el fichero.
	 */
	public void open() throws ZebraPrinterConnectionException
	{
		if (mac == null || mac.trim().length() == 0)
			throw new ZebraPrinterConnectionException("Dirección MAC vacía");
		if (salida != null) return;
		File carpeta = new File(System.getProperty("zebra.dir", System.getProperty("java.io.tmpdir") + "/zebra"));
		try
		{
			carpeta.mkdirs();
			salida = new FileOutputStream(new File(carpeta, mac.trim().replace(':', '_')), true);
		} catch (IOException e)
		{
			throw new ZebraPrinterConnectionException("No se puede conectar con " + mac + ": " + e.getMessage());
		}
	}

	public void close() throws ZebraPrinterConnectionException
	{
		if (salida == null) return;
		try
		{
			salida.close();
		} catch (IOException e)
		{
			throw new ZebraPrinterConnectionException(e.getMessage());
		} finally
		{
			salida = null;
		}
	}

	public boolean isConnected()
	{
		return salida != null;
	}

	public void write(byte[] datos) throws ZebraPrinterConnectionException
	{
		write(datos, 0, datos.length);
	}

	public void write(byte[] datos, int inicio, int longitud) throws ZebraPrinterConnectionException
	{
		if (salida == null) throw new ZebraPrinterConnectionException("Conexión cerrada");
		try
		{
			salida.write(datos, inicio, longitud);
			salida.flush();
		} catch (IOException e)
		{
			throw new ZebraPrinterConnectionException(e.getMessage());
		}
	}
}
