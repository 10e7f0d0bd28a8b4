/*
 * Builds an alert dialog with one text field and two localized buttons, routing both button clicks
 * through this object's own onClick. A subclass supplies onOkClicked and decides whether the
 * dialog closes.
 */
package com.selvorix.base.common;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

public abstract class pInputDialog extends AlertDialog.Builder implements DialogInterface.OnClickListener {

    public final EditText input;

    public pInputDialog(Context context, int title, int message) {
        super(context);
        setTitle(title);
        setMessage(message);

        input = new EditText(context);
        setView(input);

        setPositiveButton(psCommon.INSTANCE.getLanguageString(R.string.Aceptar), this);
        setNegativeButton(psCommon.INSTANCE.getLanguageString(R.string.Cancelar), this);
    }

    /**
     * Receives the entered text. Returning false keeps the dialog open so the user can correct the
     * input.
     */
    public abstract boolean onOkClicked(String value);
    public void onCancelClicked(DialogInterface dialog) {
        dialog.dismiss();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (onOkClicked(input.getText().toString())) {
                dialog.dismiss();
            }
        } else {
            // Any button other than positive, including the negative one, goes to onCancelClicked,
            // which a subclass may override.
            onCancelClicked(dialog);
        }
    }
}
