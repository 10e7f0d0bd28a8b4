/*
 * Seven shape kinds: three rectangle variants, box, circle, oval and path.
 */
package com.galvedex.printer.enums;

public enum Shape {
    RECT_FILL,
    RECT_WHITE,
    RECT_REVERSE,
    BOX,
    CIRCLE,
    OVAL,
    PATH
}
