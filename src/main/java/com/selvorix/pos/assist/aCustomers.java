/*
 * Implements the customer maintenance screens over the tm_Clientes table. aCustomers is the list
 * page: a filterable grid of customers with Insert, Edit, Delete, Filter and, on remote
 * connections, Sync actions, all dispatched through ActionExecuteListener. Insert and Edit open an
 * aCustomerCard, which shares the page's data sources. The card validates before saving (required
 * fields, a remote fiscal check, a duplicate-document check) and runs its post-save work after a
 * save. For regions offering the RUC button, an aCustomerGetByRuc card first looks the number up
 * remotely and hands its READED_VALUES to a new insert card as preloadValues. The tax-type domain
 * name must be chosen in the constructor before createFields reads it.
 */
package com.selvorix.pos.assist;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.devices.fpBaseDevice;
import com.selvorix.base.components.devices.fpDeviceMagnetic;
import com.selvorix.base.components.devices.fpDeviceScanner;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.components.fpEditGrid;
import com.selvorix.base.components.fpEditLabel;
import com.selvorix.base.components.fpEditText;
import com.selvorix.base.data.QueryDataSourceOpener;
import com.selvorix.base.data.database.fpGenericCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.base.gateway.fpGatewayCardUnbound;
import com.selvorix.base.gateway.fpGatewayEditBaseControl;
import com.selvorix.base.gateway.fpGatewayEditButton;
import com.selvorix.base.gateway.fpGatewayEditComboBox;
import com.selvorix.base.gateway.fpGatewayEditGrid;
import com.selvorix.base.gateway.fpGatewayEditLabel;
import com.selvorix.base.gateway.fpGatewayEditSwitch;
import com.selvorix.base.gateway.fpGatewayEditText;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.persistence.DomainFactory;
import com.selvorix.base.persistence.LookupConfigurer;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpCommonDomains;
import com.selvorix.base.persistence.fpDataDomain;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.base.persistence.fpField;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.cRestfulCheckFiscalCustomer;
import com.selvorix.cloud.commons.restful.cRestfulGetCustomerByRuc;
import com.selvorix.cloud.commons.structs.cRucInformationResponse;
import com.selvorix.cloud.commons.structs.cStoreActivities;
import com.selvorix.cloud.commons.structs.setup.cCustomer;
import com.selvorix.components.messages.ProgressDialogIndeterminate;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cQuestions;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.trackers.Entity;
import com.selvorix.pos.commons.persistence.trackers.Kind;
import com.selvorix.pos.commons.persistence.trackers.Trackers;
import com.selvorix.pos.commons.syncro.syClientes;
import com.selvorix.pos.database.cCountryFillerDomain;
import com.selvorix.pos.database.cDBCustomers;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.licensemgr.cLicenseManager;
import com.selvorix.pos.server.generators.SetupData;
import com.selvorix.pos.server.generators.download.DownloadOnlyCustomers;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * List page for customers, built on fpGenericData with a single "main" data source, data view and
 * data action. The constructor lays out the page and sets the tax domain, the createX overrides
 * declare fields, actions and toolbar, and ActionExecuteListener handles every toolbar button,
 * including opening the nested cards.
 */
public class aCustomers extends fpGenericData {

    /**
     * Notified on the main thread after a card created from this page inserts a customer, once the
     * grid has been moved to the new row; null means nobody is notified.
     */
    public ICustomerCreatedCallback customerCreatedCallback;
    public LinearLayout pageView;
    /**
     * When true, the initial query, the filter query, the filter reset and the refresh after Sync
     * all add Estado = 'A'. createDataConnection reads it for the first query, so it has to be set
     * before that runs; later changes only take effect on the next filter or sync refresh.
     */
    public boolean OnlyActive = false;

