/*
 * Public-field response envelope: Integer Code plus Data, Status and Message strings.
 */
package com.selvorix.pos.exporters.kds.v1.structs;

public class cResponse {
    public Integer Code;
    public String Data;
    public String Status;
    public String Message;
}
