/*
 * Tells whether a label's editor reports the given label class, compared through pBasics.isEquals.
 */
package com.selvorix.base.components;

import com.selvorix.base.common.pBasics;

public final class LabelClassMatcher {
    public static boolean matchesLabelClass(fpEditLabel label, String labelClass) {
        return pBasics.isEquals(label.getEditor().getLabelClass(), labelClass);
    }
}
