/*
 * Describes one production entry with a printKind, six numbered printer strings, print and header
 * settings, and an array of monitor strings.
 */
package com.selvorix.pos.commons.syncro.structs;

import androidx.annotation.Keep;

@Keep
@SuppressWarnings("unused")
public class Production {
    public String id;
    public String code;
    public String aName;
    public String printKind;
    /**
     * printer1 to printer6 are separate fields, so a seventh printer would need a new field.
     */
    public String printer1;
    public String printer2;
    public String printer3;
    public String printer4;
    public String printer5;
    public String printer6;
    public String printPrices;
    public String header;
    public String grouped;

    public String[] monitors;
}
