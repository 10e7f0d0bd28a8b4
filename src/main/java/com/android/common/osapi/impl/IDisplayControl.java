/*
 * Declares display control: quick settings tiles, navigation and status bars, battery percent,
 * brightness and font size. Wallpaper, boot logo and boot animation are set from a file path, and
 * every setter returns an int.
 */
package com.android.common.osapi.impl;

/**
 * Display control interface
 */
public interface IDisplayControl {

    String getQsTiles();

    int setQsTiles(String titles);

    int getNavigationBarEnable();

    int setNavigationBarEnable(int enable);

    int getBatteryPercentEnable();

    int setBatteryPercentEnable(int enable);

    int setWallPaper(String path);

    int setBootLogo(String path);

    int setBootAnimation(String path);

    int getBrightness();

    int setBrightness(int value);

    int getStatusbarEnable();

    int setStatusbarEnable(int onOff);

    // status bar drop control
    int getStatusbarDrop();

    int setStatusbarDropEnable(int onOff);

    // font config
    int getFontSize();

    int setFontSize(int size);

}
