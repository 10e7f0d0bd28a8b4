/*
 * Checks that a customer display reached over the network is saved from the devices page and then
 * gets a sale's lines and total. DisplayTest's helpers add the device and open sales; shown polls
 * what the display has received, because the sending runs while host.run waits.
 */
package com.selvorix.pos;


import com.selvorix.base.common.pEnum;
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
 * The network customer display: the devices page adds VFD00023 on the network at the display's
 * address, and a sale of two products sends its lines and total to the display (its stand-in on this machine).
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkDisplayTest {
    private final SalesUser user = new SalesUser();
    /**
     * Created only after the install, so stop closes it only if it exists.
     */
    private NetworkDisplayStandIn display;

    @After
    public void stop() {
        user.host.stop();
        if (display != null) display.close();
    }

    private String shown(String what) {
        // Polls up to 40 times, 250 ms each, until what arrives, then returns everything received,
        // so a failed assertion shows all of it.
        for (int i = 0; i < 40 && !String.join("\n", display.received()).contains(what); i++)
            user.host.run(250);
        return String.join("\n", display.received());
    }

    @Test
    public void aSaleSendsItsLinesAndTotalToTheNetworkDisplay() throws Exception {
        user.install();
        display = new NetworkDisplayStandIn();
        user.startAsAdmin();

        DisplayTest.addDisplay(user, pEnum.DeviceConnectionKindEnum.Network, "VFD00023", display.address());
        // The saved display keeps the model's code, and its port holds the display's address.
        assertEquals("VFD00023", dDevices.loadDeviceCustomerDisplay().getDeviceModel().getDeviceCode());
        assertEquals(display.address(), dDevices.loadDeviceCustomerDisplay().getPort());

        pSales sales = DisplayTest.toSales(user);
        sales.AddProducto("P1", cPersistProducts.generateProduct("P1"), null);   // as a product button press does
        // The polled text is both the failure message and the text checked.
        assertTrue(shown("Cafe"), shown("Cafe").contains("Cafe"));
        sales.AddProducto("P2", cPersistProducts.generateProduct("P2"), null);
        assertTrue(shown("Tarta"), shown("Tarta").contains("Tarta"));
        // The ticket's total after both products.
        assertTrue(shown("6.50"), shown("6.50").contains("6.50"));
    }
}
