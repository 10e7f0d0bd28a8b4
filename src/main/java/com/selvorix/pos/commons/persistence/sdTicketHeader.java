/*
 * Holds the header data of a sales ticket as mutable fields with getters and setters, and reports
 * changes to at most one registered OnTicketCabeceraListener. Most setters store the value and
 * then call doMessage, which calls the listener synchronously with this object unless the header
 * is frozen; some setters only store and tell no one. Freeze suppresses notifications and UnFreeze
 * lifts that and sends one notification, so a caller can batch several updates into a single
 * callback. IdLocal and SerieFiscal are normalised so that values rejected by
 * pBasics.isNotNullAndEmpty are kept and returned as an empty string.
 */
package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.pBasics;

public class sdTicketHeader {
	/**
	 * Callback that receives the whole header after a notifying setter or UnFreeze; only one
	 * instance is held at a time, in onTicketCabeceraListener.
	 */
	public interface OnTicketCabeceraListener {
		public void onTicketCabeceraChanged(sdTicketHeader value);
	}
	
	/**
	 * No method in this class reads or changes this flag; being transient, it is skipped by
	 * serializers that honour that modifier.
	 */
	public transient boolean DividirManual = false;
	
	/**
	 * Fields without an initializer start as null, so their getters return null until a setter
	 * runs; the boxed numeric fields below mostly start at zero instead.
	 */
	private String  BusinessSourceId;
	private String  Caja;
	private String  CajaAbonado;
	private String  CajaAbono;
	private String  Cliente;
	private String  Cliente_Actividad;
	private String  Cliente_Dni;
	private String  Cliente_Email;
	private String  Cliente_Nombre;
	private Double  DividirEntre = Double.valueOf(0);
	private String  Estado;
	private String  FechaCobro;
	private String  FechaCreacion;
	private String  FechaModificacion;
	private String  FechaTicket;
	private String  InfoExtra;
	private String  Jornada;
	private String  JornadaTxt;
	private String  NombreParking;
	private String  NumFiscalCompleto;
	private String  Puesto_Nombre;
	private String  ProformaPrinted;
	private String  TipoServicioNombre;
	private String  TipoTicketNombre;
	private String  Tarifa_Nombre;
	private String  Tarifa;
	private String  Tipo;
	private String  UsuarioCobro;
	private String  UsuarioCobro_Nombre;
	private String  UsuarioCreacion;
	private String  UsuarioCreacion_Nombre;
	private String  UsuarioTips;
	/**
	 * Starts as an empty string rather than null, unlike most other string fields above it.
	 */
	private String  Zona = "";
	private byte[]  UsuarioCreacion_Foto;
	private Double  BaseImponible = Double.valueOf(0);
	private Double  Impuestos = Double.valueOf(0);
	private Double  Importe = Double.valueOf(0);
	private Double  TotalDividir = Double.valueOf(0);
	private Integer Numfiscal = Integer.valueOf(0);
	private Integer Numticket = Integer.valueOf(0);
	private Double  NumImpresiones = Double.valueOf(0);
	private Integer CodigoCocina = Integer.valueOf(0);
	private Integer CodigoAbono = Integer.valueOf(0);
	private Double  Importe_Bruto = Double.valueOf(0);
	private Double  Importe_Descuentos = Double.valueOf(0);
	private String  TipoServicio = "";
	private String  Puesto = "";
	/**
	 * These code fields start with fixed default codes that remain until the matching setter
	 * replaces them.
	 */
	private String  TipoTicket = "1";
	private String  ImpuestoIncluido = "S";
	private String  TipoImpuesto = "1";
	private String  TipoVenta = "00";
	private String  Owner = "";
	private String  IdLocal = "";
	private String  SerieFiscal = "";
	private String  CajaFiscal = "";
	/**
	 * Unlike the neighbouring Integer fields, this has no initializer and stays null until
	 * setCodigoAbonado is called.
	 */
	private Integer CodigoAbonado;
	/**
	 * Both diner counts start at 1, and neither setter keeps them in step with each other.
	 */
	private Integer Comensales_originales = Integer.valueOf(1);
	private Integer Comensales = Integer.valueOf(1);
	private String  CloudStatus = "";
	private Integer ReportZ = Integer.valueOf(0);
	private String  FiscalizeStatus = "";
	private String  DeliveryUserCode;
	private String  DeliveryDateTime;
	/**
	 * With this default of N, isExternalOrderBoolean returns false until setIsExternalOrder stores
	 * Y.
	 */
	private String  IsExternalOrder = "N";
	private String  Delivered = "Y";
	
