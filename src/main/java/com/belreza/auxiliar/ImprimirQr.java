/*
 * Prints a bitmap on a Zebra Bluetooth printer, all inside the constructor. A null bitmap returns
 * before any connection is made. Otherwise the constructor opens a connection to
 * Global.direccionMAC, writes two control lines and sends the image at the top-left corner. Every
 * failure is only printed, and finally closes the connection even when opening failed.
 */
package com.belreza.auxiliar;

import android.app.Activity;
import android.graphics.Bitmap;

import com.zebra.android.comm.BluetoothPrinterConnection;
import com.zebra.android.comm.ZebraPrinterConnectionException;
import com.zebra.android.printer.ZebraPrinter;
import com.zebra.android.printer.ZebraPrinterFactory;
import com.zebra.android.printer.ZebraPrinterLanguageUnknownException;

/**
 * Imprime la imagen de un QR en la impresora Zebra de Global.direccionMAC, igual que se imprime
 * un documento adjunto.
 */
public class ImprimirQr {

	public ImprimirQr(Activity actividad, Bitmap bitmap) {
		if (bitmap == null)
			return;
		BluetoothPrinterConnection conexion = new BluetoothPrinterConnection(Global.direccionMAC);
		try {
			conexion.open();
			if (conexion.isConnected()) {
				ZebraPrinter impresora = ZebraPrinterFactory.getInstance(conexion);
				// Raw control lines written before the image, so they apply to the print that
				// follows.
				String control = "! U1 JOURNAL\r\n! U1 SETFF 50 2\r\n";
				conexion.write(control.getBytes());
				// Width and height -1 keep the bitmap's own size.
				impresora.getGraphicsUtil().printImage(bitmap, 0, 0, -1, -1, false);
			}
		} catch (ZebraPrinterConnectionException e) {
			e.printStackTrace();
		} catch (ZebraPrinterLanguageUnknownException e) {
			e.printStackTrace();
		} finally {
			try {
				conexion.close();
			} catch (ZebraPrinterConnectionException e) {
				e.printStackTrace();
			}
		}
	}
}
