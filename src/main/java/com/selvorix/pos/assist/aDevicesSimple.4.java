package com.selvorix.pos.assist;
import android.graphics.Bitmap;
import android.os.Handler;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCommonClases;
import com.selvorix.base.common.pCompliant;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.devices.fpBaseDevice;
import com.selvorix.base.components.devices.fpDeviceAutoDrawer;
import com.selvorix.base.components.devices.fpDeviceCustomerDisplay;
import com.selvorix.base.components.devices.fpDeviceDrawer;
import com.selvorix.base.components.devices.fpDeviceKitchenDisplay;
import com.selvorix.base.components.devices.fpDeviceMagnetic;
import com.selvorix.base.components.devices.fpDevicePaymentGateway;
import com.selvorix.base.components.devices.fpDevicePrinter;
import com.selvorix.base.components.devices.fpDeviceProximity;
import com.selvorix.base.components.devices.fpDeviceScale;
import com.selvorix.base.components.devices.fpDeviceScanner;
import com.selvorix.base.components.devices.fpDeviceVendingMachine;
import com.selvorix.base.components.forms.fpCardDeviceGeneric;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.ReadOnlyDataSourceOpener;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.gateway.fpGatewayEditComboBox;
import com.selvorix.base.persistence.fpCore;
import com.selvorix.base.persistence.fpDeviceModel;
import com.selvorix.base.persistence.fpDeviceModels;
import com.selvorix.devices.api.printerDevice;
import com.selvorix.pos.commons.persistence.dDevices;
import java.util.ArrayList;

/**
 * Holds the device slots of the devices screen, one field per device code, with a flag per slot
 * that decides whether loadAllDevices fills it.
 */
public class aDevicesSimple extends fpGenericData {

    // ── Feature flags ─────────────────────────────────────────────────────────
    /**
     * Toggle the printer slot on/off.
     */
    public boolean printerEnabled = true;
    /**
     * Flag for the ticket printer slot, code "TIK".
     */
    public boolean deviceSection2Enabled = true;  // Ticket printer
    public boolean drawerEnabled = true;
    public boolean displayEnabled = true;
    public boolean scannerEnabled = true;
    public boolean scaleEnabled = true;
    public boolean magneticEnabled = true;
    public boolean paymentEnabled = true;
    /**
     * Toggle the first kitchen printer slot on/off.
     */
    public boolean kitchenPrinter1Enabled = true;
    /**
     * Toggle the second kitchen printer slot on/off.
     */
    public boolean kitchenPrinter2Enabled = true;
    public boolean kitchenPrinter3Enabled = true;
    public boolean kitchenPrinter4Enabled = true;
    public boolean kitchenPrinter5Enabled = true;
    public boolean kitchenPrinter6Enabled = true;

    /**
     * Toggle the proximity slot.
     */
    public boolean proximityEnabled = true;
    public boolean vendingEnabled = false;
    /**
     * Toggle the kitchen display slot.
     */
    public boolean kitchenDisplayEnabled = true;
    public boolean autoDrawerEnabled = true;

    // ── Device instances ──────────────────────────────────────────────────────
    public fpDevicePrinter printer = null;
    public fpDevicePrinter ticketPrinter = null;
    public fpDeviceDrawer drawer = null;
    public fpDeviceCustomerDisplay customerDisplay = null;
    public fpDeviceScanner scanner = null;
    public fpDeviceScale scale = null;
    public fpDeviceMagnetic magneticReader = null;
    public fpDevicePaymentGateway paymentGateway = null;
    public fpDevicePrinter kitchenPrinter1 = null;
    public fpDevicePrinter kitchenPrinter2 = null;
    public fpDevicePrinter kitchenPrinter3 = null;
    public fpDevicePrinter kitchenPrinter4 = null;
    public fpDevicePrinter kitchenPrinter5 = null;
    public fpDevicePrinter kitchenPrinter6 = null;

