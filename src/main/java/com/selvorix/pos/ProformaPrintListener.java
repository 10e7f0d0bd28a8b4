/*
 * Handles the result of saving a proforma ticket; a failed save posts SaveErrorMessage to the main
 * looper. On success the plan is invalidated and the connection kind picks the path. The local
 * path prints the proforma when a printer is configured, marks payments, strips fiscal extra info
 * and header fields, then sends the proforma to the cloud. The android and windows paths request
 * the proforma ticket operation by box and number and leave the same cleanup to
 * SavedTicketCallback.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

import java.io.IOException;

public class ProformaPrintListener implements cDBTicket.OncCommCompleted {
  public final pPark park;
  public final sdTicket proforma;

  public ProformaPrintListener(final pPark park,
                               final sdTicket ticket) {
    this.park = park;
    this.proforma = ticket;
  }

  @Override
  public void onCompleted(syTickets.syResult result, sdTicket ticket) {
    if (result != syTickets.syResult.syOK) {
      new Handler(Looper.getMainLooper()).post(new SaveErrorMessage(this));
      return;
    }

    // Invalidated before the branch, so the plan is refreshed on every connection kind;
    // SavedTicketCallback invalidates it again after its cleanup.
    pPark.getPlan(park).invalidate();

    switch (cCore.INSTANCE.getConnectionKind()) {
      case local:
        try {
          final String formato = fpConfigData.getConfig("CLNT", "FORMATO");
          if (dDevices.isDevicePrinterConfigured()) {
            // A FORMATO value accepted by isNotNullAndEmpty is parsed as the print format, so "3"
            // prints with format 3; otherwise format 1 is used. A non-numeric value throws
            // NumberFormatException, which the IOException catch below does not cover.
            if (cCommon.isNotNullAndEmpty(formato)) cTicket.getzTicket().PrintProforma(proforma, Integer.parseInt(formato), true);
            else cTicket.getzTicket().PrintProforma(proforma, 1, true);
          }
        }
        catch (IOException exp) {
          // A print IOException is only logged, so the payment marking, the extra-info removal and
          // the cloud send below still run.
          exp.printStackTrace();
        }
        // Every payment of the proforma is set to state "D" before it goes to the cloud.
        for(sdTicketPayment rPagoTicket : proforma.GetPagosTicket()) rPagoTicket.setEstado("D");

        // The same eight keys are removed in SavedTicketCallback, so both lists must be kept in
        // step.
        proforma.DeleteInfoExtraTicket("FB_SIGNATURE");
        proforma.DeleteInfoExtraTicket("PLU_HASH");
        proforma.DeleteInfoExtraTicket("BFB_PRODUCTIONNUMBER");
        proforma.DeleteInfoExtraTicket("BFB_VCSIDENTIFICATION");
        proforma.DeleteInfoExtraTicket("BFB_DATE");
        proforma.DeleteInfoExtraTicket("BFB_TIME");
        proforma.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTER");
        proforma.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTERTOTAL");

        proforma.GetCabecera().setCajaFiscal("");
        proforma.GetCabecera().setNumfiscal(null);
        proforma.GetCabecera().setFechaCobro("");
        proforma.GetCabecera().setUsuarioCobro("");
        proforma.GetCabecera().setUsuarioCobro_Nombre("");

        park.sendProformaToCloud(proforma);
        break;

      case android:
      case windows:
        cDBTicket.cCommProformaTicket comm = new cDBTicket.cCommProformaTicket();
        cDBTicket.cCommProformaTicketData data = new cDBTicket.cCommProformaTicketData();

        data.TRAINING = cMainObject.INSTANCE.getTRAINING();
        // The operation identifies the proforma by its box and ticket number under the current
        // training flag; the ticket object itself is not sent.
        data.CAJA = proforma.GetCabecera().getCaja();
        data.CODIGO = proforma.GetCabecera().getNumticket();

        comm.SetOncCommCompleted(new SavedTicketCallback(this));
        comm.execute(data);
        break;
    }
  }
}
