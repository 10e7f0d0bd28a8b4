/*
 * Keeps one document line as a mutable bean whose setters keep a derived total and push each
 * change to registered listeners. The units, price and discount setters first recompute
 * ImporteTotal through calculateTotal and then call doMessage, so a listener always reads the new
 * total. doMessage marks the line modified and, unless Freeze is in force, notifies a snapshot of
 * the listener list. UnFreeze then sends one notice for everything changed meanwhile, and
 * compareTo orders lines by their Linea number.
 */
package com.selvorix.pos.commons.persistence;

import java.util.ArrayList;

/**
 * Line of a document (delivery note, order, inventory ...): the product with its units, price,
 * discount and tax. The total follows units, price and discount. Every setter tells the line
 * listeners (the document recalculates its totals) unless the line is frozen.
 */
public class sdDocumentLine implements Comparable<sdDocumentLine> {

	/**
	 * Called with the changed line after each setter or UnFreeze, on the thread that made the
	 * change.
	 */
	public interface OnDocumentoLineaListener {
		void onDocumentoLineaChanged(sdDocumentLine linea);
	}

	/** Product the line belongs to (column PerteneceA). */
	public String ArticuloPertenece = null;
	/** Set when the line was changed in the document view and not yet shown again. */
	public boolean IsModified = false;

	private Integer Linea = 0;
	private String Estado;
	private String FechaCreacion;
	private String UsuarioCreacion;
	private String CodigoArticulo;
	private String NombreArticulo;
	private Double Unidades = Double.valueOf(0);
	private Double ImporteArticulo = Double.valueOf(0);
	private Double PorcentajeDescuento = Double.valueOf(0);
	/**
	 * Derived by calculateTotal from units, price and discount; setImporteTotal can overwrite it
	 * until one of those changes again.
	 */
	private Double ImporteTotal = Double.valueOf(0);
	private String Tarifa;
	private String CodigoImpuesto;
	private Double PorcentajeIva = Double.valueOf(0);
	private Double PorcentajeRecargo = Double.valueOf(0);
	private byte[] ImagenArticulo;

	/**
	 * Locked on itself by add, remove and the snapshot in doMessage.
	 */
	private final transient ArrayList<OnDocumentoLineaListener> onDocumentoLineaListeners = new ArrayList<>();
	private transient boolean isFreezed = false;

	public sdDocumentLine() {
	}

	private void doMessage() {
		// Set before the freeze check, so changes made while frozen still leave the line marked
		// modified.
		IsModified = true;
		if (isFreezed) return;
		ArrayList<OnDocumentoLineaListener> listeners;
		// Notifying a copy taken under the lock keeps the callbacks outside the lock and lets a
		// listener add or remove listeners without disturbing the loop.
		synchronized (onDocumentoLineaListeners) {
			listeners = new ArrayList<>(onDocumentoLineaListeners);
		}
		for (OnDocumentoLineaListener listener : listeners) listener.onDocumentoLineaChanged(this);
	}

	/**
	 * Units times price less the discount, rounded to the currency's decimals.
	 */
	private void calculateTotal() {
		// A null field counts as zero: a null units or price gives a zero total, and a null
		// discount means no discount.
		double units = Unidades == null ? 0.0 : Unidades;
		double price = ImporteArticulo == null ? 0.0 : ImporteArticulo;
		double discount = PorcentajeDescuento == null ? 0.0 : PorcentajeDescuento;
		// For example 2 units at 1.99 with 15 percent off give 2 × 1.99 × 0.85 = 3.383, stored as
		// 3.38 with two currency decimals.
		ImporteTotal = cCore.INSTANCE.roundd(units * price * (1.0 - discount / 100.0), cCore.INSTANCE.getCurrencyDecimals());
	}

	public void addOnDocumentoLineaListener(OnDocumentoLineaListener listener) {
		if (listener == null) return;
		synchronized (onDocumentoLineaListeners) {
			// A listener already registered is not added twice, so it hears each change once.
			if (!onDocumentoLineaListeners.contains(listener)) onDocumentoLineaListeners.add(listener);
		}
	}

