package com.selvorix.pos.assist;
import android.widget.LinearLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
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
import com.selvorix.base.components.fpEditText;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.gateway.fpGatewayEditBaseControl;

/**
 * Holds the state of the simple device setup screen: per-device enable and visibility flags,
 * pending serial-port settings, the device instances being configured, and the listeners that turn
 * editor changes into per-device notifications keyed by a three-letter tag.
 */
public class aDevicesSimple  extends fpGenericData {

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
     * This flag starts false, unlike every other device flag in this class.
     */
    public boolean vendingEnabled = false;
    public boolean kitchenDisplayEnabled = true;
    public boolean autoDrawerEnabled = true;

    /**
     * Stays null until something assigns it, since no initializer is set here.
     */
    public String pendingDeviceCode;
    /**
     * Starts true, so the first section counts as saved until something clears it.
     */
    public boolean deviceSection1Saved = true;
    /**
     * These serial settings start null, so readers must handle the unset case.
     */
    public pEnum.SerialPortSpeedEnum portSpeed2;
    public pEnum.SerialPortBitsEnum portBits2;
    public pEnum.SerialPortParityEnum portParity2;
    public pEnum.SerialPortStopBitsEnum selectedStopBits;
    public pEnum.SerialPortProtocolEnum portProtocol2;
    public String portDetail;
    public String bluetooth21Flag;
    public String graphicPrintFlag;
    /**
     * Defaults to 0 until it is assigned.
     */
    public int graphicWidth;
    public String drawerPortName;
    public String printFooterFlag;

    /**
     * Starts at 0, so the first index is 0.
     */
    public int rowIndex = 0;
    public boolean deviceOptionJ = true;
    public boolean deviceOptionK = true;
    public boolean deviceOptionL = true;
    public boolean deviceOptionM = true;
    public boolean deviceOptionN = true;
    public boolean deviceOptionO = true;
    public boolean deviceOptionP = true;
    /**
     * The six co*Visible flags pair with the CO1 to CO6 tags the listeners report.
     */
    public boolean co1Visible = true;
    public boolean co2Visible = true;
    public boolean co3Visible = true;
    public boolean co4Visible = true;
    public boolean co5Visible = true;
    public boolean co6Visible = true;
    public boolean deviceOptionW = true;
    public boolean deviceOptionX = true;
    public boolean deviceOptionY = true;
    public boolean deviceOptionZ = true;

    /**
     * All device instances start null. Code reading them must expect null until each device is
     * created.
     */
    public fpDevicePrinter printer = null;
    public fpDevicePrinter ticketPrinter = null;
    public fpDeviceDrawer drawer = null;
    public fpDeviceCustomerDisplay customerDisplay = null;
    public fpDeviceScanner scanner = null;
    public fpDeviceScale scale = null;
    public fpDeviceMagnetic magneticReader = null;
    public fpDevicePaymentGateway paymentGateway = null;
    /**
     * Each of the six kitchen printer slots has its own enable flag above (kitchenPrinter1Enabled
     * to kitchenPrinter6Enabled).
     */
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

    /**
     * A callback with no arguments, stored in switchAction.
     */
    public interface OnSwitchAction {
        void onSwitch();
    }

    /**
     * A callback with no arguments, stored in closeAction.
     */
    public interface OnCloseActions {
        void onClose();
    }

    /**
     * These callbacks and layouts are never set here, so they stay null until a caller assigns
     * them.
     */
    public OnSwitchAction switchAction;
    public OnCloseActions closeAction;
    public LinearLayout container;
    public LinearLayout bodyLayout;
    /**
     * When true, it enables connectionChangeListener; while false, that listener ignores all
     * changes.
     */
    public boolean configChanged = false;

