package com.selvorix.pos.assist;
import android.util.DisplayMetrics;
import android.view.View;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCommonClases;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.cComponentsCommon;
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
import com.selvorix.base.components.fpEditBaseControl;
import com.selvorix.base.components.fpEditComboBox;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;

/**
 * Device configuration form. The flags choose which device rows appear, and the device fields hold
 * the instances created by createDevice.
 */
public class aDevicesSimple extends fpGenericData {
    // Devices Section Visibility Flags
    public boolean printerEnabled = true;
    public boolean deviceSection2Enabled = true;
    public boolean drawerEnabled = true;
    public boolean displayEnabled = true;
    public boolean scannerEnabled = true;
    public boolean scaleEnabled = true;
    public boolean magneticEnabled = true;
    public boolean paymentEnabled = true;
    public boolean kitchenPrinter1Enabled = true;
    public boolean kitchenPrinter2Enabled = true;
    public boolean kitchenPrinter3Enabled = true;
    public boolean kitchenPrinter4Enabled = true;
    public boolean kitchenPrinter5Enabled = true;
    public boolean kitchenPrinter6Enabled = true;
    public boolean proximityEnabled = true;
    public boolean vendingEnabled = false;
    public boolean kitchenDisplayEnabled = true;
    public boolean autoDrawerEnabled = true;


    public interface OnCloseActions {
        void onClose();
    }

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

    public boolean configChanged = false;
    /**
     * Serial defaults are 9600 bps and 8 bits. portSpeed2 and portBits2 stay null until a combo
     * such as createBitsComboBox fills them.
     */
    public pEnum.SerialPortSpeedEnum portSpeed = pEnum.SerialPortSpeedEnum.bps_9600;
    public pEnum.SerialPortBitsEnum portBits = pEnum.SerialPortBitsEnum.b_8;
    public String parity = "N";
    public String flag = "N";
    public String autoPrintFlag = "S";
    public pEnum.SerialPortSpeedEnum portSpeed2;
    public pEnum.SerialPortBitsEnum portBits2;
    public int errorCount = 0;

    /**
     * Adds a placeholder panel in column 2 of row Fila with the "InsertMoreElements" style. The
     * fixed name "Ed_Panel_AAA" means it should be added at most once per view.
     */
    public final void addInsertPanel(int Fila) {
        addEditor("main", pEnum.EditorKindEnum.Panel, "Ed_Panel_AAA", null, 2, Fila, -1, -2, null, null, "DM_NOMBRE_20", 0);
        getDataViewById("main").EditorCollectionFindByName("Ed_Panel_AAA").setLabelClass("InsertMoreElements");
    }

    /**
     * Same placeholder as addInsertPanel, plus a read-only 60x80 image in column 1 of the same
     * row.
     */
    public final void addInsertImagePanel(int Fila) {
        addEditor("main", pEnum.EditorKindEnum.Image, "Ed_Image_AAA", null, 1, Fila, 60, 80, null, null, "DM_NOMBRE_20", 0);
        addEditor("main", pEnum.EditorKindEnum.Panel, "Ed_Panel_AAA", null, 2, Fila, -1, -2, null, null, "DM_NOMBRE_20", 0);
        getDataViewById("main").EditorCollectionFindByName("Ed_Panel_AAA").setLabelClass("InsertMoreElements");
        getDataViewById("main").EditorCollectionFindByName("Ed_Image_AAA").setEditorReadOnly(true);
    }

    @Override
    public void beforeClose() {

    }

    @Override
    public void createDataConnection() {

    }

