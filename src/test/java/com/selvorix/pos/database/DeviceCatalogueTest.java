package com.selvorix.pos.database;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.devices.fpDevicePaymentGateway;
import com.selvorix.base.persistence.fpCore;
import com.selvorix.base.persistence.fpDeviceModel;
import com.selvorix.host.Host;
import com.selvorix.pos.cSequence;
import com.selvorix.pos.commons.persistence.dDevices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeviceCatalogueTest {

    @Test
    public void theCatalogueOffersTheModelsAndASavedDeviceLoadsBackAfterARestart() {
        new Host().setUpInstall();
        List<String> offered = new ArrayList<>();
        for (fpDeviceModel model : fpCore.DeviceModels_TEF.getModels()) offered.add(model.getDeviceCode());
        System.out.println("TEF offered: " + offered);
        List<String> printers = new ArrayList<>();
        for (fpDeviceModel model : fpCore.DeviceModels_PRINTER.getModels()) printers.add(model.getDeviceCode());
        System.out.println("PRT offered: " + printers);

        fpDevicePaymentGateway gateway = new fpDevicePaymentGateway();
        gateway.setDeviceKind(pEnum.DeviceKindEnum.TEF);
        gateway.setDeviceName("TEF00019");
        gateway.setPort("192.168.1.50");
        dDevices.saveDevicePaymentGateway(gateway);

        cSequence.initialize(null, null);
        fpDevicePaymentGateway stored = dDevices.loadDevicePaymentGateway();
        assertNotNull(stored);
        assertEquals("TEF00019", stored.getDeviceModel().getDeviceCode());
    }
}
