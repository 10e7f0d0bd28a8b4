/*
 * Second step of a ticket join: it receives the result of saving the joined target ticket and, on
 * success, requests a full delete of the source ticket. It carries the source and target tickets
 * plus the terminal, receipt and from and to zone and table captured by JoinTicketsRunnable.
 * DeleteResultHandler later reads these for the move log and the proforma print. A failed save
 * posts TicketSaveErrorMessage instead, and no delete is requested.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.components.sales.TicketUserLockHelper;
import com.selvorix.pos.database.cDBTicket;

public class SaveThenDeleteCallback implements cDBTicket.OncCommCompleted {
  public final JoinTicketsRunnable joinRunnable;
  public final sdTicket sourceTicket;
  public final String terminal;
  public final Integer receipt;
  public final String fromZone;
  public final String fromTable;
  public final String toZone;
  public final String toTable;
  public final sdTicket targetTicket;

  public SaveThenDeleteCallback(final JoinTicketsRunnable joinRunnable,
                                final sdTicket sourceTicket,
                                final String terminal,
                                final Integer receipt,
                                final String fromZone,
                                final String fromTable,
                                final String toZone,
                                final String toTable,
                                final sdTicket targetTicket) {
    this.joinRunnable = joinRunnable;
    this.sourceTicket = sourceTicket;
    this.terminal = terminal;
    this.receipt = receipt;
    this.fromZone = fromZone;
    this.fromTable = fromTable;
    this.toZone = toZone;
    this.toTable = toTable;
    this.targetTicket = targetTicket;
  }

  // Once the joined ticket is saved, the source ticket is deleted
  @Override
  public void onCompleted(syTickets.syResult result, sdTicket ticket) {
    // Returning before the delete means a failed save never removes the source ticket.
    if (result != syTickets.syResult.syOK) {
      new Handler(Looper.getMainLooper()).post(new TicketSaveErrorMessage(this));
      return;
    }

    final cDBTicket.cCommDeleteTicket deleteComm = new cDBTicket.cCommDeleteTicket();
    final cDBTicket.cCommDeleteTicketData deleteData = new cDBTicket.cCommDeleteTicketData();

    deleteData.TRAINING = cMainObject.INSTANCE.getTRAINING();
    deleteData.CAJA = sourceTicket.GetCabecera().getCaja();
    deleteData.CODIGO = sourceTicket.GetCabecera().getNumticket();
    deleteData.USUARIO = cMainObject.INSTANCE.getUSUARIO();
    deleteData.ONLYOWNER = TicketUserLockHelper.getUserLockString(pEnum.UserPermissionsEnum.UP_OVERRIDETICKETLOCK, cTicket.getzTicket());
    // Kitchen printing is off and FULLDELETE is on for this delete; the source's contents were
    // joined into the target saved just before.
    deleteData.PRINTKITCHEN = false;
    deleteData.FULLDELETE = true;

    // The caja and number handed to the callback come from the source ticket, so
    // DeleteResultHandler removes that ticket's pending entry. The number comes from
    // TicketNumbers.getTicketNumber as an int, separately from the CODIGO sent in the delete data.
    deleteComm.SetOncCommCompleted(new DeleteTicketCallback(this, sourceTicket.GetCabecera().getCaja(), TicketNumbers.getTicketNumber(sourceTicket)));
    deleteComm.execute(deleteData);
  }
}
