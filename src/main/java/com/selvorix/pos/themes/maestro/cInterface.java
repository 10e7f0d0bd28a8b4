/*
 * Resolves maestro-theme resources by joining a group, the "_maestro" suffix and a property into a
 * resource name and looking it up through the context held by psCommon.INSTANCE. The element
 * methods find an id, then read the value through the get...Resource or loadDrawable wrappers.
 * Boolean and dimension lookups fall back to the unsuffixed name and end with false or 0. Both
 * color methods find ids through ResourceHelper.getResourceId with no fallback name. Drawable,
 * layout and icon lookups catch exceptions and return null or 0, and only the resourceSuffix field
 * is shared between calls.
 */
package com.selvorix.pos.themes.maestro;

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
	 * Read at each lookup, so assigning another value changes every later resource name this class
	 * builds.
	 */
	public static String resourceSuffix = "_maestro";

	public static boolean getBooleanResource(int id) {
		return psCommon.INSTANCE.getContext().getResources().getBoolean(id);
	}
	public static int getColorResource(int id) {
		return psCommon.INSTANCE.getContext().getResources().getColor(id);
	}
	public static float getDimensionResource(int id) { 	return psCommon.INSTANCE.getContext().getResources().getDimension(id); }
	public static Drawable getDrawableResource(int id) {
		return ResourcesCompat.getDrawable(psCommon.INSTANCE.getContext().getResources(), id, null);
	}
	/**
	 * Goes through AppCompatDrawableManager, whereas getDrawableResource uses ResourcesCompat; the
	 * icon and drawable element methods use this one.
	 */
	public static Drawable loadDrawable(int id) {
		return AppCompatDrawableManager.get().getDrawable(psCommon.INSTANCE.getContext(), id);
	}
	public static Drawable getActionBarIcon() {
		Drawable retValue = null;
		String resourceName = "";
		// "actionbarlogo_maestro" is used when pBasics.isPlus8Inch() is true, otherwise
		// "actionbarlogominus8_maestro".
		if (pBasics.isPlus8Inch())
			resourceName = "actionbarlogo"+ resourceSuffix;
		else
			resourceName = "actionbarlogominus8"+resourceSuffix;
		// An unknown name gives id 0 from getIdentifier; any exception from the lookup or the load
		// is caught and the method returns null.
		try  {retValue = loadDrawable(psCommon.INSTANCE.getContext().getResources().getIdentifier(resourceName, "drawable", psCommon.INSTANCE.getContext().getPackageName()));} catch (Exception ex) {psCommon.INSTANCE.isExtendedLog();}
		return retValue;
	}
	public static boolean getBooleanElement(String group, String property) throws Resources.NotFoundException {
		int result = 0;
		// With group "row" and property "_bold" this tries "row_maestro_bold" first, then
		// "row_bold"; a zero id counts as absent.
		String resourceName = group+resourceSuffix+property;
		result =  ResourceHelper.getResourceId(psCommon.INSTANCE,psCommon.INSTANCE.getContext().getResources(), resourceName, "bool");
		if (result!=0) return getBooleanResource(result);
		psCommon.INSTANCE.isExtendedLog();
		// Fall back to the name without the theme suffix
		resourceName = group+property;
		result =  ResourceHelper.getResourceId(psCommon.INSTANCE,psCommon.INSTANCE.getContext().getResources(), resourceName, "bool");
		if (result!=0) return getBooleanResource(result);
		return false;
	}
	public static RelativeLayout.LayoutParams adjustSplashLiteralTopMargin(RelativeLayout.LayoutParams params) {
		// Only the top margin becomes 0; the same params object is modified and returned.
		params.setMargins(params.leftMargin, 0, params.rightMargin, params.bottomMargin);
		return params;
	}
	public static int getColorElement(String group, String property) throws Resources.NotFoundException {
		int result = 0;

		String resourceName = group+resourceSuffix+property;
		result =  ResourceHelper.getResourceId(psCommon.INSTANCE,psCommon.INSTANCE.getContext().getResources(), resourceName, "color");
		if (result==0)
			psCommon.INSTANCE.isExtendedLog();
		// Reached with id 0 when the name is missing; getColor(0) then throws
		// Resources.NotFoundException to the caller, and no unsuffixed name is tried.
		return getColorResource(result);
    }
	public static int getColorElementAsResource(String group, String property) throws Resources.NotFoundException {
		int result = 0;

		String resourceName = group+resourceSuffix+property;
		result =  ResourceHelper.getResourceId(psCommon.INSTANCE,psCommon.INSTANCE.getContext().getResources(), resourceName, "color");
		if (result==0)
			psCommon.INSTANCE.isExtendedLog();

		// Returns 0 when the suffixed color name is absent, leaving the caller to choose a
		// default.
		return result;
	}
	public static float getDimensionElement(String group, String property) throws Resources.NotFoundException {
		int result = 0;
		String resourceName = group+resourceSuffix+property;

		result =  ResourceHelper.getResourceId(psCommon.INSTANCE,psCommon.INSTANCE.getContext().getResources(), resourceName, "dimen");
		// getDimension returns pixels scaled by the display metrics; when both names are missing
		// the method returns 0 instead of throwing.
		if (result!=0) return getDimensionResource(result);
		else {
			psCommon.INSTANCE.isExtendedLog();

			// Fall back to the name without the theme suffix
			resourceName = group+property;
			result =  ResourceHelper.getResourceId(psCommon.INSTANCE,psCommon.INSTANCE.getContext().getResources(), resourceName, "dimen");
			if (result!=0) return getDimensionResource(result);
			else return 0;
		}
	}
	public static Drawable getDrawableElement(String group, String property) {
		Drawable retValue = null;
		String resourceName = group+resourceSuffix+property;
		try  {retValue = loadDrawable(psCommon.INSTANCE.getContext().getResources().getIdentifier(resourceName, "drawable", psCommon.INSTANCE.getContext().getPackageName()));} catch (Exception ex) {psCommon.INSTANCE.isExtendedLog();}
		return retValue;
	}
	public static int getDrawableElementAsResource(String group, String property) {
		int retValue = 0;
		String resourceName = group+resourceSuffix+property;
		// Gives the raw id for callers that set images by id, 0 when the name is unknown or the
		// lookup throws.
		try  {retValue = psCommon.INSTANCE.getContext().getResources().getIdentifier(resourceName, "drawable", psCommon.INSTANCE.getContext().getPackageName());} catch (Exception ex) {psCommon.INSTANCE.isExtendedLog();}
		return retValue;
	}
	public static int getLayoutElementAsResource(String group, String property) {
		int retValue = 0;
		String resourceName = group+resourceSuffix+property;
		// Same name scheme in the "layout" type, yielding an id to inflate or 0.
		try  {retValue = psCommon.INSTANCE.getContext().getResources().getIdentifier(resourceName, "layout", psCommon.INSTANCE.getContext().getPackageName());} catch (Exception ex) {psCommon.INSTANCE.isExtendedLog();}
		return retValue;
	}
	public static Drawable getMenuActionBarIcon() {
		Drawable retValue = null;
		String resourceName = "";
		// Same choice as getActionBarIcon but with the "menuactionbarlogo" names, and null on
		// failure.
		if (pBasics.isPlus8Inch())
			resourceName = "menuactionbarlogo"+resourceSuffix;
		else
			resourceName = "menuactionbarlogominus8"+resourceSuffix;
		try  {retValue = loadDrawable(psCommon.INSTANCE.getContext().getResources().getIdentifier(resourceName, "drawable", psCommon.INSTANCE.getContext().getPackageName()));} catch (Exception ex) {psCommon.INSTANCE.isExtendedLog();}
		return retValue;
	}
}
