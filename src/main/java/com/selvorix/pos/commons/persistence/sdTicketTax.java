/*
 * Mutable record of one tax line on a ticket: tax code, line number, taxable base, amount,
 * percentage, surcharge and discounts. Most setters store the value and then notify the single
 * listener, with no freeze mechanism; the discount setters notify nobody. Two public transient
 * fields carry working values that are left out of serialization and never trigger notifications.
 * Instances sort by Linea through compareTo.
 */
package com.selvorix.pos.commons.persistence;

public class sdTicketTax implements Comparable<sdTicketTax> {

    public interface OnTicketImpuestoListener {
        void onTicketImpuestoChanged(sdTicketTax sender);
    }

    /**
     * Transient, so a serialized and restored tax line has no listener attached.
     */
    transient OnTicketImpuestoListener onTicketImpuestoListener = null;
    private String Codigo_Impuesto;
    private Integer Linea;
    private Double Base_Imponible;
    private Double Cuota;
    private Double Porcentaje;
    private Double Recargo;
    private Double PorcentajeRECARGO;
    private String Tipo;
    private Double ImpuestoLineal;
    private Double DescuentoBase;
    private Double DescuentoTotal;
    /**
     * Public transient fields are written directly and never raise a change notification.
     */
    public transient Double TotalConIva;
    public transient String grupoImpuesto;

    /**
     * Notifies on every qualifying setter call, even when the new value equals the old one.
     */
    private void doMessage() {
        if (onTicketImpuestoListener != null)
            onTicketImpuestoListener.onTicketImpuestoChanged(this);
    }

    public void clearAllListeners() {
        onTicketImpuestoListener = null;
    }

    /**
     * Numeric fields start at 0.0 and Tipo at "N"; Codigo_Impuesto and Linea stay null until set.
     */
    public sdTicketTax() {
        Porcentaje = 0.0;
        Recargo = 0.0;
        Base_Imponible = 0.0;
        Cuota = 0.0;
        Tipo = "N";
        PorcentajeRECARGO = 0.0;
        ImpuestoLineal = 0.0;
        DescuentoBase = 0.0;
        DescuentoTotal = 0.0;
        TotalConIva = 0.0;
        grupoImpuesto = null;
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

    /**
     * Returns a primitive double, so the Double field is unboxed here and must be non-null; the
     * same holds for getDescuentoTotal.
     */
    public double getDescuentoBase() {
        return DescuentoBase;
    }

    public double getDescuentoTotal() {
        return DescuentoTotal;
    }

    public Double getImpuestoLineal() {
        return ImpuestoLineal;
    }

    public Integer getLinea() {
        return Linea;
    }

    public Double getPorcentaje() {
        return Porcentaje;
    }

    public Double getPorcentajeRECARGO() {
        return PorcentajeRECARGO;
    }

    public Double getRecargo() {
        return Recargo;
    }

    public String getTipo() {
        return Tipo;
    }

    public void setBase_Imponible(Double value) {
        Base_Imponible = value;
        doMessage();
    }

    public void setCodigo_Impuesto(String value) {
        Codigo_Impuesto = value;
        doMessage();
    }

    public void setCuota(Double value) {
        Cuota = value;
        doMessage();
    }

    /**
     * Neither discount setter calls doMessage, so discount changes reach the listener only through
     * a later notifying setter.
     */
    public void setDescuentoBase(Double value) {
        DescuentoBase = value;
    }

    public void setDescuentoTotal(Double value) {
        DescuentoTotal = value;
    }

    public void setImpuestoLineal(Double value) {
        ImpuestoLineal = value;
        doMessage();
    }

    public void setLinea(Integer value) {
        Linea = value;
        doMessage();
    }

    public void setOnTicketImpuestoListener(OnTicketImpuestoListener value) {
        onTicketImpuestoListener = value;
    }

    public void setPorcentaje(Double value) {
        Porcentaje = value;
        doMessage();
    }

    public void setPorcentajeRECARGO(Double value) {
        PorcentajeRECARGO = value;
        doMessage();
    }

    public void setRecargo(Double value) {
        Recargo = value;
        doMessage();
    }

    public void setTipo(String value) {
        Tipo = value;
        doMessage();
    }

    /**
     * Same ordering as payments: ascending Linea by subtraction, both values must be set, and a
     * null argument throws ClassCastException.
     */
    @Override
    public int compareTo(sdTicketTax t) throws ClassCastException {
        if (!(t instanceof sdTicketTax))
            throw new ClassCastException("A sdTicketImpuesto object expected.");

        return this.Linea - t.getLinea();
    }
}
