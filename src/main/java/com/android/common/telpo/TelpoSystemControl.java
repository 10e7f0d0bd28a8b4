/*
 * Provides system-wide device controls through the osapi native library: data wipe, manufacturer
 * and model strings, time, time zone and language, key enables, settings, APN, power state,
 * volume, radios, lock screen, location, ADB, root, screen capture and recording, vibrator, screen
 * timeout and OTA update. Scalar and string calls forward their arguments to a private native
 * method and return its result unchanged. Configuration objects and settings requests are first
 * converted to a byte array by Util and passed with its length. OTA result and progress come back
 * as bytes that Util turns into objects. One lazily created instance is shared.
 */
package com.android.common.telpo;

import androidx.annotation.NonNull;

import com.android.common.osapi.entity.OsApnConfiguration;
import com.android.common.osapi.entity.OsEthernetConfiguration;
import com.android.common.osapi.entity.OsSettingsConfiguration;
import com.android.common.osapi.entity.OsUpdateProgress;
import com.android.common.osapi.entity.OsUpdateResult;
import com.android.common.osapi.entity.OsWifiConfiguration;
import com.android.common.osapi.impl.ISystemControl;
import com.android.common.telpo.utils.Util;

public final class TelpoSystemControl implements ISystemControl {
    public static final String TAG = TelpoSystemControl.class.getSimpleName();

    private TelpoSystemControl() {
    }

    /**
     * Uses the holder-class idiom, so the instance is built only on the first call, and JVM class
     * initialization makes that construction thread-safe.
     */
    public static TelpoSystemControl getInstance() {
        return TelpoSystemControl.InstanceHolder.getInstance();
    }

    private static class InstanceHolder {
        private static final TelpoSystemControl INSTANCE = new TelpoSystemControl();

        private static TelpoSystemControl getInstance() {
            return INSTANCE;
        }
    }

    static {
        // Loaded once during class initialization, and every native method below depends on it; a
        // missing library makes the class unusable with UnsatisfiedLinkError.
        System.loadLibrary("osapi");
    }

    @Override
    public int wipeData() {
        return this.native_wipe_data();
    }

    private native int native_wipe_data();

    @Override
    public int setManufacturerConfiguration(String manufacturer) {
        return this.set_manufacturer_configuration(manufacturer);
    }

    private native int set_manufacturer_configuration(String manufacturer);

    @Override
    public String getManufacturerConfiguration() {
        return this.get_manufacturer_configuration();
    }

    private native String get_manufacturer_configuration();

    /**
     * Like the manufacturer pair above, the external model string is set as given, and the getter
     * returns whatever string native code reports.
     */
    @Override
    public int setExternalModelConfiguration(String externModel) {
        return this.set_extern_model_configuration(externModel);
    }

    private native int set_extern_model_configuration(String externModel);

    @Override
    public String getExternalModelConfiguration() {
        return this.get_extern_model_configuration();
    }

    private native String get_extern_model_configuration();

    /**
     * Uptime arrives as a String from native code rather than as a numeric duration, so callers
     * must parse it themselves.
     */
    @Override
    public String getUpTime() {
        return this.get_up_time();
    }

    private native String get_up_time();

    /**
     * The zone ID string is passed on without validation, and the getter below returns whatever
     * zone string native code reports.
     */
    @Override
    public int setTimeZoneConfiguration(String zoneId) {
        return this.set_time_zone_configuration(zoneId);
    }

    private native int set_time_zone_configuration(String zoneId);

    @Override
    public String getTimeZoneConfiguration() {
        return this.get_time_zone_configuration();
    }

    private native String get_time_zone_configuration();

    @Override
    public int setLanguageConfiguration(String language) {
        return this.set_language_configuration(language);
    }

    private native int set_language_configuration(String language);

    @Override
    public String getLanguageConfiguration() {
        return this.get_language_configuration();
    }

    private native String get_language_configuration();

    /**
     * Enable flags across this class are plain ints passed straight to native code; no Java check
     * limits them to particular values.
     */
    @Override
    public int setKeyEnable(String key, int enable) {
        return this.set_key_enable(key, enable);
    }

