/*
 * Reports that the printer is out of paper. getDescription returns fixed text regardless of the
 * message, and the constructors forward message and cause to CommonException.
 */
package com.common.apiutil.printer;

import com.common.apiutil.CommonException;

/**
 * <b> The printer cannot work</b>
 * <hr>
 */
public class NoPaperException extends CommonException {
	private static final long serialVersionUID = 9004308459676928976L;
	public NoPaperException() {};

	@Override
	public String getDescription(){return "The printer paper out!";}

	public NoPaperException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	public NoPaperException(String detailMessage) {
		super(detailMessage);
	}
	public NoPaperException(Throwable throwable) {
		super(throwable);
	}
}
