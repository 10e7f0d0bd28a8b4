/*
 * Maps "_posd" theme resource names to ids and values. Each name-based lookup concatenates a
 * reference, resourceSuffix and a caller suffix, resolves the name through the resources of the
 * context held by psCommon.INSTANCE, and reads the value with the id-based helpers defined first.
 * Bool and dimen lookups retry the name without the theme suffix. Color lookups either return 0 or
 * throw, and drawable and layout lookups return null or 0 on failure. The logo methods choose a
 * size prefix from pBasics.isPlus8Inch(), and their one-argument overloads add a variant between
 * that prefix and the theme suffix.
 */
package com.selvorix.pos.themes.posd;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.core.content.res.ResourcesCompat;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.ResourceHelper;

/**
 * Holds only static methods and the static resourceSuffix, so all callers share one naming rule.
 */
public class cInterface {

    /**
     * Appended to every name built here. It is public and not final, so changing it at run time
     * changes which resources all later calls find.
     */
    public static String resourceSuffix = "_posd";

    /**
     * Resources throws NotFoundException for an id that does not name a bool.
     */
    public static boolean getBooleanResource(int iResource) {
        return psCommon.INSTANCE.getContext().getResources().getBoolean(iResource);
    }

    /**
     * Works on the caller's object: lp aliases mParams, so zeroing the top margin is visible
     * through mParams too. Left, right and bottom margins are kept.
     */
    public static RelativeLayout.LayoutParams adjustSplashLiteralTopMargin(RelativeLayout.LayoutParams mParams) {
        RelativeLayout.LayoutParams lp;
        // MARGEN LITERAL
        lp = mParams;
        lp.setMargins(lp.leftMargin, 0, lp.rightMargin, lp.bottomMargin);
        return lp;
    }

    /**
     * The single-argument getColor applies no theme when reading the color.
     */
    public static int getColorResource(int iResource) {
        return psCommon.INSTANCE.getContext().getResources().getColor(iResource);
    }

    /**
     * getDimension gives the value in pixels, scaled by the current display metrics.
     */
    public static float getDimensionResource(int iResource) {
        return psCommon.INSTANCE.getContext().getResources().getDimension(iResource);
    }

    /**
     * Loads by id with a null theme, so theme attributes inside the drawable are not resolved.
     */
    public static Drawable getResourceDrawable(int iResource) {
        return ResourcesCompat.getDrawable(psCommon.INSTANCE.getContext().getResources(), iResource, null);
    }

    /**
     * Shared loader for every drawable-returning method below. It goes through
     * AppCompatDrawableManager with the shared context instead of plain Resources.
     */
    public static Drawable getCompatDrawable(int iResource) {
        Drawable log=null;
        log=AppCompatDrawableManager.get().getDrawable(psCommon.INSTANCE.getContext(), iResource);
        return log;
    }

    /**
     * Picks the "actionbarlogo" prefix when pBasics.isPlus8Inch() is true, giving
     * "actionbarlogo_posd", and "actionbarlogominus8_posd" otherwise.
     */
    public static Drawable getActionBarIcon() {
        Drawable targetDrawable = null;
        String resourceName;

        String resourcePrefix = "";

        if (pBasics.isPlus8Inch())
            resourcePrefix = "actionbarlogo";
        else
            resourcePrefix = "actionbarlogominus8";

        resourceName = resourcePrefix + cInterface.resourceSuffix;

        try {
            Resources myResources = psCommon.INSTANCE.getContext().getResources();
            // getIdentifier returns 0 for an unknown name. Exceptions from the lookup or from the
            // load are caught, so the caller gets null rather than an exception.
            int resIndex = myResources.getIdentifier(resourceName, "drawable", psCommon.INSTANCE.getContext().getPackageName());
            targetDrawable = getCompatDrawable(resIndex);
        } catch (Exception e) {
            psCommon.INSTANCE.isExtendedLog();
        }
        return targetDrawable;
    }

