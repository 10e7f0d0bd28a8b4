/*
 * Converts between Date values and text. The formats are compact digit fields (yyyyMMdd and
 * yyyyMMddHHmmss), RFC 3339 timestamps and locale-formatted display strings, and the functions
 * also do calendar arithmetic and minute differences. Every function is a stateless static on the
 * companion object, and each call builds its own SimpleDateFormat or DateFormat, so no formatter
 * is shared between calls. GetFieldFromDate, GetDateFieldFromDate and GetDateFromField write and
 * read the same digit fields. A few functions read CommonVariables for the Android context or the
 * logging flag, so the context must be set before they run.
 */
package com.selvorix.components.core

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class DateTimeFunctions {
    companion object {

        /**
         * Shifts the date back seven days with Calendar.add in the default time zone and returns
         * it as yyyyMMdd. For example, 2024-03-05 becomes "20240227", and Calendar carries the
         * change across the month boundary.
         */
        @JvmStatic
        fun Get7DaysAgoDate(date: Date): String {
            var result = ""
            val aCalendar: Calendar = Calendar.getInstance()
            aCalendar.time = date
            aCalendar.add(Calendar.DAY_OF_MONTH, -7)
            val dDate: Date = aCalendar.time
            if (dDate != null) {
                val sdf = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH)
                result = java.lang.String.valueOf(sdf.format(dDate).toString())
            }
            return result
        }

        /**
         * Returns the date and time in the default locale, with a medium date and a short time
         * that leaves out seconds. Null gives an empty string.
         */
        @JvmStatic
        fun GetCultureMinimumTextFromDateTime(pValue: Date?): String {
            if (pValue != null) {
                return DateFormat.getDateTimeInstance(
                    DateFormat.MEDIUM,
                    DateFormat.SHORT,
                    Locale.getDefault()
                ).format(pValue)
            } else
                return ""
        }

        /**
         * Turns a count of minutes into HH:mm clock text. The number is parsed as the "mm" field
         * of a lenient SimpleDateFormat, so surplus minutes roll into hours: 90 gives "01:30".
         * Because only the time of day is formatted, 1500 wraps past midnight to "01:00".
         * Unparsable text gives "-:--".
         */
        @JvmStatic
        fun GetCultureMinimumTextFromMinutes(pValue: Long): String {
            var aux = SimpleDateFormat("mm", Locale.ENGLISH)
            try {
                val date = aux.parse(pValue.toString())
                aux = SimpleDateFormat("HH:mm", Locale.ENGLISH)
                return aux.format(date)
            } catch (e: ParseException) {
                // The stack trace is printed only when extended logging is on; otherwise the
                // failure is silent.
                if (CommonVariables.isExtendedLog) {
                    e.printStackTrace()
                }
            }

            return "-:--"
        }

        /**
         * Puts the weekday name, formatted with "EEEE" in the default locale, before the medium
         * date. An English locale gives text such as "Friday, Mar 15, 2024".
         */
        @JvmStatic
        fun GetCultureTextFromDate(date: Date): String {
            val sdf = SimpleDateFormat("EEEE")
            val dateOfWeek = sdf.format(date)
            return dateOfWeek + ", " + DateFormat.getDateInstance(
                DateFormat.MEDIUM,
                Locale.getDefault()
            ).format(date)
        }

        /**
         * Uses the full date style and the medium time style of the default locale; null gives an
         * empty string.
         */
        @JvmStatic
        fun GetCultureTextFromDateTime(pValue: Date?): String {
            if (pValue != null) {
                return DateFormat.getDateTimeInstance(
                    DateFormat.FULL,
                    DateFormat.MEDIUM,
                    Locale.getDefault()
                ).format(pValue)
            } else
                return ""
        }

        @JvmStatic
        fun GetCultureTextFromTime(date: Date): String {
            return DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault()).format(date)
        }

        /**
         * Uses the medium style for both date and time in the default locale, so seconds are kept;
         * null gives an empty string.
         */
        @JvmStatic
        fun GetCultureTextMediumFromDateTime(pValue: Date?): String {
            if (pValue != null) {
                return DateFormat.getDateTimeInstance(
                    DateFormat.MEDIUM,
                    DateFormat.MEDIUM,
                    Locale.getDefault()
                ).format(pValue)
            } else
                return ""
        }

        /**
         * Keeps only the calendar day as yyyyMMdd in the default time zone; null gives an empty
         * string. GetDateFromField reads this output back as midnight of that day.
         */
        @JvmStatic
        fun GetDateFieldFromDate(pValue: Date?): String {
            var result: String = ""
            if (pValue != null) {
                val formatter = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH)
                result = java.lang.String.valueOf(formatter.format(pValue).toString())
            }
            return result
        }

        /**
         * Reads a digit field. A shorter field is padded on the right with zeros to 14 characters,
         * so "20240315" becomes "20240315000000", which is midnight on 15 March in the default
         * time zone. A field that CommonFunctions.isNotNullAndEmpty rejects gives null.
         */
        @JvmStatic
        fun GetDateFromField(field: String): Date? {
            var value: String
            if (CommonFunctions.isNotNullAndEmpty(field)) {
                value = field
                while (value.length < 14) value += "0"
                val formatter = SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH)
                var dDate: Date
                // Preset to the current moment, so the catch block can leave it as the result.
                dDate = Date()
                try {
                    dDate = formatter.parse(value) as Date
                } catch (e: ParseException) {
                    // Unparsable fields fall back to the current date.
                }

                return dDate
            } else
                return null
        }

        /**
         * Divides the milliseconds between the dates by 60000 with integer division, which
         * truncates toward zero: 90,500 ms gives 1 and -90,500 ms gives -1. The result is negative
         * when datefin is before dateorg.
         */
        @JvmStatic
        fun GetDiffInMinutes(dateorg: Date, datefin: Date): Long {
            val horaOrigen = dateorg.time
            val horaDestino = datefin.time
            val diferenciaMilisegundos = horaDestino - horaOrigen
            return (diferenciaMilisegundos / 60000)
        }

        /**
         * Moves the date by whole days, backward for negative values, in the default time zone.
         * Calendar.add carries into months and years, so 31 January plus 1 day is 1 February.
         */
        @JvmStatic
        fun GetDisplacedDateByDays(date: Date, pDays: Int): Date {
            val cal = Calendar.getInstance()
            cal.time = date
            cal.add(Calendar.DAY_OF_MONTH, pDays)

            return cal.time
        }

        /**
         * Works like the day version but in hours, so 23:00 plus 2 hours is 01:00 on the next day.
         */
        @JvmStatic
        fun GetDisplacedDateByHours(date: Date, pHours: Int): Date {
            val cal = Calendar.getInstance()
            cal.time = date
            cal.add(Calendar.HOUR_OF_DAY, pHours)

            return cal.time
        }

        /**
         * Calendar.add on MONTH keeps the day of month where it exists and clamps it otherwise, so
         * 31 January plus 1 month is the last day of February.
         */
        @JvmStatic
        fun GetDisplacedDateByMonths(date: Date, pMonths: Int): Date {
            val cal = Calendar.getInstance()
            cal.time = date
            cal.add(Calendar.MONTH, pMonths)

            return cal.time
        }

        /**
         * The same clamping applies to years, so 29 February plus 1 year is 28 February.
         */
        @JvmStatic
        fun GetDisplacedDateByYears(date: Date, pYears: Int): Date {
            val cal = Calendar.getInstance()
            cal.time = date
            cal.add(Calendar.YEAR, pYears)

            return cal.time
        }

        /**
         * Writes yyyyMMddHHmmss in the default time zone, to the second. Milliseconds are dropped,
         * so a round trip through GetDateFromField loses them.
         */
        @JvmStatic
        fun GetFieldFromDate(pValue: Date?): String {
            var result: String = ""
            if (pValue != null) {
                val formatter = SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH)
                result = java.lang.String.valueOf(formatter.format(pValue).toString())
            }
            return result
        }

        /**
         * Returns the short date style of the default locale, such as "3/15/24" for US English.
         */
        @JvmStatic
        fun GetMinCultureTextFromDate(date: Date): String {
            val sdf = SimpleDateFormat("EEEE")
            val dateOfWeek = sdf.format(date)
            return DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(date)
        }

        /**
         * Gives the same truncated minute difference as GetDiffInMinutes, through TimeUnit, with
         * the earlier date first; 150,000 ms gives 2.
         */
        @JvmStatic
        fun GetMinutesBetweenDates(from: Date, to: Date): Long {
            return TimeUnit.MILLISECONDS.toMinutes(to.getTime() - from.getTime());
        }

        /**
         * Moves back 364 days, which is exactly 52 weeks, so the weekday stays the same, and
         * returns yyyyMMdd.
         */
        @JvmStatic
        fun GetOneYearAgoDate(date: Date): String {
            var result = ""
            val aCalendar: Calendar = Calendar.getInstance()
            aCalendar.time = date
            aCalendar.add(Calendar.DAY_OF_MONTH, -364)
            val dDate: Date = aCalendar.time
            if (dDate != null) {
                val sdf = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH)
                result = java.lang.String.valueOf(sdf.format(dDate).toString())
            }
            return result
        }

        /**
         * Moves back one day and returns yyyyMMdd; 1 March 2024 gives "20240229".
         */
        @JvmStatic
        fun GetYesterdayDate(date: Date): String {
            var result = ""
            val aCalendar: Calendar = Calendar.getInstance()
            aCalendar.time = date
            aCalendar.add(Calendar.DAY_OF_MONTH, -1)
            val dDate: Date = aCalendar.time
            if (dDate != null) {
                val sdf = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH)
                result = java.lang.String.valueOf(sdf.format(dDate).toString())
            }
            return result
        }

        /**
         * Takes the locale from the configuration of CommonVariables.mainContext. The !! throws
         * NullPointerException when that context is unset, and the two Culture functions that call
         * this are affected the same way.
         */
        fun getContextLocale(): Locale {
            return CommonVariables.mainContext!!.resources.configuration.locale
        }

        /**
         * Text ending in Z is read as UTC. Otherwise the trailing numeric offset is split off, its
         * colon removed, and the text parsed with the Z pattern letter. Each branch tries the
         * whole-seconds form first and the fractional form only after that fails; a second failure
         * gives null.
         */
        @JvmStatic
        fun getDateFromRFC3339(dateString: String): Date? {
            if (dateString.endsWith("Z")) {
                try {
                    val s = SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm:ss'Z'",
                        Locale.getDefault()
                    ) // Parsing date without milliseconds.
                    // Without this, the literal 'Z' would leave the fields to be read in the
                    // default zone instead of UTC.
                    s.timeZone = TimeZone.getTimeZone("UTC")
                    return s.parse(dateString)
                } catch (e: ParseException) {
                    val s = SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'",
                        Locale.getDefault()
                    ) // Parsing date with fractional seconds.
                    s.timeZone = TimeZone.getTimeZone("UTC")
                    s.isLenient = true
                    return try {
                        // The S letter counts milliseconds, so ".123456" would be read as 123456
                        // ms, about two extra minutes. Keeping only the first three digits makes
                        // ".123456Z" parse as 123 ms.
                        s.parse(dateString.replace(Regex("(\\.\\d{3})\\d+"), "\$1"))
                    } catch (e: Exception) {
                        if (CommonVariables.isExtendedLog) {
                            e.printStackTrace()
                        }
                        null
                    }
                }
            } else {
                var dateStr = ""
                var zone = ""
                // With no plus sign, the last minus is taken as the start of the offset. The
                // date's own hyphens come before it, so "2024-03-15T10:00:00-05:00" splits into
                // "2024-03-15T10:00:00" and "-05:00".
                if(dateString.lastIndexOf('+') == -1) {
                    dateStr = dateString.substring(0,dateString.lastIndexOf('-'))
                    zone = dateString.substring(dateString.lastIndexOf('-'))
                } else {
                    dateStr = dateString.substring(0,dateString.lastIndexOf('+'))
                    zone = dateString.substring(dateString.lastIndexOf('+'))
                }

                // The offset loses its colon so that the 'Z' pattern can parse it.
                val zoneH = zone.substring(0,zone.indexOf(':'))
                // "-05:00" yields zoneH "-05" and zoneM "00". The offset needs a colon: without
                // one, indexOf returns -1 and substring throws outside the try blocks.
                val zoneM = zone.substring(zone.indexOf(':')+1)

                // This gives "2024-03-15T10:00:00-0500", which the first pattern parses as 15:00
                // UTC.
                val dateTimeStr = "$dateStr$zoneH$zoneM"

                val s = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
                return try {
                    s.parse(dateTimeStr)
                } catch (e: ParseException) {
                    try {
                        val s = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ", Locale.getDefault())
                        s.isLenient = true
                        // The fraction is cut to three digits here for the same millisecond reason
                        // as in the UTC branch.
                        return s.parse(dateTimeStr.replace(Regex("(\\.\\d{3})\\d+"), "\$1"))
                    } catch (e: Exception) {
                        if (CommonVariables.isExtendedLog) {
                            e.printStackTrace()
                        }
                        null
                    }
                }
            }
        }

        /**
         * Formats the date in the default time zone and appends that zone's offset, using English
         * locale text.
         */
        @JvmStatic
        fun getRFC3339FromDateTime(date: Date): String {
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.ENGLISH)
            return java.lang.String.valueOf(sdf.format(date).toString())
        }

        /**
         * Produces the same yyyyMMdd text as GetDateFieldFromDate, typed as a nullable String, and
         * returns "" for null.
         */
        @JvmStatic
        fun getStrDateFromDate(pValue: Date?): String? {
            var result: String? = ""
            if (pValue != null) {
                val formatter = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH)
                result = java.lang.String.valueOf(formatter.format(pValue).toString())
            }

            return result
        }

        /**
         * Uses the short date style of the locale from getContextLocale instead of the JVM
         * default, so it follows the app context's configuration; null gives "".
         */
        @JvmStatic
        fun getStringFromDateDDMMYYYYCulture(pValue: Date?): String? {
            var result: String? = ""
            if (pValue != null) {
                val culture: Locale = getContextLocale()
                result = String.format(
                    "%s",
                    DateFormat.getDateInstance(DateFormat.SHORT, culture)
                        .format(pValue)
                )
            }
            return result
        }

        /**
         * Uses the Android time format for CommonVariables.currentContext, which follows the
         * device's 12- or 24-hour setting; null gives "".
         */
        @JvmStatic
        fun getStringFromTime(pValue: Date?): String? {
            return if (pValue != null) android.text.format.DateFormat.getTimeFormat(
                CommonVariables.currentContext
            ).format(pValue) else ""
        }

        /**
         * Picks "HH:mm" when CommonFunctions.is24h reports a 24-hour locale and "h:mm a"
         * otherwise, then shortens " AM" and " PM" to "a" and "p", so 14:05 becomes "2:05p". The
         * patterns use the JVM default locale, so the replacement only catches markers spelled AM
         * and PM.
         */
        @JvmStatic
        fun getStringFromTimeHHMMCulture(pValue: Date?): String? {
            var result: String? = ""
            if (pValue != null) {
                val culture: Locale = getContextLocale()
                val shortFmt = DateFormat.getTimeInstance(DateFormat.SHORT, culture)
                if (CommonFunctions.is24h(culture)) {
                    val sdf = SimpleDateFormat("HH:mm")
                    result = sdf.format(pValue)
                } else {
                    val sdf = SimpleDateFormat("h:mm a")
                    result = sdf.format(pValue)
                }
                if (result != null) {
                    result = result.replace(" AM", "a").replace(" PM", "p")
                }
            }
            return result
        }

        /**
         * Formats with the LONG time style of the context locale, which can include seconds and
         * the zone, and then applies the same AM/PM shortening.
         */
        @JvmStatic
        fun getStringFromTimeHHMMSSCulture(pValue: Date?): String? {
            var result: String? = ""
            if (pValue != null) {
                val culture: Locale = getContextLocale()
                val longFmt = DateFormat.getTimeInstance(DateFormat.LONG, culture)
                if (longFmt != null) result = longFmt.format(pValue)
                if (result != null) {
                    result = result.replace(" AM", "a").replace(" PM", "p")
                }
            }
            return result
        }
    }
}
