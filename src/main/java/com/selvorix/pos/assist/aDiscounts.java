/*
 * Maintains the discount table tm_Descuentos: a grid page lists the rows ordered by name, and an
 * inner card edits one row. ActionExecuteListener intercepts Insert and Edit from the grid, checks
 * a regional setting and the user's permission, and only then opens a DiscountCard that shares the
 * page's data sources. The card keeps the percentage and amount editors in line with the chosen
 * discount type and validates the percentage before posting. The page refuses deletes that
 * cQuestions rejects. Inserts, edits and deletes are reported to Trackers with the discount code.
 */
package com.selvorix.pos.assist;

import android.content.ContentValues;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.base.gateway.fpGatewayEditText;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.persistence.fpAction;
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
import com.selvorix.pos.database.cDBUsers;

public class aDiscounts extends fpGenericData {
    /**
     * Page view created by instantiatePage; close() empties it and sets it back to null.
     */
    public LinearLayout pageView;
    /**
     * Runs before a row of the main source is deleted: when CanDeleteDescuento refuses the row's
     * code, it shows the reason left in the holder as an alert and returns false; otherwise it
     * returns true.
     */
    public fpGenericDataSource.OnBeforeDelete beforeDeleteListener = new fpGenericDataSource.OnBeforeDelete() {
        @Override
        public boolean onBeforeDelete(pCursor cursor, ContentValues contentValues) {
            cQuestions.Holder holder = new cQuestions.Holder<>(null);
            if (!cQuestions.CanDeleteDescuento(contentValues.getAsString("Codigo"),null,holder)) {
                fpGatewayMessage message = new fpGatewayMessage(aDiscounts.this.context);
                message.setKind(pEnum.MessageKind.Alert);
                message.setMessage((String) holder.value);
                message.setExtendedInfo("");
                message.RunNoModal();
                return false;
            }
            return true;
        }
    };

