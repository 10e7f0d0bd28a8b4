/*
 * Shows a numeric, masked input in an AlertDialog with localized title, message and buttons, and
 * reports once through the optional callback.
 */
package com.selvorix.pos.exporters.factoryGatewayComponents.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.selvorix.base.components.cComponentsCommon;

/**
 * Asks for the PIN the terminal shows while pairing. Accept hands the typed PIN to the callback
 * with true; cancel or dismissing the dialog hands back false and no PIN.
 */
public class AskPinCode {

    public interface PinCodeCallback {
        public void onResult(boolean result, String pinCode);
    }

    public static void build(Context context, final PinCodeCallback callback) {
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // This is a one-element array so that both anonymous listeners can change the shared flag.
        // Accept sets it before the dialog dismisses itself, so onDismiss then skips the false
        // report.
        final boolean[] answered = {false};
        new AlertDialog.Builder(context)
                .setTitle(cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"))
                .setMessage(cComponentsCommon.INSTANCE.getMasterLanguageString("PIN"))
                .setView(input)
                .setPositiveButton(cComponentsCommon.INSTANCE.getMasterLanguageString("Aceptar"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answered[0] = true;
                        if (callback != null) callback.onResult(true, input.getText().toString());
                    }
                })
                .setNegativeButton(cComponentsCommon.INSTANCE.getMasterLanguageString("Cancelar"), null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Cancel, a back press or an outside touch leaves the flag false, so the
                        // callback gets false and a null PIN. After accept the flag is already
                        // true, so nothing more is sent.
                        if (!answered[0]) {
                            answered[0] = true;
                            if (callback != null) callback.onResult(false, null);
                        }
                    }
                })
                .show();
    }
}
