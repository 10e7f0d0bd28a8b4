/*
 * Opens the asset named by the printer's Get_Command_Characters and hands that stream to the
 * template's Init; if the asset can't be opened, the IOException reaches the caller.
 */
package com.selvorix.base.components.forms;

import android.content.res.AssetManager;

import com.selvorix.base.components.devices.fpDevicePrinter;
import com.selvorix.base.components.printerlib.TemplateManager;

import java.io.IOException;
import java.io.InputStream;

public final class PrinterTemplateUtils {

    public static void initTemplate(fpDevicePrinter devicePrinter,
                                    AssetManager am,
                                    TemplateManager template) throws IOException {
        InputStream is = am.open(devicePrinter.Get_Command_Characters());
        template.Init(is);
    }
}
