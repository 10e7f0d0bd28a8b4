/*
 * A Runnable that reports a passed fiscalization-license check by calling completed(true),
 * skipping a null listener; FiscalizationLicenseFailureRunnable is its counterpart.
 */
package com.selvorix.pos;

public class FiscalizationLicenseSuccessRunnable implements Runnable {
    private final cCommon.ICheckFiscalizationLicense license;

    public FiscalizationLicenseSuccessRunnable(cCommon.ICheckFiscalizationLicense license) {
        this.license = license;
    }

    @Override
    public void run() {
        if (license!=null) license.completed(true);
    }
}
