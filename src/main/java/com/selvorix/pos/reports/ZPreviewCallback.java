/*
 * Receives a finished Z preview and posts ShowZPreviewRunnable to the main thread to display it.
 */
package com.selvorix.pos.reports;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.components.viewlib.TemplateManager;

public class ZPreviewCallback implements aReportZ.PreviewCallback {
    public final ReportZClosedClickListener listener;
    public ZPreviewCallback(final ReportZClosedClickListener aReportZClosedClickListener) {
        listener = aReportZClosedClickListener;
    }

    @Override
    public void onFinish(TemplateManager.TemplatePreview preview) {
        // Fails when this thread already has a looper
        try {
            // Any exception from prepare is swallowed, and the post below still happens.
            Looper.prepare();
        } catch (Exception ignored) { }
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new ShowZPreviewRunnable(this, preview));
    }
}
