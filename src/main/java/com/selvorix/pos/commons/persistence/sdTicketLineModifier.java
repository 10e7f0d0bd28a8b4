/*
 * Describes one modifier applied to a ticket line: a code and name for the modifier and for its
 * chosen value, plus the line number. Each setter notifies at most one
 * OnTicketLineaModificadorListener synchronously, and instances are ordered by line number through
 * compareTo.
 */
package com.selvorix.pos.commons.persistence;

public class sdTicketLineModifier  implements Comparable<sdTicketLineModifier>{
	public interface OnTicketLineaModificadorListener {
		public void onTicketLineaModificadorChanged(sdTicketLineModifier value);
	}
	
	private String  CodigoModificador;
	private String  CodigoModificadorValor;
	/**
	 * Starts as null; compareTo unboxes it on both objects, so it must be set on each one before
	 * sorting or a NullPointerException follows.
	 */
	private Integer Linea;
	private String  NombreModificador;
	private String  NombreModificadorValor;
	
	/**
	 * Runs the listener on the calling thread before the setter returns; with no listener set, it
	 * does nothing.
	 */
	private void doMessage() {
		if (this.onTicketLineaModificadorListener != null)
			this.onTicketLineaModificadorListener.onTicketLineaModificadorChanged(this);
	}
	
	transient OnTicketLineaModificadorListener onTicketLineaModificadorListener = null;
	
	public void clearAllListeners() {
		this.onTicketLineaModificadorListener = null;
	}
	
	public sdTicketLineModifier(){
		
	}
	
	public String getCodigoModificador() {
		return CodigoModificador;
	}
	public String getCodigoModificadorValor() {
		return CodigoModificadorValor;
	}
	public Integer getLinea() {
		return Linea;
	}
	public String getNombreModificador() {
		return NombreModificador;
	}
	public String getNombreModificadorValor() {
		return NombreModificadorValor;
	}


	public void setCodigoModificador(String codigoModificador) {
		this.CodigoModificador = codigoModificador;
		doMessage();
	}

	public void setCodigoModificadorValor(String codigoModificadorValor) {
		this.CodigoModificadorValor = codigoModificadorValor;
		doMessage();
	}

	public void setLinea(Integer linea) {
		this.Linea = linea;
		doMessage();
	}


	public void setNombreModificador(String nombreModificador) {
		this.NombreModificador = nombreModificador;
		doMessage();
	}

	public void setNombreModificadorValor(String nombreModificadorValor) {
		this.NombreModificadorValor = nombreModificadorValor;
		doMessage();
	}

	/**
	 * Replaces any earlier listener instead of adding one; null turns notifications off.
	 */
	public void setOnTicketLineaModificadorListener(OnTicketLineaModificadorListener value) {
		this.onTicketLineaModificadorListener = value;
	}

	@Override
	public int compareTo(sdTicketLineModifier other) throws ClassCastException {
		if (!(other instanceof sdTicketLineModifier))
			throw new ClassCastException("A sdTicketLineaModificador object expected.");
				
		int linea = other.getLinea();
		
		return (this.Linea -  linea);
	}
}
