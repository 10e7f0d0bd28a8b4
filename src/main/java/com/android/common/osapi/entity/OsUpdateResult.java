/*
 * Serializable result of an update attempt: an int error code and a readable message.
 * setErrorCode() stores the code and at once derives errorMessage from it via
 * getErrorMessage(int), so the two stay in step when set through the setter. A direct write to the
 * public errorCode field leaves the message unchanged. A new object has errorCode 0 and
 * errorMessage null.
 */
package com.android.common.osapi.entity;

import java.io.Serializable;

public class OsUpdateResult implements Serializable {
    private static final long serialVersionUID = 87654322L;

    /**
     * Codes are not contiguous: 2, 3 and 13 to 50 have no constant, so callers should not loop
     * over a numeric range to enumerate them.
     */
    public static final class ErrorCodeConstants {
        public static final int SUCCESS = 0;
        public static final int ERROR = 1;
        public static final int FILESYSTEM_COPIER_ERROR = 4;
        public static final int POST_INSTALL_RUNNER_ERROR = 5;
        public static final int PAYLOAD_MISMATCHED_TYPE_ERROR = 6;
        public static final int INSTALL_DEVICE_OPEN_ERROR = 7;
        public static final int KERNEL_DEVICE_OPEN_ERROR = 8;
        public static final int DOWNLOAD_TRANSFER_ERROR = 9;
        public static final int PAYLOAD_HASH_MISMATCH_ERROR = 10;
        public static final int PAYLOAD_SIZE_MISMATCH_ERROR = 11;
        public static final int DOWNLOAD_PAYLOAD_VERIFICATION_ERROR = 12;
        public static final int PAYLOAD_TIMESTAMP_ERROR = 51;
        public static final int UPDATED_BUT_NOT_ACTIVE = 52;
        public static final int NOT_ENOUGH_SPACE = 60;
        public static final int DEVICE_CORRUPTED = 61;
    }

    public int errorCode;
    public String errorMessage;

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Switch expression over the code alone; it reads no fields. A value with no case falls to
     * default, so 2 yields "Unknown error: 2" and the result is never null.
     */
    public String getErrorMessage (int code) {
        return switch (code) {
            case ErrorCodeConstants.SUCCESS -> "Success";
            case ErrorCodeConstants.ERROR -> "General error";
            case ErrorCodeConstants.FILESYSTEM_COPIER_ERROR -> "Filesystem copier error";
            case ErrorCodeConstants.POST_INSTALL_RUNNER_ERROR -> "Post-install runner error";
            case ErrorCodeConstants.PAYLOAD_MISMATCHED_TYPE_ERROR -> "Payload mismatched type error";
            case ErrorCodeConstants.INSTALL_DEVICE_OPEN_ERROR -> "Install device open error";
            case ErrorCodeConstants.KERNEL_DEVICE_OPEN_ERROR -> "Kernel device open error";
            case ErrorCodeConstants.DOWNLOAD_TRANSFER_ERROR -> "Download transfer error";
            case ErrorCodeConstants.PAYLOAD_HASH_MISMATCH_ERROR -> "Payload hash mismatch error";
            case ErrorCodeConstants.PAYLOAD_SIZE_MISMATCH_ERROR -> "Payload size mismatch error";
            case ErrorCodeConstants.DOWNLOAD_PAYLOAD_VERIFICATION_ERROR -> "Download payload verification error";
            case ErrorCodeConstants.PAYLOAD_TIMESTAMP_ERROR -> "Payload timestamp error";
            case ErrorCodeConstants.UPDATED_BUT_NOT_ACTIVE -> "Updated but not active";
            default -> "Unknown error: " + code;
        };
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        this.errorMessage = getErrorMessage(errorCode);
    }

    @Override
    public String toString() {
        return "OsUpdateResult{" +
                "errorCode=" + errorCode +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
    }

    /**
     * Returns the message cached by the last setErrorCode() call. It can differ from
     * getErrorMessage(getErrorCode()) if errorCode was written directly.
     */
    public String getErrorMessage() {
        return errorMessage;
    }
}
