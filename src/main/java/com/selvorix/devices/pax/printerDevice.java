/*
 * Sends ESC/POS receipt bytes to a printer by one of two routes, chosen in print. On devices where
 * pBasics reports an A920 or A920 Pro, the bytes go to generatePayload, which fills a PrintPayload
 * of text and bitmap elements that POSLinkPrinter then prints. On other devices the bytes are
 * hex-encoded, wrapped in a JSON PrintRequest and posted on a background thread to an HTTP print
 * API on the device itself through cHttpPaymentRequest. The POSLink route prints elements in
 * order, joins runs of text into one print call and waits for each print's success callback before
 * it moves on. On the HTTP route a non-200 reply shows a localized error dialog, while on the
 * POSLink route exceptions are caught and dropped.
 */
package com.selvorix.devices.pax;

import android.graphics.Typeface;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.devices.pax.yavinpayComponents.cHttpPaymentRequest;
import com.selvorix.devices.pax.yavinpayComponents.cHttpPaymentResponse;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.pax.poslink.peripheries.POSLinkPrinter;
import com.pax.poslink.peripheries.ProcessResult;

import java.net.HttpURLConnection;

public class printerDevice {

    // Serialized as-is to the local print API
    public static class PrintRequest {
        /**
         * The JSON keys come from these annotations, so renaming a field leaves the wire format
         * unchanged, but changing an annotation value changes it.
         */
        @SerializedName("a")
        public String kind;
        @SerializedName("b")
        public String hexData;
    }
    /**
     * A lookup table indexed by a 4-bit value from 0 to 15, so index 10 gives 'A'.
     */
    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Blocks until doRequest returns, which can take up to its default 60 s connect and 180 s read
     * timeouts, so print reaches it only through printAsync's thread.
     */
    public static void sendEscpos(byte[] data) {
        PrintRequest req = new PrintRequest();
        req.kind = "escpos";
        req.hexData = bytesToHex(data);

        cHttpPaymentRequest http = new cHttpPaymentRequest();

        cHttpPaymentResponse response = http.doRequest(
                "http://127.0.0.1:16125/localapi/v4/print",
                cHttpPaymentRequest.POST,
                new Gson().toJson(req));

        // doRequest never returns null, and a local failure reports 500, so it also shows the
        // dialog. Only 200 counts as success here, even though cHttpPaymentResponse.isValid also
        // accepts 201 and 202.
        if (response.getCode() != HttpURLConnection.HTTP_OK) {

            psCommon macro = psCommon.INSTANCE;
            String msg =
                    macro.getMasterLanguageString("TBK_PRINTER_ERROR") + "\n" +
                            macro.getMasterLanguageString("TBK_REQUEST_ERROR");
            pMessage.ShowMessage(
                    macro.getContext(),
                    macro.getMasterLanguageString("Informacion_al_usuario"),
                    msg,
                    pEnum.MessageKind.Error
            );
        }
    }

