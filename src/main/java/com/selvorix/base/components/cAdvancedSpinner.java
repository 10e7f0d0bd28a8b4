/*
 * Adds open and close notifications to a Spinner. performClick marks the spinner opened and
 * notifies the listener. The next time the window regains focus while opened is set,
 * performClosedEvent clears the flag and reports the close.
 */
package com.selvorix.base.components;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Spinner;

@SuppressLint({"AppCompatCustomView"})
public class cAdvancedSpinner extends Spinner {
    public OnSpinnerEventsListener eventsListener;
    // Set by performClick and cleared by performClosedEvent, so each open yields at most one close
    // callback from focus changes.
    public boolean opened = false;

    public cAdvancedSpinner(Context context) {
        super(context);
    }

    public cAdvancedSpinner(Context context, int mode) {
        super(context, mode);
    }

    public cAdvancedSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public cAdvancedSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public cAdvancedSpinner(Context context, AttributeSet attrs, int defStyle, int mode) {
        super(context, attrs, defStyle, mode);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public cAdvancedSpinner(Context context, AttributeSet attrs, int defStyle, int defStyleRes, int mode) {
        super(context, attrs, defStyle, defStyleRes, mode);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public cAdvancedSpinner(Context context, AttributeSet attrs, int defStyle, int defStyleRes, int mode, Resources.Theme popupTheme) {
        super(context, attrs, defStyle, defStyleRes, mode, popupTheme);
    }

    public boolean hasBeenOpened() {
        return opened;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // Focus gains while no open is pending are ignored.
        if (hasBeenOpened() && hasFocus) {
            performClosedEvent();
        }
    }

    @Override
    public boolean performClick() {
        // register that the Spinner was opened
        opened = true;
        // The listener may be null, and it is notified before super.performClick shows the popup.
        if (eventsListener != null) {
            eventsListener.onSpinnerOpened(this);
        }
        return super.performClick();
    }

    // Callers can also force the close event here; the flag is reset even without a listener.
    public void performClosedEvent() {
        opened = false;
        if (eventsListener != null) {
            eventsListener.onSpinnerClosed(this);
        }
    }

    public void setSpinnerEventsListener(
            OnSpinnerEventsListener onSpinnerEventsListener) {
        eventsListener = onSpinnerEventsListener;
    }

    public interface OnSpinnerEventsListener {

        void onSpinnerOpened(Spinner spinner);
        void onSpinnerClosed(Spinner spinner);

    }

}
