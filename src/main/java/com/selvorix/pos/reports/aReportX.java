/*
 * Shows an X report screen: a grid of active tickets of types A, B and N that have no Z report
 * number, a date-range editor with a filter button, and commands to print, preview, export or send
 * the report. The filter, the initial range and every print command pass their dates through
 * applyInformeZHour, which moves both bounds by a configured start time. Print commands enter
 * through Command_Generic, which checks for X data, and Command_Print, which asks which detail
 * sections to include and stores the answer in withLines and withTramos. PreviewX fetches the
 * current X report data, renders a main and an employee template into one item list, and returns
 * it on the main thread; generateReport turns that list into a PDF. PrintX sends the same data to
 * the device printer on a worker thread while a busy dialog, guarded by syncLock, is shown.
 */
package com.selvorix.pos.reports;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pDateRange;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pExternalStorage;
import com.selvorix.base.common.pInputDialog;
import com.selvorix.base.common.pLogger;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.devices.fpDevicePrinter;
import com.selvorix.base.components.devices.fpDevicePrinterStatus;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.components.fpEditGrid;
import com.selvorix.base.components.viewlib.CustomViewEngine;
import com.selvorix.base.components.viewlib.TemplateManager;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditDateRange;
import com.selvorix.base.gateway.fpGatewayEditGrid;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.EditorButtonStyler;
import com.selvorix.pos.assist.HelpInfoSetter;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.DateFieldAppender;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.cXReport;
import com.selvorix.pos.commons.persistence.cZReport;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.structs.ZData;
import com.selvorix.pos.components.cGeneratePDF;
import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.documents.DateQueryBuilder;
import com.selvorix.pos.forms.fPreview;
import com.selvorix.pos.pReportsLauncher;
import com.selvorix.pos.themes.api.cInterface;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Grid-style report page driven by the generic data framework. The command methods look up screen
 * state by the editor names used in createFields (Ed_RangoFechas, Gr_Documentos,
 * Bt_ButtonTicketsFiltro), so a name changed there must also change at every lookup below.
 */
public class aReportX extends fpGenericData{

    /**
     * Root page view created in instantiatePage. close empties it and sets it to null, so it is
     * null after close.
     */
    public LinearLayout pageView;
    /**
     * Result of the last filter run. It is false when cZReport.IsDataPresent found no X data for
     * the chosen range and true otherwise. It starts true before any filter has run.
     */
    public boolean hasData = true;

