/*
 * Builds an export page of five buttons. After the user confirms and picks a target file, it
 * writes data from the "main" database to that file on a background task. Buttons 1 to 3 dump one
 * table each through fpGenericImportExport.Export, button 4 writes a ten-sheet workbook through
 * ExportXLS, and button 5 hands off to cBulkExport. The option string "Btn_n" travels from the
 * click handler through the confirmation dialog and the file selector back into startTableExport
 * or startProgrammingExport, which turn it into a task. The inner cCallExport task does all query
 * work and reports success or failure to an OnTaskCompleted listener, which shows a message.
 */
package com.selvorix.pos.assist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.QueryDataSourceOpener;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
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
import com.selvorix.pos.commons.persistence.cTranslations;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.components.cBulkExport;
import com.selvorix.pos.database.fpGenericImportExport;
import com.selvorix.pos.themes.api.cInterface;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.db.CursorEndChecker;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Grid-kind data page whose content is built by hand in manuallyCreateComponents rather than
 * through the generic field and action hooks, which are left empty below.
 */
public class aExport extends fpGenericData {
    protected fpGatewayEditGridView eGV;
    /**
     * Page root returned by createPage in instantiatePage; close empties it and sets it to null,
     * so it is null after the page closes.
     */
    public LinearLayout pageView;
    protected String ValorAnterior = "";
    /**
     * Listener stored by setOnRestartEvent; stays null until a caller sets one.
     */
    protected OnRestartEvent onRestartEvent = null;

    /**
     * Callback type a host can register through setOnRestartEvent.
     */
    public interface OnRestartEvent {
        void OnRestart();
    }