    public fpDeviceProximity proximityReader = null;
    public fpDeviceVendingMachine vendingMachine = null;
    public fpDeviceKitchenDisplay kitchenDisplay = null;
    public fpDeviceAutoDrawer autoDrawer = null;

    // ── State ─────────────────────────────────────────────────────────────────
    public boolean configChanged = false;
    public pEnum.SerialPortProtocolEnum portProtocol = pEnum.SerialPortProtocolEnum.None;
    public String primaryValue;
    public String primaryFlag = "N";
    public String secondaryValue;
    public String secondaryFlag = "N";
    public String tertiaryValue;
    public String tertiaryFlag = "N";
    public String extraValue;
    public int extraIndex = 0;
    public int optionIndex;
    public String optionFlag = "N";
    public String settingValue;
    public String settingFlag = "S";
    public String lastValue;
    public int deviceCount = 0;

    // Colour shown for a device; the same light grey for every device code.
    public final int getDeviceColor(String deviceCode) {
        return -3092272;
    }

    // ── Device lookup ─────────────────────────────────────────────────────────
    public final fpBaseDevice getDeviceByCode(String code) {
        if (pBasics.isEquals("PRT", code)) return printer;
        if (pBasics.isEquals("TIK", code)) return ticketPrinter;
        if (pBasics.isEquals("DRA", code)) return drawer;
        if (pBasics.isEquals("VFD", code)) return customerDisplay;
        if (pBasics.isEquals("SCN", code)) return scanner;
        if (pBasics.isEquals("SCA", code)) return scale;
        if (pBasics.isEquals("WAN", code)) return magneticReader;
        if (pBasics.isEquals("TEF", code)) return paymentGateway;
        if (pBasics.isEquals("CO1", code)) return kitchenPrinter1;
        if (pBasics.isEquals("CO2", code)) return kitchenPrinter2;
        if (pBasics.isEquals("CO3", code)) return kitchenPrinter3;
        if (pBasics.isEquals("CO4", code)) return kitchenPrinter4;
        if (pBasics.isEquals("CO5", code)) return kitchenPrinter5;
        if (pBasics.isEquals("CO6", code)) return kitchenPrinter6;
        if (pBasics.isEquals("PRX", code)) return proximityReader;
        if (pBasics.isEquals("VMA", code)) return vendingMachine;
        if (pBasics.isEquals("MON", code)) return kitchenDisplay;
        if (pBasics.isEquals("EDR", code)) return autoDrawer;
        return null;
    }

    // ── Model lookup ──────────────────────────────────────────────────────────
    public final fpDeviceModels getDeviceModels(String deviceCode) {
        if (pBasics.isEquals(deviceCode, "PRT")) return fpCore.DeviceModels_PRINTER;
        if (pBasics.isEquals(deviceCode, "TIK")) return fpCore.DeviceModels_PRINTER;
        if (pBasics.isEquals(deviceCode, "DRA")) return fpCore.DeviceModels_CASHDRAWER;
        if (pBasics.isEquals(deviceCode, "VFD")) return fpCore.DeviceModels_VFD;
        if (pBasics.isEquals(deviceCode, "SCN")) return fpCore.DeviceModels_SCANNER;
        if (pBasics.isEquals(deviceCode, "SCA")) return fpCore.DeviceModels_SCALE;
        if (pBasics.isEquals(deviceCode, "WAN")) return fpCore.DeviceModels_WAND;
        if (pBasics.isEquals(deviceCode, "TEF")) return fpCore.DeviceModels_TEF;
        if (pBasics.isEquals(deviceCode, "CO1")) return fpCore.DeviceModels_PRINTER;
        if (pBasics.isEquals(deviceCode, "CO2")) return fpCore.DeviceModels_PRINTER;
        if (pBasics.isEquals(deviceCode, "CO3")) return fpCore.DeviceModels_PRINTER;
        if (pBasics.isEquals(deviceCode, "CO4")) return fpCore.DeviceModels_PRINTER;
        if (pBasics.isEquals(deviceCode, "CO5")) return fpCore.DeviceModels_PRINTER;
        if (pBasics.isEquals(deviceCode, "CO6")) return fpCore.DeviceModels_PRINTER;
        if (pBasics.isEquals(deviceCode, "PRX")) return fpCore.DeviceModels_PROXIMITY;
        if (pBasics.isEquals(deviceCode, "VMA")) return fpCore.DeviceModels_VMACHINE;
        if (pBasics.isEquals(deviceCode, "MON")) return fpCore.DeviceModels_MONITOR;
        if (pBasics.isEquals(deviceCode, "EDR")) return fpCore.DeviceModels_ELECTRONIC_DRAWER;
        return null;
    }

