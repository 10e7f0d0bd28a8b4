package com.android.common.osapi.entity;

import java.io.Serializable;

/**
 * The result field should hold one of the STATUS_ constants, from 0 for success to 7; nothing here
 * checks that it does.
 */
public class OsPackageInstallerResult implements Serializable {
    /**
     * Installation succeeded.
     */
    public final static int STATUS_SUCCESS = 0;
    /**
     * Installation failed.
     */
    public final static int STATUS_FAILURE = 1;
    /**
     * Installation failed because it was blocked.
     */
    public final static int STATUS_FAILURE_BLOCKED = 2;
    /**
     * Installation failed because it was aborted.
     */
    public final static int STATUS_FAILURE_ABORTED = 3;
    /**
     * Installation failed because the package is invalid.
     */
    public final static int STATUS_FAILURE_INVALID = 4;
    /**
     * Installation failed because of a conflict with another package.
     */
    public final static int STATUS_FAILURE_CONFLICT = 5;
    /**
     * Installation failed because of storage issues.
     */
    public final static int STATUS_FAILURE_STORAGE = 6;
    /**
     * Installation failed because the package is incompatible with the device.
     */
    public final static int STATUS_FAILURE_INCOMPATIBLE = 7;

    private static final long serialVersionUID = 2387925265962719699L;

    public int result;
    public String resultMessage;

    /**
     * The accessors carry an "m" prefix while the fields do not; both access the same field.
     */
    public int getmResult() {
        return result;
    }

    public String getmResultMessage() {
        return resultMessage;
    }

    public void setmResult(int mResult) {
        this.result = mResult;
    }

    public void setmResultMessage(String mResultMessage) {
        this.resultMessage = mResultMessage;
    }

    @Override
    public String toString() {
        // The label printed is "PackageInstaller", not the class name, so it should be searched
        // for under that name.
        return "PackageInstaller{" +
                "mResult=" + result +
                ", mResultMessage='" + resultMessage + '\'' +
                '}';
    }
}
