/*
 * Holds a network module's settings as fields and keeps a 35-byte image of them in rawBytes in
 * step. Each setter stores its value and writes the encoded bytes at a fixed offset: MAC at 0-5,
 * version 6, destination IP 7-10 and port 11-12. Module IP and port follow at 13-16 and 17-18,
 * then gateway 19-22, mode 23 and subnet mask 31-34. The string constructor also copies
 * reservedBytes into 24-30, and the byte-array constructor decodes the same layout back into
 * fields. getConfig instead builds a separate 40-byte layout that adds deviceId and leaves out the
 * version.
 */
package com.selvorix.pos.fiscalization.lib;

import android.util.Log;

import com.selvorix.base.common.psCommon;

import java.util.regex.Pattern;

public class BelgiumConfig {
    /**
     * Mode codes 0 to 3, the range isModeValid accepts.
     */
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
    /**
     * getBytes returns this same array and the byte-array constructor adopts the caller's array,
     * so writes on either side are seen by the other.
     */
    public byte[] rawBytes;
    public String subnetMask;
    public String version;
    public static byte[] reservedBytes = {(byte) 0, (byte) 75, (byte) 0, (byte) 3, (byte) 0, (byte) 0, (byte) 0};
    public static byte[] deviceId = {49, 49, 48, 52, 49, 53};
    public static int broadcastPort = 1500;

    public BelgiumConfig(String mac, String version, String destinationIp, int destinationPort, String moduleIp, int modulePort, String defaultGateway, int mode, String subnetMask) {
        // Allocated before any setter runs, because each setter writes its bytes straight into
        // this array.
        this.rawBytes = new byte[35];
        // setMac runs macToBytes on the string; it expects six hex pairs separated by ':' or '-'
        // and throws on anything else.
        setMac(mac);
        setVersion(version);
        setDestinationIp(destinationIp);
        setDestinationPort(destinationPort);
        setModuleIp(moduleIp);
        setDefaultGateway(defaultGateway);
        setMode(mode);
        setSubnetMask(subnetMask);
        setModulePort(modulePort);
        // Fills offsets 24-30, which no setter writes, so a freshly built image has no gaps.
        System.arraycopy(reservedBytes, 0, this.rawBytes, 24, 7);
    }

    public static byte[] convertToLittleEndian(int value) {
        // Splits an int into four bytes, lowest first: 1500 gives {0xDC, 0x05, 0x00, 0x00}.
        return new byte[]{(byte) (value & 255), (byte) ((value >> 8) & 255), (byte) ((value >> 16) & 255), (byte) ((value >> 24) & 255)};
    }

    // Reads a little-endian unsigned value: byte n is shifted by n * 8 bits
    public static int convertToLittleEndian(byte[] bytes) {
        // Index of the last byte; byte 0 is added unshifted after the loop, so an empty array
        // throws at bytes[0].
        int length = bytes.length - 1;
        int value = 0;
        for (int index = length; index > 0; index--) {
            // Byte index is shifted by index * 8 bits, so {DC, 05} reads as 0x05DC = 1500. Arrays longer
            // than four bytes overflow the int.
            value += (bytes[index] & 255) << ((length * 8) - ((length - index) * 8));
        }
        return value + (bytes[0] & 255);
    }

    public static byte getEthernetMode(int mode) {
        // Keeps only the low byte, so both 2 and 258 give 2.
        return convertToLittleEndian(mode)[0];
    }

    public static Boolean isIpValid(String ip) {
        return Pattern.compile("^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])$").matcher(ip).matches();
    }

    public static Boolean isMacValid(String mac) {
        // Accepts upper-case hex only, with ':' or '-' separators, as macToBytes splits on
        // either.
        return Pattern.compile("^([0-9A-F]{2}[:-]){5}([0-9A-F]{2})$").matcher(mac).matches();
    }

    public static Boolean isModeValid(int mode) {
        return Boolean.valueOf(mode > -1 && mode < 4);
    }

    /**
     * Accepts 1024 through 65535.
     */
    public static Boolean isPortValid(int port) {
        return Boolean.valueOf(port > 1023 && port < 65536);
    }

