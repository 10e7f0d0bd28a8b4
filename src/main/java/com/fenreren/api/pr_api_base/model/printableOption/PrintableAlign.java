/*
 * Alignment codes that PrintWorkerImpl.getAlign converts; values outside these print
 * right-aligned.
 */
package com.fenreren.api.pr_api_base.model.printableOption;

public class PrintableAlign {
    public static final int    LEFT    = 0;
    public static final int    CENTER  = 1;
    public static final int    RIGHT   = 2;

    private PrintableAlign() {
    }
}
