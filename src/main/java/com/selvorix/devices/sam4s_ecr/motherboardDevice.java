package com.selvorix.devices.sam4s_ecr;

import android.alx.PtUtil;

/**
 * Lectura del número de serie del dispositivo HWD SAM4S ECR.
 */
public class motherboardDevice {

    /**
     * Returns the device serial number, or an empty string if the lookup throws.
     */
    public static String GetBoardIdStr() {
        String strBoardID = "";

        try {

            strBoardID = PtUtil.getSystemInfo("sn");

        } catch (Exception e) {

        }
        return strBoardID;
    }
}
