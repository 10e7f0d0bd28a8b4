package com.selvorix.pos;

import android.content.Intent;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.gateway.fpGatewayEditBaseControl;
import com.selvorix.host.Host;
import com.selvorix.pos.assist.aDevicesSimple;
import com.selvorix.pos.commons.persistence.dDevices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standins.CloudServerStandIn;
import standins.LicenseServerStandIn;
import standins.NetworkPrinterStandIn;

import static com.selvorix.pos.PrintTest.logIn;
import static com.selvorix.pos.PrintTest.model;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The devices page (issue 27 item 1): a receipt printer and a cash drawer of the catalogue, both on the network,
 * added on the page as its user does, saved, and each one's test button pressed: the printer's stand-in gets the test
 * print and the drawer's gets the opening pulse.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    private final Host host = new Host();

    @After
    public void stop() {
        host.stop();
    }

    private static void set(aDevicesSimple page, String editor, String device, Object value) {
        fpGatewayEditBaseControl control = (fpGatewayEditBaseControl) com.selvorix.pos.assist.EditorComponentByNameLookup
                .findComponentByName(editor, device, page.getDataViewById("main"));
        control.SetValue(value);
    }

    /** The user adds the device: its icon, yes to the question, then its connection, model and address. */
    private void add(aDevicesSimple page, String device, String model, String address) {
        android.view.View icon = new android.view.View(host.app());
        icon.setTag(device);
        page.addSectionClickListener.onClick(icon);
        host.run(500);
        host.press(R.id.common_button_ok);
        set(page, "Ed_Tipo_", device, String.valueOf(pEnum.DeviceConnectionKindEnum.Network.ordinal()));
        host.run(500);
        set(page, "Ed_Device_", device, model);
        host.run(500);
        set(page, "Ed_PortFree_", device, address);
        host.run(500);
    }

    @Test
    public void aPrinterAndADrawerAreSavedAndTheirTestsPrintAndOpen() throws Exception {
        LicenseServerStandIn.start();
        CloudServerStandIn.start();
        NetworkPrinterStandIn printer = new NetworkPrinterStandIn();
        NetworkPrinterStandIn drawer = new NetworkPrinterStandIn();
        host.setUpInstall();
        logIn(host);
        model("PRT90001", "PRT", pEnum.DeviceConnectionKindEnum.Network.ordinal());
        model("DRA00001", "DRA", pEnum.DeviceConnectionKindEnum.Network.ordinal());

        // the configuration menu's devices page
        host.top().startActivity(new Intent(host.app(), pConfigurationLauncher.class)
                .putExtra("LAUNCH", cCommon.AssistPagesEnum.DispositivosSimple.value()));
        host.run(3000);
        aDevicesSimple page = ((pConfigurationLauncher) host.top()).devicesSimple;
        add(page, "PRT", "PRT90001", printer.address());
        add(page, "DRA", "DRA00001", drawer.address());
        page.saveDevices(saved -> { });
        host.press(R.id.common_button_ok);

        dDevices.clearCachedDevices();
        assertEquals(printer.address(), dDevices.loadDevicePrinter().getPort());
        assertEquals(drawer.address(), dDevices.loadDeviceDrawer().getPort());

        page.testDevice("PRT", null);                  // the test buttons (testDeviceClickListener's call)
        page.testDevice("DRA", null);
        for (int i = 0; i < 40 && !printer.text().contains("PRUEBA DE IMPRESION"); i++)
            host.run(250);
        assertTrue(printer.text().contains("PRUEBA DE IMPRESION"));
        assertEquals("\u001bp\u0000\u0019\u00fa", drawer.text());
    }
}
