/*
 * Resolves Android resources for the royal theme by composing names from a base name, themeSuffix
 * and archName and looking them up in the app package through psCommon.INSTANCE's context. The
 * boolean and dimension getters fall back to the name without the suffix, while the drawable,
 * color and layout getters try only the themed name. Value getters pass a resolved id to the
 * get*Resource helpers, and the *AsResource variants hand back the id itself, with 0 meaning not
 * found. psCommon.INSTANCE must already hold a context before any call.
 */
package com.selvorix.pos.themes.royal;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.core.content.res.ResourcesCompat;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.ResourceHelper;

public class cInterface {
    /**
     * Read at call time by every name-building method; it is public and not final, so reassigning
     * it changes every later lookup.
     */
    public static String themeSuffix = "_royal";

    public static boolean getBooleanResource(int id) {
        return psCommon.INSTANCE.getContext().getResources().getBoolean(id);
    }

    /**
     * Mutates and returns the same params object, so the return value can be chained or ignored.
     */
    public static RelativeLayout.LayoutParams adjustSplashLiteralTopMargin(RelativeLayout.LayoutParams lParams) {
        // Keeps the other margins and resets the top margin to 0
        lParams.setMargins(lParams.leftMargin, 0, lParams.rightMargin, lParams.bottomMargin);
        return lParams;
    };

    /**
     * The single-argument Resources.getColor applies no theme and throws
     * Resources.NotFoundException for 0 or an unknown id.
     */
    public static int getColorResource(int id) {
        return psCommon.INSTANCE.getContext().getResources().getColor(id);
    }

    /**
     * Resources.getDimension returns the value converted to pixels for the current display
     * metrics.
     */
    public static float getDimensionResource(int id) {
        return psCommon.INSTANCE.getContext().getResources().getDimension(id);
    }

    public static Drawable getDrawableResource(int id) {
        return ResourcesCompat.getDrawable(psCommon.INSTANCE.getContext().getResources(), id, null);
    }

    /**
     * Loads through AppCompatDrawableManager with the shared context; a bad id throws here, which
     * is why every caller in this class catches exceptions.
     */
    public static Drawable loadDrawable(int iResource) {
        AppCompatDrawableManager mngr = AppCompatDrawableManager.get();
        return mngr.getDrawable(psCommon.INSTANCE.getContext(), iResource);
    }

    public static Drawable getActionBarIcon() {
        int intId = 0;
        Drawable drawable = null;
        String drawableLogoId = "";

        // Screen size picks the logo name: actionbarlogo_royal where isPlus8Inch() is true,
        // otherwise actionbarlogominus8_royal.
        if (pBasics.isPlus8Inch()) {
            drawableLogoId = "actionbarlogo" + cInterface.themeSuffix;
        } else {
            drawableLogoId = "actionbarlogominus8" + cInterface.themeSuffix;
        }

        // A missing name resolves to 0, and if loading then throws, the catch leaves the result
        // null.
        try {
            intId = psCommon.INSTANCE.getContext().getResources().getIdentifier(
                    drawableLogoId, "drawable", psCommon.INSTANCE.getContext().getPackageName());
            drawable = loadDrawable(intId);
        }  catch (Exception ex)  { psCommon.INSTANCE.isExtendedLog();}

        return drawable;
    }

    /**
     * Tries the themed name first, then the plain one: for example ("showlogo", "_tab") tries
     * showlogo_royal_tab and then showlogo_tab. If neither is found it returns false rather than
     * throwing.
     */
    public static boolean getBooleanElement(String resourceName, String archName) throws Resources.NotFoundException {
        String worker = resourceName;
        String valueCompleteWorker = worker + cInterface.themeSuffix + archName;

        psCommon me = psCommon.INSTANCE;
        int resourceId = ResourceHelper.getResourceId(me, me.getContext().getResources(), valueCompleteWorker, "bool");
        if (resourceId!=0) return cInterface.getBooleanResource(resourceId);

        // Reached only when the themed bool is missing, and it runs before the unsuffixed retry
        // regardless of what that retry finds.
        me.isExtendedLog();

        String valueWorker = resourceName + "" + archName;
        resourceId = ResourceHelper.getResourceId(me, me.getContext().getResources(), valueWorker, "bool");
        if (resourceId!=0) return cInterface.getBooleanResource(resourceId);


        return false;
    }

    /**
     * Resolves only the themed name; an id of 0 triggers isExtendedLog() and is still passed on to
     * getColorResource, where Resources throws NotFoundException.
     */
    public static int getColorElement(String resourceName, String archName) throws Resources.NotFoundException {
        String worker = resourceName;
        String valueCompleteWorker = worker + cInterface.themeSuffix + archName;
        psCommon me = psCommon.INSTANCE;

        int resourceId = ResourceHelper.getResourceId(me, me.getContext().getResources(), valueCompleteWorker, "color");
        if (resourceId == 0) me.isExtendedLog();
        return cInterface.getColorResource(resourceId);
    }

