/*
 * Keeps one ticket line as a mutable bean that reports every change upward; no setter derives
 * another value. Each setter stores its value and calls doMessage, which marks the line modified
 * and, unless frozen, notifies a snapshot of the line listeners; the kitchen setters and
 * setClaimedToKitchen then call doKitchenMessage for the one kitchen listener. Taxes, modifiers
 * and supplements made by the Add methods carry a listener that calls this line's doMessage, so a
 * child's change reaches the ticket as a change of this line. The capitalised getters turn a null
 * child list into an empty one.
 */
package com.selvorix.pos.commons.persistence;

import android.graphics.drawable.Drawable;


import java.util.ArrayList;

/**
 * Line of a ticket: the product sold with its units, prices, discount and kitchen state, its
 * taxes, modifiers and supplements (lines of their own). Every setter tells the line listeners
 * (the ticket recalculates its totals) unless the line is frozen; the kitchen fields also tell the
 * kitchen listener. The listeners and the ticket reference are transient and not serialized.
 */
public class sdTicketLine implements Comparable<sdTicketLine> {

	/**
	 * Called with the changed line by doMessage; any number of these may be registered.
	 */
	public interface OnTicketLineaListener {
		void onTicketLineaChanged(sdTicketLine ticketLinea);
	}

	/**
	 * Reached only from doKitchenMessage, which the three Cocina setters, setClaimedToKitchen and
	 * UnFreeze call.
	 */
	public interface OnTicketLineaKitchenListener {
		void onTicketLineaChanged(sdTicketLine ticketLinea);
	}

	/** Where the tare of a weighed line comes from. */
	public enum TareKind {
		/**
		 * NONE is the default and what setTareKind stores for null.
		 */
		NONE, PRODUCT_TARE, WEIGHT_TARE
	}

	/** The ticket the line is in (set when the ticket adds it). */
	public transient sdTicket TicketRef = null;

	/** Price and total of the line before taxes were added or removed (see sdTicket). */
	public Double ImporteArticuloBase = Double.valueOf(0);
	/**
	 * Public fields with no setter, so assigning either of them notifies no listener and does not
	 * mark the line modified.
	 */
	public Double ImporteTotalBase = Double.valueOf(0);

	/**
	 * Locked on itself whenever it is read or changed, so registration can run on a thread other
	 * than the one notifying.
	 */
	private final transient ArrayList<OnTicketLineaListener> onTicketLineaListeners = new ArrayList<>();
	/**
	 * Replaced, not added to, by setOnTicketLineaKitchenListener; null means kitchen changes go
	 * nowhere.
	 */
	private transient OnTicketLineaKitchenListener onTicketLineaKitchenListener = null;
	private transient boolean isFreezed = false;
	/**
	 * Cached image for display; its setter sends no change notice and, being transient, it is not
	 * serialized.
	 */
	private transient Drawable imagenArticuloDrawable = null;

	/**
	 * Can become null through setImpuestos(null); GetImpuestos repairs that, getImpuestos does
	 * not.
	 */
	private ArrayList<sdTicketLineTax> Impuestos = new ArrayList<>();
	private ArrayList<sdTicketLineModifier> Modificadores = new ArrayList<>();
	private ArrayList<sdTicketLine> Suplementos = new ArrayList<>();

	/** Set when the line changed and the ticket view has not shown it yet. */
	public boolean IsModified = false;

	private boolean redemption = false;
	private boolean claimedToKitchen = false;
	private double tare = 0;
	private TareKind tareKind = TareKind.NONE;

	/**
	 * No default here; compareTo treats a null number as 0, and AddSuplementoLinea copies it as
	 * the supplement's PerteneceA.
	 */
	private Integer Linea;
	private String Estado;
	private String FechaCreacion;
	private String UsuarioCreacion;
	private String FechaDescarte;
	private String UsuarioDescarte;
	private String CodigoArticulo;
	private String NombreArticulo;
	private String Nombre;
	private String Tipo;
	private String TipoPack;
	private String GrupoPack;
	private String GrupoPackNombre;
	private Boolean IsPackComplete = Boolean.FALSE;
	private String ModoImpresion;
	private String AfectaImporte;
	private Integer PerteneceA;
	private String UnidadCodigo;
	/**
	 * Defaults to 1, while the units start at 0.
	 */
	private Double UnidadValor = Double.valueOf(1);
	private Double Unidades = Double.valueOf(0);
	private Double ImporteArticulo = Double.valueOf(0);
	private Double ImporteArticuloCalculado = Double.valueOf(0);
	private Double ImporteTotal = Double.valueOf(0);
	private Double PorcentajeDescuento = Double.valueOf(0);
	/**
	 * Starts as N and is stored as given; the class never checks the value.
	 */
	private String Invitacion = "N";
	private String Tarifa;
	private String CodigoImpuesto;
	private Double PorcentajeIva = Double.valueOf(0);
	private Double PorcentajeRecargo = Double.valueOf(0);
	private Boolean IsSinIva = Boolean.FALSE;
	private String InfoExtra;
	private String IdFiscal;
	private String LineaId;
	private byte[] ImagenArticulo;
	private String TextoCocina;
	private String OrderCocina;
	private Double UnidadesCocina = Double.valueOf(0);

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

