/*
 * Parses a numeric status string into flag, type, status code and serial number, and marks strings
 * under seven characters as deprecated. isBlock then tells whether the status code asks for more
 * than a non-blocking report.
 */
package com.pax.posproto.entity;

import androidx.annotation.Keep;

import com.pax.poscomm.utils.StringUtils;

@Keep
public class ReportStatus {

    public static final int TYPE_CURRENT_TERMINAL_STATUS = 0;
    public static final int TYPE_INFO_SELECT = 1;
    public static final int TYPE_INFO_INPUT = 2;
    public static final int TYPE_INFO_CONFIRM_DIALOG = 3;
    public static final int TYPE_CARD_OPERATION = 4;

    public static final int STATUS_NON_BLOCK = 0;
    public static final int STATUS_NEED_ACK = 1;
    public static final int STATUS_NEED_ACK_AND_RESPONSE = 2;

    public int flag;
    public int type;
    public int statusCode;
    public int serialNo;
    private boolean isDeprecated;

    public static ReportStatus parse(String statusString) {
        // Returns null for text that StringUtils.isNumStr rejects. A serial too long for an int
        // makes Integer.parseInt throw.
        if (!StringUtils.isNumStr(statusString)) {
            return null;
        }
        ReportStatus status = new ReportStatus();
        status.isDeprecated = statusString.length() < 7;
        if (status.isDeprecated) {
            // short format: the whole string is the serial number
            status.serialNo = Integer.parseInt(statusString);
        } else {
            status.flag = Integer.parseInt(statusString.substring(0, 1));
            status.type = Integer.parseInt(statusString.substring(1, 3));
            status.statusCode = Integer.parseInt(statusString.substring(3, 4));
            // The serial runs from index 4 up to, but not including, the last digit: "1020123457"
            // gives flag 1, type 2, status code 0 and serial 12345.
            status.serialNo = Integer.parseInt(statusString.substring(4, statusString.length() - 1));
        }
        return status;
    }

    public boolean isBlock() {
        // Deprecated statuses keep statusCode 0, so they never block.
        return statusCode != STATUS_NON_BLOCK;
    }

    public boolean isDeprecated() {
        return isDeprecated;
    }

}
