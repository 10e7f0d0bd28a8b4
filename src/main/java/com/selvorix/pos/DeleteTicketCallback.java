/*
 * Receives the result of deleting the source ticket of a join. It re-posts that result to
 * DeleteResultHandler on the main looper, because the handler shows dialogs and prints. It keeps
 * the deleted ticket's caja and number so its pending entry can be removed.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

public class DeleteTicketCallback implements cDBTicket.OncCommCompleted {
  public final SaveThenDeleteCallback saveCallback;
  public final String caja;
  public final int ticketNumber;

  public DeleteTicketCallback(final SaveThenDeleteCallback saveCallback,
                              final String caja,
                              final int ticketNumber) {
    this.saveCallback = saveCallback;
    this.caja = caja;
    this.ticketNumber = ticketNumber;
  }

  @Override
  public void onCompleted(syTickets.syResult result, sdTicket ticket) {
    // Only the result is passed on; the ticket argument of the completion is not used.
    new Handler(Looper.getMainLooper()).post(new DeleteResultHandler(this, result));
  }
}
