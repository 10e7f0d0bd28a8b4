/*
 * Font codes read by PrintWorkerImpl.getFont, where unknown values use the default font.
 */
package com.fenreren.api.pr_api_base.model.printableOption;

public class PrintableFont {
    public static int DEFAULT = 0;
    public static int MONOSPACE = 1;
    public static int SERIF = 2;
    public static int SANS_SERIF = 3;
    public static int DEFAULT_BOLD = 4;

    private PrintableFont() {
    }
}
