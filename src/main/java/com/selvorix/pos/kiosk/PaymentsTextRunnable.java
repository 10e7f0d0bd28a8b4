/*
 * Sets the payments label to R.string.SOLO_TARJETA in the current language, then fades it in.
 */
package com.selvorix.pos.kiosk;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;

public class PaymentsTextRunnable implements Runnable {
    public final PaymentsFadeListener listener;
    public PaymentsTextRunnable(final PaymentsFadeListener listener) {
        this.listener = listener;
    }
    @Override
    public void run() {
        // No setting is checked here, because the fade-out only starts when showTextOnlyCreditCard
        // is true.
        listener.textView.setText(cCommon.getLanguageString(R.string.SOLO_TARJETA,listener.fadeOutRunnable.rotationTask.activity.currentLanguage));

        final Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(listener.fadeOutRunnable.rotationTask.activity.fadeDuration);
        fadeInAnimation.setStartOffset(0);
        // Holding full opacity after the fade-in gives the next fade-out its starting state.
        fadeInAnimation.setFillAfter(true);
        listener.textView.startAnimation(fadeInAnimation);
    }
}
