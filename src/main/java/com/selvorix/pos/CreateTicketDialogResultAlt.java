/*
 * Receives the answer to CreateTicketQuestionAlt and posts a CreateTicketDialogActionAlt to the
 * main looper, so the ticket view changes on the main thread; the sender is not used.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pQuestion;

public class CreateTicketDialogResultAlt implements pQuestion.OnDialogResult {
    public final CreateTicketQuestionAlt question;

    public CreateTicketDialogResultAlt(CreateTicketQuestionAlt question) {
        this.question = question;
    }

    @Override
    public void onResult(Object sender, pQuestion.DialogResult result) {
        new Handler(Looper.getMainLooper()).post(new CreateTicketDialogActionAlt(this, result));
    }
}
