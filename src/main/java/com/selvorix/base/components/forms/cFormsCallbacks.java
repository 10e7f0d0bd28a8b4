/*
 * A static hook that supplies a style resource id; it is null until some code assigns it.
 */
package com.selvorix.base.components.forms;

import androidx.annotation.StyleRes;

public class cFormsCallbacks {
    public static iCardUnboundStyle mCardUnboundStyle;

    public interface iCardUnboundStyle {
        @StyleRes int getStyle();
    }
}