	/**
	 * Independent of the ImpuestoIncluido string; no setter here changes it, so the two can
	 * disagree.
	 */
	public boolean IVAINCLUIDO = true;

	/**
	 * While true, doMessage returns early; individual changes made during that time are not
	 * recorded or queued.
	 */
	private Boolean IsFreezed = Boolean.valueOf(false);

	/**
	 * Central notification step used by the notifying setters and UnFreeze; it runs the listener
	 * on the calling thread before the setter returns.
	 */
	private void doMessage() {
		if (this.IsFreezed)
			return;
		if (this.onTicketCabeceraListener != null)
			this.onTicketCabeceraListener.onTicketCabeceraChanged(this);
	}

	/**
	 * Calls are not counted: any number of Freeze calls are undone by a single UnFreeze.
	 */
	public void Freeze() {
		this.IsFreezed = Boolean.valueOf(true);
	}

	/**
	 * Always notifies once, even if nothing changed or the header was never frozen. For example,
	 * Freeze, then setImporte, setImpuestos and setBaseImponible, then UnFreeze gives one callback
	 * that sees all three new values instead of three callbacks.
	 */
	public void UnFreeze() {
		this.IsFreezed = Boolean.valueOf(false);
		doMessage();
	}
	
	/**
	 * Package-private and transient so serializers that honour the modifier skip the listener
	 * along with the data.
	 */
	transient OnTicketCabeceraListener onTicketCabeceraListener = null;
	
	/**
	 * Drops the listener so later setters and UnFreeze notify nobody; it does not change the
	 * frozen state.
	 */
	public void clearAllListeners() {
		this.onTicketCabeceraListener = null;
	}
	
	public Double getBaseImponible() {
		return BaseImponible;
	}
	
	public String getBusinessSourceId() {
		return BusinessSourceId;
	}
	
