/*
 * Formats the current moment as a time string through pBasics.getStringFromTime.
 */
package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.pBasics;

import java.util.Date;

public final class TimeStringHelper {
    public static String currentTimeString() {
        return pBasics.getStringFromTime(new Date());
    }
}
