// Stand-in for the LanriTec SDK utilities (com.lanritec.sdk.utils, not in the first commit): only the members the SDK code calls.
package com.lanritec.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Network helpers. */
public final class iM3NetHelper {
    private iM3NetHelper() {
    }

    /** The whole stream as UTF-8 text; null for a null stream. The stream is closed. */
    public static String convertInStreamToString(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
