/*
 * Works out which price level applies right now from time-slot definitions stored as JSON in the
 * main database. load queries the active slots whose date range covers all of today and passes
 * each row's Data column to loadSlot. loadSlot turns dates and times into compact digit strings
 * and appends the slot to the shared static pricesTimeSlots list. getPricesTimeSlotForNow checks a
 * cached flag from hasActiveSlots and loads the list on first use. findCurrentDetail then walks
 * slots backwards by start date until findMatchingDetail finds a detail for today's weekday and
 * time, and resetPricesTimeSlots drops both caches.
 */
package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.advCursor;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.DataSourceCloser;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.cloud.commons.structs.setup.cPricesTimeSlot;
import com.selvorix.base.common.JsonDeserializer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class cPersistPricesTimeSlot {

    /**
     * In-memory form of one slot: fromDate and toDate are the eight digits from getDBDate plus six
     * time digits, so they compare correctly as plain text. details stays null when the JSON has
     * none.
     */
    public static class PricesTimeSlot {
        public String code;
        public String name;
        public String fromDate;
        public String toDate;
        public ArrayList<PricesTimeSlotDetail> details;

        /**
         * fromTime and toTime are the JSON times with colons removed, so 12:30 becomes 1230, and
         * day runs from 0 for MON to 6 for SUN.
         */
        public static class PricesTimeSlotDetail {
            public String fromTime;
            public String toTime;
            public int day;
            public String priceLevelCode;
            public String priceLevelId;
        }
    }

    /**
     * Shared cache filled by loadSlot; it is null until the first slot is added or after
     * resetPricesTimeSlots, while clear leaves it empty but non-null.
     */
    public static ArrayList<PricesTimeSlot> pricesTimeSlots;

    public static void loadSlot (String data) {
        cPricesTimeSlot lPT = (cPricesTimeSlot) JsonDeserializer.fromJson(data, cPricesTimeSlot.class);
        PricesTimeSlot x = new PricesTimeSlot();
        x.code = lPT.code;
        x.name = lPT.rName;
        // Padding the start with 000000 and the end with 235959 makes the range cover the whole
        // first and last days.
        x.fromDate = getDBDate(lPT.fromDate) + "000000";
        x.toDate = getDBDate(lPT.toDate) + "235959";

        if (lPT.details != null) {
            for (cPricesTimeSlot.cPricesTimeSlotDetail lPTD : lPT.details) {
                PricesTimeSlot.PricesTimeSlotDetail d = new PricesTimeSlot.PricesTimeSlotDetail();
                d.priceLevelId = lPTD.idRate;
                d.fromTime = lPTD.initTime.replace(":","");
                d.toTime = lPTD.endTime.replace(":","");
                // Maps the three-letter day to the same Monday-based index that findMatchingDetail
                // computes from Calendar; any other text leaves day at its default of 0.
                switch (lPTD.day) {
                    case "MON":
                        d.day = 0;
                        break;
                    case "TUE":
                        d.day = 1;
                        break;
                    case "WED":
                        d.day = 2;
                        break;
                    case "THU":
                        d.day = 3;
                        break;
                    case "FRI":
                        d.day = 4;
                        break;
                    case "SAT":
                        d.day = 5;
                        break;
                    case "SUN":
                        d.day = 6;
                        break;
                }
                // The code is looked up before this slot is added to pricesTimeSlots, so only
                // details of slots loaded earlier can supply it from memory.
                d.priceLevelCode = getPriceLevelCode(lPTD.idRate);
                if (x.details == null) x.details = new ArrayList<>();
                x.details.add(d);
            }
        }
        if (pricesTimeSlots == null) pricesTimeSlots = new ArrayList<>();
        pricesTimeSlots.add(x);
    }

    public static void clear() {
        if (pricesTimeSlots != null) pricesTimeSlots.clear();
    }

    /**
     * Replaces the list contents with today's active slots. The query keeps rows that start at or
     * before today's first second and end at or after its last, so a slot must span the whole
     * current day.
     */
    public static void load() {
        clear();
        String fromDate = pBasics.getFieldFromDate(new Date());
        String toDate = pBasics.getFieldFromDate(new Date());
        fromDate = fromDate.substring(0,8) + "000000";
        toDate = toDate.substring(0,8) + "235959";

        fpGenericDataSource mainDataSource = DataSourceFactory.createDataSource(null, "main");

        String Query = "SELECT * from tm_PricesTimeSlot where Estado = 'A' and FechaInicio <= '" + fromDate + "' and FechaFin >= '" + toDate + "'";
        mainDataSource.setQuery(Query);
        mainDataSource.setIsReadOnly(true);
        mainDataSource.activateDataConnection();

        advCursor cursor = mainDataSource.getCursor().getCursor();
        if (cursor.getCount()>0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Each row's Data column carries the full slot as JSON.
                String data = mainDataSource.getCursor().getString("Data");

                loadSlot(data);

                cursor.moveToNext();
            }

        }
        DataSourceCloser.close(cursor, mainDataSource);
    }
    /**
     * Returns null when the input is null or shorter than ten characters; otherwise it drops the
     * dashes from the first ten, so a ten-character dashed date becomes eight digits.
     */
    public static String getDBDate(String Date) {
        if (Date==null) return null;
        if (Date.length()<10) return null;
        return Date.substring(0,10).replace("-","");
    }
    /**
     * Reuses a code already resolved for the same id in loaded details and falls back to a
     * database lookup.
     */
    public static String getPriceLevelCode(String priceLevelId) {
        if (pricesTimeSlots != null) {
            for (PricesTimeSlot x : pricesTimeSlots) {
                if (x.details != null) {
                    for (PricesTimeSlot.PricesTimeSlotDetail d : x.details) {
                        if (pBasics.isEquals(d.priceLevelId, priceLevelId)) return d.priceLevelCode;
                    }
                }
            }
        }
        return loadPriceLevelCode(priceLevelId);
    }
    /**
     * Returns an empty string when tm_Tarifas has no row for the id.
     */
    public static String loadPriceLevelCode(String priceLevelId) {
        String result = "";

        fpGenericDataSource mainDataSource = DataSourceFactory.createDataSource(null, "main");
        advCursor cursor = QueryCursorLoader.loadCursor("SELECT * FROM tm_Tarifas where PriceLevelId ='", priceLevelId, "'", mainDataSource);
        if (cursor.getCount()>0) {
            result = cursor.getString(cursor.getColumnIndex("Codigo"));
        }
        DataSourceCloser.close(cursor, mainDataSource);

        return result;
    }
    /**
     * Uses the same whole-day window as load but only counts rows, returning true when the count
     * is positive.
     */
    public static boolean hasActiveSlots() {
        String fromDate = pBasics.getFieldFromDate(new Date());
        String toDate = pBasics.getFieldFromDate(new Date());
        fromDate = fromDate.substring(0,8) + "000000";
        toDate = toDate.substring(0,8) + "235959";
        boolean result  = false;

        fpGenericDataSource mainDataSource = DataSourceFactory.createDataSource(null, "main");

        String Query = "SELECT count(*) from tm_PricesTimeSlot where Estado = 'A' and FechaInicio <= '" + fromDate + "' and FechaFin >= '" + toDate + "'";
        mainDataSource.setQuery(Query);
        mainDataSource.setIsReadOnly(true);
        mainDataSource.activateDataConnection();

        advCursor cursor = mainDataSource.getCursor().getCursor();
        if (cursor.getCount()>0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int iResult = mainDataSource.getCursor().getInt(0);
                result = iResult>0;
                cursor.moveToNext();
            }

        }
        DataSourceCloser.close(cursor, mainDataSource);

        return result;
    }
    /**
     * Returns null when there are no active slots or no detail matches now. The active flag is
     * cached, so the count query runs only once until resetPricesTimeSlots.
     */
    public static String getPricesTimeSlotForNow() {
        if (isPricesTimeSlotsActive()) {
            if (pricesTimeSlots == null) load();
            PricesTimeSlot.PricesTimeSlotDetail detail = findCurrentDetail();
            if (detail != null) return detail.priceLevelCode;
        }
        return null;
    }
    public static PricesTimeSlot.PricesTimeSlotDetail findMatchingDetail(PricesTimeSlot slot) {
        if (slot.details == null) return null;

        int todayIndex = -1;
        // Calendar numbers the week from Sunday, and this switch converts it to Monday as 0 so it
        // matches the indices set in loadSlot.
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        switch (currentDay) {
            case Calendar.SUNDAY:    todayIndex = 6; break;
            case Calendar.MONDAY:    todayIndex = 0; break;
            case Calendar.TUESDAY:   todayIndex = 1; break;
            case Calendar.WEDNESDAY: todayIndex = 2; break;
            case Calendar.THURSDAY:  todayIndex = 3; break;
            case Calendar.FRIDAY:    todayIndex = 4; break;
            case Calendar.SATURDAY:  todayIndex = 5; break;
        }
        // Characters 8 to 12 of the fourteen-digit timestamp are hours and minutes, so 14:05 gives
        // 1405, which compares numerically with the stored times.
        int currentTime = Integer.parseInt(pBasics.getFieldFromDate(new Date()).substring(8, 12));

        for (PricesTimeSlot.PricesTimeSlotDetail d : slot.details) {

            int initTime = Integer.parseInt(d.fromTime);
            int endTime = Integer.parseInt(d.toTime);

            // detail applies to today and the current time lies within its range
            if (todayIndex == d.day) {
                // Both ends are inclusive: for a 1200 to 1500 detail, both 1200 and 1500 match.
                // The first matching detail in list order wins.
                if (initTime <= currentTime && endTime >= currentTime) {
                    return d;
                }
            }
        }
        return null;
    }
    /**
     * Picks the slot with the latest start among those starting strictly before currentDate. Plain
     * string comparison works because all values are equal-width digit strings. On equal starts
     * the first in list order is kept, and the method returns null when no slot qualifies.
     */
    public static PricesTimeSlot findPreviousSlot(String currentDate) {
        PricesTimeSlot lastSlot = null;

        for (PricesTimeSlot slot : pricesTimeSlots) {

            if (slot.fromDate.compareTo(currentDate) < 0) {
                if (lastSlot == null || lastSlot.fromDate.compareTo(slot.fromDate) < 0)
                    lastSlot = slot;
            }
        }

        return lastSlot;

    }
    /**
     * Three-state cache: null means hasActiveSlots has not been asked yet.
     */
    public static Boolean pricesTimeSlotsActive = null;
    public static boolean isPricesTimeSlotsActive() {
        if (pricesTimeSlotsActive == null) {
            pricesTimeSlotsActive = hasActiveSlots();
        }
        return pricesTimeSlotsActive;
    }
    /**
     * Starts from the latest slot that has already begun and steps to ever earlier starts until
     * one has a detail for the current weekday and time. Each step requires a strictly earlier
     * start, so the loop always ends.
     */
    public static PricesTimeSlot.PricesTimeSlotDetail findCurrentDetail() {

        PricesTimeSlot currentSlot = findPreviousSlot(pBasics.getFieldFromDate(new Date()));
        while (currentSlot != null) {
            PricesTimeSlot.PricesTimeSlotDetail detail = findMatchingDetail(currentSlot);
            if (detail != null)
                return detail;
            else
                currentSlot = findPreviousSlot(currentSlot.fromDate);
        }

        return null;
    }
    /**
     * Forces both the active check and the slot list to be rebuilt on the next
     * getPricesTimeSlotForNow call.
     */
    public static void resetPricesTimeSlots () {
        pricesTimeSlotsActive = null;
        pricesTimeSlots = null;
    }

}
