package com.selvorix.pos.assist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCompliant;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.devices.fpBaseDevice;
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
import com.selvorix.base.components.forms.inoutCard;
import com.selvorix.base.components.fpEditBaseControl;
import com.selvorix.base.components.fpEditButton;
import com.selvorix.base.components.fpEditButtonSimple;
import com.selvorix.base.data.database.fpGenericCommon;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditBaseControl;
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

public class aDevicesSimple extends fpGenericData {
    public pEnum.SerialPortBitsEnum portBits2;
    public pEnum.SerialPortParityEnum portParity2;
    public pEnum.SerialPortProtocolEnum portProtocol2;
    public int graphicWidth;
    public LinearLayout bodyLayout;
    public OnSwitchAction switchAction;
    public OnCloseActions closeAction;
    public boolean autoDrawerEnabled;
    public boolean deviceSection1Saved;
    public boolean deviceOptionJ;
    public boolean deviceOptionK;
    public boolean deviceOptionL;
    public boolean deviceOptionM;
    public boolean deviceOptionN;
    public boolean deviceOptionO;
    public boolean deviceOptionP;
    public boolean co1Visible;
    public boolean co2Visible;
    public boolean co3Visible;
    public boolean co4Visible;
    public boolean co5Visible;
    public boolean co6Visible;
    public boolean deviceOptionW;
    public boolean deviceOptionX;
    public boolean deviceOptionY;
    public boolean deviceOptionZ;
    public int currentIndex = 0;
    public fpDevicePrinter firstPrinter = null;
    public fpDevicePrinter secondPrinter = null;
    public fpDeviceDrawer drawer = null;
    public fpDeviceCustomerDisplay customerDisplay = null;
    public fpDeviceScanner scanner = null;
    public fpDeviceScale scale = null;
    public fpDeviceMagnetic magneticReader = null;
    public fpDevicePaymentGateway paymentGateway = null;
    public fpDevicePrinter thirdPrinter = null;
    public fpDevicePrinter fourthPrinter = null;
    public fpDevicePrinter fifthPrinter = null;
    public fpDevicePrinter sixthPrinter = null;
    public fpDevicePrinter seventhPrinter = null;
    public fpDeviceProximity proximity = null;
    public fpDeviceVendingMachine vendingMachine = null;
    public fpDeviceKitchenDisplay kitchenDisplay = null;

