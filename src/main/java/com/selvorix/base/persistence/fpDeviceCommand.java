/*
 * Holds one named command for a device model, identified by device kind and code. Its value is
 * kept as text and converted through pBasics with base 16 when a caller needs a String or a byte
 * array. The copy constructor copies the four fields, and since they are enums and Strings, the
 * copy can be changed without touching the master.
 */
package com.selvorix.base.persistence;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;

public class fpDeviceCommand {

    public pEnum.DeviceKindEnum deviceKind;
    public String deviceCode;
    public String command;
    public String value;

    public fpDeviceCommand() {

    }

    public fpDeviceCommand(pEnum.DeviceKindEnum deviceKind, String deviceCode, String command, String value) {
        this.deviceKind = deviceKind;
        this.deviceCode = deviceCode;
        this.command = command;
        this.value = value;
    }

    public fpDeviceCommand(fpDeviceCommand masterData) {
        this.command = masterData.command;
        this.deviceCode = masterData.deviceCode;
        this.deviceKind = masterData.deviceKind;
        this.value = masterData.value;
    }

    public String ToString() {
        return String.format("{0}",this.getCommand());
    }

    /**
     * Both conversions run on every call of getValueConverted and getValueConvertedBytes. Nothing
     * is cached, so changing value changes the next result.
     */
    public final String convertValueToText() {
        return pBasics.TextToByteArray(this.getValue(), pEnum.StringBase.Base16);
    }

    public final byte[] convertValueToBytes() {
        return pBasics.TextToByteArrayNoString(this.getValue(), pEnum.StringBase.Base16);
    }

    public pEnum.DeviceKindEnum getDeviceKind() {
        return deviceKind;
    }

    public void setDeviceKind(pEnum.DeviceKindEnum deviceKind) {
        this.deviceKind = deviceKind;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValueConverted() {return convertValueToText(); }

    public byte[] getValueConvertedBytes() {return convertValueToBytes(); }
}
