// Stand-in for the PAX POSLink SDK (not served here): only the members the POS calls.
package com.pax.poslink.peripheries;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The terminal's printer. The device is not rebuilt: this printer keeps what it was sent in {@link #PRINTED}
 * (formatted text as Strings, Bitmaps) and tells the listener it printed.
 */
public class POSLinkPrinter {
    public static final List<Object> PRINTED = Collections.synchronizedList(new ArrayList<Object>());
    private static POSLinkPrinter instance;

    private Typeface typeface = Typeface.DEFAULT;

    private POSLinkPrinter() {
    }

    public static synchronized POSLinkPrinter getInstance(Context context) {
        if (instance == null) {
            instance = new POSLinkPrinter();
        }
        return instance;
    }

    public void setTypeFace(Typeface typeface) {
        this.typeface = typeface;
    }

    public Typeface getTypeFace() {
        return typeface;
    }

    public void print(String data, int copies, PrintListener listener, boolean[] cutPaper) {
        print(data, copies, listener, null, cutPaper);
    }

    /**
     * Copies and typeface are ignored here, so each call records one entry. The POSLink printer
     * prints the requested number of copies.
     */
    public void print(String data, int copies, PrintListener listener, Typeface typeface, boolean[] cutPaper) {
        if (data == null) {
            fail(listener, "Nothing to print");
            return;
        }
        PRINTED.add(data);
        if (cutPaper != null && cutPaper.length > 0 && cutPaper[0]) {
            PRINTED.add("CUT");
        }
        done(listener);
    }

    public void print(Bitmap bitmap, int copies, PrintListener listener) {
        print(bitmap, copies, listener, 0, false);
    }

    public void print(Bitmap bitmap, int copies, PrintListener listener, int align, boolean cutPaper) {
        if (bitmap == null) {
            fail(listener, "Nothing to print");
            return;
        }
        PRINTED.add(bitmap);
        if (cutPaper) {
            PRINTED.add("CUT");
        }
        done(listener);
    }

    private static void done(PrintListener listener) {
        if (listener != null) {
            listener.onSuccess();
        }
    }

    private static void fail(PrintListener listener, String message) {
        if (listener != null) {
            listener.onError(new ProcessResult("ERROR", message));
        }
    }

    public interface PrintListener {
        void onSuccess();

        void onError(ProcessResult result);
    }

    /** Builds a text with the printer's format marks: font size, alignment, then the content. */
    public static class PrintDataFormatter {
        private final StringBuilder sb = new StringBuilder();

        public PrintDataFormatter addSmallFont() {
            sb.append("\\$S");
            return this;
        }

        public PrintDataFormatter addLeftAlign() {
            sb.append("\\$L");
            return this;
        }

        public PrintDataFormatter addRightAlign() {
            sb.append("\\$R");
            return this;
        }

        public PrintDataFormatter addCenterAlign() {
            sb.append("\\$C");
            return this;
        }

        public PrintDataFormatter addContent(String content) {
            sb.append(content == null ? "" : content);
            return this;
        }

        public String build() {
            return sb.toString();
        }
    }
}
