/*
 * Prints the employee-only X report for the current user. Under the Belgium fiscal engine it also
 * renders the Xemployee template for that report and writes the rendered text to the raw log. The
 * template manager is set up with the printer language, compressed size 11, normal size 15, and a
 * character map. That map comes from the configured device printer's command-characters asset, or
 * from the default international characters asset when no printer is loaded. Every exception is
 * caught, so a missing asset or a print error ends the run quietly.
 */
package com.selvorix.pos;

import android.app.Activity;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pLogger;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.fpDevicePrinter;
import com.selvorix.base.components.viewlib.CustomViewEngine;
import com.selvorix.base.components.viewlib.TemplateManager;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.structs.ZData;
import com.selvorix.pos.components.cPrintParser;

/** @noinspection IOStreamConstructor, NullableProblems*/
public class XReportPrintRunnable implements Runnable {
    public final XReportDataRunnable dataRunnable;

    public XReportPrintRunnable(final XReportDataRunnable dataRunnable) {
        this.dataRunnable = dataRunnable;
    }

    @Override
    public void run() {
        try {
            ZData data = dataRunnable.data;
            if (data != null) {
                // The printer output comes first, so even when the logging steps below fail, the X
                // report has already been printed.
                cPrintParser.PrintXOnlyEmployee(data, cMainObject.INSTANCE.getUSUARIO());
                if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
                    TemplateManager xternacionalchars = new TemplateManager();
                    xternacionalchars.PrintLanguage = cCore.INSTANCE.getLanguageIdPrinter();
                    pBasics.getScreenInches((Activity) psCommon.INSTANCE.getContext());
                    xternacionalchars.sizeCompress = 11;
                    xternacionalchars.sizeNormal = 15;
                    fpDevicePrinter devPrinter = dDevices.loadDevicePrinter();
                    if (devPrinter == null)
                        xternacionalchars.Init(cCore.INSTANCE.getContext().getAssets().open("xml/InternationalChars.xml"));
                    else
                        xternacionalchars.Init(cCore.INSTANCE.getContext().getAssets().open(devPrinter.Get_Command_Characters()));
                    xternacionalchars.DevicePRT = devPrinter;

                    // A non-empty region prefix P becomes P/, so the template path is
                    // xml/P/Xemployee.xml.
                    String region = cTicket.getRegionPrefixForPrinting();
                    if (pBasics.isNotNullAndEmpty(region))
                        region = region + "/";

                    TemplateManager xtm = new TemplateManager();
                    xtm.PrintLanguage = cCore.INSTANCE.getLanguageIdPrinter();
                    xtm.sizeCompress = 11;
                    xtm.sizeNormal = 15;
                    if (devPrinter == null)
                        xtm.Init(cCore.INSTANCE.getContext().getAssets().open("xml/InternationalChars.xml"));
                    else
                        xtm.Init(cCore.INSTANCE.getContext().getAssets().open(devPrinter.Get_Command_Characters()));
                    xtm.DevicePRT = devPrinter;

                    // The template is loaded for language "ES" under the name "PruebaReceipt", and
                    // Print must use that same language and name to find it.
                    xtm.LoadTemplate(cCore.INSTANCE.getContext().getAssets().open("xml/" + region+ "Xemployee.xml"),"ES","PruebaReceipt","xml/Xemployee.xml");

                    CustomViewEngine xcve = new CustomViewEngine();
                    xcve.setDataToPrint( dataRunnable.data);
                    // The inner catch keeps a rendering failure separate, so it only loses the log
                    // entry after the report has been printed.
                    try {
                        pLogger.AddRawEntry(pSales.GetTextFromCreatedItems( xcve.Print(xtm, "ES", "PruebaReceipt")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception ignored) {}
    }
}
