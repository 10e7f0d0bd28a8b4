/*
 * Public-field record with a Code, NameMonitor string and integer IdMode.
 */
package com.selvorix.pos.exporters.kds.v1.structs;

public class cMonitor {
    public String Code;
    public String NameMonitor;
    public Integer IdMode;
}
