/*
 * Applies button styling to an editor in one chained call: the common style flag, the image-only
 * mode and the drawable resource.
 */
package com.selvorix.pos.assist;

import com.selvorix.base.persistence.fpEditor;

public final class EditorButtonStyler {

    public static void styleEditorButton(fpEditor editor, Boolean applyCommonStyle,
                                         boolean onlyImage, int drawableResource) {
        editor.setbW(applyCommonStyle)
              .setButtonOnlyImage(onlyImage)
              .setButtonDrawableResource(drawableResource);
    }

}
