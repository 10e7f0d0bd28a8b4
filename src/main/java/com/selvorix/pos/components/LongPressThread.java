/*
 * Background timer for one touch: sleeps one second and, unless PressTouchListener interrupted it
 * meanwhile, marks the press as long, clears moved, and posts LongPressRunnable to the view.
 */
package com.selvorix.pos.components;

import android.view.View;

import com.selvorix.base.common.psCommon;

public class LongPressThread extends Thread {
    public final PressTouchListener touchListener;
    public final View target;

    public LongPressThread(final PressTouchListener _touchListener, final View _target) {
        touchListener = _touchListener;
        target = _target;
    }

    public void run() {
        try {
            Thread.sleep(1000);

            // Catches an interrupt that arrives after the sleep ends; an interrupt during the
            // sleep lands in the empty catch and ends the thread.
            if (!isInterrupted()) {
                psCommon.INSTANCE.isExtendedLog();
                touchListener.setLongPressed(touchListener, true);
                touchListener.setMoved(touchListener, false);
                target.post(new LongPressRunnable(this));
            }
        } catch (InterruptedException e) {
        }
    }
}
