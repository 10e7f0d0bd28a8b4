/*
 * Reads and writes the app's default shared preferences through cMainObject's context: the
 * first-run marker, the SD card and thread flags, and the SD card value saved at last boot.
 * loadPreferences copies the stored flags into the static fields, forces the thread flag on, and
 * pushes them into fpGenericCommon, cMainObject and cComponentsCommon. On first run it records the
 * SD card value as last boot's if none is saved; on later runs the storage location comes from
 * that saved last-boot value. Every write uses commit, which writes synchronously.
 */
package com.selvorix.pos;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.data.database.fpGenericCommon;

public class cPreferences {

    public static final String MYPREFS = "SELVORIX_PREFERENCES";
    /**
     * Both flags stay false until loadPreferences reads them.
     */
    public static Boolean SDCARD = false;
    public static Boolean THREAD = false;

    public static Boolean getLastBootSDCARD() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(cMainObject.INSTANCE.getContext());

        if (!sharedPreferences.contains("ed_lastbootsdcard"))
            return false;
        else
            return sharedPreferences.getBoolean("ed_lastbootsdcard",false);
    }

    public static Boolean isFirstTime() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(cMainObject.INSTANCE.getContext());

        // Only whether the key exists matters; setIsFirstTime stores it as the string Y.
        if (!sharedPreferences.contains("ed_alreadyconfigured"))
            return true;
        else
            return false;
    }

    public static void loadPreferences() {
        cMainObject mo = cMainObject.INSTANCE;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mo.getContext());

        SDCARD = sharedPreferences.getBoolean("ed_sdcard", false);
        THREAD = sharedPreferences.getBoolean("ed_thread", false);

        // Threads for images are always enabled, whatever the stored setting says
        THREAD = true;


        if (isFirstTime()) {
            fpGenericCommon.INSTANCE.setOnSDCARD(SDCARD);
            mo.setUseThreadsForImages(THREAD);
            cComponentsCommon.INSTANCE.setUseThreadsForImages(THREAD);
            // Written only when absent, so a last-boot value already saved survives a first-run
            // reset.
            if (!sharedPreferences.contains("ed_lastbootsdcard")) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("ed_lastbootsdcard", SDCARD);
                editor.commit();
            }
        } else {
            mo.setUseThreadsForImages(THREAD);
            cComponentsCommon.INSTANCE.setUseThreadsForImages(THREAD);
            // Both branches end with the last-boot value: stored ed_sdcard true and last boot
            // false sets SD card off.
            if (getLastBootSDCARD() == SDCARD)
                fpGenericCommon.INSTANCE.setOnSDCARD(SDCARD);
            else
                fpGenericCommon.INSTANCE.setOnSDCARD(getLastBootSDCARD());

        }

    }

    public static void setIsFirstTime(Boolean value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(cMainObject.INSTANCE.getContext());
        // true removes the marker so isFirstTime returns true again; false stores it; a null
        // Boolean throws on unboxing.
        if (value) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove("ed_alreadyconfigured");
            editor.commit();
        } else {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("ed_alreadyconfigured", "Y");
            editor.commit();
        }
    }

    public static void putString(String key, String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(cMainObject.INSTANCE.getContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void setLastBootSDCARD(Boolean value) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(cMainObject.INSTANCE.getContext());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("ed_lastbootsdcard",value);
            editor.commit();
    }
}
