/*
 * Pairs a local id and its contenido with a title given either as a resource id or as literal
 * text. tipo records which form was used: ID leaves titulo null, and TEXTO leaves idTitulo at 0.
 */
package com.belreza.datas;

public class EntradaParametros {
	public static final int ID = 0;
	public static final int TEXTO = 1;
	
	public int tipo;
	public int idLocal;
	public int idTitulo;
	public String titulo;
	public String contenido;
	
	public EntradaParametros (int idLocal, int idTitulo, String contenido){
		this.idLocal = idLocal;
		this.idTitulo = idTitulo;
		this.contenido = contenido;
		this.tipo = ID;
	}
	
	public EntradaParametros (int idLocal, String titulo, String contenido){
		this.idLocal = idLocal;
		this.titulo = titulo;
		this.contenido = contenido;
		this.tipo = TEXTO;
	}
}
