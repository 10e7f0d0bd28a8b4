package com.selvorix.pos.database;

import com.selvorix.base.common.pCompliant;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.devices.fpBaseDevice;
import com.selvorix.base.data.fpDevicesData;
import com.selvorix.base.persistence.fpCore;
import com.selvorix.base.persistence.fpDeviceModel;
import com.selvorix.base.persistence.fpDeviceModels;
import com.selvorix.pos.commons.persistence.dDevices;

/**
 * Sets up the devices built into the terminal after the device table was emptied or the data was
 * replaced (full clear, demo import; exports never carry t0_Dispositivos). On hardware that
 * pCompliant recognises, each device kind without a row gets the first catalogue model that is
 * enabled for this hardware and connects as Internal. On unrecognised hardware nothing is built
 * in, so no row is written.
 */
public class cDefaultDevices {

    public static void createDefaultDevices() {
        // Unknown hardware returns before the device data is loaded, so nothing is read or
        // written.
        if (pCompliant.getDeviceIdentifier() == pCompliant.InternalDeviceEnum.Unknown)
            return;

        fpDevicesData.loadDevices();

        createDefaultDevice(pEnum.DeviceKindEnum.PRT, fpCore.DeviceModels_PRINTER);
        createDefaultDevice(pEnum.DeviceKindEnum.DRA, fpCore.DeviceModels_CASHDRAWER);
        createDefaultDevice(pEnum.DeviceKindEnum.VFD, fpCore.DeviceModels_VFD);
        createDefaultDevice(pEnum.DeviceKindEnum.SCN, fpCore.DeviceModels_SCANNER);
        createDefaultDevice(pEnum.DeviceKindEnum.SCA, fpCore.DeviceModels_SCALE);
        createDefaultDevice(pEnum.DeviceKindEnum.PRX, fpCore.DeviceModels_PROXIMITY);
    }

    /**
     * Does nothing if a row of this kind already exists, so running again never adds a second one.
     * If no model in the list connects as Internal, no row is written for this kind.
     */
    private static void createDefaultDevice(pEnum.DeviceKindEnum kind, fpDeviceModels models) {
        String code = kind.name();
        if (dDevices.hasDeviceKind(code))
            return;

        for (fpDeviceModel model : models.getModels()) {
            if (model.getDeviceModelConnectionKind() == pEnum.DeviceConnectionKindEnum.Internal) {
                fpBaseDevice device = new fpBaseDevice();
                device.setDeviceKind(kind);
                // The device name is the model's device code.
                device.setDeviceName(model.getDeviceCode());
                // The kind's enum name is passed as both code arguments, e.g. "PRT" for the
                // printer.
                dDevices.saveDevice(device, code, code);
                // Only the first Internal model in catalogue order is used.
                return;
            }
        }
    }
}
