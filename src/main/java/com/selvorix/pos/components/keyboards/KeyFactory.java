package com.selvorix.pos.components.keyboards;

import com.selvorix.base.components.fpKeyboardPanel;
import com.selvorix.base.components.fpKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum;
import com.selvorix.pos.cCommon;

/**
 * Adds a key whose image is a drawable resource to a keyboard region.
 */
public final class KeyFactory {

    private KeyFactory() {
    }

    /**
     * region.addKey creates the key and returns its definition. The only work done here is loading
     * the image from drawableId.
     */
    public static fpKeyboardPanel.KeyDefinition createKey(int drawableId, fpKeyboardPanel.KeyRegion region, String code, String text, gsKeyboardPanelKeyButtonKindEnum kind) {
        return region.addKey(code, text, cCommon.getDrawable(drawableId), kind);
    }
}
