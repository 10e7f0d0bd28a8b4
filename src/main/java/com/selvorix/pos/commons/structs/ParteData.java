/*
 * Holds the values for one ParteData report as public mutable fields: text and flag fields left
 * null, several Double amounts starting at 0.0, a logo as bytes, and lists for Ventas, Arqueos,
 * Lineas, LineasPorMedio, Cabs and the two SUCURSAL entries. Each Add method creates its list on
 * the first call and then appends, and each count getter returns 0 while its list is null.
 * LineasPorMedio is created up front, so it starts empty. The other lists start null until
 * something is added or assigned.
 */
package com.selvorix.pos.commons.structs;

import java.util.ArrayList;

public class ParteData {	
	public ParteData () {
	}
	public String BetType = null;
	public String NombreFiscal = null;
	public String NombreEmpresa = null;
	public String Direccion = null;
	public String Poblacion = null;
	public String Provincia = null;
	public String CPostal = null;
	public String Telefono = null;
	public String Fax = null;
	public String Email = null;
	public String NIF = null;
	public String NumParte = null;
	public String Articulos = null;
	public byte[] Logotipo = null;
	public String Fecha = null;
	public String Hora = null;
	public String FechaCierre = null;
	public String HoraCierre = null;
	public String imprimir_fecha_cierre =  null;
	public String imprimir_lineas = null;
	/**
	 * These totals are boxed Doubles set to 0.0, so reading one before a caller sets it gives zero
	 * rather than null, unless a caller assigns null.
	 */
	public Double total_ventas = (double) 0;
	public Double total_ingresos_pagos = (double) 0;
	public Double total_caja = (double) 0;
	public Double total_arqueo = (double) 0;
	public Double total_resultado_arqueo= (double) 0 ;
	/**
	 * Paired String flags left null by default; no method of this class reads or sets them.
	 */
	public String ISFEESENTERED = null;
	public String ISFEESNOTENTERED = null;
	public String ISTIPSENTERED = null;
	public String ISTIPSNOTENTERED = null;
	public Double tips_amount= (double) 0 ;
	public Double fees_amount= (double) 0 ;
	public String ISCASHDISCOUNTSENTERED = null;
	public String ISCASHDISCOUNTSNOTENTERED = null;
	public Double cashdiscounts_amount= (double) 0 ;
	public String imprimir_arqueo = null;
	public String texto_resultado_arqueo = null;
	public ArrayList<ParteEntData> Ventas = null;
	public ArrayList<ParteEntData> Arqueos = null;
	public ArrayList<ParteLinData> Lineas = null;
	/**
	 * Created at construction, so for a new object getLineasPorMedioCount returns 0 through size()
	 * rather than through its null branch.
	 */
	public ArrayList<ParteEntDataPorMedio> LineasPorMedio = new ArrayList<ParteEntDataPorMedio> ();
	public String cargar_logotipo = null;
	public String ISIVAINCLUIDO = null;
	public String ISNOTIVAINCLUIDO = null;
	public String ISCABECERALIBRE = null;
	public String ISNOTCABECERALIBRE = null;
	public String MUSTPRINTLOGOTIPOCABECERA = null;
	public String MUSTNOTPRINTLOGOTIPOCABECERA = null;
	public String MUSTPRINTLOGOTIPOPIE = null;
	public String MUSTNOTPRINTLOGOTIPOPIE = null;
	public ParteCabDataList Cabs=null;
	public String ISNOTCIEGO = null;
	public String ExtraParam0 = null;
	public String ExtraParam1 = null;
	/**
	 * Unlike the other text fields, these two names start non-null.
	 */
	public String fees_name = "";
	public String cashdiscounts_name = "";
	
	public String ISHONDURASSUCURSAL = null;
	public String ISNOTHONDURASSUCURSAL = null;
	public String ISCOLOMBIASUCURSAL = null;
	public String ISNOTCOLOMBIASUCURSAL = null;
	public ArrayList<SplittedData> COLOMBIA_SUCURSAL;
	public ArrayList<SplittedData> HONDURAS_SUCURSAL;

	
	/**
	 * Non-static inner class, like the others here, so it needs an enclosing ParteData, e.g.
	 * parte.new ParteEntDataPorMedio(). Its text fields start null and importe starts at 0.0.
	 */
	public class ParteEntDataPorMedio {
		public String codigo_medio_pago = null;
		public String medio_pago = null;
		public Double importe = (double) 0;
		
