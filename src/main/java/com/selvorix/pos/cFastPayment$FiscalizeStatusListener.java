/*
 * Handles the fiscal device's status after a fast payment. On OK or WARNING it rebuilds
 * extraAmount, tipsCount and paymentsCount from the ticket's payments, then routes to the payment
 * gateway or to doFinalizeCashlessPayment. Any other status shows DISPOSITIVO_FISCAL_NO_CONECTADO
 * and passes CobroRapidoListener(false) to the alert as its callback. Both branches check the
 * current looper and, when not on the main thread, post their work to the main looper.
 */
package com.selvorix.pos;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.fiscalization.Transmission;

public class cFastPayment$FiscalizeStatusListener implements cPrintParser.OnFiscalizeStatus {

    public final cFastPayment outer;
    public final sdTicketPayment ticketPayment;

    public cFastPayment$FiscalizeStatusListener(final cFastPayment outer, final sdTicketPayment ticketPayment) {
        this.outer = outer;
        this.ticketPayment = ticketPayment;
    }

    @Override
    public void onStatus(Transmission.Status status) {
        if (status == Transmission.Status.OK || status == Transmission.Status.WARNING) {
            // The three counters are shared fields on cFastPayment. They are reset to zero on each
            // status, so a repeated callback does not add to totals from an earlier call.
            outer.extraAmount=0;
            outer.tipsCount=0;
            outer.paymentsCount=0;
            for (sdTicketPayment pay : outer.TICKET.GetPagosTicket()) {
                // Only payments in state A count. A payment whose code has no row in
                // GetMedioPagoByCodigo is skipped.
                if (pBasics.isEquals("A", pay.getEstado())) {
                    ContentValues medio = cTicket.GetMedioPagoByCodigo(pay.getMedioPago());
                    if (medio!=null) {
                        if (pBasics.isEquals("T", medio.getAsString("Tipo"))) {
                            // Type T payments add to extraAmount and tipsCount only when
                            // isNotNullAndEmpty is false for PAYMENT_PREAUTH. For example, two
                            // such payments of 2.50 and 1.00 give extraAmount 3.50 and tipsCount
                            // 2.
                            if (pBasics.isNotNullAndEmpty(pay.getPAYMENT_PREAUTH())==false) {
                                outer.extraAmount += pay.getTotalRecibido();
                                outer.tipsCount++;
                            }
                        }
                        if (pBasics.isEquals("C", medio.getAsString("Tipo"))) {
                            // Type C payments count only while the cash payment gateway is
                            // enabled.
                            if (outer.isCashPaymentGatewayEnabled()) {
                                outer.extraAmount += pay.getTotalRecibido();
                                outer.paymentsCount++;
                            }
                        }
                    }
                }
            }
            // On the main thread the routing runs here directly. Otherwise ContinuePayment repeats
            // the same routing after a post.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (outer.isPaymentGatewayEnabled()) {
                    if (outer.cobroKind!=cFastPayment.FastCobroKindEnum.AlreadyCompleted) {
                        if (outer.extraAmount!=0)
                            outer.payUsingPaymentGateway(outer.paidTotal,ticketPayment);
                        else
                            outer.doFinalizeCashlessPayment(ticketPayment,null);
                    }
                    else
                        outer.doFinalizeCashlessPayment(ticketPayment,null);
                }
                else
                    outer.doFinalizeCashlessPayment(ticketPayment,null);
            }
            else
                new Handler(Looper.getMainLooper()).post(new cFastPayment$FiscalizeStatusListener$ContinuePayment(this));
        } else {
            if (Looper.myLooper() == Looper.getMainLooper())
                pMessage.ShowMessage(outer.context, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"), pEnum.MessageKind.Alert,()-> closeListenerDirect());
            else
                new Handler(Looper.getMainLooper()).post(()-> showFiscalNotConnected());
        }
    }

    /**
     * closeListener and closeListenerDirect have identical bodies. The posted alert path uses
     * closeListener and the direct path uses closeListenerDirect.
     */
    private void closeListener() {
        outer.CobroRapidoListener(false);
    }

    private void closeListenerDirect() {
        outer.CobroRapidoListener(false);
    }

    private void showFiscalNotConnected() {
        pMessage.ShowMessage(outer.context, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"), pEnum.MessageKind.Alert, () -> closeListener());
    }

}
