/*
 * Holds one Clase/Valor string pair for a ticket and calls at most one OnTicketInfoExtraListener
 * synchronously after every setter, passing this object.
 */
package com.selvorix.pos.commons.persistence;

public class sdTicketInfoExtra implements Comparable<sdTicketInfoExtra>{
	public interface OnTicketInfoExtraListener {
		public void onTicketInfoExtraChanged(sdTicketInfoExtra value);
	}
	
	private String Clase;
	private String Valor;
	
	private void doMessage() {
		if (this.onTicketInfoExtraListener != null)
			this.onTicketInfoExtraListener.onTicketInfoExtraChanged(this);
	}
	
	transient OnTicketInfoExtraListener onTicketInfoExtraListener = null;
	
	public void clearAllListeners() {
		this.onTicketInfoExtraListener = null;
	}
	
	public sdTicketInfoExtra(){
		
	}
	
	public String getClase() {
		return Clase;
	}
	public String getValor() {
		return Valor;
	}


	/**
	 * Assigns both fields before notifying, so the listener fires once and sees the complete pair,
	 * not once per field.
	 */
	public void set(String Clase, String Valor) {
		this.Clase = Clase;
		this.Valor = Valor;
		doMessage();
	}


	public void setClase(String clase) {
		this.Clase = clase;
		doMessage();
	}

	public void setOnTicketInfoExtraListener(OnTicketInfoExtraListener value) {
		this.onTicketInfoExtraListener = value;
	}
	
	public void setValor(String Valor) {
		this.Valor = Valor;
		doMessage();
	}

	
	/**
	 * A null argument fails the instanceof test and raises ClassCastException; every other
	 * argument compares as 0, so a stable sort keeps the existing order.
	 */
	@Override
	public int compareTo(sdTicketInfoExtra other) throws ClassCastException {
		if (!(other instanceof sdTicketInfoExtra))
			throw new ClassCastException("A sdTicketInfoExtra object expected.");
		
		return 0;
	}
}
