package com.selvorix.pos.assist;
import android.view.View;
import android.widget.LinearLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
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
import com.selvorix.base.components.fpEditBaseControl;
import com.selvorix.base.components.fpEditImage;
import com.selvorix.base.components.fpEditPanel;
import com.selvorix.base.components.fpEditSwitch;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.gateway.fpGatewayEditButton;
import com.selvorix.base.gateway.fpGatewayEditComboBox;
import com.selvorix.base.gateway.fpGatewayEditImage;
import com.selvorix.base.gateway.fpGatewayEditPanel;
import com.selvorix.base.gateway.fpGatewayEditText;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;

public class aDevicesSimple extends fpGenericData  {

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
    public boolean co3Visible = true;

    public int rowIndex = 0;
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
    public LinearLayout bodyLayout;
    public LinearLayout container;

    public boolean configChanged = false;
    public String flag = "N";
    public String drawerFlag = "N";
    public String displayFlag = "N";

    public String printFooterFlag;
    public String autoPrintFlag = "S";
    public String bluetooth21Flag;
    public String drawerPortName;

    public pEnum.SerialPortSpeedEnum portSpeed2;
    public pEnum.SerialPortBitsEnum portBits2;
    public pEnum.SerialPortParityEnum portParity2;
    public pEnum.SerialPortStopBitsEnum selectedStopBits;
    public pEnum.SerialPortProtocolEnum portProtocol2;
    public String pendingDeviceCode;
    public String portDetail;
    public String graphicPrintFlag;
    public int graphicWidth;
    public int iconsPerRow = 0;

