/*
 * Asks for a mainboard batch by terminal id, manufacturer and model.
 */
package com.selvorix.cloud.commons.structs;

public class cGetMainBoardBatch {
    public String terminalId;
    public String manufacturer;
    public String model;
}
