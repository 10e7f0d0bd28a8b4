package com.selvorix.pos.commons.persistence;

import android.content.res.AssetManager;

import com.selvorix.base.components.devices.fpDevicePrinter;

import java.io.IOException;
import java.io.InputStream;

public final class PrinterAssetOpener {
    /**
     * The path is built from the printer, str and the printing region prefix, so the asset opened
     * depends on the region.
     */
    public static InputStream openPrinterAsset(fpDevicePrinter fpdeviceprinter, String str, AssetManager assetManager) throws IOException {
        return assetManager.open(fpDevicePrinter.constructPath(fpdeviceprinter, str, cTicket.getRegionPrefixForPrinting()));
    }
}
