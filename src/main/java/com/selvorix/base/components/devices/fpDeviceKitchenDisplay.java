package com.selvorix.base.components.devices;

/**
 * Kitchen display (KDS) reached at its network address (the port setting).
 */
public class fpDeviceKitchenDisplay extends fpBaseDevice {

    public fpDeviceKitchenDisplay() {}

    /**
     * Takes the settings and model of a configured generic device.
     */
    public fpDeviceKitchenDisplay(fpBaseDevice device) {
        super(device);
    }
}
