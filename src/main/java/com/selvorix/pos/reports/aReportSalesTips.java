/*
 * Builds a grid report of tip payments for a chosen date range and, optionally, one user. Payment
 * rows joined with their ticket headers are loaded into the "ventas" data source, then
 * FillCustomTable copies only the qualifying rows into the temporary table TMP_LTI, which the
 * "main" data source and the grid read. createDataConnection sets the first query (last 30 days,
 * current user) and creates the table; the filter button's action rebuilds the "ventas" query from
 * the date and user editors and refills the table. cTicket.isTipsOverCreationUser decides
 * everywhere whether the user column is UsuarioCobro or UsuarioTips. Printing hands the grid
 * component to aReportFramework.
 */
package com.selvorix.pos.reports;

import android.content.ContentValues;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pDateRange;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.fpEditGrid;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditDateRange;
import com.selvorix.base.gateway.fpGatewayEditGrid;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.EditorButtonStyler;
import com.selvorix.pos.assist.HelpInfoSetter;
import com.selvorix.pos.assist.QueryBuilderHelper;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.DateFieldAppender;
import com.selvorix.pos.commons.persistence.DateQueryBuilder;
import com.selvorix.pos.commons.persistence.DateFieldComposer;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.helpers.Last30DaysHelper;
import com.selvorix.pos.themes.api.cInterface;

/**
 * A single-page grid report whose layout, data sources, editors and actions are declared through
 * the fpGenericData create* overrides below.
 */
public class aReportSalesTips extends fpGenericData {
    /**
     * Holds the page built by instantiatePage; close empties it and sets it back to null.
     */
    public LinearLayout pageView = null;
    /**
     * Assigned in CreateCustomTable. FillCustomTable dereferences it, so it relies on
     * CreateCustomTable having run first; otherwise the resulting exception is caught there and
     * shown as an error message.
     */
    public fpGenericDataSource mainDataSource = null;

