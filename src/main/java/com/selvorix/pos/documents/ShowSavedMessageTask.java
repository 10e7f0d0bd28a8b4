package com.selvorix.pos.documents;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;

/**
 * Runs on the UI thread (posted from {@link SaveCompletedListener}) to dismiss the progress
 * dialog and show the success message.
 */
public class ShowSavedMessageTask implements Runnable {

    final SaveCompletedListener listener;

    public ShowSavedMessageTask(final SaveCompletedListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // The progress dialog is dismissed before the message is shown, so the message is not
        // covered by it.
        pDocument.dismissProgressDialog(this.listener.document);
        pMessage.ShowMessage(this.listener.document.documentContext,
                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                cCommon.getLanguageString(R.string.document_saved_success),
                pEnum.MessageKind.Information, new MessageCallbackListener(this));
    }
}
