/*
 * Event strings passed to CardEventListener.onEvent during account input; a listener compares the
 * received string with these constants. Most values equal their constant names, but the two
 * Luhn-check events carry a STATE_ prefix instead of SECURITY_, so match on the constant, not on
 * its spelled-out name.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount;

import androidx.annotation.Keep;

/**
 * 卡回调事件
 */
@Keep
public class CardEvent {
    /**
     * Seven light-status events; each value equals its constant name.
     */
    public static final String CLSS_LIGHT_STATUS_ERROR = "CLSS_LIGHT_STATUS_ERROR";
    public static final String CLSS_LIGHT_STATUS_IDLE = "CLSS_LIGHT_STATUS_IDLE";
    public static final String CLSS_LIGHT_STATUS_READY_FOR_TXN = "CLSS_LIGHT_STATUS_READY_FOR_TXN";
    public static final String CLSS_LIGHT_STATUS_NOT_READY = "CLSS_LIGHT_STATUS_NOT_READY";
    public static final String CLSS_LIGHT_STATUS_PROCESSING = "CLSS_LIGHT_STATUS_PROCESSING";
    public static final String CLSS_LIGHT_STATUS_COMPLETE = "CLSS_LIGHT_STATUS_COMPLETE";
    public static final String CLSS_LIGHT_STATUS_REMOVE_CARD = "CLSS_LIGHT_STATUS_REMOVE_CARD";

    /**
     * 从卡上读取的原始数据标准luhn校验通过的事件
     */
    public final static String SECURITY_INPUT_LUHN_CHECK_OK = "STATE_INPUT_LUHN_CHECK_OK";
    /**
     * 从卡上读取的原始数据标准luhn校验失败的事件
     */
    public final static String SECURITY_INPUT_LUHN_CHECK_ERROR = "STATE_INPUT_LUHN_CHECK_ERROR";
    /**
     * 解析从卡上读取的数据格式错误的事件
     */
    public final static String SECURITY_INPUT_FORMAT_ERROR = "SECURITY_INPUT_FORMAT_ERROR";
    /**
     * fallback swipe 事件
     */
    public final static String FALLBACK_SWIPE = "FALLBACK_SWIPE";
    /**
     * fallback swipe,chip not accepeted 事件
     */
    public final static String FALLBACK_SWIPE_CHIP_NOT_ACCEPTED = "FALLBACK_SWIPE_CHIP_NOT_ACCEPTED";
    /**
     * fallback insert 事件
     */
    public final static String FALLBACK_INSERT = "FALLBACK_INSERT";

    /**
     * Retry-insert event with no description; its value equals its name.
     */
    public final static String RETRY_INSERT = "RETRY_INSERT";

}
