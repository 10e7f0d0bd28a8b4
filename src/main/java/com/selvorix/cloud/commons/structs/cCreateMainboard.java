/*
 * Holds a mainboard's lot, serial, manufacturer and model for creation.
 */
package com.selvorix.cloud.commons.structs;

public class cCreateMainboard {
    public String lot;
    public String serial;
    public String manufacturer;
    public String model;
}
