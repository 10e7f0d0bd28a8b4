package com.selvorix.pos.assist;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCommonClases;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.FlowLayout;
import com.selvorix.base.components.devices.fpBaseDevice;
import com.selvorix.base.components.devices.fpDeviceAutoDrawer;
import com.selvorix.base.components.forms.fpCardDeviceAutoDrawer;
import com.selvorix.base.components.forms.fpCardDeviceCustomerDisplay;
import com.selvorix.base.components.forms.fpCardDeviceDrawer;
import com.selvorix.base.components.forms.fpCardDeviceGeneric;
import com.selvorix.base.components.forms.fpCardDeviceKitchenDisplay;
import com.selvorix.base.components.forms.fpCardDeviceMagnetic;
import com.selvorix.base.components.forms.fpCardDevicePaymentGateway;
import com.selvorix.base.components.forms.fpCardDevicePrinter;
import com.selvorix.base.components.forms.fpCardDeviceProximity;
import com.selvorix.base.components.forms.fpCardDeviceScale;
import com.selvorix.base.components.forms.fpCardDeviceScanner;
import com.selvorix.base.components.forms.fpCardDeviceVendingMachine;
import com.selvorix.base.components.fpEditImage;
import com.selvorix.base.components.fpEditPanel;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpDevicesData;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.gateway.fpGatewayEditComboBox;
import com.selvorix.base.gateway.fpGatewayEditImage;
import com.selvorix.base.gateway.fpGatewayEditPanel;
import com.selvorix.base.persistence.fpCore;
import com.selvorix.base.persistence.fpDeviceModel;
import com.selvorix.base.persistence.fpDeviceModels;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;
import com.selvorix.pos.licensemgr.cLicenseManager;
import com.selvorix.pos.pAssist;
import java.util.ArrayList;

/**
 * Screen data for the simple device setup. Each device code (PRT, TIK, DRA, VFD, SCN, SCA, WAN,
 * TEF, CO1 to CO6, PRX, VMA, MON, EDR) has an "Enabled" flag that says whether the device may be
 * configured at all, and a "Visible" flag that says whether its section is already shown. The
 * aggregate panel lists the devices that are enabled but not yet shown.
 */
public class aDevicesSimple extends fpGenericData {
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
    /**
     * This flag starts false, unlike the others, and setActiveDevices only ever clears flags. VMA
     * therefore stays disabled unless a caller sets it to true.
     */
    public boolean vendingEnabled = false;
    public boolean kitchenDisplayEnabled = true;
    public boolean autoDrawerEnabled = true;

    public fpDeviceAutoDrawer autoDrawer = null;

    public String printFooterFlag;
    public pEnum.SerialPortStopBitsEnum selectedStopBits;
    public OnSwitchAction switchAction;
    public OnCloseActions closeAction;

    public boolean configChanged = false;

    /**
     * These counters are screen state. deviceCount drives the row styling in showSection, and
     * iconCount and iconsPerRow are reset on every rebuild of the aggregate panel.
     */
    public String flag = "N";
    public int deviceCount = 0;
    public int iconCount = 0;
    public int iconsPerRow = 0;

    public interface OnSwitchAction {
        public void onSwitch();
    }

    public void setOnCloseActions(OnCloseActions action) {
        this.closeAction = action;
    }

    public void setOnSwitchAction(OnSwitchAction action) {
        this.switchAction = action;
    }

    public interface OnCloseActions {
        public void onClose();
    }

