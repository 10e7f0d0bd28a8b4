/*
 * Builds command frames for a device protocol and supplies hex, SHA-1 and date helpers. Every
 * command builder except getCmdBroadcast makes an ASCII payload and passes it to buildFrame. The
 * payload is a one-letter command, a padded sequence number, a device digit and any
 * command-specific fields. buildFrame wraps it as STX, the UTF-8 payload, ETX and a trailing LRC
 * byte from computeLrc. Builders whose numeric or text fields go out of range return null instead
 * of a frame, and the int constants hold the status and error codes.
 */
package com.selvorix.pos.fiscalization.lib;

import android.util.Log;

import com.selvorix.base.common.psCommon;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;

public class Belgium {
    public static Byte ETX = 3;
    public static final String FISCAL_REGISTRY_NUMBER = "ASPS003";
    public static final String LOG_TAG = "Belgium";
    public static Byte STX = 2;
    public static Byte ACK = 6;
    public static Byte NAK = 21;
    public static int Ok = 0;
    public static int Ok_Ok = 0;
    public static int Ok_Pin = 1;
    public static int Warning = 1;
    public static int Warning_FDM90Full = 101;
    public static int Warning_FDM90Full2 = 141;
    public static int Warning_RequestAnswered = 102;
    public static int Warning_NoRecord = 103;
    public static int Warning_Other = 199;
    public static int Warning_Other2 = 149;
    public static int Error = 2;
    public static int Error_NoVsc = 201;
    public static int Error_VscNoPin = 202;
    public static int Error_VscLocked = 203;
    public static int Error_PinNoValid = 204;
    public static int Error_FdmDataFull = 205;
    public static int Error_UnknownMsg = 206;
    public static int Error_InvalidData = 207;
    public static int Error_FdmNoOperational = 208;
    public static int Error_FdmTimeCorrupted = 209;
    public static int Error_VscVersionNotSupported = 210;
    public static int Error_NoSdCard = 241;
    public static int Error_NoSdCard2 = 241;
    public static int Error_SdCardFull = 242;
    public static int Error_NoFileCreate = 243;
    public static int Error_NoTransfered = 244;
    public static int Error_Other = 299;
    public static int Error_Other2 = 249;

