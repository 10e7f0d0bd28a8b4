/*
 * Lists td_CabecerasTicket rows paid within a date range and turns that range into a Z report that
 * is printed on the device printer, saved as PDF, mailed or sent to Google print. Command_Print
 * opens an option dialog whose PrintOptionsClickListener writes printArticles and printTramos back
 * here, then calls PrintZ or runPrint, which renders through PreviewZ and handles the result in a
 * main-thread callback. The Ed_RangoFechas editor supplies the range for filtering, printing and
 * CSV export. The static helpers run their own queries on the main or training connection to fill
 * ZData sections; PrintZ_legacy uses them to build a whole report synchronously.
 */
package com.selvorix.pos.reports;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.selvorix.base.common.advCursor;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pDateRange;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pExternalStorage;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.devices.fpDevicePrinter;
import com.selvorix.base.components.devices.fpDevicePrinterStatus;
import com.selvorix.base.components.devices.fpPrintQueueManager;
import com.selvorix.base.components.fpEditGrid;
import com.selvorix.base.components.printerlib.CustomPrinterEngine;
import com.selvorix.base.components.viewlib.CustomViewEngine;
import com.selvorix.base.components.viewlib.TemplateManager;
import com.selvorix.base.data.DataSourceValueReader;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditDateRange;
import com.selvorix.base.gateway.fpGatewayEditGrid;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.cloud.commons.generators.setup.download.RowCounter;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.HelpInfoSetter;
import com.selvorix.pos.assist.EditorButtonStyler;
import com.selvorix.pos.assist.ConnectionIdBuilder;
import com.selvorix.pos.assist.CursorDoubleReader;
import com.selvorix.pos.assist.QueryAppender;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.cZReport;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.PrinterAssetOpener;
import com.selvorix.pos.commons.persistence.DateStringHelper;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.CursorListIterators;
import com.selvorix.pos.commons.persistence.DateFieldAppender;
import com.selvorix.pos.commons.persistence.CursorColumnMatcher;
import com.selvorix.pos.commons.persistence.DateQueryBuilder;
import com.selvorix.pos.commons.persistence.DateFieldStringBuilder;
import com.selvorix.pos.commons.persistence.CursorDoubleAdder;
import com.selvorix.pos.commons.persistence.CursorNullChecker;
import com.selvorix.pos.commons.persistence.DateFieldComposer;
import com.selvorix.pos.commons.structs.ZData;
import com.selvorix.pos.components.cGeneratePDF;
import com.selvorix.pos.helpers.Last30DaysHelper;
import com.selvorix.pos.pReportsLauncher;

import app.db.ColumnValueChecker;
import app.db.CursorEndChecker;
import app.db.DataSourceFactory;
import app.db.QueryRunner;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;

/**
 * Grid page over the "main" data source with a date-range editor, a filter button and a grid whose
 * footer counts and sums columns. The framework hooks createFields, createActions,
 * createDataConnection and manuallyCreateComponents define the page, while the public print
 * commands and the static helpers build Z reports from the same date range.
 */
public class aReportZ extends fpGenericData {

    /**
     * Page returned by createPage in instantiatePage; close empties it and sets it to null, so a
     * second close skips that block.
     */
    public LinearLayout pageContainer;
    /**
     * Report options shared with PrintOptionsClickListener and ExportFileNameDialog: the listener
     * writes both from the chosen dialog row, then reads them back for PrintZ or runPrint. They
     * keep their last values between dialogs, so a checked position outside 0 to 3 reuses the
     * previous choice, starting from false.
     */
    public boolean printArticles = false;
    public boolean printTramos = false;