    /**
     * Maps an edited control to a three-letter device tag taken from its editor name and reports
     * it as a connection change. The tag list and its order must stay in step with the three
     * listeners below that report through DeviceChanged.
     */
    public fpGatewayEditBaseControl.OnAbstractControlChangeValueListener connectionChangeListener = new fpGatewayEditBaseControl.OnAbstractControlChangeValueListener() {
        @Override
        public void onChangeValue(Object control, Object newValue) {
            // Connection changes are reported only while configChanged is true. With the flag
            // false (its initial value), every edit is silently dropped here.
            if (configChanged) {
                fpEditBaseControl c = (fpEditBaseControl) control;
                // Controls without an editor, or whose editor name is null or empty, are skipped,
                // because the device tag is read only from the editor name.
                if (c!=null && c.getEditor()!=null && (pBasics.isNotNullAndEmpty(c.getEditor().getEditorName())))  {
                    // The checks are independent ifs, not else-if. An editor name holding several
                    // tags, for example "X_PRT_DRA", triggers one call per tag in this listed
                    // order (PRT, then DRA). An editor name with no known tag triggers no call.
                    if(EditorNameMatcher.editorNameContains(c, "_PRT")) aDevicesSimple.this.DeviceConnectionChanged("PRT");
                    if(EditorNameMatcher.editorNameContains(c, "_TIK")) aDevicesSimple.this.DeviceConnectionChanged("TIK");
                    if(EditorNameMatcher.editorNameContains(c, "_DRA")) aDevicesSimple.this.DeviceConnectionChanged("DRA");
                    if(EditorNameMatcher.editorNameContains(c, "_VFD")) aDevicesSimple.this.DeviceConnectionChanged("VFD");
                    if(EditorNameMatcher.editorNameContains(c, "_SCN")) aDevicesSimple.this.DeviceConnectionChanged("SCN");
                    if(EditorNameMatcher.editorNameContains(c, "_SCA")) aDevicesSimple.this.DeviceConnectionChanged("SCA");
                    if(EditorNameMatcher.editorNameContains(c, "_WAN")) aDevicesSimple.this.DeviceConnectionChanged("WAN");
                    if(EditorNameMatcher.editorNameContains(c, "_TEF")) aDevicesSimple.this.DeviceConnectionChanged("TEF");
                    if(EditorNameMatcher.editorNameContains(c, "_CO1")) aDevicesSimple.this.DeviceConnectionChanged("CO1");
                    if(EditorNameMatcher.editorNameContains(c, "_CO2")) aDevicesSimple.this.DeviceConnectionChanged("CO2");
                    if(EditorNameMatcher.editorNameContains(c, "_CO3")) aDevicesSimple.this.DeviceConnectionChanged("CO3");
                    if(EditorNameMatcher.editorNameContains(c, "_CO4")) aDevicesSimple.this.DeviceConnectionChanged("CO4");
                    if(EditorNameMatcher.editorNameContains(c, "_CO5")) aDevicesSimple.this.DeviceConnectionChanged("CO5");
                    if(EditorNameMatcher.editorNameContains(c, "_CO6")) aDevicesSimple.this.DeviceConnectionChanged("CO6");
                    if(EditorNameMatcher.editorNameContains(c, "_PRX")) aDevicesSimple.this.DeviceConnectionChanged("PRX");
                    if(EditorNameMatcher.editorNameContains(c, "_VMA")) aDevicesSimple.this.DeviceConnectionChanged("VMA");
                    if(EditorNameMatcher.editorNameContains(c, "_MON")) aDevicesSimple.this.DeviceConnectionChanged("MON");
                    if(EditorNameMatcher.editorNameContains(c, "_EDR")) aDevicesSimple.this.DeviceConnectionChanged("EDR");
                }
            }
        }
    };

