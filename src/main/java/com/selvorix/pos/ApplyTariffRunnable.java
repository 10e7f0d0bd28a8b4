/*
 * Runs after ChangeTariffCallback reports success. It switches the current ticket to the requested
 * tariff when the tariff differs, then adds the scale line. TareLineCallback gets a back-reference
 * so it can read the same callback data.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pBasics;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.components.sales.cSalesComponent;

public class ApplyTariffRunnable implements Runnable {
    final ChangeTariffCallback callback;

    public ApplyTariffRunnable(ChangeTariffCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // The switch is skipped when there is no current ticket or when the header already has
        // this tariff, but the scale line below is added in every case.
        if (pSales.getCurrentTicket(callback.sales) != null &&
                !pBasics.isEquals(callback.tariff, callback.sales.ticket.GetCabecera().getTarifa())) {
            cSalesComponent component = callback.sales.salesComponent;
            if (component != null) {
                component.setCurrentPriceLevel(callback.tariff);
            }
            // The core, the sales component and the ticket header are all set, so the new price
            // level holds everywhere and the header has both the code and its name.
            cCore.INSTANCE.setCurrentPriceLevel(callback.tariff);
            callback.sales.ticket.GetCabecera().setTarifa(callback.tariff);
            callback.sales.ticket.GetCabecera().setTarifa_Nombre(cTicket.GetNombreTarifa(callback.tariff));
        }

        callback.sales.addLineFromScale(callback.data, new TareLineCallback(this));
    }
}
