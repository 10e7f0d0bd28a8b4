/*
 * Returns a board identifier string for a device type, picking a vendor driver and falling back
 * across driver packages.
 */
package com.selvorix.devices.api;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCompliant;
import com.selvorix.base.common.psCommon;

public class motherboardDevice {

    /**
     * Aevi and Selnedex checks come first and override deviceType completely.
     */
    public static String getMotherboardId(pCompliant.InternalDeviceEnum deviceType) {
        if (psCommon.INSTANCE.isAeviBased()) {
            return psCommon.INSTANCE.getAeviID();
        }
        if (psCommon.INSTANCE.isSelnedexDevice()) {
            return psCommon.INSTANCE.getSelnedexSerial();
        }
        switch (deviceType) {
            case CitaqV1:
            case SunmiD2Printer:
            case SunmiT1:
            case SunmiS2:
            case SunmiT1Mini:
            case SunmiD3Printer:
            case SunmiK2Mini:
            case SunmiD3Pro:
            case SunmiK1:
                return com.selvorix.devices.sunmi.motherboardDevice.GetBoardIdStr();
            // Any type that is not listed also tries the Sunmi driver, but here exceptions become
            // null, whereas the listed Sunmi and Citaq types let them propagate. Where the default
            // label sits among the cases does not change which case matches.
            default:
                try {
                    return com.selvorix.devices.sunmi.motherboardDevice.GetBoardIdStr();
                } catch (Exception e) {
                    return null;
                }
            case SAM4SECR:
                return com.selvorix.devices.sam4s_ecr.motherboardDevice.GetBoardIdStr();
            // IMIN prefers its own id and falls back to the Sunmi driver when that id is null or
            // empty.
            case IMIN:
                String sZIMZID = com.selvorix.devices.imin.motherboardDevice.GetBoardIdStr();
                if (pBasics.isNotNullAndEmpty(sZIMZID)) return sZIMZID;
                return com.selvorix.devices.sunmi.motherboardDevice.GetBoardIdStr();

        }
    }
}
