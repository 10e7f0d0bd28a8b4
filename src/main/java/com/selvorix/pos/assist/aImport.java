/*
 * Builds the data-import page and runs each import as a chain of confirm dialog, file selector and
 * background task. Tiles tagged Btn_1 to Btn_3 lead to runCallImport, whose cCallImport task
 * clears one table and inserts every parsed row. Btn_4 first asks cLicenseManager for an Excel
 * file behind a progress dialog, then either offers the found file or falls back to a selector
 * plus a regular/clear choice. Btn_5 leads to cBulkImport. UI steps are posted to the main looper,
 * the progressDialog field is shared by showExcelProgress and dismissProgressDialog, and outcomes
 * are reported through pMessage and the optional listeners.
 */
package com.selvorix.pos.assist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pImageDir;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.components.messages.ProgressDialogIndeterminate;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cPersistDepartments;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.components.cBulkImport;
import com.selvorix.pos.components.cBulkRemoteExcel;
import com.selvorix.pos.database.cPersistMedios;
import com.selvorix.pos.database.fpGenericImportExport;
import com.selvorix.pos.licensemgr.cLicenseManager;
import com.selvorix.pos.themes.api.cInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A single-page, grid-kind fpGenericData whose visible content is built entirely in
 * manuallyCreateComponents; the data hooks further down stay empty.
 */
public class aImport extends fpGenericData {
    protected fpGatewayEditGridView eGV;
    public LinearLayout pageContainer;
    protected String ValorAnterior="";
    protected OnRestartEvent onRestartEvent = null;
    /**
     * Set by showExcelProgress and cancelled by dismissProgressDialog. It stays null until the
     * Excel tile is first pressed, and the null check on dismissal covers that case.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Installed in the constructor as the alternative action handler; its switch has no cases, so
     * it returns false for every toolbar action.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction theAction) {
            boolean donext = false;
            switch (theAction.getToolBarAction()) {
            }
            return donext;
        }

    };

    public interface OnRestartEvent{
        void OnRestart();
    }
    public OnDataLoadedListener onDataLoadedListener = null;
    /**
     * Notified by runBulkImport, always with true, and only after the success message is closed;
     * failed imports never reach it.
     */
    public interface OnDataLoadedListener{
        void onDataLoaded(Object Sender, boolean loadSucceded);
    }

