/*
 * Sends one HTTPS request to a stored URL and returns the response body only when the server
 * answers 200. The constructor stores the URL, content type, body bytes, a mode flag and an
 * action. doConnect either builds a header-only request from the action (REST mode) or sends a GET
 * or POST depending on whether a body was given, then reads the body and records the status in
 * httpCode. run wraps doConnect for use on a thread: callers poll finishedConnection, then read
 * getData and getHttpCode.
 */
package com.belreza.famtec.android.connection;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.client.ClientProtocolException;

public class HttpsConnector implements Runnable{



	/**
	 * Set by run after doConnect returns, with or without a result.
	 */
	public boolean finishedConnection;
	public boolean memoryError;
	public static int OK;
	public static final int PUT = 0; 
	public static final int GET = 1; 
	public static final int POST = 2;


	public ByteArrayOutputStream send;

	/**
	 * Server status code, 413 after an OutOfMemoryError, or 500 after any other caught exception;
	 * stays 0 until doConnect runs.
	 */
	private int httpCode;
	private byte[] dataRequest;
	/**
	 * The constructor always replaces this initial value with its type argument.
	 */
	private String typeData = "application/octect-stream";
	/**
	 * One of PUT, GET or POST; read only when restConnection is true.
	 */
	private int action;
	private String url;


	private byte[] data;

	/**
	 * True sends a REST request built from action and never writes dataRequest; false picks GET or
	 * POST by whether dataRequest is null.
	 */
	private boolean restConnection;


	public HttpsConnector(String url, String type, byte[] data, boolean restConnection, int action){

		this.url = url; 
		this.typeData = type;
		this.dataRequest = data;
		this.restConnection = restConnection;
		this.action = action;
	}

	/**
	 * Returns the body bytes for status 200 and null otherwise; exceptions and OutOfMemoryError
	 * are caught and turned into httpCode values instead of being thrown.
	 */
	public byte[] doConnect(){

		HttpsURLConnection urlConnection = null;
		DataOutputStream printout = null;
		InputStream responseReader = null;


		byte[] buffer = null;

		try{

			URL openURL = new URL(url);

			if (restConnection){


				urlConnection = (HttpsURLConnection) openURL.openConnection();

				// PUT and POST both go out as POST with a form-encoded type; an action outside the
				// three constants keeps the connection's default method, GET.
				if ((action ==POST)||(action == PUT)){
					urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
					urlConnection.setRequestMethod("POST");
				}else if (action == GET){
					urlConnection.setRequestProperty("Content-Type", "text/html; charset=utf-8");
					urlConnection.setRequestMethod("GET");

				}
				urlConnection.setRequestProperty("Accept", "text/html");
				urlConnection.setRequestProperty("Cache-Control", "no-cache");
				urlConnection.setRequestProperty("Pragma", "no-cache");
				urlConnection.setRequestProperty("Connection", "close");		




			}else{

				// A null body means a plain GET with no extra headers.
				if (dataRequest == null){

					urlConnection = (HttpsURLConnection) openURL.openConnection();
					urlConnection.setRequestMethod("GET");

				}else{


					urlConnection = (HttpsURLConnection) openURL.openConnection();
					urlConnection.setDoInput(true);
					urlConnection.setDoOutput(true);
					urlConnection.setUseCaches(false);

					urlConnection.setRequestProperty("Content-type", typeData);
					// Content-Length comes from the array length, so a 10-byte body sends "10".
					urlConnection.setRequestProperty("Content-Length", String.valueOf(dataRequest.length));
					urlConnection.setRequestMethod("POST");

					//Give the body of the request
					printout = new DataOutputStream(urlConnection.getOutputStream());
					printout.write(dataRequest);
					printout.flush();
					// The body is written before getResponseCode, which is the call that sends the
					// request and waits for the reply.
					printout.close();				

				}

			}


			//Execute the request
			httpCode = urlConnection.getResponseCode();
			// Any other status, including other 2xx codes such as 204, leaves buffer null.
			if (httpCode == HttpsURLConnection.HTTP_OK){
				//Get the data

				buffer = null;

				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				responseReader = urlConnection.getInputStream();
				int value = 0;
				byte[] dataAux = null;

				// Each single-byte read blocks until data arrives or the stream ends at -1; then
				// up to what available() reports is read at once, keeping only the bytes read.
				while ((value =responseReader.read())!= -1){
					buf.write(value);

					int available = responseReader.available();	

					dataAux = new byte[available];
					// available() may be 0, giving an empty array whose read returns 0, so nothing
					// extra is written; -1 at end of stream is also filtered by the check below.
					int leidos = responseReader.read(dataAux);

					if (leidos > 0)
						buf.write(dataAux, 0, leidos);
				}
				buffer = buf.toByteArray();		

			}



		} catch (OutOfMemoryError e) {

			// A distinct code lets callers tell a response too large for memory from other
			// failures.
			httpCode = HttpsURLConnection.HTTP_ENTITY_TOO_LARGE;
			System.out.println("Error de memoria: "+e.toString());

		} catch (ClientProtocolException e) {

			httpCode = HttpsURLConnection.HTTP_INTERNAL_ERROR;
			System.out.println("error en httpconnection: "+e.toString());

		} catch (IOException e) {

			httpCode = HttpsURLConnection.HTTP_INTERNAL_ERROR;
			System.out.println("error en httpconnection: "+e.toString());

		} catch (Exception e) {


			httpCode = HttpsURLConnection.HTTP_INTERNAL_ERROR;
			System.out.println("error en httpconnection: "+e.toString());

		}finally{

			// Each resource is closed in its own try, so a failure closing one does not skip the
			// others.
			if (responseReader!= null){

				try{
					responseReader.close();
				}catch(Exception e){

				}
			}
			if (printout != null){

				try{
					printout.close();
				}catch(Exception e){


				}
			}
			if (urlConnection != null){

				try{

					urlConnection.disconnect();
				}catch(Exception e){

				}
			}

			System.gc();

		}

		// Null on a non-200 status or on any caught failure.
		return buffer;

	}		



	/**
	 * data is assigned before finishedConnection is set, so a caller that sees the flag true finds
	 * the result in place.
	 */
	public void run(){

		try{

			this.data = doConnect();
			finishedConnection = true;

		}catch(Exception e){

			System.out.println("Error en connect: "+e.getMessage());
			e.printStackTrace();
			data = null;
			finishedConnection = true;

		}
	}


	public int getHttpCode(){

		return httpCode;
	}

	/**
	 * Null until run finishes, and also after a failed or non-200 request.
	 */
	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}





}
