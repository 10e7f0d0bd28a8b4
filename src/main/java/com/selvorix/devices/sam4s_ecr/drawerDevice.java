package com.selvorix.devices.sam4s_ecr;

import android.alx.PtUtil;

/**
 * Abre el cajón portamonedas usando la salida GPIO del SAM4S ECR.
 */
public class drawerDevice {

        // --- GPIO / Drawer (SAM4S ECR) ---
        public static final int GPIO_HIGH = 1;
        public static final int GPIO_LOW = 0;

        // One-shot pulse duration (ms).
        public static final int DRAWER_PULSE_MS = 80;

        // GPIO pin controlling the drawer relay.
        public static final int DRAWER_GPIO_PIN = 110;
        public static final int DRAWER_GPIO_PIN_ALT = 109;

    public drawerDevice() {
    }

    /**
     * Runs the pulse on a new thread so the caller is not blocked for the pulse length; each call
     * starts its own thread.
     */
    public void openDrawer() {
        genericFunctions.initDevices();
        Thread thread = new Thread(drawerDevice::triggerDrawer);
        thread.start();
    }


    // ------------------------------------------------------------
// Drawer helpers
// ------------------------------------------------------------

    public static void triggerDrawer() {
        pulseDrawerGpio();
    }

    public static void pulseDrawerGpio() {
        
        // Drives the pin high for DRAWER_PULSE_MS and then low again; only DRAWER_GPIO_PIN is used
        // here.
        PtUtil.setGpio(DRAWER_GPIO_PIN, GPIO_HIGH);//drawer command
        // If interrupted, the sleep ends early but the pin is still set low below, so the relay
        // never stays on.
        try{ Thread.sleep(DRAWER_PULSE_MS); }catch(InterruptedException e) { e.printStackTrace(); }
            PtUtil.setGpio(DRAWER_GPIO_PIN, GPIO_LOW);//drawer return to OFF
        }

}
