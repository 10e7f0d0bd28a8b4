/*
 * Acts on a fetched proforma ticket on the main thread. If the fetch succeeds and the ticket's
 * header state is P, the ticket is recovered on the park using the barcode's terminal and number.
 * State A shows the not-tendered alert. Any other state, or a failed fetch, shows the not-found
 * alert.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;

public class ProformaFetchRunnable implements Runnable {

    public final ProformaFetchCallback callback;
    public final syTickets.syResult result;
    public final sdTicket ticket;

    @Override
    public void run() {
        if (this.result == syTickets.syResult.syOK) {
            // A successful result with a null ticket ends silently, with no message.
            if (this.ticket != null) {
                if (pBasics.isEquals("P", this.ticket.GetCabecera().getEstado())) {
                    // parseInt cannot fail here, because the same text was already parsed before
                    // the fetch was started.
                    this.callback.caller.park.recoverTicket(true, this.callback.caja, Integer.parseInt(this.callback.numberText), null);
                    return;
                } else if (pBasics.isEquals("A", this.ticket.GetCabecera().getEstado())) {
                    pMessage.ShowMessage(pPark.contextOf(this.callback.caller.park), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.errorbarcodeproformanottendered), pEnum.MessageKind.Alert);
                    return;
                } else {
                    pMessage.ShowMessage(pPark.contextOf(this.callback.caller.park), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.errorbarcodeproformanotfound), pEnum.MessageKind.Alert);
                    return;
                }
            }
            return;
        }
        pMessage.ShowMessage(pPark.contextOf(this.callback.caller.park), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.errorbarcodeproformanotfound), pEnum.MessageKind.Alert);
    }

    public ProformaFetchRunnable(ProformaFetchCallback callback, syTickets.syResult resultado, sdTicket ticket) {
        this.callback = callback;
        this.result = resultado;
        this.ticket = ticket;
    }
}