    /**
     * Reports value changes as DeviceChanged for the device tag found in the editor name. Unlike
     * connectionChangeListener, it does not depend on configChanged.
     */
    public fpGatewayEditBaseControl.OnAbstractControlChangeValueListener deviceChangeListener = new fpGatewayEditBaseControl.OnAbstractControlChangeValueListener() {
        @Override
        public void onChangeValue(Object control, Object newValue) {
            fpEditBaseControl c = (fpEditBaseControl) control;
            // A null control, a control without an editor, or an empty editor name produces no
            // call.
            if (c!=null && c.getEditor()!=null && (pBasics.isNotNullAndEmpty(c.getEditor().getEditorName())))  {
                if(EditorNameMatcher.editorNameContains(c, "_PRT")) aDevicesSimple.this.DeviceChanged("PRT");
                if(EditorNameMatcher.editorNameContains(c, "_TIK")) aDevicesSimple.this.DeviceChanged("TIK");
                if(EditorNameMatcher.editorNameContains(c, "_DRA")) aDevicesSimple.this.DeviceChanged("DRA");
                if(EditorNameMatcher.editorNameContains(c, "_VFD")) aDevicesSimple.this.DeviceChanged("VFD");
                if(EditorNameMatcher.editorNameContains(c, "_SCN")) aDevicesSimple.this.DeviceChanged("SCN");
                if(EditorNameMatcher.editorNameContains(c, "_SCA")) aDevicesSimple.this.DeviceChanged("SCA");
                if(EditorNameMatcher.editorNameContains(c, "_WAN")) aDevicesSimple.this.DeviceChanged("WAN");
                if(EditorNameMatcher.editorNameContains(c, "_TEF")) aDevicesSimple.this.DeviceChanged("TEF");
                if(EditorNameMatcher.editorNameContains(c, "_CO1")) aDevicesSimple.this.DeviceChanged("CO1");
                if(EditorNameMatcher.editorNameContains(c, "_CO2")) aDevicesSimple.this.DeviceChanged("CO2");
                if(EditorNameMatcher.editorNameContains(c, "_CO3")) aDevicesSimple.this.DeviceChanged("CO3");
                if(EditorNameMatcher.editorNameContains(c, "_CO4")) aDevicesSimple.this.DeviceChanged("CO4");
                if(EditorNameMatcher.editorNameContains(c, "_CO5")) aDevicesSimple.this.DeviceChanged("CO5");
                if(EditorNameMatcher.editorNameContains(c, "_CO6")) aDevicesSimple.this.DeviceChanged("CO6");
                if(EditorNameMatcher.editorNameContains(c, "_PRX")) aDevicesSimple.this.DeviceChanged("PRX");
                if(EditorNameMatcher.editorNameContains(c, "_VMA")) aDevicesSimple.this.DeviceChanged("VMA");
                if(EditorNameMatcher.editorNameContains(c, "_MON")) aDevicesSimple.this.DeviceChanged("MON");
                if(EditorNameMatcher.editorNameContains(c, "_EDR")) aDevicesSimple.this.DeviceChanged("EDR");
            }
        }
    };

