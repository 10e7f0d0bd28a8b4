/*
 * Lets the user maintain the currency table tm_Divisas on an assistant page with two views:
 * "main", a button grid, and "grid", a data grid with column editors. Both views show a
 * default-currency combo box. Insert and Edit toolbar actions open the inner aCurrencyCard, which
 * is bound to the page's own data sources. The chosen default currency is kept in DivisaActual and
 * in config key CLNT/DIVISA. run fills it from config or, when exactly one active currency exists,
 * from that currency, and canClose blocks closing while it is empty. Table changes refresh the
 * main view's combo, and edits are recorded through Trackers.
 */
package com.selvorix.pos.assist;

import android.content.ContentValues;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCommonClases;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditComboBox;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.generators.cGeneratorCurrencies;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.cSequence;
import com.selvorix.pos.cloud.components.cCurrenciesFiller;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.trackers.Entity;
import com.selvorix.pos.commons.persistence.trackers.Kind;
import com.selvorix.pos.commons.persistence.trackers.Trackers;
import com.selvorix.pos.licensemgr.cLicenseManager;

import java.util.ArrayList;

/**
 * The constructor builds the page, registers the Insert/Edit listener and the view-switch
 * fallback, and loads the currency lookup list. createFields and run later tie the two
 * default-currency combos to DivisaActual.
 */
public class aCurrencies extends fpGenericData {

    /**
     * The "Ed_DivisaPorDefecto" combo of the main view, assigned in createFields. run sets its
     * value only when the code is "main".
     */
    public fpEditor divisaEditor;
    /**
     * Default currency code shared by both combo listeners, run and canClose. The empty string
     * means none is chosen, and canClose then refuses to close.
     */
    public String DivisaActual ="";

    /**
     * The "Ed_DivisaPorDefecto1" combo of the grid view. run sets its value for any code other
     * than "main".
     */
    public fpEditor gridDivisaEditor;
    public fpEditor.OnCurrentValueChangedListener divisaChangeListener;
    public fpEditor.OnCurrentValueChangedListener gridDivisaChangeListener;

    /**
     * Static so the inner card can read it in viewInitialized. Each call to loadCurrencies
     * replaces it, including the call made by every new aCurrencies instance.
     */
    public static ArrayList<pCommonClases.ComboBoxData> LookupList;
    public ArrayList<cCurrenciesFiller.Currency> currencies;

    public LinearLayout pageView;



