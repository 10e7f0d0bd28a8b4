/*
 * Builds the maintenance page for pack types and their values. A master query over t0_Packs and a
 * detail query over t0_PacksValores are linked through a subscriber that maps the pack's Codigo
 * onto Codigo_Pack. Both are shown in two views: "main" uses two button grids, and "grid" uses a
 * button grid plus a table with inline editors. Insert and Edit toolbar actions go through
 * ActionExecuteListener to the inner cards aPackCard and aPackValueCard, which receive this page's
 * data sources instead of opening their own. Deletes pass through two veto hooks, and each change
 * is reported to Trackers under the pack's code.
 */
package com.selvorix.pos.assist;

import android.content.ContentValues;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.base.persistence.fpSubscriber;
import com.selvorix.base.persistence.fpSubscriberSource;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.cPersistFullPacks;
import com.selvorix.pos.commons.persistence.cQuestions;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.trackers.Entity;
import com.selvorix.pos.commons.persistence.trackers.Kind;
import com.selvorix.pos.commons.persistence.trackers.Trackers;

import java.util.ArrayList;

/**
 * Page object for pack types; fields, actions, toolbars and data connections are supplied through
 * the create* overrides, and the inner cards reuse the data sources built here.
 */
public class aPacks extends fpGenericData {
    /**
     * Page view returned by createPage in instantiatePage; close() empties it and sets it to null.
     */
    public LinearLayout pageBody;

