/*
 * Reports that power is too low to keep printing. getDescription returns fixed text regardless of
 * the detail message, and the constructors forward message and cause to CommonException unchanged.
 */
package com.common.apiutil.printer;

import com.common.apiutil.CommonException;

/**
 * <b>The power supply is insufficient, printing stops.</b>
 */
public class LowPowerException extends CommonException {
	private static final long serialVersionUID = 7038736269712690302L;
	public LowPowerException() {};
	/**
	 * description
	 */
	@Override
	public String getDescription(){return "Lowpower,stop printing";}
	public LowPowerException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	public LowPowerException(String detailMessage) {
		super(detailMessage);
	}
	public LowPowerException(Throwable throwable) {
		super(throwable);
	}
}
