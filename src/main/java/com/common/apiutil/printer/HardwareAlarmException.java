/*
 * Reports a printer hardware alarm. Its getDescription text is identical to OverHeatException's,
 * so callers can tell the two apart only by type; the constructors forward message and cause to
 * CommonException.
 */
package com.common.apiutil.printer;

import com.common.apiutil.CommonException;

/**
 * printer alarm happen
 */
public class HardwareAlarmException extends CommonException {
	private static final long serialVersionUID = 8144094932145456087L;
	public HardwareAlarmException() {};
	/**
	 * get description string
	 */
	@Override
	public String getDescription(){return "The printer is overheating!";}
	public HardwareAlarmException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	public HardwareAlarmException(String detailMessage) {
		super(detailMessage);
	}
	public HardwareAlarmException(Throwable throwable) {
		super(throwable);
	}
}
