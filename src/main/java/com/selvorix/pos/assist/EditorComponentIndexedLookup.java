package com.selvorix.pos.assist;

import com.selvorix.base.data.fpGenericDataView;

// Returns the component reference of the editor named prefix+index
public final class EditorComponentIndexedLookup {

    /**
     * Name built as prefix plus index, for example "Grv_" with 1 gives "Grv_1".
     */
    public static Object findIndexedComponent(String prefix, int index, fpGenericDataView dataView) {
        return dataView.EditorCollectionFindByName(prefix + index).getComponentReference();
    }

}
