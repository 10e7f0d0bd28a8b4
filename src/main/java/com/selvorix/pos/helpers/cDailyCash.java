/*
 * Shows a cash-register screen listing the cash reports (rows of td_CabecerasParte) for the
 * register set in configuration, with a date-range filter, a grid and a preview pane.
 * createDataConnection builds the first query from a default start date and today, and
 * viewInitialized sets the date editor to the same range. It also creates the preview and hooks
 * OPC to the grid cursor. Each cursor move enables or disables the Editar, Cerrar, Imprimir and
 * Email actions from the row's Estado and schedules a preview. ActionExecuteListener runs those
 * actions plus the filter button. ParteClosed is the hook that refreshes the list and offers to
 * print after a report is closed.
 */
package com.selvorix.pos.helpers;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.widget.LinearLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pDateRange;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pExternalStorage;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.viewlib.TemplateManager;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditDateRange;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.EditorButtonStyler;
import com.selvorix.pos.assist.HelpInfoSetter;
import com.selvorix.pos.assist.QueryAppender;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.DateFieldAppender;
import com.selvorix.pos.commons.persistence.DateFieldStringBuilder;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.sdDailyCash;
import com.selvorix.pos.components.cDailyCashPreview;
import com.selvorix.pos.components.cGeneratePDF;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.documents.DateQueryBuilder;
import com.selvorix.pos.pDailyCash;
import com.selvorix.pos.themes.api.cInterface;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Page-style data form whose single data source, view and action set all use the id "main"; the
 * framework calls the create*, viewInitialized and destroy hooks below in its own order.
 */
public class cDailyCash extends fpGenericData {

