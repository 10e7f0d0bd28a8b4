/*
 * Plain holder of four text lines, line1 to line4, with no logic.
 */
package com.selvorix.pos.exporters.seconddisplay.structs;

public class cDisplayRequest {
    public String line1;
    public String line2;
    public String line3;
    public String line4;
}
