/*
 * Static helpers that build flat JSON-like text from ContentValues, escape and unescape strings,
 * recompress images and test membership in string arrays. The GetJson overloads use containsString
 * to pick Base64 fields and NormalizeJSON to escape the other values.
 */
package com.selvorix.pos.server.common;

import android.content.ContentValues;
import android.graphics.Bitmap;

import com.selvorix.base.base64.Base64;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pImage;

import java.io.ByteArrayOutputStream;
import java.util.Map;

public class jSonUtils {

	public static String GetJson(ContentValues data) {
		// The cast is required because a bare null would match both the String[] and the String
		// overloads; a null list means no field is Base64-encoded.
		return GetJson(data,(String[])null);
	}
	
	/**
	 * Decodes the bytes with pImage and re-encodes them as JPEG at quality 80, so the result is
	 * JPEG whatever the input format was.
	 */
	public static byte[] GetLowResImage(byte[] image){
		Bitmap b=pImage.getImageFromBytesNew(image);
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 80, bs);
		return bs.toByteArray();
	}
	
	public static boolean IsCodeInside(String code, String[] list) {
		if (list==null) return false;
		boolean fnd=false;
		for (String s : list) {
			if (pBasics.isEquals(code, s)) {
				fnd=true;
				break;
			}
		}
		return fnd;
	}
	
	/**
	 * Escapes only double quotes, turning each quote into a backslash and quote; backslashes and
	 * control characters pass through unchanged.
	 */
	public static String NormalizeJSON(String texto) {
		if (pBasics.isNotNullAndEmpty(texto)){
			texto=texto.replace("\"", "\\\"");
		}
		return texto;
	}

	public static String ParseJson(String jSon) {
		// Appends the control characters with codes 2 and 3 as a terminator, and a null input
		// yields just those two characters.
		if (jSon==null) return String.valueOf((char)02) + String.valueOf((char)03);
		else return jSon+String.valueOf((char)02) + String.valueOf((char)03);
	}

	public static boolean containsString(String[] list, String valor) {
		if (list==null) return false;
		boolean fnd=false;
		for (String sAux : list) {
			if (pBasics.isEquals(sAux,valor)) {
				fnd=true;
				break;
			}
		}
		return fnd;
	}

	/**
	 * Reverses Java-style escapes. An octal escape takes up to three octal digits, so a backslash
	 * followed by 101 gives the char with code 65. A trailing lone backslash is kept as a
	 * backslash.
	 */
	public static String unescapeJavaString(String st) {

		if (st==null) return st;
		
		StringBuilder sb = new StringBuilder(st.length());

		for (int i = 0; i < st.length(); i++) {
			char ch = st.charAt(i);
			if (ch == '\\') {
				char nextChar = (i == st.length() - 1) ? '\\' : st
						.charAt(i + 1);
				// Octal escape?
				if (nextChar >= '0' && nextChar <= '7') {
					String code = "" + nextChar;
					i++;
					if ((i < st.length() - 1) && st.charAt(i + 1) >= '0'
							&& st.charAt(i + 1) <= '7') {
						code += st.charAt(i + 1);
						i++;
						if ((i < st.length() - 1) && st.charAt(i + 1) >= '0'
								&& st.charAt(i + 1) <= '7') {
							code += st.charAt(i + 1);
							i++;
						}
					}
					sb.append((char) Integer.parseInt(code, 8));
					continue;
				}
				switch (nextChar) {
				case '\\':
					ch = '\\';
					break;
				case 'b':
					ch = '\b';
					break;
				case 'f':
					ch = '\f';
					break;
				case 'n':
					ch = '\n';
					break;
				case 'r':
					ch = '\r';
					break;
				case 't':
					ch = '\t';
					break;
				case '\"':
					ch = '\"';
					break;
				case '\'':
					ch = '\'';
					break;
				// Hex Unicode: u????
				case 'u':
					// With fewer than four characters left after the u, the escape is not decoded
					// and only the letter u is appended. Non-hex digits make parseInt throw
					// NumberFormatException.
					if (i >= st.length() - 5) {
						ch = 'u';
						break;
					}
					int code = Integer.parseInt(""+st.charAt(i + 2)+ st.charAt(i + 3)
                                    	         		+ st.charAt(i + 4) + st.charAt(i + 5), 16);
					sb.append(Character.toChars(code));
					// Together with the loop's own i++, this skips the u and its four hex digits.
					i += 5;
					continue;
				}
				i++;
			}
			sb.append(ch);
		}
		return sb.toString();
	}

	
	
	/**
	 * Writes each entry as "key" : "value" and wraps the whole in braces, so a null a and a value
	 * 1 for b give a pair with an empty value and a pair holding 1. The key Imagen and byte[]
	 * values are left out entirely. Keys are not escaped.
	 */
	public static String GetJson(ContentValues data, String [] listaBase64) {		
	    StringBuilder jSon = new StringBuilder();	    
	    int item=0;
		for (Map.Entry<String, Object> entry : data.valueSet()) {			   
			if (!("Imagen".equals(entry.getKey()))){
				if (entry.getValue() == null) {					 
		                jSon.append(String.format("\"%s\" : \"%s\"", entry.getKey(),""));		      			         		               		                
			            // The comma depends on the entry's position in data, not on what was
			            // written, so a skipped last entry can leave a trailing separator.
			            if (item < data.size()-1){
			                if (!(entry.getValue() instanceof byte[])) jSon.append(", ");
			            }    
		        }
		        else{			       
		        	if (!(entry.getValue() instanceof byte[])){
		        		if (containsString(listaBase64,entry.getKey())){
		        			 jSon.append(String.format("\"%s\" : \"%s\"", entry.getKey(), Base64.encode(String.valueOf(entry.getValue()).getBytes())));		        			
		        		}
		        		else{
		        			 jSon.append(String.format("\"%s\" : \"%s\"", entry.getKey(), NormalizeJSON(String.valueOf(entry.getValue()))));
		        		}
			             if (item < data.size()-1){			            	 
			                if (!(entry.getValue() instanceof byte[])) jSon.append(", ");
			             }							          
		        	}
		        }				
			}
			item=item+1;
		}
	    String x=jSon.toString();	    
	    try{
	    	// Strips that trailing separator; for output shorter than two characters substring
	    	// throws and the exception is ignored.
	    	if (x.substring(x.length()-2).equals(", ")) x=x.substring(0,x.length()-2);
	    }catch (Exception ex){}
	    x="{"+x+"}";
	    return x;

	}
	
	
	/**
	 * Returns only the quoted, escaped value of the entry whose key equals clause, with no key or
	 * braces, or an empty string when no entry matches or the value is null or byte[].
	 */
	public static String GetJson(ContentValues data, String clause) {		
	    StringBuilder jSon = new StringBuilder();	    	    
		for (Map.Entry<String, Object> entry : data.valueSet()) {			   
			if (!("Imagen".equals(entry.getKey()))){
				if (pBasics.isEquals(clause, entry.getKey())) {
					if (entry.getValue() != null) {			       
						if (!(entry.getValue() instanceof byte[])){		        			 
							jSon.append(String.format("\"%s\"", NormalizeJSON(String.valueOf(entry.getValue()))));										                    		 		             
						}
					}
				}
			}
		}
	    String x=jSon.toString();	    
	    try{
	    	if (x.substring(x.length()-2).equals(", ")) x=x.substring(0,x.length()-2);
	    }catch (Exception ex){}	    
	    return x;

	}

}
