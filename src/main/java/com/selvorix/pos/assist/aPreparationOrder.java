/*
 * Manages the list of preparation orders kept in table tm_Orders. A page shows the rows either as
 * a button grid (view "main") or as a plain grid (view "grid"), and ChangeView actions switch
 * between the two. Insert and Edit toolbar actions open the inner card, which edits code, name,
 * order, short name, two switches and color through the page's own data sources. The card loads
 * the name translations when its view is initialized and writes them back through an after-post
 * listener, which manuallyCreateComponents registers and manuallyDestroyComponents removes.
 * Deletes, edits and inserts are each reported to Trackers under the row's Codigo value.
 */
package com.selvorix.pos.assist;

import android.content.ContentValues;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.cPersistOrder;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.trackers.Entity;
import com.selvorix.pos.commons.persistence.trackers.Kind;
import com.selvorix.pos.commons.persistence.trackers.Trackers;

import java.util.ArrayList;

/**
 * List page for orders; it owns the page view and opens aPreparationOrderCard for inserting and
 * editing rows.
 */
public class aPreparationOrder extends fpGenericData  {
    /**
     * Page created by instantiatePage; close() empties it and sets it to null.
     */
    public LinearLayout pageView;

    /**
     * Sets the context before instantiatePage runs, and registers Codigo as the key field shared
     * with the card.
     */
    public aPreparationOrder (Object page, Context parent, cGenericActivity childForm) {
        super(null);
        this.context = parent;
        this.keyFields.add("Codigo");
        instantiatePage((LinearLayout) page, R.string.Ordenes);
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        childForm.setSHelpCaption("Ayuda___Ordenes");

        childForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Ordenes));
        this.pageLayout = pEnum.PageLayout.Single_Actions;
        this.activityMenu = childForm.getActivityMenu();
        this.drawerMenu = childForm.getDrawerMenu();
        this.activityForm = childForm;
        // The title reads the card caption, which instantiatePage set a few lines above, so this
        // call must come after it.
        childForm.SetTitle(this.getCardCaption());
        // Insert and Edit toolbar actions reach ActionExecuteListener through this registration.
        setOnDataActionAlternative(ActionExecuteListener);
        // Runs last because configureChangeView casts activityForm, which is only assigned a few
        // lines above.
        configureChangeView();
    }

    /**
     * Turns on the host activity's change-view control and installs a fallback that turns its
     * ChangeView action into a press of the current view's toggle button.
     */
    private void configureChangeView () {
        ((cGenericActivity) activityForm).setChangeViewEnabled(true);
        ((cGenericActivity) activityForm).setDoActionFallback(new cGenericActivity.iDoActionFallback() {
            @Override
            public void doAction(fpAction action) {
                // A null action, or any code other than ChangeView, is ignored by this fallback.
                if ((action != null) && (pBasics.isEquals("ChangeView",action.getCode()))) {
                    // In view "main" the ButtonGrid action runs; createActions points it at
                    // "grid", and the picture is set to "aa_buttons". Otherwise ButtonGridView,
                    // which targets "main", runs and the picture becomes "aa_grid".
                    if (pBasics.isEquals("main",currentId)) {
                        getDataActionById("main").actionCollectionFindByName("ButtonGrid").doAction(action);
                        ((cGenericActivity) activityForm).setActionPicture(action,"aa_buttons");
                    } else {
                        getDataActionById("grid").actionCollectionFindByName("ButtonGridView").doAction(action);
                        ((cGenericActivity) activityForm).setActionPicture(action,"aa_grid");
                    }
                }
            }
        });
    }

    @Override
    public Boolean canClose() {
        // Resets cPersistOrder state before the page goes away; closing is never refused.
        cPersistOrder.Initialize();
        return true;
    }

    @Override
    public void close() {
        super.close();
        // The null check skips view cleanup when close() runs again after pageView was already
        // cleared.
        if (pageView != null) {
            pageView.removeAllViews();
            pageView.removeAllViewsInLayout();
            pageView = null;
        }
    }

    @Override
    public void createActions() {
        // Each view gets one ChangeView action whose target is the other view, which forms the
        // toggle that configureChangeView drives.
        createDefaultActions("main", "main");
        addAction("main", 0, "ButtonGrid", "ButtonGrid", pEnum.ToolBarAction.ChangeView, "grid");
        addAction("grid", 0, "ButtonGridView", "ButtonGridView", pEnum.ToolBarAction.ChangeView, "main");
    }

    @Override
    public void createDataConnection() {
        // Rows come sorted by Orden, so both views list the orders in their sequence.
        addQuery("main", "SELECT * FROM tm_Orders order by Orden", "main");
        this.getDataSourceById("main").setTableName("tm_Orders");
    }

    @Override
    public void createFields() {
        this.addField("main", "Codigo", "DM_CODIGO_20",true, false,true).setFieldDomainNext("NEXT_ORDEN");
        this.addField("main", "Nombre", "DM_NOMBRE_60",true, false);
        this.addField("main", "Orden", "DM_NUMERIC_0DEC",true, false);
        this.addField("main", "NombreCorto", "DM_NOMBRE_10",true, false);
        this.addField("main", "Color", "DM_NUMERIC_0DEC",true, false);
        this.addField("main", "OnDemand", "DM_ORDER_ON_DEMAND",true, false,"I");
        this.addField("main", "ServeDishes", "DM_ORDER_SERVE_DISHES",true, false,"I");


        // Button grid for view "main", bound to the "main" data source; the tuning below sets its
        // size, layout and field mapping.
        this.addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Orders", null, 50, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Ordenes), this.getDataSourceById("main"), true, "", 0);

        fpEditor grv = this.getDataViewById("main").EditorCollectionFindByName("Grv_Orders");
        grv.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        grv.setGridItemsType("Articulo");
        grv.setGridCellsCanDecreaseSize(true);
        grv.setGridCellsCanIncreaseSize(true);
        // The column count depends on the screen: 8 on screens of 12 inches or more, 6 otherwise.
        if (pBasics.isPlus12Inch()) {
            grv.setGridCols(8);
        } else {
            grv.setGridCols(6);
        }
        // Landscape cash registers get separators through GridLayoutSetter; other devices get a
        // low-column count of 3 instead.
        if (pBasics.isLandscapeCashRegister()) GridLayoutSetter.setGridSeparators(grv,4,5,5);
        else grv.setGridColsLow(3);
        grv.setGridRows(4);
        grv.setGridItemsWidth(95);
        grv.setGridItemsHeight(105);

        grv.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);

        // Button code comes from Codigo, tint from Color, label from Nombre and selection state
        // from Estado; image and order mappings are cleared.
        grv.setFieldCode(this.getDataSourceById("main").fieldCollectionFindByName("Codigo"));
        grv.setFieldImage(null);
        grv.setFieldColor(this.getDataSourceById("main").fieldCollectionFindByName("Color"));
        grv.setFieldOrder(null);
        grv.setFieldSelected(this.getDataSourceById("main").fieldCollectionFindByName("Estado"));
        grv.setFieldText(this.getDataSourceById("main").fieldCollectionFindByName("Nombre"));
        grv.setGridShowEmptyBody("EMPTY_VIEW_ORDERS_GROUP_GRID_BODY");

        // View "grid" shows a plain grid with four edit columns (Codigo, Nombre, Orden,
        // NombreCorto). Each column is parented to Gr_Orders and uses the same empty-body key as
        // the button grid.
        this.addEditor("grid", pEnum.EditorKindEnum.Grid, "Gr_Orders", null, 50, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Divisas), this.getDataSourceById("main"), true, "", 0).setGridShowEmptyBody("EMPTY_VIEW_ORDERS_GROUP_GRID_BODY");
        this.addEditor("grid", pEnum.EditorKindEnum.Edit, "Ed_Codigo", this.getDataViewById("grid").EditorCollectionFindByName("Gr_Orders"), 50, 170, 70, cCommon.getLanguageString(R.string.Codigo), this.getDataSourceById("main").fieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
        this.addEditor("grid", pEnum.EditorKindEnum.Edit, "Ed_Nombre", this.getDataViewById("grid").EditorCollectionFindByName("Gr_Orders"), 50, 210, 325, cCommon.getLanguageString(R.string.Nombre), this.getDataSourceById("main").fieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
        this.addEditor("grid", pEnum.EditorKindEnum.Edit, "Ed_Orden", this.getDataViewById("grid").EditorCollectionFindByName("Gr_Orders"), 50, 210, 100, cCommon.getLanguageString(R.string.Conversion), this.getDataSourceById("main").fieldCollectionFindByName("Orden"), "DM_NUMERIC_0DEC", 0);
        this.addEditor("grid", pEnum.EditorKindEnum.Edit, "Ed_NombreCorto", this.getDataViewById("grid").EditorCollectionFindByName("Gr_Orders"), 50, 210, 100, cCommon.getLanguageString(R.string.Simbolo), this.getDataSourceById("main").fieldCollectionFindByName("NombreCorto"), "DM_NOMBRE_10", 0);
    }

    @Override
    public void trackDelete(String table, ContentValues contentValues) {
        // Reports a delete under the Codigo taken from the deleted values;
        // ContentValues.getAsString gives null if that key is absent.
        Trackers.Companion.addTrackerData(Entity.Order, Kind.Delete, contentValues.getAsString("Codigo"));
    }

    @Override
    public void createFilterBar() {
    }

    @Override
    public void createFooterBar() {
    }

    @Override
    public void createToolBar() {
        // Both views build their toolbar against the "main" data source, so actions in either view
        // work on the same rows.
        createDefaultToolBar("main", "main","main", 0);
        createDefaultToolBar("grid", "main","main", 0);
    }

    public void instantiatePage(LinearLayout page, int text) {

        // createPage builds the page inside the given layout, and the body container is then
        // looked up in it.
        this.pageView = this.createPage(page, text);

        // The page layout must contain assistpagebody; otherwise findViewById returns null and
        // viewRoot stays null.
        this.viewRoot = (RelativeLayout) this.pageView.findViewById(R.id.assistpagebody);
        this.setCardCaption(cCommon.getLanguageString(text));
    }

    /**
     * Handles Insert and Edit by opening a card built on this page's data sources and returns true
     * for them; every other action returns false.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {
            switch (action.getToolBarAction()) {
                case Insert:
                    aPreparationOrderCard childCard = new aPreparationOrderCard(getWindowParent(), context);
                    childCard.setCardCaption(cCommon.getLanguageString(R.string.Insertar_Orden));
                    childCard.setCardKind(pEnum.CardKind.Insert);
                    childCard.setCardParent(getWindowParent());
                    // The card's createDataConnection is empty, so these passed sources are what
                    // its "main" lookups find.
                    childCard.setDataSources(getDataSources());
                    childCard.createLayout("main");
                    return true;

                case Edit:
                    aPreparationOrderCard childCard2 = new aPreparationOrderCard(getWindowParent(), context);
                    childCard2.setCardPreCaption(cCommon.getLanguageString(R.string.Modificar_Orden).toUpperCase());
                    // The caption joins the current cursor row's code and name; for example,
                    // Codigo "3" with Nombre "Bar" gives "3 - Bar" under the upper-cased
                    // pre-caption.
                    childCard2.setCardCaption(getDataSourceById("main").getCursor().getString("Codigo") + " - " + getDataSourceById("main").getCursor().getString("Nombre"));
                    childCard2.setCardKind(pEnum.CardKind.Edit);
                    childCard2.setCardParent(getWindowParent());
                    childCard2.setDataSources(getDataSources());
                    childCard2.createLayout("main");
                    return true;
            }
            return false;
        }
    };




    /**
     * Edit card for a single order row; it works on the data sources handed to it and keeps the
     * name translations in its translations field.
     */
    public class aPreparationOrderCard extends fpGenericData {
        public String WhereCondition;

        public aPreparationOrderCard(Object parent, Context context) {
            super(null);

            // Table tm_Orders and key Codigo match the list page, so posts from the card go to the
            // same rows.
            this.dataTable = "tm_Orders";

            this.keyFields.add("Codigo");

            this.context = context;

            this.setWindowParent(parent);
            this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

            this.setHelpCaption("");
            this.setHelpMessage("");
            // Fixed card size: 430 wide by 500 high.
            this.setCardHeight(500);
            this.setCardWidth(430);
        }

        @Override
        public void createActions() {
        }

        @Override
        public void createDataConnection() {
        }

        @Override
        public void createFields() {
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", null, 20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo), this.getDataSourceById("main").fieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
            addEditor("main", pEnum.EditorKindEnum.Image, "Ed_Image_First", null, 20, 140, 55, 55, "", null, "DM_NOMBRE_60", 0).setImageRounded(true).setHideCaption(true).setHideFooter(true).setEditorReadOnly(true);
            // The name field is 350 wide on full-size screens; elsewhere it gets -1 like the other
            // width-filling editors.
            if ((pBasics.IsFullSize()))
                addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 21, 140, 350, 65, cCommon.getLanguageString(R.string.Nombre), this.getDataSourceById("main").fieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
            else {
                addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 21, 140, -1, 65, cCommon.getLanguageString(R.string.Nombre), this.getDataSourceById("main").fieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
            }
            // With exactly two languages, a second flag and name field are added. Ed_Nombre_Second
            // has no bound field, so the after-post listener saves its value by hand.
            if (cTranslations.GetCount() == 2) {
                addEditor("main", pEnum.EditorKindEnum.Image, "Ed_Image_Second", null, 20, 141, 55, 55, "", null, "DM_NOMBRE_60", 0).setImageRounded(true).setHideCaption(true).setHideFooter(true).setEditorReadOnly(true);
                if ((pBasics.IsFullSize()))
                    addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre_Second", null, 20, 141, 350, 65, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_60", 0);
                else
                    addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre_Second", null, 20, 141, -1, 65, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_60", 0);
            }

            // Orden, NombreCorto and the two switches sit on the same row at different x offsets.
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Orden", null, 20, 200, 125, 65, cCommon.getLanguageString(R.string.Orden), this.getDataSourceById("main").fieldCollectionFindByName("Orden"), "DM_NUMERIC_0DEC", 0);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_NombreCorto", null, 220, 200, 125, 65, cCommon.getLanguageString(R.string.Nombre_corto), this.getDataSourceById("main").fieldCollectionFindByName("NombreCorto"), "DM_NOMBRE_10", 0);

            this.addEditor("main", pEnum.EditorKindEnum.Switch, "Ed_OnDemand", null, 221, 200, 220, 65, cCommon.getLanguageString(R.string.OnDemand), this.getDataSourceById("main").fieldCollectionFindByName("OnDemand"), "DM_ORDER_ON_DEMAND", 0);
            this.addEditor("main", pEnum.EditorKindEnum.Switch, "Ed_ServeDishes", null, 222, 200, 220, 65, cCommon.getLanguageString(R.string.ServeDishes), this.getDataSourceById("main").fieldCollectionFindByName("ServeDishes"), "DM_ORDER_SERVE_DISHES", 0);

            // Ed_Color is an image editor switched to color-only mode and tied to the Color field,
            // so it shows the row's color instead of a picture.
            addEditor("main", pEnum.EditorKindEnum.Image, "Ed_Color", null, 20, 260, 155, 150, cCommon.getLanguageString(R.string.Imagen), null, "DM_IMAGEN", 0).setImageRounded(true);
            this.getDataViewById("main").EditorCollectionFindByName("Ed_Color").setFieldColor(this.getDataSourceById("main").fieldCollectionFindByName("Color"));
            this.getDataViewById("main").EditorCollectionFindByName("Ed_Color").setOnlyColor(true);
            // The short name is capped at 3 characters.
            this.getDataViewById("main").EditorCollectionFindByName("Ed_NombreCorto").setTextMaxLength(3);
            // With more than two languages the name field gets a language button instead of a
            // second field, and the button opens the aMultiLanguage card.
            if (cTranslations.GetCount() > 2) {
                this.getDataViewById("main").EditorCollectionFindByName("Ed_Nombre").setTextMultiLanguage(true);
                this.getDataViewById("main").EditorCollectionFindByName("Ed_Nombre").setOnControlLanguageClickListener(new fpEditor.OnEditorControlLanguageClickListener() {
                    @Override
                    public void onClick(Object parent, fpEditor editor) {

                        aMultiLanguage childCard = new aMultiLanguage(getWindowParent(), context);
                        childCard.setCardCaption(cCommon.getLanguageString(R.string.Traducciones));
                        childCard.setCardKind(pEnum.CardKind.Unbound);
                        childCard.setCardParent(getWindowParent());
                        childCard.CLASE = "ORDN";
                        // Code and name are read from the editors, not the cursor, so values typed
                        // but not yet posted are what the translation card sees.
                        childCard.CODIGO = (String) getDataViewById("main").EditorCollectionFindByName("Ed_Codigo").GetCurrentValue();
                        childCard.TEXTONATIVO = (String) getDataViewById("main").EditorCollectionFindByName("Ed_Nombre").GetCurrentValue();
                        childCard.ENTITYNAME = (String) getDataViewById("main").EditorCollectionFindByName("Ed_Nombre").GetCurrentValue();
                        childCard.TRANSLATION_VALUES = translations;
                        childCard.setOnWindowCloseListener(new fpGenericData.OnWindowCloseListener() {
                            @Override
                            public void listener(boolean result) {
                                // A confirmed close takes the edited list; otherwise the list
                                // handed in is restored.
                                if (result == true) {
                                    translations = childCard.RESULT_TRANSLATION_VALUES;
                                } else {
                                    translations = childCard.TRANSLATION_VALUES;
                                }
                            }
                        });
                        childCard.createLayout("main");
                    }
                });
            }

        }

        /**
         * Name translations for class "ORDN". The field is null until viewInitialized sets it, to
         * the stored list on Edit or an empty list on Insert.
         */
        public ArrayList<ContentValues> translations = null;

        /**
         * After a post, saves every held translation under the posted Codigo. With exactly two
         * languages it also stores Ed_Nombre_Second as the translation for the language code at
         * position 0.
         */
        protected fpGenericDataSource.OnAfterPost cOrden_Card_OnAfterPost = new fpGenericDataSource.OnAfterPost() {
            @Override
            public void onAfterPost(pCursor dataset, ContentValues keyvalues, ContentValues fieldNamesValues) {
                // Uses the key values of the post, so on Insert the newly stored code is used.
                cTranslations.SaveAllTranslations("ORDN", keyvalues.getAsString("Codigo"), translations);
                if (cTranslations.GetCount() == 2) {
                    int code = cTranslations.GetLanguageCodeAtPos(0);
                    String value = (String) getDataViewById("main").EditorCollectionFindByName("Ed_Nombre_Second").GetCurrentValue();
                    cTranslations.SetTranslationForClassCode("ORDN", keyvalues.getAsString("Codigo"), code, value);
                }
            }
        };

        @Override
        public void viewInitialized() {
            // This local count shadows the translations field; the field itself is reached through
            // this.translations further down.
            int translations = cTranslations.GetCount();
            // One or more languages shows the default language flag next to the name. Exactly two
            // also shows the flag at position 0 and, on Edit, fills the second name from its
            // stored translation.
            if (translations >= 1) {
                getDataViewById("main").EditorCollectionFindByName("Ed_Image_First").SetCurrentValue(cTranslations.GetDefaultLanguageFlag());
            }
            if (translations == 2) {
                getDataViewById("main").EditorCollectionFindByName("Ed_Image_Second").SetCurrentValue(cTranslations.GetLanguageFlagAtPos(0));
                if (getCardKind() == pEnum.CardKind.Edit) {
                    int code = cTranslations.GetLanguageCodeAtPos(0);
                    String value = cTranslations.GetTranslationForClassCode("ORDN", this.getDataSourceById("main").getCursor().getString("Codigo"), code);
                    getDataViewById("main").EditorCollectionFindByName("Ed_Nombre_Second").SetCurrentValue(value);
                }
            }
            // Edit loads all stored translations for the current row's Codigo; Insert starts with
            // an empty list.
            if (getCardKind() == pEnum.CardKind.Edit) {
                this.translations = cTranslations.GetAllTranslations("ORDN", this.getDataSourceById("main").getCursor().getString("Codigo"));
            } else this.translations = new ArrayList<ContentValues>();
        }

        @Override
        public void manuallyCreateComponents () {
            // Hooks the translation save onto posts of the "main" data source.
            this.getDataSourceById("main").addOnAfterPost(cOrden_Card_OnAfterPost);
        }

        @Override
        public void manuallyDestroyComponents () {
            // Removes the hook so posts made through these sources after the card closes no longer
            // run this card's translation save.
            this.getDataSourceById("main").removeOnAfterPost(cOrden_Card_OnAfterPost);
        }

        @Override
        public void trackEdit(String table, ContentValues contentValues) {
            // Reports an edit under the row's Codigo.
            Trackers.Companion.addTrackerData(Entity.Order, Kind.Edit, contentValues.getAsString("Codigo"));
        }

        @Override
        public void trackInsert(String table, ContentValues contentValues) {
            // Reports an insert under the row's Codigo.
            Trackers.Companion.addTrackerData(Entity.Order, Kind.Insert, contentValues.getAsString("Codigo"));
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
    }
}
