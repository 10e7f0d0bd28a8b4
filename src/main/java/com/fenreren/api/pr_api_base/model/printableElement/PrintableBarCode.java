/*
 * Mutable bar code element holding the code text, a height and whether to show the text; getType
 * reports BAR_CODE.
 */
package com.fenreren.api.pr_api_base.model.printableElement;

import com.fenreren.api.pr_api_base.model.PrintableType;

public class PrintableBarCode implements PrintableElement {

    private String barCode;
    private int height;
    private boolean displayCode;

    /**
     * Leaves barCode null, height 0 and displayCode false until the setters run.
     */
    public PrintableBarCode() {

    }

    public PrintableBarCode(String barCode, int height, boolean displayCode) {
        this.barCode = barCode;
        this.height = height;
        this.displayCode = displayCode;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean getDisplayCode() {
        return displayCode;
    }

    public void setDisplayCode(boolean displayCode) {
        this.displayCode = displayCode;
    }

    @Override
    public PrintableType getType() {
        return PrintableType.BAR_CODE;
    }
}
