/*
 * Declares system-wide device settings, mostly as set/get pairs that carry on/off flags or values
 * as int. They cover airplane mode, mobile data, Wi-Fi, hotspot, Bluetooth, NFC, Ethernet,
 * vibration, stream volume, time and time zone, lock screen, location, language, keys, ADB, screen
 * recording and screen timeout. It also covers shutdown, reboot, sleep and wakeup, settings table
 * access, OTA updates, APN switching, network configuration objects, screen capture and data wipe.
 */
package com.android.common.osapi.impl;

import androidx.annotation.NonNull;

import com.android.common.osapi.entity.OsApnConfiguration;
import com.android.common.osapi.entity.OsEthernetConfiguration;
import com.android.common.osapi.entity.OsUpdateProgress;
import com.android.common.osapi.entity.OsUpdateResult;
import com.android.common.osapi.entity.OsWifiConfiguration;

/**
 * System control interface
 */
public interface ISystemControl {
    int setAirplaneModeEnable(int value);

    int getAirplaneModeEnable();


    int setMobileDataEnable(int is_ena);

    int getMobileDataEnable();


    int setWifiEnable(int is_ena);

    int getWifiEnable();

    int setBluetoothEnable(int value);

    int getBluetoothEnable();

    int setNfcEnable(int value);

    int getNfcEnable();


    int setWifiApEnable(int value);

    int getWifiApEnable();


    int setVibratorEnable(int value);

    int getVibratorEnable();


    /**
     * The vibration pattern is passed as a single long, and getVibratorConfiguration returns it as
     * a long too.
     */
    int setVibratorConfiguration(long pattern);

    long getVibratorConfiguration();


    int getSystemStreamVolumeConfigure(int type);

    int setSystemStreamVolumeConfigure(int type, int value);


    int setTime(long millis);

    int setAutoTimeEnable(int val);

    int getAutoTimeEnable();

    int setTimeZoneConfiguration(String tz);

    String getTimeZoneConfiguration();

    int setAutoTimeZoneEnable(int val);

    int getAutoTimeZoneEnable();

    int setLockScreenEnable(int val);

    int getLockScreenEnable();

    int setLocationEnable(int val);

    int getLocationEnable();


    int setManufacturerConfiguration(String value);

    String getManufacturerConfiguration();

    int setExternalModelConfiguration(String value);

    String getExternalModelConfiguration();

    String getLanguageConfiguration();

    int setLanguageConfiguration(String value);


    String getUpTime();

    int setKeyEnable(String key, int onOff);

    int getKeyEnable(String key);

    int shutdown();

    int reboot();

    /**
     * The table argument picks the settings table, and getSettings reads with the same key and
     * table pair.
     */
    int setSettings(String key, String value, String table);

    String getSettings(String key, String table);

    int sleep();

    int startOtaUpdate(@NonNull String path);

    OsUpdateResult getUpdateResult();

    OsUpdateProgress getUpdateProgress();

    int wakeup();

    int switchAPN(OsApnConfiguration apn);

    int doScreenCapture(int type, String path);

    int wipeData();

    int setEthernetEnable(int enable);

    int getAppRootEnable();

    int setAppRootEnable(int enabled);

    /**
     * Takes the same OsApnConfiguration type that switchAPN takes.
     */
    int setApnConfiguration(OsApnConfiguration apn);

    int setEthernetConfiguration(OsEthernetConfiguration ethernet);

    int setWifiConfiguration(OsWifiConfiguration configuration);

    /**
     * Unlike setWifiConfiguration, the hotspot setup takes plain ssid and password strings rather
     * than a configuration object.
     */
    int setWifiApConfiguration(String ssid,
                               String  passwd);

    int getEthernetEnable();

    // mobile data configuration
    int setDefaultSimMobileDataEnable(int subscriptionnId, int value);

    // mobile data configuration
    int getDefaultSimMobileDataEnable(int subscriptionnId);

    //ADB Mode On/Off
    int setAdbModeEnable(int enable);

    int getAdbModeEnable();

    /**
     * The screen-off timeout is a long in both directions, while most values in this interface are
     * int.
     */
    long getScreenOffTimeoutConfiguration();

    int setScreenOffTimeoutConfiguration(long timeout);

    int getScreenRecordEnable();

    int setScreenRecordEnable(int enable);

}
