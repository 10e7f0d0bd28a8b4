/*
 * Receives the result of looking up a cashless identity card and its account, and does its work on
 * the main thread. On success it starts fetching the next fiscal number for the current ticket,
 * which leads to creating a pay operation. On failure it shows the returned message and ends the
 * flow with CobroRapidoListener(false). The fetch request carries the training flag, the ticket's
 * fiscal series, the CAJA config value and an amendment flag. The registered
 * NextFiscalCashlessListener carries this callback, the lookup data and both payments onward.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.commons.persistence.cPersistCashLess;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.database.cDBTicket;

import com.selvorix.pos.commons.persistence.TicketTotals;

public class CashlessIdentityCallback implements cPersistCashLess.IIdentityCardAndAccountCallback {

    public final sdTicketPayment payment;
    public final PayConfirmListener confirmListener;
    public final sdTicketPayment finalPayment;
    public final cTicket.PaymentStructCommon common;

    public CashlessIdentityCallback(PayConfirmListener confirmListener, sdTicketPayment payment, sdTicketPayment finalPayment, cTicket.PaymentStructCommon common) {
        this.confirmListener = confirmListener;
        this.payment = payment;
        this.finalPayment = finalPayment;
        this.common = common;

    }

    @Override
    public void operationCompleted(cPersistCashLess.CashLessIdentityCardAndAccountResultData data) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // A null result does nothing at all: no message is shown and CobroRapidoListener is
            // not called.
            if (data != null) {
                if (data.result == cPersistCashLess.CashLessOperationResult.Success) {
                    cDBTicket.cCommPrefetchNextFiscal commPrefetchNextFiscal = new cDBTicket.cCommPrefetchNextFiscal();
                    cDBTicket.cCommGetNextFiscalData cCommGetNextFiscalData = new cDBTicket.cCommGetNextFiscalData();
                    cCommGetNextFiscalData.TRAINING = cMainObject.INSTANCE.getTRAINING();
                    cCommGetNextFiscalData.SERIE = confirmListener.fastPayment.TICKET.GetCabecera().getSerieFiscal();
                    cCommGetNextFiscalData.CAJA = fpConfigData.getConfig("CAJA", "CAJA");
                    // Only a negative ticket total sets ISAMEND. For example, a total of -12.50
                    // gives true, while 0 or 12.50 give false.
                    if(TicketTotals.getTotal(confirmListener.fastPayment.TICKET)>=0) {
                        cCommGetNextFiscalData.ISAMEND = false;
                    }
                    else {
                        cCommGetNextFiscalData.ISAMEND = true;
                    }
                    // NextFiscalCashlessListener gets this callback so it can later reach
                    // confirmListener.fastPayment and its TICKET.
                    commPrefetchNextFiscal.setOnNextFiscalListener(new NextFiscalCashlessListener(this,data,payment,finalPayment,common));
                    commPrefetchNextFiscal.execute(cCommGetNextFiscalData);
                } else {
                    pMessage.ShowMessage(confirmListener.fastPayment.context,
                            cCommon.getLanguageString(R.string.Informacion_al_usuario),
                            data.message,
                            pEnum.MessageKind.Alert);
                    // Passing false to CobroRapidoListener ends the flow on this failure path, as
                    // the other failure paths in these listeners do.
                    confirmListener.fastPayment.CobroRapidoListener(false);
                }
            }
        });
    }
}
