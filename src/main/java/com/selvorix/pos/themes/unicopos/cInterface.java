/*
 * Looks up Android resources for the unicopos theme by building names of the form element +
 * "_unicopos" + param and resolving them through the context held by psCommon.INSTANCE. The
 * boolean, dimension and drawable lookups retry the plain name element + param when the themed id
 * is 0, while the color and layout lookups use only the themed name. The drawable, layout and icon
 * lookups catch any exception and return null or 0 instead; getColorElement lets a missing color
 * surface as Resources.NotFoundException.
 */
package com.selvorix.pos.themes.unicopos;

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
     * Inserted between element and param in every themed name.
     */
    public static String themeSuffix = "_unicopos";

    public cInterface () {}

    /**
     * Takes a resolved id; an unknown id makes the Android resources throw
     * Resources.NotFoundException.
     */
    public static boolean getBooleanResource(int resource) {
        return psCommon.INSTANCE.getContext().getResources().getBoolean(resource);
    }

    /**
     * Zeroes only the top margin, keeps left, right and bottom, and returns the same params object
     * it changed.
     */
    public static RelativeLayout.LayoutParams adjustSplashLiteralTopMargin(RelativeLayout.LayoutParams rlp) {
        rlp.setMargins(rlp.leftMargin,0,rlp.rightMargin,rlp.bottomMargin);
        return rlp;
    }

    public static int getColorResource(int resource) { return psCommon.INSTANCE.getContext().getResources().getColor(resource);  }

    public static float getDimensionResource(int resource) {
        return psCommon.INSTANCE.getContext().getResources().getDimension(resource);
    }

    /**
     * A null theme means theme attributes in the drawable are not resolved against any theme.
     */
    public static Drawable getDrawableResource(int resource) { return ResourcesCompat.getDrawable(psCommon.INSTANCE.getContext().getResources(),resource,null); }

    public static Drawable getAppCompatDrawable(int resource) { return AppCompatDrawableManager.get().getDrawable(psCommon.INSTANCE.getContext(), resource); }

    public static Drawable getActionBarIcon() {
        Drawable icon = null;
        String resource = "";

        // The name depends on screen size; e.g. when isPlus8Inch() is true the lookup asks for
        // actionbarlogo_unicopos.
        if (pBasics.isPlus8Inch())
            resource = "actionbarlogo"+themeSuffix;
        else
            resource = "actionbarlogominus8"+themeSuffix;

        try{
            // getIdentifier yields 0 for an unknown name, and any exception while loading the
            // drawable ends in a null icon.
            icon = getAppCompatDrawable(psCommon.INSTANCE.getContext().getResources().getIdentifier(resource, "drawable", psCommon.INSTANCE.getContext().getPackageName()));
        } catch (Exception e) {
        	psCommon.INSTANCE.isExtendedLog();

            icon = null;
        }
        return icon;
    }

    public static boolean getBooleanElement(String element, String param) throws Resources.NotFoundException {
        int resource = 0;
        boolean rBoolean = false;

        // E.g. element "total" and param "_bold" try "total_unicopos_bold" first and then
        // "total_bold"; if neither exists the result stays false.
        String resourceString = element+themeSuffix+param;
        resource = ResourceHelper.getResourceId(psCommon.INSTANCE,psCommon.INSTANCE.getContext().getResources(), resourceString, "bool");
        if (resource!=0) rBoolean = getBooleanResource(resource);
        else {
            resourceString = element+param;
            resource = ResourceHelper.getResourceId(psCommon.INSTANCE,psCommon.INSTANCE.getContext().getResources(), resourceString, "bool");
            if (resource!=0) rBoolean = getBooleanResource(resource);
        }
        return rBoolean;
    }

    public static int getColorElement(String element, String param) throws Resources.NotFoundException {
        // No plain-name fallback: for an unknown name getIdentifier returns 0, and getColor(0)
        // throws Resources.NotFoundException to the caller.
        return getColorResource(psCommon.INSTANCE.getContext().getResources().getIdentifier(element+themeSuffix+param, "color", psCommon.INSTANCE.getContext().getPackageName()));
    }

    public static int getColorElementAsResource(String element, String param) throws Resources.NotFoundException {
        // Returns the id only, without the plain-name retry used for booleans and dimensions.
        return ResourceHelper.getResourceId(psCommon.INSTANCE,psCommon.INSTANCE.getContext().getResources(), element+themeSuffix+param, "color");
    }

    public static float getDimensionElement(String element, String param) throws Resources.NotFoundException {
        int resource = 0;
        float rDimension = 0.0f;

        String resourceString = element+themeSuffix+param;
        resource = ResourceHelper.getResourceId(psCommon.INSTANCE,psCommon.INSTANCE.getContext().getResources(), resourceString, "dimen");

        // If neither the themed nor the plain name resolves, 0.0f is returned.
        if (resource!=0) rDimension = getDimensionResource(resource);
        else {
            resourceString = element+param;
            resource = ResourceHelper.getResourceId(psCommon.INSTANCE,psCommon.INSTANCE.getContext().getResources(), resourceString, "dimen");
            if (resource!=0) rDimension = getDimensionResource(resource);
        }
        return rDimension;
    }

    public static Drawable getDrawableElement(String element, String param) {
        Drawable drawable = null;
        String resourceFinded = element+themeSuffix+param;
        String resourceBase = element+param;
        try{
            int resource = psCommon.INSTANCE.getContext().getResources().getIdentifier(resourceFinded, "drawable", psCommon.INSTANCE.getContext().getPackageName());
            // Falls back to the plain name only when the themed one is absent, so a themed
            // drawable takes precedence.
            if (resource == 0)
                resource = psCommon.INSTANCE.getContext().getResources().getIdentifier(resourceBase, "drawable", psCommon.INSTANCE.getContext().getPackageName());

            // With both names absent the id is 0, loading fails, and the catch returns null.
            drawable = getAppCompatDrawable(resource);
        } catch (Exception e) {
        	psCommon.INSTANCE.isExtendedLog();
            drawable = null;
        }
        return drawable;
    }

    public static int getDrawableElementAsResource(String element, String param) {
        String resourceFinded = element+themeSuffix+param;
        String resourceBase = element+param;
        try{
            int resource = psCommon.INSTANCE.getContext().getResources().getIdentifier(resourceFinded, "drawable", psCommon.INSTANCE.getContext().getPackageName());
            if (resource == 0)
                resource = psCommon.INSTANCE.getContext().getResources().getIdentifier(resourceBase, "drawable",psCommon.INSTANCE.getContext().getPackageName());

            // Returns 0 when neither name exists.
            return resource;
        } catch (Exception e) {
        	psCommon.INSTANCE.isExtendedLog();
            return 0;
        }
    }

    public static int getLayoutElementAsResource(String element, String param) {
        // Only the themed name is tried, so a missing layout gives 0.
        var resourceName = element + themeSuffix + param;
        try{
            return psCommon.INSTANCE.getContext().getResources().getIdentifier(resourceName, "layout", psCommon.INSTANCE.getContext().getPackageName());
        } catch (Exception e) {
        	psCommon.INSTANCE.isExtendedLog();
            return 0;
        }
    }

    public static Drawable getMenuActionBarIcon() {
        Drawable icon = null;
        String resource = "";
        // Same size-based choice as getActionBarIcon, using the menu logo names.
        if (pBasics.isPlus8Inch())
            resource = "menuactionbarlogo"+themeSuffix;
        else
            resource = "menuactionbarlogominus8"+themeSuffix;
        try{
            icon = getAppCompatDrawable(psCommon.INSTANCE.getContext().getResources().getIdentifier(resource, "drawable", psCommon.INSTANCE.getContext().getPackageName()));
        } catch (Exception e) {
        	psCommon.INSTANCE.isExtendedLog();
            icon = null;
        }
        return icon;
    }
}
