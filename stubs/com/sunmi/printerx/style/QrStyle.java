// Stand-in for the Sunmi printerx SDK (com.sunmi.printerx, not served here): only the members the POS calls.
package com.sunmi.printerx.style;

import com.sunmi.printerx.enums.Align;

/** How a QR code is printed: alignment and module size in dots. */
public class QrStyle {
    private Align align = Align.DEFAULT;
    private int dot = 4;

    public static QrStyle getStyle() {
        return new QrStyle();
    }

    public QrStyle setAlign(Align align) {
        this.align = align;
        return this;
    }

    public QrStyle setDot(int dot) {
        this.dot = dot;
        return this;
    }

    public Align getAlign() {
        return align;
    }

    public int getDot() {
        return dot;
    }
}
