/*
 * Turns a place code into a 300×300 QR image, writes it as a PNG in the app's private "Portic"
 * directory, and reads it back later by the same code. recuperaQr and getQr both build the path
 * with fichero, so an image saved by one is found by the other. Encoding and write failures are
 * only logged, and getQr then returns null because no file exists.
 */
package com.belreza.auxiliar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import com.belreza.famtec.android.kernel.ControladorPantalla;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Genera la imagen QR del código de un lugar y la guarda en el dispositivo, donde la pantalla del
 * QR la recoge después.
 */
public class GestionaQR {

	/**
	 * Width and height in pixels of both the encoded matrix and the bitmap, so the loop below maps
	 * matrix cells to pixels one for one.
	 */
	private static final int TAMANO = 300;

	/** Genera el QR del código y lo guarda como qr_<codigo>.png */
	public void recuperaQr(String codigo) {
		try {
			BitMatrix matriz = new QRCodeWriter().encode(codigo, BarcodeFormat.QR_CODE, TAMANO, TAMANO);
			Bitmap bitmap = Bitmap.createBitmap(TAMANO, TAMANO, Bitmap.Config.ARGB_8888);
			// Copies the matrix pixel by pixel: a set cell becomes black and every other cell
			// white.
			for (int x = 0; x < TAMANO; x++)
				for (int y = 0; y < TAMANO; y++)
					bitmap.setPixel(x, y, matriz.get(x, y) ? Color.BLACK : Color.WHITE);
			FileOutputStream salida = new FileOutputStream(fichero(codigo));
			// PNG is lossless, so the quality argument 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, salida);
			salida.close();
		} catch (WriterException e) {
			Log.d("GestionaQR", "No se puede generar el QR de " + codigo);
		} catch (IOException e) {
			Log.d("GestionaQR", "No se puede guardar el QR de " + codigo);
		}
	}

	/** Devuelve el QR guardado del código, o null si no hay ninguno */
	public Bitmap getQr(String codigo) {
		File f = fichero(codigo);
		if (!f.exists())
			return null;
		return BitmapFactory.decodeFile(f.getAbsolutePath());
	}

	private File fichero(String codigo) {
		// The name keeps the code exactly as given, so the same code always maps to the same file;
		// getDir creates the "Portic" directory if it does not exist yet.
		return new File(ControladorPantalla.getActividad().getDir("Portic", Context.MODE_PRIVATE), "qr_" + codigo + ".png");
	}
}
