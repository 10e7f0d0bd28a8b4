package com.selvorix.components.core;

import android.os.SystemClock;
import android.view.View;

/**
 * Wraps a click listener so that clicks arriving within the debounce time (a second unless
 * given) of the last one handled are ignored: a quick double tap fires the wrapped listener once.
 */
public class DebounceClickListener implements View.OnClickListener {

    private static final long DEBOUNCE_TIME_MS = 1000L;

    private final View.OnClickListener listener;
    private final long debounceTimeMs;
    private long lastClickTime = 0;

    public DebounceClickListener(View.OnClickListener listener) {
        this(listener, DEBOUNCE_TIME_MS);
    }

    public DebounceClickListener(View.OnClickListener listener, long debounceTimeMs) {
        this.listener = listener;
        this.debounceTimeMs = debounceTimeMs;
    }

    @Override
    public void onClick(View v) {
        // elapsedRealtime keeps counting through wall clock changes, so setting the clock can't
        // open or close the window.
        long now = SystemClock.elapsedRealtime();
        // A lastClickTime of 0 means no click handled yet, so the first click always passes.
        // Ignored clicks don't move lastClickTime.
        if (lastClickTime != 0 && now - lastClickTime < debounceTimeMs) return;
        lastClickTime = now;
        if (listener != null) listener.onClick(v);
    }
}
