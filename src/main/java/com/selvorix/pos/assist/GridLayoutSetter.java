/*
 * Sets an editor's low column count and its vertical and horizontal grid separator sizes in dp,
 * passing the boxed values through as given.
 */
package com.selvorix.pos.assist;

import com.selvorix.base.persistence.fpEditor;

// Sets grid col count and separators
public final class GridLayoutSetter {

    public static void setGridSeparators(fpEditor editor, int colsLow, Integer vertCol, Integer horizCol) {
        editor.setGridColsLow(colsLow);
        editor.setGridVerticalSeparatorDp(vertCol);
        editor.setGridHorizontalSeparatorDp(horizCol);
    }

}
