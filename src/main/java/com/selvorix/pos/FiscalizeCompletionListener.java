/*
 * Reacts to the end of a fiscal transmission for a ticket being paid through cFastPayment. OK and
 * WARNING continue post-fiscal finalization, with a toast for WARNING. Any other status shows an
 * alert whose callback rolls the fiscal number back, clears the fiscal and payment fields on both
 * the listener's ticket and fastPayment.TICKET, and then calls CobroRapidoListener(false). Each
 * path does its UI work on the main thread, inline when already there and posted otherwise, with
 * FiscalStatusRunnable used for the success case.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.fiscalization.Transmission;

public class FiscalizeCompletionListener implements cPrintParser.OnFiscalizeListener {

    public final cFastPayment fastPayment;
    /**
     * The failure path resets both this ticket and fastPayment.TICKET, whether or not they are the
     * same object.
     */
    public final sdTicket ticket;
    public final sdTicketPayment payment;
    /**
     * confirmed and number are only passed through to continueFinalizePostFiscal.
     */
    public final Boolean confirmed;
    public final Integer number;
    public final cTicket.PaymentStructCommon common;

    public FiscalizeCompletionListener(cFastPayment fastPayment,
                                       sdTicket ticket,
                                       sdTicketPayment payment,
                                       Boolean confirmed,
                                       Integer number,
                                       cTicket.PaymentStructCommon common) {
        this.fastPayment = fastPayment;
        this.ticket = ticket;
        this.payment = payment;
        this.confirmed = confirmed;
        this.number = number;
        this.common = common;
    }

    @Override
    public void onFinished(Transmission.Status status) {
        // Any status other than OK or WARNING takes the failure path, including a null status.
        if (status != Transmission.Status.OK && status != Transmission.Status.WARNING) {
            // On the main thread the alert is shown directly; otherwise the whole alert, with its
            // callback, is posted there.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                pMessage.ShowMessage(this.fastPayment.context,
                        cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                        cComponentsCommon.INSTANCE.getMasterLanguageString("FALLO_ENVIO_FISCAL"),
                        pEnum.MessageKind.Alert,
                        () -> {
                            // Fiscal transmission failed: release the fiscal number and reopen the ticket
                            ticket.GetCabecera().setEstado("P");
                            // RollbackFiscalNumber must run before CajaFiscal and Numfiscal are
                            // cleared below, because it reads them from the ticket's GetCabecera.
                            cTicket.getzTicket().RollbackFiscalNumber(ticket.GetCabecera().getSerieFiscal(), ticket.GetCabecera().getCajaFiscal(), ticket.GetCabecera().getNumfiscal());
                            ticket.GetCabecera().setCajaFiscal("");
                            ticket.GetCabecera().setNumfiscal(null);
                            ticket.GetCabecera().setFechaCobro("");
                            ticket.GetCabecera().setUsuarioCobro("");
                            ticket.GetCabecera().setUsuarioCobro_Nombre("");

                            // fastPayment.TICKET gets the same field resets but no rollback, so
                            // the number is rolled back once per failure.
                            fastPayment.TICKET.GetCabecera().setEstado("P");
                            fastPayment.TICKET.GetCabecera().setCajaFiscal("");
                            fastPayment.TICKET.GetCabecera().setNumfiscal(null);
                            fastPayment.TICKET.GetCabecera().setFechaCobro("");
                            fastPayment.TICKET.GetCabecera().setUsuarioCobro("");
                            fastPayment.TICKET.GetCabecera().setUsuarioCobro_Nombre("");

                            // CobroRapidoListener(false) runs only after both tickets are reset.
                            fastPayment.CobroRapidoListener(false);
                        });
            } else {
                // Showing the alert needs the UI thread, so both the alert and its reset callback
                // are posted to the main looper.
                new Handler(Looper.getMainLooper()).post(() -> {

                    pMessage.ShowMessage(this.fastPayment.context,
                            cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                            cComponentsCommon.INSTANCE.getMasterLanguageString("FALLO_ENVIO_FISCAL"),
                            pEnum.MessageKind.Alert, () -> {
                                ticket.GetCabecera().setEstado("P");
                                // Same order as the inline branch: the rollback reads the header
                                // fields before they are emptied.
                                cTicket.getzTicket().RollbackFiscalNumber(ticket.GetCabecera().getSerieFiscal(), ticket.GetCabecera().getCajaFiscal(), ticket.GetCabecera().getNumfiscal());
                                ticket.GetCabecera().setCajaFiscal("");
                                ticket.GetCabecera().setNumfiscal(null);
                                ticket.GetCabecera().setFechaCobro("");
                                ticket.GetCabecera().setUsuarioCobro("");
                                ticket.GetCabecera().setUsuarioCobro_Nombre("");

                                fastPayment.TICKET.GetCabecera().setEstado("P");
                                fastPayment.TICKET.GetCabecera().setCajaFiscal("");
                                fastPayment.TICKET.GetCabecera().setNumfiscal(null);
                                fastPayment.TICKET.GetCabecera().setFechaCobro("");
                                fastPayment.TICKET.GetCabecera().setUsuarioCobro("");
                                fastPayment.TICKET.GetCabecera().setUsuarioCobro_Nombre("");

                                fastPayment.CobroRapidoListener(false);
                            });
                });
            }
        } else {
            // Success path, handled inline on the main thread or posted through
            // FiscalStatusRunnable, which repeats this toast and call.
            if (Looper.myLooper() == Looper.getMainLooper()) {

                if (status == Transmission.Status.WARNING) {
                    inoutToast.ShowWarningLongToast(cComponentsCommon.INSTANCE.getMasterLanguageString("ENVIO_FISCAL_WARNING"));
                }

                // The ticket passed is the one given to fiscalization, not fastPayment.TICKET.
                this.fastPayment.continueFinalizePostFiscal(payment, confirmed, number, common, ticket);
            } else {
                new Handler(Looper.getMainLooper()).post(new FiscalStatusRunnable(this, status));
            }
        }
    }
}
