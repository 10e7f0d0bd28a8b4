/*
 * Handles a fiscal printer status result for a kiosk sale, and does nothing unless the status is
 * Ok. Engines other than Belgium continue the sale at once through
 * pKioskSales.accessProcessTicket. For Belgium, the sign of the ticket total picks a proforma sale
 * or a proforma refund. The code then stamps fiscal and payment fields on the ticket header and
 * hands the ticket to cPrintParser.FiscalizeTicket. A FiscalizeResultListener built around this
 * object later resumes the sale or rolls those fields back.
 */
package com.selvorix.pos.kiosk;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.components.devices.fpDevicePrinterStatus;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.fiscalization.Transmission;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FiscalPrinterStatusListener implements fpDevicePrinterStatus.PrinterStatusListener {
    /**
     * Package-visible because FiscalizeResultListener reads ticket and sales to continue the sale
     * or to undo the header stamps.
     */
    final sdTicket ticket;
    final pKioskSales sales;

    @Override
    public void onResult(fpDevicePrinterStatus.Status status) {
        // Any other status returns without continuing the sale and without showing a message from
        // this listener.
        if (status == fpDevicePrinterStatus.Status.Ok) {
            // Only the Belgium fiscal engine needs the fiscalization round trip; every other
            // engine goes straight to accessProcessTicket.
            if (cCommon.getFiscalEngine() != cCore.FISCAL_ENGINES.Belgium){
                pKioskSales.accessProcessTicket(sales, ticket);
                return;
            }
            try {
                final cPrintParser.FiscalKindEnum kind;
                double valorT = ticket.GetCabecera().getImporte().doubleValue();

                // A zero total counts as a sale; only a negative total, for example -12.50,
                // selects ProformaRefund.
                if (valorT>=0) {
                    kind = cPrintParser.FiscalKindEnum.ProformaSale;
                } else {
                    kind = cPrintParser.FiscalKindEnum.ProformaRefund;
                }
                new SimpleDateFormat("yyyyMMddHHmmss");

                // These five header stamps are set before fiscalization so the request carries
                // them, and FiscalizeResultListener blanks the same five fields if fiscalization
                // fails.
                ticket.GetCabecera().setCajaFiscal(fpConfigData.getConfig("CAJA", "CAJA"));
                // The fiscal number reuses the ticket's own number.
                ticket.GetCabecera().setNumfiscal(ticket.GetCabecera().getNumticket());
                ticket.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
                ticket.GetCabecera().setUsuarioCobro(cMainObject.INSTANCE.getUSUARIO());
                ticket.GetCabecera().setUsuarioCobro_Nombre(cDBUsers.getUserName(cMainObject.INSTANCE.getUSUARIO()));

                // The result comes back through FiscalizeResultListener, which holds this object
                // so it can reach sales and ticket.
                cPrintParser.FiscalizeTicket(ticket, kind, new FiscalizeResultListener(this));
            } catch (IOException ex) {
                // An IOException is sent down the same ERROR path as a failed transmission, so the
                // user sees the alert and the stamped header fields are cleared.
                new FiscalizeResultListener(this).onFinished(Transmission.Status.ERROR);
            }
        }
    }

    public FiscalPrinterStatusListener(final pKioskSales pSales, final sdTicket pTicket) {
        sales = pSales;
        ticket = pTicket;
    }
}
