/*
 * Holds one tax entry of a ticket line: tax code, tax type, calculation type, two percentages and
 * a linear amount. After every setter it calls at most one OnTicketLineaImpuestoListener
 * synchronously with this object. The three Double fields start at zero and the strings start at
 * null.
 */
package com.selvorix.pos.commons.persistence;

public class sdTicketLineTax implements Comparable<sdTicketLineTax>{
	public interface OnTicketLineaImpuestoListener {
		public void onTicketLineaImpuestoChanged(sdTicketLineTax value);
	}
	
	private String  Impuesto;
	private Double  ImpuestoLINEAL = Double.valueOf(0);
	private Double  PorcentajeIVA = Double.valueOf(0);
	private Double  PorcentajeRECARGO = Double.valueOf(0);
	private String  TipoCalculo;
	private String  TipoImpuesto;

	
	/**
	 * Runs the listener on the calling thread before the setter returns; with no listener set, the
	 * setter just stores the value.
	 */
	private void doMessage() {
		if (this.onTicketLineaImpuestoListener != null)
			this.onTicketLineaImpuestoListener.onTicketLineaImpuestoChanged(this);
	}
	
	/**
	 * Transient so serializers that honour the modifier store only the tax data, not the callback.
	 */
	transient OnTicketLineaImpuestoListener onTicketLineaImpuestoListener = null;
	
	public void clearAllListeners() {
		this.onTicketLineaImpuestoListener = null;
	}
	

	
	public String getImpuesto() {
		return Impuesto;
	}
	public Double getImpuestoLINEAL() {
		return ImpuestoLINEAL;
	}
	public Double getPorcentajeIVA() {
		return PorcentajeIVA;
	}
	public Double getPorcentajeRECARGO() {
		return PorcentajeRECARGO;
	}
	public String getTipoCalculo() {
		return TipoCalculo;
	}
	public String getTipoImpuesto() {
		return TipoImpuesto;
	}

	public void setImpuesto(String impuesto) {
		this.Impuesto = impuesto;
		doMessage();
	}

	public void setImpuestoLINEAL(Double impuestoLINEAL) {
		this.ImpuestoLINEAL = impuestoLINEAL;
		doMessage();
	}

	/**
	 * Replaces any earlier listener rather than adding one; passing null stops notifications.
	 */
	public void setOnTicketLineaImpuestoListener(OnTicketLineaImpuestoListener value) {
		this.onTicketLineaImpuestoListener = value;
	}
	
	public void setPorcentajeIVA(Double porcentajeIVA) {
		this.PorcentajeIVA = porcentajeIVA;
		doMessage();
	}

	public void setPorcentajeRECARGO(Double porcentajeRECARGO) {
		this.PorcentajeRECARGO = porcentajeRECARGO;
		doMessage();
	}

	public void setTipoCalculo(String tipoCalculo) {
		this.TipoCalculo = tipoCalculo;
		doMessage();
	}

	public void setTipoImpuesto(String tipoImpuesto) {
		this.TipoImpuesto = tipoImpuesto;
		doMessage();
	}

	/**
	 * A null argument fails instanceof and raises ClassCastException; every other argument
	 * compares as 0, so no tax entry orders before another.
	 */
	@Override
	public int compareTo(sdTicketLineTax other) throws ClassCastException {
		if (!(other instanceof sdTicketLineTax))
			throw new ClassCastException("A sdTicketLineaImpuesto object expected.");
		
		return 0;
	}

	
}
