/*
 * Decides whether the selected closed Z reports can be printed. With exactly one id, it asks for
 * confirmation through PrintZConfirmCallback. With any other count it shows an alert, and a null
 * list does nothing.
 */
package com.selvorix.pos.reports;

import com.selvorix.components.messages.MessageBox;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;

import java.util.ArrayList;

public class PrintZReportTask implements Runnable {
    public final ArrayList reportIds;
    public final aReportZClosed report;
	public PrintZReportTask(final aReportZClosed aReportZClosed, ArrayList arIdValues) {
		report = aReportZClosed;
        reportIds = arIdValues;
    }
    @Override
    public void run() {
        if (reportIds != null) {
            // Only a one-element list leads to the question, so PrintFirstZRunnable reads index 0
            // of a list that had one element when the question was asked; zero ids, or two or
            // more, take the alert branch.
            if (reportIds.size() == 1) {
                MessageBox mb = new MessageBox(cCommon.getLanguageString(R.string.Informacion_al_usuario),
									cCommon.getLanguageString(R.string.print_z_report_question),
                                    aReportZClosed.getActivityForm(report), MessageBox.MessageBoxKind.Question,
                                    new PrintZConfirmCallback(this));
                mb.RunNoModal();
            } else {
                MessageBox mb = new MessageBox(cCommon.getLanguageString(R.string.Informacion_al_usuario),
									cCommon.getLanguageString(R.string.cant_print_many_zrepors),
									aReportZClosed.getActivityForm(report), MessageBox.MessageBoxKind.Alert);
                mb.RunNoModal();
            }
        }
    }
}
