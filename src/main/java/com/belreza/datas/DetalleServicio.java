/*
 * Builds the row layout for a service detail screen as 52 parallel slots. Each slot gets a
 * localized title from the app's string resources and a style code in tipoCelda, and has a place
 * in datos for its value. The static index constants name the value rows; the twelve indices with
 * no constant are styled SUBRAYADO, rows 1 to 3 are AVISO and the rest are NORMAL. datos is
 * allocated here with every entry null, for callers to fill by those indices.
 */
package com.belreza.datas;

import android.content.Context;

import com.belreza.portic.R;

public class DetalleServicio {
	/**
	 * An instance constant, not static; it sizes all three arrays and must equal the number of
	 * titulos assignments in the constructor.
	 */
	public final int MAXDATOS = 52;
	
	/**
	 * Style codes stored in tipoCelda.
	 */
	public static final int SUBRAYADO = 0;
	public static final int NORMAL = 1;
	public static final int AVISO = 2;
	
	/**
	 * Indices into datos, titulos and tipoCelda; each must match its title's position in the
	 * constructor, e.g. DNIConductor 12 is the thirteenth assignment, detalle_DNI.
	 */
	public static int numeroAlbaran = 0;
	public static int informacionCambios = 1;
	public static int avisosConductor = 2;
	public static int documentacion = 3;
	public static int tipo = 4;
	public static int numeroEntreguese = 5;
	public static int expiracion = 6;
	public static int numeroAdmitase = 7;
	public static int documentoAduanero = 8;
	public static int fechaServicio = 9;
	public static int nombreConductor = 11;
	public static int DNIConductor = 12;
	public static int matriculaTractora = 13;
	public static int matriculaPlataforma = 14;
	public static int nombreEmpresa = 16;
	public static int direccionEmpresa = 17;
	public static int telefono = 18;
	public static int Fax = 19;
	public static int nombreContratante = 21;
	public static int direccionContratante = 22;
	public static int nombreConsignatario = 24;
	public static int direccionConsignatario = 25;
	public static int lugarRecogida = 27;
	public static int lugarEntrega = 29;
	public static int nombreCliente1 = 31;
	public static int direccionCliente1 = 32;
	public static int nombreCliente2 = 34;
	public static int direccionCliente2 = 35;
	public static int entregaCliente = 37;
	public static int cargaCliente = 38;
	public static int identificacionEquipamiento = 40;
	public static int tipoEquipamiento = 41;
	public static int precinto = 42;
	public static int diceContener = 43;
	public static int pesoBruto = 44;
	public static int ClasePeligrosa = 47;
	public static int MDG = 48;
	public static int numeroVersion = 49;
	public static int ONU = 50;
	public static int descripcion = 51;
	
	
	public String[] datos;
	public int[] tipoCelda;
	public String[] titulos;
	
