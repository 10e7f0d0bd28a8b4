/*
 * Builds a supplier maintenance page: a grid over tm_Proveedores with a text filter, plus a card
 * for inserting or editing one supplier. The outer class sets up the page and its listeners in the
 * constructor, and the framework overrides declare its query, fields, editors, actions and
 * toolbar. The action listener handles Insert and Edit by opening a SupplierCard that is given the
 * page's own data sources, so the card works on the grid's current row. Deletes pass a cQuestions
 * check first, card posts must carry a valid Email, and inserts, edits and deletes are recorded
 * through Trackers.
 */
package com.selvorix.pos.assist;

import android.content.ContentValues;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.cQuestions;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.trackers.Entity;
import com.selvorix.pos.commons.persistence.trackers.Kind;
import com.selvorix.pos.commons.persistence.trackers.Trackers;

public class aSuppliers extends fpGenericData {
    /**
     * Page created by instantiatePage; close empties it and sets it to null.
     */
    public LinearLayout pageView;
    /**
     * Domain for the TipoImpuesto field, chosen in the constructor from the RECARGO_EQUIVALENCIA
     * flag; createFields reads it, so it must be set before that method runs.
     */
    public String taxTypeDomain;

    /**
     * Creates the page inside pageLayout, takes its assistpagebody view as viewRoot and sets the
     * localized title as the caption.
     */
    public void instantiatePage(LinearLayout pageLayout, int title) {
        this.pageView = createPage(pageLayout, title);
        // The page must hold a view with this id that is a RelativeLayout, or the cast or the
        // lookup fails.
        this.viewRoot = (RelativeLayout) this.pageView.findViewById(R.id.assistpagebody);
        setCardCaption(cCommon.getLanguageString(title));
    }

