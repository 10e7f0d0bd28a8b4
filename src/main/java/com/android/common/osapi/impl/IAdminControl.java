package com.android.common.osapi.impl;

/**
 * Device administrator control interface
 */
public interface IAdminControl {
    /**
     * Returns an int status; the text is passed on without being parsed here.
     */
    int setBlackListControl(String text);
}
