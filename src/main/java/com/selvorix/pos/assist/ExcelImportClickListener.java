/*
 * Handles the Accept press of an Excel import-mode dialog. It reads the checked list item and
 * packs the path and size held by the ExcelDownloadRunnable owner into cBulkExcelParams. It then
 * starts a cBulkRemoteExcel task with the context of that runnable's aImport, and
 * handleProcessResult reports the task's outcome as a message.
 */
package com.selvorix.pos.assist;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.components.cBulkRemoteExcel;

public class ExcelImportClickListener implements DialogInterface.OnClickListener {
    private final ExcelDownloadRunnable owner;

    public ExcelImportClickListener(final ExcelDownloadRunnable owner) {
        this.owner = owner;
    }

    public static void saveExcelLoadedConfig(){
        fpConfigData.setConfig("CAJA", "EXCEL_LOADED", "S");
    }

    public static void emptyActionOne() {
    }

    public static void emptyActionTwo() {
    }

    /**
     * Success shows an Information message with an ImportCompletionCallback; every other result
     * value shows an Alert whose callback does nothing.
     */
    public final void handleProcessResult(cBulkRemoteExcel.ProcessResult result){
        switch (result){
            case Success:
                pMessage.ShowMessage(aImport.contextOf(owner.owner), cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.SUCCESS_PROCESSING_EXCEL), pEnum.MessageKind.Information, new ImportCompletionCallback());

                break;
            default:
                pMessage.ShowMessage(aImport.contextOf(owner.owner), cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.ERROR_PROCESSING_EXCEL), pEnum.MessageKind.Alert, new NoOpCallback());
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        cBulkRemoteExcel.cBulkExcelParams cbin = new cBulkRemoteExcel.cBulkExcelParams();
        cbin.FilePath = owner.path;
        // The cast truncates toward zero, so 2048.9 becomes 2048, and values above
        // Integer.MAX_VALUE become Integer.MAX_VALUE.
        cbin.FileSize = (int) owner.fileSize;
        cbin.IsAssist = false;

        // Position 0 selects Regular and 1 selects FullClear; any other position, such as -1 when
        // nothing is checked, leaves ImportMode as the params object was built.
        int selected = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
        switch (selected) {
            case 0:
                cbin.ImportMode = cBulkRemoteExcel.ImportModeEnum.Regular;
                break;
            case 1:
                cbin.ImportMode = cBulkRemoteExcel.ImportModeEnum.FullClear;
                break;
        }

        cBulkRemoteExcel cbi = new cBulkRemoteExcel(aImport.contextOf(owner.owner));
        // The listener is set before execute so the task's result is routed to
        // handleProcessResult.
        cbi.setOnTaskCompleted(this::handleProcessResult);

        cbi.execute(cbin);
    }
}
