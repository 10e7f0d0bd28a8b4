/*
 * Plain holder pairing a raw data string with its DataModel.
 */
package com.selvorix.devices.sunmi.data;

public class Data {
    public String data;
    public DataModel dataModel;

    public Data() {
    }

}
