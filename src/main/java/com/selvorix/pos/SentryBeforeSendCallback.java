/*
 * Registered as Sentry's before-send filter. cMain.dropDebugEvents decides, and a null result
 * makes Sentry discard the event.
 */
package com.selvorix.pos;

import io.sentry.Hint;
import io.sentry.SentryEvent;
import io.sentry.SentryOptions;

public final class SentryBeforeSendCallback implements SentryOptions.BeforeSendCallback {
    public SentryBeforeSendCallback() {}

    @Override
    public final SentryEvent execute(SentryEvent event, Hint hint) {
        return cMain.dropDebugEvents(event, hint);
    }
}
