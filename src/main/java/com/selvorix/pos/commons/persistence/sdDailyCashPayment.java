/*
 * Holds one payment entry (currency and payment-method codes and names, two amounts, a state and
 * an image) and reports each change to up to two listeners. Almost every setter stores its value
 * and then calls doMessage, which sets IsModified and notifies the public and the internal
 * listener unless the object is frozen. Freeze lets a caller apply several setters without
 * callbacks, and UnFreeze then sends one notification for the whole batch. Instances sort by
 * linea.
 */
package com.selvorix.pos.commons.persistence;

public class sdDailyCashPayment implements Comparable<sdDailyCashPayment>{

	public interface OnPartePagoListener {
			  void onPartePagoChanged(sdDailyCashPayment pago);
			}
	
	private OnPartePagoListener onPartePagoListener = null;
	/**
	 * Second listener slot, assigned directly rather than through a setter; doMessage notifies it
	 * after onPartePagoListener, under the same freeze rule.
	 */
	public OnPartePagoListener onPartePagoListenerINTERNAL = null;
	
	private int linea;
	private String divisa;
	private String divisa_Nombre;
	private String medioPago;
	private String medioPago_Nombre;
	private String estado;
	private byte[] medioPago_Imagen;
	private String medioPago_NombreConDivisa;
	/**
	 * Amounts start at 0.00 rather than null, so a getter called before any setter returns zero.
	 */
	private Double importe=0.00;
	private Double importeDivisa=0.00;
	private Boolean IsFreezed = false;
	
	/**
	 * Starts true and doMessage sets it again on each change; nothing in this class sets it back
	 * to false, so clearing it is up to the caller.
	 */
	public Boolean IsModified = true;
	
	/**
	 * IsModified is set even while frozen, so changes made during a freeze still mark the object
	 * as modified although no listener hears of them.
	 */
	private void doMessage() {
		
		IsModified = true;
		
		if (onPartePagoListener != null && !IsFreezed)
			onPartePagoListener.onPartePagoChanged(this);
		if (onPartePagoListenerINTERNAL != null && !IsFreezed)
			onPartePagoListenerINTERNAL.onPartePagoChanged(this);
	}
	
	public void Freeze() { IsFreezed=true; }
	/**
	 * Notifies once on unfreezing, whether or not anything changed while frozen.
	 */
	public void UnFreeze() { 
		IsFreezed=false;
		doMessage();
	}
	/**
	 * Leaves IsModified as it is and sends no callback, so listeners never learn about changes
	 * made while frozen.
	 */
	public void UnFreezeNoMessage() { IsFreezed=false; }

	public String getDivisa() {
		return divisa;
	}
	
	public String getDivisa_Nombre() {
		return divisa_Nombre;
	}
	
	public String getEstado() {
		return estado;
	}
	
	public Double getImporte() {
		return importe;
	}
	
	public Double getImporteDivisa() {
		return importeDivisa;
	}
	
	public int getLinea() {
		return linea;
	}
	
	public String getMedioPago() {
		return medioPago;
	}
	
	public byte[] getMedioPago_Imagen() {
		return medioPago_Imagen;
	}
	
	public String getMedioPago_Nombre() {
		return medioPago_Nombre;
	}
	
	public String getMedioPago_NombreConDivisa() {
		return medioPago_NombreConDivisa;
	}
	
	public void setDivisa(String value) {
		this.divisa = value;
		doMessage();
	}
	
	public void setDivisa_Nombre(String value) {
		this.divisa_Nombre = value;
		doMessage();
	}
	
	public void setEstado(String value) {
		this.estado = value;
		doMessage();
	}
	
	public void setImporte(Double value) {
		this.importe = value;
		doMessage();
	}
	
	public void setImporteDivisa(Double value) {
		this.importeDivisa = value;
		doMessage();
	}
	
	/**
	 * Unlike the other setters it does not call doMessage, so renumbering a payment neither
	 * notifies nor sets IsModified.
	 */
	public void setLinea(int value) {
		this.linea = value;
	}
	
	public void setMedioPago(String value) {
		this.medioPago = value;
		doMessage();
	}
	
	public void setMedioPago_Imagen(byte[] value) {
		this.medioPago_Imagen = value;
		doMessage();
	}
	
	public void setMedioPago_Nombre(String value) {
		this.medioPago_Nombre = value;
		doMessage();
	}
	
	public void setMedioPago_NombreConDivisa(String value) {
		this.medioPago_NombreConDivisa = value;
		doMessage();
	}	
	
	public void setOnPartePagoListener(OnPartePagoListener onPartePagoListener) {
		this.onPartePagoListener = onPartePagoListener;
	}
	
	@Override
	public int compareTo(sdDailyCashPayment another) throws ClassCastException {
		if (!(another instanceof sdDailyCashPayment)) {
		      throw new ClassCastException("A sdPartePago object expected.");
		}
		int anotherPosition = ((sdDailyCashPayment) another).getLinea();
		return this.linea - anotherPosition;
	}
	
}