    /**
     * Builds the page before the title is set, because SetTitle reads the card caption that
     * instantiatePage stores.
     */
    public aReportSalesTips(Object ControlPadre, Context context, cGenericActivity ActivityPadre) {
        super(null);
        this.context = context;

        // Codigo is registered as the key field, matching the Codigo column of the temporary
        // table.
        keyFields.add("Codigo");

        instantiatePage((LinearLayout)ControlPadre, R.string.Listado_de_propinas);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        HelpInfoSetter.setHelpInfo(ActivityPadre,
                R.string.Ayuda___Listado_de_propinas, R.string.HELPLISTADOPROPINAS, "Ayuda___Listado_de_propinas");

        ActivityPadre.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportVentasTips));

        pageLayout = pEnum.PageLayout.Single;


        activityMenu = ActivityPadre.getActivityMenu();
        drawerMenu = ActivityPadre.getDrawerMenu();

        this.activityForm=ActivityPadre;
        // getCardCaption returns the caption set by instantiatePage at the start of the
        // constructor; moving this call earlier would read it before it is set.
        ActivityPadre.SetTitle(getCardCaption());

        // Routes toolbar and editor actions to ActionExecuteListener instead of the default
        // handling.
        setOnDataActionAlternative(ActionExecuteListener);
    }
    /**
     * Handles only the Custom action whose code is Bt_ButtonTicketsFiltro. Every action, handled
     * or not, returns true.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {
            switch (action.getToolBarAction()) {
                case Custom:
                    if (pBasics.isEquals(action.getCode(),"Bt_ButtonTicketsFiltro")) {
                            // Both values come from the editors declared in createFields. When the
                            // date range's AllDates flag is set, the FechaCobro bounds are left
                            // out of the query.
                            pDateRange chosenDate = (pDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                            String chosenUser = (String) getDataViewById("main").EditorCollectionFindByName("Ed_NombreUsuarios").GetCurrentValue();
                            // A null or empty user means no user predicate, so payments of every
                            // user are listed.
                            if (!pBasics.isNotNullAndEmpty(chosenUser)) {
                                // When tips are not tracked per tips user, the select list takes
                                // CABT.UsuarioCobro; the else branch selects CABT.UsuarioTips in
                                // the same position, which is the column FillCustomTable reads in
                                // that mode.
                                if (!cTicket.isTipsOverCreationUser()) {
                                    if (chosenDate.AllDates) {
                                        fpGenericDataSource fpGenericDataSource = getDataSourceById("ventas");
                                        fpGenericDataSource.setQuery("select CABT.Caja, CABT.Codigo, CABT.CajaFiscal, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.IdLocal, CABT.Fechacobro, CABT.UsuarioCobro, CABT.Tipo, COBT.Importe, COBT.MedioPago from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A'  and CABT.Tipo in ('A', 'B', 'N')  and (COBT.Estado <> 'D' and COBT.Estado <> 'Z') order by FechaCobro asc");
                                        // Re-runs "ventas" with the new query text so
                                        // FillCustomTable below sees the filtered rows.
                                        fpGenericDataSource.activateDataConnection(false);
                                    } else {
                                        fpGenericDataSource fpGenericDataSource = getDataSourceById("ventas");
                                        // The query text stops right after the opening quote of
                                        // the lower date bound, so the appenders continue it
                                        // directly.
                                        StringBuilder query = new StringBuilder("select CABT.Caja, CABT.Codigo, CABT.CajaFiscal, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.IdLocal, CABT.Fechacobro, CABT.UsuarioCobro, CABT.Tipo, COBT.Importe, COBT.MedioPago from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A'  and CABT.Tipo in ('A', 'B', 'N')  and (COBT.Estado <> 'D' and COBT.Estado <> 'Z') and FechaCobro >= '");
                                        // Appends the text for FromDate followed by the delimiter,
                                        // leaving the query open for ToDate, e.g. "... FechaCobro
                                        // >= '<from>' and FechaCobro <= '".
                                        DateFieldAppender.appendDateField(chosenDate.FromDate, query, "' and FechaCobro <= '");
                                        // Appends ToDate and the closing ordering text, then sets
                                        // the finished string as the query of the given data
                                        // source.
                                        DateQueryBuilder.setDateQuery(chosenDate.ToDate, query, "' order by FechaCobro asc", fpGenericDataSource);
                                        fpGenericDataSource.activateDataConnection(false);
                                    }
                                } else {
                                    if (chosenDate.AllDates) {
                                        fpGenericDataSource fpGenericDataSource = getDataSourceById("ventas");
                                        // Same query as the non-user branch, with UsuarioTips in
                                        // place of UsuarioCobro.
                                        fpGenericDataSource.setQuery("select CABT.Caja, CABT.Codigo, CABT.CajaFiscal, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.IdLocal, CABT.Fechacobro, CABT.UsuarioTips, CABT.Tipo, COBT.Importe, COBT.MedioPago from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A'  and CABT.Tipo in ('A', 'B', 'N')  and (COBT.Estado <> 'D' and COBT.Estado <> 'Z') order by FechaCobro asc");
                                        fpGenericDataSource.activateDataConnection(false);
                                    } else {
                                        fpGenericDataSource fpGenericDataSource = getDataSourceById("ventas");
                                        StringBuilder query = new StringBuilder("select CABT.Caja, CABT.Codigo, CABT.CajaFiscal, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.IdLocal, CABT.Fechacobro, CABT.UsuarioTips, CABT.Tipo, COBT.Importe, COBT.MedioPago from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A'  and CABT.Tipo in ('A', 'B', 'N')  and (COBT.Estado <> 'D' and COBT.Estado <> 'Z') and FechaCobro >= '");
                                        DateFieldAppender.appendDateField(chosenDate.FromDate, query, "' and FechaCobro <= '");
                                        DateQueryBuilder.setDateQuery(chosenDate.ToDate, query, "' order by FechaCobro asc", fpGenericDataSource);
                                        fpGenericDataSource.activateDataConnection(false);
                                    }
                                }
                            } else {
                                // escape quotes before the user code is embedded in the SQL text
                                chosenUser = chosenUser.replace("'", "''");
                                // A named user is matched against UsuarioCobro here and against
                                // CABT.UsuarioTips in the else branch.
                                if (!cTicket.isTipsOverCreationUser()) {
                                    if (chosenDate.AllDates) {
                                        fpGenericDataSource fpGenericDataSource = getDataSourceById("ventas");
                                        // Joins the three parts and sets them as the query; for
                                        // user code U1 the tail reads "and UsuarioCobro = 'U1'
                                        // order by FechaCobro asc".
                                        QueryBuilderHelper.setConcatenatedQuery("select CABT.Caja, CABT.Codigo, CABT.CajaFiscal, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.IdLocal, CABT.Fechacobro, CABT.UsuarioCobro, CABT.Tipo, COBT.Importe, COBT.MedioPago from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A'  and CABT.Tipo in ('A', 'B', 'N')  and (COBT.Estado <> 'D' and COBT.Estado <> 'Z') and UsuarioCobro = '", chosenUser, "' order by FechaCobro asc", fpGenericDataSource);
                                        fpGenericDataSource.activateDataConnection(false);
                                    } else {
                                        fpGenericDataSource fpGenericDataSource = getDataSourceById("ventas");
                                        StringBuilder query = new StringBuilder("select CABT.Caja, CABT.Codigo, CABT.CajaFiscal, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.IdLocal, CABT.Fechacobro, CABT.UsuarioCobro, CABT.Tipo, COBT.Importe, COBT.MedioPago from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A'  and CABT.Tipo in ('A', 'B', 'N')  and (COBT.Estado <> 'D' and COBT.Estado <> 'Z') and FechaCobro >= '");
                                        DateFieldAppender.appendDateField(chosenDate.FromDate, query, "' and FechaCobro <= '");
                                        // Unlike DateQueryBuilder, DateFieldComposer returns the
                                        // finished string, so setQuery is called here directly
                                        // with the date, user and ordering text appended.
                                        fpGenericDataSource.setQuery(DateFieldComposer.appendDateFields(chosenDate.ToDate, query, "' and UsuarioCobro = '", chosenUser, "' order by FechaCobro asc"));
                                        fpGenericDataSource.activateDataConnection(false);
                                    }
                                } else {
                                    if (chosenDate.AllDates) {
                                        fpGenericDataSource fpGenericDataSource = getDataSourceById("ventas");
                                        // Filters on the tips user column so the selected user and
                                        // the listed column agree.
                                        QueryBuilderHelper.setConcatenatedQuery("select CABT.Caja, CABT.Codigo, CABT.CajaFiscal, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.IdLocal, CABT.Fechacobro, CABT.UsuarioTips, CABT.Tipo, COBT.Importe, COBT.MedioPago from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A'  and CABT.Tipo in ('A', 'B', 'N')  and (COBT.Estado <> 'D' and COBT.Estado <> 'Z') and CABT.UsuarioTips = '", chosenUser, "' order by FechaCobro asc", fpGenericDataSource);
                                        fpGenericDataSource.activateDataConnection(false);
                                    } else {
                                        fpGenericDataSource fpGenericDataSource = getDataSourceById("ventas");
                                        StringBuilder query = new StringBuilder("select CABT.Caja, CABT.Codigo, CABT.CajaFiscal, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.IdLocal, CABT.Fechacobro, CABT.UsuarioTips, CABT.Tipo, COBT.Importe, COBT.MedioPago from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A'  and CABT.Tipo in ('A', 'B', 'N')  and (COBT.Estado <> 'D' and COBT.Estado <> 'Z') and FechaCobro >= '");
                                        DateFieldAppender.appendDateField(chosenDate.FromDate, query, "' and FechaCobro <= '");
                                        // Builds the full query for a date range combined with the
                                        // tips user filter.
                                        fpGenericDataSource.setQuery(DateFieldComposer.appendDateFields(chosenDate.ToDate, query, "' and CABT.UsuarioTips = '", chosenUser, "' order by FechaCobro asc"));
                                        fpGenericDataSource.activateDataConnection(false);
                                    }
                                }
                            }
                            // Runs after whichever branch rebuilt "ventas", clearing and refilling
                            // TMP_LTI so the grid shows the new filter.
                            FillCustomTable();
                    }
                    // Other Custom codes and all other toolbar actions fall through to return true
                    // without doing anything.
                    break;
            }
            return true;
        }
    };


    /**
     * Left empty: the report builds no toolbar; its filter controls are editors created in
     * createFields.
     */
    @Override
    public void createToolBar() {

    }

    /**
     * No filter bar; date and user filtering is done through Ed_RangoFechas, Ed_NombreUsuarios and
     * the filter button.
     */
    @Override
    public void createFilterBar() {

    }

    /**
     * No footer bar; the tip total appears as the grid column's sum instead.
     */
    @Override
    public void createFooterBar() {

    }

    @Override
    public void close() {
        // The base class closes first; the page views are released afterwards and the reference is
        // cleared so the layout is not kept alive.
        super.close();

        if (pageView!=null) {
            pageView.removeAllViews();
            pageView.removeAllViewsInLayout();
            pageView = null;
        }
    }

    /**
     * Creates the page inside the parent layout and keeps its body as viewRoot, into which the
     * framework places the editors.
     */
    public void instantiatePage(LinearLayout ControlPadre, int captionId)
    {
        pageView = createPage(ControlPadre, captionId);

        // The page body with id assistpagebody is cast to RelativeLayout, so the page layout must
        // use that type for it.
        viewRoot = (RelativeLayout) pageView.findViewById(R.id.assistpagebody);

        setCardCaption(cCommon.getLanguageString(captionId));
    }

    /**
     * Registers "ventas" for the last 30 days, always filtered to the current user, on the "main"
     * or the "training" connection depending on getTrainingUsuario. It then registers an empty
     * "main" query and creates the temporary table.
     */
    @Override
    public void createDataConnection() {
        pDateRange DefaultDate = Last30DaysHelper.getLast30DaysRange();
        if (!cTicket.isTipsOverCreationUser()) {
            if (!cCore.INSTANCE.getTrainingUsuario()) {
                StringBuilder query = new StringBuilder("select CABT.Caja, CABT.Codigo, CABT.CajaFiscal, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.IdLocal, CABT.Fechacobro, CABT.UsuarioCobro, CABT.Tipo, COBT.Importe, COBT.MedioPago from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A'  and CABT.Tipo in ('A', 'B', 'N')  and (COBT.Estado <> 'D' and COBT.Estado <> 'Z') and FechaCobro >= '");
                DateFieldAppender.appendDateField(DefaultDate.FromDate, query, "' and FechaCobro <= '");
                // Finishes the text inline: the ToDate field, the user predicate on UsuarioCobro,
                // and the ordering.
                addQuery("ventas",
                        query.append(pBasics.getFieldFromDate(DefaultDate.ToDate)).append("' and UsuarioCobro = '").append(cCore.INSTANCE.getCodigoUsuario()).append("' order by FechaCobro asc").toString(),
                        "main");
            } else {
                StringBuilder query = new StringBuilder("select CABT.Caja, CABT.Codigo, CABT.CajaFiscal, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.IdLocal, CABT.Fechacobro, CABT.UsuarioCobro, CABT.Tipo, COBT.Importe, COBT.MedioPago from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A'  and CABT.Tipo in ('A', 'B', 'N')  and (COBT.Estado <> 'D' and COBT.Estado <> 'Z') and FechaCobro >= '");
                DateFieldAppender.appendDateField(DefaultDate.FromDate, query, "' and FechaCobro <= '");
                // Same query as the non-training case, registered with "training" as the last
                // argument.
                addQuery("ventas",
                        query.append(pBasics.getFieldFromDate(DefaultDate.ToDate)).append("' and UsuarioCobro = '").append(cCore.INSTANCE.getCodigoUsuario()).append("' order by FechaCobro asc").toString(),
                        "training");
            }
        } else {
            if (!cCore.INSTANCE.getTrainingUsuario()) {
                StringBuilder query = new StringBuilder("select CABT.Caja, CABT.Codigo, CABT.CajaFiscal, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.IdLocal, CABT.Fechacobro, CABT.UsuarioTips, CABT.Tipo, COBT.Importe, COBT.MedioPago from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A'  and CABT.Tipo in ('A', 'B', 'N')  and (COBT.Estado <> 'D' and COBT.Estado <> 'Z') and FechaCobro >= '");
                DateFieldAppender.appendDateField(DefaultDate.FromDate, query, "' and FechaCobro <= '");
                // In tips-user mode both the selected column and the predicate use
                // CABT.UsuarioTips.
                addQuery("ventas",
                        query.append(pBasics.getFieldFromDate(DefaultDate.ToDate)).append("' and CABT.UsuarioTips = '").append(cCore.INSTANCE.getCodigoUsuario()).append("' order by FechaCobro asc").toString(),
                        "main");
            } else {
                StringBuilder query = new StringBuilder("select CABT.Caja, CABT.Codigo, CABT.CajaFiscal, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.IdLocal, CABT.Fechacobro, CABT.UsuarioTips, CABT.Tipo, COBT.Importe, COBT.MedioPago from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A'  and CABT.Tipo in ('A', 'B', 'N')  and (COBT.Estado <> 'D' and COBT.Estado <> 'Z') and FechaCobro >= '");
                DateFieldAppender.appendDateField(DefaultDate.FromDate, query, "' and FechaCobro <= '");
                addQuery("ventas",
                        query.append(pBasics.getFieldFromDate(DefaultDate.ToDate)).append("' and CABT.UsuarioTips = '").append(cCore.INSTANCE.getCodigoUsuario()).append("' order by FechaCobro asc").toString(),
                        "training");
            }
        }
        // "main" starts with an empty query; CreateCustomTable then points it at TMP_LTI.
        addQuery("main", "", "internal");
        CreateCustomTable();
        // Opens "main" after the table exists, so its select on TMP_LTI can run.
        getDataSourceById("main").activateDataConnection(false);
    }

    @Override
    public void createFields() {
        // The field names must match the TMP_LTI columns, since "main" reads that table with
        // select *.
        addField("main", "Caja", "DM_CODIGO_20", true, false, true);
        addField("main", "Codigo", "DM_NUMERIC_0DEC", true, false, true);
        addField("main", "CodigoFiscal", "DM_NUMERIC_0DEC", true, false);
        addField("main", "FechaCobro", "DM_DATETIME", false, false);
        addField("main", "UsuarioCobro", "DM_NOMBRE_60", false, false);
        // IMP holds the tip amount copied from COBT.Importe.
        addField("main", "IMP", "DM_MONEY", false, false);

        addEditor("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 210, 50, "", null, "DM_NOMBRE_20", 0);
        // Made optional so it can be left empty, which the filter action treats as "all users".
        addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_NombreUsuarios", null, 40, 71, 260, 50, "", null, "DM_NOMBREUSUARIOS", 0);
        getDataViewById("main").EditorCollectionFindByName("Ed_NombreUsuarios").setValueMandatory(false);
        getDataViewById("main").EditorCollectionFindByName("Ed_NombreUsuarios").setHideCaption(true);
        // The button is bound to the "main" data source; its click action is attached at the end
        // of this method.
        addEditor("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330, 71, 0, 50, cCommon.getLanguageString("Filtrar"), getDataSourceById("main"), false, "", 0).setHideCaption(true);
        EditorButtonStyler.styleEditorButton(getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro"), true, true, R.drawable.aa_filter);
        // The grid reads "main", that is TMP_LTI; rows cannot be selected.
        addEditor("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 135, -1, -1, "", getDataSourceById("main"), true, "", 0).setGridSelectable(false).setHideCaption(true);

        // Till and ticket code columns are hidden in portrait orientation to save width.
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Caja", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 30, cCommon.getLanguageString("Caja"), getDataSourceById("main").fieldCollectionFindByName("Caja"), "DM_CODIGO_20", 0).setGridColumnPortraitHide(true);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 60, cCommon.getLanguageString("Código"), getDataSourceById("main").fieldCollectionFindByName("Codigo"), "DM_NUMERIC_0DEC", 0).setGridColumnPortraitHide(true);
        int AncFactura = 100;
        // The invoice column is 100 wide, or 120 when GetEmpresaIdLocal returns a non-empty value.
        if (pBasics.isNotNullAndEmpty(cTicket.GetEmpresaIdLocal())) AncFactura=AncFactura+20;
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_CodigoFiscal", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, AncFactura, cCommon.getLanguageString("Factura"), getDataSourceById("main").fieldCollectionFindByName("CodigoFiscal"), "DM_NUMERIC_0DEC", 0);
        // CustomizeValue returns the stored value unchanged; only the cell text color is replaced
        // with the theme's cellTextColorHighlight element.
        getDataViewById("main").EditorCollectionFindByName("Ed_CodigoFiscal").setCustomizeValueListener(new fpEditor.OnCustomizeValueListener() {
            @Override
            public Object CustomizeValue(Object o, fpEditor editorRef, Object oldValue, pCursor cursor) {
                return oldValue;
            }

            @Override
            public Integer CustomizeColor(Object o, fpEditor editorRef, Object oldValue, pCursor cursor) {
                return cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "cellTextColorHighlight", "");
            }
        });

        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Fecha", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 120, cCommon.getLanguageString("Fecha"), getDataSourceById("main").fieldCollectionFindByName("FechaCobro"), "DM_DATETIME", 0);
        // The UsuarioCobro column of TMP_LTI holds the name of the payment user or of the tips
        // user, depending on the mode used in FillCustomTable.
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 145, cCommon.getLanguageString("Vendedor"), getDataSourceById("main").fieldCollectionFindByName("UsuarioCobro"), "DM_NOMBRE_60", 0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("Propina"), getDataSourceById("main").fieldCollectionFindByName("IMP"), "DM_MONEY", 0);
        // Adds a "Total: " footer with the sum of the tip amounts.
        getDataViewById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        getDataViewById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));

        // Looks up the action by name in the "main" action collection, so the name must match
        // createActions and the code checked by ActionExecuteListener.
        getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(getDataActionById("main").actionCollectionFindByName("Bt_ButtonTicketsFiltro"));
    }

    @Override
    public void createActions() {
        // Declares the Custom action that the filter button fires and ActionExecuteListener
        // handles.
        addAction("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
    }


    public void CreateCustomTable() {
        try {
            // Also stores the data source in mainDataSource for FillCustomTable.
            mainDataSource = getDataSourceById("main");
            // The temporary table is dropped before being created so each report opening starts
            // from a fresh schema; if the table does not exist yet the drop fails, executeSQL only
            // returns false and the create step runs as usual.
            mainDataSource.setQuery("DROP TABLE " + "[TMP_LTI]");
            mainDataSource.executeSQL();

            // CodigoFiscal is text because it stores the composed invoice string, and FechaCobro
            // is text of 14 characters copied as read.
            mainDataSource.setQuery("CREATE TABLE " + "[TMP_LTI] (" + "\n" +
                    "  [Caja] nvarchar(2)" + "\n" +
                    ", [Codigo] numeric (18,0)" + "\n" +
                    ", [CodigoFiscal] nvarchar(20)" + "\n" +
                    ", [FechaCobro] nvarchar(14)" + "\n" +
                    ", [UsuarioCobro] nvarchar(80)" + "\n" +
                    ", [IMP] numeric (18,2)" + "\n" +
                    ");");
            mainDataSource.executeSQL();

            // Leaves "main" selecting the temporary table for the grid.
            mainDataSource.setQuery("SELECT * FROM TMP_LTI");

        } catch (Exception Ex) {
            // Any failure while dropping or creating the table is shown to the user as an error
            // message instead of being thrown.
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, Ex.getMessage(), Ex.getStackTrace());
        }
    }

    // Copies the tip payments (medium type "P") of the sales query into the temporary table
    public void FillCustomTable() {
        try {
            // Empties the table first so repeated filtering does not add rows on top of earlier
            // results.
            mainDataSource.clearData("TMP_LTI");
            fpGenericDataSource impuestosSource = new fpGenericDataSource(null);
            impuestosSource.setConnectionId("main");
            impuestosSource.setQuery("SELECT * FROM tm_Impuestos");
            impuestosSource.activateDataConnection(false);

            double Importe;

            // On an empty cursor the first position is already after the last row, so the loop
            // inserts nothing and the grid shows an empty list.
            getDataSourceById("ventas").getCursor().moveToFirst();
            while (!getDataSourceById("ventas").getCursor().getCursor().isAfterLast()) {
                // Only rows whose MedioPago maps to the kind "P" through cTicket.getTipoMedio are
                // copied; every other payment is skipped.
                if (pBasics.isEquals(cTicket.getTipoMedio(getDataSourceById("ventas").getCursor().getString("MedioPago")), "P")) {
                    ContentValues vals = new ContentValues();

                    vals.put("Caja", getDataSourceById("ventas").getCursor().getString("Caja"));
                    vals.put("Codigo", getDataSourceById("ventas").getCursor().getDouble("Codigo"));

                    String SerieFiscal = getDataSourceById("ventas").getCursor().getString("SerieFiscal");
                    String CajaFiscal = getDataSourceById("ventas").getCursor().getString("CajaFiscal");
                    String IdLocal = getDataSourceById("ventas").getCursor().getString("IdLocal");
                    double CodigoFiscal = getDataSourceById("ventas").getCursor().getDouble("CodigoFiscal");

                    // The invoice text is composed from the fiscal series, local id, fiscal till
                    // and fiscal number read from the same row.
                    vals.put("CodigoFiscal", cTicket.ObtenerInvoice(SerieFiscal, IdLocal, CajaFiscal, CodigoFiscal));

                    vals.put("FechaCobro", getDataSourceById("ventas").getCursor().getString("FechaCobro"));
                    // The column read must match the user column chosen in the active query's
                    // select list, which depends on the same flag.
                    if (!cTicket.isTipsOverCreationUser())
                        vals.put("UsuarioCobro", cTicket.getNombreUsuario(getDataSourceById("ventas").getCursor().getString("UsuarioCobro")));
                    else
                        vals.put("UsuarioCobro", cTicket.getNombreUsuario(getDataSourceById("ventas").getCursor().getString("UsuarioTips")));

                    // The amount is copied unchanged into IMP.
                    Importe = getDataSourceById("ventas").getCursor().getDouble("Importe");

                    vals.put("IMP", Importe);

                    mainDataSource.insert("TMP_LTI", vals);
                }
                // Advancing the cursor is required for the loop to end.
                getDataSourceById("ventas").getCursor().moveToNext();
            }

            // Resets the query and refreshes the cursor so the grid shows the newly inserted rows.
            mainDataSource.setQuery("SELECT * FROM TMP_LTI");
            mainDataSource.refreshCursor();
        } catch (Exception Ex) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, Ex.getMessage(), Ex.getStackTrace());
        }
    }


    @Override
    public void manuallyCreateComponents() {
        // Gives the date editor the same 30-day range used by the initial query, so the displayed
        // filter matches the first data.
        pDateRange DefaultDate = Last30DaysHelper.getLast30DaysRange();
        fpGatewayEditDateRange daterange = (fpGatewayEditDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
        daterange.setFromDate(DefaultDate.FromDate);
        daterange.setToDate(DefaultDate.ToDate);
        // Sets the range editor to Month mode.
        daterange.setDateRangeMode(pEnum.DateRangeModeEnum.Month);
    }

    @Override
    public void viewInitialized() {
        // Preselects the current user, matching the user filter of the initial query.
        String UsuarioActual = cCore.INSTANCE.getCodigoUsuario();
        getDataViewById("main").EditorCollectionFindByName("Ed_NombreUsuarios").SetCurrentValue(UsuarioActual);
        // Fills TMP_LTI from the "ventas" rows loaded in createDataConnection, so the grid has
        // data without pressing the filter button.
        FillCustomTable();
    }

    @Override
    public void refreshView() {
        super.refreshView();
        // The grid is redrawn only if both its editor and the editor's component exist.
        if (getDataViewById("main").EditorCollectionFindByName("Gr_Documentos") != null) {
            fpGatewayEditGrid grid = (fpGatewayEditGrid)getDataViewById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
            if (grid!=null) grid.DoNow();
        }
    }

    /**
     * Prints or exports the grid contents; when AllDates is set the date header is built from null
     * bounds, otherwise from the chosen FromDate and ToDate.
     */
    public void Command_Generic(pEnum.PrintAction action) {
        fpEditGrid theRef = (fpEditGrid)((fpGatewayEditGrid)getDataViewById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference()).getComponent();
        pDateRange chosenDate = (pDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
        if (chosenDate.AllDates) {
            aReportFramework.doPrintCommand(action, theRef, (cGenericActivity) activityForm, cCommon.getLanguageString(R.string.Ventas_Diarias_por_Impuesto), aReportFramework.getParsedDates(null, null));
        } else {
            aReportFramework.doPrintCommand(action, theRef, (cGenericActivity) activityForm, cCommon.getLanguageString(R.string.Ventas_Diarias_por_Impuesto), aReportFramework.getParsedDates(chosenDate.FromDate, chosenDate.ToDate));
        }
    }

}
