package com.android.common.osapi.selfcheck.impl;

/**
 * Self-check type
 */
public class ExaminationType {

    //屏幕
    public static final String SCREEN = "screen";

    //磁卡
    public static final String MAGNETICCARD = "magneticcard";

    //打印机
    public static final String PRINTER = "printer";

    //摄像头
    public static final String CAMERA = "camera";

    //硬读卡器
    public static final String HARD_READER = "hardreader";

    //安全CPU
    public static final String SP = "seccpu";

    //rs232串口
    public static final String RS23 = "rs232";

    //ttl串口
    public static final String TTL = "ttl";

    //IC卡
    public static final String IC_CARD = "iccard";

    //PSAM卡座
    public static final String PSAM = "psam";

    //SDCARD卡
    public static final String SDCARD = "sdcard";

    //RTC
    public static final String RTC = "rtc";

    //蓝牙
    public static final String BLUETOOTH = "bluetooth";

    //WIFI
    public static final String WIFI = "wifi";

    //nfc
    public static final String NFC = "nfc";

    //modem主卡
    public static final String MODEM = "modem";

    //modem副卡
    public static final String MODEMSECOND = "modem2";

    //默认副屏（非M10）
    public static final String SUB_SCREEN = "subscreen";

    //M10副屏
    public static final String SUB_SCREEN_M10 = "m10subscreen";

    //税控
    public static final String TAX = "tax";

    //系统NFC
    public static final String SYSTEM_NFC = "tpnfc";



}