    /**
     * Uses the same single-name resolution as getColorElement but returns the id itself, or 0 when
     * the name is missing.
     */
    public static int getColorElementAsResource(String resourceName, String archName) throws Resources.NotFoundException {
        String worker = resourceName;
        String valueCompleteWorker = worker + cInterface.themeSuffix + archName;
        psCommon me = psCommon.INSTANCE;
        int resourceId = ResourceHelper.getResourceId(me, me.getContext().getResources(), valueCompleteWorker, "color");
        if (resourceId == 0) me.isExtendedLog();
        return resourceId;
    }

    /**
     * Uses the same two-step lookup as getBooleanElement for dimen resources, with isExtendedLog()
     * called between the attempts; it returns 0 pixels when neither name exists.
     */
    static public float getDimensionElement(String resourceName, String archName) throws Resources.NotFoundException {
        String worker = resourceName;
        float value = 0;

        String valueCompleteWorker = worker + cInterface.themeSuffix + archName;
        psCommon me = psCommon.INSTANCE;
        int resourceId = ResourceHelper.getResourceId(me, me.getContext().getResources(), valueCompleteWorker, "dimen");
        if (resourceId!=0) return cInterface.getDimensionResource(resourceId);
        me.isExtendedLog();

        String valueWorker = resourceName + "" + archName;
        resourceId = ResourceHelper.getResourceId(me, me.getContext().getResources(), valueWorker, "dimen");
        if (resourceId!=0) return cInterface.getDimensionResource(resourceId);

        return value;
    }

    /**
     * Only the themed drawable name is tried, so for example ("bg", "_port") resolves
     * bg_royal_port and never bg_port; a missing name or a failed load returns null.
     */
    public static Drawable getDrawableElement(String resourceName, String archName) {
        String worker = resourceName;
        String workerName;
        Drawable drawable = null;

        workerName = worker + cInterface.themeSuffix + archName;

        try {
            psCommon me = psCommon.INSTANCE;
            int intId = me.getContext().getResources().getIdentifier(workerName, "drawable", me.getContext().getPackageName());
            drawable = loadDrawable(intId);
        }  catch (Exception ex)  {
            drawable = null;
            psCommon.INSTANCE.isExtendedLog();
        }

        return drawable;
    }

    /**
     * Returns the themed drawable id straight from getIdentifier, or 0 when the name is missing;
     * the catch path also yields 0.
     */
    public static int getDrawableElementAsResource(String resourceName, String archName) {
        String worker = resourceName;
        String workerName;
        int drawable = 0;

        workerName = worker + cInterface.themeSuffix + archName;

        try {
            psCommon me = psCommon.INSTANCE;
            return me.getContext().getResources().getIdentifier(workerName, "drawable", me.getContext().getPackageName());
        }  catch (Exception ex)  {
            drawable = 0;
            psCommon.INSTANCE.isExtendedLog();
        }

        return drawable;
    }

    /**
     * Only the themed layout name is tried; the result is 0 when it is missing or the lookup
     * throws.
     */
    public static int getLayoutElementAsResource(String resourceName, String archName) {
        String worker = resourceName;
        String workerName;

        workerName = worker + cInterface.themeSuffix + archName;

        try {
            psCommon me = psCommon.INSTANCE;
            return me.getContext().getResources().getIdentifier(workerName, "layout", me.getContext().getPackageName());
        }  catch (Exception ex)  {
            psCommon.INSTANCE.isExtendedLog();
        }

        return 0;
    }

    /**
     * Mirrors getActionBarIcon with the menuactionbarlogo names, for example
     * menuactionbarlogominus8_royal on smaller screens, and returns null if loading fails.
     */
    public static Drawable getMenuActionBarIcon() {
        int intId = 0;
        Drawable drawable = null;
        String drawableLogoId = "";

        if (pBasics.isPlus8Inch()) {
            drawableLogoId = "menuactionbarlogo" + cInterface.themeSuffix;
        } else {
            drawableLogoId = "menuactionbarlogominus8" + cInterface.themeSuffix;
        }

        try {
            intId = psCommon.INSTANCE.getContext().getResources().getIdentifier(
                    drawableLogoId, "drawable", psCommon.INSTANCE.getContext().getPackageName());
            drawable = loadDrawable(intId);
        }  catch (Exception ex)  { psCommon.INSTANCE.isExtendedLog();}

        return drawable;
    }
}