    /**
     * Alternative handler for toolbar actions, registered in the constructor. Insert and Edit
     * first require the ALLOW_GLOBAL_DISCOUNTS region setting and then the UP_CREATEDISCOUNTS
     * permission; Delete needs only the permission. It returns true whenever it has shown a card,
     * message or toast, and false for a permitted delete and for every other action.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {
            switch (action.getToolBarAction()) {
                case Insert:
                    if (!fpRegionData.getConfigBoolean("ALLOW_GLOBAL_DISCOUNTS")) {
                        cCommon.ShowAbstractMessage1Button(aDiscounts.this.context, pEnum.MessageKind.Alert,
                                cCommon.getLanguageString(R.string.DISCOUNTS_NOT_ALLOWED_CURRENT_REGION), "");
                        return true;
                    } else if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_CREATEDISCOUNTS)) {
                        DiscountCard card = new DiscountCard(getWindowParent(), aDiscounts.this.context);
                        card.setCardCaption(cCommon.getLanguageString(R.string.Insertar_Descuento));
                        card.setCardKind(pEnum.CardKind.Insert);
                        card.setCardParent(getWindowParent());
                        card.setDataSources(getDataSources());
                        card.createLayout("main");
                        return true;
                    } else {
                        inoutToast.ShowErrorToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
                        return true;
                    }
                case Edit:
                    if (!fpRegionData.getConfigBoolean("ALLOW_GLOBAL_DISCOUNTS")) {
                        cCommon.ShowAbstractMessage1Button(aDiscounts.this.context, pEnum.MessageKind.Alert,
                                cCommon.getLanguageString(R.string.DISCOUNTS_NOT_ALLOWED_CURRENT_REGION), "");
                        return true;
                    } else if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_CREATEDISCOUNTS)) {
                        DiscountCard card = new DiscountCard(getWindowParent(), aDiscounts.this.context);
                        card.setCardPreCaption(cCommon.getLanguageString(R.string.Modificar_Descuento).toUpperCase());
                        // Edit captions the card with the current row, read from the grid's cursor
                        // when the action runs; for example code D01 named Staff gives "D01 -
                        // Staff".
                        card.setCardCaption(getDataSourceById("main").getCursor().getString("Codigo") + " - " + getDataSourceById("main").getCursor().getString("Nombre"));
                        card.setCardKind(pEnum.CardKind.Edit);
                        card.setCardParent(getWindowParent());
                        card.setDataSources(getDataSources());
                        card.createLayout("main");
                        return true;
                    } else {
                        inoutToast.ShowErrorToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
                        return true;
                    }
                case Delete:
                    // A permitted delete returns false instead of acting here; the check on
                    // whether the code may be deleted lives in beforeDeleteListener.
                    if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_CREATEDISCOUNTS)) {
                        return false;
                    } else {
                        inoutToast.ShowErrorToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
                        return true;
                    }
                default:
                    return false;
            }
        }
    };

    /**
     * Card for inserting or editing one discount, opened by ActionExecuteListener. Its data
     * connection, toolbar, actions and footer hooks are empty because it works on the data sources
     * handed in by setDataSources rather than building its own.
     */
    public class DiscountCard extends fpGenericData {
        public String discountKind;
        /**
         * Validates before a post, checking only type "1" rows: Porcentaje must parse as a double
         * between 0 and 100 inclusive. For example "12.5" passes and "150" shows
         * Descuento_No_Permitido and returns false. A value like "abc", or a missing one, throws
         * inside Double.valueOf, is caught and shows Descuento_Invalido. Any other type passes
         * unchecked.
         */
        public fpGenericDataSource.OnBeforePost beforePostListener = new fpGenericDataSource.OnBeforePost() {
            @Override
            public boolean onBeforePost(pCursor dataSource, ContentValues contentValues, ContentValues oldValues) {
                boolean result = true;
                if (pBasics.isEquals("1",contentValues.getAsString("Tipo"))) {
                    String descuento = contentValues.getAsString("Porcentaje");
                    try {
                        double d = Double.valueOf(descuento).doubleValue();
                        if (!(d >= 0.0d && d <= 100.0d)) {
                            cCommon.ShowAbstractMessage1Button(com.selvorix.pos.assist.aDiscounts.DiscountCard.this.context, pEnum.MessageKind.Alert,
                                    cCommon.getLanguageString(R.string.Descuento_No_Permitido), "");
                            result = false;
                        }
                    } catch (Exception e) {
                        cCommon.ShowAbstractMessage1Button(com.selvorix.pos.assist.aDiscounts.DiscountCard.this.context, pEnum.MessageKind.Alert,
                                cCommon.getLanguageString(R.string.Descuento_Invalido), "");
                        return false;
                    }
                }
                return result;
            }
        };
        /**
         * Fires when the Ed_Tipo combo changes and switches which amount editor is active. Type
         * "1" enables the percentage and forces the amount to "0"; types "2" and "3" enable the
         * amount and force the percentage to "0", so the unused editor is cleared. Other values
         * change nothing.
         */
        public fpEditor.OnCurrentValueChangedListener typeChangedListener = new fpEditor.OnCurrentValueChangedListener() {
            public void OnCurrentValueChanged(Object vanterior, Object vnuevo) {
                String tipo_dcto = (String) vnuevo;
                if (pBasics.isEquals("1",tipo_dcto)) {
                    ((fpGatewayEditText) DiscountCard.this.getDataViewById("main").EditorCollectionFindByName("Ed_Importe").getComponentReference()).setEnabled(Boolean.valueOf(false));
                    DiscountCard.this.getDataViewById("main").EditorCollectionFindByName("Ed_Importe").SetCurrentValue("0");
                    ((fpGatewayEditText) DiscountCard.this.getDataViewById("main").EditorCollectionFindByName("Ed_Descuento").getComponentReference()).setEnabled(Boolean.valueOf(true));
                }
                if (pBasics.isEquals("2",tipo_dcto)) {
                    ((fpGatewayEditText) DiscountCard.this.getDataViewById("main").EditorCollectionFindByName("Ed_Descuento").getComponentReference()).setEnabled(Boolean.valueOf(false));
                    DiscountCard.this.getDataViewById("main").EditorCollectionFindByName("Ed_Descuento").SetCurrentValue("0");
                    ((fpGatewayEditText) DiscountCard.this.getDataViewById("main").EditorCollectionFindByName("Ed_Importe").getComponentReference()).setEnabled(Boolean.valueOf(true));
                }
                if (pBasics.isEquals("3",tipo_dcto)) {
                    ((fpGatewayEditText) DiscountCard.this.getDataViewById("main").EditorCollectionFindByName("Ed_Descuento").getComponentReference()).setEnabled(Boolean.valueOf(false));
                    DiscountCard.this.getDataViewById("main").EditorCollectionFindByName("Ed_Descuento").SetCurrentValue("0");
                    ((fpGatewayEditText) DiscountCard.this.getDataViewById("main").EditorCollectionFindByName("Ed_Importe").getComponentReference()).setEnabled(Boolean.valueOf(true));
                }
            }
        };

