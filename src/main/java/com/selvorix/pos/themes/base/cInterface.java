package com.selvorix.pos.themes.base;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.core.content.res.ResourcesCompat;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.ResourceHelper;

public class cInterface {

    public static boolean getBooleanResource(int id) {
        return psCommon.INSTANCE.getContext().getResources().getBoolean(id);
    }

    public static int getColorResource(int id) {
        return psCommon.INSTANCE.getContext().getResources().getColor(id);
    }

    public static float getDimensionResource(int id) {
        return psCommon.INSTANCE.getContext().getResources().getDimension(id);
    }

    public static Drawable getDrawableResource(int id) {
        return ResourcesCompat.getDrawable(psCommon.INSTANCE.getContext().getResources(), id, null);
    }

    public static int getIntegerResource(int id) {
        return psCommon.INSTANCE.getContext().getResources().getInteger(id);
    }

    public static Drawable loadDrawable(int id) { return AppCompatDrawableManager.get().getDrawable(psCommon.INSTANCE.getContext(), id); }

    /**
     * Chooses the drawable name by pBasics.isPlus8Inch(); returns null when loading throws.
     */
    public static Drawable getActionBarIcon() {
        String resource = "";
        if (pBasics.isPlus8Inch())
            resource = "actionbarlogo";
        else
            resource = "actionbarlogominus8";
        try {
            return loadDrawable(psCommon.INSTANCE.getContext().getResources().getIdentifier(resource, "drawable", psCommon.INSTANCE.getContext().getPackageName()));
        } catch (Exception e) {
            if (psCommon.INSTANCE.isExtendedLog()) {

            }
        }
        return null;
    }

    public static boolean getBooleanElement(String pragma, String resource) throws Resources.NotFoundException {
        return getBooleanResource(psCommon.INSTANCE.getContext().getResources().getIdentifier(pragma + "" + resource, "bool", psCommon.INSTANCE.getContext().getPackageName()));
    }

    public static int getColorElement(String pragma, String resource) {
        try {
            // An unknown name gives id 0, which getColor rejects; the exception is caught and
            // Color.RED is returned.
            return getColorResource(psCommon.INSTANCE.getContext().getResources().getIdentifier(pragma + "" + resource, "color", psCommon.INSTANCE.getContext().getPackageName()));
        } catch (Exception e) {
            if (psCommon.INSTANCE.isExtendedLog()) {

            }
        }
        return Color.RED;
    }

    public static int getColorElementAsResource(String pragma, String resource) {
        try {
            // getIdentifier returns 0 for an unknown name without throwing, so callers see 0 in
            // that case; Color.RED's value comes back only if an exception occurs.
            return psCommon.INSTANCE.getContext().getResources().getIdentifier(pragma + "" + resource, "color", psCommon.INSTANCE.getContext().getPackageName());
        } catch (Exception e) {
            if (psCommon.INSTANCE.isExtendedLog()) {

            }
        }
        return Color.RED;
    }

    public static float getDimensionElement(String pragma, String resource) throws Resources.NotFoundException {
        // The id lookup goes through ResourceHelper; a zero id returns 0 at once instead of
        // attempting a failing lookup.
        int resId = ResourceHelper.getResourceId(psCommon.INSTANCE, psCommon.INSTANCE.getContext().getResources(), pragma + "" + resource, "dimen");
        if (resId != 0) return getDimensionResource(resId);
        return 0;
    }

    public static Drawable getDrawableElement(String pragma, String resource) {
        try {
            return loadDrawable(psCommon.INSTANCE.getContext().getResources().getIdentifier(pragma + "" + resource, "drawable", psCommon.INSTANCE.getContext().getPackageName()));
        } catch (Exception e) {
            if (psCommon.INSTANCE.isExtendedLog()) {

            }
        }
        return null;
    }

    public static int getDrawableElementAsResource(String pragma, String resource) {
        try {
            // Returns 0 when the name is not found and -1 only when an exception is thrown, so
            // both values mean no drawable.
            return psCommon.INSTANCE.getContext().getResources().getIdentifier(pragma + "" + resource, "drawable", psCommon.INSTANCE.getContext().getPackageName());
        } catch (Exception e) {
            if (psCommon.INSTANCE.isExtendedLog()) {

            }
        }
        return -1;
    }

    public static int getIntegerElement(String pragma, String resource) throws Resources.NotFoundException {
        // Same pattern as getDimensionElement: a zero id yields 0.
        int resId = ResourceHelper.getResourceId(psCommon.INSTANCE, psCommon.INSTANCE.getContext().getResources(), pragma + "" + resource, "integer");
        if (resId != 0) return getIntegerResource(resId);
        return 0;
    }

    public static int getLayoutElementAsResource(String pragma, String resource) {
        try {
            // As with drawables, 0 means an unknown name and -1 means an exception was thrown.
            return psCommon.INSTANCE.getContext().getResources().getIdentifier(pragma + "" + resource, "layout", psCommon.INSTANCE.getContext().getPackageName());
        } catch (Exception e) {
            if (psCommon.INSTANCE.isExtendedLog()) {

            }
        }
        return -1;
    }

    public static Drawable getMenuActionBarIcon() {
        String resource = "";
        // Same size-based choice as getActionBarIcon, using the menu logo names.
        if (pBasics.isPlus8Inch())
            resource = "menuactionbarlogo";
        else
            resource = "menuactionbarlogominus8";
        try {
            return loadDrawable(psCommon.INSTANCE.getContext().getResources().getIdentifier(resource, "drawable", psCommon.INSTANCE.getContext().getPackageName()));
        } catch (Exception e) {
            if (psCommon.INSTANCE.isExtendedLog()) {

            }
        }
        return null;
    }

    public static RelativeLayout.LayoutParams adjustSplashLiteralTopMargin(RelativeLayout.LayoutParams param) {
        // Returns the given params unchanged; no margin is adjusted here.
        return param;


    }
}
