package com.selvorix.pos.commons.persistence;

import android.os.Handler;
import android.os.Looper;

/**
 * Holds the arguments for the owner's PrintTicketWithBalance until the cashless account lookup answers. reprint is
 * kept as a Boolean object, so it may be null.
 */
public class CashLessAccountCallback implements cPersistCashLess.IIdentityCardAndAccountCallback {

    public final cTicket.zTicket owner;
    public final sdTicket ticket;
    public final int copies;
    public final Boolean reprint;
    public final boolean forceOpen;
    public final int language;
    public final boolean cut;

    public CashLessAccountCallback(cTicket.zTicket owner, sdTicket ticket, int copies, Boolean reprint, boolean forceOpen, int language, boolean cut) {
        this.owner = owner;
        this.ticket = ticket;
        this.copies = copies;
        this.reprint = reprint;
        this.forceOpen = forceOpen;
        this.language = language;
        this.cut = cut;
    }

    @Override
    public void operationCompleted(cPersistCashLess.CashLessIdentityCardAndAccountResultData result) {
        // The lookup result may arrive on any thread, so the balance work is posted to the main
        // looper.
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new CashLessBalanceTask(this, result));
    }
}
