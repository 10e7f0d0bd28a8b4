package com.common.apiutil.printer;

import com.common.apiutil.CommonException;

/**
 * <p><b><big>This exception is thrown when the cutter of the smart printer is broken.</big></b></p>
 * <hr>
 *
 */
public class PaperCutException extends CommonException {
	/**
	 * Fixed serialization id; changing it breaks deserialization of stored instances.
	 */
	private static final long serialVersionUID = 9014308459626928976L;
	public PaperCutException() {};
	/**
	 * get description string
	 */
	@Override
	public String getDescription(){return "A error has happened when cutting paper";}

	public PaperCutException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	public PaperCutException(String detailMessage) {
		super(detailMessage);
	}
	public PaperCutException(Throwable throwable) {
		super(throwable);
	}

}