    /**
     * For reference "showtax" and suffix "_land", it reads "showtax_posd_land" first, then
     * "showtax_land", and otherwise returns false.
     */
    public static boolean getBooleanElement(String pReference,String pSuffix) throws Resources.NotFoundException {
        int resId;
        String resourceName = pReference + cInterface.resourceSuffix + pSuffix;
        resId = ResourceHelper.getResourceId(psCommon.INSTANCE, psCommon.INSTANCE.getContext().getResources(), resourceName, "bool");
        // Any non-zero id from ResourceHelper.getResourceId counts as found, so a themed value
        // overrides the plain one.
        if (resId != 0)
            return cInterface.getBooleanResource(resId);

        psCommon.INSTANCE.isExtendedLog();

        // Fall back to the name without the theme suffix
        resourceName = pReference + pSuffix;
        resId = ResourceHelper.getResourceId(psCommon.INSTANCE, psCommon.INSTANCE.getContext().getResources(), resourceName, "bool");
        // A second 0 means neither name exists, and that case yields false without throwing.
        if (resId == 0)
            return false;
        else
            return cInterface.getBooleanResource(resId);
    }

    /**
     * Makes no retry without the theme suffix.
     */
    public static int getColorElement(String pReference, String pSuffix) throws Resources.NotFoundException {
        int resId;
        String resourceName = pReference + cInterface.resourceSuffix + pSuffix;
        resId = ResourceHelper.getResourceId(psCommon.INSTANCE, psCommon.INSTANCE.getContext().getResources(), resourceName, "color");
        if (resId == 0) {
            psCommon.INSTANCE.isExtendedLog();
        }
        // When resId is 0, getColor throws Resources.NotFoundException, which propagates as the
        // throws clause declares.
        return cInterface.getColorResource(resId);
    }

    /**
     * Returns the themed color id unread. 0 tells the caller the name was not found.
     */
    public static int getColorElementAsResource(String pReference, String pSuffix) throws Resources.NotFoundException {
        int resId;
        String resourceName = pReference + cInterface.resourceSuffix + pSuffix;
        resId = ResourceHelper.getResourceId(psCommon.INSTANCE, psCommon.INSTANCE.getContext().getResources(), resourceName, "color");
        if (resId == 0) {
            psCommon.INSTANCE.isExtendedLog();
        }
        return resId;
    }

    /**
     * For reference "margin" and suffix "", it tries "margin_posd" and then "margin" as dimen
     * resources.
     */
    public static float getDimensionElement(String pReference,String pSuffix) throws Resources.NotFoundException {
        int resId;
        String resourceName = pReference + cInterface.resourceSuffix + pSuffix;
        resId = ResourceHelper.getResourceId(psCommon.INSTANCE, psCommon.INSTANCE.getContext().getResources(), resourceName, "dimen");
        if (resId != 0)
            return cInterface.getDimensionResource(resId);

        psCommon.INSTANCE.isExtendedLog();

        // Fall back to the name without the theme suffix
        resourceName = pReference + pSuffix;
        resId = ResourceHelper.getResourceId(psCommon.INSTANCE, psCommon.INSTANCE.getContext().getResources(), resourceName, "dimen");
        // 0 is returned when neither name resolves; that value is indistinguishable from a
        // dimension defined as zero.
        if (resId == 0)
            return 0;
        else
            return cInterface.getDimensionResource(resId);
    }

    /**
     * Only the themed name is tried. On any failure the result stays null.
     */
    public static Drawable getDrawableElement(String pReference,String pSuffix) {
        Drawable targetDrawable = null;
        String resourceName;

        resourceName = pReference + cInterface.resourceSuffix + pSuffix;

        try {
            Resources myResources = psCommon.INSTANCE.getContext().getResources();
            int resIndex = myResources.getIdentifier(resourceName, "drawable", psCommon.INSTANCE.getContext().getPackageName());
            targetDrawable = getCompatDrawable(resIndex);
        } catch (Exception e) {
            psCommon.INSTANCE.isExtendedLog();

        }
        return targetDrawable;
    }

    /**
     * Returns the drawable id without loading it. 0 covers both an unknown name and a caught
     * exception.
     */
    public static int getDrawableElementAsResource(String pReference, String pSuffix) {
        int resIndex;
        String resourceName;

        resourceName = pReference + cInterface.resourceSuffix + pSuffix;

        try {
            Resources myResources = psCommon.INSTANCE.getContext().getResources();
            resIndex = myResources.getIdentifier(resourceName, "drawable", psCommon.INSTANCE.getContext().getPackageName());
        } catch (Exception e) {
            psCommon.INSTANCE.isExtendedLog();
            return 0;

        }
        return resIndex;
    }

