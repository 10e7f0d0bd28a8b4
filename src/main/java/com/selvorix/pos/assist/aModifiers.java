/*
 * Builds the modifier maintenance page from two queries: modifiers in "main" and their values in
 * "valores". A subscriber maps the selected modifier's Codigo onto the values' Codigo_Modificador,
 * so the values grid follows the modifier selection. Two views, "main" (two button grids) and
 * "grid" (a button grid plus a table with inline editors), are swapped by ChangeView toolbar
 * actions routed through the activity fallback. Insert and Edit actions open aModifierCard or
 * aModifierValueCard over the page's data sources; each card keeps a translations list that it
 * loads when its view starts and saves after a post. Before-delete handlers can veto deletions,
 * and every insert, edit or delete is recorded in Trackers under the owning modifier's code.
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

public class aModifiers extends fpGenericData {
    @Override
    public void createActions() {
        // Each action set pairs an action id with a data source and a view. Both "main" and "grid"
        // get a set for modifiers and a set for values, so either view can insert and edit both
        // kinds of record.
        createDefaultActions("mainpropiedades","main");
        createDefaultActions("mainvalores","valores");
        createDefaultActions("gridpropiedades","main");
        createDefaultActions("gridvalores","valores");
        // The two ChangeView actions point at each other's view, so pressing one toggles main to
        // grid and the other toggles grid back to main. setupActionFallback decides which one runs
        // based on currentId.
        addAction("main",0,"ButtonGrid","ButtonGrid", pEnum.ToolBarAction.ChangeView,"grid");
        addAction("grid",0,"ButtonGridView","ButtonGridView", pEnum.ToolBarAction.ChangeView,"main");
        // This only works after createDefaultActions has run, because it looks up the "Insert"
        // action that those calls created. All four Insert captions are renamed so the button says
        // what will be created, a modifier or a value.
        getDataActionById("mainpropiedades").actionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Modificador));
        getDataActionById("gridpropiedades").actionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Modificador));
        getDataActionById("mainvalores").actionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Valor));
        getDataActionById("gridvalores").actionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Valor));
    }

    @Override
    public void createFooterBar() {

    }

    @Override
    public void createToolBar() {
        // The fourth argument is 0 for modifier toolbars and 1 for value toolbars. These are the
        // same indexes that the editors of each source use in createFields.
        createDefaultToolBar("mainpropiedades","main","mainpropiedades",0,"main");
        createDefaultToolBar("mainvalores","valores","mainvalores",1,"main");
        createDefaultToolBar("gridpropiedades","main","gridpropiedades",0,"grid");
        createDefaultToolBar("gridvalores","valores","gridvalores",1,"grid");
    }

    @Override
    public void createFilterBar() {

    }

    @Override
    public void createDataConnection() {
        // Both queries sort by Nombre. The button grids also order by text, so lists and grids
        // show the same sequence.
        addQuery("main","SELECT * FROM t0_Modificadores order by Nombre","main");
        addQuery("valores","SELECT * FROM t0_ModificadoresValores order by Nombre","main",true);

        // The subscriber binds the values source to the main source. The field map copies Codigo
        // from the current modifier into Codigo_Modificador, which narrows the values cursor to
        // that modifier. modifierDeleteHandler depends on this when it counts the values cursor
        // rows.
        fpSubscriber subscriber = new fpSubscriber();
        subscriber.setSubscriptorName("name");
        subscriber.setSubscriptorDestination(getDataSourceById("valores"));
        fpSubscriberSource source = subscriber.AddSource("propiedad",getDataSourceById("main"));
        source.AddFieldMap("Codigo","Codigo_Modificador");
        // attachBinding is called only after the field map has been added, so the binding is
        // created with its mapping in place.
        source.attachBinding();

        // Each handler returns false to cancel the delete. Modifiers and values use separate
        // handlers because they are checked differently.
        getDataSourceById("main").addOnBeforeDelete(modifierDeleteHandler);
        getDataSourceById("valores").addOnBeforeDelete(valueDeleteHandler);
    }

    @Override
    public void createFields() {
        // Codigo is the key of t0_Modificadores. Its next-value domain supplies new codes when a
        // modifier is inserted.
        addField("main","Codigo","DM_CODIGO_20",true,false,true).setFieldDomainNext("NEXT_MODIFICADOR");
        addField("main","Nombre","DM_NOMBRE_60",true,false);

        // The modifier picker of the "main" view sits in the first layer (index 0). It is bound to
        // the main source, so tapping a button moves that source's cursor.
        addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Propiedades", null, 50, 130, -1, -1, cCommon.getLanguageString(R.string.Modificadores), getDataSourceById("main"),true,"",0);

        fpEditor oBotonera = getDataViewById("main").EditorCollectionFindByName("Grv_Propiedades");
        oBotonera.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        oBotonera.setGridItemsType("Imageless");
        oBotonera.setGridCellsCanDecreaseSize(false);
        oBotonera.setGridCellsCanIncreaseSize(false);
        // A single column holds one modifier per row. Landscape cash registers get separator
        // settings, while other devices get the low-column count instead.
        oBotonera.setGridCols(1);
        if (pBasics.isLandscapeCashRegister())
            GridLayoutSetter.setGridSeparators(oBotonera,4,5,5);
        else
            oBotonera.setGridColsLow(2);

        oBotonera.setGridRows(10);
        oBotonera.setGridItemsWidth(100);
        oBotonera.setGridItemsHeight(100);

        // Single selection means one modifier is current at a time. Through the subscriber, that
        // modifier determines which values appear in Grv_Valores.
        oBotonera.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONE);
        // The code field holds the key used to locate the selected row, and the text field
        // supplies the button label. Both come from the main source.
        oBotonera.setFieldCode(getDataSourceById("main").fieldCollectionFindByName("Codigo"));
        EditorFieldSetter.setEditorFields(oBotonera, null, null, null);
        oBotonera.setFieldText(getDataSourceById("main").fieldCollectionFindByName("Nombre"));
        // The grid cannot change values itself. Creating and editing modifiers goes through the
        // Insert and Edit actions, which open cards.
        oBotonera.setGridCanChangeValues(false);
        // Shown when the query returns no modifiers.
        oBotonera.setGridShowEmptyBody("EMPTY_VIEW_MODIFIERS_GROUP_GRID_BODY");


        // A value's code comes from its own next-value domain. Together with Codigo_Modificador it
        // identifies the row, as shown by keyFields in aModifierValueCard and the keys passed for
        // Delete.
        addField("valores","Codigo","DM_CODIGO_20",true,false,true).setFieldDomainNext("NEXT_MODIFICADORES_VALOR");
        addField("valores","Codigo_Modificador","DM_MODIFICADORES",true,false);
        addField("valores","Nombre","DM_NOMBRE_60",true,false);
        // Orden is optional and defaults to 0. The trailing 0 passed to addField is the default
        // value.
        addField("valores","Orden","DM_NUMERIC_0DEC",false,false,0);

        // The values grid goes in the second layer (index 1) and is bound to the values source. It
        // therefore lists only the values that the subscriber lets through for the current
        // modifier.
        addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Valores", null, 300, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Valores), getDataSourceById("valores"),true,"",1);

        oBotonera = getDataViewById("main").EditorCollectionFindByName("Grv_Valores");
        oBotonera.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        // Unlike the modifier picker, value buttons use the "Articulo" item type, and their cells
        // may grow or shrink. They start at six columns, or fewer on non-landscape devices.
        oBotonera.setGridItemsType("Articulo");
        oBotonera.setGridCellsCanDecreaseSize(true);
        oBotonera.setGridCellsCanIncreaseSize(true);
        oBotonera.setGridCols(6);
        if (pBasics.isLandscapeCashRegister())
            GridLayoutSetter.setGridSeparators(oBotonera,5,5,5);
        else
            oBotonera.setGridColsLow(3);
        oBotonera.setGridRows(4);
        oBotonera.setGridRows(5);
        oBotonera.setGridItemsWidth(75);
        oBotonera.setGridItemsHeight(100);
        oBotonera.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONE);
        oBotonera.setFieldCode(getDataSourceById("valores").fieldCollectionFindByName("Codigo"));
        EditorFieldSetter.setEditorFields(oBotonera, null, null, null);
        oBotonera.setFieldText(getDataSourceById("valores").fieldCollectionFindByName("Nombre"));
        oBotonera.setGridCanChangeValues(false);
        // Shown when the selected modifier has no values, or when no modifier is selected.
        oBotonera.setGridShowEmptyBody("EMPTY_VIEW_MODIFIERS_VALUES_GRID_BODY");


        /********************************************************************************************/
        //VISTAS SECUNDARIAS
        /********************************************************************************************/
        addEditor("grid", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Propiedades", null, 50, 130, -1, -1, cCommon.getLanguageString(R.string.Modificadores), getDataSourceById("main"),true,"",0);

        // The "grid" view's modifier picker copies the main one with two differences. It always
        // sets two low columns, with no landscape check, and it uses SelectionONEPLUS instead of
        // SelectionONE.
        oBotonera = getDataViewById("grid").EditorCollectionFindByName("Grv_Propiedades");
        oBotonera.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        oBotonera.setGridItemsType("Imageless");
        oBotonera.setGridCellsCanDecreaseSize(false);
        oBotonera.setGridCellsCanIncreaseSize(false);
        oBotonera.setGridCols(1);
        oBotonera.setGridColsLow(2);
        oBotonera.setGridRows(10);
        oBotonera.setGridItemsWidth(100);
        oBotonera.setGridItemsHeight(100);
        oBotonera.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
        oBotonera.setFieldCode(getDataSourceById("main").fieldCollectionFindByName("Codigo"));
        EditorFieldSetter.setEditorFields(oBotonera, null, null, null);
        oBotonera.setFieldText(getDataSourceById("main").fieldCollectionFindByName("Nombre"));
        oBotonera.setGridCanChangeValues(false);
        oBotonera.setGridShowEmptyBody("EMPTY_VIEW_MODIFIERS_GROUP_GRID_BODY");

        // In this view the values appear as a plain table instead of buttons, with its own
        // empty-body text.
        addEditor("grid", pEnum.EditorKindEnum.Grid, "Gr_Valores", null, 300, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Valores), getDataSourceById("valores"),true,"",1).setGridShowEmptyBody("EMPTY_VIEW_MODIFIERS_VALUES_GRID_BODY");

        // The three Edit editors are parented to Gr_Valores and bound to the values source's
        // Codigo, Nombre and Orden fields. Their widths (70, 315 and 50) are set here.
        addEditor("grid", pEnum.EditorKindEnum.Edit, "Ed_Codigo", getDataViewById("grid").EditorCollectionFindByName("Gr_Valores"), 50, 170, 70, cCommon.getLanguageString(R.string.Codigo), getDataSourceById("valores").fieldCollectionFindByName("Codigo"),"DM_CODIGO_20",1);
        addEditor("grid", pEnum.EditorKindEnum.Edit, "Ed_Nombre", getDataViewById("grid").EditorCollectionFindByName("Gr_Valores"), 50, 210, 315, cCommon.getLanguageString(R.string.Nombre), getDataSourceById("valores").fieldCollectionFindByName("Nombre"),"DM_NOMBRE_60",1);
        addEditor("grid", pEnum.EditorKindEnum.Edit, "Ed_Order", getDataViewById("grid").EditorCollectionFindByName("Gr_Valores"), 50, 210, 50, cCommon.getLanguageString(R.string.Orden), getDataSourceById("valores").fieldCollectionFindByName("Orden"),"DM_NUMERIC_0DEC",1);
    }

    /**
     * Holds the page created in instantiatePage. close() empties it and sets it to null so the
     * views can be released.
     */
    public LinearLayout pageView;

    /**
     * The constructor passes null to the superclass and sets context, keys and the page itself.
     * Codigo is the only key of the modifier table.
     */
    public aModifiers(Object objeto,Context context,cGenericActivity activityForm) {
        super(null);
        this.context=context;
        keyFields.add("Codigo");

        // Runs first so that viewRoot and the card caption exist before the activity title is read
        // from getCardCaption().
        instantiatePage((LinearLayout)objeto,R.string.Modificadores);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        HelpInfoSetter.setHelpInfo(activityForm,R.string.Ayuda___Gestion_de_Modificadores_de_Articulo,R.string.HELPMODIFICADORES,"Ayuda___Gestion_de_Modificadores_de_Articulo");
        activityForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Modifiers));

        // Adds two layers, matching the indexes 0 (modifiers) and 1 (values) that the editors and
        // toolbars refer to.
        addLayer(true,250,false);
        addLayer(true,-1,false);

        pageLayout = pEnum.PageLayout.Manual;
        activityMenu = activityForm.getActivityMenu();
        drawerMenu = activityForm.getDrawerMenu();

        // activityForm has to be assigned before setupActionFallback runs, because that method
        // casts and calls activityForm.
        this.activityForm = activityForm;
        activityForm.SetTitle(getCardCaption());
        // Toolbar actions reach ActionExecuteListener first. It opens cards for Insert and Edit
        // and handles value deletes itself.
        setOnDataActionAlternative(ActionExecuteListener);
        setupActionFallback();
    }



    /**
     * createPage builds the page inside the given layout. viewRoot is the assistpagebody
     * RelativeLayout inside that page, and the caption is resolved from the resource id through
     * cCommon's language lookup.
     */
    public void instantiatePage(LinearLayout u,int idcaption) {
        pageView = createPage(u,idcaption);
        viewRoot = (RelativeLayout)pageView.findViewById(R.id.assistpagebody);
        setCardCaption(cCommon.getLanguageString(idcaption));
    }

    @Override
    public void close() {
        // The superclass closes first, then the page views are removed. The null check lets
        // close() run more than once without failing on a cleared pageView.
        super.close();
        cPersistFullPacks.initialize(-1);
        if (pageView!=null) {
            pageView.removeAllViews();
            pageView.removeAllViewsInLayout();
            pageView=null;
        }
    }

    // Deleting a value is tracked as an edit of its modifier
    @Override
    public void trackDelete(String dataSource, ContentValues values) {
        // Any source other than "main" takes the else branch, so its values must carry
        // Codigo_Modificador. A deleted modifier is logged under its own Codigo.
        if (pBasics.isEqualsIgnoreCase("main",dataSource)) {
            Trackers.Companion.addTrackerData(Entity.Modifier,Kind.Delete,values.getAsString("Codigo"));
        } else {
            Trackers.Companion.addTrackerData(Entity.Modifier,Kind.Edit,values.getAsString("Codigo_Modificador"));
        }
    }

    /**
     * Card for inserting or editing a single row of t0_Modificadores. It defines no queries of its
     * own (createDataConnection is empty), so it works on the sources the page hands over through
     * setDataSources before createLayout.
     */
    public class aModifierCard extends fpGenericData {
        public aModifierCard(Object objeto, final Context context) {
            super(null);

            dataTable="t0_Modificadores";
            keyFields.add("Codigo");
            this.context = context;
            setWindowParent(objeto);
            gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            setHelpCaption("");
            setHelpMessage("");
            // The card is 350 high and 620 wide. The value card is taller because it adds the
            // modifier combo and the order editor.
            setCardHeight(350);
            setCardWidth(620);
        }

        /**
         * After a modifier is posted, the translations list is saved under class "MODC" and the
         * row's Codigo. With exactly two languages, the text of Ed_Nombre_Second is then written
         * for the language at position 0. Because it comes after SaveAllTranslations, it is the
         * last write for that language.
         */
        protected fpGenericDataSource.OnAfterPost cOrden_Card_OnAfterPost = new fpGenericDataSource.OnAfterPost() {
            @Override
            public void onAfterPost(pCursor sender, ContentValues newContentValues, ContentValues previousContentValues) {
                cTranslations.SaveAllTranslations("MODC", newContentValues.getAsString("Codigo"), translations);
                if (cTranslations.GetCount()==2) {
                    int languagecode = cTranslations.GetLanguageCodeAtPos(0);
                    // Ed_Nombre_Second has no bound field, so this handler is the only place its
                    // text is stored. It exists only when there are two languages, the same
                    // condition checked here.
                    String translation = (String) getDataViewById("main").EditorCollectionFindByName("Ed_Nombre_Second").GetCurrentValue();
                    cTranslations.SetTranslationForClassCode("MODC", newContentValues.getAsString("Codigo"), languagecode, translation);
                }
            }
        };

        @Override
        public void trackInsert(String dataSource, ContentValues newContentValues) {
            // Inserting a modifier is tracked under the new row's own Codigo.
            Trackers.Companion.addTrackerData(Entity.Modifier,Kind.Insert,newContentValues.getAsString("Codigo"));
        }

        @Override
        public void trackEdit(String dataSource, ContentValues newContentValues) {
            Trackers.Companion.addTrackerData(Entity.Modifier,Kind.Edit,newContentValues.getAsString("Codigo"));
        }

        /**
         * Null until viewInitialized runs. It is then filled from storage for Edit or started
         * empty for Insert, and the aMultiLanguage window replaces it when that window closes.
         */
        public ArrayList<ContentValues> translations=null;
        @Override
        public void createFields() {
            addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Codigo",null,20,80,100,65,cCommon.getLanguageString(R.string.Codigo),getDataSourceById("main").fieldCollectionFindByName("Codigo"),"DM_CODIGO_20",0);
            // Read-only, unbound image that shows the default language's flag, set in
            // viewInitialized.
            addEditor("main",pEnum.EditorKindEnum.Image,"Ed_Image_First",null,20,140,55,55,"",null,"DM_NOMBRE_60",0).setImageRounded(true).setHideCaption(true).setHideFooter(true).setEditorReadOnly(true);
            // Full-size screens get a fixed name width of 350; other screens pass -1 instead.
            if (pBasics.IsFullSize())
                addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Nombre",null,20,140,350,65,cCommon.getLanguageString(R.string.Nombre),getDataSourceById("main").fieldCollectionFindByName("Nombre"),"DM_NOMBRE_60",0);
            else
                addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Nombre",null,20,140,-1,65,cCommon.getLanguageString(R.string.Nombre),getDataSourceById("main").fieldCollectionFindByName("Nombre"),"DM_NOMBRE_60",0);
            // The number of translation languages sets the layout. With one, only the first flag
            // shows. With two, a second flag and an unbound second-name editor are added. With
            // three or more, there is no second editor and Ed_Nombre gets a language button
            // instead.
            if (cTranslations.GetCount()==2) {
                addEditor("main", pEnum.EditorKindEnum.Image, "Ed_Image_Second", null, 20, 141, 55, 55,"", null, "DM_NOMBRE_60", 0).setImageRounded(true).setHideCaption(true).setHideFooter(true).setEditorReadOnly(true);
                if (pBasics.IsFullSize())
                    addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre_Second", null, 20, 141, 350, 65, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_60", 0);
                else
                    addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre_Second", null, 20, 141, -1, 65, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_60", 0);
            }
            if (cTranslations.GetCount()>2) {
                getDataViewById("main").EditorCollectionFindByName("Ed_Nombre").setTextMultiLanguage(true);
                getDataViewById("main").EditorCollectionFindByName("Ed_Nombre").setOnControlLanguageClickListener(new fpEditor.OnEditorControlLanguageClickListener() {
                    @Override
                    public void onClick(Object objeto, fpEditor kk) {
                        // The popup receives the code and name currently typed in the card, so
                        // unsaved edits are translated against the current text. It also receives
                        // the current translations list.
                        aMultiLanguage helpPage = new aMultiLanguage(getWindowParent(),context);
                        helpPage.setCardCaption(cCommon.getLanguageString(R.string.Traducciones));
                        helpPage.setCardKind(pEnum.CardKind.Unbound);
                        helpPage.setCardParent(getWindowParent());
                        helpPage.CLASE="MODC";
                        helpPage.CODIGO = (String)getDataViewById("main").EditorCollectionFindByName("Ed_Codigo").GetCurrentValue();
                        helpPage.TEXTONATIVO = (String)getDataViewById("main").EditorCollectionFindByName("Ed_Nombre").GetCurrentValue();
                        helpPage.ENTITYNAME = (String)getDataViewById("main").EditorCollectionFindByName("Ed_Nombre").GetCurrentValue();;
                        helpPage.TRANSLATION_VALUES = translations;
                        // On OK the card keeps the popup's result list; on cancel it takes back
                        // the list it passed in. Either way, translations is what the after-post
                        // handler saves next.
                        helpPage.setOnWindowCloseListener(new OnWindowCloseListener() {
                            @Override
                            public void listener(boolean ok) {
                                if (ok==true) {
                                    translations = helpPage.RESULT_TRANSLATION_VALUES;
                                } else {
                                    translations = helpPage.TRANSLATION_VALUES;
                                }
                            }
                        });
                        // The layout is created last, after every field and the close listener
                        // have been set on the popup.
                        helpPage.createLayout("main");
                    }
                });


            }
        }

        @Override
        public void createDataConnection() {

        }

        @Override
        public void manuallyCreateComponents() {
            // The after-post handler is attached to the main source while the card exists.
            // Removing it in manuallyDestroyComponents stops later posts on that source from
            // running this card's translation save.
            getDataSourceById("main").addOnAfterPost(cOrden_Card_OnAfterPost);
        }

        @Override
        public void manuallyDestroyComponents() {
            getDataSourceById("main").removeOnAfterPost(cOrden_Card_OnAfterPost);
        }

        @Override
        public void viewInitialized() {
            // Flags are set on every open. The stored second-language name is read only in Edit
            // mode, using the Codigo of the cursor's current row; an Insert card has no row to
            // read it from.
            int iCountLanguage = cTranslations.GetCount();
            if (iCountLanguage>=1) {
                getDataViewById("main").EditorCollectionFindByName("Ed_Image_First").SetCurrentValue(cTranslations.GetDefaultLanguageFlag());
            }
            if (iCountLanguage==2) {
                getDataViewById("main").EditorCollectionFindByName("Ed_Image_Second").SetCurrentValue(cTranslations.GetLanguageFlagAtPos(0));
                if ((getCardKind() == pEnum.CardKind.Edit)) {
                    int languagecode = cTranslations.GetLanguageCodeAtPos(0);
                    String translation = cTranslations.GetTranslationForClassCode("MODC",getDataSourceById("main").getCursor().getString("Codigo"),languagecode);
                    getDataViewById("main").EditorCollectionFindByName("Ed_Nombre_Second").SetCurrentValue(translation);
                }
            }
            // Edit loads every stored translation for this modifier. Insert starts with an empty
            // list, so the after-post save always gets a list, even if the popup was never opened.
            if ((getCardKind() == pEnum.CardKind.Edit)) {
                translations = cTranslations.GetAllTranslations("MODC", getDataSourceById("main").getCursor().getString("Codigo"));
            } else {
                translations = new ArrayList<ContentValues>();
            }
        }

        @Override
        public void createToolBar() {

        }

        @Override
        public void createActions() {

        }

        @Override
        public void createFooterBar() {

        }

        @Override
        public void createFilterBar() {

        }
    }

    /**
     * Card for a row of t0_Modificadores values. It follows the same pattern as aModifierCard on
     * the "valores" source with translation class "MODV", and adds a modifier combo and an order
     * editor. Its key is the pair Codigo and Codigo_Modificador.
     */
    public class aModifierValueCard extends fpGenericData {
        public aModifierValueCard(Object objeto, final Context context) {
            super(null);
            dataTable="t0_ModificadoresValores";
            // operationID names the values source, matching the "valores" id the card's editors
            // and the page's createLayout call use.
            operationID = "valores";
            keyFields.add("Codigo");
            keyFields.add("Codigo_Modificador");
            this.context = context;
            setWindowParent(objeto);
            gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            setHelpCaption("");
            setHelpMessage("");
            setCardHeight(420);
            setCardWidth(520);
            operationID = "valores";
        }

        protected fpGenericDataSource.OnAfterPost cOrden_Card_OnAfterPost = new fpGenericDataSource.OnAfterPost() {
            @Override
            public void onAfterPost(pCursor sender, ContentValues newContentValues, ContentValues previousContentValues) {
                // Same save order as the modifier card: the list first, then the second-language
                // editor text when there are exactly two languages. It is keyed by the value's
                // Codigo under class "MODV".
                cTranslations.SaveAllTranslations("MODV", newContentValues.getAsString("Codigo"), translations);
                if (cTranslations.GetCount()==2) {
                    int languagecode = cTranslations.GetLanguageCodeAtPos(0);
                    String translation = (String) getDataViewById("valores").EditorCollectionFindByName("Ed_Nombre_Second").GetCurrentValue();
                    cTranslations.SetTranslationForClassCode("MODV", newContentValues.getAsString("Codigo"), languagecode, translation);
                }
            }
        };

        @Override
        public void trackInsert(String dataSource, ContentValues newContentValues) {
            // Value inserts and edits are logged under Codigo_Modificador, so the change counts
            // against the parent modifier. trackDelete does the same for value deletes.
            Trackers.Companion.addTrackerData(Entity.Modifier,Kind.Insert,newContentValues.getAsString("Codigo_Modificador"));
        }

        @Override
        public void trackEdit(String dataSource, ContentValues newContentValues) {
            Trackers.Companion.addTrackerData(Entity.Modifier,Kind.Edit,newContentValues.getAsString("Codigo_Modificador"));
        }

        /**
         * Same lifecycle as in aModifierCard: null until viewInitialized, then filled for Edit,
         * empty for Insert, and replaced when the translation popup closes.
         */
        public ArrayList<ContentValues> translations=null;
        @Override
        public void createFields() {
            addEditor("valores",pEnum.EditorKindEnum.Edit,"Ed_Codigo",null,20,80,100,65,cCommon.getLanguageString(R.string.Codigo),getDataSourceById("valores").fieldCollectionFindByName("Codigo"),"DM_CODIGO_20",0);
            addEditor("valores",pEnum.EditorKindEnum.Image,"Ed_Image_First",null,20,140,55,55,"",null,"DM_NOMBRE_60",0).setImageRounded(true).setHideCaption(true).setHideFooter(true).setEditorReadOnly(true);
            if (pBasics.IsFullSize())
                addEditor("valores",pEnum.EditorKindEnum.Edit,"Ed_Nombre",null,20,140,350,65,cCommon.getLanguageString(R.string.Nombre),getDataSourceById("valores").fieldCollectionFindByName("Nombre"),"DM_NOMBRE_60",0);
            else
                addEditor("valores",pEnum.EditorKindEnum.Edit,"Ed_Nombre",null,20,140,-1,65,cCommon.getLanguageString(R.string.Nombre),getDataSourceById("valores").fieldCollectionFindByName("Nombre"),"DM_NOMBRE_60",0);
            if (cTranslations.GetCount()==2) {
                addEditor("valores", pEnum.EditorKindEnum.Image, "Ed_Image_Second", null, 20, 141, 55, 55,"", null, "DM_NOMBRE_60", 0).setImageRounded(true).setHideCaption(true).setHideFooter(true).setEditorReadOnly(true);
                if (pBasics.IsFullSize())
                    addEditor("valores", pEnum.EditorKindEnum.Edit, "Ed_Nombre_Second", null, 20, 141, 350, 65, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_60", 0);
                else
                    addEditor("valores", pEnum.EditorKindEnum.Edit, "Ed_Nombre_Second", null, 20, 141, -1, 65, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_60", 0);
            }
            if (cTranslations.GetCount()>2) {
                getDataViewById("valores").EditorCollectionFindByName("Ed_Nombre").setTextMultiLanguage(true);
                getDataViewById("valores").EditorCollectionFindByName("Ed_Nombre").setOnControlLanguageClickListener(new fpEditor.OnEditorControlLanguageClickListener() {
                    @Override
                    public void onClick(Object objeto, fpEditor kk) {
                        aMultiLanguage helpPage = new aMultiLanguage(getWindowParent(),context);
                        helpPage.setCardCaption(cCommon.getLanguageString(R.string.Traducciones));
                        helpPage.setCardKind(pEnum.CardKind.Unbound);
                        helpPage.setCardParent(getWindowParent());
                        helpPage.CLASE="MODV";
                        helpPage.CODIGO = (String)getDataViewById("valores").EditorCollectionFindByName("Ed_Codigo").GetCurrentValue();
                        helpPage.TEXTONATIVO = (String)getDataViewById("valores").EditorCollectionFindByName("Ed_Nombre").GetCurrentValue();
                        helpPage.ENTITYNAME = (String)getDataViewById("valores").EditorCollectionFindByName("Ed_Nombre").GetCurrentValue();;
                        helpPage.TRANSLATION_VALUES = translations;
                        helpPage.setOnWindowCloseListener(new OnWindowCloseListener() {
                            @Override
                            public void listener(boolean ok) {
                                if (ok==true) {
                                    translations = helpPage.RESULT_TRANSLATION_VALUES;
                                } else {
                                    translations = helpPage.TRANSLATION_VALUES;
                                }
                            }
                        });
                        helpPage.createLayout("main");
                    }
                });
            }
            // The combo is bound to Codigo_Modificador through the DM_MODIFICADORES domain, so the
            // value's parent modifier is chosen in the card. That choice is also what trackInsert
            // and trackEdit read.
            addEditor("valores",pEnum.EditorKindEnum.ComboBox,"Ed_Propiedad",null,20,200,250,65,cCommon.getLanguageString(R.string.Modificador),getDataSourceById("valores").fieldCollectionFindByName("Codigo_Modificador"),"DM_MODIFICADORES",0);
            // Orden accepts whole numbers only, by the DM_NUMERIC_0DEC domain.
            addEditor("valores",pEnum.EditorKindEnum.Edit,"Ed_Orden",null,20,220,250,65,cCommon.getLanguageString(R.string.Orden),getDataSourceById("valores").fieldCollectionFindByName("Orden"),"DM_NUMERIC_0DEC",0);
        }

        @Override
        public void createDataConnection() {

        }

        @Override
        public void manuallyCreateComponents() {
            getDataSourceById("valores").addOnAfterPost(cOrden_Card_OnAfterPost);
        }

        @Override
        public void manuallyDestroyComponents() {
            getDataSourceById("valores").removeOnAfterPost(cOrden_Card_OnAfterPost);
        }

        @Override
        public void viewInitialized() {
            int iCountLanguage = cTranslations.GetCount();
            if (iCountLanguage>=1) {
                getDataViewById("valores").EditorCollectionFindByName("Ed_Image_First").SetCurrentValue(cTranslations.GetDefaultLanguageFlag());
            }
            if (iCountLanguage==2) {
                getDataViewById("valores").EditorCollectionFindByName("Ed_Image_Second").SetCurrentValue(cTranslations.GetLanguageFlagAtPos(0));
                if ((getCardKind() == pEnum.CardKind.Edit)) {
                    int languagecode = cTranslations.GetLanguageCodeAtPos(0);
                    // The translation is looked up by the value's Codigo alone, under class
                    // "MODV". Codigo_Modificador plays no part in this lookup.
                    String translation = cTranslations.GetTranslationForClassCode("MODV",getDataSourceById("valores").getCursor().getString("Codigo"),languagecode);
                    getDataViewById("valores").EditorCollectionFindByName("Ed_Nombre_Second").SetCurrentValue(translation);
                }
            }
            if ((getCardKind() == pEnum.CardKind.Edit)) {
                translations = cTranslations.GetAllTranslations("MODV", getDataSourceById("valores").getCursor().getString("Codigo"));
            } else {
                translations = new ArrayList<ContentValues>();
            }
        }

        @Override
        public void createToolBar() {

        }

        @Override
        public void createActions() {

        }

        @Override
        public void createFooterBar() {

        }

        @Override
        public void createFilterBar() {

        }
    }

    /**
     * Runs before a modifier row is deleted. A modifier whose values cursor still has rows is
     * refused at once with an alert. Otherwise cQuestions.CanDeleteModificador decides; on refusal
     * it supplies the reason text, which is shown without blocking the UI. For example, a modifier
     * with three values gives a count of 3, so the alert appears and false cancels the delete.
     */
    public fpGenericDataSource.OnBeforeDelete modifierDeleteHandler = new fpGenericDataSource.OnBeforeDelete() {
        @Override
        public boolean onBeforeDelete(pCursor ds, ContentValues values) {
            if (getDataSourceById("valores").getCursor().getCursor().getCount()>0) {
                fpGatewayMessage oMessage = new fpGatewayMessage(context);
                MessageDialogs.showAlert(oMessage, pEnum.MessageKind.Alert,R.string.No_se_puede_eliminar_un_modificador_que_tiene_valores__Elimine_primero_los_valores_,"");
                return false;
            } else {
                fpGatewayMessage ooMessage;
                // The holder starts at null and acts as an out-parameter. CanDeleteModificador
                // fills it with the message shown when deletion is refused.
                cQuestions.Holder<String> retMessage = new cQuestions.Holder<>(null);
                if (cQuestions.CanDeleteModificador(values.getAsString("Codigo"),null,retMessage)==false) {
                    ooMessage = new fpGatewayMessage(context);
                    ooMessage.setKind(pEnum.MessageKind.Alert);
                    ooMessage.setMessage(retMessage.value);
                    ooMessage.setExtendedInfo("");
                    ooMessage.RunNoModal();
                    return false;
                } else {
                    return true;
                }
            }
        }
    };

    /**
     * Runs before a value row is deleted. There is no row-count check here;
     * CanDeleteModificadorValores, given both parts of the key, decides, and its message is shown
     * when it refuses.
     */
    public fpGenericDataSource.OnBeforeDelete valueDeleteHandler = new fpGenericDataSource.OnBeforeDelete() {
        @Override
        public boolean onBeforeDelete(pCursor ds, ContentValues c) {
            fpGatewayMessage oMessage;
            cQuestions.Holder<String> retMessage = new cQuestions.Holder<>(null);
            if (cQuestions.CanDeleteModificadorValores(c.getAsString("Codigo_Modificador"),c.getAsString("Codigo"),null,retMessage)==false) {
                oMessage = new fpGatewayMessage(context);
                oMessage.setKind(pEnum.MessageKind.Alert);
                oMessage.setMessage(retMessage.value);
                oMessage.setExtendedInfo("");
                oMessage.RunNoModal();
                return false;
            } else {
                return true;
            }
        }
    };

    /*************************** VENTANA PRINCIPAL **********************/
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener= new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {
            // Only Insert and Edit on "main" or "valores", and Delete on "valores", are handled
            // here. Returning false leaves any other action to the default handling.
            switch (action.getToolBarAction()) {
                // Insert opens a blank card of the type matching the action's source and gives it
                // the page's data sources. createLayout uses that same source id, so the card's
                // editors bind to the shared cursor.
                case Insert:
                    if (pBasics.isEquals(action.getDataSourceId(), "main")) {
                        fpGenericData oAlergeno = new aModifierCard(getWindowParent(),context);
                        oAlergeno.setCardCaption(cCommon.getLanguageString(R.string.Crear_nuevo_Modificador));
                        oAlergeno.setCardKind(pEnum.CardKind.Insert);
                        oAlergeno.setCardParent(getWindowParent());
                        oAlergeno.setDataSources(getDataSources());
                        oAlergeno.createLayout("main");
                        return true;
                    }
                    if (pBasics.isEquals(action.getDataSourceId(), "valores")) {
                        fpGenericData oAlergenoValor = new aModifierValueCard(getWindowParent(),context);
                        oAlergenoValor.setCardCaption(cCommon.getLanguageString(R.string.Crear_nuevo_Valor));
                        oAlergenoValor.setCardKind(pEnum.CardKind.Insert);
                        oAlergenoValor.setCardParent(getWindowParent());
                        oAlergenoValor.setDataSources(getDataSources());
                        oAlergenoValor.createLayout("valores");
                        return true;
                    }
                    return false;
                // Edit builds the caption from the current row as "Codigo - Nombre". For example,
                // a row with code M1 and name Size gives "M1 - Size", under an upper-cased
                // pre-caption. The card opens in Edit mode, which makes viewInitialized load that
                // row's translations.
                case Edit:
                    if (pBasics.isEquals(action.getDataSourceId(), "main")) {
                        fpGenericData oAlergeno = new aModifierCard(getWindowParent(),context);
                        oAlergeno.setCardPreCaption(cCommon.getLanguageString(R.string.Modificar_Modificador_existente).toUpperCase());
                        oAlergeno.setCardCaption(getDataSourceById("main").getCursor().getString("Codigo") + " - " + getDataSourceById("main").getCursor().getString("Nombre"));
                        oAlergeno.setCardKind(pEnum.CardKind.Edit);
                        oAlergeno.setCardParent(getWindowParent());
                        oAlergeno.setDataSources(getDataSources());
                        oAlergeno.createLayout("main");
                        return true;
                    }
                    if (pBasics.isEquals(action.getDataSourceId(), "valores")) {
                        fpGenericData oAlergenoValor = new aModifierValueCard(getWindowParent(),context);
                        oAlergenoValor.setCardPreCaption(cCommon.getLanguageString(R.string.Modificar_valor_existente).toUpperCase());
                        oAlergenoValor.setCardCaption(getDataSourceById("valores").getCursor().getString("Codigo") + " - " + getDataSourceById("valores").getCursor().getString("Nombre"));
                        oAlergenoValor.setCardKind(pEnum.CardKind.Edit);
                        oAlergenoValor.setCardParent(getWindowParent());
                        oAlergenoValor.setDataSources(getDataSources());
                        oAlergenoValor.createLayout("valores");
                        return true;
                    }
                    return false;
                case Delete:
                    // For a value, the delete runs here with both key columns; modifier deletes
                    // return false. Either way the source's before-delete handler can still
                    // refuse.
                    if (pBasics.isEquals(action.getDataSourceId(), "valores")) {
                        // A value is identified by its modifier plus its own code, as in
                        // aModifierValueCard, so the same code under another modifier stays.
                        ArrayList<String> keys = new ArrayList<>();
                        keys.add("Codigo");
                        keys.add("Codigo_Modificador");
                        // actionDelete receives both key columns, so the row is matched on the
                        // pair.
                        getDataSourceById("valores").actionDelete(keys, context, null);
                        return true;
                    }
                    return false;
            }
            return false;
        }
    };

    /**
     * Enables view switching on the activity and installs a fallback that handles only actions
     * whose code is "ChangeView". A null action or any other code is ignored.
     */
    private void setupActionFallback() {
        ((cGenericActivity)activityForm).setChangeViewEnabled(true);
        ((cGenericActivity)activityForm).setDoActionFallback(new cGenericActivity.iDoActionFallback() {
            @Override
            public void doAction(fpAction a) {
                if ((a!=null) && (pBasics.isEquals("ChangeView",a.getCode()))) {
                    // From "main", the ButtonGrid action switches to the grid view and the icon
                    // becomes "aa_buttons". From any other view, ButtonGridView returns to main
                    // and the icon becomes "aa_grid". The icon therefore shows the view one press
                    // away.
                    if (pBasics.isEquals("main",currentId)) {
                        aModifiers.this.getDataActionById("main").actionCollectionFindByName("ButtonGrid").doAction(a);
                        ((cGenericActivity)activityForm).setActionPicture(a, "aa_buttons");
                    } else {
                        aModifiers.this.getDataActionById("grid").actionCollectionFindByName("ButtonGridView").doAction(a);
                        ((cGenericActivity)activityForm).setActionPicture(a, "aa_grid");
                    }
                }
            }
        });
    }
}
