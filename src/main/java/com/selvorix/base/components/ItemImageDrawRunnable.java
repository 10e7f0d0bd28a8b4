/*
 * Runs an item's drawImage with its view's current size; it is posted to the view, and any
 * exception from the load is swallowed.
 */
package com.selvorix.base.components;

public class ItemImageDrawRunnable implements Runnable {
    public final ItemImagePreDrawListener listener;

    public ItemImageDrawRunnable(final ItemImagePreDrawListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            listener.item.drawImage(listener.view.getWidth(), listener.view.getHeight(), listener.view);
        } catch (Exception ignored) {
        }
    }
}
