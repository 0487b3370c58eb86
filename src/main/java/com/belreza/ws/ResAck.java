/*
 * Plain holder with a boolean flag and two strings, all public and mutable, no logic.
 */
package com.belreza.ws;

public class ResAck{
    public boolean correcto;
    public String codigo;
	public String descripcion;
}