    /**
     * Adds one hidden row for each device family whose flag is set, then loads the connection
     * kinds and devices. The loads run last, presumably so the rows already exist when they are
     * filled.
     */
    @Override
    public void viewInitialized() {
        if (printerEnabled) {
            setupHiddenDeviceRow("PRT", R.drawable.device_printer, R.string.Impresora_de_Tickets);
        }

        // The "TIK" row is controlled by deviceSection2Enabled, not by a flag with a
        // ticket-printer name.
        if (deviceSection2Enabled) {
            setupHiddenDeviceRow("TIK", R.drawable.device_fiscal, R.string.Impresora_de_Tickets1);
        }

        if (drawerEnabled) {
            setupHiddenDeviceRow("DRA", R.drawable.device_cashdrawer, R.string.Cajon_Portamonedas);
        }

        if (displayEnabled) {
            setupHiddenDeviceRow("VFD", R.drawable.device_pole, R.string.Visor_del_Cliente);
        }

        if (scannerEnabled) {
            setupHiddenDeviceRow("SCN", R.drawable.device_scanner, R.string.Escaner_de_Codigos_de_Barra);
        }

        if (scaleEnabled) {
            setupHiddenDeviceRow("SCA", R.drawable.device_scale, R.string.Balanza);
        }

        if (magneticEnabled) {
            setupHiddenDeviceRow("WAN", R.drawable.device_swipe, R.string.Lector_de_tarjetas_cliente);
        }

        if (paymentEnabled) {
            setupHiddenDeviceRow("TEF", R.drawable.device_tef, R.string.Terminal_de_Pago);
        }

        if (kitchenPrinter1Enabled) {
            setupHiddenDeviceRow("CO1", R.drawable.device_printer, R.string.Impresora_de_Cocina_1);
        }

        if (kitchenPrinter2Enabled) {
            setupHiddenDeviceRow("CO2", R.drawable.device_printer, R.string.Impresora_de_Cocina_2);
        }

        if (kitchenPrinter3Enabled) {
            setupHiddenDeviceRow("CO3", R.drawable.device_printer, R.string.Impresora_de_Cocina_3);
        }

        if (kitchenPrinter4Enabled) {
            setupHiddenDeviceRow("CO4", R.drawable.device_printer, R.string.Impresora_de_Cocina_4);
        }

        if (kitchenPrinter5Enabled) {
            setupHiddenDeviceRow("CO5", R.drawable.device_printer, R.string.Impresora_de_Cocina_5);
        }

        if (kitchenPrinter6Enabled) {
            setupHiddenDeviceRow("CO6", R.drawable.device_printer, R.string.Impresora_de_Cocina_6);
        }

        if (proximityEnabled) {
            setupHiddenDeviceRow("PRX", R.drawable.device_nfc, R.string.Lector_de_Proximidad);
        }

        // vendingEnabled starts false, so the vending-machine row is skipped unless a caller sets
        // the flag before the view is initialized.
        if (vendingEnabled) {
            setupHiddenDeviceRow("VMA", R.drawable.device_swipe, R.string.Maquina_Vending);
        }

        if (kitchenDisplayEnabled) {
            setupHiddenDeviceRow("MON", R.drawable.device_kds, R.string.FACTORYKDS_DEVICE);
        }

        if (autoDrawerEnabled) {
            setupHiddenDeviceRow("EDR", R.drawable.device_edr, R.string.ELECTRONIC_DRAWER);
        }

        loadAllConnectionKinds();
        loadAllDevices();
    }

    /**
     * Builds a standalone bits selector for the device identified by backTabContainer.
     * getDeviceByCode must return a non-null device with bits set, otherwise the calls and the
     * ordinal lookup throw.
     */
    public final View createBitsComboBox(String backTabContainer) {
        // portBits holds the device's stored bits, and portBits2 starts equal to it. Only
        // portBits2 follows the user's choice, so the two can be compared to spot an edit.
        portBits = getDeviceByCode(backTabContainer).getPortBits();
        portBits2 = getDeviceByCode(backTabContainer).getPortBits();
        fpEditComboBox fp = new fpEditComboBox(context);
        fp.CAPTION_REMARK = true;
        fp.setViewWidth(180);
        fp.setViewHeight(65);
        fp.setCaption(cComponentsCommon.INSTANCE.getMasterLanguageString("Bits:"));
        fp.setComboBoxData(fpCardDeviceGeneric.PopulateBitsStatic());
        fp.CreateVisualComponent();
        // The bits enum ordinal indexes pEnum.SerialPortBitsLit, so that array must stay in the
        // same order as SerialPortBitsEnum or the combo opens on the wrong value.
        fp.SetValue(pEnum.SerialPortBitsLit[portBits.ordinal()]);
        fp.setOnControlChangeValueListener(new fpEditBaseControl.OnControlChangeValueListener() {
            @Override
            public void onChangeValue(Object sender, Object value) {
                // The selected combo item carries the enum itself as its item object. The cast
                // fails if the combo is fed data other than PopulateBitsStatic.
                portBits2 = (pEnum.SerialPortBitsEnum) ((pCommonClases.ComboBoxData) value).getItemObject();
            }
        });

        return fp;
    }