    /**
     * Fills the connection-kind combo of one device section and selects "not defined" (99) as its
     * value. The combo holds only the kinds the device's models actually use, each listed once.
     */
    public final void loadConnectionKinds(String editorDeviceCode) {
        fpDeviceModels deviceModels = getDeviceModels(editorDeviceCode);
        ArrayList<Integer> uniqueIds = new ArrayList<>();

        // 99 is added first, so "not defined" is always the first entry. It is also the value
        // selected at the end of the method, so it must stay in the list.
        uniqueIds.add(99);

        // With no models for this code, the combo holds only the "not defined" entry.
        if (deviceModels != null) {
            for (fpDeviceModel model: deviceModels.getModels()) {
                // Ids are stored as enum ordinals. Reordering the connection-kind enum changes
                // both the stored codes and the texts chosen in the switch below.
                if (!containsId(uniqueIds, model.getDeviceModelConnectionKind().ordinal())) {
                    uniqueIds.add(model.getDeviceModelConnectionKind().ordinal());
                }
            }
        }

        ArrayList<pCommonClases.ComboBoxData> ids = new ArrayList<>();
        for (int id : uniqueIds) {
            pCommonClases.ComboBoxData aid = new pCommonClases.ComboBoxData();
            aid.setItemCodigo(String.valueOf(id));
            // Any ordinal outside 0 to 8 and 99 falls through with no text set, but its entry is
            // still added to the list.
            switch (id) {
                case 0:
                    /*Serie*/
                    aid.setItemText(cCommon.getLanguageString("CONEXION_SERIE"));
                    break;
                case 1:
                    /*Paralelo*/
                    aid.setItemText(cCommon.getLanguageString("CONEXION_PARALELO"));
                    break;
                case 2:
                    /*USB*/
                    aid.setItemText(cCommon.getLanguageString("CONEXION_USB"));
                    break;
                case 3:
                    /*Red*/
                    aid.setItemText(cCommon.getLanguageString("CONEXION_RED"));
                    break;
                case 4:
                    /*Nombre ventanas*/
                    aid.setItemText(cCommon.getLanguageString("CONEXION_WINDOWS"));
                    break;
                case 5:
                    /*Otra impresora*/
                    aid.setItemText(cCommon.getLanguageString("CONEXION_IMPRESORA"));
                    break;
                case 6:
                    /*Teclado*/
                    aid.setItemText(cCommon.getLanguageString("CONEXION_TECLADO"));
                    break;
                case 7:
                    /*Bluetooth*/
                    aid.setItemText(cCommon.getLanguageString("CONEXION_BLUETOOTH"));
                    break;
                case 8:
                    /*Interna*/
                    aid.setItemText(cCommon.getLanguageString("CONEXION_INTERNA"));
                    break;
                case 99:
                    /*No definido*/
                    aid.setItemText(cCommon.getLanguageString("CONEXION_NO_DEFINIDA"));
                    break;
            }
            ids.add(aid);
        }
        fpGatewayEditComboBox ec;

        // The component name is the prefix plus the device code, e.g. "Ed_Tipo_" with "PRT". The
        // section for that code must exist in the "main" view, or the next line fails on a null
        // reference.
        ec = (fpGatewayEditComboBox) EditorComponentByNameLookup.findComponentByName("Ed_Tipo_",editorDeviceCode,this.getDataViewById("main"));
        ec.setComboBoxData(ids);
        ec.SetValue("99");
    }

