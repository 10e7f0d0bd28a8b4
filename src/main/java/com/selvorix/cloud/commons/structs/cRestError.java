/*
 * Holds error and code numbers, a message, extra text and a stack trace.
 */
package com.selvorix.cloud.commons.structs;

public class cRestError {
    public int error;
    public int code;
    public String message;
    public String extra;
    public String stacktrace;
}
