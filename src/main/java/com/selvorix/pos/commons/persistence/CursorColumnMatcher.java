/*
 * Reads the string in the named column of the cursor's current row and compares it with target
 * using pBasics.isEquals.
 */
package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.advCursor;
import com.selvorix.base.common.pBasics;

public final class CursorColumnMatcher {
    public static boolean columnEquals(advCursor adv, String columnName, String target) {
        return pBasics.isEquals(adv.getString(adv.getColumnIndex(columnName)), target);
    }
}
