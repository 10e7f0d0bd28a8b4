/*
 * Describes one device model of a kind: its code, name, connection kind, image and
 * fpDeviceCommands. A model is copied from a master through the copy constructor, which copies the
 * command list deeply.
 */
package com.selvorix.base.persistence;

import com.selvorix.base.common.pEnum;

public class fpDeviceModel {

    public pEnum.DeviceKindEnum deviceKind;
    public pEnum.DeviceConnectionKindEnum deviceConnectionKind;
    public String deviceCode;
    public String deviceName;
    public byte[] deviceImage;
    public fpDeviceCommands deviceCommands;



    public fpDeviceModel() {

    }

    public fpDeviceModel(String deviceName, pEnum.DeviceKindEnum deviceKind) {
        this();
        this.deviceName = deviceName;
        this.deviceKind = deviceKind;
    }


    /**
     * masterData.deviceCommands must be set, for instance by LoadCommands, because the
     * fpDeviceCommands copy constructor reads its fields. The image array is not carried over, so
     * the copy's deviceImage is null.
     */
    public fpDeviceModel(fpDeviceModel masterData) {
        this.deviceCode = masterData.deviceCode;
        this.deviceKind = masterData.deviceKind;
        this.deviceConnectionKind = masterData.deviceConnectionKind;
        this.deviceName = masterData.deviceName;
        this.deviceCommands = new fpDeviceCommands(masterData.deviceCommands);
    }

    /**
     * Replaces any commands with an empty list tagged with the current kind and code, so set both
     * first. Commands added earlier are dropped.
     */
    public void LoadCommands() {
        deviceCommands = new fpDeviceCommands(this.deviceKind, this.deviceCode);
    }

    public pEnum.DeviceKindEnum getDeviceKind() {
        return deviceKind;
    }

    public void setDeviceKind(pEnum.DeviceKindEnum deviceKind) {
        this.deviceKind = deviceKind;
    }

    public pEnum.DeviceConnectionKindEnum getDeviceModelConnectionKind() {
        return deviceConnectionKind;
    }

    public void setDeviceModelConnectionKind(pEnum.DeviceConnectionKindEnum deviceConnectionKind) {
        this.deviceConnectionKind = deviceConnectionKind;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public byte[] getDeviceImage() {
        return deviceImage;
    }

    public void setDeviceImage(byte[] deviceImage) {
        this.deviceImage = deviceImage;
    }

    public fpDeviceCommands getDeviceCommands() {
        return deviceCommands;
    }

    public void setDeviceCommands(fpDeviceCommands deviceCommands) {
        this.deviceCommands = deviceCommands;
    }
}
