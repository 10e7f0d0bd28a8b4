/*
 * Holds the values for one print job as public mutable fields: text and flag fields left null, a
 * logo as bytes, a Double Total starting at 0.0, and lists for Cabs, Legs, Pies and the two
 * SUCURSAL entries. Callers fill it field by field or through the Add methods, each of which
 * creates its list on the first call and then appends. The count getters return 0 while a list is
 * still null, so a reader can check a size before iterating.
 */
package com.selvorix.pos.commons.structs;

import java.util.ArrayList;

public class GenericPrintData {	
	public GenericPrintData () {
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
	public String NumFactura = null;
	public String NumCocina = null;
	public String FechaHora = null;
	public String Articulos = null;
	public String Gracias = null;
	public String HeaderLinea1;
	public String HeaderLinea2;
	public byte[] Logotipo = null;
	public Double Total = (double) 0;
	public String Fecha = null;
	public String Hora = null;
	public String Empleado = null;
	public String imprimir_descuento = null;
	public String cortar_papel = null;
	public String cargar_logotipo = null;
	public String titulo = null;
	public String rango = null;
	
	/**
	 * Non-static inner class, so each instance needs an enclosing GenericPrintData, e.g. data.new
	 * ReceiptCabeceraData("x"); the String overload of AddCabecera does this for the caller.
	 */
	public class ReceiptCabeceraData {
		public String texto = null;	
		public ReceiptCabeceraData () {}
		public ReceiptCabeceraData (String texto) {
			this.texto = texto;
		}
	}
	
	/**
	 * AddCabecera creates this ArrayList subclass when Cabs is null.
	 */
	public class ReceiptCabeceraDataList extends ArrayList<ReceiptCabeceraData> {}
	public ReceiptCabeceraDataList Cabs=null;

	public class SplittedData {
		public String texto = null;	
		public SplittedData () {}
		public SplittedData (String texto) {
			this.texto = texto;
		}
	}
	public class SplittedDataList extends ArrayList<SplittedData> {}
	
	public class ReceiptLegData {
		public String TextoLinea1;
		public String TextoLinea2;
	}
	
	public class ReceiptLegDataList extends ArrayList<ReceiptLegData> {}
	/**
	 * Declared and created as a plain ArrayList. Unlike Cabs and Pies it has no String overload,
	 * so callers build each ReceiptLegData themselves through an enclosing instance.
	 */
	public ArrayList<ReceiptLegData> Legs=null;
	
	public class ReceiptPieData {
		public String TextoLinea;	
		public ReceiptPieData () {}
		public ReceiptPieData (String texto) {
			this.TextoLinea = texto;
		}
	}
	
	public class ReceiptPieDataList extends ArrayList<ReceiptPieData> {}
	public ReceiptPieDataList Pies=null;

	/**
	 * String flags left null by default; no method of this class reads or sets them, so their
	 * values come from whatever code fills and reads this object.
	 */
	public String ISPRINT2LINEAS = null;
	public String ISNOTPRINT2LINEAS = null;
	public String ISPRINTTOTALES = null;
	public String ISCABECERALIBRE = null;
	public String ISNOTCABECERALIBRE = null;
	public String MUSTPRINTLOGOTIPOCABECERA = null;
	public String MUSTNOTPRINTLOGOTIPOCABECERA = null;
	public String MUSTPRINTLOGOTIPOPIE = null;
	public String MUSTNOTPRINTLOGOTIPOPIE = null;
	public String LINE = null;

	
	public String ISHONDURASSUCURSAL = null;
	public String ISNOTHONDURASSUCURSAL = null;
	public String ISCOLOMBIASUCURSAL = null;
	public String ISNOTCOLOMBIASUCURSAL = null;
	public SplittedDataList COLOMBIA_SUCURSAL;
	/**
	 * Typed as ArrayList but filled with a SplittedDataList by addHONDURAS_SUCURSAL, so readers
	 * should rely only on list behaviour.
	 */
	public ArrayList<SplittedData> HONDURAS_SUCURSAL;
	
	
	public void AddCabecera (String cabecera) {
		AddCabecera(new ReceiptCabeceraData(cabecera));			
	}

	/**
	 * Creates the list on the first call, then appends one SplittedData per call in insertion
	 * order; a null textoLinea becomes an entry whose texto is null.
	 */
	public void addCOLOMBIA_SUCURSAL (String textoLinea) {
		if (COLOMBIA_SUCURSAL==null) COLOMBIA_SUCURSAL = new SplittedDataList();
		COLOMBIA_SUCURSAL.add(new SplittedData(textoLinea));			
	}

	public void addHONDURAS_SUCURSAL (String textoLinea) {
		if (HONDURAS_SUCURSAL==null) HONDURAS_SUCURSAL = new SplittedDataList();
		HONDURAS_SUCURSAL.add(new SplittedData(textoLinea));			
	}


	/**
	 * Appends the entry as given, null included. Cabs is created only if it is null, so a list
	 * that a caller assigned to Cabs beforehand is appended to rather than replaced.
	 */
	public void AddCabecera (ReceiptCabeceraData ta) {
		if (Cabs==null) Cabs = new ReceiptCabeceraDataList();
		Cabs.add(ta);			
	}
	
	public void AddPie (String textoLinea) {
		AddPie(new ReceiptPieData(textoLinea));			
	}

	public void AddPie (ReceiptPieData ta) {
		if (Pies==null) Pies = new ReceiptPieDataList();
		Pies.add(ta);			
	}
	
	
	public void AddLeg(ReceiptLegData leg) {
		if (Legs==null) Legs = new ArrayList<ReceiptLegData>();
		Legs.add(leg);		
	}
	
	/**
	 * Returns 0 while Cabs is null and the list size afterwards, e.g. 2 after two AddCabecera
	 * calls. getLegsCount and getPiesCount follow the same rule.
	 */
	public int getCabecerasCount() {
		if (Cabs==null) return 0;
		else return Cabs.size();
	}



	public int getLegsCount() {
		if (Legs==null) return 0;
		else return Legs.size();
	}
	
	public int getPiesCount() {
		if (Pies==null) return 0;
		else return Pies.size();
	}
}
