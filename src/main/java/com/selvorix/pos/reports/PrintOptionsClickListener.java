/*
 * Handles the positive button of the Z report option dialog: it dismisses the dialog, turns the
 * checked row into the owner's printArticles and printTramos flags, then picks the output from the
 * three flags set at construction. Without exportPdf the owner prints directly; with exportPdf but
 * not sendEmail a file name dialog opens; with both, runPrint mails the PDF or sends it to Google
 * print depending on googlePrint. Exceptions from these calls are caught with no action.
 */
package com.selvorix.pos.reports;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.selvorix.pos.R;
import com.selvorix.pos.cMainObject;

public class PrintOptionsClickListener implements DialogInterface.OnClickListener {
    public final aReportZ owner;
    public final boolean exportPdf;
    public final boolean sendEmail;
    public final boolean googlePrint;

    public PrintOptionsClickListener(aReportZ owner, boolean exportPdf, boolean sendEmail, boolean googlePrint) {
        this.owner = owner;
        this.exportPdf = exportPdf;
        this.sendEmail = sendEmail;
        this.googlePrint = googlePrint;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        // Positions follow the items array in Command_Print: 0 neither, 1 articles, 2 tramos, 3
        // both; any other value leaves the owner's flags as they were.
        int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

        switch (selectedPosition) {
            case 0:
                owner.printArticles = false;
                owner.printTramos = false;
                break;
            case 1:
                owner.printArticles = true;
                owner.printTramos = false;
                break;
            case 2:
                owner.printArticles = false;
                owner.printTramos = true;
                break;
            case 3:
                owner.printArticles = true;
                owner.printTramos = true;
                break;
            default:
                break;
        }

        try {
            if (!exportPdf) {
                owner.PrintZ(owner.printArticles, owner.printTramos);
            } else if (!sendEmail) {
                new ExportFileNameDialog(
                        PrintOptionsClickListener.this,
                        cMainObject.INSTANCE.getContext(),
                        R.string.Informacion_al_usuario,
                        R.string.Nombre_del_archivo__
                ).show();
            } else {
                aReportZ.runPrint(owner, owner.printArticles, owner.printTramos, null, true, googlePrint);
            }
        } catch (Exception ex) {
        }
    }
}
