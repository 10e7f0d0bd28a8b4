package com.selvorix.pos.assist;

import com.selvorix.base.data.fpGenericDataView;

// Sets the label class of the editor named prefix+index
public final class EditorLabelClassSetter {

    /**
     * Name built as prefix plus index, for example "Lbl_" with 0 gives "Lbl_0".
     */
    public static void setIndexedLabelClass(String prefix, int index, fpGenericDataView dataView, String labelClass) {
        dataView.EditorCollectionFindByName(prefix + index).setLabelClass(labelClass);
    }

}