        /**
         * Takes the given window as its parent and fixes the card at 620 by 580; the table and key
         * field match the page, so rows are addressed in tm_Descuentos by Codigo.
         */
        public DiscountCard(Object fragment, Context context) {
            super(null);
            this.dataTable = "tm_Descuentos";
            this.keyFields.add("Codigo");
            this.context = context;
            setWindowParent(fragment);
            this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            setHelpCaption("");
            setHelpMessage("");
            setCardHeight(580);
            setCardWidth(620);
        }

        /**
         * Lays out the five editors against the main source's fields, then attaches
         * typeChangedListener to Ed_Tipo; the listener can only be added after Ed_Tipo exists,
         * since it is looked up by name.
         */
        public void createFields() {
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", null, 20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo), getDataSourceById("main").fieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 20, 140, 500, 65, cCommon.getLanguageString(R.string.Nombre), getDataSourceById("main").fieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
            addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_Tipo", null, 20, 200, 160, 65, cCommon.getLanguageString(R.string.Tipo_Descuento), getDataSourceById("main").fieldCollectionFindByName("Tipo"), "DM_TIPO_DESCUENTO", 0);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Descuento", null, 20, 260, 125, 65, cCommon.getLanguageString(R.string.__Dto_), getDataSourceById("main").fieldCollectionFindByName("Porcentaje"), "DM_PERCENT_2DEC", 0);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", null, 220, 260, 125, 65, cCommon.getLanguageString(R.string.Imp__Dto_), getDataSourceById("main").fieldCollectionFindByName("Importe"), "DM_MONEY", 0);
            getDataViewById("main").EditorCollectionFindByName("Ed_Tipo").addOnCurrentValueChangedListener(this.typeChangedListener);
        }

        /**
         * The post validator is attached here and detached in manuallyDestroyComponents; because
         * the main source is the page's own, a missed removal would leave the check on the page's
         * source after the card closes.
         */
        public void manuallyCreateComponents() {
            getDataSourceById("main").addOnBeforePost(this.beforePostListener);
        }

        public void manuallyDestroyComponents() {
            getDataSourceById("main").removeOnBeforePost(this.beforePostListener);
        }