    public static Boolean isPortValid(String port) {
        boolean valid;
        int portNumber;
        try {
            // Anything parseInt rejects, null and "" included, returns false instead of throwing.
            portNumber = Integer.parseInt(port);
        } catch (Exception e) {
            if (psCommon.INSTANCE.isExtendedLog()) {
                Log.e(LOG_TAG, e.toString());
            }
            return Boolean.FALSE;
        }
        if (portNumber > 1023 && portNumber < 65536) {
            valid = true;
            return Boolean.valueOf(valid);
        }
        valid = false;
        return Boolean.valueOf(valid);
    }

    public static Boolean isVersionValid(String version) {
        // Expects one digit on each side, as in "1.2", which versionToByte turns into 12.
        return Pattern.compile("^[0-9].[0-9]$").matcher(version).matches();
    }

    public final String bytesToIp(byte[] bytes) {
        int length = bytes.length;
        String ip = "" + Integer.toString(bytes[length + (-1)] & 255);
        for (int i = length - 2; i >= 0; i--) {
            ip = ip + "." + Integer.toString(bytes[i] & 255);
        }
        return ip;
    }

    public final byte[] ipToBytes(String ip) {
        byte[] bytes = new byte[4];
        // The dots are swapped for 'x' before splitting because split takes a regular expression,
        // where "." would match every character and leave no parts.
        String[] octets = ip.replace(".", "x").split("x");
        int i = 0;
        for (int index = octets.length - 1; index >= 0; index--) {
            bytes[i] = (byte) Integer.parseInt(octets[index]);
            i++;
        }
        return bytes;
    }

    public final byte[] macToBytes() {
        // Reads this.mac, so the field must be set first, as setMac does; "00:1A:2B:3C:4D:5E"
        // gives {0x00, 0x1A, 0x2B, 0x3C, 0x4D, 0x5E}, and lower-case hex also parses here.
        String[] pairs = this.mac.split("[:-]");
        byte[] bytes = new byte[6];
        for (int i = 0; i < 6; i++) {
            bytes[i] = Integer.valueOf(Integer.parseInt(pairs[i], 16)).byteValue();
        }
        return bytes;
    }

    public final byte[] portToBytes(int port) {
        byte[] bytes = new byte[2];
        // Keeps the two low bytes in little-endian order, so 1500 gives {0xDC, 0x05}; a port above
        // 65535 loses its upper bits.
        System.arraycopy(convertToLittleEndian(port), 0, bytes, 0, 2);
        return bytes;
    }

    public final byte versionToByte() {
        // Drops the dot and parses the rest as decimal, so "1.2" becomes the byte 12.
        return (byte) Integer.parseInt(this.version.replace(".", ""));
    }

    public byte[] getBytes() {
        return this.rawBytes;
    }

    public byte[] getConfig() {
        // Built fresh from the fields on each call. Because deviceId sits at 6-11, every later
        // field lies after its rawBytes offset: destination IP at 12, module IP at 18, gateway at
        // 24, mode at 28, reserved bytes at 29-35 and subnet mask at 36-39.
        byte[] config = new byte[40];
        System.arraycopy(macToBytes(), 0, config, 0, 6);
        System.arraycopy(deviceId, 0, config, 6, 6);
        System.arraycopy(ipToBytes(this.destinationIp), 0, config, 12, 4);
        System.arraycopy(portToBytes(this.destinationPort), 0, config, 16, 2);
        System.arraycopy(ipToBytes(this.moduleIp), 0, config, 18, 4);
        System.arraycopy(portToBytes(this.modulePort), 0, config, 22, 2);
        System.arraycopy(ipToBytes(this.defaultGateway), 0, config, 24, 4);
        config[28] = getEthernetMode(this.mode);
        System.arraycopy(reservedBytes, 0, config, 29, 7);
        System.arraycopy(ipToBytes(this.subnetMask), 0, config, 36, 4);
        return config;
    }

