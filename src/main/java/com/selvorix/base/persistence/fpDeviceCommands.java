/*
 * Groups the commands of one device, identified by kind and code, in a list the caller fills
 * through getCommands. The copy constructor builds a new list of new fpDeviceCommand objects, so
 * editing a copy's commands leaves the master's unchanged.
 */
package com.selvorix.base.persistence;

import com.selvorix.base.common.pEnum;

import java.util.ArrayList;
import java.util.List;

public class fpDeviceCommands {

    public pEnum.DeviceKindEnum deviceKind;
    public String deviceCode;
    public ArrayList<fpDeviceCommand> commands;

    public fpDeviceCommands(pEnum.DeviceKindEnum deviceKind, String deviceCode) {
        this.deviceKind = deviceKind;
        this.deviceCode = deviceCode;
        this.commands = new ArrayList<fpDeviceCommand>();
    }

    public fpDeviceCommands(fpDeviceCommands masterData) {
        this.deviceCode = masterData.deviceCode;
        this.deviceKind = masterData.deviceKind;
        this.commands = cloneList(masterData.commands);
    }


    /**
     * source must be non-null. The result is sized to it up front and keeps its order.
     */
    public static ArrayList<fpDeviceCommand> cloneList(List<fpDeviceCommand> source){
        ArrayList<fpDeviceCommand> result = new ArrayList<fpDeviceCommand>(source.size());
        for (fpDeviceCommand item : source){
            result.add(new fpDeviceCommand(item));
        }
        return result;
    }

    public pEnum.DeviceKindEnum getDeviceKind() {
        return deviceKind;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public ArrayList<fpDeviceCommand> getCommands() {
        return commands;
    }
}
