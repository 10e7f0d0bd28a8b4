package com.android.common.osapi.impl;

/**
 * Misc control interface
 */
public interface IMiscControl {

    /**
     * Arguments are given as target first, then destination.
     */
    int copyFile(String targetPath, String destinationPath);

    int setStartupApp(String appPackageName);

    int setPrintDataLogEnable(int value);

    String getLogSaverRunEnable();

    int setLogSaverRunEnable(int value);

    //start log collection
    String startLogCollect(int type);

    //stop log collection
    int stopLogCollect();

    /**
     * Returns an int status of the check.
     */
    int dataTransmissionCheck();

    //Set file maximum capacity
    int setLogSaverFileMaxSize(String value);

    //Set the maximum number of file retention
    int setLogSaverFilesMaxNumber(String value);

    /**
     * setAttestationKey pairs with getAttestationKey, which returns the key as a String.
     */
    int setAttestationKey(String key);

    // get the attestation key
    String getAttestationKey();

    //set lock screen password
    int setLockScreenPassword(String key);

    //set pin
    int setLockScreenPin(String key);

    //clear password
    int clearLockScreenPassword();
}