    public BelgiumConfig(byte[] bytes) {
        // The array is taken without a length check and must hold at least 35 bytes, because the
        // subnet mask is read from offsets 31-34.
        this.rawBytes = bytes;
        byte[] macBytes = new byte[6];
        System.arraycopy(this.rawBytes, 0, macBytes, 0, 6);
        StringBuilder macText = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            Byte b = macBytes[i];
            Object[] formatArgs = new Object[2];
            formatArgs[0] = b;
            formatArgs[1] = i < 5 ? ":" : "";
            // %02X prints a Byte as unsigned hex, so 0xAB shows as "AB", and the five separators
            // give the form "00:1A:2B:3C:4D:5E".
            macText.append(String.format("%02X%s", formatArgs));
        }
        this.mac = macText.toString();
        // The version byte is printed in decimal and split after its first character, so 12 gives
        // "1.2"; a byte that prints as one character, such as 5, throws at charAt(1).
        this.version = "" + ((int) this.rawBytes[6]);
        this.version = this.version.charAt(0) + "." + this.version.charAt(1);
        byte[] destinationIpBytes = new byte[4];
        System.arraycopy(this.rawBytes, 7, destinationIpBytes, 0, 4);
        this.destinationIp = bytesToIp(destinationIpBytes);
        byte[] destinationPortBytes = new byte[2];
        System.arraycopy(this.rawBytes, 11, destinationPortBytes, 0, 2);
        this.destinationPort = convertToLittleEndian(destinationPortBytes);
        byte[] moduleIpBytes = new byte[4];
        System.arraycopy(this.rawBytes, 13, moduleIpBytes, 0, 4);
        this.moduleIp = bytesToIp(moduleIpBytes);
        byte[] modulePortBytes = new byte[2];
        System.arraycopy(this.rawBytes, 17, modulePortBytes, 0, 2);
        this.modulePort = convertToLittleEndian(modulePortBytes);
        byte[] gatewayBytes = new byte[4];
        System.arraycopy(this.rawBytes, 19, gatewayBytes, 0, 4);
        this.defaultGateway = bytesToIp(gatewayBytes);
        // Read unsigned, unlike the version byte above.
        this.mode = this.rawBytes[23] & 255;
        // gatewayBytes is reused here; the gateway string was already built from it, so overwriting it is
        // harmless.
        System.arraycopy(this.rawBytes, 31, gatewayBytes, 0, 4);
        this.subnetMask = bytesToIp(gatewayBytes);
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

    public void setDefaultGateway(String defaultGateway) {
        this.defaultGateway = defaultGateway;
        System.arraycopy(ipToBytes(defaultGateway), 0, this.rawBytes, 19, 4);
    }

    public void setDestinationIp(String destinationIp) {
        this.destinationIp = destinationIp;
        System.arraycopy(ipToBytes(destinationIp), 0, this.rawBytes, 7, 4);
    }

    public void setDestinationPort(int destinationPort) {
        this.destinationPort = destinationPort;
        // The port goes in little-endian, so 1500 is stored as 0xDC at offset 11 and 0x05 at
        // offset 12.
        System.arraycopy(portToBytes(destinationPort), 0, this.rawBytes, 11, 2);
    }

    public void setMac(String mac) {
        this.mac = mac;
        System.arraycopy(macToBytes(), 0, this.rawBytes, 0, 6);
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Only the low byte of mode reaches the image, while the field keeps the full int.
        this.rawBytes[23] = getEthernetMode(mode);
    }

    public void setModuleIp(String moduleIp) {
        this.moduleIp = moduleIp;
        System.arraycopy(ipToBytes(moduleIp), 0, this.rawBytes, 13, 4);
    }

    public void setModulePort(int modulePort) {
        this.modulePort = modulePort;
        System.arraycopy(portToBytes(modulePort), 0, this.rawBytes, 17, 2);
    }

    public void setSubnetMask(String subnetMask) {
        this.subnetMask = subnetMask;
        System.arraycopy(ipToBytes(subnetMask), 0, this.rawBytes, 31, 4);
    }

    public void setVersion(String version) {
        this.version = version;
        // versionToByte reads this.version, so the field must be assigned on the line before.
        this.rawBytes[6] = versionToByte();
    }
}
