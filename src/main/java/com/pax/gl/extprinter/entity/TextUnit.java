/*
 * Holds one run of printable text with its formatting: ASCII and Chinese font sizes, alignment,
 * character spacing, style, weight, and height and width scale factors. Every setter ignores a
 * null argument and keeps the current value, then returns the same object so calls can be chained.
 * Defaults come from the field initializers and the constructor, so a unit that is never
 * configured prints empty, left-aligned text at normal size.
 */
package com.pax.gl.extprinter.entity;

import com.pax.gl.extprinter.inf.ITextLine;

public class TextUnit implements ITextLine.ITextUnit {
    private String text = "";//文本内容
    private EAsciiFontSize asciiSize = EAsciiFontSize.NORMAL;//ASCII字体大小，默认正常大小
    private EChineseFontSize chineseSize = EChineseFontSize.NORMAL;
    private EAlign align = EAlign.LEFT;//对齐方式,默认左对齐
    /**
     * The numeric attributes are boxed Integers, but the constructor fills each one and the
     * setters never store null, so the getters do not return null for them.
     */
    private Integer charSpacing;//字符间距，默认0。
    private Integer style;//打印样式，默认0
    Integer weight;//字体粗体度，默认1
    private Integer scaleHeight;//高度放大倍数，默认1
    private Integer scaleWidth;   //宽度放大倍数，默认1

    /**
     * Sets the numeric defaults here; the string and enum defaults are set where their fields are
     * declared.
     */
    public TextUnit() {
        scaleHeight = 1;
        scaleWidth = 1;
        charSpacing = 0;
        style = 0;
        weight=1;
    }

    @Override
    public EAlign getAlign() {
        return align;
    }

    @Override
    public EAsciiFontSize getAsciiSize() {
        return asciiSize;
    }

    @Override
    public Integer getCharSpacing() {
        return charSpacing;
    }

    @Override
    public EChineseFontSize getChineseSize() {
        return chineseSize;
    }

    @Override
    public Integer getScaleHeight() {
        return scaleHeight;
    }

    @Override
    public Integer getScaleWidth() {
        return scaleWidth;
    }

    @Override
    public Integer getStyle() {
        return style;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public Integer getWeight() {
        return this.weight;
    }

    @Override
    public ITextLine.ITextUnit setAlign(EAlign align) {
        // A null argument leaves the previous alignment in place rather than clearing it; the
        // other setters follow the same rule.
        if (null != align) {
            this.align = align;
        }

        return this;
    }

    @Override
    public ITextLine.ITextUnit setAsciiSize(EAsciiFontSize asciiSize) {
        if (null != asciiSize) {
            this.asciiSize = asciiSize;
        }

        return this;
    }

    @Override
    public ITextLine.ITextUnit setCharSpacing(Integer charSpacing) {
        if (null != charSpacing) {
            this.charSpacing = charSpacing;
        }

        return this;
    }

    @Override
    public ITextLine.ITextUnit setChineseSize(EChineseFontSize chineseSize) {
        if (null != chineseSize) {
            this.chineseSize = chineseSize;
        }

        return this;
    }

    @Override
    public ITextLine.ITextUnit setScaleHeight(Integer scaleHeight) {
        if (null != scaleHeight) {
            this.scaleHeight = scaleHeight;
        }

        return this;
    }

    @Override
    public ITextLine.ITextUnit setScaleWidth(Integer scaleWidth) {
        if (null != scaleWidth) {
            this.scaleWidth = scaleWidth;
        }

        return this;
    }

    @Override
    public ITextLine.ITextUnit setStyle(Integer style) {
        if (null != style) {
            this.style = style;
        }

        return this;
    }

    @Override
    public ITextLine.ITextUnit setText(String text) {
        if (null != text) {
            this.text = text;
        }

        return this;
    }
    /**
     * Same null rule as the other setters, so setWeight(null) keeps the current weight, which
     * starts at 1.
     */
    @Override
    public ITextLine.ITextUnit setWeight(Integer weight) {
        if (null != weight) {
            this.weight = weight;
        }
        return this;
    }

}
