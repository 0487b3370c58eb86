/*
 * Pairs a local id and a drawable id with a title given either as a resource id or as literal
 * text. tipo records which form was used: ID leaves titulo null, and TEXTO leaves idTitulo at 0.
 */
package com.belreza.datas;

public class Entrada {
	public static final int ID = 0;
	public static final int TEXTO = 1;
	
	public int tipo;
	public int idLocal;
	public int idTitulo;
	public String titulo;
	public int idDrawable;
	
	public Entrada (int idLocal, int idTitulo, int idDrawable){
		this.idLocal = idLocal;
		this.idTitulo = idTitulo;
		this.idDrawable = idDrawable;
		this.tipo = ID;
	}
	
	public Entrada (int idLocal, String titulo, int idDrawable){
		this.idLocal = idLocal;
		this.titulo = titulo;
		this.idDrawable = idDrawable;
		this.tipo = TEXTO;
	}
}
