/*
 * Helpers for null-tolerant string checks, substring counting, lenient integer parsing and
 * conversion between hex text and bytes. hexStr2bytes and bytes2hexStr round-trip a byte array
 * through lower-case hex.
 */
package com.pax.poscore.internal.util;

public class PaxStringUtil {

    /**
     * Return true on NULL or "".
     */
    public static boolean isEmpty(String string) {
        return string == null || string.length() == 0;
    }

    /**
     * Counts non-overlapping matches by jumping past each hit, so getCount("aaaa", "aa") is 2.
     * Null or whitespace-only arguments give 0, though matching itself uses the untrimmed strings.
     */
    public static int getCount(String str, String regular) {
        int count = 0;

        if ((str == null) || (regular == null)) {
            return 0;
        } else if (("".equals(str.trim()))||("".equals(regular.trim()))) {
            return 0;
        }

        int index = 0;
        while ((index = str.indexOf(regular, index)) != -1) {
            index = index + regular.length();
            count++;
        }

        return count;
    }

    /**
     * An odd-length string gets a leading '0', so "abc" becomes {0x0a, 0xbc}. A pair that is not
     * hex throws NumberFormatException.
     */
    public static byte[] hexStr2bytes(String hex) {
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        char[] hs = hex.toCharArray();
        byte[] bytes = new byte[hs.length/2];
        for(int i =0;i<bytes.length;i++){
            char[] temp = new char[2];
            temp[0] = hs[2*i];
            temp[1] = hs[2*i+1];
            bytes[i]=(byte) Integer.parseInt(String.valueOf(temp) , 16);
        }
        return bytes;
    }

    public static final char[] hexDigits = new char[] { '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * Empty input returns null rather than "". Masking each nibble after the shift removes sign
     * extension, so (byte)0xA5 gives "a5".
     */
    public static String bytes2hexStr(byte[] b) {
        int length = b.length;
        if (length == 0) {
            return null;
        }
        char[] hex = new char[2*length];
        for (int i = 0; i < length; i++) {
            byte byte0 = b[i];
            hex[i*2 + 0] = hexDigits[(byte0 >>> 4) & 0x0f];
            hex[i*2 + 1] = hexDigits[byte0 & 0x0f];
        }
        return new String(hex);
    }

    /**
     * Spaces are removed first. An odd last digit is dropped, and an unparsable pair is printed
     * and left as byte 0. The bytes are then read as UTF-8, so "48 69" gives "Hi".
     */
    public static String hexStringToString(String hexStr){
        if(hexStr == null || hexStr.equals("")){

            return null;
        }else {
            hexStr = hexStr.replace(" ","");
            byte[] baKeyword = new byte[hexStr.length()/2];
            for(int i = 0; i < baKeyword.length; i++){
                try{
                    baKeyword[i] = (byte)(0xff & Integer.parseInt(hexStr.substring(i*2, i*2+2),16));
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            try{
                hexStr = new String(baKeyword, "UTF-8");
                new String();
            }catch(Exception e1){
                e1.printStackTrace();
            }

            return hexStr;
        }
    }

    /**
     * Any unparsable input, including null, returns 0, so 0 cannot be told apart from a real zero.
     */
    public static int parseInt(String nastr){
        try {
            return Integer.parseInt(nastr);
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }
}
