/*
 * Handles completion of a ticket save. On success it copies the source ticket into the target,
 * then either prints a proforma locally or requests one. On failure it posts a
 * SaveErrorDialogTask. The printer and local paths clear the last cobro values and report success
 * at once, while the windows and android path without a printer leaves that to
 * ProformaTicketCompletion. Chained tasks and callbacks read sourceTicket later, so it must remain
 * the ticket being paid.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.components.devices.fpBaseDevice;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

import java.io.IOException;

public class TicketSaveCompletionHandler implements cDBTicket.OncCommCompleted {
    public final cFastPayment fastPayment;
    public final sdTicket sourceTicket;
    public final sdTicket targetTicket;

    public TicketSaveCompletionHandler(cFastPayment fastPayment, sdTicket sourceTicket, sdTicket targetTicket) {
        this.fastPayment = fastPayment;
        this.sourceTicket = sourceTicket;
        this.targetTicket = targetTicket;
    }

    @Override
    public void onCompleted(syTickets.syResult result, sdTicket ticket) {
        if (result == syTickets.syResult.syOK) {
            // DuplicarTicketCompleto runs before any printing or proforma request, whatever their
            // outcome.
            cTicket.getzTicket().DuplicarTicketCompleto(sourceTicket, targetTicket);

            if (dDevices.isDevicePrinterConfigured()) {
                try {
                    fpBaseDevice path = dDevices.loadDevicePrinter();
                    if (path != null) {
                        // An empty or missing CLNT/FORMATO setting prints format 1. Otherwise the
                        // setting is parsed as an integer, and a non-numeric value throws
                        // NumberFormatException, which the catch below logs.
                        String formatConfig = fpConfigData.getConfig("CLNT", "FORMATO");

                        if (!pBasics.isNotNullAndEmpty(formatConfig)) {
                            cTicket.getzTicket().PrintProforma(sourceTicket, 1, Boolean.valueOf(true));
                            path.ClosePort();
                            path.DisposePort();
                        } else {
                            int formatCode = Integer.parseInt(formatConfig);
                            cTicket.getzTicket().PrintProforma(sourceTicket, formatCode, Boolean.valueOf(true));
                            path.ClosePort();
                            path.DisposePort();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // After the try, so the collection completes even if printing fails.
                cMainObject.INSTANCE.setLastCobroCaja(null);
                cMainObject.INSTANCE.setLastCobroCodigo(null);
                fastPayment.CobroRapidoListener(true);
            } else {
                // Without a configured printer, the connection kind decides the path. Windows and
                // android send a proforma request and finish in ProformaTicketCompletion, and
                // local tries to print. A kind not listed falls out of the switch without calling
                // CobroRapidoListener.
                switch (cCore.INSTANCE.getConnectionKind()) {
                    case windows:
                    case android:
                        cDBTicket.cCommProformaTicket proformaTicket = new cDBTicket.cCommProformaTicket();
                        cDBTicket.cCommProformaTicketData proformaTicketData = new cDBTicket.cCommProformaTicketData();
                        proformaTicketData.TRAINING = cMainObject.INSTANCE.getTRAINING();
                        proformaTicketData.CAJA = sourceTicket.GetCabecera().getCaja();
                        proformaTicketData.CODIGO = sourceTicket.GetCabecera().getNumticket();
                        proformaTicket.SetOncCommCompleted(new ProformaTicketCompletion(this));
                        proformaTicket.execute(proformaTicketData);
                        break;

                    case local:
                        try {
                            String formatConfig = fpConfigData.getConfig("CLNT", "FORMATO");
                            if (dDevices.isDevicePrinterConfigured()) {
                                if (cCommon.isNotNullAndEmpty(formatConfig)) {
                                    int formatCode = Integer.parseInt(formatConfig);
                                    cTicket.getzTicket().PrintProforma(sourceTicket, formatCode, Boolean.valueOf(true));
                                } else {
                                    cTicket.getzTicket().PrintProforma(sourceTicket, 1, Boolean.valueOf(true));
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // The last cobro values are cleared here, whereas ProformaTicketCompletion
                        // sets them from the source ticket.
                        cMainObject.INSTANCE.setLastCobroCaja(null);
                        cMainObject.INSTANCE.setLastCobroCodigo(null);
                        fastPayment.CobroRapidoListener(true);
                        break;
                }
            }
        } else {
            // Any non-OK result, including syLOCKJOURNEY and syIOERROR, shows the matching message
            // on the main thread, and closing it finalizes the ticket as non-fiscal.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new SaveErrorDialogTask(this, result));
        }
    }
}
