package com.android.common.osapi.selfcheck.impl;

/**
 * Error code
 */
public class ExaminationErrorCode {

    //自检模块(或其他)通用错误码

    //超时
    public static final int ERR_SYS_TIMEOUT = -1;

    //参数异常
    public static final int ERR_SYS_INVALID = -2;

    //设备(或模块)未发现
    public static final int ERR_SYS_NO_DEV = -3;

    //设备(或模块)未初始化
    public static final int ERR_SYS_NO_INIT = -4;

    //设备(或模块)重复初始化
    public static final int ERR_SYS_ALREADY_INIT = -5;

    //设备(或模块)缓冲区溢出
    public static final int ERR_SYS_OVER_FLOW = -6;

    //功能不被支持
    public static final int ERR_SYS_NOT_SUPPORT = -7;

    //未预期错误
    public static final int ERR_SYS_UNEXPECT = -8;

    //无权限
    public static final int ERR_SYS_NO_PERMISSION = -9;

    //数据传输异常
    public static final int ERR_SYS_DATA_TRANSMIT = -10;

    //AT指令字符串错误
    public static final int AT_CMD_CODE_ERROR_STRING = -11;

    //设备异常
    public static final int ERR_DEVICE_ABNORMALITY = -12;

    //成功
    public static final int OK = 0;

    //打印机错误码
    //打印机缺纸
    public static final int ERR_PRN_NO_PAPER = 16;

    //打印机过热
    public static final int ERR_PRN_OVER_TEMP = 17;

    //无黑块
    public static final int ERR_PRN_NO_BALCK_BLOCK = 18;

    //打印机字库异常
    public static final int ERR_PRN_FONT = 19;

    //设备低电压
    public static final int ERR_LOW_POWER = 20;

    //打印机损坏
    public static final int ERROR_PRT_BROKEN = 21;

    //打印机未授权
    public static final int ERROR_PRT_NOT_AUTH = 22;

}
