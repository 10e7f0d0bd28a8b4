/*
 * Holds the header of a daily cash record: identifiers, dates, two totals and data about the
 * closing user. Every setter stores its value and calls doMessage. doMessage marks the header
 * modified and, unless the header is frozen, passes it to each registered OnParteCabeceraListener.
 * Freeze and the UnFreeze variants let a caller batch several sets and then send one notification
 * or none.
 */
package com.selvorix.pos.commons.persistence;

import java.util.ArrayList;

public class sdDailyCashHeader {
	private Integer numParte = new Integer(0);
	private String caja;
	private String estado;
	private String fechaApertura;
	private String fechaCierre = null;	
	/**
	 * Both totals start at zero, so their getters return 0 rather than null before anything is
	 * set.
	 */
	private Double importeTickets = new Double(0);
	private Double importeParte = new Double(0);

	private byte[] usuarioCierre_Foto;
	private String usuarioCierre_Nombre;
	private String usuarioCierre;

	public ArrayList<OnParteCabeceraListener> onParteCabeceraListener = new ArrayList<OnParteCabeceraListener>();
	private Boolean IsFreezed = false; 

	/**
	 * IsModified is set even while frozen; only the listener calls are held back.
	 */
	private void doMessage() {
		IsModified = true;

		if(onParteCabeceraListener != null) {
			if(!IsFreezed) {
				for(OnParteCabeceraListener accion : onParteCabeceraListener) {
					accion.onParteCabeceraChanged(this);
				}
			}
		}
	}	

	/**
	 * Starts true and is set true again by every setter; nothing in this class clears it.
	 */
	public Boolean IsModified = true;

	public void Freeze() {
		IsFreezed = true;
	}

	/**
	 * Sends one notification that covers every change made while frozen.
	 */
	public void UnFreeze() {
		IsFreezed = false;
		doMessage();
	}

	/**
	 * Changes made while frozen are then never reported to listeners.
	 */
	public void UnFreezeNoMessage() {
		IsFreezed = false;
	}	

	/**
	 * Duplicates are ignored, so each listener is called once per change.
	 */
	public void addOnParteCabeceraListener(OnParteCabeceraListener listener) {
		if (!this.onParteCabeceraListener.contains(listener))
			this.onParteCabeceraListener.add(listener);
	}

	public void removeOnParteCabeceraListener(OnParteCabeceraListener listener) {
		this.onParteCabeceraListener.remove(listener);			
	}

	public void clearOnParteCabeceraListener(OnParteCabeceraListener listener) {
		this.onParteCabeceraListener.clear();
	}

	public String getCaja() {
		return caja;
	}

	public String getEstado() {
		return estado;
	}

	public String getFechaApertura() {
		return fechaApertura;
	}

	public String getFechaCierre() {
		return fechaCierre;
	}

	public Double getImporteParte() {
		return importeParte;
	}

	public Double getImporteTickets() {
		return importeTickets;
	}

	public Integer getNumParte() {
		return numParte;
	}

	public String getUsuarioCierre() {
		return usuarioCierre;
	}

	public byte[] getUsuarioCierre_Foto() {
		return usuarioCierre_Foto;
	}

	public String getUsuarioCierre_Nombre() {
		return usuarioCierre_Nombre;
	}

	public void setCaja(String caja) {
		this.caja = caja;
		this.doMessage();
	}

	public void setEstado(String estado) {
		this.estado = estado;
		this.doMessage();
	}

	public void setFechaApertura(String fechaApertura) {
		this.fechaApertura = fechaApertura;
		this.doMessage();
	}

	public void setFechaCierre(String fechaCierre) {
		this.fechaCierre = fechaCierre;
		this.doMessage();
	}

	public void setImporteParte(Double importeParte) {
		this.importeParte = importeParte;
		this.doMessage();
	}

	public void setImporteTickets(Double importeTickets) {
		this.importeTickets = importeTickets;
		this.doMessage();
	}

	public void setNumParte(Integer numParte) {
		this.numParte = numParte;
		this.doMessage();
	}

	public void setUsuarioCierre(String usuarioCierre) {
		this.usuarioCierre = usuarioCierre;
		this.doMessage();
	}

	public void setUsuarioCierre_Foto(byte[] usuarioCierre_Foto) {
		this.usuarioCierre_Foto = usuarioCierre_Foto;
		this.doMessage();
	}

	public void setUsuarioCierre_Nombre(String usuarioCierre_Nombre) {
		this.usuarioCierre_Nombre = usuarioCierre_Nombre;
		this.doMessage();
	}

	public interface OnParteCabeceraListener {
		public abstract void onParteCabeceraChanged(
				sdDailyCashHeader sdParteCabecera);
	}	
}
