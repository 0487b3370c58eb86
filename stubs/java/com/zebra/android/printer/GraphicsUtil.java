/* Sustituto del SDK de las impresoras Zebra: convierte un Bitmap a 1 bit (píxel oscuro, de
 * luminancia menor que 128, = 1; transparente = papel) y lo envía por la conexión como orden CPCL
 * "EG ancho_en_bytes alto x y filas_en_hexadecimal". Cada fila ocupa ancho_en_bytes bytes, con el
 * píxel de la izquierda en el bit más alto. Fuera de un formato (insideFormat false) la orden va
 * entre "! 0 200 200 alto 1" y "PRINT". */
package com.zebra.android.printer;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zebra.android.comm.BluetoothPrinterConnection;
import com.zebra.android.comm.ZebraPrinterConnectionException;

import java.nio.charset.StandardCharsets;

public class GraphicsUtil
{
	private static final char[]					HEX	= "0123456789ABCDEF".toCharArray();

	private final BluetoothPrinterConnection	conexion;

	GraphicsUtil(BluetoothPrinterConnection conexion)
	{
		this.conexion = conexion;
	}

	/**
	 * Con width o height mayores que 0 la imagen se escala a esa medida; si no, se usa la suya.
	 */
	public void printImage(Bitmap imagen, int x, int y, int width, int height, boolean insideFormat)
			throws ZebraPrinterConnectionException
	{
		int ancho = width > 0 ? width : imagen.getWidth();
		int alto = height > 0 ? height : imagen.getHeight();
		Bitmap bitmap = imagen;
		if (ancho != imagen.getWidth() || alto != imagen.getHeight())
			bitmap = Bitmap.createScaledBitmap(imagen, ancho, alto, false);

		int bytesFila = (ancho + 7) / 8;
		StringBuilder orden = new StringBuilder(bytesFila * alto * 2 + 64);
		if (!insideFormat) orden.append("! 0 200 200 ").append(alto).append(" 1\r\n");
		orden.append("EG ").append(bytesFila).append(' ').append(alto).append(' ').append(x).append(' ').append(y).append(' ');
		int[] pixeles = new int[ancho];
		for (int fila = 0; fila < alto; fila++)
		{
			bitmap.getPixels(pixeles, 0, ancho, 0, fila, ancho, 1);
			for (int b = 0; b < bytesFila; b++)
			{
				int valor = 0;
				for (int bit = 0; bit < 8; bit++)
				{
					int columna = b * 8 + bit;
					if (columna < ancho && esOscuro(pixeles[columna])) valor |= 0x80 >> bit;
				}
				orden.append(HEX[valor >> 4]).append(HEX[valor & 0x0F]);
			}
		}
		orden.append("\r\n");
		if (!insideFormat) orden.append("PRINT\r\n");
		conexion.write(orden.toString().getBytes(StandardCharsets.US_ASCII));
	}

	private static boolean esOscuro(int color)
	{
		if (Color.alpha(color) < 128) return false;
		return 299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color) < 128000;
	}
}
