/*
 * Carries the state of one countdown step from a java.util.Timer thread to the main thread. The
 * scheduling MessageBox builds it with the seconds still shown on the button, and run() hands it
 * to a CountdownTickTask.
 */
package com.selvorix.components.messages;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import java.util.TimerTask;

public class CountdownTask
    extends TimerTask {
    public final AlertDialog dialog;
    public final MessageBox.OnDialogResult result;
    public final View view;
    public final String buttonLabel;
    public final int remainingSeconds;
    public final Button button;
    public final MessageBox.CountdownKind kind;
    public final MessageBox owner;

    public CountdownTask(MessageBox owner, int delay, AlertDialog dialogInterface, MessageBox.OnDialogResult onDialogResult, Button button, View layout, String label, MessageBox.CountdownKind kind) {
        this.owner = owner;
        this.remainingSeconds = delay;
        this.dialog = dialogInterface;
        this.result = onDialogResult;
        this.button = button;
        this.view = layout;
        this.buttonLabel = label;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Timer callbacks run on the timer's own background thread, so the step is posted to the
        // main looper, where the dialog and button may be touched. TimerTask implements Runnable,
        // so post accepts it.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new CountdownTickTask(this));
    }
}
