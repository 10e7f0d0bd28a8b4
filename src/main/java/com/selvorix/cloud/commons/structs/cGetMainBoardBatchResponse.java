/*
 * Returns a terminal's lot code and board status with its manufacturer and model.
 */
package com.selvorix.cloud.commons.structs;

public class cGetMainBoardBatchResponse {
    public String terminalId;
    public String lotCode;
    public String boardStatus;
    public String manufacturer;
    public String model;
}