    /**
     * For reference "main" with suffix "", it resolves the layout "main_posd". 0 means not found
     * or that the lookup threw.
     */
    public static int getLayoutElementAsResource(String pReference,String pSuffix) {
        int resIndex;
        String resourceName;

        resourceName = pReference + cInterface.resourceSuffix + pSuffix;

        try {
            Resources myResources = psCommon.INSTANCE.getContext().getResources();
            resIndex = myResources.getIdentifier(resourceName, "layout", psCommon.INSTANCE.getContext().getPackageName());
        } catch (Exception e) {
            psCommon.INSTANCE.isExtendedLog();
            return 0;

        }
        return resIndex;
    }

    /**
     * Uses the "menuactionbarlogo" prefixes with the same size rule and failure handling as
     * getActionBarIcon.
     */
    public static Drawable getMenuActionBarIcon() {
        Drawable targetDrawable = null;
        String resourceName;

        String resourcePrefix = "";

        if (pBasics.isPlus8Inch())
            resourcePrefix = "menuactionbarlogo";
        else
            resourcePrefix = "menuactionbarlogominus8";

        resourceName = resourcePrefix + cInterface.resourceSuffix;

        try {
            Resources myResources = psCommon.INSTANCE.getContext().getResources();
            int resIndex = myResources.getIdentifier(resourceName, "drawable", psCommon.INSTANCE.getContext().getPackageName());
            targetDrawable = getCompatDrawable(resIndex);
        } catch (Exception e) {
            psCommon.INSTANCE.isExtendedLog();
        }
        return targetDrawable;
    }

    /**
     * Overload that puts a variant between the size prefix and the theme suffix. It has no
     * fallback to the plain logo when the variant is missing.
     */
    public static Drawable getActionBarIcon(String suffix) {
        Drawable targetDrawable = null;
        String resourceName;

        String resourcePrefix = "";

        if (pBasics.isPlus8Inch())
            resourcePrefix = "actionbarlogo";
        else
            resourcePrefix = "actionbarlogominus8";

        // For suffix "dark" when pBasics.isPlus8Inch() is true, the name is
        // "actionbarlogo_dark_posd". A null suffix becomes the text "null" through string
        // concatenation.
        resourceName = resourcePrefix + "_" + suffix + cInterface.resourceSuffix;

        try {
            Resources myResources = psCommon.INSTANCE.getContext().getResources();
            int resIndex = myResources.getIdentifier(resourceName, "drawable", psCommon.INSTANCE.getContext().getPackageName());
            // An unknown name gives id 0, and any exception during loading is caught, so a missing
            // variant returns null.
            targetDrawable = getCompatDrawable(resIndex);
        } catch (Exception e) {
            psCommon.INSTANCE.isExtendedLog();
        }
        return targetDrawable;
    }

    /**
     * Menu counterpart of getActionBarIcon(String), built from the "menuactionbarlogo" prefixes.
     */
    public static Drawable getMenuActionBarIcon(String suffix) {
        Drawable targetDrawable = null;
        String resourceName;

        String resourcePrefix = "";

        if (pBasics.isPlus8Inch())
            resourcePrefix = "menuactionbarlogo";
        else
            resourcePrefix = "menuactionbarlogominus8";

        // When pBasics.isPlus8Inch() is false and the suffix is "dark", the name is
        // "menuactionbarlogominus8_dark_posd".
        resourceName = resourcePrefix + "_" + suffix + cInterface.resourceSuffix;

        try {
            Resources myResources = psCommon.INSTANCE.getContext().getResources();
            int resIndex = myResources.getIdentifier(resourceName, "drawable", psCommon.INSTANCE.getContext().getPackageName());
            targetDrawable = getCompatDrawable(resIndex);
        } catch (Exception e) {
            psCommon.INSTANCE.isExtendedLog();
        }
        return targetDrawable;
    }
}