    public aPacks(Object pageParent, Context context, cGenericActivity activityForm) {
        super(null);
        this.context = context;

        // The pack table is keyed by its code alone, whereas the value card uses a composite key
        // of Codigo and Codigo_Pack.
        keyFields.add("Codigo");

        // Must run before SetTitle below, because instantiatePage is what sets the card caption
        // that getCardCaption reads.
        instantiatePage((LinearLayout) pageParent, R.string.Packs);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        HelpInfoSetter.setHelpInfo(activityForm, R.string.Ayuda___Gestion_de_Tipos_de_Pack,R.string.HELPPACKS,"Ayuda___Gestion_de_Tipos_de_Pack");
        activityForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Packs));

        // Two layers are added. The pack editors and toolbars below pass 0 as their last argument,
        // and the value editors and toolbars pass 1.
        addLayer(true, 250, false);
        addLayer(true, ViewGroup.LayoutParams.MATCH_PARENT, false);
        pageLayout = pEnum.PageLayout.Manual;

        this.activityMenu = activityForm.getActivityMenu();
        this.drawerMenu = activityForm.getDrawerMenu();

        // setupChangeViewFallback casts and uses this.activityForm, so this assignment has to come
        // before that call.
        this.activityForm = activityForm;
        activityForm.SetTitle(getCardCaption());

        // Instance field initializers run before the constructor body, so ActionExecuteListener
        // already holds its listener when it is passed here.
        this.setOnDataActionAlternative(ActionExecuteListener);
        this.setupChangeViewFallback();
    }

    @Override
    public void close() {
        // The base close runs first; only then is the full-packs cache reset and the page view
        // released.
        super.close();
        cPersistFullPacks.initialize(-1);
        // The null check makes a second close() call a no-op for the view part.
        if (this.pageBody!=null) {
            this.pageBody.removeAllViews();
            this.pageBody.removeAllViewsInLayout();
            this.pageBody = null;
        }
    }

    /**
     * Refuses to delete a pack while the detail source "valores", bound to the current pack
     * through the field map in createDataConnection, still has rows. For example, a pack with 3
     * values gives a count of 3, the alert is shown and false cancels the delete. Only when the
     * count is 0 is cQuestions.CanDeletePack asked, and its reason comes back through the holder.
     */
    public fpGenericDataSource.OnBeforeDelete onBeforeDeletePack = new fpGenericDataSource.OnBeforeDelete() {
        @Override
        public boolean onBeforeDelete(pCursor row, ContentValues rowdata) {
            if (getDataSourceById("valores").getCursor().getCursor().getCount()>0) {
                MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert, R.string.No_se_puede_eliminar_un_tipo_de_pack_que_tiene_valores__Elimine_primero_los_valores_, "");
                return false;
            }
            // The holder starts at null and is filled by CanDeletePack with the text shown when
            // deletion is refused.
            cQuestions.Holder<String> msg = new cQuestions.Holder<>(null);
            if (!cQuestions.CanDeletePack(rowdata.getAsString("Codigo"),null,msg)) {
                fpGatewayMessage myMessage = new fpGatewayMessage(context);
                myMessage.setKind(pEnum.MessageKind.Alert);
                myMessage.setMessage(msg.value);
                myMessage.setExtendedInfo("");
                myMessage.RunNoModal();
                return false;
            }
            return true;
        }
    };

    /**
     * Veto hook for deleting a single value. The check is made against both parts of the value's
     * key, the pack code and the value code, and a refusal shows the message returned in the
     * holder.
     */
    public fpGenericDataSource.OnBeforeDelete onBeforeDeleteValue = new fpGenericDataSource.OnBeforeDelete() {
        @Override
        public boolean onBeforeDelete(pCursor row, ContentValues rowdata) {
            cQuestions.Holder<String> msg = new cQuestions.Holder<>(null);
            if (!cQuestions.CanDeletePackValores(rowdata.getAsString("Codigo_Pack"), rowdata.getAsString("Codigo"),null,msg)) {
                fpGatewayMessage myMessage = new fpGatewayMessage(context);
                myMessage.setKind(pEnum.MessageKind.Alert);
                myMessage.setMessage(msg.value);
                myMessage.setExtendedInfo("");
                myMessage.RunNoModal();
                return false;
            }
            return true;
        }
    };

    /**
     * Declares the master query ordered by Nombre and the detail query ordered by Orden, which
     * names "main" as its parent. The detail is then bound to the master through a subscriber, and
     * the delete hooks are attached only after both sources exist.
     */
    @Override
    public void createDataConnection() {
        this.addQuery("main", "SELECT * FROM t0_Packs order by Nombre", "main");
        this.addQuery("valores", "SELECT * FROM t0_PacksValores order by Orden", "main", true);

        fpSubscriber myD = new fpSubscriber();
        myD.setSubscriptorName("name");
        myD.setSubscriptorDestination(this.getDataSourceById("valores"));
        fpSubscriberSource mySource = myD.AddSource("propiedad", this.getDataSourceById("main"));
        // Each time the main row changes, its Codigo is mapped to Codigo_Pack in the values
        // source; attachBinding activates the mapping.
        mySource.AddFieldMap("Codigo", "Codigo_Pack");
        mySource.attachBinding();

        this.getDataSourceById("main").addOnBeforeDelete(onBeforeDeletePack);

        this.getDataSourceById("valores").addOnBeforeDelete(onBeforeDeleteValue);
    }

    /**
     * Creates one default action set per view and per source. The ids match the toolbar ids in
     * createToolBar and the ids that ActionExecuteListener receives.
     */
    @Override
    public void createActions() {
        this.createDefaultActions("mainpropiedades", "main");
        this.createDefaultActions("mainvalores", "valores");
        this.createDefaultActions("gridpropiedades", "main");
        this.createDefaultActions("gridvalores", "valores");
        // The two ChangeView buttons point at each other: ButtonGrid in "main" targets "grid", and
        // ButtonGridView in "grid" targets "main".
        pEnum.ToolBarAction toolBarAction = pEnum.ToolBarAction.ChangeView;
        this.addAction("main", 0, "ButtonGrid", "ButtonGrid", toolBarAction, "grid");
        this.addAction("grid", 0, "ButtonGridView", "ButtonGridView", toolBarAction, "main");

        // The Insert actions exist only after createDefaultActions above, so these caption
        // overrides must stay after those calls.
        this.getDataActionById("mainpropiedades").actionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Pack));
        this.getDataActionById("gridpropiedades").actionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Pack));

        this.getDataActionById("mainvalores").actionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Valor));
        this.getDataActionById("gridvalores").actionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Valor));
    }

    /**
     * Deleting a pack records a Delete of that pack. Any other operation name records an Edit of
     * the parent pack via Codigo_Pack; for example, deleting a value of pack "P2" logs Edit for
     * "P2".
     */
    @Override
    public void trackDelete(String operation, ContentValues rowData) {
        if (pBasics.isEqualsIgnoreCase("main",operation))
            Trackers.Companion.addTrackerData(Entity.Pack, Kind.Delete,rowData.getAsString("Codigo"));
        else
            Trackers.Companion.addTrackerData(Entity.Pack, Kind.Edit,rowData.getAsString("Codigo_Pack"));
    }

    /**
     * Declares the fields of both sources with their domains and defaults, then builds the editors
     * for the "main" view (two button grids) and the "grid" view (a pack button grid plus a value
     * table). Each editor is looked up by name right after addEditor in order to configure it.
     */
    @Override
    public void createFields() {
        // New pack codes come from the NEXT_PACK domain counter; PrintCompactSize defaults to "I".
        this.addField("main", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_PACK");
        this.addField("main", "Nombre", "DM_NOMBRE_60", true, false);
        this.addField("main", "PrintCompactSize", "DM_ESTADO", true, false,"I");
        // Pack selector in the "main" view: one column, fixed-size cells, single selection, with
        // the code as the key and Nombre as the text.
        this.addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Propiedades", (fpEditor) null, 50, 130, -1, -1, cCommon.getLanguageString(R.string.Packs), this.getDataSourceById("main"), true, "", 0);
        fpEditor myEditor = this.getDataViewById("main").EditorCollectionFindByName("Grv_Propiedades");
        myEditor.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        myEditor.setGridItemsType("Imageless");
        myEditor.setGridCellsCanDecreaseSize(false);
        myEditor.setGridCellsCanIncreaseSize(false);
        myEditor.setGridCols(1);

        // Landscape cash registers get grid separators; every other layout falls back to 2 columns
        // on low resolution.
        if (pBasics.isLandscapeCashRegister()) GridLayoutSetter.setGridSeparators(myEditor,4,5,5);
        else myEditor.setGridColsLow(2);

        myEditor.setGridRows(10);
        myEditor.setGridItemsWidth(100.0D);
        myEditor.setGridItemsHeight(100.0D);
        myEditor.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONE);
        myEditor.setFieldCode(this.getDataSourceById("main").fieldCollectionFindByName("Codigo"));

        EditorFieldSetter.setEditorFields(myEditor,null,null,null);

        myEditor.setFieldText(this.getDataSourceById("main").fieldCollectionFindByName("Nombre"));
        myEditor.setGridCanChangeValues(false);
        myEditor.setGridShowEmptyBody("EMPTY_VIEW_PACKS_GROUP_GRID_BODY");
        // Value codes draw on their own counter, NEXT_PACKS_VALOR. The four unit fields default to
        // 1, and PoliticaCalculo defaults to "H".
        this.addField("valores", "Codigo", "DM_CODIGO_20", true, false,true).setFieldDomainNext("NEXT_PACKS_VALOR");
        this.addField("valores", "Codigo_Pack", "DM_PACKS", true, false);
        this.addField("valores", "Nombre", "DM_NOMBRE_60", true, false);
        this.addField("valores", "Orden", "DM_NUMERIC_0DEC", true, false);
        this.addField("valores", "UnidMinimas", "DM_NUMERIC_0DEC", true, false,1);
        this.addField("valores", "UnidMaximas", "DM_NUMERIC_0DEC", true, false,1);
        this.addField("valores", "UnidSalto", "DM_NUMERIC_0DEC", true, false,1);
        this.addField("valores", "UnidIncluidas", "DM_NUMERIC_0DEC", true, false,1);
        this.addField("valores", "PoliticaCalculo", "DM_POLITICAPACKS", true, false,"H");

        // Value selector in the "main" view: six resizable columns of "Articulo" items, keyed by
        // the value code.
        this.addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Valores", (fpEditor) null, 300, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Valores), this.getDataSourceById("valores"), true, "", 1);
        myEditor = this.getDataViewById("main").EditorCollectionFindByName("Grv_Valores");
        myEditor.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        myEditor.setGridItemsType("Articulo");
        myEditor.setGridCellsCanDecreaseSize(true);
        myEditor.setGridCellsCanIncreaseSize(true);
        myEditor.setGridCols(6);

        if (pBasics.isLandscapeCashRegister()) GridLayoutSetter.setGridSeparators(myEditor,5,5,5);
        else myEditor.setGridColsLow(3);

        myEditor.setGridRows(4);
        myEditor.setGridRows(5);
        myEditor.setGridItemsWidth(75.0D);
        myEditor.setGridItemsHeight(100.0D);
        myEditor.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONE);
        myEditor.setFieldCode(this.getDataSourceById("valores").fieldCollectionFindByName("Codigo"));

        EditorFieldSetter.setEditorFields(myEditor,null,null,null);

        myEditor.setFieldText(this.getDataSourceById("valores").fieldCollectionFindByName("Nombre"));
        myEditor.setGridCanChangeValues(false);
        myEditor.setGridShowEmptyBody("EMPTY_VIEW_PACKS_VALUES_GRID_BODY");


        // The pack grid in the "grid" view differs from the one in "main": it always uses 2
        // low-resolution columns, regardless of orientation, and allows SelectionONEPLUS.
        this.addEditor("grid", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Propiedades", (fpEditor) null, 50, 130, -1, -1, cCommon.getLanguageString(R.string.Packs), this.getDataSourceById("main"), true, "", 0);
        myEditor = this.getDataViewById("grid").EditorCollectionFindByName("Grv_Propiedades");
        myEditor.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        myEditor.setGridItemsType("Imageless");
        myEditor.setGridCellsCanDecreaseSize(false);
        myEditor.setGridCellsCanIncreaseSize(false);
        myEditor.setGridCols(1);
        myEditor.setGridColsLow(2);
        myEditor.setGridRows(10);
        myEditor.setGridItemsWidth(100.0D);
        myEditor.setGridItemsHeight(100.0D);
        myEditor.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
        myEditor.setFieldCode(this.getDataSourceById("main").fieldCollectionFindByName("Codigo"));

        EditorFieldSetter.setEditorFields(myEditor,null,null,null);

        myEditor.setFieldText(this.getDataSourceById("main").fieldCollectionFindByName("Nombre"));
        myEditor.setGridCanChangeValues(false);
        myEditor.setGridShowEmptyBody("EMPTY_VIEW_PACKS_GROUP_GRID_BODY");
        // Table editor for values. The two Edit editors below name it as their parent, so they
        // become its Codigo and Nombre columns.
        this.addEditor("grid", pEnum.EditorKindEnum.Grid, "Gr_Valores", (fpEditor) null, 300, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Valores), this.getDataSourceById("valores"), true, "", 1)
                .setGridShowEmptyBody("EMPTY_VIEW_PACKS_VALUES_GRID_BODY");
        this.addEditor("grid", pEnum.EditorKindEnum.Edit, "Ed_Codigo", this.getDataViewById("grid").EditorCollectionFindByName("Gr_Valores"), 50, 170, 70, cCommon.getLanguageString(R.string.Codigo), this.getDataSourceById("valores").fieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 1);
        this.addEditor("grid",pEnum.EditorKindEnum.Edit, "Ed_Nombre", this.getDataViewById("grid").EditorCollectionFindByName("Gr_Valores"), 50, 210, 315, cCommon.getLanguageString(R.string.Nombre), this.getDataSourceById("valores").fieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 1);
    }

    @Override
    public void createToolBar() {
        // Each toolbar reuses the id of the action set created in createActions. The fourth
        // argument (0 for packs, 1 for values) matches the last argument of the editors.
        this.createDefaultToolBar("mainpropiedades", "main", "mainpropiedades", 0, "main");
        this.createDefaultToolBar("mainvalores", "valores", "mainvalores", 1, "main");
        this.createDefaultToolBar("gridpropiedades", "main", "gridpropiedades", 0, "grid");
        this.createDefaultToolBar("gridvalores", "valores", "gridvalores", 1, "grid");
    }

    @Override
    public void createFilterBar() {
    }

    @Override
    public void createFooterBar() {
    }

    /**
     * Creates the page inside the parent layout and takes the RelativeLayout with id
     * assistpagebody as the view root. The card caption uses the same string resource as the page.
     */
    public void instantiatePage(LinearLayout pageParent, int nPageID) {
        this.pageBody = this.createPage(pageParent, nPageID);
        this.viewRoot = (RelativeLayout) this.pageBody.findViewById(R.id.assistpagebody);
        this.setCardCaption(cCommon.getLanguageString(nPageID));
    }

    /**
     * Opens a card for Insert or Edit on "main" (aPackCard) or "valores" (aPackValueCard) and
     * returns true. Every other action, and either action on any other source, returns false. The
     * cards receive this page's data sources, so they work on the rows of the shared cursors.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction Action) {
            switch (Action.getToolBarAction()) {
                // Every Insert branch returns, so control never falls into the Edit case.
                case Insert:
                    if (pBasics.isEquals(Action.getDataSourceId(), "main")) {
                        fpGenericData Dialog = new aPackCard(getWindowParent(),context);
                        Dialog.setCardCaption(cCommon.getLanguageString(R.string.Crear_nuevo_Tipo_de_Pack));
                        Dialog.setCardKind(pEnum.CardKind.Insert);
                        Dialog.setCardParent(getWindowParent());
                        Dialog.setDataSources(getDataSources());
                        Dialog.createLayout("main");
                        return true;
                    } else if (pBasics.isEquals(Action.getDataSourceId(), "valores")) {
                        fpGenericData Dialog = new aPackValueCard(getWindowParent(),context);
                        Dialog.setCardCaption(cCommon.getLanguageString(R.string.Crear_nuevo_Valor));
                        Dialog.setCardKind(pEnum.CardKind.Insert);
                        Dialog.setCardParent(getWindowParent());
                        Dialog.setDataSources(getDataSources());
                        Dialog.createLayout("valores");
                        return true;
                    } else {
                        return false;
                    }
                case Edit:
                    if (pBasics.isEquals(Action.getDataSourceId(), "main")) {
                        fpGenericData Dialog = new aPackCard(getWindowParent(),context);
                        Dialog.setCardPreCaption(cCommon.getLanguageString(R.string.Modificar_Tipo_de_Pack_existente).toUpperCase());
                        // The edit caption is built from the current master row as "Codigo -
                        // Nombre"; for example, code "P01" and name "Menu" give "P01 - Menu".
                        Dialog.setCardCaption(getDataSourceById("main").getCursor().getString("Codigo")+" - "+getDataSourceById("main").getCursor().getString("Nombre"));
                        Dialog.setCardKind(pEnum.CardKind.Edit);
                        Dialog.setCardParent(getWindowParent());
                        Dialog.setDataSources(getDataSources());
                        Dialog.createLayout("main");
                        return true;
                    } else if (pBasics.isEquals(Action.getDataSourceId(), "valores")) {
                        fpGenericData Dialog = new aPackValueCard(getWindowParent(),context);
                        Dialog.setCardPreCaption(cCommon.getLanguageString(R.string.Modificar_valor_existente).toUpperCase());
                        // Same caption rule, but taken from the current row of the values cursor.
                        Dialog.setCardCaption(getDataSourceById("valores").getCursor().getString("Codigo")+" - "+getDataSourceById("valores").getCursor().getString("Nombre"));
                        Dialog.setCardKind(pEnum.CardKind.Edit);
                        Dialog.setCardParent(getWindowParent());
                        Dialog.setDataSources(getDataSources());
                        Dialog.createLayout("valores");
                        return true;
                    }
            }
            // Reached for any action other than Insert or Edit, and for an Edit whose source is
            // neither "main" nor "valores".
            return false;
        }
    };

    /**
     * Card (520 by 420) for inserting or editing one row of t0_PacksValores, keyed by Codigo and
     * Codigo_Pack. Besides the row, it handles name translations under the class code "PAKV", kept
     * in translationValues and saved from OAP after each post.
     */
    public class aPackValueCard extends fpGenericData {

        public aPackValueCard(Object pageContainer, Context context) {
            super(null);
            this.dataTable = "t0_PacksValores";
            this.operationID = "valores";
            this.keyFields.add("Codigo");
            this.keyFields.add("Codigo_Pack");
            this.operationID = "valores";
            this.context = context;
            this.setWindowParent(pageContainer);

            gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

            setHelpCaption("");
            setHelpMessage("");

            setCardHeight(420);
            setCardWidth(520);

            this.operationID = "valores";
        }

        /**
         * OAP is attached to the values source this card received from the page.
         * manuallyDestroyComponents removes it, so that later posts made through the page do not
         * also run it.
         */
        @Override
        public void manuallyCreateComponents() {
            super.manuallyCreateComponents();
            this.getDataSourceById("valores").addOnAfterPost(OAP);

        }

        @Override
        public void manuallyDestroyComponents() {
            super.manuallyDestroyComponents();
            this.getDataSourceById("valores").removeOnAfterPost(OAP);
        }

        /**
         * Left empty on purpose: the card works on the data sources handed to it through
         * setDataSources.
         */
        @Override
        public void createDataConnection() {
        }

        /**
         * Builds the value form. Name editors depend on the number of translations: with exactly
         * two, a second flag and an unbound Ed_Nombre2 are added; with more than two, Ed_Nombre
         * gets a translation button. The unit and policy fields are placed inside an inner panel.
         */
        @Override
        public void createFields() {
            this.addEditor("valores", pEnum.EditorKindEnum.Edit, "Ed_Codigo", null, 20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo), this.getDataSourceById("valores").fieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
            this.addEditor("valores", pEnum.EditorKindEnum.Image, "Ed_Image_First", null, 20, 101, 55, 55, "", null, "DM_NOMBRE_60", 0).setImageRounded(true).setHideCaption(true).setHideFooter(true).setEditorReadOnly(true);
            // IsFullSize selects a fixed width of 350 for the name; otherwise -1 is passed as the
            // width.
            if (pBasics.IsFullSize()) this.addEditor("valores", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 20, 101, 350, 65, cCommon.getLanguageString(R.string.Nombre), this.getDataSourceById("valores").fieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
            else this.addEditor("valores", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 20, 101, -1, 65, cCommon.getLanguageString(R.string.Nombre), this.getDataSourceById("valores").fieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);

            // Ed_Nombre2 has no bound field; viewInitialized fills it and OAP stores it as a
            // translation.
            if (cTranslations.GetCount()==2) {
                this.addEditor("valores", pEnum.EditorKindEnum.Image, "Ed_Image_Second", null, 20, 105, 55, 55, "", null, "DM_NOMBRE_60", 0).setImageRounded(true).setHideCaption(true).setHideFooter(true).setEditorReadOnly(true);
                if (pBasics.IsFullSize()) this.addEditor("valores", pEnum.EditorKindEnum.Edit, "Ed_Nombre2", null, 20, 105, 350, 65, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_60", 0);
                else this.addEditor("valores", pEnum.EditorKindEnum.Edit, "Ed_Nombre2", null, 20, 105, -1, 65, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_60", 0);
            }

            // With more than two translations there is no second editor. The language button on
            // Ed_Nombre instead opens aMultiLanguage on the current code and name.
            if (cTranslations.GetCount()>2) {
                this.getDataViewById("valores").EditorCollectionFindByName("Ed_Nombre").setTextMultiLanguage(true);
                this.getDataViewById("valores").EditorCollectionFindByName("Ed_Nombre").setOnControlLanguageClickListener(new fpEditor.OnEditorControlLanguageClickListener() {
                    @Override
                    public void onClick(Object parent, fpEditor editor) {
                        aMultiLanguage multiLang = new aMultiLanguage(getWindowParent(),context);
                        multiLang.setCardCaption(cCommon.getLanguageString(R.string.Traducciones));
                        multiLang.setCardKind(pEnum.CardKind.Unbound);
                        multiLang.setCardParent(getWindowParent());
                        multiLang.CLASE = "PAKV";
                        multiLang.CODIGO = (String)getDataViewById("valores").EditorCollectionFindByName("Ed_Codigo").GetCurrentValue();
                        multiLang.TEXTONATIVO = (String)getDataViewById("valores").EditorCollectionFindByName("Ed_Nombre").GetCurrentValue();
                        multiLang.ENTITYNAME = (String)getDataViewById("valores").EditorCollectionFindByName("Ed_Nombre").GetCurrentValue();
                        // The dialog starts from the card's current list. On accept the list is
                        // replaced with the result; otherwise it is set back from the dialog's
                        // TRANSLATION_VALUES.
                        multiLang.TRANSLATION_VALUES = translationValues;
                        multiLang.setOnWindowCloseListener(new OnWindowCloseListener() {
                            @Override
                            public void listener(boolean accept) {
                                if (accept) translationValues = multiLang.RESULT_TRANSLATION_VALUES;
                                else translationValues = multiLang.TRANSLATION_VALUES;
                            }
                        });
                        multiLang.createLayout("main");
                    }
                });
            }

            // Lets the user pick the parent pack through the DM_PACKS domain, bound to
            // Codigo_Pack.
            this.addEditor("valores", pEnum.EditorKindEnum.ComboBox, "Ed_Propiedad", null, 20, 200, 225, 65, cCommon.getLanguageString(R.string.Pack), this.getDataSourceById("valores").fieldCollectionFindByName("Codigo_Pack"), "DM_PACKS", 0);
            this.addEditor("valores", pEnum.EditorKindEnum.Edit, "Ed_Orden", null, 21, 200, 125, 65, cCommon.getLanguageString(R.string.Orden), this.getDataSourceById("valores").fieldCollectionFindByName("Orden"), "DM_NUMERIC_0DEC", 0);

            this.addEditor("valores", pEnum.EditorKindEnum.Panel, "Ed_PanelAvanazado", null, 20, 110, 500, -2, "", null, "DM_NOMBRE_60", 0);

            // The panel is passed as the parent, and small pairs from (1,1) to (1,3) take the
            // place of the pixel positions used for the top-level editors.
            this.addEditor("valores", pEnum.EditorKindEnum.Edit, "Ed_UnidMinimas", this.getDataViewById("valores").EditorCollectionFindByName("Ed_PanelAvanazado"),1,1, 150, 65, cCommon.getLanguageString(R.string.PACK_MINIMO), this.getDataSourceById("valores").fieldCollectionFindByName("UnidMinimas"), "DM_NUMERIC_0DEC", 0);
            this.addEditor("valores", pEnum.EditorKindEnum.Edit, "Ed_UnidMaximas", this.getDataViewById("valores").EditorCollectionFindByName("Ed_PanelAvanazado"),2,1, 150, 65, cCommon.getLanguageString(R.string.PACK_MAXIMO), this.getDataSourceById("valores").fieldCollectionFindByName("UnidMaximas"), "DM_NUMERIC_0DEC", 0);
            this.addEditor("valores", pEnum.EditorKindEnum.Edit, "Ed_UnidSalto", this.getDataViewById("valores").EditorCollectionFindByName("Ed_PanelAvanazado"),1,2, 150, 65, cCommon.getLanguageString(R.string.PACK_SALTO), this.getDataSourceById("valores").fieldCollectionFindByName("UnidSalto"), "DM_NUMERIC_0DEC", 0);
            this.addEditor("valores", pEnum.EditorKindEnum.Edit, "Ed_UnidIncluidas", this.getDataViewById("valores").EditorCollectionFindByName("Ed_PanelAvanazado"),2,2, 150, 65, cCommon.getLanguageString(R.string.PACK_INCLUIDO), this.getDataSourceById("valores").fieldCollectionFindByName("UnidIncluidas"), "DM_NUMERIC_0DEC", 0);

            this.addEditor("valores", pEnum.EditorKindEnum.ComboBox, "Ed_PoliticaCalculo", this.getDataViewById("valores").EditorCollectionFindByName("Ed_PanelAvanazado"),1,3, 300, 65, cCommon.getLanguageString(R.string.PACK_CALCULO), this.getDataSourceById("valores").fieldCollectionFindByName("PoliticaCalculo"), "DM_POLITICAPACKS", 0);

            this.getDataViewById("valores").EditorCollectionFindByName("Ed_PanelAvanazado").setLabelClass("RowOddPadding");
        }

        @Override
        public void createActions() {
        }

        @Override
        public void createToolBar() {
        }

        @Override
        public void createFilterBar() {
        }

        @Override
        public void createFooterBar() {
        }

        /**
         * Fills the language flags. When exactly two translations exist and the card is editing,
         * the name for the language at position 0 is loaded into Ed_Nombre2. Finally,
         * translationValues is reset from stored data or to an empty list.
         */
        @Override
        public void viewInitialized() {
            super.viewInitialized();

            pEnum.CardKind fChoosedEditType = pEnum.CardKind.Insert;
            fChoosedEditType = getCardKind();

            // language flags next to the name editors, and the second-language name when editing
            int translationCount = cTranslations.GetCount();
            // A flag for the default language is shown whenever at least one translation exists;
            // Ed_Image_First is always created, so it can always be found here.
            if (translationCount >= 1) {
                getDataViewById("valores").EditorCollectionFindByName("Ed_Image_First").SetCurrentValue(cTranslations.GetDefaultLanguageFlag());
            }
            // Ed_Image_Second and Ed_Nombre2 exist only when the count is exactly 2, which is the
            // same condition used in createFields.
            if (translationCount == 2) {
                getDataViewById("valores").EditorCollectionFindByName("Ed_Image_Second").SetCurrentValue(cTranslations.GetLanguageFlagAtPos(0));
                if (getCardKind()==pEnum.CardKind.Edit) {
                    int languageCode = cTranslations.GetLanguageCodeAtPos(0);
                    String foreignName = cTranslations.GetTranslationForClassCode("PAKV",getDataSourceById("valores").getCursor().getString("Codigo"),languageCode);
                    getDataViewById("valores").EditorCollectionFindByName("Ed_Nombre2").SetCurrentValue(foreignName);
                }
            }

            // Edit starts from every stored translation for the current value's code, and Insert
            // starts from an empty list.
            if (getCardKind()==pEnum.CardKind.Edit) {
                translationValues = cTranslations.GetAllTranslations("PAKV",getDataSourceById("valores").getCursor().getString("Codigo"));
            } else
                translationValues = new ArrayList<ContentValues>();
        }
        /**
         * Stays null until viewInitialized sets it; OAP and the translation dialog both read it.
         */
        public ArrayList<ContentValues> translationValues = null;

        /**
         * After each post, writes translationValues under the row's Codigo. With exactly two
         * translations, it then writes the Ed_Nombre2 text for the position-0 language. Both
         * writes use newrow, so an inserted value is stored under the code that was just posted.
         */
        protected fpGenericDataSource.OnAfterPost OAP = new fpGenericDataSource.OnAfterPost() {
            @Override
            public void onAfterPost(pCursor originalrow, ContentValues newrow, ContentValues originalvalues) {
                cTranslations.SaveAllTranslations("PAKV",newrow.getAsString("Codigo"),translationValues);
                if (cTranslations.GetCount()==2) {
                    int languageCode = cTranslations.GetLanguageCodeAtPos(0);
                    String foreignName = (String)getDataViewById("valores").EditorCollectionFindByName("Ed_Nombre2").GetCurrentValue();
                    cTranslations.SetTranslationForClassCode("PAKV",newrow.getAsString("Codigo"),languageCode,foreignName);
                }
            }
        };

        /**
         * Value inserts and edits are tracked against the parent pack (Codigo_Pack), not against
         * the value's own code.
         */
        @Override
        public void trackInsert(String operation, ContentValues rowData) {
            Trackers.Companion.addTrackerData(Entity.Pack, Kind.Insert,rowData.getAsString("Codigo_Pack"));
        }

        @Override
        public void trackEdit(String operation, ContentValues rowData) {
            Trackers.Companion.addTrackerData(Entity.Pack, Kind.Edit,rowData.getAsString("Codigo_Pack"));
        }

    }

    /**
     * Card (620 by 350) for inserting or editing one pack in t0_Packs: its code, its name and a
     * switch for PrintCompactSize. Tracking uses the pack's own code.
     */
    public class aPackCard extends fpGenericData {

        public aPackCard(Object pageContainer, Context context) {
            super(null);
            this.dataTable = "t0_Packs";
            this.keyFields.add("Codigo");
            this.context = context;
            this.setWindowParent(pageContainer);

            gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

            setHelpCaption("");
            setHelpMessage("");

            setCardHeight(350);
            setCardWidth(620);
        }

        @Override
        public void createDataConnection() {

        }


        @Override
        public void createFields() {
            this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", null, 20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo), this.getDataSourceById("main").fieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
            this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 20, 140, 350, 65, cCommon.getLanguageString(R.string.Nombre), this.getDataSourceById("main").fieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
            // Switch bound to PrintCompactSize with the DM_ESTADO domain; the page's createFields
            // sets its default to "I".
            this.addEditor("main", pEnum.EditorKindEnum.Switch, "Ed_PrintCompactSize", null, 20, 200, 350, 65, cCommon.getLanguageString(R.string.PrintCompactSize), this.getDataSourceById("main").fieldCollectionFindByName("PrintCompactSize"), "DM_ESTADO", 0);
        }


        @Override
        public void createActions() {

        }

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
        public void trackInsert(String operation,ContentValues rowData) {
            Trackers.Companion.addTrackerData(Entity.Pack, Kind.Insert,rowData.getAsString("Codigo"));
        }

        @Override
        public void trackEdit(String operation,ContentValues rowData) {
            Trackers.Companion.addTrackerData(Entity.Pack, Kind.Edit,rowData.getAsString("Codigo"));
        }


    }

    /**
     * Enables view switching on the activity and installs a fallback that ignores null actions and
     * any code other than "ChangeView". When currentId is "main", it runs ButtonGrid (target
     * "grid") and sets the "aa_buttons" picture; otherwise it runs ButtonGridView (target "main")
     * and sets "aa_grid". currentId is read each time the fallback runs, not when it is installed.
     */
    private void setupChangeViewFallback() {
        ((cGenericActivity) this.activityForm).setChangeViewEnabled(true);

        ((cGenericActivity) this.activityForm).setDoActionFallback(act -> {
            if ((act == null) || (!pBasics.isEquals("ChangeView", act.getCode())))
                return;

            if (pBasics.isEquals("main",this.currentId)) {
                this.getDataActionById("main").actionCollectionFindByName("ButtonGrid").doAction(act);
                ((cGenericActivity) this.activityForm).setActionPicture(act,"aa_buttons");
            } else {
                this.getDataActionById("grid").actionCollectionFindByName("ButtonGridView").doAction(act);
                ((cGenericActivity) this.activityForm).setActionPicture(act,"aa_grid");
            }
        });
    }
}