    private native int set_key_enable(String key, int enable);

    @Override
    public int getKeyEnable(String key) {
        return get_key_enable(key);
    }

    private native  int get_key_enable(String key);

    /**
     * The time is passed as a long named in milliseconds, with no range check before the native
     * call.
     */
    @Override
    public int setTime(long timeMillis) {
        return this.set_time(timeMillis);
    }

    private native int set_time(long timeMillis);

    @Override
    public int setSettings(String category, String key, String value) {
        // Category, key and value are bundled into one OsSettingsConfiguration, so that a single
        // byte array carries all three to native code.
        OsSettingsConfiguration config = new OsSettingsConfiguration(category, key, value);

        byte[] configByte = Util.getDataArrayFromInstance(config);
        // If the configuration converts to null or to zero bytes, -8 is returned without a native
        // call; the configuration setters further down return -2 for the same condition.
        if (configByte == null || configByte.length == 0) {
            return -8;
        }
        return this.set_settings(configByte, configByte.length);
    }

    private native int set_settings(byte[] data, int size);

    @Override
    public String getSettings(String category, String key) {
        // The value field is an empty string because a read request needs only category and key;
        // if conversion fails, this method returns null rather than an error code.
        OsSettingsConfiguration config = new OsSettingsConfiguration(category, key, "");

       byte[] configByte = Util.getDataArrayFromInstance(config);
        if (configByte == null || configByte.length == 0) {
            return null;
        }
        return this.get_settings(configByte, configByte.length);
    }

    private native String get_settings(byte[] data, int size);

    /**
     * Uses the same conversion and -2 guard as setApnConfiguration, but hands the bytes to a
     * different native entry point, switch_apn.
     */
    @Override
    public int switchAPN(OsApnConfiguration apnConfig) {
        byte[] configByte = Util.getDataArrayFromInstance(apnConfig);
        if (configByte == null || configByte.length == 0) {
            return -2;
        }
        return this.switch_apn(configByte, configByte.length);
    }

    private native int switch_apn(byte[] data, int size);

    /**
     * Sleep and wakeup are separate native calls with no shared Java state; nothing here records
     * whether the device is currently asleep.
     */
    @Override
    public int sleep() {
        return this.device_sleep();
    }
    private native int device_sleep();

    @Override
    public int wakeup() {
        return this.device_wakeup();
    }
    private native int device_wakeup();

    @Override
    public int reboot() {
        return this.native_reboot();
    }

    private native int native_reboot();

    @Override
    public int shutdown() {
        return this.native_shutdown();
    }

    private native int native_shutdown();

    /**
     * Neither volumeType nor volume is range-checked here; both ints go to native code as given.
     */
    @Override
    public int setSystemStreamVolumeConfigure(int volumeType, int volume) {
        return this.set_stream_system_volume_configure(volumeType, volume);
    }

    private native int set_stream_system_volume_configure(int volumeType, int volume);

    @Override
    public int getSystemStreamVolumeConfigure(int volumeType) {
        return get_stream_system_volume_configure(volumeType);
    }

    private native int get_stream_system_volume_configure(int volumeType);

    /**
     * This enable toggle is independent of the lock screen password and PIN calls in
     * TelpoMiscControl.
     */
    @Override
    public int setLockScreenEnable(int enable) {
        return this.set_lock_screen_enable(enable);
    }

    private native int set_lock_screen_enable(int enable);

    @Override
    public int getLockScreenEnable() {
        return this.get_lock_screen_enable();
    }

    private native int get_lock_screen_enable();

    @Override
    public int setLocationEnable(int enable) {
        return this.set_location_enable(enable);
    }

    private native int set_location_enable(int enable);

    @Override
    public int getLocationEnable() {
        return this.get_location_enable();
    }

    private native int get_location_enable();

    @Override
    public int setAdbModeEnable(int enable) {
        return this.set_adb_mode_enable(enable);
    }

    private native int set_adb_mode_enable(int enable);

    @Override
    public int getAdbModeEnable() {
        return this.get_adb_mode_enable();
    }

    private native int get_adb_mode_enable();

