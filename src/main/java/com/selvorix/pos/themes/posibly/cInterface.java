/*
 * Resolves themed Android resources for the posibly theme by building resource names and looking
 * them up in the app package through the shared psCommon.INSTANCE context. Each *Element method
 * joins a base name, themeSuffix and archName in that order and resolves the result by resource
 * type (bool, color, dimen, drawable, layout). The boolean, dimension and drawable lookups retry
 * the name without the suffix when the themed one is missing. Value getters turn a resolved id
 * into a value through the small get*Resource helpers, while the *AsResource variants return the
 * raw id, with 0 meaning not found. psCommon.INSTANCE must already hold a context before any call.
 */
package com.selvorix.pos.themes.posibly;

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
     * Read at call time by every name-building method; it is public and not final, so changing it
     * redirects all later lookups.
     */
    public static String themeSuffix = "_posibly";

    public static boolean getBooleanResource(int id) {
        return psCommon.INSTANCE.getContext().getResources().getBoolean(id);
    }

    /**
     * Mutates and returns the same params object, so callers may chain the call or ignore the
     * return value.
     */
    public static RelativeLayout.LayoutParams adjustSplashLiteralTopMargin(RelativeLayout.LayoutParams lParams) {
        // Keeps the other margins and resets the top margin to 0
        lParams.setMargins(lParams.leftMargin, 0, lParams.rightMargin, lParams.bottomMargin);
        return lParams;
    };

    /**
     * Uses the single-argument Resources.getColor, so no theme is applied; an id of 0 or an
     * unknown id throws Resources.NotFoundException.
     */
    public static int getColorResource(int id) {
        return psCommon.INSTANCE.getContext().getResources().getColor(id);
    }

    /**
     * Resources.getDimension returns the value already converted to pixels for the current display
     * metrics, as a float.
     */
    public static float getDimensionResource(int id) {
        return psCommon.INSTANCE.getContext().getResources().getDimension(id);
    }

    public static Drawable getDrawableResource(int id) {
        return ResourcesCompat.getDrawable(psCommon.INSTANCE.getContext().getResources(), id, null);
    }

    /**
     * Goes through AppCompatDrawableManager with the shared context rather than through
     * getDrawableResource; because a bad id throws here, the callers in this class wrap it in
     * try/catch.
     */
    public static Drawable loadDrawable(int iResource) {
        AppCompatDrawableManager mngr = AppCompatDrawableManager.get();
        return mngr.getDrawable(psCommon.INSTANCE.getContext(), iResource);
    }

    public static Drawable getActionBarIcon() {
        int intId = 0;
        Drawable drawable = null;
        String drawableLogoId = "";

        // Screen size picks the logo name: where isPlus8Inch() is true the lookup is
        // actionbarlogo_posibly, otherwise actionbarlogominus8_posibly.
        if (pBasics.isPlus8Inch()) {
            drawableLogoId = "actionbarlogo" + cInterface.themeSuffix;
        } else {
            drawableLogoId = "actionbarlogominus8" + cInterface.themeSuffix;
        }

        try {
            // getIdentifier gives 0 for a missing name, and if loading then throws, the catch
            // leaves drawable null, so callers must handle a null icon.
            intId = psCommon.INSTANCE.getContext().getResources().getIdentifier(
                    drawableLogoId, "drawable", psCommon.INSTANCE.getContext().getPackageName());
            drawable = loadDrawable(intId);
        }  catch (Exception ex)  { psCommon.INSTANCE.isExtendedLog();}

        return drawable;
    }

    /**
     * Tries the themed name first, then the plain one: for example ("showlogo", "_tab") tries
     * showlogo_posibly_tab and then showlogo_tab. If neither exists the result is false, so a
     * missing flag reads as false rather than throwing.
     */
    public static boolean getBooleanElement(String resourceName, String archName) throws Resources.NotFoundException {
        String worker = resourceName;
        String valueCompleteWorker = worker + cInterface.themeSuffix + archName;

        psCommon me = psCommon.INSTANCE;
        // A result of 0 from ResourceHelper.getResourceId is treated as not found; any other id is
        // read as a bool.
        int resourceId = ResourceHelper.getResourceId(me, me.getContext().getResources(), valueCompleteWorker, "bool");
        if (resourceId!=0) return cInterface.getBooleanResource(resourceId);

        String valueWorker = resourceName + "" + archName;
        resourceId = ResourceHelper.getResourceId(me, me.getContext().getResources(), valueWorker, "bool");
        if (resourceId!=0) return cInterface.getBooleanResource(resourceId);

        return false;
    }

    /**
     * Unlike the boolean and dimension lookups, there is no unsuffixed fallback; a missing themed
     * name gives id 0, which getColorResource rejects with Resources.NotFoundException.
     */
    public static int getColorElement(String resourceName, String archName) throws Resources.NotFoundException {
        String worker = resourceName;
        String valueCompleteWorker = worker + cInterface.themeSuffix + archName;
        int resourceId = psCommon.INSTANCE.getContext().getResources().getIdentifier(valueCompleteWorker, "color", psCommon.INSTANCE.getContext().getPackageName());
        return cInterface.getColorResource(resourceId);
    }

    /**
     * Returns the themed color id without reading its value, or 0 when the name is missing, with
     * no fallback name.
     */
    public static int getColorElementAsResource(String resourceName, String archName) throws Resources.NotFoundException {
        String worker = resourceName;
        String valueCompleteWorker = worker + cInterface.themeSuffix + archName;
        psCommon me = psCommon.INSTANCE;
        return ResourceHelper.getResourceId(me, me.getContext().getResources(), valueCompleteWorker, "color");
    }

    /**
     * Uses the same two-step lookup as getBooleanElement, but for dimen resources; it returns 0
     * pixels when neither name exists.
     */
    static public float getDimensionElement(String resourceName, String archName) throws Resources.NotFoundException {
        String worker = resourceName;
        float value = 0;

        String valueCompleteWorker = worker + cInterface.themeSuffix + archName;
        psCommon me = psCommon.INSTANCE;
        int resourceId = ResourceHelper.getResourceId(me, me.getContext().getResources(), valueCompleteWorker, "dimen");
        if (resourceId!=0) return cInterface.getDimensionResource(resourceId);

        String valueWorker = resourceName + "" + archName;
        resourceId = ResourceHelper.getResourceId(me, me.getContext().getResources(), valueWorker, "dimen");
        if (resourceId!=0) return cInterface.getDimensionResource(resourceId);

        return value;
    }

    /**
     * Tries the themed drawable name, then resourceName+archName, and loads whichever id it got;
     * for example ("bg", "_port") tries bg_posibly_port and then bg_port. If neither exists, or
     * loading throws, the result is null.
     */
    public static Drawable getDrawableElement(String resourceName, String archName) {
        String worker = resourceName;
        String workerName;
        String workerNameClean;
        Drawable drawable = null;

        workerName = worker + cInterface.themeSuffix + archName;
        workerNameClean = resourceName + archName;

        try {
            psCommon me = psCommon.INSTANCE;
            int intId = me.getContext().getResources().getIdentifier(workerName, "drawable", me.getContext().getPackageName());

            if (intId == 0) {
                intId = me.getContext().getResources().getIdentifier(workerNameClean, "drawable", me.getContext().getPackageName());
            }

            drawable = loadDrawable(intId);
        }  catch (Exception ex)  {
            drawable = null;
            psCommon.INSTANCE.isExtendedLog();
        }

        return drawable;
    }

    /**
     * Uses the same two-name resolution as getDrawableElement but returns the id without loading
     * it; 0 means neither name exists or the lookup threw.
     */
    public static int getDrawableElementAsResource(String resourceName, String archName) {
        String worker = resourceName;
        String workerName;
        String workerNameClean;
        int drawable = 0;

        workerName = worker + cInterface.themeSuffix + archName;
        workerNameClean = resourceName + archName;

        try {
            psCommon me = psCommon.INSTANCE;
            int intId = me.getContext().getResources().getIdentifier(workerName, "drawable", me.getContext().getPackageName());

            if (intId == 0) {
                intId = me.getContext().getResources().getIdentifier(workerNameClean, "drawable", me.getContext().getPackageName());
            }

            drawable = intId;
        }  catch (Exception ex)  {
            drawable = 0;
            psCommon.INSTANCE.isExtendedLog();
        }

        return drawable;
    }

    /**
     * Only the themed layout name is tried, with no fallback; the result is 0 when it is missing
     * or the lookup throws.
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
     * menuactionbarlogominus8_posibly on smaller screens, and returns null when the drawable
     * cannot be loaded.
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
