/*
 * Holds an ordered list of print elements, each a line of text or a bitmap with an alignment and a
 * font style. The append methods create an element, add it to the list and return it, so align and
 * fontStyle can be chained on that same element.
 */
package com.selvorix.devices.castles;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class PrintPayload {
    public enum FontStyle {
        Normal, Big, ;

        public static FontStyle[] getAllStyles() {
            return new FontStyle[] {Normal, Big};
        }
    }

    public enum Alignment {
        Left, Right, Center, ;

        public static Alignment[] getAllAlignments() {
            return new Alignment[] {Left, Right, Center};
        }
    }

    public enum Kind {
        Text, Bitmap, ;

        public static Kind[] getAllKinds() {
            return new Kind[] {Text, Bitmap};
        }
    }

    public static class Element {
        public String text = null;
        public Bitmap bitmap = null;
        public Alignment alignment = Alignment.Center;
        public FontStyle fontStyle = FontStyle.Normal;

        public Element align(Alignment align) {
            alignment = align;
            return this;
        }

        public Element fontStyle(FontStyle style) {
            fontStyle = style;
            return this;
        }

        /**
         * The kind depends on text alone: an element with non-null text is Text even if a bitmap
         * is set, and one with neither is Bitmap.
         */
        public Kind getKind() {
            if (text != null) {
                return Kind.Text;
            }
            return Kind.Bitmap;
        }
    }

    public ArrayList<Element> elements = new ArrayList<>();

    public Element append(String txt) {
        Element rv = new Element();
        rv.text = txt;
        elements.add(rv);
        return rv;
    }

    public Element appendEmptyLine() {
        Element rv = new Element();
        // A single space keeps text non-null, so the blank line reports Kind.Text.
        rv.text = " ";
        elements.add(rv);
        return rv;
    }

    public Element append(Bitmap bm) {
        Element rv = new Element();
        rv.bitmap = bm;
        elements.add(rv);
        return rv;
    }
}
