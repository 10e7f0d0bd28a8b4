/*
 * Fills a parameter button's no, yes and text labels with language strings found by resource id,
 * and sets its key value.
 */
package com.selvorix.pos.assist;

import com.selvorix.base.common.pCommonClases;
import com.selvorix.pos.cCommon;

public final class ButtonLabels {

    public static void setButtonLabels(int noResId, pCommonClases.ParameterButton button, int yesResId,
                                       int textResId, String value) {
        button.setLabelNo(cCommon.getLanguageString(noResId));
        button.setLabelYes(cCommon.getLanguageString(yesResId));
        button.setLabelText(cCommon.getLanguageString(textResId));
        // The value is stored as the button's key as given, without any language lookup.
        button.setClave(value);
    }
}
