/*
 * States a capture can report, including pending, sent and error states, and variants that still
 * permit an undo. Gson matches each constant to its annotated JSON string rather than the Java
 * name, so renaming a constant leaves the JSON unchanged.
 */
package com.lanritec.sdk.api.transaction;

import com.google.gson.annotations.SerializedName;

public enum CaptureState {
	@SerializedName("BatchSent")
	BATCH_SENT,
	@SerializedName("BatchSentUndoPermitted")
	BATCH_SENT_UNDO_PERMITTED,
	@SerializedName("CannotCapture")
	CANNOT_CAPTURE,
	@SerializedName("Captured")
	CAPTURED,
	@SerializedName("CaptureDeclined")
	CAPTURE_DECLINED,
	@SerializedName("CapturedUndoPermitted")
	CAPTURED_UNDO_PERMITTED,
	@SerializedName("CaptureError")
	CAPTURE_ERROR,
	@SerializedName("CapturePending")
	CAPTURE_PENDING,
	@SerializedName("CapturePendingUndoPermitted")
	CAPTURE_PENDING_UNDO_PERMITTED,
	@SerializedName("CaptureUnknown")
	CAPTURE_UNKNOWN,
	@SerializedName("InProcess")
	IN_PROCESS,
	@SerializedName("NotSet")
	NOT_SET,
	@SerializedName("ReadyForCapture")
	READY_FOR_CAPTURE,
	@SerializedName("UndoReported")
	UNDO_REPORTED
}
