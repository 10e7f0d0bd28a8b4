package com.belvinia.rs232lib.Defines;

public class CodePages {
    public final static byte CP_BIG5 = 0x2C;			// BIG5 = Chinese - Taiwan
    public final static byte CP_GB2312 = 0x2B;		// GB2312 = Chinese
    public final static byte CP_1255  = 0x21;  		// Windows 1255 (Hebrew)
    public final static byte CP_1257  = 0x1A;  		// Windows 1257 (Baltic)
    public final static byte CP_1252 = 0x10;   		// Windows 1252 (CP1252 standard)
    public final static byte CP_1250 = 0x2A;   		// Windows 1250
    public final static byte CP_1258  = 0x29;  		// Windows 1258 (Vietnam)
}
