/*
 * Posted by LongPressThread after one second of holding; clears the item's pressed look, then
 * calls the adapter's long-click listener.
 */
package com.selvorix.pos.components;

public class LongPressRunnable implements Runnable {
    public final LongPressThread thread;

    public LongPressRunnable(final LongPressThread _thread) {
        thread = _thread;
    }

    public void run() {
        ((cDocumentoProductosAdapterItem)thread.target).setUnpressed();
        thread.touchListener.adapter.longClickListener.onLongClick(thread.target);
    }
}