    @Override
    public int setAppRootEnable(int enable) {
        return this.set_app_root_enable(enable);
    }

    private native int set_app_root_enable(int enable);

    @Override
    public int getAppRootEnable() {
        return this.get_app_root_enable();
    }

    private native int get_app_root_enable();

    /**
     * The capture type and save path are forwarded as given; the path is not checked for existence
     * or writability in Java.
     */
    @Override
    public int doScreenCapture(int caputureType, String savePath) {
        return this.do_screen_capture(caputureType, savePath);
    }

    private native int do_screen_capture(int caputureType, String savePath);

    @Override
    public int setVibratorEnable(int enable) {
        return this.set_vibrator_enable(enable);
    }

    private native int set_vibrator_enable(int enable);

    @Override
    public int getVibratorEnable() {
        return this.get_vibrator_enable();
    }

    private native int get_vibrator_enable();

    /**
     * The vibrator pattern travels as a single long in both directions, with no Java-side
     * decoding.
     */
    @Override
    public int setVibratorConfiguration(long pattern) {
        return this.set_vibrator_configuration(pattern);
    }

    private native int set_vibrator_configuration(long pattern);

    @Override
    public long getVibratorConfiguration() {
        return this.get_vibrator_configuration();
    }

    private native long get_vibrator_configuration();

    /**
     * The timeout is a long here, and its getter also returns a long; no unit conversion happens
     * in Java.
     */
    @Override
    public int setScreenOffTimeoutConfiguration(long timeout) {
        return this.set_screen_off_time_configuration(timeout);
    }

    private native int set_screen_off_time_configuration(long timeout);

    @Override
    public long getScreenOffTimeoutConfiguration() {
        return this.get_screen_off_time_configuration();
    }

    private native long get_screen_off_time_configuration();

    @Override
    public int setEthernetEnable(int enable) {
        return this.set_ethernet_enable(enable);
    }

    private native int set_ethernet_enable(int enable);

    @Override
    public int getEthernetEnable() {
        return this.get_ethernet_enable();
    }

    private native int get_ethernet_enable();

    @Override
    public int setEthernetConfiguration(OsEthernetConfiguration ethernetConfiguration) {
        // The Ethernet, Wi-Fi and APN configuration setters share one shape: Util converts the
        // object, -2 is returned if that yields null or no bytes, and otherwise the array and its
        // length are passed on.
        byte[] configByte = Util.getDataArrayFromInstance(ethernetConfiguration);
        if (configByte == null || configByte.length == 0) {
            return -2;
        }
        return this.set_ethernet_configuration(configByte, configByte.length);
    }

    private native int set_ethernet_configuration(byte[] data, int size);

    @Override
    public int setWifiEnable(int enable) {
        return this.set_wifi_enable(enable);
    }

    private native int set_wifi_enable(int enable);

    @Override
    public int getWifiEnable() {
        return this.get_wifi_enable();
    }

    private native int get_wifi_enable();

    @Override
    public int setWifiConfiguration(OsWifiConfiguration wifiConfiguration) {
        byte[] configByte = Util.getDataArrayFromInstance(wifiConfiguration);
        if (configByte == null || configByte.length == 0) {
            return -2;
        }
        return this.set_wifi_configuration(configByte, configByte.length);
    }

    private native int set_wifi_configuration(byte[] data, int size);

    @Override
    public int setWifiApEnable(int enable) {
        return this.set_wifi_ap_enable(enable);
    }

    private native int set_wifi_ap_enable(int enable);

    @Override
    public int getWifiApEnable() {
        return this.get_wifi_ap_enable();
    }

    private native int get_wifi_ap_enable();

    /**
     * The access-point SSID and password go to native code as two strings, not as a converted
     * object as in setWifiConfiguration.
     */
    @Override
    public int setWifiApConfiguration(String ssid, String password) {
        return this.set_wifi_ap_configuration(ssid, password);
    }

    private native int set_wifi_ap_configuration(String ssid, String password);

    @Override
    public int setBluetoothEnable(int enable) {
        return this.set_bluetooth_enable(enable);
    }

