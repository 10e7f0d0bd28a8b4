package com.selvorix.cloud.commons.generators.setup.sync;

import com.selvorix.components.messages.ProgressDialogCustomized;

/**
 * Posted to the main looper by advanceProgress, so the progress dialog only ever advances on the
 * UI thread.
 */
public final class ProgressStepRunnable implements Runnable {
    public ProgressStepRunnable() {
    }

    @Override
    public final void run() {
        ProgressDialogCustomized.incProgress();
    }
}