        /**
         * Applies the same enabling rule as typeChangedListener to the type already in the row
         * when the card opens, which the change listener would not report; for example an edited
         * type "2" row starts with the percentage disabled and set to "0".
         */
        public void viewInitialized() {
            String sKind = getValuesSnapshot("main").getAsString("Ed_Tipo");
            if (pBasics.isEquals("1",sKind)) {
                ((fpGatewayEditText) getDataViewById("main").EditorCollectionFindByName("Ed_Importe").getComponentReference()).setEnabled(Boolean.valueOf(false));
                getDataViewById("main").EditorCollectionFindByName("Ed_Importe").SetCurrentValue("0");
                ((fpGatewayEditText) getDataViewById("main").EditorCollectionFindByName("Ed_Descuento").getComponentReference()).setEnabled(Boolean.valueOf(true));
            }
            if (pBasics.isEquals("2",sKind)) {
                ((fpGatewayEditText) getDataViewById("main").EditorCollectionFindByName("Ed_Descuento").getComponentReference()).setEnabled(Boolean.valueOf(false));
                getDataViewById("main").EditorCollectionFindByName("Ed_Descuento").SetCurrentValue("0");
                ((fpGatewayEditText) getDataViewById("main").EditorCollectionFindByName("Ed_Importe").getComponentReference()).setEnabled(Boolean.valueOf(true));
            }
            if (pBasics.isEquals("3",sKind)) {
                ((fpGatewayEditText) getDataViewById("main").EditorCollectionFindByName("Ed_Descuento").getComponentReference()).setEnabled(Boolean.valueOf(false));
                getDataViewById("main").EditorCollectionFindByName("Ed_Descuento").SetCurrentValue("0");
                ((fpGatewayEditText) getDataViewById("main").EditorCollectionFindByName("Ed_Importe").getComponentReference()).setEnabled(Boolean.valueOf(true));
            }
        }

        public void createFilterBar() {
        }

        public void createToolBar() {
        }

        public void createDataConnection() {
        }

        public void createActions() {
        }

        public void createFooterBar() {
        }

        /**
         * Records the new discount's code with Trackers after an insert; trackEdit below does the
         * same for edits.
         */
        public void trackInsert(String tableName, ContentValues contentValues) {
            Trackers.Companion.addTrackerData(Entity.Discount, Kind.Insert, contentValues.getAsString("Codigo"));
        }