	public String getCaja() {
		return Caja;
	}
	public String getCajaAbonado() {
		return CajaAbonado;
	}
	public String getCajaAbono() {
		return CajaAbono;
	}
	public String getCajaFiscal() {
		return CajaFiscal;
	}
	public String getCliente() {
		return Cliente;
	}
	public String getCliente_Actividad() {
		return Cliente_Actividad;
	}
	public String getCliente_Dni() {
		return Cliente_Dni;
	}
	public String getCliente_Email() {
		return Cliente_Email;
	}
	public String getCliente_Nombre() {
		return Cliente_Nombre;
	}
	public String getCloudStatus() {
		return CloudStatus;
	}
	public Integer getCodigoAbonado() {
		return CodigoAbonado;
	}
	public Integer getCodigoAbono() {
		return CodigoAbono;
	}
	public Integer getCodigoCocina() {
		return CodigoCocina;
	}
	public Integer getComensales() {
		return Comensales;
	}
	public Integer getComensales_originales() {
		return Comensales_originales;
	}
	public String getDelivered() {
		return Delivered;
	}
	public String getDeliveryDateTime() {
		return DeliveryDateTime;
	}
	public String getDeliveryUserCode() {
		return DeliveryUserCode;
	}
	public Double getDividirEntre() {
		return DividirEntre;
	}
	public String getEstado() {
		return Estado;
	}
	public String getFechaCobro() {
		return FechaCobro;
	}
	public String getFechaCreacion() {
		return FechaCreacion;
	}
	public String getFechaModificacion() {
		return FechaModificacion;
	}
	public String getFechaTicket() {
		return FechaTicket;
	}
	public String getFiscalizeStatus() {
		return FiscalizeStatus;
	}
	/**
	 * A getter with a side effect: a rejected value is overwritten with an empty string through
	 * setIdLocal, which does not notify.
	 */
	public String getIdLocal() {
		if (!pBasics.isNotNullAndEmpty(IdLocal))
			setIdLocal("");
		return IdLocal;
	}
	public Double getImporte() {
		return Importe;
	}
	/**
	 * Gives a primitive value for arithmetic; a null Importe yields 0.0, while a stored 12.5
	 * yields 12.5.
	 */
	public double getImporteDouble() {
		return Importe == null ? 0 : Importe.doubleValue();
	}
	public Double getImporte_Bruto() {
		return Importe_Bruto;
	}
	public Double getImporte_Descuentos() {
		return Importe_Descuentos;
	}
	public String getImpuestoIncluido() {
		return ImpuestoIncluido;
	}
	public Double getImpuestos() {
		return Impuestos;
	}
	public String getInfoExtra() {
		return InfoExtra;
	}
	public String getIsExternalOrder() {
		return IsExternalOrder;
	}
	public String getJornada() {
		return Jornada;
	}
	public String getJornadaTxt() {
		return JornadaTxt;
	}
	public String getNombreParking() {
		return NombreParking;
	}
	public String getNumFiscalCompleto() {
		return NumFiscalCompleto;
	}
	public Double getNumImpresiones() {
		return NumImpresiones;
	}
	public Integer getNumfiscal() {
		return Numfiscal;
	}
	public Integer getNumticket() {
		return Numticket;
	}
	public String getOwner() {
		return Owner;
	}
	public String getProformaPrinted() {
		return ProformaPrinted;
	}
	public String getPuesto() {
		return Puesto;
	}
	public String getPuesto_Nombre() {
		return Puesto_Nombre;
	}
	public Integer getReportZ() {
		return ReportZ;
	}
	/**
	 * Normalises a rejected value to an empty string by writing the field directly, so, unlike
	 * setSerieFiscal, no listener is told.
	 */
	public String getSerieFiscal() {
		if (!pBasics.isNotNullAndEmpty(SerieFiscal))
			SerieFiscal = "";
		return SerieFiscal;
	}
	public String getTarifa() {
		return Tarifa;
	}
	public String getTarifa_Nombre() {
		return Tarifa_Nombre;
	}
	public String getTipo() {
		return Tipo;
	}
	public String getTipoImpuesto() {
		return TipoImpuesto;
	}
	public String getTipoServicio() {
		return TipoServicio;
	}
	public String getTipoTicket() {
		return TipoTicket;
	}
	public String getTipoVenta() {
		return TipoVenta;
	}
	public Double getTotalDividir() {
		return TotalDividir;
	}
	public String getUsuarioCobro() {
		return UsuarioCobro;
	}
	public String getUsuarioCobro_Nombre() {
		return UsuarioCobro_Nombre;
	}
	public String getUsuarioCreacion() {
		return UsuarioCreacion;
	}
	public byte[] getUsuarioCreacion_Foto() {
		return UsuarioCreacion_Foto;
	}
	public String getUsuarioCreacion_Nombre() {
		return UsuarioCreacion_Nombre;
	}
	public String getUsuarioTips() {
		return UsuarioTips;
	}
	public String getZona() {
		return Zona;
	}
	
	/**
	 * True only when the customer code, Dni and name all pass pBasics.isNotNullAndEmpty; if any
	 * one of them fails, it returns false.
	 */
	public boolean hasFiscalCustomer() {
		return (pBasics.isNotNullAndEmpty(Cliente) &&
				pBasics.isNotNullAndEmpty(Cliente_Dni) &&
				pBasics.isNotNullAndEmpty(Cliente_Nombre));
	}


	/**
	 * True only when pBasics.isEquals reports the stored flag equal to Y; with the default N, it
	 * returns false.
	 */
	public boolean isExternalOrderBoolean() { 
		return pBasics.isEquals("Y", this.getIsExternalOrder());
	}
	
	
	public void setBaseImponible(Double baseImponible) {
		this.BaseImponible = baseImponible;
		doMessage();
	}

	/**
	 * Stores without calling doMessage, so no listener hears of it; the same holds for every other
	 * setter here that lacks a doMessage call.
	 */
	public void setBusinessSourceId(String businessSourceId) {
		this.BusinessSourceId = businessSourceId;
	}
	public void setCaja(String caja) {
		this.Caja = caja;
		doMessage();
	}
	public void setCajaAbonado(String cajaAbonado) {
		this.CajaAbonado = cajaAbonado;
	}
	public void setCajaAbono(String cajaAbono) {
		this.CajaAbono = cajaAbono;
		doMessage();
	}
	public void setCajaFiscal(String cajaFiscal) {
		this.CajaFiscal = cajaFiscal;
		doMessage();
	}
	public void setCliente(String cliente) {
		this.Cliente = cliente;
		doMessage();
	}

