/*
 * Builds an assist page that configures a Belgian fiscal device attached to this POS till. Stored
 * settings are read from fpConfigData into editors on a tabbed page. The device is located by a
 * UDP broadcast, and the user edits its network values and sends them back to it. The page also
 * runs PIN, log, information and log-file backup actions against the device. createFields builds
 * the editors and a temporary tax table, viewInitialized wires the listeners and loads the
 * settings, and saveConfigFields writes both back. The fields deviceFound, udpBroadcast and
 * progressDialog are shared between the UDP callbacks and the button handlers.
 */
package com.selvorix.pos.assist.fiscalparameters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pButtonSimple;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pLogger;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.fpEditTabComponent;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditBaseControl;
import com.selvorix.base.gateway.fpGatewayEditButton;
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.gateway.fpGatewayEditSwitch;
import com.selvorix.base.gateway.fpGatewayEditTabComponent;
import com.selvorix.base.gateway.fpGatewayEditText;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.components.messages.ProgressDialogIndeterminate;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMain;
import com.selvorix.pos.cPreferences;
import com.selvorix.pos.assist.MessageDialogs;
import com.selvorix.pos.commons.communications.cBroadcastUDP;
import com.selvorix.pos.commons.persistence.sdTicketInfoExtra;
import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.fiscalization.Transmission;
import com.selvorix.pos.fiscalization.lib.Belgium;
import com.selvorix.pos.fiscalization.lib.BelgiumConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Single-page fpGenericData screen whose working state lives in the editors of the "main" data
 * view, looked up by name, plus a few public fields. Those fields are written from UDP and fiscal
 * callbacks and read by the button handlers. Editor names such as "Ed_IP" appear as string
 * literals in many methods, so a rename must be applied everywhere at once.
 */
public class aFiscalParametersBELGIUM extends fpGenericData {


    /**
     * Page created by instantiatePage and emptied and released in close. It stays null after
     * close, so later code must not expect the page to exist.
     */
    public LinearLayout layoutPage;

    protected fpGatewayEditGridView eGV;

    protected String ValorAnterior = "";

    protected ArrayList<pButtonSimple> botones = new ArrayList<>();

    /**
     * Callback the owner registers with setOnCloseActions to learn when the page may be dismissed.
     * It is invoked after the user declines to save, after saving with the device disabled, after
     * declining to send the configuration, and after the device acknowledges a configuration sent
     * from canClose.
     */
    public interface OnCloseActions {
        public void onClose();
    }

    /**
     * The owner must be a LinearLayout because it is cast for createPage. The activity supplies
     * the help texts, the menus and the title bar for this page.
     */
    public aFiscalParametersBELGIUM (Object owner, Context c, cGenericActivity a) {
        super(null);
        context = c;
        // "Codigo" is the key field declared for the base grid handling.
        keyFields.add("Codigo");
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        // instantiatePage must run before SetTitle below, because it sets the card caption that
        // getCardCaption returns for the title.
        instantiatePage((LinearLayout) owner, R.string.Configuracion_Fiscalizacion);
        a.setHelpCaption(R.string.Ayuda___Mantenimiento_de_Fiscalizacion);
        a.setHelpMessage(R.string.HELPFISCALIZACION);
        pageLayout = pEnum.PageLayout.Single;
        activityMenu = a.getActivityMenu();
        drawerMenu = a.getDrawerMenu();
        activityForm = a;
        a.SetTitle(getCardCaption());
        // Routes data actions to ActionExecuteListener, which is declared further down as a field.
        setOnDataActionAlternative(this.ActionExecuteListener);
    }

    /**
     * Left empty, so this page registers no actions of its own. Its only controls are the editors
     * and buttons built in createFields.
     */
    @Override
    public void createActions(){
    }

    /**
     * Creates the page inside the given menu layout and takes its "assistpagebody" view as
     * viewRoot. The cast assumes that view is a RelativeLayout. The caption comes from the same
     * resource id as the page title.
     */
    public void instantiatePage(LinearLayout menu, int resId) {
        layoutPage = createPage(menu,resId);
        this.viewRoot = (RelativeLayout) layoutPage.findViewById(R.id.assistpagebody);
        setCardCaption(cCommon.getLanguageString(resId));
    }

    /**
     * super.close runs first. The null check makes a second close call harmless, since layoutPage
     * is set to null after its views are removed.
     */
    @Override
    public void close() {
        super.close();
        if (this.layoutPage!=null) {
            this.layoutPage.removeAllViews();
            this.layoutPage.removeAllViewsInLayout();
            this.layoutPage = null;
        }
    }

    /**
     * The footer, filter and tool bars are overridden with empty bodies, so the page shows none of
     * them.
     */
    @Override
    public void createFooterBar(){
    }

    @Override
    public void createFilterBar(){
    }

    @Override
    public void createToolBar(){
    }

