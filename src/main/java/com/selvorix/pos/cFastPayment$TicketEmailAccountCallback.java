/*
 * Callback for the cashless identity card and account lookup done before a ticket email. It keeps
 * the ticket, address, flag and completion handler. When the lookup completes, it posts the result
 * to the main looper as a SendEmail runnable, which works out the balances and sends the email.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.cPersistCashLess;
import com.selvorix.pos.commons.persistence.sdTicket;

public class cFastPayment$TicketEmailAccountCallback implements cPersistCashLess.IIdentityCardAndAccountCallback {

    public final sdTicket ticket;
    public final String email;
    public final boolean finalFlag;
    public final cFastPayment.ICompleted completed;

    public cFastPayment$TicketEmailAccountCallback(sdTicket ticket, String email, boolean finalFlag, cFastPayment.ICompleted completed) {
        this.ticket = ticket;
        this.email = email;
        this.finalFlag = finalFlag;
        this.completed = completed;
    }

    @Override
    public void operationCompleted(cPersistCashLess.CashLessIdentityCardAndAccountResultData data) {
        new Handler(Looper.getMainLooper()).post(new cFastPayment$TicketEmailAccountCallback$SendEmail(this, data));
    }
}
