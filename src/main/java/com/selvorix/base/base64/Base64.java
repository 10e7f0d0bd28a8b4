/*
 * Converts bytes to and from standard Base64 with '=' padding. encode turns each three bytes into
 * four alphabet characters and inserts CRLF after every 60; decode maps characters back through
 * sixBitValue, skipping whitespace between four-character groups.
 */
package com.selvorix.base.base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64
{

  static public final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
  
  /**
   * Gives the character's index in ALPHABET, so 'a' gives 26 and '9' gives 61; '=' counts as 0 and
   * any other character throws RuntimeException.
   */
  static public int sixBitValue(char c)
  {
    int i;
    if ((c>='A')&&(c<='Z')) {
      i = (int) c;
      return i-65;
    }
    if ((c>='a')&&(c<='z')) {
      i = (int) c;
      return i-97+26;
    }
    if ((c>='0')&&(c<='9')) {
      i = (int) c;
      return i-48+52;
    }
    if (c=='+') return 62;
    if (c=='/') return 63;
    if (c=='=') return 0;
    throw new RuntimeException("unexpected code: "+c);
  }    
  
  static public byte[] decode(String s)
  {
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    try {
      decode(s, buffer);
       } catch (IOException e) {
      throw new RuntimeException();
       }
    return buffer.toByteArray();
  }      
      
  static public void decode(String src, OutputStream out) throws IOException
  {
    int i = 0;
    int len = src.length();
    for(;;) {
      while ((i < len) && (src.charAt(i) <= ' ')) i++;
      // Characters at or below space are skipped only between groups; inside a group they throw,
      // and a group cut short throws StringIndexOutOfBoundsException.
      if (i == len)
        break;
      /* i should point to the first character of a group of four */
      int s1 = sixBitValue(src.charAt(i++));
      int s2 = sixBitValue(src.charAt(i++));
      int s3 = sixBitValue(src.charAt(i++));
      int s4 = sixBitValue(src.charAt(i++));
      int d = 0;
      d += s1; d <<= 6;
      d += s2; d <<= 6;
      d += s3; d <<= 6;
      d += s4;
      /* the number of padding chars reflects the number of bytes in the last triplet */
      out.write((d >> 16) & 0xff);
      // "TWE=" gives the bits 19, 22, 4 and 0, so d is 0x4D6100; 0x4D and 0x61 are written, the
      // trailing '=' stops the third byte, and decoding ends at this group.
      if (src.charAt(i-2) == '=') break;
      out.write((d >> 8) & 0xff);
      if (src.charAt(i-1) == '=') break;
      out.write(d & 0xff);
    }
  }
  
  static public String encode(byte[] buf)
  {
    StringBuffer sb = encode(buf, 0, buf.length, null);
    return sb.toString();
  }  
  
  static public StringBuffer encode(byte[] buf, int off, int len, StringBuffer p_out)
  {
    int ix;
    
    if (p_out==null) p_out = new StringBuffer(buf.length * 3 / 2);
    StringBuffer out = p_out;

    int carry;
    int lines = 0;
    
    int o_end = off + len;
    int e_end = (len / 3) * 3;   // len rounded down to a multiple of 3
    
    ix = off;
    
    // For off 0 and len 7 the loop handles bytes 0 to 5 and leaves one byte for the tail below.
    while (ix <= off + e_end-3) {
      /* output 4 */
      carry = ((buf[ix++]&0xff)<<16) | ((buf[ix++]&0xff)<<8) | (buf[ix++] & 0xFF);
      out.append(ALPHABET[(carry>>18)&0x3f]);
      out.append(ALPHABET[(carry>>12)&0x3f]);
      out.append(ALPHABET[(carry>>6)&0x3f]);
      out.append(ALPHABET[(carry)&0x3f]);
      // lines counts groups, so CRLF follows every 15th full group, which is every 60 characters.
      if (lines++ >= 14) { out.append("\r\n"); lines = 0; }
    }
    
    // Two leftover bytes give three characters and '='; "Ma" becomes "TWE=".
    if (ix == o_end-2) {
      carry = ((buf[ix++]&0xff)<<16) | ((buf[ix++]&0xff)<<8);
      out.append(ALPHABET[(carry>>18)&0x3f]);
      out.append(ALPHABET[(carry>>12)&0x3f]);
      out.append(ALPHABET[(carry>>6)&0x3f]);
      out.append("=");
      return out;
    }
    
    // One leftover byte gives two characters and "==".
    if (ix == o_end-1) {
      carry = ((buf[ix++]&0xff)<<16);
      out.append(ALPHABET[(carry>>18)&0x3f]);
      out.append(ALPHABET[(carry>>12)&0x3f]);
      out.append("==");
      return out;
    }
    
    return out;
    
  }  

}