    /**
     * Behaves the same as deviceChangeListener, so either may be attached to a control. Adding a
     * device tag means updating every listener.
     */
    public fpGatewayEditBaseControl.OnAbstractControlChangeValueListener deviceChangeListenerAlt = new fpGatewayEditBaseControl.OnAbstractControlChangeValueListener() {
        @Override
        public void onChangeValue(Object control, Object newValue) {
            fpEditBaseControl c = (fpEditBaseControl) control;
            // A null control, a control without an editor, or an empty editor name produces no
            // call.
            if (c!=null && c.getEditor()!=null && (pBasics.isNotNullAndEmpty(c.getEditor().getEditorName())))  {
                if(EditorNameMatcher.editorNameContains(c, "_PRT")) aDevicesSimple.this.DeviceChanged("PRT");
                if(EditorNameMatcher.editorNameContains(c, "_TIK")) aDevicesSimple.this.DeviceChanged("TIK");
                if(EditorNameMatcher.editorNameContains(c, "_DRA")) aDevicesSimple.this.DeviceChanged("DRA");
                if(EditorNameMatcher.editorNameContains(c, "_VFD")) aDevicesSimple.this.DeviceChanged("VFD");
                if(EditorNameMatcher.editorNameContains(c, "_SCN")) aDevicesSimple.this.DeviceChanged("SCN");
                if(EditorNameMatcher.editorNameContains(c, "_SCA")) aDevicesSimple.this.DeviceChanged("SCA");
                if(EditorNameMatcher.editorNameContains(c, "_WAN")) aDevicesSimple.this.DeviceChanged("WAN");
                if(EditorNameMatcher.editorNameContains(c, "_TEF")) aDevicesSimple.this.DeviceChanged("TEF");
                if(EditorNameMatcher.editorNameContains(c, "_CO1")) aDevicesSimple.this.DeviceChanged("CO1");
                if(EditorNameMatcher.editorNameContains(c, "_CO2")) aDevicesSimple.this.DeviceChanged("CO2");
                if(EditorNameMatcher.editorNameContains(c, "_CO3")) aDevicesSimple.this.DeviceChanged("CO3");
                if(EditorNameMatcher.editorNameContains(c, "_CO4")) aDevicesSimple.this.DeviceChanged("CO4");
                if(EditorNameMatcher.editorNameContains(c, "_CO5")) aDevicesSimple.this.DeviceChanged("CO5");
                if(EditorNameMatcher.editorNameContains(c, "_CO6")) aDevicesSimple.this.DeviceChanged("CO6");
                if(EditorNameMatcher.editorNameContains(c, "_PRX")) aDevicesSimple.this.DeviceChanged("PRX");
                if(EditorNameMatcher.editorNameContains(c, "_VMA")) aDevicesSimple.this.DeviceChanged("VMA");
                if(EditorNameMatcher.editorNameContains(c, "_MON")) aDevicesSimple.this.DeviceChanged("MON");
                if(EditorNameMatcher.editorNameContains(c, "_EDR")) aDevicesSimple.this.DeviceChanged("EDR");
            }
        }
    };

    public fpGatewayEditBaseControl.OnAbstractControlChangeValueListener deviceTextChangeListener = new fpGatewayEditBaseControl.OnAbstractControlChangeValueListener() {
        @Override
        public void onChangeValue(Object control, Object newValue) {
            // This cast is to fpEditText, so this listener may only be attached to fpEditText
            // controls; any other control type throws ClassCastException before the null check
            // runs. A null control passes the cast and is then ignored.
            fpEditBaseControl c = (fpEditText) control;
            if (c!=null && c.getEditor()!=null && (pBasics.isNotNullAndEmpty(c.getEditor().getEditorName())))  {
                // This listener matches with String.contains directly, not through
                // EditorNameMatcher, so it is case-sensitive and literal. It reports the same tags
                // in the same order as the other device listeners.
                if(c.getEditor().getEditorName().contains("_PRT")) aDevicesSimple.this.DeviceChanged("PRT");
                if(c.getEditor().getEditorName().contains("_TIK")) aDevicesSimple.this.DeviceChanged("TIK");
                if(c.getEditor().getEditorName().contains("_DRA")) aDevicesSimple.this.DeviceChanged("DRA");
                if(c.getEditor().getEditorName().contains("_VFD")) aDevicesSimple.this.DeviceChanged("VFD");
                if(c.getEditor().getEditorName().contains("_SCN")) aDevicesSimple.this.DeviceChanged("SCN");
                if(c.getEditor().getEditorName().contains("_SCA")) aDevicesSimple.this.DeviceChanged("SCA");
                if(c.getEditor().getEditorName().contains("_WAN")) aDevicesSimple.this.DeviceChanged("WAN");
                if(c.getEditor().getEditorName().contains("_TEF")) aDevicesSimple.this.DeviceChanged("TEF");
                if(c.getEditor().getEditorName().contains("_CO1")) aDevicesSimple.this.DeviceChanged("CO1");
                if(c.getEditor().getEditorName().contains("_CO2")) aDevicesSimple.this.DeviceChanged("CO2");
                if(c.getEditor().getEditorName().contains("_CO3")) aDevicesSimple.this.DeviceChanged("CO3");
                if(c.getEditor().getEditorName().contains("_CO4")) aDevicesSimple.this.DeviceChanged("CO4");
                if(c.getEditor().getEditorName().contains("_CO5")) aDevicesSimple.this.DeviceChanged("CO5");
                if(c.getEditor().getEditorName().contains("_CO6")) aDevicesSimple.this.DeviceChanged("CO6");
                if(c.getEditor().getEditorName().contains("_PRX")) aDevicesSimple.this.DeviceChanged("PRX");
                if(c.getEditor().getEditorName().contains("_VMA")) aDevicesSimple.this.DeviceChanged("VMA");
                if(c.getEditor().getEditorName().contains("_MON")) aDevicesSimple.this.DeviceChanged("MON");
                if(c.getEditor().getEditorName().contains("_EDR")) aDevicesSimple.this.DeviceChanged("EDR");
            }
        }
    };

