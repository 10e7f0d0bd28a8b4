/*
 * Horizontal placement choices, with DEFAULT kept separate from three explicit positions.
 */
package com.galvedex.printer.enums;

public enum Align {
    DEFAULT,
    LEFT,
    CENTER,
    RIGHT
}
