/*
 * Parses reply byte arrays from the Vmax fiscal printer into named values on a Command.
 * splitFrames cuts a reply into the fields between separator bytes. getRespond picks a parser from
 * the command description, and each parser reads fields by position and appends (name, text) pairs
 * to doc.getResult(). Parsers catch their own exceptions, so a short or malformed reply leaves
 * only the pairs added before the failure. The Command passed in is changed in place and returned.
 */
package com.selvorix.pos.fiscalization.lib;

import android.util.Log;
import android.util.Pair;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.fiscalization.common.Command;

import java.util.ArrayList;

/**
 * Cada función de este objeto realiza una tarea específica.
 * 1. Lectura de bytes de retorno.
 */
public class VmaxRespond {

    public static final String LOG_TAG = "VmaxRespond";

    /**
     * Returns the bytes between separators as separate arrays, leaving out the first byte and
     * every FS or ETX. Example: STX 'A' 'B' FS 'C' ETX gives FS at index 3, so a copy of length
     * 3-1=2 ("AB"), and currentFrame moves to 4. ETX at index 5 then gives "C". Bytes after the
     * last FS or ETX are not returned, and an empty reply gives an empty list. The copy is taken
     * from respond itself, from currentFrame up to the separator.
     */
    public final ArrayList<byte[]> splitFrames(byte[] respond)
    {
        ArrayList<byte[]> bytes = new ArrayList<>();

        int index = 0;
        int currentFrame = 1; // The first byte is skipped.
        byte[] frame = new byte[1024];

        for (byte b : respond) {
            // FS and ETX both close a field. ETX normally closes the last one, so a reply ending
            // in FS ETX ends with an empty field.
            if ((b == Vmax.FS) || (b == Vmax.ETX)) {
                byte[] data = new byte[index - currentFrame];
                System.arraycopy(respond, currentFrame, data, 0, data.length);
                bytes.add(data);
                frame = new byte[1024];
                currentFrame = index + 1; // Divisor not included.
            } else if (b != Vmax.STX) {
                frame[index] = b;
            }
            index++;
        }

        return bytes;
    }

    public final void handleText(String bytes) {
        // Nothing to do
    }

    /**
     * The first field is stored as fiscalNumber and the second as total. With only one field,
     * fiscalNumber is added, get(1) throws, and total is missing.
     */
    public Command getCloseDocument(Command doc) {
        try {
            ArrayList<byte[]> bytes = splitFrames(doc.getRespond());

            String fiscalNumber = new String(bytes.get(0), "UTF-8");
            doc.getResult().add(new Pair("fiscalNumber", fiscalNumber));

            String total = new String(bytes.get(1), "UTF-8");
            doc.getResult().add(new Pair("total", total));

        } catch (Exception e) {
            // Index and decoding errors end up here. The command is still returned with whatever
            // pairs were already added, and the error is logged only when extended logging is on.
            if (psCommon.INSTANCE.isExtendedLog())
                Log.e(LOG_TAG, e.toString());
        }
        return doc;
    }


    public Command getDiscount(Command doc) {
        try {
            ArrayList<byte[]> bytes = splitFrames(doc.getRespond());

            String valor = new String(bytes.get(0), "UTF-8");
            doc.getResult().add(new Pair("subtotalPartial", valor));

        } catch (Exception e) {
            if (psCommon.INSTANCE.isExtendedLog())
                Log.e(LOG_TAG, e.toString());
        }
        return doc;
    }


    public Command getItem(Command doc) {
        try {
            ArrayList<byte[]> bytes = splitFrames(doc.getRespond());

            String valor = new String(bytes.get(0), "UTF-8");
            doc.getResult().add(new Pair("itemNumber", valor));

        } catch (Exception e) {
            if (psCommon.INSTANCE.isExtendedLog())
                Log.e(LOG_TAG, e.toString());
        }
        return doc;
    }


    public Command getOpenDocument(Command doc) {
        try {
            ArrayList<byte[]> bytes = splitFrames(doc.getRespond());

            String valor = new String(bytes.get(0), "UTF-8");
            doc.getResult().add(new Pair("fiscalNumber", valor));

        } catch (Exception e) {
            if (psCommon.INSTANCE.isExtendedLog())
                Log.e(LOG_TAG, e.toString());
        }
        return doc;
    }

    public Command getPayment(Command doc) {
        try {
            ArrayList<byte[]> bytes = splitFrames(doc.getRespond());

            String paymentTotal = new String(bytes.get(0), "UTF-8");
            doc.getResult().add(new Pair("paymentTotal", paymentTotal));

            String exchangeTotal = new String(bytes.get(1), "UTF-8");
            doc.getResult().add(new Pair("exchangeTotal", exchangeTotal));

        } catch (Exception e) {
            if (psCommon.INSTANCE.isExtendedLog())
                Log.e(LOG_TAG, e.toString());
        }
        return doc;
    }


