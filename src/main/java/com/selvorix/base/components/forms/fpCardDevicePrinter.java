/*
 * A settings card of device kind PRT around an fpDevicePrinter, whose test buttons print a sample
 * receipt. Each print follows the same chain: initialise a TemplateManager with the printer's
 * command-character asset, attach the printer as DevicePRT, and load Test.xml for language ES and
 * name PruebaReceipt. It then hands an empty TicketData to a CustomPrinterEngine, which prints
 * through a new queue manager. The Bluetooth test prints at once, while the network, serial and
 * Casio tests first query fpDevicePrinterStatus, print only on an Ok result and swallow any error.
 */
package com.selvorix.base.components.forms;

import android.content.Context;
import android.view.View;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.devices.fpDevicePrinter;
import com.selvorix.base.components.devices.fpDevicePrinterStatus;
import com.selvorix.base.components.devices.fpPrintQueueManager;
import com.selvorix.base.components.printerlib.CustomPrinterEngine;
import com.selvorix.base.components.printerlib.TemplateManager;

import java.io.IOException;
import java.io.InputStream;

public class fpCardDevicePrinter extends fpCardDeviceGeneric {

    public fpCardDevicePrinter(Context context, Object theCard) {
        super(context);
        DeviceKind = pEnum.DeviceKindEnum.PRT;
        // A non-null theCard must be an fpDevicePrinter, otherwise the cast throws
        // ClassCastException; the later casts rely on this.
        if (theCard!=null) theDevice =(fpDevicePrinter) theCard;
        else theDevice = new fpDevicePrinter();
    }

    /**
     * The payload handed to the engine for the test print. Its fields default to null, so the
     * sample receipt carries no logo bytes. As an inner class, each instance keeps a reference to
     * the card that created it.
     */
    public class TicketData {
        public byte [] Logotipo = null;
        String dummy;
        public byte [] footerLogo;
    }

    /**
     * Prints with no status check and no try block, so an IOException from opening either asset
     * propagates out of the click handler.
     */
    @Override
    public void BluetoothPanelButtonTestClick(View i) throws IOException {
        if (theDevice!=null) {
            TemplateManager template = new TemplateManager();
            // The template must be initialised before LoadTemplate; the helper opens the
            // command-character asset and calls Init.
            PrinterTemplateUtils.initTemplate((fpDevicePrinter) theDevice, cComponentsCommon.INSTANCE.getContext().getAssets(), template);
            template.DevicePRT=((fpDevicePrinter) theDevice);
            final InputStream datosTest;
            // constructPath builds this printer's asset path for Test.xml, with an empty third
            // argument.
            datosTest = cComponentsCommon.INSTANCE.getContext().getAssets().open(fpDevicePrinter.constructPath((fpDevicePrinter) theDevice,"Test.xml",""));
            // The language ES and the name PruebaReceipt must match the pair later passed to
            // Print, which selects the same receipt.
            template.LoadTemplate(datosTest, "ES", "PruebaReceipt");

            TicketData data = new TicketData();

            // The engine targets the printer's resolved port and gets 0 as its second argument,
            // whereas the serial test passes a baud rate from BaudFromEnum.
            CustomPrinterEngine cPrinter = new CustomPrinterEngine(((fpDevicePrinter) theDevice).getResolvedPort(), 0, (fpDevicePrinter) theDevice);
            cPrinter.setDataToPrint(data);
            // Each print gets a fresh queue manager from QManagerNewInstance.
            cPrinter.Print(template, "ES", "PruebaReceipt", fpPrintQueueManager.QManagerNewInstance());
        }
    }

    @Override
    public void KeyboardPanelButtonTestClick(View i) {

    }


