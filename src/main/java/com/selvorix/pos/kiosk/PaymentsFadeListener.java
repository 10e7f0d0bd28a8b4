/*
 * Listens for the end of the payments label fade-out and then posts PaymentsTextRunnable. The new
 * text is set only after the old one has fully faded.
 */
package com.selvorix.pos.kiosk;

import android.os.Handler;
import android.os.Looper;
import android.view.animation.Animation;
import android.widget.TextView;

public class PaymentsFadeListener implements Animation.AnimationListener {
    public final FadeOutTextRunnable fadeOutRunnable;
    /**
     * The payments label that the follow-up runnable sets new text on and fades back in.
     */
    public final TextView textView;

    public PaymentsFadeListener(final FadeOutTextRunnable fadeOutRunnable, final TextView textView) {
        this.fadeOutRunnable = fadeOutRunnable;
        this.textView = textView;
    }

    @Override public void onAnimationStart(final Animation animation) { /* unused */ }
    @Override public void onAnimationRepeat(final Animation animation) { /* unused */ }
    @Override public void onAnimationEnd(final Animation animation) {
        new Handler(Looper.getMainLooper()).post(new PaymentsTextRunnable(this));
    }
}
