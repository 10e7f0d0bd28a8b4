/*
 * Builds printer command byte arrays for PDF417, DataMatrix, MaxiCode and Aztec symbols, plus a
 * standalone QR data block. Every block starts with 0x1d 0x28 0x6b, then a two-byte little-endian
 * length that counts the bytes after it, a per-symbol type byte and a function byte. Each build
 * method turns its numeric options into fixed-size setting blocks, using a preset byte when an
 * option is out of range. It then calls the matching get...DataBytes helper to wrap the UTF-8 text
 * in a 0x50 block and appends a closing 0x51 block. All methods are static and return a new array;
 * the log tag is the only shared member.
 */
package com.galvedex.print.barcode;

import android.text.TextUtils;

import com.galvedex.printerlib.util.LogUtils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class BarcodeCommands {

    /**
     * Tag for every LogUtils.d call below, which logs each complete array. A build method logs
     * twice: once from its data helper and once for the full result.
     */
    public static final String LOG_TAG = "IminPrintUtils_QRCodeByte";


    /**
     * <p>Process PDF417 code data</p>
     *
     * On   Symbol Number           0~30     default 0
     * Cn   Security Level          3~90     default 0
     * Vn   Right line column value 1~8      default 2
     * Hr   Line height unit        1~8      default 2
     * Wr   Line width unit         1~40 or 48~56, default 1
     * Son  Structured Attachment   0 or 1   default 0
     *
     * @param data pdf417 qr code data
     * @param on   Symbol Number
     * @param cn   Security Level
     * @param vn   Right line column value
     * @param hr   Line height unit
     * @param wr   Line width
     * @param son  Structured Attachment, 0 is off, 1 is on.
     * @return hex byte.
     */
    public static byte[] buildPdf417Command(String data, int on, int cn, int vn, int hr, int wr, int son) {
        // Used only as the fallback when on is outside 0..30, which sends symbol number 0. The
        // 0x03 length byte counts the three bytes after the length field: 0x30, 0x41 and the
        // value.
        byte[] bCmd = new byte[]{0x1d, 0x28, 0x6b, 0x03, 0x00, 0x30, 0x41, 0x00};
        byte[] bONCmd;
        byte[] bCNCmd;
        byte[] bVNCmd;
        byte[] bHRCmd;
        byte[] bWRCmd;
        byte[] ECCmd;
        byte[] encBytes;
        byte[] QRcmd;

        if (on < 0x00 || on > 0x1e) {
            bONCmd = bCmd;
        } else {
            bONCmd = new byte[]{0x1d, 0x28, 0x6b, 0x03, 0x00, 0x30, 0x41, (byte) on};
        }
        // An out-of-range cn becomes 0, not the lower bound 3. For example, cn=2 sends 0x00.
        if (cn < 0x03 || cn > 0x5a) {
            bCNCmd = new byte[]{0x1d, 0x28, 0x6b, 0x03, 0x00, 0x30, 0x42, 0x00};
        } else {
            bCNCmd = new byte[]{0x1d, 0x28, 0x6b, 0x03, 0x00, 0x30, 0x42, (byte) cn};
        }
        // vn and hr both fall back to 2 outside 1..8, so vn=9 sends 0x02.
        if (vn < 0x01 || vn > 0x08) {
            bVNCmd = new byte[]{0x1d, 0x28, 0x6b, 0x03, 0x00, 0x30, 0x43, 0x02};
        } else {
            bVNCmd = new byte[]{0x1d, 0x28, 0x6b, 0x03, 0x00, 0x30, 0x43, (byte) vn};
        }
        if (hr < 0x01 || hr > 0x08) {
            bHRCmd = new byte[]{0x1d, 0x28, 0x6b, 0x03, 0x00, 0x30, 0x44, 0x02};
        } else {
            bHRCmd = new byte[]{0x1d, 0x28, 0x6b, 0x03, 0x00, 0x30, 0x44, (byte) hr};
        }
        // The wr block is nine bytes with length 0x04, because it carries an extra mode byte
        // before the value. In range 1..40 the mode byte is 0x31; any other value first defaults
        // to mode 0x31 with width 1.
        if (wr < 0x01 || wr > 0x28) {
            bWRCmd = new byte[]{0x1d, 0x28, 0x6b, 0x04, 0x00, 0x30, 0x45, 0x31, 0x01};
        } else {
            bWRCmd = new byte[]{0x1d, 0x28, 0x6b, 0x04, 0x00, 0x30, 0x45, 0x31, (byte) wr};
        }
        // Runs after the check above and overrides its default. For example, wr=50 first yields
        // {..., 0x31, 0x01}, then is replaced here by {..., 0x30, 50}. Values 41..47 and above 56
        // keep the 0x31/1 default.
        if (wr >= 0x30 && wr <= 0x38) {
            bWRCmd = new byte[]{0x1d, 0x28, 0x6b, 0x04, 0x00, 0x30, 0x45, 0x30, (byte) wr};
        }

        // Only son==1 turns the option on; any other value, including 2 or -1, sends 0.
        if (son == 0x01) {
            ECCmd = new byte[]{0x1d, 0x28, 0x6b, 0x03, 0x00, 0x30, 0x46, 0x01};
        } else {
            ECCmd = new byte[]{0x1d, 0x28, 0x6b, 0x03, 0x00, 0x30, 0x46, 0x00};
        }
        // Throws before any assembly when data is null or empty, so no partial array is returned.
        encBytes = getPdf417DataBytes(data);

        QRcmd = new byte[]{0x1d, 0x28, 0x6b, 0x03, 0x00, 0x30, 0x51, 0x30};

        // With the five 8-byte setting blocks, the 9-byte wr block, the closing block and an
        // (n+8)-byte data block, the total is 65+n. For example, "ABC" gives 68 bytes.
        int len = bONCmd.length + bCNCmd.length + bVNCmd.length + bHRCmd.length + bWRCmd.length + ECCmd.length + encBytes.length + QRcmd.length;
        byte[] bData = new byte[len];

        // Each destination offset is the running sum of the earlier block lengths. Reordering or
        // adding a block means updating every later offset as well as len.
        System.arraycopy(bONCmd, 0, bData, 0, bONCmd.length);
        System.arraycopy(bCNCmd, 0, bData, bONCmd.length, bCNCmd.length);
        System.arraycopy(bVNCmd, 0, bData, (bONCmd.length + bCNCmd.length), bVNCmd.length);
        System.arraycopy(bHRCmd, 0, bData, (bONCmd.length + bCNCmd.length + bVNCmd.length), bHRCmd.length);
        System.arraycopy(bWRCmd, 0, bData, (bONCmd.length + bCNCmd.length + bVNCmd.length + bHRCmd.length), bWRCmd.length);
        System.arraycopy(ECCmd, 0, bData, (bONCmd.length + bCNCmd.length + bVNCmd.length + bHRCmd.length + bWRCmd.length), ECCmd.length);
        System.arraycopy(encBytes, 0, bData, (bONCmd.length + bCNCmd.length + bVNCmd.length + bHRCmd.length + bWRCmd.length + ECCmd.length), encBytes.length);
        System.arraycopy(QRcmd, 0, bData, (bONCmd.length + bCNCmd.length + bVNCmd.length + bHRCmd.length + bWRCmd.length + ECCmd.length + encBytes.length), QRcmd.length);


        LogUtils.d(LOG_TAG, "printPDF417 bCmd = " + Arrays.toString(bData));
        return bData;

    }

    /**
     * <p>
     * Process DataMatrix code data
     * </p>
     *
     * Dat  Dimension markers   0/48 or 1/49  Default 0
     * L    Line number         0~144 Default 0
     * C    Column numbers      0~144 Default 0
     * Mo   Largest module size 2~16  Default 3
     *
     * @param data DataMatrix qr code data
     * @param dat  Dimension markers. cmd
     * @param l    Line number
     * @param c    Column numbers
     * @param mo   Largest module size
     * @return bCmd
     */
    public static byte[] buildDataMatrixCommand(String data, int dat, int l, int c, int mo) {

        // This initial value survives only when dat is none of 0, 0x30, 1 or 0x31. For example,
        // dat=5 sends dat, rows and columns as 0,0,0.
        byte[] bCmd = new byte[]{0x1d, 0x28, 0x6b, 0x05, 0x00, 0x36, 0x42, 0x00, 0x00, 0x00};
        byte[] bMOCmd;
        byte[] encBytes;
        byte[] QRcmd;
        //Dat   dimension mark  0:square  1:rectangular
        if (dat == 0x00 || dat == 0x30) {
            // Square mode needs equal rows and columns taken from the listed sizes, compared as
            // strings. l=c=10 is kept; l=c=11 or l=10,c=12 falls back to 0,0. Because 0 is in the
            // list, l=c=0 passes unchanged.
            if (l == c && Arrays.asList("0,10,12,14,16,18,20,22,24,26,32,36,40,44,48,52,64,72,80,88,96,104,120,132,144".split(",")).contains(String.valueOf(l))) {
                bCmd = new byte[]{0x1d, 0x28, 0x6b, 0x05, 0x00, 0x36, (byte) 0x42, (byte) dat, (byte) l, (byte) c};
            } else {
                bCmd = new byte[]{0x1d, 0x28, 0x6b, 0x05, 0x00, 0x36, (byte) 0x42, (byte) dat, 0x00, 0x00};
            }

        } else if (dat == 0x01 || dat == 0x31) {
            // Rectangular mode accepts only these row/column pairs, with 0 columns allowed for
            // each row count. For example, l=8,c=18 is kept, while l=8,c=26 becomes 0,0; dat
            // itself is still sent.
            if (
                    (l == 8 && (c == 0 || c == 18 || c == 32)) ||
                            (l == 12 && (c == 0 || c == 26 || c == 36)) ||
                            (l == 16 && (c == 0 || c == 36 || c == 48))) {
                bCmd = new byte[]{0x1d, 0x28, 0x6b, 0x05, 0x00, 0x36, (byte) 0x42, (byte) dat, (byte) l, (byte) c};
            } else {
                bCmd = new byte[]{0x1d, 0x28, 0x6b, 0x05, 0x00, 0x36, 0x42, (byte) dat, 0x00, 0x00};
            }
        }

        // Module size outside 2..16 falls back to 3.
        if (mo < 0x02 || mo > 0x10) {
            bMOCmd = new byte[]{0x1d, 0x28, 0x6b, 0x03, 0x00, 0x36, 0x43, 0x03};
        } else {
            bMOCmd = new byte[]{0x1d, 0x28, 0x6b, 0x03, 0x00, 0x36, 0x43, (byte) mo};
        }

        encBytes = getDataMatrixDataBytes(data);

        QRcmd = new byte[]{0x1d, 0x28, 0x6b, 0x03, 0x00, 0x36, 0x51, 0x30};

        // The header block is 10 bytes because it carries three values (dat, l, c) under length
        // 0x05. The total is 10+8+(n+8)+8 = 34+n.
        int len = bCmd.length + bMOCmd.length + encBytes.length + QRcmd.length;
        byte[] bData = new byte[len];
        System.arraycopy(bCmd, 0, bData, 0, bCmd.length);
        System.arraycopy(bMOCmd, 0, bData, (bCmd.length), bMOCmd.length);
        System.arraycopy(encBytes, 0, bData, (bCmd.length + bMOCmd.length), encBytes.length);
        System.arraycopy(QRcmd, 0, bData, (bCmd.length + bMOCmd.length + encBytes.length), QRcmd.length);

        LogUtils.d(LOG_TAG, "printDataMatrix bCmd = " + Arrays.toString(bData));

        return bData;
    }


    /**
     * PDF417 qr code format processing
     *
     * @param data PDF417 code data
     * @return hex byte
     */
    public static byte[] getPdf417DataBytes(String data) {
        byte[] bData;
        // TextUtils.isEmpty is true for both null and "", and both are reported as
        // NullPointerException.
        if (TextUtils.isEmpty(data)) {
            throw new NullPointerException("PDF417  data cannot be empty");
        }
        // The byte count, not the character count, drives the length field. For example, "é"
        // encodes to two UTF-8 bytes.
        bData = data.getBytes(StandardCharsets.UTF_8);

        // Size is n+8: three header bytes, two length bytes, and the three fixed bytes 0x30 0x50
        // 0x30, followed by the data.
        byte[] mCommand = new byte[7 + bData.length + 1];
        int len = bData.length + 3;
        mCommand[0] = 0x1d;
        mCommand[1] = 0x28;
        mCommand[2] = 0x6b;
        // len counts the three fixed bytes plus the data. For n=300, len=303 is split low byte
        // first: pL=0x2F (303-256=47), pH=0x01.
        mCommand[3] = (byte) (len & 0xFF);
        mCommand[4] = (byte) (len >> 8);
        mCommand[5] = 0x30;
        mCommand[6] = 0x50;
        mCommand[7] = 0x30;
        System.arraycopy(bData, 0, mCommand, 8, bData.length);

        LogUtils.d(LOG_TAG, "getPDF417DataBytes mCommand = " + Arrays.toString(mCommand));

        return mCommand;
    }

    /**
     * Qr code format processing
     *
     * @param data Qr code data
     * @return hex byte
     */
    public static byte[] getQrCodeDataBytes(String data) {
        byte[] bData;
        if (TextUtils.isEmpty(data)) {
            throw new NullPointerException("Qr code data cannot be empty");
        }
        bData = data.getBytes(StandardCharsets.UTF_8);
        // The 255-byte cap keeps len at most 258, so pH is 0 or 1. For example, 255 bytes give
        // pL=0x02 and pH=0x01.
        if (bData.length > 0xFF) {
            throw new IllegalArgumentException("The length of the qr code data exceeds 255");
        }
        byte[] mCommand = new byte[7 + bData.length + 1];
        int len = bData.length + 3;
        mCommand[0] = 0x1d;
        mCommand[1] = 0x28;
        mCommand[2] = 0x6b;
        mCommand[3] = (byte) (len & 0xFF);
        mCommand[4] = (byte) (len >> 8);
        // Same layout as the PDF417 helper; only this type byte differs (0x31 instead of 0x30).
        mCommand[5] = 0x31;
        mCommand[6] = 0x50;
        mCommand[7] = 0x30;

        System.arraycopy(bData, 0, mCommand, 8, bData.length);

        LogUtils.d(LOG_TAG, "getQrCodeDataBytes mCommand = " + Arrays.toString(mCommand));

        return mCommand;
    }


    /**
     * DataMatrix format processing
     *
     * @param data DataMatrix qr code data
     * @return hex byte
     */
    public static byte[] getDataMatrixDataBytes(String data) {
        byte[] bData;
        if (TextUtils.isEmpty(data)) {
            throw new NullPointerException("DataMatrix  data cannot be empty");
        }
        bData = data.getBytes(StandardCharsets.UTF_8);

        byte[] mCommand = new byte[7 + bData.length + 1];
        int len = bData.length + 3;
        mCommand[0] = 0x1d;
        mCommand[1] = 0x28;
        mCommand[2] = 0x6b;
        mCommand[3] = (byte) (len & 0xFF);
        mCommand[4] = (byte) (len >> 8);
        // Type byte 0x36 matches the DataMatrix setting blocks built above, so the data lands in
        // the same symbol those settings configure.
        mCommand[5] = 0x36;
        mCommand[6] = 0x50;
        mCommand[7] = 0x30;
        System.arraycopy(bData, 0, mCommand, 8, bData.length);

        LogUtils.d(LOG_TAG, "getDataMatrixDataBytes mCommand = " + Arrays.toString(mCommand));

        return mCommand;
    }


    /**
     * MaxiCode change format
     *
     * @param data MaxiCodeData
     * @return hex byte
     */
    public static byte[] getMaxiCodeDataBytes(String data) {
        byte[] bData;
        if (TextUtils.isEmpty(data)) {
            throw new NullPointerException("MaxiCode  data cannot be empty");
        }
        bData = data.getBytes(StandardCharsets.UTF_8);

        byte[] mCommand = new byte[7 + bData.length + 1];
        int len = bData.length + 3;
        mCommand[0] = 0x1d;
        mCommand[1] = 0x28;
        mCommand[2] = 0x6b;
        mCommand[3] = (byte) (len & 0xFF);
        mCommand[4] = (byte) (len >> 8);
        // Type byte 0x32 matches the MaxiCode setting and closing blocks in buildMaxiCodeCommand.
        mCommand[5] = 0x32;
        mCommand[6] = 0x50;
        mCommand[7] = 0x30;
        System.arraycopy(bData, 0, mCommand, 8, bData.length);

        LogUtils.d(LOG_TAG, "getMaxiCodeDataBytes mCommand = " + Arrays.toString(mCommand));

        return mCommand;
    }

    /**
     * MaxiCode format processing
     *
     * @param data     MaxiCode data
     * @param maxiType MaxiCode Qr code models
     * @return hex byte
     */
    public static byte[] buildMaxiCodeCommand(String data, int maxiType) {

        byte[] bCmd = new byte[]{0x1d, 0x28, 0x6b, 0x03, 0x00, 0x32, 0x41, 0x32};
        byte[] Type;
        byte[] mxCmd;
        byte[] QRcmd;

        // Accepted models are 50..54 (0x32..0x36); anything else falls back to the preset block
        // with value 50.
        if (maxiType < 50 || maxiType > 54) {
            Type = bCmd;
        } else {
            Type = new byte[]{0x1d, 0x28, 0x6b, 0x03, 0x00, 0x32, 0x41, (byte) maxiType};
        }
        mxCmd = getMaxiCodeDataBytes(data);

        QRcmd = new byte[]{0x1d, 0x28, 0x6b, 0x03, 0x00, 0x32, 0x51, 0x30};

        // Total length is 8+(n+8)+8 = 24+n; for "AB" that is 26 bytes.
        int len = Type.length + mxCmd.length + QRcmd.length;
        byte[] bData = new byte[len];
        System.arraycopy(Type, 0, bData, 0, Type.length);
        System.arraycopy(mxCmd, 0, bData, (Type.length), mxCmd.length);
        System.arraycopy(QRcmd, 0, bData, (Type.length + mxCmd.length), QRcmd.length);

        LogUtils.d(LOG_TAG, "printMaxiCode bCmd = " + Arrays.toString(bData));

        return bData;
    }


    /**
     * Follows the same assembly as the DataMatrix builder, with three setting blocks: 0x42
     * carrying dat and sfi, 0x43 carrying sot, and 0x45 carrying mo. These are followed by the
     * data block and the 0x51 block; the total is 9+8+8+(n+8)+8 = 41+n.
     */
    public static byte[] buildAztecCodeCommand(String data, int dat, int sfi, int sot, int mo) {

        byte[] bCmd = new byte[]{0x1d, 0x28, 0x6b, 0x04, 0x00, 0x35, 0x42, 0x00, 0x00};
        byte[] bSOTCmd;
        byte[] bMOCmd;
        byte[] encBytes;
        byte[] QRcmd;

        if (dat == 0x00 || dat == 0x30) {
            // With dat 0 or 0x30, sfi may be 0 or 4..32, so sfi=3 falls back to 0.
            if (sfi == 0 || (sfi >= 4 && sfi <= 32)) {
                bCmd = new byte[]{0x1d, 0x28, 0x6b, 0x04, 0x00, 0x35, (byte) 0x42, (byte) dat, (byte) sfi};
            } else {
                bCmd = new byte[]{0x1d, 0x28, 0x6b, 0x04, 0x00, 0x35, (byte) 0x42, (byte) dat, 0x00};
            }
        } else if (dat == 0x01 || dat == 0x31) {
            // With dat 1 or 0x31 the range narrows to 0..4, so sfi=5 falls back to 0. Any other
            // dat keeps the initial block, which sends 0,0.
            if (sfi >= 0 && sfi <= 4) {
                bCmd = new byte[]{0x1d, 0x28, 0x6b, 0x04, 0x00, 0x35, (byte) 0x42, (byte) dat, (byte) sfi};
            } else {
                bCmd = new byte[]{0x1d, 0x28, 0x6b, 0x04, 0x00, 0x35, (byte) 0x42, (byte) dat, 0x00};
            }
        }

        // sot outside 2..16 falls back to 3, in the same way as the DataMatrix module size.
        if (sot < 0x02 || sot > 0x10) {
            bSOTCmd = new byte[]{0x1d, 0x28, 0x6b, 0x03, 0x00, 0x35, 0x43, 0x03};
        } else {
            bSOTCmd = new byte[]{0x1d, 0x28, 0x6b, 0x03, 0x00, 0x35, 0x43, (byte) sot};
        }

        // mo is accepted in 5..95 (0x5F); anything else sends 23 (0x17).
        if (mo < 0x05 || mo > 0x5F) {
            bMOCmd = new byte[]{0x1d, 0x28, 0x6b, 0x03, 0x00, 0x35, 0x45, 0x17};
        } else {
            bMOCmd = new byte[]{0x1d, 0x28, 0x6b, 0x03, 0x00, 0x35, 0x45, (byte) mo};
        }

        encBytes = getAztecCodeDataBytes(data);

        QRcmd = new byte[]{0x1d, 0x28, 0x6b, 0x03, 0x00, 0x35, 0x51, 0x30};

        int len = bCmd.length + bSOTCmd.length + bMOCmd.length + encBytes.length + QRcmd.length;
        byte[] bData = new byte[len];

        System.arraycopy(bCmd, 0, bData, 0, bCmd.length);
        System.arraycopy(bSOTCmd, 0, bData, (bCmd.length), bSOTCmd.length);
        System.arraycopy(bMOCmd, 0, bData, (bCmd.length + bSOTCmd.length), bMOCmd.length);
        // The data block goes after all three setting blocks and before the 0x51 block, the same
        // order used by every other builder here.
        System.arraycopy(encBytes, 0, bData, (bCmd.length + bSOTCmd.length + bMOCmd.length), encBytes.length);
        System.arraycopy(QRcmd, 0, bData, (bCmd.length + bSOTCmd.length + bMOCmd.length + encBytes.length), QRcmd.length);


        LogUtils.d(LOG_TAG, "printAztecCode bCmd = " + Arrays.toString(bData));

        return bData;
    }


    /**
     * Aztec format Processing
     *
     * @param data Aztec Qr code data
     * @return bCmd
     */
    public static byte[] getAztecCodeDataBytes(String data) {
        byte[] bData;
        if (TextUtils.isEmpty(data)) {
            throw new NullPointerException("AztecCode  data cannot be empty");
        }
        bData = data.getBytes(StandardCharsets.UTF_8);

        // Same n+8 layout as the other data helpers. Type byte 0x35 ties the data to the Aztec
        // setting blocks.
        byte[] mCommand = new byte[7 + bData.length + 1];
        int len = bData.length + 3;
        mCommand[0] = 0x1d;
        mCommand[1] = 0x28;
        mCommand[2] = 0x6b;
        mCommand[3] = (byte) (len & 0xFF);
        mCommand[4] = (byte) (len >> 8);
        mCommand[5] = 0x35;
        mCommand[6] = 0x50;
        mCommand[7] = 0x30;
        System.arraycopy(bData, 0, mCommand, 8, bData.length);

        LogUtils.d(LOG_TAG, "getAztecCodeDataBytes mCommand = " + Arrays.toString(mCommand));

        return mCommand;
    }

}
