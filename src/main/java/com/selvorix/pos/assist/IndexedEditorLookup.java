/*
 * Finds an editor by a name made of a prefix and an index; for example, prefix "Btn_" and 3 give
 * "Btn_3".
 */
package com.selvorix.pos.assist;

import com.selvorix.base.data.fpGenericDataView;
import com.selvorix.base.persistence.fpEditor;

// Returns the fpEditor found by "prefix+index"
public final class IndexedEditorLookup {

    public static fpEditor findIndexedEditor(String prefix, int index, fpGenericDataView dataView) {
        return dataView.EditorCollectionFindByName(prefix + index);
    }

}
