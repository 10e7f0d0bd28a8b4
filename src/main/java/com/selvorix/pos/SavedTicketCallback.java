/*
 * Continues ProformaPrintListener on android and windows connections after the proforma ticket
 * operation returns; a failed result posts SaveErrorPost. On success it repeats the local path's
 * cleanup: it sets every payment to "D", removes the fiscal extra-info keys and clears the fiscal
 * header fields. It then sends the proforma to the cloud and invalidates the plan.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

public class SavedTicketCallback implements cDBTicket.OncCommCompleted {
  public final ProformaPrintListener listener;

  public SavedTicketCallback(final ProformaPrintListener listener) {
    this.listener = listener;
  }

  @Override
  public void onCompleted(syTickets.syResult result, sdTicket ticket) {
    if (result != syTickets.syResult.syOK) {
      new Handler(Looper.getMainLooper()).post(new SaveErrorPost(this));
      return;
    }

    for(sdTicketPayment rPagoTicket : listener.proforma.GetPagosTicket()) rPagoTicket.setEstado("D");

    // Same keys as in ProformaPrintListener's local branch; a key added there needs adding here as
    // well.
    listener.proforma.DeleteInfoExtraTicket("FB_SIGNATURE");
    listener.proforma.DeleteInfoExtraTicket("PLU_HASH");
    listener.proforma.DeleteInfoExtraTicket("BFB_PRODUCTIONNUMBER");
    listener.proforma.DeleteInfoExtraTicket("BFB_VCSIDENTIFICATION");
    listener.proforma.DeleteInfoExtraTicket("BFB_DATE");
    listener.proforma.DeleteInfoExtraTicket("BFB_TIME");
    listener.proforma.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTER");
    listener.proforma.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTERTOTAL");

    listener.proforma.GetCabecera().setCajaFiscal("");
    listener.proforma.GetCabecera().setNumfiscal(null);
    listener.proforma.GetCabecera().setFechaCobro("");
    listener.proforma.GetCabecera().setUsuarioCobro("");
    listener.proforma.GetCabecera().setUsuarioCobro_Nombre("");

    pPark.doSendProformaToCloud(listener.park, listener.proforma);

    // Reads the park's plan field directly, whereas ProformaPrintListener reaches the plan through
    // pPark.getPlan.
    listener.park.plan.invalidate();
  }
}