    /**
     * Handles toolbar actions for this page. Only Custom actions whose code is
     * Bt_ButtonTicketsFiltro do anything, re-querying the grid from the current range; every path
     * returns true.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction fpAction) {
            boolean bret = true;
            switch (fpAction.getToolBarAction()) {
                case Custom:
                    if (pBasics.isEquals(fpAction.getCode(), "Bt_ButtonTicketsFiltro")) {
                        pDateRange dateRange = (pDateRange)getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                        // A null value or the AllDates flag means no bounds, so the grid falls
                        // back to every row with Estado 'A', ordered by FechaCreacion rather than
                        // by FechaCobro as in the bounded query.
                        if (dateRange == null || dateRange.AllDates) {
                            fpGenericDataSource dSource = getDataSourceById("main");
                            dSource.setQuery("SELECT * FROM td_CabecerasTicket where Estado = 'A' order by FechaCreacion desc");
                            dSource.refreshCursor();
                        } else {
                            fpGenericDataSource dSource = getDataSourceById("main");
                            StringBuilder tmp = new StringBuilder();
                            // The bounded statement is built in pieces. The lower FechaCobro bound
                            // is appended together with the text that opens the upper bound, and
                            // the documents-package DateQueryBuilder gets the builder and the data
                            // source to add the upper bound and the ordering.
                            tmp.append("SELECT * FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '");
                            DateFieldAppender.appendDateField(dateRange.FromDate, tmp, "' and FechaCobro <= '");
                            com.selvorix.pos.documents.DateQueryBuilder.appendDateClause(dateRange.ToDate, tmp, "' order by FechaCobro desc", dSource);
                        }
                    }
                    break;
            }
            return bret;
        }
    };

    /**
     * Wires the page to its host activity. contenedor must be a LinearLayout and mApp must also be
     * a pReportsLauncher, because instantiatePage and the last two statements cast them.
     * activityForm is set before those casts, which read it.
     */
    public aReportZ(Object contenedor, Context context, cGenericActivity mApp) {
        super(null);
        this.context = context;

        this.keyFields.add("Codigo");

        this.instantiatePage((LinearLayout)contenedor,R.string.Informe_Z);

        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        HelpInfoSetter.setHelpInfo(mApp,R.string.Ayuda___Informe_Z,R.string.HELPINFORMEZ,"Ayuda___Informe_Z");

        // Routes the page's data actions to ActionExecuteListener, including the filter button
        // action that createFields wires up.
        this.setOnDataActionAlternative(ActionExecuteListener);

        mApp.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportZ));
        this.pageLayout = pEnum.PageLayout.Single;

        this.activityMenu = mApp.getActivityMenu();
        this.drawerMenu = mApp.getDrawerMenu();
        this.activityForm = mApp;

        mApp.SetTitle(getCardCaption());

        ((pReportsLauncher)this.activityForm).print_showacrobat = true;
        ((pReportsLauncher)this.activityForm).print_showprinter = true;

    }

    /**
     * Creates the page in pContainer, takes its assistpagebody view as viewRoot and uses the
     * language string for captionId as the card caption. The cast to RelativeLayout assumes that
     * view is one.
     */
    public void instantiatePage(LinearLayout pContainer, int captionId) {
        pageContainer = createPage(pContainer,captionId);
        this.viewRoot = (RelativeLayout)pageContainer.findViewById(R.id.assistpagebody);
        setCardCaption(cCommon.getLanguageString(captionId));
    }

    @Override
    public void manuallyCreateComponents() {
        // Presets the date editor to the last 30 days, the same range createDataConnection puts
        // into the initial query, so the editor and the first grid contents agree. The All page is
        // disabled while the month, period and year pages stay enabled.
        pDateRange dateRange = Last30DaysHelper.getLast30DaysRange();
        fpGatewayEditDateRange dRang = (fpGatewayEditDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
        dRang.setFromDate(dateRange.FromDate);
        dRang.setToDate(dateRange.ToDate);
        dRang.setDateRangeMode(pEnum.DateRangeModeEnum.Month);
        dRang.setPage_All_Enabled(false);
        dRang.setPage_Month_Enabled(true);
        dRang.setPage_Period_Enabled(true);
        dRang.setPage_Year_Enabled(true);
    }

    @Override
    public void manuallyDestroyComponents() {

    }

    /**
     * super.close runs first; then the page's child views are removed and the field is set to
     * null, which makes a repeated close skip this block.
     */
    @Override
    public void close() {
        super.close();
        if (pageContainer != null) {
            pageContainer.removeAllViews();
            pageContainer.removeAllViewsInLayout();
            pageContainer = null;
        }
    }

    /**
     * After the base refresh the grid component is told to DoNow; both null checks let a refresh
     * that runs before the grid exists pass without error.
     */
    @Override
    public void refreshView() {
        super.refreshView();
        if (getDataViewById("main").EditorCollectionFindByName("Gr_Documentos") != null) {
            fpGatewayEditGrid eGrid = (fpGatewayEditGrid) getDataViewById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
            if (eGrid != null) {
                eGrid.DoNow();
            }
        }
    }

    @Override
    public void createActions() {
        // Registers the custom action that createFields later attaches to the
        // Bt_ButtonTicketsFiltro button and that ActionExecuteListener recognises by its code.
        this.addAction("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
    }

    @Override
    public void createFields() {
        // Fields of the main data source. Each grid column below binds to one of them through
        // fieldCollectionFindByName, so a renamed field must also be renamed in its addEditor
        // call.
        this.addField("main", "Caja", "DM_CODIGO_20", Boolean.TRUE, Boolean.FALSE, Boolean.TRUE);
        this.addField("main", "Codigo", "DM_NUMERIC_0DEC", Boolean.TRUE, Boolean.FALSE, Boolean.TRUE);
        this.addField("main", "CodigoFiscal", "DM_NUMERIC_0DEC", Boolean.TRUE, Boolean.FALSE);
        this.addField("main", "FechaCobro", "DM_DATETIME", Boolean.FALSE, Boolean.FALSE);
        this.addField("main", "Unbound_NombreAnalitica", "DM_NOMBRECLIENTES", Boolean.FALSE, Boolean.FALSE,Boolean.TRUE, "Cliente");
        this.addField("main", "BaseImponible", "DM_MONEY", Boolean.FALSE, Boolean.FALSE);
        this.addField("main", "Impuestos", "DM_MONEY", Boolean.FALSE, Boolean.FALSE);
        this.addField("main", "Importe", "DM_MONEY", Boolean.FALSE, Boolean.FALSE);
        this.addField("main", "Tipo", "DM_TIPO_TICKET", Boolean.FALSE, Boolean.FALSE);

        // Date range editor that the filter action, the print paths and CSV export read under the
        // name Ed_RangoFechas.
        this.addEditor("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 210, 50, "", null, "DM_NOMBRE_20", 0);

        // Filter button with its caption hidden; it is styled with the filter icon and later bound
        // to the Bt_ButtonTicketsFiltro action.
        this.addEditor("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330, 71, 0, 50, cCommon.getLanguageString("Filtrar"), this.getDataSourceById("main"), Boolean.FALSE, "", 0).setHideCaption(true);
        EditorButtonStyler.styleEditorButton(this.getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro"), Boolean.TRUE, true, R.drawable.aa_filter);

        // Grid bound to the main data source, with -1 passed for both size arguments. The column
        // editors that follow take this grid editor as their parent, which makes them its columns.
        this.addEditor("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 135, -1, -1, "", this.getDataSourceById("main"), Boolean.TRUE, "", 0).setHideCaption(true);
        // Columns marked with setGridColumnPortraitHide (Caja, Codigo, Nombre, Base, Impuestos)
        // are left out in portrait, which leaves Factura, Fecha, Total and Tipo.
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Caja", this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 30, cCommon.getLanguageString("Caja"), this.getDataSourceById("main").fieldCollectionFindByName("Caja"), "DM_CODIGO_20", 0).setGridColumnPortraitHide(true);
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 60, cCommon.getLanguageString("Código"), this.getDataSourceById("main").fieldCollectionFindByName("Codigo"), "DM_NUMERIC_0DEC", 0).setGridColumnPortraitHide(true);
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_CodigoFiscal", this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 100, cCommon.getLanguageString("Factura"), this.getDataSourceById("main").fieldCollectionFindByName("CodigoFiscal"), "DM_NUMERIC_0DEC", 0);
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Fecha", this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 120, cCommon.getLanguageString("Fecha"), this.getDataSourceById("main").fieldCollectionFindByName("FechaCobro"), "DM_DATETIME", 0);
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 195, cCommon.getLanguageString("Cliente"), this.getDataSourceById("main").fieldCollectionFindByName("Unbound_NombreAnalitica"), "DM_NOMBRE_60", 0).setGridColumnPortraitHide(true);
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Base", this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("Base Imp."), this.getDataSourceById("main").fieldCollectionFindByName("BaseImponible"), "DM_MONEY", 0).setGridColumnPortraitHide(true);
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Impuestos", this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("Impuestos"), this.getDataSourceById("main").fieldCollectionFindByName("Impuestos"), "DM_MONEY", 0).setGridColumnPortraitHide(true);
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("Total"), this.getDataSourceById("main").fieldCollectionFindByName("Importe"), "DM_MONEY", 0);
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Tipo", this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 70, cCommon.getLanguageString("Tipo"), this.getDataSourceById("main").fieldCollectionFindByName("Tipo"), "DM_TIPO_TICKET", 0);

        // Footer row: Codigo shows a row count and the three money columns show sums, each
        // prefixed by its literal. For example, the Importe column shows "Total: " followed by the
        // summed Importe.
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Codigo").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Count);
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Codigo").setColumnOperationLiteral(cCommon.getLanguageString("Líneas: "));

        this.getDataViewById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationLiteral(cCommon.getLanguageString("B.Imp: "));

        this.getDataViewById("main").EditorCollectionFindByName("Ed_Impuestos").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Impuestos").setColumnOperationLiteral(cCommon.getLanguageString("Imp: "));

        this.getDataViewById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));

        // Attaches the action registered in createActions; the lookup finds it only if
        // createActions has already added it to the main action collection.
        this.getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(this.getDataActionById("main").actionCollectionFindByName("Bt_ButtonTicketsFiltro"));
    }

    @Override
    public void createFilterBar() {
    }

    @Override
    public void createFooterBar() {
    }

    @Override
    public void createDataConnection() {
        // The initial query covers the last 30 days by FechaCobro. Both branches build the same
        // statement and differ only in the connection id, which is training when cCore reports a
        // training user.
        pDateRange dateRange = Last30DaysHelper.getLast30DaysRange();

        if (!cCore.INSTANCE.getTrainingUsuario()) {
            StringBuilder initSQL = new StringBuilder();
            initSQL.append("SELECT * FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '");
            DateFieldAppender.appendDateField(dateRange.FromDate, initSQL, "' and FechaCobro <= '");
            // DateFieldStringBuilder returns the finished statement, which addQuery registers for
            // the main data source with the chosen connection id.
            this.addQuery("main", DateFieldStringBuilder.buildDateString(dateRange.ToDate,initSQL,"' order by FechaCobro desc"),"main");
        } else {
            StringBuilder initSQL = new StringBuilder();
            initSQL.append("SELECT * FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '");
            DateFieldAppender.appendDateField(dateRange.FromDate, initSQL, "' and FechaCobro <= '");
            this.addQuery("main", DateFieldStringBuilder.buildDateString(dateRange.ToDate,initSQL,"' order by FechaCobro desc"), "training");
        }
    }

    @Override
    public void createToolBar() {
    }

    /**
     * Maps a print action onto Command_Print's three flags, which PrintOptionsClickListener uses
     * as exportPdf, sendEmail and googlePrint. Trace for GooglePrint: true, true, true makes the
     * listener call runPrint with no file name, launchEmail true and launchPrint true.
     * previewOrPrintPdf tests launchPrint first, so the PDF goes to Google print and no mail is
     * sent. Actions with no case do nothing.
     */
    public void Command_Generic(pEnum.PrintAction action) {
        switch (action) {
            case PrintTicket:
                Command_Print(false, false, false);
                break;
            case ExportPDF:
                Command_Print(true, false, false);
                break;
            case SendEmail:
            case PrintTicketEmail:
                Command_Print(true, true, false);
                break;
            case GooglePrint:
                Command_Print(true, true, true);
                break;
            case ExportCSV:
                // CSV export skips the option dialog and passes the grid component straight to
                // aReportFramework, together with the report title and the parsed range.
                fpEditGrid _gr = (fpEditGrid)((fpGatewayEditGrid)getDataViewById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference()).getComponent();
                pDateRange dateRange = (pDateRange)getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                // With no range or with AllDates, null is passed for both dates to getParsedDates.
                if (dateRange == null || dateRange.AllDates) {
                    aReportFramework.doPrintCommand(action,_gr,(cGenericActivity)this.activityForm, cCommon.getLanguageString(R.string.Informe_Z),aReportFramework.getParsedDates(null,null));
                } else {
                    aReportFramework.doPrintCommand(action,_gr,(cGenericActivity)this.activityForm, cCommon.getLanguageString(R.string.Informe_Z),aReportFramework.getParsedDates(dateRange.FromDate, dateRange.ToDate));
                }
                break;
        }
    }

    /**
     * Opens the option dialog; PrintOptionsClickListener reads the chosen row and receives this
     * report and the three flags. Row 0 is checked when the dialog opens, and only the positive
     * button has a listener.
     */
    public void Command_Print(boolean printNow, boolean muestra_acrobat, boolean launchPrinter) {

        // Order matters: PrintOptionsClickListener maps positions 0 to 3 onto the article and
        // tramos flags, so row 3 sets both.
        final CharSequence[] items = {
                cCommon.getLanguageString(R.string.Sin_articulos_ni_tramos),
                cCommon.getLanguageString(R.string.Con_articulos),
                cCommon.getLanguageString(R.string.Con_tramos),
                cCommon.getLanguageString(R.string.Con_articulos_y_tramos)
        };

        new AlertDialog.Builder(this.context, psCommon.currentPragma.getDialogStyle())
                .setSingleChoiceItems(items, 0, null)
                .setPositiveButton(R.string.Aceptar, new PrintOptionsClickListener(this, printNow,muestra_acrobat,launchPrinter))
                .show();
    }

    /**
     * Receives the rendered preview, or null when PreviewZ failed while rendering.
     */
    public interface PreviewCallback {
        void onFinish(TemplateManager.TemplatePreview TP);
    }

    /**
     * Static entry that PrintOptionsClickListener and ExportFileNameDialog use to reach the
     * private previewOrPrintPdf on a given report.
     */
    public static void runPrint(aReportZ report, boolean bArticle, boolean bTramos, String fullFileName, boolean launchEmail, boolean launchPrint) {
        report.previewOrPrintPdf(bArticle, bTramos, fullFileName, launchEmail, launchPrint);
    }

    /**
     * Renders the report with PreviewZ and, in its callback, writes the PDF and hands it on. The
     * order of tests decides the outcome: launchPrint sends the file to Google print, otherwise
     * launchEmail attaches it to a mail, otherwise the user is asked whether to open it. Failures
     * go to printStackTrace and end the flow.
     */
    private void previewOrPrintPdf(boolean bArticle, boolean bTramos, String fullFileName, boolean launchEmail, boolean launchPrint) {
        psCommon.INSTANCE.isExtendedLog();
        fpConfigData.getConfig("CLNT", "FORMATO");
        try {
            // The range is read from the editor at call time. An exception thrown by PreviewZ
            // before its callback is caught at the end of this method.
            PreviewZ(bArticle, bTramos, (pDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue(), new PreviewCallback() {
                @Override
                public void onFinish(TemplateManager.TemplatePreview TP) {
                    // A null preview means rendering failed, and nothing is written.
                    if (TP != null) {
                        ((cGenericActivity) activityForCacheDir(aReportZ.this)).getCacheDir();
                        try {
                            String shortDateString = "yyyyMMddhhmmss";
                            String format = (String) DateFormat.format(shortDateString, new Date());
                            String sFileName = psCommon.currentPragma.filePrefix + format + ".pdf";
                            String fileName = pExternalStorage.getDownloadsPath() + "/" + sFileName;
                            // A name typed in ExportFileNameDialog arrives as fullFileName and
                            // replaces the default; the email and Google print paths pass null.
                            if (fullFileName != null)
                                fileName = fullFileName;
                            // GeneratePdfFile writes the preview to fileName and returns the File
                            // that the branches below send or open.
                            File post_file = cGeneratePDF.GeneratePdfFile("", fileName, TP, false,false);
                            if (!launchPrint) {
                                if (launchEmail) {
                                    String asunto = cCommon.getLanguageString(R.string.InformeEmailSubject);
                                    String mensaje = cCommon.getLanguageString(R.string.InformeEmailBody);
                                    ((cGenericActivity) activityForEmail(aReportZ.this)).SendEmailFileAttach("", asunto, mensaje, post_file);
                                } else {
                                    // fileName is reassigned above, so it is not effectively
                                    // final; this final copy lets the anonymous callback use it.
                                    final String pdfFileName = fileName;
                                    cComponentsCommon ccc = cComponentsCommon.INSTANCE;
                                    // Non-modal question that shows the file path; only an OK
                                    // result opens the file.
                                    pQuestion.RunNoModal(ccc.getMasterLanguageString("Informacion_al_usuario"), ccc.getMasterLanguageString("deseaabrirelarchivo_") + "\n\n" + pdfFileName,
                                            activityForPrintQuestion(aReportZ.this),
                                            new pQuestion.OnDialogResult() {
                                                @Override
                                                public void onResult(Object dialogFragment, pQuestion.DialogResult result) {
                                                    if (result == pQuestion.DialogResult.OK) {

                                                        // View intent for the PDF through a content URI from
                                                        // FileProvider; the read grant lets the viewing app
                                                        // open it.
                                                        Intent intent = new Intent();
                                                        int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
                                                        intent.setAction(Intent.ACTION_VIEW);

                                                        File f = new File(pdfFileName);
                                                        // The authority must match a FileProvider declared
                                                        // for the app, and the file must lie within one of
                                                        // its configured paths, or getUriForFile throws
                                                        // IllegalArgumentException.
                                                        Uri pdf = FileProvider.getUriForFile(psCommon.INSTANCE.getContext(), "com.selvorix.pos.fileProvider", f);
                                                        intent.setDataAndType(pdf, "application/pdf");
                                                        intent.setFlags(flags);

                                                        // When no app can show PDFs, startActivity throws
                                                        // and a message is shown instead.
                                                        try {
                                                            activityForPdfViewer(aReportZ.this).startActivity(intent);
                                                        } catch (Exception e) {
                                                            cComponentsCommon ccc = cComponentsCommon.INSTANCE;
                                                            pMessage.ShowMessage(activityForErrorMessage(aReportZ.this), ccc.getMasterLanguageString("Informacion_al_usuario"), ccc.getMasterLanguageString("No_visor_pdf"));
                                                        }
                                                    }
                                                }
                                            });
                                }
                            } else {
                                ((cGenericActivity) activityForGooglePrint(aReportZ.this)).LaunchGooglePrint(post_file, cCommon.getLanguageString(R.string.Informe_Z));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Each accessor returns activityForm. The anonymous callbacks in previewOrPrintPdf reach the
     * host activity through them, one accessor per use.
     */
    public static AppCompatActivity activityForGooglePrint(aReportZ self) { return self.activityForm; }
    public static AppCompatActivity activityForErrorMessage(aReportZ self) { return self.activityForm; }
    public static AppCompatActivity activityForPdfViewer(aReportZ self) { return self.activityForm; }
    public static AppCompatActivity activityForPrintQuestion(aReportZ self) { return self.activityForm; }
    public static AppCompatActivity activityForEmail(aReportZ self) { return self.activityForm; }
    public static AppCompatActivity activityForCacheDir(aReportZ self) { return self.activityForm; }

    /**
     * Renders the Z report for the screen and for PDF. It prepares a viewlib TemplateManager with
     * character sizes 11 and 15, loads Z.xml for the configured printer, asks cZReport to generate
     * the data, and renders it with CustomViewEngine inside that callback. The listener is invoked
     * on the main thread, with the preview or with null when rendering threw.
     */
    public static void PreviewZ(final boolean bArticle, final boolean bTramos, final pDateRange dateRange, final PreviewCallback listener) throws Exception {
        final TemplateManager manager = new TemplateManager();
        manager.PrintLanguage = cCore.INSTANCE.getLanguageIdPrinter();
        manager.sizeCompress = 11;
        manager.sizeNormal = 15;

        // Without a configured printer, the default InternationalChars.xml character table is
        // used; otherwise the printer names its own asset.
        fpDevicePrinter printer = dDevices.loadDevicePrinter();
        if (printer == null) {
            manager.Init(cCore.INSTANCE.getContext().getAssets().open("xml/InternationalChars.xml"));
        } else {
            manager.Init(cCore.INSTANCE.getContext().getAssets().open(printer.Get_Command_Characters()));
        }
        manager.DevicePRT = printer;
        // The template is opened through PrinterAssetOpener and is also given the path built from
        // the printer, Z.xml and the region prefix.
        manager.LoadTemplate(PrinterAssetOpener.openPrinterAsset(printer, "Z.xml", cCore.INSTANCE.getContext().getAssets()), "ES", "PruebaReceipt", fpDevicePrinter.constructPath(printer, "Z.xml", cTicket.getRegionPrefixForPrinting()));
        cZReport.GenerateZ(cZReport.ZKIND.ZNormal, bArticle, bTramos, dateRange, 0d, false, new cZReport.ZGeneratedCallback() {
            @Override
            public void onGenerated(ZData data) {
                try {
                    // The preview turns both logos off in every case, whereas PrintZ follows the
                    // printer's header and footer settings.
                    data.MUSTPRINTLOGOTIPOCABECERA = "No";
                    data.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
                    data.MUSTPRINTLOGOTIPOPIE = "No";
                    data.MUSTNOTPRINTLOGOTIPOPIE = "Yes";

                    CustomViewEngine printer = new CustomViewEngine();
                    printer.setDataToPrint(data);
                    // Rendered with the same language and template names that were passed to
                    // LoadTemplate.
                    final TemplateManager.TemplatePreview TP =  printer.Print(manager, "ES", "PruebaReceipt");
                    // On the main thread already, the listener runs at once; otherwise the result
                    // is posted to a Handler on the main Looper.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        if (listener != null)
                            listener.onFinish(TP);
                    } else {
                        // Looper.prepare throws when the thread already has a Looper; the empty
                        // catch lets that case go on to the post.
                        try {
                            Looper.prepare();
                        } catch (Exception e) {};
                        Handler mainH = new Handler(Looper.getMainLooper());
                        mainH.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null)
                                    listener.onFinish(TP);
                            }
                        });
                    }
                } catch (Exception ex) {
                    // Any failure while rendering is reported as a null preview, delivered on the
                    // main thread in the same way.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        if (listener != null)
                            listener.onFinish(null);
                    } else {
                        try {
                            Looper.prepare();
                        } catch (Exception e) {};
                        Handler mainH = new Handler(Looper.getMainLooper());
                        mainH.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null)
                                    listener.onFinish(null);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Prints on the device printer. It asks fpDevicePrinterStatus for the status and goes on only
     * on Ok, loads the printerlib template straight from assets, generates the data with cZReport
     * and posts the printing to the main thread. Exceptions during setup are caught with no
     * action, so a failure prints nothing.
     */
    public void PrintZ(final boolean bArticle, final boolean bTramos) throws IOException {
        fpDevicePrinterStatus.getPrinterStatusAndQuestion(dDevices.loadDevicePrinter(), new fpDevicePrinterStatus.PrinterStatusListener() {
            @Override
            public void onResult(fpDevicePrinterStatus.Status result) {
                if (result == fpDevicePrinterStatus.Status.Ok) {
                    try {
                        // The range is read when the status answer arrives, not when PrintZ was
                        // called.
                        pDateRange datePeriod = (pDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

                        final com.selvorix.base.components.printerlib.TemplateManager manager = new com.selvorix.base.components.printerlib.TemplateManager();

                        manager.PrintLanguage = cCore.INSTANCE.getLanguageIdPrinter();
                        fpDevicePrinter printer = dDevices.loadDevicePrinter();
                        if (printer == null) {
                            manager.Init(cCore.INSTANCE.getContext().getAssets().open("xml/InternationalChars.xml"));
                        } else {
                            manager.Init(cCore.INSTANCE.getContext().getAssets().open(printer.Get_Command_Characters()));
                        }

                        manager.DevicePRT = printer;
                        // Unlike PreviewZ, the template file is opened by its constructed path
                        // directly, without PrinterAssetOpener.
                        manager.LoadTemplate(cCore.INSTANCE.getContext().getAssets().open(fpDevicePrinter.constructPath(printer, "Z.xml", cTicket.getRegionPrefixForPrinting())), "ES", "PruebaReceipt");

                        // Whatever thread this callback runs on, the printing itself is posted to
                        // the main Looper.
                        cZReport.GenerateZ(cZReport.ZKIND.ZNormal, bArticle, bTramos, datePeriod, 0d, false, new cZReport.ZGeneratedCallback() {
                            @Override
                            public void onGenerated(final ZData data) {
                                // Null data ends the job with nothing printed.
                                if (data != null) {
                                    // Looper.prepare throws when the thread already has a Looper;
                                    // the empty catch lets that case go on.
                                    try {
                                        Looper.prepare();
                                    } catch (Exception e) {};
                                    Handler mainH = new Handler(Looper.getMainLooper());
                                    mainH.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Each Yes/No pair is set as complements, so the
                                            // template can test either name. Example:
                                            // getPrintHeader true gives MUSTPRINTLOGOTIPOCABECERA
                                            // Yes and MUSTNOTPRINTLOGOTIPOCABECERA No.
                                            if (printer != null) {
                                                if (printer.getPrintHeader()) {
                                                    data.MUSTPRINTLOGOTIPOCABECERA = "Yes";
                                                    data.MUSTNOTPRINTLOGOTIPOCABECERA = "No";
                                                } else {
                                                    data.MUSTPRINTLOGOTIPOCABECERA = "No";
                                                    data.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
                                                }
                                                if (printer.getPrintFooter()) {
                                                    data.MUSTPRINTLOGOTIPOPIE = "Yes";
                                                    data.MUSTNOTPRINTLOGOTIPOPIE = "No";
                                                } else {
                                                    data.MUSTPRINTLOGOTIPOPIE = "No";
                                                    data.MUSTNOTPRINTLOGOTIPOPIE = "Yes";
                                                }

                                                // Opens the printer through its resolved port, with
                                                // the baud rate converted from the port speed enum,
                                                // and prints with a fresh queue manager.
                                                CustomPrinterEngine printer2 = new CustomPrinterEngine(printer.getResolvedPort(), pBasics.BaudFromEnum(printer.getPortSpeed()), printer);
                                                printer2.setDataToPrint(data);
                                                printer2.Print(manager, "ES", "PruebaReceipt", fpPrintQueueManager.QManagerNewInstance());
                                            }
                                            // The port is closed and disposed after Print returns,
                                            // still on the main thread.
                                            if (printer != null) {
                                                printer.ClosePort();
                                                printer.DisposePort();
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    } catch (Exception ex) {
                    }
                }
            }
        }, context);
    }

    /**
     * Fills one vendor's entry with four lookups over the range: tickets charged, totals per
     * payment method with tips kept apart, discarded lines and discarded tickets. Each query uses
     * its own data source, closed and destroyed before the next one opens. tmpMediosPago serves
     * the name lookups inside the loop and is released last. Apart from tmpMediosPago, the
     * connection is training when cCore reports a training user, otherwise main.
     */
    public static void fillVendorData(ZData.ZVenData zVen, String vendor, pDateRange dateRange) {
        fpGenericDataSource tmpMediosPago = DataSourceFactory.createDataSource(null, "main", "SELECT * FROM tm_MediosPago where Estado = 'A' order by Nombre");
        // Loaded once here with the methods in Estado 'A' ordered by Nombre, then replaced by a
        // per-code query in each pass of the loop.
        tmpMediosPago.activateDataConnection(Boolean.FALSE);

        // Tickets cobrados por el vendedor
        fpGenericDataSource tmpCursor = new fpGenericDataSource(null);
        if (!cCore.INSTANCE.getTrainingUsuario()) {
            tmpCursor.setConnectionId("main");
        } else {
            tmpCursor.setConnectionId("training");
        }
        StringBuilder query2 = new StringBuilder();
        // Counts non-null Importe values of headers with Estado 'A' charged by this vendor;
        // grouping by UsuarioCobro under a single-vendor filter yields zero rows or one.
        query2.append("select CABT.UsuarioCobro \"USUARIO\", count(CABT.Importe) \"TICKETS\" from td_CabecerasTicket CABT where CABT.Estado = 'A' and FechaCobro >= '");
        DateFieldAppender.appendDateField(dateRange.FromDate, query2, "' and FechaCobro <= '");
        tmpCursor.setQuery(DateFieldComposer.appendDateFields(dateRange.ToDate, query2, "' and CABT.UsuarioCobro = '", sqlText(vendor), "' ") + "group by CABT.UsuarioCobro order by CABT.UsuarioCobro asc");
        tmpCursor.activateDataConnection(Boolean.FALSE);

        // No row means the vendor charged nothing in the range, so tickets is 0.
        if (tmpCursor.getCursor().getCount() > 0) {
            tmpCursor.getCursor().moveToFirst();
            if (!tmpCursor.getCursor().isNull("TICKETS")) {
                zVen.tickets = (double) tmpCursor.getCursor().getInt("TICKETS");
            } else {
                zVen.tickets = 0d;
            }
        } else {
            zVen.tickets = 0d;
        }

        tmpCursor.closeDataConnection();
        tmpCursor.destroy();

        // Medios de pago del vendedor
        fpGenericDataSource tmpCursor2 = new fpGenericDataSource(null);
        if (!cCore.INSTANCE.getTrainingUsuario()) {
            tmpCursor2.setConnectionId("main");
        } else {
            tmpCursor2.setConnectionId("training");
        }

        StringBuilder query3 = new StringBuilder();
        // Sums payment rows per MedioPago, joining payments to headers on ticket code and Caja and
        // leaving out payment states D, G, U and Z. This query filters on the payment's
        // UsuarioCreacion, while the ticket count above filters on the header's UsuarioCobro.
        query3.append("select COBT.MedioPago \"MEDIO\", sum(COBT.Importe) \"IMP\" from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A' and (COBT.Estado <> 'D' and COBT.Estado <> 'G' and COBT.Estado <> 'U' and COBT.Estado <> 'Z') and FechaCobro >= '");
        DateFieldAppender.appendDateField(dateRange.FromDate, query3, "' and FechaCobro <= '");
        tmpCursor2.setQuery(DateFieldComposer.appendDateFields(dateRange.ToDate, query3, "' and COBT.UsuarioCreacion = '", sqlText(vendor), "' group by COBT.MedioPago order by COBT.MedioPago asc"));
        tmpCursor2.activateDataConnection(Boolean.FALSE);
        tmpCursor2.getCursor().moveToFirst();

        while (!CursorEndChecker.isCursorAtEnd(tmpCursor2)) {
            // Re-queries the name lookup for this row's method; the method code is quoted with
            // sqlText.
            tmpMediosPago.setQuery("SELECT * from tm_MediosPago where Codigo='" + sqlText(tmpCursor2.getCursor().getString("MEDIO")) + "'");
            tmpMediosPago.refreshCursor();

            // Methods whose type is not P become payment entries; P methods go to tipammount and
            // tipunits instead.
            if (!pBasics.isEquals(cTicket.getTipoMedio(tmpCursor2.getCursor().getString("MEDIO")), "P")) {
                // ZEntData needs an enclosing ZData. Only zVen is at hand, so a new ZData serves
                // as that instance.
                ZData.ZEntData entryData = new ZData().new ZEntData();
                if (tmpMediosPago.getCursor().getCount() > 0) {
                    entryData.medio_pago = DataSourceValueReader.readString(tmpMediosPago, "Nombre");
                } else {
                    // Without a tm_MediosPago match, the raw method code is shown.
                    entryData.medio_pago = tmpCursor2.getCursor().getString("MEDIO");
                }

                entryData.importe = CursorDoubleReader.readCursorDouble(tmpCursor2, "IMP");
                // One extra query per method: countTicketsByMedio, given this vendor, counts the
                // matching payment rows.
                entryData.unidades = (double) countTicketsByMedio(tmpCursor2.getCursor().getString("MEDIO"), dateRange, vendor);
                zVen.AddMedios(entryData);
            } else {
                // Propinas
                zVen.tipammount = CursorDoubleReader.readCursorDouble(tmpCursor2, "IMP");
                zVen.tipunits = (double) countTicketsByMedio(tmpCursor2.getCursor().getString("MEDIO"), dateRange, vendor);
            }

            tmpCursor2.getCursor().moveToNext();
        }

        tmpCursor2.closeDataConnection();
        tmpCursor2.destroy();

        // Líneas descartadas
        fpGenericDataSource tmpCursor3 = new fpGenericDataSource(null);
        if (!cCore.INSTANCE.getTrainingUsuario()) {
            tmpCursor3.setConnectionId("main");
        } else {
            tmpCursor3.setConnectionId("training");
        }

        StringBuilder queryCol3 = new StringBuilder();
        // Discarded lines are lines with Estado D on headers whose Estado is not D, filtered by
        // FechaDescarte and UsuarioDescarte. count and sum without GROUP BY give one row even when
        // nothing matches, with the sum null in that case.
        queryCol3.append("SELECT count(*), sum(tLIN.ImporteTotal) from td_CabecerasTicket tCAB, td_LineasTicket tLIN where tCAB.Estado <> 'D' and tCAB.Caja = tLIN.CodigoCaja and tCAB.Codigo = tLIN.CodigoTicket and tLIN.Estado = 'D'  and tLIN.FechaDescarte >= '");
        DateFieldAppender.appendDateField(dateRange.FromDate, queryCol3, "' and tLIN.FechaDescarte <= '");
        tmpCursor3.setQuery(DateFieldComposer.appendDateFields(dateRange.ToDate, queryCol3, "' and tLIN.UsuarioDescarte = '", sqlText(vendor), "'"));

        if (RowCounter.countRows(tmpCursor3, Boolean.FALSE) > 0) {
            // Worked case: no discarded lines gives count 0 and a null sum, so lineasdescartadas
            // is 0 and lineasdescartadasimporte takes the 0 branch.
            if (!CursorNullChecker.isCursorNull(tmpCursor3, 0)) {
                zVen.lineasdescartadas = (double) tmpCursor3.getCursor().getInt(0);
            } else {
                zVen.lineasdescartadas = 0d;
            }
            if (!tmpCursor3.getCursor().isNull(1)) {
                zVen.lineasdescartadasimporte = tmpCursor3.getCursor().getDouble(1);
            } else {
                zVen.lineasdescartadasimporte = 0d;
            }
        } else {
            zVen.lineasdescartadas = 0d;
            zVen.lineasdescartadasimporte = 0d;
        }

        tmpCursor3.closeDataConnection();
        tmpCursor3.destroy();

        // Tickets descartados
        fpGenericDataSource tmpCursor4 = new fpGenericDataSource(null);
        if (!cCore.INSTANCE.getTrainingUsuario()) {
            tmpCursor4.setConnectionId("main");
        } else {
            tmpCursor4.setConnectionId("training");
        }

        StringBuilder queryCol4 = new StringBuilder();
        // Discarded tickets are headers with Estado D charged by this vendor in the range. As in
        // the previous block, this is a single aggregate row whose sum is null when nothing
        // matches.
        queryCol4.append("SELECT count(*), sum(Importe)  FROM td_CabecerasTicket where Estado = 'D' and FechaCobro >= '");
        DateFieldAppender.appendDateField(dateRange.FromDate, queryCol4, "' and FechaCobro <= '");
        tmpCursor4.setQuery(DateFieldComposer.appendDateFields(dateRange.ToDate, queryCol4, "' and UsuarioCobro = '", sqlText(vendor), "'"));
        tmpCursor4.activateDataConnection(Boolean.FALSE);

        if (tmpCursor4.getCursor().getCount() > 0) {
            if (!CursorNullChecker.isCursorNull(tmpCursor4, 0)) {
                zVen.ticketsdescartados = (double) tmpCursor4.getCursor().getInt(0);
            } else {
                zVen.ticketsdescartados = 0d;
            }
            if (!tmpCursor4.getCursor().isNull(1)) {
                zVen.ticketsdescartadosimporte = tmpCursor4.getCursor().getDouble(1);
            } else {
                zVen.ticketsdescartadosimporte = 0d;
            }
        } else {
            zVen.ticketsdescartados = 0d;
            zVen.ticketsdescartadosimporte = 0d;
        }

        tmpCursor4.closeDataConnection();
        tmpCursor4.destroy();

        // Released last because every pass of the payment-method loop re-queried it.
        tmpMediosPago.closeDataConnection();
        tmpMediosPago.destroy();
    }

    /**
     * Sets valesemitidos and valesrecibidos to sums of TotalRecibido over payment rows created in
     * the range, joined to their headers on Caja and ticket code. Each total is reset to 0 before
     * its loop and rows with a null TotalRecibido are skipped, so an empty result leaves 0.
     */
    public static void fillVales(ZData zData, pDateRange dateRange) {
        // valesemitidos
        fpGenericDataSource tmpCursor = new fpGenericDataSource(null);
        if (!cCore.INSTANCE.getTrainingUsuario()) {
            tmpCursor.setConnectionId("main");
        } else {
            tmpCursor.setConnectionId("training");
        }
        StringBuilder queryVal1 = new StringBuilder();
        // Issued total: payment rows whose state is G or U, filtered on the payment's
        // FechaCreacion rather than on the header's FechaCobro.
        queryVal1.append("SELECT * FROM td_CobrosTicket COB, td_CabecerasTicket CAB where CAB.Caja = COB.CodigoCaja and CAB.Codigo = COB.CodigoTicket and (COB.Estado = 'G' or COB.Estado = 'U') and COB.FechaCreacion >= '");
        DateFieldAppender.appendDateField(dateRange.FromDate, queryVal1, "' and COB.FechaCreacion <= '");
        DateQueryBuilder.setDateQuery(dateRange.ToDate, queryVal1, "' order by COB.FechaCreacion", tmpCursor);
        tmpCursor.activateDataConnection(Boolean.FALSE);

        zData.valesemitidos = 0d;
        tmpCursor.getCursor().moveToFirst();
        while (!CursorEndChecker.isCursorAtEnd(tmpCursor)) {
            if (!tmpCursor.getCursor().isNull("TotalRecibido")) {
                zData.valesemitidos = CursorDoubleAdder.addCursorDouble(tmpCursor, "TotalRecibido", zData.valesemitidos);
            }
            tmpCursor.getCursor().moveToNext();
        }

        tmpCursor.closeDataConnection();
        tmpCursor.destroy();

        // valesrecibidos
        fpGenericDataSource tmpCursor2 = new fpGenericDataSource(null);
        if (!cCore.INSTANCE.getTrainingUsuario()) {
            tmpCursor2.setConnectionId("main");
        } else {
            tmpCursor2.setConnectionId("training");
        }

        StringBuilder vale2 = new StringBuilder();
        // Received total: payment rows not in state D whose Vale column is neither null nor empty.
        vale2.append("SELECT * FROM td_CobrosTicket COB, td_CabecerasTicket CAB where CAB.Caja = COB.CodigoCaja and CAB.Codigo = COB.CodigoTicket and COB.Estado <> 'D' and (COB.Vale is not null and COB.Vale <> '') and COB.FechaCreacion >= '");
        DateFieldAppender.appendDateField(dateRange.FromDate, vale2, "' and COB.FechaCreacion <= '");
        DateQueryBuilder.setDateQuery(dateRange.ToDate, vale2, "' order by COB.FechaCreacion", tmpCursor2);
        tmpCursor2.activateDataConnection(Boolean.FALSE);

        zData.valesrecibidos = 0d;
        tmpCursor2.getCursor().moveToFirst();
        while (!CursorEndChecker.isCursorAtEnd(tmpCursor2)) {
            if (!tmpCursor2.getCursor().isNull("TotalRecibido")) {
                zData.valesrecibidos = CursorDoubleAdder.addCursorDouble(tmpCursor2, "TotalRecibido", zData.valesrecibidos);
            }
            tmpCursor2.getCursor().moveToNext();
        }

        tmpCursor2.closeDataConnection();
        tmpCursor2.destroy();
    }

    /**
     * One hourly slot, hour from 0 to 23. Characters 9 and 10 of FechaCobro are taken as the
     * hour, so this relies on a yyyyMMddHH... field layout. Example: hour=9 matches "09" and is
     * labelled "09:00:00 - 09:59:59".
     */
    public static ZData.ZTramData buildTramoData(int hour, ZData zData, pDateRange dateRange) {
        // Training here is decided by cMainObject's getTRAINING, not by cCore as in
        // fillVendorData.
        fpGenericDataSource tmpCursor = new fpGenericDataSource(null);
        if (!cMainObject.INSTANCE.getTRAINING()) {
            tmpCursor.setConnectionId("main");
        } else {
            tmpCursor.setConnectionId("training");
        }
        StringBuilder query = new StringBuilder();
        // count and sum over the hour's headers with Estado 'A'. Without GROUP BY this returns one
        // row, with TOTAL null when the hour has no tickets.
        query.append("select count(*) \"UNIDADES\", sum (Importe) \"TOTAL\" from td_CabecerasTicket where Estado = 'A' and FechaCobro >= '");
        DateFieldAppender.appendDateField(dateRange.FromDate, query, "' and FechaCobro <= '");
        // The upper bound is appended directly from getFieldFromDate, followed by the hour filter
        // on characters 9 and 10.
        query.append(pBasics.getFieldFromDate(dateRange.ToDate));
        query.append("' and substr(FechaCobro,9,2) = '");
        query.append(cMainObject.INSTANCE.getHourFormat().format(hour));
        query.append("'");
        tmpCursor.setQuery(query.toString());
        tmpCursor.activateDataConnection(Boolean.FALSE);

        // The slot is created with zData as its enclosing instance but is not added to it; the
        // caller adds it.
        ZData.ZTramData tData = zData.new ZTramData();

        StringBuilder tmp = new StringBuilder();
        tmp.append(cMainObject.INSTANCE.getHourFormat().format(hour));
        tmp.append(":00:00");
        tmp.append(" - ");
        tmp.append(cMainObject.INSTANCE.getHourFormat().format(hour));
        tmp.append(":59:59");

        tData.tramo = tmp.toString();

        // Example: an hour with no tickets yields UNIDADES 0 and TOTAL null, so both fields end as
        // 0.
        if (tmpCursor.getCursor().getCount() > 0) {
            tmpCursor.getCursor().moveToFirst();
            if (!tmpCursor.getCursor().isNull("TOTAL")) {
                tData.importe = CursorDoubleReader.readCursorDouble(tmpCursor, "TOTAL");
            } else {
                tData.importe = 0d;
            }

            if (!tmpCursor.getCursor().isNull("UNIDADES")) {
                tData.unidades = (double) tmpCursor.getCursor().getInt("UNIDADES");
            } else {
                tData.unidades = 0d;
            }
        } else {
            tData.unidades = 0d;
            tData.importe = 0d;
        }

        tmpCursor.closeDataConnection();
        tmpCursor.destroy();

        return tData;
    }

    /**
     * Builds the whole Z report synchronously on the calling thread and prints it. The lookup
     * sources are opened first, then the sections are filled in order: company header, payment
     * methods, articles, families, vendors, taxes, grand total, hourly slots, discarded tickets
     * and lines, incomes and payments, and vales. The report is printed only when a printer is
     * configured, and the lookup sources are released at the end.
     */
    public void PrintZ_legacy(final boolean bArticle, final boolean bTramos) throws IOException {
        pDateRange datePeriod = (pDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

        // Lookup sources are opened once and re-queried per row by code in the loops below; they
        // stay open until the end of the method.
        fpGenericDataSource tmpUsuarios = DataSourceFactory.createDataSource(null, "main", "SELECT * FROM ts_Usuarios order by Codigo");
        tmpUsuarios.activateDataConnection(Boolean.FALSE);

        fpGenericDataSource tmpFamilias = new fpGenericDataSource(null);
        tmpFamilias.setConnectionId("main");
        tmpFamilias.setQuery("SELECT * FROM tm_Familias order by Codigo");
        tmpFamilias.activateDataConnection(Boolean.FALSE);

        fpGenericDataSource tmpArticulos = new fpGenericDataSource(null);
        tmpArticulos.setConnectionId("main");
        tmpArticulos.setQuery("SELECT * FROM tm_Articulos order by Codigo");
        tmpArticulos.activateDataConnection(Boolean.FALSE);

        fpGenericDataSource tmpImpuestos = new fpGenericDataSource(null);
        tmpImpuestos.setConnectionId("main");
        tmpImpuestos.setQuery("SELECT * FROM tm_Impuestos order by Codigo");
        tmpImpuestos.activateDataConnection(Boolean.FALSE);

        fpGenericDataSource tmpMediosPago = new fpGenericDataSource(null);
        tmpMediosPago.setConnectionId("main");
        tmpMediosPago.setQuery("SELECT * FROM tm_MediosPago where Estado = 'A' order by Nombre");
        tmpMediosPago.activateDataConnection(Boolean.FALSE);

        fpGenericDataSource tCursor2 = new fpGenericDataSource(null);
        tCursor2.setConnectionId("main");
        // Company row from t0_Empresa. aCursor stays null when the table is empty, and then the
        // whole header block, including Fecha, is skipped.
        tCursor2.setQuery("SELECT * from t0_Empresa");

        advCursor aCursor = null;
        if (RowCounter.countRows(tCursor2, Boolean.FALSE) > 0) {
            tCursor2.getCursor().moveToFirst();
            aCursor = tCursor2.getCursor().getCursor();
        }

        final com.selvorix.base.components.printerlib.TemplateManager manager = new com.selvorix.base.components.printerlib.TemplateManager();

        manager.PrintLanguage = cCore.INSTANCE.getLanguageIdPrinter();

        fpDevicePrinter printer = dDevices.loadDevicePrinter();
        if (printer == null) {
            manager.Init(cCore.INSTANCE.getContext().getAssets().open("xml/InternationalChars.xml"));
        } else {
            // With a printer, PrinterTemplateUtils prepares the manager, instead of the character
            // asset being opened as PrintZ does.
            com.selvorix.base.components.forms.PrinterTemplateUtils.initTemplate(printer,cCore.INSTANCE.getContext().getAssets(),manager);
        }
        manager.DevicePRT = printer;

        // The template is opened through PrinterAssetOpener, as in PreviewZ, but without the path
        // argument.
        manager.LoadTemplate(PrinterAssetOpener.openPrinterAsset(printer,"Z.xml",cCore.INSTANCE.getContext().getAssets()) , "ES", "PruebaReceipt");

        fpGenericDataSource tmpCursor;
        fpGenericDataSource tmpCursor2;

        ZData zData = new ZData();

        zData.BetType = "multiple";

        if (aCursor != null) {
            // Logo bytes are loaded only when cTicket reports the printer as not initialized. The
            // check below clears them again when the printer's PrintLogotipo command is off, so
            // that setting wins.
            if (!cTicket.isPrinterInitialized(manager.DevicePRT)) {
                zData.Logotipo = aCursor.getBlob(aCursor.getColumnIndex("Imagen"));
                zData.cargar_logotipo = "Yes";
            } else {
                zData.Logotipo = null;
                zData.cargar_logotipo = "No";
            }

            if (printer != null) {
                if (!printer.Get_Command_PrintLogotipo()) {
                    zData.Logotipo = null;
                    zData.cargar_logotipo = "No";
                }
            }

            // UsaCabeceraLibre equal to S switches to free header lines taken from the
            // CabeceraLibre list; otherwise the individual company fields are copied. Both
            // branches set ISCABECERALIBRE and ISNOTCABECERALIBRE to opposite values.
            if (CursorColumnMatcher.columnEquals(aCursor, "UsaCabeceraLibre", "S")) {
                zData.ISCABECERALIBRE = "Yes";
                zData.ISNOTCABECERALIBRE = "No";

                Iterator it = CursorListIterators.iterateColumnList(aCursor, "CabeceraLibre");
                while (it.hasNext()) {
                    String codigo = (String) it.next();
                    zData.AddCabecera(codigo);
                }
            } else {
                zData.ISCABECERALIBRE = "No";
                zData.ISNOTCABECERALIBRE = "Yes";

                zData.NombreFiscal = aCursor.getString(aCursor.getColumnIndex("NombreFiscal"));
                zData.NombreEmpresa = aCursor.getString(aCursor.getColumnIndex("NombreComercial"));
                zData.Direccion = aCursor.getString(aCursor.getColumnIndex("Direccion"));
                zData.Poblacion = aCursor.getString(aCursor.getColumnIndex("Poblacion"));
                zData.CPostal = aCursor.getString(aCursor.getColumnIndex("CPostal"));
                zData.Provincia = aCursor.getString(aCursor.getColumnIndex("Provincia"));
                zData.Telefono = aCursor.getString(aCursor.getColumnIndex("Telefono"));
                zData.Fax = aCursor.getString(aCursor.getColumnIndex("Fax"));
                zData.NIF = aCursor.getString(aCursor.getColumnIndex("NIF"));
            }

            // Fecha reads "from - to". If anything here throws, such as a null range, the current
            // date string is used instead.
            try {
                zData.Fecha = pBasics.getStringFromDate(datePeriod.FromDate) + " - " + pBasics.getStringFromDate(datePeriod.ToDate);
            } catch (Exception ex) {
                zData.Fecha = DateStringHelper.currentDateString();
            }
        }
        // Tips are marked enabled only when the config value CLNT/TIPS_ACTIVATED equals S.
        if (pBasics.isEquals(fpConfigData.getConfig("CLNT", "TIPS_ACTIVATED"), "S")) {
            zData.ISTIPENABLED = "Yes";
        } else {
            zData.ISTIPENABLED = "No";
        }

        // Medios de pago
        tmpCursor = new fpGenericDataSource(null);

        if (!cMainObject.INSTANCE.getTRAINING()) {
            tmpCursor.setConnectionId("main");
        } else {
            tmpCursor.setConnectionId("training");
        }

        StringBuilder query = new StringBuilder();
        // Same per-method totals as in fillVendorData, but for all users; methods of type P are
        // skipped here and get no tip entry.
        query.append("select COBT.MedioPago \"MEDIO\", sum(COBT.Importe) \"IMP\" from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A' and (COBT.Estado <> 'D' and COBT.Estado <> 'G' and COBT.Estado <> 'U' and COBT.Estado <> 'Z') and FechaCobro >= '");
        DateFieldAppender.appendDateField(datePeriod.FromDate, query, "' and FechaCobro <= '");
        DateQueryBuilder.setDateQuery(datePeriod.ToDate, query, "' group by COBT.MedioPago order by COBT.MedioPago asc", tmpCursor);
        if (RowCounter.countRows(tmpCursor, Boolean.FALSE) > 0) {
            tmpCursor.getCursor().moveToFirst();
            while (!CursorEndChecker.isCursorAtEnd(tmpCursor)) {
                tmpMediosPago.setQuery("SELECT * from tm_MediosPago where Codigo='" + sqlText(tmpCursor.getCursor().getString("MEDIO")) + "'");
                tmpMediosPago.refreshCursor();

                if (!pBasics.isEquals(cTicket.getTipoMedio(tmpCursor.getCursor().getString("MEDIO")), "P")) {

                    ZData.ZEntData entryData = zData.new ZEntData();
                    if (tmpMediosPago.getCursor().getCount() > 0) {
                        entryData.medio_pago = DataSourceValueReader.readString(tmpMediosPago, "Nombre");
                    } else {
                        entryData.medio_pago = tmpCursor.getCursor().getString("MEDIO");
                    }

                    entryData.importe = CursorDoubleReader.readCursorDouble(tmpCursor, "IMP");
                    // A null vendor makes countTicketsByMedio count across all users.
                    entryData.unidades = (double) countTicketsByMedio(tmpCursor.getCursor().getString("MEDIO"), datePeriod, null);
                    zData.AddMedios(entryData);
                }

                tmpCursor.getCursor().moveToNext();
            }
        }

        tmpCursor.closeDataConnection();
        tmpCursor.destroy();

        // Andamos con los Artículos
        if (bArticle) {
            zData.imprimir_lineas_articulos = "Yes";

            tmpCursor = new fpGenericDataSource(null);

            // The two branches differ only in the connection id passed to ConnectionIdBuilder.
            if (!cMainObject.INSTANCE.getTRAINING()) {
                StringBuilder query2 = ConnectionIdBuilder.setConnectionIdAndBuild(tmpCursor, "main", "select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' and LINT.Estado <> 'D' and FechaCobro >= '");
                DateFieldAppender.appendDateField(datePeriod.FromDate, query2, "' and FechaCobro <= '");
                DateQueryBuilder.setDateQuery(datePeriod.ToDate, query2, "' group by LINT.Articulo order by LINT.Articulo asc", tmpCursor);
                if (RowCounter.countRows(tmpCursor, Boolean.FALSE) > 0) {
                    tmpCursor.getCursor().moveToFirst();
                    while (!CursorEndChecker.isCursorAtEnd(tmpCursor)) {
                        tmpArticulos.setQuery("SELECT * from tm_Articulos where Codigo='" + sqlText(tmpCursor.getCursor().getString("ARTICULO")) + "'");
                        tmpArticulos.refreshCursor();

                        ZData.ZArtData zArticulo = zData.new ZArtData();
                        // The article label comes from tm_Articulos Nombre, falling back to the
                        // raw code when no article matches.
                        if (tmpArticulos.getCursor().getCount() > 0) {
                            zArticulo.articulo = DataSourceValueReader.readString(tmpArticulos, "Nombre");
                        } else {
                            zArticulo.articulo = tmpCursor.getCursor().getString("ARTICULO");
                        }

                        zArticulo.unidades = CursorDoubleReader.readCursorDouble(tmpCursor, "UNI");
                        // Amounts are rounded to the currency's decimals; units are taken as
                        // summed.
                        zArticulo.importe = cCore.INSTANCE.roundd(tmpCursor.getCursor().getDouble("IMP"), cCore.INSTANCE.getCurrencyDecimals());

                        zData.AddArticulos(zArticulo);

                        tmpCursor.getCursor().moveToNext();
                    }
                }
            } else {
                StringBuilder query2 = ConnectionIdBuilder.setConnectionIdAndBuild(tmpCursor, "training", "select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' and LINT.Estado <> 'D' and FechaCobro >= '");
                DateFieldAppender.appendDateField(datePeriod.FromDate, query2, "' and FechaCobro <= '");
                DateQueryBuilder.setDateQuery(datePeriod.ToDate, query2, "' group by LINT.Articulo order by LINT.Articulo asc", tmpCursor);
                if (RowCounter.countRows(tmpCursor, Boolean.FALSE) > 0) {
                    tmpCursor.getCursor().moveToFirst();
                    while (!CursorEndChecker.isCursorAtEnd(tmpCursor)) {
                        tmpArticulos.setQuery("SELECT * from tm_Articulos where Codigo='" + sqlText(tmpCursor.getCursor().getString("ARTICULO")) + "'");
                        tmpArticulos.refreshCursor();

                        ZData.ZArtData zArticulo = zData.new ZArtData();
                        if (tmpArticulos.getCursor().getCount() > 0) {
                            zArticulo.articulo = DataSourceValueReader.readString(tmpArticulos, "Nombre");
                        } else {
                            zArticulo.articulo = tmpCursor.getCursor().getString("ARTICULO");
                        }

                        zArticulo.unidades = CursorDoubleReader.readCursorDouble(tmpCursor, "UNI");
                        zArticulo.importe = cCore.INSTANCE.roundd(tmpCursor.getCursor().getDouble("IMP"), cCore.INSTANCE.getCurrencyDecimals());

                        zData.AddArticulos(zArticulo);

                        tmpCursor.getCursor().moveToNext();
                    }
                }

            }

            tmpCursor.closeDataConnection();
            tmpCursor.destroy();
        } else {
            zData.imprimir_lineas_articulos = "No";
        }

        // Reset before the grand-total query below adds into it.
        zData.total = 0d;

        tmpCursor = new fpGenericDataSource(null);

        // On main, families are resolved in SQL by joining lines to articles and families, so
        // lines whose article or family is missing drop out. Family names missing from tm_Familias
        // fall back to the code.
        if (!cMainObject.INSTANCE.getTRAINING()) {
            tmpCursor.setConnectionId("main");

            StringBuilder query2 = new StringBuilder();
            query2.append("select FAM.Codigo \"FAMILIA\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT, tm_Familias FAM, tm_Articulos ART where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and ART.Codigo = LINT.Articulo and FAM.Codigo = ART.Familia and ");
            query2.append("CABT.Estado = 'A' and LINT.Estado <> 'D' and FechaCobro >= '");
            DateFieldAppender.appendDateField(datePeriod.FromDate, query2, "' and FechaCobro <= '");
            tmpCursor.setQuery(DateFieldStringBuilder.buildDateString(datePeriod.ToDate, query2, "' ") + "group by FAM.Codigo order by FAM.Codigo asc");

            if (RowCounter.countRows(tmpCursor, Boolean.FALSE) > 0) {
                tmpCursor.getCursor().moveToFirst();
                while (!CursorEndChecker.isCursorAtEnd(tmpCursor)) {
                    tmpFamilias.setQuery("SELECT * from tm_Familias where Codigo='" + sqlText(tmpCursor.getCursor().getString("FAMILIA")) + "'");
                    tmpFamilias.refreshCursor();

                    // Mandamos cada una de las Familias al zData
                    ZData.ZFamData zFamilia = zData.new ZFamData();
                    if (tmpFamilias.getCursor().getCount() > 0) {
                        zFamilia.familia = DataSourceValueReader.readString(tmpFamilias, "Nombre");
                    } else {
                        zFamilia.familia = tmpCursor.getCursor().getString("FAMILIA");
                    }

                    zFamilia.unidades = CursorDoubleReader.readCursorDouble(tmpCursor, "UNI");
                    zFamilia.importe = cCore.INSTANCE.roundd(tmpCursor.getCursor().getDouble("IMP"), cCore.INSTANCE.getCurrencyDecimals());

                    zData.AddFamilias(zFamilia);

                    tmpCursor.getCursor().moveToNext();
                }
            }
        } else {
            // On training, lines are grouped by article and each article is mapped to its family
            // in Java, adding units and amounts onto the entry CreateFamilia returns for that
            // code. Example: articles with 2 units for 3.00 and 1 unit for 1.50 in one family give
            // 3 units and 4.50, provided CreateFamilia hands back the same entry for a repeated
            // code. Articles or families that are not found are skipped.
            StringBuilder query2 = ConnectionIdBuilder.setConnectionIdAndBuild(tmpCursor, "training", "select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' and LINT.Estado <> 'D' and FechaCobro >= '");
            DateFieldAppender.appendDateField(datePeriod.FromDate, query2, "' and FechaCobro <= '");
            tmpCursor.setQuery(DateFieldStringBuilder.buildDateString(datePeriod.ToDate, query2, "' ") + "group by LINT.Articulo order by LINT.Articulo asc");
            if (RowCounter.countRows(tmpCursor, Boolean.FALSE) > 0) {
                tmpCursor.getCursor().moveToFirst();
                while (!CursorEndChecker.isCursorAtEnd(tmpCursor)) {
                    tmpArticulos.setQuery("SELECT * from tm_Articulos where Codigo='" + sqlText(tmpCursor.getCursor().getString("ARTICULO")) + "'");
                    tmpArticulos.refreshCursor();

                    if (tmpArticulos.getCursor().getCount() > 0) {
                        tmpArticulos.getCursor().moveToFirst();

                        tmpFamilias.setQuery("SELECT * from tm_Familias where Codigo='" + sqlText(tmpArticulos.getCursor().getString("Familia")) + "'");
                        tmpFamilias.refreshCursor();

                        if (tmpFamilias.getCursor().getCount() > 0) {
                            tmpFamilias.getCursor().moveToFirst();

                            ZData.ZFamData zFamilia = zData.CreateFamilia(tmpFamilias.getCursor().getString("Codigo"));
                            zFamilia.familia = tmpFamilias.getCursor().getString("Nombre");
                            zFamilia.unidades = CursorDoubleAdder.addCursorDouble(tmpCursor, "UNI", zFamilia.unidades);
                            zFamilia.importe = cCore.INSTANCE.roundd(tmpCursor.getCursor().getDouble("IMP") + zFamilia.importe, cCore.INSTANCE.getCurrencyDecimals());
                        }
                    }

                    tmpCursor.getCursor().moveToNext();
                }
            }
        }

        tmpCursor.closeDataConnection();
        tmpCursor.destroy();

        // Ahora lo mismo pero con los Vendedores
        tmpCursor = new fpGenericDataSource(null);

        if (!cMainObject.INSTANCE.getTRAINING()) {
            tmpCursor.setConnectionId("main");
        } else {
            tmpCursor.setConnectionId("training");
        }
        StringBuilder queryCol = new StringBuilder();
        queryCol.append("select CABT.UsuarioCobro \"USUARIO\", sum(CABT.Importe) \"IMP\" from td_CabecerasTicket CABT where CABT.Estado = 'A' and FechaCobro >= '");
        DateFieldAppender.appendDateField(datePeriod.FromDate, queryCol, "' and FechaCobro <= '");
        // Per-user totals of headers with Estado 'A', grouped by UsuarioCobro; each user then gets
        // the detail that fillVendorData queries.
        tmpCursor.setQuery(DateFieldStringBuilder.buildDateString(datePeriod.ToDate, queryCol, "' ") + "group by CABT.UsuarioCobro order by CABT.UsuarioCobro asc");
        tmpCursor.activateDataConnection(Boolean.FALSE);
        tmpCursor.getCursor().moveToFirst();
        if (tmpCursor.getCursor().getCount() > 0) {
            tmpCursor.getCursor().moveToFirst();
            while (!CursorEndChecker.isCursorAtEnd(tmpCursor)) {
                tmpUsuarios.setQuery("SELECT * from ts_Usuarios where Codigo='" + sqlText(tmpCursor.getCursor().getString("USUARIO")) + "'");
                tmpUsuarios.refreshCursor();

                ZData.ZVenData zVen = zData.new ZVenData();
                // Name lookup in ts_Usuarios; an unknown user shows the raw UsuarioCobro as both
                // code and name.
                if (tmpUsuarios.getCursor().getCount() > 0) {
                    zVen.codigovendedor = DataSourceValueReader.readString(tmpUsuarios, "Codigo");
                    zVen.vendedor = tmpUsuarios.getCursor().getString("Nombre");
                } else {
                    zVen.codigovendedor = tmpCursor.getCursor().getString("USUARIO");
                    zVen.vendedor = tmpCursor.getCursor().getString("USUARIO");
                }

                // importe is the summed Importe of this user's headers in the range.
                zVen.importe = CursorDoubleReader.readCursorDouble(tmpCursor, "IMP");

                String vendor = tmpCursor.getCursor().getString("USUARIO");

                // Runs five queries plus two per payment-method row for each vendor, so the
                // report's cost grows with the number of users and methods.
                fillVendorData(zVen, vendor, datePeriod);

                zData.AddVendedores(zVen);

                tmpCursor.getCursor().moveToNext();
            }
        }

        tmpCursor.closeDataConnection();
        tmpCursor.destroy();

        tmpCursor = new fpGenericDataSource(null);
        if (!cMainObject.INSTANCE.getTRAINING()) {
            tmpCursor.setConnectionId("main");
        } else {
            tmpCursor.setConnectionId("training");
        }
        StringBuilder queryCol2 = new StringBuilder();
        // Tax lines are grouped by Impuesto: BASE sums BaseCalculo, and CUOTA adds ImporteCuota
        // and ImporteRecargo.
        queryCol2.append("select IMPT.Impuesto \"IMPUESTO\", sum(IMPT.BaseCalculo) \"BASE\", sum(IMPT.ImporteCuota)+sum(IMPT.ImporteRecargo) \"CUOTA\", sum(IMPT.BaseCalculo)+sum(IMPT.ImporteCuota)+sum(IMPT.ImporteRecargo) \"TOTAL\" from td_ImpuestosTicket IMPT, td_CabecerasTicket CABT where CABT.Codigo = IMPT.CodigoTicket and CABT.Caja = IMPT.CodigoCaja and CABT.Estado = 'A' and FechaCobro >= '");
        DateFieldAppender.appendDateField(datePeriod.FromDate, queryCol2, "' and FechaCobro <= '");
        DateQueryBuilder.setDateQuery(datePeriod.ToDate, queryCol2, "' group by IMPT.Impuesto order by IMPT.Impuesto asc", tmpCursor);
        if (RowCounter.countRows(tmpCursor, Boolean.FALSE) > 0) {
            tmpCursor.getCursor().moveToFirst();
            while (!CursorEndChecker.isCursorAtEnd(tmpCursor)) {
                tmpImpuestos.setQuery("SELECT * from tm_Impuestos where Codigo='" + sqlText(tmpCursor.getCursor().getString("IMPUESTO")) + "'");
                tmpImpuestos.refreshCursor();

                ZData.ZImpData zImp = zData.new ZImpData();
                if (tmpImpuestos.getCursor().getCount() > 0) {
                    tmpImpuestos.getCursor().moveToFirst();
                    // Percentage label from the tax master, formatted with the percent format
                    // followed by "%". An unknown tax shows its code and an empty name.
                    zImp.porcentaje = cMainObject.INSTANCE.getPercentFormat().format(tmpImpuestos.getCursor().getDouble("PorImpuesto")) + "%";
                } else {
                    zImp.porcentaje = tmpCursor.getCursor().getString("IMPUESTO");
                }

                zImp.base_imponible = CursorDoubleReader.readCursorDouble(tmpCursor, "BASE");
                zImp.cuota_impuesto = CursorDoubleReader.readCursorDouble(tmpCursor, "CUOTA");
                if (tmpImpuestos.getCursor().getCount() > 0) {
                    zImp.nombre_impuesto = tmpImpuestos.getCursor().getString("Nombre");
                } else {
                    zImp.nombre_impuesto = "";
                }

                zData.AddImps(zImp);

                tmpCursor.getCursor().moveToNext();

            }
        }

        tmpCursor.closeDataConnection();
        tmpCursor.destroy();

        // Creamos también la frase de total
        tmpCursor2 = new fpGenericDataSource(null);
        if (!cMainObject.INSTANCE.getTRAINING()) {
            tmpCursor2.setConnectionId("main");
        } else {
            tmpCursor2.setConnectionId("training");
        }

        StringBuilder queryCol3 = new StringBuilder();
        // One aggregate row for the whole range; the loop adds it onto the zero set above.
        queryCol3.append("select sum(Importe) \"TOTALIMPORTE\" from td_CabecerasTicket where Estado = 'A' and FechaCobro >= '");
        DateFieldAppender.appendDateField(datePeriod.FromDate, queryCol3, "' and FechaCobro <= '");
        DateQueryBuilder.setDateQuery(datePeriod.ToDate, queryCol3, "'", tmpCursor2);

        if (RowCounter.countRows(tmpCursor2, Boolean.FALSE) > 0) {
            tmpCursor2.getCursor().moveToFirst();
            while (!CursorEndChecker.isCursorAtEnd(tmpCursor2)) {
                zData.total = CursorDoubleAdder.addCursorDouble(tmpCursor2, "TOTALIMPORTE", zData.total);
                tmpCursor2.getCursor().moveToNext();
            }
        }

        tmpCursor2.closeDataConnection();
        tmpCursor2.destroy();

        // Imprimimos los TRAMOS
        if (bTramos) {
            zData.imprimir_tramos = "Yes";
            // One query per hour, 0 to 23, giving 24 slots whether or not the hour had sales.
            for (int i = 0; i < 24; i++) {
                ZData.ZTramData tData = buildTramoData(i, zData, datePeriod);

                zData.AddTramos(tData);
            }
        } else {
            zData.imprimir_tramos = "No";
        }

        // Imprimimos los TICKETS DESCARTADOS
        zData.imprimir_ticketsdescartados = "Yes";

        // Discarded tickets and lines are always included. From here on the connection follows
        // cCore's getTrainingUsuario, whereas the sections above follow cMainObject's getTRAINING.
        tmpCursor2 = new fpGenericDataSource(null);
        if (!cCore.INSTANCE.getTrainingUsuario()) {
            tmpCursor2.setConnectionId("main");
        } else {
            tmpCursor2.setConnectionId("training");
        }

        StringBuilder queryCol4 = new StringBuilder();
        queryCol4.append("SELECT * FROM td_CabecerasTicket where Estado = 'D' and FechaCobro >= '");
        DateFieldAppender.appendDateField(datePeriod.FromDate, queryCol4, "' and FechaCobro <= '");
        // Headers in state D within the range that have a UsuarioCobro, newest first.
        DateQueryBuilder.setDateQuery(datePeriod.ToDate, queryCol4, "' and UsuarioCobro is not null order by FechaCobro desc", tmpCursor2);
        if (RowCounter.countRows(tmpCursor2, Boolean.FALSE) > 0) {
            tmpCursor2.getCursor().moveToFirst();
            while (!CursorEndChecker.isCursorAtEnd(tmpCursor2)) {
                tmpUsuarios.setQuery("SELECT * from ts_Usuarios where Codigo='" + sqlText(tmpCursor2.getCursor().getString("UsuarioCobro")) + "'");
                tmpUsuarios.refreshCursor();

                ZData.ZTicketDescartadoData tDescartado = zData.new ZTicketDescartadoData();
                if (tmpUsuarios.getCursor().getCount() > 0) {
                    tDescartado.usuario = DataSourceValueReader.readString(tmpUsuarios, "Nombre");
                } else {
                    tDescartado.usuario = "";
                }

                tDescartado.caja = tmpCursor2.getCursor().getString("Caja");
                // The ticket code is read as a double and formatted with the computed format;
                // fecha is the display form and fechafield keeps the raw field.
                tDescartado.ticket = cCore.INSTANCE.getComputedDFormat().format(tmpCursor2.getCursor().getDouble("Codigo"));
                tDescartado.fecha = pBasics.getStringFromDate(pBasics.getDateFromField(tmpCursor2.getCursor().getString("FechaCobro")));
                tDescartado.fechafield = tmpCursor2.getCursor().getString("FechaCobro");

                tDescartado.total = CursorDoubleReader.readCursorDouble(tmpCursor2, "Importe");

                zData.AddTicketDescartado(tDescartado);
                tmpCursor2.getCursor().moveToNext();
            }
        }

        tmpCursor2.closeDataConnection();
        tmpCursor2.destroy();

        // Imprimimos las LINEAS DESCARTADAS
        zData.imprimir_lineasdescartadas = "Yes";

        tmpCursor2 = new fpGenericDataSource(null);
        if (!cCore.INSTANCE.getTrainingUsuario()) {
            tmpCursor2.setConnectionId("main");
        } else {
            tmpCursor2.setConnectionId("training");
        }

        StringBuilder queryCol5 = new StringBuilder();
        // Lines in state D on headers not in state D, by FechaDescarte, with a UsuarioDescarte
        // set, newest first. User and article names fall back to empty strings.
        queryCol5.append("SELECT tLIN.* from td_CabecerasTicket tCAB, td_LineasTicket tLIN where tCAB.Estado <> 'D' and tCAB.Caja = tLIN.CodigoCaja and tCAB.Codigo = tLIN.CodigoTicket and tLIN.Estado = 'D'  and tLIN.FechaDescarte >= '");
        DateFieldAppender.appendDateField(datePeriod.FromDate, queryCol5, "' and tLIN.FechaDescarte <= '");
        DateQueryBuilder.setDateQuery(datePeriod.ToDate, queryCol5, "' and tLIN.UsuarioDescarte is not null order by tLIN.FechaDescarte desc", tmpCursor2);
        if (RowCounter.countRows(tmpCursor2, Boolean.FALSE) > 0) {
            tmpCursor2.getCursor().moveToFirst();
            while (!CursorEndChecker.isCursorAtEnd(tmpCursor2)) {
                tmpUsuarios.setQuery("SELECT * from ts_Usuarios where Codigo='" + sqlText(tmpCursor2.getCursor().getString("UsuarioDescarte")) + "'");
                tmpUsuarios.refreshCursor();

                ZData.ZLineaDescartadaData tLineaDescartada = zData.new ZLineaDescartadaData();
                if (tmpUsuarios.getCursor().getCount() > 0) {
                    tLineaDescartada.usuario = DataSourceValueReader.readString(tmpUsuarios, "Nombre");
                } else {
                    tLineaDescartada.usuario = "";
                }

                tLineaDescartada.caja = tmpCursor2.getCursor().getString("CodigoCaja");
                // The line's ticket code is formatted the same way as for discarded tickets.
                tLineaDescartada.ticket = cCore.INSTANCE.getComputedDFormat().format(tmpCursor2.getCursor().getDouble("CodigoTicket"));
                tLineaDescartada.fecha = pBasics.getStringFromDate(pBasics.getDateFromField(tmpCursor2.getCursor().getString("FechaDescarte")));
                tLineaDescartada.fechafield = tmpCursor2.getCursor().getString("FechaDescarte");

                tLineaDescartada.unidades = CursorDoubleReader.readCursorDouble(tmpCursor2, "Unidades");
                tLineaDescartada.total = CursorDoubleReader.readCursorDouble(tmpCursor2, "ImporteTotal");

                tmpArticulos.setQuery("SELECT * from tm_Articulos where Codigo='" + sqlText(tmpCursor2.getCursor().getString("Articulo")) + "'");
                tmpArticulos.refreshCursor();

                if (tmpArticulos.getCursor().getCount() > 0) {
                    tLineaDescartada.articulo = DataSourceValueReader.readString(tmpArticulos, "Nombre");
                } else {
                    tLineaDescartada.articulo = "";
                }

                zData.AddLineaDescartada(tLineaDescartada);
                tmpCursor2.getCursor().moveToNext();
            }
        }

        tmpCursor2.closeDataConnection();
        tmpCursor2.destroy();

        // Incomes, payments and vales come from the static helpers; fillIngresosPagos adds onto
        // totalingresos and totalpagos as zData holds them.
        fillIngresosPagos(zData, datePeriod);
        fillVales(zData, datePeriod);

        // Logo flags follow the printer as in PrintZ, but Print gets a null queue manager here.
        if (printer != null) {
            if (printer.getPrintHeader()) {
                zData.MUSTPRINTLOGOTIPOCABECERA = "Yes";
                zData.MUSTNOTPRINTLOGOTIPOCABECERA = "No";
            } else {
                zData.MUSTPRINTLOGOTIPOCABECERA = "No";
                zData.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
            }
            if (printer.getPrintFooter()) {
                zData.MUSTPRINTLOGOTIPOPIE = "Yes";
                zData.MUSTNOTPRINTLOGOTIPOPIE = "No";
            } else {
                zData.MUSTPRINTLOGOTIPOPIE = "No";
                zData.MUSTNOTPRINTLOGOTIPOPIE = "Yes";
            }

            CustomPrinterEngine printerDriver = new CustomPrinterEngine(printer.getResolvedPort(), pBasics.BaudFromEnum(printer.getPortSpeed()), printer);
            printerDriver.setDataToPrint(zData);
            printerDriver.Print(manager, "ES", "PruebaReceipt", null);

        }
        if (printer != null) {
            printer.ClosePort();
            printer.DisposePort();
        }

        // Lookup sources are released only here, after printing.
        tCursor2.closeDataConnection();
        tCursor2.destroy();

        tmpImpuestos.closeDataConnection();
        tmpImpuestos.destroy();

        tmpArticulos.closeDataConnection();
        tmpArticulos.destroy();

        tmpFamilias.closeDataConnection();
        tmpFamilias.destroy();

        tmpUsuarios.closeDataConnection();
        tmpUsuarios.destroy();

        tmpMediosPago.closeDataConnection();
        tmpMediosPago.destroy();

    }

    public static void fillIngresosPagos(ZData z, pDateRange dateRange) {
        fpGenericDataSource tmpCursor = new fpGenericDataSource(null);
        if (!cCore.INSTANCE.getTrainingUsuario()) {
            tmpCursor.setConnectionId("main");
        } else {
            tmpCursor.setConnectionId("training");
        }
        StringBuilder query2 = new StringBuilder();
        query2.append("select * from td_LineasParte where Estado = 'A' and FechaCreacion >= '");
        DateFieldAppender.appendDateField(dateRange.FromDate, query2, "' and FechaCreacion <= '");
        DateQueryBuilder.setDateQuery(dateRange.ToDate, query2, "' order by FechaCreacion", tmpCursor);
        // Runs the query and positions on the first row before the loop.
        QueryRunner.activateAndMoveFirst(tmpCursor, Boolean.FALSE);
        while (!CursorEndChecker.isCursorAtEnd(tmpCursor)) {
            if (ColumnValueChecker.isFieldEqual(tmpCursor, "Tipo", "I")) {
                ZData.ZIngresosData ingreso = z.new ZIngresosData();
                ingreso.fecha = pBasics.getStringFromDate(pBasics.getDateFromField(tmpCursor.getCursor().getString("FechaCreacion")));
                ingreso.concepto = tmpCursor.getCursor().getString("Nombre");
                ingreso.total = CursorDoubleReader.readCursorDouble(tmpCursor, "ImporteTotal");
                z.AddIngreso(ingreso);
                z.totalingresos = CursorDoubleAdder.addCursorDouble(tmpCursor, "ImporteTotal", z.totalingresos);
            } else {
                ZData.ZPagosData pago = z.new ZPagosData();
                pago.fecha = pBasics.getStringFromDate(pBasics.getDateFromField(tmpCursor.getCursor().getString("FechaCreacion")));
                pago.concepto = tmpCursor.getCursor().getString("Nombre");
                pago.total = CursorDoubleReader.readCursorDouble(tmpCursor, "ImporteTotal");
                z.AddPago(pago);
                z.totalpagos = CursorDoubleAdder.addCursorDouble(tmpCursor, "ImporteTotal", z.totalpagos);
            }

            tmpCursor.getCursor().moveToNext();
        }

        tmpCursor.closeDataConnection();
        tmpCursor.destroy();
    }

    /**
     * Counts payment rows for one method in the range, not distinct tickets, since
     * count(CABT.Codigo) counts every joined row. A null or empty vendor drops the UsuarioCreacion
     * filter. Grouping by MedioPago under a one-method filter yields zero rows or one; no row or a
     * null count returns 0.
     */
    public static int countTicketsByMedio(String medio, pDateRange dateRange, String vendor) {
        int num = 0;
        fpGenericDataSource tmpCursor = new fpGenericDataSource(null);
        if (!cCore.INSTANCE.getTrainingUsuario()) {
            tmpCursor.setConnectionId("main");
        } else {
            tmpCursor.setConnectionId("training");
        }
        if (!pBasics.isNotNullAndEmpty(vendor)) {
            StringBuilder sql = new StringBuilder();
            sql.append("select count (CABT.Codigo) \"NUMERO\" from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A' and (COBT.Estado <> 'D' and COBT.Estado <> 'G' and COBT.Estado <> 'U' and COBT.Estado <> 'Z') and FechaCobro >= '");
            DateFieldAppender.appendDateField(dateRange.FromDate, sql, "' and FechaCobro <= '");
            tmpCursor.setQuery(DateFieldComposer.appendDateFields(dateRange.ToDate, sql, "' and COBT.MedioPago = '", sqlText(medio), "' group by COBT.MedioPago"));
        } else {
            StringBuilder sql = new StringBuilder();
            sql.append("select count (CABT.Codigo) \"NUMERO\" from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A' and (COBT.Estado <> 'D' and COBT.Estado <> 'G' and COBT.Estado <> 'U' and COBT.Estado <> 'Z') and FechaCobro >= '");
            DateFieldAppender.appendDateField(dateRange.FromDate, sql, "' and FechaCobro <= '");
            sql.append(pBasics.getFieldFromDate(dateRange.ToDate));
            sql.append("' and COBT.MedioPago = '");
            sql.append(sqlText(medio));
            sql.append("' and COBT.UsuarioCreacion = '");
            QueryAppender.appendAndSetQuery(sql, sqlText(vendor), "' group by COBT.MedioPago", tmpCursor);
        }

        if (RowCounter.countRows(tmpCursor, Boolean.FALSE) > 0) {
            if (!CursorNullChecker.isCursorNull(tmpCursor, 0)) {
                num = tmpCursor.getCursor().getInt(0);
            }
        }

        tmpCursor.closeDataConnection();
        tmpCursor.destroy();

        return num;

    }

    /**
     * Doubles each single quote so the value fits inside a quoted SQL literal, for example a'b
     * becomes a''b; null is returned as null.
     */
    private static String sqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

}
