/*
 * Handles the answer to the question about printing the refund ticket. On OK it prints the refund
 * in the format number set under CLNT/FORMATO, or shows an alert when none is set. On any answer
 * it then shows the success message, whose callback either reloads the ticket list or, when a
 * rectified ticket exists, saves it through ReprintSaveTicketCallback.
 */
package com.selvorix.pos.helpers;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.components.cPrintParser;

import java.io.IOException;

public class PrintRefundPromptResult implements pQuestion.OnDialogResult {
    public final RefundCompletionRunnable outer;

    public PrintRefundPromptResult(final RefundCompletionRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void onResult(Object returnData, pQuestion.DialogResult DialogResultResult) {
        if (DialogResultResult == pQuestion.DialogResult.OK) {

            String printout = fpConfigData.getConfig("CLNT", "FORMATO");

            if (!pBasics.isNotNullAndEmpty(printout)) {
                cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Alert, cCore.INSTANCE.getMasterLanguageString("No tiene ning\u00fan formato de ticket configurado."), null, cCore.INSTANCE.getContext());
            } else {
                // The setting must hold integer text, since Integer.parseInt throws
                // NumberFormatException otherwise and nothing here catches it.
                int formatoImpresionConfigurado = Integer.parseInt(printout);

                try {
                    cPrintParser.PrintTicket(cTicket.getzTicket(), this.outer.ticket, formatoImpresionConfigurado, true, false, false);
                } catch (IOException e) {
                    // A print failure is only logged, and the success message below still shows.
                    e.printStackTrace();
                }
            }
        }

        // This runs outside the OK branch, so a declined print still reaches it.
        if (this.outer.rectifiedTicket == null) {
            pMessage.ShowMessage(this.outer.outer.getContext(), cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("Abono_generado_correctamente"), pEnum.MessageKind.Information, new ReloadTicketsListCallback(this));
        } else
            pMessage.ShowMessage(this.outer.outer.getContext(), cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("Abono y Ticket Rectificativo generados correctamente."), pEnum.MessageKind.Information, new ReprintSaveTicketCallback(this));
    }
}
