/*
 * Holds a manufacturer code, model code and terminal id.
 */
package com.selvorix.cloud.commons.structs;

public class cTerminalCompany {
    public String manufacturerCode;
    public String modelCode;
    public String terminalId;
}
