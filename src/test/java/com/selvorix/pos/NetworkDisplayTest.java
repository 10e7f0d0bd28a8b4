package com.selvorix.pos;

import android.content.Intent;
import android.view.View;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.gateway.fpGatewayEditBaseControl;
import com.selvorix.pos.assist.EditorComponentByNameLookup;
import com.selvorix.pos.assist.aDevicesSimple;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.dDevices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standins.NetworkDisplayStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The network customer display (issue 27 item 2): the devices page adds VFD00023 on the network at the display's
 * address, and a sale of two products sends its lines and total to the display (its stand-in on this machine).
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkDisplayTest {
    private final SalesUser user = new SalesUser();
    private NetworkDisplayStandIn display;

    @After
    public void stop() {
        user.host.stop();
        if (display != null) display.close();
    }

    private static void set(aDevicesSimple page, String name, Object value) {
        ((fpGatewayEditBaseControl) EditorComponentByNameLookup.findComponentByName(name, "VFD", page.getDataViewById("main")))
                .SetValue(value);
    }

    private String shown(String what) {
        for (int i = 0; i < 40 && !String.join("\n", display.received()).contains(what); i++)
            user.host.run(250);
        return String.join("\n", display.received());
    }

    @Test
    public void aSaleSendsItsLinesAndTotalToTheNetworkDisplay() throws Exception {
        user.install();
        display = new NetworkDisplayStandIn();
        user.startAsAdmin();

        user.top().startActivity(new Intent(user.host.app(), pConfigurationLauncher.class)   // the devices page
                .putExtra("LAUNCH", cCommon.AssistPagesEnum.DispositivosSimple.value()));
        user.host.run(3000);
        aDevicesSimple page = ((pConfigurationLauncher) user.top()).devicesSimple;
        View icon = new View(user.host.app());
        icon.setTag("VFD");
        page.addSectionClickListener.onClick(icon);
        user.host.run(500);
        user.host.press(R.id.common_button_ok);
        set(page, "Ed_Tipo_", String.valueOf(pEnum.DeviceConnectionKindEnum.Network.ordinal()));
        user.host.run(500);
        set(page, "Ed_Device_", "VFD00023");
        user.host.run(500);
        set(page, "Ed_PortFree_", display.address());
        user.host.run(500);
        page.saveDevices(saved -> { });
        user.host.press(R.id.common_button_ok);
        dDevices.clearCachedDevices();
        assertEquals("VFD00023", dDevices.loadDeviceCustomerDisplay().getDeviceModel().getDeviceCode());
        assertEquals(display.address(), dDevices.loadDeviceCustomerDisplay().getPort());

        user.top().finish();                             // the devices page, left for the main menu
        user.until(() -> user.top() instanceof pMainMenu, 10000);
        user.top().findViewById(R.id.buttonSalesLayout).performClick();
        user.until(() -> user.top() instanceof pSales, 10000);
        pSales sales = (pSales) user.top();
        sales.AddProducto("P1", cPersistProducts.generateProduct("P1"), null);   // as a product button press does
        assertTrue(shown("Cafe"), shown("Cafe").contains("Cafe"));
        sales.AddProducto("P2", cPersistProducts.generateProduct("P2"), null);
        assertTrue(shown("Tarta"), shown("Tarta").contains("Tarta"));
        assertTrue(shown("6.50"), shown("6.50").contains("6.50"));
    }
}
