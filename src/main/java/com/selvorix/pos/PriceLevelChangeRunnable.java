/*
 * Runs on the main thread after PriceLevelChangeListener reports success. It applies the new price
 * level to the current ticket, then adds the scale reading as a line that WeightTareLineCallback
 * finishes.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pBasics;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;

public class PriceLevelChangeRunnable implements Runnable {
    public final PriceLevelChangeListener listener;

    public PriceLevelChangeRunnable(PriceLevelChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // The level is written only when a ticket exists and its tariff differs; it goes to the
        // sales component, cCore and the ticket header's code and name.
        if (pSales.getCurrentTicket(this.listener.sales)!=null) {
            if (!pBasics.isEquals(this.listener.priceLevel, this.listener.sales.ticket.GetCabecera().getTarifa())) {
                if (this.listener.sales.salesComponent != null) this.listener.sales.salesComponent.setCurrentPriceLevel(this.listener.priceLevel);
                cCore.INSTANCE.setCurrentPriceLevel(this.listener.priceLevel);
                this.listener.sales.ticket.GetCabecera().setTarifa(this.listener.priceLevel);
                this.listener.sales.ticket.GetCabecera().setTarifa_Nombre(cTicket.GetNombreTarifa(this.listener.priceLevel));
            }
        }

        // Runs in every case, even with no ticket or an unchanged level.
        this.listener.sales.addLineFromScale(this.listener.scaleVisorData, new WeightTareLineCallback(this));
    }
}
