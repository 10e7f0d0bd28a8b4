package com.selvorix.base.components.devices;

/**
 * Electronic cash drawer (cash recycler) configured as a device.
 */
public class fpDeviceAutoDrawer extends fpBaseDevice {

    public fpDeviceAutoDrawer() {}

    /**
     * Takes the settings and model of a configured generic device.
     */
    public fpDeviceAutoDrawer(fpBaseDevice device) {
        super(device);
    }
}