	public void removeOnDocumentoLineaListener(OnDocumentoLineaListener listener) {
		synchronized (onDocumentoLineaListeners) {
			onDocumentoLineaListeners.remove(listener);
		}
	}

	/**
	 * Changes made while frozen tell nobody; UnFreeze tells the listeners once.
	 */
	public void Freeze() {
		isFreezed = true;
	}

	/**
	 * Always sends a notice, even when nothing was set while frozen.
	 */
	public void UnFreeze() {
		isFreezed = false;
		doMessage();
	}

	public void UnFreezeNoMessage() {
		isFreezed = false;
	}

	public Integer getLinea() {
		return Linea;
	}

	public void setLinea(Integer value) {
		this.Linea = value;
		doMessage();
	}

	public String getEstado() {
		return Estado;
	}

	public void setEstado(String value) {
		this.Estado = value;
		doMessage();
	}

	public String getFechaCreacion() {
		return FechaCreacion;
	}

	public void setFechaCreacion(String value) {
		this.FechaCreacion = value;
		doMessage();
	}

	public String getUsuarioCreacion() {
		return UsuarioCreacion;
	}

	public void setUsuarioCreacion(String value) {
		this.UsuarioCreacion = value;
		doMessage();
	}

	public String getCodigoArticulo() {
		return CodigoArticulo;
	}

	public void setCodigoArticulo(String value) {
		this.CodigoArticulo = value;
		doMessage();
	}

	public String getNombreArticulo() {
		return NombreArticulo;
	}

	public void setNombreArticulo(String value) {
		this.NombreArticulo = value;
		doMessage();
	}

	public Double getUnidades() {
		return Unidades;
	}

	public void setUnidades(Double value) {
		this.Unidades = value;
		// The total is recomputed before the listeners are told, so they see the new value.
		calculateTotal();
		doMessage();
	}

	public Double getImporteArticulo() {
		return ImporteArticulo;
	}

	public void setImporteArticulo(Double value) {
		this.ImporteArticulo = value;
		calculateTotal();
		doMessage();
	}

	public Double getPorcentajeDescuento() {
		return PorcentajeDescuento;
	}

	public void setPorcentajeDescuento(Double value) {
		this.PorcentajeDescuento = value;
		calculateTotal();
		doMessage();
	}

	public Double getImporteTotal() {
		return ImporteTotal;
	}

	/**
	 * A total read from a stored document, kept as it was stored.
	 */
	public void setImporteTotal(Double value) {
		// The next change of units, price or discount replaces this value with the computed one.
		this.ImporteTotal = value;
		doMessage();
	}

	public String getTarifa() {
		return Tarifa;
	}

	public void setTarifa(String value) {
		this.Tarifa = value;
		doMessage();
	}

	public String getCodigoImpuesto() {
		return CodigoImpuesto;
	}

	public void setCodigoImpuesto(String value) {
		this.CodigoImpuesto = value;
		doMessage();
	}

	public Double getPorcentajeIva() {
		return PorcentajeIva;
	}

	/**
	 * VAT and surcharge percentages are not part of calculateTotal, so changing them leaves
	 * ImporteTotal as it is.
	 */
	public void setPorcentajeIva(Double value) {
		this.PorcentajeIva = value;
		doMessage();
	}

	public Double getPorcentajeRecargo() {
		return PorcentajeRecargo;
	}

	public void setPorcentajeRecargo(Double value) {
		this.PorcentajeRecargo = value;
		doMessage();
	}

	public byte[] getImagenArticulo() {
		return ImagenArticulo;
	}

	public void setImagenArticulo(byte[] value) {
		this.ImagenArticulo = value;
		doMessage();
	}

	/**
	 * Lines sort by their line number.
	 */
	@Override
	public int compareTo(sdDocumentLine other) {
		int mine = this.Linea == null ? 0 : this.Linea;
		int theirs = other == null || other.Linea == null ? 0 : other.Linea;
		return Integer.compare(mine, theirs);
	}
}