    /**
     * Declares the fields of the two internal data sources, then builds the editors. Switch and
     * tab component come first, then the device tab with its buttons, then the tax tab with its
     * grid. A child editor is attached by looking up its parent by name, so each parent must be
     * added before its children. CreateCustomTable must run before TaxesToTable, because it
     * assigns taxesSource and recreates the table that TaxesToTable fills.
     */
    @Override
    public void createFields(){
        // main_taxes has two columns, Secuencia and Codigo. They match TMP_FISCAL_TAXES as created
        // in CreateCustomTable and the two grid columns added under Gr_Taxes.
        addField("main_taxes", "Secuencia", "DM_CODIGO_20", true, true);
        addField("main_taxes", "Codigo", "DM_IMPUESTOS", false, false);

        // main_tendermedia uses the same two column names, matching TMP_FISCAL_TENDERMEDIA. No
        // editor on this page is bound to it.
        addField("main_tendermedia", "Codigo", "DM_MEDIOSPAGO", true, true);
        addField("main_tendermedia", "Secuencia", "DM_MEDIOS_IMPRESORA", false, false);

        // The switch value "A" means enabled everywhere in this class. It is loaded from and saved
        // to CLNT/FSC_TAX_BELGIUM_ENABLED.
        addEditor("main", pEnum.EditorKindEnum.Switch, "Ed_Enabled", null, 10,10, 350,60, cCommon.getLanguageString("BELGIUM_STATUS"), null,"DM_ESTADO",0);

        // The tab component holds every device and tax editor. viewInitialized and the switch
        // listener show or hide it according to the switch value.
        addEditor("main", pEnum.EditorKindEnum.TabComponent, "Ed_TabComponent", null, 20,80,-1,-1, "", null,null,0);
        addEditor("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab1", getDataViewById("main").EditorCollectionFindByName("Ed_TabComponent"), 20,80,300,300, cCommon.getLanguageString(R.string.Datos_Basicos), null,null,0);

        // The locate button is bound to locateClickListener in viewInitialized. Locating is the
        // only path that sets deviceFound to true, and the send-configuration branches require it.
        addEditor("main", pEnum.EditorKindEnum.Button, "Ed_Locate", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 10,60, 200,60, cCommon.getLanguageString("BUSCAR_DISPOSITIVO"), null,"DM_CODIGO_20",0);

        // Each of these editors matches one CAJA configuration key in loadConfigFields and
        // saveConfigFields. foundListener fills the network ones from the device reply, and
        // infoClickListener fills the FDM and VSC ones.
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_MAC", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 10,61, 200,60, cCommon.getLanguageString("DISPOSITIVO_DIRECCION_MAC"), null,"DM_NOMBRE_20",0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_VERSION", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 11,61, 200,60, cCommon.getLanguageString("DISPOSITIVO_VERSION"), null,"DM_NOMBRE_20",0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_IP", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 12,61, 200,60, cCommon.getLanguageString("DISPOSITIVO_DIRECCION_IP"), null,"DM_NOMBRE_20",0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_IPMASK", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 13,61, 200,60, cCommon.getLanguageString("DISPOSITIVO_DIRECCION_IP_MASK"), null,"DM_NOMBRE_20",0);

        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_GATEWAY", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 10,63, 200,60, cCommon.getLanguageString("DISPOSITIVO_DIRECCION_GATEWAY"), null,"DM_NOMBRE_20",0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_PORT", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 11,63, 200,60, cCommon.getLanguageString("DISPOSITIVO_DIRECCION_PORT"), null,"DM_NOMBRE_20",0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_DESTIP", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 12,63, 200,60, cCommon.getLanguageString("DESTINO_DIRECCION_IP"), null,"DM_NOMBRE_20",0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_DESTPORT", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 13,63, 200,60, cCommon.getLanguageString("DESTINO_DIRECCION_PORT"), null,"DM_NOMBRE_20",0);

        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_MODE", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 10,64, 200,60, cCommon.getLanguageString("DISPOSITIVO_MODE"), null,"DM_NOMBRE_20",0);

        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_FDMPRODUCTION", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 10,65, 200,60, cCommon.getLanguageString("FDM_PRODUCTIONNUMBER"), null,"DM_NOMBRE_20",0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_FDMFIRMWARE", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 11,65, 200,60, cCommon.getLanguageString("FDM_FIRMWARE"), null,"DM_NOMBRE_20",0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_FDMPROTOCOL", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 12,65, 200,60, cCommon.getLanguageString("FDM_PROTOCOL"), null,"DM_NOMBRE_20",0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_VSCID", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 12,65, 200,60, cCommon.getLanguageString("FDM_VSCID"), null,"DM_NOMBRE_20",0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_VSCVERSION", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 12,65, 200,60, cCommon.getLanguageString("FDM_VSCVERSION"), null,"DM_NOMBRE_20",0);

        // The four device action buttons are wired in viewInitialized. Bt_PIN goes to
        // pinClickListener, Bt_LOG to logClickListener, Bt_EJL to sendLog1ClickListener and Bt_INF
        // to infoClickListener. They stay disabled until a device is found.
        addEditor("main", pEnum.EditorKindEnum.Button, "Bt_PIN", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 10,70, 200,80, cCommon.getLanguageString("PIN"), null,"DM_NOMBRE_20",0);
        addEditor("main", pEnum.EditorKindEnum.Button, "Bt_LOG", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 11,70, 200,80, cCommon.getLanguageString("SENDLOG1"), null,"DM_NOMBRE_20",0);
        addEditor("main", pEnum.EditorKindEnum.Button, "Bt_EJL", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 11,70, 200,80, cCommon.getLanguageString("SENDLOG"), null,"DM_NOMBRE_20",0);
        addEditor("main", pEnum.EditorKindEnum.Button, "Bt_INF", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 12,70, 200,80, cCommon.getLanguageString("SENDINFO"), null,"DM_NOMBRE_20",0);

        getDataViewById("main").EditorCollectionFindByName("Bt_PIN").setbW(true);
        getDataViewById("main").EditorCollectionFindByName("Bt_LOG").setbW(true);
        getDataViewById("main").EditorCollectionFindByName("Bt_EJL").setbW(true);
        getDataViewById("main").EditorCollectionFindByName("Bt_INF").setbW(true);

        // MAC and version are read-only because they come only from the device reply in
        // foundListener.onFound.
        getDataViewById("main").EditorCollectionFindByName("Ed_MAC").setEditorReadOnly(true);
        getDataViewById("main").EditorCollectionFindByName("Ed_VERSION").setEditorReadOnly(true);

        // The destination address and port are read-only as well. They are filled from the
        // discovery reply and sent back unchanged in the configuration.
        getDataViewById("main").EditorCollectionFindByName("Ed_DESTIP").setEditorReadOnly(true);
        getDataViewById("main").EditorCollectionFindByName("Ed_DESTPORT").setEditorReadOnly(true);

        // The FDM and VSC values are filled only by the information action. They are still saved
        // with the other fields.
        getDataViewById("main").EditorCollectionFindByName("Ed_FDMPRODUCTION").setEditorReadOnly(true);
        getDataViewById("main").EditorCollectionFindByName("Ed_FDMFIRMWARE").setEditorReadOnly(true);
        getDataViewById("main").EditorCollectionFindByName("Ed_FDMPROTOCOL").setEditorReadOnly(true);
        getDataViewById("main").EditorCollectionFindByName("Ed_VSCID").setEditorReadOnly(true);
        getDataViewById("main").EditorCollectionFindByName("Ed_VSCVERSION").setEditorReadOnly(true);

        // The second tab holds the tax grid, bound to main_taxes with a sequence column and a tax
        // combo box.
        addEditor("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab2", getDataViewById("main").EditorCollectionFindByName("Ed_TabComponent"), 20,80,300,300, cCommon.getLanguageString(R.string.Impuestos), null,null,0);
        addEditor("main", pEnum.EditorKindEnum.Grid, "Gr_Taxes", getDataViewById("main").EditorCollectionFindByName("Ed_Tab2"), 20,305,550,-1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Tarifas), getDataSourceById("main_taxes"),false,"",0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Tax_Secuencia", getDataViewById("main").EditorCollectionFindByName("Gr_Taxes"),50,170,70,0, cCommon.getLanguageString(R.string.Secuencia), getDataSourceById("main_taxes").fieldCollectionFindByName("Secuencia"),"DM_CODIGO_20",true,0);
        addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_Tax_Codigo", getDataViewById("main").EditorCollectionFindByName("Gr_Taxes"),50,210,195,0, cCommon.getLanguageString(R.string.Impuesto), getDataSourceById("main_taxes").fieldCollectionFindByName("Codigo"),"DM_IMPUESTOS",true,0);

        getDataViewById("main").EditorCollectionFindByName("Ed_Tab2").setTabPageIsScrollable(false);
        // Grid edits go into TMP_FISCAL_TAXES, keyed by Secuencia. TableToTaxes reads that table
        // back when the configuration is saved.
        getDataViewById("main").EditorCollectionFindByName("Gr_Taxes").setAutoEditTable("TMP_FISCAL_TAXES");
        getDataViewById("main").EditorCollectionFindByName("Gr_Taxes").setAutoEditClaves(new String[]{"Secuencia"});

        // Rebuilds both temporary tables, then loads the stored taxes into TMP_FISCAL_TAXES. The
        // tender media table is created here but filled only by TenderMediaToTable.
        CreateCustomTable();
        TaxesToTable();
    }

    /**
     * Drops and recreates the two temporary tables, then points each source at a SELECT over its
     * table. Any exception skips the remaining steps and is shown as an error message.
     */
    public void CreateCustomTable(){
        try {
            taxesSource = getDataSourceById("main_taxes");
            // Dropping first gives each opening of the page an empty table, so rows from an
            // earlier session never mix with the freshly loaded taxes.
            taxesSource.setQuery("DROP TABLE [" + "TMP_FISCAL_TAXES" + "]");
            taxesSource.executeSQL();

            // Secuencia is two characters wide, enough for the zero-padded "01" to "04" values
            // TaxesToTable writes. Codigo holds up to 20 characters.
            String Query = "CREATE TABLE [" + "TMP_FISCAL_TAXES" + "] (\n" +
                    "  [Secuencia] nvarchar(2)\n" +
                    ", [Codigo] nvarchar(20) null);";

            taxesSource.setQuery(Query);
            taxesSource.executeSQL();

            // Ordering by Secuencia keeps grid rows in slot order. With zero-padded two-digit
            // text, the text order "01" < "02" < "04" is also the numeric order, and TableToTaxes
            // relies on it when it numbers the saved keys.
            taxesSource.setQuery("SELECT * FROM " + "TMP_FISCAL_TAXES" + " order by Secuencia");

            tenderMediaSource = getDataSourceById("main_tendermedia");
            tenderMediaSource.setQuery("DROP TABLE [" + "TMP_FISCAL_TENDERMEDIA" + "]");
            tenderMediaSource.executeSQL();

            Query = "CREATE TABLE [" + "TMP_FISCAL_TENDERMEDIA" + "] (\n" +
                    "  [Secuencia] nvarchar(2)\n" +
                    ", [Codigo] nvarchar(20) null);";

            tenderMediaSource.setQuery(Query);
            tenderMediaSource.executeSQL();

            // This query has no ORDER BY, so TableToTenderMedia numbers rows in whatever order the
            // table returns.
            tenderMediaSource.setQuery("SELECT * FROM " + "TMP_FISCAL_TENDERMEDIA");
        } catch (Exception e) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Both sources get an empty query on the "internal" connection. Their real SQL is set later in
     * CreateCustomTable.
     */
    @Override
    public void createDataConnection() {
        addQuery("main_taxes", "", "internal");
        addQuery("main_tendermedia", "", "internal");
    }

    /**
     * Runs once the editors exist. It disables the device actions, wires the buttons, loads the
     * stored settings, sets up the tab visibility and the switch listener, and disables the
     * network editors. The order matters: the enabled check reads the switch only after
     * loadConfigFields has filled it.
     */
    @Override
    public void viewInitialized(){
        // The action buttons start disabled and are enabled only by foundListener.onFound. A
        // device must be located before PIN, log or information can be used.
        DisableActions();

        ((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName("Ed_Locate").getComponentReference()).setOnControlClickListener(this.locateClickListener);
        ((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName("Bt_PIN").getComponentReference()).setOnControlClickListener(this.pinClickListener);
        ((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName("Bt_LOG").getComponentReference()).setOnControlClickListener(this.logClickListener);
        ((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName("Bt_EJL").getComponentReference()).setOnControlClickListener(this.sendLog1ClickListener);
        ((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName("Bt_INF").getComponentReference()).setOnControlClickListener(this.infoClickListener);

        // Fills every editor from fpConfigData before any check below reads editor values.
        loadConfigFields();

        // After loadConfigFields this holds the stored CLNT/FSC_TAX_BELGIUM_ENABLED value, so "A"
        // means fiscalisation was already enabled.
        String currentFiscalValue = (String) getDataViewById("main").EditorCollectionFindByName("Ed_Enabled").GetCurrentValue();

        // Once enabled, the switch is locked so it cannot be turned off from this page, and the
        // device tab is shown. Otherwise the tab is hidden until the user turns the switch on.
        if (pBasics.isEquals(currentFiscalValue,"A")) {
            ((fpGatewayEditSwitch)BelgiumComponentAccess.getComponent(this, "main", "Ed_Enabled")).setEnabled(false);
            fpEditor currentFiscalEditor = getDataViewById("main").EditorCollectionFindByName("Ed_TabComponent");
            fpEditTabComponent tabComponent = (fpEditTabComponent) ((fpGatewayEditTabComponent) currentFiscalEditor.getComponentReference()).getComponent();
            tabComponent.setVisibility(View.VISIBLE);
        } else {
            fpEditTabComponent tabComponent = (fpEditTabComponent) ((fpGatewayEditTabComponent) BelgiumComponentAccess.getComponent(this, "main", "Ed_TabComponent")).getComponent();
            tabComponent.setVisibility(View.INVISIBLE);
        }

        ((fpGatewayEditSwitch)BelgiumComponentAccess.getComponent(this, "main", "Ed_Enabled")).setOnControlChangeValueListener(new fpGatewayEditBaseControl.OnAbstractControlChangeValueListener() {
            @Override
            public void onChangeValue(Object sender, Object newValue) {
                // Toggling only changes visibility. The new value reaches configuration only when
                // saveConfigFields runs from canClose or from an action's save path.
                if (pBasics.isEquals((String)newValue,"A")) {
                    fpEditTabComponent tabComponent = (fpEditTabComponent) ((fpGatewayEditTabComponent) BelgiumComponentAccess.getComponent(aFiscalParametersBELGIUM.this, "main", "Ed_TabComponent")).getComponent();
                    tabComponent.setVisibility(View.VISIBLE);
                } else {
                    fpEditTabComponent tabComponent = (fpEditTabComponent) ((fpGatewayEditTabComponent) BelgiumComponentAccess.getComponent(aFiscalParametersBELGIUM.this, "main", "Ed_TabComponent")).getComponent();
                    tabComponent.setVisibility(View.INVISIBLE);
                }
            }
        });

        ((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName("Ed_IP").getComponentReference()).setEnabled(false);
        ((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName("Ed_IPMASK").getComponentReference()).setEnabled(false);
        ((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName("Ed_GATEWAY").getComponentReference()).setEnabled(false);
        ((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName("Ed_PORT").getComponentReference()).setEnabled(false);
        ((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName("Ed_MODE").getComponentReference()).setEnabled(false);

        // With fiscalisation enabled, a search starts at once by calling the locate listener
        // directly with no editor. The result arrives later through foundListener.
        if (pBasics.isEquals(currentFiscalValue,"A")){
            this.locateClickListener.onClick(this,null);
        }
    }

    /**
     * Copies stored settings into the editors. The enabled flag is in CLNT scope and all device
     * values are in CAJA scope. saveConfigFields writes the same keys back in the opposite
     * direction.
     */
    private void loadConfigFields() {
        BelgiumValueAccess.setValue(this,"main","Ed_Enabled", fpConfigData.getConfig("CLNT", "FSC_TAX_BELGIUM_ENABLED"));

        BelgiumValueAccess.setValue(this,"main","Ed_MAC", fpConfigData.getConfig("CAJA", "FSC_TAX_MAC"));
        BelgiumValueAccess.setValue(this,"main","Ed_VERSION", fpConfigData.getConfig("CAJA", "FSC_TAX_VERSION"));
        BelgiumValueAccess.setValue(this,"main","Ed_IP", fpConfigData.getConfig("CAJA", "FSC_TAX_IP"));
        BelgiumValueAccess.setValue(this,"main","Ed_IPMASK", fpConfigData.getConfig("CAJA", "FSC_TAX_IPMASK"));
        BelgiumValueAccess.setValue(this,"main","Ed_GATEWAY", fpConfigData.getConfig("CAJA", "FSC_TAX_GATEWAY"));
        BelgiumValueAccess.setValue(this,"main","Ed_PORT", fpConfigData.getConfig("CAJA", "FSC_TAX_PORT"));

        BelgiumValueAccess.setValue(this,"main","Ed_DESTIP", fpConfigData.getConfig("CAJA", "FSC_TAX_DESTIP"));
        BelgiumValueAccess.setValue(this,"main","Ed_DESTPORT", fpConfigData.getConfig("CAJA", "FSC_TAX_DESTPORT"));
        BelgiumValueAccess.setValue(this,"main","Ed_MODE", fpConfigData.getConfig("CAJA", "FSC_TAX_MODE"));
        BelgiumValueAccess.setValue(this,"main","Ed_FDMPRODUCTION", fpConfigData.getConfig("CAJA", "FSC_FDMPRODUCTION"));
        BelgiumValueAccess.setValue(this,"main","Ed_FDMFIRMWARE", fpConfigData.getConfig("CAJA", "FSC_FDMFIRMWARE"));
        BelgiumValueAccess.setValue(this,"main","Ed_FDMPROTOCOL", fpConfigData.getConfig("CAJA", "FSC_FDMPROTOCOL"));
        BelgiumValueAccess.setValue(this,"main","Ed_VSCID", fpConfigData.getConfig("CAJA", "FSC_VSCID"));
        BelgiumValueAccess.setValue(this,"main","Ed_VSCVERSION", fpConfigData.getConfig("CAJA", "FSC_VSCVERSION"));
    }

    /**
     * Writes every editor back to fpConfigData, read-only ones included, then saves the tax grid
     * through TableToTaxes. It returns true on every path. Tender media are not written here.
     */
    private Boolean saveConfigFields() {
        fpConfigData.setConfig("CLNT", "FSC_TAX_BELGIUM_ENABLED",(String) getDataViewById("main").EditorCollectionFindByName("Ed_Enabled").GetCurrentValue());

        fpConfigData.setConfig("CAJA", "FSC_TAX_MAC",(String) getDataViewById("main").EditorCollectionFindByName("Ed_MAC").GetCurrentValue());
        fpConfigData.setConfig("CAJA", "FSC_TAX_VERSION",(String) getDataViewById("main").EditorCollectionFindByName("Ed_VERSION").GetCurrentValue());
        fpConfigData.setConfig("CAJA", "FSC_TAX_IP",(String) getDataViewById("main").EditorCollectionFindByName("Ed_IP").GetCurrentValue());
        fpConfigData.setConfig("CAJA", "FSC_TAX_IPMASK",(String) getDataViewById("main").EditorCollectionFindByName("Ed_IPMASK").GetCurrentValue());
        fpConfigData.setConfig("CAJA", "FSC_TAX_GATEWAY",(String) getDataViewById("main").EditorCollectionFindByName("Ed_GATEWAY").GetCurrentValue());
        fpConfigData.setConfig("CAJA", "FSC_TAX_PORT",(String) getDataViewById("main").EditorCollectionFindByName("Ed_PORT").GetCurrentValue());
        fpConfigData.setConfig("CAJA", "FSC_TAX_DESTIP",(String) getDataViewById("main").EditorCollectionFindByName("Ed_DESTIP").GetCurrentValue());
        fpConfigData.setConfig("CAJA", "FSC_TAX_DESTPORT",(String) getDataViewById("main").EditorCollectionFindByName("Ed_DESTPORT").GetCurrentValue());
        fpConfigData.setConfig("CAJA", "FSC_TAX_MODE",(String) getDataViewById("main").EditorCollectionFindByName("Ed_MODE").GetCurrentValue());

        fpConfigData.setConfig("CAJA", "FSC_FDMPRODUCTION",(String) getDataViewById("main").EditorCollectionFindByName("Ed_FDMPRODUCTION").GetCurrentValue());
        fpConfigData.setConfig("CAJA", "FSC_FDMFIRMWARE",(String) getDataViewById("main").EditorCollectionFindByName("Ed_FDMFIRMWARE").GetCurrentValue());
        fpConfigData.setConfig("CAJA", "FSC_FDMPROTOCOL",(String) getDataViewById("main").EditorCollectionFindByName("Ed_FDMPROTOCOL").GetCurrentValue());
        fpConfigData.setConfig("CAJA", "FSC_VSCID",(String) getDataViewById("main").EditorCollectionFindByName("Ed_VSCID").GetCurrentValue());
        fpConfigData.setConfig("CAJA", "FSC_VSCVERSION",(String) getDataViewById("main").EditorCollectionFindByName("Ed_VSCVERSION").GetCurrentValue());

        // Tax codes are saved last, from the rows currently in TMP_FISCAL_TAXES.
        TableToTaxes();

        return true;
    }

    /**
     * Stores the dialog in progressDialog, the same field that hideProgress, locateClickListener
     * and foundListener use. Opening a second dialog replaces the reference to the first.
     */
    public final void showProgress() {
        progressDialog = ProgressDialogIndeterminate.newInstance(psCommon.INSTANCE.getContext(), cCommon.getLanguageString("Procesando___"), cCommon.getLanguageString("Procesando___"), psCommon.currentPragma.indeterminateColor);
    }

    /**
     * Posts to the main looper because it is called from fiscal and UDP status callbacks that may
     * run on other threads. The field is read when the runnable runs, so it acts on whichever
     * dialog is current at that moment.
     */
    public final void hideProgress() {
        new Handler(cComponentsCommon.INSTANCE.getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                progressDialog.cancel();
                progressDialog.hide();
            }
        });
    }

    /**
     * Always returns false, so the page never closes directly from here. It asks whether to save
     * and closes later through onCloseActions. No closes at once. Yes with the device disabled
     * saves and closes. Yes with it enabled saves and then asks whether to send the configuration
     * to the device.
     */
    @Override
    public Boolean canClose() {
        fpGatewayMessage msg = new fpGatewayMessage(this.context);
        msg.setKind(pEnum.MessageKind.Question);
        msg.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
        msg.setTextYes("Si");
        msg.setTextNo("No");
        msg.setExtendedInfo("");
        msg.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
            @Override
            public void onResult(Object form, Boolean btnYes) {
                if (btnYes) {
                    // Saving comes before the second question, so the values read back from
                    // fpConfigData below are the ones just edited.
                    saveConfigFields();
                    if (pBasics.isEquals("A",(String) getDataViewById("main").EditorCollectionFindByName("Ed_Enabled").GetCurrentValue())) {
                        fpGatewayMessage msg = new fpGatewayMessage(context);
                        msg.setKind(pEnum.MessageKind.Question);
                        msg.setMessage(cCommon.getLanguageString(R.string.ENVIAR_CONFIG_DISPOSITIVO));
                        msg.setTextYes("Si");
                        msg.setTextNo("No");
                        msg.setExtendedInfo("");
                        msg.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
                            @Override
                            public void onResult(Object form, Boolean btnYes) {
                                if (btnYes) {
                                    // deviceFound is true only after a successful locate in this
                                    // session. Without it the page does not send, and the page
                                    // stays open.
                                    if (deviceFound) {
                                        String mac = fpConfigData.getConfig("CAJA", "FSC_TAX_MAC");
                                        String version = fpConfigData.getConfig("CAJA", "FSC_TAX_VERSION");
                                        String ip = fpConfigData.getConfig("CAJA", "FSC_TAX_IP");
                                        String ipmask = fpConfigData.getConfig("CAJA", "FSC_TAX_IPMASK");
                                        // A non-numeric module port cancels the send with an alert
                                        // and leaves the page open.
                                        int port;
                                        try {
                                            port = Integer.parseInt(fpConfigData.getConfig("CAJA", "FSC_TAX_PORT"));
                                        } catch (NumberFormatException e) {
                                            MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert, R.string.El_texto_introducido_no_es_correcto_, "");
                                            return;
                                        }
                                        String destip = fpConfigData.getConfig("CAJA", "FSC_TAX_DESTIP");
                                        int destport = Integer.parseInt(fpConfigData.getConfig("CAJA", "FSC_TAX_DESTPORT"));
                                        String gateway = fpConfigData.getConfig("CAJA", "FSC_TAX_GATEWAY");
                                        // Mode falls back to 3 when the stored value is missing or
                                        // not numeric. For example, an empty FSC_TAX_MODE makes
                                        // parseInt throw, so mode stays 3.
                                        int mode = 3;
                                        try {
                                            mode =  Integer.parseInt(fpConfigData.getConfig("CAJA", "FSC_TAX_MODE"));
                                        } catch (Exception e) {
                                            mode = 3;
                                        }

                                        // The argument order (mac, version, destip, destport, ip,
                                        // port, gateway, mode, ipmask) is the one passed
                                        // everywhere in this class when building a BelgiumConfig.
                                        BelgiumConfig config = new BelgiumConfig(mac, version, destip, destport, ip, port, gateway, mode,ipmask);

                                        // Goes through udpBroadcast, created by
                                        // locateClickListener with foundListener. The reply
                                        // therefore lands in foundListener.onConfigured, which
                                        // confirms and then calls onCloseActions.
                                        udpBroadcast.config(config.getConfig());
                                    } else {
                                        MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert, R.string.DEVICE_MUST_BE_LOCATED_AT_FIRST, "");
                                    }
                                } else {
                                    // Declining to send still closes the page. The settings were
                                    // already saved above.
                                    if (onCloseActions!=null) {
                                        onCloseActions.onClose();
                                    }
                                }
                            }
                        });
                        msg.RunNoModal();
                    } else {
                        if (onCloseActions!=null) {
                            onCloseActions.onClose();
                        }
                    }
                } else {
                    if (onCloseActions!=null) {
                        onCloseActions.onClose();
                    }
                }
            }
        });
        msg.RunNoModal();
        return false;
    }

    /**
     * Shared progress dialog. locateClickListener and showProgress set it, foundListener dismisses
     * and clears it, and hideProgress cancels it.
     */
    public ProgressDialog progressDialog = null;

    /**
     * Socket from the last locate, listening through foundListener. It is kept after CloseSocket
     * so canClose can send the configuration through this same object.
     */
    public cBroadcastUDP udpBroadcast = null;

    /**
     * Set through setOnCloseActions. Every use is null-checked, so the page works without one.
     */
    public OnCloseActions onCloseActions;

    /**
     * Reports any Custom toolbar action as handled by returning true, whatever its code. Every
     * other action kind returns false.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction theAction) {
            boolean retValue = false;
            switch (theAction.getToolBarAction()) {
                case Custom:
                    pBasics.isEquals(theAction.getCode(), "testButton");
                    retValue = true;
                    break;
            }
            return retValue;
        }
    };

    /**
     * Disables the four device action buttons. Bt_PIN is reached through BelgiumComponentAccess
     * and the others through their editor's component reference.
     */
    public void DisableActions() {
        ((fpGatewayEditButton)BelgiumComponentAccess.getComponent(this, "main", "Bt_PIN")).setEnabled(false);
        ((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName("Bt_LOG").getComponentReference()).setEnabled(false);
        ((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName("Bt_EJL").getComponentReference()).setEnabled(false);
        ((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName("Bt_INF").getComponentReference()).setEnabled(false);
    }

    /**
     * Counterpart of DisableActions. It is called from foundListener.onFound once a device has
     * answered the locate broadcast.
     */
    public void EnableActions() {
        ((fpGatewayEditButton)BelgiumComponentAccess.getComponent(this, "main", "Bt_PIN")).setEnabled(true);
        ((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName("Bt_LOG").getComponentReference()).setEnabled(true);
        ((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName("Bt_EJL").getComponentReference()).setEnabled(true);
        ((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName("Bt_INF").getComponentReference()).setEnabled(true);
    }

    public Handler handler = null;

    /**
     * Starts a device search. It opens a progress dialog, closes any earlier socket so only one
     * search listens at a time, and opens a new broadcast socket on BelgiumConfig.broadcastPort
     * that reports to foundListener. Then it sends the Belgium broadcast command. Exceptions are
     * caught with no message.
     */
    public fpGatewayEditBaseControl.OnAbstractControlClickListener locateClickListener = new fpGatewayEditBaseControl.OnAbstractControlClickListener() {
        @Override
        public void onClick(Object view, fpEditor form) {
            progressDialog = ProgressDialogIndeterminate.newInstance(psCommon.INSTANCE.getContext(), cCommon.getLanguageString("Procesando___"), cCommon.getLanguageString("Procesando___"), psCommon.currentPragma.indeterminateColor);
            try {
                // Closing and clearing the old socket first stops a repeated search from leaving
                // an earlier socket open on the same port.
                if (udpBroadcast != null) {
                    udpBroadcast.CloseSocket();
                    udpBroadcast = null;
                }
                udpBroadcast = new cBroadcastUDP(context, BelgiumConfig.broadcastPort, foundListener);

                udpBroadcast.search(new Belgium().getCmdBroadcast());
            } catch (Exception e) {
            }
        }
    };

    /**
     * Set to true by foundListener.onFound and to false by every onNotFound. The save-and-send
     * paths in canClose and the action listeners check it.
     */
    public boolean deviceFound = false;

    /**
     * Receives replies to the locate broadcast and to the configuration sent from canClose. The
     * callbacks may run on the socket's thread, so each one posts its editor and dialog work to
     * the main looper.
     */
    public cBroadcastUDP.OnFoundListener foundListener = new cBroadcastUDP.OnFoundListener() {
        @Override
        public void onFound(byte[] data) {
            if (psCommon.INSTANCE.isExtendedLog()) {
            }
            // Dismissing and nulling the dialog here means a later callback finds null and does
            // not dismiss it again.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // The raw reply is decoded by BelgiumConfig. deviceFound is set before the socket is
            // closed, so a button tapped meanwhile already sees the device as found.
            BelgiumConfig config = new BelgiumConfig(data);
            deviceFound = true;

            // The socket is closed but udpBroadcast keeps its reference, which canClose later uses
            // to send the configuration.
            if (udpBroadcast != null) {
                udpBroadcast.CloseSocket();
            }
            // The values are copied into final locals so the posted runnable does not touch the
            // config object after this callback returns.
            final String moduleIp = config.getModuleIp();
            final int modulePort = config.getModulePort();
            final String mac = config.getMac();
            final String ipMask = config.getSubnetMask();
            final String gateway = config.getDefaultGateway();
            final String version = config.getVersion();
            final String destinationIp = config.getDestinationIp();
            final int destinationPort = config.getDestinationPort();
            // This Handler is bound to the main looper, because onFound may run on the socket's
            // own thread.
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // SetCurrentValue is called on the main thread, which is why this block is
                    // posted. Ports are turned to text with String.valueOf to match the string
                    // editors.
                    getDataViewById("main").EditorCollectionFindByName("Ed_VERSION").SetCurrentValue(version);
                    getDataViewById("main").EditorCollectionFindByName("Ed_MAC").SetCurrentValue(mac);
                    getDataViewById("main").EditorCollectionFindByName("Ed_IP").SetCurrentValue(moduleIp);
                    getDataViewById("main").EditorCollectionFindByName("Ed_PORT").SetCurrentValue(String.valueOf(modulePort));
                    getDataViewById("main").EditorCollectionFindByName("Ed_IPMASK").SetCurrentValue(ipMask);
                    getDataViewById("main").EditorCollectionFindByName("Ed_GATEWAY").SetCurrentValue(gateway);
                    getDataViewById("main").EditorCollectionFindByName("Ed_DESTIP").SetCurrentValue(destinationIp);
                    getDataViewById("main").EditorCollectionFindByName("Ed_DESTPORT").SetCurrentValue(String.valueOf(destinationPort));
                    // Mode is always shown as 3 after discovery, whatever mode was stored before.
                    getDataViewById("main").EditorCollectionFindByName("Ed_MODE").SetCurrentValue(String.valueOf(3));

                    ((fpGatewayEditText)BelgiumComponentAccess.getComponent(aFiscalParametersBELGIUM.this, "main", "Ed_IP")).setEnabled(true);
                    ((fpGatewayEditText)BelgiumComponentAccess.getComponent(aFiscalParametersBELGIUM.this, "main", "Ed_IPMASK")).setEnabled(true);
                    ((fpGatewayEditText)BelgiumComponentAccess.getComponent(aFiscalParametersBELGIUM.this, "main", "Ed_GATEWAY")).setEnabled(true);
                    ((fpGatewayEditText)BelgiumComponentAccess.getComponent(aFiscalParametersBELGIUM.this, "main", "Ed_PORT")).setEnabled(true);
                    ((fpGatewayEditText)BelgiumComponentAccess.getComponent(aFiscalParametersBELGIUM.this, "main", "Ed_MODE")).setEnabled(true);

                    // The actions are enabled only after every field is filled, so a handler never
                    // sees a found device with empty editors.
                    EnableActions();
                    MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Information, R.string.FISCAL_BOX_FOUND, "");
                }
            });

        }

        // No device answered. deviceFound is cleared, the dialog and socket closed, and on the
        // main thread every network editor is emptied and disabled and the actions are disabled
        // again.
        @Override
        public void onNotFound() {
            deviceFound = false;
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (udpBroadcast != null) {
                udpBroadcast.CloseSocket();
            }

            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Emptying the editors makes isConfigMatching false from now on: a stored port
                    // "5000" compared with "" does not match.
                    BelgiumValueAccess.setValue(aFiscalParametersBELGIUM.this, "main", "Ed_MAC", "");
                    BelgiumValueAccess.setValue(aFiscalParametersBELGIUM.this, "main", "Ed_IP", "");
                    BelgiumValueAccess.setValue(aFiscalParametersBELGIUM.this, "main", "Ed_PORT", "");
                    BelgiumValueAccess.setValue(aFiscalParametersBELGIUM.this, "main", "Ed_IPMASK", "");
                    BelgiumValueAccess.setValue(aFiscalParametersBELGIUM.this, "main", "Ed_GATEWAY", "");
                    BelgiumValueAccess.setValue(aFiscalParametersBELGIUM.this, "main", "Ed_DESTIP", "");
                    BelgiumValueAccess.setValue(aFiscalParametersBELGIUM.this, "main", "Ed_DESTPORT", "");
                    BelgiumValueAccess.setValue(aFiscalParametersBELGIUM.this, "main", "Ed_VERSION", "");
                    BelgiumValueAccess.setValue(aFiscalParametersBELGIUM.this, "main", "Ed_MODE", "");

                    ((fpGatewayEditText)BelgiumComponentAccess.getComponent(aFiscalParametersBELGIUM.this, "main", "Ed_IP")).setEnabled(false);
                    ((fpGatewayEditText)BelgiumComponentAccess.getComponent(aFiscalParametersBELGIUM.this, "main", "Ed_IPMASK")).setEnabled(false);
                    ((fpGatewayEditText)BelgiumComponentAccess.getComponent(aFiscalParametersBELGIUM.this, "main", "Ed_GATEWAY")).setEnabled(false);
                    ((fpGatewayEditText)BelgiumComponentAccess.getComponent(aFiscalParametersBELGIUM.this, "main", "Ed_PORT")).setEnabled(false);
                    ((fpGatewayEditText)BelgiumComponentAccess.getComponent(aFiscalParametersBELGIUM.this, "main", "Ed_MODE")).setEnabled(false);

                    DisableActions();
                    MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Error, R.string.FISCAL_BOX_NOT_FOUND, "");
                }
            });
        }

        // The device acknowledged a configuration. Nothing happens when udpBroadcast is null.
        // Otherwise the socket is closed, a confirmation is shown, and dismissing it calls
        // onCloseActions.
        @Override
        public void onConfigured() {
            if (udpBroadcast != null) {
                udpBroadcast.CloseSocket();

                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        fpGatewayMessage msg = new fpGatewayMessage(context);
                        msg.setKind(pEnum.MessageKind.Information);
                        msg.setMessage(cCommon.getLanguageString(R.string.FISCAL_BOX_CONFIGURED));
                        msg.setExtendedInfo("");
                        msg.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
                            @Override
                            public void onResult(Object form, Boolean btnYes) {
                                if (onCloseActions!=null) {
                                    onCloseActions.onClose();
                                }
                            }
                        });
                        msg.RunNoModal();
                    }
                });
            }
        }
    };

    /**
     * Both sources are assigned in CreateCustomTable. TaxesToTable, TableToTaxes,
     * TableToTenderMedia and TenderMediaToTable depend on that having run.
     */
    public fpGenericDataSource taxesSource;
    public fpGenericDataSource tenderMediaSource;

    /**
     * Saves the tax grid as CAJA/FSC_TAX_nn in grid order, skipping empty codes so the keys stay
     * contiguous, then deletes the unused keys up to 04. Rows 01 "A", 02 "", 03 "C", 04 "" give
     * FSC_TAX_01=A and FSC_TAX_02=C, then delete 03 and 04.
     */
    public void TableToTaxes(){
        // The "00" pattern zero-pads the index: 1 becomes "01" and 4 becomes "04".
        DecimalFormat date2SQLFormat =  new DecimalFormat("00", psCommon.INSTANCE.getPosDecimalFormatSymbols());
        try {
            taxesSource.getCursor().moveToFirst();
            int i = 1;
            // The inner cursor is used for the after-last test. The wrapper's moveToNext advances
            // the same position.
            while (!taxesSource.getCursor().getCursor().isAfterLast()) {
                if (pBasics.isNotNullAndEmpty(taxesSource.getCursor().getString("Codigo"))) {
                    fpConfigData.setConfig("CAJA", "FSC_TAX_" + date2SQLFormat.format(i), taxesSource.getCursor().getString("Codigo"));
                    i++;
                }
                taxesSource.getCursor().moveToNext();
            }

            // The bound 4 matches the four keys TaxesToTable reads. Starting at i removes keys
            // left from a longer earlier list.
            for(int x = i;x <= 4;x++){
                fpConfigData.delConfig("CAJA", "FSC_TAX_" + date2SQLFormat.format(x));
            }

        }catch (Exception e){
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Saves each tender medium whose Secuencia is set as CAJA/FSC_PAY_nn, numbered from 00 and
     * skipping rows without a sequence, then deletes the remaining keys up to 99. Rows (01,"3"),
     * (02,""), (03,"1") give FSC_PAY_00="01,3" and FSC_PAY_01="03,1", then delete 02 to 99.
     */
    public void TableToTenderMedia(){
        DecimalFormat date2SQLFormat =  new DecimalFormat("00", psCommon.INSTANCE.getPosDecimalFormatSymbols());
        try {
            tenderMediaSource.getCursor().moveToFirst();
            int i = 0;
            while (!tenderMediaSource.getCursor().getCursor().isAfterLast()) {
                // Tender media with a sequence are stored as "code,sequence"
                if (pBasics.isNotNullAndEmpty(tenderMediaSource.getCursor().getString("Secuencia"))) {
                    fpConfigData.setConfig("CAJA", "FSC_PAY_" + date2SQLFormat.format(i), tenderMediaSource.getCursor().getString("Codigo") + "," + tenderMediaSource.getCursor().getString("Secuencia"));
                    i++;
                }
                tenderMediaSource.getCursor().moveToNext();
            }

            // The bound 99 matches the range TenderMediaToTable scans, so no stale entry inside
            // that range survives.
            for(int x = i;x <= 99;x++){
                fpConfigData.delConfig("CAJA", "FSC_PAY_" + date2SQLFormat.format(x));
            }

        }catch (Exception e){
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * True only for a non-empty value that contains a comma. This is what allows the code part and
     * parseTaxSequence to split the value.
     */
    private static boolean hasSequenceSeparator(String value) {
        if (!pBasics.isNotNullAndEmpty(value)) return false;

        if (value.contains(",")) {
            return true;
        }

        return false;
    }

    /**
     * Returns the integer after the first comma, or 0 when there is none to parse. "05,3" and
     * "05,03" both give 3. "05,x" and "05," give 0. A null value throws inside the try and also
     * gives 0.
     */
    private static Integer parseTaxSequence(String value) {
        try {
            return Integer.parseInt(value.substring(value.indexOf(",")+1));
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * Loads stored taxes into TMP_FISCAL_TAXES. It reads FSC_TAX_01 to 04, inserts each non-empty
     * code under a new consecutive sequence s, then pads with empty rows up to 04, so the grid
     * shows four rows whenever every insert succeeds. FSC_TAX_01=A and FSC_TAX_03=C give rows 01
     * A, 02 C, 03 "", 04 "".
     */
    public void TaxesToTable(){
        DecimalFormat date2SQLFormat =  new DecimalFormat("00", psCommon.INSTANCE.getPosDecimalFormatSymbols());
        try {
            // i walks the stored key numbers and s counts the rows inserted, so gaps in the stored
            // keys are closed up.
            int i = 1;
            int s = 1;
            while (i <= 4){
                String tax = fpConfigData.getConfig("CAJA", "FSC_TAX_" + date2SQLFormat.format(i));
                if (pBasics.isNotNullAndEmpty(tax)) {
                    ContentValues values = new ContentValues();
                    values.put("Secuencia", date2SQLFormat.format(s));
                    values.put("Codigo", tax);
                    taxesSource.insert("TMP_FISCAL_TAXES",values);
                    s++;
                }
                i++;
            }
            // Padding continues from the next free sequence. With s=3, rows 03 and 04 are added
            // empty.
            i = s;
            while (i <= 4){
                ContentValues values = new ContentValues();
                values.put("Secuencia", date2SQLFormat.format(i));
                values.put("Codigo", "");
                taxesSource.insert("TMP_FISCAL_TAXES",values);
                i++;
            }

            // The cursor is refreshed so the grid and TableToTaxes see the inserted rows.
            taxesSource.refreshCursor();

        }catch (Exception e){
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Builds TMP_FISCAL_TENDERMEDIA with one row per active payment method from tm_MediosPago on
     * the "main" connection, ordered by Nombre. Each row takes its sequence from the first
     * FSC_PAY_00 to 99 entry whose code part equals the method's Codigo, or an empty sequence when
     * none matches.
     */
    public void TenderMediaToTable(){
        DecimalFormat date2SQLFormat =  new DecimalFormat("00", psCommon.INSTANCE.getPosDecimalFormatSymbols());
        try {
            // A separate temporary source reads the payment methods so tenderMediaSource keeps its
            // own query over the temporary table.
            fpGenericDataSource tmpSource = new fpGenericDataSource(null);
            tmpSource.setConnectionId("main");
            tmpSource.setQuery("SELECT * FROM tm_MediosPago where Estado = 'A' order by Nombre");
            tmpSource.activateDataConnection(false);

            int i = 0;
            tmpSource.getCursor().moveToFirst();
            while (!tmpSource.getCursor().getCursor().isAfterLast()) {
                boolean encontrado = false;
                // The loop stops at the first matching stored entry, so when two entries name the
                // same code only the lower-numbered one is used.
                for (i = 0;i<=99;i++) {
                    String tax = fpConfigData.getConfig("CAJA", "FSC_PAY_" + date2SQLFormat.format(i));
                    if (pBasics.isNotNullAndEmpty(tax)) {
                        if (hasSequenceSeparator(tax)) {
                            // The code is compared as stored, so "05,3" matches the Codigo "05";
                            // the sequence is compared in its integer form.
                            String codigoRequerido = tax.substring(0, tax.indexOf(","));
                            String secuenciaRequerida = String.valueOf(parseTaxSequence(tax));
                            if (pBasics.isEquals(tmpSource.getCursor().getString("Codigo"),codigoRequerido)) {
                                ContentValues values = new ContentValues();
                                values.put("Secuencia", secuenciaRequerida);
                                values.put("Codigo", tmpSource.getCursor().getString("Codigo"));
                                tenderMediaSource.insert("TMP_FISCAL_TENDERMEDIA",values);
                                encontrado = true;
                                break;
                            }
                        }
                    }
                }
                // A method with no stored entry gets an empty sequence, which TableToTenderMedia
                // skips when saving.
                if (!encontrado) {
                    ContentValues values = new ContentValues();
                    values.put("Secuencia", "");
                    values.put("Codigo", tmpSource.getCursor().getString("Codigo"));
                    tenderMediaSource.insert("TMP_FISCAL_TENDERMEDIA",values);
                }
                tmpSource.getCursor().moveToNext();
            }
            tenderMediaSource.refreshCursor();
            // The temporary source is closed and destroyed only after the table has been filled
            // and refreshed.
            tmpSource.closeDataConnection();
            tmpSource.destroy();

        }catch (Exception e){
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
        }
    }

    public void setOnCloseActions(OnCloseActions onCloseActions) {
        this.onCloseActions = onCloseActions;
    }

    /**
     * Sends a PIN to the fiscal device. When the stored IP and port match the editors, it opens a
     * PIN entry card. Otherwise it offers to save, sends the configuration over a new broadcast
     * socket, and after the device confirms it calls itself again, now with matching settings.
     */
    public fpGatewayEditBaseControl.OnAbstractControlClickListener pinClickListener = new fpGatewayEditBaseControl.OnAbstractControlClickListener() {
        @Override
        public void onClick(Object view, fpEditor form) {
            // isConfigMatching checks that the device settings in the editors were saved and
            // therefore sent with the last configuration.
            if (isConfigMatching()) {
                // The card is an inner fpGenericData placed in the same window parent as this
                // page.
                aParametrosFiscalizationBELGIUM_PIN prg = new aParametrosFiscalizationBELGIUM_PIN(getWindowParent(), context);
                prg.setCardCaption(cCommon.getLanguageString(R.string.Nuevo_Codigo));
                prg.setCardKind(pEnum.CardKind.Unbound);
                prg.setCardParent(getWindowParent());
                // Option 0 means the card's OK with a parsed PIN and 1 means cancel. Both return
                // true, and only option 0 sends anything.
                prg.setOnPinScreenClickHandler(new OnPinScreenClickHandler() {
                    @Override
                    public Boolean PinCode(Object Card, int Option, int PinCode) {
                        if (Option==0) {
                            // The result arrives through a status callback. OK shows PIN_OK,
                            // TIMEOUT shows PIN_TIMEOUT, and every other status shows PIN_ERROR.
                            cPrintParser.SendFiscalDevicePin(PinCode, new cPrintParser.OnFiscalizeStatus() {
                                @Override
                                public void onStatus(Transmission.Status status) {
                                    switch (status) {
                                        case OK:
                                            MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Information, R.string.PIN_OK, "");
                                            break;
                                        case TIMEOUT:
                                            MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert, R.string.PIN_TIMEOUT, "");
                                            break;
                                        default:
                                            MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert, R.string.PIN_ERROR, "");
                                            break;
                                    }
                                }
                            });
                            return true;
                        }
                        return true;
                    }
                });
                // Builds and shows the card. The PIN is entered in its single Ed_Referencia
                // editor.
                prg.createLayout("main");
            } else {
                fpGatewayMessage msg = new fpGatewayMessage(context);
                msg.setKind(pEnum.MessageKind.Question);
                msg.setMessage(cCommon.getLanguageString(R.string.MUST_SAVE_BEFORE_FDM));
                msg.setTextYes("Si");
                msg.setTextNo("No");
                msg.setExtendedInfo("");
                msg.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
                    @Override
                    public void onResult(Object form, Boolean btnYes) {
                        // Nothing is saved or sent unless the user answers yes; then deviceFound
                        // decides whether the configuration is sent.
                        if (!btnYes) return;
                        if (deviceFound) {
                            // The dialog opens before saving. The port-parse exit below calls
                            // hideProgress itself, and every socket callback calls it as well.
                            showProgress();
                            // After saving, the stored IP and port equal the editors, so the call
                            // made again after onConfigured passes isConfigMatching.
                            saveConfigFields();

                            String mac = fpConfigData.getConfig("CAJA", "FSC_TAX_MAC");
                            String version = fpConfigData.getConfig("CAJA", "FSC_TAX_VERSION");
                            String ip = fpConfigData.getConfig("CAJA", "FSC_TAX_IP");
                            String ipmask = fpConfigData.getConfig("CAJA", "FSC_TAX_IPMASK");
                            int port;
                            try {
                                port = Integer.parseInt(fpConfigData.getConfig("CAJA", "FSC_TAX_PORT"));
                            } catch (NumberFormatException e) {
                                hideProgress();
                                MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert, R.string.El_texto_introducido_no_es_correcto_, "");
                                return;
                            }
                            String destip = fpConfigData.getConfig("CAJA", "FSC_TAX_DESTIP");
                            int destport = Integer.parseInt(fpConfigData.getConfig("CAJA", "FSC_TAX_DESTPORT"));
                            String gateway = fpConfigData.getConfig("CAJA", "FSC_TAX_GATEWAY");
                            int mode = 3;
                            try {
                                mode =  Integer.parseInt(fpConfigData.getConfig("CAJA", "FSC_TAX_MODE"));
                            } catch (Exception e) {
                                mode = 3;
                            }

                            BelgiumConfig config = new BelgiumConfig(mac, version, destip, destport, ip, port, gateway, mode, ipmask);

                            // This broadcast is a fresh socket rather than udpBroadcast, so its
                            // replies reach the listener set below and not foundListener. null is
                            // passed for the listener because it is attached right after.
                            final cBroadcastUDP broadcast = new cBroadcastUDP(context, BelgiumConfig.broadcastPort, null);
                            broadcast.setOnFoundListener(new cBroadcastUDP.OnFoundListener() {
                                // Closes the socket and shows FISCAL_BOX_CONFIGURED. Dismissing
                                // that message posts a new call to pinClickListener, which retries
                                // with the saved settings.
                                @Override
                                public void onConfigured() {
                                    hideProgress();
                                    if (broadcast != null) {
                                        broadcast.CloseSocket();
                                    }

                                    Handler handler = new Handler(context.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            fpGatewayMessage msg = new fpGatewayMessage(context);
                                            msg.setKind(pEnum.MessageKind.Information);
                                            msg.setMessage(cCommon.getLanguageString(R.string.FISCAL_BOX_CONFIGURED));
                                            msg.setExtendedInfo("");
                                            msg.onDialogResult = new fpGatewayMessage.OnDialogResult() {
                                                @Override
                                                public void onResult(Object form, Boolean btnYes) {
                                                    Handler handler = new Handler(context.getMainLooper());
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            pinClickListener.onClick(this,null);
                                                        }
                                                    });
                                                }
                                            };

                                            msg.RunNoModal();

                                        }
                                    });
                                }

                                // A discovery-style reply on this socket only closes it. The
                                // editors and deviceFound are left unchanged.
                                @Override
                                public void onFound(byte[] data) {
                                    hideProgress();
                                    if (broadcast != null) {
                                        broadcast.CloseSocket();
                                    }
                                }

                                // Same reset as foundListener.onNotFound: deviceFound is cleared,
                                // every network editor is emptied and disabled, and the actions
                                // are disabled.
                                @Override
                                public void onNotFound() {
                                    deviceFound = false;
                                    hideProgress();
                                    if (broadcast != null) {
                                        broadcast.CloseSocket();
                                    }
                                    Handler handler = new Handler(context.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            BelgiumValueAccess.setValue(aFiscalParametersBELGIUM.this, "main", "Ed_MAC", "");
                                            BelgiumValueAccess.setValue(aFiscalParametersBELGIUM.this, "main", "Ed_IP", "");
                                            BelgiumValueAccess.setValue(aFiscalParametersBELGIUM.this, "main", "Ed_PORT", "");
                                            BelgiumValueAccess.setValue(aFiscalParametersBELGIUM.this, "main", "Ed_IPMASK", "");
                                            BelgiumValueAccess.setValue(aFiscalParametersBELGIUM.this, "main", "Ed_GATEWAY", "");
                                            BelgiumValueAccess.setValue(aFiscalParametersBELGIUM.this, "main", "Ed_DESTIP", "");
                                            BelgiumValueAccess.setValue(aFiscalParametersBELGIUM.this, "main", "Ed_DESTPORT", "");
                                            BelgiumValueAccess.setValue(aFiscalParametersBELGIUM.this, "main", "Ed_VERSION", "");
                                            BelgiumValueAccess.setValue(aFiscalParametersBELGIUM.this, "main", "Ed_MODE", "");

                                            ((fpGatewayEditText)BelgiumComponentAccess.getComponent(aFiscalParametersBELGIUM.this, "main", "Ed_IP")).setEnabled(false);
                                            ((fpGatewayEditText)BelgiumComponentAccess.getComponent(aFiscalParametersBELGIUM.this, "main", "Ed_IPMASK")).setEnabled(false);
                                            ((fpGatewayEditText)BelgiumComponentAccess.getComponent(aFiscalParametersBELGIUM.this, "main", "Ed_GATEWAY")).setEnabled(false);
                                            ((fpGatewayEditText)BelgiumComponentAccess.getComponent(aFiscalParametersBELGIUM.this, "main", "Ed_PORT")).setEnabled(false);
                                            ((fpGatewayEditText)BelgiumComponentAccess.getComponent(aFiscalParametersBELGIUM.this, "main", "Ed_MODE")).setEnabled(false);

                                            DisableActions();
                                            MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Error, R.string.FISCAL_BOX_NOT_FOUND, "");
                                        }
                                    });
                                }
                            });

                            // Sends the configuration built from the values just saved. Completion
                            // is reported only through the listener above.
                            broadcast.config(config.getConfig());
                        } else {
                            MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert, R.string.DEVICE_MUST_BE_LOCATED_AT_FIRST, "");
                        }
                    }
                });
                msg.RunNoModal();
            }
        }
    };


    /**
     * Asks the device to send its log. With matching settings it asks for confirmation, shows
     * progress, and reports the status. Otherwise it offers the same save-and-configure path as
     * the PIN action, then calls itself again once the device confirms.
     */
    public fpGatewayEditBaseControl.OnAbstractControlClickListener logClickListener = new fpGatewayEditBaseControl.OnAbstractControlClickListener() {
        @Override
        public void onClick(Object view, fpEditor form) {

            if (isConfigMatching()) {
                fpGatewayMessage msg = new fpGatewayMessage(context);
                msg.setKind(pEnum.MessageKind.Question);
                msg.setMessage(cCommon.getLanguageString(R.string.SENDLOGQUESTION));
                msg.setExtendedInfo("");
                msg.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
                    @Override
                    public void onResult(Object form, Boolean btnYes) {
                        if (btnYes) {
                            showProgress();
                            // The status callback may arrive off the main thread. Message display
                            // and hideProgress are used here as they are in the other actions.
                            cPrintParser.SendFiscalDeviceLog(0, new cPrintParser.OnFiscalizeStatus() {
                                @Override
                                public void onStatus(Transmission.Status status) {
                                    // The progress dialog is hidden before any status message, so
                                    // the alert is not left behind an open dialog.
                                    hideProgress();
                                    switch (status) {
                                        case OK:
                                            MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Information, R.string.SENDLOGOK, "");
                                            break;
                                        case TIMEOUT:
                                            MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert, R.string.PIN_TIMEOUT, "");
                                            break;
                                        // Any status other than OK or TIMEOUT shows SENDLOGNOOK
                                        // through its own message object.
                                        default:
                                            fpGatewayMessage msg = new fpGatewayMessage(context);
                                            msg.setKind(pEnum.MessageKind.Alert);
                                            msg.setMessage(cCommon.getLanguageString(R.string.SENDLOGNOOK));
                                            msg.setMessage(cCommon.getLanguageString(R.string.SENDLOGNOOK));
                                            msg.setExtendedInfo("");
                                            msg.RunNoModal();
                                            break;
                                    }
                                }
                            });
                        }
                    }
                });
                msg.RunNoModal();
            } else {
                fpGatewayMessage msg = new fpGatewayMessage(context);
                msg.setKind(pEnum.MessageKind.Question);
                msg.setMessage(cCommon.getLanguageString(R.string.MUST_SAVE_BEFORE_FDM));
                msg.setTextYes("Si");
                msg.setTextNo("No");
                msg.setExtendedInfo("");
                msg.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
                    @Override
                    public void onResult(Object form, Boolean btnYes) {
                        // Same save, build and send sequence as pinClickListener's. It differs
                        // only in the listener called again after onConfigured.
                        if (btnYes) {
                            if (deviceFound) {
                                showProgress();
                                saveConfigFields();

                                String mac = fpConfigData.getConfig("CAJA", "FSC_TAX_MAC");
                                String version = fpConfigData.getConfig("CAJA", "FSC_TAX_VERSION");
                                String ip = fpConfigData.getConfig("CAJA", "FSC_TAX_IP");
                                String ipmask = fpConfigData.getConfig("CAJA", "FSC_TAX_IPMASK");
                                int port;
                                try {
                                    port = Integer.parseInt(fpConfigData.getConfig("CAJA", "FSC_TAX_PORT"));
                                } catch (NumberFormatException e) {
                                    hideProgress();
                                    MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert, R.string.El_texto_introducido_no_es_correcto_, "");
                                    return;
                                }
                                String destip = fpConfigData.getConfig("CAJA", "FSC_TAX_DESTIP");
                                int destport = Integer.parseInt(fpConfigData.getConfig("CAJA", "FSC_TAX_DESTPORT"));
                                String gateway = fpConfigData.getConfig("CAJA", "FSC_TAX_GATEWAY");
                                int mode = 3;
                                try {
                                    mode =  Integer.parseInt(fpConfigData.getConfig("CAJA", "FSC_TAX_MODE"));
                                } catch (Exception e) {
                                    mode = 3;
                                }

                                BelgiumConfig config = new BelgiumConfig(mac, version, destip, destport, ip, port, gateway, mode, ipmask);

                                final cBroadcastUDP broadcast = new cBroadcastUDP(context, BelgiumConfig.broadcastPort, null);
                                broadcast.setOnFoundListener(new cBroadcastUDP.OnFoundListener() {
                                    @Override
                                    public void onConfigured() {
                                        hideProgress();
                                        if (broadcast != null) {
                                            broadcast.CloseSocket();
                                        }

                                        Handler handler = new Handler(context.getMainLooper());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                fpGatewayMessage msg = new fpGatewayMessage(context);
                                                msg.setKind(pEnum.MessageKind.Information);
                                                msg.setMessage(cCommon.getLanguageString(R.string.FISCAL_BOX_CONFIGURED));
                                                msg.setExtendedInfo("");
                                                msg.onDialogResult = new fpGatewayMessage.OnDialogResult() {
                                                    @Override
                                                    public void onResult(Object form, Boolean btnYes) {
                                                        Handler handler = new Handler(context.getMainLooper());
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Calls logClickListener again after the
                                                                // configuration is confirmed. The settings now
                                                                // match, so the log question is asked.
                                                                logClickListener.onClick(this,null);
                                                            }
                                                        });
                                                    }
                                                };

                                                msg.RunNoModal();

                                            }
                                        });
                                    }

                                    @Override
                                    public void onFound(byte[] data) {
                                        hideProgress();
                                        if (broadcast != null) {
                                            broadcast.CloseSocket();
                                        }
                                    }

                                    @Override
                                    public void onNotFound() {
                                        deviceFound = false;
                                        hideProgress();
                                        if (broadcast != null) {
                                            broadcast.CloseSocket();
                                        }
                                        Handler handler = new Handler(context.getMainLooper());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                BelgiumValueAccess.setValue(aFiscalParametersBELGIUM.this, "main", "Ed_MAC", "");
                                                BelgiumValueAccess.setValue(aFiscalParametersBELGIUM.this, "main", "Ed_IP", "");
                                                BelgiumValueAccess.setValue(aFiscalParametersBELGIUM.this, "main", "Ed_PORT", "");
                                                BelgiumValueAccess.setValue(aFiscalParametersBELGIUM.this, "main", "Ed_IPMASK", "");
                                                BelgiumValueAccess.setValue(aFiscalParametersBELGIUM.this, "main", "Ed_GATEWAY", "");
                                                BelgiumValueAccess.setValue(aFiscalParametersBELGIUM.this, "main", "Ed_DESTIP", "");
                                                BelgiumValueAccess.setValue(aFiscalParametersBELGIUM.this, "main", "Ed_DESTPORT", "");
                                                BelgiumValueAccess.setValue(aFiscalParametersBELGIUM.this, "main", "Ed_VERSION", "");
                                                BelgiumValueAccess.setValue(aFiscalParametersBELGIUM.this, "main", "Ed_MODE", "");

                                                ((fpGatewayEditText)BelgiumComponentAccess.getComponent(aFiscalParametersBELGIUM.this, "main", "Ed_IP")).setEnabled(false);
                                                ((fpGatewayEditText)BelgiumComponentAccess.getComponent(aFiscalParametersBELGIUM.this, "main", "Ed_IPMASK")).setEnabled(false);
                                                ((fpGatewayEditText)BelgiumComponentAccess.getComponent(aFiscalParametersBELGIUM.this, "main", "Ed_GATEWAY")).setEnabled(false);
                                                ((fpGatewayEditText)BelgiumComponentAccess.getComponent(aFiscalParametersBELGIUM.this, "main", "Ed_PORT")).setEnabled(false);
                                                ((fpGatewayEditText)BelgiumComponentAccess.getComponent(aFiscalParametersBELGIUM.this, "main", "Ed_MODE")).setEnabled(false);

                                                DisableActions();
                                                MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Error, R.string.FISCAL_BOX_NOT_FOUND, "");
                                            }
                                        });
                                    }
                                });

                                broadcast.config(config.getConfig());
                            } else {
                                MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert, R.string.DEVICE_MUST_BE_LOCATED_AT_FIRST, "");
                            }
                        }
                    }
                });
                msg.RunNoModal();
            }
        }
    };

    /**
     * Copies the POS log file to a directory the user picks. With matching settings it asks
     * SENDLOG1QUESTION, then opens a directory selector whose result goes to onFileSelected and
     * runBackup. Otherwise it runs the shared save-and-configure path, which continues with
     * logClickListener after confirmation.
     */
    public fpGatewayEditBaseControl.OnAbstractControlClickListener sendLog1ClickListener = new fpGatewayEditBaseControl.OnAbstractControlClickListener() {
        @Override
        public void onClick(Object view, fpEditor form) {
            if (isConfigMatching()) {
                fpGatewayMessage msg = new fpGatewayMessage(context);
                msg.setKind(pEnum.MessageKind.Question);
                msg.setMessage(cCommon.getLanguageString(R.string.SENDLOG1QUESTION));
                msg.setExtendedInfo("");
                msg.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
                    @Override
                    public void onResult(Object form, Boolean btnYes) {
                        // The selector is started from a runnable on the main looper. It requires
                        // context to be a cGenericActivity because of the cast.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ((cGenericActivity)context).LaunchFileSelectorDirectory("", pEnum.fposFileSelectorKind.SelectDirectory, new cGenericActivity.FileSelectorListener() {
                                    @Override
                                    public void FileSelected(int theAction, String FilePath, String FileName, String Extras) {
                                        // Passes the selector result straight to onFileSelected,
                                        // which only proceeds on RESULT_OK.
                                        onFileSelected(theAction,FilePath,FileName,Extras);
                                    }
                                });
                            }
                        });
                    }
                });
                msg.RunNoModal();
            } else {
                fpGatewayMessage msg = new fpGatewayMessage(context);
                msg.setKind(pEnum.MessageKind.Question);
                msg.setMessage(cCommon.getLanguageString(R.string.MUST_SAVE_BEFORE_FDM));
                msg.setTextYes("Si");
                msg.setTextNo("No");
                msg.setExtendedInfo("");
                msg.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
                    @Override
                    public void onResult(Object form, Boolean btnYes) {
                        if (btnYes) {
                            if (deviceFound) {
                                showProgress();
                                saveConfigFields();

                                String mac = fpConfigData.getConfig("CAJA", "FSC_TAX_MAC");
                                String version = fpConfigData.getConfig("CAJA", "FSC_TAX_VERSION");
                                String ip = fpConfigData.getConfig("CAJA", "FSC_TAX_IP");
                                String ipmask = fpConfigData.getConfig("CAJA", "FSC_TAX_IPMASK");
                                int port;
                                try {
                                    port = Integer.parseInt(fpConfigData.getConfig("CAJA", "FSC_TAX_PORT"));
                                } catch (NumberFormatException e) {
                                    hideProgress();
                                    MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert, R.string.El_texto_introducido_no_es_correcto_, "");
                                    return;
                                }
                                String destip = fpConfigData.getConfig("CAJA", "FSC_TAX_DESTIP");
                                int destport = Integer.parseInt(fpConfigData.getConfig("CAJA", "FSC_TAX_DESTPORT"));
                                String gateway = fpConfigData.getConfig("CAJA", "FSC_TAX_GATEWAY");
                                int mode = 3;
                                try {
                                    mode =  Integer.parseInt(fpConfigData.getConfig("CAJA", "FSC_TAX_MODE"));
                                } catch (Exception e) {
                                    mode = 3;
                                }

                                BelgiumConfig config = new BelgiumConfig(mac, version, destip, destport, ip, port, gateway, mode, ipmask);

                                // A separate socket again, so this confirmation is handled here
                                // and not by foundListener.
                                final cBroadcastUDP broadcast = new cBroadcastUDP(context, BelgiumConfig.broadcastPort, null);
                                broadcast.setOnFoundListener(new cBroadcastUDP.OnFoundListener() {
                                    @Override
                                    public void onConfigured() {
                                        hideProgress();
                                        if (broadcast != null) {
                                            broadcast.CloseSocket();
                                        }

                                        Handler handler = new Handler(context.getMainLooper());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                fpGatewayMessage msg = new fpGatewayMessage(context);
                                                msg.setKind(pEnum.MessageKind.Information);
                                                msg.setMessage(cCommon.getLanguageString(R.string.FISCAL_BOX_CONFIGURED));
                                                msg.setExtendedInfo("");
                                                msg.onDialogResult = new fpGatewayMessage.OnDialogResult() {
                                                    @Override
                                                    public void onResult(Object form, Boolean btnYes) {
                                                        Handler handler = new Handler(context.getMainLooper());
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // After confirmation this path continues with
                                                                // logClickListener, not with sendLog1ClickListener.
                                                                logClickListener.onClick(this,null);
                                                            }
                                                        });
                                                    }
                                                };

                                                msg.RunNoModal();

                                            }
                                        });
                                    }

                                    @Override
                                    public void onFound(byte[] data) {
                                        hideProgress();
                                        if (broadcast != null) {
                                            broadcast.CloseSocket();
                                        }
                                    }

                                    @Override
                                    public void onNotFound() {
                                        deviceFound = false;
                                        hideProgress();
                                        if (broadcast != null) {
                                            broadcast.CloseSocket();
                                        }
                                        Handler handler = new Handler(context.getMainLooper());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                BelgiumValueAccess.setValue(aFiscalParametersBELGIUM.this, "main", "Ed_MAC", "");
                                                BelgiumValueAccess.setValue(aFiscalParametersBELGIUM.this, "main", "Ed_IP", "");
                                                BelgiumValueAccess.setValue(aFiscalParametersBELGIUM.this, "main", "Ed_PORT", "");
                                                BelgiumValueAccess.setValue(aFiscalParametersBELGIUM.this, "main", "Ed_IPMASK", "");
                                                BelgiumValueAccess.setValue(aFiscalParametersBELGIUM.this, "main", "Ed_GATEWAY", "");
                                                BelgiumValueAccess.setValue(aFiscalParametersBELGIUM.this, "main", "Ed_DESTIP", "");
                                                BelgiumValueAccess.setValue(aFiscalParametersBELGIUM.this, "main", "Ed_DESTPORT", "");
                                                BelgiumValueAccess.setValue(aFiscalParametersBELGIUM.this, "main", "Ed_VERSION", "");
                                                BelgiumValueAccess.setValue(aFiscalParametersBELGIUM.this, "main", "Ed_MODE", "");

                                                ((fpGatewayEditText)BelgiumComponentAccess.getComponent(aFiscalParametersBELGIUM.this, "main", "Ed_IP")).setEnabled(false);
                                                ((fpGatewayEditText)BelgiumComponentAccess.getComponent(aFiscalParametersBELGIUM.this, "main", "Ed_IPMASK")).setEnabled(false);
                                                ((fpGatewayEditText)BelgiumComponentAccess.getComponent(aFiscalParametersBELGIUM.this, "main", "Ed_GATEWAY")).setEnabled(false);
                                                ((fpGatewayEditText)BelgiumComponentAccess.getComponent(aFiscalParametersBELGIUM.this, "main", "Ed_PORT")).setEnabled(false);
                                                ((fpGatewayEditText)BelgiumComponentAccess.getComponent(aFiscalParametersBELGIUM.this, "main", "Ed_MODE")).setEnabled(false);

                                                DisableActions();
                                                MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Error, R.string.FISCAL_BOX_NOT_FOUND, "");
                                            }
                                        });
                                    }
                                });

                                broadcast.config(config.getConfig());
                            } else {
                                MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert, R.string.DEVICE_MUST_BE_LOCATED_AT_FIRST, "");
                            }
                        }
                    }
                });
                msg.RunNoModal();
            }
        }
    };

    /**
     * Only RESULT_OK from the file selector starts the copy; any other result does nothing.
     */
    public final void onFileSelected(int Option, String FilePath, String FileName, String Extras) {
        if (Option==Activity.RESULT_OK) runBackup(FilePath);
    }

    /**
     * Runs the log copy in the background. The result -1 shows the failure message. Any other
     * value records the backup time with cMain.saveLastBackupNow and shows the success message.
     * The task receives the SD card preference and the chosen directory.
     */
    public final void runBackup(String filePath) {
        cCallBackupFiles task = new cCallBackupFiles();
        task.theContext = context;

        task.setOnTaskCompleted(new OnTaskCompleted() {
            @Override
            public void TaskCompleted(Integer result) {
                if (result != -1) {
                    cMain.saveLastBackupNow();
                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Copia_de_seguridad_realizada_con_exito_));
                } else {
                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_se_ha_podido_realizar_la_copia_de_seguridad__Reinicie_el_programa_e_intentelo_de_nuevo__Si_el_problema_persiste__contacte_con_su_distribuidor_));
                }
            }
        });

        // The double-brace initialiser creates an anonymous subclass of the inner info class and
        // sets its fields from cPreferences.SDCARD and filePath.
        task.execute(new cCallBackupFilesInfo(){{
            this.sdCard = cPreferences.SDCARD;
            this.directory = filePath;
        }});
    }

    /**
     * Parameter holder for cCallBackupFiles. It is an inner class, so it can only be created
     * through an instance of the page.
     */
    public class cCallBackupFilesInfo {
        public boolean sdCard;
        public String directory;
    }

    /**
     * onPreExecute opens a dialog. doInBackground copies the log file and publishes the target
     * path. onProgressUpdate shows that path, and onPostExecute cancels the dialog and reports 0
     * for success or -1 for failure to onTaskCompleted.
     */
    public class cCallBackupFiles extends AsyncTask<cCallBackupFilesInfo, String, Integer> {
        public Context theContext;

        public ProgressDialog progressDialog;

        @Override
        public void onPreExecute() {
            progressDialog = ProgressDialogIndeterminate.newInstance(psCommon.INSTANCE.getContext(), cCommon.getLanguageString("Procesando___"), cCommon.getLanguageString("RESPALDANDO"), psCommon.currentPragma.indeterminateColor);
        }

        @Override
        public Integer doInBackground(cCallBackupFilesInfo... params) {
            // Only the first parameter is read. runBackup always passes exactly one.
            cCallBackupFilesInfo data = params[0];

            boolean sdCard = data.sdCard;
            String strDestination = data.directory;
            try {
                // The till number comes from CAJA/CAJA. When it is empty, "01" is used.
                String caja = fpConfigData.getConfig("CAJA","CAJA");
                if (!pBasics.isNotNullAndEmpty(caja)) caja="01";

                // A till number that is not numeric falls back to "01"
                String cajaCode = "01";
                // A numeric till number is zero-padded to two digits: "7" becomes "07" and "12"
                // stays "12". A value such as "A1" fails to parse and leaves cajaCode at "01".
                try {
                    int nCaja = Integer.parseInt(caja);
                    DecimalFormat date2SQLFormat = new DecimalFormat("00", psCommon.INSTANCE.getPosDecimalFormatSymbols());
                    cajaCode = date2SQLFormat.format(nCaja);
                } catch (Exception e) { }

                // The name is the directory string followed directly by "backup", the till code,
                // the value pBasics.getFieldFromDate gives for now, and ".log". Nothing is
                // inserted after the directory, so the directory string decides the separator.
                String filename = strDestination + "backup" + cajaCode + pBasics.getFieldFromDate(new Date())+".log";
                // The source is the current log file path reported by pLogger.
                File source = new File(pLogger.GetLogFilename());

                InputStream in = new FileInputStream(source);
                OutputStream out = new FileOutputStream(filename);

                // Copies in 1024-byte chunks. read returns -1 at end of file, which ends the loop.
                byte[] buffer = new byte[1024];
                int length;
                // The target path is published before copying, so the dialog names the file while
                // it is written.
                publishProgress(cCommon.getLanguageString(R.string.RESPALDANDO) +  " [" + filename + "]");
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }

                in.close();
                out.close();
            } catch (Exception e) {
                // Any exception while opening, copying or closing is printed and reported as -1.
                // TaskCompleted then shows the failure message.
                e.printStackTrace();
                return -1;
            }

            return 0;
        }

        /**
         * Runs on the main thread. The dialog is cancelled before the callback shows its result
         * message.
         */
        @Override
        public void onPostExecute(Integer result) {
            progressDialog.cancel();

            if (onTaskCompleted != null) onTaskCompleted.TaskCompleted(result);
        }

        @Override
        public void onProgressUpdate(String... strs) {
            super.onProgressUpdate(strs);
            // The null check covers a progress update that arrives without a dialog to show it in.
            if (progressDialog!=null) {
                progressDialog.setMessage(strs[0]);
            }
        }

        public void setOnTaskCompleted(OnTaskCompleted onTaskCompleted) {
            this.onTaskCompleted = onTaskCompleted;
        }

        public OnTaskCompleted onTaskCompleted = null;
    }

    /**
     * Completion callback of cCallBackupFiles. The status is 0 on success and -1 on any failure.
     */
    public interface OnTaskCompleted {
        void TaskCompleted(Integer status);
    }

    /**
     * Reads device information. With matching settings it shows progress and asks cPrintParser for
     * the device parameters. On OK it copies values into the FDM and VSC editors by their class
     * name. Otherwise it offers the shared save-and-configure path, then calls itself again after
     * the device confirms.
     */
    public fpGatewayEditBaseControl.OnAbstractControlClickListener infoClickListener = new fpGatewayEditBaseControl.OnAbstractControlClickListener() {
        @Override
        public void onClick(Object view, fpEditor form) {
            if (isConfigMatching()) {
                showProgress();
                cPrintParser.GetFiscalDeviceInformation(new cPrintParser.OnFiscalInformation() {
                    @Override
                    public void onStatus(Transmission.Status status, ArrayList<sdTicketInfoExtra> parameters) {
                        hideProgress();
                        // hideProgress has already been posted, so the dialog closes whichever
                        // branch follows.
                        switch (status) {
                            case OK:
                                // On the main thread the editors are set directly. This branch
                                // fills the production number and firmware only.
                                if (Looper.myLooper() == Looper.getMainLooper()) {
                                    for (sdTicketInfoExtra parameter:parameters) {
                                        if (pBasics.isEquals(parameter.getClase(),"FDMProductionNumber")) {
                                            getDataViewById("main").EditorCollectionFindByName("Ed_FDMPRODUCTION").SetCurrentValue(parameter.getValor());
                                        }
                                        if (pBasics.isEquals(parameter.getClase(),"FDMFirmware")) {
                                            getDataViewById("main").EditorCollectionFindByName("Ed_FDMFIRMWARE").SetCurrentValue(parameter.getValor());
                                        }
                                    }
                                    MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Information, R.string.INFOOK, "");
                                } else {
                                    // Off the main thread the update is posted. This branch also
                                    // fills protocol version, VSC identification and VSC version.
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            for (sdTicketInfoExtra parameter:parameters) {
                                                if (pBasics.isEquals(parameter.getClase(),"FDMProductionNumber")) {
                                                    getDataViewById("main").EditorCollectionFindByName("Ed_FDMPRODUCTION").SetCurrentValue(parameter.getValor());
                                                }
                                                if (pBasics.isEquals(parameter.getClase(),"FDMFirmware")) {
                                                    getDataViewById("main").EditorCollectionFindByName("Ed_FDMFIRMWARE").SetCurrentValue(parameter.getValor());
                                                }
                                                if (pBasics.isEquals(parameter.getClase(),"FDMProtocolVersion")) {
                                                    getDataViewById("main").EditorCollectionFindByName("Ed_FDMPROTOCOL").SetCurrentValue(parameter.getValor());
                                                }
                                                if (pBasics.isEquals(parameter.getClase(),"VSCIdentification")) {
                                                    getDataViewById("main").EditorCollectionFindByName("Ed_VSCID").SetCurrentValue(parameter.getValor());
                                                }
                                                if (pBasics.isEquals(parameter.getClase(),"VSCVersion")) {
                                                    getDataViewById("main").EditorCollectionFindByName("Ed_VSCVERSION").SetCurrentValue(parameter.getValor());
                                                }
                                            }
                                            MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Information, R.string.INFOOK, "");
                                        }
                                    });
                                }

                                break;
                            // TIMEOUT and every other non-OK status both show PIN_TIMEOUT.
                            case TIMEOUT:
                                MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert, R.string.PIN_TIMEOUT, "");
                                break;
                            default :
                                MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert, R.string.PIN_TIMEOUT, "");
                        }
                    }
                });
            } else {
                fpGatewayMessage msg = new fpGatewayMessage(context);
                msg.setKind(pEnum.MessageKind.Question);
                msg.setMessage(cCommon.getLanguageString(R.string.MUST_SAVE_BEFORE_FDM));
                msg.setTextYes("Si");
                msg.setTextNo("No");
                msg.setExtendedInfo("");
                msg.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
                    @Override
                    public void onResult(Object form, Boolean btnYes) {
                        if (btnYes) {
                            if (deviceFound) {
                                showProgress();
                                saveConfigFields();

                                String mac = fpConfigData.getConfig("CAJA", "FSC_TAX_MAC");
                                String version = fpConfigData.getConfig("CAJA", "FSC_TAX_VERSION");
                                String ip = fpConfigData.getConfig("CAJA", "FSC_TAX_IP");
                                String ipmask = fpConfigData.getConfig("CAJA", "FSC_TAX_IPMASK");
                                int port;
                                try {
                                    port = Integer.parseInt(fpConfigData.getConfig("CAJA", "FSC_TAX_PORT"));
                                } catch (NumberFormatException e) {
                                    hideProgress();
                                    MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert, R.string.El_texto_introducido_no_es_correcto_, "");
                                    return;
                                }
                                String destip = fpConfigData.getConfig("CAJA", "FSC_TAX_DESTIP");
                                int destport = Integer.parseInt(fpConfigData.getConfig("CAJA", "FSC_TAX_DESTPORT"));
                                String gateway = fpConfigData.getConfig("CAJA", "FSC_TAX_GATEWAY");
                                int mode = 3;
                                try {
                                    mode =  Integer.parseInt(fpConfigData.getConfig("CAJA", "FSC_TAX_MODE"));
                                } catch (Exception e) {
                                    mode = 3;
                                }

                                BelgiumConfig config = new BelgiumConfig(mac, version, destip, destport, ip, port, gateway, mode, ipmask);

                                // Separate socket for the configuration sent before retrying the
                                // information request.
                                final cBroadcastUDP broadcast = new cBroadcastUDP(context, BelgiumConfig.broadcastPort, null);
                                broadcast.setOnFoundListener(new cBroadcastUDP.OnFoundListener() {
                                    @Override
                                    public void onConfigured() {
                                        hideProgress();
                                        if (broadcast != null) {
                                            broadcast.CloseSocket();
                                        }

                                        Handler handler = new Handler(context.getMainLooper());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                fpGatewayMessage msg = new fpGatewayMessage(context);
                                                msg.setKind(pEnum.MessageKind.Information);
                                                msg.setMessage(cCommon.getLanguageString(R.string.FISCAL_BOX_CONFIGURED));
                                                msg.setExtendedInfo("");
                                                msg.onDialogResult = new fpGatewayMessage.OnDialogResult() {
                                                    @Override
                                                    public void onResult(Object form, Boolean btnYes) {
                                                        Handler handler = new Handler(context.getMainLooper());
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // The information request is retried once the device
                                                                // confirms the saved configuration.
                                                                infoClickListener.onClick(this,null);
                                                            }
                                                        });
                                                    }
                                                };

                                                msg.RunNoModal();

                                            }
                                        });
                                    }

                                    @Override
                                    public void onFound(byte[] data) {
                                        hideProgress();
                                        if (broadcast != null) {
                                            broadcast.CloseSocket();
                                        }
                                    }

                                    @Override
                                    public void onNotFound() {
                                        deviceFound = false;
                                        hideProgress();
                                        if (broadcast != null) {
                                            broadcast.CloseSocket();
                                        }
                                        Handler handler = new Handler(context.getMainLooper());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                BelgiumValueAccess.setValue(aFiscalParametersBELGIUM.this, "main", "Ed_MAC", "");
                                                BelgiumValueAccess.setValue(aFiscalParametersBELGIUM.this, "main", "Ed_IP", "");
                                                BelgiumValueAccess.setValue(aFiscalParametersBELGIUM.this, "main", "Ed_PORT", "");
                                                BelgiumValueAccess.setValue(aFiscalParametersBELGIUM.this, "main", "Ed_IPMASK", "");
                                                BelgiumValueAccess.setValue(aFiscalParametersBELGIUM.this, "main", "Ed_GATEWAY", "");
                                                BelgiumValueAccess.setValue(aFiscalParametersBELGIUM.this, "main", "Ed_DESTIP", "");
                                                BelgiumValueAccess.setValue(aFiscalParametersBELGIUM.this, "main", "Ed_DESTPORT", "");
                                                BelgiumValueAccess.setValue(aFiscalParametersBELGIUM.this, "main", "Ed_VERSION", "");
                                                BelgiumValueAccess.setValue(aFiscalParametersBELGIUM.this, "main", "Ed_MODE", "");

                                                ((fpGatewayEditText)BelgiumComponentAccess.getComponent(aFiscalParametersBELGIUM.this, "main", "Ed_IP")).setEnabled(false);
                                                ((fpGatewayEditText)BelgiumComponentAccess.getComponent(aFiscalParametersBELGIUM.this, "main", "Ed_IPMASK")).setEnabled(false);
                                                ((fpGatewayEditText)BelgiumComponentAccess.getComponent(aFiscalParametersBELGIUM.this, "main", "Ed_GATEWAY")).setEnabled(false);
                                                ((fpGatewayEditText)BelgiumComponentAccess.getComponent(aFiscalParametersBELGIUM.this, "main", "Ed_PORT")).setEnabled(false);
                                                ((fpGatewayEditText)BelgiumComponentAccess.getComponent(aFiscalParametersBELGIUM.this, "main", "Ed_MODE")).setEnabled(false);

                                                DisableActions();
                                                MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Error, R.string.FISCAL_BOX_NOT_FOUND, "");
                                            }
                                        });
                                    }
                                });

                                broadcast.config(config.getConfig());
                            } else {
                                MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert, R.string.DEVICE_MUST_BE_LOCATED_AT_FIRST, "");
                            }
                        }
                    }
                });
                msg.RunNoModal();
            }

        }
    };

    /**
     * True only when CAJA/FSC_TAX_IP and FSC_TAX_PORT are both stored and non-empty and equal the
     * IP and port editors. A stored port "5000" with "5001" in the editor gives false, and so does
     * a first run with nothing stored. The device actions use this to decide whether the
     * configuration must be saved and sent first.
     */
    public final boolean isConfigMatching() {
        String fiscalIp = fpConfigData.getConfig("CAJA", "FSC_TAX_IP");
        String fiscalPort = fpConfigData.getConfig("CAJA", "FSC_TAX_PORT");
        if (pBasics.isNotNullAndEmpty(fiscalIp) && pBasics.isNotNullAndEmpty(fiscalPort)) {
            String newIp = (String)getDataViewById("main").EditorCollectionFindByName("Ed_IP").GetCurrentValue();
            String newPort = (String)getDataViewById("main").EditorCollectionFindByName("Ed_PORT").GetCurrentValue();
            // The comparison is on the text as entered, so any difference in the strings counts as
            // a mismatch.
            if (!pBasics.isEquals(fiscalIp,newIp)) return false;
            if (!pBasics.isEquals(fiscalPort,newPort)) return false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Small unbound card for PIN entry with one text editor. OK parses the text as an integer and
     * passes it to the handler with option 0. Cancel passes option 1 with PIN 0.
     */
    public class aParametrosFiscalizationBELGIUM_PIN extends fpGenericData {
        public aParametrosFiscalizationBELGIUM_PIN(Object owner, Context c) {
            super(null);
            dataTable = "tm_Familias";
            keyFields.add("Codigo");
            context = c;
            setWindowParent(owner);
            gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            setHelpCaption("");
            setHelpMessage("");
            // Fixed card size of 430 wide by 240 high. Its content is the single editor added in
            // createFields.
            setCardHeight(240);
            setCardWidth(430);
            pageLayout = pEnum.PageLayout.Single;
            // Card button presses go to TheCard_OnButtonClick, declared below as a field.
            setOnUnboundExitListener(this.TheCard_OnButtonClick);
        }

        /**
         * For BTOK it returns the handler's result for a valid PIN. Empty or non-numeric text
         * shows an alert and returns false. For BTCANCEL it notifies the handler and returns true.
         * Any other editor returns false.
         */
        protected fpGenericData.OnUnboundExitListener TheCard_OnButtonClick = new fpGenericData.OnUnboundExitListener() {
            @Override
            public Boolean listener(fpEditor theEditor) {
                if (pBasics.isEquals(theEditor.getEditorName(), "BTOK")) {
                    fpEditor refEditor = getDataViewById("main").EditorCollectionFindByName("Ed_Referencia");
                    // Empty input is reported with No_ha_introducido_ningun_texto_ before any
                    // parsing is tried.
                    if (pBasics.isNotNullAndEmpty((String)refEditor.GetCurrentValue())) {
                        try {
                            String saux = (String) refEditor.GetCurrentValue();
                            try {
                                // parseInt drops leading zeros, so "0042" is sent as 42. "12a" or
                                // a value beyond the int range throws and shows the alert.
                                int bufInteger = Integer.parseInt(saux);
                                return OnPinScreenClickHandler(0, bufInteger);
                            } catch (Exception e) {
                                cCommon.ShowAbstractMessage(context,
                                        pEnum.MessageKind.Alert,
                                        cCommon.getLanguageString(R.string.El_texto_introducido_no_es_correcto_), "");
                                return false;
                            }
                        } catch (Exception e) {
                            // The outer catch reports exceptions thrown outside the inner parse,
                            // such as a failing cast of the editor value.
                            cCommon.ShowAbstractMessage(context,
                                    pEnum.MessageKind.Alert,
                                    cCommon.getLanguageString(R.string.El_texto_introducido_no_es_correcto_), "");
                            return false;
                        }
                    } else {
                        cCommon.ShowAbstractMessage(context,
                                pEnum.MessageKind.Alert,
                                cCommon.getLanguageString(R.string.No_ha_introducido_ningun_texto_), "");
                        return false;
                    }
                } else if (pBasics.isEquals(theEditor.getEditorName(), "BTCANCEL")) {
                    // The handler's return value is ignored on cancel, and the card reports true.
                    OnPinScreenClickHandler(1, 0);
                    return true;
                }
                return false;
            }
        };

        @Override
        public void createFilterBar(){

        }

        @Override
        public void createDataConnection(){

        }

        @Override
        public void createFooterBar(){
        }

        @Override
        public void createToolBar(){
        }

        /**
         * The only field is Ed_Referencia, a string editor. Its text is parsed only when OK is
         * pressed.
         */
        @Override
        public void createFields(){
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Referencia", null, 20,80, 240,65, cCommon.getLanguageString(R.string.PIN_CODE), null,"DM_STRING", 0);
        }

        @Override
        public void createActions(){
        }

        @Override
        public void viewInitialized(){
        }

        public OnPinScreenClickHandler onPinScreenClickHandler;

        public void setOnPinScreenClickHandler(OnPinScreenClickHandler onPinScreenClickHandler) {
            this.onPinScreenClickHandler = onPinScreenClickHandler;
        }

        /**
         * Forwards to the registered handler with this card as sender. Without a handler it
         * returns false.
         */
        public boolean OnPinScreenClickHandler(int Option, int PinCode) {
            if (onPinScreenClickHandler!=null) return onPinScreenClickHandler.PinCode(this,Option,PinCode);
            return false;
        }

        public String WhereCondition;
        public fpEditor editor;

    }

    /**
     * Option 0 carries a confirmed PIN and option 1 a cancel with PIN 0. The return value becomes
     * the card's button result.
     */
    public interface OnPinScreenClickHandler {
        Boolean PinCode(Object Card, int Option, int PinCode);
    }

}
