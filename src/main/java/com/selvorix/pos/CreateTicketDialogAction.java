/*
 * Runs on the main thread once the create-ticket question closes, and acts on the answer. The
 * zone, station and sales screen all come through dialogResult.question.listener, so they are the
 * ones TableFreeListener captured.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pQuestion;

public class CreateTicketDialogAction implements Runnable {
    public final CreateTicketDialogResult dialogResult;
    public final pQuestion.DialogResult result;

    public CreateTicketDialogAction(CreateTicketDialogResult dialogResult, pQuestion.DialogResult result) {
        this.dialogResult = dialogResult;
        this.result = result;
    }

    @Override
    public void run() {
         // OK prepares and then creates a ticket for the captured zone, station and cash register;
         // any other answer only prepares the view with empty zone and station.
         if (this.result == pQuestion.DialogResult.OK) {
             pSales.getTicketView(this.dialogResult.question.listener.sales).PreCreateNewTicket(this.dialogResult.question.listener.zone, this.dialogResult.question.listener.station, this.dialogResult.question.listener.sales.cashRegister);
             this.dialogResult.question.listener.sales.ticketView.CreateNewTicket(this.dialogResult.question.listener.zone, this.dialogResult.question.listener.station, this.dialogResult.question.listener.sales.cashRegister);
         } else {
             pSales.getTicketView(this.dialogResult.question.listener.sales).PreCreateNewTicket("", "", this.dialogResult.question.listener.sales.cashRegister);
         }
    }
}
