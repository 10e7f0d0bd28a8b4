/*
 * Immutable text element with a left offset, letter width, line spacing and text styling, reported
 * as STRING_EXT. It can be made through the public constructor, which needs every value, or
 * through the nested Builder, which starts from defaults and lets callers override only what they
 * need. build passes the builder to a private constructor that copies each field into a new
 * instance. There are no setters, so an element keeps its values even if the builder that made it
 * is changed or reused.
 */
package com.fenreren.api.pr_api_base.model.printableElement;

import com.fenreren.api.pr_api_base.model.PrintableType;
import com.fenreren.api.pr_api_base.model.printableOption.PrintableFont;

public class PrintableStringExt implements PrintableElement {

    private String content;

    private int leftOffset;
    private float letterWidth;
    private float lineSpacing;

    private int font;
    private int fontSize;
    private int align;

    private boolean isBold;
    private boolean isItalic;
    private boolean isUnderLine;

    /**
     * Stores every value unchecked; none of the Builder defaults apply here, so a caller must pass
     * line spacing, font and size explicitly.
     */
    public PrintableStringExt(String content, int leftOffset, float letterWidth, float lineSpacing,
                              int font, int fontSize, int align, boolean isBold, boolean isItalic, boolean isUnderLine) {
        this.content = content;
        this.leftOffset = leftOffset;
        this.letterWidth = letterWidth;
        this.lineSpacing = lineSpacing;
        this.font = font;
        this.fontSize = fontSize;
        this.align = align;
        this.isBold = isBold;
        this.isItalic = isItalic;
        this.isUnderLine = isUnderLine;
    }

    /**
     * Private, so it is only reached through Builder.build; it copies each value, so later builder
     * changes do not alter this instance.
     */
    private PrintableStringExt(Builder builder){
        content = builder.content;
        leftOffset = builder.leftOffset;
        letterWidth = builder.letterWidth;
        lineSpacing = builder.lineSpacing;
        font = builder.font;
        fontSize = builder.fontSize;
        align = builder.align;
        isBold = builder.isBold;
        isItalic = builder.isItalic;
        isUnderLine = builder.isUnderLine;
    }

    public String getContent() {
        return content;
    }

    public int getLeftOffset() {
        return leftOffset;
    }

    public float getLetterWidth() {
        return letterWidth;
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

    @Override
    public PrintableType getType() {
        return PrintableType.STRING_EXT;
    }

    /**
     * Defaults are empty content, offset 0, letter width 0, line spacing 1, PrintableFont.DEFAULT,
     * size 18 and align 1, with bold, italic and underline off. Each setter returns this so calls
     * chain; for example, new Builder().setContent("Total").setBold(true).build() gives size 18,
     * align 1, spacing 1 and bold on.
     */
    public static class Builder {
        /**
         * An empty string rather than null, so a builder without setContent still yields non-null
         * content; setContent(null) would store null.
         */
        private String content = "";

        private int leftOffset = 0;
        private float letterWidth = 0;
        /**
         * Spacing starts at 1 while letter width starts at 0, so a plain build keeps the spacing
         * factor at 1.
         */
        private float lineSpacing = 1;

        private int font = PrintableFont.DEFAULT;
        private int fontSize = 18;
        private int align = 1;

        private boolean isBold = false;
        private boolean isItalic = false;
        private boolean isUnderLine = false;

        public Builder setContent(String content){
            this.content = content;
            return this;
        }

        public Builder setLeftOffset(int leftOffset){
            this.leftOffset = leftOffset;
            return this;
        }

        public Builder setLetterWidth(float letterWidth){
            this.letterWidth = letterWidth;
            return this;
        }

        public Builder setLineSpacing(float lineSpacing){
            this.lineSpacing = lineSpacing;
            return this;
        }

        public Builder setFont(int font){
            this.font = font;
            return this;
        }

        public Builder setFontSize(int fontSize){
            this.fontSize = fontSize;
            return this;
        }

        public Builder setAlign(int align){
            this.align = align;
            return this;
        }

        public Builder setBold(boolean isBold){
            this.isBold = isBold;
            return this;
        }

        public Builder setItalic(boolean isItalic){
            this.isItalic = isItalic;
            return this;
        }

        public Builder setUnderLine(boolean isUnderLine){
            this.isUnderLine = isUnderLine;
            return this;
        }

        /**
         * Each call makes a new instance from the current values, so one builder can produce
         * several elements, for example by changing only setContent between calls.
         */
        public PrintableStringExt build(){
            return new PrintableStringExt(this);
        }
    }
}
