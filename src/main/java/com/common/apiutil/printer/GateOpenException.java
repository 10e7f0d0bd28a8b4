package com.common.apiutil.printer;

import com.common.apiutil.CommonException;

/**
 * <p><b><big>This exception is thrown when the gate door of the smart printer is opened.</big></b></p>
 *<hr>
 */
public class GateOpenException extends CommonException {
	/**
	 * Fixed serialization id; changing it breaks deserialization of stored instances.
	 */
	private static final long serialVersionUID = 9004308459626928976L;
	public GateOpenException() {};
	/**
	 * get description string
	 */
	@Override
	public String getDescription(){return "The gate is opened";}

	public GateOpenException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	public GateOpenException(String detailMessage) {
		super(detailMessage);
	}
	public GateOpenException(Throwable throwable) {
		super(throwable);
	}
}
