package com.selvorix.base.persistence;

import android.graphics.drawable.Drawable;

/**
 * Static holder for the device model catalogues, a tax-inclusion flag and the hook that supplies
 * drawables and translated strings.
 */
public class fpCore {

    public static OnMasterResourceCall onMasterResourceCall = null;

    public static fpDeviceModels DeviceModels_PRINTER;
    public static fpDeviceModels DeviceModels_CASHDRAWER;
    public static fpDeviceModels DeviceModels_SCALE;
    public static fpDeviceModels DeviceModels_MONITOR;
    public static fpDeviceModels DeviceModels_VFD;
    public static fpDeviceModels DeviceModels_WAND;
    public static fpDeviceModels DeviceModels_SCANNER;
    public static fpDeviceModels DeviceModels_TEF;
    public static fpDeviceModels DeviceModels_VMACHINE;
    public static fpDeviceModels DeviceModels_PROXIMITY;
    public static fpDeviceModels DeviceModels_NANO;
    public static fpDeviceModels DeviceModels_ELECTRONIC_DRAWER;

    public static Boolean IVAINCLUIDO = true;

    /**
     * Returns null until a resource listener has been registered.
     */
    public static Drawable getMasterDrawable(String sResourceName) {
        if (onMasterResourceCall!=null)
            return onMasterResourceCall.onGetDrawable(sResourceName);
        else
            return null;
    }

    /**
     * Without a registered listener every lookup returns the fixed text "ZZZZ", whatever the name
     * asked for.
     */
    public static String getMasterLanguageString(String sResourceName) {
        if (onMasterResourceCall!=null)
            return onMasterResourceCall.onGetLanguageString(sResourceName);
        else
            return "ZZZZ";
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one, and null disables resource
     * lookups.
     */
    public static void setOnMasterResourceCall(OnMasterResourceCall listener) {
        onMasterResourceCall = listener;
    }

    public static void InitializeDevices() {
    }

    public interface OnMasterResourceCall {

        Drawable onGetDrawable(String sResourceName);
        String onGetLanguageString(String sResourceName);
    }
}
