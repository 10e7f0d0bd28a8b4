/*
 * Response envelope with the same four fields as cResponse; Data is a String.
 */
package com.selvorix.pos.exporters.kds.v1.structs;

public class cTurno {
    public Integer Code;
    public String Data;
    public String Status;
    public String Message;
}