    /**
     * Same tag mapping and DeviceChanged reporting as deviceChangeListener. It is kept as a
     * separate instance so it can be registered on its own.
     */
    public fpGatewayEditBaseControl.OnAbstractControlChangeValueListener deviceChangeListenerBase = new fpGatewayEditBaseControl.OnAbstractControlChangeValueListener() {
        @Override
        public void onChangeValue(Object control, Object newValue) {
            fpEditBaseControl c = (fpEditBaseControl) control;
            // A null control, a control without an editor, or an empty editor name produces no
            // call.
            if (c!=null && c.getEditor()!=null && (pBasics.isNotNullAndEmpty(c.getEditor().getEditorName())))  {
                if(EditorNameMatcher.editorNameContains(c, "_PRT")) aDevicesSimple.this.DeviceChanged("PRT");
                if(EditorNameMatcher.editorNameContains(c, "_TIK")) aDevicesSimple.this.DeviceChanged("TIK");
                if(EditorNameMatcher.editorNameContains(c, "_DRA")) aDevicesSimple.this.DeviceChanged("DRA");
                if(EditorNameMatcher.editorNameContains(c, "_VFD")) aDevicesSimple.this.DeviceChanged("VFD");
                if(EditorNameMatcher.editorNameContains(c, "_SCN")) aDevicesSimple.this.DeviceChanged("SCN");
                if(EditorNameMatcher.editorNameContains(c, "_SCA")) aDevicesSimple.this.DeviceChanged("SCA");
                if(EditorNameMatcher.editorNameContains(c, "_WAN")) aDevicesSimple.this.DeviceChanged("WAN");
                if(EditorNameMatcher.editorNameContains(c, "_TEF")) aDevicesSimple.this.DeviceChanged("TEF");
                if(EditorNameMatcher.editorNameContains(c, "_CO1")) aDevicesSimple.this.DeviceChanged("CO1");
                if(EditorNameMatcher.editorNameContains(c, "_CO2")) aDevicesSimple.this.DeviceChanged("CO2");
                if(EditorNameMatcher.editorNameContains(c, "_CO3")) aDevicesSimple.this.DeviceChanged("CO3");
                if(EditorNameMatcher.editorNameContains(c, "_CO4")) aDevicesSimple.this.DeviceChanged("CO4");
                if(EditorNameMatcher.editorNameContains(c, "_CO5")) aDevicesSimple.this.DeviceChanged("CO5");
                if(EditorNameMatcher.editorNameContains(c, "_CO6")) aDevicesSimple.this.DeviceChanged("CO6");
                if(EditorNameMatcher.editorNameContains(c, "_PRX")) aDevicesSimple.this.DeviceChanged("PRX");
                if(EditorNameMatcher.editorNameContains(c, "_VMA")) aDevicesSimple.this.DeviceChanged("VMA");
                if(EditorNameMatcher.editorNameContains(c, "_MON")) aDevicesSimple.this.DeviceChanged("MON");
                if(EditorNameMatcher.editorNameContains(c, "_EDR")) aDevicesSimple.this.DeviceChanged("EDR");
            }
        }
    };

}
