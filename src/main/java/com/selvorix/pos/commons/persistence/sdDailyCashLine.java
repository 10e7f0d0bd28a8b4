/*
 * Holds one line of a daily cash record: its number, descriptive fields, type, state and total. It
 * reports changes the way the header does: every setter except setLinea calls doMessage, which
 * marks the line modified and notifies the registered OnParteLineaListener objects unless frozen.
 * Lines are ordered by number through compareTo, which sdDailyCash relies on when it renumbers
 * lines after a deletion.
 */
package com.selvorix.pos.commons.persistence;

import java.util.ArrayList;

public class sdDailyCashLine implements Comparable<sdDailyCashLine> {
	private int linea;
	private String nombre;
	private String tipo;
	private String analitica;
	private String estado;
	private String fechaCreacion;
	private String usuarioCreacion;
	private String medioPago;
	private String medioPagoNombre;
	/**
	 * Starts at 0.0, so a new line counts as zero in the sdDailyCash totals until a value is set.
	 */
	private Double importeTotal = 0.0;

	public ArrayList<OnParteLineaListener> onParteLineaListener = new ArrayList<OnParteLineaListener>();
	private Boolean IsFreezed = false; 

	/**
	 * IsModified is set even when the line is frozen or has no listeners.
	 */
	private void doMessage() {
		IsModified = true;
		
		if(onParteLineaListener != null) {	
			if(!IsFreezed) {
				for(OnParteLineaListener accion : onParteLineaListener) {
					accion.onParteLineaChanged(this);
				}
			}
		}
	}

	public Boolean IsModified = true;
	
	public void Freeze() {
		IsFreezed = true;
	}
	
	public void UnFreeze() {
		IsFreezed = false;
		doMessage();
	}

	/**
	 * Clears the freeze without notifying, so changes made in the meantime reach no listener.
	 */
	public void UnFreezeNoMessage() {
		IsFreezed = false;
	}
	
	/**
	 * A listener already in the list is not added again.
	 */
	public void addOnParteLineaListener(OnParteLineaListener listener) {
		if (!this.onParteLineaListener.contains(listener))
			this.onParteLineaListener.add(listener);		
	}

	public void removeOnParteLineaListener(OnParteLineaListener listener) {
		this.onParteLineaListener.remove(listener);			
	}
	
	public void clearOnParteLineaListener(OnParteLineaListener listener) {
		this.onParteLineaListener.clear();
	}	

	public String getAnalitica() {
		return analitica;
	}

	public String getEstado() {
		return estado;
	}

	public String getFechaCreacion() {
		return fechaCreacion;
	}

	public Double getImporteTotal() {
		return importeTotal;
	}

	public int getLinea() {
		return linea;
	}

	public String getMedioPago() {
		return medioPago;
	}

	public String getMedioPagoNombre() {
		return medioPagoNombre;
	}

	public String getNombre() {
		return nombre;
	}

	public String getTipo() {
		return tipo;
	}

	public String getUsuarioCreacion() {
		return usuarioCreacion;
	}

	public void setAnalitica(String analitica) {
		this.analitica = analitica;
		this.doMessage();
	}

	public void setEstado(String estado) {
		this.estado = estado;
		this.doMessage();
	}

	public void setFechaCreacion(String fechaCreacion) {
		this.fechaCreacion = fechaCreacion;
		this.doMessage();
	}

	public void setImporteTotal(Double importeTotal) {
		this.importeTotal = importeTotal;
		this.doMessage();
	}

	/**
	 * Does not call doMessage, so renumbering during a sort changes no amounts and does not make
	 * sdDailyCash recalculate once per line.
	 */
	public void setLinea(int linea) {
		this.linea = linea;
	}

	public void setMedioPago(String medioPago) {
		this.medioPago = medioPago;
		this.doMessage();
	}

	public void setMedioPagoNombre(String medioPagoNombre) {
		this.medioPagoNombre = medioPagoNombre;
		this.doMessage();
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
		this.doMessage();
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
		this.doMessage();
	}

	public void setUsuarioCreacion(String usuarioCreacion) {
		this.usuarioCreacion = usuarioCreacion;
		this.doMessage();
	}

	@Override
	public int compareTo(sdDailyCashLine another) throws ClassCastException {
		if (!(another instanceof sdDailyCashLine))
			throw new ClassCastException("A sdParteLinea object expected.");
		
		int anotherLinea = ((sdDailyCashLine) another).getLinea();
		return this.linea - anotherLinea;
	}

	public interface OnParteLineaListener {
		public abstract void onParteLineaChanged(sdDailyCashLine sdParteLinea);
	}	
}
