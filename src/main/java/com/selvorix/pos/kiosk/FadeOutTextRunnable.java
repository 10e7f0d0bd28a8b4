/*
 * Runs on the main thread and starts the fade-out half of a label text swap. Each of two kiosk
 * labels is faded from full to zero opacity, but only when its setting allows. A listener then
 * hands off to a runnable that sets the new text and fades the label back in.
 */
package com.selvorix.pos.kiosk;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.selvorix.pos.R;
import com.selvorix.pos.commons.persistence.cPersistKiosk;

public class FadeOutTextRunnable implements Runnable {
    public final LanguageRotateTask rotationTask;

    public FadeOutTextRunnable(final LanguageRotateTask rotationTask) {
        this.rotationTask = rotationTask;
    }

    @Override
    public void run() {
        // With Hidden visibility the order-here label is skipped this round, so it is neither
        // faded nor given new text.
        if (cPersistKiosk.getMainTextVisibility() != cPersistKiosk.MainTextVisibility.Hidden) {
            final TextView tv = rotationTask.activity.findViewById(R.id.kiosk_text_orderhere);
            final Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);

            fadeOutAnimation.setDuration(rotationTask.activity.fadeDuration);
            fadeOutAnimation.setStartOffset(0);
            // Keeping the end state leaves the label transparent until the posted fade-in starts,
            // so the old text does not flash back to full opacity.
            fadeOutAnimation.setFillAfter(true);
            fadeOutAnimation.setAnimationListener(new OrderHereFadeListener(this, tv));
            tv.startAnimation(fadeOutAnimation);
        }
        // This block does not depend on the one above, so both labels can fade in the same pass.
        if (cPersistKiosk.showTextOnlyCreditCard()) {
            final TextView tv = rotationTask.activity.findViewById(R.id.kiosk_text_paymentsaccepted);
            final Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);

            fadeOutAnimation.setDuration(rotationTask.activity.fadeDuration);
            fadeOutAnimation.setStartOffset(0);
            fadeOutAnimation.setFillAfter(true);
            fadeOutAnimation.setAnimationListener(new PaymentsFadeListener(this, tv));
            tv.startAnimation(fadeOutAnimation);
        }
    }
}
