package com.selvorix.pos;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.pos.assist.aCloud;

/**
 * Dialog that hosts the assistant's cloud page (sign-in, company and store, setup download) and
 * answers whether a cloud is configured when it closes. The sign-in and store screens it opens
 * report back to the hosting activity, which refreshes the page through activateElements.
 */
public class cCloudSelector {
    /**
     * Static so activateElements, called by the hosting activity, can reach the page that is open;
     * only one selector page is tracked at a time.
     */
    private static aCloud cloud;

    public interface OnCloudSelected {
        void completed(boolean cloudSelected);
    }

    /**
     * When required, the dialog has no cancel button and can only be left through accept, which
     * the page refuses while cloud enrollment is mandatory and no cloud is configured.
     */
    public static void showSelector(final cGenericActivity activity, final boolean required, final OnCloudSelected callback) {
        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        cloud = new aCloud(container, activity, activity);
        cloud.createLayout("main");

        AlertDialog.Builder b = new AlertDialog.Builder(activity, psCommon.currentPragma.getDialogStyle());
        b.setView(container);
        b.setCancelable(!required);
        // No listener here: it is set in the show listener instead, so a refused accept does not
        // close the dialog, which the builder's default handling would do.
        b.setPositiveButton(cCommon.getLanguageString(R.string.Aceptar), null);
        if (!required)
            b.setNegativeButton(cCommon.getLanguageString(R.string.Cancelar), null);
        final AlertDialog dialog = b.create();
        dialog.setOnShowListener(d -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                // While the page refuses to close, for example with mandatory enrollment and no
                // cloud configured, accept does nothing and the dialog stays open.
                if (cloud != null && !cloud.canClose())
                    return;
                finish(dialog, callback);
            });
            if (!required)
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> finish(dialog, callback));
        });
        // Back or a touch outside, possible only when not required, goes through finish too, so
        // the callback is still told.
        dialog.setOnCancelListener(d -> finish(dialog, callback));
        dialog.show();
    }

    private static void finish(AlertDialog dialog, OnCloudSelected callback) {
        // A null page means finish already ran, so the page is closed and the callback fires only
        // once.
        if (cloud == null)
            return;
        cloud.close();
        cloud = null;
        // After a cancel the dialog is already closing; dismiss is only called while it still
        // shows.
        if (dialog.isShowing())
            dialog.dismiss();
        if (callback != null)
            callback.completed(cCloudCommon.isConfigured());
    }

    public static void activateElements() {
        if (cloud != null)
            cloud.activateElements();
    }

    public static void doSynToCloud(Context context, cGenericActivity callBack) {
        aCloud.doSynToCloud(context, callBack);
    }
}
