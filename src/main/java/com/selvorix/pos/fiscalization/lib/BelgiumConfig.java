package com.selvorix.pos.fiscalization.lib;

import android.util.Log;

import com.selvorix.base.common.psCommon;

import java.util.regex.Pattern;

/**
 * Holds module network settings together with a 35-byte raw image, kept in step by each setter at
 * fixed offsets.
 */
public class BelgiumConfig {
    public static byte TCPclient = 2;
    public static byte TCPserver = 3;
    public static byte UDPclient = 0;
    public static byte UDPserver = 1;
    public static final String LOG_TAG = "BelgiumConfig";
    public String defaultGateway;
    public String destinationIp;
    public int destinationPort;
    public String mac;
    public int mode;
    public String moduleIp;
    public int modulePort;
    public byte[] rawBytes;
    public String subnetMask;
    public String version;
    /**
     * These seven bytes are copied to offset 24 of the raw image and offset 29 of the getConfig
     * output.
     */
    public static byte[] reservedBytes = {(byte) 0, (byte) 75, (byte) 0, (byte) 3, (byte) 0, (byte) 0, (byte) 0};
    public static byte[] deviceId = {49, 49, 48, 52, 49, 53};
    public static int broadcastPort = 1500;

    public BelgiumConfig(String str, String str2, String str3, int i, String str4, int i2, String str5, int i3, String str6) {
        // rawBytes must be allocated before the setters run, since each one writes its field into
        // it.
        this.rawBytes = new byte[35];
        // setMac runs macToBytes on the string; it expects six hex pairs separated by ':' or '-'
        // and throws on anything else.
        setMac(str);
        setVersion(str2);
        setDestinationIp(str3);
        setDestinationPort(i);
        setModuleIp(str4);
        setDefaultGateway(str5);
        setMode(i3);
        setSubnetMask(str6);
        setModulePort(i2);
        System.arraycopy(reservedBytes, 0, this.rawBytes, 24, 7);
    }

    public static byte[] convertToLittleEndian(int i) {
        // Least significant byte first: 0x05DC gives {DC, 05, 00, 00}.
        return new byte[]{(byte) (i & 255), (byte) ((i >> 8) & 255), (byte) ((i >> 16) & 255), (byte) ((i >> 24) & 255)};
    }

    // Reads a little-endian unsigned value: byte n is shifted by n * 8 bits
    public static int convertToLittleEndian(byte[] bArr) {
        int length = bArr.length - 1;
        int i = 0;
        for (int i2 = length; i2 > 0; i2--) {
            // Byte i2 is shifted by i2 * 8 bits, so {DC, 05} reads as 0x05DC = 1500. Arrays longer
            // than four bytes overflow the int.
            i += (bArr[i2] & 255) << ((length * 8) - ((length - i2) * 8));
        }
        return i + (bArr[0] & 255);
    }

    public static byte getEthernetMode(int i) {
        // Keeps only the low byte of the mode. isModeValid accepts 0..3, matching the four UDP/TCP
        // constants.
        return convertToLittleEndian(i)[0];
    }

    public static Boolean isIpValid(String str) {
        return Pattern.compile("^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])$").matcher(str).matches();
    }

    public static Boolean isMacValid(String str) {
        // Accepts upper-case hex only, with ':' or '-' separators, as macToBytes splits on
        // either.
        return Pattern.compile("^([0-9A-F]{2}[:-]){5}([0-9A-F]{2})$").matcher(str).matches();
    }

    public static Boolean isModeValid(int i) {
        return Boolean.valueOf(i > -1 && i < 4);
    }

    public static Boolean isPortValid(int i) {
        // Ports 1024..65535 are accepted, so the privileged range below 1024 is refused.
        return Boolean.valueOf(i > 1023 && i < 65536);
    }

    public static Boolean isPortValid(String str) {
        boolean z;
        int parseInt;
        try {
            parseInt = Integer.parseInt(str);
        } catch (Exception e) {
            if (psCommon.INSTANCE.isExtendedLog()) {
                Log.e(LOG_TAG, e.toString());
            }
            return Boolean.FALSE;
        }
        if (parseInt > 1023 && parseInt < 65536) {
            z = true;
            return Boolean.valueOf(z);
        }
        z = false;
        return Boolean.valueOf(z);
    }

    public static Boolean isVersionValid(String str) {
        // The '.' here is unescaped and matches any character; versionToByte only strips real
        // dots.
        return Pattern.compile("^[0-9].[0-9]$").matcher(str).matches();
    }

    public final String bytesToIp(byte[] bArr) {
        int length = bArr.length;
        String sb = "" + Integer.toString(bArr[length + (-1)] & 255);
        for (int i = length - 2; i >= 0; i--) {
            sb = sb + "." + Integer.toString(bArr[i] & 255);
        }
        return sb;
    }

    public final byte[] ipToBytes(String str) {
        byte[] bArr = new byte[4];
        String replace = str.replace(".", "x");
        String[] split = replace.split("x");
        int i = 0;
        for (int length = split.length - 1; length >= 0; length--) {
            bArr[i] = (byte) Integer.parseInt(split[length]);
            i++;
        }
        return bArr;
    }

    public final byte[] macToBytes() {
        String[] split = this.mac.split("[:-]");
        byte[] bArr = new byte[6];
        for (int i = 0; i < 6; i++) {
            bArr[i] = Integer.valueOf(Integer.parseInt(split[i], 16)).byteValue();
        }
        return bArr;
    }

