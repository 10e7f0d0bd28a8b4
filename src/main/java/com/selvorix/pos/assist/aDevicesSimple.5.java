package com.selvorix.pos.assist;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pUnits;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.FlowLayout;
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
import com.selvorix.base.components.fpRoundedImageButton;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.dDevices;

/**
 * Edits the set of attached point-of-sale devices: one field per device slot, each keyed by a
 * three-letter code in saveDevice, saveDevices and addIconForPending. A null field means the slot
 * has no device.
 */
public class aDevicesSimple extends fpGenericData {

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

    public String graphicPrintFlag;

    public String deviceOptionQ= "N";

    public String pendingDeviceCode;
    public int deviceCount=0;


    public LinearLayout bodyLayout;
    public int iconCount=0;
    public int iconsPerRow=0;


    public int errorCount=0;
    public int attemptCount=0;

    /**
     * Stores the single device whose code matches deviceCode. A code matching none of the branches
     * stores nothing but still moves both counters. The field for a matched code must be non-null,
     * since saveDevices calls this only after its null check and "PRT" dereferences printer
     * directly.
     */
    public final void saveDevice(String deviceCode) {
        // Counted on entry so that saveDevices can compare this total against errorCount after
        // every slot has been handled.
        attemptCount++;
        if (pBasics.isEquals(deviceCode,"PRT")) {
            psCommon common = psCommon.INSTANCE;
            common.isExtendedLog();
            // getGraphicPrint is called only when extended logging is on; its result is not used
            // here.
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
        // Reached after any branch has run, so each call adds one here as well as one to
        // attemptCount.
        errorCount++;
    }

    /**
     * Persists every slot in a fixed order and reports the outcome through callback by way of a
     * message dialog. Each path ends in exactly one dialog: incomplete values, a counter mismatch,
     * or success.
     */
    public final void saveDevices(ISaveInformation callback) {
        // Both counters start at zero for this run; values left from an earlier save would skew
        // the comparison below.
        errorCount=0;
        attemptCount=0;

        // Validation runs before anything is written, so a rejected save leaves every stored
        // device as it was.
        if (!allPortsValid()) {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Debe_rellenar_todos_los_valores_), pEnum.MessageKind.Alert, new SaveNotCompletedCallback(callback));
            return;
        }
        hasDeviceChanged();
        // Each slot is either written or deleted, so a device removed in the editor is also
        // removed from storage. Deleting does not touch the counters; only saved slots are
        // counted.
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



        // The cache is cleared only after all writes and deletes, so later reads see the new set.
        // The proximity and scale devices are then re-initialised from that set.
        dDevices.clearCachedDevices();
        cCommon.InitializePRXDevice();
        cCommon.InitializeSCADevice();

        // Compares how many slots entered saveDevice with how many reached its end. If they
        // differ, the failure dialog is shown instead of the success one.
        if (errorCount!=attemptCount) {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Dispositivos_no_creados_correctamente), pEnum.MessageKind.Alert, new SaveNotCompletedAltCallback(callback));
            return;
        }

        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Dispositivos_creados_correctamente), pEnum.MessageKind.Information, new SaveCompletedCallback(callback));

    }

    /**
     * Adds one button for deviceCode to frame and starts a new horizontal row whenever iconCount
     * is a multiple of iconsPerRow. With iconsPerRow = 4, icons 0, 4 and 8 each open a row.
     * iconsPerRow must not be zero, because the modulo would then throw ArithmeticException.
     * bodyLayout holds the current row between calls, so the first call must start a row; with
     * iconCount at 0 this always happens.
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
        // Fixed size of 100 by 140, converted by pUnits.getPixelValue so buttons keep their
        // proportions across screen densities.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pUnits.getPixelValue(100),pUnits.getPixelValue(140));
        pb.setLayoutParams(params);

        colorForDevice(deviceCode);

        pb.setImageBorderColor(Color.rgb(208,208,208));
        pb.setImageBackgroundColor(Color.rgb(240,240,240));
        // The plus badge marks the button as a slot that can still be added rather than one
        // already configured.
        pb.ADDER = cCommon.getDrawable(R.drawable.plus_green);
        // A code with no matching branch leaves CAPTION and IMAGE unset, and the button is still
        // created and counted.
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
        // The six kitchen slots share one caption and image; they are told apart only by the code
        // stored in the tag.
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
        // The vending machine reuses the card-reader image.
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

        // The tag carries the device code, so addSectionClickListener can tell which slot was
        // tapped.
        pb.setTag(deviceCode);
        pb.CreateVisualComponent();
        pb.setOnClickListener(this.addSectionClickListener);
        // Incremented before the view is added, so the next call's modulo test sees this icon as
        // already placed.
        iconCount++;
        bodyLayout.addView(pb);
    }

}
