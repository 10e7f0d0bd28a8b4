/*
 * Static helpers that read the kitchen display device record and the config store to decide
 * whether the integration is set up and where its server is.
 */
package com.selvorix.pos.exporters.kds.v1.common;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.components.devices.fpDeviceKitchenDisplay;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.commons.persistence.dDevices;

public class cKdsCommon {


    public cKdsCommon () {
    }

    /**
     * Configured only means that a device record loads.
     */
    public static boolean isDeviceConfigured() {
        fpDeviceKitchenDisplay device = dDevices.loadDeviceKitchenDisplay();
        return (device!=null);
    }

    public static boolean isTurnoActivated() {
        // Requires activation plus a non-empty emitter code and emitter department.
        return ((isActivated()) && (pBasics.isNotNullAndEmpty(getEmitterCode()) && (pBasics.isNotNullAndEmpty(getEmitterDepartment()))));
    }

    /**
     * Returns the device's port value, or null when no device record exists.
     */
    public static String getServerAddress() {
        fpDeviceKitchenDisplay device = dDevices.loadDeviceKitchenDisplay();
        if (device!=null)
            return device.getPort();
        else
            return null;
    }

    public static String getEmitterCode() {
        return fpConfigData.getConfig("CAJA","EMITTER_CODE");
    }
    public static String getEmitterDepartment() {
        return fpConfigData.getConfig("CAJA","EMITTER_DEPARTMENT");
    }

    public static boolean isActivated() {
        fpDeviceKitchenDisplay device = dDevices.loadDeviceKitchenDisplay();
        boolean sw = false;
        // Activation needs the flag to equal "S" and a device record to be present.
        String cad = fpConfigData.getConfig("CLNT", "SMON_ACTIVATED");
        sw = pBasics.isEquals("S", cad);
        sw = sw && device != null;

        return sw;
    }
}
