/*
 * Turns a printer's reply bytes, held in a Command, into named string pairs appended to that
 * command's result list. getRespond acts only when a reply is present and starts with ACK, then
 * picks a parser by the command's description. The parsers read the status bytes ST1 and ST2
 * either from fixed positions in short replies or from the last two bytes of longer ones, and
 * render them as unpadded hex through toHexByte.
 */
package com.selvorix.pos.fiscalization.lib;

import android.util.Log;
import android.util.Pair;

import com.selvorix.pos.fiscalization.common.PairListAppender;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.fiscalization.common.Command;

public class BematechRespond  {
    
    public static final String TAG = "BematechRespond";
    
    public final String toHexByte(byte b) {
        // Masking to 0..255 keeps negative bytes from printing as long sign-extended hex. Values
        // below 0x10 come out as one digit; for example, 0x05 gives "5".
        return Integer.toHexString(b & 0xFF);
    }
    
    /**
     * Joins the bytes as hex, every byte after the first padded to two digits; a dot goes after the
     * first of two bytes or the second of four, e.g. {0x12,0x05} gives "12.05".
     */
    public final String bytesToHex(byte[] bytes) {
        String r = "";
        for (int i=0;i<bytes.length;i++) {
            r = r + (i == 0 ? toHexByte(bytes[i]) : String.format("%02x", bytes[i] & 0xFF));
            if ((i==0) && (bytes.length==2)) r = r + ".";
            if ((i==1) && (bytes.length==4)) r = r + ".";
        }
        return r;
    }
    
    public final void ignore(String d) {
        return;
    }

    public final Command parseStatus(Command command) {
        // Expects the three-byte reply ACK, ST1, ST2.
        byte[] respond = command.getRespond();
        PairListAppender.append("ST1", toHexByte(respond[1]), command.getResult());
        PairListAppender.append("ST2", toHexByte(respond[2]), command.getResult());
        return command;
    }

    public final Command parsePayments(Command command) {
        byte[] respond = command.getRespond();
        int offset = 1;
        try {
            // Reads sixteen 16-byte slots starting after ACK, so a full reply needs at least 257
            // bytes before the status pair. Each slot becomes text with all spaces removed. If the
            // reply is shorter, arraycopy throws, and the catch keeps the pairs already added but
            // skips ST1 and ST2.
            byte[] payment = new byte[16];
            for (int i=1;i<=16;i++) {
                System.arraycopy(respond, offset, payment, 0, 16);
                String strPayment = new String(payment).replaceAll(" ", "");
                command.getResult().add(new Pair("payment" + String.valueOf(i), strPayment));
                offset = offset + 16;
            }
            int indexST = command.getRespond().length;
            String st1 = toHexByte(respond[indexST - 2]);
            command.getResult().add(new Pair("ST1", st1));
            String st2 = toHexByte(respond[indexST - 1]);
            command.getResult().add(new Pair("ST2", st2));
        } catch (Exception ex) {
            if (psCommon.INSTANCE.isExtendedLog())
                Log.e(TAG, ex.toString());
        }
        return command;
    }

    public final Command parseTaxes(Command command) {
        byte[] respond = command.getRespond();
        int offset = 1;
        try {
            byte[] len = new byte[1];
            System.arraycopy(respond, offset, len, 0, 1);
            // The count byte is rendered as hex and then parsed as decimal; for example, 0x03
            // gives "3" and three rates. A byte whose hex form contains a letter makes parseInt
            // throw, and only the number pair is kept.
            String strLen = bytesToHex(len);
            command.getResult().add(new Pair("number", strLen));
            byte[] tax = new byte[2];
            int numTaxes = Integer.parseInt(strLen);
            // Rates start right after the count byte and take two bytes each.
            offset = 2;
            for (int i=1;i<=numTaxes;i++) {
                System.arraycopy(respond, offset, tax, 0, 2);
                // Each rate's two bytes are shown as hex with a dot between them, e.g. 0x16,0x00
                // gives "16.00".
                String strTax = bytesToHex(tax);
                command.getResult().add(new Pair("tax" + String.valueOf(i), strTax));
                offset = offset + 2;
            }
            int indexST = command.getRespond().length;
            String st1 = toHexByte(respond[indexST - 2]);
            command.getResult().add(new Pair("ST1", st1));
            String st2 = toHexByte(respond[indexST - 1]);
            command.getResult().add(new Pair("ST2", st2));
        } catch (Exception ex) {
            if (psCommon.INSTANCE.isExtendedLog())
                Log.e(TAG, ex.toString());
        }
        return command;
    }

