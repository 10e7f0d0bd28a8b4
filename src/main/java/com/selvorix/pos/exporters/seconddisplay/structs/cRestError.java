/*
 * Plain error record with numeric code and error, message and stacktrace text.
 */
package com.selvorix.pos.exporters.seconddisplay.structs;

public class cRestError {
    public int code;
    public int error;
    public String message;
    public String stacktrace;
}
