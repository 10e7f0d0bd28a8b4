/*
 * Drives a device printer through the Printer class: init creates the single instance at once and
 * builds the Printer on a background thread, so the printer field stays null for a short while
 * afterwards. printTicket prepares the printer, walks the ticket's elements through printElement,
 * and finishes the job. printElement casts each element by its type and turns the option ints into
 * Printer enums with getAlign, getFont, getBarcodeWidth and getBarcodeType. Both public methods
 * report through the callback, and for printing the int in PrResponse is the result of the last
 * Printer call that returned normally.
 */
package com.fenreren.api.pr_api_base.worker;

import android.content.Context;
import android.os.RemoteException;

import com.fenreren.api.pr_api_base.model.PrResponse;
import com.fenreren.api.pr_api_base.model.Ticket;
import com.fenreren.api.pr_api_base.model.printableOption.PrintableAlign;
import com.fenreren.api.pr_api_base.model.printableElement.Printable2StringInLine;
import com.fenreren.api.pr_api_base.model.printableElement.PrintableBarCode;
import com.fenreren.api.pr_api_base.model.printableElement.PrintableBarCodeBase;
import com.fenreren.api.pr_api_base.model.printableElement.PrintableElement;
import com.fenreren.api.pr_api_base.model.printableElement.PrintableImage;
import com.fenreren.api.pr_api_base.model.printableElement.PrintableQRCode;
import com.fenreren.api.pr_api_base.model.printableElement.PrintableString;
import com.fenreren.api.pr_api_base.model.printableElement.PrintableStringExt;

import com.fenreren.api.integration.Callback;

import jalrarix.sdk4.libbasebinder.Printer;

public class PrintWorkerImpl implements PrWorker {

    /**
     * Single shared worker, replaced on every init call; getInstance throws until init has run
     * once.
     */
    private static PrintWorkerImpl instance;

    /**
     * Written by the thread started in init and read by callers on other threads; volatile makes
     * that write visible to them. It stays null until the Printer constructor returns on that
     * thread.
     */
    private volatile Printer printer;

    /**
     * Returns before the Printer exists: instance is set at once and the Printer is built from the
     * context on a new thread. Calling init again swaps in a new instance whose printer is null
     * until its own thread finishes.
     */
    public static void init(final Context context) {
        instance = new PrintWorkerImpl();
        new Thread() {
            public void run() {
                instance.printer = new Printer(context);
            }
        }.start();
    }

    private PrintWorkerImpl() {
    }

    /**
     * Throws a plain Exception, which PrintCoreServiceImpl.execute turns into an
     * IntegrationException.
     */
    public static PrintWorkerImpl getInstance() throws Exception {
        if (instance == null) {
            throw new Exception("It is necessary to call the method 'init' before obtaining an instance.");
        }
        return instance;
    }

    /**
     * Reads one status word into a one-element array. A RemoteException from the call is dropped,
     * so pstatus[0] keeps its initial 0 and is still reported as success. If printer is still
     * null, the resulting NullPointerException lands in the outer catch and goes to onError.
     */
    @Override
    public void getPrinterStatus(Callback<PrResponse> callback) {
        try {
            int[] pstatus = new int[1];
            try {
                printer.getPrinterStatus(pstatus);
            } catch (RemoteException e) {
            }
            PrResponse response = new PrResponse(pstatus[0]);
            callback.onSuccess(response);
        } catch (Exception e) {
            callback.onError(new com.fenreren.api.integration.Error(e.getMessage(), e));
        }
    }

