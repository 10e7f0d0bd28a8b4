/*
 * Stateless static helpers for strings, bytes, dates, cursor rows, images, screen metrics and
 * hardware detection, plus two mutable static fields. screenInches is filled by setScreenInches
 * and read by the size thresholds, the kiosk size bands and every composite check built on them,
 * so setScreenInches must run first for those answers to mean anything. Helpers that need the app,
 * its resources or a system service get the context from psCommon.getContext and fall back to
 * system metrics, the default locale or empty values when it is null. Hardware checks compare the
 * trimmed android.os.Build maker, brand, model and device strings without regard to case.
 * Composite checks such as forced orientation, handheld and known device are built by OR-ing the
 * per-model checks.
 */
package com.selvorix.base.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.selvorix.components.core.CommonDevices;
import com.selvorix.components.core.DateTimeFunctions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Static helpers of the base layer: strings, numbers, dates, cursor rows, screen metrics and the
 * detection of the POS hardware the program runs on (read from android.os.Build).
 */
public final class pBasics {

    private pBasics() {}

    public static final String ARABIAN_LANGUAGE = "ar";
    public static final String ARABIAN_COUNTRY = "MA";

    /** Diagonal of the screen in inches; set by setScreenInches. */
    public static double screenInches = 0;

    /** When false, the image combos do not reload their pictures on every change. */
    public static boolean autoRefreshImagenes = true;

    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}$");

    //region strings and objects
    public static boolean isEquals(Object a, Object b) {
        // Null-tolerant equality: two nulls are equal and one null is not. Otherwise the first
        // argument's equals decides.
        if (a == null) return b == null;
        if (b == null) return false;
        return a.equals(b);
    }

    public static boolean isEqualsIgnoreCase(String a, String b) {
        if (a == null) return b == null;
        if (b == null) return false;
        return a.equalsIgnoreCase(b);
    }

    /**
     * Unlike isEquals, two nulls give false here.
     */
    public static boolean isNotNullAndEquals(Object a, Object b) {
        return a != null && b != null && a.equals(b);
    }

    public static boolean isNotNull(Object value) {
        return value != null;
    }

    /**
     * Empty means zero length here, so a string of spaces counts as not empty. Use
     * isNotNullAndEmptyTRIM to reject blank text.
     */
    public static boolean isNotNullAndEmpty(String value) {
        return value != null && value.length() > 0;
    }

    /**
     * The Object overload is chosen only when the argument's static type is not String. Character
     * sequences are judged by length, collections and maps by isEmpty, arrays by their length, and
     * anything else by whether its toString is non-empty.
     */
    public static boolean isNotNullAndEmpty(Object value) {
        if (value == null) return false;
        if (value instanceof CharSequence) return ((CharSequence) value).length() > 0;
        if (value instanceof Collection) return !((Collection<?>) value).isEmpty();
        if (value instanceof Map) return !((Map<?, ?>) value).isEmpty();
        // Array.getLength also works for primitive arrays such as byte[], which a cast to Object[]
        // would not.
        if (value.getClass().isArray()) return java.lang.reflect.Array.getLength(value) > 0;
        return value.toString().length() > 0;
    }

    public static boolean isNotNullAndEmptyTRIM(String value) {
        return value != null && value.trim().length() > 0;
    }

    public static boolean startsWith(String value, String prefix) {
        // A null value or prefix gives false instead of throwing.
        return value != null && prefix != null && value.startsWith(prefix);
    }

    /** Doubles the single quotes so the value can stand inside a quoted SQL literal. */
    public static String Normalize(String value) {
        // Null becomes an empty string so the result can always be concatenated. For example,
        // O'Neil becomes O''Neil.
        if (value == null) return "";
        return value.replace("'", "''");
    }

    /**
     * Like Normalize, and also turns line breaks into spaces so the value stays on one line of an
     * exported script; maxLength > 0 cuts the value to that length.
     */
    public static String NormalizeAndEnter(String value, int maxLength) {
        if (value == null) return "";
        // The \r\n pairs are replaced first so each becomes one space rather than two. Lone \r and
        // \n are replaced after that.
        String result = value.replace("\r\n", " ").replace('\r', ' ').replace('\n', ' ');
        // The cut happens before the quotes are doubled, so the result can be longer than
        // maxLength. With maxLength 3, "a'bcd" is cut to "a'b" and then returned as "a''b".
        if (maxLength > 0 && result.length() > maxLength) result = result.substring(0, maxLength);
        return Normalize(result);
    }

    /**
     * Pads with spaces on the right up to size. A text that is already as long or longer is
     * returned unchanged, not cut.
     */
    public static String padRight(String text, int size) {
        if (text == null) text = "";
        StringBuilder sb = new StringBuilder(text);
        while (sb.length() < size) sb.append(' ');
        return sb.toString();
    }

    public static String padLeft(String text, int size) {
        if (text == null) text = "";
        StringBuilder sb = new StringBuilder();
        // Adds size minus the text length in spaces before the text: padLeft("7", 3) gives "  7".
        // A negative difference adds nothing.
        for (int i = text.length(); i < size; i++) sb.append(' ');
        return sb.append(text).toString();
    }

    /** Left-pads a till number with zeros to the length of the given mask ("02" gives 2 digits). */
    public static String normalizeCaja(String caja, String mask) {
        if (caja == null) caja = "";
        caja = caja.trim();
        // Only the mask's length counts, not its characters. A null mask means no padding.
        int size = mask == null ? 0 : mask.length();
        StringBuilder sb = new StringBuilder();
        // A trimmed till number of " 5" with mask "000" gives "005". A number longer than the mask
        // is kept whole.
        for (int i = caja.length(); i < size; i++) sb.append('0');
        return sb.append(caja).toString();
    }

    public static String capitalizeFirstLetter(String text) {
        if (text == null || text.isEmpty()) return text;
        // Lowercases everything after the first character using the default locale: "hELLO" gives
        // "Hello". Null and empty text are returned as they are.
        return text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase();
    }

    /** Splits a multi-line value into its non-empty lines. */
    public static ArrayList<String> StringToArrayList(String value) {
        ArrayList<String> result = new ArrayList<>();
        if (value == null) return result;
        // The split accepts both \n and \r\n line ends. Each line is trimmed, and blank lines are
        // dropped.
        for (String line : value.split("\\r?\\n")) {
            if (line.trim().length() > 0) result.add(line.trim());
        }
        return result;
    }

    public static boolean isValidSingleEmail(String email) {
        // The address is trimmed before matching, so surrounding spaces are accepted.
        return email != null && EMAIL_PATTERN.matcher(email.trim()).matches();
    }

    /** Accepts one address or several separated by ';' or ','. */
    public static boolean isValidEmail(String emails) {
        if (!isNotNullAndEmptyTRIM(emails)) return false;
        for (String email : emails.split("[;,]")) {
            if (!isValidSingleEmail(email)) return false;
        }
        return true;
    }

    /** Plain text for a customer display: accents dropped and only printable ASCII kept. */
    public static String vfdString(String text) {
        if (text == null) return "";
        // NFD splits an accented letter into its base letter plus a combining mark. The mark lies
        // outside 0x20 to 0x7E and is dropped, so "é" becomes "e". Characters with no ASCII base
        // are dropped entirely.
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
        StringBuilder sb = new StringBuilder();
        for (char c : decomposed.toCharArray()) {
            if (c >= 0x20 && c < 0x7f) sb.append(c);
        }
        return sb.toString();
    }

    /** Text for a customer display that keeps national characters (the code page encodes them). */
    public static String vfdStringIntl(String text) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            // Removes only control characters, including tabs and line breaks. Letters of every
            // script stay.
            if (!Character.isISOControl(c)) sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Replaces the brand words of a text for the running pragma: first the region dictionary, then
     * the custom program name and the pragma's own dictionary.
     */
    public static String debrandString(String input, pPragma pragma, String region) {
        // Null or empty input is returned as it is, without any lookup.
        if (!isNotNullAndEmpty(input)) return input;
        String result = pRegionDictionarys.FindEntry(input, region);
        // When the region lookup returns null, the original input is what the later replacements
        // work on.
        if (result == null) result = input;
        if (pragma == null) return result;
        // The fixed brand word is replaced with exact case. Other spellings of it stay unchanged.
        if (isNotNullAndEmpty(pragma.customApplicationName))
            result = result.replace("SelvoRix", pragma.customApplicationName);
        if (!pragma.hasDictionaryElements()) return result;
        // Entries are applied in list order, each on the previous one's output. A later key can
        // therefore match text that an earlier value inserted.
        for (pPragma.dictionary entry : pragma.dictionaries) {
            if (entry.key != null && entry.value != null) result = result.replace(entry.key, entry.value);
        }
        return result;
    }
    //endregion

    //region numbers and bytes
    public static double roundd(double value, int decimals) {
        // BigDecimal cannot hold NaN or infinities, so these are returned without rounding.
        if (Double.isNaN(value) || Double.isInfinite(value)) return value;
        // Double.toString gives the shortest decimal form, so 2.675 rounds HALF_UP to 2.68. new
        // BigDecimal(2.675) would see 2.67499... and give 2.67. Negative decimals round to tens,
        // hundreds and so on.
        return new BigDecimal(Double.toString(value)).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }

    public static byte[] concat(byte[]... arrays) {
        int length = 0;
        // Null arrays are skipped here and when copying, so concat(a, null, b) equals concat(a,
        // b). This first pass sizes the result exactly.
        for (byte[] a : arrays) if (a != null) length += a.length;
        byte[] result = new byte[length];
        int pos = 0;
        for (byte[] a : arrays) {
            if (a == null) continue;
            System.arraycopy(a, 0, result, pos, a.length);
            pos += a.length;
        }
        return result;
    }

    /** Position of the first occurrence of pattern in data, or -1. */
    public static int findArray(byte[] data, byte[] pattern) {
        if (data == null || pattern == null || pattern.length == 0) return -1;
        outer:
        for (int i = 0; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                // On the first mismatching byte the labelled continue moves to the next start
                // position. The search is a plain scan with no skip table.
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    public static String toHexString(byte[] bytes) {
        return bytesToHex(bytes);
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) return "";
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        // Masking with 0xff maps a negative byte into 0..255, so -1 prints as "FF" and is not
        // sign-extended.
        for (byte b : bytes) sb.append(String.format("%02X", b & 0xff));
        return sb.toString();
    }

    /** Decodes a string of hex pairs into the characters (one byte each) they stand for. */
    public static String fromHexString(String hex) {
        if (hex == null) return "";
        // Whitespace is removed first, so "1B 40" and "1B40" decode the same.
        String clean = hex.replaceAll("\\s", "");
        StringBuilder sb = new StringBuilder(clean.length() / 2);
        // An odd trailing digit is ignored. A pair that is not hex throws NumberFormatException.
        for (int i = 0; i + 1 < clean.length(); i += 2) {
            sb.append((char) Integer.parseInt(clean.substring(i, i + 2), 16));
        }
        return sb.toString();
    }

    /**
     * Reads a device command written as numbers in the given base, for example "1B40" in base 16
     * gives the bytes 0x1B and 0x40; the numbers may also be separated by spaces or commas. The
     * bytes are returned as a String, one character per byte.
     */
    public static String TextToByteArray(String text, pEnum.StringBase base) {
        byte[] bytes = TextToByteArrayNoString(text, base);
        StringBuilder sb = new StringBuilder(bytes.length);
        // Each byte becomes the char 0..255 with the same value, so the string holds exactly one
        // character per byte.
        for (byte b : bytes) sb.append((char) (b & 0xff));
        return sb.toString();
    }

    /** As TextToByteArray, returning the raw bytes. */
    public static byte[] TextToByteArrayNoString(String text, pEnum.StringBase base) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (text == null) return out.toByteArray();
        // Any base other than Base16, including null, is read as decimal.
        int radix = base == pEnum.StringBase.Base16 ? 16 : 10;
        // A token without separators is cut into fixed-width chunks: two digits in hex, three in
        // decimal. For example, "027064" in base 10 gives 27 and 64, and "1B40" in base 16 gives
        // 0x1B and 0x40.
        int width = radix == 16 ? 2 : 3;
        // trim removes only leading whitespace. A leading comma therefore yields an empty first
        // token, which the next line skips.
        for (String token : text.trim().split("[\\s,;]+")) {
            if (token.isEmpty()) continue;
            // The 0x prefix is stripped only at the start of a token and only in hex mode.
            if (radix == 16 && (token.startsWith("0x") || token.startsWith("0X"))) token = token.substring(2);
            for (int i = 0; i < token.length(); i += width) {
                String part = token.substring(i, Math.min(token.length(), i + width));
                // The cast keeps the low 8 bits, so decimal 300 is written as 44. A chunk that
                // does not parse throws NumberFormatException.
                out.write((byte) Integer.parseInt(part, radix));
            }
        }
        return out.toByteArray();
    }
    //endregion

    //region dates
    public static String getFieldFromDate(Date date) {
        return DateTimeFunctions.GetFieldFromDate(date);
    }

    /** Reads a yyyyMMddHHmmss field (shorter fields are completed with zeros); null for no field. */
    public static Date getDateFromField(String field) {
        // Null is answered here without calling the converter.
        if (field == null) return null;
        return DateTimeFunctions.GetDateFromField(field);
    }

    /** Reads a yyyyMMddHHmmss field written in UTC. */
    public static Date getDateFromUtcField(String field) {
        if (!isNotNullAndEmpty(field)) return null;
        StringBuilder value = new StringBuilder(field);
        while (value.length() < 14) value.append('0');
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        // The English locale keeps the digits ASCII. The UTC zone makes the digits be read as UTC
        // rather than device time.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // SimpleDateFormat is lenient by default, so out-of-range values roll over into the
            // next unit. Only text that cannot be parsed at all gives null.
            return formatter.parse(value.toString());
        } catch (ParseException e) {
            return null;
        }
    }

    public static String getStrDateFromDate(Date date) {
        return DateTimeFunctions.getStrDateFromDate(date);
    }

    /** Time stamp down to the millisecond, used as an identifier. */
    public static String getIdentifierFromDate(Date date) {
        if (date == null) return "";
        // Milliseconds make two stamps taken within the same second differ. The stamp is written
        // in the device time zone.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH).format(date);
    }

    /** Field (yyyyMMddHHmmss) of a payment terminal's transaction time. */
    public static String getTransactionFieldFromDate(Date date) {
        // Delegates to getFieldFromDate, so both return the same text.
        return getFieldFromDate(date);
    }

    /** Date and time as SQL Server reads them in an export script. */
    public static String getWindowsFieldFromDate(Date date) {
        if (date == null) return "";
        // 24-hour clock with ASCII digits, in the device time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(date);
    }

    public static String getStringFromDate(Date date) {
        if (date == null) return "";
        // The text follows the JVM default locale, which BaseContextWrappingDelegate can change
        // when it attaches a context.
        return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(date);
    }

    public static String getShortStringFromDate(Date date) {
        if (date == null) return "";
        return DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(date);
    }

    public static String getStringFromDateTime(Date date) {
        if (date == null) return "";
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault()).format(date);
    }

    public static String getStringFromTime(Date date) {
        if (date == null) return "";
        return DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault()).format(date);
    }

    public static String getShortStringFromTime(Date date) {
        if (date == null) return "";
        return DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(date);
    }

    public static String getStringFromDateDDMMYYYYCulture(Date date) {
        if (date == null) return "";
        // Uses the locale of the app resources' configuration, which can differ from the JVM
        // default.
        return DateFormat.getDateInstance(DateFormat.SHORT, cultureLocale()).format(date);
    }

    public static String getStringFromTimeHHMMCulture(Date date) {
        if (date == null) return "";
        Locale culture = cultureLocale();
        boolean is24h = true;
        DateFormat shortFormat = DateFormat.getTimeInstance(DateFormat.SHORT, culture);
        // The culture counts as 24-hour when its short time pattern uses 'H'. A DateFormat that is
        // not a SimpleDateFormat keeps the 24-hour default.
        if (shortFormat instanceof SimpleDateFormat)
            is24h = ((SimpleDateFormat) shortFormat).toPattern().contains("H");
        String result = new SimpleDateFormat(is24h ? "HH:mm" : "h:mm a", culture).format(date);
        // Shortens the marker to one letter, so "3:05 PM" becomes "3:05p". This happens only where
        // the culture writes the marker as " AM" or " PM".
        return result.replace(" AM", "a").replace(" PM", "p");
    }

    public static String getStringFromDateDDMMYYYY(Date date) {
        if (date == null) return "";
        // The pattern is fixed whatever the locale.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(date);
    }

    public static String getStringFromTimeHHMMSS(Date date) {
        if (date == null) return "";
        return new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(date);
    }

    public static String getStringFromDateDDMMYYGermany(Date date) {
        if (date == null) return "";
        return new SimpleDateFormat("dd.MM.yy", Locale.GERMANY).format(date);
    }

    public static String getStringFromTimeHHMMGermany(Date date) {
        if (date == null) return "";
        return new SimpleDateFormat("HH:mm", Locale.GERMANY).format(date);
    }

    public static String getRFC3339FromDateTime(Date date) {
        if (date == null) return "";
        return DateTimeFunctions.getRFC3339FromDateTime(date);
    }

    public static String getUTCRFC3339FromDateTime(Date date) {
        if (date == null) return "";
        // The literal 'Z' is correct only because the formatter's zone is set to UTC on the next
        // line.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }

    public static String getRFC3339FromField(String field) {
        Date date = getDateFromField(field);
        // A missing or null field gives null here, not the empty string the formatting helpers
        // return.
        return date == null ? null : getRFC3339FromDateTime(date);
    }

    public static Date getDateFromRFC3339(String value) {
        // Empty input gives null, and so does any runtime exception the parser throws.
        if (!isNotNullAndEmpty(value)) return null;
        try {
            return DateTimeFunctions.getDateFromRFC3339(value);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static Calendar DateToCalendar(Date date) {
        Calendar calendar = new GregorianCalendar();
        // A null date leaves the calendar at the current time.
        if (date != null) calendar.setTime(date);
        return calendar;
    }

    public static Date CalendarToDate(Calendar calendar) {
        return calendar == null ? null : calendar.getTime();
    }

    /** month is the Calendar month (0 = January). */
    public static int GetMaxDaysInMonth(int year, int month) {
        // Starting on day 1 lets getActualMaximum account for leap years. Month 1, February, gives
        // 29 in a leap year and 28 otherwise.
        Calendar calendar = new GregorianCalendar(year, month, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static String getCurrentYear() {
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    }

    public static String getHHMMFromMilliseconds(long millis) {
        // Negative durations are clamped to 0.
        if (millis < 0) millis = 0;
        long minutes = millis / 60000;
        // Seconds are truncated: 5,430,000 ms is 90 minutes and gives "01:30". Hours do not wrap
        // at 24, so 25 hours gives "25:00".
        return String.format(Locale.ENGLISH, "%02d:%02d", minutes / 60, minutes % 60);
    }

    private static Locale cultureLocale() {
        Context context = psCommon.getContext();
        // Without an app context the JVM default locale is used.
        if (context != null) return context.getResources().getConfiguration().locale;
        return Locale.getDefault();
    }
    //endregion

    //region cursor rows
    /** All the columns of the cursor's current row, or null when there is no row. */
    public static ContentValues getRecord(Cursor cursor) {
        return readRecord(null, cursor, false, false);
    }

    /** The current row without its BLOB columns. */
    public static ContentValues getRecordWithoutImages(Cursor cursor) {
        return readRecord(null, cursor, true, false);
    }

    /** The current row without BLOBs, with integer colour columns written as #AARRGGBB. */
    public static ContentValues getRecordWithoutImagesHexColor(Cursor cursor) {
        return readRecord(null, cursor, true, true);
    }

    public static ContentValues getRecordWithoutImagesHexColor(String[] columns, Cursor cursor) {
        return readRecord(columns, cursor, true, true);
    }

    private static ContentValues readRecord(String[] columns, Cursor cursor, boolean skipBlobs, boolean hexColor) {
        // Returns null when the cursor is not on a row, that is when it is closed, before the
        // first row or after the last. Callers must move the cursor first.
        if (cursor == null || cursor.isClosed() || cursor.isBeforeFirst() || cursor.isAfterLast()) return null;
        ContentValues values = new ContentValues();
        String[] names = columns != null ? columns : cursor.getColumnNames();
        for (String name : names) {
            int i = cursor.getColumnIndex(name);
            // Names the cursor lacks are skipped, so a column list may include columns that a
            // query does not return.
            if (i < 0) continue;
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_NULL:
                    // A NULL column is kept as a key with a null value, unlike a skipped BLOB,
                    // which gets no key at all.
                    values.putNull(name);
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    // Any integer column whose name contains "color", in any case, is written as 8
                    // hex digits. The int cast keeps the low 32 bits, so -16777216 becomes
                    // "#FF000000".
                    if (hexColor && name.toLowerCase(Locale.ENGLISH).contains("color"))
                        values.put(name, String.format("#%08X", (int) cursor.getLong(i)));
                    else
                        values.put(name, cursor.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    values.put(name, cursor.getDouble(i));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    if (!skipBlobs) values.put(name, cursor.getBlob(i));
                    break;
                default:
                    // Text, and any type not handled above, is read as a string.
                    values.put(name, cursor.getString(i));
                    break;
            }
        }
        return values;
    }
    //endregion

    //region images
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) return null;
        // Returns the drawable's own bitmap, not a copy, whenever it has one.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
            return ((BitmapDrawable) drawable).getBitmap();
        // A drawable without an intrinsic size reports -1, as a ColorDrawable does, and gets a 1x1
        // bitmap instead of failing.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds are set so the drawable fills the whole canvas before it draws.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /** The drawable as PNG bytes, as the image columns store them. */
    public static byte[] getBytesFromDrawable(Drawable drawable) {
        Bitmap bitmap = drawableToBitmap(drawable);
        if (bitmap == null) return null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    public static int GetDarkerColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Scales only the HSV value by 0.8 and keeps hue, saturation and the original alpha. A
        // value of 1.0 becomes 0.8.
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
    //endregion

    //region screen
    private static Context appContext() {
        return psCommon.getContext();
    }

    private static DisplayMetrics metrics() {
        Context context = appContext();
        if (context != null) return context.getResources().getDisplayMetrics();
        // Without an app context the system metrics are used. They carry density but not
        // app-specific overrides.
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int DPtoPixels(int dp) {
        // At density 2.0, 40 dp gives 80 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics()));
    }

    public static int PixelstoDP(int pixels) {
        // Divides and rounds: 150 px at density 2.0 gives 75 dp.
        return Math.round(pixels / metrics().density);
    }

    public static int dpToPx(Context context, int dp) {
        // The given context's metrics are preferred, and the app context is used only when it is
        // null.
        DisplayMetrics dm = context != null ? context.getResources().getDisplayMetrics() : metrics();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, dm));
    }

    public static int spToPx(float sp, Context context) {
        DisplayMetrics dm = context != null ? context.getResources().getDisplayMetrics() : metrics();
        // sp also scales with the user's font scale. 14 sp at density 2.0 and font scale 1.1 gives
        // round(30.8) = 31 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, dm));
    }

    private static DisplayMetrics realMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = context == null ? null : (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            // Real metrics include the area of the system bars, unlike the resource metrics.
            display.getRealMetrics(dm);
        } else {
            // Without a context or window service, the resource metrics are copied instead.
            dm.setTo(metrics());
        }
        return dm;
    }

    public static int getScreenWidth() {
        // Resource metrics leave out system decorations. The Activity overload below measures the
        // real screen instead.
        return metrics().widthPixels;
    }

    public static int getScreenWidth(Activity activity) {
        return realMetrics(activity).widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int getDisplayHeight() {
        return realMetrics(appContext()).heightPixels;
    }

    public static int getActionBarHeight() {
        Context context = appContext();
        TypedValue tv = new TypedValue();
        // Resolves the theme's action bar size for the app context. When there is no context or
        // the attribute does not resolve, 56 dp is used.
        if (context != null && context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        return DPtoPixels(56);
    }

    /** Caption text size (sp) that fits a bar of the given height in pixels. */
    public static int getCaptionNormalizedSize(int barHeight) {
        // Takes 40% of the bar height in dp, with a floor of 10. A 112 px bar at density 2.0 is 56
        // dp and gives 22.
        return Math.max(10, Math.round(PixelstoDP(barHeight) * 0.4f));
    }

    /** Row height for a grid cell of the given size, kept within the screen height. */
    public static int NormalizeHeight(int height) {
        // Caps the height at half the screen height and otherwise raises it to at least 40 dp. On
        // an 800 px screen at density 1, 500 gives 400 and 20 gives 40. A zero screen height skips
        // the cap.
        int max = getScreenHeight() / 2;
        if (max > 0 && height > max) return max;
        return Math.max(height, DPtoPixels(40));
    }

    /** Width in pixels of the given number of inches, at most the screen width. */
    public static int setMaxWidthInInches(double inches) {
        // Uses the physical horizontal density xdpi, not the logical density, so the width matches
        // real inches.
        int width = (int) Math.round(inches * metrics().xdpi);
        return Math.min(width, getScreenWidth());
    }

    public static double getScreenInches(Activity activity) {
        DisplayMetrics dm = realMetrics(activity);
        double x = dm.widthPixels / (double) dm.xdpi;
        double y = dm.heightPixels / (double) dm.ydpi;
        // Pythagoras on the width and height in inches. 1080x1920 at 480 dpi is 2.25 by 4.0
        // inches, about 4.59 inches diagonally.
        return Math.sqrt(x * x + y * y);
    }

    public static void setScreenInches(Activity activity) {
        // Falls back to the app context when no activity is given. With neither, the resource
        // metrics are used.
        Context context = activity != null ? activity : appContext();
        DisplayMetrics dm = realMetrics(context);
        double x = dm.widthPixels / (double) dm.xdpi;
        double y = dm.heightPixels / (double) dm.ydpi;
        screenInches = Math.sqrt(x * x + y * y);
    }

    /**
     * All thresholds are inclusive, and each returns false until setScreenInches has stored a
     * size, since screenInches starts at 0.
     */
    public static boolean isPlus30() { return screenInches >= 3.0; }
    public static boolean isPlus40() { return screenInches >= 4.0; }
    public static boolean isPlus5Inch() { return screenInches >= 5.0; }
    public static boolean isPlus55Inch() { return screenInches >= 5.5; }
    public static boolean isPlus6Inch() { return screenInches >= 6.0; }
    public static boolean isPlus7Inch() { return screenInches >= 7.0; }
    public static boolean isPlus8Inch() { return screenInches >= 8.0; }
    public static boolean isPlus12Inch() { return screenInches >= 12.0; }

    /** Tablet-sized screen: the full layouts are used. */
    public static boolean IsFullSize() {
        // Full size means 7 inches or more.
        return isPlus7Inch();
    }

    public static boolean isDisplayPortrait() {
        Context context = appContext();
        // Without an app context the answer is false, so the screen is treated as landscape.
        if (context == null) return false;
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /** Devices whose screen is mounted in portrait whatever the sensor says (kiosks). */
    public static boolean isForcedPortrait() {
        // Holds for the listed kiosk models and sanitizer models whatever screenInches is, because
        // the plain model checks are part of the list.
        return isSlimKiosk() || isMiniKiosk() || isMediumKiosk() || isSunmiK1() || isSunmiK2Mini() || isIMINK21()
                || isSanitizerKiosk() || isEcoKiosko();
    }

    /** Devices whose screen is mounted in landscape whatever the sensor says. */
    public static boolean isForcedLandscape() {
        return isLandscapeCashRegister() || isSunmiT2() || isSunmiT2Lite() || isSunmiT1() || isSunmiD2() || isIMIND4();
    }

    public static boolean isSensorPortrait() {
        // Only devices that are neither forced into one orientation nor 7 inches or more follow
        // the sensor.
        return !isForcedPortrait() && !isForcedLandscape() && !IsFullSize();
    }

    public static boolean isDisplayPortraitNotForced() {
        return isDisplayPortrait() && !isForcedPortrait();
    }

    /** Small landscape cash registers (ECR): landscape screen under 8 inches. */
    public static boolean isLandscapeCashRegister() {
        // Reads the current orientation and screenInches, so the answer can change with rotation
        // and needs setScreenInches first.
        return !isDisplayPortrait() && !isPlus8Inch() && (isSam4SCashRegister() || isCitaqH() || isPelribex_DCR()
                || isSunmiT2Mini() || isSunmiT1Mini() || isSunmiD2Mini() || isSunmiD3Mini());
    }

    public static boolean isMiniKiosk() {
        // The three bands are below 16, 16 up to 22, and 22 or more inches. On a kiosk model
        // exactly one of them holds.
        return isForcedKioskScreen() && screenInches < 16.0;
    }

    public static boolean isMediumKiosk() {
        return isForcedKioskScreen() && screenInches >= 16.0 && screenInches < 22.0;
    }

    public static boolean isSlimKiosk() {
        return isForcedKioskScreen() && screenInches >= 22.0;
    }

    private static boolean isForcedKioskScreen() {
        return isSunmiK1() || isSunmiK2Mini() || isIMINK21() || isEcoKiosko();
    }

    public static boolean isPlusMiniKiosk() {
        // Any portrait screen of 15 inches or more qualifies. There is no model check.
        return isDisplayPortrait() && screenInches >= 15.0;
    }

    public static boolean isSuitableForMiniKiosk() {
        return isPlus12Inch();
    }

    public static boolean isSuitableForSecondDisplay() {
        Context context = appContext();
        if (context == null) return false;
        android.hardware.display.DisplayManager dm =
                (android.hardware.display.DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        // True only while at least one presentation-category display is attached.
        return dm != null && dm.getDisplays(android.hardware.display.DisplayManager.DISPLAY_CATEGORY_PRESENTATION).length > 0;
    }

    /** Height (mm) of the metrological bar that scale-certified screens must keep free. */
    public static float getScaleMetrologicBarHeightInMM() {
        return 8.0f;
    }

    public static boolean forceFullScreen() {
        return psCommon.isFullScreenEnabled();
    }

    /** Full screen by default on dedicated POS hardware. */
    public static boolean forceFullScreenForDevice() {
        return isKnownDevice();
    }

    public static void hideLowerBar(Activity activity, View view) {
        // Uses the given view or, failing that, the activity's decor view. With neither it does
        // nothing.
        View target = view != null ? view : (activity != null ? activity.getWindow().getDecorView() : null);
        if (target == null) return;
        // In sticky immersive mode the bars reappear on a swipe and hide again. The LAYOUT flags
        // lay the content out as if the bars were hidden, so it does not jump when they show.
        target.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void HideKeyboard(Dialog dialog) {
        if (dialog == null || dialog.getWindow() == null) return;
        View focus = dialog.getCurrentFocus();
        // Without a focused view, the decor view's window token is used so the keyboard can still
        // be closed.
        if (focus == null) focus = dialog.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    public static LayoutInflater GetLayoutInflater(Context context) {
        return LayoutInflater.from(context);
    }
    //endregion

    //region application
    public static String GetPackageName() {
        Context context = appContext();
        // Returns an empty string without an app context. TestAndCreateInnerDirectory puts this
        // value into its path.
        return context != null ? context.getPackageName() : "";
    }

    private static PackageInfo packageInfo() {
        Context context = appContext();
        if (context == null) return null;
        try {
            // Looks up the app's own package. NameNotFoundException gives null, which GetVersion
            // and GetBuild turn into "" and 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String GetVersion() {
        PackageInfo info = packageInfo();
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public static int GetBuild() {
        PackageInfo info = packageInfo();
        return info != null ? info.versionCode : 0;
    }

    /** Creates the program's folder under Android/data on the external storage if it is missing. */
    public static void TestAndCreateInnerDirectory() {
        String root = pExternalStorage.getExternalStoragePath();
        if (root == null) return;
        File dir = new File(root + "/Android/data/" + GetPackageName() + "/");
        if (!dir.exists()) dir.mkdirs();
    }

    public static boolean isCameraPresent() {
        Context context = appContext();
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static boolean isSlowMachine() {
        // Two cores or fewer count as slow.
        return Runtime.getRuntime().availableProcessors() <= 2;
    }
    //endregion

    //region languages
    /** Kind of script of a language id (the ids of the language table: 9 and 24 Chinese, 18 Japanese, 25 Thai). */
    public static pEnum.enumLanguageKind getLanguageKind(int languageId) {
        switch (languageId) {
            case 9:
            case 24:
                return pEnum.enumLanguageKind.Chinese;
            case 18:
                return pEnum.enumLanguageKind.Japanese;
            case 25:
                return pEnum.enumLanguageKind.Thai;
            default:
                return pEnum.enumLanguageKind.NotAsian;
        }
    }

    /** Hebrew (15) and Arabic (17) are written right to left. */
    public static boolean IsLanguageRTL(int languageId) {
        return languageId == 15 || languageId == 17;
    }

    /**
     * Kind of script for a region's displays: the language the terminal of that region works in.
     * No region (-1) gives NotAsian.
     */
    public static pEnum.enumLanguageKind getLanguageKindFromRegion(int region) {
        // Any region of 0 or more uses the current language setting. The region value decides
        // nothing beyond that.
        if (region < 0) return pEnum.enumLanguageKind.NotAsian;
        return getLanguageKind(psCommon.getCURRENT_LANGUAGE());
    }
    //endregion

    //region devices enums
    public static int BaudFromEnum(pEnum.SerialPortSpeedEnum speed) {
        if (speed == null) return 9600;
        // Reads the number after the "bps_" prefix of the constant's name, so a constant named
        // bps_9600 gives 9600. Null gives 9600. A name not of that form throws
        // NumberFormatException.
        return Integer.parseInt(speed.name().substring("bps_".length()));
    }

    public static pEnum.SerialPortSpeedEnum EnumFromBaud(int value) {
        for (pEnum.SerialPortSpeedEnum speed : pEnum.SerialPortSpeedEnum.values()) {
            if (BaudFromEnum(speed) == value) return speed;
        }
        // When no constant's baud matches, the value is used as an index, so both a baud rate and
        // a stored index can be passed.
        return pEnum.SerialPortSpeedEnum.getByIndex(value);
    }

    public static pEnum.SerialPortParityEnum EnumFromSerialPortParity(int value) {
        return pEnum.SerialPortParityEnum.getByIndex(value);
    }

    public static pEnum.SerialPortBitsEnum EnumFromSerialPortBits(int value) {
        return pEnum.SerialPortBitsEnum.getByIndex(value);
    }

    public static pEnum.SerialPortStopBitsEnum EnumFromSerialPortStopBits(int value) {
        return pEnum.SerialPortStopBitsEnum.getByIndex(value);
    }

    public static pEnum.SerialPortProtocolEnum EnumFromSerialPortProtocol(int value) {
        return pEnum.SerialPortProtocolEnum.getByIndex(value);
    }

    public static pEnum.DeviceConnectionKindEnum EnumFromConnectionKind(int value) {
        pEnum.DeviceConnectionKindEnum[] all = pEnum.DeviceConnectionKindEnum.values();
        // An out-of-range index gives Serial instead of throwing.
        if (value < 0 || value >= all.length) return pEnum.DeviceConnectionKindEnum.Serial;
        return all[value];
    }

    public static pEnum.DeviceKindEnum EnumFromDeviceKind(String code) {
        for (int i = 0; i < pEnum.DeviceKindLit.length; i++) {
            // The literal array and the enum are matched by position, so both must stay in the
            // same order. An unknown or null code gives PRT.
            if (isEqualsIgnoreCase(pEnum.DeviceKindLit[i], code)) return pEnum.DeviceKindEnum.values()[i];
        }
        return pEnum.DeviceKindEnum.PRT;
    }
    //endregion

    //region hardware detection (android.os.Build)
    private static String manufacturer() { return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.trim(); }
    private static String model() { return Build.MODEL == null ? "" : Build.MODEL.trim(); }
    private static String device() { return Build.DEVICE == null ? "" : Build.DEVICE.trim(); }
    private static String brand() { return Build.BRAND == null ? "" : Build.BRAND.trim(); }

    private static boolean maker(String name) {
        // A match on either the manufacturer or the brand field is enough.
        return manufacturer().equalsIgnoreCase(name) || brand().equalsIgnoreCase(name);
    }

    private static boolean modelIs(String... names) {
        // Exact match, ignoring case, against any of the names.
        for (String n : names) if (model().equalsIgnoreCase(n)) return true;
        return false;
    }

    private static boolean modelStarts(String prefix) {
        // Upper-cases with the English locale so locale-specific case rules cannot alter the
        // comparison.
        return model().toUpperCase(Locale.ENGLISH).startsWith(prefix.toUpperCase(Locale.ENGLISH));
    }

    public static boolean isSunmi() { return maker("SUNMI"); }
    public static boolean isSunmiT1() { return isSunmi() && modelIs("T1", "T1-G"); }
    public static boolean isSunmiT1Mini() { return isSunmi() && modelIs("T1mini", "T1mini-G"); }
    public static boolean isSunmiT2() { return isSunmi() && modelIs("T2"); }
    public static boolean isSunmiT2Lite() { return isSunmi() && modelIs("T2lite"); }
    public static boolean isSunmiT2Mini() { return isSunmi() && modelIs("T2mini"); }
    public static boolean isSunmiT2S() { return isSunmi() && modelIs("T2s"); }
    public static boolean isSunmiT2SLite() { return isSunmi() && modelIs("T2s_LITE", "T2slite"); }
    /**
     * The prefix check also matches every model the exact checks below match. The next method
     * matches only the bare name.
     */
    public static boolean isSunmiT3() { return isSunmi() && modelStarts("T3"); }
    public static boolean isSunmiT3Only() { return isSunmi() && modelIs("T3"); }
    public static boolean isSunmiT3Pro() { return isSunmi() && modelIs("T3 PRO", "T3PRO"); }
    public static boolean isSunmiT3ProMax() { return isSunmi() && modelIs("T3 PRO MAX", "T3PROMAX"); }
    public static boolean isSunmiS2() { return isSunmi() && modelIs("S2"); }
    public static boolean isSunmiK1() { return isSunmi() && modelIs("K1"); }
    public static boolean isSunmiK2Mini() { return isSunmi() && modelIs("K2_MINI", "K2mini"); }
    public static boolean isSunmiK2GMS() { return isSunmi() && modelIs("K2", "K2_GMS"); }
    public static boolean isSunmiD2() { return isSunmi() && modelIs("D2"); }
    public static boolean isSunmiD2Mini() { return isSunmi() && modelIs("D2mini"); }
    public static boolean isSunmiD2sPlus() { return isSunmi() && modelIs("D2s_PLUS", "D2s_COMBO"); }
    public static boolean isSunmiD2sPlusSecondGeneration() { return isSunmi() && modelIs("D2s_PLUS2", "D2s_PLUS_2"); }
    public static boolean isSunmiD2sLiteSecondGeneration() { return isSunmi() && modelIs("D2s_LITE2", "D2s_LITE_2"); }
    public static boolean isSunmiD2DualScreen() { return isSunmi() && modelIs("D2s"); }
    public static boolean isSunmiD2DualScreenWithPrinter() { return isSunmi() && modelIs("D2s_P"); }
    public static boolean isSunmiD2LiteDualScreen() { return isSunmi() && modelIs("D2s_LITE"); }
    public static boolean isSunmiD3() { return isSunmi() && modelIs("D3"); }
    public static boolean isSunmiD3Mini() { return isSunmi() && modelIs("D3 MINI", "D3mini"); }
    public static boolean isSunmiD3Pro() { return isSunmi() && modelIs("D3 PRO", "D3PRO"); }
    public static boolean isSunmiM2Max() { return isSunmi() && modelIs("M2 MAX", "M2MAX"); }
    public static boolean isSunmiV3Mix() { return isSunmi() && modelStarts("V3 MIX"); }
    public static boolean isSunmi_V2S() { return isSunmi() && modelIs("V2s"); }
    public static boolean isSunmi_V2SPlus() { return isSunmi() && modelIs("V2s_PLUS", "V2s PLUS"); }
    public static boolean isSunmi_V3PLUS() { return isSunmi() && modelIs("V3_PLUS", "V3 PLUS"); }

    public static boolean isIMIN() { return maker("iMin"); }
    public static boolean isIMIND1() { return isIMIN() && modelStarts("D1"); }
    public static boolean isIMIND2() { return isIMIN() && modelIs("D2", "D2-401", "D2-402"); }
    public static boolean isIMIND2_ttys7() { return isIMIN() && modelIs("D2-403", "D2-Pro"); }
    public static boolean isIMIND3_K1() { return isIMIN() && (modelStarts("D3") || modelStarts("K1")); }
    /**
     * Excludes the Pro model, whose name starts with the same prefix.
     */
    public static boolean isIMIND4() { return isIMIN() && modelStarts("D4") && !isIMIND4Pro(); }
    public static boolean isIMIND4Pro() { return isIMIN() && modelStarts("D4 PRO"); }
    public static boolean isIMINK21() { return isIMIN() && modelStarts("K21"); }
    /**
     * Excludes the larger model, whose name starts with the same prefix.
     */
    public static boolean isIMINM2() { return isIMIN() && modelStarts("M2") && !isIMINM2MAX(); }
    /**
     * && binds tighter than ||, so this needs the maker check and either of the two prefixes.
     */
    public static boolean isIMINM2MAX() { return isIMIN() && modelStarts("M2 MAX") || isIMIN() && modelStarts("M2-Max"); }
    public static boolean isIMINS21() { return isIMIN() && modelStarts("S21"); }
    public static boolean isIMINFalcon() { return isIMIN() && modelStarts("Falcon 1"); }
    public static boolean isIMINFalcon2() { return isIMIN() && modelStarts("Falcon 2"); }
    public static boolean isIMINSwan() { return isIMIN() && modelIs("Swan 1", "Swan1"); }
    public static boolean isIMINSwanPro() { return isIMIN() && modelStarts("Swan 1 Pro"); }
    public static boolean isIMINSwan2Printer() { return isIMIN() && modelStarts("Swan 2"); }
    public static boolean isIMINSwiftF2() { return isIMIN() && modelStarts("Swift 2"); }
    public static boolean isIMINCrane1_16() { return isIMIN() && modelIs("Crane 1-16", "Crane1-16"); }
    /**
     * Every model with this prefix except the one the previous method matches, whose name shares
     * the prefix.
     */
    public static boolean isIMINCrane1_21_27_32() { return isIMIN() && modelStarts("Crane 1") && !isIMINCrane1_16(); }
    public static boolean isIminHeron1() { return isIMIN() && modelIs("Heron 1", "Heron1"); }
    public static boolean isIminHeron1Mini() { return isIMIN() && modelStarts("Heron 1 Mini"); }
    /** iMin models whose printer answers the second version of the iMin print SDK. */
    public static boolean isIminPrintSdk2Compliant() {
        return isIMINSwan2Printer() || isIMINSwiftF2() || isIMINFalcon2() || isIMINCrane1_16() || isIMINCrane1_21_27_32()
                || isIminHeron1() || isIminHeron1Mini() || isIMIND4Pro();
    }

    public static boolean isPAX() { return maker("PAX"); }
    public static boolean isPAXA920() { return isPAX() && modelIs("A920"); }
    public static boolean isPAXA920Pro() { return isPAX() && modelIs("A920Pro", "A920 PRO"); }
    public static boolean isPAXHeartland() { return isPAX() && modelIs("A80", "A35", "A77"); }
    public static boolean isPAXCalnovia() { return isPAX() && modelIs("A910", "A910S"); }

    /**
     * Accepts either spelling of the maker.
     */
    public static boolean isCastles() { return maker("Castles") || maker("CASTLES TECHNOLOGY"); }
    public static boolean isCastlesSaturn1000() { return isCastles() && modelStarts("SATURN1000"); }
    public static boolean isCastlesSaturn1000E() { return isCastles() && modelIs("SATURN1000E", "SATURN1000-E"); }
    public static boolean isIngenicoDX8000() { return maker("Ingenico") && modelStarts("DX8000"); }
    public static boolean isAPOS() { return maker("Ingenico") && modelStarts("APOS"); }
    public static boolean isNewlandX800() { return maker("Newland") && modelStarts("X800"); }
    public static boolean isMyPos() { return maker("myPOS"); }
    public static boolean isSelnedexPaymentsDevice() { return maker("Selnedex"); }
    public static boolean isComerciaEnabledTerminal(String deviceCode) {
        return isPAX() || isCastles() || isIngenicoDX8000() || isNewlandX800();
    }

    public static boolean isCHDROID() { return CommonDevices.INSTANCE.isCHDROID(); }
    public static boolean isEMULATOR() { return CommonDevices.INSTANCE.isEMULATOR(); }
    public static boolean isECONANO() { return CommonDevices.INSTANCE.isECONANO(); }
    /**
     * Reads Build.DEVICE rather than the model, and excludes the board the previous check reports.
     */
    public static boolean isECO60() { return device().equals("eco60") && !isECONANO(); }
    public static boolean isEcoIntel() { return maker("Calsato") && modelStarts("ECO-INTEL"); }
    public static boolean isECOPLUS() { return maker("Calsato") && modelStarts("ECOPLUS"); }
    public static boolean isECOPLUS66() { return isECOPLUS() && modelIs("ECOPLUS66", "ECOPLUS-66"); }
    public static boolean isECOPLUSOCTACORE() { return isECOPLUS() && modelStarts("ECOPLUS-8"); }
    public static boolean isECOPLUSA9() { return isECOPLUS() && modelStarts("ECOPLUS-A9"); }
    public static boolean isECOMINI() { return maker("Calsato") && modelStarts("ECOMINI"); }
    public static boolean isEcoKiosko() { return maker("Calsato") && modelStarts("ECOKIOSK"); }
    public static boolean isDYNAMICA910inch() { return maker("Calsato") && modelStarts("DYNAMIC-A9"); }
    public static boolean isCALSATO2024() { return maker("Calsato") && modelStarts("CS2024"); }

    public static boolean isCitaqH() { return maker("CITAQ") && modelStarts("H"); }
    public static boolean isCitaqV() { return maker("CITAQ") && modelStarts("V"); }
    public static boolean isCitaqV1() { return maker("CITAQ") && modelIs("V1"); }
    public static boolean isCitaqV2inches() { return maker("CITAQ") && modelIs("V2"); }
    public static boolean isZONERICH() { return maker("ZONERICH"); }
    public static boolean isSam4SCashRegister() { return maker("SAM4S"); }
    public static boolean isP2C() { return maker("P2C") && !isP2CIntel(); }
    /**
     * Tells the x86 variant by the first supported ABI. isP2C excludes it, so the two checks never
     * both hold.
     */
    public static boolean isP2CIntel() { return maker("P2C") && Build.SUPPORTED_ABIS.length > 0 && Build.SUPPORTED_ABIS[0].startsWith("x86"); }
    /**
     * Checks only the model prefix, for any maker. The next two methods also require the maker,
     * and the "APEXA G" models satisfy both of them.
     */
    public static boolean isApexa() { return modelStarts("APEXA"); }
    public static boolean isPelribex_Apexa() { return maker("Pelribex") && modelStarts("APEXA"); }
    public static boolean isNewPelribex_Apexa() { return maker("Pelribex") && modelStarts("APEXA G"); }
    public static boolean isPelribex_DCR() { return maker("Pelribex") && modelStarts("DCR"); }
    public static boolean isPelribex_ACT() { return maker("Pelribex") && modelStarts("ACT"); }
    public static boolean isUNICO() { return maker("UNICO"); }
    public static boolean isFLYTECH() { return maker("FLYTECH"); }
    public static boolean isVELOPOS() { return maker("VELOPOS"); }
    public static boolean isTelpoP9() { return maker("Telpo") && modelStarts("P9"); }
    public static boolean isCM5() { return modelIs("CM5"); }
    public static boolean isRCH() { return maker("RCH"); }
    public static boolean isVR7000() { return modelStarts("VR7000"); }
    /**
     * && binds tighter than ||, so this needs the maker check and either model prefix.
     */
    public static boolean isVX200() { return maker("CASIO") && modelStarts("VX-200") || maker("CASIO") && modelStarts("VX200"); }
    public static boolean isXOOM() { return modelStarts("Xoom"); }
    public static boolean isYarvik() { return maker("Yarvik"); }
    public static boolean isXiaomi() { return maker("Xiaomi"); }
    public static boolean isSanitizerKiosk() { return modelStarts("SANITIZER"); }

    /** Handheld terminals (phones and payment terminals) of the handy licence. */
    public static boolean isHandyTerminal() {
        return isSunmi_V2S() || isSunmi_V2SPlus() || isSunmi_V3PLUS() || isSunmiV3Mix() || isPAX() || isCastles()
                || isIngenicoDX8000() || isAPOS() || isNewlandX800() || isMyPos() || isTelpoP9() || isIMINM2() || isIMINM2MAX()
                || isIMINSwiftF2();
    }

    /** Boards whose licence is bound to the motherboard id. */
    public static boolean isMotherboardBased() {
        return isCHDROID() || isECONANO() || isECO60() || isEcoIntel() || isECOPLUS() || isCALSATO2024();
    }

    public static boolean isMotherboardBasedForceLicense() {
        // Also needs a readable motherboard id before the licence can be bound to it.
        return isMotherboardBased() && CommonDevices.INSTANCE.getMotherboardId() != null;
    }

    public static boolean isScaleDeviceAllowed() {
        // Emulators are allowed scales as well, so scale support can run without hardware.
        return isKnownDevice() || isEMULATOR();
    }

    public static boolean isScaleDeviceRequired() {
        return isSunmiS2();
    }

    public static boolean isKnownDevice() {
        // Decides forceFullScreenForDevice and isScaleDeviceAllowed. A device matching any maker
        // or model check in the list counts.
        return isSunmi() || isIMIN() || isPAX() || isCastles() || isIngenicoDX8000() || isAPOS() || isNewlandX800()
                || isMyPos() || isCHDROID() || isMotherboardBased() || isCitaqH() || isCitaqV() || isZONERICH()
                || isSam4SCashRegister() || isP2C() || isP2CIntel() || isApexa() || isPelribex_DCR() || isPelribex_ACT()
                || isUNICO() || isFLYTECH() || isVELOPOS() || isTelpoP9() || isCM5() || isRCH() || isVR7000() || isVX200()
                || isDYNAMICA910inch() || isECOMINI() || isEcoKiosko() || isSelnedexPaymentsDevice();
    }
    //endregion
}
