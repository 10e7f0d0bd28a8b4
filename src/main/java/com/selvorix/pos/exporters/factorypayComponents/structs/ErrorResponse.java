/*
 * Plain holder of an error number, a message and a code.
 */
package com.selvorix.pos.exporters.factorypayComponents.structs;

public class ErrorResponse {
	public int error;
	public String message;
	public int code;
}