    @Override
    public Boolean canClose() {
        if (cCommon.IsRegionPanama()) {
            if (printer != null) {
                // On Panama region, printer models PRT00031 and PRT00037 trigger a user alert
                // first; devices are created only after the alert is dismissed, via its callback.
                if (pBasics.isEquals("PRT00031", printer.getDeviceModel().getDeviceCode()) ||
                    pBasics.isEquals("PRT00037", printer.getDeviceModel().getDeviceCode())
                   ) {
                    pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.ALERTA_PANAMA_IMPRESORA_FISCAL), pEnum.MessageKind.Alert, new pMessage.OnMessageCallback() {
                        @Override
                        public void MessageCallback() {
                            confirmCreateDevices();
                        }
                    });
                    // Returning false keeps the form open here; closing is left to
                    // confirmCreateDevices in the callback.
                    return false;
                }
            }
        }
        // canClose always returns false; every path hands completion to confirmCreateDevices
        // instead of letting the caller close directly.
        confirmCreateDevices();
        return false;
    }

    @Override
    public void close() {
        super.close();

        // Views are removed and the reference dropped after the base close, so a second close
        // finds container null and skips this block.
        if (container != null) {
            container.removeAllViews();
            container.removeAllViewsInLayout();
            container = null;
        }

    }

    /**
     * Copies editor values for one device code back into the matching device field. Nothing
     * happens unless configChanged is set, so edits are ignored if that flag was never raised.
     */
    public final void saveDevice2(String pDeviceCode) {

        fpBaseDevice oDevice;
        fpGatewayEditComboBox oEdDeviceType;
        fpGatewayEditComboBox oEdPort;
        fpGatewayEditComboBox oEdSpeed;

        psCommon.INSTANCE.isExtendedLog();

        if (configChanged) {
            oDevice = this.getDeviceByCode(pDeviceCode);
            String oDeviceName = null;

            // The type combo is assumed to exist for this code; a missing editor would throw on
            // GetValue below.
            oEdDeviceType = (fpGatewayEditComboBox) EditorComponentByNameLookup.findComponentByName("Ed_Tipo_", pDeviceCode, getDataViewById("main"));

            // Type "99" removes the device
            if (pBasics.isEquals("99", (String) oEdDeviceType.GetValue())) {
                // Only the field whose code matches is cleared; an unknown code clears nothing and
                // is silently ignored.
                if (pBasics.isEquals("PRT",pDeviceCode)) printer = null;
                if (pBasics.isEquals("TIK",pDeviceCode)) ticketPrinter = null;

                if (pBasics.isEquals("DRA",pDeviceCode)) drawer = null;
                if (pBasics.isEquals("VFD",pDeviceCode)) customerDisplay = null;
                if (pBasics.isEquals("SCN",pDeviceCode)) scanner = null;
                if (pBasics.isEquals("SCA",pDeviceCode)) scale = null;
                if (pBasics.isEquals("WAN",pDeviceCode)) magneticReader = null;
                if (pBasics.isEquals("TEF",pDeviceCode)) paymentGateway = null;

                if (pBasics.isEquals("CO1",pDeviceCode)) kitchenPrinter1 = null;
                if (pBasics.isEquals("CO2",pDeviceCode)) kitchenPrinter2 = null;
                if (pBasics.isEquals("CO3",pDeviceCode)) kitchenPrinter3 = null;
                if (pBasics.isEquals("CO4",pDeviceCode)) kitchenPrinter4 = null;
                if (pBasics.isEquals("CO5",pDeviceCode)) kitchenPrinter5 = null;
                if (pBasics.isEquals("CO6",pDeviceCode)) kitchenPrinter6 = null;

                if (pBasics.isEquals("PRX",pDeviceCode)) proximityReader = null;
                if (pBasics.isEquals("VMA",pDeviceCode)) vendingMachine = null;
                if (pBasics.isEquals("MON",pDeviceCode)) kitchenDisplay = null;
                if (pBasics.isEquals("EDR",pDeviceCode)) autoDrawer = null;
            } else {
                // A device not yet assigned is created fresh, and its previous name stays null so
                // the model-change check below is skipped for new devices.
                if (oDevice == null) {
                    oDevice = createDevice(pDeviceCode);
                } else {
                    oDeviceName = oDevice.getDeviceName();
                }

                // TIK and CO1 to CO6 all reuse the PRT kind, so they go through the same printer
                // handling as the main printer.
                if (pBasics.isEquals("PRT",pDeviceCode)) oDevice.setDeviceKind(pEnum.DeviceKindEnum.PRT);
                if (pBasics.isEquals("TIK",pDeviceCode)) oDevice.setDeviceKind(pEnum.DeviceKindEnum.PRT);

                if (pBasics.isEquals("DRA",pDeviceCode)) oDevice.setDeviceKind(pEnum.DeviceKindEnum.DRA);
                if (pBasics.isEquals("VFD",pDeviceCode)) oDevice.setDeviceKind(pEnum.DeviceKindEnum.VFD);
                if (pBasics.isEquals("SCN",pDeviceCode)) oDevice.setDeviceKind(pEnum.DeviceKindEnum.SCN);
                if (pBasics.isEquals("SCA",pDeviceCode)) oDevice.setDeviceKind(pEnum.DeviceKindEnum.SCA);
                if (pBasics.isEquals("WAN",pDeviceCode)) oDevice.setDeviceKind(pEnum.DeviceKindEnum.WAN);
                if (pBasics.isEquals("TEF",pDeviceCode)) oDevice.setDeviceKind(pEnum.DeviceKindEnum.TEF);

                if (pBasics.isEquals("CO1",pDeviceCode)) oDevice.setDeviceKind(pEnum.DeviceKindEnum.PRT);
                if (pBasics.isEquals("CO2",pDeviceCode)) oDevice.setDeviceKind(pEnum.DeviceKindEnum.PRT);
                if (pBasics.isEquals("CO3",pDeviceCode)) oDevice.setDeviceKind(pEnum.DeviceKindEnum.PRT);
                if (pBasics.isEquals("CO4",pDeviceCode)) oDevice.setDeviceKind(pEnum.DeviceKindEnum.PRT);
                if (pBasics.isEquals("CO5",pDeviceCode)) oDevice.setDeviceKind(pEnum.DeviceKindEnum.PRT);
                if (pBasics.isEquals("CO6",pDeviceCode)) oDevice.setDeviceKind(pEnum.DeviceKindEnum.PRT);

                if (pBasics.isEquals("PRX",pDeviceCode)) oDevice.setDeviceKind(pEnum.DeviceKindEnum.PRX);
                if (pBasics.isEquals("VMA",pDeviceCode)) oDevice.setDeviceKind(pEnum.DeviceKindEnum.VMA);
                if (pBasics.isEquals("MON",pDeviceCode)) oDevice.setDeviceKind(pEnum.DeviceKindEnum.MON);
                if (pBasics.isEquals("EDR",pDeviceCode)) oDevice.setDeviceKind(pEnum.DeviceKindEnum.EDR);

                // Save the device
                fpGatewayEditComboBox oEdDevice = (fpGatewayEditComboBox) EditorComponentByNameLookup.findComponentByName("Ed_Device_", pDeviceCode, getDataViewById("main"));
                oDevice.setDeviceName((String) oEdDevice.GetValue());

                // Si es una impresora y ha cambiado el modelo, desmarcar el flag de puerto revisado
                if ((oDeviceName != null) &&
                    (!pBasics.isEquals(oDeviceName,oDevice.getDeviceName()))) {
                    // Only an existing printer whose name changed has its port status reset; a
                    // first save keeps whatever createDevice set.
                    if (isPrinterCode(pDeviceCode)) {
                        oDevice.setPortStatus(false);
                    }
                }

                // Integer.valueOf throws NumberFormatException if the combo value is not numeric;
                // "99" never reaches here because it is handled above.
                int deviceType = Integer.valueOf((String) oEdDeviceType.GetValue());
                oEdPort = (fpGatewayEditComboBox) EditorComponentByNameLookup.findComponentByName("Ed_Port_", pDeviceCode, getDataViewById("main"));
                String pPort = "";
                fpGatewayEditText oEdPortFree = (fpGatewayEditText) EditorComponentByNameLookup.findComponentByName("Ed_PortFree_", pDeviceCode, getDataViewById("main"));
                fpGatewayEditButton oEdSerialParams = (fpGatewayEditButton) EditorComponentByNameLookup.findComponentByName("Ed_SerialParams_", pDeviceCode, getDataViewById("main"));

                oEdSpeed = (fpGatewayEditComboBox) EditorComponentByNameLookup.findComponentByName("Ed_Speed_", pDeviceCode, getDataViewById("main"));

                // Types 0-2 and 7 take the port from the combo, type 3 from the free text field
                switch (deviceType) {
                    // Types other than 0 to 3 and 7 leave pPort as an empty string, so the device
                    // port is cleared for them.
                    case 0:
                    case 1:
                    case 2:
                        pPort = (String) oEdPort.GetValue();
                        break;
                    case 3:
                        pPort = (String) oEdPortFree.GetValue();
                        break;
                    case 7:
                        pPort = (String) oEdPort.GetValue();
                        break;
                }

                oDevice.setPort(pPort);

                // Only types 0 to 2 carry a serial speed; other types keep their existing speed
                // untouched.
                switch (deviceType) {
                    case 0:
                    case 1:
                    case 2:
                        oDevice.setPortSpeed(pEnum.SerialPortSpeedEnum.getByLit((String) oEdSpeed.GetValue()));
                        break;
                }

                psCommon.INSTANCE.isExtendedLog();

                if (isPrinterCode(pDeviceCode)) {
                    if (psCommon.INSTANCE.isExtendedLog()) {
                        ((fpDevicePrinter) oDevice).IsGraphicModeAvailable();
                        ((fpDevicePrinter) oDevice).getDeviceModel().getDeviceName();
                    }
                    // A printer that cannot print graphically is forced to text mode with width 0,
                    // overriding any stored graphic setting.
                    if (!((fpDevicePrinter) oDevice).IsGraphicModeAvailable()) {
                        psCommon.INSTANCE.isExtendedLog();
                        oDevice.setGraphicPrint(false);
                        oDevice.setGraphicWidth(0);
                    }
                }

            }
        }

    }

    /**
     * Writes the dialog-held serial parameters and switch flags into the device. A code with no
     * device does nothing.
     */
    public final void loadDevice2(String pDeviceCode) {
        fpBaseDevice oDevice;

        oDevice = this.getDeviceByCode(pDeviceCode);
        if (oDevice != null) {
            int deviceType = getDeviceType(pDeviceCode);

            // Types 0 to 2 take all five serial settings from the shared fields, so those fields
            // must be filled for this device before the call.
            switch (deviceType) {
                case 0:
                case 1:
                case 2:
                    oDevice.setPortSpeed(portSpeed2);
                    oDevice.setPortParity(portParity2);
                    oDevice.setPortBits(portBits2);
                    oDevice.setPortStopBits(selectedStopBits);
                    oDevice.setPortProtocol(portProtocol2);
                    fpGatewayEditComboBox oEdSpeed = (fpGatewayEditComboBox) EditorComponentByNameLookup.findComponentByName("Ed_Speed_", pDeviceCode, getDataViewById("main"));
                    // The speed combo is refreshed from the enum ordinal; portSpeed2 must be
                    // non-null here or ordinal throws.
                    oEdSpeed.SetValue(pEnum.SerialPortSpeedLit[portSpeed2.ordinal()]);
                    break;
                case 7:
                    // Any flag value other than "S", including null, means Bluetooth 2.0 or lower.
                    if (pBasics.isEquals("S", bluetooth21Flag)) oDevice.setIsBluetooth21AndUp(true); else oDevice.setIsBluetooth21AndUp(false);
                    break;
            }

            // Each printer option is on only for an exact "S"; null or any other value turns it
            // off.
            if (isPrinterCode(pDeviceCode)) {
                // Status
                if (pBasics.isEquals("S", portDetail)) oDevice.setPortStatus(true); else oDevice.setPortStatus(false);

                // Header
                if (pBasics.isEquals("S", pendingDeviceCode)) oDevice.setPrintHeader(true); else oDevice.setPrintHeader(false);

                // Footer
                if (pBasics.isEquals("S", printFooterFlag)) oDevice.setPrintFooter(true); else oDevice.setPrintFooter(false);

                // Drawer
                if (pBasics.isEquals("S", drawerPortName)) oDevice.setPortDrawer(true); else oDevice.setPortDrawer(false);

                if (((fpDevicePrinter) oDevice).IsGraphicModeAvailable()) {
                    // Mandatory graphic mode ignores the user flag; a stored width of 0 falls back
                    // to the printer's default width.
                    if (((fpDevicePrinter) oDevice).IsGraphicModeMandatory()) {
                        oDevice.setGraphicPrint(true);
                        if (graphicWidth == 0) {
                            oDevice.setGraphicWidth(((fpDevicePrinter) oDevice).GetDefaultGraphicWidth());
                        } else {
                            oDevice.setGraphicWidth(graphicWidth);
                        }
                    } else {
                        if (pBasics.isEquals("S", graphicPrintFlag)) oDevice.setGraphicPrint(true); else oDevice.setGraphicPrint(false);
                        // Optional graphic mode keeps graphicWidth as is, so 0 stays 0 here with
                        // no default substituted.
                        oDevice.setGraphicWidth(graphicWidth);
                    }
                } else {
                    oDevice.setGraphicPrint(false);
                    oDevice.setGraphicWidth(0);
                }
            }

        }
    }

    /**
     * Large screens build layouts and small screens build editors; both use the same codes and ids
     * 70 to 87, with 88 for the insert panel, so the two branches must stay in step.
     */
    @Override
    public void createFields() {
        setActiveDevices();
        if (pBasics.isPlus8Inch()) {
            if (printerEnabled) addDeviceLayout("PRT",70);
            if (deviceSection2Enabled) addDeviceLayout("TIK",71);
            if (drawerEnabled) addDeviceLayout("DRA",72);
            if (displayEnabled) addDeviceLayout("VFD",73);
            if (scannerEnabled) addDeviceLayout("SCN",74);
            if (scaleEnabled) addDeviceLayout("SCA",75);
            if (magneticEnabled) addDeviceLayout("WAN",76);
            if (paymentEnabled) addDeviceLayout("TEF",77);
            if (kitchenPrinter1Enabled) addDeviceLayout("CO1",78);
            if (kitchenPrinter2Enabled) addDeviceLayout("CO2",79);
            if (kitchenPrinter3Enabled) addDeviceLayout("CO3",80);
            if (kitchenPrinter4Enabled) addDeviceLayout("CO4",81);
            if (kitchenPrinter5Enabled) addDeviceLayout("CO5",82);
            if (kitchenPrinter6Enabled) addDeviceLayout("CO6",83);
            if (proximityEnabled) addDeviceLayout("PRX",84);
            if (vendingEnabled) addDeviceLayout("VMA",85);
            if (kitchenDisplayEnabled) addDeviceLayout("MON",86);
            if (autoDrawerEnabled) addDeviceLayout("EDR",87);

            addInsertImagePanel(88);
        } else {
            if (printerEnabled) addDeviceEditors2("PRT",70);
            if (deviceSection2Enabled) addDeviceEditors2("TIK",71);
            if (drawerEnabled) addDeviceEditors2("DRA",72);
            if (displayEnabled) addDeviceEditors2("VFD",73);
            if (scannerEnabled) addDeviceEditors2("SCN",74);
            if (scaleEnabled) addDeviceEditors2("SCA",75);
            if (magneticEnabled) addDeviceEditors2("WAN",76);
            if (paymentEnabled) addDeviceEditors2("TEF",77);
            if (kitchenPrinter1Enabled) addDeviceEditors2("CO1",78);
            if (kitchenPrinter2Enabled) addDeviceEditors2("CO2",79);
            if (kitchenPrinter3Enabled) addDeviceEditors2("CO3",80);
            if (kitchenPrinter4Enabled) addDeviceEditors2("CO4",81);
            if (kitchenPrinter5Enabled) addDeviceEditors2("CO5",82);
            if (kitchenPrinter6Enabled) addDeviceEditors2("CO6",83);
            if (proximityEnabled) addDeviceEditors2("PRX",84);
            if (vendingEnabled) addDeviceEditors2("VMA",85);
            if (kitchenDisplayEnabled) addDeviceEditors2("MON",86);
            if (autoDrawerEnabled) addDeviceEditors2("EDR",87);
            addInsertPanel(88);
        }
    }

    public final void alternateRowStyle(fpEditor componentType) {
        // Alterna el estilo de las filas
        if (componentType != null) {
            // Styles alternate from an even rowIndex: rows 0, 2, 4 get RowOddRound and 1, 3, 5 get
            // RowEvenRound. Null components do not advance the counter.
            if (rowIndex % 2 == 0) {
                componentType.setLabelClass("RowOddRound"); // Estilo para filas impares
            } else {
                componentType.setLabelClass("RowEvenRound");  // Estilo para filas pares
            }


            rowIndex++; // Incrementar el índice para la siguiente fila
        }
    }

    /**
     * Assumes a device already exists for the code; getDeviceByCode returning null would throw
     * here.
     */
    public final View createBluetoothSwitch(String deviceCode) {
        boolean portStatus = getDeviceByCode(deviceCode).getIsBluetooth21AndUp();
        if (portStatus) {
            // Both flags start from the device state, but clicks update only bluetooth21Flag,
            // which is what loadDevice2 reads back.
            autoPrintFlag = "S";
            bluetooth21Flag = "S";
        } else {
            autoPrintFlag = "N";
            bluetooth21Flag = "N";
        }

        fpEditSwitch switchView;

        switchView = new fpEditSwitch(context);
        switchView.setViewWidth(-1);
        switchView.setViewHeight(65);
        // Establecer la etiqueta (Caption)
        switchView.setCaption("");
        // Establecer los textos para el estado "Sí" y "No"
        switchView.setTextYes(cComponentsCommon.INSTANCE.getMasterLanguageString("Bluetooth 2.1 o superior"));
        switchView.setTextNo(cComponentsCommon.INSTANCE.getMasterLanguageString("Bluetooth 2.0 o inferior"));
        // Establecer los valores para "Sí" y "No"
        switchView.setValueYes("S");
        switchView.setValueNo("N");

        // Desactivar la traducción (si es necesario)
        switchView.IsTranslationEnabled = false;

        switchView.CreateVisualComponent();

        // The switch shows autoPrintFlag, which matches bluetooth21Flag at this point since both
        // were set together.
        switchView.SetValue(autoPrintFlag);

        switchView.setOnControlClickListener(new fpEditBaseControl.OnControlClickListener() {
            @Override
            public void onClick(Object o, fpEditor s) {
                if (pBasics.isEquals((String) switchView.GetValue(),"S")) {
                    bluetooth21Flag = "S";
                } else {
                    bluetooth21Flag = "N";
                }
            }
        });

        return switchView;

    }

    /**
     * Same pattern as the Bluetooth switch: displayFlag seeds the view, and only portDetail tracks
     * later clicks for loadDevice2.
     */
    public final View createPortStatusSwitch(String deviceCode) {
        boolean portStatus = getDeviceByCode(deviceCode).getPortStatus();
        if (portStatus) {
            displayFlag = "S";
            portDetail = "S";
        } else {
            displayFlag = "N";
            portDetail = "N";
        }

        fpEditSwitch switchView;

        switchView = new fpEditSwitch(context);
        switchView.setViewWidth(-1);
        switchView.setViewHeight(65);
        // Establecer la etiqueta (Caption)
        switchView.setCaption("");
        // Establecer los textos para el estado "Sí" y "No"
        switchView.setTextYes(cComponentsCommon.INSTANCE.getMasterLanguageString("Obtener estado"));
        switchView.setTextNo(cComponentsCommon.INSTANCE.getMasterLanguageString("No obtener estado"));
        // Establecer los valores para "Sí" y "No"
        switchView.setValueYes("S");
        switchView.setValueNo("N");

        // Desactivar la traducción (si es necesario)
        switchView.IsTranslationEnabled = false;

        switchView.CreateVisualComponent();

        switchView.SetValue(displayFlag);

        switchView.setOnControlClickListener(new fpEditBaseControl.OnControlClickListener() {
            @Override
            public void onClick(Object o, fpEditor s) {
                if (pBasics.isEquals((String) switchView.GetValue(),"S")) {
                    portDetail = "S";
                } else {
                    portDetail = "N";
                }
            }
        });

        return switchView;

    }

    /**
     * The graphic flags come from the stored setting, then are forced to "S" when the printer
     * makes graphic mode mandatory.
     */
    public final View createGraphicSwitch(String deviceCode, boolean isMandatory) {
        boolean portStatus = getDeviceByCode(deviceCode).getGraphicPrint();
        if (portStatus) {
            drawerFlag = "S";
            graphicPrintFlag = "S";
        } else {
            drawerFlag = "N";
            graphicPrintFlag = "N";
        }

        // The device is looked up three times; the instanceof check keeps non-printers from the
        // printer cast.
        if (getDeviceByCode(deviceCode) instanceof fpDevicePrinter) {
            if (((fpDevicePrinter)getDeviceByCode(deviceCode)).IsGraphicModeMandatory()) {
                drawerFlag = "S";
                graphicPrintFlag = "S";
            }
        }

        fpEditSwitch switchView;

        switchView = new fpEditSwitch(context);
        switchView.setViewWidth(-1);
        switchView.setViewHeight(65);
        // Establecer la etiqueta (Caption)
        switchView.setCaption("");
        // Establecer los textos para el estado "Sí" y "No"
        switchView.setTextYes(cComponentsCommon.INSTANCE.getMasterLanguageString("IMPRESION_GRAFICA"));
        switchView.setTextNo(cComponentsCommon.INSTANCE.getMasterLanguageString("IMPRESION_TEXTO"));
        // Establecer los valores para "Sí" y "No"
        switchView.setValueYes("S");
        switchView.setValueNo("N");
        // isMandatory only disables the switch; the forced "S" value comes from the printer check
        // above, not from this argument.
        if (isMandatory) {
            switchView.setComponentEnabled(false);
        }

        // Desactivar la traducción (si es necesario)
        switchView.IsTranslationEnabled = false;

        switchView.CreateVisualComponent();

        // Clicks update graphicPrintFlag only; drawerFlag keeps its initial value for display.
        switchView.SetValue(drawerFlag);

        switchView.setOnControlClickListener(new fpEditBaseControl.OnControlClickListener() {
            @Override
            public void onClick(Object o, fpEditor s) {
                if (pBasics.isEquals((String) switchView.GetValue(),"S")) {
                    graphicPrintFlag = "S";
                } else {
                    graphicPrintFlag = "N";
                }
            }
        });

        return switchView;
    }

    /**
     * Hides both the image and panel for the code, marks it not visible, then redraws the first
     * page body so the gap closes. The editors must exist or the casts throw.
     */
    public void hideSection(String deviceCode) {
        fpEditImage oEdImage;
        fpEditPanel oEdPanel;

        oEdImage = (fpEditImage) ((fpGatewayEditImage) EditorComponentByNameLookup.findComponentByName("Ed_Image_", deviceCode, getDataViewById("main"))).getComponent();
        oEdImage.setVisibility(View.GONE);
        oEdPanel = (fpEditPanel) ((fpGatewayEditPanel) EditorComponentByNameLookup.findComponentByName("Ed_Panel_", deviceCode, getDataViewById("main"))).getComponent();
        oEdPanel.setVisibility(View.GONE);

        setVisibleProperty(deviceCode, false);
        gatewayPage.getBody(0).invalidate();
    }

}
