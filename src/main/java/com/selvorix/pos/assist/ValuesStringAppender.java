/*
 * Appends a value read as a string, plus a suffix, and returns the builder's full text.
 */
package com.selvorix.pos.assist;

import android.content.ContentValues;

// Appends values.getAsString(key) and a suffix to sb
public final class ValuesStringAppender {

    public static String appendValueString(ContentValues values, String key, StringBuilder sb, String suffix) {
        // If the key is absent, getAsString gives null, and StringBuilder appends it as "null".
        sb.append(values.getAsString(key));
        sb.append(suffix);
        return sb.toString();
    }

}
