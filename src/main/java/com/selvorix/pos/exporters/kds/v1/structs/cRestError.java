/*
 * Error record using primitive ints, so code and error default to zero, not null.
 */
package com.selvorix.pos.exporters.kds.v1.structs;

public class cRestError {
    public int code;
    public String message;
    public String stacktrace;
    public int error;
}