    /**
     * Registered by the constructor through setOnDataActionAlternative; the switch has no cases,
     * so it returns false for every toolbar action.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {
            switch (action.getToolBarAction()) {
            }
            return false;
        }
    };

    /**
     * Order matters here: instantiatePage sets the card caption, and SetTitle further down reads
     * it back through getCardCaption, so the title would be wrong if these steps were swapped.
     */
    public aExport(Object thePageLayout, Context c, cGenericActivity theActivity) {
        // The base class gets null; the context is assigned on the next line instead.
        super(null);
        context = c;
        // Codigo is registered as the page's key field.
        this.keyFields.add("Codigo");
        this.instantiatePage((LinearLayout) thePageLayout,R.string.Exportacion_de_Datos);
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        HelpInfoSetter.setHelpInfo(theActivity,R.string.Ayuda,R.string.HELPEXPORTAR,"Ayuda");
        // Points the activity's help at the data export section, on top of the help info set on
        // the line before.
        theActivity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.DataExport));

        // The menus and the form are taken from the hosting activity so the base class can reach
        // them.
        this.pageLayout = pEnum.PageLayout.Single;
        this.activityMenu = theActivity.getActivityMenu();
        this.drawerMenu = theActivity.getDrawerMenu();
        this.activityForm = theActivity;

        theActivity.SetTitle(this.getCardCaption());

        this.setOnDataActionAlternative(ActionExecuteListener);
    }

    /**
     * This and the following five overrides are empty: the page has no toolbar, filter bar,
     * footer, data connection, fields or actions of its own, and its buttons come from
     * manuallyCreateComponents.
     */
    @Override
    public void createToolBar() {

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

    @Override
    public void createFields() {

    }

    @Override
    public void createActions() {

    }

    /**
     * Closing is never blocked by this page.
     */
    @Override
    public Boolean canClose() {
        return true;
    }


    /**
     * Runs the base close first, then detaches every child view and drops pageView; the null check
     * makes a second close do nothing here.
     */
    @Override
    public void close() {
        super.close();
        if (this.pageView!=null) {
            this.pageView.removeAllViews();
            this.pageView.removeAllViewsInLayout();
            this.pageView = null;
        }
    }

    /**
     * Creates the page shell from the given layout and finds the body container that refreshView
     * clears and manuallyCreateComponents fills.
     */
    public void instantiatePage(LinearLayout _page,int iCardCaption) {
        this.pageView = createPage(_page,iCardCaption);
        // The body is looked up by id inside the new page and cast to RelativeLayout, so the
        // layout must hold a RelativeLayout with id assistpagebody.
        viewRoot = (RelativeLayout) this.pageView.findViewById(R.id.assistpagebody);
        // The caption is stored as the translated text for the given string resource.
        this.setCardCaption(cCommon.getLanguageString(iCardCaption));
    }

    /**
     * Clears the body before building it again; inflate with a root attaches the new views to that
     * root, so without the clear a second refresh would add a second set of buttons.
     */
    @Override
    public void refreshView() {
        if (viewRoot != null) {
            viewRoot.removeAllViews();
        }
        manuallyCreateComponents();
    }

    /**
     * Replaces any earlier listener; passing null removes it.
     */
    public void setOnRestartEvent(OnRestartEvent onRestartEvent) {
        this.onRestartEvent = onRestartEvent;
    }

    /**
     * Inflates the export layout into viewRoot, themes the five option buttons, caps image height
     * on smaller screens and wires each button to its handler.
     */
    @Override
    public void manuallyCreateComponents(){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With viewRoot as root, the inflated layout is attached to it and v is that root, so the
        // findViewById calls below search the whole body.
        View v = inflater.inflate(R.layout.exporttables,(ViewGroup) viewRoot); // llamando al inflater y el layout

        LinearLayout llfamilias = v.findViewById(R.id.ll_export_familias);
        LinearLayout llarticulos = v.findViewById(R.id.ll_export_articulos);
        LinearLayout lltarifas = v.findViewById(R.id.ll_export_tarifas);
        LinearLayout llexcel = v.findViewById(R.id.ll_export_excel);
        LinearLayout llprogramm = v.findViewById(R.id.ll_export_programm);

        // On the new-image setup only the Excel and programming buttons stay visible; the three
        // single-table buttons are hidden but still get their listeners below.
        if (psCommon.currentPragma.isNewImage) {
            llfamilias.setVisibility(View.GONE);
            llarticulos.setVisibility(View.GONE);
            lltarifas.setVisibility(View.GONE);
        }

        // gets the background element
        int backgroundDrawableResourceId = cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "stdbtn_components_white", "");
        // applies the background to the buttons
        llfamilias.setBackgroundResource(backgroundDrawableResourceId);
        // The same theme drawable resource is reused for all five buttons.
        llarticulos.setBackgroundResource(backgroundDrawableResourceId);
        lltarifas.setBackgroundResource(backgroundDrawableResourceId);
        llexcel.setBackgroundResource(backgroundDrawableResourceId);
        llprogramm.setBackgroundResource(backgroundDrawableResourceId);
        // computes the elevation of the button based on the component name inside the themeDimensions
        float corbtnelevation = cInterface.getDimensionElement(psCommon.currentPragma.pragmaKind,"CommonButtonsElevation","");
        // applies elevation
        llfamilias.setElevation(corbtnelevation);
        // All five buttons get the single elevation value read from the theme dimensions.
        llarticulos.setElevation(corbtnelevation);
        lltarifas.setElevation(corbtnelevation);
        llexcel.setElevation(corbtnelevation);
        llprogramm.setElevation(corbtnelevation);

        ImageView ivFamilias = v.findViewById(R.id.img_familias);
        ivFamilias.setImageDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "a_menu_export", ""));

        ImageView ivArticulos = v.findViewById(R.id.img_articulos);
        ivArticulos.setImageDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "a_menu_export", ""));

        ImageView ivTarifas = v.findViewById(R.id.img_tarifas);
        ivTarifas.setImageDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "a_menu_export", ""));

        ImageView ivExcel = v.findViewById(R.id.img_excel);
        ivExcel.setImageDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "a_menu_export", ""));

        ImageView ivProgramm = v.findViewById(R.id.img_programm);
        ivProgramm.setImageDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "a_menu_export", ""));

        // limits the images' height one after another; the last one is limited directly
        if (!pBasics.isPlus8Inch()) {
            // Reached only on screens under 8 inches: under 6 inches the cap is 72 dp, otherwise
            // 110 dp, and 8-inch or larger screens keep the images' own size. In the nested calls
            // the innermost one starts from ivFamilias with img_articulos, and each result feeds
            // the next call with img_tarifas, img_excel and img_programm in turn. The final
            // setMaxHeight converts the dp value to pixels through DPtoPixels.
            if (!pBasics.isPlus6Inch()) {
                ((ImageView) ImageViewHelper.limitImageHeight(72,
                        (ImageView) ImageViewHelper.limitImageHeight(72,
                                (ImageView) ImageViewHelper.limitImageHeight(72,
                                        (ImageView) ImageViewHelper.limitImageHeight(72, ivFamilias, v, R.id.img_articulos),
                                        v, R.id.img_tarifas),
                                v, R.id.img_excel),
                        v, R.id.img_programm))
                        .setMaxHeight(pBasics.DPtoPixels(72));
            } else {
                ((ImageView) ImageViewHelper.limitImageHeight(110,
                        (ImageView) ImageViewHelper.limitImageHeight(110,
                                (ImageView) ImageViewHelper.limitImageHeight(110,
                                        (ImageView) ImageViewHelper.limitImageHeight(110, ivFamilias, v, R.id.img_articulos),
                                        v, R.id.img_tarifas),
                                v, R.id.img_excel),
                        v, R.id.img_programm))
                        .setMaxHeight(pBasics.DPtoPixels(110));
            }
        }

        // Buttons 1 to 3 share onOptionClick, and the "Btn_n" string is what startTableExport
        // later maps to exportOption 1 to 3.
        llfamilias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionClick("Btn_1");
            }
        });

        llarticulos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionClick("Btn_2");
            }
        });

        lltarifas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionClick("Btn_3");
            }
        });

        // The Excel button has its own confirmation text, but it ends in the same
        // startTableExport, where "Btn_4" selects the multi-sheet workbook.
        llexcel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionExcelClick("Btn_4");
            }
        });

        // Only this button leads to startProgrammingExport and cBulkExport instead of cCallExport.
        llprogramm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionProgrammingClick("Btn_5");
            }
        });

    }

    /**
     * Asks for confirmation without blocking. On OK it opens a write-mode file selector, whose
     * result is passed with the option to startTableExport. Cancelling the dialog ends the flow
     * with no export.
     */
    public void onOptionClick(String _option){
        // Copied into a final local so the anonymous classes below can capture it.
        final String option = _option;

        pQuestion dlg = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DESEAEXPORTARDATOS), context);
        dlg.setOnDialogResult(new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object sender, pQuestion.DialogResult result) {
                if (result == pQuestion.DialogResult.OK) {
                    // The selector launch is posted to the main looper, so it runs on the UI
                    // thread and is queued behind the dialog's result callback rather than run
                    // inside it.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            ((cGenericActivity) context).LaunchFileSelectorDirectory(option, pEnum.fposFileSelectorKind.SelectFileToWrite, new cGenericActivity.FileSelectorListener() {
                                @Override
                                public void FileSelected(int resultCode, String directory, String fileName, String _option) {
                                    // The option handed back by the selector, not the captured
                                    // one, is what reaches the export.
                                    startTableExport(resultCode, directory, fileName, _option);
                                }
                            });
                        }
                    });
                }
            }
        });

        // Returns at once; the export starts only from the dialog result callback.
        dlg.RunNoModal();
    }

    /**
     * Same flow as onOptionClick with the Excel confirmation text; the "Btn_4" option makes
     * doInBackground build the workbook.
     */
    public void onOptionExcelClick(String _option){
        final String option = _option;

        pQuestion dlg = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DESEAEXPORTARDATOSEXCEL), context);
        dlg.setOnDialogResult(new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object sender, pQuestion.DialogResult result) {
                if (result == pQuestion.DialogResult.OK) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            ((cGenericActivity) context).LaunchFileSelectorDirectory(option, pEnum.fposFileSelectorKind.SelectFileToWrite, new cGenericActivity.FileSelectorListener() {
                                @Override
                                public void FileSelected(int resultCode, String directory, String fileName, String _option) {
                                    startTableExport(resultCode, directory, fileName, _option);
                                }
                            });
                        }
                    });
                }
            }
        });

        dlg.RunNoModal();
    }

    /**
     * Same confirmation and file selector flow, but the chosen file goes to
     * startProgrammingExport.
     */
    public void onOptionProgrammingClick(String _option) {
        final String option = _option;

        pQuestion dlg = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DESEAEXPORTARDATOSPROGRAMMING), context);
        dlg.setOnDialogResult(new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object sender, pQuestion.DialogResult result) {
                if (result == pQuestion.DialogResult.OK) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            ((cGenericActivity) context).LaunchFileSelectorDirectory(option, pEnum.fposFileSelectorKind.SelectFileToWrite, new cGenericActivity.FileSelectorListener() {
                                @Override
                                public void FileSelected(int resultCode, String directory, String fileName, String _option) {
                                    startProgrammingExport(resultCode, directory, fileName, _option);
                                }
                            });
                        }
                    });
                }
            }
        });

        dlg.RunNoModal();
    }

    /**
     * Runs only when the selector returned RESULT_OK, so a cancelled selection does nothing. It
     * builds a cCallExport with a listener that shows the success or failure message, fills the
     * target path and the numeric option, then starts the task.
     */
    public final void startTableExport(int resultCode, String directory, String fileName, String option) {
        if (resultCode == Activity.RESULT_OK) {
            cCallExport eTask = new cCallExport();
            eTask.theContext = getContext();
            // The task passes true for success; the message is shown from onPostExecute on the UI
            // thread.
            eTask.setOnTaskCompleted(new OnTaskCompleted() {
                @Override
                public void TaskCompleted(Boolean kind) {
                    if (kind) {
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.EXPORTACIONSUCCESS));
                    } else {
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.EXPORTACIONFAILURE));
                    }
                }
            });

            // Directory and file name are later joined by plain concatenation, so the directory
            // must already end with a separator for the file to land inside it.
            cCallExportInfo info = new cCallExportInfo();
            info.directory = directory;
            info.fileName = fileName;

            // Maps "Btn_1" to 1, "Btn_2" to 2 and "Btn_3" to 3. An option matching none of the
            // four checks leaves exportOption null.
            if (pBasics.isEquals(option, "Btn_1"))
                info.exportOption = 1;
            if (pBasics.isEquals(option, "Btn_2"))
                info.exportOption = 2;
            if (pBasics.isEquals(option, "Btn_3"))
                info.exportOption = 3;

            // Option 4 makes doInBackground return exportAllSheets instead of running a
            // single-table query.
            if (pBasics.isEquals(option, "Btn_4"))
                info.exportOption = 4;

            // AsyncTask runs onPreExecute here on the calling thread, then doInBackground on a
            // worker thread.
            eTask.execute(info);
        }

    }

    /**
     * Only on RESULT_OK: builds cBulkExport parameters for a programming export on the android
     * platform, writes to directory plus file name, and reports through the same success and
     * failure messages.
     */
    public final void startProgrammingExport(int resultCode, String directory, String fileName, String option) {
        if (resultCode == Activity.RESULT_OK) {
            cBulkExport eTask = new cBulkExport();
            cBulkExport.cBulkExportParams params = null;
            params = new cBulkExport.cBulkExportParams();
            params.exportkind = cBulkExport.ExportKind.programming;
            params.exportplatform = cBulkExport.ExportPlatform.android;
            // Same plain concatenation as in startTableExport, so the directory needs its trailing
            // separator.
            params.filename = directory + fileName;

            eTask.theContext = getContext();
            eTask.setOnTaskCompleted(new cBulkExport.OnTaskCompleted() {
                @Override
                public void TaskCompleted(Boolean kind) {
                    if (kind) {
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.EXPORTACIONSUCCESS));
                    } else {
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.EXPORTACIONFAILURE));
                    }
                }
            });

            eTask.execute(params);
        }

    }

    /**
     * Input for one cCallExport run: exportOption picks the branch in doInBackground (1 to 4), and
     * directory plus fileName form the output path.
     */
    public class cCallExportInfo {
        public Integer exportOption;
        public String directory;
        public String fileName;
    }

    /**
     * Completion callback; type is true when the export succeeded.
     */
    public interface OnTaskCompleted {
        public void TaskCompleted(Boolean type);
    }

    /**
     * Background export task. Its exportInfo field is set in doInBackground and then read by
     * exportAllSheets, so exportAllSheets only has a target path when it is called from within
     * doInBackground. Every sheet builder opens its own data source, walks it to the end and
     * closes and destroys it before returning.
     */
    public class cCallExport extends AsyncTask<cCallExportInfo, String, Boolean> {
        /**
         * Created in onPreExecute and cancelled in onPostExecute.
         */
        public ProgressDialog progressDialog;
        public cCallExportInfo exportInfo;
        public Context theContext;
        public OnTaskCompleted onTaskCompleted = null;

        @Override
        public void onPreExecute() {
            psCommon c = psCommon.INSTANCE;
            String message = c.getMasterLanguageString("Procesando___");
            String description = c.getMasterLanguageString("EXPORTANDODATOS");
            progressDialog = ProgressDialogIndeterminate.newInstance(c.getContext(), message, description, psCommon.currentPragma.indeterminateColor);
        }

        /**
         * For options 1 to 3, reads every row of one table, turns each into ContentValues and
         * writes the list to the target file. The result of Export becomes the task's result.
         * Option 4 returns the workbook export's result directly.
         */
        @Override
        public Boolean doInBackground(cCallExportInfo... infos) {
            // Only the first argument is used, so execute must be given at least one info object.
            exportInfo = infos[0];

            String sql = "";

            // Unboxes exportOption, so the value must be set before execute.
            switch (exportInfo.exportOption) {
                case 1:
                    sql = "SELECT * FROM tm_familias";
                    break;
                case 2:
                    sql = "SELECT * FROM tm_articulos";
                    break;
                case 3:
                    sql = "SELECT * FROM tm_tarifasarticulos";
                    break;
                case 4:
                    return exportAllSheets();
            }

            fpGenericDataSource ds = null;
            // A data source is opened on the "main" database with the chosen query.
            ds = QueryDataSourceOpener.open(null, "main", sql);
            // The cursor is positioned on the first row before the loop checks for the end, so an
            // empty table gives an empty list.
            ds.getCursor().moveToFirst();
            ArrayList<ContentValues> listado = new ArrayList<>();

            // pBasics.getRecordWithoutImagesHexColor turns each row into a ContentValues map.
            while (!CursorEndChecker.isCursorAtEnd(ds)) {
                listado.add(pBasics.getRecordWithoutImagesHexColor(ds.getCursor().getCursor()));
                ds.getCursor().moveToNext();
            }
            // The source is closed and destroyed before the file is written, so the connection is
            // not held during the write.
            ds.closeDataConnection();
            ds.destroy();

            if (fpGenericImportExport.Export(listado, exportInfo.directory + exportInfo.fileName)) {
                return true;
            }
            else
                return false;
        }

        /**
         * Shows the first progress string as the dialog message.
         */
        @Override
        public void onProgressUpdate(String... progress) {
            progressDialog.setMessage(progress[0]);
        }

        /**
         * The parameter carries doInBackground's result, where true means success, despite the
         * name. The dialog is cancelled first, then the listener is called if one is set.
         */
        @Override
        public void onPostExecute(Boolean synchroError) {
            progressDialog.cancel();
            if (onTaskCompleted != null) {
                onTaskCompleted.TaskCompleted(synchroError);
            }
        }

        /**
         * Replaces any earlier listener; with null, completion is silent.
         */
        public void setOnTaskCompleted(OnTaskCompleted onTaskCompleted) {
            this.onTaskCompleted = onTaskCompleted;
        }

        // doubles single quotes so the value can be placed inside a quoted SQL literal
        private String escapeQuotes(String value)
        {
            // A null value stays null, so when it is concatenated into a query the literal becomes
            // 'null'.
            if (value == null)
                return null;
            return value.replace("'", "''");
        }

        /**
         * Builds the list of language codes by reading cTranslations position by position. Every
         * translation builder and sheet builder uses it, so the Translation_, InfoExtra_ and
         * InfoKiosk_ columns and the keys put in each row come from the same codes.
         */
        public final ArrayList<Integer> getLanguageCodes()
        {
            ArrayList<Integer> langCodes = new ArrayList<Integer>();
            int cnt = cTranslations.GetCount();
            for (int n = 0; n < cnt -1 ; n++)
            {
                int code = cTranslations.GetLanguageCodeAtPos(n);
                langCodes.add(code);
            }
            return langCodes;
        }

        /**
         * Builds one Prices row for an article: CodigoArticulo plus a price and a tax entry per
         * tariff row, in tariff code order. An article with no tariff rows yields an empty map.
         */
        public final ContentValues getArticleTariffRow(String artCode)
        {

            ContentValues data = new ContentValues();

            fpGenericDataSource dsTariff = DataSourceFactory.createDataSource(null, "main");
            // Quotes in the article code are doubled by escapeQuotes before it goes into the
            // literal.
            String queryTariffName = "select * from tm_TarifasArticulos where Codigo_Articulo = '" + escapeQuotes(artCode) + "' order by Codigo_Tarifa asc";
            dsTariff.setQuery(queryTariffName);
            dsTariff.activateDataConnection();

            // Checking the count first is what makes CodigoArticulo present only when at least one
            // tariff row exists.
            if (dsTariff.getCursor().getCount() > 0)
            {
                dsTariff.getCursor().moveToFirst();

                psCommon.INSTANCE.isExtendedLog();

                // The article code is read from the first tariff row, before the loop moves the
                // cursor.
                data.put("CodigoArticulo", dsTariff.getCursor().getString("Codigo_Articulo"));

                while (!CursorEndChecker.isCursorAtEnd(dsTariff)) {

                    // Key names follow getTariffColumnNames. For tariff code 2 the row gets
                    // Tariff_2_price with the Importe double and Tariff_2_tax with the Impuesto
                    // string. A repeated tariff code for one article overwrites the earlier pair.
                    data.put("Tariff_" + dsTariff.getCursor().getString("Codigo_Tarifa") + "_price", dsTariff.getCursor().getDouble("Importe"));
                    data.put("Tariff_" + dsTariff.getCursor().getString("Codigo_Tarifa") + "_tax", dsTariff.getCursor().getString("Impuesto"));

                    dsTariff.getCursor().moveToNext();
                }
            }

            // Closed and destroyed on both paths, including the empty one.
            dsTariff.closeDataConnection();
            dsTariff.destroy();

            return data;
        }

        /**
         * Same tariff keys as getArticleTariffRow without the CodigoArticulo entry or the count
         * check; it is merged into each Products row, where Codigo already identifies the article.
         */
        public final ContentValues getProductTariffValues(String artCode)
        {

            ContentValues data = new ContentValues();

            fpGenericDataSource dsTariff = DataSourceFactory.createDataSource(null, "main");
            String queryTariffName = "select * from tm_TarifasArticulos where Codigo_Articulo = '" + escapeQuotes(artCode) + "' order by Codigo_Tarifa asc";
            dsTariff.setQuery(queryTariffName);
            dsTariff.activateDataConnection();

            // For an article without tariffs the cursor starts at the end, so the loop adds
            // nothing and the map stays empty.
            dsTariff.getCursor().moveToFirst();

            while (!CursorEndChecker.isCursorAtEnd(dsTariff)) {

                data.put("Tariff_" + dsTariff.getCursor().getString("Codigo_Tarifa") + "_price", dsTariff.getCursor().getDouble("Importe"));
                data.put("Tariff_" + dsTariff.getCursor().getString("Codigo_Tarifa") + "_tax", dsTariff.getCursor().getString("Impuesto"));

                dsTariff.getCursor().moveToNext();
            }

            dsTariff.closeDataConnection();
            dsTariff.destroy();

            return data;
        }

        /**
         * Returns two column names per tariff in tm_Tarifas, ordered by code. For codes 1 and 2 it
         * gives Tariff_1_price, Tariff_1_tax, Tariff_2_price, Tariff_2_tax. A price row whose
         * tariff code is not in tm_Tarifas gets keys with no matching column.
         */
        public final String [] getTariffColumnNames()
        {

            ArrayList<String> data = new ArrayList<String>();

            String queryTariffName = "select * from tm_Tarifas order by Codigo asc";
            fpGenericDataSource dsTariff = QueryDataSourceOpener.open(null, "main", queryTariffName);
            dsTariff.getCursor().moveToFirst();

            while (!CursorEndChecker.isCursorAtEnd(dsTariff)) {
                // These names must match the keys built in getArticleTariffRow and
                // getProductTariffValues.
                String columnNamePrice = "Tariff_" + dsTariff.getCursor().getString("Codigo") + "_price";
                String columnNameTax = "Tariff_" + dsTariff.getCursor().getString("Codigo") + "_tax";
                data.add(columnNamePrice);
                data.add(columnNameTax);
                dsTariff.getCursor().moveToNext();
            }

            dsTariff.closeDataConnection();
            dsTariff.destroy();

            // An empty tariff table gives an empty array, and the Prices and Products sheets then
            // have no tariff columns.
            return data.toArray(new String[data.size()]);
        }

        /**
         * Returns the department's Info text from tm_FamiliasPad under the key InfoExtra, or an
         * empty map when no row matches; with several matches only the first is used.
         */
        public final ContentValues getDepartmentExtraInfo(String depCode)
        {
            ContentValues data = new ContentValues();

            fpGenericDataSource dsOne = DataSourceFactory.createDataSource(null, "main");
            String queryTariffName = "select * from tm_FamiliasPad where Codigo = '" + escapeQuotes(depCode) + "'";
            dsOne.setQuery(queryTariffName);
            dsOne.activateDataConnection();

            if (dsOne!=null)
            {
                if (dsOne.getCursor()!=null) {
                    // When the department has no row, InfoExtra stays absent from the merged
                    // record.
                    if (dsOne.getCursor().getCount() > 0)
                    {
                        dsOne.getCursor().moveToFirst();
                        data.put("InfoExtra", dsOne.getCursor().getString("Info"));
                    }
                }
            }

            dsOne.closeDataConnection();
            dsOne.destroy();

            return data;
        }

        /**
         * Builds one InfoExtra_<code> entry per language for a department from the translation
         * store under class code FAMI, read with the Pad lookup. For languages 1 and 3 it gives
         * InfoExtra_1 and InfoExtra_3.
         */
        public final ContentValues buildDepartmentExtraInfoTranslations(ArrayList<Integer> languages,String departmentCode)
        {
            ContentValues tranlslations = new ContentValues();
            for (Integer n : languages)
            {
                // The value from cTranslations is stored as it is returned, null included.
                String trans = cTranslations.GetTranslationPadForClassCode("FAMI", departmentCode, n);
                tranlslations.put("InfoExtra_" + n, trans);
            }
            return tranlslations;
        }

        /**
         * Same per-language loop as above but with the plain translation lookup and
         * Translation_<code> keys, which match the department columns built in
         * buildDepartmentsContent.
         */
        public final ContentValues buildDepartmentTranslations(ArrayList<Integer> languages,String departmentCode)
        {
            ContentValues tranlslations = new ContentValues();
            for (Integer n : languages)
            {
                String trans = cTranslations.GetTranslationForClassCode("FAMI", departmentCode, n);
                tranlslations.put("Translation_" + n, trans);
            }
            return tranlslations;
        }

        /**
         * Product counterpart of getDepartmentExtraInfo: reads Info from tm_ArticulosInfoExtra
         * into InfoExtra, or returns an empty map when the product has no row.
         */
        public final ContentValues getProductExtraInfo(String prodCode)
        {
            ContentValues data = new ContentValues();

            fpGenericDataSource dsOne = DataSourceFactory.createDataSource(null, "main");
            String queryTariffName = "select * from tm_ArticulosInfoExtra where Codigo = '" + escapeQuotes(prodCode) + "'";
            dsOne.setQuery(queryTariffName);
            dsOne.activateDataConnection();

            if (dsOne!=null)
            {
                if (dsOne.getCursor()!=null) {
                    if (dsOne.getCursor().getCount() > 0)
                    {
                        dsOne.getCursor().moveToFirst();
                        data.put("InfoExtra", dsOne.getCursor().getString("Info"));
                    }
                }
            }

            dsOne.closeDataConnection();
            dsOne.destroy();

            return data;
        }

        /**
         * Reads Info from tm_ArticulosPad into the key InfoKiosk, or returns an empty map when the
         * product has no row there.
         */
        public final ContentValues getProductKioskInfo(String prodCode)
        {
            ContentValues data = new ContentValues();

            fpGenericDataSource dsOne = DataSourceFactory.createDataSource(null, "main");
            String queryTariffName = "select * from tm_ArticulosPad where Codigo = '" + escapeQuotes(prodCode) + "'";
            dsOne.setQuery(queryTariffName);
            dsOne.activateDataConnection();

            if (dsOne!=null)
            {
                if (dsOne.getCursor()!=null) {
                    if (dsOne.getCursor().getCount() > 0)
                    {
                        dsOne.getCursor().moveToFirst();
                        data.put("InfoKiosk", dsOne.getCursor().getString("Info"));
                    }
                }
            }

            dsOne.closeDataConnection();
            dsOne.destroy();

            return data;
        }

        /**
         * InfoExtra_<code> entries per language, read with the Pad lookup under class code PROI;
         * they fill the InfoExtra_ columns of the Products sheet.
         */
        public final ContentValues buildProductExtraInfoTranslations(ArrayList<Integer> languages,String productCode)
        {
            ContentValues tranlslations = new ContentValues();
            for (Integer n : languages)
            {
                String trans = cTranslations.GetTranslationPadForClassCode("PROI", productCode, n);
                tranlslations.put("InfoExtra_" + n, trans);
            }
            return tranlslations;
        }

        /**
         * InfoKiosk_<code> entries per language, read with the Pad lookup under class code PROD.
         */
        public final ContentValues buildProductKioskTranslations(ArrayList<Integer> languages,String productCode)
        {
            ContentValues tranlslations = new ContentValues();
            for (Integer n : languages)
            {
                String trans = cTranslations.GetTranslationPadForClassCode("PROD", productCode, n);
                tranlslations.put("InfoKiosk_" + n, trans);
            }
            return tranlslations;
        }

        /**
         * Translation_<code> entries per language from the plain lookup under class code PROD.
         */
        public final ContentValues buildProductTranslations(ArrayList<Integer> languages,String productCode)
        {
            ContentValues tranlslations = new ContentValues();
            for (Integer n : languages)
            {
                String trans = cTranslations.GetTranslationForClassCode("PROD", productCode, n);
                tranlslations.put("Translation_" + n, trans);
            }
            return tranlslations;
        }

        /**
         * Builds the Products_Supplements sheet, one row per article and supplement pair in
         * article and supplement order, limited to those two fields.
         */
        public final fpGenericImportExport.XLSContent buildProductSupplementsContent()
        {
            ArrayList<ContentValues> assoslist = new ArrayList<ContentValues>();
            ArrayList<Integer> languages = getLanguageCodes();

            String query = "SELECT * from tm_ArticulosSuplementos order by Codigo_Articulo, Codigo_Suplemento asc";
            fpGenericDataSource dsOne = QueryDataSourceOpener.open(null, "main", query);
            dsOne.getCursor().moveToFirst();

            while (!CursorEndChecker.isCursorAtEnd(dsOne)) {
                // The single "0.*" spec copies the whole projected record, so the merge only
                // repacks it into a new map.
                String []elms = new String[] {
                        "0.*"
                };

                ContentValues [] values = new ContentValues[] {
                        pBasics.getRecordWithoutImagesHexColor(new String[] {"Codigo_Articulo",
                                "Codigo_Suplemento"}, dsOne.getCursor().getCursor()),
                };
                ContentValues newva = mergeRecordFields(elms,values);
                assoslist.add(newva);
                dsOne.getCursor().moveToNext();
            }
            dsOne.closeDataConnection();
            dsOne.destroy();

            // Header list for the sheet; it matches the two projected fields.
            ArrayList<String> columns = new ArrayList<String>();
            columns.addAll(Arrays.asList(
                    new String[] {
                    "Codigo_Articulo",
                    "Codigo_Suplemento"}
            ));

            fpGenericImportExport.XLSContent xlsDataFamis = new fpGenericImportExport.XLSContent();
            xlsDataFamis.cv = assoslist;
            xlsDataFamis.columns = columns.toArray(new String[columns.size()]);
            xlsDataFamis.sheetname = "Products_Supplements";

            return xlsDataFamis;
        }

        /**
         * Same shape as the supplements sheet, but for article and modifier pairs from
         * tm_ArticulosModificadores.
         */
        public final fpGenericImportExport.XLSContent buildProductModifiersContent()
        {
            ArrayList<ContentValues> assoslist = new ArrayList<ContentValues>();
            ArrayList<Integer> languages = getLanguageCodes();

            String query = "SELECT * from tm_ArticulosModificadores order by Codigo_Articulo, Codigo_Modificador asc";
            fpGenericDataSource dsOne = QueryDataSourceOpener.open(null, "main", query);
            dsOne.getCursor().moveToFirst();

            while (!CursorEndChecker.isCursorAtEnd(dsOne)) {
                String []elms = new String[] {
                        "0.*"
                };

                ContentValues [] values = new ContentValues[] {
                        pBasics.getRecordWithoutImagesHexColor(new String[] {"Codigo_Articulo",
                                "Codigo_Modificador"}, dsOne.getCursor().getCursor()),
                };
                ContentValues newva = mergeRecordFields(elms,values);
                assoslist.add(newva);
                dsOne.getCursor().moveToNext();
            }
            dsOne.closeDataConnection();
            dsOne.destroy();

            ArrayList<String> columns = new ArrayList<String>();
            columns.addAll(Arrays.asList(
                    new String[] {
                            "Codigo_Articulo",
                            "Codigo_Modificador"}
            ));

            fpGenericImportExport.XLSContent xlsDataFamis = new fpGenericImportExport.XLSContent();
            xlsDataFamis.cv = assoslist;
            xlsDataFamis.columns = columns.toArray(new String[columns.size()]);
            xlsDataFamis.sheetname = "Products_Modifiers";

            return xlsDataFamis;
        }

        /**
         * Builds the Prices sheet with one row per article in code order, each row built by
         * getArticleTariffRow. Articles without tariff rows still add an empty row.
         */
        public final fpGenericImportExport.XLSContent buildPricesContent()
        {
            ArrayList<ContentValues> cvlist = new ArrayList<ContentValues>();
            ArrayList<Integer> languages = getLanguageCodes();

            String query = "SELECT * from tm_Articulos order by Codigo asc";
            fpGenericDataSource ds = QueryDataSourceOpener.open(null, "main", query);
            ds.getCursor().moveToFirst();

            while (!CursorEndChecker.isCursorAtEnd(ds)) {
                // Opens a second data source per article, so this sheet runs one extra query for
                // each article.
                ContentValues data = getArticleTariffRow(ds.getCursor().getString("Codigo"));
                cvlist.add(data);
                ds.getCursor().moveToNext();
            }
            ds.closeDataConnection();
            ds.destroy();

            fpGenericImportExport.XLSContent xlsPrices = new fpGenericImportExport.XLSContent();
            ArrayList<String> columns = new ArrayList<String>();
            columns.addAll(Arrays.asList(
                    new String[] {
                            "CodigoArticulo"
                    }
            ));

            // Tariff columns come after CodigoArticulo in tm_Tarifas code order, matching the key
            // names in each row.
            String [] tarCols = getTariffColumnNames();
            for (String col : tarCols)
                columns.add(col);

            xlsPrices.columns = columns.toArray(new String[columns.size()]);
            xlsPrices.cv = cvlist;
            xlsPrices.sheetname = "Prices";

            return xlsPrices;
        }

        /**
         * Builds the Products sheet: for each article in code order it merges the base record with
         * name and kitchen translations, tariff prices and taxes, extra info, kiosk info and their
         * translations, then fixes the header order.
         */
        public final fpGenericImportExport.XLSContent buildProductsContent()
        {
            ArrayList<ContentValues> cvlist = new ArrayList<ContentValues>();
            ArrayList<Integer> languages = getLanguageCodes();

            String query = "SELECT * from tm_Articulos order by Codigo asc";
            fpGenericDataSource ds = QueryDataSourceOpener.open(null, "main", query);
            ds.getCursor().moveToFirst();

            while (!CursorEndChecker.isCursorAtEnd(ds)) {
                ContentValues data = pBasics.getRecordWithoutImagesHexColor(ds.getCursor().getCursor());
                // Allergens holds a JSON string array; it is turned into a comma-joined list for
                // the sheet.
                String allergens = data.getAsString("Allergens");
                if (pBasics.isNotNullAndEmpty(allergens))
                {
                    Gson gson = new GsonBuilder().setPrettyPrinting().create(); // setup pretty print
                    // For ["A","B"] the loop builds "A,B," and the trailing comma is cut, giving
                    // "A,B"; an empty array or a JSON null leaves an empty string.
                    String [] alles = gson.fromJson(allergens, String[].class);
                    String res = "";
                    if (alles!=null)
                    {
                        for (String c : alles)
                            res = res + c + ",";
                        if (res.length()>0)
                            res = res.substring(0, res.length() - 1);
                    }
                    data.put("Allergens",res);
                }
                // The eight specs copy every entry of each map below in index order; on a shared
                // key a later map overwrites an earlier one.
                String []elms = new String[] {
                        "0.*",
                        "1.*",
                        "2.*",
                        "3.*",
                        "4.*",
                        "5.*",
                        "6.*",
                        "7.*"
                };
                // Map index 3 runs one tariff query and maps 4 and 6 run one query each, so every
                // article costs three extra queries on top of the translation lookups.
                ContentValues [] values = new ContentValues[] {
                        data,
                        buildProductTranslations(languages,ds.getCursor().getString("Codigo")),
                        buildKitchenTranslations(languages,ds.getCursor().getString("Codigo")),
                        getProductTariffValues(ds.getCursor().getString("Codigo")),
                        getProductExtraInfo(ds.getCursor().getString("Codigo")),
                        buildProductExtraInfoTranslations(languages,ds.getCursor().getString("Codigo")),
                        getProductKioskInfo(ds.getCursor().getString("Codigo")),
                        buildProductKioskTranslations(languages,ds.getCursor().getString("Codigo")),
                };
                ContentValues newva = mergeRecordFields(elms,values);
                cvlist.add(newva);
                ds.getCursor().moveToNext();
            }
            ds.closeDataConnection();
            ds.destroy();

            fpGenericImportExport.XLSContent xlsDataFamis = new fpGenericImportExport.XLSContent();
            // The header order is fixed here and does not follow the map order. It goes Codigo,
            // Nombre, name translations, NombreCocina, kitchen translations, the product fields,
            // tariff pairs, InfoExtra with its translations, and InfoKiosk with its translations.
            // A field added to the record shows up as a column only if it is also added to this
            // list.
            ArrayList<String> columns = new ArrayList<String>();
            columns.addAll(Arrays.asList(
                    new String[] {
                    "Codigo",
                    "Nombre"}
            ));
            for (Integer n : languages)
            {
                columns.add("Translation_" + n);
            }
            columns.addAll(Arrays.asList(
                    new String[] {
                    "NombreCocina"}
            ));
            for (Integer n : languages)
            {
                columns.add("TranslationKitchen_" + n);
            }
            columns.addAll(Arrays.asList(
                    new String[] {
                    "Familia","Color","Estado","Visible","Balanza","Tipo","PrecioLibre","CodBarras","IVA","IVA2"}
            ));
            columns.addAll(Arrays.asList(
                    new String[] {
                            "Favorito","AgeVerification","GrupoProd",
                            "FuerzaSuplementos","FuerzaModificadores","PerteneceA","HasChildren","TipoPack",
                            "Orden"}
            ));
            columns.addAll(Arrays.asList(
                    new String[] {
                            "ControlaStock","Devolucion","StMax","StMin","UVendidas","VenderSinStock",
                            "UnidadCodigo","UnidadValor","UnidadDefecto","VendingCode","OrderCocina","PreparationTime","Allergens","IdFiscal"}
            ));
            // Tariff columns are placed after IdFiscal and before InfoExtra.
            String [] tarCols = getTariffColumnNames();
            for (String col : tarCols)
                columns.add(col);
            columns.addAll(Arrays.asList(
                    new String[] {
                            "InfoExtra"}
            ));
            for (Integer n : languages)
            {
                columns.add("InfoExtra_" + n);
            }
            columns.addAll(Arrays.asList(
                    new String[] {
                            "InfoKiosk"}
            ));
            for (Integer n : languages)
            {
                columns.add("InfoKiosk_" + n);
            }


            xlsDataFamis.columns = columns.toArray(new String[columns.size()]);
            xlsDataFamis.cv = cvlist;
            xlsDataFamis.sheetname = "Products";

            return xlsDataFamis;
        }

        /**
         * Builds the Departments sheet from tm_Familias in code order: five projected fields
         * merged with name translations, InfoExtra and its translations.
         */
        public final fpGenericImportExport.XLSContent buildDepartmentsContent()
        {
            ArrayList<ContentValues> cvlist = new ArrayList<ContentValues>();
            ArrayList<Integer> languages = getLanguageCodes();

            String query = "SELECT * from tm_Familias order by Codigo asc";
            fpGenericDataSource ds = QueryDataSourceOpener.open(null, "main", query);
            ds.getCursor().moveToFirst();

            while (!CursorEndChecker.isCursorAtEnd(ds)) {
                // Only these five fields are taken from each department row.
                ContentValues data = pBasics.getRecordWithoutImagesHexColor(new String [] {"Codigo","Nombre","Visible","Orden","Color"},ds.getCursor().getCursor());
                String []elms = new String[] {
                        "0.*",
                        "1.*",
                        "2.*",
                        "3.*"
                };
                ContentValues [] values = new ContentValues[] {
                        data,
                        buildDepartmentTranslations(languages,ds.getCursor().getString("Codigo")),
                        getDepartmentExtraInfo(ds.getCursor().getString("Codigo")),
                        buildDepartmentExtraInfoTranslations(languages,ds.getCursor().getString("Codigo"))
                };
                ContentValues newva = mergeRecordFields(elms,values);
                cvlist.add(newva);
                ds.getCursor().moveToNext();
            }
            ds.closeDataConnection();
            ds.destroy();

            fpGenericImportExport.XLSContent xlsDataFamis = new fpGenericImportExport.XLSContent();
            ArrayList<String> columns = new ArrayList<String>();
            columns.addAll(Arrays.asList(
                    new String[] {
                    "Codigo",
                    "Nombre"}
            ));
            for (Integer n : languages)
            {
                columns.add("Translation_" + n);
            }
            columns.addAll(Arrays.asList(
                    new String[] {
                            "Visible","Orden","Color",
                            "InfoExtra"}
            ));
            for (Integer n : languages)
            {
                columns.add("InfoExtra_" + n);
            }

            xlsDataFamis.columns = columns.toArray(new String[columns.size()]);
            xlsDataFamis.cv = cvlist;
            xlsDataFamis.sheetname = "Departments";

            return xlsDataFamis;
        }

        /**
         * Builds the ModifiersValues sheet in modifier and value code order. Translations are
         * looked up by the value's own Codigo alone, under class code MODV.
         */
        public final fpGenericImportExport.XLSContent buildModifierValuesContent()
        {
            ArrayList<ContentValues> cvlist = new ArrayList<ContentValues>();
            ArrayList<Integer> languages = getLanguageCodes();

            String query = "SELECT * from t0_ModificadoresValores order by Codigo_Modificador, Codigo asc";
            fpGenericDataSource ds = QueryDataSourceOpener.open(null, "main", query);
            ds.getCursor().moveToFirst();

            while (!CursorEndChecker.isCursorAtEnd(ds)) {
                ContentValues data = pBasics.getRecordWithoutImagesHexColor(new String [] {"Codigo_Modificador","Codigo","Nombre"},ds.getCursor().getCursor());
                String []elms = new String[] {
                        "0.*",
                        "1.*"
                };
                // Index 1 adds the Translation_<code> entries that match the columns built below.
                ContentValues [] values = new ContentValues[] {
                        data,
                        buildModifierValueTranslations(languages,ds.getCursor().getString("Codigo")),
                };
                ContentValues newva = mergeRecordFields(elms,values);
                cvlist.add(newva);
                ds.getCursor().moveToNext();
            }
            ds.closeDataConnection();
            ds.destroy();

            fpGenericImportExport.XLSContent xlsDataFamis = new fpGenericImportExport.XLSContent();
            ArrayList<String> columns = new ArrayList<String>();
            columns.addAll(Arrays.asList(
                    new String[] {
                    "Codigo_Modificador", "Codigo",
                    "Nombre"}
            ));
            for (Integer n : languages)
            {
                columns.add("Translation_" + n);
            }

            xlsDataFamis.columns = columns.toArray(new String[columns.size()]);
            xlsDataFamis.cv = cvlist;
            xlsDataFamis.sheetname = "ModifiersValues";

            return xlsDataFamis;
        }

        /**
         * Builds the Modifiers sheet from t0_Modificadores: code, name and per-language
         * translations under class code MODC.
         */
        public final fpGenericImportExport.XLSContent buildModifiersContent()
        {
            ArrayList<ContentValues> cvlist = new ArrayList<ContentValues>();
            ArrayList<Integer> languages = getLanguageCodes();

            String query = "SELECT * from t0_Modificadores order by Codigo asc";
            fpGenericDataSource ds = QueryDataSourceOpener.open(null, "main", query);
            ds.getCursor().moveToFirst();

            while (!CursorEndChecker.isCursorAtEnd(ds)) {
                ContentValues data = pBasics.getRecordWithoutImagesHexColor(new String [] {"Codigo","Nombre"},ds.getCursor().getCursor());
                String []elms = new String[] {
                        "0.*",
                        "1.*"
                };
                ContentValues [] values = new ContentValues[] {
                        data,
                        buildModifierTranslations(languages,ds.getCursor().getString("Codigo")),
                };
                ContentValues newva = mergeRecordFields(elms,values);
                cvlist.add(newva);
                ds.getCursor().moveToNext();
            }
            ds.closeDataConnection();
            ds.destroy();

            fpGenericImportExport.XLSContent xlsDataFamis = new fpGenericImportExport.XLSContent();
            ArrayList<String> columns = new ArrayList<String>();
            columns.addAll(Arrays.asList(
                    new String[] {
                    "Codigo",
                    "Nombre"}
            ));
            for (Integer n : languages)
            {
                columns.add("Translation_" + n);
            }

            xlsDataFamis.columns = columns.toArray(new String[columns.size()]);
            xlsDataFamis.cv = cvlist;
            xlsDataFamis.sheetname = "Modifiers";

            return xlsDataFamis;
        }

        /**
         * Builds the Tariffs sheet. Ten fields are projected and the header lists the same ten, so
         * a field added to one list must also be added to the other.
         */
        public final fpGenericImportExport.XLSContent buildTariffsContent()
        {
            ArrayList<ContentValues> cvlist = new ArrayList<ContentValues>();

            String query = "SELECT * from tm_Tarifas order by Codigo asc";
            fpGenericDataSource ds = QueryDataSourceOpener.open(null, "main", query);
            ds.getCursor().moveToFirst();

            while (!CursorEndChecker.isCursorAtEnd(ds)) {
                ContentValues data = pBasics.getRecordWithoutImagesHexColor(new String [] {
                        "Codigo","Nombre","Estado","Tipo",
                        "ImpuestoTarifa","ImpuestoIncluido",
                        "DefaultComensales","AskComensales",
                        "AskCustomer","ChangePrices"},ds.getCursor().getCursor());
                String []elms = new String[] {
                        "0.*"
                };
                ContentValues [] values = new ContentValues[] {
                        data
                };
                ContentValues newva = mergeRecordFields(elms,values);
                cvlist.add(newva);
                ds.getCursor().moveToNext();
            }
            ds.closeDataConnection();
            ds.destroy();

            fpGenericImportExport.XLSContent xlsDataFamis = new fpGenericImportExport.XLSContent();
            ArrayList<String> columns = new ArrayList<String>();
            columns.addAll(Arrays.asList(
                    new String[] {
                    "Codigo",
                    "Nombre",
                    "Estado",
                    "Tipo",
                    "ImpuestoTarifa",
                    "ImpuestoIncluido",
                    "DefaultComensales",
                    "AskComensales",
                    "AskCustomer",
                    "ChangePrices"
            }));
            xlsDataFamis.columns = columns.toArray(new String[columns.size()]);
            xlsDataFamis.cv = cvlist;
            xlsDataFamis.sheetname = "Tariffs";

            return xlsDataFamis;
        }

        /**
         * TranslationKitchen_<code> entries per language under class code NCOC, read with the
         * plain lookup; they fill the kitchen columns of the Products sheet.
         */
        public final ContentValues buildKitchenTranslations(ArrayList<Integer> languages,String productCode)
        {
            ContentValues tranlslations = new ContentValues();
            for (Integer n : languages)
            {
                String trans = cTranslations.GetTranslationForClassCode("NCOC", productCode, n);
                tranlslations.put("TranslationKitchen_" + n, trans);
            }
            return tranlslations;
        }

        /**
         * Builds the Suppliers sheet. The projected field list and the header list are identical
         * and must be kept in step.
         */
        public final fpGenericImportExport.XLSContent buildSuppliersContent()
        {
            ArrayList<ContentValues> cvlist = new ArrayList<ContentValues>();
            ArrayList<Integer> languages = getLanguageCodes();

            String query = "SELECT * from tm_Proveedores order by Codigo asc";
            fpGenericDataSource ds = QueryDataSourceOpener.open(null, "main", query);
            ds.getCursor().moveToFirst();

            while (!CursorEndChecker.isCursorAtEnd(ds)) {
                ContentValues data = pBasics.getRecordWithoutImagesHexColor(new String [] {
                        "Codigo",
                        "Nombre","Direccion", "Poblacion",
                        "CPostal",
                        "Provincia",
                        "Telefono",
                        "NIF","Email","Descuento","Estado","Tarifa","TipoImpuesto"},ds.getCursor().getCursor());
                String []elms = new String[] {
                        "0.*"
                };
                ContentValues [] values = new ContentValues[] {
                        data
                };
                ContentValues newva = mergeRecordFields(elms,values);
                cvlist.add(newva);
                ds.getCursor().moveToNext();
            }
            ds.closeDataConnection();
            ds.destroy();

            fpGenericImportExport.XLSContent xlsDataFamis = new fpGenericImportExport.XLSContent();
            ArrayList<String> columns = new ArrayList<String>();
            columns.addAll(Arrays.asList(
                    new String[] {
                    "Codigo",
                    "Nombre","Direccion", "Poblacion",
                    "CPostal",
                    "Provincia",
                    "Telefono",
                    "NIF","Email","Descuento","Estado","Tarifa","TipoImpuesto"}
            ));
            xlsDataFamis.columns = columns.toArray(new String[columns.size()]);
            xlsDataFamis.cv = cvlist;
            xlsDataFamis.sheetname = "Suppliers";

            return xlsDataFamis;
        }

        /**
         * Builds the Customers sheet with nineteen projected fields mirrored exactly in the header
         * list.
         */
        public final fpGenericImportExport.XLSContent buildCustomersContent()
        {
            ArrayList<ContentValues> cvlist = new ArrayList<ContentValues>();
            ArrayList<Integer> languages = getLanguageCodes();

            String query = "SELECT * from tm_Clientes order by Codigo asc";
            fpGenericDataSource ds = QueryDataSourceOpener.open(null, "main", query);
            ds.getCursor().moveToFirst();

            while (!CursorEndChecker.isCursorAtEnd(ds)) {
                ContentValues data = pBasics.getRecordWithoutImagesHexColor(new String [] {
                        "Codigo",
                        "Nombre","Direccion", "Poblacion",
                        "CPostal",
                        "Provincia",
                        "Telefono",
                        "NIF","NIF2","Email","Descuento","Estado","Tarifa","Recargo",
                        "CodigoTarjeta","Observaciones","PrintTicket","SendEmail","TipoImpuesto"},ds.getCursor().getCursor());
                String []elms = new String[] {
                        "0.*"
                };
                ContentValues [] values = new ContentValues[] {
                        data
                };
                ContentValues newva = mergeRecordFields(elms,values);
                cvlist.add(newva);
                ds.getCursor().moveToNext();
            }
            ds.closeDataConnection();
            ds.destroy();

            fpGenericImportExport.XLSContent xlsDataFamis = new fpGenericImportExport.XLSContent();
            ArrayList<String> columns = new ArrayList<String>();
            columns.addAll(Arrays.asList(
                    new String[] {
                    "Codigo",
                    "Nombre","Direccion", "Poblacion",
                    "CPostal",
                    "Provincia",
                    "Telefono",
                    "NIF","NIF2","Email","Descuento","Estado","Tarifa","Recargo",
                    "CodigoTarjeta","Observaciones","PrintTicket","SendEmail","TipoImpuesto"}
            ));
            xlsDataFamis.columns = columns.toArray(new String[columns.size()]);
            xlsDataFamis.cv = cvlist;
            xlsDataFamis.sheetname = "Customers";

            return xlsDataFamis;
        }

        /**
         * Translation_<code> per language for a modifier under class code MODC.
         */
        public final ContentValues buildModifierTranslations(ArrayList<Integer> languages,String modifierCode)
        {
            ContentValues tranlslations = new ContentValues();
            for (Integer n : languages)
            {
                String trans = cTranslations.GetTranslationForClassCode("MODC", modifierCode, n);
                tranlslations.put("Translation_" + n, trans);
            }
            return tranlslations;
        }

        /**
         * Translation_<code> per language for a modifier value under class code MODV.
         */
        public final ContentValues buildModifierValueTranslations(ArrayList<Integer> languages,String modifierValCode)
        {
            ContentValues tranlslations = new ContentValues();
            for (Integer n : languages)
            {
                String trans = cTranslations.GetTranslationForClassCode("MODV", modifierValCode, n);
                tranlslations.put("Translation_" + n, trans);
            }
            return tranlslations;
        }

        // each column spec is "<record index>.<field>", where "*" copies the whole record
        public final ContentValues mergeRecordFields (String[] columns,ContentValues[] cvIn){
            // Specs are applied in array order, so a later spec overwrites a key set by an earlier
            // one.
            ContentValues result = new ContentValues();
            for (String n : columns)
            {
                // Only the first character is read as the index, so specs address records 0 to 9;
                // "7.*" gives record 7 and field "*".
                int theRecNo = Integer.parseInt(n.substring(0,1));
                String theField = n.substring(2);
                // "*" copies every entry of that record through putAll.
                if (pBasics.isEquals("*",theField))
                {
                    result.putAll(cvIn[theRecNo]);
                } else {
                    // A single named field, for example "1.Nombre", copies only Nombre from record
                    // 1, keeping its stored type.
                    Object o = cvIn[theRecNo].get(theField);
                    // A missing or null field becomes an explicit null entry; a value of a type
                    // not checked below is not copied.
                    if (o!=null) {
                        if (o instanceof String) {
                            result.put(theField, (String) o);
                        }
                        if (o instanceof Byte) {
                            result.put(theField, (Byte) o);
                        }
                        if (o instanceof Short) {
                            result.put(theField, (Short) o);
                        }
                        if (o instanceof Integer) {
                            result.put(theField, (Integer) o);
                        }
                        if (o instanceof Long) {
                            result.put(theField, (Long) o);
                        }
                        if (o instanceof Float) {
                            result.put(theField, (Float) o);
                        }
                        if (o instanceof Boolean) {
                            result.put(theField, (Boolean) o);
                        }
                        if (o instanceof Double) {
                            result.put(theField, (Double) o);
                        }
                        if (o instanceof byte[]) {
                            result.put(theField, (byte[]) o);
                        }
                    } else
                        result.putNull(theField);
                }
            }
            return result;
        }

        /**
         * Builds all ten sheets in memory first and then writes them in one ExportXLS call to the
         * path held in exportInfo; the result of that call becomes the task result.
         */
        public final Boolean exportAllSheets()
        {
            // The array size must match the ten assignments below; an unfilled slot would stay
            // null.
            fpGenericImportExport.XLSContent [] xlsDados = new fpGenericImportExport.XLSContent[10];

            // Array order is the order in which the sheets are handed to ExportXLS: modifiers and
            // their values, tariffs, departments, products, supplements, product modifiers,
            // prices, customers, suppliers.
            xlsDados[0] = buildModifiersContent();
            xlsDados[1] = buildModifierValuesContent();
            xlsDados[2] = buildTariffsContent();

            xlsDados[3] = buildDepartmentsContent();
            xlsDados[4] = buildProductsContent();
            xlsDados[5] = buildProductSupplementsContent();
            xlsDados[6] = buildProductModifiersContent();
            xlsDados[7] = buildPricesContent();
            xlsDados[8] = buildCustomersContent();
            xlsDados[9] = buildSuppliersContent();

            // exportInfo must already hold the target, which doInBackground sets before it calls
            // this method.
            if (fpGenericImportExport.ExportXLS(xlsDados, exportInfo.directory + exportInfo.fileName))
            {
                return true;
            }
            else
                return false;
        }

        /**
         * Reads the CAJA config value and falls back to "01" when it is null or empty.
         */
        public final String getCashRegisterCode()
        {
            String cajaCode = fpConfigData.getConfig("CAJA", "CAJA");
            if (!pBasics.isNotNullAndEmpty(cajaCode))
                cajaCode = "01";
            return cajaCode;
        }

        /**
         * Returns the name unchanged when appendSuffix is false; otherwise adds "T", so
         * "tm_Familias" becomes "tm_FamiliasT".
         */
        public final String appendTableSuffix(String baseTablename, boolean appendSuffix)
        {
            if (!appendSuffix) return baseTablename;

            return baseTablename + "T";
        }
    }
}
