/*
 * Single-byte control codes that start device command sequences; ESC, for example, begins the code
 * page command in DisplayEsc.
 */
package com.belvinia.rs232lib.Defines;

public class Chars {
    public final static byte EOT = 0x04;    	// Characters
    public final static byte DLE = 0x10;
    public final static byte ESC = 0x1B;
    public final static byte GS = 0x1D;
    public final static byte US = 0x1F;
}
