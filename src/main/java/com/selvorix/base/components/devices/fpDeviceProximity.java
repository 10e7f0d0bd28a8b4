/*
 * Wraps a proximity reader device. Cache_Commands picks the BEGINCHAR, ENDCHAR and EMPTY entries
 * from the model's command list, and GetEmptySequence and IsDallas answer from those entries and
 * the device code. A static callback shared by all instances receives the mode changes passed to
 * ChangeMode.
 */
package com.selvorix.base.components.devices;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.persistence.fpDeviceCommand;

public class fpDeviceProximity extends fpBaseDevice {

    public enum Mode{
        Normal,Test;
        public static Mode[] getAllModes(){
            return new Mode[] { Normal,Test };
        }

    }

    /**
     * Static, so one registered listener serves every instance; ChangeMode does nothing while it
     * is null.
     */
    public static iModeChanged modeChangedCallback = null;
    public static void ChangeMode(Mode mode){
        if (modeChangedCallback!=null){
            modeChangedCallback.newModeSelected(mode);
        }
    }
    public static void setModeChangedCallback(iModeChanged callback){
        modeChangedCallback = callback;
    }
    public interface iModeChanged{
        void newModeSelected(Mode mode);
    }

    public fpDeviceCommand COMMAND_BEGINCHAR;
    public fpDeviceCommand COMMAND_ENDCHAR;
    public fpDeviceCommand COMMAND_EMPTY;

    public fpDeviceProximity() {  }

    public fpDeviceProximity(fpBaseDevice device) {
        super(device);
    }

    @Override
    public int Command_Test() { return 0; }

    @Override
    public void Cache_Commands() {
        super.Cache_Commands();

        // Names match exactly and case-sensitively, and a later duplicate overwrites an earlier
        // one.
        for (fpDeviceCommand command : this.getDeviceModel().getDeviceCommands().getCommands()) {
            if (command.getCommand().equals("BEGINCHAR")) COMMAND_BEGINCHAR = command;
            if (command.getCommand().equals("ENDCHAR")) COMMAND_ENDCHAR = command;
            if (command.getCommand().equals("EMPTY")) COMMAND_EMPTY = command;
        }
    }

    public String GetEmptySequence(){
        if (COMMAND_EMPTY==null) return null;
        else return COMMAND_EMPTY.getValue();
    }

    /**
     * True only for device codes PRX00002 and PRX00003.
     */
    public boolean IsDallas(){
        if (pBasics.isEquals("PRX00002",this.getDeviceModel().getDeviceCode())) return true;
        if (pBasics.isEquals("PRX00003",this.getDeviceModel().getDeviceCode())) return true;
        return false;
    }

}
