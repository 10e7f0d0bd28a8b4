/*
 * Lists the production groups stored in tm_GruposProduccion and opens a card to insert or edit
 * one. Each group carries a name, grouping and print-type options, six printer switches and an
 * optional set of monitor codes. The outer form loads the rows ordered by name and shows them
 * either as a button grid ("main") or as a code/name table ("grid"), toggling between the two
 * through a ChangeView fallback. Insert and Edit build an aProductionPrinter_Card that reuses the
 * list's own data sources, so the card reads and posts the same cursor. The card's monitor
 * switches are bound to no field: viewInitialized loads them from the Monitor column, and a
 * before-post listener writes them back as a semicolon-joined list.
 */
package com.selvorix.pos.assist;

import android.content.ContentValues;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.data.QueryDataSourceOpener;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.persistence.DomainConfigurer;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpCommonDomains;
import com.selvorix.base.persistence.fpDataDomain;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cQuestions;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.trackers.Entity;
import com.selvorix.pos.commons.persistence.trackers.Kind;
import com.selvorix.pos.commons.persistence.trackers.Trackers;
import com.selvorix.pos.exporters.kds.v1.common.cKdsCommon;

import app.db.CursorEndChecker;

import java.util.ArrayList;

/**
 * Page-level form whose record key is Codigo; the inherited currentId ("main" or "grid") tells the
 * ChangeView fallback which of the two views is showing.
 */
public class aProductionPrinters extends fpGenericData {
    /**
     * Page built by instantiatePage; close empties it and sets it to null.
     */
    public LinearLayout pageContainer;

