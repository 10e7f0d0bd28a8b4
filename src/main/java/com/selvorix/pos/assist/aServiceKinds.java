/*
 * Builds a maintenance page that lists rows of tm_TiposServicio in a grid, plus a nested card for
 * inserting or editing one row. The page constructor sets up the page view, help, menus and title,
 * and registers the toolbar handler. The framework callbacks then define the fields, the grid, and
 * the "main" query. Insert and Edit open a ServiceKindCard that shares the page's data sources, so
 * the card works on the same source and cursor the grid shows. Deletes first pass a check in
 * cQuestions, and deletes, edits and inserts are recorded through Trackers by Codigo. The card
 * also manages name translations: with exactly two languages it shows a second name field, with
 * more than two it opens a multi-language dialog, and after a post it saves the collected values.
 */
package com.selvorix.pos.assist;

import android.content.ContentValues;
import android.content.Context;
import android.widget.LinearLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayMessage;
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

import java.util.ArrayList;

public class aServiceKinds extends fpGenericData {

    /**
     * Set by instantiatePage, then emptied and set to null by close, so a second close skips the
     * view cleanup.
     */
    public LinearLayout page;

    /**
     * parentContainer is cast to LinearLayout, so any other container type fails with a
     * ClassCastException.
     */
    public aServiceKinds(Object parentContainer, Context ctx, cGenericActivity parentForm)
    {
        super(null);

        context = ctx;												// CONTEXT

        // Codigo is the key column, and the same column is read by the delete check, the trackers
        // and the edit caption.
        keyFields.add("Codigo");

        instantiatePage((LinearLayout) parentContainer,R.string.TIPOS_SERVICIO);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        HelpInfoSetter.setHelpInfo(parentForm,R.string.Ayuda___Mantenimiento_de_TiposServicio,R.string.HELPTIPOSSERVICIO,
                "Ayuda___Mantenimiento_de_TiposServicio");
        parentForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.TiposServicio));
        pageLayout = pEnum.PageLayout.Single_Actions;
        activityMenu = parentForm.getActivityMenu();
        drawerMenu = parentForm.getDrawerMenu();
        activityForm = parentForm;
        // Must run after instantiatePage on the constructor's first lines, because that call sets
        // the card caption read here.
        parentForm.SetTitle(getCardCaption());

        // Routes toolbar actions to ActionExecuteListener, which is where Insert and Edit open the
        // card.
        this.setOnDataActionAlternative(ActionExecuteListener);
    }

    @Override
    public Boolean canClose() {
        return true;
    }

    @Override
    public void close() {
        super.close();
        // The null check makes close repeatable: after the first call page is null and the view
        // removal is skipped.
        if (page != null) {
            page.removeAllViews();
            page.removeAllViewsInLayout();
            page = null;
        }
    }

    // -----------------------------------------
    //      C O M P O N E N T S   ( M E N U )
    // -----------------------------------------

    @Override
    public void createActions() {
        // Both arguments name "main", the same id used by the query, the fields and the toolbar.
        createDefaultActions("main","main");
    }

    /**
     * Returns true only for Insert and Edit after opening the card; every other action falls
     * through and returns false.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = (pac) -> {
        switch (pac.getToolBarAction()) {
            // --------------------------------------------
            case Insert:
                ServiceKindCard sk2 = new ServiceKindCard(getWindowParent(),context);
                sk2.setCardCaption(cCommon.getLanguageString(R.string.Insertar_TipoServicio));
                sk2.setCardKind(pEnum.CardKind.Insert);
                sk2.setCardParent(getWindowParent());
                // Passing the page's own data sources means the new row is posted into the "main"
                // source the grid reads.
                sk2.setDataSources(aServiceKinds.this.getDataSources());
                sk2.createLayout("main");
                return true;
            // --------------------------------------------
            case Edit:
                ServiceKindCard sk = new ServiceKindCard(getWindowParent(),context);

                sk.setCardPreCaption(cCommon.getLanguageString(R.string.Modificar_TipoServicio).toUpperCase());
                // The caption comes from the current cursor row, e.g. Codigo "01" and Nombre
                // "Wash" give "01 - Wash", so Edit relies on a row being selected.
                sk.setCardCaption(getDataSourceById("main").getCursor().getString("Codigo") + " - " + getDataSourceById("main").getCursor().getString("Nombre"));

                sk.setCardKind(pEnum.CardKind.Edit);
                sk.setCardParent(getWindowParent());
                // The card shares these sources, so it edits the row the grid cursor is on rather
                // than a copy loaded separately.
                sk.setDataSources(getDataSources());
                sk.createLayout("main");
                return true;
            // --------------------------------------------
        }
        return false;
    };

    @Override
    public void createFilterBar() {

    }

    @Override
    public void createFooterBar() {

    }

    @Override
    public void createToolBar() {
        createDefaultToolBar("main","main","main",0);
    }

    @Override
    public void createFields() {

        addField("main","Codigo","DM_CODIGO_20",true,false,true).setFieldDomainNext("NEXT_TIPOSERVICIO");
        addField("main","Nombre","DM_NOMBRE_60",true,false);
        addField("main","Estado","DM_ESTADO",true,false,"A");
        addField("main","Imagen","DM_IMAGEN",false,false);
        addField("main","Ambito","DM_TIPO_SERVICIO_AMBITO",true,false,"");
        addField("main","Tipo","DM_TIPO_SERVICIO",true,false,"");
        addField("main","Tarifa","DM_TARIFAS_VENTA",false,false,"");

        // The three Edit editors below name Gr_Tipos as their parent editor and bind Codigo,
        // Nombre and Estado of the same "main" source.
        addEditor("main", pEnum.EditorKindEnum.Grid,"Gr_Tipos",null,50,90,-1,-1,cCommon.getLanguageString(R.string.Lista_de_TiposServicio),getDataSourceById("main"),true,"",0).setGridShowEmptyBody("EMPTY_VIEW_SERVICE_KINDS_GRID_BODY");
        addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Codigo",getDataViewById("main").EditorCollectionFindByName("Gr_Tipos"),50,170,70, cCommon.getLanguageString(R.string.Codigo),getDataSourceById("main").fieldCollectionFindByName("Codigo"),"DM_CODIGO_20",0);
        addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Nombre",getDataViewById("main").EditorCollectionFindByName("Gr_Tipos"),50,210,325, cCommon.getLanguageString(R.string.Nombre),getDataSourceById("main").fieldCollectionFindByName("Nombre"),"DM_NOMBRE_60",0);
        addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Estado",getDataViewById("main").EditorCollectionFindByName("Gr_Tipos"),50,210,100, cCommon.getLanguageString(R.string.Estado),getDataSourceById("main").fieldCollectionFindByName("Estado"),"DM_ESTADO",0);


    }

    @Override
    public void createDataConnection() {

        // Rows are ordered by Nombre, and setTableName names the table the source works on beyond
        // the query text.
        addQuery("main","SELECT * FROM tm_TiposServicio order by Nombre","main");
        getDataSourceById("main").setTableName("tm_TiposServicio");
        // Hooks the deletion check below into the "main" source, so each delete from this page
        // passes through it first.
        getDataSourceById("main").addOnBeforeDelete(beforeDeleteListener);
    }

    // -----------------------------
    //       C O M P O N E N T S

    public void instantiatePage(LinearLayout parentContainer, int caption) {
        // createPage builds the page inside the given container, and viewRoot is then taken from
        // its assistpagebody view.
        page = createPage(parentContainer, caption);
        viewRoot = page.findViewById(R.id.assistpagebody);
        setCardCaption(cCommon.getLanguageString(caption));
    }

    @Override
    public void trackDelete(String Id, ContentValues contentValues) {
        // The entry is keyed by the Codigo value in contentValues, not by the Id argument.
        Trackers.Companion.addTrackerData(Entity.ServiceKind, Kind.Delete, contentValues.getAsString("Codigo"));
    }

    /**
     * Returning false blocks the delete. The holder starts as null and is filled by
     * CanDeleteTipoServicio with the text shown in the alert.
     */
    public fpGenericDataSource.OnBeforeDelete beforeDeleteListener = (cursor, additionalInfo) -> {
        cQuestions.Holder<String> errorInfo = new cQuestions.Holder<>(null);


        if (!cQuestions.CanDeleteTipoServicio(additionalInfo.getAsString("Codigo"),null,errorInfo)) {
            fpGatewayMessage msg = new fpGatewayMessage(context);
            msg.setKind(pEnum.MessageKind.Alert);
            msg.setMessage(errorInfo.value);
            msg.setExtendedInfo("");
            // The alert is non-modal, so the listener returns false straight away without waiting
            // for the user.
            msg.RunNoModal();

            return false;
        }

        return true;
    };

    // --------------------------------------------------------------------------------
    // C L A S S    T I P O S
    // --------------------------------------------------------------------------------
    public class ServiceKindCard extends fpGenericData
    {
        /**
         * The card works on tm_TiposServicio with Codigo as key and has a fixed card size of 620
         * by 580.
         */
        public ServiceKindCard(Object parentContainer,Context ctx)
        {
            super(null);
            dataTable="tm_TiposServicio";
            keyFields.add("Codigo");
            context = ctx;
            setWindowParent(parentContainer);
            gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            setHelpCaption("");
            setHelpMessage("");

            this.setCardHeight(580);
            this.setCardWidth(620);

        }

        @Override
        public void viewInitialized() {
            // The super call comes first so the editors built in createFields exist before values
            // are set on them.
            super.viewInitialized();
            if (getCardKind()== pEnum.CardKind.Insert) {

            }
            // The translation count picks the layout. With one or more languages, the first flag
            // shows the default language. With exactly two, the second flag shows the language at
            // position 0. With none, no flag is set.
            int curr = cTranslations.GetCount();
            if (curr>=1)
               getDataViewById("main").EditorCollectionFindByName("Ed_Image_First").SetCurrentValue(cTranslations.GetDefaultLanguageFlag());
            if (curr==2) {
                getDataViewById("main").EditorCollectionFindByName("Ed_Image_Second").SetCurrentValue(cTranslations.GetLanguageFlagAtPos(0));
                // Only Edit has an existing Codigo to look up; on Insert, Ed_Nombre2 stays empty.
                if (getCardKind()== pEnum.CardKind.Edit) {
                    int code = cTranslations.GetLanguageCodeAtPos(0);
                    String secondValue = cTranslations.GetTranslationForClassCode("TSER",getDataSourceById("main").getCursor().getString("Codigo"),code);
                    getDataViewById("main").EditorCollectionFindByName("Ed_Nombre2").SetCurrentValue(secondValue);
                }
            }

            // On Edit, all stored "TSER" translations for the current Codigo are loaded as the
            // starting list. On Insert the list starts empty, so after this step the field is no
            // longer null.
            if (getCardKind()==pEnum.CardKind.Edit)
               translationValues = cTranslations.GetAllTranslations("TSER",getDataSourceById("main").getCursor().getString("Codigo"));
            else
                translationValues = new ArrayList<ContentValues>();
        }

        @Override
        public void createFields() {

            addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Codigo",null,20,80,100,65,cCommon.getLanguageString(R.string.Codigo),getDataSourceById("main").fieldCollectionFindByName("Codigo"),"DM_CODIGO_20",0);
            addEditor("main", pEnum.EditorKindEnum.Switch,"Ed_Estado",null,380,80,130,cCommon.getLanguageString("Estado"),getDataSourceById("main").fieldCollectionFindByName("Estado"),"DM_ESTADO",0);

            addEditor("main", pEnum.EditorKindEnum.Image,"Ed_Image",null,20,100,155,150,cCommon.getLanguageString("Imagen"),getDataSourceById("main").fieldCollectionFindByName("Imagen"),"DM_IMAGEN",0).setImageRounded(true);
            addEditor("main", pEnum.EditorKindEnum.Image,"Ed_Image_First",null,20,101,55,55,"",null,"DM_NOMBRE_60",0).setImageRounded(true).setHideCaption(true).setHideFooter(true).setEditorReadOnly(true);
            // On full-size screens the name editor gets width 350, otherwise -1 is passed as its
            // width.
            if (pBasics.IsFullSize())
                addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Nombre",null,20,101,350,65, cCommon.getLanguageString(R.string.TextoServicio),getDataSourceById("main").fieldCollectionFindByName("Nombre"),"DM_NOMBRE_60",0);
            else
                addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Nombre",null,20,101,-1,65, cCommon.getLanguageString(R.string.TextoServicio),getDataSourceById("main").fieldCollectionFindByName("Nombre"),"DM_NOMBRE_60",0);
            // Ed_Image_Second and Ed_Nombre2 are created only when the count is exactly 2, which
            // matches the count check in viewInitialized that writes to them.
            if (cTranslations.GetCount()==2) {
                addEditor("main", pEnum.EditorKindEnum.Image,"Ed_Image_Second",null,20,105,55,55,"",null,"DM_NOMBRE_60",0).setImageRounded(true).setHideCaption(true).setHideFooter(true).setEditorReadOnly(true);
                if (pBasics.IsFullSize())
                    addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre2", null, 20, 105, 350, 65, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_60", 0);
                else
                    addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre2", null, 20, 105, -1, 65, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_60", 0);
            }
            // With more than two languages, no second field is added; instead Ed_Nombre gets a
            // language button that opens the translation dialog.
            if (cTranslations.GetCount()>2) {
                getDataViewById("main").EditorCollectionFindByName("Ed_Nombre").setTextMultiLanguage(true);
                getDataViewById("main").EditorCollectionFindByName("Ed_Nombre").setOnControlLanguageClickListener(new fpEditor.OnEditorControlLanguageClickListener() {
                    @Override
                    public void onClick(Object sender, fpEditor editor) {
                        aMultiLanguage cProgramSets = new aMultiLanguage(getWindowParent(),context);
                        cProgramSets.setCardCaption(cCommon.getLanguageString(R.string.Traducciones));
                        cProgramSets.setCardKind(pEnum.CardKind.Unbound);
                        cProgramSets.setCardParent(getWindowParent());
                        cProgramSets.CLASE = "TSER";
                        // The dialog receives the code and name currently typed in the editors,
                        // not the stored row, so unsaved edits are included.
                        cProgramSets.CODIGO = (String)getDataViewById("main").EditorCollectionFindByName("Ed_Codigo").GetCurrentValue();
                        cProgramSets.TEXTONATIVO = (String)getDataViewById("main").EditorCollectionFindByName("Ed_Nombre").GetCurrentValue();
                        cProgramSets.ENTITYNAME = (String)getDataViewById("main").EditorCollectionFindByName("Ed_Nombre").GetCurrentValue();
                        cProgramSets.TRANSLATION_VALUES = translationValues;
                        cProgramSets.setOnWindowCloseListener(new OnWindowCloseListener() {
                            @Override
                            public void listener(boolean OkPressed) {
                                // On OK the card takes the dialog's result list. Otherwise it
                                // keeps the dialog's TRANSLATION_VALUES, which is the list handed
                                // in on the line above.
                                if (OkPressed)
                                    translationValues = cProgramSets.RESULT_TRANSLATION_VALUES;
                                else
                                    translationValues = cProgramSets.TRANSLATION_VALUES;
                            }
                        });
                        cProgramSets.createLayout("main");
                    }
                });
            }

            addEditor("main", pEnum.EditorKindEnum.ComboBox,"Ed_Ambito",null,20,110,300,85, cCommon.getLanguageString(R.string.TS_AMBITO),getDataSourceById("main").fieldCollectionFindByName("Ambito"),"DM_TIPO_SERVICIO_AMBITO",0);
            addEditor("main", pEnum.EditorKindEnum.ComboBox,"Ed_Tipo",null,21,110,300,85, cCommon.getLanguageString(R.string.TS_TIPO),getDataSourceById("main").fieldCollectionFindByName("Tipo"),"DM_TIPO_SERVICIO",0);
            addEditor("main", pEnum.EditorKindEnum.ComboBox,"Ed_Tarifa",null,22,110,300,85, cCommon.getLanguageString(R.string.TS_TARIFA),getDataSourceById("main").fieldCollectionFindByName("Tarifa"),"DM_TARIFAS_VENTA",0);
            // Both the default section and the default image category of the image editor are set
            // to "SERV".
            getDataViewById("main").EditorCollectionFindByName("Ed_Image").setDefaultSection("SERV");
            getDataViewById("main").EditorCollectionFindByName("Ed_Image").setImageDefaultCategory("SERV");

        }

        public void AdjustView() {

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
        public void createDataConnection() {

        }
        @Override
        public void createActions() {

        }

        /**
         * This list is shared by viewInitialized, the dialog close handler and afterPostListener,
         * and it is null until viewInitialized runs.
         */
        public ArrayList<ContentValues> translationValues = null;


        public fpEditor.OnCurrentValueChangedListener firstValueListener = new fpEditor.OnCurrentValueChangedListener() {
            @Override
            public void OnCurrentValueChanged(Object sender,Object newValue)
            {
            }
        };

        public fpEditor.OnCurrentValueChangedListener secondValueListener = new fpEditor.OnCurrentValueChangedListener() {
            @Override
            public void OnCurrentValueChanged(Object sender,Object newValue)
            {
            }
        };

        /**
         * Returns true unconditionally, so this listener never stops a post.
         */
        public fpGenericDataSource.OnBeforePost beforePostListener = (cursor, originalInfo, newValues) ->
        {
            return true;
        };

        public fpGenericDataSource.OnAfterPost afterPostListener = (cursor, originalInfo, newValues) ->
        {
            // The whole translation list is saved first under the Codigo from originalInfo. In the
            // two-language case, the Ed_Nombre2 value is then written for the language at position
            // 0, so it wins over any entry for that language in the list.
            cTranslations.SaveAllTranslations("TSER",originalInfo.getAsString("Codigo"),translationValues);
            if (cTranslations.GetCount()==2) {
                int code = cTranslations.GetLanguageCodeAtPos(0);
                String secondValue = (String)getDataViewById("main").EditorCollectionFindByName("Ed_Nombre2").GetCurrentValue();
                cTranslations.SetTranslationForClassCode("TSER",originalInfo.getAsString("Codigo"),code,secondValue);
            }
        };


        @Override
        public void manuallyCreateComponents() {
            super.manuallyCreateComponents();
            // The same listener instances are removed in manuallyDestroyComponents, so each create
            // and destroy pair leaves the shared source as it found it.
            getDataSourceById("main").addOnBeforePost(beforePostListener);
            getDataSourceById("main").addOnAfterPost(afterPostListener);
        }

        @Override
        public void manuallyDestroyComponents() {
            super.manuallyDestroyComponents();
            getDataSourceById("main").removeOnBeforePost(beforePostListener);
            getDataSourceById("main").removeOnAfterPost(afterPostListener);
        }

        @Override
        public void trackEdit(String Id, ContentValues contentValues) {
            // Edits are recorded by the Codigo in contentValues, matching the delete and insert
            // entries for Entity.ServiceKind.
            Trackers.Companion.addTrackerData(Entity.ServiceKind, Kind.Edit, contentValues.getAsString("Codigo"));
        }

        @Override
        public void trackInsert(String Id, ContentValues contentValues) {
            // Inserts are recorded the same way, keyed by the new row's Codigo.
            Trackers.Companion.addTrackerData(Entity.ServiceKind, Kind.Insert, contentValues.getAsString("Codigo"));
        }
    }
}