	public void setCliente_Actividad(String cliente_Actividad) {
		this.Cliente_Actividad = cliente_Actividad;
	}

	public void setCliente_Dni(String cliente_Dni) {
		this.Cliente_Dni = cliente_Dni;
		doMessage();
	}

	public void setCliente_Email(String cliente_Email) {
		this.Cliente_Email = cliente_Email;
		doMessage();
	}

	public void setCliente_Nombre(String cliente_Nombre) {
		this.Cliente_Nombre = cliente_Nombre;
		doMessage();
	}

	public void setCloudStatus(String CloudStatus) {
		this.CloudStatus = CloudStatus;
	}

	public void setCodigoAbonado(Integer codigoAbonado) {
		this.CodigoAbonado = codigoAbonado;
	}

	public void setCodigoAbono(Integer codigoAbono) {
		this.CodigoAbono = codigoAbono;
		doMessage();
	}

	public void setCodigoCocina(Integer codigoCocina) {
		this.CodigoCocina = codigoCocina;
		doMessage();
	}


	public void setComensales(Integer comensales) {
		this.Comensales = comensales;
		doMessage();
	}

	public void setComensales_originales(Integer comensales_originales) {
		this.Comensales_originales = comensales_originales;
		doMessage();
	}	

	public void setDelivered(String delivered) {
		Delivered = delivered;
	}

	public void setDeliveryDateTime(String deliveryDateTime) {
		DeliveryDateTime = deliveryDateTime;
	}

	public void setDeliveryUserCode(String deliveryUserCode) {
		DeliveryUserCode = deliveryUserCode;
	}

	public void setDividirEntre(Double dividirEntre) {
		this.DividirEntre = dividirEntre;
		doMessage();
	}

	public void setEstado(String estado) {
		this.Estado = estado;
		doMessage();
	}

	public void setFechaCobro(String fechaCobro) {
		this.FechaCobro = fechaCobro;
		doMessage();
	}

	public void setFechaCreacion(String fechaCreacion) {
		this.FechaCreacion = fechaCreacion;
		doMessage();
	}

	public void setFechaModificacion(String fechaModificacion) {
		this.FechaModificacion = fechaModificacion;
		doMessage();
	}
	
	public void setFechaTicket(String fechaTicket) {
		this.FechaTicket = fechaTicket;
		doMessage();
	}

	public void setFiscalizeStatus(String FiscalizeStatus) {
		this.FiscalizeStatus = FiscalizeStatus;
	}

	/**
	 * A rejected value is stored as an empty string; in neither branch is the listener notified.
	 */
	public void setIdLocal(String idLocal) {
		if (!pBasics.isNotNullAndEmpty(idLocal)) {
			IdLocal = "";
			return;
		}
		IdLocal = idLocal;
	}

	public void setImporte(Double importe) {
		this.Importe = importe;
		doMessage();
	}

	public void setImporte_Bruto(Double importe_Bruto) {
		this.Importe_Bruto = importe_Bruto;
		doMessage();
	}

	public void setImporte_Descuentos(Double importe_Descuentos) {
		this.Importe_Descuentos = importe_Descuentos;
		doMessage();
	}

	public void setImpuestoIncluido(String impuestoIncluido) {
		this.ImpuestoIncluido = impuestoIncluido;
		doMessage();
	}

	public void setImpuestos(Double impuestos) {
		this.Impuestos = impuestos;
		doMessage();
	}

	public void setInfoExtra(String infoExtra) {
		this.InfoExtra = infoExtra;
	}

	public void setIsExternalOrder(String IsExternalOrder) {
		this.IsExternalOrder = IsExternalOrder;
	}

	public void setJornada(String jornada) {
		this.Jornada = jornada;
		doMessage();
	}

	public void setJornadaTxt(String jornadaTxt) {
		this.JornadaTxt = jornadaTxt;
		doMessage();
	}
	
	public void setNombreParking(String nombreParking) {
		this.NombreParking = nombreParking;
		doMessage();
	}

	public void setNumFiscalCompleto(String numFiscalCompleto) {
		this.NumFiscalCompleto = numFiscalCompleto;
	}

