/*
 * Performs one blocking HTTP request and collects the response body as bytes, usable directly
 * through doConnect or on a background thread through run. run stores the result in data and then
 * raises finishedConnection, so a caller polls that flag before reading getData and getHttpCode.
 * doConnect chooses the method from the rest flag, the action code and whether a request body was
 * supplied. Any failure is caught and recorded as an HTTP status code, with a null response.
 */
package com.belreza.famtec.android.connection;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;

public class HttpConnector implements Runnable {
	
	
	
	
	private String url;
	public ByteArrayOutputStream send;
	
	
	public static final int PUT=0;
	public static final int GET=1;
	public static final int POST=2;
	
	
	public static int OK;

	
	private String typeData="application/octect-stream";

	
	private byte[] dataRequest;
	private boolean restConnection;
	private int action;
	
	public boolean finishedConnection;
	public boolean memoryError;
	
	private int httpCode;
	
	private byte[] data;

	
	/**
	 * type is only used as the Content-type of a non-rest POST; action is only read when rest is
	 * true.
	 */
	public HttpConnector(String url,String type,byte[] data,boolean rest, int action){
		this.url=url;
		this.typeData=type;
		this.dataRequest=data;
		this.restConnection=rest;
		this.action=action;
	}
	
	public byte[] doConnect() {

		byte[] response = null;
		InputStream in = null;
		HttpURLConnection con=null;
		DataOutputStream printout = null;
		try {
			URL urlRequest = new URL(url);
			
			
			// In rest mode only headers and the method are set; dataRequest is not written, and an
			// action other than the three constants leaves HttpURLConnection's default GET.
			if(restConnection){
				
				con = (HttpURLConnection)urlRequest.openConnection();
				
				
				if (action == PUT || action == POST) {
					con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
					con.setRequestMethod("POST");
				} else if (action == GET) {
					con.setRequestProperty("Content-Type", "text/html; charset=utf-8");
					con.setRequestMethod("GET");
				}
				con.setRequestProperty("Accept", "text/html");
				con.setRequestProperty("Cache-Control", "no-cache");
				con.setRequestProperty("Pragma", "no-cache");
				con.setRequestProperty("Connection", "close");
				
			}
			else{
			
			// Outside rest mode a null body means GET and any non-null body, even an empty one,
			// means POST with that body.
			if(dataRequest==null)
			{
			
				con = (HttpURLConnection)urlRequest.openConnection();
				con.setRequestMethod("GET");
			}
			else
			{
					// Create connection
					con = (HttpURLConnection)urlRequest.openConnection();
					con.setDoInput(true);
					con.setDoOutput(true);
					con.setUseCaches(false);
					con.setRequestProperty("Content-type", this.typeData);
					con.setRequestProperty("Content-Length", String.valueOf( dataRequest.length ) );
					con.setRequestMethod("POST");
					
					
					printout = new DataOutputStream(con.getOutputStream () );
					printout.write(dataRequest);
					printout.flush ();
					printout.close();
					
				}
			}
				 	
			
		    	httpCode=con.getResponseCode();
		    	
		    	// Only 200 yields a body; any other status returns null, and the status stays
		    	// available from getHttpCode.
		    	if(httpCode==HttpURLConnection.HTTP_OK){
		    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
		    	 in = con.getInputStream();
		    	
		    	
		    	int value;
		         
	            // Reads one byte, which blocks until data or end of stream, then takes whatever is
	            // already buffered in a single chunk, repeating until read returns -1.
	            while ((value = in.read()) != -1)
	            {
	                bos.write(value);
	                int available = in.available();
	                byte[] dataAux = new byte[available];
	                int leidos = in.read(dataAux);
	                if (leidos > 0)
	                	bos.write(dataAux, 0, leidos);

	            }
	            
	            response=bos.toByteArray();
	            
	            
		    	} 
		    
		    	else
		    	{
		    		response=null;
		    	}
		    	
		    
		} catch (OutOfMemoryError e1) {
			
			// Running out of memory while buffering is reported as 413 rather than propagated, so
			// run still sees a normal return with null data.
			httpCode=HttpURLConnection.HTTP_ENTITY_TOO_LARGE;
			System.out.println("Error de memoria: "+e1.toString());
		}catch (ClientProtocolException e1) {
			
			httpCode=HttpURLConnection.HTTP_INTERNAL_ERROR;
			System.out.println("error en httpconnection: "+e1.toString() );
			
		}catch (IOException e1) {
			
			httpCode=HttpURLConnection.HTTP_INTERNAL_ERROR;
			System.out.println("error en httpconnection: "+e1.toString() );
			
		}
		
		catch(Exception e)
		{
			httpCode=HttpURLConnection.HTTP_INTERNAL_ERROR;
			System.out.println("error en httpconnection: "+e.toString() );
			
		} finally {
		    if (in != null) {
		        try {
		            in.close();
		            
		        } catch (Exception e) {
		            
		        }
		    }if (printout != null) {
		    	try {
		    		printout.close();
		    		
		    	} catch (Exception e) {
		    	
		    	}
		    }
		    if (con != null) {
		        try {
		            con.disconnect();
		            
		        } catch (Exception e) {
		          
		        }
		    }
		    
		}

		System.gc();
		return response;
	}
	
	@Override
	public void run() {
		try
		{
			// finishedConnection is set after data in both branches, so a caller that sees the
			// flag true reads the final data value.
			data = doConnect();
			finishedConnection = true;
			
		}catch(Exception e){
			
			System.out.println("Error en connect: " + e.getMessage());
			e.printStackTrace();
			data = null;
			finishedConnection = true;
		}
		
	}
	
	
	public int getHttpCode(){
		return httpCode;
	}
	
	
	
	public byte[] getData() {
		return data;
	}
	
	public void setData(byte[] data) {
		this.data = data;
	}
	

	
	

}
