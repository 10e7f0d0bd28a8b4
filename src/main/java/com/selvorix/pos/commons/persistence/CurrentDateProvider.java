package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.pBasics;

import java.util.Date;

/**
 * Provides the current date formatted by pBasics.getStrDateFromDate(date).
 */
public final class CurrentDateProvider {

    /**
     * Formatting depends entirely on pBasics.getStrDateFromDate, and each call reads the clock
     * anew.
     */
    public static String getCurrentDate() {
        return pBasics.getStrDateFromDate(new Date());
    }
}
