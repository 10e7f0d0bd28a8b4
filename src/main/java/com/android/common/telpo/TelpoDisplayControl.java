/*
 * Sets and reads display and system-UI settings by forwarding each call to a private native method
 * in a library loaded when the class initializes. These cover font size, brightness, boot logo and
 * animation, quick-settings tiles, navigation bar, battery percent, wallpaper and status bar.
 * Setters pass their int or string argument through and return the native status. Getters return
 * the native value as is. getInstance returns one shared instance, created lazily.
 */
package com.android.common.telpo;

import com.android.common.osapi.impl.IDisplayControl;

/**
 * osapi device global 端
 */
public class TelpoDisplayControl implements IDisplayControl {

    static {
        System.loadLibrary("osapi");
    }

    public static final class InstanceHolder {
        public static final TelpoDisplayControl instance = new TelpoDisplayControl();

        public static TelpoDisplayControl getInstance() {
            // Reads the field through its qualified name, which gives the same value as returning
            // instance.
            return TelpoDisplayControl.InstanceHolder.instance;
        }
    }

    public static TelpoDisplayControl getInstance() {
        return TelpoDisplayControl.InstanceHolder.getInstance();
    }

    private native int set_font_size(int size);

    private native int set_brightness(int brightness);

    private native int set_boot_logo(String path);

    private native int set_boot_animation(String path);

    private native int set_qs_tiles(String path);


    private native int set_navigation_barEnable(int enable);

    private native int set_battery_percent_enable(int enable);

    private native int set_wallPaper(String path);

    private native int set_statusbar_enable(int enable);

    private native int set_statusbar_drop_enable(int enable);


    private native int get_font_size();

    private native int get_brightness();

    private native String get_qs_tiles();

    private native int get_navigation_barEnable();

    private native int get_battery_percent_enable();

    private native int get_statusbar_enable();

    private native int get_statusbar_drop();


    @Override
    public int setFontSize(int fontSize) {
        return set_font_size(fontSize);
    }

    @Override
    public int setBrightness(int brightnessEnable) {
        // The int named brightnessEnable is passed as the native brightness value.
        return set_brightness(brightnessEnable);
    }

    @Override
    public int setBootLogo(String path) {
        return set_boot_logo(path);
    }

    @Override
    public int setBootAnimation(String path) {
        return set_boot_animation(path);
    }

    @Override
    public int setQsTiles(String list) {
        // The list string goes to the native path parameter unchanged.
        return set_qs_tiles(list);
    }

    @Override
    public int setNavigationBarEnable(int enable) {
        return set_navigation_barEnable(enable);
    }

    @Override
    public int setBatteryPercentEnable(int enable) {
        return set_battery_percent_enable(enable);
    }

    @Override
    public int setWallPaper(String path) {
        // The wallpaper is set from a path string, like the boot logo and the boot animation.
        return set_wallPaper(path);
    }

    @Override
    public int setStatusbarEnable(int enable) {
        return set_statusbar_enable(enable);
    }

    @Override
    public int setStatusbarDropEnable(int enable) {
        return set_statusbar_drop_enable(enable);
    }

    @Override
    public int getFontSize() {
        return get_font_size();
    }

    @Override
    public int getBrightness() {
        return get_brightness();
    }

    @Override
    public String getQsTiles() {
        return get_qs_tiles();
    }

    @Override
    public int getNavigationBarEnable() {
        return get_navigation_barEnable();
    }

    @Override
    public int getBatteryPercentEnable() {
        return get_battery_percent_enable();
    }

    @Override
    public int getStatusbarEnable() {
        return get_statusbar_enable();
    }

    @Override
    public int getStatusbarDrop() {
        // Reads the drop state that setStatusbarDropEnable sets.
        return get_statusbar_drop();
    }
}
