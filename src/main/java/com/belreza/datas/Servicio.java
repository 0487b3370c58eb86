/*
 * A serializable service record holding an id, its DatosServicio, numeric estado and situacion
 * codes, client slots and attached documents. Identity is idServicio alone: equals and hashCode
 * ignore every other field, so collections treat updated copies of a service as one element.
 * actualizar overwrites a subset of fields from another instance.
 */
package com.belreza.datas;

import java.io.Serializable;
import java.util.ArrayList;

public class Servicio implements Serializable
{
	/**
	 * Numeric situacion codes, spaced apart in steps of about ten.
	 */
	public static final int SERVICIO_RECHAZADO = 0;
	public static final int SERVICIO_PENDIENTECONFIRMAR = 10;
	public static final int SERVICIO_PENDIENTEEJECUCION = 20;
	public static final int SERVICIO_ENCURSO = 30;
	public static final int SERVICIO_CANCELADO = 40;
	public static final int SERVICIO_CANCELADO_VISIBLE = 41;
	public static final int SERVICIO_SUSPENDIDO = 45;
	public static final int SERVICIO_FINALIZADO = 50;
	/**
	 * The constructor adds exactly this many new Cliente objects, so cliente.get(0) and get(1) are
	 * valid on a new instance.
	 */
	public static final int MAX_CLIENTES = 2;
	
	private static final long serialVersionUID = -534376119937787504L;
	public String idServicio;		
	public DatosServicio datosServicio;
	public int estado;
	public int id_incidencia_abierta;
	public int id_ultimo_hito;
	public int situacion;
	public String modificado;
	public String timestamp;
	
	/**
	 * Index into cliente, starting at 0.
	 */
	public int clienteSeleccionado;
	
	public ArrayList<Cliente> cliente;
	public ArrayList<DocumentosAdjuntos> documentos;
	
	public Servicio()
	{
		super();
		
		this.datosServicio = new DatosServicio();
		
		this.clienteSeleccionado = 0;
		this.documentos = new ArrayList<DocumentosAdjuntos>();
		this.cliente = new ArrayList<Cliente>();
		
		for(int i = 0; i < MAX_CLIENTES; ++i)
			cliente.add(new Cliente());
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		
		if (getClass() != o.getClass())
			return false;
		
		final Servicio other = (Servicio) o;
		// Two services whose idServicio is null compare equal, consistent with hashCode returning
		// 0 for null.
		if (idServicio == null) {
			if (other.idServicio != null)
				return false;
		} else if (!idServicio.equals(other.idServicio))
			return false;
		
		return true;
	}

	@Override
	public int hashCode() {
		return idServicio == null ? 0 : idServicio.hashCode();
	}
	
	/**
	 * Copies the reference to s.datosServicio, not its contents, so both objects then share it.
	 * cliente, documentos, clienteSeleccionado and id_ultimo_hito keep their current values.
	 */
	public void actualizar(Servicio s){
		idServicio = s.idServicio;
		datosServicio = s.datosServicio;
		estado = s.estado;
		id_incidencia_abierta = s.id_incidencia_abierta;
		situacion = s.situacion;
		modificado = s.modificado;
		timestamp = s.timestamp;
	}
}
