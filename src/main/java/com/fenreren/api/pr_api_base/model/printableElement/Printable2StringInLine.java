/*
 * Print element holding a left and a right string together with one shared set of text styling.
 * getType reports DOUBLE_STRING, so code that switches on the type can cast to this class. Every
 * field is set only by the constructor and there are no setters, so an instance never changes
 * after it is made.
 */
package com.fenreren.api.pr_api_base.model.printableElement;

import com.fenreren.api.pr_api_base.model.PrintableType;

public class Printable2StringInLine implements PrintableElement {

    /**
     * Both halves use the single set of style fields below; there is no separate styling per side.
     */
    private String leftContent;
    private String contentRight;

    private float lineSpacing;

    private int font;
    private int fontSize;
    private int align;

    private boolean isBold;
    private boolean isItalic;
    private boolean isUnderLine;

    /**
     * No argument is checked: null strings and any int for font, size or alignment are stored
     * exactly as given.
     */
    public Printable2StringInLine(String leftContent, String contentRight, float lineSpacing, int font,
                                  int fontSize, int align, boolean isBold, boolean isItalic, boolean isUnderLine) {
        this.leftContent = leftContent;
        this.contentRight = contentRight;
        this.lineSpacing = lineSpacing;
        this.font = font;
        this.fontSize = fontSize;
        this.align = align;
        this.isBold = isBold;
        this.isItalic = isItalic;
        this.isUnderLine = isUnderLine;
    }

    @Override
    public PrintableType getType() {
        return PrintableType.DOUBLE_STRING;
    }

    public String getLeftContent() {
        return leftContent;
    }

    public String getContentRight() {
        return contentRight;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public int getFont() {
        return font;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getAlign() {
        return align;
    }

    public boolean isBold() {
        return isBold;
    }

    public boolean isItalic() {
        return isItalic;
    }

    public boolean isUnderLine() {
        return isUnderLine;
    }
}
