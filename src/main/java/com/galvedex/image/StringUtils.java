/*
 * Static string helpers that treat null or empty input as empty and accept a string as a number
 * only when every character is an ASCII digit.
 */
package com.galvedex.image;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

  public static int getNumber(String str) {
    if (str == null || str.length() == 0 || str.equals("")){
      return 0;
    }
    Pattern pattern = Pattern.compile("[0-9]*");
    Matcher isNum = pattern.matcher(str);
    // matches() needs the whole string to be digits, so "12a" returns 22 and "007" returns 7. A
    // digit string above Integer.MAX_VALUE makes parseInt throw NumberFormatException.
    if( !isNum.matches() ){
      return 22;
    }else {
      return Integer.parseInt(str);
    }
  }

  public static String getNumberString(String str) {
    if (str == null || str.length() == 0 || str.equals("")){
      return "0";
    }
    Pattern pattern = Pattern.compile("[0-9]*");
    Matcher isNum = pattern.matcher(str);
    if( !isNum.matches() ){
      return "0";
    }else {
      // The digits come back unchanged, so "007" stays "007".
      return str;
    }
  }

  public static boolean isEmpty(String strUse){
    if (strUse == null || strUse.length() == 0 || strUse.equals("")){
      return  true;
    }
    return false;
  }
}
