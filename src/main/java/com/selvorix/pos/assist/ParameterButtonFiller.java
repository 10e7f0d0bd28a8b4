/*
 * Fills a yes/no parameter button: both labels are looked up as localized strings from resource
 * ids, while both values are stored as given.
 */
package com.selvorix.pos.assist;

import com.selvorix.base.common.pCommonClases;
import com.selvorix.pos.cCommon;

// Fills the labels and values of a yes/no parameter button
public final class ParameterButtonFiller {

    /**
     * The parameters alternate: the no label comes first, then the button, the yes label, the yes
     * value and the no value.
     */
    public static void fillParameterButton(int labelNoResId, pCommonClases.ParameterButton button, int labelYesResId,
                                            String valueYes, String valueNo) {
        button.setLabelNo(cCommon.getLanguageString(labelNoResId));
        button.setLabelYes(cCommon.getLanguageString(labelYesResId));
        button.setValueYes(valueYes);
        button.setValueNo(valueNo);
    }

}
