/*
 * Prints command data on a CtPrint device. The bytes go through generatePayload into a
 * PrintPayload, and its elements are then drawn on a page and printed. print takes the bitmap
 * route, where every line arrives as an image.
 */
package com.selvorix.devices.castles;

import CTOS.CtPrint;

import com.selvorix.base.common.pEnum;

import java.util.ArrayList;

public class printerDevice {
    /**
     * Only Bitmap elements count toward the height; Text elements add nothing, so an empty or
     * text-only payload gives 0.
     */
    public final int measureHeight(PrintPayload payload) {
        int rv = 0;
        for (PrintPayload.Element ii: payload.elements) {
            switch (ii.getKind())
            {
                case Bitmap:
                    rv = rv + ii.bitmap.getHeight();
                    break;
            }
        }

        return rv;
    }

    public final void printBitmapPage(int dwRIFF, byte[] contentData) {
        try {
            PrintPayload payload = new PrintPayload();
            // Each line becomes a bitmap 384 pixels wide, sized with the mm57 column counts,
            // matching the page width used below to center the images.
            generatePayload builder = new generatePayload(384, pEnum.PrinterWidth.mm57,true);
            builder.setCommandToProcess(contentData, payload);

            CtPrint _print = new CtPrint();
            // The 72 extra pixels leave 36 above the first image, where dy starts, and 36 below
            // the last one.
            _print.initPage(measureHeight(payload) + 72);

            int dy=36;
            for (PrintPayload.Element ii: payload.elements) {
                switch (ii.getKind())
                {
                    case Bitmap:
                        // The x offset centers each image in 384 pixels; for example, a 200-pixel
                        // QR code lands at 192 - 100 = 92. dy then moves down by the image height,
                        // so the images stack.
                        _print.drawImage(ii.bitmap, (384/2)-(ii.bitmap.getWidth()/2), dy);
                        dy=dy+ii.bitmap.getHeight();
                        break;
                }
            }

            _print.printPage();
        }
        catch (Exception ex) {

        }
    }

    public final void printTextPage(int dwRIFF, byte[] contentData) {
        try {
            new ArrayList<>();

            PrintPayload payload = new PrintPayload();
            generatePayload builder = new generatePayload(394, pEnum.PrinterWidth.mm57,false);
            builder.setCommandToProcess(contentData, payload);

            CtPrint _print = new CtPrint();
            _print.initPage(200);

            int dy=56;

            for (PrintPayload.Element ii: payload.elements) {
                switch (ii.getKind())
                {
                    case Text:
                        int fontSize = 36;
                        _print.drawText( 0, dy,  ii.text, fontSize, 1, true , 0, false, false);
                        break;
                }
            }

            _print.printPage();
        }
        catch (Exception ex) {
        }
    }

    public void print(int dwRIFF, byte[] contentData) {
        printBitmapPage(dwRIFF, contentData);
    }
}
