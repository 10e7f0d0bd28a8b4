/*
 * Resolves a scanned barcode against pending orders and proforma receipts. A barcode equal to a
 * pending order's id opens the external order popup. Otherwise an 11-character code starting with
 * P in either case is split into terminal and receipt number and fetched asynchronously, and
 * ProformaFetchCallback takes the result. Any other barcode, and any failure while preparing the
 * fetch, shows the proforma barcode error alert.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.pos.commons.persistence.TicketPending;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.database.cDBTicket;

public class ProformaBarcodeRunnable implements Runnable {

    public final pPark park;
    public final String barcode;


    public ProformaBarcodeRunnable(final pPark park, final String barcode) {
        this.park = park;
        this.barcode = barcode;
    }



    @Override
    public void run() {



        if (pBasics.isNotNullAndEmpty(barcode)) {
            // Pending orders are checked first, so a barcode that matches an order id never
            // reaches the proforma parsing.
            TicketPending ticketPending = cTicket.getzTicket().GetTicketPendingByOrderId(barcode);
            if (ticketPending != null) {
                park.showExternalOrderPopup(ticketPending);
            } else {
                if (barcode.toUpperCase().startsWith("P")) {

                    // Proforma barcode: "P", two characters of terminal, then the receipt number
                    if (barcode.length() == 11) {
                        try {
                            String sCaja;
                            // Example: for P0112345678, substring(1, 3) gives terminal 01 and
                            // substring(3) gives receipt text 12345678.
                            sCaja = barcode.substring(1, 3);
                            String sTicket;
                            sTicket = barcode.substring(3);
                            final String fsCaja = sCaja;
                            final String finalSTicket = sTicket;

                            cDBTicket.cCommGetTicketData get = new cDBTicket.cCommGetTicketData();
                            get.CAJA = sCaja;
                            // parseInt throws NumberFormatException on a non-numeric receipt part,
                            // and the catch turns this into the same error alert.
                            get.CODIGO = Integer.parseInt(sTicket);
                            get.TRAINING = cMainObject.INSTANCE.getTRAINING();
                            cDBTicket.cCommGetTicket gt = new cDBTicket.cCommGetTicket();
                            // The terminal and the number text go to the callback so that a found
                            // proforma can be recovered with them.
                            gt.SetOncCommCompleted(new ProformaFetchCallback(this, fsCaja, finalSTicket));
                            gt.execute(get);

                        } catch (Exception ignored) {
                            pMessage.ShowMessage(pPark.contextOf(this.park), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.errorbarcodeproforma), pEnum.MessageKind.Alert);
                        }
                    } else {
                        pMessage.ShowMessage(pPark.contextOf(this.park), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.errorbarcodeproforma), pEnum.MessageKind.Alert);
                    }
                } else {
                    pMessage.ShowMessage(pPark.contextOf(this.park), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.errorbarcodeproforma), pEnum.MessageKind.Alert);
                }
            }
        }


    }

}
