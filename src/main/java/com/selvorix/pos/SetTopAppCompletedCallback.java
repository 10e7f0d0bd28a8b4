/*
 * Handles completed by calling cCommon.onSetTopAppCompleted, with no other work.
 */
package com.selvorix.pos;

public final class SetTopAppCompletedCallback implements ISetTopAppCallback {
    public SetTopAppCompletedCallback() {}

    @Override
    public final void completed() {
        cCommon.onSetTopAppCompleted();
    }
}
