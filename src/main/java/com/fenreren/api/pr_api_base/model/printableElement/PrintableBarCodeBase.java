/*
 * Mutable bar code element that adds an explicit type, width and offset as raw ints, reported as
 * BAR_CODE_BASE. Unlike PrintableBarCode it has no flag for showing the code text.
 */
package com.fenreren.api.pr_api_base.model.printableElement;

import com.fenreren.api.pr_api_base.model.PrintableType;

public class PrintableBarCodeBase implements PrintableElement {

    private String barCode;

    private int barCodeType;
    private int barCodeWidth;
    private int height;
    private int offset;

    /**
     * barCode stays null and every int stays 0 until the setters run.
     */
    public PrintableBarCodeBase() {

    }

    /**
     * Values are stored unchecked, so any int is accepted for type, width, height and offset.
     */
    public PrintableBarCodeBase(String barCode, int barCodeType, int barCodeWidth, int height, int offset) {
        this.barCode = barCode;
        this.barCodeType = barCodeType;
        this.barCodeWidth = barCodeWidth;
        this.height = height;
        this.offset = offset;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public int getBarCodeType() {
        return barCodeType;
    }

    public void setBarCodeType(int barCodeType) {
        this.barCodeType = barCodeType;
    }

    public int getBarCodeWidth() {
        return barCodeWidth;
    }

    public void setBarCodeWidth(int barCodeWidth) {
        this.barCodeWidth = barCodeWidth;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public PrintableType getType() {
        return PrintableType.BAR_CODE_BASE;
    }
}
