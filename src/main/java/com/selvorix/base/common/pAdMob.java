/*
 * Turns the device's ANDROID_ID, read through the context of psCommon.INSTANCE, into a
 * 32-character upper-case MD5 hex string.
 */
package com.selvorix.base.common;

import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class pAdMob {

  /** Returns the hex encoding of the MD5 hash of the given String. */
  public static final String md5Hex(final String message) {
      try {
          final MessageDigest md = MessageDigest.getInstance("MD5");
          // getBytes uses the platform default charset.
          final byte[] hash = md.digest(message.getBytes());
          StringBuffer hexString = new StringBuffer();
          for (int i = 0; i < hash.length; ++i) {
            String hex = Integer.toHexString(hash[i] & 0xFF);
            // Pads one-digit values, so byte 0x0A becomes "0a" and each byte yields two
            // characters.
            while (hex.length() < 2)
                hex = "0" + hex;
            hexString.append(hex);
          }
          return hexString.toString();
      } catch (final NoSuchAlgorithmException e) {
   }
   // Reached only when MD5 is unavailable, giving an empty string.
   return "";
  }

  
  public static String getDeviceId() {
    String androidId = Settings.Secure.getString(psCommon.INSTANCE.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

    String hash = md5Hex(androidId);
    return hash.toUpperCase();
  }
}
