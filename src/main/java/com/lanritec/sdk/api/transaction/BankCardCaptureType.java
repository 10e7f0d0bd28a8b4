/*
 * Capture kinds, each bound to a fixed string made of a type name, a comma and a schema
 * identifier; getTypeString returns that string unchanged.
 */
package com.lanritec.sdk.api.transaction;

public enum BankCardCaptureType {
	CAPTURE("BankcardCapture,http://schemas.lanritec.com/CWS/v2.0/Transactions/Bankcard"),
	RETURN ("BankcardReturn,http://schemas.lanritec.com/CWS/v2.0/Transactions/Bankcard"),
	UNDO("BankcardUndo,http://schemas.lanritec.com/CWS/v2.0/Transactions/Bankcard");


	private final String mTypeString;

	BankCardCaptureType(String typeString) {
		mTypeString = typeString;
	}

	public String getTypeString() {
		return mTypeString;
	}
}
