/*
 * Handles the button press on the recipient card that SendEmailRunnable builds, taking the
 * subject, body, attachments and safe settings back from that runnable.
 */
package com.selvorix.pos;

import com.selvorix.pos.helpers.cEmailRecipient;

public class EmailRecipientClickHandler implements cEmailRecipient.OnSetValueButtonClickHandler {
    public final SendEmailRunnable runnable;

    public EmailRecipientClickHandler(SendEmailRunnable _runnable){
        this.runnable = _runnable;
    }

    @Override
    public Boolean ValueButtonClick(Object _cardAccount, int buttonId, String emailRecipient) {
        // Button 0 sends to the chosen address; any other button sends nothing and calls onSafe if
        // a safe handler exists.
        if (buttonId == 0) {
            this.runnable.activity.SendEmailFileAttach(emailRecipient,
                    this.runnable.subject,
                    this.runnable.message,
                    this.runnable.attachments,
                    this.runnable.checkSafe,
                    this.runnable.safeHandler);
        } else if (this.runnable.safeHandler!=null) {
            this.runnable.safeHandler.onSafe();
        }
        return true;
    }
}