    public final byte[] portToBytes(int i) {
        byte[] bArr = new byte[2];
        System.arraycopy(convertToLittleEndian(i), 0, bArr, 0, 2);
        return bArr;
    }

    public final byte versionToByte() {
        // Joins the digits, so "1.5" becomes 15. A result above 127 wraps when cast to a byte.
        return (byte) Integer.parseInt(this.version.replace(".", ""));
    }

    public byte[] getBytes() {
        return this.rawBytes;
    }

    public byte[] getConfig() {
        // The 40-byte layout adds deviceId at offset 6 and so differs from the 35-byte rawBytes
        // layout.
        byte[] bArr = new byte[40];
        System.arraycopy(macToBytes(), 0, bArr, 0, 6);
        System.arraycopy(deviceId, 0, bArr, 6, 6);
        System.arraycopy(ipToBytes(this.destinationIp), 0, bArr, 12, 4);
        System.arraycopy(portToBytes(this.destinationPort), 0, bArr, 16, 2);
        System.arraycopy(ipToBytes(this.moduleIp), 0, bArr, 18, 4);
        System.arraycopy(portToBytes(this.modulePort), 0, bArr, 22, 2);
        System.arraycopy(ipToBytes(this.defaultGateway), 0, bArr, 24, 4);
        bArr[28] = getEthernetMode(this.mode);
        System.arraycopy(reservedBytes, 0, bArr, 29, 7);
        System.arraycopy(ipToBytes(this.subnetMask), 0, bArr, 36, 4);
        return bArr;
    }

    public BelgiumConfig(byte[] bArr) {
        // The array is used as given and must hold at least 35 bytes. The field offsets match
        // those used by the setters.
        this.rawBytes = bArr;
        byte[] bArr2 = new byte[6];
        System.arraycopy(this.rawBytes, 0, bArr2, 0, 6);
        StringBuilder sb2 = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            Byte b = bArr2[i];
            Object[] objArr = new Object[2];
            objArr[0] = b;
            objArr[1] = i < 5 ? ":" : "";
            sb2.append(String.format("%02X%s", objArr));
        }
        this.mac = sb2.toString();
        this.version = "" + ((int) this.rawBytes[6]);
        // Assumes the version byte has two decimal digits; 15 reads as "1.5", and a one-digit
        // value throws.
        this.version = this.version.charAt(0) + "." + this.version.charAt(1);
        byte[] bArr3 = new byte[4];
        System.arraycopy(this.rawBytes, 7, bArr3, 0, 4);
        this.destinationIp = bytesToIp(bArr3);
        byte[] bArr4 = new byte[2];
        System.arraycopy(this.rawBytes, 11, bArr4, 0, 2);
        this.destinationPort = convertToLittleEndian(bArr4);
        byte[] bArr5 = new byte[4];
        System.arraycopy(this.rawBytes, 13, bArr5, 0, 4);
        this.moduleIp = bytesToIp(bArr5);
        byte[] bArr6 = new byte[2];
        System.arraycopy(this.rawBytes, 17, bArr6, 0, 2);
        this.modulePort = convertToLittleEndian(bArr6);
        byte[] bArr7 = new byte[4];
        System.arraycopy(this.rawBytes, 19, bArr7, 0, 4);
        this.defaultGateway = bytesToIp(bArr7);
        // Masking reads the mode as unsigned, 0..255.
        this.mode = this.rawBytes[23] & 255;
        // bArr7 is reused here; the gateway string was already built from it, so overwriting it is
        // harmless.
        System.arraycopy(this.rawBytes, 31, bArr7, 0, 4);
        this.subnetMask = bytesToIp(bArr7);
    }

    public String getDefaultGateway() {
        return this.defaultGateway;
    }

    public String getDestinationIp() {
        return this.destinationIp;
    }

    public int getDestinationPort() {
        return this.destinationPort;
    }

    public String getMac() {
        return this.mac;
    }

    public int getMode() {
        return this.mode;
    }

    public String getModuleIp() {
        return this.moduleIp;
    }

    public int getModulePort() {
        return this.modulePort;
    }

    public String getSubnetMask() {
        return this.subnetMask;
    }

    public String getVersion() {
        return this.version;
    }

    public void setDefaultGateway(String str) {
        this.defaultGateway = str;
        System.arraycopy(ipToBytes(str), 0, this.rawBytes, 19, 4);
    }

    public void setDestinationIp(String str) {
        this.destinationIp = str;
        System.arraycopy(ipToBytes(str), 0, this.rawBytes, 7, 4);
    }

    public void setDestinationPort(int i) {
        this.destinationPort = i;
        System.arraycopy(portToBytes(i), 0, this.rawBytes, 11, 2);
    }

    public void setMac(String str) {
        this.mac = str;
        System.arraycopy(macToBytes(), 0, this.rawBytes, 0, 6);
    }

    public void setMode(int i) {
        this.mode = i;
        this.rawBytes[23] = getEthernetMode(i);
    }

    public void setModuleIp(String str) {
        this.moduleIp = str;
        System.arraycopy(ipToBytes(str), 0, this.rawBytes, 13, 4);
    }

    public void setModulePort(int i) {
        this.modulePort = i;
        System.arraycopy(portToBytes(i), 0, this.rawBytes, 17, 2);
    }

    public void setSubnetMask(String str) {
        this.subnetMask = str;
        System.arraycopy(ipToBytes(str), 0, this.rawBytes, 31, 4);
    }

    public void setVersion(String str) {
        this.version = str;
        this.rawBytes[6] = versionToByte();
    }
}
