/*
 * Nine linear barcode symbologies: UPC and EAN variants, CODE39, ITF, CODABAR, CODE93, CODE128.
 */
package com.galvedex.printer.enums;

public enum Symbology {
    UPCA,
    UPCE,
    EAN13,
    EAN8,
    CODE39,
    ITF,
    CODABAR,
    CODE93,
    CODE128
}
