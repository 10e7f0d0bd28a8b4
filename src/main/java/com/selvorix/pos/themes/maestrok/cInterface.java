/*
 * Resolves maestrok-theme resources by building names from a group, the "_maestrok" suffix and a
 * property and looking them up in the app package through the context held by psCommon.INSTANCE.
 * The element methods turn the found id into a value through the get...Resource or loadDrawable
 * wrappers. Boolean and dimension lookups retry the unsuffixed name and end with false or 0. The
 * color lookups try only the suffixed name. Drawable, layout and icon lookups catch exceptions and
 * return null or 0, and every method is static with resourceSuffix as the only shared state.
 */
package com.selvorix.pos.themes.maestrok;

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
	 * Read on every call, so reassigning this public field redirects all later name lookups in
	 * this class.
	 */
	public static String resourceSuffix = "_maestrok";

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
	 * Uses AppCompatDrawableManager instead of the ResourcesCompat path in getDrawableResource;
	 * the icon and drawable element lookups go through here.
	 */
	public static Drawable loadDrawable(int id) {
		return AppCompatDrawableManager.get().getDrawable(psCommon.INSTANCE.getContext(), id);
	}

	public static Drawable getActionBarIcon() {
		Drawable retValue = null;
		String resourceName = "";
		// The name is "actionbarlogo_maestrok" when pBasics.isPlus8Inch() is true, otherwise
		// "actionbarlogominus8_maestrok".
		if (pBasics.isPlus8Inch())
			resourceName = "actionbarlogo"+ resourceSuffix;
		else
			resourceName = "actionbarlogominus8"+resourceSuffix;
		// An unknown name makes getIdentifier return 0; any exception while looking up or loading
		// is caught and the method returns null.
		try  {retValue = loadDrawable(psCommon.INSTANCE.getContext().getResources().getIdentifier(resourceName, "drawable", psCommon.INSTANCE.getContext().getPackageName()));} catch (Exception ex) {psCommon.INSTANCE.isExtendedLog();}
		return retValue;
	}

	public static boolean getBooleanElement(String group, String property) throws Resources.NotFoundException {
		int result = 0;
		// For group "hdr" and property "_show" the names tried are "hdr_maestrok_show", then
		// "hdr_show"; a zero id from ResourceHelper.getResourceId means not found.
		String resourceName = group+resourceSuffix+property;

		result =  ResourceHelper.getResourceId(psCommon.INSTANCE,psCommon.INSTANCE.getContext().getResources(), resourceName, "bool");
		if (result!=0) return getBooleanResource(result);

		// Fall back to the name without the theme suffix
		resourceName = group+property;
		result =  ResourceHelper.getResourceId(psCommon.INSTANCE,psCommon.INSTANCE.getContext().getResources(), resourceName, "bool");
		if (result!=0) return getBooleanResource(result);
		else return false;
	}

	public static RelativeLayout.LayoutParams adjustSplashLiteralTopMargin(RelativeLayout.LayoutParams params) {
		// Only the top margin is set to 0; the params object passed in is changed in place and
		// returned.
		params.setMargins(params.leftMargin, 0, params.rightMargin, params.bottomMargin);
		return params;
	}

	public static int getColorElement(String group, String property) throws Resources.NotFoundException {
		int result = 0;
		String resourceName = group+resourceSuffix+property;

		// Uses getIdentifier with no fallback, so a missing name yields 0 and getColor(0) then
		// throws Resources.NotFoundException to the caller.
		result =  psCommon.INSTANCE.getContext().getResources().getIdentifier(resourceName, "color", psCommon.INSTANCE.getContext().getPackageName());;
		return getColorResource(result);
	}
	public static int getColorElementAsResource(String group, String property) throws Resources.NotFoundException {
		String resourceName = group+resourceSuffix+property;

		// Hands back the unresolved id, which is 0 when the suffixed name does not exist.
		return  ResourceHelper.getResourceId(psCommon.INSTANCE,psCommon.INSTANCE.getContext().getResources(), resourceName, "color");
	}
	public static float getDimensionElement(String group, String property) throws Resources.NotFoundException {
		int result = 0;
		String resourceName = group+resourceSuffix+property;

		result =  ResourceHelper.getResourceId(psCommon.INSTANCE,psCommon.INSTANCE.getContext().getResources(), resourceName, "dimen");
		// getDimension yields pixels scaled by the display metrics; if neither name exists the
		// result is 0, not an exception.
		if (result!=0) return getDimensionResource(result);

		// Fall back to the name without the theme suffix
		resourceName = group+property;
		result =  ResourceHelper.getResourceId(psCommon.INSTANCE,psCommon.INSTANCE.getContext().getResources(), resourceName, "dimen");
		if (result!=0) return getDimensionResource(result);
		else return 0;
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
		// Returns the raw id for callers that set images by id, or 0 when the name is missing or
		// the lookup throws.
		try  {retValue = psCommon.INSTANCE.getContext().getResources().getIdentifier(resourceName, "drawable", psCommon.INSTANCE.getContext().getPackageName());} catch (Exception ex) {psCommon.INSTANCE.isExtendedLog();}
		return retValue;
	}
	public static int getLayoutElementAsResource(String group, String property) {
		int retValue = 0;
		String resourceName = group+resourceSuffix+property;
		// Same name scheme in the "layout" type, giving an id to inflate or 0.
		try  {retValue = psCommon.INSTANCE.getContext().getResources().getIdentifier(resourceName, "layout", psCommon.INSTANCE.getContext().getPackageName());} catch (Exception ex) {psCommon.INSTANCE.isExtendedLog();}
		return retValue;
	}
	public static Drawable getMenuActionBarIcon() {
		Drawable retValue = null;
		String resourceName = "";
		// Follows getActionBarIcon using the "menuactionbarlogo" names, with null on failure.
		if (pBasics.isPlus8Inch())
			resourceName = "menuactionbarlogo"+resourceSuffix;
		else
			resourceName = "menuactionbarlogominus8"+resourceSuffix;
		try  {retValue = loadDrawable(psCommon.INSTANCE.getContext().getResources().getIdentifier(resourceName, "drawable", psCommon.INSTANCE.getContext().getPackageName()));} catch (Exception ex) {psCommon.INSTANCE.isExtendedLog();}
		return retValue;
	}
}