    /**
     * Creates a fresh device object for a three-letter code and stores it in the matching field,
     * replacing any earlier instance. An unknown code returns null and leaves every field
     * untouched.
     */
    public final fpBaseDevice createDevice(String deviceCode) {
        if (pBasics.isEquals("PRT", deviceCode)) {
            printer = new fpDevicePrinter();
            // Each branch returns the same object it just assigned, so the field and the caller
            // share one instance.
            return printer;
        } else if (pBasics.isEquals("TIK", deviceCode)) {
            ticketPrinter = new fpDevicePrinter();
            return ticketPrinter;
        } else if (pBasics.isEquals("DRA", deviceCode)) {
            drawer = new fpDeviceDrawer();
            return drawer;
        } else if (pBasics.isEquals("VFD", deviceCode)) {
            customerDisplay = new fpDeviceCustomerDisplay();
            return customerDisplay;
        } else if (pBasics.isEquals("SCN", deviceCode)) {
            scanner = new fpDeviceScanner();
            return scanner;
        } else if (pBasics.isEquals("SCA", deviceCode)) {
            scale = new fpDeviceScale();
            return scale;
        } else if (pBasics.isEquals("WAN", deviceCode)) {
            magneticReader = new fpDeviceMagnetic();
            return magneticReader;
        } else if (pBasics.isEquals("TEF", deviceCode)) {
            paymentGateway = new fpDevicePaymentGateway();
            return paymentGateway;
        } else if (pBasics.isEquals("CO1", deviceCode)) {
            kitchenPrinter1 = new fpDevicePrinter();
            return kitchenPrinter1;
        } else if (pBasics.isEquals("CO2", deviceCode)) {
            kitchenPrinter2 = new fpDevicePrinter();
            return kitchenPrinter2;
        } else if (pBasics.isEquals("CO3", deviceCode)) {
            kitchenPrinter3 = new fpDevicePrinter();
            return kitchenPrinter3;
        } else if (pBasics.isEquals("CO4", deviceCode)) {
            kitchenPrinter4 = new fpDevicePrinter();
            return kitchenPrinter4;
        } else if (pBasics.isEquals("CO5", deviceCode)) {
            kitchenPrinter5 = new fpDevicePrinter();
            return kitchenPrinter5;
        } else if (pBasics.isEquals("CO6", deviceCode)) {
            kitchenPrinter6 = new fpDevicePrinter();
            return kitchenPrinter6;
        } else if (pBasics.isEquals("PRX", deviceCode)) {
            proximityReader = new fpDeviceProximity();
            return proximityReader;
        } else if (pBasics.isEquals("VMA", deviceCode)) {
            vendingMachine = new fpDeviceVendingMachine();
            return vendingMachine;
        } else if (pBasics.isEquals("MON", deviceCode)) {
            kitchenDisplay = new fpDeviceKitchenDisplay();
            return kitchenDisplay;
        } else if (pBasics.isEquals("EDR", deviceCode)) {
            autoDrawer = new fpDeviceAutoDrawer();
            return autoDrawer;
        } else {
            return null;
        }
    }

    @Override
    public void createToolBar() {

    }

    @Override
    public void createFilterBar() {

    }

    @Override
    public void createFooterBar() {

    }

    @Override
    public void createActions() {

    }


    public interface OnSwitchAction {
        void onSwitch();
    }

