/*
 * Gives callers one static call returning a new pDateRange after last30Days.
 */
package com.selvorix.pos.helpers;

import com.selvorix.base.common.pDateRange;

public final class Last30DaysHelper {

    public static pDateRange getLast30DaysRange() {
        return new pDateRange().last30Days();
    }
}
