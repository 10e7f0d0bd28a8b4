/*
 * Reply holder filled by Gson in cRestfulShowDisplay; Code is boxed, so it stays null when absent.
 */
package com.selvorix.pos.exporters.seconddisplay.structs;

public class cResponse {
    public Integer    Code;
    public String     Status;
    public String     Message;
    public String     Data;
}
