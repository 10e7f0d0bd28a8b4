/*
 * Decrypts a byte array with Triple DES in CBC mode, without padding, using a built-in hex key and
 * IV. It then drops trailing zero bytes and returns the rest as lower-case hex, or null if any
 * step throws.
 */
package com.pax.poscore.internal.util;

import java.security.Key;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DESUtil {
    /**
     * Parses the hex text into bytes. DESedeKeySpec needs at least 24 bytes (48 hex digits) and
     * reads the first 24.
     */
    public static Key toDesEdeKey(String key) throws Exception{
        DESedeKeySpec keySpec = new DESedeKeySpec(PaxStringUtil.hexStr2bytes(key));
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DESede");
        return factory.generateSecret(keySpec);
    }
    public static String decode(byte[] contentBytes) {
        byte[] decoded = null;
        try {
            String removed0Str = "";
            // With NoPadding the input length must be a multiple of 8 bytes; otherwise doFinal
            // throws and the method returns null.
            Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
            IvParameterSpec iv = new IvParameterSpec(PaxStringUtil.hexStr2bytes("0000000000000000"));
            cipher.init(Cipher.DECRYPT_MODE, toDesEdeKey("C5A086E6FEB11BEB0F7EC10DB164164FC5A086E6FEB11BEB"), iv);
            decoded = cipher.doFinal(contentBytes);
            // strip trailing zero bytes, always keeping at least one byte
            int i = decoded.length-1;
            // Index 0 is never tested. For example, 16 bytes ending in three zeros keep 13 bytes
            // (26 hex digits), and all-zero output keeps one byte, giving "00".
            while(i>0&&decoded[i]==0){
                i--;
            }
            if (i < 0) {
                i = 0;
            }
            decoded = Arrays.copyOf(decoded,i+1);
            removed0Str = PaxStringUtil.bytes2hexStr(decoded);

            return removed0Str;
        } catch (Exception e) {
        }
        return null;

    }
}
