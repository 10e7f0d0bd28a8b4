package com.selvorix.base.components.devices;

import com.selvorix.base.common.pBasics;

/**
 * Tells whether a device is of a given model.
 */
public final class DisplayModelMatcher {

    private DisplayModelMatcher() {}

    /**
     * False for a null device or a device with no model loaded.
     */
    public static boolean matchesDeviceCode(fpBaseDevice device, String deviceCode) {
        return device != null && device.getDeviceModel() != null
                && pBasics.isEquals(device.getDeviceModel().getDeviceCode(), deviceCode);
    }
}
