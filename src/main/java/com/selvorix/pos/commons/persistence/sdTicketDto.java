/*
 * Mutable record of a ticket line's values that notifies one listener after each setter, batches
 * changes with a freeze flag, and sorts by line number. UnFreeze clears the flag and then sends
 * one notification, while UnFreezeNoMessage clears it silently. The single listener field is
 * replaced by setOnTicketDtoListener and emptied by clearAllListeners.
 */
package com.selvorix.pos.commons.persistence;

public class sdTicketDto implements Comparable<sdTicketDto> {
    public interface OnTicketDtoListener {
        public void onTicketDtoChanged(sdTicketDto source);
    }

    transient OnTicketDtoListener onTicketDtoListener = null;

    private String Descuento;
    private String Descuento_Nombre;
    /**
     * These two start at 0 rather than null, so they read as zero before being set; Linea and the
     * strings start null.
     */
    private Double Descuento_Percent = new Double(0);
    private Double Descuento_Importe = new Double(0);
    private Integer Linea;
    private String Tipo;
    /**
     * Boxed Boolean defaulting to false; doMessage unboxes it on each check.
     */
    private Boolean IsFreezed = false;

    private void doMessage() {
        if (onTicketDtoListener != null)
            if (!(IsFreezed))
                onTicketDtoListener.onTicketDtoChanged(this);
    }

    public void Freeze() {
        IsFreezed = true;
    }

    /**
     * Clears the flag before calling doMessage, so the notification actually fires when a listener
     * is set.
     */
    public void UnFreeze() {
        IsFreezed = false;
        doMessage();
    }

    /**
     * Re-enables notifications without reporting the changes made while frozen.
     */
    public void UnFreezeNoMessage() {
        IsFreezed = false;
    }

    public void clearAllListeners() {
        this.onTicketDtoListener = null;
    }

    public String getDescuento() {
        return this.Descuento;
    }

    public Double getDescuento_Importe() {
        return this.Descuento_Importe;
    }

    public String getDescuento_Nombre() {
        return this.Descuento_Nombre;
    }

    public Double getDescuento_Percent() {
        return this.Descuento_Percent;
    }

    public Integer getLinea() {
        return this.Linea;
    }

    public String getTipo() {
        return this.Tipo;
    }

    public void setDescuento(String descuento) {
        this.Descuento = descuento;
        doMessage();
    }

    public void setDescuento_Importe(Double descuentoImporte) {
        this.Descuento_Importe = descuentoImporte;
        doMessage();
    }

    public void setDescuento_Nombre(String descuentoNombre) {
        this.Descuento_Nombre = descuentoNombre;
        doMessage();
    }

    public void setDescuento_Percent(Double descuentoPercent) {
        this.Descuento_Percent = descuentoPercent;
        doMessage();
    }

    public void setLinea(Integer linea) {
        this.Linea = linea;
        doMessage();
    }

    public void setOnTicketDtoListener(OnTicketDtoListener listener) {
        onTicketDtoListener = listener;
    }

    public void setTipo(String tipo) {
        this.Tipo = tipo;
        doMessage();
    }

    @Override
    public int compareTo(sdTicketDto o) throws ClassCastException {
        if (o == null) {
            throw new ClassCastException("A sdTicketDto object expected.");
        }

        int referenceobj = o.getLinea();
        int thisobj = this.getLinea();

        return thisobj - referenceobj;
    }
}
