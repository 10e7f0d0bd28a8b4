/*
 * Lists ticket headers from td_CabecerasTicket with Estado 'A' and Tipo A, B or N, newest
 * FechaCobro first, and lets the user narrow them by date range and collecting user. The listed
 * tickets can then go to the printer, a plain text file, email, or the shared CSV, PDF and cloud
 * print export. The constructor builds the page and installs ActionExecuteListener; the
 * framework's create hooks then register the query, fields, editors and filter action, and
 * manuallyCreateComponents presets the date editor to the last 30 days. The filter button's action
 * rewrites the "main" data source query. Printing and text export copy that query into a fresh
 * data source on a worker thread, load each full ticket by Caja and Codigo, and render it, so they
 * cover the rows matching the filter last applied.
 */
package com.selvorix.pos.reports;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pDateRange;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.forms.fposFileSelector;
import com.selvorix.base.components.fpEditGrid;
import com.selvorix.base.components.viewlib.TemplateManager;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditDateRange;
import com.selvorix.base.gateway.fpGatewayEditGrid;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.components.messages.ProgressDialogIndeterminate;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.EditorButtonStyler;
import com.selvorix.pos.assist.HelpInfoSetter;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.DateFieldAppender;
import com.selvorix.pos.commons.persistence.DateFieldStringBuilder;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.documents.DateQueryBuilder;
import com.selvorix.pos.helpers.Last30DaysHelper;
import com.selvorix.pos.pReportsLauncher;
import com.selvorix.pos.themes.api.cInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Grid-kind report page built on fpGenericData, keyed on Codigo and holding the page view it
 * creates inside the host container.
 */
public class aReportElectronicJournal extends fpGenericData
{
    protected fposFileSelector sFS=null;
    /**
     * View returned by createPage in instantiatePage; close() empties it and sets it to null.
     */
    public LinearLayout pageContainer;

    /**
     * Set as the alternative data action handler in the constructor. Only the Custom action coded
     * Bt_ButtonTicketsFiltro does any work, and it picks one of four query shapes from two
     * choices: a user name given or not, and all dates or a bounded range. Every other action, and
     * every other Custom code, falls through untouched.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction vCurrent) {
            fpAction theAction = vCurrent;
            switch(theAction.getToolBarAction()) {
                case Custom:
                    if (pBasics.isEquals(theAction.getCode(), "Bt_ButtonTicketsFiltro")) {
                        // Both filter values are read from the editors at click time. rango is
                        // dereferenced straight away, so the date editor must hold a pDateRange.
                        pDateRange rango = (pDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                        String usuario = (String)getDataViewById("main").EditorCollectionFindByName("Ed_NombreUsuarios").GetCurrentValue();

                        // A null or empty user name drops the UsuarioCobro condition. Otherwise
                        // the name must match exactly, with quotes doubled: a user typed as O'Neil
                        // is compared as 'O''Neil'.
                        if (pBasics.isNotNullAndEmpty(usuario)) {
                            // quotes doubled so the name stays inside the SQL literal
                            String usuarioSql = usuario.replace("'", "''");
                            // With AllDates the FechaCobro bounds are left out entirely, and the
                            // finished text is set and the cursor refreshed right here.
                            if (rango.AllDates) {
                                fpGenericDataSource dataSource= getDataSourceById("main");
                                String sql = "SELECT * FROM td_CabecerasTicket where Estado = 'A'  and Tipo in ('A', 'B', 'N') " +
                                        " and UsuarioCobro = '" + usuarioSql + "'" +
                                        " order by FechaCobro desc";
                                dataSource.setQuery(sql);
                                dataSource.refreshCursor();
                            }
                            else {
                                fpGenericDataSource dataSource= getDataSourceById("main");
                                // Bounded range: the builder grows as "...FechaCobro >= '" + from
                                // date, then "' and FechaCobro <= '", then the to date and the
                                // closing order clause. The finished text reaches the data source
                                // only through the DateQueryBuilder call, which is handed the data
                                // source.
                                StringBuilder sb = new StringBuilder();
                                sb.append("SELECT * FROM td_CabecerasTicket where Estado = 'A'  and Tipo in ('A', 'B', 'N')  and UsuarioCobro = '");
                                sb.append(usuarioSql);
                                sb.append("' and FechaCobro >= '");
                                DateFieldAppender.appendDateField(rango.FromDate, sb, "' and FechaCobro <= '");
                                DateQueryBuilder.appendDateClause(rango.ToDate, sb, "' order by FechaCobro desc", dataSource);
                            }
                        }
                        else {
                            // The same two shapes as above, without the UsuarioCobro condition.
                            if (rango.AllDates) {
                                fpGenericDataSource dataSource= getDataSourceById("main");
                                String sql = "SELECT * FROM td_CabecerasTicket where Estado = 'A'  and Tipo in ('A', 'B', 'N')  order by FechaCobro desc";
                                dataSource.setQuery(sql);
                                dataSource.refreshCursor();
                            }
                            else {
                                fpGenericDataSource dataSource= getDataSourceById("main");
                                StringBuilder sb = new StringBuilder("SELECT * FROM td_CabecerasTicket where Estado = 'A'  and Tipo in ('A', 'B', 'N')  and FechaCobro >= '");
                                DateFieldAppender.appendDateField(rango.FromDate, sb, "' and FechaCobro <= '");
                                DateQueryBuilder.appendDateClause(rango.ToDate, sb, "' order by FechaCobro desc", dataSource);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // True is returned for every action, handled or not.
            return true;
        }
    };

    /**
     * Base cleanup runs first. The page views are then removed and the reference cleared, so a
     * second call skips this block.
     */
    @Override
    public void close() {
        super.close();

        if (pageContainer!=null) {
            pageContainer.removeAllViews();
            pageContainer.removeAllViewsInLayout();
            pageContainer=null;
        }
    }

