/*
 * Plain data holder of two int codes and a message string.
 */
package com.selvorix.pos.exporters.factoryGatewayComponents.structs;

public class ErrorResponse {
    public int code;
    public int error;
    public String message;
}