        public void trackEdit(String tableName, ContentValues contentValues) {
            Trackers.Companion.addTrackerData(Entity.Discount, Kind.Edit, contentValues.getAsString("Codigo"));
        }
    }

    /**
     * Builds the page inside the given fragment, which must be a LinearLayout, and wires help
     * text, menus and the action handler from the activity. instantiatePage must run first because
     * it sets the card caption that SetTitle then reads.
     */
    public aDiscounts(Object fragment, Context context, cGenericActivity fTrxActivity) {
        super(null);
        this.context = context;
        this.keyFields.add("Codigo");
        instantiatePage((LinearLayout) fragment, R.string.Descuentos);
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        HelpInfoSetter.setHelpInfo(fTrxActivity, R.string.Ayuda___Mantenimiento_de_Descuentos, R.string.HELPDESCUENTOS, "Ayuda___Mantenimiento_de_Descuentos");
        fTrxActivity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Discounts));
        this.pageLayout = pEnum.PageLayout.Single_Actions;
        this.activityMenu = fTrxActivity.getActivityMenu();
        this.drawerMenu = fTrxActivity.getDrawerMenu();
        this.activityForm = fTrxActivity;
        ((cGenericActivity) this.activityForm).SetTitle(getCardCaption());
        setOnDataActionAlternative(ActionExecuteListener);
    }

    /**
     * Releases the page view after the base close; the null check makes a second call skip the
     * cleanup.
     */
    public void close() {
        super.close();
        if (this.pageView != null) {
            this.pageView.removeAllViews();
            this.pageView.removeAllViewsInLayout();
            this.pageView = null;
        }
    }

    public void createFilterBar() {
    }

    /**
     * The default toolbar is created only for a local connection; other connection kinds get no
     * toolbar from this page.
     */
    public void createToolBar() {
        if (cCore.INSTANCE.getConnectionKind() == cCore.ConnectionKindEnum.local) {
            createDefaultToolBar("main", "main", "main", 0);
        }
    }

    /**
     * Loads all discounts sorted by name into the main source, names its table tm_Descuentos and
     * attaches the delete check.
     */
    public void createDataConnection() {
        addQuery("main", "SELECT * FROM tm_Descuentos order by Nombre", "main");
        getDataSourceById("main").setTableName("tm_Descuentos");
        getDataSourceById("main").addOnBeforeDelete(this.beforeDeleteListener);
    }

    public void createActions() {
        createDefaultActions("main", "main");
    }

    /**
     * Declares the five data fields with their domains, then a grid over the main source with one
     * column per field; an empty grid shows the EMPTY_VIEW_DISCOUNTS_GRID_BODY body.
     */
    public void createFields() {
        addField("main", "Codigo", "DM_CODIGO_20", Boolean.valueOf(true), Boolean.valueOf(false), Boolean.valueOf(true)).setFieldDomainNext("NEXT_DESCUENTO");
        addField("main", "Nombre", "DM_NOMBRE_60", Boolean.valueOf(true), Boolean.valueOf(false));
        addField("main", "Tipo", "DM_TIPO_DESCUENTO", Boolean.valueOf(true), Boolean.valueOf(false), "1");
        addField("main", "Porcentaje", "DM_PERCENT_2DEC", Boolean.valueOf(true), Boolean.valueOf(false), Float.valueOf(0.0f));
        addField("main", "Importe", "DM_MONEY", Boolean.valueOf(true), Boolean.valueOf(false), Float.valueOf(0.0f));
        Boolean visible = Boolean.valueOf(true);
        addEditor("main", pEnum.EditorKindEnum.Grid, "Gr_Descuentos", null, 50, 90, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Descuentos), getDataSourceById("main"), visible, "", 0).setGridShowEmptyBody("EMPTY_VIEW_DISCOUNTS_GRID_BODY");
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", getDataViewById("main").EditorCollectionFindByName("Gr_Descuentos"), 50, 170, 70, cCommon.getLanguageString(R.string.Codigo), getDataSourceById("main").fieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", getDataViewById("main").EditorCollectionFindByName("Gr_Descuentos"), 50, 210, 325, cCommon.getLanguageString(R.string.Nombre), getDataSourceById("main").fieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Tipo", getDataViewById("main").EditorCollectionFindByName("Gr_Descuentos"), 50, 210, 120, cCommon.getLanguageString(R.string.Tipo), getDataSourceById("main").fieldCollectionFindByName("Tipo"), "DM_TIPO_DESCUENTO", 0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Porcentaje", getDataViewById("main").EditorCollectionFindByName("Gr_Descuentos"), 50, 210, 100, cCommon.getLanguageString(R.string.__Dto_), getDataSourceById("main").fieldCollectionFindByName("Porcentaje"), "DM_PERCENT_2DEC", 0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", getDataViewById("main").EditorCollectionFindByName("Gr_Descuentos"), 50, 210, 100, cCommon.getLanguageString(R.string.Imp__Dto_), getDataSourceById("main").fieldCollectionFindByName("Importe"), "DM_MONEY", 0);
    }

    public void createFooterBar() {
    }

    /**
     * Creates the page inside master and keeps its assistpagebody layout as the view root; the
     * caption comes from the same string resource as the page title.
     */
    public void instantiatePage(LinearLayout master, int nResourceCaption) {
        this.pageView = createPage(master, nResourceCaption);
        this.viewRoot = (RelativeLayout) this.pageView.findViewById(R.id.assistpagebody);
        setCardCaption(cCommon.getLanguageString(nResourceCaption));
    }

    /**
     * Reports a deleted discount's code to Trackers; inserts and edits are tracked by
     * DiscountCard.
     */
    public void trackDelete(String tableName, ContentValues contentValues) {
        Trackers.Companion.addTrackerData(Entity.Discount, Kind.Delete, contentValues.getAsString("Codigo"));
    }
}
