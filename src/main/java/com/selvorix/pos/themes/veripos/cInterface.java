/*
 * Resolves Android resources for the veripos theme from names built as element + "_veripos" +
 * param, using the context in psCommon.INSTANCE. Only the boolean and dimension getters retry the
 * plain name element + param when the themed id is 0; the drawable, color and layout getters use
 * the themed name alone. The drawable, layout and icon getters catch any exception and return null
 * or 0, while getColorElement lets a missing color raise Resources.NotFoundException.
 */
package com.selvorix.pos.themes.veripos;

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
     * Placed between element and param in each themed name.
     */
    public static String themeSuffix = "_veripos";

    public cInterface () {}

    /**
     * Expects a resolved id; an unknown one makes Android throw Resources.NotFoundException.
     */
    public static boolean getBooleanResource(int resource) {
        return psCommon.INSTANCE.getContext().getResources().getBoolean(resource);
    }

    /**
     * Sets the top margin to 0, keeps the other three margins, and returns the params object it
     * modified.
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
     * Passing a null theme leaves theme attributes inside the drawable unresolved.
     */
    public static Drawable getDrawableResource(int resource) { return ResourcesCompat.getDrawable(psCommon.INSTANCE.getContext().getResources(),resource,null); }

    public static Drawable getAppCompatDrawable(int resource) { return AppCompatDrawableManager.get().getDrawable(psCommon.INSTANCE.getContext(), resource); }

    public static Drawable getActionBarIcon() {
        Drawable icon = null;
        String resource = "";

        // E.g. when isPlus8Inch() is false the name is actionbarlogominus8_veripos.
        if (pBasics.isPlus8Inch())
            resource = "actionbarlogo"+themeSuffix;
        else
            resource = "actionbarlogominus8"+themeSuffix;

        try{
            // An unknown name resolves to 0, and any failure to load leaves the icon null.
            icon = getAppCompatDrawable(psCommon.INSTANCE.getContext().getResources().getIdentifier(resource, "drawable", psCommon.INSTANCE.getContext().getPackageName()));
        } catch (Exception ignored) {
        	psCommon.INSTANCE.isExtendedLog();
            icon = null;
        }
        return icon;
    }

    public static boolean getBooleanElement(String element, String param) throws Resources.NotFoundException {
        int resource = 0;
        boolean rBoolean = false;

        // Tries the themed name first, e.g. "pay" + "_veripos" + "_flag", and then "pay_flag"; the
        // result is false if neither resolves.
        String resourceString = element+themeSuffix+param;
        resource = ResourceHelper.getResourceId(psCommon.INSTANCE,psCommon.INSTANCE.getContext().getResources(), resourceString, "bool");
        if (resource!=0) rBoolean = getBooleanResource(resource);
        else {
        	psCommon.INSTANCE.isExtendedLog();
            resourceString = element+param;
            resource = ResourceHelper.getResourceId(psCommon.INSTANCE,psCommon.INSTANCE.getContext().getResources(), resourceString, "bool");
            if (resource!=0) rBoolean = getBooleanResource(resource);
        }
        return rBoolean;
    }

    public static int getColorElement(String element, String param) throws Resources.NotFoundException {
        // With no match the id is 0, which getColorResource turns into a
        // Resources.NotFoundException.
        int resourceString = ResourceHelper.getResourceId(psCommon.INSTANCE,psCommon.INSTANCE.getContext().getResources(), element+themeSuffix+param, "color");
        if (resourceString == 0) {
            psCommon.INSTANCE.isExtendedLog();
        }
        return getColorResource(resourceString);
    }

    public static int getColorElementAsResource(String element, String param) throws Resources.NotFoundException {
        var resourceName = element+themeSuffix+param;
        // There is no plain-name retry here, so the caller gets the themed lookup's result even
        // when it is 0.
        int resourceString = ResourceHelper.getResourceId(psCommon.INSTANCE,psCommon.INSTANCE.getContext().getResources(), resourceName, "color");
        if(resourceString == 0){
        	psCommon.INSTANCE.isExtendedLog();
        }
        return resourceString;
    }

    public static float getDimensionElement(String element, String param) throws Resources.NotFoundException {
        int resource = 0;
        float rDimension = 0.0f;

        String resourceString = element+themeSuffix+param;
        resource = ResourceHelper.getResourceId(psCommon.INSTANCE,psCommon.INSTANCE.getContext().getResources(), resourceString, "dimen");

        // Returns 0.0f when neither name resolves.
        if (resource!=0) rDimension = getDimensionResource(resource);
        else {
        	psCommon.INSTANCE.isExtendedLog();
            resourceString = element+param;
            resource = ResourceHelper.getResourceId(psCommon.INSTANCE,psCommon.INSTANCE.getContext().getResources(), resourceString, "dimen");
            if (resource!=0) rDimension = getDimensionResource(resource);
        }
        return rDimension;
    }

    public static Drawable getDrawableElement(String element, String param) {
        Drawable drawable = null;
        try{
            // Uses the themed name only; a missing drawable gives id 0, the load throws, and null
            // is returned.
            int resource = psCommon.INSTANCE.getContext().getResources().getIdentifier(element+themeSuffix+param, "drawable", psCommon.INSTANCE.getContext().getPackageName());
            drawable = getAppCompatDrawable(resource);
        } catch (Exception ignored) {
        	psCommon.INSTANCE.isExtendedLog();
            drawable = null;
        }
        return drawable;
    }

    public static int getDrawableElementAsResource(String element, String param) {
        try{
            // Returns 0 for an unknown themed name.
            return psCommon.INSTANCE.getContext().getResources().getIdentifier(element+themeSuffix+param, "drawable", psCommon.INSTANCE.getContext().getPackageName());
        } catch (Exception ignored) {
        	psCommon.INSTANCE.isExtendedLog();
            return 0;
        }
    }

    public static int getLayoutElementAsResource(String element, String param) {
        // Only the themed layout name is tried.
        var resourceName = element + themeSuffix + param;
        try{
            return psCommon.INSTANCE.getContext().getResources().getIdentifier(resourceName, "layout", psCommon.INSTANCE.getContext().getPackageName());
        } catch (Exception ignored) {
        	psCommon.INSTANCE.isExtendedLog();
            return 0;
        }
    }

    public static Drawable getMenuActionBarIcon() {
        Drawable icon = null;
        String resource = "";
        // Picks the menu logo by screen size, as getActionBarIcon does for the action bar logo.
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
