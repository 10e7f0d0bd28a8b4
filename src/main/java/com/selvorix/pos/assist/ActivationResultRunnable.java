/*
 * Posted to the main looper by LicensePropertiesCallback; it goes back through that callback's
 * fetch callback and shows its activation string on the license screen.
 */
package com.selvorix.pos.assist;

public class ActivationResultRunnable implements Runnable {
    private final LicensePropertiesCallback licensePropertiesCallback;

    public ActivationResultRunnable(LicensePropertiesCallback licensePropertiesCallback) {
        super();
        this.licensePropertiesCallback = licensePropertiesCallback;
    }

    @Override
    public void run() {
        this.licensePropertiesCallback.fetchCallback.licenseJson.showActivationResult(this.licensePropertiesCallback.fetchCallback.activation);
    }
}
