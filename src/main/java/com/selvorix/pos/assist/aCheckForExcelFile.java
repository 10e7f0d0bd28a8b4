/*
 * Runs an assistant page that looks for an Excel file tied to the license serial and, with the
 * user's consent, downloads and processes it. viewInitialized starts the chain: a progress dialog
 * is created and the license manager is queried; its callback hides the dialog and, if a file was
 * found, asks the user. The answer is posted to the main thread as an ExcelDownloadTask, which
 * either runs the bulk Excel loader or exits. The loader's result shows a message whose close
 * leads to ForceExit, after first recording that the Excel data was loaded when processing
 * succeeded.
 */
package com.selvorix.pos.assist;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.components.messages.ProgressDialogIndeterminate;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.components.cBulkRemoteExcel;
import com.selvorix.pos.licensemgr.cLicenseManager;

public class aCheckForExcelFile extends fpGenericData {
    public LinearLayout contentLayout;
    public ProgressDialog progressDialog = null;

    /**
     * Set by the host; it is the single exit path for every outcome of the page, and while it is
     * null ForceExit does nothing.
     */
    public OnCloseActions closeActions;

    public interface OnCloseActions {
        void onClose();
    }

    public aCheckForExcelFile(Object oContainer, Context oContext, cGenericActivity oForm) {
        super(null);

        // context must be assigned before instantiatePage, which uses it to get the layout
        // inflater.
        this.context = oContext;

        this.keyFields.add("Codigo");

        instantiatePage((LinearLayout) oContainer, R.string.LOOKING_FOR_EXCEL);

        this.activityForm = oForm;

        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        HelpInfoSetter.setHelpInfo((cGenericActivity) this.activityForm, R.string.Ayuda_General, R.string.HELPGENERAL, "AYUDA_CONFIGURACION");
        oForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Wizard));
        this.pageLayout = pEnum.PageLayout.Single;
        this.activityMenu = oForm.getActivityMenu();
        this.drawerMenu = oForm.getDrawerMenu();
        // Relies on the caption already set by instantiatePage above.
        oForm.SetTitle(this.getCardCaption());

    }

    public void setOnCloseActions(OnCloseActions closeActions) {
        this.closeActions = closeActions;
    }

    public void ForceExit() {
        if (this.closeActions != null) {
            closeActions.onClose();
        }
    }

    @Override
    public void createActions() {

    }

    @Override
    public void createDataConnection() {

    }

    @Override
    public void createFields() {

    }

    @Override
    public void createFilterBar() {

    }

    @Override
    public void createFooterBar() {

    }

    @Override
    public void createToolBar() {
    }

    @Override
    public void close() {
        super.close();

        // The null check lets close run more than once without failing, since the layout reference
        // is dropped after the first call.
        if (contentLayout != null) {
            contentLayout.removeAllViews();
            contentLayout.removeAllViewsInLayout();
            contentLayout = null;
        }
    }

    /**
     * Posts to the main looper so the dialog is touched on the UI thread whichever thread calls
     * this; progressDialog is read when the post runs, not when it is queued.
     */
    public final void hideProgressDialog() {
        Handler mainLooper = new Handler(cComponentsCommon.INSTANCE.getContext().getMainLooper());
        mainLooper.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }
        });
    }

    /**
     * Stores the "S" flag under CAJA/EXCEL_LOADED before closing, so it is written only on the
     * success path.
     */
    public final void markExcelLoaded() {
        fpConfigData.setConfig("CAJA", "EXCEL_LOADED", "S");
        ForceExit();
    }

    public final void exitOnCancel() {
        ForceExit();
    }

    public final void exitOnDismiss() {
        ForceExit();
    }

    /**
     * Completion callback of cBulkRemoteExcel; each case shows a message and takes its follow-up
     * step as the message's callback, so the page closes only after the user dismisses it.
     */
    public final void handleProcessResult(final cBulkRemoteExcel.ProcessResult result) {
        switch (result) {
            case Success:
                pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.SUCCESS_PROCESSING_EXCEL), pEnum.MessageKind.Information, this::markExcelLoaded);
                break;
            case MissingData:
                pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.MISSING_EXCEL_DATA), pEnum.MessageKind.Alert, this::ForceExit);
                break;
            case Fail:
                pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.ERROR_PROCESSING_EXCEL), pEnum.MessageKind.Alert, this::ForceExit);
                break;
        }
    }

    /**
     * Callback of the question dialog; the result is handed to an ExcelDownloadTask posted to the
     * main thread, so the download or exit runs after the dialog callback has returned.
     */
    public final void handleDialogResult(final String filePath, final double fileSize, final Object obj, final pQuestion.DialogResult result) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new ExcelDownloadTask(this, result, filePath, fileSize));
    }

    /**
     * Callback of the license lookup; the progress dialog is hidden first so it never stays up
     * behind the question or after exit.
     */
    public final void handleLicenseResult(final cLicenseManager.ExcelAcquiredResult result, final String filePath, final double fileSize) {
        hideProgressDialog();
        switch (result) {
            case Found:
                // The path and size are captured in the lambda so they reach the download step
                // once the user answers.
                pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.EXCEL_LOCALIZADO), this.context, (o, dResult) -> handleDialogResult(filePath,fileSize, o, dResult));
                break;
            case NotFound:
                ForceExit();
                break;
        }
    }

    /**
     * Only creates the dialog and keeps it in progressDialog; hideProgressDialog is what later
     * cancels it.
     */
    public final void showExcelProgressDialog() {

        progressDialog = ProgressDialogIndeterminate.newInstance(psCommon.INSTANCE.getContext(),
                cCommon.getLanguageString(R.string.DIALOG_EXCEL_CAPTION),
                cCommon.getLanguageString(R.string.DIALOG_EXCEL_MESSAGE),
                psCommon.currentPragma.indeterminateColor);
    }

    public void downloadAndProcessExcelFile(String filePath, double fileSize) {
        cBulkRemoteExcel.cBulkExcelParams cBulkExcelParams = new cBulkRemoteExcel.cBulkExcelParams();
        cBulkExcelParams.FilePath = filePath;
        // The cast drops any fraction, so a size of 1536.7 becomes 1536; values beyond the int
        // range saturate at Integer.MAX_VALUE.
        cBulkExcelParams.FileSize = (int)fileSize;
        cBulkExcelParams.IsAssist = true;
        cBulkRemoteExcel rexcel = new cBulkRemoteExcel(this.context);
        // The callback must be registered before execute so the result reaches
        // handleProcessResult.
        rexcel.setOnTaskCompleted(this::handleProcessResult);
        rexcel.execute(cBulkExcelParams);
    }

    /**
     * Inflates the page layout into the given container and takes its body as viewRoot; the layout
     * variant follows psCommon.currentPragma.isNewImage.
     */
    public void instantiatePage(LinearLayout oContainerForm, int iTextCaption) {
        LayoutInflater oInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (psCommon.currentPragma.isNewImage)
            contentLayout = (LinearLayout) oInflater.inflate(R.layout.assistpage_fpos, oContainerForm);
        else
            contentLayout = (LinearLayout) oInflater.inflate(R.layout.assistpage, oContainerForm);

        viewRoot = (RelativeLayout) contentLayout.findViewById(R.id.assistpagebody);

        setCardCaption(cCommon.getLanguageString(iTextCaption));

    }

    /**
     * The dialog is created before the request so the lookup callback always has something to
     * hide.
     */
    public void performRequest() {
        showExcelProgressDialog();
        cLicenseManager.acquireExcelFromSerial(this::handleLicenseResult);
    }

    /**
     * Starting the request here, rather than in the constructor, waits until the page's view is
     * ready.
     */
    @Override
    public void viewInitialized() {
        performRequest();
    }
}
