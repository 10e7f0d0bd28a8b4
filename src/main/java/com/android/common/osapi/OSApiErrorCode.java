/*
 * Integer result codes shared by the API: OK is 0 and every failure is negative, running from -1
 * to -10 without gaps, so a caller can test code < 0 for failure before matching a specific
 * constant.
 */
package com.android.common.osapi;

public class OSApiErrorCode {
    /** 函数执行成功，无错误 */
    public static final int OK = 0;
    /** 系统错误, 超时 */
    public static final int ERR_SYS_TIMEOUT = -1;
    /** 系统错误,不合法 */
    public static final int ERR_SYS_INVALID = -2;
    /** 系统错误，没有设备 */
    public static final int ERR_SYS_NO_DEV = -3;
    /** 系统错误，初始化失败 */
    public static final int ERR_SYS_NO_INIT = -4;
    /** 系统错误，重复初始化 */
    public static final int ERR_SYS_ALREADY_INIT = -5;
    /** 系统错误，超过最大可分配量 */
    public static final int ERR_SYS_OVER_FLOW = -6;
    /** 系统错误，不支持的系统 */
    public static final int ERR_SYS_NOT_SUPPORT = -7;
    /** 系统遇到了预料之外的错误 */
    public static final int ERR_SYS_UNEXPECT = -8;
    /** 权限不足，拒绝访问 */
    public static final int ERR_SYS_NO_PERMISSION = -9;
    /** 数据传输错误 */
    public static final int ERR_SYS_DATA_TRANSMIT = -10;
}
