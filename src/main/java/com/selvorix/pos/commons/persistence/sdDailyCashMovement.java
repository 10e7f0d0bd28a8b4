/*
 * Plain record of one daily cash movement held in public fields, with numeric values as Double and
 * the rest as String; it has no behaviour.
 */
package com.selvorix.pos.commons.persistence;

public class sdDailyCashMovement {
	public Double CodigoParte;
	public Double Linea;
	public String CodigoCaja;
	public String Nombre;
	public String Tipo;
	public String Analitica;
	public String Estado;
	public String FechaCreacion;
	public Double ImporteTotal;
	public String UsuarioCreacion;
	public String MedioPago;
}
