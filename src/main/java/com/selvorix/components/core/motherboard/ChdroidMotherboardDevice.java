/*
 * Reads hardware identifiers from fixed device paths. GetBatchIdStr re-reads the first text line
 * of the batch file on every call. GetBoardIdStr reads 8 raw bytes from the board file once,
 * renders them through bytesToHex as 16 lowercase hex characters and keeps the result in a static
 * cache. Any IOException gives an empty string instead of propagating.
 */
package com.selvorix.components.core.motherboard;

import com.selvorix.components.core.CommonDevices;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;

public class ChdroidMotherboardDevice {

    // Cached board id, read once from the device
    public static String boardIdCache = null;

    public static final String BATCH_ID_PATH = "/device/batch_id";
    public static final String BOARD_ID_PATH = "/dev/board_id";

    public static String GetBatchIdStr() {
        String buff = "";
        File bactchIdFile = new File(BATCH_ID_PATH);
        try {
            BufferedReader br = new BufferedReader(new FileReader(bactchIdFile));
            buff = br.readLine();
            br.close();
        } catch (IOException e) {
            buff = "";
        }
        return buff;
    }
    public static String GetBoardIdStr() {

        if (boardIdCache==null) {
            String out = "";
            if (CommonDevices.INSTANCE.isEMULATOR()) {
                // Emulators get a fixed 16-character value, the same length as a real 8-byte id
                // rendered in hex.
                boardIdCache = "ffffffffffffffff";
                out = boardIdCache;
            } else {
                try {
                    FileInputStream fileInputStream = null;

                    byte[] buffer = new byte[8];

                    int bytesRead;
                    int bytesRemaining = 8;

                    fileInputStream = new FileInputStream(BOARD_ID_PATH);
                    bytesRead = fileInputStream.read(buffer, 0, bytesRemaining);
                    fileInputStream.close();
                    // read returns -1 at end of file, which also fails the 8-byte check and raises
                    // the read error, so only a full 8-byte read reaches bytesToHex.
                    if (bytesRead != 0) {
                        if (bytesRead != 8)
                            throw new IOException("Error in reading board_id.");
                    } else
                        throw new IOException("Empty board_id.");
                    out = bytesToHex(buffer);
                } catch (IOException e) {
                    out = "";
                }
                boardIdCache = out;
            }
        }
        return boardIdCache;
    }
    public static String bytesToHex(byte[] bytes) {
        final char[] hexArray = "0123456789abcdef".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int i=0; i < bytes.length; i++) {
            // Masking maps a negative byte into 0..255, e.g. (byte)0xA5 is -91, masked to 165,
            // giving 'a' from 165>>>4=10 and '5' from 165&0x0F=5.
            int v = bytes[i] & 0xFF;
            hexChars[i*2] = hexArray[v >>> 4];
            hexChars[i*2+1] = hexArray[v&0x0F];
        }
        return new String(hexChars);
    }
}
