/*
 * Delivers one ViewImageCallback result on the main thread by calling the owner's callback with
 * success, the owner's url, bitmap and drawable; a null callback makes the run a no-op.
 */
package com.selvorix.base.components;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class ViewImageCallbackRunnable implements Runnable {
    public final ViewImageCallback owner;
    public final boolean success;
    public final Bitmap bitmap;
    public final Drawable drawable;

    public ViewImageCallbackRunnable(ViewImageCallback owner, boolean success, Bitmap bitmap, Drawable drawable) {
        this.owner = owner;
        this.success = success;
        this.bitmap = bitmap;
        this.drawable = drawable;
    }

    @Override
    public void run() {
        if (owner.callback != null)
            owner.callback.onComplete(success, owner.url, bitmap, drawable);
    }
}
