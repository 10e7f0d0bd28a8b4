/*
 * Mutable record of a document's header values, where each setter stores its value and then
 * notifies at most one registered listener through LaunchEvent. Freeze and UnFreeze bracket a
 * batch of setter calls. While frozen, the setters stay silent, and UnFreeze sends one change
 * notification for the whole batch. The listener lives in a single field, so registering another
 * replaces it, and clearAllListeners drops it.
 */
package com.selvorix.pos.commons.persistence;

public class sdDocumentHeader {

	/**
	 * The callback receives the changed header itself, so the handler reads whatever values it
	 * needs; it is not told which field changed.
	 */
	public interface OnDocumentoCabeceraListener {
		public void onDocumentoCabeceraChanged(sdDocumentHeader source);
	}

	/**
	 * Transient, so Java serialization skips the callback. It is package-private, so classes in
	 * this package can assign it without the setter.
	 */
	transient OnDocumentoCabeceraListener onDocumentoCabeceraListener = null;

	private String Analitica;
	private String Analitica_Nombre;
	private Double BaseImponible;
	private String Clase;
	private String Estado;
	private String FechaDocumento;
	private Double Importe;
	private Double Importe_Bruto;
	private Double Importe_Descuentos;
	private Double Impuestos;
	private Integer NumDocumento;
	/**
	 * Starts at 0, unlike the other numeric fields, which stay null until set.
	 */
	private Integer Numfiscal = 0;
	private String Serie;
	private String Tarifa;
	private String Tarifa_Nombre;
	private String UsuarioCreacion;
	private byte[] UsuarioCreacion_Foto;
	private String UsuarioCreacion_Nombre;
	private String FechaCreacion = null;
	/**
	 * Suppresses setter notifications while true. UnFreeze does not consult it before notifying.
	 */
	private boolean IsFreezed = false;

	/**
	 * Every setter calls this after writing its field, so the listener already sees the new value.
	 * It does nothing when no listener is set or while frozen.
	 */
	private void LaunchEvent() {
		if (onDocumentoCabeceraListener != null)
			if (!IsFreezed)
				onDocumentoCabeceraListener.onDocumentoCabeceraChanged(this);
	}

	public void Freeze() {
		IsFreezed = true;
	}

	/**
	 * Notifies before clearing the flag, and does so even if Freeze was never called, so each
	 * UnFreeze call yields exactly one notification when a listener is set.
	 */
	public void UnFreeze() {
		if (onDocumentoCabeceraListener != null)
			onDocumentoCabeceraListener.onDocumentoCabeceraChanged(this);
		IsFreezed = false;
	}

	/**
	 * Afterwards setters still store values, but no notifications are sent until a listener is
	 * registered again.
	 */
	public void clearAllListeners() {
		this.onDocumentoCabeceraListener = null;
	}

	public String getAnalitica() {
		return Analitica;
	}

	public String getAnalitica_Nombre() {
		return Analitica_Nombre;
	}

	public Double getBaseImponible() {
		return BaseImponible;
	}

	public String getClase() {
		return Clase;
	}

	public String getEstado() {
		return Estado;
	}

	public String getFechaCreacion() {
		return FechaCreacion;
	}

	public String getFechaDocumento() {
		return FechaDocumento;
	}

	public Double getImporte() {
		return Importe;
	}

	public Double getImporte_Bruto() {
		return Importe_Bruto;
	}

	public Double getImporte_Descuentos() {
		return Importe_Descuentos;
	}

	public Double getImpuestos() {
		return Impuestos;
	}

	public Integer getNumDocumento() {
		return NumDocumento;
	}

	public Integer getNumfiscal() {
		return Numfiscal;
	}

	public String getSerie() {
		return Serie;
	}

	public String getTarifa() {
		return Tarifa;
	}

	public String getTarifa_Nombre() {
		return Tarifa_Nombre;
	}

	public String getUsuarioCreacion() {
		return UsuarioCreacion;
	}

	/**
	 * Returns the stored array itself, so changing its contents alters this header without any
	 * notification.
	 */
	public byte[] getUsuarioCreacion_Foto() {
		return UsuarioCreacion_Foto;
	}

	public String getUsuarioCreacion_Nombre() {
		return UsuarioCreacion_Nombre;
	}

	public void setAnalitica(String analitica) {
		this.Analitica = analitica;
		this.LaunchEvent();
	}

	public void setAnalitica_Nombre(String analitica_Nombre) {
		this.Analitica_Nombre = analitica_Nombre;
		this.LaunchEvent();
	}

	public void setBaseImponible(Double baseImponible) {
		this.BaseImponible = baseImponible;
		this.LaunchEvent();
	}

	public void setClase(String clase) {
		this.Clase = clase;
		this.LaunchEvent();
	}

	public void setEstado(String estado) {
		this.Estado = estado;
		this.LaunchEvent();
	}

	public void setFechaCreacion(String fechaCreacion) {
		this.FechaCreacion = fechaCreacion;
		this.LaunchEvent();
	}

	public void setFechaDocumento(String fechaDocumento) {
		this.FechaDocumento = fechaDocumento;
		this.LaunchEvent();
	}

	public void setImporte(Double importe) {
		this.Importe = importe;
		this.LaunchEvent();
	}

	public void setImporte_Bruto(Double importe_Bruto) {
		this.Importe_Bruto = importe_Bruto;
		this.LaunchEvent();
	}

	public void setImporte_Descuentos(Double importe_Descuentos) {
		this.Importe_Descuentos = importe_Descuentos;
		this.LaunchEvent();
	}

	public void setImpuestos(Double impuestos) {
		this.Impuestos = impuestos;
		this.LaunchEvent();
	}

	public void setNumDocumento(Integer numDocumento) {
		this.NumDocumento = numDocumento;
		this.LaunchEvent();
	}

	public void setNumfiscal(Integer numfiscal) {
		this.Numfiscal = numfiscal;
		this.LaunchEvent();
	}

	/**
	 * Replaces any previous listener; passing null stops notifications.
	 */
	public void setOnDocumentoCabeceraListener(OnDocumentoCabeceraListener listener) {
		onDocumentoCabeceraListener = listener;
	}

	public void setSerie(String serie) {
		this.Serie = serie;
		this.LaunchEvent();
	}

	public void setTarifa(String tarifa) {
		this.Tarifa = tarifa;
		this.LaunchEvent();
	}

	public void setTarifa_Nombre(String tarifa_Nombre) {
		this.Tarifa_Nombre = tarifa_Nombre;
		this.LaunchEvent();
	}

	public void setUsuarioCreacion(String usuarioCreacion) {
		this.UsuarioCreacion = usuarioCreacion;
		this.LaunchEvent();
	}

	public void setUsuarioCreacion_Foto(byte[] usuarioCreacion_Foto) {
		this.UsuarioCreacion_Foto = usuarioCreacion_Foto;
		this.LaunchEvent();
	}

	public void setUsuarioCreacion_Nombre(String usuarioCreacion_Nombre) {
		this.UsuarioCreacion_Nombre = usuarioCreacion_Nombre;
		this.LaunchEvent();
	}
}
