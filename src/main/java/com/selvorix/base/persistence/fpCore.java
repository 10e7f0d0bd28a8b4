/*
 * Holds process-wide static state: a resource callback that other code calls to turn resource
 * names into drawables and language strings, and one fpDeviceModels list per device kind. Until
 * setOnMasterResourceCall installs a callback, the two lookups fall back to null and to the fixed
 * string "ZZZZ". InitializeDevices must run before any model list is read, since each list stays
 * null until then. fpDataDomain relies on getMasterLanguageString to translate lookup text.
 */
package com.selvorix.base.persistence;

import android.graphics.drawable.Drawable;

import com.selvorix.base.common.pEnum;

public class fpCore {

    /**
     * Shared by every caller in the process. Setting it again replaces the previous callback, and
     * setting null sends both lookups back to their fallbacks.
     */
    public static OnMasterResourceCall onMasterResourceCall = null;

    /**
     * One list per device kind, twelve in all, and each is null until InitializeDevices creates
     * it.
     */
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

    public static Drawable getMasterDrawable(String sResourceName) {
        if (onMasterResourceCall!=null)
            return onMasterResourceCall.onGetDrawable(sResourceName);
        else
            return null;
    }

    /**
     * Returns the translated text for a resource name. Without a callback every name maps to
     * "ZZZZ", so translated domains show that string instead of their text.
     */
    public static String getMasterLanguageString(String sResourceName) {
        if (onMasterResourceCall!=null)
            return onMasterResourceCall.onGetLanguageString(sResourceName);
        else
            return "ZZZZ";
    }

    public static void setOnMasterResourceCall(OnMasterResourceCall listener) {
        onMasterResourceCall = listener;
    }

    /**
     * Creates the model list of each device kind that has none yet (fpDevicesData.loadDevices fills
     * them from the device catalogue).
     */
    public static void InitializeDevices() {
        // Each check keeps a list that already exists, so calling this again never drops models
        // loaded earlier.
        if (DeviceModels_PRINTER == null) DeviceModels_PRINTER = new fpDeviceModels(pEnum.DeviceKindEnum.PRT);
        if (DeviceModels_CASHDRAWER == null) DeviceModels_CASHDRAWER = new fpDeviceModels(pEnum.DeviceKindEnum.DRA);
        if (DeviceModels_SCALE == null) DeviceModels_SCALE = new fpDeviceModels(pEnum.DeviceKindEnum.SCA);
        if (DeviceModels_MONITOR == null) DeviceModels_MONITOR = new fpDeviceModels(pEnum.DeviceKindEnum.MON);
        if (DeviceModels_VFD == null) DeviceModels_VFD = new fpDeviceModels(pEnum.DeviceKindEnum.VFD);
        if (DeviceModels_WAND == null) DeviceModels_WAND = new fpDeviceModels(pEnum.DeviceKindEnum.WAN);
        if (DeviceModels_SCANNER == null) DeviceModels_SCANNER = new fpDeviceModels(pEnum.DeviceKindEnum.SCN);
        if (DeviceModels_TEF == null) DeviceModels_TEF = new fpDeviceModels(pEnum.DeviceKindEnum.TEF);
        if (DeviceModels_VMACHINE == null) DeviceModels_VMACHINE = new fpDeviceModels(pEnum.DeviceKindEnum.VMA);
        if (DeviceModels_PROXIMITY == null) DeviceModels_PROXIMITY = new fpDeviceModels(pEnum.DeviceKindEnum.PRX);
        if (DeviceModels_NANO == null) DeviceModels_NANO = new fpDeviceModels(pEnum.DeviceKindEnum.NNO);
        if (DeviceModels_ELECTRONIC_DRAWER == null) DeviceModels_ELECTRONIC_DRAWER = new fpDeviceModels(pEnum.DeviceKindEnum.EDR);
    }

    public interface OnMasterResourceCall {

        Drawable onGetDrawable(String sResourceName);
        String onGetLanguageString(String sResourceName);
    }
}
