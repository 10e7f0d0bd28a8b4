/*
 * Receives the save-completion callback from cDBDocuments and ignores the result and document it
 * is passed. It posts a ShowSavedMessageTask to the main looper so the success message runs on the
 * UI thread. It carries the pDocument and last action that OpenResultTask later reads.
 */
package com.selvorix.pos.documents;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.sdDocument;
import com.selvorix.pos.commons.syncro.syDocumentos;
import com.selvorix.pos.database.cDBDocuments;

/**
 * Once the document save completes, posts the success message to the UI thread.
 */
public class SaveCompletedListener implements cDBDocuments.OncCommCompleted {

    final pDocument document;
    final String lastAction;

    public SaveCompletedListener(final pDocument document, final String lastAction) {
        this.document = document;
        this.lastAction = lastAction;
    }

    @Override
    public void onCompleted(syDocumentos.syResult result, sdDocument doc) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new ShowSavedMessageTask(this));
    }
}
