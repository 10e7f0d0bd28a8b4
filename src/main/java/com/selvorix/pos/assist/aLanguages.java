/*
 * Manages the rows of t0_IdiomasTextos through two views of one data source: a button grid with id
 * "main" that shows Nombre and Imagen and uses Estado as the selected flag, and a column grid with
 * id "grid". The constructor builds the page and registers a listener that turns Insert and Edit
 * into a nested aLanguageCard, which edits through the page's own data sources. ChangeView actions
 * are routed through an activity fallback that toggles between the two views. A pre-delete check
 * can veto a delete and show an alert. Inserts, edits and deletes are reported to Trackers, and
 * closing clears the cached language texts.
 */
package com.selvorix.pos.assist;

import android.content.ContentValues;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.cQuestions;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.trackers.Entity;
import com.selvorix.pos.commons.persistence.trackers.Kind;
import com.selvorix.pos.commons.persistence.trackers.Trackers;

public class aLanguages extends fpGenericData {
    public LinearLayout pageView;

    public aLanguages(Object parentLayout, Context context, cGenericActivity activityForm) {
        super(null);
        this.context = context;
        keyFields.add("Codigo");
        // The page and its caption must exist before SetTitle below reads getCardCaption, so this
        // call has to come before that line.
        instantiatePage((LinearLayout)parentLayout, R.string.Idiomas);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        HelpInfoSetter.setHelpInfo(activityForm, R.string.Ayuda___Gestion_de_Idiomas, R.string.HELPIDIOMAS, "Ayuda___Gestion_de_Idiomas");
        activityForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Idiomas));
        activityMenu = activityForm.getActivityMenu();
        drawerMenu = activityForm.getDrawerMenu();
        this.activityForm = activityForm;
        activityForm.SetTitle(getCardCaption());
        pageLayout = pEnum.PageLayout.Single_Actions;
        setOnDataActionAlternative(ActionExecuteListener);
        // Uses activityForm and the action ids made later in createActions, so it must run after
        // activityForm is assigned above.
        setupActionFallback();
    }

    @Override
    public void createDataConnection() {
        // Ordering by Nombre sets the row order both grids read. setTableName gives inserts, edits
        // and deletes their target table.
        addQuery("main", "SELECT * FROM t0_IdiomasTextos order by Nombre", "main");
        getDataSourceById("main").setTableName("t0_IdiomasTextos");
        // Every delete on this source first passes through beforeDeleteListener, which can cancel
        // it.
        getDataSourceById("main").addOnBeforeDelete(beforeDeleteListener);
    }

    @Override
    public void createFields() {
        // Codigo is the key field registered in keyFields; its next-value domain is set by the
        // name as it stands.
        addField("main","Codigo","DM_CODIGO_20",true,false,true).setFieldDomainNext("NEXT_IDIOMA");
        addField("main","Nombre","DM_NOMBRE_60",true,false);
        // Estado, Imprimir and Cocina share the DM_ESTADO domain and start at "A" for new rows.
        addField("main","Estado","DM_ESTADO",true,false,"A");
        addField("main","Imprimir","DM_ESTADO",true,false,"A");
        addField("main","Cocina","DM_ESTADO",true,false,"A");
        addField("main","Imagen","DM_IMAGEN",true,false);
        addField("main","Orden","DM_NUMERIC_0DEC",true,false);
        addField("main", "IdiomaRef", "DM_IDIOMAS_PARAMETROS", false, false);

        // Builds the button grid for the "main" view. The Grid editor on "grid" below binds to the
        // same source, so both views show the same cursor.
        addEditor("main", pEnum.EditorKindEnum.ButtonsGrid,"Grv_Idiomas", null, 50,130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Idiomas), getDataSourceById("main"), true,"",0);
        fpEditor grv_Idiomas = getDataViewById("main").EditorCollectionFindByName("Grv_Idiomas");
        grv_Idiomas.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        grv_Idiomas.setGridItemsType("Button");
        grv_Idiomas.setGridCellsCanDecreaseSize(true);
        grv_Idiomas.setGridCellsCanIncreaseSize(true);

        // Column count depends on screen size: 8 on screens of 12 inches or more, otherwise 6.
        if (pBasics.isPlus12Inch())
            grv_Idiomas.setGridCols(8);
        else
            grv_Idiomas.setGridCols(6);

        // Landscape cash registers get 5-unit separators. Any other device gets a low-width column
        // count of 3 instead.
        if (pBasics.isLandscapeCashRegister())
            GridLayoutSetter.setGridSeparators(grv_Idiomas, 5, 5, 5);
        else
            grv_Idiomas.setGridColsLow(3);

        int Renglones = 4;

        grv_Idiomas.setGridRows(Renglones);

        grv_Idiomas.setGridItemsWidth(100.0);
        grv_Idiomas.setGridItemsHeight(100.0);

        grv_Idiomas.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);

        grv_Idiomas.setFieldCode(getDataSourceById("main").fieldCollectionFindByName("Codigo"));
        grv_Idiomas.setFieldImage(getDataSourceById("main").fieldCollectionFindByName("Imagen"));
        // No order field is bound; the Codigo, Imagen, Estado and Nombre bindings below give each
        // button its key, picture, selected state and label.
        grv_Idiomas.setFieldOrder(null);
        grv_Idiomas.setFieldSelected(getDataSourceById("main").fieldCollectionFindByName("Estado"));
        grv_Idiomas.setFieldText(getDataSourceById("main").fieldCollectionFindByName("Nombre"));

        grv_Idiomas.setGridShowEmptyBody("EMPTY_VIEW_TEXT_LANGUAGES_GRID_BODY");

        // The column-grid view shares the empty-body text key with the button grid.
        addEditor("grid", pEnum.EditorKindEnum.Grid,"Gr_Idiomas", null, 50, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Idiomas), getDataSourceById("main"),true,"",0).setGridShowEmptyBody("EMPTY_VIEW_TEXT_LANGUAGES_GRID_BODY");
        addEditor("grid", pEnum.EditorKindEnum.Edit,"Ed_Codigo", getDataViewById("grid").EditorCollectionFindByName("Gr_Idiomas"), 50, 170, 70, cCommon.getLanguageString(R.string.Codigo), getDataSourceById("main").fieldCollectionFindByName("Codigo"),"DM_CODIGO_20",0);
        addEditor("grid", pEnum.EditorKindEnum.Edit,"Ed_Nombre", getDataViewById("grid").EditorCollectionFindByName("Gr_Idiomas"), 50, 210, 325, cCommon.getLanguageString(R.string.Nombre), getDataSourceById("main").fieldCollectionFindByName("Nombre"),"DM_NOMBRE_60",0);
        addEditor("grid", pEnum.EditorKindEnum.Edit,"Ed_Estado", getDataViewById("grid").EditorCollectionFindByName("Gr_Idiomas"), 50, 210, 100, cCommon.getLanguageString(R.string.Estado), getDataSourceById("main").fieldCollectionFindByName("Estado"),"DM_ESTADO",0);
        addEditor("grid", pEnum.EditorKindEnum.Edit,"Ed_Imprimir", getDataViewById("grid").EditorCollectionFindByName("Gr_Idiomas"), 50, 210, 100, cCommon.getLanguageString(R.string.Imprimir), getDataSourceById("main").fieldCollectionFindByName("Imprimir"),"DM_ESTADO",0);
        addEditor("grid", pEnum.EditorKindEnum.Edit,"Ed_Cocina", getDataViewById("grid").EditorCollectionFindByName("Gr_Idiomas"), 50, 210, 100, cCommon.getLanguageString(R.string.Cocina), getDataSourceById("main").fieldCollectionFindByName("Cocina"),"DM_ESTADO",0);
        // Orden is added as a column in both branches so the field stays bound; below 8 inches it
        // is hidden rather than left out.
        if (pBasics.isPlus8Inch()) {
            addEditor("grid", pEnum.EditorKindEnum.Edit, "Ed_Orden", getDataViewById("grid").EditorCollectionFindByName("Gr_Idiomas"), 50, 210, 100, cCommon.getLanguageString(R.string.Orden), getDataSourceById("main").fieldCollectionFindByName("Orden"), "DM_NUMERIC_0DEC", 0);
        } else {
            addEditor("grid", pEnum.EditorKindEnum.Edit, "Ed_Orden", getDataViewById("grid").EditorCollectionFindByName("Gr_Idiomas"), 50, 210, 100, cCommon.getLanguageString(R.string.Orden), getDataSourceById("main").fieldCollectionFindByName("Orden"), "DM_NUMERIC_0DEC", 0).setGridColumnHide(true);
        }
    }

    @Override
    public void createActions() {
        createDefaultActions("main", "main");
        // Each view gets one ChangeView action pointing at the other view id. The activity
        // fallback later looks these up by name.
        addAction("main", 0, "ButtonGrid", "ButtonGrid", pEnum.ToolBarAction.ChangeView,"grid");
        addAction("grid", 0, "ButtonGridView", "ButtonGridView", pEnum.ToolBarAction.ChangeView,"main");
    }

    @Override
    public void createToolBar() {
        // Both toolbars bind to the "main" source and action set, so toolbar commands act on the
        // same rows in either view.
        createDefaultToolBar("main", "main", "main", 0);
        createDefaultToolBar("grid", "main", "main", 0);
    }

    @Override
    public void createFooterBar() {
    }

    @Override
    public void createFilterBar() {
    }

    /**
     * Creates the page in the parent layout and keeps its assistpagebody RelativeLayout as
     * viewRoot. The caption comes from the language string for the resource.
     */
    public void instantiatePage(LinearLayout parentLayout, int resourceCaption) {
        pageView = createPage(parentLayout, resourceCaption);
        viewRoot = (RelativeLayout) pageView.findViewById(R.id.assistpagebody);
        setCardCaption(cCommon.getLanguageString(resourceCaption));
    }

    /**
     * Looks up Codigo as an Integer and asks cQuestions.CanDeleteIdioma. On refusal it shows
     * result.value in a non-modal alert and returns false so the delete is cancelled. Otherwise it
     * returns true.
     */
    public fpGenericDataSource.OnBeforeDelete beforeDeleteListener = new fpGenericDataSource.OnBeforeDelete() {
        @Override
        public boolean onBeforeDelete(pCursor cursor, ContentValues contentValues) {
            cQuestions.Holder result = new cQuestions.Holder((Object)null);
            if(!cQuestions.CanDeleteIdioma(contentValues.getAsInteger("Codigo"), null , result)) {
                fpGatewayMessage cMessage = new fpGatewayMessage(context);
                cMessage.setKind(pEnum.MessageKind.Alert);
                cMessage.setMessage((String) result.value);
                cMessage.setExtendedInfo("");
                cMessage.RunNoModal();
                return false;
            }
            return true;
        }
    };

    @Override
    public Boolean canClose() {
        // Clears the translation text cache each time closing is asked for, and never blocks the
        // close.
        cTranslations.clearLanguagesText();
        return true;
    }

    @Override
    public void trackDelete(String dataTable, ContentValues params) {
        // The deleted row's Codigo is logged as a Language Delete entry.
        Trackers.Companion.addTrackerData(Entity.Language, Kind.Delete, params.getAsString("Codigo"));
    }

    @Override
    public void close() {
        // After the base close, the page views are detached and pageView is nulled, so a second
        // close skips this block.
        super.close();
        if (pageView != null) {
            pageView.removeAllViews();
            pageView.removeAllViewsInLayout();
            pageView = null;
        }
    }

    /**
     * A 430-by-500 edit card for one language row. It opens no connection of its own, so it
     * depends on the caller passing the parent's data sources via setDataSources before
     * createLayout. Its field lookups on "main" resolve against those shared sources.
     */
    public class aLanguageCard extends fpGenericData {
        public aLanguageCard(Object parentWindow, Context context) {
            super(null);
            dataTable = "t0_IdiomasTextos";
            keyFields.add("Codigo");
            this.context = context;
            setWindowParent(parentWindow);
            gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            setHelpCaption("");
            setHelpMessage("");
            setCardHeight(500);
            setCardWidth(430);
        }

        @Override
        public void createDataConnection() {
        }

        @Override
        public void createFields() {
            addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Codigo", null,  20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo), getDataSourceById("main").fieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
            addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Nombre", null, 20, 83, 350, 65, cCommon.getLanguageString(R.string.Nombre), getDataSourceById("main").fieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
            addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Orden", null, 20, 83, 350, 65, cCommon.getLanguageString(R.string.Orden), getDataSourceById("main").fieldCollectionFindByName("Orden"), "DM_NUMERIC_0DEC", 0);
            addEditor("main", pEnum.EditorKindEnum.Switch,"Ed_Estado", null, 20, 86, 130, 65, cCommon.getLanguageString(R.string.Estado), getDataSourceById("main").fieldCollectionFindByName("Estado"), "DM_ESTADO", 0);
            addEditor("main", pEnum.EditorKindEnum.Switch,"Ed_Imprimir", null, 21, 86, 130, 65, cCommon.getLanguageString(R.string.Imprimir), getDataSourceById("main").fieldCollectionFindByName("Imprimir"), "DM_ESTADO", 0);
            addEditor("main", pEnum.EditorKindEnum.Switch,"Ed_Cocina", null, 21, 86, 130, 65, cCommon.getLanguageString(R.string.Cocina), getDataSourceById("main").fieldCollectionFindByName("Cocina"), "DM_ESTADO", 0);
            // IdiomaRef is edited through a ComboBox over the DM_IDIOMAS_PARAMETROS domain.
            addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_IdiomaRef", null, 22, 86, 250, 65, cCommon.getLanguageString(R.string.Idioma), getDataSourceById("main").fieldCollectionFindByName("IdiomaRef"), "DM_IDIOMAS_PARAMETROS", 0);
            addEditor("main", pEnum.EditorKindEnum.Image,"Ed_Imagen", null, 20, 260, 155, 150, cCommon.getLanguageString(R.string.Imagen), getDataSourceById("main").fieldCollectionFindByName("Imagen"), "DM_IMAGEN", 0).setImageRounded(true);
            // Both the default section and the image category of the picture editor are set to
            // "LANG".
            getDataViewById("main").EditorCollectionFindByName("Ed_Imagen").setDefaultSection("LANG");
            getDataViewById("main").EditorCollectionFindByName("Ed_Imagen").setImageDefaultCategory("LANG");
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

        @Override
        public void createActions() {
        }

        @Override
        public void trackEdit(String dataTable, ContentValues params) {
            // Edits and inserts made through the card are logged with the row's Codigo, as deletes
            // are on the page.
            Trackers.Companion.addTrackerData(Entity.Language, Kind.Edit, params.getAsString("Codigo"));
        }

        @Override
        public void trackInsert(String dataTable, ContentValues params) {
            Trackers.Companion.addTrackerData(Entity.Language, Kind.Insert, params.getAsString("Codigo"));
        }
    }

    /**
     * Turns on view changing for the activity and installs a fallback for ChangeView actions. On
     * "main" it runs ButtonGrid and sets the "aa_buttons" picture. On any other currentId it runs
     * ButtonGridView and sets "aa_grid". Null actions and other codes are ignored.
     */
    private void setupActionFallback() {
        ((cGenericActivity) activityForm).setChangeViewEnabled(true);
        ((cGenericActivity) activityForm).setDoActionFallback(new cGenericActivity.iDoActionFallback (){
            @Override
            public void doAction(fpAction actionToExecute){
                if(actionToExecute != null && pBasics.isEquals("ChangeView", actionToExecute.getCode())) {
                    if(pBasics.isEquals("main", currentId)) {
                        getDataActionById("main").actionCollectionFindByName("ButtonGrid").doAction(actionToExecute);
                        ((cGenericActivity) activityForm).setActionPicture(actionToExecute, "aa_buttons");
                        return;
                    }
                    getDataActionById("grid").actionCollectionFindByName("ButtonGridView").doAction(actionToExecute);
                    ((cGenericActivity) activityForm).setActionPicture(actionToExecute, "aa_grid");
                }
            }
        });
    }

    /**
     * Returns false for ChangeView and for any action not listed, and true after Insert or Edit.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction oAction) {
            switch (oAction.getToolBarAction()) {
                case ChangeView:
                    return false;
                case Insert:
                    // The card opens only while the language count is below the configured
                    // maximum. For example, with a maximum of 5 and 5 languages, nothing opens,
                    // yet true is still returned.
                    if(cTranslations.GetCount()<cCommon.getMaxMultiLanguages()) {
                        fpGenericData cardMaked = new aLanguageCard(getWindowParent(), context);
                        cardMaked.setCardCaption(cCommon.getLanguageString(R.string.Insertar_Idioma));
                        cardMaked.setCardKind(pEnum.CardKind.Insert);
                        cardMaked.setCardParent(getWindowParent());
                        // The card gets the page's own data sources, so a saved insert lands in
                        // the same cursor the grids show.
                        cardMaked.setDataSources(getDataSources());
                        cardMaked.createLayout("main");
                    }
                    return true;
                case Edit:
                    psCommon.currentPragma.pragmaKind.ordinal();
                    // Codigo 0 still opens for editing, but the card gets canDeleteRecord false,
                    // so that row cannot be deleted from the card.
                    boolean bok = (getDataSourceById("main").getCursor().getInt("Codigo")!=0);
                    fpGenericData cardMaked = new aLanguageCard(getWindowParent(), context);
                    cardMaked.setCardPreCaption(cCommon.getLanguageString(R.string.Modificar_Idioma).toUpperCase());
                    // Caption joins Codigo and Nombre, e.g. "3 - " followed by the name.
                    cardMaked.setCardCaption(getDataSourceById("main").getCursor().getString("Codigo")+" - "+getDataSourceById("main").getCursor().getString("Nombre"));
                    cardMaked.setCardKind(pEnum.CardKind.Edit);
                    cardMaked.setCardParent(getWindowParent());
                    cardMaked.setDataSources(getDataSources());
                    cardMaked.canDeleteRecord = bok;
                    cardMaked.createLayout("main");
                    return true;
                default:
                    return false;
            }
        }
    };

}
