/*
 * Plain holder for two public mutable strings, matricula and texto, with no logic.
 */
package com.belreza.ws;

public class ResConTest{
	
	public String matricula;
	public String texto;

}
