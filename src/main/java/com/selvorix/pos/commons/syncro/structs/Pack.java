/*
 * Describes a pack with three text settings and an array of Detail rows.
 */
package com.selvorix.pos.commons.syncro.structs;

import androidx.annotation.Keep;

import com.google.gson.internal.LinkedTreeMap;

@Keep
@SuppressWarnings("unused")
public class Pack {
    public String code;
    public String pName;
    public String printCompactSize;
    public String mustCompleteOnPos;
    public String mustCompleteOnKiosk;
    public Detail[] details;

    /**
     * Each row holds order, min, max, included and jump counts, a codeDetail, a dName, a
     * calculation string and names per key; all int fields default to 0 until set.
     */
    public static class Detail {
        public int order;
        public int min;
        public int max;
        public int included;
        public int jump;
        public String codeDetail;
        public String dName;
        public String calculation;
        public LinkedTreeMap<String, String> nameMulti;
    }
}
