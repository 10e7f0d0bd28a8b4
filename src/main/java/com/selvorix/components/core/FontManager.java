package com.selvorix.components.core;

import android.graphics.Typeface;

/**
 * Typefaces of the components. The program sets its own fonts; until then the system sans serif
 * is used.
 */
public final class FontManager {

    public static final FontManager INSTANCE = new FontManager();

    private static Typeface fontNormal = null;
    private static Typeface fontBold = null;

    private FontManager() {}

    public static Typeface getFontNormal() {
        // The fallback is created on each call while no font is set; setting null goes back to the
        // fallback.
        return fontNormal != null ? fontNormal : Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
    }

    public static void setFontNormal(Typeface value) {
        fontNormal = value;
    }

    public static Typeface getFontBold() {
        return fontBold != null ? fontBold : Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    }

    public static void setFontBold(Typeface value) {
        fontBold = value;
    }
}
