/*
 * Holds the settings an application uses to reach a PosLink server: a communication type named by
 * one of the string constants, plus the endpoint values that type needs. Most setters check their
 * string argument and return false without touching state when it fails, so a rejected call leaves
 * the earlier value in place. Fields start as empty strings, with AIDL as the type, and the host
 * accessors go through InternalCallChecker, throwing IllegalAccessError when the check fails. The
 * capitalized public fields are separate from the private ones; no method here reads or writes
 * them.
 */
package com.pax.poslink;

import android.content.Context;

import com.pax.poslink.internal.InternalCallChecker;
import com.pax.poslink.util.LogStaticWrapper;

public class CommSetting {
    public static final String TCP = "TCP";
    public static final String SSL = "SSL";
    public static final String BT = "BLUETOOTH";
    public static final String AIDL = "AIDL";
    public static final String USB = "USB";
    public static final String HTTP = "HTTP";
    public static final String HTTPS = "HTTPS";
    public static final String UART = "UART";
    /**
     * setType never consults this array, so any non-empty string can be stored as the type whether
     * or not it appears here.
     */
    public static String[] commTypeList = {
            UART,
            TCP,
            SSL,
            HTTP,
            HTTPS,
            BT,
            USB,
            AIDL,
    };

    private String host = "";
    /**
     * A newly built CommSetting reports AIDL until setType succeeds with another value.
     */
    private String type =  AIDL;
    private String timeOut = "";
    private String serialPort = "";
    private String baudRate = "";
    private String destIP = "";
    private String destPort = "";
    private String macAddr = "";
    private String deviceName = "";
    private boolean enableProxy;

    /**
     * @deprecated Use {@link #getType()} and {@link #setType(String)} instead.
     */
    @Deprecated
    public String CommType;
    /**
     * @deprecated Use {@link #getTimeOut()} and {@link #setTimeOut(String)} instead.
     */
    @Deprecated
    public String TimeOut;
    /**
     * @deprecated Use {@link #getSerialPort()} and {@link #setSerialPort(String)} instead.
     */
    @Deprecated
    public String SerialPort;
    /**
     * @deprecated Use {@link #getDestIP()} and {@link #setDestIP(String)} instead.
     */
    @Deprecated
    public String DestIP;
    /**
     * @deprecated Use {@link #getDestPort()} and {@link #setDestPort(String)} instead.
     */
    @Deprecated
    public String DestPort;
    /**
     * @deprecated Use {@link #getMacAddr()} and {@link #setMacAddr(String)} instead.
     */
    @Deprecated
    public String MacAddr;

    /**
     * Matched by exact string equality, so "9600 " or "09600" are rejected even though they denote
     * a listed rate.
     */
    private static final String[] baudRates = {"1200", "2400", "4800", "9600", "14400", "19600", "38400", "115200"};