    /**
     * Builds the page inside oParent, which is cast to LinearLayout, so any other parent type
     * throws ClassCastException. It then takes help, menus and title from the hosting activity w,
     * and registers the action listener and the view-toggle fallback.
     */
    public aProductionPrinters(Object oParent, Context ctx, cGenericActivity w) {
        super(null);

        this.context = ctx;
        // Codigo is the key column; the delete check, the trackers and the edit caption all read
        // this column.
        this.keyFields.add("Codigo");

        instantiatePage((LinearLayout) oParent, R.string.Grupos_de_Produccion);

        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        HelpInfoSetter.setHelpInfo(w,
                R.string.Ayuda___Gestion_de_Grupos_de_Produccion,
                R.string.HELPGRUPOSPRODUCCION,
                "Ayuda___Gestion_de_Grupos_de_Produccion");
        w.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Preparation));

        this.pageLayout = pEnum.PageLayout.Single_Actions;

        activityMenu = w.getActivityMenu();
        drawerMenu = w.getDrawerMenu();

        // activityForm must be assigned before initChangeViewFallback, which casts it back to
        // cGenericActivity.
        activityForm = w;
        // getCardCaption returns the caption instantiatePage set from
        // R.string.Grupos_de_Produccion, so the page has to be instantiated before the title is
        // set.
        w.SetTitle(getCardCaption());

        // Toolbar actions go to ActionExecuteListener, which acts only on Insert and Edit for the
        // main data source.
        setOnDataActionAlternative(ActionExecuteListener);
        initChangeViewFallback();
    }

    /**
     * Enables the change-view control on the activity and installs a fallback that flips between
     * the button grid and the table. When currentId is "main" it runs the ButtonGrid action, whose
     * target in createActions is "grid", and shows the aa_buttons picture. From any other view it
     * runs ButtonGridView, which targets "main", and shows aa_grid.
     */
    private void initChangeViewFallback() {
        ((cGenericActivity)activityForm).setChangeViewEnabled(true);
        ((cGenericActivity)activityForm).setDoActionFallback(new cGenericActivity.iDoActionFallback() {
            @Override
            public void doAction(fpAction action) {
                // A null action, or any code other than ChangeView, does nothing here.
                if (action != null) {
                    if (pBasics.isEquals("ChangeView",action.getCode())) {
                        if (pBasics.isEquals("main",currentId)) {
                            getDataActionById("main").actionCollectionFindByName("ButtonGrid").doAction(action);
                            ((cGenericActivity) activityForm).setActionPicture(action, "aa_buttons");
                        }
                        else {
                            getDataActionById("grid").actionCollectionFindByName("ButtonGridView").doAction(action);
                            ((cGenericActivity)activityForm).setActionPicture(action, "aa_grid");
                        }
                    }
                }

            }
        });
    }

    /**
     * The base close runs first; the null check means a second close leaves the already cleared
     * container alone.
     */
    public void close() {
        super.close();
        if (pageContainer != null) {
            pageContainer.removeAllViews();
            pageContainer.removeAllViewsInLayout();
            pageContainer = null;
        }
    }

    /**
     * Opens the "main" data source sorted by Nombre, which both views and every card share, and
     * attaches the delete check to it.
     */
    public void createDataConnection() {
        addQuery("main",
                "SELECT * FROM tm_GruposProduccion order by Nombre",
                "main");
        getDataSourceById("main").addOnBeforeDelete(beforeDeleteListener);
    }

    /**
     * Outside cloud-managed mode both property toolbars get the default action set; in
     * cloud-managed mode each gets only Ok, Cancel and Edit.
     */
    public void createActions() {
        if (!cCore.INSTANCE.isCloudManaged()) {
            createDefaultActions("mainpropiedades", "main");
            createDefaultActions("gridpropiedades", "main");
        }
        else {
            // En cloud managed solo mostramos los 3 botones, pero sin delete
            addAction("mainpropiedades", 0, "Ok", "Aceptar", pEnum.ToolBarAction.Ok, "main");
            addAction("mainpropiedades", 0, "Cancel", "Cancelar", pEnum.ToolBarAction.Cancel, "main");
            addAction("mainpropiedades", 0, "Edit", "Modificar", pEnum.ToolBarAction.Edit, "main");

            addAction("gridpropiedades", 0, "Ok", "Aceptar", pEnum.ToolBarAction.Ok, "main");
            addAction("gridpropiedades", 0, "Cancel", "Cancelar", pEnum.ToolBarAction.Cancel, "main");
            addAction("gridpropiedades", 0, "Edit", "Modificar", pEnum.ToolBarAction.Edit, "main");
        }

        // The two ChangeView actions point at each other's view: ButtonGrid on "main" targets
        // "grid", and ButtonGridView on "grid" targets "main". The fallback relies on this
        // pairing.
        addAction("main", 0, "ButtonGrid", "ButtonGrid", pEnum.ToolBarAction.ChangeView, "grid");
        addAction("grid", 0, "ButtonGridView", "ButtonGridView", pEnum.ToolBarAction.ChangeView, "main");
    }

    ;

    /**
     * Each view gets its own properties toolbar, built from the action group of the same name.
     */
    public void createToolBar() {
        createDefaultToolBar("mainpropiedades", "main", "mainpropiedades", 0, "main");
        createDefaultToolBar("gridpropiedades", "main", "gridpropiedades", 0, "grid");
    }

    public void createFilterBar() {
    }

    public void createFooterBar() {
    }

    ;

    /**
     * Runs before a row of "main" is deleted. cQuestions.CanDeleteGrupoProduccion checks the group
     * code and, when it refuses, leaves the reason in holder. The listener shows that text as a
     * non-modal alert and returns false, so the delete does not go ahead; otherwise it returns
     * true.
     */
    public fpGenericDataSource.OnBeforeDelete beforeDeleteListener = new fpGenericDataSource.OnBeforeDelete() {
        @Override
        public boolean onBeforeDelete(pCursor cursor, ContentValues contentValues) {
            cQuestions.Holder<String> holder = new cQuestions.Holder<>(null);
            if (!cQuestions.CanDeleteGrupoProduccion(contentValues.getAsString("Codigo"), null, holder)) {
                fpGatewayMessage gatewayMsg = new fpGatewayMessage(context);
                gatewayMsg.setKind(pEnum.MessageKind.Alert);
                gatewayMsg.setMessage(holder.value);
                gatewayMsg.setExtendedInfo("");
                gatewayMsg.RunNoModal();
                return false;
            } else
                return true;
        }
    };

    /**
     * Opens a card for Insert or Edit on the "main" data source and returns true; any other action
     * or data source returns false. An Insert on another data source falls through into the Edit
     * case, whose identical check also fails, so it returns false as well.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {
            switch (action.getToolBarAction()) {
                case Insert:
                    if (pBasics.isEquals(action.getDataSourceId(), "main")) {
                        // The card shares this form's window parent and data sources;
                        // createLayout("main") is called only after caption, kind and parent are
                        // set.
                        fpGenericData oForm = new aProductionPrinter_Card(aProductionPrinters.this.getWindowParent(),context);
                        oForm.setCardCaption(cCommon.getLanguageString(R.string.Insertar_Grupo_de_Produccion));
                        oForm.setCardKind(pEnum.CardKind.Insert);
                        oForm.setCardParent(aProductionPrinters.this.getWindowParent());
                        oForm.setDataSources(aProductionPrinters.this.getDataSources());
                        oForm.createLayout("main");
                        return true;
                    }
                case Edit:
                    if (pBasics.isEquals(action.getDataSourceId(), "main")) {
                        fpGenericData oForm = new aProductionPrinter_Card(aProductionPrinters.this.getWindowParent(),context);
                        oForm.setCardPreCaption(cCommon.getLanguageString(R.string.Modificar_Grupo_de_Produccion).toUpperCase());
                        // The caption comes from the cursor's current row, so the cursor must sit
                        // on the selected group; code 01 with name Cocina gives "01 - Cocina".
                        oForm.setCardCaption(getDataSourceById("main").getCursor().getString("Codigo") + " - " + getDataSourceById("main").getCursor().getString("Nombre"));
                        oForm.setCardKind(pEnum.CardKind.Edit);
                        oForm.setCardParent(aProductionPrinters.this.getWindowParent());
                        oForm.setDataSources(aProductionPrinters.this.getDataSources());

                        // In cloud-managed mode the card is also barred from deleting; the flag is
                        // set before createLayout is called.
                        if (cCore.INSTANCE.isCloudManaged())
                            oForm.canDeleteRecord = Boolean.FALSE;

                        oForm.createLayout("main");
                        return true;
                    }
            }
            return false;
        }
    };

    /**
     * Adds a Delete tracker entry for the group code taken from the deleted row's values.
     */
    public void trackDelete(String table, ContentValues contentValues) {
        Trackers.Companion.addTrackerData(Entity.Production, Kind.Delete, contentValues.getAsString("Codigo"));
    }

    /**
     * Creates the page in oParent and points viewRoot at its assistpagebody child; callerId serves
     * both as the page argument and as the caption string.
     */
    public void instantiatePage(LinearLayout oParent, int callerId) {
        pageContainer = createPage(oParent, callerId);
        viewRoot = pageContainer.findViewById(R.id.assistpagebody);
        setCardCaption(cCommon.getLanguageString(callerId));
    }

    /**
     * Declares thirteen fields on "main" with their domains, then builds two views. The first is a
     * button grid on "main" whose buttons carry Codigo and show Nombre. The second is a table on
     * "grid" with Codigo and Nombre columns.
     */
    public void createFields() {
        fpEditor grvEdit;
        Integer separatorsSize = 5;

        addField("main","Codigo","DM_CODIGO_20",true,false,true).setFieldDomainNext("NEXT_GRUPOPRODUCCION");
        addField("main","Nombre","DM_NOMBRE_60",true,false);
        addField("main","Agrupado","DM_TIPOTICKETCOCINA",true,false,"P");
        addField("main","TipoImpresion","DM_TIPOIMPRESIONTICKETCOCINA",true,false,"D");
        addField("main","Impresora1","DM_COCINA1",true,false,"I");
        addField("main","Impresora2","DM_COCINA2",true,false,"I");
        addField("main","Impresora3","DM_COCINA3",true,false,"I");
        addField("main","Impresora4","DM_COCINA4",true,false,"I");
        addField("main","Impresora5","DM_COCINA5",true,false,"I");
        addField("main","Impresora6","DM_COCINA6",true,false,"I");
        // Monitor holds the semicolon-joined monitor codes written by the card's before-post
        // listener; it is the only field here declared with false as its first flag.
        addField("main","Monitor","DM_NOMBRE_60",false,false);
        addField("main","Precios","DM_ESTADO",true,false,"I");
        addField("main","Cabecera","DM_ESTADO",true,false,"I");

        //-- Se crean los objetos visuales y no visuales.
        addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Propiedades", null,50,130,-1,-1,cCommon.getLanguageString(R.string.Grupos_de_Produccion), getDataSourceById("main"),true,"",0);
        grvEdit = getDataViewById("main").EditorCollectionFindByName("Grv_Propiedades");
        grvEdit.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        grvEdit.setGridItemsType("Imageless");
        grvEdit.setGridCellsCanDecreaseSize(false);
        grvEdit.setGridCellsCanIncreaseSize(false);
        // Six columns is the base layout. Landscape cash registers keep it and add separators (4,
        // then 5 and 5), while other devices set 3 as the low column count.
        grvEdit.setGridCols(6);
        if (pBasics.isLandscapeCashRegister()) {
            GridLayoutSetter.setGridSeparators(grvEdit,4,separatorsSize,separatorsSize);
        } else {
            grvEdit.setGridColsLow(3);
        }
        grvEdit.setGridRows(4);
        grvEdit.setGridRows(10);
        grvEdit.setGridItemsWidth(100);
        grvEdit.setGridItemsHeight(100);
        grvEdit.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONE);
        // Each grid button takes Codigo as its value; its text is set to Nombre a few steps later.
        grvEdit.setFieldCode(getDataSourceById("main").fieldCollectionFindByName("Codigo"));
        EditorFieldSetter.setEditorFields(grvEdit,null,null,null);
        grvEdit.setFieldText(getDataSourceById("main").fieldCollectionFindByName("Nombre"));
        grvEdit.setGridCanChangeValues(false);
        // Both the button grid and the table show the same EMPTY_VIEW_PRODUCTION_GROUP_GRID_BODY
        // body when there are no rows.
        grvEdit.setGridShowEmptyBody("EMPTY_VIEW_PRODUCTION_GROUP_GRID_BODY");

        // The table editor must exist before the two column editors, because each of them finds it
        // by name as its parent.
        fpEditor gridEdit = addEditor("grid", pEnum.EditorKindEnum.Grid, "Gr_Valores", null, 300, 130, -1,-1,cCommon.getLanguageString(R.string.Grupos_de_Produccion), getDataSourceById("main"),true,"",0);
        gridEdit.setGridShowEmptyBody("EMPTY_VIEW_PRODUCTION_GROUP_GRID_BODY");
        addEditor("grid", pEnum.EditorKindEnum.Edit, "Ed_Codigo",getDataViewById("grid").EditorCollectionFindByName("Gr_Valores"),50,170,70,cCommon.getLanguageString(R.string.Codigo), getDataSourceById("main").fieldCollectionFindByName("Codigo"),"DM_CODIGO_20",0);
        addEditor("grid", pEnum.EditorKindEnum.Edit, "Ed_Nombre",getDataViewById("grid").EditorCollectionFindByName("Gr_Valores"),50,210,315,cCommon.getLanguageString(R.string.Nombre), getDataSourceById("main").fieldCollectionFindByName("Nombre"),"DM_NOMBRE_60",0);
    }

    // Ventana de impresoras
    public class aProductionPrinter_Card  extends fpGenericData {
        /**
         * Before the shared cursor is posted, rebuilds the Monitor value from the monitor switches
         * in monitorCodes order. It keeps codes whose switch reads "A" and skips codes that have
         * no editor. For codes M1, M2, M3 with M1 and M3 on, value goes from "" to "M1" to
         * "M1;M3"; with none on it stays "". The listener always returns true, so it never blocks
         * the post.
         */
        protected fpGenericDataSource.OnBeforePost cImpresorasProduccion_Card_OnBeforePost = new fpGenericDataSource.OnBeforePost() {
            public boolean onBeforePost(pCursor cur, ContentValues data, ContentValues oldData) {
                String value = "";

                for (String code : aProductionPrinter_Card.this.monitorCodes) {
                    if (aProductionPrinter_Card.this.getDataViewById("main").EditorCollectionFindByName("Ed_Monitor_"+code) != null) {
                        if (pBasics.isEquals("A",(String) aProductionPrinter_Card.this.getDataViewById("main").EditorCollectionFindByName("Ed_Monitor_"+code).GetCurrentValue())) {
                            // A separator is added only once value already holds a code, so the
                            // list never starts with a semicolon.
                            if (pBasics.isNotNullAndEmpty(value))
                                value+= ";";
                            value+= code;
                        }
                    }
                }
                // The value is put on every post, insert or edit alike, even when it is empty.
                data.put("Monitor",value);
                return true;
            }
        };

        /**
         * The card has no data connection of its own, since createDataConnection is empty. The
         * caller must give it the list's data sources before createLayout, because createFields
         * and the listeners look up "main". It also fixes the card at 620 by 350.
         */
        public aProductionPrinter_Card(Object oParent,Context ctx) {
            super(null);

            // dataTable is the same table the list queries, so the card posts to the rows the list
            // shows.
            dataTable = "tm_GruposProduccion";

            this.context = ctx;
            this.keyFields.add("Codigo");
            this.setWindowParent(oParent);

            this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            this.setHelpCaption("");
            this.setHelpMessage("");
            this.setCardHeight(350);
            this.setCardWidth(620);
        }

        public void createDataConnection() {}

        /**
         * Builds code and name edits, four option switches and a panel of six printer switches in
         * rows of two. When cKdsCommon reports a configured device, it adds a panel with one
         * switch per monitor. On screens where isPlus8Inch is true the four option switches are
         * placed directly; on others they are paired into two linear panels.
         */
        public void createFields() {
            //-- Se crean los objetos visuales y no visuales.

            addEditor("main",pEnum.EditorKindEnum.Edit, "Ed_Codigo",null,20,80,100,65,cCommon.getLanguageString(R.string.Codigo), getDataSourceById("main").fieldCollectionFindByName("Codigo"),"DM_CODIGO_20",0);
            addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Nombre",null,20,140,350,65,cCommon.getLanguageString(R.string.Nombre), getDataSourceById("main").fieldCollectionFindByName("Nombre"),"DM_NOMBRE_60",0);

            if (pBasics.isPlus8Inch()) {
                addEditor("main",pEnum.EditorKindEnum.Switch, "Ed_Agrupado",null,20,150,250,70,cCommon.getLanguageString(R.string.Agrupacion_cocina), getDataSourceById("main").fieldCollectionFindByName("Agrupado"),"DM_TIPOTICKETCOCINA",0);
                addEditor("main",pEnum.EditorKindEnum.Switch, "Ed_TipoImpresion",null,21,150,250,70,cCommon.getLanguageString(R.string.Tipo_Impresion_cocina), getDataSourceById("main").fieldCollectionFindByName("TipoImpresion"),"DM_TIPOIMPRESIONTICKETCOCINA",0);

                addEditor("main",pEnum.EditorKindEnum.Switch, "Ed_Precios",null,22,150,250,70,cCommon.getLanguageString(R.string.Imprimir_precios), getDataSourceById("main").fieldCollectionFindByName("Precios"),"DM_ESTADO",0);
                addEditor("main",pEnum.EditorKindEnum.Switch, "Ed_Cabecera",null,23,150,250,70,cCommon.getLanguageString(R.string.Imprimir_cabecera), getDataSourceById("main").fieldCollectionFindByName("Cabecera"),"DM_ESTADO",0);
            } else {
                // Invisible, captionless linear panel that serves only as a row; its two switches
                // each get the same weight of 500.
                addEditor("main",pEnum.EditorKindEnum.PanelLinear, "PanelCabecera1",null,20,201,-1,ViewGroup.LayoutParams.WRAP_CONTENT,null,null,"DM_COCINA1",0);
                getDataViewById("main").EditorCollectionFindByName("PanelCabecera1").setLabelClass("Invisible");
                getDataViewById("main").EditorCollectionFindByName("PanelCabecera1").setHideCaption(true);
                addEditor("main",pEnum.EditorKindEnum.Switch, "Ed_Agrupado",getDataViewById("main").EditorCollectionFindByName("PanelCabecera1"),20,203,0,70,cCommon.getLanguageString(R.string.Agrupacion_cocina), getDataSourceById("main").fieldCollectionFindByName("Agrupado"),"DM_TIPOTICKETCOCINA",0);
                getDataViewById("main").EditorCollectionFindByName("Ed_Agrupado").setWeight(500);
                addEditor("main",pEnum.EditorKindEnum.Switch, "Ed_TipoImpresion",getDataViewById("main").EditorCollectionFindByName("PanelCabecera1"),21,203,0,70,cCommon.getLanguageString(R.string.Tipo_Impresion_cocina), getDataSourceById("main").fieldCollectionFindByName("TipoImpresion"),"DM_TIPOIMPRESIONTICKETCOCINA",0);
                getDataViewById("main").EditorCollectionFindByName("Ed_TipoImpresion").setWeight(500);

                addEditor("main",pEnum.EditorKindEnum.PanelLinear, "PanelCabecera2",null,20,205,-1,ViewGroup.LayoutParams.WRAP_CONTENT,null,null,"DM_COCINA1",0);
                getDataViewById("main").EditorCollectionFindByName("PanelCabecera2").setLabelClass("Invisible");
                getDataViewById("main").EditorCollectionFindByName("PanelCabecera2").setHideCaption(true);
                addEditor("main",pEnum.EditorKindEnum.Switch, "Ed_Precios",getDataViewById("main").EditorCollectionFindByName("PanelCabecera2"),22,207,0,70,cCommon.getLanguageString(R.string.Imprimir_precios), getDataSourceById("main").fieldCollectionFindByName("Precios"),"DM_ESTADO",0);
                getDataViewById("main").EditorCollectionFindByName("Ed_Precios").setWeight(500);
                addEditor("main",pEnum.EditorKindEnum.Switch, "Ed_Cabecera",getDataViewById("main").EditorCollectionFindByName("PanelCabecera2"),23,207,0,70,cCommon.getLanguageString(R.string.Imprimir_cabecera), getDataSourceById("main").fieldCollectionFindByName("Cabecera"),"DM_ESTADO",0);
                getDataViewById("main").EditorCollectionFindByName("Ed_Cabecera").setWeight(500);
            }

            // On plus-8-inch screens the printer panel is fixed at 560 wide; on others width -1 is
            // passed.
            if (!pBasics.isPlus8Inch())
                addEditor("main",pEnum.EditorKindEnum.Panel,"PanelImpresoras",null,50,220,-1,ViewGroup.LayoutParams.WRAP_CONTENT,cCommon.getLanguageString(R.string.panel_impresoras),null,"DM_ACTIVO",0);
            else
                addEditor("main",pEnum.EditorKindEnum.Panel,"PanelImpresoras",null,50,220,560,ViewGroup.LayoutParams.WRAP_CONTENT,cCommon.getLanguageString(R.string.panel_impresoras),null,"DM_ACTIVO",0);
            getDataViewById("main").EditorCollectionFindByName("PanelImpresoras").setLabelClass("RowOddPaddingRound");

            // The printer switches sit in three rows of two (Cocina1 and 2, 3 and 4, 5 and 6),
            // bound in turn to Impresora1 through Impresora6 with a domain each.
            addEditor("main",pEnum.EditorKindEnum.PanelLinear, "PanelImpresoras1",getDataViewById("main").EditorCollectionFindByName("PanelImpresoras"),20,221,-1,ViewGroup.LayoutParams.WRAP_CONTENT,null,null,"DM_COCINA1",0);
            getDataViewById("main").EditorCollectionFindByName("PanelImpresoras1").setLabelClass("Invisible");
            getDataViewById("main").EditorCollectionFindByName("PanelImpresoras1").setHideCaption(true);
            addEditor("main",pEnum.EditorKindEnum.Switch, "Ed_Cocina1",getDataViewById("main").EditorCollectionFindByName("PanelImpresoras1"),20,225,0,65,cCommon.getLanguageString(R.string.Impresora_de_Cocina_1), getDataSourceById("main").fieldCollectionFindByName("Impresora1"),"DM_COCINA1",0);
            getDataViewById("main").EditorCollectionFindByName("Ed_Cocina1").setWeight(500);
            addEditor("main",pEnum.EditorKindEnum.Switch, "Ed_Cocina2",getDataViewById("main").EditorCollectionFindByName("PanelImpresoras1"),120,225,0,65,cCommon.getLanguageString(R.string.Impresora_de_Cocina_2), getDataSourceById("main").fieldCollectionFindByName("Impresora2"),"DM_COCINA2",0);
            getDataViewById("main").EditorCollectionFindByName("Ed_Cocina2").setWeight(500);
            // Segundo grupo
            addEditor("main",pEnum.EditorKindEnum.PanelLinear, "PanelImpresoras2",getDataViewById("main").EditorCollectionFindByName("PanelImpresoras"),20,230,-1,ViewGroup.LayoutParams.WRAP_CONTENT,null,null,"DM_COCINA1",0);
            getDataViewById("main").EditorCollectionFindByName("PanelImpresoras2").setLabelClass("Invisible");
            getDataViewById("main").EditorCollectionFindByName("PanelImpresoras2").setHideCaption(true);
            addEditor("main",pEnum.EditorKindEnum.Switch, "Ed_Cocina3",getDataViewById("main").EditorCollectionFindByName("PanelImpresoras2"),20,235,0,65,cCommon.getLanguageString(R.string.Impresora_de_Cocina_3), getDataSourceById("main").fieldCollectionFindByName("Impresora3"),"DM_COCINA3",0);
            getDataViewById("main").EditorCollectionFindByName("Ed_Cocina3").setWeight(500);
            addEditor("main",pEnum.EditorKindEnum.Switch, "Ed_Cocina4",getDataViewById("main").EditorCollectionFindByName("PanelImpresoras2"),120,235,0,65,cCommon.getLanguageString(R.string.Impresora_de_Cocina_4), getDataSourceById("main").fieldCollectionFindByName("Impresora4"),"DM_COCINA4",0);
            getDataViewById("main").EditorCollectionFindByName("Ed_Cocina4").setWeight(500);
            // Tercer grupo
            addEditor("main",pEnum.EditorKindEnum.PanelLinear, "PanelImpresoras3",getDataViewById("main").EditorCollectionFindByName("PanelImpresoras"),20,240,-1,ViewGroup.LayoutParams.WRAP_CONTENT,null,null,"DM_COCINA1",0);
            getDataViewById("main").EditorCollectionFindByName("PanelImpresoras3").setLabelClass("Invisible");
            getDataViewById("main").EditorCollectionFindByName("PanelImpresoras3").setHideCaption(true);
            addEditor("main",pEnum.EditorKindEnum.Switch, "Ed_Cocina5",getDataViewById("main").EditorCollectionFindByName("PanelImpresoras3"),20,245,0,65,cCommon.getLanguageString(R.string.Impresora_de_Cocina_5), getDataSourceById("main").fieldCollectionFindByName("Impresora5"),"DM_COCINA5",0);
            getDataViewById("main").EditorCollectionFindByName("Ed_Cocina5").setWeight(500);
            addEditor("main",pEnum.EditorKindEnum.Switch, "Ed_Cocina6",getDataViewById("main").EditorCollectionFindByName("PanelImpresoras3"),120,245,0,65,cCommon.getLanguageString(R.string.Impresora_de_Cocina_6), getDataSourceById("main").fieldCollectionFindByName("Impresora6"),"DM_COCINA6",0);
            getDataViewById("main").EditorCollectionFindByName("Ed_Cocina6").setWeight(500);

            // In cloud-managed mode the twelve field-bound editors (code, name, the four options
            // and the six printers) are made read-only.
            if (cCore.INSTANCE.isCloudManaged()) {
                getDataViewById("main").EditorCollectionFindByName("Ed_Codigo").setEditorReadOnly(true);
                getDataViewById("main").EditorCollectionFindByName("Ed_Nombre").setEditorReadOnly(true);
                getDataViewById("main").EditorCollectionFindByName("Ed_Agrupado").setEditorReadOnly(true);
                getDataViewById("main").EditorCollectionFindByName("Ed_TipoImpresion").setEditorReadOnly(true);
                getDataViewById("main").EditorCollectionFindByName("Ed_Precios").setEditorReadOnly(true);
                getDataViewById("main").EditorCollectionFindByName("Ed_Cabecera").setEditorReadOnly(true);
                getDataViewById("main").EditorCollectionFindByName("Ed_Cocina1").setEditorReadOnly(true);
                getDataViewById("main").EditorCollectionFindByName("Ed_Cocina2").setEditorReadOnly(true);
                getDataViewById("main").EditorCollectionFindByName("Ed_Cocina3").setEditorReadOnly(true);
                getDataViewById("main").EditorCollectionFindByName("Ed_Cocina4").setEditorReadOnly(true);
                getDataViewById("main").EditorCollectionFindByName("Ed_Cocina5").setEditorReadOnly(true);
                getDataViewById("main").EditorCollectionFindByName("Ed_Cocina6").setEditorReadOnly(true);
            }

        // Monitor switches exist only when cKdsCommon reports a configured device. Otherwise
        // monitorCodes stays empty and the before-post listener writes an empty Monitor value.
        if (cKdsCommon.isDeviceConfigured()) {
            if (!pBasics.isPlus8Inch())
                addEditor("main",pEnum.EditorKindEnum.Panel,"PanelMonitores",null,50,92,-1,ViewGroup.LayoutParams.WRAP_CONTENT,cCommon.getLanguageString(R.string.panel_monitores),null,"DM_ACTIVO",0);
            else
                addEditor("main",pEnum.EditorKindEnum.Panel,"PanelMonitores",null,50,92,550,ViewGroup.LayoutParams.WRAP_CONTENT,cCommon.getLanguageString(R.string.panel_monitores),null,"DM_ACTIVO",0);

            getDataViewById("main").EditorCollectionFindByName("PanelMonitores").setLabelClass("RowEvenPaddingRound");

            // monitorCodes is emptied or recreated first, so running createFields again does not
            // list a code twice.
            if (monitorCodes != null)
                monitorCodes.clear();
            else
                monitorCodes = new ArrayList<String>();

            int panelIdx = 0;
            int monitorIdx = 0;

            // Reads the monitors whose Modo is 1 to 5, ordered by Nombre, through a separate data
            // source. That data source is used only for this loop and is closed and destroyed
            // after it.
            fpGenericDataSource ds = QueryDataSourceOpener.open(null,"main","SELECT * FROM tm_Monitors where Modo = 1 or Modo = 2 or Modo = 3 or Modo = 4 or Modo = 5 order by Nombre");
            if (ds.getCursor().getCount() > 0) {
                ds.getCursor().moveToFirst();
                // Switches are laid out two per row: monitorIdx is the slot in the row (0 or 1)
                // and panelIdx is the row. A new PanelMonitor panel is added each time monitorIdx
                // is 0. With five monitors, rows 0 and 1 get two switches and row 2 gets one.
                while (!CursorEndChecker.isCursorAtEnd(ds)) {
                    if (monitorIdx==0) {
                        addEditor("main", pEnum.EditorKindEnum.PanelLinear, "PanelMonitor" + panelIdx, getDataViewById("main").EditorCollectionFindByName("PanelMonitores"), 20, (panelIdx + 300), -1, ViewGroup.LayoutParams.WRAP_CONTENT, null, null, "DM_COCINA1", 0);
                        EditorLabelClassSetter.setIndexedLabelClass("PanelMonitor",panelIdx,getDataViewById("main"),"Invisible");
                        getDataViewById("main").EditorCollectionFindByName("PanelMonitor" + panelIdx).setHideCaption(true);
                    }
                    // Each monitor's DM_MONITOR_ domain must exist before its switch is added,
                    // since the switch names that domain.
                    createMonitorDomain(ds.getCursor().getString("Codigo"), ds.getCursor().getString("Nombre"));
                    // The switch is given no field (null), so its value lives only in the editor,
                    // and viewInitialized and the before-post listener carry it to and from the
                    // Monitor column. monitorIdx and panelIdx are passed as its position
                    // arguments.
                    addEditor("main", pEnum.EditorKindEnum.Switch, "Ed_Monitor_" + ds.getCursor().getString("Codigo"), IndexedEditorLookup.findIndexedEditor("PanelMonitor",panelIdx,getDataViewById("main")), monitorIdx, panelIdx, 0, 65, ds.getCursor().getString("Nombre"), null, "DM_MONITOR_" + ds.getCursor().getString("Codigo"), 0);
                    getDataViewById("main").EditorCollectionFindByName("Ed_Monitor_" + ds.getCursor().getString("Codigo")).setWeight(500);
                    // The caption is the monitor's Nombre from the table, marked as not to be
                    // translated.
                    getDataViewById("main").EditorCollectionFindByName("Ed_Monitor_" + ds.getCursor().getString("Codigo")).setSwitchMustBeTranslated(false);
                    monitorIdx++;
                    if (monitorIdx==2) {
                        monitorIdx = 0;
                        panelIdx++;
                    }
                    // A code is added only after its switch exists, so every entry in monitorCodes
                    // has an editor.
                    monitorCodes.add(ds.getCursor().getString("Codigo"));
                    ds.getCursor().moveToNext();
                }
            }
            ds.closeDataConnection();
            ds.destroy();
        }
        }

        /**
         * Monitor codes shown as switches, in display order; createFields fills it, and the
         * before-post listener and viewInitialized read it.
         */
        public ArrayList<String> monitorCodes = new ArrayList<String>();

        /**
         * Builds a static list lookup domain DM_MONITOR_ with the values "A" (stat True) and "I"
         * (stat False), both labelled with the monitor's name, and adds it to the shared
         * fpCommonDomains collection. If a domain with that id already exists it returns at once,
         * so each code gets one domain, which keeps the first name it was given.
         */
        public final void createMonitorDomain(String code, String descripcion) {
            if (fpCommonDomains.GetDataDomainFindById("DM_MONITOR_"+code) != null)
                return;

            fpDataDomain domain = new fpDataDomain();
            domain.setDomain_Id("DM_MONITOR_"+code);
            domain.setDomain_Align(pEnum.DataDomainAlign.Left);
            domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
            domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
            DomainConfigurer.configureDomain(domain, Boolean.FALSE, 20)
                    .CreateValue("A", descripcion, pEnum.gsDataDomainLookUpValueStatEnum.True);

            domain.getDomain_Lookup().CreateValue("I", descripcion, pEnum.gsDataDomainLookUpValueStatEnum.False);
            domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
            domain.getDomain_Lookup().setLookupName("DM_MONITOR_" + code);
            domain.getDomain_Lookup().setLookupSourceKey("Key");
            domain.getDomain_Lookup().setLookupSourceDisplay("Value");

            fpCommonDomains.DomainCollection.add(domain);
        }
        ;

        public void createActions() {
        }

        public void createFilterBar() {
        }

        public void createFooterBar() {
        }

        public void createToolBar() {
            // NO mostramos nada
        }

        /**
         * Attaches the Monitor listener to the shared "main" data source.
         * manuallyDestroyComponents removes the same instance, so the listener does not stay on
         * the list's data source after the card is gone.
         */
        public void manuallyCreateComponents() {
            getDataSourceById("main").addOnBeforePost(cImpresorasProduccion_Card_OnBeforePost);
        }

        public void manuallyDestroyComponents() {
            getDataSourceById("main").removeOnBeforePost(cImpresorasProduccion_Card_OnBeforePost);
        }

        /**
         * Sets the monitor switches once the view exists. When editing, every switch is reset to
         * "I", then each code in the current row's Monitor column is set to "A"; "M1;M3" leaves M1
         * and M3 on, and codes without a switch are skipped. When inserting, every switch starts
         * at "I"; that loop needs no null check because each listed code got its editor first.
         */
        public void viewInitialized() {
            if (this.getCardKind() == pEnum.CardKind.Edit) {
                for (String code : this.monitorCodes) {
                    if (this.getDataViewById("main").EditorCollectionFindByName("Ed_Monitor_" + code) != null)
                        this.getDataViewById("main").EditorCollectionFindByName("Ed_Monitor_" + code).SetCurrentValue("I");
                }
                String monitors =  this.getDataSourceById("main").getCursor().getString("Monitor");
                if (pBasics.isNotNullAndEmpty(monitors)) {
                    String values[] = monitors.split(";");
                    if (values != null) {
                        for (String split : values) {
                            if (this.getDataViewById("main").EditorCollectionFindByName("Ed_Monitor_" + split) != null)
                                this.getDataViewById("main").EditorCollectionFindByName("Ed_Monitor_" + split).SetCurrentValue("A");
                        }
                    }
                }
            } else {
                for (String code : this.monitorCodes) {
                    this.getDataViewById("main").EditorCollectionFindByName("Ed_Monitor_" + code).SetCurrentValue("I");
                }
            }
        }

        /**
         * Adds an Edit tracker entry for the group code from the posted values.
         */
        public void trackEdit(String s, ContentValues contentValues) {
            Trackers.Companion.addTrackerData(Entity.Production, Kind.Edit, contentValues.getAsString("Codigo"));
        }

        /**
         * Adds an Insert tracker entry for the group code from the posted values.
         */
        public void trackInsert(String s, ContentValues contentValues) {
            Trackers.Companion.addTrackerData(Entity.Production, Kind.Insert, contentValues.getAsString("Codigo"));
        }
    }
}
