/*
 * A serializable bag of one service's header data: references, driver, carrier, parties, places,
 * terminal and depot, equipment, dangerous goods and temperature range. No field is parsed or
 * validated here. Dates, numbers and weights all stay as text, and every field starts null because
 * no constructor is declared.
 */
package com.belreza.datas;

import java.io.Serializable;

public class DatosServicio implements Serializable {
	private static final long serialVersionUID = 1L;
	public final static int MAX_LUGARES=2;
	
	public String fecha_servicio;
	public String referencia_cargador;
	public String referencia_transitario;
	public String num_orden_transporte;
	public String documentacion;
	public String tipo;
	public String entreguese_numero;
	public String entreguese_fecha_expiracion;
	public String num_transito_levante;
	public String admitase;
	public String texto_libre_instrucciones_especiales;
	public String mensajes;
	public String texto_libre_info_cambios;
	public String chofer_nombre;
	public String chofer_dni;
	public String chofer_matricula;
	public String chofer_matricula_plataforma;
	public String empresa_transporte_nombre;
	public String empresa_transporte_direccion;
	public String empresa_transporte_telefono;
	public String empresa_transporte_fax;
	public String contratante_nombre;
	public String contratante_direccion;
	public String consignatario_nombre;
	public String consignatario_direccion;	
	/**
	 * Null until assigned; LugarServicio is Serializable too, so a filled array is serialized
	 * along with the rest of the object.
	 */
	public LugarServicio[] lugarServicio;
	public String terminal_nombre;
	public String depot_nombre;
	public String texto_libre_instrucciones_entrega;
	public String texto_libre_instrucciones_carga;
	public String equipamiento_tipo;
	public String equipamiento_matricula;
	public String equipamiento_precinto;
	public String equipamiento_descripcion_contenedor;
	public String equipamiento_peso_bruto;
	public String equipamiento_descripcion_mercancia;
	public String equipamiento_referencia;
	public String equipamiento_num_bultos;
	public String mmpp_num_onu;
	public String mmpp_descripcion;
	public String mmpp_imdg;
	public String mmpp_num_version;
	public String mmpp_imo;
	public String booking;
	public String temperatura_unidadmedida;
	public String temperatura_min;
	public String temperatura_max;
}