	public String getFechaDescarte() {
		return FechaDescarte;
	}

	public void setFechaDescarte(String value) {
		this.FechaDescarte = value;
		doMessage();
	}

	public String getUsuarioDescarte() {
		return UsuarioDescarte;
	}

	public void setUsuarioDescarte(String value) {
		this.UsuarioDescarte = value;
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

	public String getNombre() {
		return Nombre;
	}

	public void setNombre(String value) {
		this.Nombre = value;
		doMessage();
	}

	public String getTipo() {
		return Tipo;
	}

	public void setTipo(String value) {
		this.Tipo = value;
		doMessage();
	}

	public String getTipoPack() {
		return TipoPack;
	}

	public void setTipoPack(String value) {
		this.TipoPack = value;
		doMessage();
	}

	public String getGrupoPack() {
		return GrupoPack;
	}

	public void setGrupoPack(String value) {
		this.GrupoPack = value;
		doMessage();
	}

	public String getGrupoPackNombre() {
		return GrupoPackNombre;
	}

	public void setGrupoPackNombre(String value) {
		this.GrupoPackNombre = value;
		doMessage();
	}

	public Boolean getIsPackComplete() {
		return IsPackComplete;
	}

	public void setIsPackComplete(Boolean value) {
		this.IsPackComplete = value;
		doMessage();
	}

	public String getModoImpresion() {
		return ModoImpresion;
	}

	public void setModoImpresion(String value) {
		this.ModoImpresion = value;
		doMessage();
	}

	public String getAfectaImporte() {
		return AfectaImporte;
	}

	public void setAfectaImporte(String value) {
		this.AfectaImporte = value;
		doMessage();
	}

	public Integer getPerteneceA() {
		return PerteneceA;
	}

	public void setPerteneceA(Integer value) {
		this.PerteneceA = value;
		doMessage();
	}

	public String getUnidadCodigo() {
		return UnidadCodigo;
	}

	public void setUnidadCodigo(String value) {
		this.UnidadCodigo = value;
		doMessage();
	}

	public Double getUnidadValor() {
		return UnidadValor;
	}

	public void setUnidadValor(Double value) {
		this.UnidadValor = value;
		doMessage();
	}

	public Double getUnidades() {
		return Unidades;
	}

	/**
	 * Only stores and notifies; no total is recomputed here, so ImporteTotal changes only through
	 * setImporteTotal.
	 */
	public void setUnidades(Double value) {
		this.Unidades = value;
		doMessage();
	}

	public Double getImporteArticulo() {
		return ImporteArticulo;
	}

	public void setImporteArticulo(Double value) {
		this.ImporteArticulo = value;
		doMessage();
	}

	public Double getImporteArticuloCalculado() {
		return ImporteArticuloCalculado;
	}

	public void setImporteArticuloCalculado(Double value) {
		this.ImporteArticuloCalculado = value;
		doMessage();
	}

	public Double getImporteTotal() {
		return ImporteTotal;
	}

	public void setImporteTotal(Double value) {
		this.ImporteTotal = value;
		doMessage();
	}

	public Double getPorcentajeDescuento() {
		return PorcentajeDescuento;
	}

	public void setPorcentajeDescuento(Double value) {
		this.PorcentajeDescuento = value;
		doMessage();
	}

	public String getInvitacion() {
		return Invitacion;
	}

	public void setInvitacion(String value) {
		this.Invitacion = value;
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

	public Boolean getIsSinIva() {
		return IsSinIva;
	}

	public void setIsSinIva(Boolean value) {
		this.IsSinIva = value;
		doMessage();
	}

	public String getInfoExtra() {
		return InfoExtra;
	}

	public void setInfoExtra(String value) {
		this.InfoExtra = value;
		doMessage();
	}

	public String getIdFiscal() {
		return IdFiscal;
	}

	public void setIdFiscal(String value) {
		this.IdFiscal = value;
		doMessage();
	}

	public String getLineaId() {
		return LineaId;
	}

	public void setLineaId(String value) {
		this.LineaId = value;
		doMessage();
	}

	public byte[] getImagenArticulo() {
		return ImagenArticulo;
	}

	public void setImagenArticulo(byte[] value) {
		this.ImagenArticulo = value;
		doMessage();
	}

	public String getTextoCocina() {
		return TextoCocina;
	}

	public void setTextoCocina(String value) {
		this.TextoCocina = value;
		doMessage();
		// Runs after doMessage, so the line is already marked modified when the kitchen listener
		// is told.
		doKitchenMessage();
	}

	public String getOrderCocina() {
		return OrderCocina;
	}

	public void setOrderCocina(String value) {
		this.OrderCocina = value;
		doMessage();
		doKitchenMessage();
	}

	public Double getUnidadesCocina() {
		return UnidadesCocina;
	}

	public void setUnidadesCocina(Double value) {
		this.UnidadesCocina = value;
		doMessage();
		doKitchenMessage();
	}

	public sdTicketLine() {
	}

	//region listeners and freezing
	private void doMessage() {
		// Set even while frozen, so a frozen line still reads as modified.
		IsModified = true;
		if (isFreezed) return;
		ArrayList<OnTicketLineaListener> listeners;
		synchronized (onTicketLineaListeners) {
			// Listeners run on a copy taken under the lock, outside it, so a callback can add or
			// remove listeners without breaking the loop.
			listeners = new ArrayList<>(onTicketLineaListeners);
		}
		for (OnTicketLineaListener listener : listeners) listener.onTicketLineaChanged(this);
	}

	private void doKitchenMessage() {
		// Leaves IsModified alone; every setter that calls this has just called doMessage.
		if (isFreezed) return;
		if (onTicketLineaKitchenListener != null) onTicketLineaKitchenListener.onTicketLineaChanged(this);
	}

	public void addOnTicketLineaListener(OnTicketLineaListener listener) {
		// A null listener is ignored and one already registered is not added twice.
		if (listener == null) return;
		synchronized (onTicketLineaListeners) {
			if (!onTicketLineaListeners.contains(listener)) onTicketLineaListeners.add(listener);
		}
	}

	public void removeOnTicketLineaListener(OnTicketLineaListener listener) {
		synchronized (onTicketLineaListeners) {
			onTicketLineaListeners.remove(listener);
		}
	}

	/**
	 * Passing null turns kitchen notices off.
	 */
	public void setOnTicketLineaKitchenListener(OnTicketLineaKitchenListener listener) {
		this.onTicketLineaKitchenListener = listener;
	}

	/**
	 * Drops the listeners of the line and of its taxes, modifiers and supplements.
	 */
	public void clearAllListeners() {
		synchronized (onTicketLineaListeners) {
			onTicketLineaListeners.clear();
		}
		onTicketLineaKitchenListener = null;
		// Uses the capitalised getters so null child lists are replaced instead of failing;
		// supplements are lines themselves, so their own children are cleared in turn.
		for (sdTicketLineTax tax : GetImpuestos()) if (tax != null) tax.clearAllListeners();
		for (sdTicketLineModifier modifier : GetModificadores()) if (modifier != null) modifier.clearAllListeners();
		for (sdTicketLine supplement : GetSuplementos()) if (supplement != null) supplement.clearAllListeners();
	}

	/**
	 * Changes made while frozen tell nobody; UnFreeze tells the listeners once.
	 */
	public void Freeze() {
		isFreezed = true;
	}

	public void UnFreeze() {
		isFreezed = false;
		// Always notifies, even if nothing changed while frozen: the line listeners first, then
		// the kitchen listener.
		doMessage();
		doKitchenMessage();
	}

	/**
	 * Ends the freezing without telling the listeners.
	 */
	public void UnFreezeNoMessage() {
		isFreezed = false;
	}
	//endregion

	//region taxes, modifiers and supplements
	public ArrayList<sdTicketLineTax> getImpuestos() {
		return Impuestos;
	}

	public void setImpuestos(ArrayList<sdTicketLineTax> value) {
		this.Impuestos = value;
		doMessage();
	}

	public ArrayList<sdTicketLineTax> GetImpuestos() {
		// The new empty list is stored in the field, so later calls and getImpuestos return that
		// same list.
		if (Impuestos == null) Impuestos = new ArrayList<>();
		return Impuestos;
	}

	public ArrayList<sdTicketLineModifier> getModificadores() {
		return Modificadores;
	}

	public void setModificadores(ArrayList<sdTicketLineModifier> value) {
		this.Modificadores = value;
		doMessage();
	}

	public ArrayList<sdTicketLineModifier> GetModificadores() {
		if (Modificadores == null) Modificadores = new ArrayList<>();
		return Modificadores;
	}

	public ArrayList<sdTicketLine> getSuplementos() {
		return Suplementos;
	}

	public void setSuplementos(ArrayList<sdTicketLine> value) {
		this.Suplementos = value;
		doMessage();
	}

	public ArrayList<sdTicketLine> GetSuplementos() {
		if (Suplementos == null) Suplementos = new ArrayList<>();
		return Suplementos;
	}

	/**
	 * A new tax of the line; its changes are changes of the line.
	 */
	public sdTicketLineTax AddImpuestoLinea() {
		sdTicketLineTax tax = new sdTicketLineTax();
		// Any change of the tax reaches this line's listeners as a change of the line.
		tax.setOnTicketLineaImpuestoListener(value -> doMessage());
		GetImpuestos().add(tax);
		// Announces the addition after the tax is in the list, so listeners already find it there.
		doMessage();
		return tax;
	}

	/**
	 * A new modifier of the line, numbered after the last one; its changes are changes of the line.
	 */
	public sdTicketLineModifier AddModificadorLinea() {
		sdTicketLineModifier modifier = new sdTicketLineModifier();
		// Numbered from the current count: with two modifiers the new one gets 3.
		modifier.setLinea(GetModificadores().size() + 1);
		modifier.setOnTicketLineaModificadorListener(value -> doMessage());
		GetModificadores().add(modifier);
		doMessage();
		return modifier;
	}

	/**
	 * A new supplement of the line: an active line of the same ticket, numbered after the last
	 * supplement, whose changes are changes of this line.
	 */
	public sdTicketLine AddSuplementoLinea() {
		// Shares this line's ticket, but its own listener list starts empty.
		sdTicketLine supplement = new sdTicketLine();
		supplement.TicketRef = this.TicketRef;
		// Setup runs frozen and ends with UnFreezeNoMessage, and this line's listener is attached
		// only afterwards, so the setup steps never reach this line; only the doMessage below
		// announces the addition.
		supplement.Freeze();
		supplement.setEstado("A");
		supplement.setLinea(GetSuplementos().size() + 1);
		// Ties the supplement to this line's current number; a later setLinea on this line does
		// not update it.
		supplement.setPerteneceA(this.Linea);
		supplement.UnFreezeNoMessage();
		supplement.addOnTicketLineaListener(value -> doMessage());
		GetSuplementos().add(supplement);
		doMessage();
		return supplement;
	}
	//endregion

	//region other state
	public Drawable getImagenArticuloDrawable() {
		return imagenArticuloDrawable;
	}

	public void setImagenArticuloDrawable(Drawable value) {
		// No doMessage here: a new image object does not count as a change of the line.
		this.imagenArticuloDrawable = value;
	}

	/** The line is the free product of a loyalty card redemption. */
	public boolean isRedemption() {
		return redemption;
	}

	public void setRedemption(boolean value) {
		this.redemption = value;
		doMessage();
	}

	/** The kitchen was asked to prepare the line now (claimed), ahead of its course. */
	public boolean isClaimedToKitchen() {
		return claimedToKitchen;
	}

	public void setClaimedToKitchen(boolean value) {
		this.claimedToKitchen = value;
		doMessage();
		// Kitchen listeners hear of claims as well as of changes to the kitchen text, order and
		// units.
		doKitchenMessage();
	}

	/** Tare of a weighed line, in the scale's unit. */
	public double getTare() {
		return tare;
	}

	public void setTare(double value) {
		this.tare = value;
		doMessage();
	}

	public TareKind getTareKind() {
		return tareKind;
	}

	public void setTareKind(TareKind value) {
		// Null is stored as NONE, so getTareKind never returns null.
		this.tareKind = value == null ? TareKind.NONE : value;
		doMessage();
	}

	/**
	 * Lines sort by their line number.
	 */
	@Override
	public int compareTo(sdTicketLine other) {
		int mine = this.Linea == null ? 0 : this.Linea;
		// A null other line or a null number on either side compares as 0.
		int theirs = other == null || other.Linea == null ? 0 : other.Linea;
		return Integer.compare(mine, theirs);
	}
	//endregion
}