    /**
     * The order of steps matters. The key field is registered and the page view created before the
     * caption is set on the activity. The tax domain name is stored before createFields passes it
     * to the TipoImpuesto field, and the country domain is filled so the Country field has its
     * default available.
     */
    public aCustomers(Object oWindowParent, Context context, cGenericActivity activity) {
        super(null);

        this.context = context;

        // Codigo identifies a customer row; the cards, the delete check and the trackers all key
        // on it.
        this.keyFields.add("Codigo");

        // Builds pageView and viewRoot; the activity title set below reads the caption stored by
        // this call.
        instantiatePage((LinearLayout) oWindowParent, R.string.Clientes);

        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        HelpInfoSetter.setHelpInfo(activity, R.string.Ayuda___Mantenimiento_de_Clientes, R.string.HELPCLIENTES, "Ayuda___Mantenimiento_de_Clientes");

        activity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Customers));

        this.pageLayout = pEnum.PageLayout.Single_Actions;
        this.activityMenu = activity.getActivityMenu();
        this.drawerMenu = activity.getDrawerMenu();
        this.activityForm = activity;
        activity.SetTitle(this.getCardCaption());

        // Routes toolbar actions through ActionExecuteListener, which decides per action whether
        // it is fully handled here.
        this.setOnDataActionAlternative(ActionExecuteListener);

        // The region setting RECARGO_EQUIVALENCIA picks which tax-type domain the TipoImpuesto
        // field uses; aCustomerCard applies the same rule to its own taxDomain, so both screens
        // list the same choices.
        if (fpRegionData.getConfigBoolean("RECARGO_EQUIVALENCIA"))
            DOMINIO_TIPO_IMPUESTO = "DM_TIPO_IMPUESTO_ENT_CONRECARGO";
        else
            DOMINIO_TIPO_IMPUESTO = "DM_TIPO_IMPUESTO_ENT_SINRECARGO";

        // Must run before createFields, whose Country field takes
        // cCountryFillerDomain.getDefaultCountry() as its default and uses the DM_CUSTOMER_COUNTRY
        // domain.
        cCountryFillerDomain.fillCountryDomain();
    }

    @Override
    public void close() {
        super.close();
        if (this.pageView!=null) {
            this.pageView.removeAllViews();
            this.pageView.removeAllViewsInLayout();
            this.pageView = null;
        }
    }

    /**
     * Creates the page inside the given parent and keeps viewRoot pointing at its assistpagebody
     * container, where the editors declared in createFields are placed. The caption string is
     * resolved from the resource id.
     */
    public void instantiatePage(LinearLayout oWindowParent, int lngCaption) {
        View view = oWindowParent;

        this.pageView = this.createPage((LinearLayout) view, lngCaption);

        viewRoot = (RelativeLayout) pageView.findViewById(R.id.assistpagebody);

        this.setCardCaption(cCommon.getLanguageString(lngCaption));
    }

    public void setCustomerCreatedCallback(ICustomerCreatedCallback customerCreatedCallback) {
        this.customerCreatedCallback = customerCreatedCallback;
    }

    /**
     * Declares every column of tm_Clientes on the "main" data source with its domain, flags and
     * defaults. It then adds the filter box, the filter button and the grid, whose column editors
     * take the grid as their parent. On non-local connections it attaches a listener that fetches
     * the next customer code from the server.
     */
    @Override
    public void createFields() {
        Boolean bTrue = true;
        Boolean bFalse = false;

        // Codigo is the key column and draws its next value from the NEXT_CLIENTE domain; on
        // remote connections the external listener added at the end of this method is also set on
        // this field.
        this.addField("main", "Codigo", "DM_CODIGO_20", bTrue, bFalse, bTrue).setFieldDomainNext("NEXT_CLIENTE");
        this.addField("main", "Nombre", "DM_NOMBRE_60", bTrue, bFalse);
        this.addField("main", "Direccion", "DM_NOMBRE_60", bFalse, bFalse);
        this.addField("main", "Poblacion", "DM_NOMBRE_60", bFalse, bFalse);
        this.addField("main", "CPostal", "DM_NOMBRE_60", bFalse, bFalse);
        this.addField("main", "Provincia", "DM_NOMBRE_60", bFalse, bFalse);
        this.addField("main", "Telefono", "DM_NOMBRE_60", bFalse, bFalse);
        if (cCommon.IsRegionPeru())
            this.addField("main", "NIF", "DM_NOMBRE_60", bFalse, bFalse);
        else
            this.addField("main", "NIF", "DM_NOMBRE_60", bFalse, bFalse);
        this.addField("main", "NIF2", "DM_NOMBRE_60", bFalse, bFalse);
        this.addField("main", "Email", "DM_NOMBRE_60", bFalse, bFalse);
        this.addField("main", "Descuento", "DM_DESCUENTOS", bFalse, bFalse);
        // New customers default to Estado "A", which is the value the OnlyActive queries keep, so
        // a new row shows up in an active-only list.
        this.addField("main", "Estado", "DM_ESTADO", bTrue, bFalse, "A");
        this.addField("main", "Tarifa", "DM_TARIFAS_VENTA", bFalse, bFalse);
        this.addField("main", "Recargo", "DM_RECARGO", bTrue, bFalse, "N");
        this.addField("main", "CodigoTarjeta", "DM_CODIGO_50", bFalse, bFalse, bFalse);
        this.addField("main", "Observaciones", "DM_MEMO", bFalse, bFalse, bFalse);
        this.addField("main", "PrintTicket", "DM_ESTADO", bFalse, bFalse, "A");
        this.addField("main", "SendEmail", "DM_ESTADO", bFalse, bFalse, "I");
        // TipoImpuesto defaults to "1" from whichever tax domain the constructor chose;
        // aCustomerGetByRuc.CreateCustomer preloads the same "1".
        this.addField("main", "TipoImpuesto", DOMINIO_TIPO_IMPUESTO , bTrue, bFalse, "1");
        this.addField("main", "Activity", "DM_CODIGO_50", bFalse, bFalse);
        // Country and DocumentKind are required, with DocumentKind defaulting to "NIF"; the card's
        // validateBeforeSave and checkNifExists both branch on DocumentKind.
        this.addField("main", "Country", "DM_CUSTOMER_COUNTRY", bTrue, bFalse, cCountryFillerDomain.getDefaultCountry());
        this.addField("main", "DocumentKind", "DM_CUSTOMERDOUMENTKIND", bTrue, bFalse, "NIF");

        // Unbound filter text box, with no data field; the filter action reads its current value
        // when the button is pressed.
        this.addEditor("main",pEnum.EditorKindEnum.Edit, "Ed_Filtro",null,20,100,200,cCommon.getLanguageString("Filtro"),null,"DM_NOMBRE_20",0);
        this.addEditor("main",pEnum.EditorKindEnum.Button,"Bt_ButtonFiltro",null,230,100,0,65,cCommon.getLanguageString("Filtrar"),getDataSourceById("main"),false ,"",0).setHideCaption(true);
        // Binds the button's click to the Bt_ButtonFiltro action that createActions adds, so a
        // click reaches ActionExecuteListener's Custom branch.
        this.getDataViewById("main").EditorCollectionFindByName("Bt_ButtonFiltro").setActionOnClick(this.getDataActionById("main").actionCollectionFindByName("Bt_ButtonFiltro"));
        this.getDataViewById("main").EditorCollectionFindByName("Bt_ButtonFiltro").setbW(true).setButtonOnlyImage(true).setButtonDrawableResource(R.drawable.aa_filter);

        // The grid over the main data source; the column editors below name it as parent, so they
        // appear as grid columns rather than standalone edits.
        this.addEditor("main",pEnum.EditorKindEnum.Grid,"Gr_Clientes",null,50,90, ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT,"",getDataSourceById("main"),true,"",0).setGridShowEmptyBody("EMPTY_VIEW_CUSTOMERS_GRID_BODY");
        this.addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Codigo", this.getDataViewById("main").EditorCollectionFindByName("Gr_Clientes"),50,170,70,cCommon.getLanguageString(R.string.Codigo),this.getDataSourceById("main").fieldCollectionFindByName("Codigo"),"DM_CODIGO_20",0);
        this.addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Nombre",this.getDataViewById("main").EditorCollectionFindByName("Gr_Clientes"),50,210,325,cCommon.getLanguageString(R.string.Nombre),this.getDataSourceById("main").fieldCollectionFindByName("Nombre"),"DM_NOMBRE_60",0);
        this.addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Telefono",this.getDataViewById("main").EditorCollectionFindByName("Gr_Clientes"),50,210,120,cCommon.getLanguageString(R.string.Telefono),this.getDataSourceById("main").fieldCollectionFindByName("Telefono"),"DM_NOMBRE_60",0);
        this.addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_NIF",this.getDataViewById("main").EditorCollectionFindByName("Gr_Clientes"),50,210,120,cCommon.getLanguageString(R.string.NIF),this.getDataSourceById("main").fieldCollectionFindByName("NIF"),"DM_NOMBRE_60",0);
        // A NIF2 column only appears for Peru, matching the card, which shows an NIF2 edit only
        // there.
        if (cCommon.IsRegionPeru())
            this.addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_NIF2",this.getDataViewById("main").EditorCollectionFindByName("Gr_Clientes"),50,210,120,cCommon.getLanguageString(R.string.NIF2),this.getDataSourceById("main").fieldCollectionFindByName("NIF2"),"DM_NOMBRE_60",0);
        this.addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Estado",this.getDataViewById("main").EditorCollectionFindByName("Gr_Clientes"),50,210,100,cCommon.getLanguageString(R.string.ESTADO),this.getDataSourceById("main").fieldCollectionFindByName("Estado"),"DM_ESTADO",0);

        // On remote connections the next Codigo comes from the server. The listener blocks its
        // calling thread until the asynchronous request answers, then returns the cleaned code, or
        // null if the request failed.
        if (cCore.INSTANCE.getConnectionKind()!=cCore.ConnectionKindEnum.local) {
            this.getDataSourceById("main").fieldCollectionFindByName("Codigo").setOnFieldNextValueExternalListener(new fpField.OnFieldNextValueExternalListener() {
                @Override
                public String onNextValue(fpField sender) {
                    // Set before the request starts so the polling loop below waits even if the
                    // callback arrives immediately.
                    OPERATION_IN_PROGRESS = true;

                    cDBCustomers.cCommNextCode commNextCode = new cDBCustomers.cCommNextCode();
                    commNextCode.setOnNextCodeListener(new cDBCustomers.cCommNextCode.OnNextCodeListener() {
			        	/*
			        	 *  Llamada cuando se recibe el siguiente código de cliente
			        	 */
                        @Override
                        public void onResult(syClientes.syResult Result, String szNewCode) {
                            // Runs when the server answers; it records success, strips the code
                            // and clears the in-progress flag last.
                            IS_LAST_OPERATION_OK = (Result == syClientes.syResult.syOK);

                            // Removes double quotes, carriage returns and line feeds from the
                            // reply; for example a raw reply of a quoted code followed by CRLF
                            // becomes the bare code.
                            if (pBasics.isNotNullAndEmpty(szNewCode)) {
                                szNewCode = szNewCode.replace("\"", "");
                                szNewCode = szNewCode.replace("\r", "");
                                szNewCode = szNewCode.replace("\n", "");
                            }

                            // NEXT_CODE is written before OPERATION_IN_PROGRESS is cleared, so the
                            // loop only exits once the code is in place.
                            NEXT_CODE = szNewCode;

                            OPERATION_IN_PROGRESS = false;
                        }
                    });
                    commNextCode.execute();

                    // Polls every 200 ms until the callback clears OPERATION_IN_PROGRESS. There is
                    // no timeout, so the calling thread stays here until onResult runs, and an
                    // interrupt is only printed.
                    while(true) {
                        if (OPERATION_IN_PROGRESS) {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else
                            break;
                    }

                    // A failed request yields null even if a code string arrived; on success the
                    // cleaned NEXT_CODE is returned.
                    if (IS_LAST_OPERATION_OK)
                        return NEXT_CODE;
                    else
                        return null;
                }
            });
        }
    }

    /**
     * Peru and Costa Rica get explicit Insert, Delete and Edit actions plus Bt_AddFromRucApi. That
     * button is also typed Insert, so ActionExecuteListener tells it apart by its code. Other
     * regions get the default action set.
     */
    @Override
    public void createActions() {
        if ((cCommon.IsRegionPeru()) || (cCommon.IsRegionCostaRica())) {
            this.addAction("main", 0, "Insert", cCommon.getLanguageString(R.string.Insertar), pEnum.ToolBarAction.Insert, "main");
            this.addAction("main", 0, "Delete", cCommon.getLanguageString(R.string.Eliminar), pEnum.ToolBarAction.Delete, "main");
            this.addAction("main", 0, "Edit", cCommon.getLanguageString(R.string.Modificar), pEnum.ToolBarAction.Edit, "main");
            this.addAction("main", 0, "Bt_AddFromRucApi", cCommon.getLanguageString(R.string.GetAutoRuc), pEnum.ToolBarAction.Insert, "main");
        }
        else
            this.createDefaultActions("main","main");

        // The filter action, typed Custom, that the filter button is bound to in createFields.
        this.addAction("main", 1,"Bt_ButtonFiltro","Bt_ButtonFiltro",pEnum.ToolBarAction.Custom,"main");

        // Sync exists only on non-local connections; createToolBar uses the same test to look it
        // up, so the two conditions must stay identical.
        if ((cCore.INSTANCE.getConnectionKind()!=cCore.ConnectionKindEnum.local))
            this.addAction("main", 3,"Sync",cCommon.getLanguageString(R.string.Sincronizar), pEnum.ToolBarAction.Custom,"main","cambio").setTopBarForced(true);
    }

    /**
     * Both branches build the same default toolbar. The RUC and Sync buttons are then added under
     * the same region and connection tests used in createActions, where those actions are created.
     */
    @Override
    public void createToolBar() {
        if (cCore.INSTANCE.getConnectionKind()==cCore.ConnectionKindEnum.local) {
            this.createDefaultToolBar("main", "main", "main", 0);
        } else {
            this.createDefaultToolBar("main", "main", "main", 0);
        }

        if ((cCommon.IsRegionPeru()) || (cCommon.IsRegionCostaRica()))
            this.toolBarAddAction("main", this.getDataActionById("main").actionCollectionFindByName("Bt_AddFromRucApi"));
        if (cCore.INSTANCE.getConnectionKind()!=cCore.ConnectionKindEnum.local)
            this.toolBarAddAction("main", this.getDataActionById("main").actionCollectionFindByName("Sync"));


    }

    @Override
    public void createFooterBar() {

    }

    @Override
    public void createFilterBar() {

    }

    /**
     * The initial grid query, sorted by Nombre, with only Estado 'A' rows when OnlyActive is set;
     * the filter and sync handlers rebuild exactly these two queries to reset the grid.
     */
    @Override
    public void createDataConnection() {
        if (this.OnlyActive == false)
            this.addQuery("main","SELECT * FROM tm_Clientes order by Nombre","main");
        else
            this.addQuery("main","SELECT * FROM tm_Clientes where Estado = 'A' order by Nombre","main");
        // Sets the table that the data source edits, separate from the query text, which later
        // filters replace.
        this.getDataSourceById("main").setTableName("tm_Clientes");
        // Every delete on the main data source first passes through beforeDeleteListener.
        this.getDataSourceById("main").addOnBeforeDelete(beforeDeleteListener);
    }

    /**
     * Vetoes a delete when cQuestions.CanDeleteCliente rejects the customer code. It shows the
     * reason in a non-modal alert and returns false; otherwise it returns true and the delete goes
     * ahead.
     */
    public fpGenericDataSource.OnBeforeDelete beforeDeleteListener = new fpGenericDataSource.OnBeforeDelete() {

        @Override
        public boolean onBeforeDelete(pCursor deleteCursor, ContentValues deleteValues) {
            // Holder that CanDeleteCliente fills with the refusal text, which becomes the alert
            // message.
            cQuestions.Holder<String> refErrorMsg = new cQuestions.Holder<String>(null);

            if (!cQuestions.CanDeleteCliente(deleteValues.getAsString("Codigo"), null, refErrorMsg)) {
                fpGatewayMessage msgDel = new fpGatewayMessage(context);
                msgDel.setKind(pEnum.MessageKind.Alert);
                msgDel.setMessage(refErrorMsg.value);
                msgDel.setExtendedInfo("");
                msgDel.RunNoModal();
                return false;
            } else {
                return true;
            }
        }
    };

    @Override
    public void trackDelete(String EditorTable, ContentValues Data) {
        Trackers.Companion.addTrackerData(Entity.Customer, Kind.Delete, Data.getAsString("Codigo"));
    }

    /**
     * Tax-type domain name chosen in the constructor and read by createFields for the TipoImpuesto
     * field.
     */
    protected String DOMINIO_TIPO_IMPUESTO;

    /**
     * Card that edits a single tm_Clientes row, for insert or edit, at 620 by 580. It shares its
     * data sources with the list page. It validates in the Changeable hooks, does post-save work
     * in the Ok hooks, takes card codes from scanner, magnetic or PRX devices, and copies
     * preloadValues into the editors once the view exists.
     */
    public static class aCustomerCard extends fpGenericData {

        public aCustomerCard(Object oWindowParent, Context context) {
            super(null);

            this.dataTable = "tm_Clientes";
            this.keyFields.add("Codigo");

            this.context = context;
            this.setWindowParent(oWindowParent);

            this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            this.setHelpCaption("");
            this.setHelpMessage("");

            this.setCardHeight(580);
            this.setCardWidth(620);

            // Same RECARGO_EQUIVALENCIA rule as the list page, so the Ed_Impuestos combo lists the
            // same tax types as the list's TipoImpuesto field.
            if (fpRegionData.getConfigBoolean("RECARGO_EQUIVALENCIA"))
                taxDomain = "DM_TIPO_IMPUESTO_ENT_CONRECARGO";
            else
                taxDomain = "DM_TIPO_IMPUESTO_ENT_SINRECARGO";

            // Rebuilt on every card construction so the Ed_Activity combo reflects the current
            // COMPANY_ACTIVITIES config.
            this.loadActivityDomain();
        }

        /**
         * Replaces the global DM_ACTIVITIES domain. It reads the COMPANY_ACTIVITIES JSON config
         * into cStoreActivities and lists activityCode first, then otherActivities. The first
         * entry is stored under key " " with a default caption and flagged True; the others use
         * the activity as both key and value.
         */
        public final void loadActivityDomain() {
            // An older DM_ACTIVITIES is removed first so the collection never holds two domains
            // with this id.
            fpDataDomain xDomain = fpCommonDomains.GetDataDomainFindById("DM_ACTIVITIES");
            if (xDomain!=null)
                fpCommonDomains.DomainCollection.remove(xDomain);

            cStoreActivities xStoreActivity;

            ArrayList<String> lst = new ArrayList<String>();

            String szActivities = fpConfigData.getConfig("CLNT", "COMPANY_ACTIVITIES");

            // With no config the list gets one empty entry, so the domain always has at least one
            // value.
            if (!pBasics.isNotNullAndEmpty(szActivities))
                lst.add("");
            else {
                Gson gson = GsonFactory.createGson();
                try {
                    xStoreActivity = gson.fromJson(szActivities, cStoreActivities.class);
                    if (xStoreActivity!=null) {
                        lst.add(xStoreActivity.activityCode);
                        if (xStoreActivity.otherActivities!=null) {
                            for (String szActivity:xStoreActivity.otherActivities)
                                lst.add(szActivity);
                        }
                    }
                } catch (Exception e) {
                }
                // If parsing threw or returned null, nothing was added, so this empty entry keeps
                // the domain from having no values.
                if (lst.size()==0)
                    lst.add("");
            }

            xDomain = DomainFactory.createDomain("DM_ACTIVITIES");
            xDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
            xDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
            xDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
            xDomain.setMustBeTranstated(false);
            xDomain.setDomain_FieldSize(20);
            // indexOf returns the first match, so any later entry equal to the first activity is
            // also created as a default " " entry. For the list A1, B2, A1, both A1 entries get
            // key " ".
            for (String szActivity:lst) {
                if (lst.indexOf(szActivity)==0)
                    xDomain.getDomain_Lookup().CreateValue(" ", szActivity+" "+psCommon.INSTANCE.getMasterLanguageString("default_caption"), pEnum.gsDataDomainLookUpValueStatEnum.True);
                else
                    xDomain.getDomain_Lookup().CreateValue(szActivity, szActivity, pEnum.gsDataDomainLookUpValueStatEnum.False);
            }
            // Configures the lookup as a list keyed by "Key" and showing "Value", matching the key
            // and caption pairs created above.
            LookupConfigurer.configureLookup(
                    xDomain.getDomain_Lookup(),
                    pEnum.gsDataDomainLookUpKindEnum.List,
                    xDomain,
                    "DM_ACTIVITIES",
                    "Key"
            ).setLookupSourceDisplay("Value");
            fpCommonDomains.DomainCollection.add(xDomain);
        }

        /**
         * Same shape as the outer aCustomers.ICustomerCreatedCallback but a separate type; the
         * list page implements this one when it wires up a new card.
         */
        public interface ICustomerCreatedCallback {
            void onCreated(ContentValues contentValues);
        }

        /**
         * Set by the list page to a handler that moves the grid to the new Codigo and then
         * notifies aCustomers.customerCreatedCallback.
         */
        public ICustomerCreatedCallback createdCallback;
        public void setCreatedCallback(ICustomerCreatedCallback callback) {
            createdCallback = callback;
        }

        /**
         * Writes a scanned code into Ed_CodigoTarjeta only when the data source cursor is on a
         * row; at position -1 the code is dropped. The scanner listener posts this call to the UI
         * thread.
         */
        public final void setCardCode(String szCardCode) {
            pCursor theCursor  = getDataSourceById("main").getCursor();

            if (theCursor.getCursor().getPosition()>=0)
                ((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName("Ed_CodigoTarjeta").getComponentReference()).SetValue(szCardCode);
        }

        public fpDeviceScanner scannerDevice;
        public fpDeviceMagnetic magneticDevice;
        /**
         * Values copied into the editors by viewInitialized; the RUC lookup flow fills it from
         * READED_VALUES.
         */
        public ContentValues preloadValues = null;

        /**
         * Click handler for the Ed_LOPD button. It takes a snapshot of the main view's values and
         * calls PrintLOPD twice with that same snapshot; any exception is swallowed.
         */
        public fpGatewayEditBaseControl.OnAbstractControlClickListener lopdClickListener = new fpGatewayEditBaseControl.OnAbstractControlClickListener() {

            @Override
            public void onClick(Object oSender, fpEditor xSender) {
                try {
                    ContentValues oValues = getValuesSnapshot("main");
                    cTicket.getzTicket().PrintLOPD(oValues);
                    cTicket.getzTicket().PrintLOPD(oValues);
                } catch (Exception ex) {

                }
            }
        };

        /**
         * Lays out the editors by x, y, width and height, then hooks the magnetic reader and PRX
         * devices. The Peru layout adds NIF2 and moves phone and discount down a row. Core
         * licenses without the database_upgrade add-on make four editors read-only and return
         * early, so the barcode scanner is never loaded for them.
         */
        @Override
        public void createFields() {
            this.addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Codigo",null,20,80,100,65,cCommon.getLanguageString(R.string.Codigo),getDataSourceById("main").fieldCollectionFindByName("Codigo"),"DM_CODIGO_20",0);
            this.addEditor("main",pEnum.EditorKindEnum.Switch,"Ed_Estado",null,160,88,130, 65,cCommon.getLanguageString(R.string.Estado),getDataSourceById("main").fieldCollectionFindByName("Estado"),"DM_ESTADO",0);
            this.addEditor("main",pEnum.EditorKindEnum.ComboBox,"Ed_Impuestos",null,330,80,200,65,cCommon.getLanguageString("Impuestos"),getDataSourceById("main").fieldCollectionFindByName("TipoImpuesto"),taxDomain,0);

            this.addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Nombre",null,20,140,500,65,cCommon.getLanguageString(R.string.Nombre),getDataSourceById("main").fieldCollectionFindByName("Nombre"),"DM_NOMBRE_60",0);
            this.addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Direccion",null,20,200,300,65,cCommon.getLanguageString(R.string.Direccion),getDataSourceById("main").fieldCollectionFindByName("Direccion"),"DM_NOMBRE_60",0);
            this.addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_CPostal",null,340,200,180,65,cCommon.getLanguageString(R.string.CPostal),getDataSourceById("main").fieldCollectionFindByName("CPostal"),"DM_POSTAL",0);
            this.addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Poblacion",null,20,260,300,65,cCommon.getLanguageString(R.string.Poblacion),getDataSourceById("main").fieldCollectionFindByName("Poblacion"),"DM_NOMBRE_40",0);
            this.addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Provincia",null,340,260,180,65,cCommon.getLanguageString(R.string.Provincia),getDataSourceById("main").fieldCollectionFindByName("Provincia"),"DM_NOMBRE_30",0);
            this.addEditor("main",pEnum.EditorKindEnum.ComboBox,"Ed_Country",null,341,260,180,65,cCommon.getLanguageString(R.string.CUSTOMERCOUNTRY),getDataSourceById("main").fieldCollectionFindByName("Country"),"DM_CUSTOMER_COUNTRY",0);
            this.addEditor("main",pEnum.EditorKindEnum.ComboBox,"Ed_DocumentKind",null,19,320,150,65,cCommon.getLanguageString(R.string.CUSTOMERDOCUMENTKIND),getDataSourceById("main").fieldCollectionFindByName("DocumentKind"),"DM_CUSTOMERDOUMENTKIND",0);
            this.addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_NIF",null,20,320,150,65,cCommon.getLanguageString(R.string.NIF),getDataSourceById("main").fieldCollectionFindByName("NIF"),"DM_NOMBRE_20",0);
            if (!cCommon.IsRegionPeru()) {
                this.addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Telefono",null,190,320,150,65,cCommon.getLanguageString(R.string.Telefono),getDataSourceById("main").fieldCollectionFindByName("Telefono"),"DM_NOMBRE_20",0);
                this.addEditor("main",pEnum.EditorKindEnum.ComboBox,"Ed_Descuento",null,360,320,200,65,cCommon.getLanguageString(R.string.Descuento),getDataSourceById("main").fieldCollectionFindByName("Descuento"),"DM_DESCUENTOS",0);
            } else {
                this.addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_NIF2",null,120,320,150,65,cCommon.getLanguageString(R.string.NIF2),getDataSourceById("main").fieldCollectionFindByName("NIF2"),"DM_NOMBRE_20",0);
                this.addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Telefono",null,190,340,150,65,cCommon.getLanguageString(R.string.Telefono),getDataSourceById("main").fieldCollectionFindByName("Telefono"),"DM_NOMBRE_20",0);
                this.addEditor("main",pEnum.EditorKindEnum.ComboBox,"Ed_Descuento",null,360,340,200,65,cCommon.getLanguageString(R.string.Descuento),getDataSourceById("main").fieldCollectionFindByName("Descuento"),"DM_DESCUENTOS",0);
            }

            // Unless ALLOW_GLOBAL_DISCOUNTS is set, the discount combo is shown but cannot be
            // changed.
            if (!fpRegionData.getConfigBoolean("ALLOW_GLOBAL_DISCOUNTS"))
                this.getDataViewById("main").EditorCollectionFindByName("Ed_Descuento").setEditorReadOnly(true);

            this.addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_EMAIL",null,20,380,300,65,cCommon.getLanguageString(R.string.e_mail),getDataSourceById("main").fieldCollectionFindByName("Email"),"DM_NOMBRE_60",0);
            this.addEditor("main",pEnum.EditorKindEnum.ComboBox,"Ed_Tarifa",null,340,380,200,65,cCommon.getLanguageString(R.string.Tarifa_Especial),getDataSourceById("main").fieldCollectionFindByName("Tarifa"),"DM_TARIFAS_VENTA",0);

            this.addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_CodigoTarjeta",null,20,440,300,65,cCommon.getLanguageString(R.string.Tarjeta_Cliente),getDataSourceById("main").fieldCollectionFindByName("CodigoTarjeta"),"DM_CODIGO_50",0);
            // The activity combo uses the DM_ACTIVITIES domain built by loadActivityDomain and
            // exists only for Costa Rica.
            if (cCommon.IsRegionCostaRica()) {
                this.addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_Activity", null, 100, 440, 300, 65, cCommon.getLanguageString(R.string.Actividad_Cliente), getDataSourceById("main").fieldCollectionFindByName("Activity"), "DM_ACTIVITIES", 0);
            }
            // The Ed_LOPD button is created whenever CLIENTES_LOPD is on, but viewInitialized
            // attaches lopdClickListener only in Spain.
            if (fpRegionData.getConfigBoolean("CLIENTES_LOPD")) {
                this.addEditor("main",pEnum.EditorKindEnum.Button,"Ed_LOPD",null,500,440,100,65,cCommon.getLanguageString(R.string.LOPD),null,"DM_CODIGO_50",0);
            }

            this.addEditor("main",pEnum.EditorKindEnum.Memo,"Ed_Observaciones",null,20,470,-1,-2,cCommon.getLanguageString(R.string.Observaciones),getDataSourceById("main").fieldCollectionFindByName("Observaciones"),"DM_MEMO",false,0);

            this.addEditor("main",pEnum.EditorKindEnum.Switch,"Ed_PrintTicket",null,20,471,130, 65,cCommon.getLanguageString(R.string.ImprimirTicket),getDataSourceById("main").fieldCollectionFindByName("PrintTicket"),"DM_ESTADO",0);
            this.addEditor("main",pEnum.EditorKindEnum.Switch,"Ed_SendEmail",null,30,471,130, 65,cCommon.getLanguageString(R.string.EnviarEmail),getDataSourceById("main").fieldCollectionFindByName("SendEmail"),"DM_ESTADO",0);

            // The magnetic reader writes swiped codes into Ed_CodigoTarjeta through
            // serialReceiver; beforeClose detaches and releases it.
            magneticDevice = dDevices.loadDeviceMagnetic();

            if (magneticDevice!=null) {
                magneticDevice.setOnSerialReceiverListener(serialReceiver);
                magneticDevice.InitAsync();
            }

            // Registers prxReceiver under the same condition that beforeClose uses to remove it,
            // so every registration is undone.
            if ((cCommon.IsPRXDeviceConfigured()) && (!cCommon.IsPRXDallas()))
                cCommon.AddPRXDeviceCallback(prxReceiver);

            // Restricted core license: the card, email, rate and discount fields become read-only.
            // Returning here leaves scannerDevice null, so beforeClose skips the scanner.
            if ((cLicenseManager.isLicenseCore()) && (!cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.CoreAddedFunctionalityEnum.database_upgrade))) {
                this.getDataViewById("main").EditorCollectionFindByName("Ed_CodigoTarjeta").setEditorReadOnly(true);
                this.getDataViewById("main").EditorCollectionFindByName("Ed_EMAIL").setEditorReadOnly(true);
                this.getDataViewById("main").EditorCollectionFindByName("Ed_Tarifa").setEditorReadOnly(true);
                this.getDataViewById("main").EditorCollectionFindByName("Ed_Descuento").setEditorReadOnly(true);
                return;
            }

            scannerDevice = dDevices.loadDeviceScanner();
            if (scannerDevice != null) {
                if (scannerDevice.IsCamera()) {
                    // Camera scanners and triggered scanners are configured on the card-code edit;
                    // a triggered scanner is also handed the device to fire.
                    this.getDataViewById("main").EditorCollectionFindByName("Ed_CodigoTarjeta").setTextCameraBarcode(true);
                }
                if (scannerDevice.IsTriggered()) {
                    this.getDataViewById("main").EditorCollectionFindByName("Ed_CodigoTarjeta").setTextTriggeredBarcode(true);
                    this.getDataViewById("main").EditorCollectionFindByName("Ed_CodigoTarjeta").setTextTriggeredBarcodeDevice(scannerDevice);
                }
                // Scanned codes go to setCardCode, which needs a positioned cursor; the Runnable
                // is posted to the edit view so the value is set on the UI thread.
                scannerDevice.setOnSerialReceiverListener(new fpBaseDevice.OnSerialReceiverListener() {
                    @Override
                    public void onSerialReceived(String szCode) {
                        fpGatewayEditText gateway = ((fpGatewayEditText) getDataViewById("main").EditorCollectionFindByName("Ed_CodigoTarjeta").getComponentReference());
                        fpEditText component = (fpEditText) gateway.getComponent();
                        final String szCode2 = szCode;
                        component.post(new Runnable() {
                            @Override
                            public void run() {
                                setCardCode(szCode2);
                            }
                        });
                    }
                });
                scannerDevice.InitAsync();
            }
        }

        /**
         * Magnetic reader listener. It writes the swiped value into Ed_CodigoTarjeta on the UI
         * thread, by posting to the edit view, without the cursor-position test that setCardCode
         * applies.
         */
        public fpBaseDevice.OnSerialReceiverListener serialReceiver = new fpBaseDevice.OnSerialReceiverListener() {
            @Override
            public void onSerialReceived(String szCard) {
                fpEditText oEditText = (fpEditText)((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName("Ed_CodigoTarjeta").getComponentReference()).getComponent();
                final String szCard2 = szCard;
                oEditText.post(new Runnable() {
                    @Override
                    public void run() {
                        ((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName("Ed_CodigoTarjeta").getComponentReference()).SetValue(szCard2);
                    }
                });
            }
        };

        /**
         * PRX card listener that writes the card serial into Ed_CodigoTarjeta on the UI thread,
         * the same way serialReceiver does.
         */
        public cCommon.IPRXReceiver prxReceiver = new cCommon.IPRXReceiver() {
            @Override
            public void DataReceived(String CardSerial) {
                fpEditText oEditText = (fpEditText)((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName("Ed_CodigoTarjeta").getComponentReference()).getComponent();
                final String szCard2 = CardSerial;
                oEditText.post(new Runnable() {
                    @Override
                    public void run() {
                        ((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName("Ed_CodigoTarjeta").getComponentReference()).SetValue(szCard2);
                    }
                });
            }
        };

        /**
         * Releases each device in the order CloseAsync, ClosePort, DisposePort and nulls the
         * field, so a second call does nothing. The magnetic listener is detached before its port
         * closes. The PRX callback is removed under the test used to add it.
         */
        @Override
        public void beforeClose() {
            if (scannerDevice!=null) {
                scannerDevice.CloseAsync();
                scannerDevice.ClosePort();
                scannerDevice.DisposePort();
                scannerDevice=null;
            }
            if (magneticDevice!=null) {
                magneticDevice.CloseAsync();
                magneticDevice.setOnSerialReceiverListener(null);
                magneticDevice.ClosePort();
                magneticDevice.DisposePort();
                magneticDevice=null;
            }
            if ((cCommon.IsPRXDeviceConfigured()) && (!cCommon.IsPRXDallas()))
                cCommon.RemovePRXDeviceCallback(prxReceiver);
        }

        /**
         * Removes beforePostListener before adding it, so repeated calls leave exactly one
         * registration; an exception from the remove, for instance when it was never added, is
         * ignored.
         */
        @Override
        public void manuallyCreateComponents() {
            try {
                getDataSourceById("main").removeOnBeforePost(beforePostListener);
            } catch (Exception ex) {

            }

            getDataSourceById("main").addOnBeforePost(beforePostListener);

        }

        @Override
        public void manuallyDestroyComponents() {
            try {
                getDataSourceById("main").removeOnBeforePost(beforePostListener);
            } catch (Exception ex) {

            }
        }

        /**
         * Before-post hook built with this card as its argument; manuallyCreateComponents
         * registers it and manuallyDestroyComponents removes it.
         */
        public fpGenericDataSource.OnBeforePost beforePostListener = new CustomerCardBeforePost(this);

        public boolean operationPending = false;
        public boolean operationSucceeded = false;
        public inoutBusy busyDialog = null;
        /**
         * Guards the creation and dismissal of rucProgress between the UI thread and the RUC
         * request callback.
         */
        public final Object lock = new Object();
        public final Object busyLock = new Object();
        public Object syncLock = new Object();
        public String assignedCode = null;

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
        public void createFooterBar() {

        }

        @Override
        public void createFilterBar() {

        }

        /**
         * Validation before inserting. validateBeforeSave decides and reports through the wrapper,
         * which forwards goOn only when the caller passed a prefetch, so a null prefetch is
         * tolerated.
         */
        @Override
        public void methodInsertChangeable(Object Target, fpEditor Editor, String Name,ContentValues Values,final IPrefetchAction prefetch) {
            validateBeforeSave(Target,Editor, Name, Values,new IPrefetchAction() {
                @Override
                public void completed(boolean goOn) {
                    if (prefetch!=null)
                        prefetch.completed(goOn);
                }
            });
        }

        /**
         * Post-insert work runs directly on the calling thread; processInsertOk itself moves the
         * slow part to a request or a worker thread.
         */
        @Override
        public void methodInsertOk(Object sender, fpEditor Editor, String Name) {
            processInsertOk(sender,Editor,Name);
        }

        /**
         * Same validation as insert; an edit that keeps the same NIF does not clash with itself
         * because checkNifExists excludes the row's own Codigo.
         */
        @Override
        public void methodEditChangeable(Object Target, fpEditor Editor, String Name,ContentValues Values,final IPrefetchAction prefetch) {
            validateBeforeSave(Target,Editor, Name, Values,new IPrefetchAction() {
                @Override
                public void completed(boolean goOn) {
                    if (prefetch!=null)
                        prefetch.completed(goOn);
                }
            });
        }

        /**
         * Unlike insert, post-edit work is always posted to the main looper, so processEditOk runs
         * on the UI thread, where it creates its progress dialogs.
         */
        @Override
        public void methodEditOk(Object sender, final fpEditor Editor, final String Name) {
            Handler mainHandler = new Handler(Looper.getMainLooper());

            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    processEditOk(sender,Editor,Name);
                }
            };

            mainHandler.post(myRunnable);
        }

        /**
         * True only for one or more ASCII digits: "0012" gives true, while an empty string or
         * "12A" gives false. A null argument throws NullPointerException.
         */
        public final boolean isNumeric(String szCodigo) {
            return szCodigo.matches("^[0-9]+$");
        }

        public interface INifAlreadyExistsCallback {
            public void onResult(boolean bExists);
        }

        // Doubles single quotes so the value can be embedded in a SQL literal
        private static String escapeQuotes(String value) {
            return value == null ? null : value.replace("'", "''");
        }

        /**
         * Reports through nifCallback whether another customer already has the same DocumentKind
         * and NIF. An empty NIF reports false at once. A match shows an alert on the main thread
         * and reports true only after the user dismisses it. Otherwise false is reported
         * synchronously. The temporary data source is closed and destroyed on both paths.
         */
        public void checkNifExists(String szCode, String szDocumentKind, String szNif,final INifAlreadyExistsCallback nifCallback) {
            if (!pBasics.isNotNullAndEmpty(szNif)) {
                if (nifCallback!=null)
                    nifCallback.onResult(false);

                return;
            }

            fpGenericDataSource myDS = DataSourceFactory.createDataSource((String)null, "main");
            // Builds a COUNT query excluding the row's own Codigo, so saving an edited customer
            // with its unchanged NIF counts 0; each value has its quotes doubled by escapeQuotes.
            QueryAppender.appendAndSetQuery(new StringBuilder("SELECT count (*) from tm_Clientes where Codigo <> '").append(escapeQuotes(szCode)).append("' and DocumentKind = '").append(escapeQuotes(szDocumentKind)).append("' and NIF = '"), escapeQuotes(szNif), "'", myDS);

            // A COUNT query yields one row, so the real test is column 0. For example, if customer
            // C2 already holds NIF X and C1 is being saved with X, the count is 1 and the
            // duplicate path runs.
            if (DataConnectionCounter.activateAndCountRows(myDS, false)>0) {
                myDS.getCursor().moveToFirst();
                if (myDS.getCursor().getCursor().getInt(0) > 0) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {

                            pMessage.ShowMessage(context,
                                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                    cCommon.getLanguageString(R.string.found_customer_with_same_id),
                                    pEnum.MessageKind.Alert, new pMessage.OnMessageCallback() {
                                        @Override
                                        public void MessageCallback() {
                                            if (nifCallback!=null)
                                                nifCallback.onResult(true);

                                        }
                                    });

                        }
                    };
                    // The data source can be closed right after posting because the count was
                    // already read; the callback fires later, from the message's dismissal.
                    mainHandler.post(myRunnable);

                    myDS.closeDataConnection();
                    myDS.destroy();
                    return;
                }
            }
            myDS.closeDataConnection();
            myDS.destroy();

            if (nifCallback!=null)
                nifCallback.onResult(false);
        }

        /**
         * Decides whether a save may proceed and reports through prefetch. In regions 1, 2 and 44,
         * with DocumentKind NIF or DOC, the name and NIF are required and checked remotely. Every
         * other combination falls back to the duplicate-document check. A region that is not a
         * number parses to -1 and takes the fallback.
         */
        public void validateBeforeSave(Object target, fpEditor editor, String name, ContentValues values, final IPrefetchAction prefetch) {
            int regAux = -1;

            try {
                regAux = Integer.parseInt(psCommon.INSTANCE.getCurrentRegion()); // Regiones con fiscal check implementado
            } catch (Exception ex) {}

            if (((regAux == 1) || (regAux == 2) || (regAux == 44))) {
                // DocumentKind is compared exactly; any other kind in these regions goes to the
                // duplicate check instead of the fiscal check.
                if (pBasics.isEquals("NIF", values.getAsString("DocumentKind")) || pBasics.isEquals("DOC", values.getAsString("DocumentKind"))) {
                    String szCustomerName = values.getAsString("Nombre");
                    String szNIF = values.getAsString("NIF");

                    // A missing name or NIF stops the save: an alert is shown and prefetch gets
                    // false before any request is made.
                    if (!pBasics.isNotNullAndEmpty(szCustomerName)) {
                        MessageDialogs.showAlert(new fpGatewayMessage(this.context),
                                pEnum.MessageKind.Alert,
                                R.string.CUSTOMER_NAME_MANDATORY,
                                "");

                        if (prefetch!=null)
                            prefetch.completed(false);
                        return;
                    }

                    if (!pBasics.isNotNullAndEmpty(szNIF)) {
                        MessageDialogs.showAlert(new fpGatewayMessage(this.context),
                                pEnum.MessageKind.Alert,
                                R.string.CUSTOMER_ID_MANDATORY,
                                "");

                        if (prefetch!=null)
                            prefetch.completed(false);
                        return;
                    }

                    // The fiscal request is sent with country "ES" plus the name and NIF;
                    // FiscalCheckRequestCallback receives the card, the values and prefetch, so
                    // completing prefetch is left to it.
                    cRestfulBase fiscalRequest = new cRestfulCheckFiscalCustomer("ES",szCustomerName,szNIF);

                    fiscalRequest.setRequestCallback(new FiscalCheckRequestCallback(this, values,prefetch));
                    fiscalRequest.run();
                } else {
                    // Duplicate documents block the save, and unique ones allow it; with a
                    // duplicate, prefetch only completes after the alert in checkNifExists is
                    // dismissed.
                    checkNifExists(values.getAsString("Codigo"), values.getAsString("DocumentKind"), values.getAsString("NIF"),new INifAlreadyExistsCallback() {
                        @Override
                        public void onResult(boolean bExists) {
                            if (!bExists) {
                                if (prefetch!=null)
                                    prefetch.completed(true);
                            } else {
                                if (prefetch!=null)
                                    prefetch.completed(false);
                            }
                        }
                    });
                }
            } else {
                checkNifExists(values.getAsString("Codigo"), values.getAsString("DocumentKind"), values.getAsString("NIF"),new INifAlreadyExistsCallback() {
                    @Override
                    public void onResult(boolean bExists) {
                        if (!bExists) {
                            if (prefetch!=null)
                                prefetch.completed(true);
                        } else {
                            if (prefetch!=null)
                                prefetch.completed(false);
                        }
                    }
                });
            }
        }

        /**
         * Maps a tm_Clientes value set onto a cCustomer for the cloud, tagging it with the
         * selected company. Rate and discount come from the arguments rather than from v. A null v
         * yields null.
         */
        public final cCustomer buildCustomer(ContentValues v,String szIdRate, String szDiscount) {
            if (v==null)
                return null;

            cCustomer nc = new cCustomer();

            nc.code = v.getAsString("Codigo");
            nc.idCompany = cCloudCommon.getSelectedCompany();

            nc.cName=v.getAsString("Nombre");
            nc.status=v.getAsString("Estado");
            nc.address=v.getAsString("Direccion");
            nc.city=v.getAsString("Poblacion");
            nc.zip=v.getAsString("CPostal");
            nc.state=v.getAsString("Provincia");
            nc.cardID=v.getAsString("NIF");
            nc.cardID2=v.getAsString("NIF2");
            nc.email=v.getAsString("Email");
            nc.phone=v.getAsString("Telefono");

            nc.country = v.getAsString("Country");
            nc.documentKind = v.getAsString("DocumentKind");

            nc.idRate = szIdRate;
            nc.discount = szDiscount;

            nc.cardCode = v.getAsString("CodigoTarjeta");
            nc.detail= v.getAsString("Observaciones");
            nc.printTicket = v.getAsString("PrintTicket");
            nc.sendMail = v.getAsString("SendEmail");
            nc.taxKind= v.getAsString("TipoImpuesto");

            return nc;
        }

        public String taxDomain;
        public String text;
        public ProgressDialog rucProgress;
        public ProgressDialog cloudProgress;

        public Object pendingValue;
        /**
         * Post-edit work. In Costa Rica the NIF is first looked up as a RUC and methodEditOkInner
         * runs only on a Successful result with data. Errors or empty data show an alert and skip
         * it. Elsewhere methodEditOkInner runs on a new thread, with a cloud progress dialog shown
         * while the setup link is alive.
         */
        public void processEditOk(final Object sender, final fpEditor editor, final String pragmaField) {
            if (cCommon.IsRegionCostaRica()) {
                synchronized(lock) {
                    // The dialog is created under lock so onFinished, which dismisses it under the
                    // same lock, never sees a half-set field.
                    this.rucProgress = ProgressDialogIndeterminate.newInstance(
                            this.getContext(),
                            psCommon.INSTANCE.getMasterLanguageString("Procesando____"),
                            psCommon.INSTANCE.getMasterLanguageString("CHECKING_RUC"),
                            psCommon.currentPragma.indeterminateColor);
                }
                // The RUC sent is whatever Ed_NIF currently shows, not the saved value.
                cRestfulGetCustomerByRuc request = new cRestfulGetCustomerByRuc((String) getDataViewById("main").EditorCollectionFindByName("Ed_NIF").GetCurrentValue());

                request.setRequestCallback(new cRestfulBase.RequestCallback() {
	                @Override
	                public void onStep(String szCaption) {

	                }
	
	                @Override
	                public void onFinished(Object Context, cRestfulBase.RequestResultStatus requestResult, Object data) {
		                // Dismisses and clears rucProgress under lock before the result is
		                // handled, so the dialog closes whatever the outcome.
		                synchronized(lock) {
			                if (rucProgress != null)
				                rucProgress.dismiss();
			                rucProgress = null;
		                }
			                // Both an Error result and null data end in the same RUC-not-found
			                // alert; only Successful with data continues the save.
			                if (data!=null) {
				                switch (requestResult) {
					                case Error:
						                String szMessage = cCommon.getLanguageString(R.string.No_se_ha_localizado_el_codigo_de_ruc);
						                fpGenericCommon.INSTANCE.ShowMessage(pEnum.MessageKind.Alert, szMessage, "", context);
						                break;
					                case Successful:
						                methodEditOkInner(sender,editor, pragmaField);
						                break;
				                }
			                } else {
				                String szMessage = cCommon.getLanguageString(R.string.No_se_ha_localizado_el_codigo_de_ruc);
				                fpGenericCommon.INSTANCE.ShowMessage(pEnum.MessageKind.Alert, szMessage, "", context);
			                }
	                }
                });
                request.run();
            } else {
                // The dialog only appears while the setup link is alive; the worker re-checks the
                // link before dismissing, and the null test covers the case where no dialog was
                // created.
                if (cCloudCommon.isSetupLinkAlive()) {
                    this.cloudProgress = ProgressDialogIndeterminate.newInstance(
                            this.getContext(),
                            psCommon.INSTANCE.getMasterLanguageString("Procesando____"),
                            psCommon.INSTANCE.getMasterLanguageString("SendingCustomerToCloud"),
                            psCommon.currentPragma.indeterminateColor);
                }
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Gives the worker thread a Looper so Handlers created during
                        // methodEditOkInner on this thread can be built; the loop itself is never
                        // started here.
                        Looper.prepare();

                        methodEditOkInner(sender, editor, pragmaField);

                        if (cCloudCommon.isSetupLinkAlive()) {
                            // Dialogs must be dismissed on the UI thread, so the dismissal is
                            // posted to the main looper.
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            Runnable myRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (cloudProgress != null)
                                        cloudProgress.dismiss();
                                }
                            };
                            mainHandler.post(myRunnable);
                        }
                    }
                }).start();
            }
        }

        @Override
        public void trackEdit(String EditorTable, ContentValues Data) {
            Trackers.Companion.addTrackerData(Entity.Customer, Kind.Edit, Data.getAsString("Codigo"));
        }

        @Override
        public void trackInsert(String EditorTable, ContentValues Data) {
            Trackers.Companion.addTrackerData(Entity.Customer, Kind.Insert, Data.getAsString("Codigo"));
        }

        /**
         * Insert counterpart of processEditOk, with the same Costa Rica RUC check and the same
         * worker thread elsewhere, running methodInsertOkInner instead.
         */
        public void processInsertOk(final Object sender,final fpEditor editor,final String pragmaField) {
            if (cCommon.IsRegionCostaRica()) {
                synchronized (lock) {
                    this.rucProgress = ProgressDialogIndeterminate.newInstance(
                            this.getContext(),
                            psCommon.INSTANCE.getMasterLanguageString("Procesando____"),
                            psCommon.INSTANCE.getMasterLanguageString("CHECKING_RUC"),
                            psCommon.currentPragma.indeterminateColor);
                }
                cRestfulGetCustomerByRuc request = new cRestfulGetCustomerByRuc((String) getDataViewById("main").EditorCollectionFindByName("Ed_NIF").GetCurrentValue());

                request.setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onStep(String szCaption) {

                    }

                    @Override
                    public void onFinished(Object Context, cRestfulBase.RequestResultStatus requestResult, Object data) {
                        // As in the edit path, rucProgress is dismissed and cleared under lock
                        // before the result is examined.
                        synchronized (lock) {
                            if (rucProgress != null)
                                rucProgress.dismiss();
                            rucProgress = null;
                        }
                        if (data!=null) {
                            switch (requestResult) {
                                case Error:
                                    String szMessage = cCommon.getLanguageString(R.string.No_se_ha_localizado_el_codigo_de_ruc);
                                    fpGenericCommon.INSTANCE.ShowMessage(pEnum.MessageKind.Alert, szMessage, "", context);
                                    break;
                                case Successful:
                                    methodInsertOkInner(sender,editor,pragmaField);
                                    break;
                            }
                        } else {
                            String szMessage = cCommon.getLanguageString(R.string.No_se_ha_localizado_el_codigo_de_ruc);
                            fpGenericCommon.INSTANCE.ShowMessage(pEnum.MessageKind.Alert, szMessage, "", context);
                        }
                    }
                });
                request.run();
            } else {
                if (cCloudCommon.isSetupLinkAlive()) {
                    this.cloudProgress = ProgressDialogIndeterminate.newInstance(
                            this.getContext(),
                            psCommon.INSTANCE.getMasterLanguageString("Procesando____"),
                            psCommon.INSTANCE.getMasterLanguageString("SendingCustomerToCloud"),
                            psCommon.currentPragma.indeterminateColor);
                }
                // methodInsertOkInner runs on a worker thread with a prepared Looper; the cloud
                // dialog is dismissed through the main looper afterwards.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();

                        methodInsertOkInner(sender,editor,pragmaField);

                        if (cCloudCommon.isSetupLinkAlive()) {
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            Runnable myRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (cloudProgress != null)
                                        cloudProgress.dismiss();
                                }
                            };
                            mainHandler.post(myRunnable);
                        }
                    }
                }).start();
            }
        }

        /**
         * Runs once the editors exist. It attaches the LOPD click handler in Spain and copies the
         * supported preloadValues keys into their editors. Only keys that are present are written;
         * Estado goes to the switch and TipoImpuesto to the combo, and other keys are ignored.
         */
        @Override
        public void viewInitialized() {
            if ((cCommon.IsRegionSpain()) && (fpRegionData.getConfigBoolean("CLIENTES_LOPD")))
                ((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName("Ed_LOPD").getComponentReference()).setOnControlClickListener(lopdClickListener);
            if (cCommon.IsRegionPeru()) {

            }

            // preloadValues is set only by the RUC flow; a plain insert or edit leaves it null and
            // skips this block.
            if (this.preloadValues!=null) {
                if (this.preloadValues.containsKey("Nombre"))
                    ((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName("Ed_Nombre").getComponentReference()).SetValue(this.preloadValues.getAsString("Nombre"));
                if (this.preloadValues.containsKey("Direccion"))
                    ((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName("Ed_Direccion").getComponentReference()).SetValue(this.preloadValues.getAsString("Direccion"));
                if (this.preloadValues.containsKey("NIF"))
                    ((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName("Ed_NIF").getComponentReference()).SetValue(this.preloadValues.getAsString("NIF"));
                if (this.preloadValues.containsKey("Estado"))
                    ((fpGatewayEditSwitch)getDataViewById("main").EditorCollectionFindByName("Ed_Estado").getComponentReference()).SetValue(this.preloadValues.getAsString("Estado"));
                if (this.preloadValues.containsKey("CPostal"))
                    ((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName("Ed_CPostal").getComponentReference()).SetValue(this.preloadValues.getAsString("CPostal"));
                if (this.preloadValues.containsKey("Poblacion"))
                    ((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName("Ed_Poblacion").getComponentReference()).SetValue(this.preloadValues.getAsString("Poblacion"));
                if (this.preloadValues.containsKey("TipoImpuesto"))
                    ((fpGatewayEditComboBox)getDataViewById("main").EditorCollectionFindByName("Ed_Impuestos").getComponentReference()).SetValue(this.preloadValues.getAsString("TipoImpuesto"));
            }
        }
    }

    /**
     * Unbound card that asks for a RUC and looks it up remotely. On success READED_VALUES holds
     * the fields used to preload a new customer card; the list page reads it when this card closes
     * with changed set.
     */
    public static class aCustomerGetByRuc extends fpGenericData {

        public aCustomerGetByRuc(Object oWindowParent, Context context) {
            super(null);

            this.dataTable = "tm_Clientes";
            this.keyFields.add("Codigo");

            this.context = context;
            this.setWindowParent(oWindowParent);

            this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            this.setHelpCaption("");
            this.setHelpMessage("");

            this.setCardHeight(360);
            this.setCardWidth(620);

            // Fixed, non-scrolling layout at 620 by 360, enough for the prompt, the RUC field and
            // the processing label.
            this.pageLayout = pEnum.PageLayout.Single_Not_Scroll;
        }

        public inoutBusy busyDialog = null;
        public ContentValues READED_VALUES;

        /**
         * Builds the preload values from a RUC response: the name, RUC and address come from the
         * response, with defaults Estado "A", Recargo "N" and TipoImpuesto "1", the same defaults
         * as the list page's fields.
         */
        public void CreateCustomer( cRucInformationResponse data) {
            READED_VALUES = new ContentValues();

            READED_VALUES.put("Estado", "A");
            READED_VALUES.put("Nombre", data.razonSocial);
            READED_VALUES.put("NIF",data.ruc);
            READED_VALUES.put("Direccion",data.direccion);
            READED_VALUES.put("Recargo","N");
            READED_VALUES.put("TipoImpuesto","1");
        }

        /**
         * Only regions "23" and "37" send a request. Every other region returns without calling
         * cbk, so the caller's waiting state is never cleared here. Error or null data report
         * completed(false, null); Successful reports the response. A null region throws in the
         * String switch.
         */
        public void GetRucInformation(String szRuc, final iRucInformationCallback cbk) {
            String szCurrendRegion = psCommon.INSTANCE.getCurrentRegion();

            switch (szCurrendRegion) {
                case "23":
                case "37":
                    cRestfulBase request = new cRestfulGetCustomerByRuc(szRuc);

                    request.setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onStep(String szCaption) {

                        }

                        @Override
                        public void onFinished(Object Context, cRestfulBase.RequestResultStatus Kind, Object data) {

                            if (data != null) {
                                switch (Kind) {
                                    case Error:
                                        if (cbk != null)
                                            cbk.completed(false, null);
                                        break;
                                    case Successful:
                                        if (cbk != null)
                                            cbk.completed(true, (cRucInformationResponse) data);
                                        break;
                                }

                            } else {
                                if (cbk != null)
                                    cbk.completed(false, null);
                            }
                        }
                    });
                    request.run();
                    break;
                default:

                    break;
            }
        }

        public ProgressDialog rucProgress;
        public final Object lock = new Object();

        /**
         * Gives holders of an aCustomerGetByRuc reference access to its gatewayCardUnbound, the
         * footer that methodUnboundOk disables during a lookup.
         */
        public static fpGatewayCardUnbound accessFooterOwner(aCustomerGetByRuc owner) {
            return owner.gatewayCardUnbound;
        }

        public String CODIGO_CLIENTE_CREADO;

        /**
         * The prompt label, an unbound RUC edit and a processing label are placed at the same
         * spot; viewInitialized hides the processing label until a lookup starts.
         */
        @Override
        public void createFields() {
            addEditor("main",pEnum.EditorKindEnum.Label,"Ed_Label",null,320,80,-1,-2,cCommon.getLanguageString(R.string.INFOSEARCHRUC),null,null,0);
            addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Referencia",null,20,220,140,65,cCommon.getLanguageString(R.string.NIF),null,"DM_NOMBRE_60",0);
            addEditor("main",pEnum.EditorKindEnum.Label,"Ed_LabelProcessing",null,320,80,-1,-2,cCommon.getLanguageString(R.string.SEARCHING),null,null,0);
        }

        /**
         * Runs when the card's OK is pressed. An empty RUC is ignored silently, and in Peru a RUC
         * must have exactly 11 characters. Under lock it shows the progress dialog, disables the
         * footer buttons and reveals the processing label, then starts the lookup, whose result
         * goes to RucLookupCompletedCallback.
         */
        @Override
        public void methodUnboundOk(Object sender, fpEditor editor) {
            fpEditor fpReference = getDataViewById("main").EditorCollectionFindByName("Ed_Referencia");

            if (!pBasics.isNotNullAndEmpty((String)fpReference.GetCurrentValue())) {
                return;
            }

            String szRuc = (String) fpReference.GetCurrentValue();

            // Only the length is checked, not the digits: "2012345678" (10 characters) is
            // rejected, while any 11-character string passes.
            if ((cCommon.IsRegionPeru())&&(szRuc.length()!=11)) {
                fpGenericCommon.INSTANCE.ShowMessage(pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.El_codigo_ruc_ha_de_tener_11_digitos), "", this.context);
                return;
            };

            synchronized(lock) {
                this.rucProgress = ProgressDialogIndeterminate.newInstance(
                        this.getContext(),
                        psCommon.INSTANCE.getMasterLanguageString("Procesando____"),
                        psCommon.INSTANCE.getMasterLanguageString("CHECKING_RUC"),
                        psCommon.currentPragma.indeterminateColor);

                this.gatewayCardUnbound.disableAllFooterButtons();

                fpEditLabel oLabel = (fpEditLabel)((fpGatewayEditLabel)getDataViewById("main").EditorCollectionFindByName("Ed_LabelProcessing").getComponentReference()).getComponent();
                oLabel.setVisibility(View.VISIBLE);
            }

            // RucLookupCompletedCallback receives this card, the sender and the editor, so it can
            // finish the card once the response arrives.
            GetRucInformation(szRuc, new RucLookupCompletedCallback(this, sender, editor));
        }

        @Override
        public void createActions() {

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
        public void createDataConnection() {

        }

        @Override
        public void viewInitialized() {
            fpEditLabel oLabel = (fpEditLabel)((fpGatewayEditLabel)getDataViewById("main").EditorCollectionFindByName("Ed_LabelProcessing").getComponentReference()).getComponent();
            oLabel.setVisibility(View.GONE);
        }
    }

    /**
     * After the base setup, builds the activity's action bar from the toolbars of the current
     * view, including the RUC and Sync buttons added in createToolBar.
     */
    @Override
    public void viewInitialized() {
        super.viewInitialized();

        ((cGenericActivity)this.activityForm).autoCreateActionBarElements(this.getDataToolBarsForView(this.currentId));
    }

    /**
     * Type of customerCreatedCallback, the page-level notification that a customer was inserted.
     */
    public interface ICustomerCreatedCallback {
        void onCreated(ContentValues contentValues);
    }

    /**
     * Lookup result: true with the parsed response on success, or false with null on error or
     * missing data.
     */
    public interface iRucInformationCallback {
        void completed(boolean Result, cRucInformationResponse data);
    }

    /**
     * State shared between the next-code callback and the polling loop in createFields; the
     * callback writes NEXT_CODE and IS_LAST_OPERATION_OK before clearing OPERATION_IN_PROGRESS.
     */
    protected String NEXT_CODE="";
    protected boolean IS_LAST_OPERATION_OK = false;
    protected boolean OPERATION_IN_PROGRESS = false;

    /**
     * Handles every toolbar action. Insert, Edit and Custom return true after handling. Delete
     * returns true only to block, either on a remote connection or when the user lacks permission;
     * otherwise it returns false so the delete is not handled here. Any other action returns
     * false.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction Action) {
            switch (Action.getToolBarAction()) {
                case Insert:
                    // Both plain Insert and the RUC button need UP_MODIFICARCLIENTES; without it
                    // the user only sees a message.
                    if (!cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_MODIFICARCLIENTES)) {
                        pMessage.ShowMessage(context,
                                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(R.string.usuarionoautorizado));
                        return true;
                    }

                    // The RUC button shares the Insert type, so it is recognised by code. It opens
                    // the lookup card, and when that card closes with changed set, it opens an
                    // insert card preloaded with READED_VALUES. The customer-count cap further
                    // down is not applied on this path.
                    if (pBasics.isEquals("Bt_AddFromRucApi",Action.getCode())) {
                        final aCustomerGetByRuc rucLookup = new aCustomerGetByRuc(getWindowParent(), context);

                        rucLookup.setCardCaption(cCommon.getLanguageString(R.string.Insertar_Cliente));
                        rucLookup.setCardKind(pEnum.CardKind.Unbound);
                        rucLookup.setCardParent(getWindowParent());

                        rucLookup.setDataSources(getDataSources());
                        rucLookup.setOnWindowCloseListener(new OnWindowCloseListener() {
                            @Override
                            public void listener(boolean changed) {
                                if (changed) {
                                    ContentValues v = rucLookup.READED_VALUES;

                                    final aCustomerCard rs = new aCustomerCard(getWindowParent(), context);

                                    rs.preloadValues = v;

                                    rs.setCardCaption(cCommon.getLanguageString(R.string.Insertar_Cliente));
                                    rs.setCardKind(pEnum.CardKind.Insert);
                                    rs.setCardParent(getWindowParent());

                                    rs.setDataSources(getDataSources());

                                    // Only local connections may delete from this card; this path
                                    // does not apply the isCloudManagedWithoutTricks rule used for
                                    // the plain insert and edit cards.
                                    if (cCore.INSTANCE.getConnectionKind()== cCore.ConnectionKindEnum.local)
                                        rs.canDeleteRecord = true;
                                    else
                                        rs.canDeleteRecord = false;

                                    // Runs the follow-up on the main thread. It moves the grid to
                                    // the new Codigo, swallowing any failure, and then always
                                    // notifies customerCreatedCallback.
                                    rs.setCreatedCallback(new aCustomerCard.ICustomerCreatedCallback() {
                                        @Override
                                        public void onCreated(ContentValues values) {
                                            Handler mainHandler = new Handler(Looper.getMainLooper());

                                            Runnable myRunnable = new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        fpGatewayEditGrid gw = (fpGatewayEditGrid) getDataViewById("main").EditorCollectionFindByName("Gr_Clientes").getComponentReference();

                                                        if (gw != null) {
                                                            fpEditGrid grid = (fpEditGrid) gw.getComponent();
                                                            if (grid != null)
                                                                grid.SetValueNEWAndMove(values.getAsString("Codigo"), "Codigo");
                                                        }
                                                    } catch (Exception ex) {
                                                    }

                                                    if (customerCreatedCallback != null)
                                                        customerCreatedCallback.onCreated(values);
                                                }
                                            };

                                            mainHandler.post(myRunnable);

                                        }
                                    });
                                    rs.createLayout("main");
                                }
                            }
                        });
                        rucLookup.createLayout("main");
                        return true;
                    }

                    // Restricted core licenses may hold at most 50 customers. With 50 rows the
                    // count reads 50, the insert is refused and a message is shown; with 49 it
                    // proceeds and the new customer becomes the 50th. The count data source is
                    // closed on both paths.
                    if ((cLicenseManager.isLicenseCore())&&(!cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.CoreAddedFunctionalityEnum.database_upgrade))) {
                        fpGenericDataSource myDS = QueryDataSourceOpener.open((fpGenericData)null, "main","SELECT COUNT(*) from tm_Clientes");
                        if ((myDS.getCursor()!=null)&&(myDS.getCursor().getCount()>0)) {
                            if (CursorIntReader.readFirstInt(myDS,0)>=50) {
                                myDS.closeDataConnection();
                                myDS.destroy();

                                cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.CORE_MAX_CUSTOMERS), "");
                                return true;
                            }
                        }
                        myDS.closeDataConnection();
                        myDS.destroy();
                    }

                    aCustomerCard cr = new aCustomerCard(getWindowParent(), context);

                    cr.setCardCaption(cCommon.getLanguageString(R.string.Insertar_Cliente));
                    cr.setCardKind(pEnum.CardKind.Insert);
                    cr.setCardParent(getWindowParent());

                    cr.setDataSources(getDataSources());

                    // Cloud-managed setups never allow deleting from the card; otherwise only
                    // local connections do.
                    if (cCore.INSTANCE.isCloudManagedWithoutTricks())
                        cr.canDeleteRecord = false;
                    else {
                        if (cCore.INSTANCE.getConnectionKind()== cCore.ConnectionKindEnum.local)
                            cr.canDeleteRecord = true;
                        else
                            cr.canDeleteRecord = false;
                    }

                    // Same follow-up as the RUC path: move the grid to the new Codigo on the main
                    // thread, then notify the page's listener.
                    cr.setCreatedCallback(new aCustomerCard.ICustomerCreatedCallback() {
                        @Override
                        public void onCreated(ContentValues values) {
                            Handler mainHandler = new Handler(Looper.getMainLooper());

                            Runnable myRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        fpGatewayEditGrid gw = (fpGatewayEditGrid) getDataViewById("main").EditorCollectionFindByName("Gr_Clientes").getComponentReference();

                                        if (gw != null) {
                                            fpEditGrid grid = (fpEditGrid) gw.getComponent();
                                            if (grid != null)
                                                grid.SetValueNEWAndMove(values.getAsString("Codigo"), "Codigo");
                                        }
                                    } catch (Exception ex) {
                                    }

                                    if (customerCreatedCallback != null)
                                        customerCreatedCallback.onCreated(values);
                                }
                            };

                            mainHandler.post(myRunnable);

                        }
                    });
                    cr.createLayout("main");

                    return true;
                case Edit:
                    if (!cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_MODIFICARCLIENTES)) {
                        pMessage.ShowMessage(context,
                                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(R.string.usuarionoautorizado));
                        return true;
                    }

                    // Edits the row under the grid cursor; the caption joins its Codigo and Nombre
                    // with " - ". No created callback is set, since nothing new is added to the
                    // grid.
                    fpGenericData ce = new aCustomerCard(getWindowParent(), context);

                    ce.setCardPreCaption(cCommon.getLanguageString(R.string.Modificar_Cliente).toUpperCase());
                    ce.setCardCaption(aCustomers.this.getDataSourceById("main").getCursor().getString("Codigo") + " - " + aCustomers.this.getDataSourceById("main").getCursor().getString("Nombre"));

                    ce.setCardKind(pEnum.CardKind.Edit);
                    ce.setCardParent(getWindowParent());

                    ce.setDataSources(aCustomers.this.getDataSources());

                    if (cCore.INSTANCE.isCloudManagedWithoutTricks())
                        ce.canDeleteRecord = false;
                    else {
                        if (cCore.INSTANCE.getConnectionKind()== cCore.ConnectionKindEnum.local)
                            ce.canDeleteRecord = true;
                        else
                            ce.canDeleteRecord = false;
                    }

                    ce.createLayout("main");

                    return true;
                case Delete:
                    // Remote customers cannot be deleted here; the check comes before the
                    // permission check, so a remote user sees the remote message even without
                    // permission.
                    if (cCore.INSTANCE.getConnectionKind()!=cCore.ConnectionKindEnum.local) {
                        pMessage.ShowMessage(context,
                                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(R.string.noborrarclienteremoto));
                        return true;
                    }

                    if (!cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_MODIFICARCLIENTES)) {
                        pMessage.ShowMessage(context,
                                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(R.string.usuarionoautorizado));
                        return true;
                    }

                    // Both checks passed, so the delete is not handled here; beforeDeleteListener
                    // still vets it on the data source.
                    return false;


                case Custom:
                    // Filter button. Non-empty text is wrapped as a LIKE pattern with quotes
                    // doubled, so "o'neil" becomes "%o''neil%". Its normalized form is matched
                    // against code, name, phone, NIF, address, town and email, keeping Estado 'A'
                    // when OnlyActive is set. Empty text restores the unfiltered query.
                    if (pBasics.isEquals(Action.getCode(), "Bt_ButtonFiltro")) {
                        fpEditor ed = getDataViewById("main").EditorCollectionFindByName("Ed_Filtro");
                        String cCadena = (String) ed.GetCurrentValue();
                        fpGenericDataSource dsControl = null;

                        if (pBasics.isNotNullAndEmpty(cCadena)) {
                            cCadena = "%" + cCadena.replace("'", "''") + "%";
                            dsControl = getDataSourceById("main");

                            if (OnlyActive == false) {
                                NormalizedQueryBuilder.buildNormalizedQuery(cCadena, new StringBuilder("SELECT * FROM tm_Clientes where (Codigo like '").append(pBasics.Normalize(cCadena)).append("' or Nombre like '").append(pBasics.Normalize(cCadena)).append("' or Telefono like '").append(pBasics.Normalize(cCadena)).append("' or NIF like '").append(pBasics.Normalize(cCadena)).append("' or Direccion like '").append(pBasics.Normalize(cCadena)).append("' or Poblacion like '").append(pBasics.Normalize(cCadena)).append("' or Email like '"), "') order by Nombre asc", dsControl);
                            } else {
                                NormalizedQueryBuilder.buildNormalizedQuery(cCadena, new StringBuilder("SELECT * FROM tm_Clientes where (Codigo like '").append(pBasics.Normalize(cCadena)).append("' or Nombre like '").append(pBasics.Normalize(cCadena)).append("' or Telefono like '").append(pBasics.Normalize(cCadena)).append("' or NIF like '").append(pBasics.Normalize(cCadena)).append("' or Direccion like '").append(pBasics.Normalize(cCadena)).append("' or Poblacion like '").append(pBasics.Normalize(cCadena)).append("' or Email like '"), "') and Estado = 'A' order by Nombre asc", dsControl);
                            }

                            // The new query only reaches the grid once the cursor is refreshed.
                            dsControl.refreshCursor();
                        } else {
                            dsControl = getDataSourceById("main");

                            if (OnlyActive == false)
                                dsControl.setQuery("SELECT * FROM tm_Clientes order by Nombre");
                            else
                                dsControl.setQuery("SELECT * FROM tm_Clientes where Estado = 'A' order by Nombre");

                            dsControl.refreshCursor();
                        }
                    }
                    // Sync asks for confirmation, then downloads customers only. The success or
                    // failure message is shown, and after it is dismissed the grid is reset to the
                    // unfiltered query on the main thread, so any filter text no longer applies to
                    // the grid.
                    if (pBasics.isEquals(Action.getCode(), "Sync")) {
                        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                cCommon.getLanguageString("Main_Mensaje_Sincronizar_Clientes"),
                                context, cCommon.getLanguageString("Main_Sincronizar"),
                                cCommon.getLanguageString("Main_NoSincronizar"),
                                new pQuestion.OnDialogResult() {
                                    @Override
                                    public void onResult(Object xSender, pQuestion.DialogResult xResult) {
                                        if (xResult == pQuestion.DialogResult.OK) {
                                            DownloadOnlyCustomers gdf = new DownloadOnlyCustomers(new SetupData.ISetupCallback() {
                                                @Override
                                                public void completed(boolean Result) {
                                                    if (Result) {
                                                        pMessage.ShowMessage(context, cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("PS200"), pEnum.MessageKind.Information, new pMessage.OnMessageCallback() {
                                                            @Override
                                                            public void MessageCallback() {
                                                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                                                Runnable myRunnable = new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        fpGenericDataSource dsControl = null;
                                                                        dsControl = getDataSourceById("main");

                                                                        if (OnlyActive == false)
                                                                            dsControl.setQuery("SELECT * FROM tm_Clientes order by Nombre");
                                                                        else
                                                                            dsControl.setQuery("SELECT * FROM tm_Clientes where Estado = 'A' order by Nombre");

                                                                        dsControl.refreshCursor();
                                                                    }
                                                                };

                                                                mainHandler.post(myRunnable);
                                                            }
                                                        });
                                                    } else {
                                                        pMessage.ShowMessage(context, cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("PS201"), pEnum.MessageKind.Error, new pMessage.OnMessageCallback() {
                                                            @Override
                                                            public void MessageCallback() {
                                                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                                                Runnable myRunnable = new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        fpGenericDataSource dsControl = null;
                                                                        dsControl = getDataSourceById("main");

                                                                        if (OnlyActive == false)
                                                                            dsControl.setQuery("SELECT * FROM tm_Clientes order by Nombre");
                                                                        else
                                                                            dsControl.setQuery("SELECT * FROM tm_Clientes where Estado = 'A' order by Nombre");

                                                                        dsControl.refreshCursor();
                                                                    }
                                                                };

                                                                mainHandler.post(myRunnable);
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                            gdf.run();
                                        }

                                    }
                                });
                    }
                    // Custom actions always count as handled, including codes that match neither
                    // branch.
                    return true;
                default:
                    return false;
            }
        }
    };
}
