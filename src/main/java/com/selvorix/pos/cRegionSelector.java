/*
 * Shows the assistant's region page in a dialog and reports through the callback whether a region
 * was taken. Four paths lead to finish: the accept button, the page's own close action, the cancel
 * button and cancelling the dialog. A shared one-element flag makes finish close the page, dismiss
 * the dialog and call back only once.
 */
package com.selvorix.pos;

import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.selvorix.base.common.pButtonSimple;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.assist.aRegions;

/**
 * Dialog that hosts the assistant's region page. Accepting a region downloads and applies it
 * (aRegions.canClose), and the dialog answers true once that is done; cancelling answers false.
 */
public class cRegionSelector {

    public interface OnRegionSelected {
        void completed(boolean regionSelected);
    }

    /**
     * With shouldExitOnFailure the dialog has no cancel button, so it is left only with a region.
     */
    public static void showSelector(final cGenericActivity activity, final boolean shouldExitOnFailure, final OnRegionSelected callback) {
        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        final aRegions regions = new aRegions(container, activity, activity);
        regions.createLayout("main");

        AlertDialog.Builder b = new AlertDialog.Builder(activity, psCommon.currentPragma.getDialogStyle());
        b.setView(container);
        // When shouldExitOnFailure is set, back and outside touches cannot cancel, so the only way
        // out is a region.
        b.setCancelable(!shouldExitOnFailure);
        // The listener is null here and replaced in the show listener, because a builder-set
        // button would dismiss the dialog even when canClose refuses.
        b.setPositiveButton(cCommon.getLanguageString(R.string.Aceptar), null);
        if (!shouldExitOnFailure)
            b.setNegativeButton(cCommon.getLanguageString(R.string.Cancelar), null);
        final AlertDialog dialog = b.create();
        // The flag is an array so the lambdas can change it.
        final boolean[] finished = {false};
        regions.setOnCloseActions(() -> finish(dialog, regions, finished, callback, true));
        dialog.setOnShowListener(d -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                // The dialog stays open while canClose returns false.
                if (regions.canClose())
                    finish(dialog, regions, finished, callback, true);
            });
            if (!shouldExitOnFailure)
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> finish(dialog, regions, finished, callback, false));
        });
        dialog.setOnCancelListener(d -> finish(dialog, regions, finished, callback, false));
        dialog.show();
    }

    /** Region buttons sort by their name. */
    public static int compareButtons(pButtonSimple a, pButtonSimple b) {
        return a.Nombre.compareTo(b.Nombre);
    }

    private static void finish(AlertDialog dialog, aRegions regions, boolean[] finished, OnRegionSelected callback, boolean regionSelected) {
        if (finished[0])
            return;
        // The flag is set before close and dismiss, so any call that comes back into finish
        // returns at once.
        finished[0] = true;
        regions.close();
        if (dialog.isShowing())
            dialog.dismiss();
        if (callback != null)
            callback.completed(regionSelected);
    }
}
