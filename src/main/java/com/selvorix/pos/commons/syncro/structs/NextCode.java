/*
 * Wraps one value string; the default constructor leaves it null.
 */
package com.selvorix.pos.commons.syncro.structs;

import androidx.annotation.Keep;

@Keep
@SuppressWarnings("unused")
public class NextCode {
    public String value;
}