    /**
     * Prints the ticket as one job in a fixed order: printInit, clearPrintDataCache, each element
     * in ticket order, then printPaper(75) and printFinish.
     */
    @Override
    public void printTicket(Ticket ticket, Callback<PrResponse> callback) {
            // The Printer is built asynchronously by init, so a call made right after init can
            // arrive here before it exists; this goes to onError and nothing is sent to the
            // printer.
            if (printer == null) {
                IllegalStateException e = new IllegalStateException("The printer is not ready yet.");
                callback.onError(new com.fenreren.api.integration.Error(e.getMessage(), e));
                return;
            }

            // rs starts at 0 and is overwritten by printInit, then by each element that prints
            // without throwing.
            int rs = 0;
            // A RemoteException here is only logged, and printing continues with the elements.
            try {
                rs = printer.printInit();
                printer.clearPrintDataCache();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // An element whose print call throws is skipped and leaves rs unchanged, so one bad
            // element does not stop the rest of the ticket. Example: if printInit returns r0 and
            // the first element returns r1 while the second throws, rs stays r1.
            for (PrintableElement printableElement : ticket.toPrint()) {
                try {
                    rs = printElement(printableElement, rs);
                } catch (Exception e) {
                }
            }
            // Any failure while finishing the job is ignored.
            try {
                printer.printPaper(75);
                printer.printFinish();
            } catch (Exception e) {

            }
            // Success is reported even when elements or the finishing calls failed; the caller
            // only sees rs.
            callback.onSuccess(new PrResponse(rs));
    }

    /**
     * Casts the element to the class that matches its type and forwards that class's fields,
     * converting option ints to Printer enums. Returns the Printer call's result, or the incoming
     * rs unchanged for a type with no case here. Exceptions from the cast or the Printer call
     * propagate to printTicket, which skips the element.
     */
    private int printElement(PrintableElement printableElement, int rs) throws Exception {
        switch (printableElement.getType()) {
            case DOUBLE_STRING:
                Printable2StringInLine printable2StringInLine = (Printable2StringInLine) printableElement;
                rs = printer.print2StringInLine(printable2StringInLine.getLeftContent(), printable2StringInLine.getContentRight(),
                        printable2StringInLine.getLineSpacing(), getFont(printable2StringInLine.getFont()),
                        printable2StringInLine.getFontSize(), getAlign(printable2StringInLine.getAlign()),
                        printable2StringInLine.isBold(), printable2StringInLine.isItalic(),
                        printable2StringInLine.isUnderLine());
                break;
            case STRING_EXT:
                PrintableStringExt printableStringExt = (PrintableStringExt) printableElement;

                    rs = printer.printStringExt(printableStringExt.getContent(), printableStringExt.getLeftOffset(),
                    printableStringExt.getLetterWidth(), printableStringExt.getLineSpacing(),
                    getFont(printableStringExt.getFont()), printableStringExt.getFontSize(),
                    getAlign(printableStringExt.getAlign()), printableStringExt.isBold(),
                    printableStringExt.isItalic(), printableStringExt.isUnderLine());

                break;
            case STRING:
                PrintableString printableString = (PrintableString) printableElement;

                // This element is read through public fields rather than getters and passes no
                // font or underline setting, only size, alignment, bold and italic.
                rs = printer.printString(printableString.content, printableString.fontSize
                , getAlign(printableString.align), printableString.isBold, printableString.isItalic);
                break;
            case IMAGE:
                PrintableImage printableImage = (PrintableImage) printableElement;
                // an offset of -1 means no offset was given
                if (printableImage.getOffset() == -1) {
                    // Without an offset, the image's width is not passed; only height and
                    // alignment are.
                    rs = printer.printImage(printableImage.getBitmap(), printableImage.getHeight(), getAlign(printableImage.getAlign()));
                } else {

                    // With an offset, printImageBase receives width, height, alignment and offset.
                    rs = printer.printImageBase(printableImage.getBitmap(), printableImage.getWidth(),
                            printableImage.getHeight(), getAlign(printableImage.getAlign()),
                            printableImage.getOffset());
                }
                break;
            case QR_CODE:
                PrintableQRCode printableQRCode = (PrintableQRCode) printableElement;
                // The overload depends on which options are -1. A width of -1 prints with the data
                // alone and ignores align. A width with align -1 passes only the width. Both set
                // passes the width and the converted alignment.
                if (printableQRCode.getWidth() != -1) {
                    if (printableQRCode.getAlign() != -1) {
                        rs = printer.printQRCode(printableQRCode.getData(), printableQRCode.getWidth(), getAlign(printableQRCode.getAlign()));
                    } else {
                        rs = printer.printQRCode(printableQRCode.getData(), printableQRCode.getWidth());
                    }
                } else {
                    rs = printer.printQRCode(printableQRCode.getData());
                }
                break;
            case BAR_CODE:
                PrintableBarCode printableBarCode = (PrintableBarCode) printableElement;
                // This variant passes no barcode type or width, unlike BAR_CODE_BASE below.
                rs = printer.printBarCode(printableBarCode.getBarCode(), printableBarCode.getHeight(),
                        printableBarCode.getDisplayCode());
                break;
            case BAR_CODE_BASE:
                PrintableBarCodeBase printableBarCodeBase = (PrintableBarCodeBase) printableElement;
                // Type and width ints go through getBarcodeType and getBarcodeWidth, so unknown
                // values fall back to AZTEC and NORMAL.
                rs = printer.printBarCodeBase(printableBarCodeBase.getBarCode(),
                        getBarcodeType(printableBarCodeBase.getBarCodeType()),
                        getBarcodeWidth(printableBarCodeBase.getBarCodeWidth()),
                        printableBarCodeBase.getHeight(), printableBarCodeBase.getOffset());
                break;
        }
        return rs;
    }

    /**
     * Maps PrintableAlign values; any other value, including -1, returns RIGHT instead of raising
     * an error.
     */
    private Printer.Align getAlign(int align) {
        switch (align) {
            case PrintableAlign.LEFT:
                return Printer.Align.LEFT;
            case PrintableAlign.RIGHT:
                return Printer.Align.RIGHT;
            case PrintableAlign.CENTER:
                return Printer.Align.CENTER;
            default:
                return Printer.Align.RIGHT;
        }
    }

    // cases follow the values in PrintableFont
    private Printer.Font getFont(int font) {
        // Value 3, which PrintableFont names SANS_SERIF, returns Printer.Font.DEFAULT, the same as
        // 0 and any unknown value.
        switch (font) {
            case 0:
                return Printer.Font.DEFAULT;
            case 1:
                return Printer.Font.MONOSPACE;
            case 2:
                return Printer.Font.SERIF;
            case 3:
                return Printer.Font.DEFAULT;
            case 4:
                return Printer.Font.DEFAULT_BOLD;
            default:
                return Printer.Font.DEFAULT;
        }
    }

    // cases follow the values in PrintableBarCodeWidth
    private Printer.BarcodeWidth getBarcodeWidth(int width) {
        // Unknown widths, such as 0 or 1 below SMALL, fall back to NORMAL.
        switch (width) {
            case 5:
                return Printer.BarcodeWidth.HUGE;
            case 4:
                return Printer.BarcodeWidth.LARGE;
            case 3:
                return Printer.BarcodeWidth.NORMAL;
            case 2:
                return Printer.BarcodeWidth.SMALL;
            default:
                return Printer.BarcodeWidth.NORMAL;
        }
    }

    // cases follow the values in PrintableBarCodeType
    private Printer.BarcodeType getBarcodeType(int type) {
        // The cases are literal numbers, so renumbering a constant in PrintableBarCodeType quietly
        // changes which Printer type is chosen. Unknown values, such as 17 or -1, fall back to
        // AZTEC.
        switch (type) {
            case 0:
                return Printer.BarcodeType.AZTEC;
            case 1:
                return Printer.BarcodeType.CODABAR;
            case 2:
                return Printer.BarcodeType.CODE_39;
            case 3:
                return Printer.BarcodeType.CODE_93;
            case 4:
                return Printer.BarcodeType.CODE_128;
            case 5:
                return Printer.BarcodeType.DATA_MATRIX;
            case 6:
                return Printer.BarcodeType.EAN_8;
            case 7:
                return Printer.BarcodeType.EAN_13;
            case 8:
                return Printer.BarcodeType.ITF;
            case 9:
                return Printer.BarcodeType.MAXICODE;
            case 10:
                return Printer.BarcodeType.PDF_417;
            case 11:
                return Printer.BarcodeType.QR_CODE;
            case 12:
                return Printer.BarcodeType.RSS_14;
            case 13:
                return Printer.BarcodeType.RSS_EXPANDED;
            case 14:
                return Printer.BarcodeType.UPC_A;
            case 15:
                return Printer.BarcodeType.UPC_E;
            case 16:
                return Printer.BarcodeType.UPC_EAN_EXTENSION;
            default:
                return Printer.BarcodeType.AZTEC;
        }
    }
}
