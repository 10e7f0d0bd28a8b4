/*
 * Reads the named column of the cursor's current row as one string, turns it into a list with
 * pBasics.StringToArrayList, and returns a raw iterator over that list.
 */
package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.advCursor;
import com.selvorix.base.common.pBasics;

import java.util.Iterator;

public final class CursorListIterators {
    public static Iterator iterateColumnList(advCursor adv, String columnName) {
        return pBasics.StringToArrayList(adv.getString(adv.getColumnIndex(columnName))).iterator();
    }
}
