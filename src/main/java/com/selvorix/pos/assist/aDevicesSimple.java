/*
 * Runs a device set-up page with one row per slot code (PRT, TIK, DRA, VFD, SCN, SCA, WAN, TEF,
 * CO1–CO6, PRX, VMA, MON, EDR), each built from editors named Ed_<Part>_<code>. createFields adds
 * the rows. viewInitialized wires their listeners and calls loadAllDevices, which fills rows from
 * stored devices and hides most slots with nothing configured. Edits flow through
 * DeviceConnectionChanged and DeviceChanged into saveDevice2, which rebuilds the slot's in-memory
 * device, and the parameters card writes extra options back through loadDevice2. Hidden slots show
 * as add icons in the Ed_Panel_AAA panel. On close, saveDevices checks ports, writes or deletes
 * every slot through dDevices and answers a callback.
 */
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
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import com.selvorix.base.common.pCompliant;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.devices.fpBaseDevice;
import com.selvorix.base.components.forms.inoutCard;
import com.selvorix.base.components.fpEditButton;
import com.selvorix.base.components.fpEditButtonSimple;
import com.selvorix.base.data.database.fpGenericCommon;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditButton;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.devices.api.printerDevice;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.devices.pSecondDisplayScreenConfigurator;
import com.selvorix.pos.devices.pSummiSecondaryScreenConfigurator;
import com.selvorix.pos.licensemgr.cLicenseManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.selvorix.base.common.pCommonClases;
import com.selvorix.base.components.bluetooth.BluetoothPort;
import com.selvorix.base.components.forms.fpCardDeviceGeneric;
import com.selvorix.base.components.fpEditComboBox;
import com.selvorix.base.components.fpEditSwitch;
import com.selvorix.base.gateway.fpGatewayEditComboBox;
import com.selvorix.base.gateway.fpGatewayEditText;
import com.selvorix.pos.commons.persistence.dDevices;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import android.os.Handler;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.ReadOnlyDataSourceOpener;
import com.selvorix.base.persistence.fpCore;
import com.selvorix.base.persistence.fpDeviceModel;
import com.selvorix.base.persistence.fpDeviceModels;
import android.graphics.Color;
import android.view.Gravity;
import com.selvorix.base.common.pUnits;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.FlowLayout;
import com.selvorix.base.components.fpRoundedImageButton;
import com.selvorix.base.components.fpEditImage;
import com.selvorix.base.components.fpEditPanel;
import com.selvorix.base.gateway.fpGatewayEditImage;
import com.selvorix.base.gateway.fpGatewayEditPanel;
import android.widget.RelativeLayout;
import com.selvorix.base.gateway.fpGatewayEditLabel;
import com.selvorix.base.components.forms.fpCardDeviceAutoDrawer;
import com.selvorix.base.components.forms.fpCardDeviceCustomerDisplay;
import com.selvorix.base.components.forms.fpCardDeviceDrawer;
import com.selvorix.base.components.forms.fpCardDeviceKitchenDisplay;
import com.selvorix.base.components.forms.fpCardDeviceMagnetic;
import com.selvorix.base.components.forms.fpCardDevicePaymentGateway;
import com.selvorix.base.components.forms.fpCardDevicePrinter;
import com.selvorix.base.components.forms.fpCardDeviceProximity;
import com.selvorix.base.components.forms.fpCardDeviceScale;
import com.selvorix.base.components.forms.fpCardDeviceScanner;
import com.selvorix.base.components.forms.fpCardDeviceVendingMachine;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpDevicesData;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;
import com.selvorix.pos.pAssist;
import android.util.DisplayMetrics;

public class aDevicesSimple  extends fpGenericData {

    /**
     * Enable flags, one per slot code, decide which rows createFields builds, which rows
     * viewInitialized prepares, which devices loadAllDevices loads and which slots may appear as
     * pending icons. All start true except vendingEnabled. setActiveDevices then clears flags for
     * device kinds with no models and for licence or configuration rules, and apart from TIK it
     * never sets a flag back to true. Rows exist only for enabled slots, so every later lookup by
     * editor name assumes the flag still matches the rows that were built.
     */
    public boolean printerEnabled = true;
    /**
     * Controls the TIK slot. Unlike the other flags, setActiveDevices recomputes it from the
     * CAJA/ALLOWTWOPRINTERS setting on every call, and it ends true only when that setting is "S".
     */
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
     * Starts false, and setActiveDevices only ever clears it, so the VMA row is built only if this
     * public field is set true before createFields runs.
     */
    public boolean vendingEnabled = false;
    public boolean kitchenDisplayEnabled = true;
    public boolean autoDrawerEnabled = true;

    public String pendingDeviceCode;
    /**
     * Visibility flag of the PRT slot, in the role the *Visible fields play for the other slots.
     * setVisibleProperty writes it for "PRT", and isPendingDevices and recalculateAggregatePanel
     * treat false as "show an add icon for the ticket printer".
     */
    public boolean deviceSection1Saved = true;
    /**
     * Working copies of the serial options edited in the parameters card. Each create* helper
     * seeds its copy from the slot's device, the combo's change listener replaces it with the
     * chosen enum, and loadDevice2 copies the values onto the device when Aceptar is pressed. Stop
     * bits use selectedStopBits for this role, not portStopBits2.
     */
    public pEnum.SerialPortSpeedEnum portSpeed2;
    public pEnum.SerialPortBitsEnum portBits2;
    public pEnum.SerialPortParityEnum portParity2;
    public pEnum.SerialPortStopBitsEnum selectedStopBits;
    public pEnum.SerialPortProtocolEnum portProtocol2;
    /**
     * Working "S"/"N" value of the port-status switch. createPortStatusSwitch seeds it from the
     * device, each click sets it from the switch, and loadDevice2 turns "S" into
     * setPortStatus(true) and anything else into false.
     */
    public String portDetail;
    /**
     * Working "S"/"N" value of the Bluetooth version switch, seeded by createBluetoothSwitch.
     * loadDevice2 applies it only when the row's connection kind is 7.
     */
    public String bluetooth21Flag;
    /**
     * Working "S"/"N" value of the graphic-print switch. loadDevice2 uses it only when the printer
     * offers graphic mode without making it mandatory; in mandatory mode graphic printing is
     * forced on regardless of this value.
     */
    public String graphicPrintFlag;
    /**
     * Working graphic width in points from the width editor. Text that is null or does not parse
     * becomes 0, and for a printer with mandatory graphic mode loadDevice2 reads 0 as "use the
     * printer's default width".
     */
    public int graphicWidth;
    /**
     * Working "S"/"N" value of the drawer switch, which the card shows only for kitchen printer
     * slots CO1 to CO6; loadDevice2 applies it through setPortDrawer for those slots alone.
     */
    public String drawerPortName;
    /**
     * Working "S"/"N" value of the footer-logo switch, seeded by createFooterSwitch and applied by
     * loadDevice2 as setPrintFooter.
     */
    public String printFooterFlag;

    /**
     * Counter read by alternateRowStyle. Each styled row increments it, so panels are styled
     * alternately in the order their rows are created, starting with RowOddRound.
     */
    public int rowIndex = 0;
    /**
     * Visibility of the six kitchen printer slots. false means the row is hidden and the slot
     * counts as pending, although recalculateAggregatePanel offers only one kitchen printer icon
     * at a time.
     */
    public boolean co1Visible = true;
    public boolean co2Visible = true;
    public boolean co3Visible = true;
    public boolean co4Visible = true;
    public boolean co5Visible = true;
    public boolean co6Visible = true;

    /**
     * In-memory device per slot. getDeviceByCode returns these, createDevice replaces them,
     * saveDevice2 sets them to null when the type combo holds "99", and saveDevices writes each
     * non-null one and deletes the stored record of each null one. The printer slots (PRT, TIK,
     * CO1–CO6) hold fpDevicePrinter, which the casts in the card and in saveDevice2 rely on.
     */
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

    /**
     * Callback for the "Avanzado" custom toolbar action; actionExecuteListener runs it when it is
     * set.
     */
    public interface OnSwitchAction {
        void onSwitch();
    }

    /**
     * Callback run when the close confirmation finishes: after saveDevices reports success, or
     * directly when the user declines to save.
     */
    public interface OnCloseActions {
        void onClose();
    }

    public OnSwitchAction switchAction;
    public OnCloseActions closeAction;
    /**
     * Page container created by instantiatePage; close clears its views and drops the reference.
     */
    public LinearLayout container;
    /**
     * Current row of pending icons. addIconForPending replaces it with a new horizontal layout
     * each time a row fills, and adds each icon to whichever row it holds.
     */
    public LinearLayout bodyLayout;
    /**
     * Gate for saving edits into the device objects. loadAllDevices sets it false while it fills
     * the rows and back to true 2000 ms later, so values placed during loading never reach
     * saveDevice2. connectionChangeListener, DeviceChanged, DeviceConnectionChanged and
     * saveDevice2 each check it.
     */
    public boolean configChanged = false;

