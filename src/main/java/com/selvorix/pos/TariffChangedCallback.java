package com.selvorix.pos;

import com.selvorix.pos.commons.persistence.cTicket;

/**
 * Refreshes the payment screen once a tariff change completes.
 */
public final class TariffChangedCallback implements cTicket.iChangeTarifa {
    public TariffChangedCallback() {}

    @Override public final void completed() {
        pPayment.refreshPaymentScreen();
    }

    public TariffChangedCallback(int ignored) {}
}
