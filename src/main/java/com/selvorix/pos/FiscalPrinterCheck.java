/*
 * Reacts to a printer status check made before a proforma is produced; a non-Ok status does
 * nothing at all. With an Ok status and the Belgium fiscal engine, it stamps the ticket header
 * with the configured fiscal box, a fiscal number equal to the ticket number, the current date and
 * the current user. It then asks cPrintParser to fiscalize the ticket, and FiscalizeListener
 * continues the flow. With any other engine it goes straight to pPark.doProcessProforma.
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

public class FiscalPrinterCheck implements fpDevicePrinterStatus.PrinterStatusListener {
  public final sdTicket ticket;
  public final pPark park;

  public FiscalPrinterCheck(final pPark park,
                            final sdTicket ticket) {
    this.park = park;
    this.ticket = ticket;
  }

  @Override
  public void onResult(fpDevicePrinterStatus.Status status) {
    if (status == fpDevicePrinterStatus.Status.Ok) {
      if (cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium) {
        try {
          // A total of zero or more is fiscalized as a proforma sale and a negative total as a
          // proforma refund. For example, -12.50 gives ProformaRefund and 0 gives ProformaSale.
          final cPrintParser.FiscalKindEnum fke = ((ticket.GetCabecera().getImporte().doubleValue() >= 0) ? cPrintParser.FiscalKindEnum.ProformaSale : cPrintParser.FiscalKindEnum.ProformaRefund);
          final SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");

          // FiscalizeListener and FiscalFailureMessage clear these same five header fields when
          // the transmission fails. Any field added here must also be reset there.
          ticket.GetCabecera().setCajaFiscal(fpConfigData.getConfig("CAJA", "CAJA"));
          ticket.GetCabecera().setNumfiscal(ticket.GetCabecera().getNumticket());
          ticket.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
          ticket.GetCabecera().setUsuarioCobro(cMainObject.INSTANCE.getUSUARIO());
          ticket.GetCabecera().setUsuarioCobro_Nombre(cDBUsers.getUserName(cMainObject.INSTANCE.getUSUARIO()));

          cPrintParser.FiscalizeTicket(ticket, fke, new FiscalizeListener(this));
        } catch (IOException e) {
          // An IOException is routed through a new listener as an ERROR status, so the user gets
          // the same failure alert and header reset as a rejected transmission. The listener's
          // looper check decides whether that reset happens inline or is posted.
          new FiscalizeListener(this).onFinished(Transmission.Status.ERROR);
        }
      }
      else pPark.doProcessProforma(park, ticket);
    }
  }
}
