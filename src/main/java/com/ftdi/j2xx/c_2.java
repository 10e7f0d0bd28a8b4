/*
 * Holds five int constants, the multiples of 256 from 256 to 1280.
 */
package com.ftdi.j2xx;

public class c_2 {
    public static final int a = 256;
    public static final int b = 512;
    public static final int c = 768;
    public static final int d = 1024;
    public static final int e = 1280;
}
