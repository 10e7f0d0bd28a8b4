package com.selvorix.devices.sam4s_ecr;

import android.alx.PtUtil;

/**
 * Script de inicialización de dispositivos para HWD SAM4S ECR
 */
public class genericFunctions {

    public static boolean initialized=false;

    /**
     * Initialises the PtUtil layer once per process; every device entry point calls this first.
     * The flag is not synchronized, so two first calls on separate threads could both run init.
     */
    public static void initDevices() {
        if (!initialized) {
            PtUtil.init();
            initialized=true;
        }
    }

}
