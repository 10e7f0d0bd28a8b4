/*
 * Resumes the splash assistant once an informational message is dismissed. It passes the stored
 * assistant callback to executeAssistantContinue on the splash, which it reaches through the
 * license callback.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pMessage;

public class AssistantContinueMessageCallback implements pMessage.OnMessageCallback {
    private final LicenseCallback licenseCallback;
    private final com.selvorix.pos.pSplash.AssistantCallback callback;

    public AssistantContinueMessageCallback(final LicenseCallback licenseCallback, final com.selvorix.pos.pSplash.AssistantCallback callback) {
        this.licenseCallback = licenseCallback;
        this.callback = callback;
    }

    @Override
    public void MessageCallback() {
        licenseCallback.splash.executeAssistantContinue(callback);
    }
}