    /**
     * pageLayout must be a LinearLayout, since it is cast without a check.
     */
    public aSuppliers(Object pageLayout, final Context context, final cGenericActivity parent) {
        super(null);
        this.context = context;
        // Codigo is the only key field of the page.
        this.keyFields.add("Codigo");
        instantiatePage((LinearLayout) pageLayout, R.string.Proveedores);
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        HelpInfoSetter.setHelpInfo(parent,
                R.string.Ayuda___Mantenimiento_de_Proveedores,
                R.string.HELPPROVEEDORES,
                "Ayuda___Mantenimiento_de_Proveedores");
        parent.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Suppliers));
        this.pageLayout = pEnum.PageLayout.Single_Actions;
        this.activityMenu = parent.getActivityMenu();
        this.drawerMenu = parent.getDrawerMenu();
        this.activityForm = parent;
        // Uses the caption that instantiatePage set, so the page must be built before this call.
        parent.SetTitle(getCardCaption());
        // Field initializers run before this body once super returns, so ActionExecuteListener is
        // already non-null here.
        this.setOnDataActionAlternative(this.ActionExecuteListener);
        // Picks one of two tax-type domains; SupplierCard repeats the same choice for its own
        // combo box.
        if (fpRegionData.getConfigBoolean("RECARGO_EQUIVALENCIA"))
            taxTypeDomain = "DM_TIPO_IMPUESTO_ENT_CONRECARGO";
        else
            taxTypeDomain = "DM_TIPO_IMPUESTO_ENT_SINRECARGO";
    }

    @Override
    public void createDataConnection() {
        // The unfiltered query, sorted by Nombre; the filter action goes back to this same text
        // when the filter box is empty.
        addQuery("main", "SELECT * FROM tm_Proveedores order by Nombre", "main");
        getDataSourceById("main").setTableName("tm_Proveedores");
        // Every delete on this source first passes through beforeDeleteListener.
        getDataSourceById("main").addOnBeforeDelete(beforeDeleteListener);
    }

    @Override
    public void createFields() {
        addField("main", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_PROVEEDOR");
        addField("main", "Nombre", "DM_NOMBRE_60", true, false);
        addField("main", "Direccion", "DM_NOMBRE_60", false, false);
        addField("main", "Poblacion", "DM_NOMBRE_60", false, false);
        addField("main", "CPostal", "DM_NOMBRE_60", false, false);
        addField("main", "Provincia", "DM_NOMBRE_60", false, false);
        addField("main", "Telefono", "DM_NOMBRE_60", false, false);
        addField("main", "NIF", "DM_NOMBRE_60", false, false, " ");
        addField("main", "Email", "DM_NOMBRE_60", false, false);
        addField("main", "Descuento", "DM_DESCUENTOS", false, false);
        addField("main", "Estado", "DM_ESTADO", true, false, "A");
        addField("main", "Tarifa", "DM_TARIFAS_COMPRA", true, false);
        // Uses the domain chosen in the constructor, so the field follows the RECARGO_EQUIVALENCIA
        // flag.
        addField("main", "TipoImpuesto", taxTypeDomain, true, false, "1");

        // Text box whose value the Bt_ButtonFiltro action reads to build the filtered query.
        addEditor("main",
                pEnum.EditorKindEnum.Edit,
                "Ed_Filtro",
                null,
                20,100,200,cCommon.getLanguageString("Filtro"),
                null,
                "DM_NOMBRE_20", 0);

        addEditor("main",
                pEnum.EditorKindEnum.Button,
                "Bt_ButtonFiltro",
                null,
                230,100,0,65,cCommon.getLanguageString("Filtrar"),
                this.getDataSourceById("main"), false, "", 0).setHideCaption(true);
        // Looks up the action by the same name that createActions gives it, so the two names must
        // match for the button to fire.
        this.getDataViewById("main").EditorCollectionFindByName("Bt_ButtonFiltro").setActionOnClick(this.getDataActionById("main").actionCollectionFindByName("Bt_ButtonFiltro"));
        this.getDataViewById("main").EditorCollectionFindByName("Bt_ButtonFiltro").setbW(true).setButtonOnlyImage(true).setButtonDrawableResource(R.drawable.aa_filter);

        // The grid is bound to the main source and shows the EMPTY_VIEW_SUPPLIERS_GRID_BODY view
        // when the cursor has no rows.
        addEditor("main",
                pEnum.EditorKindEnum.Grid,
                "Gr_Proveedores",
                null,
                50,90,-1,-1,"",this.getDataSourceById("main"), true, "", 0).
                setGridShowEmptyBody("EMPTY_VIEW_SUPPLIERS_GRID_BODY");

        // This editor and the three after it are passed the grid as their parent and each one
        // binds a single field of the main source: Codigo, Nombre, NIF and Estado.
        addEditor("main",
                pEnum.EditorKindEnum.Edit,
                "Ed_Codigo",
                this.getDataViewById("main").EditorCollectionFindByName("Gr_Proveedores"),
                50,170,70,cCommon.getLanguageString(R.string.Codigo),
                this.getDataSourceById("main").fieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);

        addEditor("main",
                pEnum.EditorKindEnum.Edit,
                "Ed_Nombre",
                this.getDataViewById("main").EditorCollectionFindByName("Gr_Proveedores"),
                50,210,325,cCommon.getLanguageString(R.string.Nombre),
                this.getDataSourceById("main").fieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);

        addEditor("main",
                pEnum.EditorKindEnum.Edit,
                "Ed_NIF",
                this.getDataViewById("main").EditorCollectionFindByName("Gr_Proveedores"),
                50,210,120,cCommon.getLanguageString(R.string.NIF),
                this.getDataSourceById("main").fieldCollectionFindByName("NIF"), "DM_NOMBRE_60", 0);

        addEditor("main",
                pEnum.EditorKindEnum.Edit,
                "Ed_Estado",
                this.getDataViewById("main").EditorCollectionFindByName("Gr_Proveedores"),
                50,210,100,cCommon.getLanguageString(R.string.ESTADO),
                this.getDataSourceById("main").fieldCollectionFindByName("Estado"), "DM_ESTADO", 0);
    }

    @Override
    public void createActions() {
        createDefaultActions("main", "main");
        // Registers the filter button as a Custom toolbar action, which ActionExecuteListener
        // handles in its Custom branch by matching the code.
        this.addAction("main", 0,"Bt_ButtonFiltro","Bt_ButtonFiltro", pEnum.ToolBarAction.Custom,"main");
    }

    @Override
    public void createToolBar() {
        this.createDefaultToolBar("main", "main", "main", 0);
    }

    /**
     * Left empty: the filter is built from the editors in createFields.
     */
    @Override
    public void createFilterBar() {

    }

    @Override
    public void createFooterBar() {

    }

    /**
     * Static accessor that lets the anonymous listeners reach the page's context; the two below
     * return the same field.
     */
    public static Context contextOf(aSuppliers caller) {
        return caller.context;
    }

    public static Context contextForInsert(aSuppliers caller) {
        return caller.context;
    }

    public static Context contextForEdit(aSuppliers caller) {
        return caller.context;
    }

    /**
     * Runs before a row is deleted. It passes the row's Codigo to cQuestions.CanDeleteProveedor,
     * which fills errorMessage when the delete is not allowed.
     */
    public fpGenericDataSource.OnBeforeDelete beforeDeleteListener = new fpGenericDataSource.OnBeforeDelete() {
        @Override
        public boolean onBeforeDelete(pCursor cursor, ContentValues contentValues) {
            // Holder used as an out parameter, so the check can return its reason text along with
            // the boolean.
            cQuestions.Holder<String> errorMessage = new cQuestions.Holder<>(null);

            if (!cQuestions.CanDeleteProveedor(contentValues.getAsString("Codigo"),null,errorMessage)) {
                // Shows the reason without a modal dialog, then returns false so the delete does
                // not go on.
                fpGatewayMessage message = new fpGatewayMessage(contextOf(aSuppliers.this));
                message.setKind(pEnum.MessageKind.Alert);
                message.setMessage(errorMessage.value);
                message.setExtendedInfo("");
                message.RunNoModal();
                return false;
            }

            return true;
        }
    };

    /**
     * Handles the page's toolbar actions. Insert, Edit and Custom return true, and any other
     * action returns false from the initial value. A Custom action returns true even when its code
     * is not Bt_ButtonFiltro.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {
            boolean toReturn = false;
            String oCodigo;
            fpGenericDataSource ds;

            switch (action.getToolBarAction()) {
                case Insert:
                    // The new card gets this page's data sources rather than opening its own, so
                    // its editors write into the grid's main source.
                    fpGenericData card = new SupplierCard(getWindowParent(), contextForInsert(aSuppliers.this));
                    card.setCardCaption(cCommon.getLanguageString(R.string.Insertar_Proveedor));
                    card.setCardKind(pEnum.CardKind.Insert);
                    card.setCardParent(getWindowParent());
                    card.setDataSources(getDataSources());
                    card.createLayout("main");
                    toReturn = true;
                    break;
                case Edit:
                    card = new SupplierCard(getWindowParent(), contextForEdit(aSuppliers.this));
                    card.setCardPreCaption(cCommon.getLanguageString(R.string.Modificar_Proveedor).toUpperCase());
                    // The caption comes from the current cursor row, so the Edit action needs a
                    // selected row; Codigo "P001" and Nombre "Sample" give "P001 - Sample".
                    card.setCardCaption(getDataSourceById("main").getCursor().getString("Codigo") + " - " + getDataSourceById("main").getCursor().getString("Nombre"));
                    card.setCardKind(pEnum.CardKind.Edit);
                    card.setCardParent(getWindowParent());
                    card.setDataSources(getDataSources());
                    card.createLayout("main");
                    toReturn = true;
                    break;
                case Custom:
                    if (pBasics.isEquals(action.getCode(),"Bt_ButtonFiltro")) {
                        // The raw text of the filter box; a null or empty value takes the else
                        // branch and restores the full list.
                        oCodigo = ((String) (getDataViewById("main").EditorCollectionFindByName("Ed_Filtro").GetCurrentValue()));
                        if (pBasics.isNotNullAndEmpty(oCodigo)) {
                            // Wraps the text for LIKE, so "ab" becomes "%ab%" and matches any
                            // Codigo or Nombre containing "ab".
                            oCodigo = "%" + oCodigo + "%";
                            ds = getDataSourceById("main");
                            ds.setQuery("SELECT * FROM tm_Proveedores where (Codigo like '" + pBasics.Normalize(oCodigo) + "' or Nombre like '" + pBasics.Normalize(oCodigo) + "') order by Nombre asc");
                            // Re-runs the replaced query so the grid shows the new result.
                            ds.refreshCursor();
                        } else {
                            ds = getDataSourceById("main");
                            ds.setQuery("SELECT * FROM tm_Proveedores order by Nombre");
                            ds.refreshCursor();
                        }
                    }
                    toReturn = true;
                    break;
            }
            return toReturn;
        }
    };

    @Override
    public void trackDelete(String tableName, ContentValues source) {
        // Records the deleted supplier by its Codigo.
        Trackers.Companion.addTrackerData(Entity.Supplier, Kind.Delete, source.getAsString("Codigo"));
    }

    @Override
    public void close() {
        // The base close runs first, then the page views are released; the null check lets a
        // second close do nothing.
        super.close();
        if (pageView != null) {
            pageView.removeAllViews();
            pageView.removeAllViewsInLayout();
            pageView = null;
        }
    }

    /**
     * Single-supplier form used for both insert and edit. It declares no data connection of its
     * own and works on the sources handed to it through setDataSources. Its taxTypeDomain is
     * chosen from the same flag and hides the outer field of the same name.
     */
    public class SupplierCard extends fpGenericData {
        public String extraValue;
        public String taxTypeDomain;

        public SupplierCard(Object oParent, Context oContext) {
            super(null);
            this.dataTable = "tm_Proveedores";
            this.keyFields.add("Codigo");
            this.context = oContext;
            this.setWindowParent(oParent);
            this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            this.setHelpCaption("");
            this.setHelpMessage("");
            // Fixed card size of 620 by 580.
            this.setCardHeight(580);
            this.setCardWidth(620);

            if (fpRegionData.getConfigBoolean("RECARGO_EQUIVALENCIA"))
                taxTypeDomain = "DM_TIPO_IMPUESTO_ENT_CONRECARGO";
            else
                taxTypeDomain = "DM_TIPO_IMPUESTO_ENT_SINRECARGO";

        }

        @Override
        public void createFields() {
            // Every editor looks up its field in the shared main source, so setDataSources must be
            // called before the fields are created.
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo",
                    null, 20,80,100,65,cCommon.getLanguageString(R.string.Codigo),
                    getDataSourceById("main").fieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
            addEditor("main", pEnum.EditorKindEnum.Switch, "Ed_Estado",
                    null, 160,88,130,65,cCommon.getLanguageString(R.string.Estado),
                    getDataSourceById("main").fieldCollectionFindByName("Estado"), "DM_ESTADO", 0);
            // Tax-type combo box that lists the domain chosen in the constructor.
            addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_Impuestos",
                    null, 330,80,200,65,cCommon.getLanguageString("Impuestos"),
                    getDataSourceById("main").fieldCollectionFindByName("TipoImpuesto"), taxTypeDomain, 0);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre",
                    null, 20,140,500,65,cCommon.getLanguageString(R.string.Nombre),
                    getDataSourceById("main").fieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Direccion",
                    null, 20,200,300,65,cCommon.getLanguageString(R.string.Direccion),
                    getDataSourceById("main").fieldCollectionFindByName("Direccion"), "DM_NOMBRE_60", 0);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_CPostal",
                    null, 340,200,180,65,cCommon.getLanguageString(R.string.CPostal),
                    getDataSourceById("main").fieldCollectionFindByName("CPostal"), "DM_POSTAL", 0);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Poblacion",
                    null, 20,260,300,65,cCommon.getLanguageString(R.string.Poblacion),
                    getDataSourceById("main").fieldCollectionFindByName("Poblacion"), "DM_NOMBRE_40", 0);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Provincia",
                    null, 340,260,180,65,cCommon.getLanguageString(R.string.Provincia),
                    getDataSourceById("main").fieldCollectionFindByName("Provincia"), "DM_NOMBRE_30", 0);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_NIF",
                    null, 20,320,150,65,cCommon.getLanguageString(R.string.NIF),
                    getDataSourceById("main").fieldCollectionFindByName("NIF"), "DM_NOMBRE_20", 0);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Telefono",
                    null, 190,320,150,65,cCommon.getLanguageString(R.string.Telefono),
                    getDataSourceById("main").fieldCollectionFindByName("Telefono"), "DM_NOMBRE_20", 0);
            addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_Descuento",
                    null, 360,320,200,65,cCommon.getLanguageString(R.string.Descuento),
                    getDataSourceById("main").fieldCollectionFindByName("Descuento"), "DM_DESCUENTOS", 0);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_EMAIL",
                    null, 20,380,300,65,cCommon.getLanguageString(R.string.e_mail),
                    getDataSourceById("main").fieldCollectionFindByName("Email"), "DM_NOMBRE_60", 0);
            addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_Tarifa",
                    null, 340,380,200,65,cCommon.getLanguageString(R.string.Tarifa_Especial),
                    getDataSourceById("main").fieldCollectionFindByName("Tarifa"), "DM_TARIFAS_COMPRA", 0);

            // When ALLOW_GLOBAL_DISCOUNTS is off, the discount can be seen but not changed.
            if (!fpRegionData.getConfigBoolean("ALLOW_GLOBAL_DISCOUNTS")) {
                getDataViewById("main").EditorCollectionFindByName("Ed_Descuento").setEditorReadOnly(true);
            }
        }

        /**
         * Left empty: the data sources come from the outer page through setDataSources.
         */
        @Override
        public void createDataConnection() {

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
         * Removes and then re-adds the post check. Because the source belongs to the outer page,
         * this keeps a single registration even if it is called more than once. A failed removal
         * is ignored.
         */
        @Override
        public void manuallyCreateComponents() {
            try {
                getDataSourceById("main").removeOnBeforePost(beforePostListener);
            } catch (Exception ex) {

            }
            getDataSourceById("main").addOnBeforePost(beforePostListener);
        }

        /**
         * Unhooks the check from the shared source, so later posts on the page do not run this
         * card's listener.
         */
        @Override
        public void manuallyDestroyComponents() {
            try {
                getDataSourceById("main").removeOnBeforePost(beforePostListener);
            } catch (Exception ex) {

            }
        }

        @Override
        public void trackInsert(String tableName, ContentValues source) {
            // Records the inserted supplier by its Codigo; trackEdit below does the same for
            // changes.
            Trackers.Companion.addTrackerData(Entity.Supplier, Kind.Insert, source.getAsString("Codigo"));
        }

        @Override
        public void trackEdit(String tableName, ContentValues source) {
            Trackers.Companion.addTrackerData(Entity.Supplier, Kind.Edit, source.getAsString("Codigo"));
        }

        /**
         * Static accessor that gives the post listener the card's context for its message.
         */
        public static Context contextOfCard(SupplierCard card) {
            return card.context;
        }

        @Override
        public void viewInitialized() {

        }

        /**
         * Runs before the card saves a row. A null value set is refused, and an Email that is
         * neither null nor empty must pass isValidEmail or the user is warned and the post is
         * refused. A missing Email skips the check.
         */
        public fpGenericDataSource.OnBeforePost beforePostListener = new fpGenericDataSource.OnBeforePost() {
            @Override
            public boolean onBeforePost(pCursor cursor, ContentValues contentValues, ContentValues contentKey) {
                if (contentValues == null) return false;

                if (pBasics.isNotNullAndEmpty(contentValues.getAsString("Email")) && !pBasics.isValidEmail(contentValues.getAsString("Email"))) {
                    pMessage.ShowMessage(contextOfCard(SupplierCard.this),cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.invalidemailaddress), pEnum.MessageKind.Alert);
                    return false;
                }
                return true;
            }
        };
    }
}