    public final Command parseValueStatus(Command command) {
        byte[] respond = command.getRespond();
        // Fixed five-byte layout: two value bytes, then ST1 and ST2.
        PairListAppender.append("value1", toHexByte(respond[1]), command.getResult());
        PairListAppender.append("value2", toHexByte(respond[2]), command.getResult());
        PairListAppender.append("ST1", toHexByte(respond[3]), command.getResult());
        PairListAppender.append("ST2", toHexByte(respond[4]), command.getResult());
        return command;
    }

    public final Command parseSequentialCounter(Command command) {
        byte[] respond = command.getRespond();
        if (respond.length > 3) {
            // Everything between ACK and the two status bytes is the counter. Each byte becomes
            // two hex digits, and the result is zero-padded on the left to at least six
            // characters; for example, 0x05 alone gives "000005".
            byte[] sequentialCounter = new byte[respond.length - 3];
            System.arraycopy(respond, 1, sequentialCounter, 0, respond.length - 3);
            String value = "";
            for (byte b : sequentialCounter) value = value + String.format("%02x", b & 0xFF);
            value = String.format("%6s", value).replace(" ", "0");
            PairListAppender.append("sequential counter", value, command.getResult());
        }
        // The status is taken from the last two bytes whether or not a counter was present.
        PairListAppender.append("ST1", toHexByte(respond[respond.length - 2]), command.getResult());
        PairListAppender.append("ST2", toHexByte(respond[respond.length - 1]), command.getResult());
        return command;
    }

    public final Command parseSerialNumber(Command command) {
        byte[] respond = command.getRespond();
        if (respond.length > 3) {
            byte[] serialnumber = new byte[respond.length - 3];
            // The bytes between ACK and the status pair are read as text in the default charset,
            // with every space removed.
            System.arraycopy(respond, 1, serialnumber, 0, respond.length - 3);
            String value = new String(serialnumber).replaceAll(" ", "");
            PairListAppender.append("serial number", value, command.getResult());
        }
        PairListAppender.append("ST1", toHexByte(respond[respond.length - 2]), command.getResult());
        PairListAppender.append("ST2", toHexByte(respond[respond.length - 1]), command.getResult());
        return command;
    }

    public Command getRespond(Command command) {
        // Nothing is parsed unless both the status and the reply are set and the reply begins with
        // ACK. A NAK or any other first byte leaves the result list as it was.
        if ((command.getStatus() != null) && (command.getRespond() != null)) {
            byte[] respond = command.getRespond();
            if (respond[0] == Bematech.ACK) {
                // The description selects the parser and must be non-null here, since a switch on
                // a null String throws.
                switch (command.getDescription()) {
                    case "getPayments": {
                        command = parsePayments(command);
                        break;
                    }
                    case "payment": {
                        command = parseValueStatus(command);
                        break;
                    }
                    case "getSequentialCounter": {
                        command = parseSequentialCounter(command);
                        break;
                    }
                    case "getSerialNumber": {
                        command = parseSerialNumber(command);
                        break;
                    }
                    case "getTaxes": {
                        command = parseTaxes(command);
                        break;
                    }
                    // Reprint and payment replies share the five-byte value layout.
                    case "getReprintCmd": {
                        command = parseValueStatus(command);
                        break;
                    }
                    default:
                        // Unlisted commands are read only as a plain three-byte status reply; any
                        // other length adds nothing.
                        if (command.getRespond().length == 3) {
                            command = parseStatus(command);
                        } else
                        if (psCommon.INSTANCE.isExtendedLog())
                            command.getDescription();
                }
            }
        }
        
        // Runs for every command, including those not parsed above.
        command.toStringRespondValue();
        command.getDescription();
        return command;
    }
}
