/*
 * Holds one configuration entry as a configClass, code and value string triple.
 */
package com.selvorix.pos.commons.syncro.structs;

import androidx.annotation.Keep;

@Keep
@SuppressWarnings("unused")
public class Configuration {
    public String configClass;
    public String code;
    public String value;
}
