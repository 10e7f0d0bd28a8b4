package com.selvorix.pos.assist;

import com.selvorix.base.components.fpEditBaseControl;

// Checks whether the control's editor name contains the given text
public final class EditorNameMatcher {

    /**
     * Plain substring match, so "Grv" matches both "Grv_" and "Grv_2".
     */
    public static boolean editorNameContains(fpEditBaseControl errorComponent, String substring) {
        return errorComponent.getEditor().getEditorName().contains(substring);
    }

}