    // ── Simple getters ────────────────────────────────────────────────────────
    public final ArrayList<pCommonClases.ComboBoxData> getSerialPorts() {
        return fpCardDeviceGeneric.PopulateSerialPortsStatic();
    }

    public final ArrayList<pCommonClases.ComboBoxData> getUsbPorts() {
        return fpCardDeviceGeneric.PopulateUSBPortsStatic();
    }

    // ── Change/valid checks ───────────────────────────────────────────────────
    public final boolean hasDeviceChanged() {
        boolean isChanged = false;

        fpBaseDevice currentPrinter = dDevices.loadDevicePrinter();
        if (currentPrinter != null || printer != null) {
            String currentDeviceCode = (currentPrinter != null ? currentPrinter.getDeviceModel().getDeviceCode() : "");
            String newDeviceCode = (printer != null ? printer.getDeviceModel().getDeviceCode() : "");
            // The first block assigns the flag directly; every later block may only set it to
            // true, so this block must stay first or an earlier change would be overwritten.
            isChanged = !pBasics.isEquals(currentDeviceCode, newDeviceCode);
        }

        fpBaseDevice currentTicketPrinter = dDevices.loadDeviceTicketPrinter();
        if (currentTicketPrinter != null || ticketPrinter != null) {
            String currentDeviceCode = (currentTicketPrinter != null ? currentTicketPrinter.getDeviceModel().getDeviceCode() : "");
            String newDeviceCode = (ticketPrinter != null ? ticketPrinter.getDeviceModel().getDeviceCode() : "");
            if (!pBasics.isEquals(currentDeviceCode, newDeviceCode)) isChanged = true;
        }

        fpBaseDevice currentKitchen01 = dDevices.loadDeviceKitchen01();
        if (currentKitchen01 != null || kitchenPrinter1 != null) {
            String currentDeviceCode = (currentKitchen01 != null ? currentKitchen01.getDeviceModel().getDeviceCode() : "");
            String newDeviceCode = (kitchenPrinter1 != null ? kitchenPrinter1.getDeviceModel().getDeviceCode() : "");
            if (!pBasics.isEquals(currentDeviceCode, newDeviceCode)) isChanged = true;
        }

        fpBaseDevice currentKitchen02 = dDevices.loadDeviceKitchen02();
        if (currentKitchen02 != null || kitchenPrinter2 != null) {
            String currentDeviceCode = (currentKitchen02 != null ? currentKitchen02.getDeviceModel().getDeviceCode() : "");
            String newDeviceCode = (kitchenPrinter2 != null ? kitchenPrinter2.getDeviceModel().getDeviceCode() : "");
            if (!pBasics.isEquals(currentDeviceCode, newDeviceCode)) isChanged = true;
        }

        fpBaseDevice currentKitchen03 = dDevices.loadDeviceKitchen03();
        if (currentKitchen03 != null || kitchenPrinter3 != null) {
            String currentDeviceCode = (currentKitchen03 != null ? currentKitchen03.getDeviceModel().getDeviceCode() : "");
            String newDeviceCode = (kitchenPrinter3 != null ? kitchenPrinter3.getDeviceModel().getDeviceCode() : "");
            if (!pBasics.isEquals(currentDeviceCode, newDeviceCode)) isChanged = true;
        }

        fpBaseDevice currentKitchen04 = dDevices.loadDeviceKitchen04();
        if (currentKitchen04 != null || kitchenPrinter4 != null) {
            String currentDeviceCode = (currentKitchen04 != null ? currentKitchen04.getDeviceModel().getDeviceCode() : "");
            String newDeviceCode = (kitchenPrinter4 != null ? kitchenPrinter4.getDeviceModel().getDeviceCode() : "");
            if (!pBasics.isEquals(currentDeviceCode, newDeviceCode)) isChanged = true;
        }

        fpBaseDevice currentKitchen05 = dDevices.loadDeviceKitchen05();
        if (currentKitchen05 != null || kitchenPrinter5 != null) {
            String currentDeviceCode = (currentKitchen05 != null ? currentKitchen05.getDeviceModel().getDeviceCode() : "");
            String newDeviceCode = (kitchenPrinter5 != null ? kitchenPrinter5.getDeviceModel().getDeviceCode() : "");
            if (!pBasics.isEquals(currentDeviceCode, newDeviceCode)) isChanged = true;
        }

        fpBaseDevice currentKitchen06 = dDevices.loadDeviceKitchen06();
        if (currentKitchen06 != null || kitchenPrinter6 != null) {
            String currentDeviceCode = (currentKitchen06 != null ? currentKitchen06.getDeviceModel().getDeviceCode() : "");
            String newDeviceCode = (kitchenPrinter6 != null ? kitchenPrinter6.getDeviceModel().getDeviceCode() : "");
            if (!pBasics.isEquals(currentDeviceCode, newDeviceCode)) isChanged = true;
        }

        return isChanged;
    }

