/*
 * Receives the create-ticket answer and posts a CreateTicketDialogAction to the main looper, so
 * the ticket view changes on the main thread whatever thread delivers the result; the sender is
 * not used.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pQuestion;

public class CreateTicketDialogResult implements pQuestion.OnDialogResult {
    public final CreateTicketQuestion question;

    public CreateTicketDialogResult(CreateTicketQuestion question) {
        this.question = question;
    }

    @Override
    public void onResult(Object sender, pQuestion.DialogResult result) {
        new Handler(Looper.getMainLooper()).post(new CreateTicketDialogAction(this, result));
    }
}
