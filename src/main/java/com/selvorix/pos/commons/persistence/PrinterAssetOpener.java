package com.selvorix.pos.commons.persistence;

import android.content.res.AssetManager;

import com.selvorix.base.components.devices.fpDevicePrinter;

import java.io.IOException;
import java.io.InputStream;

public final class PrinterAssetOpener {
    /**
     * The path is built from the printer, fileName and the printing region prefix, so the asset opened
     * depends on the region.
     */
    public static InputStream openPrinterAsset(fpDevicePrinter printer, String fileName, AssetManager assetManager) throws IOException {
        return assetManager.open(fpDevicePrinter.constructPath(printer, fileName, cTicket.getRegionPrefixForPrinting()));
    }
}
