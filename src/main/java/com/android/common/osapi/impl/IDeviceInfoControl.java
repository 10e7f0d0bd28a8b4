package com.android.common.osapi.impl;

/**
 * Device info interface
 */
public interface IDeviceInfoControl {

    //get device model
    String getDeviceModel();

    //get hardware version
    String getHardwareVersion();

    //get boot loader version
    String getBootloader();

    //get serial number
    String getSerialNumber();

    //get baseband version
    String getBaseband();

    //get device IMEI
    String getIMEI(int slotId);

    //get ethernet MAC address
    String getEthernetMac();

    //get wifi MAC address
    String getWifiMac();

    //get bluetooth MAC address
    String getBluetoothMac();

    //get device build number
    String getBuildNumber();

    //get screen information
    String getScreenInfo(int type);

    /**
     * Returns a String, unlike the numeric getters that follow.
     */
    String getBootWizard();

    int getBatteryLevel();

    /**
     * getMemoryUsage and getStorageUsage return a float ratio, while getStorageSize and
     * getMemorySize return long sizes.
     */
    float getMemoryUsage();

    float getStorageUsage();

    long getStorageSize();

    long getMemorySize();

    /**
     * Returns an int code rather than a level.
     */
    int getBatteryStatus();

    //get CPU temperature
    float getCpuTemperature();

    // get total CPU usage
    float getTotalCpuUsage();
    // get battery voltage
    int getBatteryVoltage();
    // get hardware features
    String getHardwareFeatures();
    // get security OS version
    String getSecurityOS();
    // get part number
    String getPartNumber();
    // get name of the product
    String getProductModel();
    // get the connected USB devices
    String getUsbDevices();
    // get the level of signal coverage
    int getSimSignalCoverageLevel();
    // get the intensity of signal
    int getSimSignalStrength(int type);
    // get the RSRP of signal
    int getSimRSRP(int type);
    // get the RSSINR of signal
    int getSimRSSINR(int type);
    // get the current cellular location information
    String getSimCellLocationInfo();
    //get current physical cell id
    String getSimPCI();
    //get network type
    String getCurrentNetWorkType();
    //get MEID
    String getMEID(int type);
    //get IMSI value
    String getIMSI(int type);
    //get ICCID
    String getSimICCID(int type);
    //get wifi's SSID
    String getWifiSsid();

}