    /**
     * Works out which device kinds the screen may offer. It runs in order: make sure the model
     * lists exist, load the devices, then apply the rules that clear flags. Each rule can only
     * turn a flag off, so the order of the rules does not matter, except for deviceSection2Enabled
     * (see below).
     */
    public void setActiveDevices() {
        // The model lists are built only once, checked through the cash drawer list. Each new list
        // is registered in cMainObject first and then read back into fpCore, so both hold the same
        // instances.
        if (fpCore.DeviceModels_CASHDRAWER == null || fpCore.DeviceModels_CASHDRAWER.getModels() == null) {
            fpDeviceModels DeviceModels_PRINTER = new fpDeviceModels(pEnum.DeviceKindEnum.PRT);
            fpDeviceModels DeviceModels_VFD = new fpDeviceModels(pEnum.DeviceKindEnum.VFD);
            fpDeviceModels DeviceModels_CASHDRAWER = new fpDeviceModels(pEnum.DeviceKindEnum.DRA);
            fpDeviceModels DeviceModels_SCANNER = new fpDeviceModels(pEnum.DeviceKindEnum.SCN);
            fpDeviceModels DeviceModels_TEF = new fpDeviceModels(pEnum.DeviceKindEnum.TEF);
            fpDeviceModels DeviceModels_SCALE = new fpDeviceModels(pEnum.DeviceKindEnum.SCA);
            fpDeviceModels DeviceModels_WAND = new fpDeviceModels(pEnum.DeviceKindEnum.WAN);
            fpDeviceModels DeviceModels_NANO = new fpDeviceModels(pEnum.DeviceKindEnum.NNO);
            fpDeviceModels DeviceModels_PROXIMITY = new fpDeviceModels(pEnum.DeviceKindEnum.PRX);
            fpDeviceModels DeviceModels_VMACHINE = new fpDeviceModels(pEnum.DeviceKindEnum.VMA);
            fpDeviceModels DeviceModels_MONITOR = new fpDeviceModels(pEnum.DeviceKindEnum.MON);
            fpDeviceModels DeviceModels_ELECTRONIC_DRAWER = new fpDeviceModels(pEnum.DeviceKindEnum.EDR);
            cMainObject.INSTANCE.setDeviceModels_PRINTER(DeviceModels_PRINTER);
            cMainObject.INSTANCE.setDeviceModels_VFD(DeviceModels_VFD);
            cMainObject.INSTANCE.setDeviceModels_CASHDRAWER(DeviceModels_CASHDRAWER);
            cMainObject.INSTANCE.setDeviceModels_SCANNER(DeviceModels_SCANNER);
            cMainObject.INSTANCE.setDeviceModels_TEF(DeviceModels_TEF);
            cMainObject.INSTANCE.setDeviceModels_SCALE(DeviceModels_SCALE);
            cMainObject.INSTANCE.setDeviceModels_WAND(DeviceModels_WAND);
            cMainObject.INSTANCE.setDeviceModels_NANO(DeviceModels_NANO);
            cMainObject.INSTANCE.setDeviceModels_PROXIMITY(DeviceModels_PROXIMITY);
            cMainObject.INSTANCE.setDeviceModels_VMACHINE(DeviceModels_VMACHINE);
            cMainObject.INSTANCE.setDeviceModels_MONITOR(DeviceModels_MONITOR);
            cMainObject.INSTANCE.setDeviceModels_ELECTRONIC_DRAWER(DeviceModels_ELECTRONIC_DRAWER);

            fpCore.DeviceModels_CASHDRAWER = cMainObject.INSTANCE.getDeviceModels_CASHDRAWER();
            fpCore.DeviceModels_NANO = cMainObject.INSTANCE.getDeviceModels_NANO();
            fpCore.DeviceModels_PRINTER = cMainObject.INSTANCE.getDeviceModels_PRINTER();
            fpCore.DeviceModels_PROXIMITY = cMainObject.INSTANCE.getDeviceModels_PROXIMITY();
            fpCore.DeviceModels_SCALE = cMainObject.INSTANCE.getDeviceModels_SCALE();
            fpCore.DeviceModels_SCANNER = cMainObject.INSTANCE.getDeviceModels_SCANNER();
            fpCore.DeviceModels_TEF = cMainObject.INSTANCE.getDeviceModels_TEF();
            fpCore.DeviceModels_VFD = cMainObject.INSTANCE.getDeviceModels_VFD();
            fpCore.DeviceModels_WAND = cMainObject.INSTANCE.getDeviceModels_WAND();
            fpCore.DeviceModels_VMACHINE = cMainObject.INSTANCE.getDeviceModels_VMACHINE();
            fpCore.DeviceModels_MONITOR = cMainObject.INSTANCE.getDeviceModels_MONITOR();
            fpCore.DeviceModels_ELECTRONIC_DRAWER = cMainObject.INSTANCE.getDeviceModels_ELECTRONIC_DRAWER();
        }

        // The argument is the negation of the payment-gateway setting.
        fpDevicesData.loadDevices(!fpConfigData.CORE_GetPaymentGateway());

        // A printer model is required for the main printer, the second ticket printer and all six
        // production printers. An empty model list and a null one are treated the same.
        if (fpCore.DeviceModels_PRINTER.getModels() == null || fpCore.DeviceModels_PRINTER.getModels().size() <= 0) {
            printerEnabled = false;
            deviceSection2Enabled = false;
            kitchenPrinter1Enabled = false;
            kitchenPrinter2Enabled = false;
            kitchenPrinter3Enabled = false;
            kitchenPrinter4Enabled = false;
            kitchenPrinter5Enabled = false;
            kitchenPrinter6Enabled = false;
        }
        if (fpCore.DeviceModels_CASHDRAWER.getModels() == null || fpCore.DeviceModels_CASHDRAWER.getModels().size() <= 0)
            drawerEnabled = false;
        if (fpCore.DeviceModels_VFD.getModels() == null || fpCore.DeviceModels_VFD.getModels().size() <= 0)
            displayEnabled = false;
        if (fpCore.DeviceModels_SCANNER.getModels() == null || fpCore.DeviceModels_SCANNER.getModels().size() <= 0)
            scannerEnabled = false;
        if (fpCore.DeviceModels_SCALE.getModels() == null || fpCore.DeviceModels_SCALE.getModels().size() <= 0)
            scaleEnabled = false;
        if (fpCore.DeviceModels_WAND.getModels() == null || fpCore.DeviceModels_WAND.getModels().size() <= 0)
            magneticEnabled = false;
        if (fpCore.DeviceModels_TEF.getModels() == null || fpCore.DeviceModels_TEF.getModels().size() <= 0)
            paymentEnabled = false;
        if (fpCore.DeviceModels_PROXIMITY.getModels() == null || fpCore.DeviceModels_PROXIMITY.getModels().size() <= 0)
            proximityEnabled = false;
        if (fpCore.DeviceModels_VMACHINE.getModels() == null || fpCore.DeviceModels_VMACHINE.getModels().size() <= 0)
            vendingEnabled = false;
        if (fpCore.DeviceModels_MONITOR.getModels() == null || fpCore.DeviceModels_MONITOR.getModels().size() <= 0)
            kitchenDisplayEnabled = false;
        if (fpCore.DeviceModels_ELECTRONIC_DRAWER.getModels() == null || fpCore.DeviceModels_ELECTRONIC_DRAWER.getModels().size() <= 0)
            autoDrawerEnabled = false;

        // License kind ONE never offers the kitchen display.
        switch (cLicenseManager.getLicenseKind()) {
            case ONE:
                kitchenDisplayEnabled = false;
                break;
            default:
                break;
        }

        // Production printers need both the production feature and installation type "1". Failing
        // either check disables all six.
        if (!pAssist.isProductionAvailable()) {
            kitchenPrinter1Enabled = false;
            kitchenPrinter2Enabled = false;
            kitchenPrinter3Enabled = false;
            kitchenPrinter4Enabled = false;
            kitchenPrinter5Enabled = false;
            kitchenPrinter6Enabled = false;
        }
        if (!pBasics.isEquals(fpConfigData.getConfig("CAJA", "TIPOINSTALACION"), "1")) {
            kitchenPrinter1Enabled = false;
            kitchenPrinter2Enabled = false;
            kitchenPrinter3Enabled = false;
            kitchenPrinter4Enabled = false;
            kitchenPrinter5Enabled = false;
            kitchenPrinter6Enabled = false;
        }

        // This assignment replaces whatever the printer-model check set earlier. The second ticket
        // printer depends only on the ALLOWTWOPRINTERS setting "S", so moving this line above the
        // printer check would change the result.
        if (pBasics.isEquals(fpConfigData.getConfig("CAJA", "ALLOWTWOPRINTERS"), "S"))
            deviceSection2Enabled = true;
        else
            deviceSection2Enabled = false;

        // On a core license, each missing add-on removes its own group of devices. Lacking
        // database_upgrade removes proximity, magnetic, kitchen display and production printers.
        // Lacking advanced_upgrade removes the kitchen display and production printers.
        if (cLicenseManager.isLicenseCore()) {
            if (!cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.CoreAddedFunctionalityEnum.database_upgrade)) {
                proximityEnabled = false;
                magneticEnabled = false;
                kitchenDisplayEnabled = false;
                kitchenPrinter1Enabled = false;
                kitchenPrinter2Enabled = false;
                kitchenPrinter3Enabled = false;
                kitchenPrinter4Enabled = false;
                kitchenPrinter5Enabled = false;
                kitchenPrinter6Enabled = false;
            }
        }
        if (cLicenseManager.isLicenseCore()) {
            if (!cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.CoreAddedFunctionalityEnum.advanced_upgrade)) {
                kitchenDisplayEnabled = false;
                kitchenPrinter1Enabled = false;
                kitchenPrinter2Enabled = false;
                kitchenPrinter3Enabled = false;
                kitchenPrinter4Enabled = false;
                kitchenPrinter5Enabled = false;
                kitchenPrinter6Enabled = false;
            }
        }
    }

    /**
     * Set by setVisibleProperty and read by recalculateAggregatePanel. Despite its name,
     * deviceSection1Saved plays the "visible" role for the PRT section.
     */
    public boolean deviceSection1Saved = true;
    public boolean ticketVisible = true;
    public boolean drawerVisible = true;
    public boolean displayVisible = true;
    public boolean scannerVisible = true;
    public boolean scaleVisible = true;
    public boolean magneticVisible = true;
    public boolean paymentVisible = true;
    public boolean co1Visible = true;
    public boolean co2Visible = true;
    public boolean co3Visible = true;
    public boolean co4Visible = true;
    public boolean co5Visible = true;
    public boolean co6Visible = true;
    public boolean proximityVisible = true;
    public boolean vendingVisible = true;
    public boolean kitchenDisplayVisible = true;
    public boolean autoDrawerVisible = true;

    /**
     * Records whether the section of a device code is shown. An unknown code changes nothing.
     * Every check is tested because the codes are mutually exclusive.
     */
    public void setVisibleProperty(String editorDeviceCode, boolean visible) {
        if (pBasics.isEquals(editorDeviceCode, "VFD"))
            displayVisible = visible;
        if (pBasics.isEquals(editorDeviceCode, "SCN"))
            scannerVisible = visible;
        if (pBasics.isEquals(editorDeviceCode, "SCA"))
            scaleVisible = visible;

        if (pBasics.isEquals(editorDeviceCode, "PRT"))
            deviceSection1Saved = visible;
        if (pBasics.isEquals(editorDeviceCode, "TIK"))
            ticketVisible = visible;
        if (pBasics.isEquals(editorDeviceCode, "CO1"))
            co1Visible = visible;
        if (pBasics.isEquals(editorDeviceCode, "CO2"))
            co2Visible = visible;
        if (pBasics.isEquals(editorDeviceCode, "CO3"))
            co3Visible = visible;
        if (pBasics.isEquals(editorDeviceCode, "CO4"))
            co4Visible = visible;
        if (pBasics.isEquals(editorDeviceCode, "CO5"))
            co5Visible = visible;
        if (pBasics.isEquals(editorDeviceCode, "CO6"))
            co6Visible = visible;

        if (pBasics.isEquals(editorDeviceCode, "DRA"))
            drawerVisible = visible;
        if (pBasics.isEquals(editorDeviceCode, "WAN"))
            magneticVisible = visible;
        if (pBasics.isEquals(editorDeviceCode, "TEF"))
            paymentVisible = visible;
        if (pBasics.isEquals(editorDeviceCode, "PRX"))
            proximityVisible = visible;
        if (pBasics.isEquals(editorDeviceCode, "VMA"))
            vendingVisible = visible;
        if (pBasics.isEquals(editorDeviceCode, "MON"))
            kitchenDisplayVisible = visible;
        if (pBasics.isEquals(editorDeviceCode, "EDR"))
            autoDrawerVisible = visible;
    }

    /**
     * Hides the aggregate panel when nothing is pending. Otherwise it rebuilds the panel with one
     * icon for each enabled device whose section is not yet shown. On screens larger than 8
     * inches, the panel's image follows the panel's visibility.
     */
    public void recalculateAggregatePanel() {
        fpEditPanel aggregate = (fpEditPanel) ((fpGatewayEditPanel) this.getDataViewById("main").EditorCollectionFindByName("Ed_Panel_AAA").getComponentReference()).getComponent();
        if (!isPendingDevices()) {
            aggregate.setVisibility(View.GONE);
            if (pBasics.isPlus8Inch()) {
                fpEditImage aimage = (fpEditImage) ((fpGatewayEditImage) this.getDataViewById("main").EditorCollectionFindByName("Ed_Image_AAA").getComponentReference()).getComponent();
                aimage.setVisibility(View.GONE);
            }
        } else {
            if (pBasics.isPlus8Inch()) {
                fpEditImage aimage = (fpEditImage) ((fpGatewayEditImage) this.getDataViewById("main").EditorCollectionFindByName("Ed_Image_AAA").getComponentReference()).getComponent();
                aimage.setVisibility(View.VISIBLE);
            }
            aggregate.setVisibility(View.VISIBLE);
            // The body is cleared first because this method runs again after every change. Without
            // the clear, icons would pile up from earlier calls.
            aggregate.GetBodyComponent().removeAllViews();
            LinearLayout recipientRow = new LinearLayout(this.context);
            FlowLayout.LayoutParams parprintProgressLParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.MATCH_PARENT, FlowLayout.LayoutParams.WRAP_CONTENT);
            recipientRow.setLayoutParams(parprintProgressLParams);
            recipientRow.setOrientation(LinearLayout.VERTICAL);
            recipientRow.setGravity(Gravity.CENTER);

            aggregate.GetBodyComponent().addView(recipientRow);

            // The row capacity is 12 icons on screens larger than 8 inches and 3 on smaller ones.
            // For example, on a small screen with 7 pending devices, the icons fill 3 rows of 3, 3
            // and 1.
            iconCount = 0;
            if (pBasics.isPlus8Inch())
                iconsPerRow = 12;
            else
                iconsPerRow = 3;

            // The icon order here sets the order shown to the user. Each icon requires both the
            // enabled flag and the "not shown" state.
            if (printerEnabled) if (!deviceSection1Saved) addIconForPending("PRT", recipientRow);
            if (deviceSection2Enabled) if (!ticketVisible) addIconForPending("TIK", recipientRow);
            if (drawerEnabled) if (!drawerVisible) addIconForPending("DRA", recipientRow);
            if (displayEnabled) if (!displayVisible) addIconForPending("VFD", recipientRow);
            if (scannerEnabled) if (!scannerVisible) addIconForPending("SCN", recipientRow);
            if (scaleEnabled) if (!scaleVisible) addIconForPending("SCA", recipientRow);
            if (magneticEnabled) if (!magneticVisible) addIconForPending("WAN", recipientRow);
            if (paymentEnabled) if (!paymentVisible) addIconForPending("TEF", recipientRow);
            // Only the first pending production printer gets an icon
            if (kitchenPrinter1Enabled && !co1Visible) addIconForPending("CO1", recipientRow);
            else if (kitchenPrinter2Enabled && !co2Visible) addIconForPending("CO2", recipientRow);
            else if (kitchenPrinter3Enabled && !co3Visible) addIconForPending("CO3", recipientRow);
            else if (kitchenPrinter4Enabled && !co4Visible) addIconForPending("CO4", recipientRow);
            else if (kitchenPrinter5Enabled && !co5Visible) addIconForPending("CO5", recipientRow);
            else if (kitchenPrinter6Enabled && !co6Visible) addIconForPending("CO6", recipientRow);
            if (proximityEnabled) if (!proximityVisible) addIconForPending("PRX", recipientRow);
            if (vendingEnabled) if (!vendingVisible) addIconForPending("VMA", recipientRow);
            if (kitchenDisplayEnabled) if (!kitchenDisplayVisible) addIconForPending("MON", recipientRow);
            if (autoDrawerEnabled) if (!autoDrawerVisible) addIconForPending("EDR", recipientRow);

        }
    }

    /**
     * Shows the image and panel of one device section and styles the panel so that rows alternate.
     * The components are looked up by prefix plus code, so a code without a section fails on a
     * null reference.
     */
    public void showSection(String deviceCode) {
        fpGatewayEditImage gatewayImage = (fpGatewayEditImage) EditorComponentByNameLookup.findComponentByName("Ed_Image_", deviceCode, this.getDataViewById("main"));
        fpEditImage img = (fpEditImage) gatewayImage.getComponent();
        img.setVisibility(View.VISIBLE);

        fpGatewayEditPanel gatewayPanel = (fpGatewayEditPanel) EditorComponentByNameLookup.findComponentByName("Ed_Panel_", deviceCode, this.getDataViewById("main"));
        ((fpEditPanel)gatewayPanel.getComponent()).setVisibility(View.VISIBLE);
        // The style is chosen before deviceCount is incremented. The first section shown (count 0)
        // gets "RowOddRound", the second gets "RowEvenRound", and so on.
        if ((deviceCount % 2) == 0) {
            ((fpEditPanel)gatewayPanel.getComponent()).setLabelClass("RowOddRound");
        } else {
            ((fpEditPanel)gatewayPanel.getComponent()).setLabelClass("RowEvenRound");
        }

        // This marks the section as shown, so the device drops out of the aggregate panel on its
        // next rebuild.
        setVisibleProperty(deviceCode,true);
        deviceCount++;
        this.gatewayPage.getBody(0).invalidate();
    }

    /**
     * Only enabled devices get their combos filled, because disabled devices may have no section
     * to find by name. Call this after setActiveDevices.
     */
    public final void loadAllConnectionKinds() {
        if (printerEnabled) loadConnectionKinds("PRT");
        if (deviceSection2Enabled) loadConnectionKinds("TIK");
        if (drawerEnabled) loadConnectionKinds("DRA");
        if (displayEnabled) loadConnectionKinds("VFD");
        if (scannerEnabled) loadConnectionKinds("SCN");
        if (scaleEnabled) loadConnectionKinds("SCA");
        if (magneticEnabled) loadConnectionKinds("WAN");
        if (paymentEnabled) loadConnectionKinds("TEF");
        if (kitchenPrinter1Enabled) loadConnectionKinds("CO1");
        if (kitchenPrinter2Enabled) loadConnectionKinds("CO2");
        if (kitchenPrinter3Enabled) loadConnectionKinds("CO3");
        if (kitchenPrinter4Enabled) loadConnectionKinds("CO4");
        if (kitchenPrinter5Enabled) loadConnectionKinds("CO5");
        if (kitchenPrinter6Enabled) loadConnectionKinds("CO6");
        if (proximityEnabled) loadConnectionKinds("PRX");
        if (vendingEnabled) loadConnectionKinds("VMA");
        if (kitchenDisplayEnabled) loadConnectionKinds("MON");
        if (autoDrawerEnabled) loadConnectionKinds("EDR");
    }

    /**
     * Runs a test of the configured device for a section. If no device is configured for the code,
     * the method returns without doing anything.
     */
    public void testDevice(String editorDeviceCode, Object view) {
        fpBaseDevice device = getDeviceByCode(editorDeviceCode);
        if (device == null) return;
        fpCardDeviceGeneric generic = null;

        if (pBasics.isEquals(editorDeviceCode, "PRT"))
            generic = new fpCardDevicePrinter(context, device);
        else if (pBasics.isEquals(editorDeviceCode, "DRA"))
            generic = new fpCardDeviceDrawer(context, device);
        else if (pBasics.isEquals(editorDeviceCode, "VFD"))
            generic = new fpCardDeviceCustomerDisplay(context, device);
        else if (pBasics.isEquals(editorDeviceCode, "SCN"))
            generic = new fpCardDeviceScanner(context, device);
        else if (pBasics.isEquals(editorDeviceCode, "SCA"))
            generic = new fpCardDeviceScale(context, device);
        else if (pBasics.isEquals(editorDeviceCode, "WAN"))
            generic = new fpCardDeviceMagnetic(context, device);
        else if (pBasics.isEquals(editorDeviceCode, "TEF")) {
            // These three payment model codes are tested through their payment exporter, with an
            // amount of 0.00, instead of through a device card. The early return skips the card
            // test below.
            if (pBasics.isEquals(device.getDeviceModel().getDeviceCode(), "TEF00021") || pBasics.isEquals(device.getDeviceModel().getDeviceCode(), "TEF00022")
                    || pBasics.isEquals(device.getDeviceModel().getDeviceCode(), "TEF00029")
            ) {
                cExporterPaymentSkeleton cep = cExporterPaymentSkeleton.instantiatePayment(device.getDeviceModel().getDeviceCode(), device.getPort());
                cep.startPaymentProcedure(this.context);
                cep.doTest(this.context, 0.00d, 0);
                return;
            } else
                generic = new fpCardDevicePaymentGateway(context, device);
        } else if (pBasics.isEquals(editorDeviceCode, "TIK"))
            generic = new fpCardDevicePrinter(context, device);
        else if (pBasics.isEquals(editorDeviceCode, "CO1"))
            generic = new fpCardDevicePrinter(context, device);
        else if (pBasics.isEquals(editorDeviceCode, "CO2"))
            generic = new fpCardDevicePrinter(context, device);
        else if (pBasics.isEquals(editorDeviceCode, "CO3"))
            generic = new fpCardDevicePrinter(context, device);
        else if (pBasics.isEquals(editorDeviceCode, "CO4"))
            generic = new fpCardDevicePrinter(context, device);
        else if (pBasics.isEquals(editorDeviceCode, "CO5"))
            generic = new fpCardDevicePrinter(context, device);
        else if (pBasics.isEquals(editorDeviceCode, "CO6"))
            generic = new fpCardDevicePrinter(context, device);
        else if (pBasics.isEquals(editorDeviceCode, "PRX"))
            generic = new fpCardDeviceProximity(context, device);
        else if (pBasics.isEquals(editorDeviceCode, "VMA"))
            generic = new fpCardDeviceVendingMachine(context, device);
        else if (pBasics.isEquals(editorDeviceCode, "MON"))
            generic = new fpCardDeviceKitchenDisplay(context, device);
        else if (pBasics.isEquals(editorDeviceCode, "EDR"))
            generic = new fpCardDeviceAutoDrawer(context, device);

        // Codes that match no branch leave generic null, so no test is run.
        if (generic != null)
            testDevice(generic, device, (View) view);
    }
}
