/*
 * Quarter-turn steps; ordinals 0 to 3 match 0, 90, 180 and 270 degrees.
 */
package com.galvedex.printer.enums;

public enum Rotate {
    ROTATE_0,
    ROTATE_90,
    ROTATE_180,
    ROTATE_270
}
