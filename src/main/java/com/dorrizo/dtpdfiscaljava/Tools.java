/*
 * Renders raw byte buffers as readable text and defines the operation codes passed to Log.
 */
package com.dorrizo.dtpdfiscaljava;

import android.content.Context;

public class Tools
{
	static public final int LOG_HEADER = 0;
	static public final int LOG_READ  = 1;
	static public final int LOG_WRITE = 2;
  
  static public String toEscapedString(byte [] bytes, int len) {
    int i;
    String ret = "";
    for (i=0;i<len;i++) {
      // Bytes are signed, so 0x0A shows as <10> and 0xFF as <-1>; len must not exceed
      // bytes.length.
      if ((((int) bytes[i]) >= 32) && (((int) bytes[i])<128)) ret += (char) bytes[i];
      else ret += "<"+bytes[i]+">";
    }
    return ret;
	}
	
	static public void Log(Context ctx, int op, byte [] buf, int len) {
	}

  static public void Log(Context ctx, int op) {
    Log(ctx, op, null, 0);
  }
}
