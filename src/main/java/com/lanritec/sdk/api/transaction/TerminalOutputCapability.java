package com.lanritec.sdk.api.transaction;

import com.google.gson.annotations.SerializedName;

/**
 * An SDK representation of acceptable values for a terminal's
 * output capability.
 */
public enum  TerminalOutputCapability{
    /**
     * Each annotation string is the value sent to and read from the service.
     */
    @SerializedName("NotSet")
    NOTSET,
    @SerializedName("None")
    NONE,
    @SerializedName("Print")
    PRINT,
    @SerializedName("Display")
    DISPLAY,
    @SerializedName("PrintDisplay")
    PRINTDISPLAY,


}