    private native int set_bluetooth_enable(int enable);

    @Override
    public int getBluetoothEnable() {
        return this.get_bluetooth_enable();
    }

    private native int get_bluetooth_enable();

    @Override
    public int setAirplaneModeEnable(int enable) {
        return this.set_airplane_mode_enable(enable);
    }

    private native int set_airplane_mode_enable(int enable);

    @Override
    public int getAirplaneModeEnable() {
        return this.get_airplane_mode_enable();
    }

    private native int get_airplane_mode_enable();

    @Override
    public int setApnConfiguration(OsApnConfiguration apnConfiguration) {
        byte[] configByte = Util.getDataArrayFromInstance(apnConfiguration);
        if (configByte == null || configByte.length == 0) {
            return -2;
        }
        return this.set_apn_configuration(configByte, configByte.length);
    }

    private native int set_apn_configuration(byte[] data, int size);

    /**
     * This toggles mobile data with no slot argument, while the per-slot variant below takes a SIM
     * slot index.
     */
    @Override
    public int setMobileDataEnable(int enable) {
        return this.set_mobile_data_enable(enable);
    }

    private native int set_mobile_data_enable(int enable);

    @Override
    public int getMobileDataEnable() {
        return this.get_mobile_data_enable();
    }

    private native int get_mobile_data_enable();

    /**
     * The same simSlot index is what the matching getter below takes to read the value back.
     */
    @Override
    public int setDefaultSimMobileDataEnable(int simSlot, int enable) {
        return this.set_default_sim_mobile_data_enable(simSlot, enable);
    }

    private native int set_default_sim_mobile_data_enable(int simSlot, int enable);

    @Override
    public int getDefaultSimMobileDataEnable(int simSlot) {
        return this.get_default_sim_mobile_data_enable(simSlot);
    }

    private native int get_default_sim_mobile_data_enable(int simSlot);

    @Override
    public int setAutoTimeZoneEnable(int enable) {
        return this.set_auto_time_zone_enable(enable);
    }

    private native int set_auto_time_zone_enable(int enable);

    @Override
    public int getAutoTimeZoneEnable() {
        return this.get_auto_time_zone_enable();
    }

    private native int get_auto_time_zone_enable();

    @Override
    public int setAutoTimeEnable(int enable) {
        return this.set_auto_time_enable(enable);
    }

    private native int set_auto_time_enable(int enable);

    @Override
    public int getAutoTimeEnable() {
        return this.get_auto_time_enable();
    }

    private native int get_auto_time_enable();

    @Override
    public int setNfcEnable(int enable) {
        return this.set_nfc_enable(enable);
    }

    private native int set_nfc_enable(int enable);

    @Override
    public int getNfcEnable() {
        return this.get_nfc_enable();
    }

    private native int get_nfc_enable();

    @Override
    public int setScreenRecordEnable(int enable) {
        return this.set_screen_record_enable(enable);
    }

    private native int set_screen_record_enable(int enable);

    @Override
    public int getScreenRecordEnable() {
        return this.get_screen_record_enable();
    }

    private native int get_screen_record_enable();

    /**
     * The path carries a NonNull annotation but is not checked in Java; progress and outcome are
     * read through separate calls to getUpdateProgress and getUpdateResult.
     */
    @Override
    public int startOtaUpdate(@NonNull String otaFilePath) {
        return this.start_ota_update(otaFilePath);
    }

    private native int start_ota_update(String otaFilePath);

    @Override
    public OsUpdateResult getUpdateResult() {
        // Native code returns raw bytes that Util converts back into an object; the generic target
        // type is inferred from this method's OsUpdateResult return type.
        byte[] data = get_ota_update_result();
        return Util.getInstanceFromByteArray(data);
    }
    private native byte[] get_ota_update_result();

    @Override
    public OsUpdateProgress getUpdateProgress() {
        // Decodes the bytes the same way as getUpdateResult, with the target type inferred as
        // OsUpdateProgress.
        byte[] data = get_ota_update_progress();
        return Util.getInstanceFromByteArray(data);
    }
    private native byte[] get_ota_update_progress();
}
