/*
 * Adapts an ImageLoadListener to an IPerformImageLoadingCallback: each result is wrapped in a
 * CircleImageCallbackRunnable and posted to the main looper, so the callback runs on the main
 * thread with the stored url.
 */
package com.selvorix.base.components;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

public class CircleImageCallback implements com.selvorix.base.components.fpWebImage.ImageLoadListener {
    public final fpWebImage.IPerformImageLoadingCallback callback;
    public final String url;

    public CircleImageCallback(fpWebImage.IPerformImageLoadingCallback callback, String url) {
        this.callback = callback;
        this.url = url;
    }

    @Override
    public void onResult(boolean success, Bitmap bitmap, Drawable drawable) {
        new Handler(Looper.getMainLooper()).post(new CircleImageCallbackRunnable(this, success, bitmap, drawable));
    }
}
