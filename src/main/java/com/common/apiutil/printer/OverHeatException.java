/*
 * Reports printer overheating. getDescription returns the same fixed text as
 * HardwareAlarmException, so only the type tells them apart; the constructors forward message and
 * cause to CommonException.
 */
package com.common.apiutil.printer;

import com.common.apiutil.CommonException;

/**
 * <b> The printer cannot work</b>
 * <hr>
 */
public class OverHeatException extends CommonException {
	private static final long serialVersionUID = 8044094932145456087L;
	public OverHeatException() {};

	@Override
	public String getDescription(){return "The printer is overheating!";}
	public OverHeatException(String detailMessage, Throwable throwable) {

		super(detailMessage, throwable);
	}
	public OverHeatException(String detailMessage) {

		super(detailMessage);
	}
	public OverHeatException(Throwable throwable) {

		super(throwable);
	}
}
