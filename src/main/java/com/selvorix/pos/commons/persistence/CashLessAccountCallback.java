package com.selvorix.pos.commons.persistence;

import android.os.Handler;
import android.os.Looper;

/**
 * Holds the arguments for the owner's PrintTicketWithBalance until the cashless account lookup answers. boxedFlag is
 * kept as a Boolean object, so it may be null.
 */
public class CashLessAccountCallback implements cPersistCashLess.IIdentityCardAndAccountCallback {

    public final cTicket.zTicket owner;
    public final sdTicket ticket;
    public final int mode;
    public final Boolean boxedFlag;
    public final boolean enabled;
    public final int count;
    public final boolean printFlag;

    public CashLessAccountCallback(cTicket.zTicket owner, sdTicket ticket, int mode, Boolean boxedFlag, boolean enabled, int count, boolean printFlag) {
        this.owner = owner;
        this.ticket = ticket;
        this.mode = mode;
        this.boxedFlag = boxedFlag;
        this.enabled = enabled;
        this.count = count;
        this.printFlag = printFlag;
    }

    @Override
    public void operationCompleted(cPersistCashLess.CashLessIdentityCardAndAccountResultData result) {
        // The lookup result may arrive on any thread, so the balance work is posted to the main
        // looper.
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new CashLessBalanceTask(this, result));
    }
}
