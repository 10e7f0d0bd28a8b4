/*
 * Barcode bar widths from 2 to 5; PrintWorkerImpl treats other values as NORMAL.
 */
package com.fenreren.api.pr_api_base.model.printableOption;

public class PrintableBarCodeWidth {
    // 小2-5大的样式
    public static int SMALL = 2;

    public static int NORMAL = 3;

    public static int LARGE = 4;

    public static int HUGE = 5;

    private PrintableBarCodeWidth() {
    }
}
