/*
 * Collects an ordered list of print elements, each holding either a line of text or a bitmap along
 * with an alignment and a font style. The append methods create an element, add it to the end of
 * the list and return it, so that align and fontStyle can be chained onto it. For a text element,
 * getFormattedText builds a POSLinkPrinter formatter from the small font, the element's alignment
 * and its text.
 */
package com.selvorix.devices.pax;

import android.graphics.Bitmap;

import com.pax.poslink.peripheries.POSLinkPrinter;

import java.util.ArrayList;

public class PrintPayload {
    public enum Kind {
        Text,
        Bitmap
    }
    public enum Alignment {
        Left,
        Right,
        Center
    }
    public enum FontStyle {
        Normal,
        Big
    }
    public static class Element {

        public String text = null;
        public Bitmap bitmap = null;
        public Alignment alignment = Alignment.Center;
        public FontStyle fontStyle = FontStyle.Normal;

        public Element align(Alignment align) {
            this.alignment=align;
            return this;
        }

        public Element fontStyle(FontStyle fontStyle) {
            this.fontStyle=fontStyle;
            return this;
        }

        public Element() {
        }

        /**
         * Starts every text element in the small font, then applies the element's alignment before
         * adding its content.
         */
        public POSLinkPrinter.PrintDataFormatter getFormattedText() {

            POSLinkPrinter.PrintDataFormatter format = new POSLinkPrinter.PrintDataFormatter();

            format.addSmallFont();

            switch (this.alignment) {
                case Left:format.addLeftAlign();break;
                case Right:format.addRightAlign();break;
                case Center:format.addCenterAlign();break;
            }

            format.addContent(this.text);
            return format;
        }

        /**
         * Any element whose text is null counts as a bitmap, including one made by append(String)
         * with a null argument.
         */
        public Kind getKind() {
            if (null!=this.text) return Kind.Text; else return Kind.Bitmap;
        }
    }


    public ArrayList<Element> elements = new ArrayList<>();

    public PrintPayload() {
    }



    public Element append(String text) {
        Element data = new Element();
        data.text=text;
        this.elements.add(data);
        return data;
    }

    /**
     * A single space keeps this a text element, because getKind treats null text as a bitmap.
     */
    public Element appendEmptyLine() {
        Element data = new Element();
        data.text=" ";
        this.elements.add(data);
        return data;
    }

    public Element append(Bitmap bitmap) {
        Element data = new Element();
        data.bitmap=bitmap;
        this.elements.add(data);
        return data;
    }


}