    /**
     * Builds one device row named by the backTabContainer suffix, with an image in column 1 and a
     * panel in column 2 holding the connection controls. Landscape spreads the controls across
     * columns in rows 2 and 3. Otherwise they stack in column 1 down rows 2 to 7, with Test beside
     * the parameters button.
     */
    public final void addDeviceEditors2(String backTabContainer, int fila) {
        if (pBasics.isLandscapeCashRegister()) {
            // Every editor name ends with backTabContainer, so each device code may be added only
            // once to the "main" view, or the name lookups become ambiguous.
            fpEditor Image = addEditor("main", pEnum.EditorKindEnum.Image, "Ed_Image_" + backTabContainer, null, 1, fila, 70, 90, null, null, "DM_NOMBRE_20", 0).setImageRounded(true);
            getDefaultImageColor(backTabContainer);
            Image.setImageBackgroundColor(0xfff0f0f0).setImageBorderColor(0xffd0d0d0).setEditorReadOnly(true);
            addEditor("main", pEnum.EditorKindEnum.Panel, "Ed_Panel_" + backTabContainer, null, 2, fila, -1, -2, null, null, "DM_NOMBRE_20", 0);
            // The panel must be added before its children, because they find their parent by name
            // right after it is created.
            addEditor("main", pEnum.EditorKindEnum.Label, "Ed_Numero_" + backTabContainer, getDataViewById("main").EditorCollectionFindByName("Ed_Panel_" + backTabContainer), 1, 1, -2, -2, null, null, "DM_NOMBRE_20", 0);
            addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_Tipo_" + backTabContainer, getDataViewById("main").EditorCollectionFindByName("Ed_Panel_" + backTabContainer), 1, 2, 250, 65, cCommon.getLanguageString(R.string.Tipo_de_Conexion), null, null, 0);
            addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_Device_" + backTabContainer, getDataViewById("main").EditorCollectionFindByName("Ed_Panel_" + backTabContainer), 2, 2, -1, 65, cCommon.getLanguageString(R.string.Dispositivo_), null, null, 0);
            addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_Port_" + backTabContainer, getDataViewById("main").EditorCollectionFindByName("Ed_Panel_" + backTabContainer), 1, 3, 180, 65, cCommon.getLanguageString(R.string.Puerto_), null, null, 0);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_PortFree_" + backTabContainer, getDataViewById("main").EditorCollectionFindByName("Ed_Panel_" + backTabContainer), 2, 3, 240, 65, cCommon.getLanguageString(R.string.Puerto_), null, null, 0);
            addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_Speed_" + backTabContainer, getDataViewById("main").EditorCollectionFindByName("Ed_Panel_" + backTabContainer), 3, 3, 180, 65, cCommon.getLanguageString(R.string.Velocidad_), null, null, 0);
            addEditor("main", pEnum.EditorKindEnum.Button, "Ed_SerialParams_" + backTabContainer, getDataViewById("main").EditorCollectionFindByName("Ed_Panel_" + backTabContainer), 4, 3, 125, 60, cCommon.getLanguageString(R.string.Parametros_adicionales), null, null, 0);
            addEditor("main", pEnum.EditorKindEnum.Button, "Ed_Test_" + backTabContainer, getDataViewById("main").EditorCollectionFindByName("Ed_Panel_" + backTabContainer), 5, 3, 125, 60, cCommon.getLanguageString(R.string.Comprobar), null, null, 0);
            getDataViewById("main").EditorCollectionFindByName("Ed_Numero_" + backTabContainer).setLabelClass("LEFT_BOLD_CENTERED_RECTANGLE_DKGRAY");
            getDataViewById("main").EditorCollectionFindByName("Ed_Image_" + backTabContainer).setEditorReadOnly(true);
            getDataViewById("main").EditorCollectionFindByName("Ed_SerialParams_" + backTabContainer).setNoCaption(true);
            getDataViewById("main").EditorCollectionFindByName("Ed_Test_" + backTabContainer).setNoCaption(true);
            alternateRowStyle(getDataViewById("main").EditorCollectionFindByName("Ed_Panel_" + backTabContainer));
        } else {
            fpEditor Image = addEditor("main", pEnum.EditorKindEnum.Image, "Ed_Image_" + backTabContainer, null, 1, fila, 70, 90, null, null, "DM_NOMBRE_20", 0).setImageRounded(true);
            getDefaultImageColor(backTabContainer);

            Image.setImageBackgroundColor(0xfff0f0f0).setImageBorderColor(0xffd0d0d0).setEditorReadOnly(true);
            addEditor("main", pEnum.EditorKindEnum.Panel, "Ed_Panel_" + backTabContainer, null, 2, fila, -1, -2, null, null, "DM_NOMBRE_20", 0);
            addEditor("main", pEnum.EditorKindEnum.Label, "Ed_Numero_" + backTabContainer, getDataViewById("main").EditorCollectionFindByName("Ed_Panel_" + backTabContainer), 1, 1, -2, -2, null, null, "DM_NOMBRE_20", 0);
            addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_Tipo_" + backTabContainer, getDataViewById("main").EditorCollectionFindByName("Ed_Panel_" + backTabContainer), 1, 2, 250, 65, cCommon.getLanguageString(R.string.Tipo_de_Conexion), null, null, 0);
            addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_Device_" + backTabContainer, getDataViewById("main").EditorCollectionFindByName("Ed_Panel_" + backTabContainer), 1, 3, -1, 65, cCommon.getLanguageString(R.string.Dispositivo_), null, null, 0);
            addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_Port_" + backTabContainer, getDataViewById("main").EditorCollectionFindByName("Ed_Panel_" + backTabContainer), 1, 4, 180, 65, cCommon.getLanguageString(R.string.Puerto_), null, null, 0);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_PortFree_" + backTabContainer, getDataViewById("main").EditorCollectionFindByName("Ed_Panel_" + backTabContainer), 1, 5, 240, 65, cCommon.getLanguageString(R.string.Puerto_), null, null, 0);
            addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_Speed_" + backTabContainer, getDataViewById("main").EditorCollectionFindByName("Ed_Panel_" + backTabContainer), 1, 6, 180, 65, cCommon.getLanguageString(R.string.Velocidad_), null, null, 0);
            addEditor("main", pEnum.EditorKindEnum.Button, "Ed_SerialParams_" + backTabContainer, getDataViewById("main").EditorCollectionFindByName("Ed_Panel_" + backTabContainer), 1, 7, 125, 60, cCommon.getLanguageString(R.string.Parametros_adicionales), null, null, 0);
            addEditor("main", pEnum.EditorKindEnum.Button, "Ed_Test_" + backTabContainer, getDataViewById("main").EditorCollectionFindByName("Ed_Panel_" + backTabContainer), 2, 7, 125, 60, cCommon.getLanguageString(R.string.Comprobar), null, null, 0);
            getDataViewById("main").EditorCollectionFindByName("Ed_Numero_" + backTabContainer).setLabelClass("LEFT_BOLD_CENTERED_RECTANGLE_DKGRAY");
            getDataViewById("main").EditorCollectionFindByName("Ed_Image_" + backTabContainer).setEditorReadOnly(true);
            getDataViewById("main").EditorCollectionFindByName("Ed_SerialParams_" + backTabContainer).setNoCaption(true);
            getDataViewById("main").EditorCollectionFindByName("Ed_Test_" + backTabContainer).setNoCaption(true);


