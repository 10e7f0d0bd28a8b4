/*
 * Mutable record of one payment line on a ticket, covering amounts, currency, payment method,
 * card-terminal response fields and transaction data. Most setters store the value and then call
 * doMessage, which notifies up to two listeners unless the object is frozen. Freeze and the
 * UnFreeze variants let a caller batch several changes: notifications are suppressed while frozen,
 * and UnFreeze then sends a single notification. Instances sort by Linea through compareTo.
 */
package com.selvorix.pos.commons.persistence;

public class sdTicketPayment implements Comparable<sdTicketPayment> {

    /**
     * Callback that receives the changed payment itself as sender, so one listener can serve
     * several payments.
     */
    public interface OnTicketPagoListener {
        void onTicketPagoChanged(sdTicketPayment sender);
    }

    /**
     * Both listener fields are transient, so Java serialization skips them and a restored payment
     * has no listeners attached.
     */
    transient OnTicketPagoListener onTicketPagoListener = null;
    /**
     * A second, public listener slot, notified after the first; clearAllListeners does not reset
     * it.
     */
    public transient OnTicketPagoListener onTicketPagoListenerINTERNAL = null;
    private String CajaCobro;
    private String CajaParte;
    private Integer CodigoParte;
    private String Divisa;
    private String Divisa_Nombre;
    private String Estado;
    private String FechaCreacion;
    private Double Importe;
    private Double ImporteDivisa;
    private Integer Linea;

    private String MedioPago;
    private byte[] MedioPago_Imagen;
    private String MedioPago_Nombre;
    private String MedioPago_Tipo;

    private String PAYMENT_AMOUNT;
    private String PAYMENT_AUTHCODE;
    private String PAYMENT_CARDHOLDERNAME;
    private String PAYMENT_CARDHOLDERNUMBER;
    private String PAYMENT_DATETIME;
    private String PAYMENT_ID;
    private String PAYMENT_INFOEXTRA;
    private String PAYMENT_ORDERID;
    private String PAYMENT_PREAUTH;

    private Double TotalRecibido;
    private String TransactionDateTime;
    private String TransactionOrder;
    private byte[] TransactionSignature;
    private String UsuarioCreacion;
    private String Vale;

    /**
     * Initialized to false in the constructor; doMessage unboxes it, so it must stay non-null.
     */
    private Boolean IsFreezed;

    /**
     * Sends the current object to each non-null listener, the first one before the INTERNAL one,
     * but only while not frozen; listeners run on the caller's thread inside the setter.
     */
    private void doMessage() {
        if (onTicketPagoListener != null) {
            if (!IsFreezed)
                onTicketPagoListener.onTicketPagoChanged(this);
        }
        if (onTicketPagoListenerINTERNAL != null) {
            if (!IsFreezed)
                onTicketPagoListenerINTERNAL.onTicketPagoChanged(this);
        }
    }

    /**
     * While frozen, setters still store their values but send nothing; the skipped notifications
     * are not queued.
     */
    public void Freeze() {
        IsFreezed = true;
    }

    /**
     * Clears the freeze and sends one notification, so listeners see the combined result of every
     * change made while frozen.
     */
    public void UnFreeze() {
        IsFreezed = false;
        doMessage();
    }

    /**
     * Clears the freeze without notifying, for when listeners should not react to the changes made
     * while frozen.
     */
    public void UnFreezeNoMessage() {
        IsFreezed = false;
    }

    /**
     * Only the first listener is removed; onTicketPagoListenerINTERNAL keeps receiving
     * notifications.
     */
    public void clearAllListeners() {
        onTicketPagoListener = null;
    }

    /**
     * Amounts start at 0.0, and Vale and TransactionOrder at empty strings, so those getters
     * return non-null values on a new payment; Linea and the other fields stay null until set.
     */
    public sdTicketPayment() {
        Importe = 0.0;
        ImporteDivisa = 0.0;
        TotalRecibido = 0.0;
        MedioPago_Nombre = null;
        Vale = "";
        TransactionOrder = "";
        TransactionSignature = null;
        IsFreezed = false;
    }

    public String getCajaCobro() {
        return CajaCobro;
    }

    public String getCajaParte() {
        return CajaParte;
    }

    public Integer getCodigoParte() {
        return CodigoParte;
    }

    public String getDivisa() {
        return Divisa;
    }

    public String getDivisa_Nombre() {
        return Divisa_Nombre;
    }

    public String getEstado() {
        return Estado;
    }

    public String getFechaCreacion() {
        return FechaCreacion;
    }

    public Double getImporte() {
        return Importe;
    }

    public Double getImporteDivisa() {
        return ImporteDivisa;
    }

    public Integer getLinea() {
        return Linea;
    }

    public String getMedioPago() {
        return MedioPago;
    }

    public byte[] getMedioPago_Imagen() {
        return MedioPago_Imagen;
    }

    public String getMedioPago_Nombre() {
        return MedioPago_Nombre;
    }

    public String getMedioPago_Tipo() {
        return MedioPago_Tipo;
    }


