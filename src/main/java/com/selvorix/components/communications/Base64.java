/*
 * Converts between bytes and Base64 text that uses the '+' and '/' alphabet. Decoding maps each
 * character to a 6-bit value with decodeSextet, packs four of them into 24 bits and writes up to
 * three bytes to a stream; the String overload collects those bytes in memory. Encoding packs
 * three bytes into 24 bits, looks up four ALPHABET characters, breaks lines with CRLF every 60
 * characters and pads a one- or two-byte tail with '='.
 */
package com.selvorix.components.communications;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64
{
    public static final char[] ALPHABET =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /**
     * Maps 'A'-'Z' to 0-25, 'a'-'z' to 26-51 and '0'-'9' to 52-61; for example 'a' (97) minus 71
     * gives 26. Padding '=' counts as 0 so a padded group still packs, and any other character
     * throws.
     */
    public static int decodeSextet( char code ) {
        if ( code >= 'A' && code <= 'Z' ) {
            return code - 65;
        }
        if ( code >= 'a' && code <= 'z' ) {
            return code - 71;
        }
        if ( code >= '0' && code <= '9' ) {
            return code + 4;
        }
        if ( code == '+' ) {
            return 62;
        }
        if ( code == '/' ) {
            return 63;
        }
        if ( code != '=' ) {
            throw new RuntimeException( "unexpected code: " + code );
        }
        return 0;
    }

    /**
     * Decodes the given Base64 encoded String to a new byte array. The byte array holding the decoded data is returned.
     */
    public static byte[] decode( String theString ){
        ByteArrayOutputStream decodeBytes = new ByteArrayOutputStream();

        try
        {
            Base64.decode( theString, decodeBytes );
        }
        catch ( IOException e )
        {
            // The cause is dropped, so callers see a bare RuntimeException.
            throw new RuntimeException();
        }
        byte[] decodedBytes = decodeBytes.toByteArray();

        return decodedBytes;
    }

    /**
     * Low level api to decode a String containing base 64 data into an output stream.
     * Whitespace between 4-character groups is skipped.
     */
    public static void decode( String base64, OutputStream bos ) throws IOException {
        int i = 0;
        int len = base64.length();

        while ( true )
        {
            // Skips any character at or below space, such as CR, LF and tabs, but only before a
            // 4-character group starts.
            while ( i < len && base64.charAt( i ) <= ' ' )
            {
                i++;
            }

            if ( i == len )
            {
                break;
            }

            // For example "TWE=" gives 19, 22, 4 and 0, packing to 0x4D6100, which is the bytes
            // 'M' and 'a'.
            int tri = ( decodeSextet( base64.charAt( i ) ) << 18 )
                + ( decodeSextet( base64.charAt( i + 1 ) ) << 12 )
                + ( decodeSextet( base64.charAt( i + 2 ) ) << 6 )
                + ( decodeSextet( base64.charAt( i + 3 ) ) );

            bos.write( ( tri >> 16 ) & 255 );
            // Padding ends the whole decode, so any text after the first padded group is ignored.
            if ( base64.charAt( i + 2 ) == '=' )
            {
                break;
            }
            bos.write( ( tri >> 8 ) & 255 );
            if ( base64.charAt( i + 3 ) == '=' )
            {
                break;
            }
            bos.write( tri & 255 );

            i += 4;
        }
    }

    public static String encode( byte[] uue ){
        return encode( uue, 0, uue.length, null ).toString();
    }

    /**
     * Low level api to encode byte[] into a line-wrapped Base64 output StringBuffer.
     */
    public static StringBuffer encode( byte[] uue, int start, int limit, StringBuffer s ){
        if ( s == null )
        {
            // The buffer starts at 1.5 times the input length, which is only an initial capacity.
            s = new StringBuffer( uue.length * 3 / 2 );
        }

        int uueIndex = start;
        // count of 4-character groups on the current line
        int i = 0;

        while ( uueIndex <= limit - 3 )
        {
            int combo = ( ( uue[uueIndex] & 255 ) << 16 ) | ( ( uue[uueIndex + 1] & 255 ) << 8 ) | ( uue[uueIndex + 2] & 255 );
            char c1 = ALPHABET[ ( combo >> 18 ) & 63 ];
            char c2 = ALPHABET[ ( combo >> 12 ) & 63 ];
            char c3 = ALPHABET[ ( combo >> 6 ) & 63 ];
            char c4 = ALPHABET[ ( combo ) & 63 ];
            s.append( c1 );
            s.append( c2 );
            s.append( c3 );
            s.append( c4 );
            uueIndex += 3;
            // wrap after 60 columns.
            if ( i++ >= 14 )
            {
                s.append( "\r\n" );
                i = 0;
            }
        }
        if ( uueIndex == start + limit - 2 )
        {
            int combo = ( ( uue[uueIndex] & 0xFF ) << 16 ) | ( ( uue[uueIndex + 1] & 0xFF ) << 8 );
            char c1 = ALPHABET[ ( combo >> 18 ) & 63 ];
            char c2 = ALPHABET[ ( combo >> 12 ) & 63 ];
            char c3 = ALPHABET[ ( combo >> 6 ) & 63 ];
            s.append( c1 );
            s.append( c2 );
            s.append( c3 );
            s.append( "=" );
        }
        else
            if ( uueIndex == start + limit - 1 )
            {
                // A single leftover byte, such as 'M' (0x4D), yields "TQ==".
                int combo = ( ( uue[uueIndex] & 255 ) << 16 );
                char c1 = ALPHABET[ ( combo >> 18 ) & 63 ];
                char c2 = ALPHABET[ ( combo >> 12 ) & 63 ];
                s.append( c1 );
                s.append( c2 );
                s.append( "==" );
            }
        return s;
    }
}
