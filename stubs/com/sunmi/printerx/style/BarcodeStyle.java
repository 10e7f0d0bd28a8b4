// Stand-in for the Sunmi printerx SDK (com.sunmi.printerx, not served here): only the members the POS calls.
package com.sunmi.printerx.style;

import com.sunmi.printerx.enums.Align;
import com.sunmi.printerx.enums.HumanReadable;

/** How a bar code is printed. */
public class BarcodeStyle {
    private Align align = Align.DEFAULT;
    private int dotWidth = 2;
    private int barHeight = 162;
    private HumanReadable readable = HumanReadable.HIDE;

    public static BarcodeStyle getStyle() {
        return new BarcodeStyle();
    }

    public BarcodeStyle setAlign(Align align) {
        this.align = align;
        return this;
    }

    public BarcodeStyle setDotWidth(int dotWidth) {
        this.dotWidth = dotWidth;
        return this;
    }

    public BarcodeStyle setBarHeight(int barHeight) {
        this.barHeight = barHeight;
        return this;
    }

    public BarcodeStyle setReadable(HumanReadable readable) {
        this.readable = readable;
        return this;
    }

    public Align getAlign() {
        return align;
    }

    public int getDotWidth() {
        return dotWidth;
    }

    public int getBarHeight() {
        return barHeight;
    }

    public HumanReadable getReadable() {
        return readable;
    }
}