    /**
     * Builds the devices page as a grid keyed on "Codigo", sets up help and menus from the
     * activity, and routes toolbar actions to actionExecuteListener.
     */
    public aDevicesSimple(Object _bodyLayout, Context _context, final cGenericActivity _actForm){
        super(null);
        // All section and option flags start enabled.
        autoDrawerEnabled = true;
        deviceSection1Saved = true;
        deviceOptionJ = true;
        deviceOptionK = true;
        deviceOptionL = true;
        deviceOptionM = true;
        deviceOptionN = true;
        deviceOptionO = true;
        deviceOptionP = true;
        co1Visible = true;
        co2Visible = true;
        co3Visible = true;
        co4Visible = true;
        co5Visible = true;
        co6Visible = true;
        deviceOptionW = true;
        deviceOptionX = true;
        deviceOptionY = true;
        deviceOptionZ = true;

        context = _context;

        keyFields.add("Codigo");

        instantiatePage((LinearLayout)_bodyLayout, R.string.Dispositivos);

        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        HelpInfoSetter.setHelpInfo(_actForm,R.string.Ayuda___Devices_Fast,R.string.HELPDEVICESFAST,"Ayuda___Devices_Fast");
        _actForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Devices));

        addLayer(false,-1,true);

        this.pageLayout = pEnum.PageLayout.Manual;

        this.activityMenu = _actForm.getActivityMenu();
        this.drawerMenu = _actForm.getDrawerMenu();

        this.activityForm = _actForm;

        // The keyboard is kept hidden when the page opens.
        this.activityForm.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        this.activityForm.SetTitle(getCardCaption());

        setOnDataActionAlternative(actionExecuteListener);
    }

    public interface OnSwitchAction{
        void onSwitch();
    }

    public interface OnCloseActions{
        void onClose();
    }

    public fpGatewayEditBaseControl.OnAbstractControlClickListener deviceConfigClickListener = new fpGatewayEditBaseControl.OnAbstractControlClickListener() {
        @Override
        public void onClick(Object _sender, final fpEditor editor) {
            // The last three characters of the editor name are the device code; every lookup in
            // this listener relies on that suffix convention.
            final fpBaseDevice dev = getDeviceByCode(editor.getEditorName().substring(editor.getEditorName().length() - 3));

            if (dev!=null) {
                // Internal and network devices may open a dedicated configurator or end with a
                // message; only devices of other connection kinds, network printers, and unknown
                // codes reach the parameters card below.
                if (dev.getDeviceModel().getDeviceModelConnectionKind() == pEnum.DeviceConnectionKindEnum.Internal) {
                    // These two internal customer display models share one configurator activity;
                    // the model code is passed so it can tell them apart.
                    if (pBasics.isEquals("VFD00015",dev.getDeviceModel().getDeviceCode()) || pBasics.isEquals("VFD00016",dev.getDeviceModel().getDeviceCode())) {
                        Intent innerIntent0 = new Intent(getContext(), pSummiSecondaryScreenConfigurator.class);
                        innerIntent0.putExtra("MODEL", dev.getDeviceModel().getDeviceCode());
                        getContext().startActivity(innerIntent0);
                        return;
                    } else if (pBasics.isEquals("VFD00024",dev.getDeviceModel().getDeviceCode())) {
                        Intent innerIntent0 = new Intent(getContext(), pSecondDisplayScreenConfigurator.class);
                        innerIntent0.putExtra("MODEL", dev.getDeviceModel().getDeviceCode());
                        // An internal display has no address, so an empty one is passed to the
                        // configurator that also serves the network model.
                        innerIntent0.putExtra("ADDRESS", "");
                        getContext().startActivity(innerIntent0);
                        return;
                    } else {
                        fpGenericCommon.INSTANCE.ShowMessageOneButton(pEnum.MessageKind.Information, cCommon.getLanguageString(R.string.Nothing_to_configure_here), "", context);
                        return;
                    }
                } else if (dev.getDeviceModel().getDeviceModelConnectionKind() == pEnum.DeviceConnectionKindEnum.Network) {
                    if (pBasics.isEquals("VFD00023", dev.getDeviceModel().getDeviceCode())) {
                        Intent innerIntent0 = new Intent(getContext(), pSecondDisplayScreenConfigurator.class);
                        innerIntent0.putExtra("MODEL", dev.getDeviceModel().getDeviceCode());
                        // For the network display model the port value is passed as its address.
                        innerIntent0.putExtra("ADDRESS", dev.getPort());
                        getContext().startActivity(innerIntent0);
                        return;
                    } else if (dev.getDeviceKind() == pEnum.DeviceKindEnum.PRT) {
                        // network printers go on to the parameters card
                    } else {
                        fpGenericCommon.INSTANCE.ShowMessageOneButton(pEnum.MessageKind.Information, cCommon.getLanguageString(R.string.Nothing_to_configure_here), "", context);
                        return;
                    }
                }

            }

            final cComponentsCommon cc = cComponentsCommon.INSTANCE;

            final inoutCard card = new inoutCard(cc.getContext());
            card.setCaption(cCommon.getLanguageString(R.string.Parametros_adicionales));
            card.setCancelable(true);
            card.Scrolling = true;
            // Both dismiss and cancel route back to dismiss so the card closes the same way
            // whichever path the user takes.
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
            // Wider screens get a card sized to its content; smaller ones fill the screen.
            if (pBasics.isPlus8Inch()) card.CreateView(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            else card.CreateView(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            // The footer holds two buttons in one row, matching the two components added below.
            card.SetFooterDimension(2,1);

            fpEditButtonSimple editCAB0 = new fpEditButtonSimple(cc.getContext());
            fpEditor ed = new fpEditor();
            ed.setWebClass("UNBOUND_OK");
            editCAB0.setEditor(ed);
            editCAB0.setCaption(cc.getLanguageString(R.string.Aceptar));
            editCAB0.setViewWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            editCAB0.setViewHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            editCAB0.CreateVisualComponent();
            editCAB0.setOnControlClickListener(new fpEditBaseControl.OnControlClickListener() {
                @Override
                public void onClick(Object _sender, fpEditor _editor) {
                    // The code is taken again from the outer editor, not from this button's own
                    // editor, which has no device name.
                    String tag = editor.getEditorName().substring(editor.getEditorName().length()-3);
                    // Accepting loads the values chosen on the card back into the device before
                    // closing it.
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
            editCAB1.setOnControlClickListener(new fpEditBaseControl.OnControlClickListener() {
                @Override
                public void onClick(Object _sender, fpEditor _editor) {
                    card.dismiss();
                }
            });

            // Cancel is added before Accept, so it comes first in the footer.
            card.AddFooterComponent(editCAB1);
            card.AddFooterComponent(editCAB0);

            card.EndFooter();

            // The card fields are seeded from the device's current settings; when no device
            // matches, the values from the previous card or the field defaults remain.
            fpBaseDevice localDev = getDeviceByCode(editor.getEditorName().substring(editor.getEditorName().length() - 3));

            if (localDev!=null) {
                portParity = localDev.getPortParity();
                portProtocol = localDev.getPortProtocol();
                portStopBits = localDev.getPortStopBits();
                portBits = localDev.getPortBits();
                // Boolean settings are held as "S"/"N" strings, the form the switch editors on the
                // card read.
                if (localDev.getPortStatus()) displayFlag="S"; else displayFlag="N";
                if (localDev.getIsBluetooth21AndUp()) autoPrintFlag="S"; else autoPrintFlag="N";
                if (localDev.getPrintHeader()) parity="S"; else parity="N";
                if (localDev.getPrintFooter()) flag="S"; else flag="N";
                if (localDev.getPortDrawer()) initialDrawerValue="S"; else initialDrawerValue="N";

                if (isPrinterCode(editor.getEditorName().substring(editor.getEditorName().length() - 3))) {
                    // Graphic print and width only apply when the printer supports graphic mode;
                    // otherwise they are forced off and to zero so stale values from another
                    // device are not shown.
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

            int type = getDeviceType(editor.getEditorName().substring(editor.getEditorName().length()-3));

            // Device types 0, 1 and 2 get the full serial port settings, and type 7 only the
            // bluetooth switch.
            if ((type==0) || (type==1) || (type==2)) {
                card.AddBodyLinearComponent(createSpeedBox(editor.getEditorName().substring(editor.getEditorName().length()-3)));
                card.AddBodyLinearComponent(createBitsComboBox(editor.getEditorName().substring(editor.getEditorName().length()-3)));
                card.AddBodyLinearComponent(createParityBox(editor.getEditorName().substring(editor.getEditorName().length()-3)));
                card.AddBodyLinearComponent(createStopBitsCombo(editor.getEditorName().substring(editor.getEditorName().length()-3)));
                card.AddBodyLinearComponent(createFlowControlCombo(editor.getEditorName().substring(editor.getEditorName().length()-3)));
            } else if (type==7) {
                card.AddBodyLinearComponent(createBluetoothSwitch(editor.getEditorName().substring(editor.getEditorName().length()-3)));
            }
            if (isPrinterCode(editor.getEditorName().substring(editor.getEditorName().length()-3))) {
                card.AddBodyLinearComponent(createPortStatusSwitch(editor.getEditorName().substring(editor.getEditorName().length()-3)));
                card.AddBodyLinearComponent(createHeaderSwitch(editor.getEditorName().substring(editor.getEditorName().length() - 3)));
                card.AddBodyLinearComponent(createFooterSwitch(editor.getEditorName().substring(editor.getEditorName().length() - 3)));
                // The drawer switch is offered only for kitchen printer codes, on top of the
                // switches every printer gets.
                if (isKitchenPrinterCode(editor.getEditorName().substring(editor.getEditorName().length() - 3)))
                    card.AddBodyLinearComponent(createDrawerSwitch(editor.getEditorName().substring(editor.getEditorName().length() - 3)));

                // The cast assumes every printer code maps to an fpDevicePrinter; localDev may
                // still be null here if the code matched no device.
                fpDevicePrinter dp = (fpDevicePrinter)localDev;

                if (dp.IsGraphicModeAvailable()) {
                    // When graphic mode is mandatory the switch is built with that flag so it can
                    // reflect the forced state.
                    card.AddBodyLinearComponent(createGraphicSwitch(editor.getEditorName().substring(editor.getEditorName().length() - 3),dp.IsGraphicModeMandatory()));
                    card.AddBodyLinearComponent(createGraphicWidthEditor(editor.getEditorName().substring(editor.getEditorName().length() - 3)));
                }
            }
            card.show();
        }
    };

    /**
     * Defaults for the parameters card; they are overwritten from the selected device each time
     * the card opens.
     */
    public pEnum.SerialPortSpeedEnum portSpeed = pEnum.SerialPortSpeedEnum.bps_9600;
    public pEnum.SerialPortBitsEnum portBits = pEnum.SerialPortBitsEnum.b_8;
    public pEnum.SerialPortParityEnum portParity = pEnum.SerialPortParityEnum.prt_None;
    public pEnum.SerialPortStopBitsEnum portStopBits = pEnum.SerialPortStopBitsEnum.sb_0;
    public pEnum.SerialPortProtocolEnum portProtocol = pEnum.SerialPortProtocolEnum.None;
    public String parity = "N";
    public String flag = "N";
    public String initialDrawerValue = "N";
    public String drawerFlag = "N";
    public int defaultGraphicWidth = 0;
    public String displayFlag = "N";
    /**
     * Unlike the other flags this one starts as "S".
     */
    public String autoPrintFlag = "S";

    public fpGatewayEditBaseControl.OnAbstractControlClickListener testDeviceClickListener = new fpGatewayEditBaseControl.OnAbstractControlClickListener() {
        @Override
        public void onClick(final Object _sender, final fpEditor editor) {
            // A fresh printer device is reset with this terminal's identifier before the test
            // runs.
            printerDevice p = new printerDevice();
            p.reset(pCompliant.getDeviceIdentifier());
            String position = editor.getEditorName().substring(editor.getEditorName().length() - 3);
            // The test needs the visual button behind the gateway editor, reached through its
            // component reference.
            fpEditButton eb = (fpEditButton)((fpGatewayEditButton)editor.getComponentReference()).getComponent();
            testDevice(position,eb);
        }
    };
    public int deviceCount=0;
    public int iconCount=0;
    public int iconsPerRow=0;

    public View.OnClickListener addSectionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View _sender) {
            // The sender's tag is the section code; it picks both the license check and the "ADD"
            // prompt string.
            switch (_sender.getTag().toString()) {
                case "EDR":
                    // On a core license the electronic drawer section can only be added if that
                    // feature is licensed; otherwise the user is warned and nothing is added.
                    if (cLicenseManager.isLicenseCore() && !cLicenseManager.isCoreElectronicDrawer()) {
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.no_edr_license), pEnum.MessageKind.Alert);
                        return;
                    }
                    break;
            }

            // The question text is looked up by the key "ADD" followed by the tag, so each section
            // tag needs a matching language string.
            new pQuestion(cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString("ADD" + (String) _sender.getTag()), context).setOnDialogResult(new pQuestion.OnDialogResult() {
                @Override
                public void onResult(Object _dialog, pQuestion.DialogResult _result) {
                    if (_result == pQuestion.DialogResult.OK) {
                        // The aggregate panel is recalculated after the section is shown, so it
                        // reflects the new section.
                        showSection((String) _sender.getTag());
                        recalculateAggregatePanel();
                    }
                }
            }).RunNoModal();
        }
    };

    public int errorCount = 0;
    public int attemptCount = 0;

    /**
     * Abort and decline both report failure; only confirm reports success.
     */
    public static void abortSave(ISaveInformation sic) {
        sic.completed(false);
    }

    public static void confirmSave( ISaveInformation sic) {
        sic.completed(true);
    }

    public static void declineSave( ISaveInformation sic) {
        sic.completed(false);
    }



    public fpGenericDataAction.IActionExecuteListener actionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {
            // Only custom actions are handled here; returning false for any other action leaves it
            // to the default handling.
            switch (action.getToolBarAction()){
                case Custom:
                    // The "Avanzado" action switches to the other view via switchAction, if one is
                    // set; any other custom action is still reported as handled.
                    if (pBasics.isEquals("Avanzado",action.getCode()))
                        if (switchAction!=null) switchAction.onSwitch();
                    break;
                default:
                    return false;

            }
            return true;
        }
    };
}
