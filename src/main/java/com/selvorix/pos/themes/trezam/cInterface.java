/*
 * Resolves themed Android resources for the trezam theme, building names as base name +
 * themeSuffix + archName and resolving them in the app package through the shared
 * psCommon.INSTANCE context. The boolean, dimension and drawable lookups try the themed name first
 * and then the name without the suffix; the color and layout lookups try only the themed name.
 * Value getters convert a found id through the get*Resource helpers, and the *AsResource variants
 * return the id itself, with 0 meaning not found. Any call needs psCommon.INSTANCE to hold a
 * context already.
 */
package com.selvorix.pos.themes.trezam;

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
     * Every name-building method reads this at call time; since it is public and not final,
     * reassigning it changes the names all later lookups use.
     */
    public static String themeSuffix = "_trezam";

    public static boolean getBooleanResource(int id) {
        return psCommon.INSTANCE.getContext().getResources().getBoolean(id);
    }

    /**
     * Mutates the passed params in place and returns the same object, so callers can chain the
     * call.
     */
    public static RelativeLayout.LayoutParams adjustSplashLiteralTopMargin(RelativeLayout.LayoutParams lParams) {
        // Keeps the other margins and resets the top margin to 0
        lParams.setMargins(lParams.leftMargin, 0, lParams.rightMargin, lParams.bottomMargin);
        return lParams;
    };

    /**
     * The single-argument Resources.getColor ignores the theme and throws
     * Resources.NotFoundException when the id is 0 or unknown.
     */
    public static int getColorResource(int id) {
        return psCommon.INSTANCE.getContext().getResources().getColor(id);
    }

    /**
     * The value comes back already scaled to pixels by Resources.getDimension.
     */
    public static float getDimensionResource(int id) {
        return psCommon.INSTANCE.getContext().getResources().getDimension(id);
    }

    public static Drawable getDrawableResource(int id) {
        return ResourcesCompat.getDrawable(psCommon.INSTANCE.getContext().getResources(), id, null);
    }

    /**
     * Loads through AppCompatDrawableManager with the shared context rather than through
     * getDrawableResource; a bad id throws, so callers in this class catch exceptions around it.
     */
    public static Drawable loadDrawable(int iResource) {
        AppCompatDrawableManager mngr = AppCompatDrawableManager.get();
        return mngr.getDrawable(psCommon.INSTANCE.getContext(), iResource);
    }

    public static Drawable getActionBarIcon() {
        int intId = 0;
        Drawable drawable = null;
        String drawableLogoId = "";

        // Screen size picks the logo name: actionbarlogo_trezam where isPlus8Inch() is true,
        // actionbarlogominus8_trezam otherwise.
        if (pBasics.isPlus8Inch()) {
            drawableLogoId = "actionbarlogo" + cInterface.themeSuffix;
        } else {
            drawableLogoId = "actionbarlogominus8" + cInterface.themeSuffix;
        }

        // A missing name resolves to 0, and if loading then throws, the catch leaves drawable
        // null, so callers must accept a null icon.
        try {
            intId = psCommon.INSTANCE.getContext().getResources().getIdentifier(
                    drawableLogoId, "drawable", psCommon.INSTANCE.getContext().getPackageName());
            drawable = loadDrawable(intId);
        }  catch (Exception ex)  { psCommon.INSTANCE.isExtendedLog();}

        return drawable;
    }

    /**
     * Tries the themed name first, then the plain one: for example ("showlogo", "_tab") tries
     * showlogo_trezam_tab and then showlogo_tab. If neither exists the result is false, so a
     * missing flag behaves as false instead of throwing.
     */
    public static boolean getBooleanElement(String resourceName, String archName) throws Resources.NotFoundException {
        String worker = resourceName;
        String valueCompleteWorker = worker + cInterface.themeSuffix + archName;
        String valueWorker;

        psCommon me = psCommon.INSTANCE;
        // A result of 0 from ResourceHelper.getResourceId means not found; only a non-zero id is
        // read as a bool.
        int resourceId = ResourceHelper.getResourceId(me, me.getContext().getResources(), valueCompleteWorker, "bool");
        if (resourceId!=0) return cInterface.getBooleanResource(resourceId);

        valueWorker = resourceName + "" + archName;
        resourceId = ResourceHelper.getResourceId(me, me.getContext().getResources(), valueWorker, "bool");
        if (resourceId!=0) return cInterface.getBooleanResource(resourceId);

        return false;
    }

    /**
     * There is no unsuffixed fallback here; a missing themed name gives id 0, which
     * getColorResource rejects with Resources.NotFoundException.
     */
    public static int getColorElement(String resourceName, String archName) throws Resources.NotFoundException {
        String worker = resourceName;
        String valueCompleteWorker = worker + cInterface.themeSuffix + archName;
        int resourceId = psCommon.INSTANCE.getContext().getResources().getIdentifier(valueCompleteWorker, "color", psCommon.INSTANCE.getContext().getPackageName());
        return cInterface.getColorResource(resourceId);
    }

    /**
     * Returns the themed color id without reading the color, or 0 when the name is missing, with
     * no fallback name.
     */
    public static int getColorElementAsResource(String resourceName, String archName) throws Resources.NotFoundException {
        String worker = resourceName;
        String valueCompleteWorker = worker + cInterface.themeSuffix + archName;
        psCommon me = psCommon.INSTANCE;
        return ResourceHelper.getResourceId(me, me.getContext().getResources(), valueCompleteWorker, "color");
    }

    /**
     * Uses the same two-step lookup as getBooleanElement for dimen resources; if neither name
     * exists the result is 0 pixels.
     */
    static public float getDimensionElement(String resourceName, String archName) throws Resources.NotFoundException {
        String worker = resourceName;
        float value = 0;

        String valueCompleteWorker = worker + cInterface.themeSuffix + archName;
        String valueWorker;
        psCommon me = psCommon.INSTANCE;
        int resourceId = ResourceHelper.getResourceId(me, me.getContext().getResources(), valueCompleteWorker, "dimen");
        if (resourceId!=0) return cInterface.getDimensionResource(resourceId);

        valueWorker = resourceName + "" + archName;
        resourceId = ResourceHelper.getResourceId(me, me.getContext().getResources(), valueWorker, "dimen");
        if (resourceId!=0) return cInterface.getDimensionResource(resourceId);

        return value;
    }

    /**
     * Tries the themed drawable name, then resourceName+archName, and loads the id it ends up
     * with; for example ("bg", "_port") tries bg_trezam_port and then bg_port. If neither exists,
     * or loading throws, the result is null.
     */
    public static Drawable getDrawableElement(String resourceName, String archName) {
        String worker = resourceName;
        String workerName;
        String  workerNameClean;
        Drawable drawable = null;

        workerName = worker + cInterface.themeSuffix + archName;
        workerNameClean = resourceName + archName;

        try {
            psCommon me = psCommon.INSTANCE;
            int intId = me.getContext().getResources().getIdentifier(workerName, "drawable", me.getContext().getPackageName());

            if (intId == 0)
                intId = me.getContext().getResources().getIdentifier(workerNameClean, "drawable", me.getContext().getPackageName());

            drawable = loadDrawable(intId);
        }  catch (Exception ex)  {
            drawable = null;
            psCommon.INSTANCE.isExtendedLog();
        }

        return drawable;
    }

    /**
     * Uses the same two-name resolution as getDrawableElement but returns the id unloaded; 0 means
     * neither name exists or the lookup threw.
     */
    public static int getDrawableElementAsResource(String resourceName, String archName) {
        String worker = resourceName;
        String workerName;
        String  workerNameClean;
        int drawable = 0;

        workerName = worker + cInterface.themeSuffix + archName;
        workerNameClean = resourceName + archName;

        try {
            psCommon me = psCommon.INSTANCE;
            int intId = me.getContext().getResources().getIdentifier(workerName, "drawable", me.getContext().getPackageName());

            if (intId == 0)
                intId = me.getContext().getResources().getIdentifier(workerNameClean, "drawable", me.getContext().getPackageName());

            drawable = intId;
        }  catch (Exception ex)  {
            drawable = 0;
            psCommon.INSTANCE.isExtendedLog();
        }

        return drawable;
    }

    /**
     * Only the themed layout name is resolved, with no fallback; the result is 0 when it is
     * missing or the lookup throws.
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
     * menuactionbarlogominus8_trezam on smaller screens, and returns null when the drawable cannot
     * be loaded.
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
