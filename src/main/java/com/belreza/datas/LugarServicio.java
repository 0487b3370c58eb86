/*
 * A serializable place record with name, address, postal code and contact fields. The strings
 * start empty and the postal code starts at -1, so no field is null on a new instance.
 */
package com.belreza.datas;

import java.io.Serializable;

public class LugarServicio implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String lugar_servicio_nombre="";
	public String lugar_servicio_direccion="";
	public int lugar_servicio_codigopostal=-1;
	public String lugar_servicio_contacto_nombre="";
	public String lugar_servicio_contacto_numero="";
	public String lugar_servicio_contacto_codigopostal="";

}
