/*
 * Holds one header discount, given as a percentage or a fixed amount together with a code, name,
 * type and line number, and reports every field change to a single listener. Each setter, setLinea
 * included, stores its value and calls LaunchEvent; there is no freeze, so setting several fields
 * sends one callback per field. Instances sort by line number.
 */
package com.selvorix.pos.commons.persistence;

public class sdDocumentDiscount implements Comparable<sdDocumentDiscount>{
	public interface OnDocumentoDtoListener {
		  void onDocumentoDtoChanged(sdDocumentDiscount ddto);
		}

	/**
	 * Package-private and transient; clearAllListeners detaches it.
	 */
	transient OnDocumentoDtoListener onDocumentoDtoListener = null;
	
	private Integer Linea;
	private String Descuento;
	private Double Descuento_Percent;
	private Double Descuento_Importe;
	private String Descuento_Nombre;
	private String Tipo;
	
	/**
	 * Fires even when the new value equals the old one.
	 */
	private void LaunchEvent() {
		if (onDocumentoDtoListener != null)
			onDocumentoDtoListener.onDocumentoDtoChanged(this);
	}
	
	public String getDescuento() {
		return Descuento;
	}
	
	public Double getDescuento_Importe() {
		return Descuento_Importe;
	}
	
	public String getDescuento_Nombre() {
		return Descuento_Nombre;
	}
	
	public Double getDescuento_Percent() {
		return Descuento_Percent;
	}
	
	public Integer getLinea() {
		return Linea;
	}
	
	public String getTipo() {
		return Tipo;
	}
	
	public void setDescuento(String Descuento) {
		this.Descuento = Descuento;
		LaunchEvent();
	}
	
	public void setDescuento_Importe(Double Descuento_Importe) {
		this.Descuento_Importe = Descuento_Importe;
		LaunchEvent();
	}
	
	public void setDescuento_Nombre(String Descuento_Nombre) {
		this.Descuento_Nombre = Descuento_Nombre;
		LaunchEvent();
	}
	
	public void setDescuento_Percent(Double Descuento_Percent) {
		this.Descuento_Percent = Descuento_Percent;
		LaunchEvent();
	}
	
	public void setLinea(Integer Linea) {
		this.Linea = Linea;
		LaunchEvent();
	}
	
	public void setOnDocumentoDtoListener(OnDocumentoDtoListener onDocumentoDtoListener) {
		this.onDocumentoDtoListener = onDocumentoDtoListener;
	}
	
	public void setTipo(String Tipo) {
		this.Tipo = Tipo;
		LaunchEvent();
	}
	
	@Override
	public int compareTo(sdDocumentDiscount another) {
		if (another==null)
			throw new ClassCastException("A sdDocumentoDto object expected.");
		
		int anotherPosition = another.getLinea();
		return this.Linea - anotherPosition;
	}
	
	public void clearAllListeners(){
		onDocumentoDtoListener = null;
	}
	
}