    /**
     * Order matters here. instantiatePage sets the card caption that SetTitle reads a few lines
     * later, and layoutContainer must be a LinearLayout or the cast fails.
     */
    public aImport(Object layoutContainer, Context ctx, cGenericActivity activityForm) {
        super(null);
        this.context = ctx;
        this.keyFields.add("Codigo");

        this.instantiatePage((LinearLayout) layoutContainer, R.string.Importacion_de_Datos);
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        HelpInfoSetter.setHelpInfo(activityForm, R.string.Ayuda, R.string.HELPIMPORTAR, "Ayuda");
        activityForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.DataImport));

        this.pageLayout = pEnum.PageLayout.Single;
        this.activityMenu = activityForm.getActivityMenu();
        this.drawerMenu = activityForm.getDrawerMenu();
        this.activityForm = activityForm;

        activityForm.SetTitle(getCardCaption());
        this.setOnDataActionAlternative(this.ActionExecuteListener);
    }

    // Gives the helper classes of this package access to the inherited context.
    static Context contextOf(aImport owner) {
        return owner.context;
    }

    /**
     * The work is posted to the main looper so the dialog is touched on the UI thread whichever
     * thread calls this. The field is not cleared afterwards, so a later call acts on the same
     * dialog again.
     */
    private void dismissProgressDialog() {
        new Handler(cComponentsCommon.INSTANCE.getContext().getMainLooper()).post(new Runnable() {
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
     * Shown by onOptionExcelClick before the license request starts, and closed in onExcelAcquired
     * whatever the result; each call replaces the field with a new dialog.
     */
    private void showExcelProgress() {
        progressDialog = ProgressDialogIndeterminate.newInstance(psCommon.INSTANCE.getContext(), cCommon.getLanguageString(R.string.DIALOG_EXCEL_CAPTION),
                cCommon.getLanguageString(R.string.DIALOG_EXCEL_MESSAGE), psCommon.currentPragma.indeterminateColor);
    }

    /**
     * Does nothing, and shows nothing, unless the selector returned RESULT_OK. buttonOption must
     * be one of Btn_1 to Btn_4, because doInBackground unboxes Mode when it compares it.
     */
    public final void runCallImport(int resultCode, String filePath, String fileName, String buttonOption, cBulkRemoteExcel.ImportModeEnum importMode){
        if (resultCode == Activity.RESULT_OK){
            cCallImport cci = new cCallImport();
            cci.theContext = this.getContext();
            cci.setOnTaskCompleted(new OnTaskCompleted() {
                @Override
                public void TaskCompleted(Boolean result) {
                    // result is unboxed here; true shows the success text and false the failure
                    // text, and neither case notifies a listener.
                    if (result == true)
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.IMPORTACIONSUCCESS));
                    else
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.IMPORTACIONFAILURE));
                }
            });

            cCallImportInfo cbin = new cCallImportInfo();
            cbin.Path = filePath;
            cbin.File = fileName;
            cbin.ImportMode = importMode;

            // For example, Btn_3 gives Mode 3, which clears and refills tm_tarifasarticulos; Btn_4
            // gives Mode 4, which hands the file and importMode to cBulkRemoteExcel.
            if (pBasics.isEquals(buttonOption, "Btn_1")) { cbin.Mode = 1;}
            if (pBasics.isEquals(buttonOption, "Btn_2")) { cbin.Mode = 2;}
            if (pBasics.isEquals(buttonOption, "Btn_3")) { cbin.Mode = 3;}
            if (pBasics.isEquals(buttonOption, "Btn_4")) { cbin.Mode = 4;}

            cci.execute(cbin);
        }
    }

    /**
     * Uses the same RESULT_OK gate as runCallImport, but the whole file goes to cBulkImport, and
     * only a success also notifies onDataLoadedListener.
     */
    public final void runBulkImport(int resultCode, String filePath, String fileName, String buttonOption){
        if (resultCode == Activity.RESULT_OK){
            cBulkImport cbi = new cBulkImport();
            cbi.theContext = this.getContext();
            cbi.setOnTaskCompleted(new cBulkImport.OnTaskCompleted() {
                @Override
                public void TaskCompleted(Boolean result) {
                    if (result == true) {
                        // The callback is registered on pMessage before the message is shown. It
                        // clears itself first, so later, unrelated messages do not call the
                        // listener again.
                        pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                            @Override
                            public void MessageCallback() {
                                pMessage.setOnMessageCallback(null);
                                if (onDataLoadedListener != null) {
                                    onDataLoadedListener.onDataLoaded(aImport.this, true);
                                }
                            }
                        });
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.IMPORTACIONSUCCESS));
                    } else
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.IMPORTACIONFAILURE));
                }
            });

            cBulkImport.cBulkImportParams cbin = new cBulkImport.cBulkImportParams();
            cbin.FilePath = "file://" + filePath + fileName;
            cbin.FileSize = -1;

            cbi.execute(cbin);
        }
    }

    /**
     * The fallback when the license manager found no Excel file: confirm, pick a file from
     * fileDir, then choose a regular or a clear import. Any answer other than OK ends the chain
     * without a message.
     */
    public final void askAndSelectFile(String fileDir){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                pQuestion addQuestion = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DESEAIMPORTARDATOSEXCEL), context);
                addQuestion.setOnDialogResult(new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object sender, pQuestion.DialogResult dialogResult) {
                        switch (dialogResult) {
                            case OK:
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((cGenericActivity) context).LaunchFileSelectorDirectory(fileDir, pEnum.fposFileSelectorKind.SelectFileToRead, new cGenericActivity.FileSelectorListener() {
                                            @Override
                                            public void FileSelected(int resultCode, String filePath, String fileName, String buttonOption) {

                                                final CharSequence[] charSequenceItems = new CharSequence[]{cCommon.getLanguageString(R.string.IMPORT_REGULAR),
                                                        cCommon.getLanguageString(R.string.IMPORT_CLEAR)};

                                                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context, psCommon.currentPragma.getDialogStyle());
                                                // Item 0 (regular) is preselected, and the null item
                                                // listener keeps the dialog open on a tap, so the
                                                // choice is read only when Accept is pressed. The
                                                // choice dialog appears even if the selector was
                                                // cancelled; runCallImport then ignores the non-OK
                                                // resultCode.
                                                alertBuilder.setSingleChoiceItems(charSequenceItems, 0, null)
                                                        .setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                                int selected = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                                                                // Position 0 gives Regular and position 1 gives
                                                                // FullClear; any other position starts no import.
                                                                switch (selected) {
                                                                    case 0:
                                                                        runCallImport(resultCode, filePath, fileName, buttonOption, cBulkRemoteExcel.ImportModeEnum.Regular);
                                                                        break;
                                                                    case 1:
                                                                        runCallImport(resultCode, filePath, fileName, buttonOption, cBulkRemoteExcel.ImportModeEnum.FullClear);
                                                                        break;
                                                                }
                                                            }
                                                        }).show();


                                            }
                                        });
                                    }
                                });

                                break;
                        }
                    }
                });
                addQuestion.RunNoModal();
            }
        });



    }

    @Override
    public Boolean canClose() {
        return true;
    }

    /**
     * super.close runs first, and the null check makes a second close do nothing.
     */
    @Override
    public void close(){
        super.close();
        if (this.pageContainer != null){
            this.pageContainer.removeAllViews();
            this.pageContainer.removeAllViewsInLayout();
            this.pageContainer = null;
        }
    }

    /**
     * sender is ignored; the answer and the file data are handed to a DialogResultRunnable that
     * runs on the main looper.
     */
    public final void onDialogResultReceived(String filePath, double fileSize, String fileDir, Object sender, pQuestion.DialogResult dialogResult) {
        new Handler(Looper.getMainLooper()).post(new DialogResultRunnable(this, dialogResult, filePath, fileSize, fileDir));
    }

    /**
     * The ExcelDownloadRunnable carries the path and size that ExcelImportClickListener later
     * reads when the import mode is confirmed.
     */
    public void downloadAndProcessExcelFile(String filePath, double fileSize) {
        new Handler(Looper.getMainLooper()).post(new ExcelDownloadRunnable(this, filePath, fileSize));
    }

    /**
     * Called back by cLicenseManager with the tile tag as fileDir. The progress dialog is
     * dismissed first for every result, so any other result value only closes it. Found asks
     * whether to use the located file, and NotFound falls back to manual selection.
     */
    public final void onExcelAcquired(String fileDir, cLicenseManager.ExcelAcquiredResult resultCode, String filePath, double fileSize) {
        dismissProgressDialog();
        switch (resultCode) {
            case Found:
                pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.EXCEL_LOCALIZADO), context, (sender, dialogResult) -> onDialogResultReceived(filePath, fileSize, fileDir, sender, dialogResult));
                break;
            case NotFound:
                askAndSelectFile(fileDir);
                break;
        }
    }

    /**
     * Must run before manuallyCreateComponents, which inflates into the viewRoot found here by the
     * assistpagebody id.
     */
    public void instantiatePage(LinearLayout layoutContainer, int stringId) {
        this.pageContainer = createPage(layoutContainer, stringId);
        this.viewRoot = (RelativeLayout) this.pageContainer.findViewById(R.id.assistpagebody);
        setCardCaption(cCommon.getLanguageString(stringId));
    }

    @Override
    public void manuallyCreateComponents() {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate attaches the layout and returns the root itself, so the
        // lookups below search viewRoot.
        View layout = inflater.inflate(R.layout.importtables, this.viewRoot);

        LinearLayout ll_import_familias = (LinearLayout) layout.findViewById(R.id.ll_import_familias);
        LinearLayout ll_import_articulos = (LinearLayout) layout.findViewById(R.id.ll_import_articulos);
        LinearLayout ll_import_tarifas = (LinearLayout) layout.findViewById(R.id.ll_import_tarifas);
        LinearLayout ll_import_excel = (LinearLayout) layout.findViewById(R.id.ll_import_excel);
        LinearLayout ll_import_programm = (LinearLayout) layout.findViewById(R.id.ll_import_programm);

        // Under isNewImage the three table tiles are hidden, leaving only the Excel and
        // programming tiles.
        if (psCommon.currentPragma.isNewImage) {
            ll_import_familias.setVisibility(View.GONE);
            ll_import_articulos.setVisibility(View.GONE);
            ll_import_tarifas.setVisibility(View.GONE);
        }

        // One background resource and one elevation value are shared by all five tiles.
        int elementID = cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind,"stdbtn_components_white","");
        ll_import_familias.setBackgroundResource(elementID);
        ll_import_articulos.setBackgroundResource(elementID);
        ll_import_tarifas.setBackgroundResource(elementID);
        ll_import_excel.setBackgroundResource(elementID);
        ll_import_programm.setBackgroundResource(elementID);

        ll_import_familias.setElevation(cInterface.getDimensionElement(psCommon.currentPragma.pragmaKind,"CommonButtonsElevation",""));
        ll_import_articulos.setElevation(cInterface.getDimensionElement(psCommon.currentPragma.pragmaKind,"CommonButtonsElevation",""));
        ll_import_tarifas.setElevation(cInterface.getDimensionElement(psCommon.currentPragma.pragmaKind,"CommonButtonsElevation",""));
        ll_import_excel.setElevation(cInterface.getDimensionElement(psCommon.currentPragma.pragmaKind,"CommonButtonsElevation",""));
        ll_import_programm.setElevation(cInterface.getDimensionElement(psCommon.currentPragma.pragmaKind,"CommonButtonsElevation",""));

        ImageView familias_img = (ImageView) layout.findViewById(R.id.img_familias);
        familias_img.setImageDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"a_menu_import",""));
        ImageView articulos_img = (ImageView) layout.findViewById(R.id.img_articulos);
        articulos_img.setImageDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"a_menu_import",""));
        ImageView tarifas_img = (ImageView) layout.findViewById(R.id.img_tarifas);
        tarifas_img.setImageDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"a_menu_import",""));
        ImageView excel_img = (ImageView) layout.findViewById(R.id.img_excel);
        excel_img.setImageDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"a_menu_import",""));
        ImageView programm_img = (ImageView) layout.findViewById(R.id.img_programm);
        programm_img.setImageDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"a_menu_import",""));

        // Caps image height by screen size. When neither isPlus8Inch nor isPlus6Inch holds the cap
        // is 72 dp, isPlus6Inch alone gives 110 dp, and isPlus8Inch leaves images unlimited. Each
        // call also receives the id of the following image, and the value returned for the Excel
        // image also gets the same cap converted to pixels.
        if (!pBasics.isPlus8Inch()){
            if (!pBasics.isPlus6Inch()) {
                ImageViewHelper.limitImageHeight(72, familias_img, layout, R.id.img_articulos);
                ImageViewHelper.limitImageHeight(72, articulos_img, layout, R.id.img_tarifas);
                ImageViewHelper.limitImageHeight(72, tarifas_img, layout, R.id.img_excel);
                ((ImageView) ImageViewHelper.limitImageHeight(72, excel_img, layout, R.id.img_programm)).setMaxHeight(pBasics.DPtoPixels(72));
            }else{
                ImageViewHelper.limitImageHeight(110, familias_img, layout, R.id.img_articulos);
                ImageViewHelper.limitImageHeight(110, articulos_img, layout, R.id.img_tarifas);
                ImageViewHelper.limitImageHeight(110, tarifas_img, layout, R.id.img_excel);
                ((ImageView) ImageViewHelper.limitImageHeight(110, excel_img, layout, R.id.img_programm)).setMaxHeight(pBasics.DPtoPixels(110));
            }
        }

        // Each tile passes its tag, which the file selector hands back as buttonOption and
        // runCallImport turns into Mode. Tile 4 goes through the license manager instead, and tile
        // 5 goes through cBulkImport.
        ll_import_familias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionClick("Btn_1");
            }
        });
        ll_import_articulos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionClick("Btn_2");
            }
        });        ll_import_tarifas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionClick("Btn_3");
            }
        });        ll_import_excel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionExcelClick("Btn_4");
            }
        });        ll_import_programm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionProgrammingClick("Btn_5");
            }
        });


    }
    /**
     * Tags Btn_1 to Btn_3 arrive here, and the tag is passed as the selector's directory argument.
     * Regular is fixed because cCallImport reads ImportMode only for Mode 4.
     */
    public void onOptionClick(String option){
        pQuestion addQuestion = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DESEAIMPORTARDATOS), this.context);
        addQuestion.setOnDialogResult(new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object sender, pQuestion.DialogResult dialogResult) {
                switch (dialogResult){
                    case OK:
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ((cGenericActivity)context).LaunchFileSelectorDirectory(option, pEnum.fposFileSelectorKind.SelectFileToRead, new cGenericActivity.FileSelectorListener() {
                                    @Override
                                    public void FileSelected(int resultCode, String filePath, String fileName, String buttonOption) {
                                        runCallImport(resultCode, filePath, fileName, buttonOption, cBulkRemoteExcel.ImportModeEnum.Regular);
                                    }
                                });
                            }
                        });

                        break;
                }
            }
        });
        addQuestion.RunNoModal();
    }

    /**
     * The progress dialog is raised before the license request so it covers the wait; option
     * travels through the lambda and comes back as fileDir.
     */
    public void onOptionExcelClick(String option){
        showExcelProgress();
        cLicenseManager.acquireExcelFromSerial((resultCode, filePath, fileSize) -> onExcelAcquired(option, resultCode, filePath, fileSize));
    }

    /**
     * Follows the same confirm and select chain as onOptionClick, but the picked file goes to
     * runBulkImport.
     */
    public void onOptionProgrammingClick(String option){
        pQuestion addQuestion = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DESEAIMPORTARDATOSPROGRAMMING), this.context);
        addQuestion.setOnDialogResult(new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object sender, pQuestion.DialogResult dialogResult) {
                switch (dialogResult){
                    case OK:
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ((cGenericActivity)context).LaunchFileSelectorDirectory(option, pEnum.fposFileSelectorKind.SelectFileToRead, new cGenericActivity.FileSelectorListener() {
                                    @Override
                                    public void FileSelected(int resultCode, String filePath, String fileName, String buttonOption) {
                                        runBulkImport(resultCode, filePath, fileName, buttonOption);
                                    }
                                });
                            }
                        });

                        break;
                }
            }
        });
        addQuestion.RunNoModal();
    }

    /**
     * Views are cleared first because manuallyCreateComponents inflates into viewRoot again and
     * would otherwise add a second set of tiles.
     */
    @Override
    public void refreshView() {
        if (this.viewRoot != null)
            this.viewRoot.removeAllViews();
        this.manuallyCreateComponents();
    }

    /**
     * This and the following empty overrides give the page no toolbar, actions, fields, filter
     * bar, footer or data connection.
     */
    @Override
    public void createToolBar() {
    }

    @Override
    public void createActions() {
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
    public void createDataConnection() {
    }

    public void setOnDataLoadedListener(aImport.OnDataLoadedListener onDataLoadedListener) {
        this.onDataLoadedListener = onDataLoadedListener;
    }

    public void setOnRestartEvent(OnRestartEvent onRestartEvent) {
        this.onRestartEvent = onRestartEvent;
    }

    /**
     * Path and File are concatenated without a separator. Mode is 1 to 4, taken from the tile tag,
     * and ImportMode is used only when Mode is 4.
     */
    public static class cCallImportInfo {
        public String Path;
        public String File;
        public Integer Mode;
        public cBulkRemoteExcel.ImportModeEnum ImportMode;
    }

    /**
     * Runs one import off the UI thread. onPreExecute shows a progress dialog, doInBackground
     * parses and writes the data, and onPostExecute closes the dialog and reports through
     * onTaskCompleted.
     */
    public static class cCallImport extends AsyncTask<cCallImportInfo, String, Boolean> {
        public Context theContext = null;
        public cCallImportInfo importInfo;

        public ProgressDialog progressDialog;

        @Override
        public void onPreExecute() {
            progressDialog = ProgressDialogIndeterminate.newInstance(psCommon.INSTANCE.getContext(), psCommon.INSTANCE.getMasterLanguageString("IMPORTANDODATOS"),"",psCommon.currentPragma.indeterminateColor);
        }

        public OnTaskCompleted onTaskCompleted = null;

        public void setOnTaskCompleted(OnTaskCompleted listener){
            this.onTaskCompleted = listener;
        }

        @Override
        public Boolean doInBackground(cCallImportInfo... params) {

            // Only the first parameter is used.
            importInfo = params[0];

            // Mode 4 skips the table writing here; the result is true only when processExcelFile
            // returns Success.
            if (importInfo.Mode == 4)
                return cBulkRemoteExcel.processExcelFile(importInfo.Path, importInfo.File, importInfo.ImportMode, false) == cBulkRemoteExcel.ProcessResult.Success;

            ArrayList<ContentValues> definition;
            try {
                // A read failure returns false before any table is cleared.
                definition = fpGenericImportExport.Import(importInfo.Path + importInfo.File);
            } catch (IOException ex) {
                ex.printStackTrace();
                return false;
            }

            if (definition != null) {
                String tableName = "";

                // The target table is emptied before the inserts, so a successful run replaces its
                // content rather than appending to it.
                if (importInfo.Mode == 1) {
                    fpGenericDataSource pu = new fpGenericDataSource(null);
                    pu.setConnectionId("main");
                    pu.clear("tm_familias");
                    pu.closeDataConnection();
                    pu.destroy();
                }
                if (importInfo.Mode == 2) {
                    fpGenericDataSource pu = new fpGenericDataSource(null);
                    pu.setConnectionId("main");
                    pu.clear("tm_articulos");
                    pu.closeDataConnection();
                    pu.destroy();
                }
                if (importInfo.Mode == 3) {
                    fpGenericDataSource pu = new fpGenericDataSource(null);
                    pu.setConnectionId("main");
                    pu.clear("tm_tarifasarticulos");
                    pu.closeDataConnection();
                    pu.destroy();
                }

                if (importInfo.Mode == 1) tableName = "tm_familias";
                if (importInfo.Mode == 2) tableName = "tm_articulos";
                if (importInfo.Mode == 3) tableName = "tm_tarifasarticulos";

                Integer rsColor=null;
                fpGenericDataSource dbm = DataSourceFactory.createDataSource(null, "main");
                // The data source is opened on the target table with this SELECT, and every parsed
                // row is then inserted through the same connection.
                String query = "SELECT * from " + tableName;
                dbm.setQuery(query);
                dbm.activateDataConnection();
                dbm.getCursor().moveToFirst();
                int numRecords = definition.size();
                for (int i = 0; i < numRecords; i++) {
                    ContentValues sql = definition.get(i);

                    // Every '#' is removed and one is prepended, so "ff0000" and "#ff0000" both
                    // parse, while "##12" becomes "#12", fails to parse, and Color is stored as
                    // null. A parsed value is stored as its int and also drawn into an 80 by 80
                    // PNG placed in Imagen. Rows without a Color key pass through unchanged.
                    if (sql.containsKey("Color")) {
                        if (pBasics.isNotNullAndEmpty(sql.getAsString("Color"))) {
                            try {
                                String txtcolor = sql.getAsString("Color");
                                rsColor = null;
                                if (pBasics.isNotNullAndEmpty(txtcolor)) {
                                    txtcolor = txtcolor.replace("#", "");
                                    txtcolor = "#"+txtcolor;
                                    rsColor = Color.parseColor(txtcolor);
                                }
                            } catch (Exception ex) {
                                if (psCommon.INSTANCE.isExtendedLog())
                                    Log.e("aimport", "Error converting COLOR value");
                                rsColor = null;
                            }

                            if (rsColor != null) {
                                // RGB_565 keeps 5, 6 and 5 bits per channel and no alpha, so the
                                // swatch can differ slightly from the stored int.
                                Bitmap bm = Bitmap.createBitmap(80, 80, Bitmap.Config.RGB_565);
                                bm.eraseColor(rsColor);

                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                sql.put("Imagen", stream.toByteArray());
                                sql.put("Color", rsColor);
                            } else {
                                sql.putNull("Color");
                            }
                        } else {
                            sql.putNull("Color");
                        }
                    }
                    // The first failing insert returns false; rows inserted before it stay, and
                    // the table stays cleared.
                    try {
                        dbm.insert(tableName, sql);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return false;
                    }
                }
                dbm.closeDataConnection();
                dbm.destroy();
                return true;
            } else {
                return false;
            }

        }

        /**
         * On success only, stored images are deleted and cPersistMedios and cPersistDepartments
         * are refilled before the listener runs; the progress dialog is cancelled in both cases.
         */
        @Override
        public void onPostExecute(Boolean result) {
            if (result){
                pImageDir.DeleteAllImages();
                cPersistMedios.Fill();
                cPersistDepartments.fill();
            }
            progressDialog.cancel();
            if (onTaskCompleted != null)
                onTaskCompleted.TaskCompleted(result);
        }

        @Override
        public void onProgressUpdate(String... mensaje) {
            progressDialog.setMessage(mensaje[0]);
        }

    }

    /**
     * The completion contract for cCallImport; runCallImport maps true and false to the success
     * and failure messages.
     */
    public interface OnTaskCompleted{
        void TaskCompleted(Boolean result);
    }
}