    /**
     * A null slot is skipped, so an unconfigured device never fails validation; the first device
     * with a bad port stops the check.
     */
    public final boolean allPortsValid() {
        if (printer != null && !isPortValid(printer)) return false;
        if (ticketPrinter != null && !isPortValid(ticketPrinter)) return false;
        if (drawer != null && !isPortValid(drawer)) return false;
        if (customerDisplay != null && !isPortValid(customerDisplay)) return false;
        if (scanner != null && !isPortValid(scanner)) return false;
        if (scale != null && !isPortValid(scale)) return false;
        if (proximityReader != null && !isPortValid(proximityReader)) return false;
        if (magneticReader != null && !isPortValid(magneticReader)) return false;
        if (paymentGateway != null && !isPortValid(paymentGateway)) return false;
        if (vendingMachine != null && !isPortValid(vendingMachine)) return false;
        if (kitchenPrinter1 != null && !isPortValid(kitchenPrinter1)) return false;
        if (kitchenPrinter2 != null && !isPortValid(kitchenPrinter2)) return false;
        if (kitchenPrinter3 != null && !isPortValid(kitchenPrinter3)) return false;
        if (kitchenPrinter4 != null && !isPortValid(kitchenPrinter4)) return false;
        if (kitchenPrinter5 != null && !isPortValid(kitchenPrinter5)) return false;
        if (kitchenPrinter6 != null && !isPortValid(kitchenPrinter6)) return false;
        if (kitchenDisplay != null && !isPortValid(kitchenDisplay)) return false;
        if (autoDrawer != null && !isPortValid(autoDrawer)) return false;
        return true;
    }