            alternateRowStyle(getDataViewById("main").EditorCollectionFindByName("Ed_Panel_" + backTabContainer));
        }
    }

    /**
     * Picks compact or full editors for one device row from the current display size.
     */
    public final void addDeviceLayout(String backTabContainer, int fila) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float screenHeight = displayMetrics.heightPixels;
        float screenWidth = displayMetrics.widthPixels;

        // Both values are floats, so the ratio is a fractional number and is never truncated to 0
        // or 1 by integer division.
        float aspectRatio = screenHeight / screenWidth;

        // Compact layout is chosen only when height/width is at least 0.7 and the width is at most
        // 1024 px. For example, 800x1280 gives 1.6 and is compact, while 1920x1080 gives about
        // 0.56 and falls through to the regular editors.
        if (aspectRatio >= 0.7 && screenWidth <= 1024) {
            addDeviceEditorsCompact(backTabContainer, fila);
        } else {
            addDeviceEditors(backTabContainer, fila);
        }
    }

    /**
     * Runs the card's test action that matches the device's connection kind. A null card or device
     * does nothing.
     */
    public void testDevice(fpCardDeviceGeneric deviceCard, fpBaseDevice currentBaseDevice, View view) {
        if (deviceCard == null || currentBaseDevice == null) return;

        switch (currentBaseDevice.getConnectionKind()) {
            // Serial and USB share the serial panel's test handler.
            case Serial:
            case USB:
                try {
                    deviceCard.SerialPanelButtonTestClick(view);
                } catch (Exception ex) {
                }
                break;
            case Network:
                try {
                    deviceCard.NetworkPanelButtonTestClick(view);
                } catch (Exception ex) {
                }
                break;
            case Bluetooth:
                try {
                    deviceCard.BluetoothPanelButtonTestClick(view);
                } catch (Exception ex) {
                }
                break;
            // Internal devices are tested through the card's Casio panel handler.
            case Internal:
                try {
                    deviceCard.CasioPanelButtonTestClick(view);
                } catch (Exception ex) {
                }
                break;
            case Keyboard:
                try {
                    deviceCard.KeyboardPanelButtonTestClick(view);
                } catch (Exception ex) {
                }
                break;
        }
    }
}
