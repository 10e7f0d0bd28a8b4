/*
 * Describes a modifier and its details; both the modifier and each Detail carry names per key in a
 * LinkedTreeMap.
 */
package com.selvorix.pos.commons.syncro.structs;

import androidx.annotation.Keep;

import com.google.gson.internal.LinkedTreeMap;

@Keep
@SuppressWarnings("unused")
public class Modifier {
    public String mName;
    public String code;
    public Detail[] details;
    public LinkedTreeMap<String, String> nameMulti;

    public static class Detail {
        public String codeDetail;
        /**
         * Integer rather than int, so a missing order stays null instead of 0.
         */
        public Integer order;
        public LinkedTreeMap<String, String> nameMulti;
    }
}
