package com.selvorix.base.components.devices;

/**
 * Current time of the device, in milliseconds since the epoch.
 */
public final class DeviceTime {

    private DeviceTime() {}

    /**
     * Wall-clock time, so it can jump when the device clock is set.
     */
    public static long currentMillis() {
        return System.currentTimeMillis();
    }
}
