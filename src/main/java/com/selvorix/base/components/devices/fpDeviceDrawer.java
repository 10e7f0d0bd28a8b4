package com.selvorix.base.components.devices;

import com.selvorix.base.common.pCompliant;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.persistence.fpDeviceCommand;
import com.selvorix.devices.api.drawerDevice;

/**
 * Cash drawer. It opens through the fiscal printer (DRA00021), the terminal's built-in drawer
 * (Internal) or by sending its OPEN command (the ESC/POS drawer pulse when the model has none).
 */
public class fpDeviceDrawer extends fpBaseDevice {

    /** ESC p 0: pulse on pin 2, 50 ms on, 500 ms off. */
    private static final byte[] DRAWER_PULSE = {0x1B, 0x70, 0x00, 0x19, (byte) 0xFA};

    /**
     * Null when the model has no OPEN command. The ESC/POS pulse is then sent instead.
     */
    protected fpDeviceCommand COMMAND_OPEN;

    public fpDeviceDrawer() {}

    public fpDeviceDrawer(fpBaseDevice device) {
        super(device);
    }

    @Override
    public void Cache_Commands() {
        super.Cache_Commands();
        // Reset first, so a model without OPEN does not keep an earlier model's command.
        COMMAND_OPEN = null;
        if (getDeviceModel() == null || getDeviceModel().getDeviceCommands() == null) return;
        for (fpDeviceCommand command : getDeviceModel().getDeviceCommands().getCommands()) {
            // With several OPEN entries, the last one wins.
            if ("OPEN".equals(command.getCommand())) COMMAND_OPEN = command;
        }
    }

    /** Opens the drawer; 0 when the order went out. */
    public int Command_OpenDrawer() {
        // Checked before the connection kind, so this model always opens through the fiscal
        // printer and reports 0.
        if (DisplayModelMatcher.matchesDeviceCode(this, "DRA00021")) {
            psCommon.openCashDrawerFiscal();
            return 0;
        }
        if (getConnectionKind() == null) return 1;
        switch (getConnectionKind()) {
            case Internal:
                new drawerDevice(pCompliant.getDeviceIdentifier()).openDrawer(cComponentsCommon.getContext());
                return 0;
            default:
                if (COMMAND_OPEN != null) return SendText(COMMAND_OPEN.convertValueToBytes());
                return SendText(DRAWER_PULSE);
        }
    }

    @Override
    public int Command_Test() {
        int rt = Command_OpenDrawer();
        // The test leaves the port closed, and the next use has to create it again.
        ClosePort();
        DisposePort();
        return rt;
    }
}
