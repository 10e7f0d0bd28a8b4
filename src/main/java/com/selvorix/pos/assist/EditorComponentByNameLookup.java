package com.selvorix.pos.assist;

import com.selvorix.base.data.fpGenericDataView;

// Returns the component reference of the editor named prefix+name
public final class EditorComponentByNameLookup {

    /**
     * The editor name is prefix plus name, for example "Grv_" + "X" gives "Grv_X".
     */
    public static Object findComponentByName(String prefix, String name, fpGenericDataView dataView) {
        return dataView.EditorCollectionFindByName(prefix + name).getComponentReference();
    }

}