    /**
     * Receives the data actions routed through setOnDataActionAlternative in the constructor. Only
     * the Custom action whose code is Bt_ButtonTicketsFiltro does any work. Every action, handled
     * or not, returns true.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {
            switch (action.getToolBarAction()) {
                case Custom:
                    if (pBasics.isEquals(action.getCode(), "Bt_ButtonTicketsFiltro")) {
                        // Reads the range currently set in the date editor. A null value is
                        // replaced by an all-dates range, so the grid query and the data check
                        // still run.
                        pDateRange dateRange = (pDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                        if (dateRange == null) {
                            dateRange = new pDateRange();
                            dateRange.AllDates = true;
                        }
                        // The all-dates branch sets a query with no date bound. The other branch
                        // bounds FechaCobro by the shifted range.
                        if (dateRange.AllDates) {
                            fpGenericDataSource theDS = getDataSourceById("main");
                            // Selects active tickets of types A, B and N that are not yet assigned
                            // to a Z report, newest first. This branch sorts by FechaCreacion,
                            // while the ranged query and createDataConnection sort by FechaCobro.
                            String query = "SELECT * FROM td_CabecerasTicket where Estado = 'A' ";
                            query += " and Tipo in ('A', 'B', 'N') ";
                            query += " and (ReportZ is null or ReportZ = 0)";
                            query += " order by FechaCreacion desc";
                            theDS.setQuery(query);
                            // Re-reads the cursor so the grid shows the new query at once.
                            theDS.refreshCursor();

                            // The data check is separate from the grid. The query is replaced
                            // either way, and the user gets a message only when the X report has
                            // nothing for the range.
                            if (!cZReport.IsDataPresent(cZReport.ZKIND.X,dateRange,0.0)) {
                                pMessage.ShowMessage(activityForm,cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("Informe_X_Sin_Datos"));
                                hasData = false;
                            } else
                                hasData = true;
                        } else {
                            // Shifts the chosen dates by the configured start time before they
                            // reach the SQL. The Date objects are changed in place.
                            applyInformeZHour(dateRange.FromDate, dateRange.ToDate);


                            fpGenericDataSource theDS = getDataSourceById("main");
                            String query = "SELECT * FROM td_CabecerasTicket where Estado = 'A' ";
                            query += " and Tipo in ('A', 'B', 'N') ";
                            query += " and FechaCobro >= ";
                            query += "'";
                            // The builder text ends just after an opening quote. The from date and
                            // the to date are then added by DateFieldAppender and
                            // DateQueryBuilder, each given the literal SQL that follows its date,
                            // which closes with the ReportZ filter and the FechaCobro ordering.
                            // The data source is passed to the last call.
                            StringBuilder queryBuilder = new StringBuilder(query);
                            DateFieldAppender.appendDateField(dateRange.FromDate, queryBuilder, "' and FechaCobro <= '");
                            DateQueryBuilder.appendDateClause(dateRange.ToDate, queryBuilder, "' and (ReportZ is null or ReportZ = 0) order by FechaCobro desc", theDS);
                            // Same data check as the all-dates branch, now on the shifted range.
                            if (!cZReport.IsDataPresent(cZReport.ZKIND.X,dateRange,0.0)) {
                                pMessage.ShowMessage(activityForm,cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("Informe_X_Sin_Datos"));
                                hasData = false;
                            } else
                                hasData = true;

                        }
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Builds the page inside theView, which must be a LinearLayout, and attaches it to initForm.
     * initForm is cast to pReportsLauncher, so it must be one. Its acrobat, printer and preview
     * print options are switched on.
     */
    public aReportX(Object theView, Context context,cGenericActivity initForm) {
        // The parent receives no view here; instantiatePage creates the page just below.
        super(null);
        this.context = context;
        // Codigo is the key field of the grid rows.
        keyFields.add("Codigo");

        instantiatePage((LinearLayout) theView, R.string.Informe_X);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        HelpInfoSetter.setHelpInfo(initForm,R.string.Ayuda___Informe_Z, R.string.HELPINFORMEZ, "Ayuda___Informe_Z");
        initForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportX));
        this.pageLayout = pEnum.PageLayout.Single;
        activityMenu = initForm.getActivityMenu();
        drawerMenu = initForm.getDrawerMenu();
        this.activityForm = initForm;
        initForm.SetTitle(getCardCaption());
        pReportsLauncher myForm = (pReportsLauncher) this.activityForm;
        myForm.print_showacrobat = true;
        myForm.print_showprinter = true;
        myForm.print_showpreview = true;
        // Routes data actions, including the one behind the filter button, to
        // ActionExecuteListener.
        setOnDataActionAlternative(ActionExecuteListener);

    }

    @Override
    public void createDataConnection() {
        // Chooses the connection by user mode: training users read the same unreported tickets
        // through the training connection, all others through main. The initial query has no date
        // bound; the filter button narrows it later.
        if (!cCore.INSTANCE.getTrainingUsuario())
            addQuery("main", "SELECT * FROM td_CabecerasTicket where Estado = 'A'  and Tipo in ('A', 'B', 'N')  and (ReportZ is null or ReportZ = 0) order by FechaCobro desc", "main");
        else
            addQuery("main", "SELECT * FROM td_CabecerasTicket where Estado = 'A'  and Tipo in ('A', 'B', 'N')  and (ReportZ is null or ReportZ = 0) order by FechaCobro desc", "training");
    }

    @Override
    public void createFields() {
        // hidenField (true) is passed only to the Caja and Codigo fields. dateRange is used only
        // as an argument to the filter button styler.
        Boolean hidenField;
        Boolean dateRange = true;
        hidenField = true;

        addField("main", "Caja", "DM_CODIGO_20", true, false, hidenField);
        addField("main", "Codigo", "DM_NUMERIC_0DEC", true, false, hidenField);
        addField("main", "CodigoFiscal", "DM_NUMERIC_0DEC", true, false);
        addField("main", "FechaCobro", "DM_DATETIME", false, false);
        addField("main", "Unbound_NombreAnalitica", "DM_NOMBRECLIENTES", false, false, true, "Cliente");
        addField("main", "BaseImponible", "DM_MONEY", false, false);
        addField("main", "Impuestos", "DM_MONEY", false, false);
        addField("main", "Importe", "DM_MONEY", false, false);
        addField("main", "Tipo", "DM_TIPO_TICKET", false, false);

        // Date-range editor. Its current value is the pDateRange that the filter and every print
        // command read.
        addEditor("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 210, 50, "", null, "DM_NOMBRE_20", 0);
        // Filter button bound to the main data source with its caption hidden. It is styled below
        // with the filter icon.
        addEditor("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330, 71, 0, 50, cCommon.getLanguageString("Filtrar"), getDataSourceById("main"), false, "", 0).setHideCaption(true);
        EditorButtonStyler.styleEditorButton(getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro"), dateRange, true, R.drawable.aa_filter);

        // Grid over the main data source with row selection off. Each Ed_ editor below passes this
        // grid as its parent and becomes one of its columns.
        addEditor("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 135, -1, -1, "", getDataSourceById("main"), true, "", 0).setGridSelectable(false).setHideCaption(true);

        // Caja, Codigo, Cliente, Base and Impuestos are marked with
        // setGridColumnPortraitHide(true). Factura, Fecha, Total and Tipo have no such call.
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Caja", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 30, cCommon.getLanguageString("Caja"), getDataSourceById("main").fieldCollectionFindByName("Caja"), "DM_CODIGO_20", 0).setGridColumnPortraitHide(true);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 60, cCommon.getLanguageString("Código"), getDataSourceById("main").fieldCollectionFindByName("Codigo"), "DM_NUMERIC_0DEC", 0).setGridColumnPortraitHide(true);

        // The invoice column is 120 wide when cTicket.GetEmpresaIdLocal returns a non-empty value,
        // and 100 otherwise.
        int facturaLabelWidth = pBasics.isNotNullAndEmpty(cTicket.GetEmpresaIdLocal()) ? 120 : 100;
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_CodigoFiscal", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, facturaLabelWidth, cCommon.getLanguageString("Factura"), getDataSourceById("main").fieldCollectionFindByName("CodigoFiscal"), "DM_NUMERIC_0DEC", 0);
        // The invoice column shows a composed invoice number instead of the raw CodigoFiscal. For
        // each row, ObtenerInvoice receives SerieFiscal, IdLocal, CajaFiscal and CodigoFiscal from
        // the current cursor row; SELECT * brings in these columns even though only CodigoFiscal
        // is declared as a field. The text colour comes from the theme's cellTextColorHighlight
        // element.
        getDataViewById("main").EditorCollectionFindByName("Ed_CodigoFiscal").setCustomizeValueListener(new fpEditor.OnCustomizeValueListener() {
            @Override
            public Integer CustomizeColor(Object value, fpEditor editor, Object dataRow, pCursor currentRow) {
                return cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"cellTextColorHighlight","");
            }

            @Override
            public Object CustomizeValue(Object value, fpEditor editor, Object dataRow, pCursor currentRow) {
                return cTicket.ObtenerInvoice(currentRow.getString("SerieFiscal"), currentRow.getString("IdLocal"), currentRow.getString("CajaFiscal"), currentRow.getDouble("CodigoFiscal"));
            }
        });
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Fecha", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 120, cCommon.getLanguageString("Fecha"), getDataSourceById("main").fieldCollectionFindByName("FechaCobro"), "DM_DATETIME", 0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 195, cCommon.getLanguageString("Cliente"), getDataSourceById("main").fieldCollectionFindByName("Unbound_NombreAnalitica"), "DM_NOMBRE_60", 0).setGridColumnPortraitHide(true);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Base", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("Base Imp."), getDataSourceById("main").fieldCollectionFindByName("BaseImponible"), "DM_MONEY", 0).setGridColumnPortraitHide(true);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Impuestos", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("Impuestos"), getDataSourceById("main").fieldCollectionFindByName("Impuestos"), "DM_MONEY", 0).setGridColumnPortraitHide(true);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("Total"), getDataSourceById("main").fieldCollectionFindByName("Importe"), "DM_MONEY", 0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Tipo", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 70, cCommon.getLanguageString("Tipo"), getDataSourceById("main").fieldCollectionFindByName("Tipo"), "DM_TIPO_TICKET", 0);

        // Footer operations: Ed_Codigo counts the rows, while base, taxes and total are summed.
        // Each operation has its own translated label.
        getDataViewById("main").EditorCollectionFindByName("Ed_Codigo").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Count);
        getDataViewById("main").EditorCollectionFindByName("Ed_Codigo").setColumnOperationLiteral(cCommon.getLanguageString("Líneas: "));

        getDataViewById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        getDataViewById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationLiteral(cCommon.getLanguageString("B.Imp: "));

        getDataViewById("main").EditorCollectionFindByName("Ed_Impuestos").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        getDataViewById("main").EditorCollectionFindByName("Ed_Impuestos").setColumnOperationLiteral(cCommon.getLanguageString("Imp: "));

        getDataViewById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        getDataViewById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));

        // Links the button to the action registered in createActions under the same name, which
        // reaches ActionExecuteListener. The action must already exist when this lookup runs.
        getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(getDataActionById("main").actionCollectionFindByName("Bt_ButtonTicketsFiltro"));
    }

    @Override
    public void createActions() {
        // Registers the Custom action that the filter button triggers. Its code must match the
        // string ActionExecuteListener compares against.
        addAction("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
    }

    @Override
    public void createFilterBar() {

    }

    @Override
    public void createToolBar() {

    }

    @Override
    public void createFooterBar() {

    }

    /**
     * Preloads the date editor with today from 00:00:00 to 23:59:59, shifted by the configured
     * start time. For example, with USE_INFORMEZHORA set to 0600 the picker shows 06:00:00 today
     * to 05:59:59 tomorrow.
     */
    @Override
    public void manuallyCreateComponents() {
        pDateRange theRange = new pDateRange();
        Date f = new Date();
        // The getters of Date and this constructor use the same year and month offsets, so the
        // pair rebuilds today's calendar date in the default time zone with a new time of day.
        theRange.FromDate = new Date(f.getYear(), f.getMonth(), f.getDate(), 0, 0, 0);
        theRange.ToDate = new Date(f.getYear(), f.getMonth(), f.getDate(), 23, 59, 59);
        applyInformeZHour(theRange.FromDate, theRange.ToDate);

        fpGatewayEditDateRange theMonthDatePicker = (fpGatewayEditDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
        theMonthDatePicker.setFromDate(theRange.FromDate);
        theMonthDatePicker.setToDate(theRange.ToDate);
        // The picker opens in All mode with the all, month, period and year pages enabled. setTabs
        // is called after those flags are set.
        theMonthDatePicker.setDateRangeMode(pEnum.DateRangeModeEnum.All);
        theMonthDatePicker.setPage_All_Enabled(true);
        theMonthDatePicker.setPage_Month_Enabled(true);
        theMonthDatePicker.setPage_Period_Enabled(true);
        theMonthDatePicker.setPage_Year_Enabled(true);
        theMonthDatePicker.setTabs();
    }

    @Override
    public void manuallyDestroyComponents() {

    }

    @Override
    public void close() {
        // Base cleanup runs first. Then the page's child views are removed and the reference is
        // dropped.
        super.close();
        if (pageView != null) {
            pageView.removeAllViews();
            pageView.removeAllViewsInLayout();
            pageView = null;
        }
    }

    @Override
    public void refreshView() {
        super.refreshView();
        // After the base refresh, the grid component is told to update. If the grid editor or its
        // component reference is missing, nothing more happens.
        if (getDataViewById("main").EditorCollectionFindByName("Gr_Documentos")!=null) {
            fpGatewayEditGrid gtw = (fpGatewayEditGrid) getDataViewById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
            if (gtw != null)
                gtw.DoNow();
        }
    }

    /**
     * Creates the page inside the container and keeps its body as viewRoot, so R.id.assistpagebody
     * must exist in the page layout. It then sets the translated title as card caption; the
     * constructor reads that caption afterwards for the window title.
     */
    public void instantiatePage(LinearLayout pContainerView, int pTitle) {
        pageView = createPage(pContainerView, pTitle);
        viewRoot = (RelativeLayout) pageView.findViewById(R.id.assistpagebody);
        setCardCaption(cCommon.getLanguageString(pTitle));
    }

    public void Command_Generic(pEnum.PrintAction printAction) {

        // Every print action is gated on X data for the editor's current range. Without data, even
        // CSV export stops after the message.
        pDateRange theRange = (pDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
        if (!cZReport.IsDataPresent(cZReport.ZKIND.X,theRange,0.0)) {
            pMessage.ShowMessage(this.activityForm,cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("Informe_X_Sin_Datos"));
            return;
        }

        // Command_Print takes the flags PDF, email, google and preview. Ticket print sets none of
        // them. PDF export sets PDF. Send-email and ticket-email set PDF and email. Cloud print
        // sets PDF, email and google. Preview sets only preview.
        switch (printAction) {
            case PrintTicket:
                this.Command_Print(false,false,false,false);
                break;
            case ExportPDF:
                this.Command_Print(true,false,false,false);
                break;
            case SendEmail:
            case PrintTicketEmail:
                this.Command_Print(true,true,false,false);
                break;
            case GooglePrint:
                this.Command_Print(true,true,true,false);
                break;
            case ExportCSV:
                // CSV export reads the rows straight from the grid component and hands them to
                // aReportFramework with parsed date bounds. For all dates both bounds passed to
                // getParsedDates are null; otherwise the shifted range is passed.
                fpEditGrid oven = (fpEditGrid)((fpGatewayEditGrid)this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference()).getComponent();
                pDateRange rangoFechas = (pDateRange)this.getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                if (rangoFechas == null) {
                    rangoFechas = new pDateRange();
                    rangoFechas.AllDates = true;
                }
                if (rangoFechas.AllDates)
                    aReportFramework.doPrintCommand(printAction,oven,(cGenericActivity)activityForm,cCommon.getLanguageString(R.string.Informe_Z),aReportFramework.getParsedDates(null, null));
                else {
                    applyInformeZHour(rangoFechas.FromDate, rangoFechas.ToDate);
                    aReportFramework.doPrintCommand(printAction,oven,(cGenericActivity)activityForm,cCommon.getLanguageString(R.string.Informe_Z),aReportFramework.getParsedDates(rangoFechas.FromDate, rangoFechas.ToDate));
                }
                break;
            case Preview:
                this.Command_Print(false,false,false,true);
                break;
        }

    }

    /**
     * On a fiscal printer, a plain print skips the options dialog and goes straight to PrintX with
     * article lines and tramos both on. PDF, email, cloud print and preview always ask first.
     */
    public void Command_Print(final boolean PDF, final boolean email, final boolean google, final boolean preview) {

        if ((!PDF) && (!preview) && (cPrintParser.IsImpresoraFiscal(dDevices.loadDevicePrinter()))) {
            try {
                this.PrintX(true, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // The option index is the switch case below: 0 is no extras, 1 is articles, 2 is
            // tramos and 3 is both.
            CharSequence[] options = {cCommon.getLanguageString(R.string.Sin_articulos_ni_tramos), cCommon.getLanguageString(R.string.Con_articulos), cCommon.getLanguageString(R.string.Con_tramos), cCommon.getLanguageString(R.string.Con_articulos_y_tramos)};

            // Item 0 is preselected, so the checked position read in onClick is normally 0 to 3.
            // The choice is stored in withLines and withTramos, which keep their previous values
            // for any other position.
            new AlertDialog.Builder(context, psCommon.currentPragma.getDialogStyle()).setSingleChoiceItems(options, 0, null).setPositiveButton(R.string.Aceptar,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                            switch (selectedPosition) {
                                case 0:
                                    withLines = false;
                                    withTramos = false;
                                    break;
                                case 1:
                                    withLines = true;
                                    withTramos = false;
                                    break;
                                case 2:
                                    withLines = false;
                                    withTramos = true;
                                    break;
                                case 3:
                                    withLines = true;
                                    withTramos = true;
                                    break;
                            }
                            try {
                                // Preview path: a null range becomes all dates and a real range is
                                // shifted. PreviewX then hands the rendered items to a new
                                // fPreview window. Exceptions while building that window are
                                // dropped.
                                if (preview) {
                                    pDateRange myRange = (pDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                                    if (myRange == null) {
                                        myRange = new pDateRange();
                                        myRange.AllDates = true;
                                    }
                                    if (!myRange.AllDates) {
                                        applyInformeZHour(myRange.FromDate, myRange.ToDate);
                                    }
                                    aReportX.PreviewX(withLines, withTramos,myRange,new aReportZ.PreviewCallback() {

                                        @Override
                                        public void onFinish(TemplateManager.TemplatePreview TCI) {
                                            fPreview fp = null;
                                            try {
                                                fp = new fPreview(cCommon.getLanguageString(R.string.PREVISUALIZACION_X));
                                                fp.setContext(getContext());
                                                fp.createLayout("main");
                                                fp.PreviewData(TCI);
                                            } catch (Exception e) {

                                            }
                                        }
                                    });
                                } else {
                                    // Without PDF, the choice goes to PrintX. PDF with email
                                    // passes a null path, so generateReport picks a timestamped
                                    // name. PDF without email asks the user for a file name first.
                                    if (!PDF) {
                                        PrintX(withLines, withTramos);
                                    } else {
                                        if (email) {
                                            generateReport(withLines, withTramos, null, true, google);
                                        } else {
                                            new pInputDialog(cMainObject.INSTANCE.getContext(), R.string.Informacion_al_usuario, R.string.Nombre_del_archivo__) {
                                                @Override
                                                public boolean onOkClicked(String text) {
                                                    if (pBasics.isNotNullAndEmpty(text)) {
                                                        // The entered name becomes a file in the Downloads
                                                        // folder with .pdf added. An empty or null entry
                                                        // creates nothing.
                                                        String path = pExternalStorage.getDownloadsPath() + "/" + text + ".pdf";
                                                        generateReport(withLines, withTramos, path, false, google);
                                                    }
                                                    return false;
                                                }
                                            }.show();
                                        }
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                    }).show();
        }
    }

    // Shifts both dates by the report start time configured in USE_INFORMEZHORA (HHmm)
    public final void applyInformeZHour(Date myFromDate, Date myToDate) {
        // Example: USE_INFORMEZHORA 0630 gives hora 6 and minutos 30, so 00:00:00 becomes 06:30:00
        // and 23:59:59 becomes 06:29:59 on the next day. An empty setting, or one that does not
        // parse as HHmm, leaves both dates unchanged.
        String Opcion = fpConfigData.getConfig("CLNT","USE_INFORMEZHORA");
        if (pBasics.isNotNullAndEmpty(Opcion)) {
            DateFormat df = new SimpleDateFormat("HHmm");
            Date fFinal = new Date();
            try {
                // Only the hour and minute of the parsed value are used; its date part plays no
                // role.
                Date fInicial = df.parse(Opcion);
                Calendar cal= Calendar.getInstance();
                cal.setTime(fInicial);
                int hora=cal.get(Calendar.HOUR_OF_DAY);
                int minutos=cal.get(Calendar.MINUTE);

                Calendar calendarFrom = Calendar.getInstance();
                calendarFrom.setTime(myFromDate);
                calendarFrom.add(Calendar.HOUR_OF_DAY, hora);
                calendarFrom.add(Calendar.MINUTE, minutos);
                // setTime writes the result into the caller's Date object rather than a copy, so
                // the caller's range itself moves. A second call on the same objects adds the
                // offset again.
                myFromDate.setTime(calendarFrom.getTime().getTime());

                Calendar calendarTo = Calendar.getInstance();
                calendarTo.setTime(myToDate);
                calendarTo.add(Calendar.HOUR_OF_DAY, hora);
                calendarTo.add(Calendar.MINUTE, minutos);
                myToDate.setTime(calendarTo.getTime().getTime());
            } catch (ParseException e) {
            }
        }
    }

    /**
     * Collects the printable text of rendered template items, in order, for the raw log. A preview
     * with no text items gives an empty list.
     */
    public static ArrayList<String> GetTextFromCreatedItems(TemplateManager.TemplatePreview preview) {
        ArrayList<String> Respuesta = new ArrayList<String>();
        for (TemplateManager.TemplateCreatedItem Item : preview.TCI) {
            Bitmap _Image = Item._Image;
            TemplateManager.AccessText _AccessText = Item._AccessText;
            if (_AccessText != null) {
                // Skips items with no access text and items whose text is the literal string null.
                // Images are never collected.
                if (!pBasics.isEquals(_AccessText.getText(), "null"))
                    Respuesta.add(Item._AccessText.getText());
            }
        }
        return Respuesta;
    }

    /**
     * Prints the current X report on the configured printer. Nothing happens unless the status
     * check returns Ok. The X data is then fetched, flags are set on the main thread, and the
     * printing runs on a new thread while the busy dialog is shown. articulos and tramos become
     * Yes or No in the report data.
     */
    public void PrintX(boolean articulos,boolean tramos) throws  IOException {
            fpDevicePrinter devST = dDevices.loadDevicePrinter();
            fpDevicePrinterStatus.getPrinterStatusAndQuestion(devST, new fpDevicePrinterStatus.PrinterStatusListener() {

                @Override
                public void onResult(fpDevicePrinterStatus.Status status) {
                    if (status == fpDevicePrinterStatus.Status.Ok) {
                        try {
                            // The report data arrive in completed. The rest is posted to the main
                            // looper before it touches the date editor and the busy dialog.
                            cXReport.GetCurrentXReport(true, new cXReport.ICurrentXReport() {
                                @Override
                                public void completed(final ZData currentZDataForReprint) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The editor's range is shifted here as in the other
                                            // commands. A null range is left alone.
                                            pDateRange myRange = (pDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                                            if (myRange != null && !myRange.AllDates) {
                                                applyInformeZHour(myRange.FromDate, myRange.ToDate);
                                            }
                                            // A null report ends the flow without printing and
                                            // without a busy dialog.
                                            if (currentZDataForReprint == null) {
                                            } else {
                                                if (articulos)
                                                    currentZDataForReprint.imprimir_lineas_articulos = "Yes";
                                                else
                                                    currentZDataForReprint.imprimir_lineas_articulos = "No";

                                                if (tramos)
                                                    currentZDataForReprint.imprimir_tramos = "Yes";
                                                else
                                                    currentZDataForReprint.imprimir_tramos = "No";

                                                if (currentZDataForReprint != null) {
                                                    try {
                                                        // syncLock guards busyDialog between this code and
                                                        // the cleanup runnable. A dialog that is already
                                                        // showing is reused, not stacked.
                                                        synchronized (syncLock) {
                                                            if (busyDialog == null)
                                                                busyDialog = inoutBusy.show(context, true);
                                                        }
                                                        // Printing runs off the main thread. After the
                                                        // template step the busy dialog is destroyed through
                                                        // the main looper. Exceptions in the template step
                                                        // are caught, so they do not skip that cleanup.
                                                        final Thread myThread = new Thread() {
                                                            @Override
                                                            public void run() {
                                                                cPrintParser.PrintX(currentZDataForReprint);
                                                                try {
                                                                    // Only with the Belgium fiscal engine are the X and
                                                                    // employee templates also rendered here. Their text
                                                                    // lines go to the raw log through
                                                                    // GetTextFromCreatedItems, and the rendered output
                                                                    // is used for nothing else.
                                                                    if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
                                                                        TemplateManager TM = new TemplateManager();
                                                                        TM.PrintLanguage = cCore.INSTANCE.getLanguageIdPrinter();
                                                                        pBasics.getScreenInches((Activity) psCommon.INSTANCE.getContext());
                                                                        TM.sizeCompress = 11;
                                                                        TM.sizeNormal = 15;
                                                                        fpDevicePrinter myPrinter = dDevices.loadDevicePrinter();
                                                                        // The character table is read from the printer's
                                                                        // command-characters file, or from the bundled
                                                                        // InternationalChars.xml when no printer is
                                                                        // configured.
                                                                        if (myPrinter == null)
                                                                            TM.Init(cCore.INSTANCE.getContext().getAssets().open("xml/" + "InternationalChars.xml"));
                                                                        else
                                                                            TM.Init(cCore.INSTANCE.getContext().getAssets().open(myPrinter.Get_Command_Characters()));
                                                                        TM.DevicePRT = myPrinter;
                                                                        String regionPrefix = cTicket.getRegionPrefixForPrinting();
                                                                        // A non-empty region prefix becomes a subfolder:
                                                                        // prefix p loads xml/p/X.xml and
                                                                        // xml/p/Xemployee.xml.
                                                                        if (pBasics.isNotNullAndEmpty(regionPrefix)) regionPrefix += "/";
                                                                        TM.LoadTemplate(cCore.INSTANCE.getContext().getAssets().open("xml/"+ regionPrefix + "X.xml"), "ES", "PruebaReceipt","xml/X.xml");
                                                                        CustomViewEngine CVE = new CustomViewEngine();
                                                                        CVE.setDataToPrint(currentZDataForReprint);
                                                                        try {
                                                                            TemplateManager.TemplatePreview TCI = CVE.Print(TM, "ES", "PruebaReceipt");
                                                                            pLogger.AddRawEntry(GetTextFromCreatedItems(TCI));
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                        TemplateManager TMEmployee = new TemplateManager();
                                                                        TMEmployee.PrintLanguage = cCore.INSTANCE.getLanguageIdPrinter();
                                                                        TMEmployee.sizeCompress = 11;
                                                                        TMEmployee.sizeNormal = 15;
                                                                        if (myPrinter == null)
                                                                            TMEmployee.Init(cCore.INSTANCE.getContext().getAssets().open("xml/" + "InternationalChars.xml"));
                                                                        else
                                                                            TMEmployee.Init(cCore.INSTANCE.getContext().getAssets().open(myPrinter.Get_Command_Characters()));
                                                                        TMEmployee.DevicePRT = myPrinter;
                                                                        TMEmployee.LoadTemplate(cCore.INSTANCE.getContext().getAssets().open("xml/" + regionPrefix + "Xemployee.xml"), "ES", "PruebaReceipt","xml/Xemployee.xml");
                                                                        CustomViewEngine CVEEmployee = new CustomViewEngine();
                                                                        CVEEmployee.setDataToPrint(currentZDataForReprint);
                                                                        try {
                                                                            TemplateManager.TemplatePreview TCIEmployee = CVEEmployee.Print(TMEmployee, "ES", "PruebaReceipt");
                                                                            pLogger.AddRawEntry(GetTextFromCreatedItems(TCIEmployee));
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                } catch (Exception ex) {

                                                                }

                                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        synchronized (syncLock) {
                                                                            inoutBusy.destroy(busyDialog);
                                                                            busyDialog = null;
                                                                        }
                                                                    }
                                                                });
                                                            }
                                                        };
                                                        myThread.start();
                                                    } catch (Exception ex) {

                                                    }
                                                }
                                            }
                                        }
                                    });
                                }
                            });
                        } catch (Exception ex) {

                        }

                    }
                }
            },context);
        }


    /**
     * Busy dialog shown while PrintX prints. It is non-null only between its creation and the
     * posted destroy.
     */
    public inoutBusy busyDialog = null;
    /**
     * Static lock shared by every instance, serialising access to busyDialog.
     */
    public static final Object syncLock = new Object();

    /**
     * Renders the X report through PreviewX and writes it as a PDF, named by filePrefix plus a
     * timestamp in the Downloads folder unless excludeFile gives a full path. With google the file
     * goes to cloud print. Otherwise, with email, it is attached to a new email; otherwise the
     * user is asked whether to open it. The range is defaulted and shifted as in Command_Print.
     */
    public final void generateReport(boolean withArticles, boolean withTramos, String excludeFile, boolean email, boolean google) {
        psCommon.INSTANCE.isExtendedLog();


        String FORMATO = fpConfigData.getConfig("CLNT","FORMATO");
        try {
            pDateRange myRange = (pDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
            if (myRange == null) {
                myRange = new pDateRange();
                myRange.AllDates = true;
            }
            if (!myRange.AllDates) {
                applyInformeZHour(myRange.FromDate, myRange.ToDate);
            }

            PreviewX(withArticles,withTramos,myRange,new aReportZ.PreviewCallback() {

                @Override
                public void onFinish(TemplateManager.TemplatePreview TCI) {
                    try {
                        // Looper.prepare throws on a thread that already has a looper; that
                        // exception is ignored. The file work is posted to the main looper either
                        // way.
                        Looper.prepare();
                    } catch (Exception ex) {

                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // A null preview, which PreviewX sends when rendering fails, produces
                            // no file and no message.
                            if (TCI != null) {
                                ((cGenericActivity) activityForm).getCacheDir();
                                try {
                                    File mFile;
                                    // The pattern gives 14 digits, from year to second with a
                                    // 12-hour hour field. The default name is filePrefix, those
                                    // digits and .pdf.
                                    String dateString = (String) android.text.format.DateFormat.format("yyyyMMddhhmmss", new java.util.Date());
                                    String filePDFName = psCommon.currentPragma.filePrefix + dateString + ".pdf";
                                    String fullPDFFileName = pExternalStorage.getDownloadsPath() + "/" + filePDFName;

                                    if (excludeFile != null)
                                        fullPDFFileName = excludeFile;

                                    // Final copy so the dialog callback opens the same path that
                                    // was written, including a path supplied through excludeFile.
                                    final String openFileName = fullPDFFileName;
                                    mFile = cGeneratePDF.GeneratePdfFile("", fullPDFFileName, TCI,false, false);
                                    if (!google) {
                                        if (email) {
                                            ((cGenericActivity) activityForm).SendEmailFileAttach("", cCommon.getLanguageString(R.string.InformeEmailSubject), cCommon.getLanguageString(R.string.InformeEmailBody), mFile);
                                        } else {
                                        pQuestion.RunNoModal(cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("deseaabrirelarchivo_") + "\n\n"+fullPDFFileName,activityForm,new pQuestion.OnDialogResult() {
                                            @Override
                                            public void onResult(Object data, pQuestion.DialogResult result) {
                                                if (result == pQuestion.DialogResult.OK) {
                                                    Intent i = new Intent();
                                                    i.setAction(Intent.ACTION_VIEW);
                                                    File outputFile = new File(openFileName);
                                                    // The file is shared through the app's FileProvider
                                                    // authority with a read grant for the viewer. The
                                                    // authority string must match the provider declared
                                                    // for the app, or getUriForFile fails.
                                                    i.setDataAndType(FileProvider.getUriForFile(psCommon.INSTANCE.getContext(), "com.selvorix.pos.fileProvider", outputFile), "application/pdf");
                                                    i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                    try {
                                                        // Without an app that can view PDFs, startActivity
                                                        // throws and the user sees a message instead.
                                                        activityForm.startActivity(i);
                                                    } catch (Exception e) {
                                                        pMessage.ShowMessage(activityForm, cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("No_visor_pdf"));
                                                    }
                                                }
                                            }
                                        });
                                        }
                                    } else {
                                        ((cGenericActivity) activityForm).LaunchGooglePrint(mFile, cCommon.getLanguageString(R.string.Informe_Z));
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });
                }
            });


        } catch (Exception ex) {
            // A failure before PreviewX is called is printed and ends the method without any
            // callback.
            ex.printStackTrace();
            return;
        }
    }

    /**
     * Last choice made in the options dialog of Command_Print. Both start false and carry over
     * between commands.
     */
    public boolean withLines = false;
    public boolean withTramos= false;

    public interface PreviewCallback {
        void onFinish(ArrayList<TemplateManager.TemplateCreatedItem> TCI);
    }

    /**
     * Fetches the current X report for printing and renders it through X.xml and Xemployee.xml,
     * resolved for the configured printer and region by fpDevicePrinter.constructPath. The
     * callback receives one preview: the X items, a new-page marker and then the employee items.
     */
    public static void PreviewX(final boolean withArticles, final boolean withTramos, pDateRange myRange, final aReportZ.PreviewCallback callback) throws Exception {
        cXReport.GetCurrentXReportForPrint(new cXReport.ICurrentXReport() {
            @Override
            public void completed(ZData Respuesta) {
                TemplateManager TM = new TemplateManager();
                TM.PrintLanguage = cCore.INSTANCE.getLanguageIdPrinter();
                TM.sizeCompress = 11;
                TM.sizeNormal = 15;
                TemplateManager TMEmployee = new TemplateManager();
                TMEmployee.PrintLanguage = cCore.INSTANCE.getLanguageIdPrinter();
                TMEmployee.sizeCompress = 11;
                TMEmployee.sizeNormal = 15;

                fpDevicePrinter myPrinter = dDevices.loadDevicePrinter();
                // If the character table or either template cannot be opened, the method returns
                // without calling the callback, so the caller gets neither a result nor null.
                try {
                    if (myPrinter == null)
                        TM.Init(cCore.INSTANCE.getContext().getAssets().open("xml/" + "InternationalChars.xml"));
                    else
                        TM.Init(cCore.INSTANCE.getContext().getAssets().open(myPrinter.Get_Command_Characters()));
                    TM.DevicePRT = myPrinter;
                    TM.LoadTemplate(cCore.INSTANCE.getContext().getAssets().open(fpDevicePrinter.constructPath(myPrinter, "X.xml",cTicket.getRegionPrefixForPrinting())), "ES", "PruebaReceipt", fpDevicePrinter.constructPath(myPrinter, "X.xml",cTicket.getRegionPrefixForPrinting()));
                    if (myPrinter == null)
                        TMEmployee.Init(cCore.INSTANCE.getContext().getAssets().open("xml/" + "InternationalChars.xml"));
                    else
                        TMEmployee.Init(cCore.INSTANCE.getContext().getAssets().open(myPrinter.Get_Command_Characters()));
                    TMEmployee.DevicePRT = myPrinter;
                    TMEmployee.LoadTemplate(cCore.INSTANCE.getContext().getAssets().open(fpDevicePrinter.constructPath(myPrinter, "Xemployee.xml",cTicket.getRegionPrefixForPrinting())), "ES", "PruebaReceipt", fpDevicePrinter.constructPath(myPrinter, "Xemployee.xml",cTicket.getRegionPrefixForPrinting()));
                } catch (Exception ex) {
                    return;
                }

                // Like PrintX, sets the Yes or No flags in the report data from the caller's
                // choice.
                if (withArticles) Respuesta.imprimir_lineas_articulos = "Yes";
                else Respuesta.imprimir_lineas_articulos = "No";
                if (withTramos) Respuesta.imprimir_tramos= "Yes";
                else Respuesta.imprimir_tramos= "No";

                // Training and not-training are set as a complementary Yes and No pair from the
                // user mode. Both logo pairs say not to print the header or footer logo, so a
                // template can test either flag of a pair.
                if (cCore.INSTANCE.getTrainingUsuario()) {
                    Respuesta.ISTRAINING = "Yes";
                    Respuesta.ISNOTTRAINING = "No";
                } else {
                    Respuesta.ISTRAINING = "No";
                    Respuesta.ISNOTTRAINING = "Yes";
                }
                Respuesta.MUSTPRINTLOGOTIPOCABECERA = "No";
                Respuesta.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
                Respuesta.MUSTPRINTLOGOTIPOPIE = "No";
                Respuesta.MUSTNOTPRINTLOGOTIPOPIE = "Yes";

                try {
                    CustomViewEngine CVE = new CustomViewEngine();
                    CVE.setDataToPrint(Respuesta);
                    final TemplateManager.TemplatePreview TCIArticulos = CVE.Print(TM, "ES", "PruebaReceipt");

                    CustomViewEngine CVEEmployee = new CustomViewEngine();
                    CVEEmployee.setDataToPrint(Respuesta);
                    TemplateManager.TemplatePreview TCIEmployee = CVEEmployee.Print(TMEmployee, "ES", "PruebaReceipt");

                    // A blank item with _IsNewPage true is appended after the X items, so the
                    // employee section starts on a new page when the list becomes a preview or a
                    // PDF.
                    TemplateManager.TemplateCreatedItem ITCI = new TemplateManager().new TemplateCreatedItem();
                    ITCI._IsNewPage = true;
                    TCIArticulos.TCI.add(ITCI);
                    TCIArticulos.TCI.addAll(TCIEmployee.TCI);

                    // The callback always runs on the main thread: directly when already there,
                    // otherwise posted through a Handler on the main looper. The exception
                    // Looper.prepare throws on a thread that already has a looper is ignored.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        if (callback != null) callback.onFinish(TCIArticulos);
                    } else {
                        try {
                            Looper.prepare();
                        } catch (Exception ex) {

                        }
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) callback.onFinish(TCIArticulos);
                            }
                        });
                    }
                } catch (Exception ex) {
                    // A rendering failure reaches the callback as null, again on the main thread.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        if (callback != null) callback.onFinish(null);
                    } else {
                        try {
                            Looper.prepare();
                        } catch (Exception ex2) {

                        }
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) callback.onFinish(null);
                            }
                        });
                    }
                }
            }
        });
    }

}
