/*
 * Holds a terminal's registration data for a store, covering app build, device and os details,
 * license and cash register. The boolean isServer defaults to false.
 */
package com.selvorix.cloud.commons.structs;

public class cTerminalStore {

    public String idStore;
    public String serialNumber;

    public String app;
    public String build;
    public String version;
    public String location;

    public String manufacturer;
    public String model;
    public String flavour;

    public String license;
    public String cashRegister;

    public String deviceManufacturer;
    public String deviceModel;
    public String deviceProduct;
    public String osVersion;
    public String osKind;
    public boolean isServer;
    public String terminalId;
    public String terminalName;

}