    /**
     * Listener for the Ed_Tipo_ connection-kind combos. It does nothing until configChanged is
     * true, so during loading the connection kind alone does not rearrange or save a row. After
     * that, for each slot code whose "_CODE" suffix EditorNameMatcher.editorNameContains finds in
     * the editor name, it calls DeviceConnectionChanged, which updates the row's controls and
     * lists and saves the row.
     */
    public fpGatewayEditBaseControl.OnAbstractControlChangeValueListener connectionChangeListener = new fpGatewayEditBaseControl.OnAbstractControlChangeValueListener() {
        @Override
        public void onChangeValue(Object control, Object newValue) {
            if (configChanged) {
                fpEditBaseControl c = (fpEditBaseControl) control;
                // The slot code comes from the editor name, so a control without an editor or with
                // an empty name is ignored.
                if (c!=null && c.getEditor()!=null && (pBasics.isNotNullAndEmpty(c.getEditor().getEditorName())))  {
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
     * Listener for the Ed_Device_ model combos. It maps the editor name to its slot code the same
     * way and calls DeviceChanged, which saves the row only for a non-empty code while
     * configChanged is true.
     */
    public fpGatewayEditBaseControl.OnAbstractControlChangeValueListener deviceChangeListener = new fpGatewayEditBaseControl.OnAbstractControlChangeValueListener() {
        @Override
        public void onChangeValue(Object control, Object newValue) {
            fpEditBaseControl c = (fpEditBaseControl) control;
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
     * Listener for the Ed_Port_ combos, with the same name-to-code routing into DeviceChanged as
     * deviceChangeListener.
     */
    public fpGatewayEditBaseControl.OnAbstractControlChangeValueListener deviceChangeListenerAlt = new fpGatewayEditBaseControl.OnAbstractControlChangeValueListener() {
        @Override
        public void onChangeValue(Object control, Object newValue) {
            fpEditBaseControl c = (fpEditBaseControl) control;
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
     * Listener for the Ed_PortFree_ text fields. It casts the control to fpEditText and tests the
     * editor name with String.contains directly instead of EditorNameMatcher; otherwise it routes
     * into DeviceChanged like the combo listeners.
     */
    public fpGatewayEditBaseControl.OnAbstractControlChangeValueListener deviceTextChangeListener = new fpGatewayEditBaseControl.OnAbstractControlChangeValueListener() {
        @Override
        public void onChangeValue(Object control, Object newValue) {
            // Attaching this listener to anything other than an fpEditText would throw a
            // ClassCastException here.
            fpEditBaseControl c = (fpEditText) control;
            if (c!=null && c.getEditor()!=null && (pBasics.isNotNullAndEmpty(c.getEditor().getEditorName())))  {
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
     * Listener for the Ed_Speed_ combos, with the same name-to-code routing into DeviceChanged as
     * deviceChangeListener.
     */
    public fpGatewayEditBaseControl.OnAbstractControlChangeValueListener deviceChangeListenerBase = new fpGatewayEditBaseControl.OnAbstractControlChangeValueListener() {
        @Override
        public void onChangeValue(Object control, Object newValue) {
            fpEditBaseControl c = (fpEditBaseControl) control;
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
    public int currentIndex = 0;
    public fpDevicePrinter firstPrinter = null;
    public fpDevicePrinter secondPrinter = null;
    public fpDevicePrinter thirdPrinter = null;
    public fpDevicePrinter fourthPrinter = null;
    public fpDevicePrinter fifthPrinter = null;
    public fpDevicePrinter sixthPrinter = null;
    public fpDevicePrinter seventhPrinter = null;
    public fpDeviceProximity proximity = null;

    /**
     * Prepares the page shell. It marks every slot visible, creates the page inside _bodyLayout
     * with the Dispositivos caption, registers the help texts, adds one layer, switches to manual
     * page layout, copies the activity's menus, hides the soft keyboard and installs
     * actionExecuteListener. No device rows are built here; createFields builds them and
     * viewInitialized fills them.
     */
    public aDevicesSimple(Object _bodyLayout, Context _context, final cGenericActivity _actForm){
        super(null);
        autoDrawerEnabled = true;
        deviceSection1Saved = true;
        // With every visibility flag true, no slot counts as pending until loadAllDevices hides
        // the slots that have nothing configured.
        ticketVisible = true;
        drawerVisible = true;
        displayVisible = true;
        scannerVisible = true;
        scaleVisible = true;
        magneticVisible = true;
        paymentVisible = true;
        co1Visible = true;
        co2Visible = true;
        co3Visible = true;
        co4Visible = true;
        co5Visible = true;
        co6Visible = true;
        proximityVisible = true;
        vendingVisible = true;
        kitchenDisplayVisible = true;
        autoDrawerVisible = true;

        context = _context;

        keyFields.add("Codigo");

        // instantiatePage creates container and viewRoot and sets the card caption, which SetTitle
        // reads through getCardCaption below, so it has to run before that call.
        instantiatePage((LinearLayout)_bodyLayout, R.string.Dispositivos);

        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        HelpInfoSetter.setHelpInfo(_actForm,R.string.Ayuda___Devices_Fast,R.string.HELPDEVICESFAST,"Ayuda___Devices_Fast");
        _actForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Devices));

        addLayer(false,-1,true);

        // Manual layout means rows are placed at the positions createFields gives to addEditor.
        this.pageLayout = pEnum.PageLayout.Manual;

        this.activityMenu = _actForm.getActivityMenu();
        this.drawerMenu = _actForm.getDrawerMenu();

        this.activityForm = _actForm;

        // Keeps the soft keyboard hidden when the page opens, even though the rows contain text
        // fields.
        this.activityForm.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        _actForm.SetTitle(getCardCaption());

        // Routes toolbar actions to actionExecuteListener, which handles only the "Avanzado"
        // custom action.
        setOnDataActionAlternative(actionExecuteListener);
    }

    /**
     * Handles the Ed_SerialParams_ button. The slot code is the last three characters of the
     * editor name, so Ed_SerialParams_CO2 gives CO2. Internal and network display models that have
     * their own configurator open it and return; other internal models, and network models that
     * are not printers, only get a message. Everything else gets an "additional parameters" card
     * whose fields depend on the connection kind and on whether the slot holds a printer, and
     * Aceptar applies them through loadDevice2.
     */
    public fpGatewayEditBaseControl.OnAbstractControlClickListener deviceConfigClickListener = new fpGatewayEditBaseControl.OnAbstractControlClickListener() {
        @Override
        public void onClick(Object _sender, final fpEditor editor) {
            // dev is null when the slot has no device yet; the model checks below are then
            // skipped.
            final fpBaseDevice dev = getDeviceByCode(editor.getEditorName().substring(editor.getEditorName().length() - 3));

            if (dev!=null) {
                if (dev.getDeviceModel().getDeviceModelConnectionKind() == pEnum.DeviceConnectionKindEnum.Internal) {
                    // Two internal display model codes open the secondary-screen configurator,
                    // passing only the model code as MODEL.
                    if (pBasics.isEquals("VFD00015",dev.getDeviceModel().getDeviceCode()) || pBasics.isEquals("VFD00016",dev.getDeviceModel().getDeviceCode())) {
                        Intent innerIntent0 = new Intent(getContext(), pSummiSecondaryScreenConfigurator.class);
                        innerIntent0.putExtra("MODEL", dev.getDeviceModel().getDeviceCode());
                        getContext().startActivity(innerIntent0);
                        return;
                    } else if (pBasics.isEquals("VFD00024",dev.getDeviceModel().getDeviceCode())) {
                        // VFD00024 opens pSecondDisplayScreenConfigurator with an empty ADDRESS
                        // extra, whereas the network model VFD00023 below passes the device's port
                        // as ADDRESS.
                        Intent innerIntent0 = new Intent(getContext(), pSecondDisplayScreenConfigurator.class);
                        innerIntent0.putExtra("MODEL", dev.getDeviceModel().getDeviceCode());
                        innerIntent0.putExtra("ADDRESS", "");
                        getContext().startActivity(innerIntent0);
                        return;
                    } else {
                        // Other internal models have nothing configurable here, so only an
                        // information message is shown and no card is built.
                        fpGenericCommon.INSTANCE.ShowMessageOneButton(pEnum.MessageKind.Information, cCommon.getLanguageString(R.string.Nothing_to_configure_here), "", context);
                        return;
                    }
                } else if (dev.getDeviceModel().getDeviceModelConnectionKind() == pEnum.DeviceConnectionKindEnum.Network) {
                    // For the network display model VFD00023 the device port is passed as ADDRESS
                    // to the configurator.
                    if (pBasics.isEquals("VFD00023", dev.getDeviceModel().getDeviceCode())) {
                        Intent innerIntent0 = new Intent(getContext(), pSecondDisplayScreenConfigurator.class);
                        innerIntent0.putExtra("MODEL", dev.getDeviceModel().getDeviceCode());
                        innerIntent0.putExtra("ADDRESS", dev.getPort());
                        getContext().startActivity(innerIntent0);
                        return;
                    } else if (dev.getDeviceKind() == pEnum.DeviceKindEnum.PRT) {
                        // network printers go on to the parameters card
                    } else {
                        // Network devices that are neither VFD00023 nor printers have no extra
                        // parameters, so only a message is shown.
                        fpGenericCommon.INSTANCE.ShowMessageOneButton(pEnum.MessageKind.Information, cCommon.getLanguageString(R.string.Nothing_to_configure_here), "", context);
                        return;
                    }
                }

            }

            final cComponentsCommon cc = cComponentsCommon.INSTANCE;

            // The card is built fresh on each click, so its switches and combos always start from
            // the device's current values.
            final inoutCard card = new inoutCard(cc.getContext());
            card.setCaption(cCommon.getLanguageString(R.string.Parametros_adicionales));
            card.setCancelable(true);
            card.Scrolling = true;
            // Dismiss and cancel both end in card.dismiss(). Edits made in the card reach the
            // device only through the Aceptar handler, so closing any other way leaves the device
            // unchanged, although the working fields keep whatever the card last set.
            card.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface _sender) {
                    card.dismiss();
                }
            });
            card.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface _sender) {
                    card.dismiss();
                }
            });
            card.setCardKind(pEnum.CardKind.DeviceParams);
            // On screens isPlus8Inch reports as large the card wraps its content; on smaller
            // screens it fills the available space.
            if (pBasics.isPlus8Inch()) card.CreateView(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            else card.CreateView(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            card.SetFooterDimension(2,1);

            fpEditButtonSimple editCAB0 = new fpEditButtonSimple(cc.getContext());
            fpEditor ed = new fpEditor();
            ed.setWebClass("UNBOUND_OK");
            editCAB0.setEditor(ed);
            editCAB0.setCaption(cc.getLanguageString(R.string.Aceptar));
            editCAB0.setViewWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            editCAB0.setViewHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            editCAB0.CreateVisualComponent();
            // Aceptar takes the slot code again from the button's editor name and calls
            // loadDevice2. That copies the working fields (portSpeed2, portParity2, portBits2,
            // selectedStopBits, portProtocol2, the flag strings and graphicWidth) onto the slot's
            // device, and the card is then dismissed.
            editCAB0.setOnControlClickListener(new fpEditBaseControl.OnControlClickListener() {
                @Override
                public void onClick(Object _sender, fpEditor _editor) {
                    String tag = editor.getEditorName().substring(editor.getEditorName().length()-3);
                    loadDevice2(tag);
                    card.dismiss();
                }
            });

            fpEditButtonSimple editCAB1 = new fpEditButtonSimple(cc.getContext());
            ed = new fpEditor();
            ed.setWebClass("UNBOUND_CANCEL");
            editCAB1.setEditor(ed);
            editCAB1.setCaption(cc.getLanguageString(R.string.Cancelar));
            editCAB1.setViewWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            editCAB1.setViewHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            editCAB1.CreateVisualComponent();
            // Cancel only dismisses the card; the device keeps its previous values.
            editCAB1.setOnControlClickListener(new fpEditBaseControl.OnControlClickListener() {
                @Override
                public void onClick(Object _sender, fpEditor _editor) {
                    card.dismiss();
                }
            });

            card.AddFooterComponent(editCAB1);
            card.AddFooterComponent(editCAB0);

            card.EndFooter();

            // Reads the slot's device again to seed the card's initial-value fields, turning each
            // boolean into "S" or "N". defaultGraphicWidth must be set here because
            // createGraphicWidthEditor displays it.
            fpBaseDevice localDev = getDeviceByCode(editor.getEditorName().substring(editor.getEditorName().length() - 3));

            if (localDev!=null) {
                portParity = localDev.getPortParity();
                portProtocol = localDev.getPortProtocol();
                portStopBits = localDev.getPortStopBits();
                portBits = localDev.getPortBits();
                if (localDev.getPortStatus()) displayFlag="S"; else displayFlag="N";
                if (localDev.getIsBluetooth21AndUp()) autoPrintFlag="S"; else autoPrintFlag="N";
                if (localDev.getPrintHeader()) parity="S"; else parity="N";
                if (localDev.getPrintFooter()) flag="S"; else flag="N";
                if (localDev.getPortDrawer()) initialDrawerValue="S"; else initialDrawerValue="N";

                // Graphic options apply only to printer slots whose model offers graphic mode; for
                // every other case the graphic flag is "N" and the shown width 0.
                if (isPrinterCode(editor.getEditorName().substring(editor.getEditorName().length() - 3))) {
                    if (((fpDevicePrinter)localDev).IsGraphicModeAvailable()) {
                        if (localDev.getGraphicPrint()) drawerFlag="S"; else drawerFlag="N";
                        defaultGraphicWidth = localDev.getGraphicWidth();
                    } else {
                        drawerFlag="N";
                        defaultGraphicWidth=0;
                    }
                } else {
                    drawerFlag="N";
                    defaultGraphicWidth=0;
                }
            }

            // getDeviceType reads the row's Ed_Tipo_ combo, so the card follows the kind currently
            // selected on the row, not the kind stored with the device.
            int type = getDeviceType(editor.getEditorName().substring(editor.getEditorName().length()-3));

            // Kinds 0, 1 and 2 (labelled CONEXION_SERIE, CONEXION_PARALELO and CONEXION_USB in
            // loadConnectionKinds) get the five serial option combos. Kind 7 (CONEXION_BLUETOOTH)
            // gets only the Bluetooth version switch, and other kinds get no connection options.
            if ((type==0) || (type==1) || (type==2)) {
                card.AddBodyLinearComponent(createSpeedBox(editor.getEditorName().substring(editor.getEditorName().length()-3)));
                card.AddBodyLinearComponent(createBitsComboBox(editor.getEditorName().substring(editor.getEditorName().length()-3)));
                card.AddBodyLinearComponent(createParityBox(editor.getEditorName().substring(editor.getEditorName().length()-3)));
                card.AddBodyLinearComponent(createStopBitsEditor(editor.getEditorName().substring(editor.getEditorName().length()-3)));
                card.AddBodyLinearComponent(createProtocolEditor(editor.getEditorName().substring(editor.getEditorName().length()-3)));
            } else if (type==7) {
                card.AddBodyLinearComponent(createBluetoothSwitch(editor.getEditorName().substring(editor.getEditorName().length()-3)));
            }
            // Printer slots also get the port-status, header and footer switches. Kitchen slots
            // CO1 to CO6 add the drawer switch, and models offering graphic mode add the graphic
            // switch and width field.
            if (isPrinterCode(editor.getEditorName().substring(editor.getEditorName().length()-3))) {
                card.AddBodyLinearComponent(createPortStatusSwitch(editor.getEditorName().substring(editor.getEditorName().length()-3)));
                card.AddBodyLinearComponent(createHeaderSwitch(editor.getEditorName().substring(editor.getEditorName().length() - 3)));
                card.AddBodyLinearComponent(createFooterSwitch(editor.getEditorName().substring(editor.getEditorName().length() - 3)));
                if (isKitchenPrinterCode(editor.getEditorName().substring(editor.getEditorName().length() - 3)))
                    card.AddBodyLinearComponent(createDrawerEditor(editor.getEditorName().substring(editor.getEditorName().length() - 3)));

                // The cast holds for printer slots because createDevice creates fpDevicePrinter
                // for them and loadAllDevices stores them in fpDevicePrinter fields.
                fpDevicePrinter dp = (fpDevicePrinter)localDev;

                if (dp.IsGraphicModeAvailable()) {
                    // When graphic mode is mandatory the switch is created disabled and shown as
                    // on.
                    card.AddBodyLinearComponent(createGraphicSwitch(editor.getEditorName().substring(editor.getEditorName().length() - 3),dp.IsGraphicModeMandatory()));
                    card.AddBodyLinearComponent(createGraphicWidthEditor(editor.getEditorName().substring(editor.getEditorName().length() - 3)));
                }
            }
            card.show();
        }
    };

    public pEnum.SerialPortSpeedEnum portSpeed = pEnum.SerialPortSpeedEnum.bps_9600;
    public pEnum.SerialPortBitsEnum portBits = pEnum.SerialPortBitsEnum.b_8;
    public pEnum.SerialPortParityEnum portParity = pEnum.SerialPortParityEnum.prt_None;
    public pEnum.SerialPortStopBitsEnum portStopBits = pEnum.SerialPortStopBitsEnum.sb_0;
    public pEnum.SerialPortProtocolEnum portProtocol = pEnum.SerialPortProtocolEnum.None;
    public String parity = "N";
    public String flag = "N";
    public String initialDrawerValue = "N";
    public String drawerFlag = "N";
    /**
     * Width the graphic width editor shows. It is set from the device when the card opens, and
     * createGraphicWidthEditor replaces it with the printer default when graphic mode is mandatory
     * and the stored width is 0.
     */
    public int defaultGraphicWidth = 0;
    /**
     * Initial state of the port-status switch; createPortStatusSwitch overwrites it from the
     * device before the switch is shown.
     */
    public String displayFlag = "N";
    /**
     * Initial state of the Bluetooth version switch; createBluetoothSwitch overwrites it from the
     * device before the switch is shown.
     */
    public String autoPrintFlag = "S";

    /**
     * Handles the Ed_Test_ button. It resets printerDevice for this device identifier, takes the
     * slot code from the last three characters of the editor name, gets the fpEditButton behind
     * the gateway, and hands both to testDevice, which picks the device card and runs the test for
     * the device's connection kind.
     */
    public fpGatewayEditBaseControl.OnAbstractControlClickListener testDeviceClickListener = new fpGatewayEditBaseControl.OnAbstractControlClickListener() {
        @Override
        public void onClick(final Object _sender, final fpEditor editor) {
            printerDevice p = new printerDevice();
            p.reset(pCompliant.getDeviceIdentifier());
            String position = editor.getEditorName().substring(editor.getEditorName().length() - 3);
            fpEditButton eb = (fpEditButton)((fpGatewayEditButton)editor.getComponentReference()).getComponent();
            testDevice(position,eb);
        }
    };
    /**
     * Number of sections shown since loading began. showSection styles each panel by its parity
     * and then increments it, and loadAllDevices resets it to 0 so the styles restart on reload.
     */
    public int deviceCount=0;
    /**
     * Icon layout state for the pending panel. addIconForPending starts a new horizontal row
     * whenever iconCount is a multiple of iconsPerRow. recalculateAggregatePanel resets iconCount
     * and sets iconsPerRow to 12 or 3 before adding icons; iconsPerRow must not be 0 when an icon
     * is added, because the modulo would then throw.
     */
    public int iconCount=0;
    public int iconsPerRow=0;

    /**
     * Click handler for the pending-device icons; each icon's tag holds its slot code. For EDR
     * under a core licence without the electronic drawer option, an alert is shown and nothing
     * else happens. Otherwise a question built from the language key "ADD" plus the code (for
     * example ADDCO1) asks for confirmation, and OK shows that slot's section and rebuilds the
     * pending panel, which drops the icon.
     */
    public View.OnClickListener addSectionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View _sender) {
            switch (_sender.getTag().toString()) {
                case "EDR":
                    if (cLicenseManager.isLicenseCore() && !cLicenseManager.isCoreElectronicDrawer()) {
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.no_edr_license), pEnum.MessageKind.Alert);
                        return;
                    }
                    break;
            }

            // RunNoModal returns at once; the section appears only later, inside the dialog result
            // callback.
            new pQuestion(cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString("ADD" + (String) _sender.getTag()), context).setOnDialogResult(new pQuestion.OnDialogResult() {
                @Override
                public void onResult(Object _dialog, pQuestion.DialogResult _result) {
                    if (_result == pQuestion.DialogResult.OK) {
                        showSection((String) _sender.getTag());
                        recalculateAggregatePanel();
                    }
                }
            }).RunNoModal();
        }
    };

    /**
     * Counters reset by saveDevices. saveDevice increments both once per slot it writes, and
     * saveDevices compares them after all writes to choose between the failure and the success
     * message.
     */
    public int errorCount = 0;
    public int attemptCount = 0;

    /**
     * Reports failure to the save callback; declineSave reports the same result.
     */
    public static void abortSave(ISaveInformation sic) {
        sic.completed(false);
    }

    /**
     * Reports success to the save callback.
     */
    public static void confirmSave( ISaveInformation sic) {
        sic.completed(true);
    }

    public static void declineSave( ISaveInformation sic) {
        sic.completed(false);
    }



    /**
     * Handles only Custom toolbar actions. For code "Avanzado" it runs switchAction when one is
     * set. Every Custom action returns true, even one with another code, while every other action
     * kind returns false.
     */
    public fpGenericDataAction.IActionExecuteListener actionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {
            switch (action.getToolBarAction()){
                case Custom:
                    if (pBasics.isEquals("Avanzado",action.getCode()))
                        if (switchAction!=null) switchAction.onSwitch();
                    break;
                default:
                    return false;

            }
            return true;
        }
    };
	public pEnum.SerialPortStopBitsEnum portStopBits2;
	/**
	 * Working "S"/"N" value of the header-logo switch, seeded by createHeaderSwitch and applied by
	 * loadDevice2 as setPrintHeader.
	 */
	public String printHeaderFlag;
	public String extraOptionFlag;
	public String detailData;
	/**
	 * Initial state shown by the header switch; createHeaderSwitch sets it from the device.
	 */
	public String printHeader = "N";
	/**
	 * Initial state shown by the footer switch; createFooterSwitch sets it from the device.
	 */
	public String printFooter = "N";
	public String extraOptionValue = "N";
	public int rowCount = 0;

	/**
	 * Builds one wide slot row: a rounded read-only image and a panel, both at position idx.
	 * Inside the panel come the title label and then type, model, port, free-text port, speed,
	 * parameters and test editors at positions 1 to 7 of the second line. Names follow
	 * Ed_<Part>_<type>, which EditorComponentByNameLookup and the listeners rely on to find a
	 * slot's controls. Drop-down widths are given in DP and converted with pBasics.DPtoPixels.
	 */
	public final void addDeviceEditors(String type, int idx){
		fpEditor editor=addEditor("main", pEnum.EditorKindEnum.Image, "Ed_Image_"+type,null, 1, idx, 70, 90,null,null,"DM_NOMBRE_20", 0).setImageRounded(true);
		getDefaultImageColor(type);
		editor.setImageBackgroundColor(-986896).setImageBorderColor(-3092272).setEditorReadOnly(true);
		// The panel is added before its children because each child gets it as parent by looking
		// up its name.
		addEditor("main", pEnum.EditorKindEnum.Panel, "Ed_"+"Panel"+"_"+type,null, 2, idx, -1, -2, null, null,"DM_NOMBRE_20", 0);
		addEditor("main", pEnum.EditorKindEnum.Label, "Ed_"+"Numero"+"_"+type,getDataViewById("main").EditorCollectionFindByName("Ed_"+"Panel"+"_"+type), 1, 1, -2, -2, null, null,"DM_NOMBRE_20", 0);

		//Connection Type Combobox
		addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_"+"Tipo"+"_"+type,getDataViewById("main").EditorCollectionFindByName("Ed_"+"Panel"+"_"+type), 1, 2, 150, 65, cCommon.getLanguageString(R.string.Tipo_de_Conexion), null,null,0)
				.setDropDownWidth(pBasics.DPtoPixels(300));
		//Selectable Connection Device
		addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_"+"Device"+"_"+type, getDataViewById("main").EditorCollectionFindByName("Ed_"+"Panel"+"_"+type),2, 2, 260, 65, cCommon.getLanguageString(R.string.Dispositivo_), null,null,0)
				.setDropDownWidth(pBasics.DPtoPixels(480));
		//ComPort Combobox
		addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_"+"Port"+"_"+type, getDataViewById("main").EditorCollectionFindByName("Ed_"+"Panel"+"_"+type),3, 2, 120, 65, cCommon.getLanguageString(R.string.Puerto_), null,null,0)
				.setDropDownWidth(pBasics.DPtoPixels(480));
		//Free COMPort Editor
		addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_"+"PortFree"+"_"+type, getDataViewById("main").EditorCollectionFindByName("Ed_"+"Panel"+"_"+type),4, 2, 120, 65, cCommon.getLanguageString(R.string.Puerto_), null,null,0);

		addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_"+"Speed"+"_"+type, getDataViewById("main").EditorCollectionFindByName("Ed_"+"Panel"+"_"+type),5, 2, 120, 65, cCommon.getLanguageString(R.string.Velocidad_), null,null,0)
				.setDropDownWidth(pBasics.DPtoPixels(220));

		//Serial Port Params
		addEditor("main", pEnum.EditorKindEnum.Button, "Ed_"+"SerialParams"+"_"+type,getDataViewById("main").EditorCollectionFindByName("Ed_"+"Panel"+"_"+type), 6, 2, 100, 60, cCommon.getLanguageString(R.string.Parametros_adicionales), null,null,0);
		//Test
		addEditor("main", pEnum.EditorKindEnum.Button, "Ed_"+"Test"+"_"+type, getDataViewById("main").EditorCollectionFindByName("Ed_"+"Panel"+"_"+type),7, 2, 100, 60, cCommon.getLanguageString(R.string.Comprobar), null,null,0);


		// The title label uses a fixed label class; its text is set later by setupHiddenDeviceRow.
		getDataViewById("main").EditorCollectionFindByName("Ed_"+"Numero"+"_"+type).setLabelClass("LEFT_BOLD_CENTERED_RECTANGLE_DKGRAY");
		getDataViewById("main").EditorCollectionFindByName("Ed_"+"Image"+"_"+type).setEditorReadOnly(true);

		getDataViewById("main").EditorCollectionFindByName("Ed_"+"SerialParams"+"_"+type).setNoCaption(true);
		getDataViewById("main").EditorCollectionFindByName("Ed_"+"Test"+"_"+type).setNoCaption(true);
		// Styles the panel by rowIndex, so rows built in sequence alternate between the two row
		// classes.
		alternateRowStyle(getDataViewById("main").EditorCollectionFindByName("Ed_"+"Panel"+"_"+type));
	}

	/**
	 * Same row structure and names as addDeviceEditors with narrower combos and buttons.
	 * addDeviceLayout picks it for screens close to square and no more than 1024 px wide.
	 */
	public final void addDeviceEditorsCompact(String type, int idx){
		fpEditor editor=addEditor("main", pEnum.EditorKindEnum.Image, "Ed_Image_"+type,null, 1, idx, 70, 90,null,null,"DM_NOMBRE_20", 0).setImageRounded(true);
		getDefaultImageColor(type);
		editor.setImageBackgroundColor(-986896).setImageBorderColor(-3092272).setEditorReadOnly(true);

		addEditor("main", pEnum.EditorKindEnum.Panel, "Ed_"+"Panel"+"_"+type,null, 2, idx, -1, -2, null, null,"DM_NOMBRE_20", 0);
		addEditor("main", pEnum.EditorKindEnum.Label, "Ed_"+"Numero"+"_"+type,getDataViewById("main").EditorCollectionFindByName("Ed_"+"Panel"+"_"+type), 1, 1, -2, -2, null, null,"DM_NOMBRE_20", 0);

		//Connection Type Combobox
		addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_"+"Tipo"+"_"+type,getDataViewById("main").EditorCollectionFindByName("Ed_"+"Panel"+"_"+type), 1, 2, 125, 65, cCommon.getLanguageString(R.string.Tipo_de_Conexion), null,null,0)
				.setDropDownWidth(pBasics.DPtoPixels(250));
		//Selectable Connection Device
		addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_"+"Device"+"_"+type, getDataViewById("main").EditorCollectionFindByName("Ed_"+"Panel"+"_"+type),2, 2, 255, 65, cCommon.getLanguageString(R.string.Dispositivo_), null,null,0)
				.setDropDownWidth(pBasics.DPtoPixels(480));
		//ComPort Combobox
		addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_"+"Port"+"_"+type, getDataViewById("main").EditorCollectionFindByName("Ed_"+"Panel"+"_"+type),3, 2, 110, 65, cCommon.getLanguageString(R.string.Puerto_), null,null,0)
				.setDropDownWidth(pBasics.DPtoPixels(440));
		//Free COMPort Editor
		addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_"+"PortFree"+"_"+type, getDataViewById("main").EditorCollectionFindByName("Ed_"+"Panel"+"_"+type),4, 2, 110, 65, cCommon.getLanguageString(R.string.Puerto_), null,null,0);

		addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_"+"Speed"+"_"+type, getDataViewById("main").EditorCollectionFindByName("Ed_"+"Panel"+"_"+type),5, 2, 110, 65, cCommon.getLanguageString(R.string.Velocidad_), null,null,0)
				.setDropDownWidth(pBasics.DPtoPixels(220));

		//Serial Port Params
		addEditor("main", pEnum.EditorKindEnum.Button, "Ed_"+"SerialParams"+"_"+type,getDataViewById("main").EditorCollectionFindByName("Ed_"+"Panel"+"_"+type), 6, 2, 90, 60, cCommon.getLanguageString(R.string.Parametros_adicionales), null,null,0);
		//Test
		addEditor("main", pEnum.EditorKindEnum.Button, "Ed_"+"Test"+"_"+type, getDataViewById("main").EditorCollectionFindByName("Ed_"+"Panel"+"_"+type),7, 2, 90, 60, cCommon.getLanguageString(R.string.Comprobar), null,null,0);


		getDataViewById("main").EditorCollectionFindByName("Ed_"+"Numero"+"_"+type).setLabelClass("LEFT_BOLD_CENTERED_RECTANGLE_DKGRAY");
		getDataViewById("main").EditorCollectionFindByName("Ed_"+"Image"+"_"+type).setEditorReadOnly(true);

		getDataViewById("main").EditorCollectionFindByName("Ed_"+"SerialParams"+"_"+type).setNoCaption(true);
		getDataViewById("main").EditorCollectionFindByName("Ed_"+"Test"+"_"+type).setNoCaption(true);
		alternateRowStyle(getDataViewById("main").EditorCollectionFindByName("Ed_"+"Panel"+"_"+type));
	}
	
	/**
	 * Builds the parity combo for the parameters card. portParity is the value shown at first, and
	 * portParity2 the working value that the listener updates and loadDevice2 applies. The combo
	 * is selected with the literal at the enum's ordinal in pEnum.SerialPortParityLit, so that
	 * array must list literals in enum order. The slot must have a device, since getDeviceByCode
	 * is dereferenced directly.
	 */
	public final View createParityBox(String type){
		portParity = getDeviceByCode(type).getPortParity();
		portParity2 = getDeviceByCode(type).getPortParity();
		fpEditComboBox c = new fpEditComboBox(context);
		c.CAPTION_REMARK = true;
		c.setViewWidth(180);
		c.setViewHeight(65);
		c.setCaption(cComponentsCommon.INSTANCE.getMasterLanguageString("Paridad:"));
		c.MustTranslate = true;
		c.setComboBoxData(fpCardDeviceGeneric.PopulateParidadStatic());
		c.CreateVisualComponent();
		c.SetValue(pEnum.SerialPortParityLit[portParity.ordinal()]);
		c.setOnControlChangeValueListener(new fpEditBaseControl.OnControlChangeValueListener() {
			@Override
			public void onChangeValue(Object uiObject, Object value) {
				// The selected item carries the enum as its item object, so it is stored without
				// parsing the literal.
				portParity2 = (pEnum.SerialPortParityEnum)((pCommonClases.ComboBoxData)value).getItemObject();
			}

		});

		return c;
	}
	
	/**
	 * Decodes the byte array with BitmapFactory and returns the bitmap as decoded. A null array
	 * gives null, and BitmapFactory also yields null for bytes it cannot decode. A failure closing
	 * the in-memory stream is only printed.
	 */
	public Bitmap ConvertColorImageToBW(byte[] bitmapArray){
		if (bitmapArray!=null) {

			ByteArrayInputStream is = new ByteArrayInputStream(bitmapArray);

			Bitmap bmp = BitmapFactory.decodeStream(is);

			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return bmp;
		}
		return null;
	}
	
	
	/**
	 * Builds the footer-logo switch. printFooter sets the state shown at first, and
	 * printFooterFlag is the working value. Each click reads the switch's current "S"/"N" value
	 * into printFooterFlag, and loadDevice2 applies it when Aceptar is pressed.
	 */
	public final View createFooterSwitch(String type){
		//Cargar Footer en que posición está
		if (getDeviceByCode(type).getPrintFooter()) {
			printFooter="S";
			printFooterFlag="S";
		} else {
			printFooter="N";
			printFooterFlag="N";
		}		
		
		final fpEditSwitch footerSwitch = new fpEditSwitch(context);
		footerSwitch.setViewWidth(-1);
		footerSwitch.setViewHeight(65);
		
		footerSwitch.setCaption("");
		cComponentsCommon common = cComponentsCommon.INSTANCE;
		footerSwitch.setTextYes(common.getMasterLanguageString("Imprimir logotipo pie"));
		footerSwitch.setTextNo(common.getMasterLanguageString("No imprimir logotipo pie"));
		footerSwitch.setValueYes("S");
		footerSwitch.setValueNo("N");
		// Translation is off because the yes and no texts above are already taken from
		// getMasterLanguageString.
		footerSwitch.IsTranslationEnabled = false;
		
		footerSwitch.CreateVisualComponent();

		footerSwitch.SetValue(printFooter);
		
		footerSwitch.setOnControlClickListener(new fpEditBaseControl.OnControlClickListener() {

			@Override
			public void onClick(Object uiObject, fpEditor editor) {
				if (pBasics.isEquals((String) footerSwitch.GetValue(),"S")) {
					printFooterFlag="S";
					return;
				}
				printFooterFlag="N";
			}
			
		});
		return footerSwitch;		
	}
	
	/**
	 * Saves one slot row into its device object, only for a non-empty code and only after
	 * configChanged is true; saveDevice2 checks configChanged again.
	 */
	public void DeviceChanged(String deviceType){
		if (pBasics.isNotNullAndEmpty(deviceType) && configChanged) {
			saveDevice2(deviceType);
		}
	}
	
	/**
	 * Adjusts a slot row to the connection kind held in its Ed_Tipo_ combo. "99" hides every
	 * control except the type combo. Other kinds show the model combo and a kind-dependent mix of
	 * port, free-text port, speed and parameters controls, always show the test button, and refill
	 * the model and port lists. Finally, once configChanged is true, the row is saved. Example:
	 * kind "3" shows only the free-text port, and the parameters button only for printers and VFD.
	 */
	public void DeviceConnectionChanged(String type) {
		if (pBasics.isNotNullAndEmpty(type)) {
			fpGatewayEditBaseControl fC = (fpGatewayEditComboBox) EditorComponentByNameLookup.findComponentByName("Ed_"+"Tipo"+"_",type,getDataViewById("main"));
			if (fC!=null) {
				String t=(String) fC.GetValue();
				if (pBasics.isNotNullAndEmpty(t)) {
					// "99" is the "no device" entry that loadConnectionKinds puts first in every
					// list. The lookups combine a prefix with the code, such as Ed_Device_ plus
					// SCA.
					if (pBasics.isEquals("99", t)) {
						//No mostrar nada
						((View) ((fpGatewayEditComboBox) EditorComponentByNameLookup.findComponentByName("Ed_"+"Device"+"_",type,getDataViewById("main"))).getComponent()).setVisibility(View.GONE);
						((View) ((fpGatewayEditComboBox) EditorComponentByNameLookup.findComponentByName("Ed_"+"Port"+"_",type,getDataViewById("main"))).getComponent()).setVisibility(View.GONE);
						((View) ((fpGatewayEditText) EditorComponentByNameLookup.findComponentByName("Ed_"+"PortFree"+"_",type,getDataViewById("main"))).getComponent()).setVisibility(View.GONE);
						((View) ((fpGatewayEditButton) EditorComponentByNameLookup.findComponentByName("Ed_"+"SerialParams"+"_",type,getDataViewById("main"))).getComponent()).setVisibility(View.GONE);
						((View) ((fpGatewayEditButton) EditorComponentByNameLookup.findComponentByName("Ed_"+"Test"+"_",type,getDataViewById("main"))).getComponent()).setVisibility(View.GONE);
						((View) ((fpGatewayEditComboBox) EditorComponentByNameLookup.findComponentByName("Ed_"+"Speed"+"_",type,getDataViewById("main"))).getComponent()).setVisibility(View.GONE);

					} else {
						//Mostrar lo necesario
						((View) ((fpGatewayEditComboBox) EditorComponentByNameLookup.findComponentByName("Ed_"+"Device"+"_",type,getDataViewById("main"))).getComponent()).setVisibility(View.VISIBLE);
						// Integer.valueOf throws NumberFormatException on non-numeric text; the
						// combo's codes come from loadConnectionKinds, which writes only numbers.
						int convType = Integer.valueOf(t);
						fpGatewayEditBaseControl comboC = (fpGatewayEditComboBox) EditorComponentByNameLookup.findComponentByName("Ed_"+"Port"+"_",type,getDataViewById("main"));
						fpGatewayEditBaseControl comboCFree = (fpGatewayEditText) EditorComponentByNameLookup.findComponentByName("Ed_"+"PortFree"+"_",type,getDataViewById("main"));
						fpGatewayEditBaseControl sBtn = (fpGatewayEditButton) EditorComponentByNameLookup.findComponentByName("Ed_"+"SerialParams"+"_",type,getDataViewById("main"));
						fpGatewayEditBaseControl sSpeed = (fpGatewayEditComboBox) EditorComponentByNameLookup.findComponentByName("Ed_"+"Speed"+"_",type,getDataViewById("main"));
						// Kinds 0 to 2 show the port combo, speed and parameters. Kind 3 shows
						// only the free-text port, kind 7 the port combo and parameters without
						// speed, and kind 8 only the parameters. Any other kind shows none of
						// these four.
						switch (convType) {
							case 0:
							case 1:
							case 2:
								((View) comboC.getComponent()).setVisibility(View.VISIBLE);
								((View) comboCFree.getComponent()).setVisibility(View.GONE);
								((View) sBtn.getComponent()).setVisibility(View.VISIBLE);
								((View) sSpeed.getComponent()).setVisibility(View.VISIBLE);
								break;
							case 3:
								((View) comboC.getComponent()).setVisibility(View.GONE);
								((View) comboCFree.getComponent()).setVisibility(View.VISIBLE);
								((View) sBtn.getComponent()).setVisibility(View.GONE);
								((View) sSpeed.getComponent()).setVisibility(View.GONE);
								break;
							case 7:
								((View) comboC.getComponent()).setVisibility(View.VISIBLE);
								((View) comboCFree.getComponent()).setVisibility(View.GONE);
								((View) sBtn.getComponent()).setVisibility(View.VISIBLE);
								((View) sSpeed.getComponent()).setVisibility(View.GONE);
								break;
							case 8:
								((View) comboC.getComponent()).setVisibility(View.GONE);
								((View) comboCFree.getComponent()).setVisibility(View.GONE);
								((View) sBtn.getComponent()).setVisibility(View.VISIBLE);
								((View) sSpeed.getComponent()).setVisibility(View.GONE);
								break;
							default:
								((View) comboC.getComponent()).setVisibility(View.GONE);
								((View) comboCFree.getComponent()).setVisibility(View.GONE);
								((View) sBtn.getComponent()).setVisibility(View.GONE);
								((View) sSpeed.getComponent()).setVisibility(View.GONE);
								break;
						}
						// Printers always keep the parameters button, because their status,
						// header, footer and graphic options live in that card. VFD on kind 3
						// keeps it so the network display configurator can be reached.
						if (isPrinterCode(type)) ((View) sBtn.getComponent()).setVisibility(View.VISIBLE);
						if ((pBasics.isEquals("VFD", type)) && (convType==3)) ((View) sBtn.getComponent()).setVisibility(View.VISIBLE);
						((View) ((fpGatewayEditButton) EditorComponentByNameLookup.findComponentByName("Ed_Test_",type,getDataViewById("main"))).getComponent()).setVisibility(View.VISIBLE);

						// Rebuilding both lists on every kind change limits the model and port
						// choices to those that fit the new kind.
						loadModelCombo(type,t);
						populatePortCombo(type,t);
					}						
				}
			}

			// Runs whether or not the type combo was found, so a kind change is written into the
			// device object at once.
			if (configChanged) saveDevice2(type);
		}	

	}
	
	/**
	 * Builds the header-logo switch. printHeader sets the state shown at first, and
	 * printHeaderFlag is the working value that each click updates and loadDevice2 applies.
	 */
	public final View createHeaderSwitch(String type){
		//Cargar Header en que posición está
		if (getDeviceByCode(type).getPrintHeader()) {
			printHeader="S";
			printHeaderFlag="S";
		} else {
			printHeader="N";
			printHeaderFlag="N";
		}
		
		final fpEditSwitch headerSwitch = new fpEditSwitch(context);
		headerSwitch.setViewWidth(-1);
		headerSwitch.setViewHeight(65);		
		headerSwitch.setCaption("");
		cComponentsCommon common = cComponentsCommon.INSTANCE;
		headerSwitch.setTextYes(common.getMasterLanguageString("Imprimir logotipo cabecera"));
		headerSwitch.setTextNo(common.getMasterLanguageString("No imprimir logotipo cabecera"));
		headerSwitch.setValueYes("S");
		headerSwitch.setValueNo("N");		
		headerSwitch.IsTranslationEnabled = false;
		headerSwitch.CreateVisualComponent();
		headerSwitch.SetValue(printHeader);
		
		headerSwitch.setOnControlClickListener(new fpEditBaseControl.OnControlClickListener() {

			@Override
			public void onClick(Object uiObject, fpEditor editor) {
				if (pBasics.isEquals((String) headerSwitch.GetValue(),"S")) {
					printHeaderFlag="S";
					return;
				}
				printHeaderFlag="N";
			}
			
		});
		return headerSwitch;		
	}
	
	/**
	 * Builds the speed combo for the parameters card, seeding portSpeed (shown) and portSpeed2
	 * (working) from the device. Selection uses pEnum.SerialPortSpeedLit at the enum's ordinal.
	 * loadDevice2 writes portSpeed2 back to the device and to the row's speed combo.
	 */
	public final View createSpeedBox(String type){
		portSpeed = getDeviceByCode(type).getPortSpeed();
		portSpeed2 = getDeviceByCode(type).getPortSpeed();
		fpEditComboBox c = new fpEditComboBox(context);
		c.CAPTION_REMARK = true;
		c.setViewWidth(180);
		c.setViewHeight(65);
		
		c.setCaption(cComponentsCommon.INSTANCE.getMasterLanguageString("Velocidad:"));		
		c.setComboBoxData(fpCardDeviceGeneric.PopulateVelocidadStatic());

		c.CreateVisualComponent();
		c.SetValue(pEnum.SerialPortSpeedLit[portSpeed.ordinal()]);
		c.setOnControlChangeValueListener(new fpEditBaseControl.OnControlChangeValueListener() {
			@Override
			public void onChangeValue(Object uiObject, Object value) {
				portSpeed2 = (pEnum.SerialPortSpeedEnum)((pCommonClases.ComboBoxData)value).getItemObject();
			}

		});

		return c;
	}
	
	/**
	 * Deletes the stored record for the code straight through dDevices; the in-memory field and
	 * the row are not changed.
	 */
	public final void removeDevice(String code) {
		dDevices.deleteDevice(code);
	}
	
	/**
	 * Linear scan for searchValue, comparing boxed values with pBasics.isEquals.
	 * loadConnectionKinds uses it so each connection kind enters the type list once.
	 */
	public final boolean containsId(ArrayList<Integer> array, int searchValue) {
		if (array == null) return true; // no restriction list: everything is accepted
		for (int n: array) if (pBasics.isEquals(Integer.valueOf(n), Integer.valueOf(searchValue))) return true;
		return false;
	}

	/**
	 * Lists the paired Bluetooth devices: each item's code is the element id and its text the
	 * element's toString. When kind 7 is chosen, the selected id becomes the device's port.
	 */
	public final ArrayList<pCommonClases.ComboBoxData> getBluetoothDeviceItems() {
		ArrayList<pCommonClases.ComboBoxData> retValues = new ArrayList<>();

		for (BluetoothPort.BluetoothElement btElement : BluetoothPort.getBluetoothPairedDevices()) {
			pCommonClases.ComboBoxData item = new pCommonClases.ComboBoxData();
			item.setItemCodigo(btElement.getId());
			item.setItemText(btElement.toString());
			retValues.add(item);
		}

		return retValues;
	}

    /**
     * Returns the Ed_Tipo_ value of a slot as an int, with "99" handled as 99. The combo must
     * exist and hold numeric text, otherwise this throws.
     */
    public final int getDeviceType(String deviceCode) {
        fpGatewayEditBaseControl cnxComboType = (fpGatewayEditComboBox)EditorComponentByNameLookup.findComponentByName("Ed_"+"Tipo"+"_",deviceCode,getDataViewById("main"));
        if (pBasics.isEquals("99", (String)(cnxComboType.GetValue())))
            return 99;
        return Integer.valueOf((String)(cnxComboType.GetValue()));
    }

	/**
	 * Returns one constant whatever the code.
	 */
	public final int getDefaultImageColor(String deviceCode){
		return -986896;
	}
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

    /**
     * Used for kind 2 by populatePortCombo.
     */
    public final ArrayList<pCommonClases.ComboBoxData> getUsbPorts() {
        return fpCardDeviceGeneric.PopulateUSBPortsStatic();
    }

    // ── Change/valid checks ───────────────────────────────────────────────────
    public final boolean hasDeviceChanged() {
        boolean isChanged = false;

        // Each call reads storage again through dDevices, so the comparison is with what is saved
        // now, not with what was loaded when the page opened.
        fpBaseDevice currentPrinter = dDevices.loadDevicePrinter();
        if (currentPrinter != null || printer != null) {
            String currentDeviceCode = (currentPrinter != null ? currentPrinter.getDeviceModel().getDeviceCode() : "");
            String newDeviceCode = (printer != null ? printer.getDeviceModel().getDeviceCode() : "");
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
     * True only if every non-null slot device passes isPortValid; the first failing device returns
     * false. Empty slots are not checked. saveDevices runs this first and writes nothing when it
     * fails.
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
     * USB, serial, network and Bluetooth devices need a non-empty port. Other connection kinds,
     * and a null device, are accepted, since saveDevice2 stores an empty port for them.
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
     * Reads the first t0_Empresa row, decodes its Imagen blob once, and sends that same bitmap in
     * all four entries of the array to printerDevice.sendImage for this device identifier. Nothing
     * is sent when the table has no rows. After the read the data source is closed and destroyed.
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
        localDB.closeDataConnection();
        localDB.destroy();
    }

    /**
     * True for CO1 to CO6, the slots that also get the drawer switch in the parameters card.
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
     * True for PRT, TIK and the six kitchen slots. Printer slots get the status, header, footer
     * and graphic options, and the casts to fpDevicePrinter are made only behind this check.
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
        fpGatewayEditComboBox comboBox = (fpGatewayEditComboBox) EditorComponentByNameLookup.findComponentByName(
                "Ed_Device_", deviceCode, getDataViewById("main"));
        comboBox.setComboBoxData(modelItems);
    }

    // ── Load all ──────────────────────────────────────────────────────────────
    public final void loadAllDevices() {
        configChanged = false;
        // Restarting deviceCount makes showSection style the sections from the first again.
        deviceCount = 0;

        // Each cast assumes loadDevice returns the concrete class matching its slot code.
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
        if (vendingEnabled) vendingMachine = (fpDeviceVendingMachine) loadAndShowDeviceInfo("VMA");
        if (kitchenDisplayEnabled) kitchenDisplay = (fpDeviceKitchenDisplay) loadAndShowDeviceInfo("MON");
        if (autoDrawerEnabled) autoDrawer = (fpDeviceAutoDrawer) loadAndShowDeviceInfo("EDR");

        recalculateAggregatePanel();

        // Handler() binds to the calling thread's looper; for the 2000 ms after loading, any
        // listener call still sees configChanged false and saves nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                configChanged = true;
            }
        }, 2000L);
    }

    /**
     * Kinds 0 and 1 list serial ports, 2 USB ports and 7 paired Bluetooth devices. Any other kind
     * returns early and leaves the port combo as it was, which is fine because those kinds hide
     * the combo.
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
     * Fills the speed combo and preselects the 9600 bps literal, so a row has a speed before any
     * device is loaded. A null list leaves the combo untouched.
     */
    public final void populateSpeedCombo(String deviceCode) {
        ArrayList<pCommonClases.ComboBoxData> speedItems = fpCardDeviceGeneric.PopulateVelocidadStatic();
        if (speedItems == null) return;
        fpGatewayEditComboBox comboBox = (fpGatewayEditComboBox) EditorComponentByNameLookup.findComponentByName(
                "Ed_Speed_", deviceCode, getDataViewById("main"));
        comboBox.setComboBoxData(speedItems);
        comboBox.SetValue(pEnum.SerialPortSpeedLit[pEnum.SerialPortSpeedEnum.bps_9600.ordinal()]);
    }

    public String deviceOptionQ= "N";

    /**
     * Writes one slot's in-memory device through the matching dDevices save method. saveDevices
     * calls it only when the field is non-null. Both attemptCount and errorCount rise once per
     * call, whatever the code.
     */
    public final void saveDevice(String deviceCode) {
        attemptCount++;
        if (pBasics.isEquals(deviceCode,"PRT")) {
            psCommon common = psCommon.INSTANCE;
            common.isExtendedLog();
            if (common.isExtendedLog()) {
                printer.getGraphicPrint();
            }
            dDevices.saveDevicePrinter(printer);
        }
        if (pBasics.isEquals(deviceCode,"TIK")) dDevices.saveDeviceTicketPrinter(ticketPrinter);
        if (pBasics.isEquals(deviceCode,"DRA")) dDevices.saveDeviceDrawer(drawer);
        if (pBasics.isEquals(deviceCode,"VFD")) dDevices.saveDeviceCustomerDisplay(customerDisplay);
        if (pBasics.isEquals(deviceCode,"SCN")) dDevices.saveDeviceScanner(scanner);
        if (pBasics.isEquals(deviceCode,"SCA")) dDevices.saveDeviceScale(scale);
        if (pBasics.isEquals(deviceCode,"WAN")) dDevices.saveDeviceMagnetic(magneticReader);
        if (pBasics.isEquals(deviceCode,"TEF")) dDevices.saveDevicePaymentGateway(paymentGateway);
        if (pBasics.isEquals(deviceCode,"CO1")) dDevices.saveDeviceKitchen01(kitchenPrinter1);
        if (pBasics.isEquals(deviceCode,"CO2")) dDevices.saveDeviceKitchen02(kitchenPrinter2);
        if (pBasics.isEquals(deviceCode,"CO3")) dDevices.saveDeviceKitchen03(kitchenPrinter3);
        if (pBasics.isEquals(deviceCode,"CO4")) dDevices.saveDeviceKitchen04(kitchenPrinter4);
        if (pBasics.isEquals(deviceCode,"CO5")) dDevices.saveDeviceKitchen05(kitchenPrinter5);
        if (pBasics.isEquals(deviceCode,"CO6")) dDevices.saveDeviceKitchen06(kitchenPrinter6);
        if (pBasics.isEquals(deviceCode,"PRX")) dDevices.saveDeviceProximity(proximityReader);
        if (pBasics.isEquals(deviceCode,"VMA")) dDevices.saveDeviceVendingMachine(vendingMachine);
        if (pBasics.isEquals(deviceCode,"MON")) dDevices.saveDeviceKitchenDisplay(kitchenDisplay);
        if (pBasics.isEquals(deviceCode,"EDR")) dDevices.saveDeviceAutoDrawer(autoDrawer);
        errorCount++;
    }

    /**
     * Persists the whole page. It resets the counters and stops with an alert when any port is
     * missing. For each slot it saves the in-memory device, or deletes the stored record when the
     * field is null. It then clears the dDevices cache, reinitialises the proximity and scale
     * devices, and shows a success or failure message whose callback object reports the result to
     * the caller.
     */
    public final void saveDevices(ISaveInformation callback) {
        errorCount=0;
        attemptCount=0;

        // Nothing is written when validation fails; the caller's callback goes to the alert
        // wrapped in SaveNotCompletedCallback.
        if (!allPortsValid()) {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Debe_rellenar_todos_los_valores_), pEnum.MessageKind.Alert, new SaveNotCompletedCallback(callback));
            return;
        }
        hasDeviceChanged();
        // A null field means the user chose "99" or never configured the slot, so its stored
        // record is removed.
        if (printer!=null) saveDevice("PRT");
        else dDevices.deleteDevice("PRT");
        if (ticketPrinter!=null) saveDevice("TIK");
        else dDevices.deleteDevice("TIK");
        if (drawer!=null) saveDevice("DRA");
        else dDevices.deleteDevice("DRA");
        if (customerDisplay!=null) saveDevice("VFD");
        else dDevices.deleteDevice("VFD");
        if (scanner!=null) saveDevice("SCN");
        else dDevices.deleteDevice("SCN");
        if (scale!=null) saveDevice("SCA");
        else dDevices.deleteDevice("SCA");
        if (magneticReader!=null) saveDevice("WAN");
        else dDevices.deleteDevice("WAN");
        if (paymentGateway!=null) saveDevice("TEF");
        else dDevices.deleteDevice("TEF");
        if (kitchenPrinter1!=null) saveDevice("CO1");
        else dDevices.deleteDevice("CO1");
        if (kitchenPrinter2!=null) saveDevice("CO2");
        else dDevices.deleteDevice("CO2");
        if (kitchenPrinter3!=null) saveDevice("CO3");
        else dDevices.deleteDevice("CO3");
        if (kitchenPrinter4!=null) saveDevice("CO4");
        else dDevices.deleteDevice("CO4");
        if (kitchenPrinter5!=null) saveDevice("CO5");
        else dDevices.deleteDevice("CO5");
        if (kitchenPrinter6!=null) saveDevice("CO6");
        else dDevices.deleteDevice("CO6");
        if (proximityReader!=null) saveDevice("PRX");
        else dDevices.deleteDevice("PRX");
        if (vendingMachine!=null) saveDevice("VMA");
        else dDevices.deleteDevice("VMA");
        if (kitchenDisplay!=null) saveDevice("MON");
        else dDevices.deleteDevice("MON");
        if (autoDrawer!=null) saveDevice("EDR");
        else dDevices.deleteDevice("EDR");



        // The cache is cleared only after every slot has been written or deleted.
        dDevices.clearCachedDevices();
        cCommon.InitializePRXDevice();
        cCommon.InitializeSCADevice();

        // The choice between the failure and the success message rests on the two counters that
        // saveDevice maintains.
        if (errorCount!=attemptCount) {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Dispositivos_no_creados_correctamente), pEnum.MessageKind.Alert, new SaveNotCompletedCallback(callback));
            return;
        }

        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Dispositivos_creados_correctamente), pEnum.MessageKind.Information, new SaveCompletedCallback(callback));

    }

    /**
     * Adds one "add device" button to frame. Each time iconCount reaches a multiple of
     * iconsPerRow, a new horizontal row is created, added to frame and kept in bodyLayout.
     * Example: with iconsPerRow 3, icons 0 to 2 share the first row and icon 3 starts the second.
     * Caption and image come from the slot code, all CO codes sharing one caption, and the tag
     * carries the code for addSectionClickListener.
     */
    public void addIconForPending(String deviceCode,LinearLayout frame) {

        if (iconCount%iconsPerRow==0) {
            bodyLayout = new LinearLayout(context);
            bodyLayout.setLayoutParams(new FlowLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            bodyLayout.setOrientation(LinearLayout.HORIZONTAL);
            bodyLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            frame.addView(bodyLayout);
        }

        fpRoundedImageButton pb = new fpRoundedImageButton(context);
        // Size is 100 by 140 units, converted to pixels by pUnits.getPixelValue.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pUnits.getPixelValue(100),pUnits.getPixelValue(140));
        pb.setLayoutParams(params);

        getDeviceColor(deviceCode);

        pb.setImageBorderColor(Color.rgb(208,208,208));
        pb.setImageBackgroundColor(Color.rgb(240,240,240));
        pb.ADDER = cCommon.getDrawable(R.drawable.plus_green);
        if (pBasics.isEquals("PRT",deviceCode)) {
            pb.CAPTION = cCommon.getLanguageString(R.string.Impresora_de_Tickets);
            pb.IMAGE =  cCommon.getDrawable(R.drawable.device_printer);
        }
        if (pBasics.isEquals("TIK",deviceCode)) {
            pb.CAPTION = cCommon.getLanguageString(R.string.Impresora_de_Tickets1);
            pb.IMAGE =  cCommon.getDrawable(R.drawable.device_fiscal);
        }
        if (pBasics.isEquals("DRA",deviceCode)) {
            pb.CAPTION = cCommon.getLanguageString(R.string.Cajon_Portamonedas);
            pb.IMAGE =  cCommon.getDrawable(R.drawable.device_cashdrawer);
        }
        if (pBasics.isEquals("VFD",deviceCode)) {
            pb.CAPTION = cCommon.getLanguageString(R.string.Visor_del_Cliente);
            pb.IMAGE =  cCommon.getDrawable(R.drawable.device_pole);
        }
        if (pBasics.isEquals("SCN",deviceCode)) {
            pb.CAPTION = cCommon.getLanguageString(R.string.Escaner_de_Codigos_de_Barra);
            pb.IMAGE =  cCommon.getDrawable(R.drawable.device_scanner);
        }
        if (pBasics.isEquals("SCA",deviceCode)) {
            pb.CAPTION = cCommon.getLanguageString(R.string.Balanza);
            pb.IMAGE =  cCommon.getDrawable(R.drawable.device_scale);
        }
        if (pBasics.isEquals("WAN",deviceCode)) {
            pb.CAPTION = cCommon.getLanguageString(R.string.Lector_de_tarjetas_cliente);
            pb.IMAGE =  cCommon.getDrawable(R.drawable.device_swipe);
        }
        if (pBasics.isEquals("TEF",deviceCode)) {
            pb.CAPTION = cCommon.getLanguageString(R.string.Terminal_de_Pago);
            pb.IMAGE =  cCommon.getDrawable(R.drawable.device_tef);
        }
        if (pBasics.isEquals("CO1",deviceCode)) {
            pb.CAPTION = cCommon.getLanguageString(R.string.Impresora_de_Cocina);
            pb.IMAGE =  cCommon.getDrawable(R.drawable.device_printer);
        }
        if (pBasics.isEquals("CO2",deviceCode)) {
            pb.CAPTION = cCommon.getLanguageString(R.string.Impresora_de_Cocina);
            pb.IMAGE =  cCommon.getDrawable(R.drawable.device_printer);
        }
        if (pBasics.isEquals("CO3",deviceCode)) {
            pb.CAPTION = cCommon.getLanguageString(R.string.Impresora_de_Cocina);
            pb.IMAGE =  cCommon.getDrawable(R.drawable.device_printer);
        }
        if (pBasics.isEquals("CO4",deviceCode)) {
            pb.CAPTION = cCommon.getLanguageString(R.string.Impresora_de_Cocina);
            pb.IMAGE =  cCommon.getDrawable(R.drawable.device_printer);
        }
        if (pBasics.isEquals("CO5",deviceCode)) {
            pb.CAPTION = cCommon.getLanguageString(R.string.Impresora_de_Cocina);
            pb.IMAGE =  cCommon.getDrawable(R.drawable.device_printer);
        }
        if (pBasics.isEquals("CO6",deviceCode)) {
            pb.CAPTION = cCommon.getLanguageString(R.string.Impresora_de_Cocina);
            pb.IMAGE =  cCommon.getDrawable(R.drawable.device_printer);
        }
        if (pBasics.isEquals("PRX",deviceCode)) {
            pb.CAPTION = cCommon.getLanguageString(R.string.Lector_de_Proximidad);
            pb.IMAGE =  cCommon.getDrawable(R.drawable.device_nfc);
        }
        if (pBasics.isEquals("VMA",deviceCode)) {
            pb.CAPTION = cCommon.getLanguageString(R.string.Maquina_Vending);
            pb.IMAGE =  cCommon.getDrawable(R.drawable.device_swipe);
        }
        if (pBasics.isEquals("MON",deviceCode)) {
            pb.CAPTION = cCommon.getLanguageString(R.string.FACTORYKDS_DEVICE);
            pb.IMAGE =  cCommon.getDrawable(R.drawable.device_kds);
        }
        if (pBasics.isEquals("EDR",deviceCode)) {
            pb.CAPTION = cCommon.getLanguageString(R.string.ELECTRONIC_DRAWER);
            pb.IMAGE =  cCommon.getDrawable(R.drawable.device_edr);
        }

        // addSectionClickListener reads this tag to know which slot to show.
        pb.setTag(deviceCode);
        pb.CreateVisualComponent();
        pb.setOnClickListener(this.addSectionClickListener);
        iconCount++;
        bodyLayout.addView(pb);
    }

    /**
     * Always returns false; the close then depends on confirmCreateDevices and closeAction. In the
     * Panama region, when the printer model is PRT00031 or PRT00037, an alert is shown first and
     * the save confirmation is asked only from the alert's callback.
     */
    @Override
    public Boolean canClose() {
        if (cCommon.IsRegionPanama()) {
            if (printer != null) {
                if (pBasics.isEquals("PRT00031", printer.getDeviceModel().getDeviceCode()) ||
                    pBasics.isEquals("PRT00037", printer.getDeviceModel().getDeviceCode())
                   ) {
                    pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.ALERTA_PANAMA_IMPRESORA_FISCAL), pEnum.MessageKind.Alert, new pMessage.OnMessageCallback() {
                        @Override
                        public void MessageCallback() {
                            confirmCreateDevices();
                        }
                    });
                    return false;
                }
            }
        }
        confirmCreateDevices();
        return false;
    }

    /**
     * After the base close, the container's views are removed and the reference dropped.
     */
    @Override
    public void close() {
        super.close();

        if (container != null) {
            container.removeAllViews();
            container.removeAllViewsInLayout();
            container = null;
        }

    }

    /**
     * Copies one slot row into its in-memory device, only while configChanged is true. Type "99"
     * sets the slot's field to null, which saveDevices later turns into a delete. Otherwise the
     * device is created if missing and given its kind, the model combo's value as its name, the
     * port from the combo or the free-text field according to the kind, and the speed for kinds 0
     * to 2. Printers without graphic mode get graphic printing off and width 0.
     */
    public final void saveDevice2(String pDeviceCode) {

        fpBaseDevice oDevice;
        fpGatewayEditComboBox oEdDeviceType;
        fpGatewayEditComboBox oEdPort;
        fpGatewayEditComboBox oEdSpeed;

        psCommon.INSTANCE.isExtendedLog();

        if (configChanged) {
            oDevice = this.getDeviceByCode(pDeviceCode);
            // oDeviceName stays null for a newly created device, so the port-status reset below
            // happens only when an existing device switches model.
            String oDeviceName = null;

            oEdDeviceType = (fpGatewayEditComboBox) EditorComponentByNameLookup.findComponentByName("Ed_Tipo_", pDeviceCode, getDataViewById("main"));

            // Type "99" removes the device
            if (pBasics.isEquals("99", (String) oEdDeviceType.GetValue())) {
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
                // createDevice also stores the new object in the slot field, so later
                // getDeviceByCode calls return it.
                if (oDevice == null) {
                    oDevice = createDevice(pDeviceCode);
                } else {
                    oDeviceName = oDevice.getDeviceName();
                }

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
                // The model combo's value becomes the device name, and the comparison below uses
                // it to detect a model change.
                oDevice.setDeviceName((String) oEdDevice.GetValue());

                // Si es una impresora y ha cambiado el modelo, desmarcar el flag de puerto revisado
                if ((oDeviceName != null) &&
                    (!pBasics.isEquals(oDeviceName,oDevice.getDeviceName()))) {
                    // Example: a printer saved with model A whose combo now shows model B gets
                    // setPortStatus(false); non-printer slots keep their status.
                    if (isPrinterCode(pDeviceCode)) {
                        oDevice.setPortStatus(false);
                    }
                }

                int deviceType = Integer.valueOf((String) oEdDeviceType.GetValue());
                oEdPort = (fpGatewayEditComboBox) EditorComponentByNameLookup.findComponentByName("Ed_Port_", pDeviceCode, getDataViewById("main"));
                // pPort defaults to the empty string, so kinds without a port (8, for example)
                // store an empty port, which isPortValid accepts for connection kinds outside its
                // port-needing list.
                String pPort = "";
                fpGatewayEditText oEdPortFree = (fpGatewayEditText) EditorComponentByNameLookup.findComponentByName("Ed_PortFree_", pDeviceCode, getDataViewById("main"));
                fpGatewayEditButton oEdSerialParams = (fpGatewayEditButton) EditorComponentByNameLookup.findComponentByName("Ed_SerialParams_", pDeviceCode, getDataViewById("main"));

                oEdSpeed = (fpGatewayEditComboBox) EditorComponentByNameLookup.findComponentByName("Ed_Speed_", pDeviceCode, getDataViewById("main"));

                // Types 0-2 and 7 take the port from the combo, type 3 from the free text field
                switch (deviceType) {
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

                // Only kinds 0 to 2 take the speed from the row; other kinds keep whatever speed
                // the device already had.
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
                    // Clearing graphic settings for models without graphic mode keeps a width from
                    // a previous model from being carried over.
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
     * Applies the parameters card's working values to the slot's device when Aceptar is pressed,
     * and does nothing for an empty slot. Kinds 0 to 2 get speed, parity, bits, stop bits and
     * protocol, and the row's speed combo is updated to match. Kind 7 gets the Bluetooth version
     * flag. Printers also get status, header, footer, the drawer flag for kitchen slots, and the
     * graphic settings.
     */
    public final void loadDevice2(String pDeviceCode) {
        fpBaseDevice oDevice;

        oDevice = this.getDeviceByCode(pDeviceCode);
        if (oDevice != null) {
            // The kind comes from the row's type combo, the same source the card used to decide
            // which fields to show.
            int deviceType = getDeviceType(pDeviceCode);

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
                    // Keeps the row's speed combo equal to the card's choice, so a later
                    // saveDevice2, which reads the speed from the row, does not overwrite it.
                    oEdSpeed.SetValue(pEnum.SerialPortSpeedLit[portSpeed2.ordinal()]);
                    break;
                case 7:
                    if (pBasics.isEquals("S", bluetooth21Flag)) oDevice.setIsBluetooth21AndUp(true); else oDevice.setIsBluetooth21AndUp(false);
                    break;
            }

            if (isPrinterCode(pDeviceCode)) {
                // Status
                if (pBasics.isEquals("S", portDetail)) oDevice.setPortStatus(true); else oDevice.setPortStatus(false);

                // Header
                if (pBasics.isEquals("S", printHeaderFlag)) oDevice.setPrintHeader(true); else oDevice.setPrintHeader(false);

                // Footer
                if (pBasics.isEquals("S", printFooterFlag)) oDevice.setPrintFooter(true); else oDevice.setPrintFooter(false);

                // Drawer
                if (isKitchenPrinterCode(pDeviceCode)) { if (pBasics.isEquals("S", drawerPortName)) oDevice.setPortDrawer(true); else oDevice.setPortDrawer(false); }

                // Mandatory graphic mode forces printing on, and a width of 0 then means the
                // printer's default width. Optional mode takes the switch and the typed width as
                // given, and printers without graphic mode get off and 0. Example: in mandatory
                // mode, width field 0 gives GetDefaultGraphicWidth(), while 400 gives 400.
                if (((fpDevicePrinter) oDevice).IsGraphicModeAvailable()) {
                    if (((fpDevicePrinter) oDevice).IsGraphicModeMandatory()) {
                        oDevice.setGraphicPrint(true);
                        if (graphicWidth == 0) {
                            oDevice.setGraphicWidth(((fpDevicePrinter) oDevice).GetDefaultGraphicWidth());
                        } else {
                            oDevice.setGraphicWidth(graphicWidth);
                        }
                    } else {
                        if (pBasics.isEquals("S", graphicPrintFlag)) oDevice.setGraphicPrint(true); else oDevice.setGraphicPrint(false);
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
     * Runs setActiveDevices first so the enable flags are final, then adds one row per enabled
     * slot at positions 70 to 87 and the pending panel at 88. Large screens use addDeviceLayout
     * and add an image beside the pending panel; other screens use addDeviceEditors2 and a panel
     * only, which is why recalculateAggregatePanel touches Ed_Image_AAA only when isPlus8Inch.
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

    /**
     * Assigns RowOddRound and RowEvenRound alternately in creation order; rowIndex 0 gets
     * RowOddRound. A null editor is skipped without advancing the counter, so the next row keeps
     * the style that was due.
     */
    public final void alternateRowStyle(fpEditor componentType) {
        // Alterna el estilo de las filas
        if (componentType != null) {
            if (rowIndex % 2 == 0) {
                componentType.setLabelClass("RowOddRound"); // Estilo para filas impares
            } else {
                componentType.setLabelClass("RowEvenRound");  // Estilo para filas pares
            }


            rowIndex++; // Incrementar el índice para la siguiente fila
        }
    }

    /**
     * Builds the Bluetooth version switch for kind 7 rows. autoPrintFlag sets the state shown at
     * first and bluetooth21Flag is the working value; each click reads the switch into it, and
     * loadDevice2 applies it.
     */
    public final View createBluetoothSwitch(String deviceCode) {
        boolean portStatus = getDeviceByCode(deviceCode).getIsBluetooth21AndUp();
        if (portStatus) {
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

        switchView.SetValue(autoPrintFlag);

        switchView.setOnControlClickListener(new fpEditBaseControl.OnControlClickListener() {
            @Override
            public void onClick(Object sender, fpEditor editor) {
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
     * Builds the port-status switch for printer slots. displayFlag sets the state shown at first
     * and portDetail is the working value that each click updates and loadDevice2 applies as
     * setPortStatus.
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
            public void onClick(Object sender, fpEditor editor) {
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
     * Builds the graphic-print switch. The state shown at first comes from the device's graphic
     * flag, forced to "S" when the printer's graphic mode is mandatory. drawerFlag holds the shown
     * state and graphicPrintFlag the working value. isMandatory also disables the switch, so the
     * forced state cannot be turned off.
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
        if (isMandatory) {
            switchView.setComponentEnabled(false);
        }

        // Desactivar la traducción (si es necesario)
        switchView.IsTranslationEnabled = false;

        switchView.CreateVisualComponent();

        switchView.SetValue(drawerFlag);

        switchView.setOnControlClickListener(new fpEditBaseControl.OnControlClickListener() {
            @Override
            public void onClick(Object sender, fpEditor editor) {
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
     * Hides a slot's image and panel, marks the slot not visible so it becomes pending, and
     * invalidates the first body so the change is drawn. The slot's device field and deviceCount
     * are left as they were.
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

	/**
	 * Sets graphicWidth from the device. For mandatory-graphic printers with width 0, both
	 * graphicWidth and defaultGraphicWidth become the printer default. The field displays
	 * defaultGraphicWidth, which the card set from the device before this runs. Typed text is
	 * parsed into graphicWidth, and null or non-numeric input gives 0.
	 */
	public final View createGraphicWidthEditor(String deviceCode) {

		graphicWidth = getDeviceByCode(deviceCode).getGraphicWidth();

		if (getDeviceByCode(deviceCode) instanceof fpDevicePrinter) {
			if (((fpDevicePrinter) getDeviceByCode(deviceCode)).IsGraphicModeMandatory()) {
				if (graphicWidth == 0) {
					defaultGraphicWidth =  ((fpDevicePrinter) getDeviceByCode(deviceCode)).GetDefaultGraphicWidth();
					graphicWidth = ((fpDevicePrinter) getDeviceByCode(deviceCode)).GetDefaultGraphicWidth();
				}
			}
		}

		fpEditText t = new fpEditText(context);
		t.setViewWidth(-1);
		t.setViewHeight(65);
		t.setCaption(cComponentsCommon.INSTANCE.getMasterLanguageString("WIDTH_IN_POINTS"));
		t.CreateVisualComponent();
		try {
			t.SetValue(String.valueOf(defaultGraphicWidth));
		}
		catch (Exception ignored) {
			t.SetValue("0");
		}
		t.setOnControlChangeValueListener(new fpEditBaseControl.OnControlChangeValueListener() {
			@Override
			public void onChangeValue(Object sender, Object value) {
				if (value == null) graphicWidth = 0;
				else {
					try {
						graphicWidth = Integer.parseInt((String) value);
					}
					catch (Exception e) {
						graphicWidth = 0;
					}
				}
			}
		});

		return t;
	}

	/**
	 * Builds the drawer switch shown for kitchen slots. initialDrawerValue sets the state shown at
	 * first and drawerPortName is the working value that each click updates and loadDevice2
	 * applies as setPortDrawer.
	 */
	public final View createDrawerEditor(String deviceCode) {
		if (getDeviceByCode(deviceCode).getPortDrawer()) {
			initialDrawerValue = "S";
			drawerPortName = "S";
		}
		else {
			initialDrawerValue = "N";
			drawerPortName = "N";
		}

		final fpEditSwitch s = new fpEditSwitch(context);
		s.setViewWidth(-1);
		s.setViewHeight(65);
		s.setCaption("");
		s.setTextYes(cComponentsCommon.INSTANCE.getMasterLanguageString("Send_drawer"));
		s.setTextNo(cComponentsCommon.INSTANCE.getMasterLanguageString("No_send_drawer"));
		s.setValueYes("S");
		s.setValueNo("N");
		s.IsTranslationEnabled = false;
		s.CreateVisualComponent();
		s.SetValue(initialDrawerValue);
		s.setOnControlClickListener(new fpEditBaseControl.OnControlClickListener() {
			@Override
			public void onClick(Object sender, fpEditor editor) {
				if (pBasics.isEquals((String) s.GetValue(), "S")) drawerPortName = "S";
				else drawerPortName = "N";
			}
		});

		return s;
	}

	/**
	 * Builds the stop-bits combo. portStopBits picks the literal shown at first from
	 * pEnum.SerialPortStopBitsLit by ordinal, and selectedStopBits is the working value that
	 * loadDevice2 applies.
	 */
	public final View createStopBitsEditor(String deviceCode) {
		portStopBits = getDeviceByCode(deviceCode).getPortStopBits();
		selectedStopBits = getDeviceByCode(deviceCode).getPortStopBits();

		fpEditComboBox c = new fpEditComboBox(context);
		c.CAPTION_REMARK = true;
		c.setViewWidth(180);
		c.setViewHeight(65);
		c.setCaption(cComponentsCommon.INSTANCE.getMasterLanguageString("Bits de parada:"));
		c.setComboBoxData(fpCardDeviceGeneric.PopulateBitsParadaStatic());
		c.CreateVisualComponent();
		c.SetValue(pEnum.SerialPortStopBitsLit[portStopBits.ordinal()]);
		c.setOnControlChangeValueListener(new fpEditBaseControl.OnControlChangeValueListener() {
			@Override
			public void onChangeValue(Object sender, Object value) {
				selectedStopBits = (pEnum.SerialPortStopBitsEnum) ((pCommonClases.ComboBoxData) value).getItemObject();
			}
		});

		return c;
	}

	/**
	 * Builds the protocol combo. portProtocol picks the literal shown at first from
	 * pEnum.SerialPortProtocolLit by ordinal, and portProtocol2 is the working value that
	 * loadDevice2 applies.
	 */
	public final View createProtocolEditor(String deviceCode) {
		portProtocol = getDeviceByCode(deviceCode).getPortProtocol();
		portProtocol2 = getDeviceByCode(deviceCode).getPortProtocol();

		fpEditComboBox c = new fpEditComboBox(context);
		c.CAPTION_REMARK = true;
		c.setViewWidth(180);
		c.setViewHeight(65);
		c.setCaption(cComponentsCommon.INSTANCE.getMasterLanguageString("Control_de_flujo_"));
		c.MustTranslate = true;
		c.setComboBoxData(fpCardDeviceGeneric.PopulateProtocolStatic());
		c.CreateVisualComponent();
		c.SetValue(pEnum.SerialPortProtocolLit[portProtocol.ordinal()]);
		c.setOnControlChangeValueListener(new fpEditBaseControl.OnControlChangeValueListener() {
			@Override
			public void onChangeValue(Object sender, Object value) {
				portProtocol2 = (pEnum.SerialPortProtocolEnum) ((pCommonClases.ComboBoxData) value).getItemObject();
			}
		});

		return c;
	}

	/**
	 * Reads one slot's stored device through the matching dDevices loader; unknown codes give
	 * null.
	 */
	public fpBaseDevice loadDevice(String deviceCode) {
		if (pBasics.isEquals(deviceCode,"VFD")) {
			return dDevices.loadDeviceCustomerDisplay();
		}
		else if (pBasics.isEquals(deviceCode,"SCN")) {
			return dDevices.loadDeviceScanner();
		}
		else if (pBasics.isEquals(deviceCode,"SCA")) {
			return dDevices.loadDeviceScale();
		}
		else if (pBasics.isEquals(deviceCode,"PRT")) {
			return dDevices.loadDevicePrinter();
		}
		else if (pBasics.isEquals(deviceCode,"TIK")) {
			return dDevices.loadDeviceTicketPrinter();
		}
		else if (pBasics.isEquals(deviceCode,"CO1")) {
			return dDevices.loadDeviceKitchen01();
		}
		else if (pBasics.isEquals(deviceCode,"CO2")) {
			return dDevices.loadDeviceKitchen02();
		}
		else if (pBasics.isEquals(deviceCode,"CO3")) {
			return dDevices.loadDeviceKitchen03();
		}
		else if (pBasics.isEquals(deviceCode,"CO4")) {
			return dDevices.loadDeviceKitchen04();
		}
		else if (pBasics.isEquals(deviceCode,"CO5")) {
			return dDevices.loadDeviceKitchen05();
		}
		else if (pBasics.isEquals(deviceCode,"CO6")) {
			return dDevices.loadDeviceKitchen06();
		}
		else if (pBasics.isEquals(deviceCode,"DRA")) {
			return dDevices.loadDeviceDrawer();
		}
		else if (pBasics.isEquals(deviceCode,"WAN")) {
			return dDevices.loadDeviceMagnetic();
		}
		else if (pBasics.isEquals(deviceCode,"TEF")) {
			return dDevices.loadDevicePaymentGateway();
		}
		else if (pBasics.isEquals(deviceCode,"PRX")) {
			return dDevices.loadDeviceProximity();
		}
		else if (pBasics.isEquals(deviceCode,"VMA")) {
			return dDevices.loadDeviceVendingMachine();
		}
		else if (pBasics.isEquals(deviceCode,"MON")) {
			return dDevices.loadDeviceKitchenDisplay();
		}
		else if (pBasics.isEquals(deviceCode,"EDR")) {
			return dDevices.loadDeviceAutoDrawer();
		}
		return null;
	}

	/**
	 * Asks dDevices whether a slot has a configured device; unknown codes give false.
	 * loadAndShowDeviceInfo uses it to choose which sections start visible.
	 */
	public boolean isDeviceConfigured(String deviceCode) {
		if (pBasics.isEquals(deviceCode,"VFD")) {
			return dDevices.isDeviceCustomerDisplayConfigured();
		}
		else if (pBasics.isEquals(deviceCode,"SCN")) {
			return dDevices.isDeviceScannerConfigured();
		}
		else if (pBasics.isEquals(deviceCode,"SCA")) {
			return dDevices.isDeviceScaleConfigured();
		}
		else if (pBasics.isEquals(deviceCode,"PRT")) {
			return dDevices.isDevicePrinterConfigured();
		}
		else if (pBasics.isEquals(deviceCode,"TIK")) {
			return dDevices.isDeviceTicketPrinterConfigured();
		}
		else if (pBasics.isEquals(deviceCode,"CO1")) {
			return dDevices.isDeviceKitchen01Configured();
		}
		else if (pBasics.isEquals(deviceCode,"CO2")) {
			return dDevices.isDeviceKitchen02Configured();
		}
		else if (pBasics.isEquals(deviceCode,"CO3")) {
			return dDevices.isDeviceKitchen03Configured();
		}
		else if (pBasics.isEquals(deviceCode,"CO4")) {
			return dDevices.isDeviceKitchen04Configured();
		}
		else if (pBasics.isEquals(deviceCode,"CO5")) {
			return dDevices.isDeviceKitchen05Configured();
		}
		else if (pBasics.isEquals(deviceCode,"CO6")) {
			return dDevices.isDeviceKitchen06Configured();
		}
		else if (pBasics.isEquals(deviceCode,"DRA")) {
			return dDevices.isDeviceDrawerConfigured();
		}
		else if (pBasics.isEquals(deviceCode,"WAN")) {
			return dDevices.isDeviceMagneticConfigured();
		}
		else if (pBasics.isEquals(deviceCode,"TEF")) {
			return dDevices.isDevicePaymentGatewayConfigured();
		}
		else if (pBasics.isEquals(deviceCode,"PRX")) {
			return dDevices.isDeviceProximityConfigured();
		}
		else if (pBasics.isEquals(deviceCode,"VMA")) {
			return dDevices.isDeviceVendingMachineConfigured();
		}
		else if (pBasics.isEquals(deviceCode,"MON")) {
			return dDevices.isDeviceKitchenDisplayConfigured();
		}
		else if (pBasics.isEquals(deviceCode,"EDR")) {
			return dDevices.isDeviceAutoDrawerConfigured();
		}
		return false;
	}

	/**
	 * Loads a slot's stored device and mirrors it into the row. With nothing stored, the type
	 * combo is set to "99" with its listener detached during SetValue. Otherwise every listener is
	 * detached, then kind, model, port and speed are set and the listeners are reattached, so
	 * these programmatic values never go through DeviceChanged. The section is then shown if
	 * configured, or always for PRT, DRA and VFD, and hidden otherwise.
	 */
	public fpBaseDevice loadAndShowDeviceInfo(String deviceCode) {
		fpBaseDevice result;

		result = loadDevice(deviceCode);

		if (result==null) {
			fpGatewayEditComboBox type = (fpGatewayEditComboBox)EditorComponentByNameLookup.findComponentByName("Ed_Tipo_",deviceCode,getDataViewById("main"));
			type.setOnControlChangeValueListener(null);
			type.SetValue("99");
			type.setOnControlChangeValueListener(connectionChangeListener);
		}
		else {
			fpGatewayEditComboBox type = (fpGatewayEditComboBox)EditorComponentByNameLookup.findComponentByName("Ed_Tipo_",deviceCode,getDataViewById("main"));
			type.setOnControlChangeValueListener(null);
			// The stored connection kind's ordinal is the code used in the type list, such as "2"
			// for a device whose kind has ordinal 2.
			type.SetValue(String.valueOf(result.getConnectionKind().ordinal()));
			DeviceConnectionChanged(deviceCode);

			fpGatewayEditComboBox deviceName = (fpGatewayEditComboBox)EditorComponentByNameLookup.findComponentByName("Ed_Device_",deviceCode,getDataViewById("main"));
			deviceName.setOnControlChangeValueListener(null);
			fpGatewayEditComboBox port = (fpGatewayEditComboBox)EditorComponentByNameLookup.findComponentByName("Ed_Port_",deviceCode,getDataViewById("main"));
			port.setOnControlChangeValueListener(null);
			fpGatewayEditText portfree = (fpGatewayEditText)EditorComponentByNameLookup.findComponentByName("Ed_PortFree_",deviceCode,getDataViewById("main"));
			portfree.setOnControlChangeValueListener(null);
			fpGatewayEditComboBox speed = (fpGatewayEditComboBox)EditorComponentByNameLookup.findComponentByName("Ed_Speed_",deviceCode,getDataViewById("main"));
			speed.setOnControlChangeValueListener(null);
			fpGatewayEditButton config = (fpGatewayEditButton)EditorComponentByNameLookup.findComponentByName("Ed_SerialParams_",deviceCode,getDataViewById("main"));
			config.setOnControlClickListener(null);
			fpGatewayEditButton test = (fpGatewayEditButton)EditorComponentByNameLookup.findComponentByName("Ed_Test_",deviceCode,getDataViewById("main"));
			test.setOnControlClickListener(null);
			// Refreshes visibility and refills the model and port lists for the new kind before
			// the stored model and port are selected, so those values are present in the lists.
			this.DeviceConnectionChanged(deviceCode);
			deviceName.SetValue(result.getDeviceModel().getDeviceCode());

			// Connection kinds 0-2 and 7 use the port combo, kind 3 the free-text port
			switch (result.getConnectionKind().ordinal()) {
				case 0:
				case 1:
				case 2:
					port.SetValue(result.getPort());
					break;
				case 3:
					portfree.SetValue(result.getPort());
					break;
				case 7:
					port.SetValue(result.getPort());
					break;

			}

			// Only connection kinds 0-2 have a port speed
			switch (result.getConnectionKind().ordinal()) {
				case 0:
				case 1:
				case 2:
					speed.SetValue(pEnum.SerialPortSpeedLit[result.getPortSpeed().ordinal()]);
					break;
			}

			// The listeners are reattached only after every SetValue above; attached earlier, each
			// value would be routed through DeviceChanged.
			type.setOnControlChangeValueListener(connectionChangeListener);
			deviceName.setOnControlChangeValueListener(deviceChangeListener);
			port.setOnControlChangeValueListener(deviceChangeListenerAlt);
			portfree.setOnControlChangeValueListener(deviceTextChangeListener);
			speed.setOnControlChangeValueListener(deviceChangeListenerBase);
			config.setOnControlClickListener(deviceConfigClickListener);
			test.setOnControlClickListener(testDeviceClickListener);

		}
		// PRT, DRA and VFD sections are shown even when nothing is configured, so they never start
		// as pending icons; other unconfigured slots are hidden.
		if (isDeviceConfigured(deviceCode))
			showSection(deviceCode);
		else if (pBasics.isEquals("PRT",deviceCode))
			showSection(deviceCode);
		else if (pBasics.isEquals("DRA",deviceCode))
			showSection(deviceCode);
		else if (pBasics.isEquals("VFD",deviceCode))
			showSection(deviceCode);
		else
			hideSection(deviceCode);

		return result;
	}

	/**
	 * Prepares a slot row before any device is loaded. It sets the image and title, hides every
	 * control except the type combo, attaches the change and click listeners, and fills the speed
	 * list. DeviceConnectionChanged later reveals controls as the kind requires.
	 */
	public final void setupHiddenDeviceRow(String deviceCode, int imageResId, int titleResId) {
		fpGatewayEditImage image = (fpGatewayEditImage)EditorComponentByNameLookup.findComponentByName("Ed_Image_",deviceCode,getDataViewById("main"));
		image.SetValue(cCommon.getDrawable(imageResId));
		image.setEnabled(false);

		fpGatewayEditLabel title = (fpGatewayEditLabel)EditorComponentByNameLookup.findComponentByName("Ed_Numero_",deviceCode,getDataViewById("main"));
		title.SetValue(cCommon.getLanguageString(titleResId));

		fpGatewayEditComboBox type = (fpGatewayEditComboBox)EditorComponentByNameLookup.findComponentByName("Ed_Tipo_",deviceCode,getDataViewById("main"));
		type.setOnControlChangeValueListener(connectionChangeListener);

		fpGatewayEditBaseControl deviceName = (fpGatewayEditComboBox)EditorComponentByNameLookup.findComponentByName("Ed_Device_", deviceCode, getDataViewById("main"));
		((View) deviceName.getComponent()).setVisibility(View.GONE);
		deviceName.setOnControlChangeValueListener(deviceChangeListener);

		fpGatewayEditBaseControl port = (fpGatewayEditComboBox) EditorComponentByNameLookup.findComponentByName("Ed_Port_", deviceCode, getDataViewById("main"));
		((View) port.getComponent()).setVisibility(View.GONE);
		port.setOnControlChangeValueListener(deviceChangeListenerAlt);

		fpGatewayEditBaseControl portfree = (fpGatewayEditText) EditorComponentByNameLookup.findComponentByName("Ed_PortFree_", deviceCode, getDataViewById("main"));
		((View) portfree.getComponent()).setVisibility(View.GONE);
		portfree.setOnControlChangeValueListener(deviceTextChangeListener);

		fpGatewayEditBaseControl speed = (fpGatewayEditComboBox) EditorComponentByNameLookup.findComponentByName("Ed_Speed_", deviceCode, getDataViewById("main"));
		((View) speed.getComponent()).setVisibility(View.GONE);
		speed.setOnControlChangeValueListener(deviceChangeListenerBase);

		fpGatewayEditBaseControl config = (fpGatewayEditButton) EditorComponentByNameLookup.findComponentByName("Ed_SerialParams_", deviceCode, getDataViewById("main"));
		((View) config.getComponent()).setVisibility(View.GONE);
		config.setOnControlClickListener(deviceConfigClickListener);

		fpGatewayEditBaseControl test = (fpGatewayEditButton) EditorComponentByNameLookup.findComponentByName("Ed_Test_", deviceCode, getDataViewById("main"));
		((View) test.getComponent()).setVisibility(View.GONE);
		test.setOnControlClickListener(testDeviceClickListener);

		// Filling the speed list here lets a row have a speed as soon as the user picks a serial
		// kind, even with no stored device.
		populateSpeedCombo(deviceCode);
	}

	/**
	 * Asks whether to create the entered devices. OK runs saveDevices and calls closeAction only
	 * when it reports success, so a failed save keeps the page open. Any other answer calls
	 * closeAction without saving, leaving storage as it was.
	 */
	public final void confirmCreateDevices() {
		pQuestion q;

		q = new pQuestion(cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.Desea_crear_los_dispositivos_introducidos_),context);
		q.setOnDialogResult(new pQuestion.OnDialogResult() {
			@Override
			public void onResult(Object sender, pQuestion.DialogResult result) {
				if (result== pQuestion.DialogResult.OK) {
					saveDevices(task -> {
						if (task) {
							if (closeAction!=null) closeAction.onClose();
						}
					});
				}
				else {
					if (closeAction != null) closeAction.onClose();
				}
			}
		});
		q.RunNoModal();
	}

	/**
	 * True if any enabled slot is currently hidden and so could be added from the pending panel;
	 * PRT uses deviceSection1Saved for this. Example: with drawerEnabled true and drawerVisible
	 * false, it returns true at the drawer check. Disabled slots never count.
	 */
	public boolean isPendingDevices() {
		if (printerEnabled)
			if (deviceSection1Saved==false)
				return true;
		if (deviceSection2Enabled) {
			if (ticketVisible==false)
				return true;
		}
		if (drawerEnabled)
			if (drawerVisible==false)
				return true;
		if (displayEnabled)
			if (displayVisible==false)
				return true;
		if (magneticEnabled)
			if (magneticVisible==false)
				return true;

		if (proximityEnabled)
			if (proximityVisible==false)
				return true;

		if (paymentEnabled)
			if (paymentVisible==false)
				return true;

		if (vendingEnabled)
			if (vendingVisible==false)
				return true;

		if (scannerEnabled)
			if (scannerVisible==false)
				return true;
		if (scaleEnabled)
			if (scaleVisible==false)
				return true;

		if (kitchenPrinter1Enabled)
			if (co1Visible==false)
				return true;
		if (kitchenPrinter2Enabled)
			if (co2Visible==false)
				return true;
		if (kitchenPrinter3Enabled)
			if (co3Visible==false)
				return true;
		if (kitchenPrinter4Enabled)
			if (co4Visible==false)
				return true;
		if (kitchenPrinter5Enabled)
			if (co5Visible==false)
				return true;
		if (kitchenPrinter6Enabled)
			if (co6Visible==false)
				return true;

		if (kitchenDisplayEnabled)
			if (kitchenDisplayVisible==false)
				return true;

		if (autoDrawerEnabled)
			if (autoDrawerVisible==false)
				return true;

		return false;
	}

	/**
	 * Creates the page inside the given layout, finds its body as viewRoot, and sets the caption
	 * from the same string id.
	 */
	public void instantiatePage(LinearLayout activity, int cId) {
		container = createPage(activity,cId);
		viewRoot = (RelativeLayout) container.findViewById(R.id.assistpagebody);

		setCardCaption(cCommon.getLanguageString(cId));
	}

    /**
     * Stores the callback run after the close confirmation.
     */
    public void setOnCloseActions(OnCloseActions action) {
        this.closeAction = action;
    }

    /**
     * Stores the callback run by the "Avanzado" action.
     */
    public void setOnSwitchAction(OnSwitchAction action) {
        this.switchAction = action;
    }

    /**
     * Builds a slot's Ed_Tipo_ list: "99" first, then each distinct connection kind ordinal of the
     * slot's models in catalogue order, each with text from the CONEXION_* key for that code. The
     * list ends selected on "99". Example: models of kinds 2, 0, 2 give 99, 2, 0. A code with no
     * case here is still listed, without text.
     */
    public final void loadConnectionKinds(String editorDeviceCode) {
        fpDeviceModels deviceModels = getDeviceModels(editorDeviceCode);
        ArrayList<Integer> uniqueIds = new ArrayList<>();

        // "99" is added first so it heads the list and is the value every row starts with.
        uniqueIds.add(99);

        if (deviceModels != null) {
            for (fpDeviceModel model: deviceModels.getModels()) {
                if (!containsId(uniqueIds, model.getDeviceModelConnectionKind().ordinal())) {
                    uniqueIds.add(model.getDeviceModelConnectionKind().ordinal());
                }
            }
        }

        ArrayList<pCommonClases.ComboBoxData> ids = new ArrayList<>();
        for (int id : uniqueIds) {
            pCommonClases.ComboBoxData aid = new pCommonClases.ComboBoxData();
            aid.setItemCodigo(String.valueOf(id));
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

        // Setting "99" leaves the row in its no-device state until loadAllDevices applies a stored
        // kind.
        ec = (fpGatewayEditComboBox) EditorComponentByNameLookup.findComponentByName("Ed_Tipo_",editorDeviceCode,this.getDataViewById("main"));
        ec.setComboBoxData(ids);
        ec.SetValue("99");
    }

    /**
     * Makes sure the model catalogues exist, loads the models, then narrows the enable flags.
     * Kinds with no models are disabled. Licence kind ONE drops the kitchen display. Kitchen
     * printers need production to be available and CAJA/TIPOINSTALACION equal to "1". TIK follows
     * CAJA/ALLOWTWOPRINTERS, and core licences without the database or advanced upgrade lose
     * further slots.
     */
    public void setActiveDevices() {
        // The cash-drawer catalogue is the marker: if it or its model list is missing, all twelve
        // catalogues are created anew, set on cMainObject and then read back into fpCore.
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

        // Runs on every call, whether or not the catalogues were just created.
        fpDevicesData.loadDevices(!fpConfigData.CORE_GetPaymentGateway());

        // The printer catalogue governs PRT, TIK and all six kitchen slots together.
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

        switch (cLicenseManager.getLicenseKind()) {
            case ONE:
                kitchenDisplayEnabled = false;
                break;
            default:
                break;
        }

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

        // TIK's flag is decided here from the setting alone, whatever the printer catalogue check
        // above set.
        if (pBasics.isEquals(fpConfigData.getConfig("CAJA", "ALLOWTWOPRINTERS"), "S"))
            deviceSection2Enabled = true;
        else
            deviceSection2Enabled = false;

        // Core licences without the database upgrade lose proximity, magnetic, kitchen display and
        // kitchen printers; the check below for the advanced upgrade removes kitchen display and
        // printers again.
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
     * Visibility per slot, true while its row is shown. setVisibleProperty updates them from
     * showSection and hideSection, and false marks the slot as pending.
     */
    public boolean ticketVisible = true;
    public boolean drawerVisible = true;
    public boolean displayVisible = true;
    public boolean scannerVisible = true;
    public boolean scaleVisible = true;
    public boolean magneticVisible = true;
    public boolean paymentVisible = true;
    public boolean proximityVisible = true;
    public boolean vendingVisible = true;
    public boolean kitchenDisplayVisible = true;
    public boolean autoDrawerVisible = true;

    /**
     * Sets the visibility flag of one slot: PRT writes deviceSection1Saved and every other code
     * its *Visible field. Unknown codes change nothing.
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
     * Hides Ed_Panel_AAA, and on large screens Ed_Image_AAA too, when nothing is pending.
     * Otherwise it clears the panel body, adds a vertical container and adds one icon per pending
     * slot, 12 per row on large screens and 3 otherwise. Kitchen printers are offered one at a
     * time in CO1 to CO6 order. The Ed_*_AAA editors must exist, which createFields ensures.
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
            aggregate.GetBodyComponent().removeAllViews();
            LinearLayout recipientRow = new LinearLayout(this.context);
            FlowLayout.LayoutParams parprintProgressLParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.MATCH_PARENT, FlowLayout.LayoutParams.WRAP_CONTENT);
            recipientRow.setLayoutParams(parprintProgressLParams);
            recipientRow.setOrientation(LinearLayout.VERTICAL);
            recipientRow.setGravity(Gravity.CENTER);

            aggregate.GetBodyComponent().addView(recipientRow);

            // iconCount and iconsPerRow are set before any addIconForPending call, which takes
            // iconCount modulo iconsPerRow.
            iconCount = 0;
            if (pBasics.isPlus8Inch())
                iconsPerRow = 12;
            else
                iconsPerRow = 3;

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
     * Shows a slot's image and panel, styles the panel by deviceCount parity (even gives
     * RowOddRound), marks the slot visible and counts it. Example: the first section shown after
     * loadAllDevices gets RowOddRound and the second RowEvenRound.
     */
    public void showSection(String deviceCode) {
        fpGatewayEditImage gatewayImage = (fpGatewayEditImage) EditorComponentByNameLookup.findComponentByName("Ed_Image_", deviceCode, this.getDataViewById("main"));
        fpEditImage img = (fpEditImage) gatewayImage.getComponent();
        img.setVisibility(View.VISIBLE);

        fpGatewayEditPanel gatewayPanel = (fpGatewayEditPanel) EditorComponentByNameLookup.findComponentByName("Ed_Panel_", deviceCode, this.getDataViewById("main"));
        ((fpEditPanel)gatewayPanel.getComponent()).setVisibility(View.VISIBLE);
        if ((deviceCount % 2) == 0) {
            ((fpEditPanel)gatewayPanel.getComponent()).setLabelClass("RowOddRound");
        } else {
            ((fpEditPanel)gatewayPanel.getComponent()).setLabelClass("RowEvenRound");
        }

        setVisibleProperty(deviceCode,true);
        deviceCount++;
        this.gatewayPage.getBody(0).invalidate();
    }

    /**
     * Builds the type list for every enabled slot; it must run before loadAllDevices so the stored
     * kind codes exist in each list.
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
     * Picks the device card for the slot and hands it to the other testDevice; an empty slot does
     * nothing. Payment models TEF00021, TEF00022 and TEF00029 are tested through
     * cExporterPaymentSkeleton instead: the payment procedure is started, then doTest runs with
     * amount 0.00 and 0. An unknown code leaves generic null and nothing runs.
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

        if (generic != null)
            testDevice(generic, device, (View) view);
    }

    /**
     * Adds the pending panel used on smaller screens, styled with InsertMoreElements.
     */
    public final void addInsertPanel(int Fila) {
        addEditor("main", pEnum.EditorKindEnum.Panel, "Ed_Panel_AAA", null, 2, Fila, -1, -2, null, null, "DM_NOMBRE_20", 0);
        getDataViewById("main").EditorCollectionFindByName("Ed_Panel_AAA").setLabelClass("InsertMoreElements");
    }

    /**
     * Adds the pending panel plus an image beside it for large screens; recalculateAggregatePanel
     * shows and hides both together.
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
     * Prepares every enabled row hidden with its image and title, then fills the type lists and
     * finally loads the devices. The order matters because loadAndShowDeviceInfo selects the
     * stored kind in the type list, which must already be filled.
     */
    @Override
    public void viewInitialized() {
        if (printerEnabled) {
            setupHiddenDeviceRow("PRT", R.drawable.device_printer, R.string.Impresora_de_Tickets);
        }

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
     * Builds the data-bits combo. portBits picks the literal shown at first from
     * pEnum.SerialPortBitsLit by ordinal, and portBits2 is the working value that the listener
     * updates and loadDevice2 applies.
     */
    public final View createBitsComboBox(String backTabContainer) {
        portBits = getDeviceByCode(backTabContainer).getPortBits();
        portBits2 = getDeviceByCode(backTabContainer).getPortBits();
        fpEditComboBox fp = new fpEditComboBox(context);
        fp.CAPTION_REMARK = true;
        fp.setViewWidth(180);
        fp.setViewHeight(65);
        fp.setCaption(cComponentsCommon.INSTANCE.getMasterLanguageString("Bits:"));
        fp.setComboBoxData(fpCardDeviceGeneric.PopulateBitsStatic());
        fp.CreateVisualComponent();
        fp.SetValue(pEnum.SerialPortBitsLit[portBits.ordinal()]);
        fp.setOnControlChangeValueListener(new fpEditBaseControl.OnControlChangeValueListener() {
            @Override
            public void onChangeValue(Object sender, Object value) {
                portBits2 = (pEnum.SerialPortBitsEnum) ((pCommonClases.ComboBoxData) value).getItemObject();
            }
        });

        return fp;
    }

    /**
     * Creates a new device of the slot's class and stores it in the slot field before returning
     * it; any previous object in that field is replaced. Unknown codes return null and leave every
     * field alone.
     */
    public final fpBaseDevice createDevice(String deviceCode) {
        if (pBasics.isEquals("PRT", deviceCode)) {
            printer = new fpDevicePrinter();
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

    /**
     * Builds a slot row for screens below isPlus8Inch, using the same Ed_<Part>_<code> names as
     * the wide layouts. On landscape cash registers the position arguments group type and model
     * together and port, free-text port, speed and both buttons together. Otherwise each control
     * takes its own position and the two buttons share the last.
     */
    public final void addDeviceEditors2(String backTabContainer, int fila) {
        if (pBasics.isLandscapeCashRegister()) {
            fpEditor Image = addEditor("main", pEnum.EditorKindEnum.Image, "Ed_Image_" + backTabContainer, null, 1, fila, 70, 90, null, null, "DM_NOMBRE_20", 0).setImageRounded(true);
            getDefaultImageColor(backTabContainer);
            Image.setImageBackgroundColor(0xfff0f0f0).setImageBorderColor(0xffd0d0d0).setEditorReadOnly(true);
            addEditor("main", pEnum.EditorKindEnum.Panel, "Ed_Panel_" + backTabContainer, null, 2, fila, -1, -2, null, null, "DM_NOMBRE_20", 0);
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
     * Picks the compact row when height divided by width is at least 0.7 and the width is at most
     * 1024 px. Example: 1024×768 gives 0.75 and the compact row; 1280×800 gives 0.625 and the wide
     * row.
     */
    public final void addDeviceLayout(String backTabContainer, int fila) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float screenHeight = displayMetrics.heightPixels;
        float screenWidth = displayMetrics.widthPixels;

        float aspectRatio = screenHeight / screenWidth;

        if (aspectRatio >= 0.7 && screenWidth <= 1024) {
            addDeviceEditorsCompact(backTabContainer, fila);
        } else {
            addDeviceEditors(backTabContainer, fila);
        }
    }

    /**
     * Runs the card's test for the device's connection kind, with serial and USB sharing the
     * serial test. An exception thrown by the test is caught and dropped, and other connection
     * kinds run no test.
     */
    public void testDevice(fpCardDeviceGeneric deviceCard, fpBaseDevice currentBaseDevice, View view) {
        if (deviceCard == null || currentBaseDevice == null) return;

        switch (currentBaseDevice.getConnectionKind()) {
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
