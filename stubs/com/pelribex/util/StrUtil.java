// Stand-in for the Pelribex printer SDK (com.pelribex, partly present here): only the members the SDK code calls.
package com.pelribex.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Byte helpers: copies, hex text, and binary assets. */
public final class StrUtil {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private StrUtil() {
    }

    /** Bytes from..to-1; past the end of the source the copy is zero-filled. */
    public static byte[] copyOfRange(byte[] source, int from, int to) {
        byte[] out = new byte[Math.max(to - from, 0)];
        System.arraycopy(source, from, out, 0, Math.max(Math.min(source.length - from, out.length), 0));
        return out;
    }

    public static String toHexString(byte[] data) {
        return data == null ? "" : toHexString(data, 0, data.length);
    }

    /** "1B 40 0A" for length bytes from offset. */
    public static String toHexString(byte[] data, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + length && i < data.length; i++) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(HEX[(data[i] >> 4) & 0x0F]).append(HEX[data[i] & 0x0F]);
        }
        return sb.toString();
    }

    /** The bytes of an asset file; null when it can't be read. */
    public static byte[] getBinary(Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
