/*
 * Runs on the main looper after the user closes the saved-document message. It reaches the
 * pDocument through the chain MessageCallbackListener, ShowSavedMessageTask and
 * SaveCompletedListener, and fills a fresh result Intent with the document's class, its number and
 * the last action. It then releases the document and both views, sets result code 1 and finishes
 * the activity.
 */
package com.selvorix.pos.documents;

import android.content.Intent;

/**
 * Builds the success result for {@link pDocument} and closes the activity on the UI thread.
 */
public class OpenResultTask implements Runnable {

    final MessageCallbackListener callback;

    public OpenResultTask(final MessageCallbackListener callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        SaveCompletedListener listener = this.callback.task.listener;
        pDocument document = listener.document;
        document.callingIntent = new Intent();
        document.callingIntent.putExtra("CLASE", document.document.GetCabecera().getClase());
        document.callingIntent.putExtra("CODIGO", document.document.GetCabecera().getNumDocumento());
        document.callingIntent.putExtra("LASTACTION", listener.lastAction);

        // The extras must be read before this line, because they come from the document header
        // that is cleared here.
        document.document = null;
        if (document.documentoVista != null) {
            document.documentoVista.CloseView();
            document.documentoVista.Destroy();
        }
        document.documentoVista = null;
        if (document.productosView != null) {
            document.productosView.CloseView();
            document.productosView.Destroy();
        }
        document.productosView = null;
        document.keyboard = null;
        document.setResult(1, document.callingIntent);
        document.finish();
    }
}
