/*
 * Holds a classification code and gName, with an array of nested Detail entries that each pair a
 * codeDetail with a dName.
 */
package com.selvorix.pos.commons.syncro.structs;

import androidx.annotation.Keep;

@Keep
@SuppressWarnings("unused")
public class Classification {
    public String code;
    public String gName;
    public Detail[] details;

    public static class Detail {
        public String codeDetail;
        public String dName;
    }
}