    /**
     * The invoker must be a LinearLayout, because it is cast and used as the page container;
     * _activityForm supplies the help, menus and activity used to start other screens.
     */
    public cDailyCash(Object _invoker, Context _context, cGenericActivity _activityForm) {
        super(null);

        dataTable = "tm_Familias";
        keyFields.add("Codigo");

        context = _context;

        // Builds the page container and caption before the layers are added, since the layers
        // belong to that page.
        instantiatePage((LinearLayout)_invoker,R.string.Partes_de_Caja);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        HelpInfoSetter.setHelpInfo(_activityForm, R.string.Ayuda___DailyCashReports, R.string.HELPDAILYCASHREPORTS, "Ayuda___DailyCashReports");

        _activityForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.DailyCash));

        // Large screens get a wide list layer (880) beside a narrower preview layer (400); on
        // other screens both layers use -1 sizing. viewInitialized later places the preview in
        // body index 1, which is the second layer added here.
        if (pBasics.isPlus8Inch()) {
            addLayer(true, 880, false);
            addLayer(false, 400, false);
            pageLayout = pEnum.PageLayout.Manual;
        } else {
            addLayer(true, -1, false);
            addLayer(false, -1, false);
            pageLayout = pEnum.PageLayout.Manual;
        }

        activityMenu = _activityForm.getActivityMenu();
        drawerMenu = _activityForm.getDrawerMenu();
        activityForm = _activityForm;
        // Field initializers run before this constructor body, so ActionExecuteListener is already
        // built when it is registered here.
        setOnDataActionAlternative(ActionExecuteListener);
    }

    /**
     * Register code read from configuration in createDataConnection, defaulting to "01";
     * getDefaultFromDate and every filter query embed it, so it must be set before either runs.
     */
    public String caja;
    /**
     * Cache for getDefaultFromDate; once filled it is reused for the life of the page, and
     * resetting it to null makes the next call query the database again.
     */
    public Date cachedMinDate = null;

    /**
     * Preview pane, null until viewInitialized creates it; PreviewParte relies on it being set.
     */
    public cDailyCashPreview preview;

    // Fecha inicial por defecto: la menor entre hace 30 días y la última apertura de parte de la caja.
    // Se calcula una sola vez y queda guardada.
    public final Date getDefaultFromDate() {
        Date dateFromOptions = new Date();
        // The long cast matters: 30 days in milliseconds is 2,592,000,000, which is larger than
        // the int maximum of 2,147,483,647, so an int product would overflow to a negative number.
        dateFromOptions = new Date(dateFromOptions.getTime()-((long)30 * 24 * 60 * 60 * 1000));
        Date firstParteDate = dateFromOptions;
        // Only the first call reaches the database; later calls fall straight through to return
        // the cached copy.
        if (cachedMinDate==null) {
            fpGenericDataSource dsReportGlobalConsulta = new fpGenericDataSource(null);
            // Training users read the separate "training" connection, so the latest opening date
            // comes from the same data the grid will show.
            if (!cCore.INSTANCE.getTrainingUsuario())
                dsReportGlobalConsulta.setConnectionId("main");
            else
                dsReportGlobalConsulta.setConnectionId("training");
            QueryAppender.appendAndSetQuery(new StringBuilder("SELECT max(FechaApertura) FROM td_CabecerasParte where Caja = '"), this.caja, "'", dsReportGlobalConsulta);
            dsReportGlobalConsulta.activateDataConnection(false);
            dsReportGlobalConsulta.getCursor().moveToFirst();
            // A negative position means the query produced no row, and the 30-days-ago date is
            // kept. If the row holds a null or unparseable date, the current time is used instead,
            // and the later comparison then keeps 30 days ago.
            if (dsReportGlobalConsulta.getCursor().getCursor().getPosition() >= 0) {
                firstParteDate = pBasics.getDateFromField(dsReportGlobalConsulta.getCursor().getString(0));
                if (firstParteDate==null) firstParteDate = new Date();
            }

            dsReportGlobalConsulta.closeDataConnection();
            dsReportGlobalConsulta.destroy();
            // Takes the earlier of the two dates. For example, with today as day 100, 30 days ago
            // is day 70. A latest opening on day 50 gives day 50, while a latest opening on day 90
            // keeps day 70.
            if (firstParteDate.compareTo(dateFromOptions) <= 0) {
                dateFromOptions = firstParteDate;
            }
            // Stores a fresh Date instance rather than the working variable.
            cachedMinDate = new Date(dateFromOptions.getTime());
        }
        return cachedMinDate;
    }

    @Override
    public void createDataConnection() {
        // Reads the register code from configuration; an empty or missing value falls back to "01"
        // on the next line.
        String caja = fpConfigData.getConfig("CAJA", "CAJA");

        if (!pBasics.isNotNullAndEmpty(caja)) caja = "01";

        // Assigns the field before getDefaultFromDate runs, because that method's query filters on
        // this.caja.
        this.caja = caja;
        pDateRange DateConfig = new pDateRange();
        Date dateFromOptions = this.getDefaultFromDate();
        Date dateNow = new Date();

        // The deprecated field-wise Date constructor works in local time. The range runs from
        // midnight of the default start day to 23:59:59 today, so whole days are covered at both
        // ends.
        DateConfig.FromDate = new Date(dateFromOptions.getYear(),dateFromOptions.getMonth(),dateFromOptions.getDate(),0,0,0);
        DateConfig.ToDate = new Date(dateNow.getYear(),dateNow.getMonth(),dateNow.getDate(),23,59,59);

        // Users with UP_VERARQUEOSCERRADOS see every report in the range. Other users get an extra
        // condition further down that keeps only reports with no FechaCierre, meaning null or
        // empty.
        if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_VERARQUEOSCERRADOS)) {
            // Within each permission case, the two branches differ only in the connection id
            // passed last, "main" or "training". The query is always registered as data source
            // "main".
            if (!cCore.INSTANCE.getTrainingUsuario()) {
                StringBuilder builder = new StringBuilder("SELECT * FROM td_CabecerasParte where Caja = '").append(caja).append("' and FechaApertura >= '");
                DateFieldAppender.appendDateField(DateConfig.FromDate, builder, "' and FechaApertura <= '");
                addQuery("main", DateFieldStringBuilder.buildDateString(DateConfig.ToDate, builder, "' order by FechaApertura desc"), "main");
            } else {
                StringBuilder builder = new StringBuilder("SELECT * FROM td_CabecerasParte where Caja = '").append(caja).append("' and FechaApertura >= '");
                DateFieldAppender.appendDateField(DateConfig.FromDate, builder, "' and FechaApertura <= '");
                addQuery("main", DateFieldStringBuilder.buildDateString(DateConfig.ToDate, builder, "' order by FechaApertura desc"), "training");
            }
        } else {
            if (!cCore.INSTANCE.getTrainingUsuario()) {
                StringBuilder builder = new StringBuilder("SELECT * FROM td_CabecerasParte where Caja = '").append(caja).append("' and FechaApertura >= '");
                DateFieldAppender.appendDateField(DateConfig.FromDate, builder, "' and FechaApertura <= '");
                addQuery("main", DateFieldStringBuilder.buildDateString(DateConfig.ToDate, builder, "' and (FechaCierre is null or FechaCierre = '') order by FechaApertura desc"), "main");
            } else {
                StringBuilder builder = new StringBuilder("SELECT * FROM td_CabecerasParte where Caja = '").append(caja).append("' and FechaApertura >= '");
                DateFieldAppender.appendDateField(DateConfig.FromDate, builder, "' and FechaApertura <= '");
                addQuery("main", DateFieldStringBuilder.buildDateString(DateConfig.ToDate, builder, "' and (FechaCierre is null or FechaCierre = '') order by FechaApertura desc"), "training");
            }
        }
    }

    @Override
    public void manuallyCreateComponents() {
        // Opens the connections used by the persistence-layer class of the same simple name;
        // manuallyDestroyComponents closes them again.
        com.selvorix.pos.commons.persistence.cDailyCash.createDatabaseConnections();
    }

    @Override
    public void createActions() {

        // The filter button's action has the same code and caption as the editor it is attached to
        // in createFields; ActionExecuteListener matches on that code.
        addAction("main", 0, "Bt_ButtonFiltro", "Bt_ButtonFiltro", pEnum.ToolBarAction.Custom, "main");
        // The theme element chooses between white icons and the "_black" variants. Only the icon
        // name differs; codes, captions and order stay the same.
        if (cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "CommonActionBarWhiteIcons","")) {
            addAction("main", 0, "Editar", cCommon.getLanguageString(R.string.Editar), pEnum.ToolBarAction.Custom, "main", "aa_edit").setTopBarForced(true);
            addAction("main", 1, "Cerrar", cCommon.getLanguageString(R.string.Cerrar), pEnum.ToolBarAction.Custom, "main", "aa_lock").setTopBarForced(true);
            addAction("main", 2, "Imprimir", cCommon.getLanguageString(R.string.Imprimir), pEnum.ToolBarAction.Custom, "main", "aa_print").setTopBarForced(true);
            addAction("main", 3, "Email", cCommon.getLanguageString(R.string.email), pEnum.ToolBarAction.Custom, "main", "aa_email").setTopBarForced(true);
        } else {
            addAction("main", 0, "Editar", cCommon.getLanguageString(R.string.Editar), pEnum.ToolBarAction.Custom, "main", "aa_edit_black").setTopBarForced(true);
            addAction("main", 1, "Cerrar", cCommon.getLanguageString(R.string.Cerrar), pEnum.ToolBarAction.Custom, "main", "aa_lock_black").setTopBarForced(true);
            addAction("main", 2, "Imprimir", cCommon.getLanguageString(R.string.Imprimir), pEnum.ToolBarAction.Custom, "main", "aa_print_black").setTopBarForced(true);
            addAction("main", 3, "Email", cCommon.getLanguageString(R.string.email), pEnum.ToolBarAction.Custom, "main", "aa_email_black").setTopBarForced(true);
        }

        // Large screens force all four actions to show as icons. Smaller screens force only
        // Cerrar, leaving the others to the framework's normal overflow handling.
        if (pBasics.isPlus8Inch()) {
            getDataActionById("main").actionCollectionFindByName("Editar").setForceShow(fpAction.ForceShowEnum.Icon);
            getDataActionById("main").actionCollectionFindByName("Cerrar").setForceShow(fpAction.ForceShowEnum.Icon);
            getDataActionById("main").actionCollectionFindByName("Imprimir").setForceShow(fpAction.ForceShowEnum.Icon);
            getDataActionById("main").actionCollectionFindByName("Email").setForceShow(fpAction.ForceShowEnum.Icon);
        } else
            getDataActionById("main").actionCollectionFindByName("Cerrar").setForceShow(fpAction.ForceShowEnum.Icon);

        // Editar and Cerrar are always shown; whether they can be pressed is still decided per row
        // by OPC.
        getDataActionById("main").actionCollectionFindByName("Editar").setIsMandatoryshow(true);
        getDataActionById("main").actionCollectionFindByName("Cerrar").setIsMandatoryshow(true);
    }

    @Override
    public void createFields() {
        // Caja is added with extra flags the other fields lack; the grid shows the rows that the
        // query of createDataConnection or the filter returns.
        addField("main", "Caja", "DM_CODIGO_20", true, false, true);
        addField("main", "Codigo", "DM_NUMERIC_0DEC", false, false);
        addField("main", "FechaApertura", "DM_DATETIME", false, false);
        addField("main", "FechaCierre", "DM_DATETIME", false, false);
        // Unbound field shown as the closing user, linked to the UsuarioCierre column named in the
        // last argument.
        addField("main","Unbound_Usuario_Cierre","DM_NOMBREUSUARIOS",false,false, true,"UsuarioCierre");
        addField("main", "Estado", "DM_ESTADO_PARTES", false, false);

        // Date-range editor and filter button sit above the grid. The editor's value is read back
        // as a pDateRange when the button's action runs.
        addEditor("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas",null, 10, 70, 210, 50, "",null,"DM_NOMBRE_20",0);
        addEditor("main", pEnum.EditorKindEnum.Button, "Bt_ButtonFiltro", null, 320, 70, 0, 50, cCommon.getLanguageString(R.string.Filtrar), getDataSourceById("main"), false, "",0).setHideCaption(true);
        EditorButtonStyler.styleEditorButton(getDataViewById("main").EditorCollectionFindByName("Bt_ButtonFiltro"), true, true, R.drawable.aa_filter);

        // Grid bound to the "main" data source. Each Ed_* editor below, whose parent is this grid,
        // becomes one column bound to a field of that data source.
        addEditor("main", pEnum.EditorKindEnum.Grid,"Gr_Partes",null,10,135,-1,-1,"",getDataSourceById("main"),false,"",0).setHideCaption(true);
        addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Caja",getDataViewById("main").EditorCollectionFindByName("Gr_Partes"), 50, 170, 30, 0, cCommon.getLanguageString(R.string.Caja), getDataSourceById("main").fieldCollectionFindByName("Caja"), "DM_CODIGO_20", true,0);
        addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Codigo",getDataViewById("main").EditorCollectionFindByName("Gr_Partes"), 50, 170, 60, 0, cCommon.getLanguageString(R.string.Codigo), getDataSourceById("main").fieldCollectionFindByName("Codigo"), "DM_NUMERIC_0DEC", true,0);
        addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_FechaApertura",getDataViewById("main").EditorCollectionFindByName("Gr_Partes"), 50, 210, 130, 0, cCommon.getLanguageString(R.string.Fecha_Apertura), getDataSourceById("main").fieldCollectionFindByName("FechaApertura"), "DM_DATETIME", true,0);
        addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Fechacierre",getDataViewById("main").EditorCollectionFindByName("Gr_Partes"), 50, 210, 130, 0, cCommon.getLanguageString(R.string.Fecha_Cierre), getDataSourceById("main").fieldCollectionFindByName("FechaCierre"), "DM_DATETIME", true,0);
        // The closing-user column is only added on large screens.
        if (pBasics.isPlus8Inch())
            addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Usuario",getDataViewById("main").EditorCollectionFindByName("Gr_Partes"), 50, 210, 60, 0, cCommon.getLanguageString(R.string.Usr), getDataSourceById("main").fieldCollectionFindByName("Unbound_Usuario_Cierre"), "DM_NOMBRE_60", true,0);
        addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Estado",getDataViewById("main").EditorCollectionFindByName("Gr_Partes"), 50, 210, 60, 0, cCommon.getLanguageString(R.string.ESTADO), getDataSourceById("main").fieldCollectionFindByName("Estado"), "DM_ESTADO_PARTES", true,0);

        // Connects the button to the action created in createActions; without this the filter
        // click would not reach ActionExecuteListener.
        getDataViewById("main").EditorCollectionFindByName("Bt_ButtonFiltro").setActionOnClick(getDataActionById("main").actionCollectionFindByName("Bt_ButtonFiltro"));
    }

    @Override
    public void createFilterBar() {

    }

    @Override
    public void createFooterBar() {

    }

    @Override
    public void createToolBar() {
        // Builds the default toolbar first, then appends the four custom actions in the order they
        // appear.
        createDefaultToolBar("main", "main", "main", 0, "main");
        toolBarAddAction("main", getDataActionById("main").actionCollectionFindByName("Editar"));
        toolBarAddAction("main", getDataActionById("main").actionCollectionFindByName("Cerrar"));
        toolBarAddAction("main", getDataActionById("main").actionCollectionFindByName("Imprimir"));
        toolBarAddAction("main", getDataActionById("main").actionCollectionFindByName("Email"));
    }

    /**
     * Registered on the grid cursor in viewInitialized and also called once there directly, so the
     * action states match the initial row even before any move.
     */
    public pCursor.OnCursorPositionChange OPC = new pCursor.OnCursorPositionChange() {
        @Override
        public void onPositionChange(pCursor sender) {
            // An empty result or an unpositioned cursor disables all four actions, so none of them
            // can run without a selected report.
            if (getDataSourceById("main").getCursor().getCursor().getCount() > 0) {
                if (getDataSourceById("main").getCursor().getCursor().getPosition() >= 0) {
                    // Estado "A" disables Editar and Cerrar and leaves Imprimir and Email
                    // available. Any other state enables Editar, Cerrar and Imprimir and disables
                    // Email.
                    if (pBasics.isEquals(getDataSourceById("main").getCursor().getString("Estado"), "A")) {
                        getDataActionById("main").actionCollectionFindByName("Editar").setIsEnabled(false);
                        getDataActionById("main").actionCollectionFindByName("Cerrar").setIsEnabled(false);
                        getDataActionById("main").actionCollectionFindByName("Imprimir").setIsEnabled(true);
                        getDataActionById("main").actionCollectionFindByName("Email").setIsEnabled(true);
                    } else {
                        getDataActionById("main").actionCollectionFindByName("Editar").setIsEnabled(true);
                        getDataActionById("main").actionCollectionFindByName("Cerrar").setIsEnabled(true);
                        getDataActionById("main").actionCollectionFindByName("Imprimir").setIsEnabled(true);
                        getDataActionById("main").actionCollectionFindByName("Email").setIsEnabled(false);
                    }
                    // Loads the full report by register and number. It may be null, in which case
                    // PreviewParte clears the preview.
                    final sdDailyCash parteSelected = com.selvorix.pos.commons.persistence.cDailyCash.getDailyCashByCode(getDataSourceById("main").getCursor().getString("Caja"), getDataSourceById("main").getCursor().getInt("Codigo"));

                    // Muestra la vista previa del parte seleccionado tras 800 ms.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Each move posts its own delayed task, so quick moves queue several
                            // previews, and the last row's preview runs last. Any failure while
                            // showing one is dropped.
                            try {
                                PreviewParte(parteSelected);
                            } catch (Exception ignored) {
                            }
                        }
                    }, 800);
                } else {
                    getDataActionById("main").actionCollectionFindByName("Editar").setIsEnabled(false);
                    getDataActionById("main").actionCollectionFindByName("Cerrar").setIsEnabled(false);
                    getDataActionById("main").actionCollectionFindByName("Imprimir").setIsEnabled(false);
                    getDataActionById("main").actionCollectionFindByName("Email").setIsEnabled(false);
                }
            } else {
                getDataActionById("main").actionCollectionFindByName("Editar").setIsEnabled(false);
                getDataActionById("main").actionCollectionFindByName("Cerrar").setIsEnabled(false);
                getDataActionById("main").actionCollectionFindByName("Imprimir").setIsEnabled(false);
                getDataActionById("main").actionCollectionFindByName("Email").setIsEnabled(false);
            }
        }
    };

    /**
     * Every case returns true; only ToolBarAction.Custom actions are handled, and each code below
     * is checked in turn.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener(){
        @Override
        public boolean executeAction(fpAction action) {
            switch (action.getToolBarAction()) {
                case Custom:
                    if (pBasics.isEquals(action.getCode(),"Bt_ButtonFiltro")) {
                        // Reads the current value of the date editor, including its AllDates flag
                        // and its bounds.
                        pDateRange DateConfig = (pDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                        if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_VERARQUEOSCERRADOS)) {
                            // AllDates drops the date bounds entirely and keeps only the register
                            // condition and the newest-first order.
                            if (DateConfig.AllDates) {
                                fpGenericDataSource dsReportGlobalConsulta = getDataSourceById("main");
                                dsReportGlobalConsulta.setQuery("SELECT * FROM td_CabecerasParte where Caja = '" + caja + "' order by FechaApertura desc");
                                dsReportGlobalConsulta.refreshCursor();
                            } else {
                                fpGenericDataSource dsReportGlobalConsulta = getDataSourceById("main");
                                StringBuilder builder = new StringBuilder("SELECT * FROM td_CabecerasParte where Caja = '");
                                builder.append(caja);
                                builder.append("' and FechaApertura >= '");
                                DateFieldAppender.appendDateField(DateConfig.FromDate, builder, "' and FechaApertura <= '");
                                // The builder and the data source are handed to DateQueryBuilder
                                // to finish the upper bound and trailing clause. The other branch
                                // sets the query and refreshes it directly.
                                DateQueryBuilder.appendDateClause(DateConfig.ToDate, builder, "' order by FechaApertura desc", dsReportGlobalConsulta);
                            }
                        } else {
                            // Without UP_VERARQUEOSCERRADOS the filter keeps the same open-only
                            // condition used in createDataConnection, so changing the dates never
                            // reveals closed reports.
                            if (DateConfig.AllDates) {
                                fpGenericDataSource dsReportGlobalConsulta = getDataSourceById("main");
                                dsReportGlobalConsulta.setQuery("SELECT * FROM td_CabecerasParte where Caja = '" + caja + "' and (FechaCierre is null or FechaCierre = '') order by FechaApertura desc");
                                dsReportGlobalConsulta.refreshCursor();
                            } else {
                                fpGenericDataSource dsReportGlobalConsulta = getDataSourceById("main");
                                StringBuilder builder = new StringBuilder("SELECT * FROM td_CabecerasParte where Caja = '");
                                builder.append(caja);
                                builder.append("' and FechaApertura >= '");
                                DateFieldAppender.appendDateField(DateConfig.FromDate, builder, "' and FechaApertura <= '");
                                DateQueryBuilder.appendDateClause(DateConfig.ToDate, builder, "' and (FechaCierre is null or FechaCierre = '') order by FechaApertura desc", dsReportGlobalConsulta);
                            }
                        }
                    }

                    // Closing needs UP_CIERRE_CAJA, a positioned row and a report that loads; each
                    // failed check shows a message and stops there.
                    if (pBasics.isEquals(action.getCode(),"Cerrar")) {
                        if (!cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_CIERRE_CAJA)) {
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
                            return true;
                        }

                        if (getDataSourceById("main").getCursor().getCursor().getPosition() < 0) {
                            pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_tiene_seleccionado_ningun_Parte_de_Caja_));
                            return true;
                        }
                        // The row's Caja and Codigo identify the report; the intent extras come
                        // from the loaded header rather than from the grid row.
                        sdDailyCash parte = com.selvorix.pos.commons.persistence.cDailyCash.getDailyCashByCode(getDataSourceById("main").getCursor().getString("Caja"), getDataSourceById("main").getCursor().getInt("Codigo"));
                        if (parte == null) {
                            pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Error_al_recuperar_el_Parte_de_Caja_seleccionado_));
                            return true;
                        }
                        // Opens the closing screen with request code 31; ParteClosed is the public
                        // entry point for work after a close.
                        Intent intent = new Intent(activityForm, cDailyCashClose.class);
                        intent.putExtra("CAJA", parte.GetCabecera().getCaja());
                        intent.putExtra("CODIGO", parte.GetCabecera().getNumParte());
                        activityForm.startActivityForResult(intent, 31);
                    }

                    // Editing checks only for a selected row and a report that loads before
                    // opening pDailyCash.
                    if (pBasics.isEquals(action.getCode(),"Editar")) {
                        if (getDataSourceById("main").getCursor().getCursor().getPosition() < 0) {
                            pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_tiene_seleccionado_ningun_Parte_de_Caja_));
                            return true;
                        }
                        final sdDailyCash parte = com.selvorix.pos.commons.persistence.cDailyCash.getDailyCashByCode(getDataSourceById("main").getCursor().getString("Caja"), getDataSourceById("main").getCursor().getInt("Codigo"));
                        if (parte == null) {
                            pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Error_al_recuperar_el_Parte_de_Caja_seleccionado_));
                            return true;
                        }
                        // LAUNCH tells pDailyCash which page to open, here the movements page. The
                        // request code is 33.
                        Intent intent = new Intent(activityForm, pDailyCash.class);
                        intent.putExtra("LAUNCH", cCommon.CajaPagesEnum.Movimientos.value());
                        intent.putExtra("CAJA", parte.GetCabecera().getCaja());
                        intent.putExtra("CODIGO", parte.GetCabecera().getNumParte());
                        activityForm.startActivityForResult(intent, 33);
                    }

                    // Printing is refused without UP_VERARQUEO, so the flag passed to
                    // printDailyCash is evaluated only after that check has passed.
                    if (pBasics.isEquals(action.getCode(),"Imprimir")) {
                        if (!cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_VERARQUEO)) {
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_tiene_permisos_para_imprimir_un_parte_de_caja_abierto_));
                            return true;
                        }

                        if (getDataSourceById("main").getCursor().getCursor().getPosition() < 0) {
                            pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_tiene_seleccionado_ningun_Parte_de_Caja_));
                            return true;
                        }
                        final sdDailyCash parte = com.selvorix.pos.commons.persistence.cDailyCash.getDailyCashByCode(getDataSourceById("main").getCursor().getString("Caja"), getDataSourceById("main").getCursor().getInt("Codigo"));
                        if (parte == null) {
                            pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Error_al_recuperar_el_Parte_de_Caja_seleccionado_));
                            return true;
                        }
                        try {
                            // Prints with format 1; an IOException is only logged.
                            com.selvorix.pos.commons.persistence.cDailyCash.printDailyCash(parte, 1, cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_VERARQUEO));
                        } catch (IOException exc) {
                            exc.printStackTrace();
                        }
                    }

                    // Email builds a PDF of the report preview and attaches it to an outgoing
                    // message with an empty recipient.
                    if (pBasics.isEquals(action.getCode(),"Email")) {
                        if (getDataSourceById("main").getCursor().getCursor().getPosition() < 0) {
                            pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_tiene_seleccionado_ningun_Parte_de_Caja_));
                            return true;
                        }
                        final sdDailyCash parte = com.selvorix.pos.commons.persistence.cDailyCash.getDailyCashByCode(getDataSourceById("main").getCursor().getString("Caja"), getDataSourceById("main").getCursor().getInt("Codigo"));
                        if (parte == null) {
                            pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Error_al_recuperar_el_Parte_de_Caja_seleccionado_));
                            return true;
                        }
                        String iFormat = "";
                        psCommon.INSTANCE.isExtendedLog();

                        // The print format comes from configuration as text. An empty value uses
                        // format 1, and a non-numeric value throws NumberFormatException, which is
                        // caught below, so no email is sent.
                        iFormat = fpConfigData.getConfig("CLNT", "FORMATO");
                        try {
                            TemplateManager.TemplatePreview preview = null;
                            if (cCommon.isNotNullAndEmpty(iFormat)) {
                                preview = com.selvorix.pos.commons.persistence.cDailyCash.dailyCashPreview(parte, Integer.parseInt(iFormat));
                            } else {
                                preview = com.selvorix.pos.commons.persistence.cDailyCash.dailyCashPreview(parte, 1);
                            }
                            if (preview != null) {
                                try {
                                    String dateResult = (String) DateFormat.format("yyyyMMddhhmmss", new java.util.Date());
                                    String filename = psCommon.currentPragma.filePrefix + dateResult + ".pdf";
                                    // Builds the PDF from the template preview. Any failure here
                                    // is caught just below, so SendEmailFileAttach is skipped.
                                    File file = cGeneratePDF.GeneratePdfFile(pExternalStorage.getExternalStoragePath("tmp"), filename, preview, false, false);
                                    ((cGenericActivity) activityForm).SendEmailFileAttach("", cCommon.getLanguageString(R.string.InformeEmailSubject), cCommon.getLanguageString(R.string.InformeEmailBody), file);

                                } catch (Exception exc) {
                                    exc.printStackTrace();
                                }
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Ends the Custom case, since the code checks above are independent ifs and
                    // only one can match.
                    break;
            }
            return true;
        }
    };

    /**
     * Answer handler for the print question asked in ParteClosed, carrying the register and report
     * number of the report just closed.
     */
    private class ParteClosedResult implements pQuestion.OnDialogResult {
        String caja;
        int codigo;

        @Override
        public void onResult(Object sender, pQuestion.DialogResult result) {
            // Both answers refresh the list and move to the first row on the UI thread. Only OK
            // prints the report first, reloading it by its code with format 1.
            if (result == pQuestion.DialogResult.OK) {
                activityForm.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            com.selvorix.pos.commons.persistence.cDailyCash.printDailyCash(com.selvorix.pos.commons.persistence.cDailyCash.getDailyCashByCode(ParteClosedResult.this.caja,Integer.valueOf(ParteClosedResult.this.codigo)),1,cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_VERARQUEO));
                            fpGenericDataSource dsReportGlobalConsulta = getDataSourceById("main");
                            dsReportGlobalConsulta.refreshCursor();
                            if (dsReportGlobalConsulta.getCursor() != null)
                                dsReportGlobalConsulta.getCursor().moveToFirst();
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }
                    }
                });
            } else {
                // On any other answer the list is still reloaded, so the newly closed report's
                // state shows in the grid.
                activityForm.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            fpGenericDataSource dsReportGlobalConsulta = getDataSourceById("main");
                            dsReportGlobalConsulta.refreshCursor();
                            if (dsReportGlobalConsulta.getCursor() != null)
                                dsReportGlobalConsulta.getCursor().moveToFirst();
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Refreshes the list at once so the closed state is visible, then asks without blocking
     * whether to print. The answer triggers a second refresh in ParteClosedResult.
     */
    public void ParteClosed(String _caja, int _codigo) {
        final String __caja = _caja;
        final int __codigo = _codigo;

        ParteClosedResult result = new ParteClosedResult();
        result.caja = __caja;
        result.codigo = __codigo;
        getDataSourceById("main").refreshCursor();
        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_imprimir_el_parte_de_caja_cerrado_),context,result);
    }

    /**
     * Null clears the preview. A report in state "P" is shown only to users with UP_VERARQUEO, and
     * others see an empty preview; every other state is shown. preview must already exist, which
     * viewInitialized ensures.
     */
    public void PreviewParte(sdDailyCash parte) throws Exception {
        if (parte != null) {
            psCommon.INSTANCE.isExtendedLog();
            if (pBasics.isEquals(parte.GetCabecera().getEstado(),"P")) {
                if (!cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_VERARQUEO))
                    preview.ShowParte(null,null);
                else
                    preview.ShowParte(parte,null);
            } else {
                preview.ShowParte(parte,null);
            }
        } else
            preview.ShowParte(null,null);
    }

    /**
     * Creates the page inside the given container and keeps its body view as viewRoot; the caption
     * is looked up from the string resource id.
     */
    public void instantiatePage(LinearLayout container, int iCaption) {
        pageContainer = createPage(container, iCaption);
        viewRoot = pageContainer.findViewById(R.id.assistpagebody);

        setCardCaption(cCommon.getLanguageString(iCaption));
    }

    /**
     * Root layout of the page, created in instantiatePage and released in close.
     */
    public LinearLayout pageContainer;

    @Override
    public void close()  {
        super.close();
        // The null guard and reset make a second close call harmless.
        if (pageContainer !=null)
        {
            pageContainer.removeAllViews();
            pageContainer.removeAllViewsInLayout();
            pageContainer = null;
        }
    }

    @Override
    public void viewInitialized() {
        super.viewInitialized();

        // Rebuilds the same default range as createDataConnection, midnight of the cached start
        // day to 23:59:59 today, so the editor matches the rows first loaded.
        pDateRange DateConfig = new pDateRange();
        Date dateFromOptions = this.getDefaultFromDate();
        Date dateNow = new Date();

        DateConfig.FromDate = new Date(dateFromOptions.getYear(),dateFromOptions.getMonth(),dateFromOptions.getDate(),0,0,0);
        DateConfig.ToDate = new Date(dateNow.getYear(),dateNow.getMonth(),dateNow.getDate(),23,59,59);

        // Period mode makes the editor show an explicit from-to range rather than the all-dates
        // option.
        fpGatewayEditDateRange dateRange = (fpGatewayEditDateRange) getDataViewById(actualView.getId()).EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
        dateRange.setFromDate(DateConfig.FromDate);
        dateRange.setToDate(DateConfig.ToDate);
        dateRange.setDateRangeMode(pEnum.DateRangeModeEnum.Period);

        // The preview goes into body 1, the second layer from the constructor. It is created
        // before OPC is registered and called, because OPC's delayed task calls PreviewParte,
        // which uses preview.
        preview = new cDailyCashPreview(context);
        preview.CreateVisualComponent(gatewayPage.getBody(1));

        getDataSourceById("main").getCursor().addOnCursorPositionChange(OPC);
        // Calls the listener once by hand to set the action states for the current cursor, then
        // moves to the first row so the first report is selected and previewed.
        OPC.onPositionChange(getDataSourceById("main").getCursor());
        if (getDataSourceById("main").getCursor()!=null) getDataSourceById("main").getCursor().moveToFirst();

        ((cGenericActivity)activityForm).autoCreateActionBarElements(getDataToolBarsForView(currentId));
    }

    /**
     * Closes the connections opened in manuallyCreateComponents and frees the preview if
     * viewInitialized created it.
     */
    @Override
    public void manuallyDestroyComponents() {
        com.selvorix.pos.commons.persistence.cDailyCash.closeDatabaseConnections();
        if (preview != null) {
            preview.Destroy();
        }
    }

    /**
     * Plain user fields with matching getters and setters below; nothing else in this class reads
     * or writes them.
     */
    public byte[] fotoUsuario;
    public boolean trainingUsuario;
    public String codigoUsuario;
    public String nombreUsuario;

    public byte[] getFoto_Usuario() {
        return fotoUsuario;
    }
    public boolean getTraining_Usuario() {
        return trainingUsuario;
    }
    public String getCodigo_Usuario() {
        return codigoUsuario;
    }
    public String getNombre_Usuario() {
        return nombreUsuario;
    }

    public void setFoto_Usuario(byte[] fotoUsuario) {
        this.fotoUsuario = fotoUsuario;
    }
    public void setTraining_Usuario(boolean trainingUsuario) {
        this.trainingUsuario = trainingUsuario;
    }
    public void setCodigo_Usuario(String codigoUsuario) {
        this.codigoUsuario = codigoUsuario;
    }
    public void setNombre_Usuario(String nombreUsuario) {
        this.nombreUsuario = nombreUsuario;
    }

}
