/*
 * Runs one countdown step on the main thread. When no seconds remain, it stops the owner's timer
 * and presses the countdown button. Otherwise it asks the owner to schedule the next step one
 * second lower.
 */
package com.selvorix.components.messages;

import java.util.TimerTask;

public class CountdownTickTask
extends TimerTask {
    public final CountdownTask task;

    public CountdownTickTask(CountdownTask countdownTask) {
        this.task = countdownTask;
    }

    @Override
    public void run() {
        // A value of 0 ends the countdown. With 3 seconds the button shows (3), (2), (1), (0) and
        // is pressed about four seconds after the dialog appeared.
        if (this.task.remainingSeconds - 1 < 0) {
            try {
                this.task.owner.countdownTimer.cancel();
                this.task.owner.countdownTimer.purge();
                if (this.task.dialog != null && this.task.dialog.isShowing()) {
                    // performClick runs the button's own listener, which reports the result
                    // through MessageBox; the press is skipped when no callback was given.
                    if (this.task.result != null) this.task.button.performClick();
                    this.task.dialog.dismiss();
                }
            }
            catch (Exception exception) {
            }
        } else {
            this.task.owner.countdownTimer.cancel();
            this.task.owner.countdownTimer.purge();
            try {
                if (this.task.dialog.isShowing()) {
                    this.task.owner.scheduleCountdown(this.task.view, this.task.dialog, this.task.button, this.task.buttonLabel, this.task.kind, this.task.remainingSeconds - 1, this.task.result);
                }
            }
            catch (Exception exception) {
            }
        }
    }
}
