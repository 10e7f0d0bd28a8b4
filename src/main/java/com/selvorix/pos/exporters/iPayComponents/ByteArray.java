package com.selvorix.pos.exporters.iPayComponents;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Conversions of the UAT protocol values: every value travels as ASCII text ("STATUS=36",
 * "AMOUNT=12.50"), so numbers are read from their text.
 */
public class ByteArray {

    /**
     * Each element is unboxed, so the list must not hold null.
     */
    public static byte[] toByteArray(List<Byte> bytes) {
        byte[] result = new byte[bytes.size()];
        for (int i = 0; i < result.length; i++) result[i] = bytes.get(i);
        return result;
    }

    public static int byteArrayToInt(byte[] value) {
        // Padding is trimmed, so " 36" reads as 36. Text that is not a number throws
        // NumberFormatException.
        return Integer.parseInt(new String(value, StandardCharsets.US_ASCII).trim());
    }

    public static float byteArrayToFloat(byte[] value) {
        // Commas are accepted as the decimal mark, so "12,50" reads as 12.5.
        return Float.parseFloat(new String(value, StandardCharsets.US_ASCII).trim().replace(',', '.'));
    }
}
