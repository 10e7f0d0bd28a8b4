/*
 * Re-enables the work-in and work-out buttons found inside the held view. Like any view change, it
 * must run on the UI thread.
 */
package com.selvorix.pos;

import android.view.View;
import android.widget.Button;

public class EnableWorkButtonsAfterLogin implements Runnable {
    public final View view;

    public EnableWorkButtonsAfterLogin(View view) {
        this.view = view;
    }

    @Override
    public void run() {
        // If either id is missing from view's hierarchy, the lookup is null and the call throws.
        Button btinv = view.findViewById(R.id.button_workin);
        btinv.setEnabled(true);
        Button btoutv = view.findViewById(R.id.button_workout);
        btoutv.setEnabled(true);
    }
}
