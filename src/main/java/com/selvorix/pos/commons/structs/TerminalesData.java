/*
 * Holds the values for a list of terminals as public mutable fields: text and flag fields left
 * null, a logo as bytes, a Cabs list and a Terminales list of ZTerminalesData entries. AddCabecera
 * and AddTerminal each create their list on the first call and then append. The count getters
 * return 0 while a list is null.
 */
package com.selvorix.pos.commons.structs;

import java.util.ArrayList;

public class TerminalesData {	
	public TerminalesData () {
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
	public ArrayList<ZTerminalesData> Terminales = null;
	public String cargar_logotipo = null;
	public String ISCABECERALIBRE = null;
	public String ISNOTCABECERALIBRE = null;
	public String MUSTPRINTLOGOTIPOCABECERA = null;
	public String MUSTNOTPRINTLOGOTIPOCABECERA = null;
	public String MUSTPRINTLOGOTIPOPIE = null;
	public String MUSTNOTPRINTLOGOTIPOPIE = null;
	public ParteCabDataList Cabs = null;

	/**
	 * Per-terminal record with every text field null and is_server false by default. As a
	 * non-static inner class, it must be created through an enclosing instance, e.g. data.new
	 * ZTerminalesData().
	 */
	public class ZTerminalesData {
		public String caja = null;
		public String descripcion = null;
		public String estado = null;
		public String serialnumber = null;
		public String ubicacion = null;
		public String manufacturer = null;
		public String product = null;
		public String model = null;
		public String os_kind = null;
		public String os_version = null;
		public String li_kind = null;
		public String li_license = null;
		public String li_persistence = null;
		public String li_connection = null;
		public String sw_version = null;
		public String sw_build = null;
		public String appCode = null;
		public String appFlavourCode = null;	
		public String manufacturerCode = null;
		public String modelCode = null;
		public String terminalID = null;	
		public String licenseExpiration = null;	
		public boolean is_server = false;	
		public String hwid = null;
	}
	
	
	/**
	 * A separate type from ParteData.ParteCabData despite the same name, so entries cannot be
	 * swapped between the two classes.
	 */
	public class ParteCabData {
		public String texto = null;	
		public ParteCabData () {}
		public ParteCabData (String texto) {
			this.texto = texto;
		}
	}
	
	public class ParteCabDataList extends ArrayList<ParteCabData> {}
	
	public void AddCabecera (String cabecera) {
		AddCabecera(new ParteCabData(cabecera));			
	}
	
	public void AddCabecera (ParteCabData ta) {
		if (Cabs==null) Cabs = new ParteCabDataList();
		Cabs.add(ta);			
	}
	
	/**
	 * Appends the entry as given, null included; a Terminales list that a caller assigned is
	 * appended to rather than replaced.
	 */
	public void AddTerminal (ZTerminalesData term) {
		if (Terminales==null) Terminales = new ArrayList<ZTerminalesData>();
		Terminales.add(term);		
	}
	
	public int getCabecerasCount() {
		if (Cabs==null) return 0;
		else return Cabs.size();
	}

	/**
	 * Returns 0 before the first AddTerminal and the list size afterwards, e.g. 3 after three
	 * calls.
	 */
	public int getTerminalesCount() {
		if (Terminales==null) return 0;
		else return Terminales.size();
	}
}
