/*
 * Opens the cash drawer by mapping the device type to a vendor driver, creating a fresh driver for
 * each call and calling its openDrawer. Types that are not listed fall to default and do nothing.
 * The context parameter is not passed on to any driver.
 */
package com.selvorix.devices.api;

import android.content.Context;

import com.selvorix.base.common.pCompliant;

public class drawerDevice {
    public pCompliant.InternalDeviceEnum deviceType;

    public drawerDevice(pCompliant.InternalDeviceEnum devicetype) {
        deviceType = devicetype;
    }

    public void openDrawer(Context context) {
        // A null deviceType makes this enum switch throw NullPointerException.
        switch (deviceType) {
            // These three Sunmi models use drawerXDevice. The Sunmi models listed below use
            // drawerDevice from the same package.
            case SunmiD3Pro:
            case SunmiT3:
            case SunmiV3Mix:
                com.selvorix.devices.sunmi.drawerXDevice drawerSunmi = new com.selvorix.devices.sunmi.drawerXDevice();
                drawerSunmi.openDrawer();
                break;
            case SunmiK2Mini:
            case SunmiT1:
            case SunmiS2:
            case SunmiT1Mini:
            case SunmiD2Printer:
            case SunmiD3Printer:
            case SunmiM2Max:
                com.selvorix.devices.sunmi.drawerDevice drawerSunmiX = new com.selvorix.devices.sunmi.drawerDevice();
                drawerSunmiX.openDrawer();

                break;

            case SAM4SECR:
                com.selvorix.devices.sam4s_ecr.drawerDevice drawerSam4s = new com.selvorix.devices.sam4s_ecr.drawerDevice();
                drawerSam4s.openDrawer();
                break;

            case IMIN:
                com.selvorix.devices.imin.drawerDevice drawerIMin = new com.selvorix.devices.imin.drawerDevice();
                drawerIMin.openDrawer();
            default:
                break;

            case UNICO_POS:
                com.selvorix.devices.unicopos.drawerDevice ecrdrawer = new com.selvorix.devices.unicopos.drawerDevice();
                ecrdrawer.openDrawer();
                break;
        }

    }
}
