/*
 * Builds an ordered list of print elements, each holding either a text line or a bitmap together
 * with an alignment and a font style. The append methods create an element, add it to the shared
 * elements list and return it, so callers can chain align and fontStyle on that same element. Kind
 * is derived from which field is set rather than stored, so an element with text set counts as
 * text even if a bitmap is also set.
 */
package com.selvorix.devices.mypos;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class PrintPayload
{
    /**
     * Insertion order is print order; the list is public and grows through the append methods.
     */
    public ArrayList<Element> elements = new ArrayList<>();

    public PrintPayload.Element append(String inText)
    {
        PrintPayload.Element newP = new PrintPayload.Element();
        newP.text = inText;
        this.elements.add(newP);
        return newP;
    }

    public PrintPayload.Element appendEmptyLine()
    {
        PrintPayload.Element newP = new PrintPayload.Element();
        // A single space rather than an empty string keeps text non-null, so getKind reports this
        // element as Text.
        newP.text = " ";
        this.elements.add(newP);
        return newP;
    }

    public PrintPayload.Element append(Bitmap inBitmap)
    {
        PrintPayload.Element newP = new PrintPayload.Element();
        newP.bitmap = inBitmap;
        this.elements.add(newP);
        return newP;
    }

    /**
     * New elements start centred with Normal style, and both setters return the element itself so
     * calls can be chained after an append.
     */
    public static class Element

    {
        public String text;
        public Bitmap bitmap;
        public PrintPayload.Alignment alignment;
        public PrintPayload.FontStyle fontStyle;

        public Element()
        {
            this.text = null;
            this.bitmap = null;
            this.alignment = Alignment.Center;
            this.fontStyle = FontStyle.Normal;
        }

        public PrintPayload.Element align(PrintPayload.Alignment inAlignment)
        {
            this.alignment = inAlignment;
            return this;
        }

        public PrintPayload.Element fontStyle(PrintPayload.FontStyle inFontStyle)
        {
            this.fontStyle = inFontStyle;
            return this;
        }

        public PrintPayload.Kind getKind()
        {
            // Non-null text wins; an element with neither field set, such as one made by
            // append(Bitmap) with a null bitmap, still reports Bitmap.
            if (this.text != null) return Kind.Text;
            return Kind.Bitmap;
        }
    }
    
    public enum Kind
    {
        Text,
        Bitmap;

        public static Kind[] valuesArray()
        {
            return new Kind[]{Text,
                    Bitmap};
        }
    }
    
    public enum FontStyle
    {
        Normal,
        Big;
        public static FontStyle[] valuesArray()
        {
            return new FontStyle[]{Normal,
                    Big};
        }
    }

    public enum Alignment
    {
        Left,
        Right,
        Center;

        public static Alignment[] valuesArray()
        {
            return new Alignment[]{Left,
                    Right,
                    Center};
        }
    }
}
