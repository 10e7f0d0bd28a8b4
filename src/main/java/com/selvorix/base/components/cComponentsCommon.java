package com.selvorix.base.components;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.selvorix.base.common.psCommon;

/**
 * Shared state of the components: the context they inflate and load resources with, the texts
 * and drawables of the running program, and whether item images load on worker threads.
 */
public final class cComponentsCommon {

    public static final cComponentsCommon INSTANCE = new cComponentsCommon();

    private cComponentsCommon() {}

    private static Context context = null;
    private static boolean useThreadsForImages = true;

    public static Context getContext() {
        return context != null ? context : psCommon.getContextMain();
    }

    public static void setContext(Context value) {
        context = value;
    }

    public static boolean getUseThreadsForImages() {
        return useThreadsForImages;
    }

    public static void setUseThreadsForImages(boolean value) {
        useThreadsForImages = value;
    }

    /** The language the components show their texts in. */
    public static int getLanguage() {
        return psCommon.getCURRENT_LANGUAGE();
    }

    public static String getMasterLanguageString(String name) {
        return psCommon.getMasterLanguageString(name);
    }

    public static String getMasterLanguageString(String name, int language) {
        return psCommon.getMasterLanguageString(name, language);
    }

    public static String getLanguageString(int resourceId) {
        return psCommon.getLanguageString(resourceId);
    }

    public static Drawable getDrawable(int resourceId) {
        Context c = getContext();
        if (c == null || resourceId == 0) return null;
        return ContextCompat.getDrawable(c, resourceId);
    }

    /** The drawable of the program with that resource name, or null when there is none. */
    public static Drawable getDrawable(String name) {
        return getDrawable(getMasterDrawableThemeResource(name));
    }

    /** The drawable of the program with that name, or null when there is none. */
    public static Drawable getMasterDrawable(String name) {
        return getDrawable(getMasterDrawableThemeResource(name));
    }

    public static Drawable getMasterDrawableTheme(String name) {
        return getDrawable(getMasterDrawableThemeResource(name));
    }

    /** Resource id of the program's drawable with that name (0 when there is none). */
    public static int getMasterDrawableThemeResource(String name) {
        Context c = getContext();
        if (c == null || name == null) return 0;
        return c.getResources().getIdentifier(name, "drawable", c.getPackageName());
    }
}
