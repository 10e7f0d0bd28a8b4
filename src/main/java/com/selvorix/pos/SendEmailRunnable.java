/*
 * Holds one email's recipient, subject, body, attachments and safe-check settings, and when run
 * opens a recipient card on the activity. The card's button handler, EmailRecipientClickHandler,
 * reads these same fields back from this object to send the mail or call the safe handler. This
 * runnable is therefore the state shared by the whole flow.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.pos.helpers.cEmailRecipient;

import java.util.List;

public class SendEmailRunnable implements Runnable {

    public final cGenericActivity activity;
    public final String currentRecipient;
    public final String subject;
    public final String message;
    /**
     * Passed on unchanged to SendEmailFileAttach; no element type is fixed here.
     */
    public final List attachments;
    public final boolean checkSafe;
    /**
     * May be null; the click handler checks for that before calling it.
     */
    public final cGenericActivity.OnSendEmailSafeHandler safeHandler;


    public SendEmailRunnable(cGenericActivity _activity,
                             String _currentRecipient,
                             String _subject,
                             String _message,
                             List _attachments,
                             boolean _checkSafe,
                             cGenericActivity.OnSendEmailSafeHandler _safeHandler){
        this.activity = _activity;
        this.currentRecipient = _currentRecipient;
        this.subject = _subject;
        this.message = _message;
        this.attachments = _attachments;
        this.checkSafe = _checkSafe;
        this.safeHandler = _safeHandler;
    }

    @Override
    public void run() {
        cEmailRecipient account = new cEmailRecipient(this.activity, this.activity);
        account.setCardCaption(cCommon.getLanguageString(R.string.Seleccionar_destinatario));
        account.setCardKind(pEnum.CardKind.Unbound);
        account.setCardParent(this);
        // A starting address is set only when pBasics.isNotNullAndEmpty accepts currentRecipient;
        // otherwise the card opens with none set.
        if (pBasics.isNotNullAndEmpty(this.currentRecipient)) {
            account.SetCurrentValue(this.currentRecipient);
        }
        account.setOnSetValueButtonClickHandler(
                new EmailRecipientClickHandler(this)
        );
        account.createLayout("main");
    }
}
