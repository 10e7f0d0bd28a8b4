/*
 * Describes a matrix with code, mName, counter, two int positions and an array of Detail rows.
 */
package com.selvorix.pos.commons.syncro.structs;

import androidx.annotation.Keep;

@Keep
@SuppressWarnings("unused")
public class Matrix {
    public String code;
    public String mName;
    public String counter;
    public int codePosition;
    public int barCodePosition;
    public Detail[] details;

    /**
     * Each row adds itemSubFix and barCodeSubFix strings to its codeDetail and dName.
     */
    public static class Detail {
        public String codeDetail;
        public String dName;
        public String itemSubFix;
        public String barCodeSubFix;
    }
}
