/*
 * Handles a pick in a single-choice list dialog for the owning aReportZClosed report. The checked
 * row sets the owner's two flags. The preview, print and pdf settings then choose one path: a
 * preview using the date range editor's value, the file name dialog, showZPreview, or PrintZ. Each
 * path reads the flags from the owner, so they are set first.
 */
package com.selvorix.pos.reports;

import android.content.DialogInterface;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.selvorix.base.common.pDateRange;
import com.selvorix.pos.R;
import com.selvorix.pos.cMainObject;

public class ReportZClosedClickListener implements
		DialogInterface.OnClickListener {

	public final aReportZClosed owner;

	public final boolean preview;

	public final Object payload;

	public final boolean print;
	public final boolean pdf;
	public final boolean extra;

	public ReportZClosedClickListener(aReportZClosed p, boolean preview,
									  Object payload, boolean print, boolean pdf, boolean extra) {
		owner=p;
		this.preview=preview;
		this.payload=payload;
		this.print=print;
		this.pdf=pdf;
		this.extra=extra;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		int pos;
		dialog.dismiss();
		AlertDialog innerAlert=(AlertDialog)dialog;
		ListView lv = innerAlert.getListView();
		// Rows map to export and email pairs, so row 3 sets both true and row 1 sets only export.
		// With no checked row the position is -1, no case matches, and both flags keep their
		// earlier values.
		pos=lv.getCheckedItemPosition();
		// The selected list entry sets both report flags
		switch(pos) {
			case 0:
				owner.exportInProgress =false;
				owner.emailInProgress =false;
				break;
			case 1:
				owner.exportInProgress =true;
				owner.emailInProgress =false;
				break;
			case 2:
				owner.exportInProgress =false;
				owner.emailInProgress =true;
				break;
			case 3:
				owner.exportInProgress =true;
				owner.emailInProgress =true;
				break;
		}
		try {
			// Preview takes precedence over print; when neither is set, PrintZ runs and pdf and
			// extra are unused.
			if (preview) {
				pDateRange theValue=(pDateRange)owner.getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
				// The hour offset is applied only to explicit bounds, and an all-dates range is
				// passed as is.
				if (!theValue.AllDates) {
					owner.applyHourOffset(theValue.FromDate, theValue.ToDate);
				}
				aReportZClosed.PreviewZ(owner.exportInProgress, owner.emailInProgress,theValue,this.payload, new ZPreviewCallback(this));
			} else if (print) {
				if (!pdf) {
					// The file name dialog receives this listener, which carries the payload.
					PdfFileNameInputDialog dialogName = new PdfFileNameInputDialog(this,cMainObject.INSTANCE.getContext(),
							R.string.Informacion_al_usuario,
							R.string.Nombre_del_archivo__);
					dialogName.show();
				} else {
					owner.showZPreview(owner.exportInProgress, owner.emailInProgress,null,true,extra, this.payload);
				}
			}
			else
				owner.PrintZ(owner.exportInProgress, owner.emailInProgress, this.payload);

		} catch (Exception e) {

		}
	}
}