    /**
     * Handles Insert and Edit by opening an aCurrencyCard. It returns true when it handled the
     * action and false for every other action, leaving those unhandled here.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {
            aCurrencies.aCurrencyCard card;
            switch (action.getToolBarAction()) {
                case Insert:
                    // Under a core license without database_upgrade, insert is refused with an
                    // alert. It still returns true, so the action counts as handled and no card
                    // opens.
                    if (cLicenseManager.isLicenseCore() && !cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.CoreAddedFunctionalityEnum.database_upgrade)) {
                        cCommon.ShowAbstractMessage(getContextForMessage(), pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.CORE_CURRENCIES_CANT_CREATE),"");
                        return true;
                    }
                    // The card gets this page's data sources, because its own createDataConnection
                    // is empty; its "main" editors therefore bind to the same tm_Divisas cursor.
                    card = new aCurrencies.aCurrencyCard(getWindowParent(), context);
                    card.setCardCaption(cCommon.getLanguageString(R.string.Insertar_Divisa));
                    card.setCardKind(pEnum.CardKind.Insert);
                    card.setCardParent(getWindowParent());
                    card.setDataSources(getDataSources());
                    card.createLayout("main");
                    return true;

                case Edit:
                    if (cLicenseManager.isLicenseCore()) {
                        cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.CoreAddedFunctionalityEnum.database_upgrade);
                    }
                    card = new aCurrencies.aCurrencyCard(getWindowParent(), context);
                    card.setCardPreCaption(cCommon.getLanguageString(R.string.Modificar_Divisa).toUpperCase());
                    // The caption is built from the current row, for example Codigo "EUR" and
                    // Nombre "Euro" give "EUR - Euro".
                    card.setCardCaption(getDataSourceById("main").getCursor().getString("Codigo") + " - " + getDataSourceById("main").getCursor().getString("Nombre"));
                    card.setCardKind(pEnum.CardKind.Edit);
                    card.setCardParent(getWindowParent());
                    card.setDataSources(getDataSources());
                    card.createLayout("main");
                    return true;

                default:
                    return false;
            }
        }
    };

    /**
     * The order matters: instantiatePage sets the caption before SetTitle reads it through
     * getCardCaption.
     */
    public aCurrencies(Object parent, Context ct, cGenericActivity uiActivity) {
        super(null);

        this.context = ct;

        // Codigo is the key field for the page's data.
        keyFields.add("Codigo");
        instantiatePage((LinearLayout) parent, R.string.Divisas);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;


        HelpInfoSetter.setHelpInfo(uiActivity, R.string.Ayuda___Gestion_de_Divisas, R.string.HELPDIVISAS, "Ayuda___Gestion_de_Divisas");
        uiActivity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Currencies));

        pageLayout = pEnum.PageLayout.Single_Actions;
        activityMenu = uiActivity.getActivityMenu();
        drawerMenu = uiActivity.getDrawerMenu();

        activityForm = uiActivity;
        uiActivity.SetTitle(getCardCaption());

        // Routes toolbar actions to ActionExecuteListener, which takes only Insert and Edit.
        setOnDataActionAlternative(ActionExecuteListener);

        // Cargar los datos de currencies
        loadCurrencies();

        // Registered last, after activityForm has been assigned, because the fallback casts
        // activityForm.
        setupActionFallback();
    }

    /**
     * ChangeView toggles between the views. From "main" it runs ButtonGrid, which targets "grid",
     * and sets the "aa_buttons" picture. From any other view it runs ButtonGridView back to "main"
     * with "aa_grid". A null action or any other code is ignored.
     */
    private void setupActionFallback() {
        ((cGenericActivity) activityForm).setChangeViewEnabled(true);
        ((cGenericActivity)activityForm).setDoActionFallback(new cGenericActivity.iDoActionFallback() {
            @Override
            public void doAction(fpAction doAction) {
                if (doAction == null) return;
                if (pBasics.isEquals("ChangeView",doAction.getCode())) {
                    if (pBasics.isEquals("main",getCurrentId())) {
                        getDataActionById("main").actionCollectionFindByName("ButtonGrid").doAction(doAction);
                        ((cGenericActivity) activityForm).setActionPicture(doAction, "aa_buttons");
                    }
                    else {
                        getDataActionById("grid").actionCollectionFindByName("ButtonGridView").doAction(doAction);
                        ((cGenericActivity) activityForm).setActionPicture(doAction, "aa_grid");
                    }
                }
            }
        });
    }

    /**
     * Builds one code/name combo item per currency returned by cCurrenciesFiller, in the same
     * order, so LookupList and currencies match index for index.
     */
    public final void loadCurrencies() {
        currencies = new cCurrenciesFiller(null,null,null,null).FillCurrencySpinner();

        LookupList = new ArrayList<>();

        for (cCurrenciesFiller.Currency currency : currencies) {
            LookupList.add(new pCommonClases.ComboBoxData(currency.getCode(), currency.getName()));
        }
    }

    /**
     * Runs two queries. First it counts currencies with Estado 'A'. Only when the count is exactly
     * 1 does it read that row's Codigo. For example, 3 active gives null, 1 active gives its code,
     * and a missing cursor or row in the second query gives "". run uses the result only when it
     * is non-empty.
     */
    public final String findDefaultCurrencyCode() {
        String Result = null;
        boolean unica = false;

        fpGenericDataSource d = new fpGenericDataSource(null);
        d.setConnectionId("main");
        d.setQuery("SELECT count(*) FROM tm_Divisas where Estado ='A'");
        d.setIsReadOnly(true);
        d.activateDataConnection();

        // A missing cursor or an empty result leaves unica false, so the method returns null.
        if (d.getCursor()!=null) {
            if (d.getCursor().getCount()>0) {
                d.getCursor().moveToFirst();
                if (!d.getCursor().getCursor().isAfterLast()) {
                    int cuenta = d.getCursor().getInt(0);
                    unica = (cuenta == 1);
                }
            }
        }
        // The count source is closed and destroyed before the second source is opened.
        d.closeDataConnection();
        d.destroy();

        if (unica) {
            fpGenericDataSource d1 = new fpGenericDataSource(null);
            d1.setConnectionId("main");
            d1.setQuery("SELECT * FROM tm_Divisas where Estado ='A'");
            d1.setIsReadOnly(true);
            d1.activateDataConnection();

            if (d1.getCursor() != null) {
                d1.getCursor().moveToFirst();
                if (!d1.getCursor().getCursor().isAfterLast()) {
                    Result = d1.getCursor().getString("Codigo");
                } else
                    Result = "";
            } else
                Result = "";
            d1.closeDataConnection();
            d1.destroy();
        }

        return Result;
    }

    private Context getContextForMessage() {
        return context;
    }

    private String getCurrentId() {
        return currentId;
    }

    /**
     * createPage builds the page inside parentView. viewRoot is the assistpagebody RelativeLayout
     * inside that page, and the caption comes from the same title id.
     */
    public void instantiatePage(LinearLayout parentView, int titleId) {
        pageView = createPage(parentView, titleId);
        viewRoot = (RelativeLayout) pageView.findViewById(R.id.assistpagebody);
        setCardCaption(cCommon.getLanguageString(titleId));
    }


    /**
     * While no default currency is set, it alerts and keeps the page open. Otherwise it
     * initializes the currency sequence and, only when enrollment is active and the cloud is
     * configured, sends the currencies to the cloud before allowing close.
     */
    @Override
    public Boolean canClose() {
        if (pBasics.isEquals("",DivisaActual)) {
            MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert, R.string.Debe_seleccionar_primero_la_divisa_principal_, "");
            return Boolean.FALSE;
        } else {
            cSequence.initializeCurrency();
            if (cMainObject.INSTANCE.getEnrollment_Active() && cCloudCommon.isConfigured()) cGeneratorCurrencies.sendCurrenciesToCloud();
            return Boolean.TRUE;
        }
    }

    @Override
    public void close() {
        // The base close runs before the views are cleared. The null check means a repeated call
        // skips the view cleanup.
        super.close();
        if (pageView != null) {
            pageView.removeAllViews();
            pageView.removeAllViewsInLayout();
            pageView = null;
        }
    }


    @Override
    public void viewInitialized() {

    }

    /**
     * ButtonGrid on "main" targets "grid" and ButtonGridView on "grid" targets "main".
     * setupActionFallback looks these actions up by name.
     */
    @Override
    public void createActions() {
        createDefaultActions("main", "main");
        addAction("main", 0, "ButtonGrid", "ButtonGrid", pEnum.ToolBarAction.ChangeView, "grid");
        addAction("grid", 0, "ButtonGridView", "ButtonGridView", pEnum.ToolBarAction.ChangeView , "main");
    }

    @Override
    public void createDataConnection() {
        // One query, ordered by Nombre, serves both views. setTableName gives writes their target
        // table, and the three after-listeners keep the default combo current.
        addQuery("main", "SELECT * FROM tm_Divisas order by Nombre", "main");
        getDataSourceById("main").setTableName("tm_Divisas");
        getDataSourceById("main").addOnAfterModify(afterModifyListener);
        getDataSourceById("main").addOnAfterInsert(afterInsertListener);
        getDataSourceById("main").addOnAfterDelete(afterDeleteListener);
    }

    // Refreshes the default currency combo box after the currency table changes
    public fpGenericDataSource.OnAfterInsert afterInsertListener = new fpGenericDataSource.OnAfterInsert() {
        @Override
        public void onAfterInsert(pCursor p, ContentValues c) {
            fpEditor ed = getDataViewById("main").EditorCollectionFindByName("Ed_DivisaPorDefecto");
            // The null checks cover an editor that is missing and a combo whose component has not
            // been built yet.
            if (ed!=null) {
                if (ed.getComponentReference()!=null) {
                    ((fpGatewayEditComboBox) ed.getComponentReference()).RefreshData();
                }
            }
        }
    };

    /**
     * Same refresh as after insert, so a renamed or re-coded currency appears in the main view's
     * default combo.
     */
    public fpGenericDataSource.OnAfterModify afterModifyListener = new fpGenericDataSource.OnAfterModify() {
        @Override
        public void onAfterModify(pCursor dataSource, ContentValues values, ContentValues oldValues) {
            fpEditor ed = getDataViewById("main").EditorCollectionFindByName("Ed_DivisaPorDefecto");
            if (ed!=null) {
                if (ed.getComponentReference()!=null) {
                    ((fpGatewayEditComboBox) ed.getComponentReference()).RefreshData();
                }
            }
        }
    };

    /**
     * Same refresh after a delete, so a removed currency drops out of the main view's combo list.
     */
    public fpGenericDataSource.OnAfterDelete afterDeleteListener = new fpGenericDataSource.OnAfterDelete() {
        @Override
        public void onAfterDelete(pCursor dataSource, ContentValues values) {
            fpEditor ed = getDataViewById("main").EditorCollectionFindByName("Ed_DivisaPorDefecto");
            if (ed!=null) {
                if (ed.getComponentReference()!=null) {
                    ((fpGatewayEditComboBox) ed.getComponentReference()).RefreshData();
                }
            }
        }
    };

    @Override
    public void createFields() {
        // Codigo is a key-like field whose next value comes from the NEXT_DIVISA domain. The
        // defaults on the following lines are Conversion 1, Simbolo " ", Estado "A", Decimales 2,
        // Derecha "S" and CurrencyCode "".
        addField("main", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_DIVISA");
        addField("main", "Nombre", "DM_NOMBRE_60", true, false);
        addField("main", "Conversion", "DM_NUMERIC_6DEC", true, false, 1);
        addField("main", "Simbolo", "DM_NOMBRE_10", true, false, " ");
        // The default "A" matches the Estado = 'A' filter in findDefaultCurrencyCode, so new
        // currencies count as active unless changed.
        addField("main", "Estado", "DM_ESTADO", true, false, "A");
        addField("main", "Imagen", "DM_IMAGEN", false, false);
        addField("main", "Decimales", "DM_NUMERIC_0DEC", true, false, 2);
        addField("main", "Derecha", "DM_ALINEACION_DIVISA", true, false, "S");
        addField("main", "CurrencyCode", "DM_NOMBRE_60", true, false, "");

        // This combo is bound to the DM_DIVISAS domain but to no data-source field. Its value is
        // stored only in config by divisaChangeListener.
        addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_DivisaPorDefecto", null, 220, 75, 150, 65, cCommon.getLanguageString(R.string.Divisa_por_defecto_),null,"DM_DIVISAS",0);
        // A button grid over the same "main" source. The setters below choose text ordering,
        // button cells, the code, image and text fields, and an empty-view body.
        addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Divisas", null, 50, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Divisas), getDataSourceById("main"), true, "", 0);
        getDataViewById("main").EditorCollectionFindByName("Grv_Divisas").setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        getDataViewById("main").EditorCollectionFindByName("Grv_Divisas").setGridItemsType("Button");
        getDataViewById("main").EditorCollectionFindByName("Grv_Divisas").setGridCellsCanDecreaseSize(true);
        getDataViewById("main").EditorCollectionFindByName("Grv_Divisas").setGridCellsCanIncreaseSize(true);
        // 8 columns on screens of 12 inches or more, otherwise 6.
        if (pBasics.isPlus12Inch()) {
            getDataViewById("main").EditorCollectionFindByName("Grv_Divisas").setGridCols(8);
        } else {
            getDataViewById("main").EditorCollectionFindByName("Grv_Divisas").setGridCols(6);
        }
        // Landscape cash registers get 5/5/5 separators; other layouts get 3 columns in low mode
        // instead.
        if (pBasics.isLandscapeCashRegister()) {
            GridLayoutSetter.setGridSeparators(getDataViewById("main").EditorCollectionFindByName("Grv_Divisas"),5,5,5);
        } else {
            getDataViewById("main").EditorCollectionFindByName("Grv_Divisas").setGridColsLow(3);
        }
        getDataViewById("main").EditorCollectionFindByName("Grv_Divisas").setGridRows(4);
        getDataViewById("main").EditorCollectionFindByName("Grv_Divisas").setGridItemsWidth(100d);
        getDataViewById("main").EditorCollectionFindByName("Grv_Divisas").setGridItemsHeight(100d);
        // SelectionONEPLUS with Estado as the selected field ties each button's selection state to
        // the currency's status.
        getDataViewById("main").EditorCollectionFindByName("Grv_Divisas").setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
        getDataViewById("main").EditorCollectionFindByName("Grv_Divisas").setFieldCode(getDataSourceById("main").fieldCollectionFindByName("Codigo"));
        getDataViewById("main").EditorCollectionFindByName("Grv_Divisas").setFieldImage(getDataSourceById("main").fieldCollectionFindByName("Imagen"));
        getDataViewById("main").EditorCollectionFindByName("Grv_Divisas").setFieldOrder(null);
        getDataViewById("main").EditorCollectionFindByName("Grv_Divisas").setFieldSelected(getDataSourceById("main").fieldCollectionFindByName("Estado"));
        getDataViewById("main").EditorCollectionFindByName("Grv_Divisas").setFieldText(getDataSourceById("main").fieldCollectionFindByName("Nombre"));
        getDataViewById("main").EditorCollectionFindByName("Grv_Divisas").setGridShowEmptyBody("EMPTY_VIEW_CURRENCIES_GRID_BODY");

        // A null value deletes CLNT/DIVISA and clears DivisaActual. Any other value is cast to
        // String, then saved and mirrored.
        divisaChangeListener = new fpEditor.OnCurrentValueChangedListener() {
            @Override
            public void OnCurrentValueChanged(Object oldValue, Object newValue) {
                if (newValue == null) {
                    fpConfigData.delConfig("CLNT","DIVISA");
                    DivisaActual = "";
                } else {
                    String valorNuevo = (String) newValue;
                    fpConfigData.setConfig("CLNT", "DIVISA", valorNuevo);
                    DivisaActual = valorNuevo;
                }
            }
        };

        // Looked up by name, so this must follow the addEditor call that creates it.
        divisaEditor = getDataViewById("main").EditorCollectionFindByName("Ed_DivisaPorDefecto");
        divisaEditor.addOnCurrentValueChangedListener(divisaChangeListener);

        // Grid-view copy of the default combo, with the same DM_DIVISAS domain and layout.
        addEditor("grid", pEnum.EditorKindEnum.ComboBox, "Ed_DivisaPorDefecto1", null , 220, 75, 150, 65, cCommon.getLanguageString(R.string.Divisa_por_defecto_),null,"DM_DIVISAS",0);

        // A data grid over the same "main" source. The Edit editors below are parented to it as
        // its columns for code, name, conversion, symbol and status.
        fpEditor EdDataGridDivisas = addEditor("grid", pEnum.EditorKindEnum.Grid, "Gr_Divisas", null ,50, 130, -1,-1  , cCommon.getLanguageString(R.string.Lista_de_Divisas), getDataSourceById("main"), true, "",0);
        EdDataGridDivisas.setGridShowEmptyBody("EMPTY_VIEW_CURRENCIES_GRID_BODY");

        addEditor("grid", pEnum.EditorKindEnum.Edit, "Ed_Codigo", getDataViewById("grid").EditorCollectionFindByName("Gr_Divisas"), 50, 170, 70, cCommon.getLanguageString(R.string.Codigo), getDataSourceById("main").fieldCollectionFindByName("Codigo"), "DM_CODIGO_20",0);
        addEditor("grid", pEnum.EditorKindEnum.Edit, "Ed_Nombre", getDataViewById("grid").EditorCollectionFindByName("Gr_Divisas"), 50, 210, 325, cCommon.getLanguageString(R.string.Nombre), getDataSourceById("main").fieldCollectionFindByName("Nombre"),"DM_NOMBRE_60",0);
        addEditor("grid", pEnum.EditorKindEnum.Edit, "Ed_Conversion", getDataViewById("grid").EditorCollectionFindByName("Gr_Divisas"), 50, 210, 100, cCommon.getLanguageString(R.string.Conversion), getDataSourceById("main").fieldCollectionFindByName("Conversion"), "DM_NUMERIC_6DEC",0);
        addEditor("grid", pEnum.EditorKindEnum.Edit, "Ed_Simbolo", getDataViewById("grid").EditorCollectionFindByName("Gr_Divisas"), 50, 210, 100, cCommon.getLanguageString(R.string.Simbolo), getDataSourceById("main").fieldCollectionFindByName("Simbolo"),"DM_NOMBRE_10",0);
        addEditor("grid", pEnum.EditorKindEnum.Edit, "Ed_Estado", getDataViewById("grid").EditorCollectionFindByName("Gr_Divisas"), 50, 210, 100, cCommon.getLanguageString(R.string.Estado), getDataSourceById("main").fieldCollectionFindByName("Estado"), "DM_ESTADO",0);


        // Same config handling as divisaChangeListener. It also records a Configuration Edit
        // tracker entry with an empty key on every change, including a change to null.
        gridDivisaChangeListener = new fpEditor.OnCurrentValueChangedListener() {
            @Override
            public void OnCurrentValueChanged(Object oldValue, Object newValue) {
                String valorNuevo = "";
                if (newValue == null) {
                    fpConfigData.delConfig("CLNT","DIVISA");
                    DivisaActual = "";
                } else {
                    valorNuevo = (String) newValue;
                    fpConfigData.setConfig("CLNT", "DIVISA", valorNuevo);
                    DivisaActual = valorNuevo;
                }
                Trackers.Companion.addTrackerData(Entity.Configuration, Kind.Edit, "");
            }
        };

        gridDivisaEditor = getDataViewById("grid").EditorCollectionFindByName("Ed_DivisaPorDefecto1");
        gridDivisaEditor.addOnCurrentValueChangedListener(gridDivisaChangeListener);


	}

    @Override
    public void createFilterBar() {
    }

    @Override
    public void createFooterBar() {
    }

    @Override
    public void createToolBar() {
        // Both views' toolbars act on the "main" data source.
        createDefaultToolBar("main","main","main",0);
        createDefaultToolBar("grid","main","main",0);
    }




    /**
     * super.run runs first. Then DivisaActual is kept if non-empty, otherwise loaded from config,
     * otherwise taken from findDefaultCurrencyCode and saved. For example, with empty config and
     * one active currency "EUR", both DivisaActual and CLNT/DIVISA become "EUR". The value is then
     * shown in the combo of the view being run.
     */
    @Override
    public boolean run(String code) {

        String newDivisa = "";

        super.run(code);

        if (!pBasics.isNotNullAndEmpty(DivisaActual)) {
            DivisaActual = fpConfigData.getConfig("CLNT", "DIVISA");
            if (!pBasics.isNotNullAndEmpty(DivisaActual)) {
                newDivisa = findDefaultCurrencyCode();
                if (pBasics.isNotNullAndEmpty(newDivisa)) {
                    DivisaActual = newDivisa;
                    fpConfigData.setConfig("CLNT", "DIVISA", newDivisa);
                }
            }
        }

        if (pBasics.isEquals(code, "main")) divisaEditor.SetCurrentValue(DivisaActual);
        else gridDivisaEditor.SetCurrentValue(DivisaActual);

        return true;
    }

// Manejos de track


    @Override
    public void trackDelete(String tableName, ContentValues row) {
        // Logs a Currency Delete tracker entry keyed by the deleted row's Codigo.
        Trackers.Companion.addTrackerData(Entity.Currency, Kind.Delete, row.getAsString("Codigo"));
    }

    /**
     * A 430 by 500 card for inserting or editing one currency. It defines no data connection,
     * actions or bars of its own, so it depends on setDataSources being called before
     * createLayout.
     */
    public class aCurrencyCard extends fpGenericData {

        public String WhereCondition;

        public aCurrencyCard(Object Parent, Context ct) {
            super(null);

            dataTable = "tm_Divisas";
            keyFields.add("Codigo");
            this.context = ct;
            setWindowParent(Parent);
            gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            setHelpCaption("");
            setHelpMessage("");
            setCardHeight(500);
            setCardWidth(430);

        }

        @Override
        public void createActions() {

        }

        @Override
        public void createDataConnection() {

        }

        @Override
        public void createFields() {
            // Editors sit on a fixed coordinate grid: code and status on one row, then name,
            // conversion and symbol, image, symbol position, decimals and ISO-style currency code.
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", null, 20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo), getDataSourceById("main").fieldCollectionFindByName("Codigo"), "DM_CODIGO_20",0);
            addEditor("main", pEnum.EditorKindEnum.Switch, "Ed_Estado", null, 220, 80, 130, 65, cCommon.getLanguageString(R.string.Estado), getDataSourceById("main").fieldCollectionFindByName("Estado"), "DM_ESTADO",0);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 20, 140, 350, 65, cCommon.getLanguageString(R.string.Nombre), getDataSourceById("main").fieldCollectionFindByName("Nombre"), "DM_NOMBRE_60",0);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Conversion", null, 20, 200, 125, 65, cCommon.getLanguageString(R.string.Conversion), getDataSourceById("main").fieldCollectionFindByName("Conversion"), "DM_NUMERIC_6DEC",0);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Simbolo", null, 220, 200, 125, 65, cCommon.getLanguageString(R.string.Simbolo), getDataSourceById("main").fieldCollectionFindByName("Simbolo"), "DM_NOMBRE_10",0);
            addEditor("main", pEnum.EditorKindEnum.Image, "Ed_Imagen", null, 20, 260, 155, 150, cCommon.getLanguageString(R.string.Imagen), getDataSourceById("main").fieldCollectionFindByName("Imagen"), "DM_IMAGEN",0).setImageRounded(true);
            addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_Posicion", null, 20, 200, 150, 65, cCommon.getLanguageString(R.string.Posicion_simbolo), getDataSourceById("main").fieldCollectionFindByName("Derecha"), "DM_ALINEACION_DIVISA",0);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Decimales", null, 220, 200, 150, 65, cCommon.getLanguageString(R.string.Numero_decimales), getDataSourceById("main").fieldCollectionFindByName("Decimales"), "DM_NUMERIC_0DEC",0);
            // Its items are not set here. viewInitialized fills them from the outer LookupList.
            addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_CurrencyCode", null, 440, 200, 250, 65, cCommon.getLanguageString(R.string.Currency_Code), getDataSourceById("main").fieldCollectionFindByName("CurrencyCode"), "DM_CODIGO_20",0);

            // The image editor's default section and default image category are both "CUR".
            getDataViewById("main").EditorCollectionFindByName("Ed_Imagen").setDefaultSection("CUR");
            getDataViewById("main").EditorCollectionFindByName("Ed_Imagen").setImageDefaultCategory("CUR");
        }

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
         * An empty Conversion value shows an alert and returns false, which keeps the row from
         * being posted. No other field is checked here.
         */
        protected fpGenericDataSource.OnBeforePost cDivisas_Card_OnBeforePost = new fpGenericDataSource.OnBeforePost() {
            @Override
            public boolean onBeforePost(pCursor dataSource, ContentValues values, ContentValues oldValues) {
                if (!pBasics.isNotNullAndEmpty(values.getAsString("Conversion"))) {
                    MessageDialogs.showAlert(new fpGatewayMessage(aCurrencyCard.this.context), pEnum.MessageKind.Alert, R.string.Debe_rellenar_todos_los_campos_antes_de_poder_continuar_, "");
                    return false;
                }
                return true;
            }
        };

        @Override
        public void manuallyCreateComponents() {

            // Attached to the page's shared "main" source, so it must be removed when the card
            // goes away.
            getDataSourceById("main").addOnBeforePost(cDivisas_Card_OnBeforePost);
        }

        @Override
        public void manuallyDestroyComponents() {
            // Removing it keeps the card's check from staying on the page's data source after the
            // card is destroyed.
            getDataSourceById("main").removeOnBeforePost(cDivisas_Card_OnBeforePost);

        }

        /**
         * Loads LookupList into the CurrencyCode combo. In Edit mode it selects the row's
         * CurrencyCode; in Insert mode it clears the selection.
         */
        @Override
        public void viewInitialized() {
            ((fpGatewayEditComboBox)getDataViewById("main").EditorCollectionFindByName("Ed_CurrencyCode").getComponentReference()).setComboBoxData(LookupList);
            if (getCardKind() == pEnum.CardKind.Edit)
                ((fpGatewayEditComboBox)getDataViewById("main").EditorCollectionFindByName("Ed_CurrencyCode").getComponentReference()).SetValue(getDataSourceById("main").getCursor().getString("CurrencyCode"));
            else
                ((fpGatewayEditComboBox)getDataViewById("main").EditorCollectionFindByName("Ed_CurrencyCode").getComponentReference()).SetValue("");
        }

        @Override
        public void trackEdit(String tableName, ContentValues row) {
            // Logs a Currency Edit tracker entry keyed by the row's Codigo.
            Trackers.Companion.addTrackerData(Entity.Currency, Kind.Edit, row.getAsString("Codigo"));
        }

        @Override
        public void trackInsert(String tableName, ContentValues row) {
            // Logs a Currency Insert tracker entry keyed by the new row's Codigo.
            Trackers.Companion.addTrackerData(Entity.Currency, Kind.Insert, row.getAsString("Codigo"));
        }
    }
}