    /**
     * createPage builds the page inside the container. viewRoot is then the assistpagebody layout
     * within it, and the card caption comes from the same string resource.
     */
    public void instantiatePage(LinearLayout container, int captionId) {
        pageContainer = createPage(container, captionId);

        viewRoot = (RelativeLayout) pageContainer.findViewById(R.id.assistpagebody);

        this.setCardCaption(cCommon.getLanguageString(captionId));
    }

    /**
     * The context is stored and the page is created before any form settings, because the title
     * set from getCardCaption depends on the caption that instantiatePage assigns.
     */
    public aReportElectronicJournal(Object container, Context context, cGenericActivity form)
    {
        super(null);
        this.context=context;

        // Codigo is the key field of each grid row.
        keyFields.add("Codigo");

        instantiatePage((LinearLayout)container, R.string.Rollo_Fiscal);

        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        // Help text for this report is registered on the host form twice: once through
        // HelpInfoSetter and once as the form's help message section.
        HelpInfoSetter.setHelpInfo(form, R.string.Ayuda___Rollo_Fiscal, R.string.HELPROLLOFISCAL, "Ayuda___Rollo_Fiscal");
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportRolloFiscal));

        this.pageLayout = pEnum.PageLayout.Single;
        this.activityMenu  = form.getActivityMenu();
        this.drawerMenu  = form.getDrawerMenu();

        this.activityForm = form;
        form.SetTitle(this.getCardCaption());

        ((pReportsLauncher)this.activityForm).print_showprinter=true;
        ((pReportsLauncher)this.activityForm).print_showtxt=true;

        // Installed last, after the form and page exist, so filter clicks find the editors the
        // listener reads.
        this.setOnDataActionAlternative(ActionExecuteListener);
    }

    /**
     * The initial query covers the range from Last30DaysHelper. DateFieldStringBuilder returns the
     * finished text, unlike the filter path, which hands the builder to DateQueryBuilder.
     */
    @Override
    public void createDataConnection() {
        pDateRange range = Last30DaysHelper.getLast30DaysRange();

        String query;

        // Both branches build the same SQL. When the core reports a training user, only the third
        // argument to addQuery changes, from "main" to "training".
        if (cCore.INSTANCE.getTrainingUsuario() != true) {
            StringBuilder sb = new StringBuilder("SELECT * FROM td_CabecerasTicket where Estado = 'A'  and Tipo in ('A', 'B', 'N')  and FechaCobro >= '");
            DateFieldAppender.appendDateField(range.FromDate, sb, "' and FechaCobro <= '");
            query = DateFieldStringBuilder.buildDateString(range.ToDate, sb, "' order by FechaCobro desc");
            addQuery("main", query, "main");
        } else {
            StringBuilder sb = new StringBuilder("SELECT * FROM td_CabecerasTicket where Estado = 'A'  and Tipo in ('A', 'B', 'N')  and FechaCobro >= '");
            DateFieldAppender.appendDateField(range.FromDate, sb, "' and FechaCobro <= '");
            query = DateFieldStringBuilder.buildDateString(range.ToDate, sb, "' order by FechaCobro desc");
            addQuery("main", query, "training");
        }
    }

    /**
     * No toolbar, footer bar or filter bar is built. The filter controls are plain editors placed
     * in createFields.
     */
    @Override
    public void createToolBar() {
    }

    @Override
    public void createFooterBar() {

    }

    @Override
    public void createFilterBar() {

    }

    /**
     * Fields are registered on "main" before the editors because each grid column binds to its
     * field through fieldCollectionFindByName. The filter row is laid out at y 71, the grid at y
     * 135, and the columns are added with the grid editor as their parent.
     */
    @Override
    public void createFields()
    {
        addField("main", "Caja", "DM_CODIGO_20", true, false, true);
        addField("main", "Codigo", "DM_NUMERIC_0DEC", true, false, true);
        addField("main", "CodigoFiscal", "DM_NUMERIC_0DEC", true, false);
        addField("main", "FechaCobro", "DM_DATETIME", false, false);
        addField("main", "Unbound_NombreAnalitica", "DM_NOMBRECLIENTES", false, false, true,"Cliente");
        addField("main", "BaseImponible", "DM_MONEY", false, false);
        addField("main", "Impuestos", "DM_MONEY", false, false);
        addField("main", "Importe", "DM_MONEY", false, false);
        addField("main", "Tipo", "DM_TIPO_TICKET", false, false);

        addEditor("main",pEnum.EditorKindEnum.DateRange,"Ed_RangoFechas",null,20,71,210,50,"",null,"DM_NOMBRE_20",0);
        // The user combo is optional. An empty choice means no user condition in the listener.
        addEditor("main",pEnum.EditorKindEnum.ComboBox,"Ed_NombreUsuarios",null,40,71,260,50,"",null,"DM_NOMBREUSUARIOS",0);
        getDataViewById("main").EditorCollectionFindByName("Ed_NombreUsuarios").setValueMandatory(false);
        getDataViewById("main").EditorCollectionFindByName("Ed_NombreUsuarios").setHideCaption(true);

        // The filter button is bound to the "main" data source. Its click action is attached at
        // the end of this method.
        addEditor("main",pEnum.EditorKindEnum.Button,"Bt_ButtonTicketsFiltro",null,330,71,0,50,cCommon.getLanguageString("Filtrar"), getDataSourceById("main"),false,"",0).setHideCaption(true);
        EditorButtonStyler.styleEditorButton(getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro"), true, true, R.drawable.aa_filter);

        // A width and height of -1 fill the rest of the page. Row selection is off, so the grid is
        // display only.
        addEditor("main",pEnum.EditorKindEnum.Grid,"Gr_Documentos",null,10,135,-1,-1,"",getDataSourceById("main"),true,"",0).setGridSelectable(false).setHideCaption(true);
        addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Caja",getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,170,30,cCommon.getLanguageString("Caja"),getDataSourceById("main").fieldCollectionFindByName("Caja"),"DM_CODIGO_20",0).setGridColumnPortraitHide(true);
        addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Codigo",getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,170,60,cCommon.getLanguageString("Código"),getDataSourceById("main").fieldCollectionFindByName("Codigo"),"DM_NUMERIC_0DEC",0).setGridColumnPortraitHide(true);


        // The invoice column is 100 wide, or 120 when cTicket.GetEmpresaIdLocal() is non-empty.
        int sizecodigofiscal=100;

        if (pBasics.isNotNullAndEmpty(cTicket.GetEmpresaIdLocal())) sizecodigofiscal=120;

        addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_CodigoFiscal",getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,170,sizecodigofiscal,cCommon.getLanguageString("Factura"),getDataSourceById("main").fieldCollectionFindByName("CodigoFiscal"),"DM_NUMERIC_0DEC",0);

        // Replaces the shown invoice number with the text from cTicket.ObtenerInvoice. The
        // listener always uses the theme's highlight text colour.
        getDataViewById("main").EditorCollectionFindByName("Ed_CodigoFiscal").setCustomizeValueListener(new fpEditor.OnCustomizeValueListener() {
            @Override
            public Integer CustomizeColor(Object context, fpEditor editor, Object value, pCursor cursor) {
                return cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"cellTextColorHighlight","");
            }

            @Override
            public Object CustomizeValue(Object context, fpEditor editor, Object value, pCursor cursor) {
                // SerieFiscal, CajaFiscal and IdLocal are read from the row cursor, not from
                // declared fields, so they are only available because every query selects all
                // columns.
                String lSerieFiscal = cursor.getString("SerieFiscal");
                String lCajaFiscal = cursor.getString("CajaFiscal");
                String lIdLocal = cursor.getString("IdLocal");
                double lCodigoFiscal = cursor.getDouble("CodigoFiscal");

                return cTicket.ObtenerInvoice(lSerieFiscal,lIdLocal,lCajaFiscal,lCodigoFiscal);
            }
        });

        addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Fecha",getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,120,cCommon.getLanguageString("Fecha"),getDataSourceById("main").fieldCollectionFindByName("FechaCobro"),"DM_DATETIME",0);
        addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Nombre",getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,145,cCommon.getLanguageString("Cliente"),getDataSourceById("main").fieldCollectionFindByName("Unbound_NombreAnalitica"),"DM_NOMBRE_60",0).setGridColumnPortraitHide(true);
        addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Base",getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,100,cCommon.getLanguageString("Base Imp."),getDataSourceById("main").fieldCollectionFindByName("BaseImponible"),"DM_MONEY",0).setGridColumnPortraitHide(true);
        addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Impuestos",getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,100,cCommon.getLanguageString("Impuestos"),getDataSourceById("main").fieldCollectionFindByName("Impuestos"),"DM_MONEY",0).setGridColumnPortraitHide(true);
        addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Importe",getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,100,cCommon.getLanguageString("Total"),getDataSourceById("main").fieldCollectionFindByName("Importe"),"DM_MONEY",0);
        addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Tipo",getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,70,cCommon.getLanguageString("Tipo"),getDataSourceById("main").fieldCollectionFindByName("Tipo"),"DM_TIPO_TICKET",0);
        // Footer totals: a row count under the code column, and sums of base, taxes and total,
        // each preceded by its translated label.
        getDataViewById("main").EditorCollectionFindByName("Ed_Codigo").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Count);
        getDataViewById("main").EditorCollectionFindByName("Ed_Codigo").setColumnOperationLiteral(cCommon.getLanguageString("Líneas: "));
        getDataViewById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        getDataViewById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationLiteral(cCommon.getLanguageString("B.Imp: "));
        getDataViewById("main").EditorCollectionFindByName("Ed_Impuestos").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        getDataViewById("main").EditorCollectionFindByName("Ed_Impuestos").setColumnOperationLiteral(cCommon.getLanguageString("Imp: "));
        getDataViewById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        getDataViewById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));

        // Looks up the action that createActions registers under the same code, so that action
        // must exist when this line runs.
        getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(getDataActionById("main").actionCollectionFindByName("Bt_ButtonTicketsFiltro"));
    }

    @Override
    public void createActions() {
        // The custom action whose code the listener matches to run the filter.
        addAction("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");

    }

    /**
     * Output dispatcher for the launcher's print options. Email and the export kinds read the live
     * grid component and the current date range. Kinds not listed here do nothing.
     */
    public void Command_Generic(pEnum.PrintAction kind) {
        switch (kind) {
            case PrintTicket:
                Impresora();
                break;
            case SendEmail:
                {
                    fpEditGrid grid = (fpEditGrid) ((fpGatewayEditGrid)getDataViewById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference()).getComponent();
                    pDateRange range = (pDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

                    // With AllDates, getParsedDates gets nulls instead of the editor's bounds.
                    if (range.AllDates) {
                        aReportFramework.doSendEmail(grid,
                                (cGenericActivity) activityForm,
                                cCommon.getLanguageString(R.string.Rollo_Fiscal), aReportFramework.getParsedDates(null, null),null);
                    } else {
                        aReportFramework.doSendEmail(grid,
                                (cGenericActivity) activityForm,
                                cCommon.getLanguageString(R.string.Rollo_Fiscal), aReportFramework.getParsedDates(range.FromDate, range.ToDate),null);
                    }
                }
                break;
            case ExportCSV:
            case GooglePrint:
            case ExportPDF:
                {
                    fpEditGrid grid = (fpEditGrid) ((fpGatewayEditGrid)getDataViewById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference()).getComponent();
                    pDateRange range = (pDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

                    if (range.AllDates) {
                        aReportFramework.doPrintCommand(kind,
                                grid,
                                (cGenericActivity) activityForm,
                                cCommon.getLanguageString(R.string.Rollo_Fiscal), aReportFramework.getParsedDates(null, null));
                    } else {
                        aReportFramework.doPrintCommand(kind,
                                grid,
                                (cGenericActivity) activityForm,
                                cCommon.getLanguageString(R.string.Rollo_Fiscal), aReportFramework.getParsedDates(range.FromDate, range.ToDate));
                    }
                }
                break;
            case TXT:
                Archivo();
                break;
        }
    }

    /**
     * Under the Belgium fiscal engine the journal cannot be printed and only an alert is shown.
     * Otherwise the confirmation quotes the row count of the grid's current cursor: with 12 rows
     * it reads "...Se imprimirán 12 tickets.".
     */
    public void Impresora(){
        if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Alert, cCommon.getLanguageString("No se permite la impresion del rollo fiscal"), "");
        } else {
            pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("¿Está realmente seguro que desea imprimir el Rollo Fiscal?\nSe imprimirán") + " "  + this.getDataSourceById("main").getCursor().getCount() + " " + cCommon.getLanguageString("tickets."),context, new pQuestion.OnDialogResult(){
                @Override
                public void onResult(Object parent, pQuestion.DialogResult result) {
                    if (result == pQuestion.DialogResult.OK) {
                        // On OK, PrintImpresora is posted to the main looper, so the progress
                        // dialog is created on the main thread.
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {

                                PrintImpresora();

                            }
                        };
                        mainHandler.post(myRunnable);
                    }
                }


            });
        }
    }
    /**
     * Runs the print loop on a new thread behind an indeterminate progress dialog. A separate data
     * source is opened on the grid's connection id and current query, so the grid's own cursor
     * does not move while printing.
     */
    public void PrintImpresora() {
        Context printContext = this.getContext();
        ProgressDialog dialog = ProgressDialogIndeterminate.newInstance(printContext, psCommon.INSTANCE.getMasterLanguageString("Procesando____"), psCommon.INSTANCE.getMasterLanguageString("PleaseWait___"), psCommon.currentPragma.indeterminateColor);

        Thread imprimir = new Thread() {
            public void run() {
                // FORMATO is read once per run and used as the print template number for every
                // ticket.
                String sFormato = fpConfigData.getConfig("CLNT","FORMATO");

                // With no configured printer the loop is skipped, but the dialog is still
                // dismissed and the completion message still shown.
                if (dDevices.isDevicePrinterConfigured()) {

                    sdTicket ticket;
                    fpGenericDataSource sdtkActual = new fpGenericDataSource(null);

                    sdtkActual.setConnectionId(getDataSourceById("main").getConnectionId());
                    sdtkActual.setQuery(getDataSourceById("main").getQuery());
                    sdtkActual.activateDataConnection(true);
                    sdtkActual.getCursor().moveToFirst();
                    // totalTickets and the 1-based counter decide the paper cut. With 3 rows the
                    // counter runs 1, 2, 3, and only the third ticket gets cutTicket true. With 0
                    // rows the loop never runs.
                    int totalTickets = sdtkActual.getCursor().getCount();
                    int  ticketsImpresos=1;
                    while (!sdtkActual.getCursor().getCursor().isAfterLast()) {
                        // The header row supplies only Caja and Codigo. The full ticket is loaded
                        // from the ticket store, and a null result is skipped while the counter
                        // still advances.
                        ticket = cTicket.getzTicket().GetTicketByCodigo(sdtkActual.getCursor().getString("Caja"), sdtkActual.getCursor().getInt("Codigo"));
                        boolean cutTicket = false;

                        if(ticketsImpresos >= totalTickets){
                            cutTicket = true;
                        }

                        if (ticket != null) {
                            // A set FORMATO is parsed as the template. A non-numeric value throws
                            // NumberFormatException, which is only printed, so that ticket is
                            // skipped. An unset FORMATO uses template 1.
                            if (cCommon.isNotNullAndEmpty(sFormato)) {
                                try {
                                    cTicket.getzTicket().PrintTicket(ticket, Integer.parseInt(sFormato),cutTicket);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    cTicket.getzTicket().PrintTicket(ticket, 1,cutTicket);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        sdtkActual.getCursor().moveToNext();
                        ticketsImpresos+=1;
                    }

                    // The copied data source is closed and destroyed before the dialog is
                    // dismissed.
                    sdtkActual.closeDataConnection();
                    sdtkActual.destroy();
                }

                dialog.dismiss();

                cCommon.ShowAbstractMessageNoModal(context,
                        pEnum.MessageKind.Information, cCommon.getLanguageString(R.string.Proceso_finalizado_correctamente_), "");
            }
        };
        imprimir.start();
    }

    /**
     * Asks for a destination file. Only RESULT_OK continues, and the path is joined as
     * destinationPath + fileName with no separator added.
     */
    public void Archivo(){
        ((cGenericActivity) this.context).LaunchFileSelectorDirectory("", pEnum.fposFileSelectorKind.SelectFileToWrite, new cGenericActivity.FileSelectorListener() {
            @Override
            public void FileSelected(int resultCode, String destinationPath, String fileName, String itemPath) {
                if (resultCode==Activity.RESULT_OK) {
                    // The write step is posted to the main looper, so PrintArchivo, which may open
                    // a confirmation dialog, runs on the main thread.
                    Handler mainHandler = new Handler(Looper.getMainLooper());

                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PrintArchivo(destinationPath + fileName);
                        }
                    };
                    mainHandler.post(myRunnable);
                }
            }
        });
    }

    /**
     * An existing file needs confirmation. OK deletes it and continues, while Cancel shows an
     * alert and writes nothing. A new path goes straight to the export.
     */
    public void PrintArchivo(final String theFileName){
        final File file = new File(theFileName);
        if (file.exists()) {
            pQuestion question = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_archivo_ya_existe__Si_continua_se_sobreescribira__Desea_continuar_),context);
            question.setOnDialogResult(new pQuestion.OnDialogResult() {
                @Override
                public void onResult(Object parent, pQuestion.DialogResult result) {
                    if (result== pQuestion.DialogResult.OK){
                        file.delete();
                        PrintArchivoContinue(theFileName);
                    } else {
                        cCommon.ShowAbstractMessage(context,
                                pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.Proceso_de_generacion_del_archivo_cancelado_), "");
                    }
                }
            });
            question.RunNoModal();
        } else {
            PrintArchivoContinue(theFileName);
        }
    }

    /**
     * Writes each ticket's text preview to the chosen file on a worker thread behind a progress
     * dialog. The stream is opened before any query, so an unwritable path ends at once in the
     * FileNotFoundException alert.
     */
    public void PrintArchivoContinue(final String theFilename) {
        Context printContext = this.getContext();
        ProgressDialog dialog = ProgressDialogIndeterminate.newInstance(printContext, psCommon.INSTANCE.getMasterLanguageString("Procesando____"), psCommon.INSTANCE.getMasterLanguageString("PleaseWait___"), psCommon.currentPragma.indeterminateColor);


        Thread imprimir = new Thread() {
            public void run() {
                try {
                    FileOutputStream fOut = new FileOutputStream(theFilename);
                    String sFormato = fpConfigData.getConfig("CLNT","FORMATO");

                    // The same copied-query approach as PrintImpresora, so the exported rows match
                    // the grid's last filter without moving its cursor.
                    fpGenericDataSource sdtkActual = new fpGenericDataSource(null);

                    sdtkActual.setConnectionId(getDataSourceById("main").getConnectionId());
                    sdtkActual.setQuery(getDataSourceById("main").getQuery());
                    sdtkActual.activateDataConnection(true);
                    sdtkActual.getCursor().moveToFirst();
                    while(!sdtkActual.getCursor().getCursor().isAfterLast()) {
                        sdTicket ticket = cTicket.getzTicket().GetTicketByCodigo(sdtkActual.getCursor().getString("Caja"), sdtkActual.getCursor().getInt("Codigo"));
                        if (ticket!=null) {
                            TemplateManager.TemplatePreview bReceipt = null;
                            try {
                                // An unset FORMATO uses template 1, as printing does. A non-numeric
                                // one makes parseInt throw. The ticket is then left out, but the
                                // loop goes on.
                                bReceipt = cTicket.getzTicket().PreviewTicket(ticket, cCommon.isNotNullAndEmpty(sFormato) ? Integer.parseInt(sFormato) : 1, true, 0);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                            // Each preview item without an image is written as its text plus a
                            // newline, so image items leave nothing in the file. The bytes come
                            // from String.getBytes, which uses the platform default charset.
                            if (bReceipt!=null) {
                                try {
                                    for (TemplateManager.TemplateCreatedItem element : bReceipt.TCI) {
                                        if (element._Image==null) {
                                            String theValue = element._AccessText.getText() + "\n";
                                            fOut.write(new String(theValue).getBytes());
                                        }
                                    }
                                    // Ticket separator: two blank lines, two rows of forty '='
                                    // characters, then two more blank lines.
                                    fOut.write(new String("\n").getBytes());
                                    fOut.write(new String("\n").getBytes());
                                    fOut.write(new String("========================================\n").getBytes());
                                    fOut.write(new String("========================================\n").getBytes());
                                    fOut.write(new String("\n").getBytes());
                                    fOut.write(new String("\n").getBytes());
                                } catch (Exception e) {
                                    // A write failure inside one ticket is logged only when
                                    // extended logging is on, and the loop moves on to the next
                                    // row.
                                    if (psCommon.INSTANCE.isExtendedLog())Log.e("Saving file ...", e.getMessage());
                                }
                            }
                        }
                        sdtkActual.getCursor().moveToNext();
                    }

                    sdtkActual.closeDataConnection();
                    sdtkActual.destroy();

                    // Flush and close come after the data source is released. An IOException here
                    // ends in the same failure alert as one from opening the file.
                    fOut.flush();
                    fOut.close();

                    dialog.dismiss();

                    cCommon.ShowAbstractMessage(context,
                            pEnum.MessageKind.Information, cCommon.getLanguageString(R.string.El_archivo_se_ha_generado_correctamente_), "");
                } catch (FileNotFoundException e) {
                    if (psCommon.INSTANCE.isExtendedLog())e.printStackTrace();
                    dialog.dismiss();
                    cCommon.ShowAbstractMessage(context,
                            pEnum.MessageKind.Alert, cCommon.getLanguageString("No se ha podido generar el archivo"), "");
                } catch (IOException e) {
                    if (psCommon.INSTANCE.isExtendedLog())e.printStackTrace();
                    dialog.dismiss();
                    cCommon.ShowAbstractMessage(context,
                            pEnum.MessageKind.Alert, cCommon.getLanguageString("No se ha podido generar el archivo"), "");
                }
            }
        };
        imprimir.start();
    }

    /**
     * Presets the date editor to the same last-30-days range that createDataConnection queries, so
     * the editor matches the initial grid contents, and sets the editor's mode to Month.
     */
    @Override
    public void manuallyCreateComponents() {
        pDateRange range = Last30DaysHelper.getLast30DaysRange();
        fpGatewayEditDateRange drRange = (fpGatewayEditDateRange)getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
        drRange.setFromDate(range.FromDate);
        drRange.setToDate(range.ToDate);
        drRange.setDateRangeMode(pEnum.DateRangeModeEnum.Month);
    }

    /**
     * After the base refresh, DoNow is called on the grid gateway. Both null checks cover
     * refreshes before the grid editor or its component exists.
     */
    @Override
    public void refreshView() {
        super.refreshView();
        if (getDataViewById("main").EditorCollectionFindByName("Gr_Documentos")!=null) {
            fpGatewayEditGrid grdTickets = (fpGatewayEditGrid) getDataViewById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
            if (grdTickets!=null)
                grdTickets.DoNow();
        }
    }
}
