/*
 * On the main thread, collects the park, the source and target tickets, the terminal, the receipt
 * and the from and to zone and table from the callback chain, then asks the park to join the
 * source into the target. When the park confirms, onSaveConfirmed saves the target ticket with
 * SaveThenDeleteCallback attached. That callback deletes the source ticket, and
 * DeleteResultHandler finishes the move.
 */
package com.selvorix.pos;

import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.database.cDBTicket;

public class JoinTicketsRunnable implements Runnable {
  public final JoinPrinterCheck printerCheck;

  public JoinTicketsRunnable(final JoinPrinterCheck printerCheck) {
    this.printerCheck = printerCheck;
  }

  /**
   * Invoked by the park's join callback; a false confirmation returns before anything is saved or
   * deleted.
   */
  public final void onSaveConfirmed(sdTicket targetTicket,
                                    sdTicket sourceTicket,
                                    String terminal,
                                    Integer receipt,
                                    String fromZone,
                                    String fromTable,
                                    String toZone,
                                    String toTable,
                                    boolean confirmed) {
    if (!confirmed) return;

    final cDBTicket.cCommSaveTicket comm = new cDBTicket.cCommSaveTicket();
    final cDBTicket.cCommSaveTicketData data = new cDBTicket.cCommSaveTicketData();

    data.TICKET = targetTicket;
    data.TRAINING = cMainObject.INSTANCE.getTRAINING();
    // The target is saved without printing and with UNLOCK set. The proforma is printed only
    // later, by DeleteResultHandler, after the source delete succeeds.
    data.PRINT = false;
    data.UNLOCK = true;

    // The captured values travel on the callback so that the delete, the pending removal and the
    // move log can still use them after the asynchronous save returns.
    comm.SetOncCommCompleted(new SaveThenDeleteCallback(this, sourceTicket, terminal, receipt, fromZone, fromTable, toZone, toTable, targetTicket));
    comm.execute(data);
  }

  @Override
  public void run() {
    final pPark park = printerCheck.query.statusCallback.fetchedCallback.moveCallback.park;
    final sdTicket sourceTicket = printerCheck.query.statusCallback.fetchedCallback.sourceTicket;
    // The target ticket comes from the status callback, while the source ticket and the from zone
    // and table come from the fetched callback.
    final sdTicket targetTicket = printerCheck.query.statusCallback.ticket;
    final String terminal = printerCheck.query.statusCallback.fetchedCallback.moveCallback.terminal;
    final Integer receipt = printerCheck.query.statusCallback.fetchedCallback.moveCallback.receiptNumber;
    final String fromZone = printerCheck.query.statusCallback.fetchedCallback.fromZone;
    final String fromTable = printerCheck.query.statusCallback.fetchedCallback.fromTable;
    final String toZone = printerCheck.query.statusCallback.fetchedCallback.moveCallback.targetZone;
    final String toTable = printerCheck.query.statusCallback.fetchedCallback.moveCallback.targetTable;

    park.joinTickets(sourceTicket, targetTicket, confirmed -> onSaveConfirmed(targetTicket, sourceTicket, terminal, receipt, fromZone, fromTable, toZone, toTable, confirmed));
  }
}