    /**
     * Gives two uppercase hex characters per byte, high nibble first: {0x0A, (byte) 0xFF} gives
     * "0AFF", and an empty array gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask turns the signed byte into 0–255: -1 becomes 255, so 255 >>> 4 = 15 and 255
            // & 0x0F = 15, which gives "FF". Without the mask, -1 >>> 4 would be an index far
            // outside the table.
            int v = bytes[i] & 0xFF;
            chars[i * 2] = HEX_DIGITS[v >>> 4];
            chars[i * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(chars);
    }

    /**
     * Prints only the bitmap elements and skips text. Each print is passed a null listener, so the
     * calls are issued one after another without waiting for completion. Any exception is dropped.
     */
    public final void printBitmaps(int printTitle,byte[] value) {
        try {
            POSLinkPrinter printer = POSLinkPrinter.getInstance(psCommon.INSTANCE.getContext());

            if(printer!=null) {

                PrintPayload payload = new PrintPayload();
                generatePayload generator = new generatePayload(394, pEnum.PrinterWidth.mm57, true);
                generator.setCommandToProcess(value, payload);
                for (PrintPayload.Element element : payload.elements) {
                    switch (element.getKind()) {
                        case Text:
                            break;
                        case Bitmap:
                            printer.print(element.bitmap, -1, null, 1,false);
                            break;
                    }
                }

            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Switches the printer to a monospace typeface, then starts the chained print at element 0
     * with no pending text. The method returns once the first print call is issued, and the rest
     * continues in callbacks.
     */
    public final void printMonospace(int printTitle, byte[] value) {
        try {
            POSLinkPrinter printer = POSLinkPrinter.getInstance(psCommon.INSTANCE.getContext());
            printer.setTypeFace(Typeface.MONOSPACE);

            PrintPayload payload = new PrintPayload();
            generatePayload generator = new generatePayload(394, pEnum.PrinterWidth.mm57, false);
            generator.setCommandToProcess(value, payload);
            printElements(printer, "", payload, 0);

        } catch (Exception ignored) {
        }
    }

    /**
     * Walks the payload recursively and keeps unprinted text in the text parameter. For [Text A,
     * Text B, Bitmap, Text C] it prints "A\nB\n", then the bitmap, then "C\n". The next step
     * starts only from a success callback.
     */
    public final void printElements(final POSLinkPrinter printer, String text, final PrintPayload payload, final int index) {
        if(index >= payload.elements.size()) {
            if(pBasics.isNotNullAndEmpty(text)) {
                // Flushes the text that is still pending once every element is consumed. An empty
                // payload prints nothing.
                printer.print(text, -1, null, null, new boolean[]{true});
            }
        } else {
            final PrintPayload.Element element = payload.elements.get(index);
            switch (element.getKind()) {
                case Text:
                    // Text is not printed yet. It is appended with a newline and carried to the
                    // next index.
                    printElements(printer, new StringBuilder().append(text).append(element.getFormattedText().build()).append("\n").toString(), payload, index + 1);
                    break;
                case Bitmap:
                    // Pending text is printed first, and the bitmap is printed only in that call's
                    // onSuccess, which keeps paper order equal to element order.
                    if(pBasics.isNotNullAndEmpty(text)) {
                        printer.print(text, -1, new POSLinkPrinter.PrintListener() {
                            @Override
                            public void onSuccess() {
                                printer.print(element.bitmap, -1, new POSLinkPrinter.PrintListener() {
                                    @Override
                                    public void onSuccess() {
                                        continuePrinting(printerDevice.this, printer, "" ,payload, index + 1);
                                    }

                                    // Nothing is called on error, so the chain ends here and later
                                    // elements are not printed.
                                    @Override
                                    public void onError(ProcessResult result) {

                                    }
                                }, 1,false);
                            }

                            @Override
                            public void onError(ProcessResult result) {

                            }
                        }, new boolean[]{true});
                    } else {
                        // No text is pending, so the bitmap prints directly and printing resumes
                        // after it with empty text.
                        printer.print(element.bitmap, -1, new POSLinkPrinter.PrintListener() {
                            @Override
                            public void onSuccess() {
                                continuePrinting(printerDevice.this, printer,"" ,payload, index + 1);
                            }

                            @Override
                            public void onError(ProcessResult result) {

                            }
                        }, 1,false);
                    }
                    break;
            }
        }
    }

    /**
     * Forwards to the instance method with the device passed in explicitly, which lets the
     * listener callbacks re-enter the loop.
     */
    public static void continuePrinting(final printerDevice device, final POSLinkPrinter printer, String text, final PrintPayload payload, final int index) {
        device.printElements(printer, text, payload, index);
    }


    /**
     * Starts a new thread on every call. Two calls run in parallel and have no set order between
     * their requests.
     */
    public final void printAsync(int printTitle, byte[] value) {
        new Thread(() -> sendEscpos(value)).start();
    }


    /**
     * The A920 and A920 Pro checks choose POSLink printing, and every other device goes through
     * the HTTP print API.
     */
    public void print(int printTitle, byte[] value) {
        if(pBasics.isPAXA920() || pBasics.isPAXA920Pro()) {
            printMonospace(printTitle, value);
        } else {
            printAsync(printTitle, value);
        }
    }
}