    public String getPAYMENT_AMOUNT() {
        return PAYMENT_AMOUNT;
    }

    public String getPAYMENT_AUTHCODE() {
        return PAYMENT_AUTHCODE;
    }

    public String getPAYMENT_CARDHOLDERNAME() {
        return PAYMENT_CARDHOLDERNAME;
    }

    public String getPAYMENT_CARDHOLDERNUMBER() {
        return PAYMENT_CARDHOLDERNUMBER;
    }

    public String getPAYMENT_DATETIME() {
        return PAYMENT_DATETIME;
    }

    public String getPAYMENT_ID() {
        return PAYMENT_ID;
    }

    public String getPAYMENT_INFOEXTRA() {
        return PAYMENT_INFOEXTRA;
    }

    public String getPAYMENT_ORDERID() {
        return PAYMENT_ORDERID;
    }

    public String getPAYMENT_PREAUTH() {
        return PAYMENT_PREAUTH;
    }


    public Double getTotalRecibido() {
        return TotalRecibido;
    }

    public String getTransactionDateTime() {
        return TransactionDateTime;
    }

    public String getTransactionOrder() {
        return TransactionOrder;
    }

    public byte[] getTransactionSignature() {
        return TransactionSignature;
    }

    public String getUsuarioCreacion() {
        return UsuarioCreacion;
    }

    public String getVale() {
        return Vale;
    }

    public void setCajaCobro(String value) {
        CajaCobro = value;
        doMessage();
    }

    public void setCajaParte(String value) {
        CajaParte = value;
        doMessage();
    }

    public void setCodigoParte(Integer value) {
        CodigoParte = value;
        doMessage();
    }

    public void setDivisa(String value) {
        Divisa = value;
        doMessage();
    }

    public void setDivisa_Nombre(String value) {
        Divisa_Nombre = value;
        doMessage();
    }

    public void setEstado(String value) {
        Estado = value;
        doMessage();
    }

    public void setFechaCreacion(String value) {
        FechaCreacion = value;
        doMessage();
    }

    public void setImporte(Double value) {
        Importe = value;
        doMessage();
    }

    public void setImporteDivisa(Double value) {
        ImporteDivisa = value;
        doMessage();
    }

    public void setLinea(Integer value) {
        Linea = value;
        doMessage();
    }

    public void setMedioPago(String value) {
        MedioPago = value;
        doMessage();
    }

    public void setMedioPago_Imagen(byte[] value) {
        MedioPago_Imagen = value;
        doMessage();
    }

    public void setMedioPago_Nombre(String value) {
        MedioPago_Nombre = value;
        doMessage();
    }

    /**
     * Unlike most setters, this one does not call doMessage, so listeners are not told about a
     * change of payment type.
     */
    public void setMedioPago_Tipo(String value) {
        MedioPago_Tipo = value;
    }

    public void setOnTicketPagoListener(OnTicketPagoListener value) {
        onTicketPagoListener = value;
    }

    /**
     * The PAYMENT_* setters store card-terminal response text without calling doMessage, so
     * listeners receive no event for them.
     */
    public void setPAYMENT_AMOUNT(String value) {
        PAYMENT_AMOUNT = value;
    }

    public void setPAYMENT_AUTHCODE(String value) {
        PAYMENT_AUTHCODE = value;
    }

    public void setPAYMENT_CARDHOLDERNAME(String value) {
        PAYMENT_CARDHOLDERNAME = value;
    }

    public void setPAYMENT_CARDHOLDERNUMBER(String value) {
        PAYMENT_CARDHOLDERNUMBER = value;
    }

    public void setPAYMENT_DATETIME(String value) {
        PAYMENT_DATETIME = value;
    }

    public void setPAYMENT_ID(String value) {
        PAYMENT_ID = value;
    }

    public void setPAYMENT_INFOEXTRA(String value) {
        PAYMENT_INFOEXTRA = value;
    }

    public void setPAYMENT_ORDERID(String value) {
        PAYMENT_ORDERID = value;
    }

    public void setPAYMENT_PREAUTH(String value) {
        PAYMENT_PREAUTH = value;
    }


    public void setTotalRecibido(Double value) {
        TotalRecibido = value;
        doMessage();
    }

    public void setTransactionDateTime(String value) {
        TransactionDateTime = value;
        doMessage();
    }

    public void setTransactionOrder(String value) {
        TransactionOrder = value;
        doMessage();
    }

    /**
     * The array reference is stored as given, so later changes to the caller's array show through
     * getTransactionSignature.
     */
    public void setTransactionSignature(byte[] value) {
        TransactionSignature = value;
        doMessage();
    }

    public void setUsuarioCreacion(String value) {
        UsuarioCreacion = value;
        doMessage();
    }

    public void setVale(String value) {
        Vale = value;
        doMessage();
    }

    @Override
    public int compareTo(sdTicketPayment t) throws ClassCastException {
        if (!(t instanceof sdTicketPayment))
            throw new ClassCastException("A sdTicketPago object expected.");

        return this.Linea - t.getLinea();
    }
}