	public DetalleServicio(Context ctx){
		int i = 0;
		
		datos = new String[MAXDATOS];
		tipoCelda = new int[MAXDATOS];
		for (i = 0; i < MAXDATOS; i++){
			// These twelve indices are exactly the gaps between the named constants; e.g. 10 lies
			// between fechaServicio 9 and nombreConductor 11 and gets title detalle_conductor.
			if (i == 10 || i == 15 || i == 20 || i == 23 || i == 26 || i == 28 || i == 30 || i == 33 || i == 36 || i == 39 || i == 45 || i == 46){
				tipoCelda[i] = SUBRAYADO;
			} else {
				// Rows 1 to 3 are informacionCambios, avisosConductor and documentacion.
				if (i == 1 || i == 2 || i == 3){
					tipoCelda[i] = AVISO;
				} else {
					tipoCelda[i] = NORMAL;				
				}
			}
		}
		
		// Reset because the style loop left i at MAXDATOS; each titulos[i++] fills one slot, so
		// adding or removing a line shifts every later index constant out of step.
		i = 0;
		titulos = new String[MAXDATOS];
		// detalle_nombre and detalle_direccion are reused for each party, so the same label
		// appears at several indices.
		titulos[i++] = ctx.getString(R.string.detalle_numeroAlbaran);
		titulos[i++] = ctx.getString(R.string.detalle_informacionCambios);
		titulos[i++] = ctx.getString(R.string.detalle_avisosConductor);
		titulos[i++] = ctx.getString(R.string.detalle_documentacion);
		titulos[i++] = ctx.getString(R.string.detalle_tipo);
		titulos[i++] = ctx.getString(R.string.detalle_numeroEntreguese);
		titulos[i++] = ctx.getString(R.string.detalle_fExpiracion);
		titulos[i++] = ctx.getString(R.string.detalle_numeroAdmitase);
		titulos[i++] = ctx.getString(R.string.detalle_documentoAduanero);			
		titulos[i++] = ctx.getString(R.string.detalle_fechaServicio);		
		titulos[i++] = ctx.getString(R.string.detalle_conductor);
		titulos[i++] = ctx.getString(R.string.detalle_nombre);
		titulos[i++] = ctx.getString(R.string.detalle_DNI);
		titulos[i++] = ctx.getString(R.string.detalle_matriculaTractora);
		titulos[i++] = ctx.getString(R.string.detalle_matriculaPlataforma);
		titulos[i++] = ctx.getString(R.string.detalle_empresa);
		titulos[i++] = ctx.getString(R.string.detalle_nombre);
		titulos[i++] = ctx.getString(R.string.detalle_direccion);
		titulos[i++] = ctx.getString(R.string.detalle_telefono);
		titulos[i++] = ctx.getString(R.string.detalle_fax);
		titulos[i++] = ctx.getString(R.string.detalle_contratante);
		titulos[i++] = ctx.getString(R.string.detalle_nombre);
		titulos[i++] = ctx.getString(R.string.detalle_direccion);
		titulos[i++] = ctx.getString(R.string.detalle_consignatario);
		titulos[i++] = ctx.getString(R.string.detalle_nombre);
		titulos[i++] = ctx.getString(R.string.detalle_direccion);
		titulos[i++] = ctx.getString(R.string.detalle_lugarRecogidaTit);
		titulos[i++] = ctx.getString(R.string.detalle_lugarRecogida);
		titulos[i++] = ctx.getString(R.string.detalle_lugarEntregaTit);
		titulos[i++] = ctx.getString(R.string.detalle_lugarEntrega);
		titulos[i++] = ctx.getString(R.string.detalle_cliente1);
		titulos[i++] = ctx.getString(R.string.detalle_nombre);
		titulos[i++] = ctx.getString(R.string.detalle_direccion);
		titulos[i++] = ctx.getString(R.string.detalle_cliente2);
		titulos[i++] = ctx.getString(R.string.detalle_nombre);
		titulos[i++] = ctx.getString(R.string.detalle_direccion);
		titulos[i++] = ctx.getString(R.string.detalle_instrucciones);
		titulos[i++] = ctx.getString(R.string.detalle_entrega);
		titulos[i++] = ctx.getString(R.string.detalle_carga);
		titulos[i++] = ctx.getString(R.string.detalle_datos);				
		titulos[i++] = ctx.getString(R.string.detalle_identificacion);
		titulos[i++] = ctx.getString(R.string.detalle_tipo);
		titulos[i++] = ctx.getString(R.string.detalle_precinto);
		titulos[i++] = ctx.getString(R.string.detalle_diceContener);
		titulos[i++] = ctx.getString(R.string.detalle_pesoBruto);
		titulos[i++] = ctx.getString(R.string.detalle_datosAdicionales);
		titulos[i++] = ctx.getString(R.string.detalle_datosPeligrosa);
		titulos[i++] = ctx.getString(R.string.detalle_clase);
		titulos[i++] = ctx.getString(R.string.detalle_MDG);		
		titulos[i++] = ctx.getString(R.string.detalle_numeroVersion);
		titulos[i++] = ctx.getString(R.string.detalle_ONU);
		titulos[i++] = ctx.getString(R.string.detalle_descripcion);
	}
}