    /**
     * Asks for the printer status first, passing the card's context; the listener prints only when
     * the result is Ok.
     */
    @Override
    public void NetworkPanelButtonTestClick(View i) throws IOException {
        if (theDevice!=null) {
            fpDevicePrinterStatus.getPrinterStatusAndQuestion((fpDevicePrinter) theDevice, new fpDevicePrinterStatus.PrinterStatusListener() {
                @Override
                public void onResult(fpDevicePrinterStatus.Status status) {
                    // Only Ok has a case, so any other status ends the test with no print and no
                    // feedback.
                    switch (status) {
                        case Ok:
                            // Any exception while loading or printing is caught and discarded, so
                            // a failed test shows nothing.
                            try {

                                TemplateManager template = new TemplateManager();

                                // An inline copy of PrinterTemplateUtils.initTemplate; Init runs
                                // before DevicePRT is set, as in the Bluetooth test.
                                template.Init(cComponentsCommon.INSTANCE.getContext().getAssets().open(((fpDevicePrinter) theDevice).Get_Command_Characters()));
                                template.DevicePRT=((fpDevicePrinter) theDevice);
                                final InputStream datosTest;
                                datosTest = cComponentsCommon.INSTANCE.getContext().getAssets().open(fpDevicePrinter.constructPath((fpDevicePrinter) theDevice,"Test.xml",""));
                                template.LoadTemplate(datosTest, "ES", "PruebaReceipt");

                                TicketData data = new TicketData();

                                CustomPrinterEngine cPrinter = new CustomPrinterEngine(((fpDevicePrinter) theDevice).getResolvedPort(), 0, (fpDevicePrinter) theDevice);
                                cPrinter.setDataToPrint(data);
                                cPrinter.Print(template, "ES", "PruebaReceipt", fpPrintQueueManager.QManagerNewInstance());
                            } catch (Exception e) {

                            }
                            break;
                    }
                };
            },context);
        }
    }

    /**
     * The same status-gated print as the network test, differing only in how the engine reaches
     * the printer.
     */
    @Override
    public void SerialPanelButtonTestClick(View i) throws IOException {
        if (theDevice!=null) {
            fpDevicePrinterStatus.getPrinterStatusAndQuestion((fpDevicePrinter) theDevice,new fpDevicePrinterStatus.PrinterStatusListener() {
                @Override
                public void onResult(fpDevicePrinterStatus.Status status) {
                    switch (status) {
                        case Ok:
                            try {
                                TemplateManager template = new TemplateManager();
                                template.Init(cComponentsCommon.INSTANCE.getContext().getAssets().open(((fpDevicePrinter) theDevice).Get_Command_Characters()));
                                template.DevicePRT=((fpDevicePrinter) theDevice);
                                final InputStream datosTest;
                                datosTest = cComponentsCommon.INSTANCE.getContext().getAssets().open(fpDevicePrinter.constructPath((fpDevicePrinter) theDevice,"Test.xml",""));
                                template.LoadTemplate(datosTest, "ES", "PruebaReceipt");

                                TicketData data = new TicketData();

                                // Uses the configured port and a baud rate converted from the
                                // port-speed setting by BaudFromEnum, instead of the resolved port
                                // and 0.
                                CustomPrinterEngine cPrinter = new CustomPrinterEngine(theDevice.getPort(), pBasics.BaudFromEnum(theDevice.getPortSpeed()), (fpDevicePrinter) theDevice);
                                cPrinter.setDataToPrint(data);
                                cPrinter.Print(template, "ES", "PruebaReceipt", fpPrintQueueManager.QManagerNewInstance());
                            } catch (Exception e) {

                            }
                            break;
                    }
                }
            },context);
        }
    }

    /**
     * The same status-gated print again. Here DevicePRT is assigned before Init, whereas the other
     * tests assign it after.
     */
    @Override
    public void CasioPanelButtonTestClick(View i) throws IOException {
        if (theDevice!=null) {
            fpDevicePrinterStatus.getPrinterStatusAndQuestion((fpDevicePrinter) theDevice,new fpDevicePrinterStatus.PrinterStatusListener() {
                @Override
                public void onResult(fpDevicePrinterStatus.Status status) {
                    switch (status) {
                        case Ok:
                            try {
                                TemplateManager template = new TemplateManager();
                                template.DevicePRT=((fpDevicePrinter) theDevice);
                                template.Init(cComponentsCommon.INSTANCE.getContext().getAssets().open(((fpDevicePrinter) theDevice).Get_Command_Characters()));
                                final InputStream datosTest;
                                datosTest = cComponentsCommon.INSTANCE.getContext().getAssets().open(fpDevicePrinter.constructPath((fpDevicePrinter) theDevice,"Test.xml",""));
                                template.LoadTemplate(datosTest, "ES", "PruebaReceipt");

                                TicketData data = new TicketData();

                                // As in the network test, the engine gets the resolved port and 0.
                                CustomPrinterEngine cPrinter = new CustomPrinterEngine(((fpDevicePrinter) theDevice).getResolvedPort(), 0, (fpDevicePrinter) theDevice);
                                cPrinter.setDataToPrint(data);
                                cPrinter.Print(template, "ES", "PruebaReceipt", fpPrintQueueManager.QManagerNewInstance());
                            } catch (Exception e) {

                            }
                            break;
                    }
                }
            },context);
        }
    }

}
