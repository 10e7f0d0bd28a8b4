/*
 * A Runnable that reports a failed fiscalization-license check by calling completed(false),
 * skipping a null listener; FiscalizationLicenseSuccessRunnable is its counterpart.
 */
package com.selvorix.pos;

public class FiscalizationLicenseFailureRunnable implements Runnable {
    private final cCommon.ICheckFiscalizationLicense license;

    public FiscalizationLicenseFailureRunnable(cCommon.ICheckFiscalizationLicense license) {
        this.license = license;
    }

    @Override
    public void run() {
        if (license!=null) license.completed(false);
    }
}
