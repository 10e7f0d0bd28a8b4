/*
 * Groups the API's constant values into nested holder classes and two enums, so callers pass named
 * values instead of raw numbers or strings. Int groups use small codes, key and settings types are
 * lowercase string identifiers, and screen-off timeouts are long millisecond counts.
 */
package com.android.common.osapi.common;

public interface OsApiConstants {
    final class AbleType {

        public static final int ABLE_TYPE_DISABLE = 0;
        public static final int ABLE_TYPE_ENABLE = 1;

    }
    final class AppOpPermissions {
        public static final int OP_REQUEST_INSTALL_PACKAGES = 66;
        public static final int OP_SYSTEM_ALERT_WINDOW = 24;
        public static final int OP_WRITE_SETTINGS = 23;
    }

    final class BatteryStatus {
        public static final int BATTERY_STATUS_CHARGING = 1;
        public static final int BATTERY_STATUS_DISCHARGING = 0;
    }

    final class DataTrafficType {
        public static final int DATA_TRAFFIC_TYPE_MOBILE = 0;
        public static final int DATA_TRAFFIC_TYPE_WIFI = 1;
    }
    /**
     * Key identifiers here and in SettingsType are strings rather than ints, so compare them with
     * equals(), not ==.
     */
    final class KeyType {
        public static final String KEY_TYPE_BACK = "key_type_back";
        public static final String KEY_TYPE_FUNCTION = "key_type_function";
        public static final String KEY_TYPE_HOME = "key_type_home";
        public static final String KEY_TYPE_MENU = "key_type_menu";
        public static final String KEY_TYPE_POWER = "key_type_power";
        public static final String KEY_TYPE_RECENT = "key_type_recent";
        public static final String KEY_TYPE_VOLUME_DOWN = "key_type_volume_down";
        public static final String KEY_TYPE_VOLUME_UP = "key_type_volume_up";

    }

    final class SettingsType {
        public static final String SETTINGS_TYPE_GLOBAL = "settings_type_global";
        public static final String SETTINGS_TYPE_SECURE = "settings_type_secure";
        public static final String SETTINGS_TYPE_SYSTEM = "settings_type_system";
    }

    /**
     * Values are milliseconds: 15 seconds is 15 × 1000 = 15000, and 10 minutes is 10 × 60 × 1000 =
     * 600000.
     */
    final class ScreenOffTimeout {
        public static final long TIMEOUT_10_MINUTES = 600000;
        public static final long TIMEOUT_15_SECONDS = 15000;
        public static final long TIMEOUT_1_MINUTE = 60000;
        public static final long TIMEOUT_2_MINUTES = 120000;
        public static final long TIMEOUT_30_MINUTES = 1800000;
        public static final long TIMEOUT_30_SECONDS = 30000;
        public static final long TIMEOUT_5_MINUTES = 300000;
        /**
         * Integer.MAX_VALUE widened to long, 2147483647 ms or roughly 24.9 days; unlike
         * Long.MAX_VALUE, it still fits in an int.
         */
        public static final long TIMEOUT_NEVER = Integer.MAX_VALUE;

    }

    enum OtaUpdateFlag {
        Success,
        PackCheckError,
        UpdateFailed;


        /**
         * Returns a new array on every call, in declaration order, so a caller may modify it
         * without affecting later calls.
         */
        public static OtaUpdateFlag[] allValues() {
            return new OtaUpdateFlag[] { Success, PackCheckError, UpdateFailed };
        }

    }

    enum OtaUpdateStatus {
        Idle,
        Updating;

        /**
         * Same contract as OtaUpdateFlag.allValues(): a fresh array in declaration order.
         */
        public static OtaUpdateStatus[] allValues() {
            return new OtaUpdateStatus[] { Idle, Updating };
        }
    }

    /**
     * Slot numbers are zero-based: the first slot is 0 and the second is 1.
     */
    final class SimSlot {
        public static final int SIM_SLOT_0 = 0;
        public static final int SIM_SLOT_1 = 1;

    }

    final class StreamType {
        public static final int STREAM_TYPE_ALARM = 4;
        public static final int STREAM_TYPE_MUSIC = 3;
        public static final int STREAM_TYPE_SYSTEM = 1;
        public static final int STREAM_TYPE_VOICE_CALL = 0;

    }
}
