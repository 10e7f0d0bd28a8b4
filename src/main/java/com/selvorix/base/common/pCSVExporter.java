/*
 * Writes one semicolon-separated, CRLF-terminated line of values, encoded in charsetName, to an
 * open stream, returning false on a null stream or a failed write.
 */
package com.selvorix.base.common;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class pCSVExporter {
  
  public static String charsetName="ISO-8859-1";
  
  public static boolean AddCSVLine(FileOutputStream fileOut, String ... args) {
    if (fileOut == null) return false;
    String strLine = "";
    for (String str: args) {
      // Semicolons in values are removed, not quoted: "a;b" and "c" give "ab;c".
      strLine +=  str.replace(";", "")+";";
    }
    // With no arguments strLine is empty, and substring(0, -1) throws.
    strLine = strLine.substring(0, strLine.length()-1)+"\r\n";      
    try {
      fileOut.write(strLine.getBytes(charsetName));
      return true;
    } catch (UnsupportedEncodingException e) {
      try {
        fileOut.write(("Character conversion failure using " + charsetName).getBytes());
        return false;
      } catch (Exception e2) {
        return false;
      }
    } catch (IOException e) {
      return false;
    }
  }
  
}
