/*
 * Shows an alert with the FALLO_ENVIO_FISCAL text and passes the fiscal rollback to it as its
 * callback. The rollback resets the same header fields on two tickets, the listener's own ticket
 * and the payment's TICKET, then calls CobroRapidoListener(false) on the payment.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.pos.commons.persistence.cTicket;

public class cFastPayment$FiscalizeCompletionListener$FailureNotice implements Runnable {

    public final cFastPayment$FiscalizeCompletionListener outer;

    public cFastPayment$FiscalizeCompletionListener$FailureNotice(final cFastPayment$FiscalizeCompletionListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        pMessage.ShowMessage(outer.outer.context, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("FALLO_ENVIO_FISCAL"), pEnum.MessageKind.Alert, () -> performRollback());
    }

    // Reverts the ticket to pending and releases its fiscal number
    private void performRollback() {
        outer.ticket.GetCabecera().setEstado("P");
        // The fiscal number is released while series, register and number are still set; moving
        // this call after the clears below would pass an empty register and a null number.
        cTicket.getzTicket().RollbackFiscalNumber(outer.ticket.GetCabecera().getSerieFiscal(),outer.ticket.GetCabecera().getCajaFiscal(),outer.ticket.GetCabecera().getNumfiscal());
        outer.ticket.GetCabecera().setCajaFiscal("");
        outer.ticket.GetCabecera().setNumfiscal(null);
        outer.ticket.GetCabecera().setFechaCobro("");
        outer.ticket.GetCabecera().setUsuarioCobro("");
        outer.ticket.GetCabecera().setUsuarioCobro_Nombre("");
        // The payment's TICKET is reset the same way, but only the listener's ticket values go to
        // RollbackFiscalNumber.
        outer.outer.TICKET.GetCabecera().setEstado("P");
        outer.outer.TICKET.GetCabecera().setCajaFiscal("");
        outer.outer.TICKET.GetCabecera().setNumfiscal(null);
        outer.outer.TICKET.GetCabecera().setFechaCobro("");
        outer.outer.TICKET.GetCabecera().setUsuarioCobro("");
        outer.outer.TICKET.GetCabecera().setUsuarioCobro_Nombre("");
        // Called last, once both headers are reset.
        outer.outer.CobroRapidoListener(false);
    }
}
