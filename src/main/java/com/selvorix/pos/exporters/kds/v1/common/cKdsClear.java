/*
 * Clears production on a kitchen display server through a REST command while a progress dialog
 * that cannot be cancelled is shown, then reports the outcome in a message box. perform opens the
 * dialog and starts execute, which works as a small state machine: ClearProduction runs the clear
 * request, and on success mapState moves it to Success, which shows the success message. On
 * failure it shows an error instead, and both outcomes dismiss the dialog first. The dialog, its
 * inflated view and the last title text are shared fields, so showStartDialog must run before
 * execute or updateTitle touch dialogView.
 */
package com.selvorix.pos.exporters.kds.v1.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.exporters.R;
import com.selvorix.pos.exporters.kds.v1.restful.cRestfulBase;
import com.selvorix.pos.exporters.kds.v1.restful.cRestfulProductionClear;

public class cKdsClear {

    public android.content.Context context;

    public android.app.Dialog dialog;
    public View dialogView;
    public fpGenericDataSource dataSource;

    /**
     * Holds the last text written by updateTitle so the view is only rewritten when the text
     * changes; it starts as null.
     */
    public String statusText=null;

    public cKdsClear(android.content.Context cntx) {
        this.context = cntx;
    }

    public final Context getContext() {
        return this.context;
    }

    /**
     * Steps of the clear flow in the order they run; allStates returns both in declaration order.
     */
    public enum ClearState {
        ClearProduction,
        Success;

        public static ClearState[] allStates() {
            return new ClearState[] { ClearProduction, Success };
        }
    }

    public void perform() {
        showStartDialog();
        // Starts the chain at its first step once the dialog exists.
        this.execute(ClearState.ClearProduction, 0);

    }

    /**
     * Refreshes the dialog title for the given state, then performs that state's action; Success
     * ends the chain.
     */
    public final void execute(final ClearState state, int secondsDelay) {
        updateTitle(state);

        switch (state) {
            case ClearProduction: {
                cRestfulBase restfulcommand = new cRestfulProductionClear();
                restfulcommand.setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onStep(String data) {
                    }

                    @Override
                    public void onFinished(cRestfulBase.RequestResultStatus status, Object response) {
                        // mapState turns ClearProduction into Success, and re-entering execute
                        // with it blanks the title and shows the success message.
                        if (status== cRestfulBase.RequestResultStatus.Succesful)
                            execute(mapState(state),-1);
                        else {
                            // Receives the step that failed, which is ClearProduction here.
                            showError(state);
                        }
                    }
                });
                restfulcommand.Run();
            } break;
            case Success: {
                showSuccess();
            }

        }
    }

    public final void showError(ClearState newState) {
        dismissDialog();
        String message = cCore.INSTANCE.getMasterLanguageString("FACTORYKDS_CLEAR_ERROR");
        // Every state currently ends with the same clear-error text.
        switch (newState) {
            case ClearProduction:
                break;
        }
        pMessage.ShowMessage(this.getContext(),cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),message, pEnum.MessageKind.Error);
    }
    
    public final void dismissDialog() {
        // The dialog exists only after showStartDialog, so without this check it would be null.
        if (this.dialog!=null) this.dialog.dismiss();
    }

    public final void showSuccess() {
        dismissDialog();
        String message = cCore.INSTANCE.getMasterLanguageString("FACTORYKDS_CLEAR_SUCCESS");
        pMessage.ShowMessage(this.getContext(),cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),message, pEnum.MessageKind.Information);
    }

    public final void showStartDialog() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.getContext(), psCommon.currentPragma.getDialogStyle());
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here.
        this.dialogView = ((Activity)this.getContext()).getLayoutInflater().inflate(R.layout.sync_message, null);

        TextView textView = (TextView)this.dialogView.findViewById(R.id.textTitle);
        textView.setText(cCore.INSTANCE.getMasterLanguageString("FACTORYKDS_STARTING_SYNC"));
        textView = (TextView)this.dialogView.findViewById(R.id.textTitle);
        textView.setTextColor(Color.DKGRAY);
        // The inflated layout is used as the whole custom title, and making it non-cancelable
        // keeps the user from closing it while the request is pending.
        alertDialog.setCustomTitle(this.dialogView)
                .setCancelable(false);

        this.dialog = alertDialog.create();
        this.dialog.show();
    }

    public final void updateTitle(ClearState newState) {
        // States without a case keep the empty string, so Success clears the title text.
        String message="";
        switch (newState) {
            case ClearProduction:
                message = cCore.INSTANCE.getMasterLanguageString("FACTORYKDS_CLEAR_IN_PROGRESS");
                break;
        }
        // Skips the view lookup when the text is unchanged; dialogView must already be inflated or
        // this throws.
        if (!pBasics.isEquals(this.statusText,message)) {
            TextView textView = (TextView) this.dialogView.findViewById(R.id.textTitle);
            textView.setText(message);
        }
        this.statusText = message;
    }

    public final ClearState mapState(ClearState previous) {
        // Defaults to Success, so any state without its own case, Success included, maps to
        // Success.
        ClearState nextState = ClearState.Success;

        switch (previous) {
            case ClearProduction:
                nextState = ClearState.Success;
                break;

        }

        return nextState;
    }
}