    /**
     * Dependiendo del status y de la descripción llama a una función y almacena otros datos en el objteto docuement.
     */
    public Command getRespond(Command doc) {
        // Parses only when both a status and a raw reply are present. A description with no
        // matching case, or a missing status or reply, returns the command with no new pairs.
        if ((doc.getStatus() != null) && (doc.getRespond() != null)) {
            // A switch on a String throws NullPointerException when the value is null, so the
            // description must be set whenever status and reply are.
            switch (doc.getDescription()) {
                case "openDocument":
                    doc = getOpenDocument(doc);
                    break;

                case "payment":
                    doc = getPayment(doc);
                    break;

                case "item":
                // itemDiscount replies share the item layout, so both store the first field as
                // itemNumber.
                case "itemDiscount":
                    doc = getItem(doc);
                    break;

                case "discount":
                    doc = getDiscount(doc);
                    break;

                case "subtotalPartial":
                // Partial and total subtotal replies use the same thirteen-field layout.
                case "subtotalTotal":
                    doc = getSubtotal(doc);
                    break;

                case "closeDocument":
                    doc = getCloseDocument(doc);
                    break;

                case "status":
                    doc = getStatus(doc);
                    break;
            } // end switch
        } // end if

        doc.toStringRespondValue();
        doc.getDescription();

        return doc;
    }


    /**
     * Reads three fields in order: respondCode, status, and a third one that is also added under
     * the name respondCode. A reader looking up respondCode in the result list therefore meets two
     * entries.
     */
    public Command getStatus(Command doc) {
        try {
            ArrayList<byte[]> bytes = splitFrames(doc.getRespond());

            String respondCode = new String(bytes.get(0), "UTF-8");
            doc.getResult().add(new Pair("respondCode", respondCode));

            String status = new String(bytes.get(1), "UTF-8");
            doc.getResult().add(new Pair("status", status));

            String respondCode2 = new String(bytes.get(2), "UTF-8");
            doc.getResult().add(new Pair("respondCode", respondCode2));

        } catch (Exception e) {
            if (psCommon.INSTANCE.isExtendedLog())
                Log.e(LOG_TAG, e.toString());
        }
        return doc;
    }


    /**
     * Unlike the other parsers, this one splits outside the try block and needs exactly 13 fields.
     * Any other count adds nothing and logs nothing.
     */
    public Command getSubtotal(Command doc) {
        ArrayList<byte[]> bytes = this.splitFrames(doc.getRespond());
        if (bytes.size() == 13) {
            try {
                // Field order: exempt total, then five sale/tax pairs (fields 1 to 10), then the
                // document total (11) and the item count (12).
                String totalExempt = new String(bytes.get(0), "UTF-8");
                doc.getResult().add(new Pair("totalExempt", totalExempt));

                String totalSale1 = new String(bytes.get(1), "UTF-8");
                doc.getResult().add(new Pair("totalSale1", totalSale1));

                String totalTax1 = new String(bytes.get(2), "UTF-8");
                doc.getResult().add(new Pair("totalTax1", totalTax1));

                String totalSale2 = new String(bytes.get(3), "UTF-8");
                doc.getResult().add(new Pair("totalSale2", totalSale2));

                String totalTax2 = new String(bytes.get(4), "UTF-8");
                doc.getResult().add(new Pair("totalTax2", totalTax2));

                String totalSale3 = new String(bytes.get(5), "UTF-8");
                doc.getResult().add(new Pair("totalSale3", totalSale3));

                String totalTax3 = new String(bytes.get(6), "UTF-8");
                doc.getResult().add(new Pair("totalTax3", totalTax3));

                String totalSale4 = new String(bytes.get(7), "UTF-8");
                doc.getResult().add(new Pair("totalSale4", totalSale4));

                String totalTax4 = new String(bytes.get(8), "UTF-8");
                doc.getResult().add(new Pair("totalTax4", totalTax4));

                String totalSale5 = new String(bytes.get(9), "UTF-8");
                doc.getResult().add(new Pair("totalSale5", totalSale5));

                String totalTax5 = new String(bytes.get(10), "UTF-8");
                doc.getResult().add(new Pair("totalTax5", totalTax5));

                String totalDocument = new String(bytes.get(11), "UTF-8");
                doc.getResult().add(new Pair("totalDocument", totalDocument));

                String itemNumber = new String(bytes.get(12), "UTF-8");
                doc.getResult().add(new Pair("itemNumber", itemNumber));

            } catch (Exception e) {
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(LOG_TAG, e.toString());
            }
        }
        return doc;
    }
}
