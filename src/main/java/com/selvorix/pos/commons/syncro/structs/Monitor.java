/*
 * Holds one monitor's id, code, name and mode strings.
 */
package com.selvorix.pos.commons.syncro.structs;

import androidx.annotation.Keep;

@Keep
@SuppressWarnings("unused")
public class Monitor {
    public String id;
    public String code;
    public String name;
    public String mode;
}
