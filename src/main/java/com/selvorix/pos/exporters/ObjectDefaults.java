/*
 * Returns obj if it is non-null, else defaultObj; requireNonNull throws NullPointerException when
 * both are null.
 */
package com.selvorix.pos.exporters;

import java.util.Objects;

public final class ObjectDefaults {
    public static Object nonNullOrDefault(Object obj, Object defaultObj) {
        if (obj != null) {
            return obj;
        }

        Objects.requireNonNull(defaultObj, "defaultObj");
        return defaultObj;
    }
}
