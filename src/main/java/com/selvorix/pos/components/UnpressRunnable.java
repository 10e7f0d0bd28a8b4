/*
 * Posted with a 50 ms delay by PressTouchListener on release; clears the pressed look of the
 * target, which must be a cDocumentoProductosAdapterItem.
 */
package com.selvorix.pos.components;

import android.view.View;

public class UnpressRunnable implements Runnable {
    public final PressTouchListener touchListener;
    public final View target;

    public UnpressRunnable(final PressTouchListener _touchListener, final View _target) {
        touchListener = _touchListener;
        target = _target;
    }

    public void run() {
        ((cDocumentoProductosAdapterItem)target).setUnpressed();
    }
}
