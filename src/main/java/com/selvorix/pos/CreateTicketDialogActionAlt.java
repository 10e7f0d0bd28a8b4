/*
 * Runs on the main thread once CreateTicketQuestionAlt closes, and acts on the answer. Unlike
 * CreateTicketDialogAction, it reads the zone from sales.currentZone when it runs; the listener
 * does not capture a zone.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pQuestion;

public class CreateTicketDialogActionAlt implements Runnable {
    public final CreateTicketDialogResultAlt dialogResult;
    public final pQuestion.DialogResult result;

    public CreateTicketDialogActionAlt(CreateTicketDialogResultAlt dialogResult, pQuestion.DialogResult result) {
        this.dialogResult = dialogResult;
        this.result = result;
    }

    @Override
    public void run() {
         // OK prepares and then creates a ticket for the current zone, the listener's station and
         // the cash register; any other answer only prepares the view with empty zone and station.
         if (this.result == pQuestion.DialogResult.OK) {
             pSales.getTicketView(this.dialogResult.question.listener.sales).PreCreateNewTicket(this.dialogResult.question.listener.sales.currentZone, this.dialogResult.question.listener.station, this.dialogResult.question.listener.sales.cashRegister);
             this.dialogResult.question.listener.sales.ticketView.CreateNewTicket(this.dialogResult.question.listener.sales.currentZone, this.dialogResult.question.listener.station, this.dialogResult.question.listener.sales.cashRegister);
         } else {
             pSales.getTicketView(this.dialogResult.question.listener.sales).PreCreateNewTicket("", "", this.dialogResult.question.listener.sales.cashRegister);
         }
    }
}
