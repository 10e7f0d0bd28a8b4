package com.selvorix.pos.components.keyboards;

import android.graphics.drawable.Drawable;

import com.selvorix.base.components.fpKeyboardPanel;
import com.selvorix.pos.cCommon;

/**
 * Labels the key just added with the language text of textKey and returns the image of the next
 * key, so a row of keys reads as one chain of addKey calls.
 */
public final class KeyLabeler {

    private KeyLabeler() {
    }

    /**
     * The label goes on key, which must already be added. The returned image is for the next
     * addKey call, not for key.
     */
    public static Drawable labelAndGetIcon(String textKey, fpKeyboardPanel.KeyDefinition key, int nextDrawableId) {
        key.setReadableText(cCommon.getLanguageString(textKey));
        return cCommon.getDrawable(nextDrawableId);
    }
}
