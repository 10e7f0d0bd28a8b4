// Stand-in for the LanriTec SDK utilities (com.lanritec.sdk.utils, not in the first commit): only the members the SDK code calls.
package com.lanritec.sdk.utils;

import android.os.Parcel;

import java.math.BigDecimal;
import java.util.Date;

/** Writes and reads the values Parcel has no method for (boolean, Date, BigDecimal, enum), null included. */
public final class iM3ParcelHelper {
    private iM3ParcelHelper() {
    }

    public static void writeBoolean(Parcel dest, boolean value) {
        dest.writeInt(value ? 1 : 0);
    }

    public static boolean readBoolean(Parcel in) {
        return in.readInt() != 0;
    }

    /** A date as its milliseconds; a null date as -1. */
    public static void writeDate(Parcel dest, Date value) {
        dest.writeLong(value == null ? -1L : value.getTime());
    }

    public static Date readDate(Parcel in) {
        long millis = in.readLong();
        return millis == -1L ? null : new Date(millis);
    }

    /** A decimal as its plain text; a null one as a null string. */
    public static void writeBigDecimal(Parcel dest, BigDecimal value) {
        dest.writeString(value == null ? null : value.toPlainString());
    }

    public static BigDecimal readBigDecimal(Parcel in) {
        String text = in.readString();
        return text == null ? null : new BigDecimal(text);
    }

    /** An enum constant as its name; a null one as a null string. */
    public static void writeEnum(Parcel dest, Enum<?> value) {
        dest.writeString(value == null ? null : value.name());
    }

    public static <E extends Enum<E>> E readEnum(Parcel in, Class<E> type) {
        String name = in.readString();
        return name == null ? null : Enum.valueOf(type, name);
    }
}