		public ParteEntDataPorMedio () {}
		public ParteEntDataPorMedio (String nombre) {}
	}
	
	public class ParteCabData {
		public String texto = null;	
		public ParteCabData () {}
		public ParteCabData (String texto) {
			this.texto = texto;
		}
	}
	
	public class ParteCabDataList extends ArrayList<ParteCabData> {}
	
	public class ParteEntDataPorMedioList extends ArrayList<ParteEntDataPorMedio> {}
	
	public class ParteLinData {
		public String nombre = null;
		public String tipo = null;
		public Double importe= (double) 0;
		public String cliente = null;
		public String imprimir_cliente = null;
		
		public ParteLinData () {}
		public ParteLinData (String nombre) {}
	}
	
	public class ParteLinDataList extends ArrayList<ParteLinData> {}
	
	public class ParteEntData {
		public String medio_pago = null;
		public Double importe= (double) 0;
		
		public ParteEntData () {}
		public ParteEntData (String nombre) {}
	}
	
	public class ParteEntDataList extends ArrayList<ParteEntData> {}
	
	/**
	 * A separate type from GenericPrintData.SplittedData, so a list of one cannot hold the other.
	 */
	public class SplittedData {
		public String texto = null;	
		public SplittedData () {}
		public SplittedData (String texto) {
			this.texto = texto;
		}
	}
	
	public void AddCabecera (String cabecera) {
		AddCabecera(new ParteCabData(cabecera));			
	}
	
	public void addCOLOMBIA_SUCURSAL (String textoLinea) {
		if (COLOMBIA_SUCURSAL==null) COLOMBIA_SUCURSAL = new ArrayList<SplittedData>();
		COLOMBIA_SUCURSAL.add(new SplittedData(textoLinea));			
	}

	public void addHONDURAS_SUCURSAL (String textoLinea) {
		if (HONDURAS_SUCURSAL==null) HONDURAS_SUCURSAL = new ArrayList<SplittedData>();
		HONDURAS_SUCURSAL.add(new SplittedData(textoLinea));			
	}
	
	/**
	 * Appends the entry as given, null included, and creates Cabs on the first call. The Add
	 * methods below follow the same create-then-append pattern for their own lists.
	 */
	public void AddCabecera (ParteCabData ta) {
		if (Cabs==null) Cabs = new ParteCabDataList();
		Cabs.add(ta);			
	}
	
	
	/**
	 * Arqueos is typed as ArrayList. A list that a caller assigned directly is appended to; when
	 * the field is null, a ParteEntDataList is created.
	 */
	public void AddArqueos (ParteEntData ta) {
		if (Arqueos==null) Arqueos = new ParteEntDataList();
		Arqueos.add(ta);			
	}

	public void AddLineas (ParteLinData ta) {
		if (Lineas==null) Lineas = new ParteLinDataList();
		Lineas.add(ta);			
	}
	
	public void AddVentas (ParteEntData ta) {
		if (Ventas==null) Ventas = new ParteEntDataList();
		Ventas.add(ta);			
	}
	
	/**
	 * The null check matters only if a caller has set LineasPorMedio to null, because the field
	 * starts as an empty list.
	 */
	public void AddLineasPorMedio (ParteEntDataPorMedio ta) {
		if (LineasPorMedio==null) LineasPorMedio = new ParteEntDataPorMedioList();
		LineasPorMedio.add(ta);			
	}
	
	
	public void ArqueosEnt (String textoLinea) {
		AddArqueos(new ParteEntData(textoLinea));			
	}

	public void LineasEnt (String textoLinea) {
		AddLineas(new ParteLinData(textoLinea));			
	}
	
	public void VentasEnt (String textoLinea) {
		AddVentas(new ParteEntData(textoLinea));			
	}
	
	/**
	 * Returns 0 while Cabs is null and its size otherwise, e.g. 2 after AddCabecera("a") and
	 * AddCabecera("b"). The other count getters apply the same rule to their lists.
	 */
	public int getCabecerasCount() {
		if (Cabs==null) return 0;
		else return Cabs.size();
	}
	
	public int getArqueosCount() {
		if (Arqueos==null) return 0;
		else return Arqueos.size();
	}

	public int getLineasCount() {
		if (Lineas==null) return 0;
		else return Lineas.size();
	}
	
	public int getVentasCount() {
		if (Ventas==null) return 0;
		else return Ventas.size();
	}
	
	public int getLineasPorMedioCount() {
		if (LineasPorMedio==null) return 0;
		else return LineasPorMedio.size();
	}
}