    private static boolean isValidBaudRate(String baudRate) {
        for (String rate : baudRates) {
            if (baudRate.equals(rate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the destination HOST of PosLink server when communication type is HTTP or HTTPS
     * This is used by internal API
     *
     * @return Destination HOST of Http/Https PosLink server
     */
    private String getHost(Context context) {
        // Returns host only when the checker accepts the given context. Otherwise it throws
        // IllegalAccessError, which is an Error, so catch blocks for Exception do not catch it.
        if (InternalCallChecker.verifyInternalCall(context)) {
            return host;
        } else {
            throw new IllegalAccessError("Internal API, not allow to call");
        }
    }

    /**
     * Sets the destination HOST of PosLink server when communication type is HTTP or HTTPS
     * This is used by internal API
     *
     * @param host Destination HOST of Http/Https PosLink server
     */
    private void setHost(Context context, String host) {
        // The host changes only after the context passes the check; on failure the old value stays
        // and IllegalAccessError is thrown.
        if (InternalCallChecker.verifyInternalCall(context)) {
            this.host = host;
        } else {
            throw new IllegalAccessError("Internal API, not allow to call");
        }

    }

    /**
     * Gets the Baud Rate of UART port when communication type is UART
     * Supported Baud Rate [1200][2400][4800][9600] [14400][19600][38400][115200]
     * @return Baud Rate of UART port
     */
    public String getBaudRate() {
        return this.baudRate;
    }

    /**
     * Gets the destination IP of PosLink server when communication type is Cradle
     * 
     * @return Destination IP of PosLink server that specified by user, "127.0.0.1" is located at the tethered device
     */
    public String getDestIP() {
        return this.destIP;
    }

    /**
     * Gets the destination Port of PosLink server when communication type is Cradle
     * 
     * @return Destination Port of PosLink server
     */
    public String getDestPort() {
        return this.destPort;
    }

    /**
     * Get the Device Name
     * <p>
     * Gets the device name to find the Bluetooth address of PosLink server under the Cradle mode
     * 
     * @return The Device Name of POS
     */
    public String getDeviceName() {
        return this.deviceName;
    }

    /**
     * Gets the Bluetooth address of PosLink server when communication type is BT
     * 
     * @return Bluetooth address of PosLink server
     */
    public String getMacAddr() {
        return this.macAddr;
    }

    /**
     * Gets the serial port of PosLink server when communication type is Serial
     * 
     * @return Serial port of PosLink server
     */
    public String getSerialPort() {
        return this.serialPort;
    }

    /**
     * Gets the timeout in ms of PosLink request-response when upper application sends
     * synchronous request to PosLink server
     * 
     * @return Timeout value of PosLink request-response in ms
     */
    public String getTimeOut() {
        return this.timeOut;
    }

    /**
     * Get the type of communication between upper application and PosLink
     * 
     * @return Type of communication
     */
    public String getType() {
        return this.type;
    }

    /**
     * Decide to enable the proxy or not.
     *
     * @return true if enable proxy.
     */
    public boolean isEnableProxy() {
        return enableProxy;
    }

    /**
     * Sets the Baud Rate of UART port
     * 
     * @param baudRate
     *            Supported Baud Rate [1200][2400][4800][9600] [14400][19600][38400][115200]
     * @return Check if baudRate is valid, return false if baudRate is not valid.
     */
    public boolean setBaudRate(String baudRate) {
        // A null argument throws NullPointerException at isEmpty. An empty one returns false
        // before the list is searched.
        if (baudRate.isEmpty())
            return false;

        if (isValidBaudRate(baudRate)) {
            this.baudRate = baudRate;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets the destination IP of PosLink server
     * 
     * @param destIP
     *         127.0.0.1 represents localhost, commonly used under Cradle mode
     *            Destination IP of PosLink server, if you are using Cradle, use “127.0.0.1” and
     *            send request to localhost that would be redirected to the tethered device
     */
    public boolean setDestIP(String destIP) {
        // Nothing is checked: null, empty or malformed values are all stored, and the result is
        // true every time.
        this.destIP = destIP;
        return true;
    }

    /**
     * Sets the destination Port of PosLink server
     * 
     * @param destIP
     *            Destination Port of PosLink server
     * @return Check if destPort is valid, return false if destPort is not valid.
     */
    public boolean setDestPort(String destIP) {
        // The parameter named destIP holds the port text. Null throws NullPointerException here
        // instead of returning false.
        if (destIP.isEmpty()) {
            return false;
        }

        try {
            int port = Integer.parseInt(destIP);
            // Only 1 to 65535 is accepted: "8080" passes, while "0" and "70000" return false. Text
            // that is not a number, such as "abc", is logged in the catch block and also returns
            // false.
            if (port < 1 || port > 65535 ) {
                return false;
            }
        } catch (NumberFormatException e) {
            LogStaticWrapper.getLog().v("DestPort setting error: " + destIP);
            return false;
        }
        // The original string is stored, not the parsed int, so "0080" is kept as "0080" rather
        // than "80".
        this.destPort = destIP;
        return true;
    }

    /**
     * Set the Device Name
     * <p>
     * Set the device name to find the Bluetooth address of PosLink server under the Cradle mode
     * 
     * @param deviceName
     *            The Device Name of POS
     */
    public void setDeviceName(String deviceName) {
        // Stored without any check, so null or empty names are kept as given.
        this.deviceName = deviceName;
    }

    public void setEnableProxy(boolean isEnableProxy) {
        this.enableProxy = isEnableProxy;
    }

    /**
     * Sets the remote Bluetooth address of PosLink server
     * 
     * @param macAddr
     *            Bluetooth address of PosLink server
     * @return Check if MacAddr is valid, return false if MacAddr is not valid.
     */
    public boolean setMacAddr(String macAddr) {
        // Accepts exactly six colon-separated hex pairs, in either case, such as
        // "00:1A:2b:3C:4d:5E". Hyphen separators, five pairs or a trailing colon fail. Null throws
        // NullPointerException at isEmpty.
        if (macAddr.isEmpty() || !macAddr.matches("([0-9a-fA-F]{2}:){5}([0-9a-fA-F]{2})"))
            return false;
        this.macAddr = macAddr;
        return true;
    }

    /**
     * Sets the serial port of PosLink server when upper application uses serial port to
     * communicate with PosLink server
     * 
     * @param serialPort
     *            Serial port of PosLink server
     * @return Check if serialPort is valid, return false if serialPort is not valid.
     */
    public boolean setSerialPort(String serialPort) {
        // Only emptiness is checked; the port name's format is not, and null throws
        // NullPointerException.
        if (serialPort.isEmpty())
            return false;
        this.serialPort = serialPort;
        return true;
    }

    /**
     * Sets the timeout in ms of PosLink request-response when upper application sends
     * synchronous request to PosLink server
     * 
     * @param timeOut
     *            Timeout value of PosLink request-response in ms.
     * @return Check if timeOut is valid, return false if timeOut is not valid.
     */
    public boolean setTimeOut(String timeOut) {
        // Unlike the other checking setters, this one returns false for null instead of throwing.
        if (timeOut == null || timeOut.isEmpty())
            return false;
        try {
            int time = Integer.parseInt(timeOut);
            // -1 and any non-negative number pass, for example "30000" or "0", while "-2" and
            // below fail. The text is stored as given, not the parsed value.
            if(time < -1){
                return false;
            }
        } catch (NumberFormatException e) {
            LogStaticWrapper.getLog().v("TimeOut setting error: " + timeOut);
            return false;
        }
        this.timeOut = timeOut;
        return true;
    }

    /**
     * Set the type of communication between upper application and PosLink
     * 
     * @param commType
     *            HTTP/HTTPS/UART/AIDL/BT/TCP/SSL
     * @return Check if commType is valid, return false if commType is not valid.
     */
    public boolean setType(String commType) {
        if (commType.isEmpty())
            return false;
        // Stored exactly as given, with no case change and no membership check, so "tcp" is kept
        // and does not equal the TCP constant.
        this.type = commType;
        return true;
    }

    /**
     * The argument is ignored, so this builds the same defaults as the no-argument constructor.
     */
    @Deprecated
    public CommSetting(String str) {
    }

    public CommSetting() {
    }

    /**
     * Performs no work and returns 0 on every call.
     */
    @Deprecated
    public int SaveCommSettingFile() {
        return 0;
    }
}
