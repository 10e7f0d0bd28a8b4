/*
 * When the user closes the message about a failed commit-processing run, this callback shows a
 * question on the main thread offering to retry. If the user answers OK,
 * cCloudPull.processPendingCommits runs again with the manual flag stored when the callback was
 * created. Any other answer opens a second question that offers a full download instead. Declining
 * that question as well clears cCloudPull.syncing, so later pulls can start again. Each follow-up
 * action is posted to the main looper rather than run inside the dialog callback.
 */
package com.selvorix.pos.cloud.system;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;

public class ProcessErrorCallback implements pMessage.OnMessageCallback {
    /**
     * Passed back unchanged as the showMessage argument of processPendingCommits, so a retry
     * continues in the same mode as the run that failed.
     */
    public final boolean manual;
    public ProcessErrorCallback (boolean isManual) {
        manual = isManual;
    }

    @Override
    public void MessageCallback() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.CLOUD_COMMITS_PROCESSED_ERROR_1),
                        psCommon.INSTANCE.getContext(),
                        new pQuestion.OnDialogResult() {
                            @Override
                            public void onResult(Object sender, pQuestion.DialogResult result) {
                                // A retry reprocesses the commits last read by cPendingCommits; it
                                // does not fetch them again.
                                if (result == pQuestion.DialogResult.OK) {
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            cCloudPull.processPendingCommits(manual);
                                        }
                                    });
                                }
                                else {
                                    // Only reached when the retry is declined, so the full
                                    // download is offered as the fallback.
                                    pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                            cCommon.getLanguageString(R.string.CLOUD_COMMITS_PROCESSED_ERROR_2),
                                            psCommon.INSTANCE.getContext(),
                                            new pQuestion.OnDialogResult() {
                                                @Override
                                                public void onResult(Object sender, pQuestion.DialogResult result) {
                                                    if (result == pQuestion.DialogResult.OK) {
                                                        Handler handler = new Handler(Looper.getMainLooper());
                                                        handler.post(() -> cCloudPull.startFullDownload());
                                                    }
                                                    else {
                                                        // Declining both offers is the only way this flow
                                                        // ends without starting more work.
                                                        // processPendingCommits left syncing true, and
                                                        // doProcess skips every fetch until it is reset
                                                        // here.
                                                        cCloudPull.syncing = false;
                                                    }
                                                }
                                            });
                                }
                            }
                        });
            }
        });

    }
}
