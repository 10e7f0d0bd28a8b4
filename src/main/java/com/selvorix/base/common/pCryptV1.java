/*
 * Encrypts and decrypts strings with AES in CBC mode with no cipher padding, and exchanges
 * ciphertext as Base64 text. The constructor fills the static IV and key fields, so an instance
 * must exist before Encrypt or Decrypt is called. Each new instance overwrites those fields for
 * every caller. Encrypt adds NUL characters up to a 16-character multiple, and Decrypt trims them
 * off.
 */
package com.selvorix.base.common;

import com.selvorix.base.base64.Base64;
import com.selvorix.components.core.SecureVault;

import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class pCryptV1 {
    public static String ivSeed = "fedcba9876543210";
    public static IvParameterSpec ivSpec;
    public static KeyGenerator keyGenerator;
    public static Key key;
    public static SecretKeySpec secretKey;

    public pCryptV1() throws NoSuchAlgorithmException {
        ivSpec = new IvParameterSpec(ivSeed.getBytes());
        keyGenerator = KeyGenerator.getInstance("AES");
        keyGenerator.init(128);
        key = keyGenerator.generateKey();
        // The key is the default-charset bytes of the string from SecureVault.stringColor3FromJNI,
        // so it must be 16, 24 or 32 bytes long for init to succeed.
        secretKey = new SecretKeySpec(SecureVault.stringColor3FromJNI().getBytes(), "AES");
    }

    protected final static char[] hexArray = "0123456789abcdef".toCharArray();
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            // Example: byte 0xAF gives v = 175; the high nibble 10 maps to 'a' and the low nibble
            // 15 maps to 'f'.
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public String Decrypt(String text) {
        String response = null;
        try {
            Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
            c.init(Cipher.DECRYPT_MODE, secretKey,ivSpec);
            byte[] originalText = c.doFinal(Base64.decode(text));
            response = new String(originalText);
            // trim removes the trailing NUL padding, and also any leading or trailing whitespace
            // or control characters in the plaintext.
            return response.trim();
        } catch (Exception e) {
            return null;
        }
    }

    public String Encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey,ivSpec);
            // Padding counts characters, not bytes, so the 16-byte alignment holds only when each
            // character is one UTF-8 byte. Otherwise doFinal throws and null is returned.
            byte[] encValue = cipher.doFinal(padToBlockSize(text).getBytes("UTF-8"));
            return Base64.encode(encValue);
        } catch (Exception e) {
            return null;
        }
    }


    public String toHexString(byte[] array) {
        StringBuilder sb = new StringBuilder();
        for(byte b : array){
            sb.append(String.format("%02x", b&0xff));
        }
        return sb.toString();
    }
    public final byte[] hexToBytes(String hex) {
        // An odd-length input drops its last character. An uppercase or non-hex digit makes
        // indexOf return -1, which masks to 15.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0, j = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ((("0123456789abcdef".indexOf(hex.charAt(j++)) & 0xF) << 4)
                    + (("0123456789abcdef".indexOf(hex.charAt(j++)) & 0xF)));
        }
        return bytes;
    }

    // Pads with '\0' up to the next multiple of 16 characters (always adds at least one)
    public final String padToBlockSize(String string) {
        int blockSize = 16;
        int len = string.length();
        // Example: 20 characters gives 16 - 4 = 12 NULs, for 32 in total; 16 characters gets a
        // full extra block.
        int totalLength = (blockSize - (len % blockSize));

        for(int i=0; i < totalLength; i++) {
            string += '\0';
        }
        return string;
    }
}
