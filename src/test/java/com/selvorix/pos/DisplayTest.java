/*
 * Adds a customer display on a terminal that has a second screen, then checks what a sale shows on
 * that screen. addSecondScreen registers an external presentation display with Robolectric before
 * the admin session starts. addDisplay drives the devices page to add and save the VFD section.
 * The configurator then saves the setup and starts the presentation. toSales moves from the menu
 * to the sales screen, where products are added, and shown() reads the text of the static
 * presentation held by pIntegratedDisplayCommon. addDisplay and toSales are package-visible so
 * other tests can reuse them.
 */
package com.selvorix.pos;

import android.app.Dialog;
import android.content.Intent;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.gateway.fpGatewayEditBaseControl;
import com.selvorix.pos.assist.EditorComponentByNameLookup;
import com.selvorix.pos.assist.aDevicesSimple;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.devices.SecondDisplayPresentation;
import com.selvorix.pos.devices.pIntegratedDisplayCommon;
import com.selvorix.pos.devices.pSecondDisplayScreenConfigurator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.internal.DisplayConfig;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;

import java.lang.reflect.Method;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The customer's second screen: on a terminal with a second display, the devices
 * page adds the second screen (VFD00024, internal) and opens its configurator, whose Aceptar saves the setup and
 * starts the display; then a sale of two products shows its lines and total there.
 */
@RunWith(RobolectricTestRunner.class)
public class DisplayTest {
    /**
     * SalesUser carries the Host and the polling and lookup helpers; its host is stopped after
     * each test.
     */
    private final SalesUser user = new SalesUser();

    @After
    public void stop() {
        user.host.stop();
    }

    private static fpGatewayEditBaseControl editor(aDevicesSimple page, String name) {
        // Finds the VFD section's editor by its name prefix and device code in the page's main
        // data view.
        return (fpGatewayEditBaseControl) EditorComponentByNameLookup.findComponentByName(name, "VFD", page.getDataViewById("main"));
    }

    private static String shown() {
        SecondDisplayPresentation display = pIntegratedDisplayCommon.mSecondDisplay;
        // Returns an empty string while no presentation exists, so assertions fail with a readable
        // message rather than a NullPointerException.
        return display == null ? "" : ((TextView) display.findViewById(R.id.textView)).getText().toString();
    }

    /** The terminal's second screen, as Android lists it: an external display for presentations. */
    private static void addSecondScreen() throws Exception {
        // The qualifiers give the new display its size.
        int id = ShadowDisplayManager.addDisplay("w480dp-h272dp");
        Method change = ShadowDisplayManager.class.getDeclaredMethod("changeDisplay", int.class, Consumer.class);
        change.setAccessible(true);                      // Robolectric's own setter of a display's kind and flags
        change.invoke(null, id, (Consumer<DisplayConfig>) display -> {
            // External type plus FLAG_PRESENTATION is what makes Android list the display in the
            // presentation category.
            display.type = Display.TYPE_EXTERNAL;
            display.flags |= Display.FLAG_PRESENTATION;
        });
    }

    /**
     * On the devices page (opened as the configuration's launcher opens it), the customer display added with its icon
     * (yes to the question), this connection, model and (network) address, and saved; the page.
     */
    static aDevicesSimple addDisplay(SalesUser user, pEnum.DeviceConnectionKindEnum connection, String model, String address) {
        user.top().startActivity(new Intent(user.host.app(), pConfigurationLauncher.class)   // the devices page
                .putExtra("LAUNCH", cCommon.AssistPagesEnum.DispositivosSimple.value()));
        user.host.run(3000);
        aDevicesSimple page = ((pConfigurationLauncher) user.top()).devicesSimple;
        // A bare View carrying the device code as its tag stands in for the page's add icon, which
        // carries its device the same way.
        View icon = new View(user.host.app());
        icon.setTag("VFD");
        page.addSectionClickListener.onClick(icon);
        user.host.run(500);
        // Yes to the question that adds the section.
        user.host.press(R.id.common_button_ok);
        // The connection kind is given as its ordinal, in text, as the editor holds it.
        editor(page, "Ed_Tipo_").SetValue(String.valueOf(connection.ordinal()));
        user.host.run(500);
        editor(page, "Ed_Device_").SetValue(model);
        user.host.run(500);
        // Only network connections have an address; internal ones pass null and skip the field.
        if (address != null) {
            editor(page, "Ed_PortFree_").SetValue(address);
            user.host.run(500);
        }
        page.saveDevices(saved -> { });
        user.host.press(R.id.common_button_ok);
        // Saved with a no-op callback and confirmed; clearing the cache makes later loads read
        // what was just saved.
        dDevices.clearCachedDevices();
        return page;
    }

    /** The devices page left for the main menu, and its sales button pressed: the sales screen. */
    static pSales toSales(SalesUser user) {
        user.top().finish();
        // until polls for up to ten seconds for the main menu to come back on top.
        user.until(() -> user.top() instanceof pMainMenu, 10000);
        user.top().findViewById(R.id.buttonSalesLayout).performClick();
        user.until(() -> user.top() instanceof pSales, 10000);
        return (pSales) user.top();
    }

    @Test
    public void aSaleShowsItsLinesAndTotalOnTheSecondScreen() throws Exception {
        user.install();
        addSecondScreen();
        user.startAsAdmin();

        aDevicesSimple page = addDisplay(user, pEnum.DeviceConnectionKindEnum.Internal, "VFD00024", null);
        // The model read back proves the save reached the stored devices.
        assertEquals("VFD00024", dDevices.loadDeviceCustomerDisplay().getDeviceModel().getDeviceCode());

        // Finds the first clickable view inside the configuration editor's component.
        SalesUser.find((View) editor(page, "Ed_SerialParams_").getComponent(), View::hasOnClickListeners)
                .performClick();                         // its configuration button
        pSecondDisplayScreenConfigurator configurator = user.host.awaitScreen(pSecondDisplayScreenConfigurator.class);
        assertNotNull(configurator);
        configurator.findViewById(R.id.vfd_numrows_4).performClick();      // four rows: the lines and the total
        configurator.findViewById(R.id.vfd_button_aceptar).performClick();
        user.host.run(500);
        user.host.press(R.id.common_button_ok);          // save and close
        user.host.run(1500);
        // Accepting the configurator started the presentation, now held statically.
        assertNotNull(pIntegratedDisplayCommon.mSecondDisplay);
        for (Dialog sent : ShadowDialog.getShownDialogs())   // "sent" (the display, shown after it, is the latest dialog)
            if (sent.isShowing() && sent.findViewById(R.id.common_button_ok) != null)
                sent.findViewById(R.id.common_button_ok).performClick();
        user.until(() -> user.top() instanceof pConfigurationLauncher, 10000);   // the configurator closes
        user.host.run(9000);                             // the display's start-up text goes
        pSales sales = toSales(user);
        sales.AddProducto("P1", cPersistProducts.generateProduct("P1"), null);   // as a product button press does
        user.host.run(1500);
        // The first product's name appears among the display's lines.
        assertTrue(shown(), shown().contains("Cafe"));
        sales.AddProducto("P2", cPersistProducts.generateProduct("P2"), null);
        user.host.run(1500);
        assertTrue(shown(), shown().contains("Tarta"));
        // 6.50 is the total of the two products.
        assertTrue(shown(), shown().contains("6.50"));
        // the subtotal's label, a text the code names by its wording (no resource of that name): the name itself
        assertTrue(shown(), shown().contains("SUBTOTAL:") && !shown().contains("***"));
    }
}
