/*
 * Mutable record of one tax line of a document that notifies a single listener after each setter
 * and orders instances by line number. There is no freeze flag here, so every setter call fires
 * one notification when a listener is set.
 */
package com.selvorix.pos.commons.persistence;

public class sdDocumentTax implements Comparable<sdDocumentTax> {

	public interface OnDocumentoImpuestoListener {
		public void onDocumentoImpuestoChanged(sdDocumentTax source);
	}

	/**
	 * Transient, so Java serialization skips the callback. The setter replaces it rather than
	 * adding to it.
	 */
	transient OnDocumentoImpuestoListener onDocumentoImpuestoListener = null;

	private Double Base_Imponible;
	private String Codigo_Impuesto;
	private Double Cuota;
	private Integer Linea;
	private Double Porcentaje;
	private Double Recargo;

	private void LaunchEvent() {
		if (onDocumentoImpuestoListener != null) onDocumentoImpuestoListener.onDocumentoImpuestoChanged(this);
	}

	public void clearAllListeners() {
		this.onDocumentoImpuestoListener = null;
	}

	public Double getBase_Imponible() {
		return Base_Imponible;
	}

	public String getCodigo_Impuesto() {
		return Codigo_Impuesto;
	}

	public Double getCuota() {
		return Cuota;
	}

	public Integer getLinea() {
		return Linea;
	}

	public Double getPorcentaje() {
		return Porcentaje;
	}

	public Double getRecargo() {
		return Recargo;
	}

	public void setBase_Imponible(Double base_Imponible) {
		this.Base_Imponible = base_Imponible;
		this.LaunchEvent();
	}

	public void setCodigo_Impuesto(String codigo_Impuesto) {
		this.Codigo_Impuesto = codigo_Impuesto;
		this.LaunchEvent();
	}

	public void setCuota(Double cuota) {
		this.Cuota = cuota;
		this.LaunchEvent();
	}

	public void setLinea(Integer linea) {
		this.Linea = linea;
		this.LaunchEvent();
	}

	/**
	 * Registers the tax listener, replacing any previous one; null stops notifications.
	 */
	public void setOnDocumentoLineaListener(OnDocumentoImpuestoListener listener) {
		onDocumentoImpuestoListener = listener;
	}

	public void setPorcentaje(Double porcentaje) {
		this.Porcentaje = porcentaje;
		this.LaunchEvent();
	}

	public void setRecargo(Double recargo) {
		this.Recargo = recargo;
		this.LaunchEvent();
	}

	@Override
	public int compareTo(sdDocumentTax o) {
	 
        if (o == null) {
            throw new ClassCastException("A sdDocumentoImpuesto object expected.");
        }
        
        int linea=o.getLinea();

        return this.getLinea() - linea;

	}	
}
