package com.selvorix.pos;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.common.apiutil.decode.DecoderUtils;
import com.common.apiutil.util.ShellUtils;
import com.galvedex.image.SpiScreenTest;
import com.selvorix.base.components.devices.fpDeviceScale;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.gateway.fpGatewayEditBaseControl;
import com.selvorix.base.persistence.fpDeviceCommand;
import com.selvorix.host.Host;
import com.selvorix.pos.assist.aDevicesSimple;
import com.selvorix.pos.commons.persistence.dDevices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standins.CloudServerStandIn;
import standins.LicenseServerStandIn;
import standins.NetworkPrinterStandIn;

import static com.selvorix.pos.PrintTest.logIn;
import static com.selvorix.pos.PrintTest.model;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The devices page: a receipt printer and a cash drawer of the catalogue, both on the network,
 * added on the page as its user does, and a scanner, whose section the page hides when it loads, added with the page's
 * own add icon, saved, and each one's test button pressed: the printer's stand-in gets the test
 * print and the drawer's gets the opening pulse. The terminals page's print then prints the terminal information
 * (Generic.xml) with no flag as text.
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

    /** The page's add icon of this device (in its panel of devices still to add), as shown. */
    private View icon(String device) {
        View icon = find(host.top().getWindow().getDecorView(), device);
        assertNotNull("no icon to add " + device, icon);
        return icon;
    }

    private static View find(View v, String tag) {
        if (tag.equals(v.getTag()) && v.isShown() && v.hasOnClickListeners())
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), tag);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The user fills the device's section: its connection, model and address. */
    private void add(aDevicesSimple page, String device, pEnum.DeviceConnectionKindEnum connection, String model, String address) {
        set(page, "Ed_Tipo_", device, String.valueOf(connection.ordinal()));
        host.run(500);
        set(page, "Ed_Device_", device, model);
        host.run(500);
        if (address != null) {
            set(page, "Ed_PortFree_", device, address);
            host.run(500);
        }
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
        // the printer's and the drawer's sections show when the page loads
        add(page, "PRT", pEnum.DeviceConnectionKindEnum.Network, "PRT90001", printer.address());
        add(page, "DRA", pEnum.DeviceConnectionKindEnum.Network, "DRA00001", drawer.address());
        // the scanner's section is hidden when the page loads: its add icon, yes to the question
        icon("SCN").performClick();
        host.run(500);
        host.press(R.id.common_button_ok);
        add(page, "SCN", pEnum.DeviceConnectionKindEnum.Internal, "SCN00006", null);
        // the printer's parameters card (its button Ed_SerialParams_PRT: deviceConfigClickListener's call): the user
        // switches the header logo on (what the switch's click sets) and accepts (the accept button's calls)
        page.deviceConfigClickListener.onClick(null, page.getDataViewById("main").EditorCollectionFindByName("Ed_SerialParams_PRT"));
        host.run(500);
        page.printHeaderFlag = "S";
        page.loadDevice2("PRT");
        ShadowDialog.getLatestDialog().dismiss();
        host.run(500);
        page.saveDevices(saved -> { });
        host.press(R.id.common_button_ok);

        dDevices.clearCachedDevices();
        assertTrue("the printer's header logo was not saved", dDevices.loadDevicePrinter().getPrintHeader());
        assertEquals(printer.address(), dDevices.loadDevicePrinter().getPort());
        assertEquals(drawer.address(), dDevices.loadDeviceDrawer().getPort());
        assertEquals("SCN00006", dDevices.loadDeviceScanner().getDeviceModel().getDeviceCode());

        page.testDevice("PRT", null);                  // the test buttons (testDeviceClickListener's call)
        page.testDevice("DRA", null);
        for (int i = 0; i < 40 && !printer.text().contains("PRUEBA DE IMPRESION"); i++)
            host.run(250);
        assertTrue(printer.text().contains("PRUEBA DE IMPRESION"));
        assertEquals("\u001bp\u0000\u0019\u00fa", drawer.text());

        // the configuration menu's terminals page: its print icon, yes to the question, prints the terminal information
        int before = printer.bytes().length;
        host.top().startActivity(new Intent(host.app(), pConfigurationLauncher.class)
                .putExtra("LAUNCH", cCommon.AssistPagesEnum.Terminales.value()));
        host.run(3000);
        pConfigurationLauncher terminals = (pConfigurationLauncher) host.top();
        terminals.doAction(terminals.GenericActionBar.getActionByCode("PrintData"));
        host.run(500);
        host.press(R.id.common_button_ok);
        for (int i = 0; i < 40 && !printer.text().substring(before).contains("Terminales"); i++)
            host.run(250);
        String info = printer.text().substring(before);
        assertTrue(info, info.contains("Terminales\r\n") && info.contains("TextoLinea1: 01 01\r\n"));   // the title, terminal 01
        assertEquals(info, info.indexOf("TextoLinea1"), info.lastIndexOf("TextoLinea1"));                // printed once
        for (String flag : new String[]{"PRINT2LINEAS", "cortar_papel", "cargar_logotipo", "CABECERALIBRE", "BetType"})
            assertFalse(flag + " in " + info, info.contains(flag));
    }

    /** A command that writes more than a pipe holds, to stdout and to stderr, with and without its output asked for. */
    @Test(timeout = 60000)
    public void aShellCommandWithMuchOutputEnds() {
        String[] commands = {"head -c 200000 /dev/zero | tr '\\0' a", "head -c 200000 /dev/zero | tr '\\0' b >&2"};
        ShellUtils.CommandResult withOutput = ShellUtils.execCommand(commands, false, true);
        assertEquals(0, withOutput.result);
        assertEquals(200000, withOutput.successMsg.length());
        assertEquals(200000, withOutput.errorMsg.length());
        assertEquals(0, ShellUtils.execCommand(commands, false, false).result);
    }

    /** With no service package of the system on the device, the decoder does not open: -1, as the other calls fail. */
    @Test
    public void theDecoderWithoutItsServiceDoesNotOpen() throws Exception {
        assertEquals(-1, DecoderUtils.getInstance(host.app()).open(""));
    }

    /** The SPI screen test page opens, its screen ready for the tap that sends the frames. */
    @Test
    public void theSpiScreenTestPageOpens() {
        SpiScreenTest page = Robolectric.buildActivity(SpiScreenTest.class).setup().get();
        assertTrue(page.clickView.hasOnClickListeners());
    }

    /** A scale's reading "ST,+001.250kg", read from position 4 for 7 characters with 3 decimals, weighs 1.25. */
    @Test
    public void aScaleReadingIsReadFromItsStartForItsLength() {
        fpDeviceScale scale = new fpDeviceScale() {{
            readedValue = "ST,+001.250kg";
            COMMAND_PARSERFROM = new fpDeviceCommand(pEnum.DeviceKindEnum.SCA, "SCA00001", "PARSERFROM", "4");
            COMMAND_PARSERLENGTH = new fpDeviceCommand(pEnum.DeviceKindEnum.SCA, "SCA00001", "PARSERLENGTH", "7");
            COMMAND_PARSERDEC = new fpDeviceCommand(pEnum.DeviceKindEnum.SCA, "SCA00001", "PARSERDEC", "1000");
        }};
        assertEquals(1.25, scale.getReadedValueDecimal(), 0.0001);
    }
}