	public void setNumImpresiones(Double numImpresiones) {
		this.NumImpresiones = numImpresiones;
		doMessage();
	}

	public void setNumfiscal(Integer numfiscal) {
		this.Numfiscal = numfiscal;
		doMessage();
	}

	public void setNumticket(Integer numticket) {
		this.Numticket = numticket;
		doMessage();
	}

	/**
	 * Replaces any earlier listener rather than adding one; passing null stops notifications.
	 */
	public void setOnTicketCabeceraListener(OnTicketCabeceraListener value) {
		this.onTicketCabeceraListener = value;
	}
	
	public void setOwner(String Owner) {
		this.Owner = Owner;
	}

	public void setProformaPrinted(String proformaPrinted) {
		this.ProformaPrinted = proformaPrinted;
	}

	public void setPuesto(String puesto) {
		this.Puesto = puesto;
		doMessage();
	}

	public void setPuesto_Nombre(String Puesto_Nombre) {
		this.Puesto_Nombre = Puesto_Nombre;
		doMessage();
	}

	public void setReportZ(Integer ReportZ) {
		this.ReportZ = ReportZ;
		doMessage();
	}

	/**
	 * Applies the same empty-string normalisation as getSerieFiscal and then notifies, even when
	 * the value was replaced by an empty string.
	 */
	public void setSerieFiscal(String serieFiscal) {
		if (!pBasics.isNotNullAndEmpty(serieFiscal))
			SerieFiscal = "";
		else
			SerieFiscal = serieFiscal;
		doMessage();
	}

	public void setTarifa(String tarifa) {
		this.Tarifa = tarifa;
		doMessage();
	}

	public void setTarifa_Nombre(String Tarifa_Nombre) {
		this.Tarifa_Nombre = Tarifa_Nombre;
		doMessage();
	}

	public void setTipo(String tipo) {
		this.Tipo = tipo;
		doMessage();
	}

	public void setTipoImpuesto(String tipoImpuesto) {
		this.TipoImpuesto = tipoImpuesto;
		doMessage();
	}
	
	public void setTipoServicio(String TipoServicio) {
		this.TipoServicio = TipoServicio;
		doMessage();
	}
	
	/**
	 * This name and TipoTicketNombre below are only stored; setting them sends no notification.
	 */
	public void setTipoServicioNombre(String TipoServicioNombre) {
		this.TipoServicioNombre = TipoServicioNombre;
	}

	public void setTipoTicket(String TipoTicket) {
		this.TipoTicket = TipoTicket;
		doMessage();
	}

	public void setTipoTicketNombre(String TipoTicketNombre) {
		this.TipoTicketNombre = TipoTicketNombre;
	}

	public void setTipoVenta(String TipoVenta) {
		this.TipoVenta = TipoVenta;
		doMessage();
	}

	public void setTotalDividir(Double totalDividir) {
		this.TotalDividir = totalDividir;
		doMessage();
	}

	public void setUsuarioCobro(String usuarioCobro) {
		this.UsuarioCobro = usuarioCobro;
		doMessage();
	}

	public void setUsuarioCobro_Nombre(String UsuarioCobro_Nombre) {
		this.UsuarioCobro_Nombre = UsuarioCobro_Nombre;
		doMessage();
	}

	/**
	 * Returns early when pBasics.isEquals reports the new user equal to the current one, so
	 * reassigning the same user fires no callback.
	 */
	public void setUsuarioCreacion(String usuarioCreacion) {
		if (pBasics.isEquals(this.UsuarioCreacion, usuarioCreacion))
			return;
		UsuarioCreacion = usuarioCreacion;
		doMessage();
	}

	/**
	 * Keeps the caller's array reference as it is, so later writes to that array change this
	 * header without any notification.
	 */
	public void setUsuarioCreacion_Foto(byte[] usuarioCreacion_Foto) {
		this.UsuarioCreacion_Foto = usuarioCreacion_Foto;
		doMessage();
	}

	public void setUsuarioCreacion_Nombre(String UsuarioCreacion_Nombre) {
		this.UsuarioCreacion_Nombre = UsuarioCreacion_Nombre;
		doMessage();
	}

	public void setUsuarioTips(String usuarioTips) {
		this.UsuarioTips = usuarioTips;
		doMessage();
	}

	public void setZona(String zona) {
		this.Zona = zona;
		doMessage();
	}
	
}
