/*
 * Main-thread step that shows a rendered Z report preview in a new fPreview form. The form is
 * titled with the preview caption string and bound to the owning screen's context. The form gets
 * its context and its "main" layout before PreviewData receives the preview.
 */
package com.selvorix.pos.reports;

import com.selvorix.base.components.viewlib.TemplateManager;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.forms.fPreview;

public class ShowZPreviewRunnable implements Runnable {
    public final ZPreviewCallback callback;
    public final TemplateManager.TemplatePreview preview;
    public ShowZPreviewRunnable(final ZPreviewCallback aZPreviewCallback, final TemplateManager.TemplatePreview templatePreview) {
        callback = aZPreviewCallback;
        preview = templatePreview;
    }

    @Override
    public void run() {
        fPreview f = new fPreview(cCommon.getLanguageString(R.string.PREVISUALIZACION_Z));
        f.setContext(callback.listener.owner.getContext());
        f.createLayout("main");
        try {
            // Errors while showing the preview are ignored, and the user is told nothing.
            f.PreviewData(preview);
        } catch (Exception ignored) { }
    }
}
