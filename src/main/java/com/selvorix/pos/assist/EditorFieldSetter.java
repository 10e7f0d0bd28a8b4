/*
 * Binds three field references to an editor, the ones used for its image, its order and its
 * selected state, in that order.
 */
package com.selvorix.pos.assist;

import com.selvorix.base.persistence.fpEditor;
import com.selvorix.base.persistence.fpField;

// Assigns the image, order and selected field references
public final class EditorFieldSetter {

    public static void setEditorFields(fpEditor editor, fpField imageField, fpField orderField, fpField selectedField) {
        editor.setFieldImage(imageField);
        editor.setFieldOrder(orderField);
        editor.setFieldSelected(selectedField);
    }

}
