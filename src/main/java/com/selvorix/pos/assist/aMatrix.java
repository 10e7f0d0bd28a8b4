/*
 * Manages item differentiations and their lists of values on an assist page backed by two queries,
 * "main" over t0_Diferenciaciones and "valores" over t0_DiferenciacionesValores, with valores
 * bound to main's current Codigo. The same data is shown in two views: "main" holds two button
 * grids, and "grid" holds a button grid plus an editable table of values. The ChangeView fallback
 * switches between these views. Toolbar Insert and Edit go through ActionExecuteListener, which
 * opens aMatrixCard or aMatrixValueCard over the host's own data sources. Before-delete handlers
 * and the value card's before-post check can veto a change, and the track methods log each change
 * against the differentiation code.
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
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.cQuestions;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.trackers.Entity;
import com.selvorix.pos.commons.persistence.trackers.Kind;
import com.selvorix.pos.commons.persistence.trackers.Trackers;
import java.util.ArrayList;

/**
 * Host screen for differentiations. It owns the data sources that both inner cards receive through
 * setDataSources, and it keeps the caller's context for every dialog and card it opens.
 */
public class aMatrix extends fpGenericData {
    public LinearLayout page;

    /**
     * windowParent must be a LinearLayout because instantiatePage casts it. The page is created
     * before the title is set, since getCardCaption reads the caption that instantiatePage stores.
     * setupChangeView comes last because it uses activityForm, which is only assigned just before
     * it.
     */
    public aMatrix(Object windowParent, Context _context,cGenericActivity activityForm) {
        super(null);
        this.context = _context;
        this.keyFields.add("Codigo");
        instantiatePage((LinearLayout)windowParent,R.string.Diferenciaciones);
        this.gsGenericDataKind= pEnum.gsGenericDataKindEnum.Grid;
        HelpInfoSetter.setHelpInfo(activityForm,R.string.Ayuda___Gestion_de_Diferenciaciones_de_Articulo,R.string.HELPDIFERENCIACIONES,"Ayuda___Gestion_de_Diferenciaciones_de_Articulo");
        activityForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Matrix));
        this.addLayer(true,250,false);
        this.addLayer(true,-1,false);
        this.pageLayout = pEnum.PageLayout.Manual;
        this.activityMenu = activityForm.getActivityMenu();
        this.drawerMenu = activityForm.getDrawerMenu();
        this.activityForm = activityForm;
        activityForm.SetTitle(this.getCardCaption());
        this.setOnDataActionAlternative(ActionExecuteListener);
        setupChangeView();
    }

    /**
     * Makes the activity's ChangeView button toggle views by firing the ChangeView action that
     * createActions defined for the visible view, then swaps the button's picture.
     */
    private void setupChangeView() {
        ((cGenericActivity)this.activityForm).setChangeViewEnabled(true);
        ((cGenericActivity)this.activityForm).setDoActionFallback(new cGenericActivity.iDoActionFallback() {
            @Override
            public void doAction(fpAction action) {
                // A null action, or any code other than ChangeView, is ignored by this fallback.
                if (action==null) return;

                if (pBasics.isEquals("ChangeView",action.getCode())) {
                    // currentId names the visible view. From "main", ButtonGrid targets "grid" and
                    // the picture becomes aa_buttons. From any other view, ButtonGridView targets
                    // "main" and the picture becomes aa_grid.
                    if (pBasics.isEquals("main",aMatrix.this.currentId)) {
                        aMatrix.this.getDataActionById("main").actionCollectionFindByName("ButtonGrid").doAction(action);

                        ((cGenericActivity)aMatrix.this.activityForm).setActionPicture(action,"aa_buttons");
                    } else {
                        aMatrix.this.getDataActionById("grid").actionCollectionFindByName("ButtonGridView").doAction(action);

                        ((cGenericActivity)aMatrix.this.activityForm).setActionPicture(action,"aa_grid");
                    }
                }
            }
        });
    }

    /**
     * createPage returns the page container, and its assistpagebody child becomes viewRoot. The
     * caption is resolved from the string resource once and stored for the title.
     */
    public void instantiatePage(LinearLayout parent, int pageCaption) {
        page = createPage(parent, pageCaption);
        viewRoot = (RelativeLayout) page.findViewById(R.id.assistpagebody);
        this.setCardCaption(cCommon.getLanguageString(pageCaption));
    }

    @Override
    public void close() {
        // Base cleanup runs first. The page views are then removed and the reference dropped, so
        // the null check makes a second close a no-op for the page.
        super.close();
        if (page!=null) {
            page.removeAllViews();
            page.removeAllViewsInLayout();
            page=null;
        }
    }

    @Override
    public void createDataConnection() {
        // The ids main and valores are the names that every field, editor, toolbar and handler
        // below looks up. Both queries sort by Nombre, and valores takes an extra true flag that
        // main does not.
        this.addQuery("main", "SELECT * FROM t0_Diferenciaciones order by Nombre", "main");
        this.addQuery("valores", "SELECT * FROM t0_DiferenciacionesValores order by Nombre", "main", true);
        // The subscriber maps main's Codigo onto valores' Codigo_Diferenciacion and binds it, so
        // valores follows the differentiation currently selected in main. mainBeforeDeleteHandler
        // relies on this binding when it counts the valores rows.
        fpSubscriber ss = new fpSubscriber();
        ss.setSubscriptorName("name");
        ss.setSubscriptorDestination(this.getDataSourceById("valores"));
        fpSubscriberSource ss_00 = ss.AddSource("propiedad",this.getDataSourceById("main"));
        ss_00.AddFieldMap("Codigo","Codigo_Diferenciacion");
        ss_00.attachBinding();
        // Both veto handlers are attached to the same source ids that the queries above
        // registered.
        this.getDataSourceById("main").addOnBeforeDelete(mainBeforeDeleteHandler);
        this.getDataSourceById("valores").addOnBeforeDelete(valuesBeforeDeleteHandler);
    }

    /**
     * Refuses to delete a differentiation while the bound valores cursor still has rows. For
     * example, a differentiation with 3 values gives a count of 3, so an alert is shown and false
     * cancels the delete; with 0 values, true lets the delete proceed.
     */
    public fpGenericDataSource.OnBeforeDelete mainBeforeDeleteHandler = new fpGenericDataSource.OnBeforeDelete() {
        @Override
        public boolean onBeforeDelete(pCursor cursor, ContentValues whereKeys) {
            // This reads the row count of the already loaded, bound cursor rather than running a
            // new query, and the local named codigo holds that count.
            int codigo = aMatrix.this.getDataSourceById("valores").getCursor().getCursor().getCount();
            if (codigo>0) {
                MessageDialogs.showAlert(new fpGatewayMessage(aMatrix.this.getContextForDeleteMessage()), pEnum.MessageKind.Alert,R.string.No_se_puede_eliminar_una_diferenciacion_que_tiene_valores__Elimine_primero_los_valores_,"");
                return false;
            }
            return true;
        }
    };

    /**
     * Asks cQuestions.CanDeleteValores about the pair Codigo_Diferenciacion and Codigo taken from
     * whereKeys. If the check refuses, the reason it wrote into the holder is shown as a non-modal
     * alert and false cancels the delete.
     */
    public fpGenericDataSource.OnBeforeDelete valuesBeforeDeleteHandler = new fpGenericDataSource.OnBeforeDelete() {
        @Override
        public boolean onBeforeDelete(pCursor cursor, ContentValues whereKeys) {
            // The holder starts as null and only carries text if the check fills it in.
            cQuestions.Holder<String> message = new cQuestions.Holder<>(null);
            if (!cQuestions.CanDeleteValores(whereKeys.getAsString("Codigo_Diferenciacion"), whereKeys.getAsString("Codigo"), null, message)) {
                fpGatewayMessage cmd = new fpGatewayMessage(aMatrix.this.getContextForDeleteCheck());
                cmd.setKind(pEnum.MessageKind.Alert);
                cmd.setMessage(message.value);
                cmd.setExtendedInfo("");
                cmd.RunNoModal();
                return false;
            }

            return true;
        }
    };

    /**
     * Declares the fields of both sources and the editors of both views. Each view shows the
     * differentiation list and the value list, so switching views changes only the presentation
     * while the data sources stay the same.
     */
    @Override
    public void createFields() {
        this.addField("main","Codigo","DM_CODIGO_20",true,false,true).setFieldDomainNext("NEXT_DIFERENCIACION");
        this.addField("main","Nombre","DM_NOMBRE_60",true,false);
        this.addField("main","PosCodigo","DM_NUMERIC_0DEC",true,false).setFieldDomainNext("NEXT_DIFERENCIACION_POSCODIGO");
        this.addField("main","PosCodBarra","DM_NUMERIC_0DEC",true,false).setFieldDomainNext("NEXT_DIFERENCIACION_POSCODIGOBARRA");

        // In the main view, differentiations appear as a single-selection, text-only button grid
        // with 1 column (2 in low mode) and 10 rows. Its cells have a fixed size, and values
        // cannot be changed from the grid.
        this.addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Propiedades", null, 50, 130 , -1, -1, cCommon.getLanguageString(R.string.Diferenciaciones), this.getDataSourceById("main"), true, "", 0);
        final fpEditor g1=this.getDataViewById("main").EditorCollectionFindByName("Grv_Propiedades");
        g1.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        g1.setGridItemsType("Imageless");
        g1.setGridCellsCanDecreaseSize(false);
        g1.setGridCellsCanIncreaseSize(false);
        g1.setGridCols(1);
        g1.setGridColsLow(2);
        g1.setGridRows(10);
        g1.setGridItemsWidth(100);
        g1.setGridItemsHeight(100);
        g1.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONE);
        g1.setFieldCode(this.getDataSourceById("main").fieldCollectionFindByName("Codigo"));
        EditorFieldSetter.setEditorFields(g1, null, null, null);
        g1.setFieldText(this.getDataSourceById("main").fieldCollectionFindByName("Nombre"));
        g1.setGridCanChangeValues(false);
        // The named empty body is what this grid shows when there are no rows.
        g1.setGridShowEmptyBody("EMPTY_VIEW_MATRIX_GROUP_GRID_BODY");

        // Each value row carries its own Codigo, plus Codigo_Diferenciacion, which the subscriber
        // fills from main's Codigo. It also has the two suffixes, Extender_Articulo and
        // Extender_CodBarras, which aMatrixValueCard checks before posting.
        this.addField("valores","Codigo","DM_CODIGO_20",true,false,true).setFieldDomainNext("NEXT_DIFERENCIACIONES_VALOR");
        this.addField("valores","Codigo_Diferenciacion","DM_DIFERENCIACIONES",true,false);
        this.addField("valores","Nombre","DM_NOMBRE_60",true,false);
        this.addField("valores","Extender_Articulo","DM_NOMBRE_2",true,false);
        this.addField("valores","Extender_CodBarras","DM_NOMBRE_2",true,false);

        // Unlike the differentiation grid, the value grid in the main view uses Articulo-style
        // items in 6 columns (3 in low mode), and its cells may grow or shrink.
        this.addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Valores", null, 300, 130 , -1, -1, cCommon.getLanguageString(R.string.Lista_de_Valores), this.getDataSourceById("valores"), true, "", 1);
        final fpEditor g2=this.getDataViewById("main").EditorCollectionFindByName("Grv_Valores");
        g2.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        g2.setGridItemsType("Articulo");
        g2.setGridCellsCanDecreaseSize(true);
        g2.setGridCellsCanIncreaseSize(true);
        g2.setGridCols(6);
        g2.setGridColsLow(3);
        g2.setGridRows(4);
        g2.setGridRows(5);
        g2.setGridItemsWidth(75);
        g2.setGridItemsHeight(100);
        g2.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONE);
        g2.setFieldCode(this.getDataSourceById("valores").fieldCollectionFindByName("Codigo"));
        EditorFieldSetter.setEditorFields(g2, null, null, null);
        g2.setFieldText(this.getDataSourceById("valores").fieldCollectionFindByName("Nombre"));
        g2.setGridCanChangeValues(false);
        g2.setGridShowEmptyBody("EMPTY_VIEW_MATRIX_VALUES_GRID_BODY");

        // The grid view repeats the differentiation grid from the main view with one difference:
        // it uses SelectionONEPLUS instead of SelectionONE.
        this.addEditor("grid", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Propiedades", null, 50, 130 , -1, -1, cCommon.getLanguageString(R.string.Diferenciaciones), this.getDataSourceById("main"), true, "", 0);
        final fpEditor g3=this.getDataViewById("grid").EditorCollectionFindByName("Grv_Propiedades");
        g3.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        g3.setGridItemsType("Imageless");
        g3.setGridCellsCanDecreaseSize(false);
        g3.setGridCellsCanIncreaseSize(false);
        g3.setGridCols(1);
        g3.setGridColsLow(2);
        g3.setGridRows(10);
        g3.setGridItemsWidth(100);
        g3.setGridItemsHeight(100);
        g3.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
        g3.setFieldCode(this.getDataSourceById("main").fieldCollectionFindByName("Codigo"));
        EditorFieldSetter.setEditorFields(g3, null, null, null);
        g3.setFieldText(this.getDataSourceById("main").fieldCollectionFindByName("Nombre"));
        g3.setGridCanChangeValues(false);
        g3.setGridShowEmptyBody("EMPTY_VIEW_MATRIX_GROUP_GRID_BODY");

        // Here values are shown as a table. The four Edit editors after it name Gr_Valores as
        // their parent and cover Codigo, Nombre and the two suffixes, with widths 70, 315, 100 and
        // 100.
        this.addEditor("grid", pEnum.EditorKindEnum.Grid, "Gr_Valores", null, 300, 130 , -1, -1, cCommon.getLanguageString(R.string.Lista_de_Valores), this.getDataSourceById("valores"), true, "", 1).setGridShowEmptyBody("EMPTY_VIEW_MATRIX_VALUES_GRID_BODY");
        this.addEditor("grid", pEnum.EditorKindEnum.Edit,"Ed_Codigo",this.getDataViewById("grid").EditorCollectionFindByName("Gr_Valores"),50,170,70,cCommon.getLanguageString(R.string.Codigo),this.getDataSourceById("valores").fieldCollectionFindByName("Codigo"),"DM_CODIGO_20",1);
        this.addEditor("grid", pEnum.EditorKindEnum.Edit,"Ed_Nombre",this.getDataViewById("grid").EditorCollectionFindByName("Gr_Valores"),50,210,315,cCommon.getLanguageString(R.string.Nombre),this.getDataSourceById("valores").fieldCollectionFindByName("Nombre"),"DM_NOMBRE_60",1);
        this.addEditor("grid", pEnum.EditorKindEnum.Edit,"Ed_Externder_Articulo",this.getDataViewById("grid").EditorCollectionFindByName("Gr_Valores"),50,210,100,cCommon.getLanguageString(R.string.Suf__Articulo),this.getDataSourceById("valores").fieldCollectionFindByName("Extender_Articulo"),"DM_NOMBRE_2",1);
        this.addEditor("grid", pEnum.EditorKindEnum.Edit,"Ed_Externder_CodBarras",this.getDataViewById("grid").EditorCollectionFindByName("Gr_Valores"),50,210,100,cCommon.getLanguageString(R.string.Suf__Cod__Barras),this.getDataSourceById("valores").fieldCollectionFindByName("Extender_CodBarras"),"DM_NOMBRE_2",1);
    }

    /**
     * Creates four default action sets, one per view and source, matching the four toolbars in
     * createToolBar. The two ChangeView actions point at each other's view, and these are the
     * actions the ChangeView fallback fires.
     */
    @Override
    public void createActions() {
        createDefaultActions("mainpropiedades", "main");
        createDefaultActions("mainvalores", "valores");
        createDefaultActions("gridpropiedades", "main");
        createDefaultActions("gridvalores", "valores");

        addAction("main",0,"ButtonGrid", "ButtonGrid", pEnum.ToolBarAction.ChangeView, "grid");
        addAction("grid",0,"ButtonGridView", "ButtonGridView", pEnum.ToolBarAction.ChangeView, "main");

        // Only the Insert captions change: the button reads Diferenciacion on the differentiation
        // toolbars and Valor on the value toolbars, in both views.
        this.getDataActionById("mainpropiedades").actionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Diferenciacion));
        this.getDataActionById("gridpropiedades").actionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Diferenciacion));

        this.getDataActionById("mainvalores").actionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Valor));
        this.getDataActionById("gridvalores").actionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Valor));
    }

    /**
     * This and the other getContextFor helpers all return the context that was passed to the
     * constructor.
     */
    private Context getContextForCard() {
        return context;
    }

    /**
     * Card for one differentiation row, with editors bound to main's Codigo, Nombre, PosCodigo and
     * PosCodBarra. It creates no connection, toolbar, actions, filter bar or footer of its own.
     * The caller hands it the host's data sources and then calls createLayout("main").
     */
    public class aMatrixCard extends fpGenericData {
        public aMatrixCard(Object windowParent, Context _context) {
            super(null);
            this.dataTable= "t0_Diferenciaciones";
            this.keyFields.add("Codigo");
            this.context = _context;
            this.setWindowParent(windowParent);
            gsGenericDataKind= pEnum.gsGenericDataKindEnum.Grid;

            this.setHelpCaption("");
            this.setHelpMessage("");
            this.setCardHeight(350);
            this.setCardWidth(620);
        }

        @Override
        public void createFields() {
            this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", null, 20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo), this.getDataSourceById("main").fieldCollectionFindByName("Codigo"), "DM_CODIGO_20",0);
            this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 20, 140, 350, 65, cCommon.getLanguageString(R.string.Nombre), this.getDataSourceById("main").fieldCollectionFindByName("Nombre"), "DM_NOMBRE_60",0);
            this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_PosCodigo", null, 20, 200, 155, 65, cCommon.getLanguageString(R.string.Posicion_Codigo), this.getDataSourceById("main").fieldCollectionFindByName("PosCodigo"), "DM_CODIGO_20",0);
            this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_PosCodBarra", null, 420, 200, 185, 65, cCommon.getLanguageString(R.string.Posicion_Codigo_Barras), this.getDataSourceById("main").fieldCollectionFindByName("PosCodBarra"), "DM_CODIGO_20",0);
        }

        @Override
        public void createToolBar() {
        }

        @Override
        public void createActions() {

        }

        @Override
        public void createDataConnection() {

        }

        @Override
        public void trackInsert(String source,ContentValues cv) {
            // A differentiation's inserts and edits are logged against its own Codigo, while
            // deletes are logged by the host's trackDelete.
            Trackers.Companion.addTrackerData(Entity.Matrix, Kind.Insert,cv.getAsString("Codigo"));
        }

        @Override
        public void trackEdit(String source,ContentValues cv) {
            Trackers.Companion.addTrackerData(Entity.Matrix, Kind.Edit,cv.getAsString("Codigo"));
        }

        @Override
        public void createFilterBar() {

        }

        @Override
        public void createFooterBar() {

        }
    }

    private Context getContextForNewValueCard() {
        return context;
    }

    private Context getContextForValueCard() {
        return context;
    }

    private Context getContextForDeleteMessage() {
        return context;
    }

    private Context getContextForDeleteCheck() {
        return context;
    }

    // Doubles single quotes so a value can be embedded in a quoted SQL literal; null stays null
    private static String escapeSqlQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public void createFooterBar() {

    }

    /**
     * Each toolbar id matches an action set from createActions. The numeric argument is 0 for
     * differentiation toolbars and 1 for value toolbars, the same split as the editors' last
     * argument, and the final argument names the view.
     */
    @Override
    public void createToolBar() {
        createDefaultToolBar("mainpropiedades", "main", "mainpropiedades",0,"main");
        createDefaultToolBar("mainvalores", "valores", "mainvalores",1,"main");
        createDefaultToolBar("gridpropiedades", "main", "gridpropiedades",0,"grid");
        createDefaultToolBar("gridvalores", "valores", "gridvalores",1,"grid");
    }

    @Override
    public void createFilterBar() {

    }

    /**
     * Card for one value row, keyed on Codigo plus Codigo_Diferenciacion, and edited over the
     * host's valores source. Its suffix check lives in beforePostListener, which
     * manuallyCreateComponents attaches and manuallyDestroyComponents detaches.
     */
    public class aMatrixValueCard extends fpGenericData {
        public aMatrixValueCard(Object windowParent, Context _context) {
            super(null);
            this.dataTable= "t0_DiferenciacionesValores";
            operationID="valores";
            this.keyFields.add("Codigo");
            this.keyFields.add("Codigo_Diferenciacion");
            this.context = _context;
            this.setWindowParent(windowParent);
            gsGenericDataKind= pEnum.gsGenericDataKindEnum.Grid;

            this.setHelpCaption("");
            this.setHelpMessage("");
            this.setCardHeight(420);
            this.setCardWidth(520);

            operationID = "valores";

        }

        @Override
        public void createFields() {
            this.addEditor("valores", pEnum.EditorKindEnum.Edit, "Ed_Codigo", null, 20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo), this.getDataSourceById("valores").fieldCollectionFindByName("Codigo"), "DM_CODIGO_20",0);
            this.addEditor("valores", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 20, 140, 350, 65, cCommon.getLanguageString(R.string.Nombre), this.getDataSourceById("valores").fieldCollectionFindByName("Nombre"), "DM_NOMBRE_60",0);
            // The differentiation is picked from a ComboBox over DM_DIFERENCIACIONES and bound to
            // Codigo_Diferenciacion, rather than typed in.
            this.addEditor("valores", pEnum.EditorKindEnum.ComboBox, "Ed_Propiedad", null, 20, 200, 125, 65, cCommon.getLanguageString(R.string.Diferenciacion), this.getDataSourceById("valores").fieldCollectionFindByName("Codigo_Diferenciacion"), "DM_DIFERENCIACIONES",0);

            this.addEditor("valores", pEnum.EditorKindEnum.Edit, "Ed_Extender_Articulo", null, 20, 260, 125, 65, cCommon.getLanguageString(R.string.Sufijo_Articulo), this.getDataSourceById("valores").fieldCollectionFindByName("Extender_Articulo"), "DM_CODIGO_20",0);
            this.addEditor("valores", pEnum.EditorKindEnum.Edit, "Ed_Externder_CodBarras", null, 220, 260, 125, 65, cCommon.getLanguageString(R.string.Sufijo_Cod__Barras), this.getDataSourceById("valores").fieldCollectionFindByName("Extender_CodBarras"), "DM_CODIGO_20",0);
        }

        /**
         * Runs before valores posts, and false cancels the post. It reads the card's editors
         * rather than setFields, so it checks the values as the user entered them. It then runs
         * two count queries on a temporary source and must close and destroy that source on every
         * exit path after creating it.
         */
        public fpGenericDataSource.OnBeforePost beforePostListener = new fpGenericDataSource.OnBeforePost() {
            @Override
            public boolean onBeforePost(pCursor cursor, ContentValues whereKeys, ContentValues setFields) {
                fpGenericDataSource actions = null;
                String id=null;
                String codigo_propiedad="";

                // These casts assume that the suffix, code and combo editors hold String values.
                String codigo_articulo = (String) aMatrixValueCard.this.getDataViewById("valores").EditorCollectionFindByName("Ed_Extender_Articulo").GetCurrentValue();
                String codigo_barras = (String) aMatrixValueCard.this.getDataViewById("valores").EditorCollectionFindByName("Ed_Externder_CodBarras").GetCurrentValue();

                id = (String)aMatrixValueCard.this.getDataViewById("valores").EditorCollectionFindByName("Ed_Codigo").GetCurrentValue();
                codigo_propiedad = (String)aMatrixValueCard.this.getDataViewById("valores").EditorCollectionFindByName("Ed_Propiedad").GetCurrentValue();

                // Both suffixes are required, so if either one is null or empty the post stops
                // with an alert before any query runs.
                if (!pBasics.isNotNullAndEmpty(codigo_articulo) || !pBasics.isNotNullAndEmpty(codigo_barras)) {
                    MessageDialogs.showAlert(new fpGatewayMessage(aMatrixValueCard.this.context), pEnum.MessageKind.Alert,R.string.Ha_de_introducir_el_Sufijo_del_Articulo_y_el_Sufijo_del_Codigo_de_Barras_,"");
                    return false;
                }

                // First check, on the article suffix. For id V1, differentiation TALLA and suffix
                // XL, it counts rows where Codigo <> 'V1' and Codigo_Diferenciacion = 'TALLA' and
                // Extender_Articulo = 'XL'. Excluding V1 lets an edited value keep its own suffix,
                // and escaping turns O'N into O''N.
                actions = DataSourceFactory.createDataSource(null, "main");
                QueryAppender.appendAndSetQuery(new StringBuilder("SELECT count (*) from t0_DiferenciacionesValores where Codigo <> '").append(escapeSqlQuotes(id)).append("' and Codigo_Diferenciacion = '").append(escapeSqlQuotes(codigo_propiedad)).append("' and Extender_Articulo = '"), escapeSqlQuotes(codigo_articulo), "'", actions);
                // regs is the number of result rows; when there is a row, count is its first
                // column. Any nonzero count means another value of this differentiation already
                // uses the suffix, so the post is refused.
                int regs=DataConnectionCounter.activateAndCountRows(actions, false);
                if (regs > 0) {
                    actions.getCursor().moveToFirst();
                    long count = actions.getCursor().getCursor().getInt(0);
                    if (count != 0) {
                        fpGatewayMessage cmd = new fpGatewayMessage(aMatrixValueCard.this.context);
                        cmd.setKind(pEnum.MessageKind.Alert);
                        cmd.setMessage(cCommon.getLanguageString(R.string.El_sufijo_de_Articulo_ya_se_utiliza_en_otra_diferenciacion__Cambie_su_valor_));
                        cmd.setExtendedInfo("");
                        cmd.RunNoModal();

                        actions.closeDataConnection();
                        actions.destroy();
                        return false;
                    }
                }
                // Second check, on Extender_CodBarras, built the same way. This time the row count
                // is read directly from the cursor after activateDataConnection, not through
                // DataConnectionCounter.
                actions =DataSourceReplacer.replaceDataSource(actions,null, "main");
                actions.setQuery("SELECT count (*) from t0_DiferenciacionesValores where Codigo <> '" + escapeSqlQuotes(id) + "' and Codigo_Diferenciacion = '" + escapeSqlQuotes(codigo_propiedad) + "' and Extender_CodBarras = '" + escapeSqlQuotes(codigo_barras) + "'");
                actions.activateDataConnection(false);

                if (actions.getCursor().getCursor().getCount() > 0) {
                    actions.getCursor().moveToFirst();
                    long count = actions.getCursor().getCursor().getInt(0);
                    if (count != 0) {
                        fpGatewayMessage cmd = new fpGatewayMessage(aMatrixValueCard.this.context);
                        cmd.setKind(pEnum.MessageKind.Alert);
                        cmd.setMessage(cCommon.getLanguageString(R.string.El_sufijo_de_Codigo_de_Barras_ya_se_utiliza_en_otra_diferenciacion__Cambie_su_valor_));
                        cmd.setExtendedInfo("");
                        cmd.RunNoModal();
                        actions.closeDataConnection();
                        actions.destroy();
                        return false;
                    }
                }
                // Both checks passed, so the temporary source is released and true lets the post
                // go ahead.
                actions.closeDataConnection();
                actions.destroy();
                return true;
            }
        };

        @Override
        public void manuallyCreateComponents() {
            // The listener is attached only after the base creation has run, on the card's valores
            // source.
            super.manuallyCreateComponents();

            getDataSourceById("valores").addOnBeforePost(beforePostListener);
        }

        @Override
        public void manuallyDestroyComponents() {
            // Detaches the listener before the base teardown. Any exception during removal is
            // swallowed, so super.manuallyDestroyComponents still runs.
            try {
                getDataSourceById("valores").removeOnBeforePost(beforePostListener);
            } catch (Exception e) {

            }
            super.manuallyDestroyComponents();
        }

        @Override
        public void createToolBar() {
        }

        @Override
        public void createActions() {

        }

        @Override
        public void createDataConnection() {

        }

        @Override
        public void trackInsert(String source,ContentValues cv) {
            // Inserts and edits of a value are both logged as an Edit of the parent
            // differentiation, keyed by Codigo_Diferenciacion, rather than as events on the value
            // itself.
            Trackers.Companion.addTrackerData(Entity.Matrix, Kind.Edit,cv.getAsString("Codigo_Diferenciacion"));
        }

        @Override
        public void trackEdit(String source,ContentValues cv) {
            Trackers.Companion.addTrackerData(Entity.Matrix, Kind.Edit,cv.getAsString("Codigo_Diferenciacion"));
        }

        @Override
        public void createFilterBar() {

        }

        @Override
        public void createFooterBar() {

        }

    }

    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {
            fpGenericData frm=null;

            // Only Insert and Edit open a card, and a value's Delete is keyed here. Returning false
            // for anything else, including an unknown data source id, leaves the action to the
            // default handling.
            switch (action.getToolBarAction()) {
                case Insert:
                    // The action's data source id picks the card. main opens aMatrixCard laid out
                    // on main, and valores opens aMatrixValueCard laid out on valores. Both get
                    // getDataSources(), so the card edits the same sources that the grids show.
                    if (pBasics.isEquals(action.getDataSourceId(),"main")) {
                        frm = new aMatrixCard(getWindowParent(), getContextForNewCard());
                        frm.setCardCaption(cCommon.getLanguageString(R.string.Crear_nueva_Diferenciacion));
                        frm.setCardKind(pEnum.CardKind.Insert);
                        frm.setCardParent(getWindowParent());
                        frm.setDataSources(getDataSources());
                        frm.createLayout("main");
                        return true;
                    } else if (pBasics.isEquals(action.getDataSourceId(),"valores")) {
                        frm = new aMatrixValueCard(getWindowParent(), getContextForNewValueCard());
                        frm.setCardCaption(cCommon.getLanguageString(R.string.Crear_nuevo_Valor));
                        frm.setCardKind(pEnum.CardKind.Insert);
                        frm.setCardParent(getWindowParent());
                        frm.setDataSources(getDataSources());
                        frm.createLayout("valores");
                        return true;
                    }
                break;
                case Edit:
                    if (pBasics.isEquals(action.getDataSourceId(),"main")) {
                        frm = new aMatrixCard(getWindowParent(), getContextForCard());
                        frm.setCardPreCaption(cCommon.getLanguageString(R.string.Modificar_Diferenciacion_existente).toUpperCase());
                        // The caption comes from the current main row; Codigo C1 with Nombre Color
                        // gives "C1 - Color", under an upper-case pre-caption.
                        frm.setCardCaption(getDataSourceById("main").getCursor().getString("Codigo") + " - " + getDataSourceById("main").getCursor().getString("Nombre"));
                        frm.setCardKind(pEnum.CardKind.Edit);
                        frm.setCardParent(getWindowParent());
                        frm.setDataSources(getDataSources());
                        frm.createLayout("main");
                        return true;
                    } else if (pBasics.isEquals(action.getDataSourceId(),"valores")) {
                        frm = new aMatrixValueCard(getWindowParent(), getContextForValueCard());
                        frm.setCardPreCaption(cCommon.getLanguageString(R.string.Modificar_valor_existente).toUpperCase());
                        frm.setCardCaption(getDataSourceById("valores").getCursor().getString("Codigo") + " - " + getDataSourceById("valores").getCursor().getString("Nombre"));
                        frm.setCardKind(pEnum.CardKind.Edit);
                        frm.setCardParent(getWindowParent());
                        frm.setDataSources(getDataSources());
                        frm.createLayout("valores");
                        return true;
                    }
                    break;
                case Delete:
                    if (pBasics.isEquals(action.getDataSourceId(),"valores")) {
                        // A value is identified by its differentiation plus its own code, as in
                        // aMatrixValueCard, so the same code under another differentiation stays.
                        ArrayList<String> keys = new ArrayList<>();
                        keys.add("Codigo");
                        keys.add("Codigo_Diferenciacion");
                        // The delete passes the host's context. It still goes through
                        // valuesBeforeDeleteHandler, which can veto it.
                        getDataSourceById("valores").actionDelete(keys, context, null);
                        return true;
                    }
                    break;
            }
            return false;
        }
    };

    private Context getContextForNewCard() {
        return this.context;
    }

    /**
     * Compares the source name ignoring case. For "main", it logs a Delete of the differentiation
     * by Codigo. Any other source, including valores, logs an Edit of the parent by
     * Codigo_Diferenciacion, matching aMatrixValueCard's trackers.
     */
    @Override
    public void trackDelete(String source,ContentValues cv) {
        if (pBasics.isEqualsIgnoreCase("main",source)) {
            Trackers.Companion.addTrackerData(Entity.Matrix, Kind.Delete, cv.getAsString("Codigo"));
        } else {
            Trackers.Companion.addTrackerData(Entity.Matrix, Kind.Edit, cv.getAsString("Codigo_Diferenciacion"));
        }
    }

}
