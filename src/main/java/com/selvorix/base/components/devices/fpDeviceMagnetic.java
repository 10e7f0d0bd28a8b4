package com.selvorix.base.components.devices;

/**
 * Magnetic card / key reader: what it reads arrives through InitAsync and the serial receiver
 * listener.
 */
public class fpDeviceMagnetic extends fpBaseDevice {

    public fpDeviceMagnetic() {}

    /**
     * Takes the settings and model of a configured generic device.
     */
    public fpDeviceMagnetic(fpBaseDevice device) {
        super(device);
    }
}
