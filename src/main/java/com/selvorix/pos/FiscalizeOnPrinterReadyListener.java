/*
 * Starts charging a ticket once the printer reports Ok; any other status ends the flow without a
 * message. Under the Belgium fiscal engine, the ticket header is stamped with fiscal data and sent
 * through cPrintParser.FiscalizeTicket. A FiscalizeResultListener takes that result and either
 * goes on to invokePrintProformaAndCharge or shows a failure and clears the stamp. Every other
 * engine goes straight to invokePrintProformaAndCharge.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.components.devices.fpDevicePrinterStatus;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.fiscalization.Transmission;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FiscalizeOnPrinterReadyListener implements fpDevicePrinterStatus.PrinterStatusListener {
    public final pSales sales;
    public final sdTicket ticket;

    public FiscalizeOnPrinterReadyListener(pSales sales, sdTicket ticket) {
        this.sales = sales;
        this.ticket = ticket;
    }

    @Override
    public void onResult(fpDevicePrinterStatus.Status Status) {
        if (Status != fpDevicePrinterStatus.Status.Ok)
            return;
        if (cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium) {
            try {
                // An amount of 0.0 or more selects ProformaSale and a negative amount keeps
                // ProformaRefund, so -5.0 is sent as a refund and 0.0 as a sale.
                cPrintParser.FiscalKindEnum fke = cPrintParser.FiscalKindEnum.ProformaRefund;
                if (ticket.GetCabecera().getImporte() >= 0.0)
                    fke = cPrintParser.FiscalKindEnum.ProformaSale;
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                ticket.GetCabecera().setCajaFiscal(fpConfigData.getConfig("CAJA", "CAJA"));
                // The fiscal number reuses the ticket number; the charging user is the current
                // cMainObject user, and cDBUsers supplies that user's name.
                ticket.GetCabecera().setNumfiscal(ticket.GetCabecera().getNumticket());
                ticket.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
                ticket.GetCabecera().setUsuarioCobro(cMainObject.INSTANCE.getUSUARIO());
                ticket.GetCabecera().setUsuarioCobro_Nombre(cDBUsers.getUserName(cMainObject.INSTANCE.getUSUARIO()));
                cPrintParser.FiscalizeTicket(ticket, fke, new FiscalizeResultListener(this));
            } catch (IOException e) {
                // An IOException is reported as Status.ERROR, so it takes the same failure path as
                // a failed transmission and the header fields set above are cleared.
                new FiscalizeResultListener(this).onFinished(Transmission.Status.ERROR);
            }
        } else {
            pSales.invokePrintProformaAndCharge(sales, ticket);
        }
    }
}
