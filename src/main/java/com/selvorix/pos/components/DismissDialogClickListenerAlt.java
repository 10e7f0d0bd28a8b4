/*
 * Dismisses the clicked dialog whatever button index was pressed; the constructor only records the
 * given thread in a public field.
 */
package com.selvorix.pos.components;

import android.content.DialogInterface;

public class DismissDialogClickListenerAlt implements DialogInterface.OnClickListener {
    public final Thread owner;

    public DismissDialogClickListenerAlt(Thread owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
