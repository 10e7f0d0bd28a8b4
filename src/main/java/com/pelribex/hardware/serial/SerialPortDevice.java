/*
 * Holds one serial port's identity strings, fixed at construction, together with a mutable line
 * configuration. Every get/set pair reads or writes a field of a private SerialPortConfig
 * directly, with no validation. getDeviceName returns the port string and getDeviceID returns the
 * hardware ID. toString joins the port and the window name.
 */
package com.pelribex.hardware.serial;

public final class SerialPortDevice {
    private final String mHardwareID; // HardwareID
    private final String mDescription; // Device Description
    private final String mPort;
    private final String mPortWinName;

    /**
     * A fresh config is created for each device, so line settings are never shared between
     * devices. Its starting values are whatever SerialPortConfig sets itself.
     */
    private final SerialPortConfig mConfig;

    public SerialPortDevice(String port, String winName, String desc, String hwID) {
        mPort = port;
        mPortWinName = winName;
        mDescription = desc;
        mHardwareID = hwID;

        mConfig = new SerialPortConfig();
    }

    public int getBaudrate() {
        return mConfig.mBaudRate;
    }

    public SerialPortByteSize getDataBits() {
        return mConfig.mDataBits;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getDeviceID() {
        return mHardwareID;
    }

    public String getDeviceName() {
        return mPort;
    }

    public SerialPortFlowControl getFlowControl() {
        return mConfig.mFlowControl;
    }

    public SerialPortParity getParityBits() {
        return mConfig.mParity;
    }

    public SerialPortStopBits getStopBits() {
        return mConfig.mStopBits;
    }

    public SerialPortTimeout getTimeout() {
        return mConfig.mTimeout;
    }

    public String getWindowName() {
        return mPortWinName;
    }

    /**
     * Stores the value exactly as given; nothing here checks it against a list of supported rates.
     */
    public void setBaudrate(int baud) {
        mConfig.mBaudRate = baud;
    }

    public void setDataBits(SerialPortByteSize bits) {
        mConfig.mDataBits = bits;
    }

    public void setFlowControl(SerialPortFlowControl ctrl) {
        mConfig.mFlowControl = ctrl;
    }

    public void setParityBits(SerialPortParity bits) {
        mConfig.mParity = bits;
    }

    public void setStopBits(SerialPortStopBits bits) {
        mConfig.mStopBits = bits;
    }

    public void setTimeout(SerialPortTimeout ms) {
        mConfig.mTimeout = ms;
    }

    @Override
    public String toString() {
        // For port "ttyS1" with window name "COM2" this gives "ttyS1 (COM2)".
        return String.format("%s (%s)", mPort, mPortWinName);
    }
}