    public static String asciiToHex(String text) {
        char[] charArray = text.toCharArray();
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < charArray.length; i++) {
            // toHexString gives a char's code without padding, and the loop pads it to two digits,
            // so "A\n" gives "410a"; characters above 0xFF still give three or four digits.
            String hexString = Integer.toHexString(charArray[i]);
            while (hexString.length() < 2) {
                hexString = "0" + hexString;
            }
            stringBuffer.append(hexString);
        }
        return stringBuffer.toString();
    }

    public static String getSHA1(String text) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            // getBytes() with no argument uses the platform default charset, so the hash of
            // non-ASCII text depends on that setting.
            byte[] digest = messageDigest.digest(text.getBytes());
            StringBuilder sb = new StringBuilder("");
            for (byte b : digest) {
                // Adding 256 forces three hex digits and substring(1) drops the leading "1", so
                // byte 0x0A becomes "10a" and then "0a"; the result is 40 lower-case hex
                // characters.
                sb.append(Integer.toString((b & 255) + 256, 16).substring(1));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            if (psCommon.INSTANCE.isExtendedLog()) {
                Log.e(LOG_TAG, e.toString());
                return null;
            }
            return null;
        }
    }

    public final String formatDate(Calendar calendar) {
        // The month is zero-based, so it gets one added; 5 March 2024 gives "20240305".
        return String.format("%04d", Integer.valueOf(calendar.get(Calendar.YEAR))) + String.format("%02d", Integer.valueOf(calendar.get(Calendar.MONTH) + 1)) + String.format("%02d", Integer.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
    }

    public final String formatDigit(int value) {
        // Values below 4 are written as that single digit; 4 and above are sent as "1".
        return value < 4 ? String.format("%01d", Integer.valueOf(value)) : "1";
    }

    public final String formatTime(Calendar calendar) {
        // Hour of day (0-23), minute and second, giving HHmmss such as "093005".
        return String.format("%02d", Integer.valueOf(calendar.get(Calendar.HOUR_OF_DAY))) + String.format("%02d", Integer.valueOf(calendar.get(Calendar.MINUTE))) + String.format("%02d", Integer.valueOf(calendar.get(Calendar.SECOND)));
    }

    public final String formatTwoDigits(int value) {
        // Pads to at least two digits only; 100 stays "100" and widens the field, since no builder
        // limits the sequence number.
        return String.format("%02d", Integer.valueOf(value));
    }

    public final byte[] toByteArray(ArrayList<Byte> arrayList) {
        byte[] bytes = new byte[arrayList.size()];
        for (int i = 0; i < arrayList.size(); i++) {
            // Each element is unboxed, so a null element throws NullPointerException.
            bytes[i] = arrayList.get(i).byteValue();
        }
        return bytes;
    }

    // Sum of the bytes between STX and the last byte; two's complement of it when the frame ends with ETX
    public final byte computeLrc(byte[] frame) {
        int lrc = 0;
        // A null or empty array, or one not starting with STX, yields 0.
        if (frame != null && frame.length > 0 && frame[0] == STX.byteValue()) {
            int length = frame.length - 1;
            int sum = 0;
            for (int index = 1; index < length; index++) {
                // Java bytes are signed, but masking with 255 keeps the sum modulo 256, so 0xE0
                // counts as 224.
                sum = (sum + frame[index]) & 255;
            }
            if (frame[length] == ETX.byteValue()) {
                // Worked example from getCmdStatus(1, 1): payload "S011" sums to 0x53 + 0x30 +
                // 0x31 + 0x31 = 229, and (229 ^ 255) + 1 = 27, so the LRC is 0x1B and payload sum
                // plus LRC is 0 modulo 256.
                sum = ((sum ^ 255) + 1) & 255;
            }
            lrc = sum;
        }
        return (byte) lrc;
    }

    public final byte[] buildFrame(String payload) {
        byte[] payloadBytes = null;
        try {
            payloadBytes = payload.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            if (psCommon.INSTANCE.isExtendedLog()) {
                Log.e(LOG_TAG, e.toString());
            }
        }
        if (payloadBytes != null) {
            ArrayList<Byte> arrayList = new ArrayList<>();
            arrayList.add(STX);
            for (byte b : payloadBytes) {
                arrayList.add(Byte.valueOf(b));
            }
            arrayList.add(ETX);
            // The LRC is computed over STX, payload and ETX before it is appended, so a frame is
            // the payload's byte count plus 3.
            arrayList.add(Byte.valueOf(computeLrc(toByteArray(arrayList))));
            return toByteArray(arrayList);
        }
        return null;
    }

    public Boolean isValidLRC(byte[] frame, Byte lrc) {
        // frame must be the STX-to-ETX part without the LRC, as in buildFrame; with the LRC still
        // attached, ETX is summed and the negation is skipped.
        return lrc.equals(Byte.valueOf(computeLrc(frame)));
    }

    public String stringToHex(String text) {
        try {
            // BigInteger with signum 1 reads the bytes as a positive number, so "AB" gives "4142"
            // and an empty string gives "00".
            return String.format("%02x", new BigInteger(1, text.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    public byte[] setCmdPin(int sequenceNumber, int deviceNumber, int pin) {
        if (pin > 99999 || pin < 0) {
            return null;
        }
        // The pin is zero-padded to five digits, so setCmdPin(7, 1, 1234) sends "P07101234".
        return buildFrame("P" + formatTwoDigits(sequenceNumber) + formatDigit(deviceNumber) + String.format("%05d", Integer.valueOf(pin)));
    }

    public byte[] getCmdStatus(int sequenceNumber, int deviceNumber) {
        // Has no field checks; getCmdStatus(1, 1) gives the payload "S011".
        return buildFrame("S" + formatTwoDigits(sequenceNumber) + formatDigit(deviceNumber));
    }

    public byte[] getCmdErrorMessage(int sequenceNumber, int deviceNumber, Calendar calendar, int transactionNumber) {
        // The transaction number must fit six digits (0..999999), otherwise null is returned.
        if (transactionNumber > 999999 || transactionNumber < 0) {
            return null;
        }
        return buildFrame("E" + formatTwoDigits(sequenceNumber) + formatDigit(deviceNumber) + formatDate(calendar) + String.format("%06d", Integer.valueOf(transactionNumber)));
    }

    public byte[] getCmdTransactionData(int sequenceNumber, int deviceNumber, Calendar calendar, int transactionType) {
        // Has the same six-digit bound and payload shape as getCmdErrorMessage, with "T" in place
        // of "E".
        if (transactionType > 999999 || transactionType < 0) {
            return null;
        }
        return buildFrame("T" + formatTwoDigits(sequenceNumber) + formatDigit(deviceNumber) + formatDate(calendar) + String.format("%06d", Integer.valueOf(transactionType)));
    }

    public byte[] getCmdStatistics(int sequenceNumber, int deviceNumber) {
        return buildFrame("O" + formatTwoDigits(sequenceNumber) + formatDigit(deviceNumber));
    }

    public byte[] getCmdHash(int sequenceNumber, int deviceNumber, String dateTicket, String hourTicket, String socialSecurityNumber, String productionNumber, String fiscalTicketNumber, String eventCode, String totalTicket, String taxA, String totalA, String taxB, String totalB, String taxC, String totalC, String taxD, String totalD, String hash) {
        // Fields are joined as given, with no padding or length checks, so the frame layout
        // depends entirely on the widths the caller passes in.
        return buildFrame("H" + formatTwoDigits(sequenceNumber) + formatDigit(deviceNumber) + dateTicket + hourTicket + socialSecurityNumber + productionNumber + fiscalTicketNumber + eventCode + totalTicket + taxA + totalA + taxB + totalB + taxC + totalC + taxD + totalD + hash);
    }

    public byte[] getCmdFdm(int sequenceNumber, int deviceNumber) {
        return buildFrame("I" + formatTwoDigits(sequenceNumber) + formatDigit(deviceNumber));
    }

    public byte[] getCmdBroadcast() {
        // Returned as raw bytes without STX, ETX or LRC, unlike the other command builders.
        return new byte[]{49, 50, 51, 52, 53, 54, 55, 56, 57, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 48};
    }

    public byte[] getCmdDumpPort3(int sequenceNumber, int deviceNumber, int dumpType) {
        if (dumpType > 999999 || dumpType < 0) {
            return null;
        }
        // The dump type is zero-padded to six digits, so 12 becomes "000012".
        return buildFrame("D" + formatTwoDigits(sequenceNumber) + formatDigit(deviceNumber) + String.format("%06d", Integer.valueOf(dumpType)));
    }

    public byte[] getCmdSendToPort4(int sequenceNumber, int deviceNumber, String text, String productCode, int type) {
        String paddedProductCode;
        // text may have at most 12 characters, productCode at most 256, and type must be 0 to 256;
        // anything else returns null.
        if (text.length() > 12 || productCode.length() > 256 || productCode.length() < 0 || type > 256 || type < 0) {
            return null;
        }
        if (productCode.length() < 256) {
            // Left-aligned and space-padded, so the product code field is always 256 characters.
            paddedProductCode = String.format("%-256s", productCode);
        } else {
            paddedProductCode = productCode;
        }
        // %03d gives the type three digits and %12s right-aligns the text in 12 places, so for
        // ASCII input the payload is 1 + 2 + 1 + 3 + 12 + 256 = 275 characters.
        return buildFrame("J" + formatTwoDigits(sequenceNumber) + formatDigit(deviceNumber) + String.format("%03d", Integer.valueOf(type)) + String.format("%12s", text) + paddedProductCode);
    }
}
