package com.selvorix.devices.printers;

/**
 * AltGraph driver for printers fed raw by their own SDK (the Newland X800's PRT00009): commands as in
 * cDriverAltGraph, with images handed over as bitmaps instead of raster data.
 */
public class cDriverAltGraphRaw extends cDriverAltGraph {

    /**
     * Only the image hand-over changes; all commands come from cDriverAltGraph.
     */
    @Override
    public boolean imageAsBitmap() {
        return true;
    }
}
