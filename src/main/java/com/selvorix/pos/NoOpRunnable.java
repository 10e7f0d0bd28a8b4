/*
 * Runnable whose run does nothing; it only holds the TrialCheckCallback it was created with.
 */
package com.selvorix.pos;

public class NoOpRunnable implements Runnable {
    public final TrialCheckCallback trialCheck;

    public NoOpRunnable(final TrialCheckCallback trialCheck) {
        this.trialCheck = trialCheck;
    }

    @Override
    public void run() {
    }
}
