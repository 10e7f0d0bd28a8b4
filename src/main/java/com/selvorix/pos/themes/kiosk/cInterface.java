/*
 * Resolves kiosk-theme resources at run time by building resource names and looking them up in the
 * app package through the context held by psCommon.INSTANCE. Each element lookup joins a group,
 * the text in resourceSuffix and a property into one name, then turns the id it finds into a value
 * through the small get...Resource and loadDrawable wrappers. Boolean and dimension lookups retry
 * the name without the suffix and end with false or 0, while the color lookups make no second try.
 * Drawable and layout lookups catch exceptions and return null or 0. All members are static, share
 * only resourceSuffix and need no call order.
 */
package com.selvorix.pos.themes.kiosk;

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
	 * Every name-building method reads this at call time, so reassigning this public field sends
	 * all later lookups to another suffix.
	 */
	public static String resourceSuffix = "_kiosk";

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
	 * Resolves through AppCompatDrawableManager, unlike getDrawableResource, which goes through
	 * ResourcesCompat; the icon and drawable element methods all use this path.
	 */
	public static Drawable loadDrawable(int id) {
		return AppCompatDrawableManager.get().getDrawable(psCommon.INSTANCE.getContext(), id);
	}

	public static Drawable getActionBarIcon() {
		Drawable retValue = null;
		String resourceName = "";
		// Picks the name by screen class: "actionbarlogo_kiosk" when pBasics.isPlus8Inch() is
		// true, otherwise "actionbarlogominus8_kiosk".
		if (pBasics.isPlus8Inch())
			resourceName = "actionbarlogo"+ resourceSuffix;
		else
			resourceName = "actionbarlogominus8"+resourceSuffix;
		// getIdentifier yields 0 for an unknown name; an exception raised while looking up or
		// loading is caught here, so the method returns null.
		try  {retValue = loadDrawable(psCommon.INSTANCE.getContext().getResources().getIdentifier(resourceName, "drawable", psCommon.INSTANCE.getContext().getPackageName()));} catch (Exception ex) {psCommon.INSTANCE.isExtendedLog();}
		return retValue;
	}

	public static boolean getBooleanElement(String group, String property) throws Resources.NotFoundException {
		int result = 0;
		// For group "btn" and property "_on" the first name is "btn_kiosk_on" and the fallback
		// below is "btn_on"; a zero id from ResourceHelper.getResourceId counts as not found.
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
		// Sets only the top margin to 0 and keeps left, right and bottom; the object passed in is
		// changed and returned.
		params.setMargins(params.leftMargin, 0, params.rightMargin, params.bottomMargin);
		return params;
	}

	public static int getColorElement(String group, String property) throws Resources.NotFoundException {
		int result = 0;
		String resourceName = group+resourceSuffix+property;

		// Looks up the name directly and has no fallback, so an unknown name gives id 0 and
		// getColor(0) then throws Resources.NotFoundException to the caller.
		result =  psCommon.INSTANCE.getContext().getResources().getIdentifier(resourceName, "color", psCommon.INSTANCE.getContext().getPackageName());;
		return getColorResource(result);
	}
	public static int getColorElementAsResource(String group, String property) throws Resources.NotFoundException {
		String resourceName = group+resourceSuffix+property;

		// Returns the id without resolving it, so the caller gets 0 when the suffixed name is
		// absent.
		return  ResourceHelper.getResourceId(psCommon.INSTANCE,psCommon.INSTANCE.getContext().getResources(), resourceName, "color");
	}
	public static float getDimensionElement(String group, String property) throws Resources.NotFoundException {
		int result = 0;
		String resourceName = group+resourceSuffix+property;

		result =  ResourceHelper.getResourceId(psCommon.INSTANCE,psCommon.INSTANCE.getContext().getResources(), resourceName, "dimen");
		// getDimension gives pixels scaled by the display metrics; when neither name exists the
		// method returns 0 instead of throwing.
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
		// Returns the raw drawable id for callers that set images by id, or 0 when the name is
		// unknown or the lookup throws.
		try  {retValue = psCommon.INSTANCE.getContext().getResources().getIdentifier(resourceName, "drawable", psCommon.INSTANCE.getContext().getPackageName());} catch (Exception ex) {psCommon.INSTANCE.isExtendedLog();}
		return retValue;
	}
	public static int getLayoutElementAsResource(String group, String property) {
		int retValue = 0;
		String resourceName = group+resourceSuffix+property;
		// Same naming as the drawable lookup but in the "layout" type, giving an id to inflate or
		// 0.
		try  {retValue = psCommon.INSTANCE.getContext().getResources().getIdentifier(resourceName, "layout", psCommon.INSTANCE.getContext().getPackageName());} catch (Exception ex) {psCommon.INSTANCE.isExtendedLog();}
		return retValue;
	}
	public static Drawable getMenuActionBarIcon() {
		Drawable retValue = null;
		String resourceName = "";
		// Mirrors getActionBarIcon with the "menuactionbarlogo" names and returns null in the same
		// way on failure.
		if (pBasics.isPlus8Inch())
			resourceName = "menuactionbarlogo"+resourceSuffix;
		else
			resourceName = "menuactionbarlogominus8"+resourceSuffix;
		try  {retValue = loadDrawable(psCommon.INSTANCE.getContext().getResources().getIdentifier(resourceName, "drawable", psCommon.INSTANCE.getContext().getPackageName()));} catch (Exception ex) {psCommon.INSTANCE.isExtendedLog();}
		return retValue;
	}
}
