package com.selvorix.cloud.commons.generators.setup.sync;

import com.selvorix.components.messages.ProgressDialogCustomized;

/**
 * Posted to the main looper by advanceProgress, so the progress dialog only ever advances on the
 * UI thread. The int constructor argument is discarded.
 */
public final class ProgressStepRunnable implements Runnable {
    public ProgressStepRunnable() {
    }

    public ProgressStepRunnable(int ignored) {
    }

    @Override
    public final void run() {
        ProgressDialogCustomized.incProgress();
    }
}
