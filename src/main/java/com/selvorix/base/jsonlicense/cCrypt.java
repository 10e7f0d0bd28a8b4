/*
 * Encrypts and decrypts strings with AES in CBC mode without padding, using a fixed key and IV
 * kept in static fields, and carries ciphertext as lowercase hex. The constructor must run first,
 * since it fills secretKey and ivSpec; while they are null, Encrypt and Decrypt return null from
 * their caught exception. Encrypt pads with NUL characters, and Decrypt does not strip them.
 */
package com.selvorix.base.jsonlicense;

import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class cCrypt {

    public static Key key;
    public static KeyGenerator keyGenerator;
    public static IvParameterSpec ivSpec;
    public static SecretKeySpec secretKey;
    public static String IV = "fedcba9876543210";
    final protected static char[] hexArray = "0123456789abcdef".toCharArray();

    /**
     * Splits each byte into a high and a low nibble, so 0xA5 gives "a5". Masking with 0xFF makes a
     * negative byte such as -1 give "ff".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * All fields written here are static, so each new instance resets the state shared by every
     * instance.
     */
    public cCrypt () throws NoSuchAlgorithmException {
        ivSpec = new IvParameterSpec(IV.getBytes());
        keyGenerator = KeyGenerator.getInstance("AES");
        keyGenerator.init(128);
        key = keyGenerator.generateKey();
        secretKey = new SecretKeySpec("0123456789abcdef".getBytes(), "AES");
    }

    /**
     * Reads two characters per byte, and an odd final character is dropped by length / 2. Example:
     * "a5" gives (10 << 4) + 5 = 165, stored as byte -91. A character outside lowercase hex gives
     * indexOf -1, which & 0x0F turns into 15.
     */
    public final byte[] hexToBytes(String hex) {
        int keyValue = 0;
        byte[] bytes = new byte[hex.length() / 2];
        String chars;
        for(int i=0, j=0; i<bytes.length; i++, j+=2) {
            chars = hex.substring(j, j+2);
            keyValue = ("0123456789abcdef".indexOf(chars.charAt(0)) & 0x0F) << 4;
            keyValue += ("0123456789abcdef".indexOf(chars.charAt(1)) & 0x0F);
            bytes[i] = (byte)keyValue;
        }
        return bytes;
    }

    public String Decrypt(String cipherText) {
        try {

            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
            byte[] decryptedText = cipher.doFinal(hexToBytes(cipherText));
            return new String(decryptedText);
        } catch (Exception ex) {
            return null;
        }
    }

    public String Encrypt(String InputText) {
        try {
            Cipher cipher;
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);

            byte[] cipherText = cipher.doFinal(padToBlockSize(InputText).getBytes("UTF-8"));
            String s = bytesToHex(cipherText);

            return s;
        } catch (Exception ex) {
            return null;
        }
    }

    public String toHexString(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();

        for (byte aByte : bytes) {
            String hex = String.format("%02x", aByte & 0xFF);
            hexString.append(hex);
        }

        return hexString.toString();
    }

    /**
     * Always adds 1 to 16 NULs: length 5 gets 11 (total 16), and length 16 gets 16 (total 32).
     * Counts are in characters, so multi-byte UTF-8 input leaves the byte length off a block
     * multiple, and Encrypt then returns null.
     */
    public final String padToBlockSize(String strOld) {
        int pad = 16 - (strOld.length() % 16);

        for(int i = 0; i < pad; i++) {
            strOld += "\0";
        }
        return strOld;
    }
}
