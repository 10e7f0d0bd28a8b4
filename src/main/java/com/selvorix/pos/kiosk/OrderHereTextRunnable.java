/*
 * Second half of the order-here swap. It picks the label text for the activity's current language
 * from the visibility setting and kiosk mode. It then fades the label in over the same
 * fadeDuration as the fade-out.
 */
package com.selvorix.pos.kiosk;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cPersistKiosk;
import com.selvorix.pos.commons.persistence.cTranslations;

public class OrderHereTextRunnable implements Runnable {
    public final OrderHereFadeListener listener;
    public OrderHereTextRunnable(final OrderHereFadeListener listener) {
        this.listener = listener;
    }
    @Override
    public void run() {
        switch (cPersistKiosk.getMainTextVisibility()) {
            case Visible_Customized:
                // The ISO code in currentLanguage is mapped through cTranslations before the
                // customized text is looked up; a missing entry becomes an empty string.
                String mainText = cPersistKiosk.getMainTextForLanguage(cTranslations.GetLanguageFromIso(listener.fadeOutRunnable.rotationTask.activity.currentLanguage));
                if (mainText == null) mainText = "";
                // Stored text marks line breaks with a backslash followed by n; these become real
                // newlines, so "Order\nhere" shows on two lines.
                mainText = mainText.replace("\\n", "\n");
                listener.textView.setText(mainText);
                break;
            case Visible_Standard:
                // Kiosk and Table both use R.string.PIDA_AQUI, while DigitalMenu uses
                // R.string.CONSULTE_AQUI.
                switch (cPersistKiosk.getKioskMode()) {
                    case Kiosk:
                    case Table:
                        listener.textView.setText(cCommon.getLanguageString(R.string.PIDA_AQUI, listener.fadeOutRunnable.rotationTask.activity.currentLanguage));
                        break;
                    case DigitalMenu:
                        listener.textView.setText(cCommon.getLanguageString(R.string.CONSULTE_AQUI, listener.fadeOutRunnable.rotationTask.activity.currentLanguage));
                        break;
                }
                break;
        }

        // This runs whichever case matched; a visibility or mode not listed above keeps the
        // existing text but still fades it in.
        final Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(listener.fadeOutRunnable.rotationTask.activity.fadeDuration);
        fadeInAnimation.setStartOffset(0);
        fadeInAnimation.setFillAfter(true);
        listener.textView.startAnimation(fadeInAnimation);
    }
}
