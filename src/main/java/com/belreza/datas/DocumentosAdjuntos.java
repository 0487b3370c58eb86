/*
 * A serializable record of one attached document: name, file type, content held as a String, and
 * timestamp, all public and initially null.
 */
package com.belreza.datas;

import java.io.Serializable;

public class DocumentosAdjuntos implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String nombre_documento;
	public String tipo_fichero;
	public String contenido;	
	public String timestamp;
}
