/*
 * Sends one SOAP request per postData call and keeps the answer for getData. The URL, body and
 * action are fixed at construction, and data is reset at the start of every call, so getData
 * reflects only the latest call. postData blocks until the request completes or a timeout expires,
 * so on Android it must run off the main thread.
 */
package com.belreza.ws;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Envia un sobre SOAP 1.1 por HTTP POST (text/xml, UTF-8) con la cabecera SOAPAction y guarda el
 * cuerpo de la respuesta.
 */
public class SOAPConnection
{
	/**
	 * 15 s to connect and 30 s to wait for data, in milliseconds; when either expires, postData
	 * returns -1.
	 */
	private static final int	TIMEOUT_CONEXION	= 15000;
	private static final int	TIMEOUT_LECTURA		= 30000;

	private String				url;
	private String				body;
	private String				soapAction;
	private String				data				= "";

	public SOAPConnection(String url, String body, String soapAction)
	{
		this.url = url;
		this.body = body;
		this.soapAction = soapAction;
	}

	/**
	 * Devuelve el codigo HTTP de la respuesta, cuyo cuerpo (tambien el de un SOAP Fault con 500)
	 * queda en getData(). Devuelve -1 si no llego respuesta (URL invalida, sin red, timeout...).
	 */
	public int postData()
	{
		data = "";
		HttpURLConnection con = null;
		try
		{
			// A null body is sent as an empty request. The byte length must be known before
			// connecting, for the fixed-length mode below.
			byte[] peticion = (body == null ? "" : body).getBytes("UTF-8");
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(TIMEOUT_CONEXION);
			con.setReadTimeout(TIMEOUT_LECTURA);
			con.setUseCaches(false);
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			con.setRequestProperty("SOAPAction", soapAction);
			// Streams the body without buffering it, and requires exactly peticion.length bytes to
			// be written.
			con.setFixedLengthStreamingMode(peticion.length);

			OutputStream out = con.getOutputStream();
			out.write(peticion);
			out.close();

			int codigo = con.getResponseCode();
			// For status 400 and above, the body comes from the error stream, which can be null;
			// data then stays "".
			InputStream in = (codigo >= 400) ? con.getErrorStream() : con.getInputStream();
			if (in != null)
			{
				ByteArrayOutputStream respuesta = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int leidos;
				while ((leidos = in.read(buffer)) != -1)
					respuesta.write(buffer, 0, leidos);
				in.close();
				// Decoded as UTF-8 whatever charset the server declares.
				data = respuesta.toString("UTF-8");
			}
			return codigo;
		} catch (Exception e)
		{
			e.printStackTrace();
			data = "";
			return -1;
		} finally
		{
			// Runs on success and on failure alike, releasing the connection.
			if (con != null) con.disconnect();
		}
	}

	/**
	 * Cuerpo de la ultima respuesta; "" si no hubo.
	 */
	public String getData()
	{
		return data;
	}
}
