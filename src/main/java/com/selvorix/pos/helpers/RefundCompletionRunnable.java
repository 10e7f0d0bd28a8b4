/*
 * Last step of creating a refund on the receipts screen. It fiscalizes the refund when
 * cCommon.IsRegionBelgica() holds, closes the busy dialog, then picks the next step. If the screen
 * reports the ticket already printed, a success message leads to RefreshTicketsFilterCallback, or
 * to SaveTicketAfterRefundMessage when a rectified ticket exists. Otherwise the user is asked
 * whether to print, and PrintRefundPromptResult handles the answer.
 */
package com.selvorix.pos.helpers;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.components.cPrintParser;

import java.io.IOException;

public class RefundCompletionRunnable implements Runnable {
    public final cSearchReceipts outer;
    public final sdTicket ticket;
    /**
     * May be null, meaning there is no rectified ticket and no second save follows.
     */
    public final sdTicket rectifiedTicket;

    public RefundCompletionRunnable(final cSearchReceipts outer, final sdTicket ticket, final sdTicket rectifiedTicket) {
        this.outer = outer;
        this.ticket = ticket;
        this.rectifiedTicket = rectifiedTicket;
    }

    @Override
    public void run() {
        if (cCommon.IsRegionBelgica()) {
            try {
                // A fiscalization IOException is only logged, and the refund flow carries on.
                cPrintParser.FiscalizeTicket(this.ticket, cPrintParser.FiscalKindEnum.NormalRefund, null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The null check, destroy and reset run under cSearchReceipts.LOCK, the same lock every
        // busyDialog change in these helpers takes.
        synchronized (cSearchReceipts.LOCK) {
            if (this.outer.busyDialog != null) {
                inoutBusy.destroy(this.outer.busyDialog);
            }
            this.outer.busyDialog = null;
        }

        if (this.outer.isAlreadyPrinted()) {
            if (this.rectifiedTicket == null) {
                pMessage.ShowMessage(this.outer.getContext(), cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("Abono_generado_correctamente"), pEnum.MessageKind.Information, new RefreshTicketsFilterCallback(this));
            } else
                pMessage.ShowMessage(this.outer.getContext(), cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("Abono y Ticket Rectificativo generados correctamente."), pEnum.MessageKind.Information, new SaveTicketAfterRefundMessage(this));
        } else {
            pQuestion.RunNoModal(cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("\u00bfDesea Imprimir el ticket de Abono?."), this.outer.getContext(), new PrintRefundPromptResult(this));
        }
    }
}
