/*
 * Runnable that turns the work-in and work-out buttons under the given view back on. It touches
 * views, so it belongs on the UI thread.
 */
package com.selvorix.pos;

import android.view.View;
import android.widget.Button;

public class EnableWorkButtons implements Runnable {
    public final View view;

    public EnableWorkButtons(View view) {
        this.view = view;
    }

    @Override
    public void run() {
        // findViewById gives null when the id is absent under view, and setEnabled would then
        // throw.
        Button btnInv = view.findViewById(R.id.button_workin);
        btnInv.setEnabled(true);
        Button btnOutv = view.findViewById(R.id.button_workout);
        btnOutv.setEnabled(true);
    }
}
