/*
 * Drives a notification output on Citaq and Citaq2I through the driver in the sunmi package; every
 * other type returns without acting. Each method builds a new driver object, so this class keeps
 * no state between activate and deactivate.
 */
package com.selvorix.devices.api;

import com.selvorix.base.common.pCompliant;

public class notificationDevice {

    public void activate(pCompliant.InternalDeviceEnum deviceType) {
        switch (deviceType) {
            case Citaq:
            case Citaq2I:
                com.selvorix.devices.sunmi.notificationDevice notificationDevice = new com.selvorix.devices.sunmi.notificationDevice();
                notificationDevice.activate();
                break;
            default: return;
        }
    }

    public void activateAndDeactivate(pCompliant.InternalDeviceEnum deviceType, long delay) {
        switch (deviceType) {
            case Citaq:
            case Citaq2I:
                com.selvorix.devices.sunmi.notificationDevice notificationDevice = new com.selvorix.devices.sunmi.notificationDevice();
                // The delay is passed through unchanged, and its unit and timing are up to the
                // driver.
                notificationDevice.activateAndDeactivate(delay);
                break;
            default: return;
        }
    }

    public void deactivate(pCompliant.InternalDeviceEnum deviceType) {
        switch (deviceType) {
            case Citaq:
            case Citaq2I:
                com.selvorix.devices.sunmi.notificationDevice notificationDevice = new com.selvorix.devices.sunmi.notificationDevice();
                notificationDevice.deactivate();
                break;
            default: return;
        }
    }
}
