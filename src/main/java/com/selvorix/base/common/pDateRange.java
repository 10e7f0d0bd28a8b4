package com.selvorix.base.common;

import java.util.Calendar;
import java.util.Date;

/**
 * Sets a preset span that ends at 23:59:59 today and clears AllDates. Each method returns the same
 * mutable object, so calls can be chained.
 */
public class pDateRange {
    public Date FromDate;
    public Date ToDate;
    public boolean AllDates;

    public pDateRange last30Days() {
        Calendar finicio = Calendar.getInstance();
        Calendar ffinal = Calendar.getInstance();

        Date vDate = new Date();
        ffinal.setTime(vDate);
        ffinal.set(Calendar.HOUR_OF_DAY, 23);
        ffinal.set(Calendar.MINUTE,59);
        ffinal.set(Calendar.SECOND,59);

        finicio.setTime(new Date());
        finicio.add(Calendar.MONTH,-1);
        // One month back plus one day: on the 15th, FromDate becomes the 16th of the previous
        // month.
        finicio.add(Calendar.DAY_OF_MONTH,1);

        finicio.set(Calendar.HOUR_OF_DAY,0);
        finicio.set(Calendar.MINUTE,0);
        // Milliseconds are never reset, so both bounds keep the current time's milliseconds.
        finicio.set(Calendar.SECOND,0);

        this.AllDates = false;
        this.FromDate = finicio.getTime();
        this.ToDate = ffinal.getTime();
        return this;
    }

    public pDateRange last365Days() {
        Calendar finicio = Calendar.getInstance();
        Calendar ffinal = Calendar.getInstance();

        Date vDate = new Date();
        ffinal.setTime(vDate);
        ffinal.set(Calendar.HOUR_OF_DAY, 23);
        ffinal.set(Calendar.MINUTE,59);
        ffinal.set(Calendar.SECOND,59);

        finicio.setTime(new Date());
        // Going back exactly 365 days means the range covers 366 calendar dates, today included.
        // When a 29 February lies between, FromDate falls one date after today's date a year
        // earlier.
        finicio.add(Calendar.DAY_OF_YEAR,-365);
        finicio.set(Calendar.HOUR_OF_DAY,0);
        finicio.set(Calendar.MINUTE,0);
        finicio.set(Calendar.SECOND,0);

        this.AllDates = false;
        this.FromDate = finicio.getTime();
        this.ToDate = ffinal.getTime();
        return this;
    }
}
