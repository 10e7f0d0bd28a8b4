// Stand-in for the Sunmi printerx SDK (com.sunmi.printerx, not served here): only the members the POS calls.
package com.sunmi.printerx.style;

import com.sunmi.printerx.enums.Align;

/** How a bitmap is placed on the line. */
public class BitmapStyle {
    private Align align = Align.DEFAULT;

    public static BitmapStyle getStyle() {
        return new BitmapStyle();
    }

    public BitmapStyle setAlign(Align align) {
        this.align = align;
        return this;
    }

    public Align getAlign() {
        return align;
    }
}
