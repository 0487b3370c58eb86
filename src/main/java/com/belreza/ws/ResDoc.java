/*
 * Same flag, codigo and descripcion fields as ResAck, plus a contenido string, no logic.
 */
package com.belreza.ws;

public class ResDoc{

    public boolean correcto;
    public String codigo;
	public String descripcion;
    public String contenido;
}