    /**
     * USB, serial, network and Bluetooth connections need a non-empty port; any other connection
     * kind, and a null device, pass without a port.
     */
    public final boolean isPortValid(fpBaseDevice device) {
        if (device != null) {
            switch (device.getConnectionKind()) {
                case USB:
                case Serial:
                case Network:
                case Bluetooth:
                    if (!pBasics.isNotNullAndEmpty(device.getPort())) {
                        return false;
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * Reads the first company row, converts its image to black and white and sends the same bitmap
     * in all four slots of the array. When the table has no rows nothing is sent, but the data
     * source is still closed and destroyed.
     */
    public void SendLogo() {
        fpGenericDataSource localDB = ReadOnlyDataSourceOpener.open(null,"main",true, "SELECT * from t0_Empresa");
        pCursor cur = localDB.getCursor();

        if (cur.getCount() > 0) {
            cur.moveToFirst();

            byte[] img = cur.getBlob("Imagen");
            Bitmap bm1 = ConvertColorImageToBW(img);
            Bitmap bm2 = bm1;
            Bitmap bm3 = bm1;
            Bitmap bm4 = bm1;

            Bitmap[] sdks = new Bitmap[4];

            sdks[0] = bm1;
            sdks[1] = bm2;
            sdks[2] = bm3;
            sdks[3] = bm4;

            printerDevice sdk = new printerDevice();
            sdk.sendImage(pCompliant.getDeviceIdentifier(),sdks);
        }
        // Close and destroy run on both the empty and the non-empty path; an exception thrown
        // before this point would skip them.
        localDB.closeDataConnection();
        localDB.destroy();
    }

    /**
     * Only the six codes CO1 to CO6 count as kitchen printers.
     */
    public final boolean isKitchenPrinterCode(String deviceCode) {
        if (pBasics.isEquals("CO1", deviceCode)) return true;
        if (pBasics.isEquals("CO2", deviceCode)) return true;
        if (pBasics.isEquals("CO3", deviceCode)) return true;
        if (pBasics.isEquals("CO4", deviceCode)) return true;
        if (pBasics.isEquals("CO5", deviceCode)) return true;
        if (pBasics.isEquals("CO6", deviceCode)) return true;
        return false;
    }

    /**
     * The main and ticket printer codes count as printers along with every kitchen printer code.
     */
    public final boolean isPrinterCode(String deviceCode) {
        if (pBasics.isEquals("PRT", deviceCode)) return true;
        if (pBasics.isEquals("TIK", deviceCode)) return true;
        return isKitchenPrinterCode(deviceCode);
    }

    // ── Model loading ─────────────────────────────────────────────────────────
    public final void loadModelCombo(String deviceCode, String portType) {
        fpDeviceModels models = getDeviceModels(deviceCode);
        Integer connectionKind = Integer.valueOf(portType);
        ArrayList<pCommonClases.ComboBoxData> modelItems = new ArrayList<>();
        if (models != null) {
            for (fpDeviceModel model : models.getModels()) {
                if (pBasics.isEquals(connectionKind, Integer.valueOf(model.getDeviceModelConnectionKind().ordinal()))) {
                    pCommonClases.ComboBoxData item = new pCommonClases.ComboBoxData();
                    item.setItemCodigo(model.getDeviceCode());
                    item.setItemText(model.getDeviceName());
                    modelItems.add(item);
                }
            }
        }
        // The editor is found by prefix plus device code in the "main" view; if it is missing, the
        // next line throws a NullPointerException.
        fpGatewayEditComboBox comboBox = (fpGatewayEditComboBox) EditorComponentByNameLookup.findComponentByName(
                "Ed_Device_", deviceCode, getDataViewById("main"));
        comboBox.setComboBoxData(modelItems);
    }

    // ── Load all ──────────────────────────────────────────────────────────────
    public final void loadAllDevices() {
        // Both counters restart on every load so that a reload does not keep flags or counts from
        // the previous pass.
        configChanged = false;
        deviceCount = 0;

        // Each slot is loaded only when its flag is set; a disabled slot keeps whatever device
        // object it already held, which may be null. The cast must match the class produced for
        // that code, or a ClassCastException is thrown.
        if (printerEnabled) printer = (fpDevicePrinter) loadAndShowDeviceInfo("PRT");
        if (deviceSection2Enabled) ticketPrinter = (fpDevicePrinter) loadAndShowDeviceInfo("TIK");
        if (drawerEnabled) drawer = (fpDeviceDrawer) loadAndShowDeviceInfo("DRA");
        if (displayEnabled) customerDisplay = (fpDeviceCustomerDisplay) loadAndShowDeviceInfo("VFD");
        if (scannerEnabled) scanner = (fpDeviceScanner) loadAndShowDeviceInfo("SCN");
        if (scaleEnabled) scale = (fpDeviceScale) loadAndShowDeviceInfo("SCA");
        if (magneticEnabled) magneticReader = (fpDeviceMagnetic) loadAndShowDeviceInfo("WAN");
        if (paymentEnabled) paymentGateway = (fpDevicePaymentGateway) loadAndShowDeviceInfo("TEF");
        if (kitchenPrinter1Enabled) kitchenPrinter1 = (fpDevicePrinter) loadAndShowDeviceInfo("CO1");
        if (kitchenPrinter2Enabled) kitchenPrinter2 = (fpDevicePrinter) loadAndShowDeviceInfo("CO2");
        if (kitchenPrinter3Enabled) kitchenPrinter3 = (fpDevicePrinter) loadAndShowDeviceInfo("CO3");
        if (kitchenPrinter4Enabled) kitchenPrinter4 = (fpDevicePrinter) loadAndShowDeviceInfo("CO4");
        if (kitchenPrinter5Enabled) kitchenPrinter5 = (fpDevicePrinter) loadAndShowDeviceInfo("CO5");
        if (kitchenPrinter6Enabled) kitchenPrinter6 = (fpDevicePrinter) loadAndShowDeviceInfo("CO6");

        if (proximityEnabled) proximityReader = (fpDeviceProximity) loadAndShowDeviceInfo("PRX");
        // The vending slot is off by default, so it stays null unless vendingEnabled is set before
        // loading.
        if (vendingEnabled) vendingMachine = (fpDeviceVendingMachine) loadAndShowDeviceInfo("VMA");
        if (kitchenDisplayEnabled) kitchenDisplay = (fpDeviceKitchenDisplay) loadAndShowDeviceInfo("MON");
        if (autoDrawerEnabled) autoDrawer = (fpDeviceAutoDrawer) loadAndShowDeviceInfo("EDR");

        // Runs after every slot has been loaded so the aggregate view sees the final set of
        // devices.
        recalculateAggregatePanel();

        // configChanged is raised only 2000 ms after loading ends, so editor callbacks fired while
        // the fields are being filled during load do not count as user changes; the Handler runs
        // the reset on the thread that called loadAllDevices, which must have a Looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                configChanged = true;
            }
        }, 2000L);
    }

    /**
     * portType is parsed the same way as in loadModelCombo. Kinds 0 and 1 both list serial ports,
     * 2 lists USB ports and 7 lists Bluetooth devices; any other kind returns early and leaves the
     * existing port list as it is.
     */
    public final void populatePortCombo(String deviceCode, String portType) {
        int connectionKind = Integer.valueOf(portType);
        ArrayList<pCommonClases.ComboBoxData> portItems;
        switch (connectionKind) {
            case 0: portItems = getSerialPorts(); break;
            case 1: portItems = getSerialPorts(); break;
            case 2: portItems = getUsbPorts(); break;
            case 7: portItems = getBluetoothDeviceItems(); break;
            default: return;
        }
        fpGatewayEditComboBox comboBox = (fpGatewayEditComboBox) EditorComponentByNameLookup.findComponentByName(
                "Ed_Port_", deviceCode, getDataViewById("main"));
        comboBox.setComboBoxData(portItems);
    }

    /**
     * A null speed list leaves the combo untouched. Otherwise the list is replaced and the
     * selection is reset to 9600 bps, so any speed chosen earlier is lost.
     */
    public final void populateSpeedCombo(String deviceCode) {
        ArrayList<pCommonClases.ComboBoxData> speedItems = fpCardDeviceGeneric.PopulateVelocidadStatic();
        if (speedItems == null) return;
        fpGatewayEditComboBox comboBox = (fpGatewayEditComboBox) EditorComponentByNameLookup.findComponentByName(
                "Ed_Speed_", deviceCode, getDataViewById("main"));
        comboBox.setComboBoxData(speedItems);
        comboBox.SetValue(pEnum.SerialPortSpeedLit[pEnum.SerialPortSpeedEnum.bps_9600.ordinal()]);
    }
}
