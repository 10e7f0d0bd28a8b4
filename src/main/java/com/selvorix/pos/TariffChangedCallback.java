package com.selvorix.pos;

import com.selvorix.pos.commons.persistence.cTicket;

/**
 * Tariff change completion that only calls pPayment.doNothing.
 */
public final class TariffChangedCallback implements cTicket.iChangeTarifa {
    public TariffChangedCallback() {}

    @Override public final void completed() {
        pPayment.doNothing();
    }
}
