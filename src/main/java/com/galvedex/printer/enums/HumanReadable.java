package com.galvedex.printer.enums;

/**
 * Distinguish between reading and reading positions
 */
public enum HumanReadable {
    HIDE,
    POS_ONE,
    POS_TWO,
    POS_THREE
}
