/*
 * Serializable snapshot of an update's progress: an int status from UpdateStatusConstants, a text
 * message for it, and a float progress. setStatus() stores the code and at once derives
 * statusMessage through getStatusMessage(int), keeping the two consistent. Writing the public
 * status field directly skips that step. Until setStatus() is first called, status is 0 and
 * statusMessage is null.
 */
package com.android.common.osapi.entity;

import java.io.Serializable;

public class OsUpdateProgress implements Serializable {
    private static final long serialVersionUID = 87654321L;

    public static final class UpdateStatusConstants {
        public static final int IDLE = 0;
        public static final int CHECKING_FOR_UPDATE = 1;
        public static final int UPDATE_AVAILABLE = 2;
        public static final int DOWNLOADING = 3;
        public static final int VERIFYING = 4;
        public static final int FINALIZING = 5;
        public static final int UPDATED_NEED_REBOOT = 6;
        public static final int REPORTING_ERROR_EVENT = 7;
        public static final int ATTEMPTING_ROLLBACK = 8;
        public static final int DISABLED = 9;
    }

    public int status;
    public String statusMessage;
    /**
     * Stored exactly as passed to setProgress(). No range is enforced, so the scale, fraction or
     * percent, is set by the producer.
     */
    public float progress;

    public float getProgress() {
        return progress;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Pure lookup that ignores the object's fields: codes 0 to 9 map to fixed text and anything
     * else to a generic message, so 12 gives "Unknown status: 12".
     */
    public String getStatusMessage (int statusCode) {
        return switch (statusCode) {
            case UpdateStatusConstants.IDLE -> "Idle";
            case UpdateStatusConstants.CHECKING_FOR_UPDATE -> "Checking for update";
            case UpdateStatusConstants.UPDATE_AVAILABLE -> "Update available";
            case UpdateStatusConstants.DOWNLOADING -> "Downloading";
            case UpdateStatusConstants.VERIFYING -> "Verifying";
            case UpdateStatusConstants.FINALIZING -> "Finalizing";
            case UpdateStatusConstants.UPDATED_NEED_REBOOT -> "Update completed, need reboot";
            case UpdateStatusConstants.REPORTING_ERROR_EVENT -> "Reporting error event";
            case UpdateStatusConstants.ATTEMPTING_ROLLBACK -> "Attempting rollback";
            case UpdateStatusConstants.DISABLED -> "Update engine disabled";
            default -> "Unknown status: " + statusCode;
        };
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setStatus(int status) {
        this.status = status;
        this.statusMessage = getStatusMessage(status);
    }

    @Override
    public String toString() {
        return "OsUpdateProgress{" +
                "status=" + status +
                ", statusMessage='" + statusMessage + '\'' +
                ", progress=" + progress +
                "'}";
    }

    /**
     * Returns the cached message, not a fresh lookup.
     */
    public String getStatusMessage() {
        return statusMessage;
    }
}
