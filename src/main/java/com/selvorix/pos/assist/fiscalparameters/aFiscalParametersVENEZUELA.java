/*
 * Builds a Venezuelan fiscal printer settings page with free header and footer text, a
 * product-code print switch, a four-slot tax grid and a payment-method grid that maps each method
 * to a printer payment sequence. createFields builds the editors and then fills two scratch tables
 * from the CAJA configuration (FSC_TAX_01..04 and FSC_PAY_00..99), and viewInitialized loads the
 * memo and switch values. On closing, canClose asks whether to save. Saving writes the editors and
 * both grids back to configuration and then offers to send the header, footer, payment methods and
 * tax rates to the fiscal printer before the registered close actions run.
 */
package com.selvorix.pos.assist.fiscalparameters;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pButtonSimple;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.fpDevicePrinter;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.components.messages.MessageBox;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.fiscalization.fiscalBox.FiscalBoxVenezuela;
import com.selvorix.pos.fiscalization.lib.VenezuelaCommon;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A grid-kind page keyed on Codigo. The grids edit scratch SQL tables, and nothing reaches the
 * configuration until saveConfig runs.
 */
public class aFiscalParametersVENEZUELA extends fpGenericData {
    /**
     * Assigned in CreateCustomTable, so it is null until createFields has run. TaxesToTable,
     * TableToTaxes and saveConfig all read it.
     */
    public fpGenericDataSource taxesSource;
    /**
     * Assigned in CreateCustomTable alongside taxesSource, so the same rule holds for
     * TenderMediaToTable and TableToTenderMedia.
     */
    public fpGenericDataSource tenderMediaSource;
    protected fpGatewayEditGridView editGridView;
    /**
     * Run by canClose's dialog flow and by FiscalParametersVenezuelaResultListener on a positive
     * result. It may be null, so every caller checks it first.
     */
    public OnCloseActions onCloseActions;
    public LinearLayout pageView;

    protected String ValorAnterior = "";
    protected ArrayList<pButtonSimple> botones = new ArrayList();

    /**
     * pageView must be a LinearLayout, because it is cast without a check.
     */
    public aFiscalParametersVENEZUELA(Object pageView, Context context, cGenericActivity activityForm) {
        super(null);
        this.context = context;

        this.keyFields.add("Codigo");
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        LinearLayout lpageView = (LinearLayout) pageView;
        this.instantiatePage(lpageView, R.string.Configuracion_Fiscalizacion);

        activityForm.setHelpCaption(R.string.Ayuda___Mantenimiento_de_Fiscalizacion);
        activityForm.setHelpMessage(R.string.HELPFISCALIZACION);

        this.pageLayout = pEnum.PageLayout.Single;
        this.activityMenu = activityForm.getActivityMenu();
        this.drawerMenu = activityForm.getDrawerMenu();
        this.activityForm = activityForm;
        // instantiatePage above has already set the card caption, so it must run before this line
        // reads getCardCaption.
        activityForm.SetTitle(this.getCardCaption());

        // Sends toolbar actions to ActionExecuteListener below.
        this.setOnDataActionAlternative(this.ActionExecuteListener);
    }


    /**
     * Returns true (handled) for Custom actions and false for every other kind of action.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {

            switch (action.getToolBarAction()){
                case Custom:
                    pBasics.isEquals(action.getCode(),"testButton");
                    return true;
                default:
                    return false;
            }



        }
    };

    /**
     * Copies the saved header, footer and print-product-code settings into the editors. It looks
     * editors up by name, so it runs from viewInitialized, after createFields has created them.
     */
    private void loadSettings() {
        String HeaderText = fpConfigData.getConfig("CAJA","FSC_TAX_HEADER");
        this.getDataViewById("main").EditorCollectionFindByName("Ed_CabeceraLibre").SetCurrentValue(HeaderText);

        String FooterText = fpConfigData.getConfig("CAJA","FSC_TAX_FOOTER");
        this.getDataViewById("main").EditorCollectionFindByName("Ed_PieLibre").SetCurrentValue(FooterText);

        String printProductCode = fpConfigData.getConfig("CAJA","FSC_TAX_PRINT_PRODUCT_CODE");
        // Any value other than "I", including a missing setting, is shown as "A", so the switch
        // always gets one of those two values.
        if (!pBasics.isEquals("I", printProductCode)) {
            printProductCode = "A";
        }
        this.getDataViewById("main").EditorCollectionFindByName("Ed_PrintProductCode").SetCurrentValue(printProductCode);
    }

    /**
     * Writes the three editor values and then both grids to the CAJA configuration. The casts
     * assume each editor holds a String. It always returns true, because the grid writers catch
     * their own exceptions and show them instead of throwing.
     */
    private Boolean saveConfig() {
        fpConfigData.setConfig("CAJA","FSC_TAX_HEADER", (String)this.getDataViewById("main").EditorCollectionFindByName("Ed_CabeceraLibre").GetCurrentValue());
        fpConfigData.setConfig("CAJA","FSC_TAX_FOOTER", (String)this.getDataViewById("main").EditorCollectionFindByName("Ed_PieLibre").GetCurrentValue());
        fpConfigData.setConfig("CAJA","FSC_TAX_PRINT_PRODUCT_CODE", (String)this.getDataViewById("main").EditorCollectionFindByName("Ed_PrintProductCode").GetCurrentValue());

        TableToTaxes();
        TableToTenderMedia();
        return true;
    }

    /**
     * Returns the integer after the first comma, so "4,08" gives 8. With no comma, indexOf gives
     * -1, so the whole string is parsed and "12" gives 12. Any exception, such as non-numeric text
     * or a null value, yields 0.
     */
    private static Integer parseTaxSequence(String configuredValue) {
        try {
            String sequenceText = configuredValue.substring(configuredValue.indexOf(",") + 1);
            return Integer.parseInt(sequenceText);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * An FSC_PAY_ entry counts as a payment mapping only if it passes pBasics.isNotNullAndEmpty
     * and contains a comma. Callers rely on this before calling substring up to the comma.
     */
    private static boolean isPaymentEntry(String configuredValue) {
        if (!pBasics.isNotNullAndEmpty(configuredValue)) {
            return false;
        }

        return configuredValue.contains(",");
    }

    /**
     * Recreates the two scratch tables the grids edit and leaves each source's query set to the
     * SELECT its grid reads. Dropping first discards rows from an earlier opening, so both tables
     * start empty before TaxesToTable and TenderMediaToTable fill them. An exception skips the
     * remaining steps and is shown to the user.
     */
    public void CreateCustomTable(){
        try{
            taxesSource = this.getDataSourceById("main_taxes");

            taxesSource.setQuery("DROP TABLE [TMP_FISCAL_TAXES]");
            taxesSource.executeSQL();

            String query;
            query = "CREATE TABLE [TMP_FISCAL_TAXES] (\n" +
                    "  [Secuencia] nvarchar(2)\n" +
                    ", [Codigo] nvarchar(20) null);";

            taxesSource.setQuery(query);
            taxesSource.executeSQL();

            // Tax rows are read ordered by Secuencia. The tender-media SELECT below has no ORDER
            // BY.
            taxesSource.setQuery("SELECT * FROM TMP_FISCAL_TAXES order by Secuencia");

            tenderMediaSource = this.getDataSourceById("main_tendermedia");

            tenderMediaSource.setQuery("DROP TABLE [TMP_FISCAL_TENDERMEDIA]");
            tenderMediaSource.executeSQL();

            query = "CREATE TABLE [TMP_FISCAL_TENDERMEDIA] (\n" +
                    "  [Secuencia] nvarchar(2)\n" +
                    ", [Codigo] nvarchar(20) null);";

            tenderMediaSource.setQuery(query);

            tenderMediaSource.executeSQL();

            tenderMediaSource.setQuery("SELECT * FROM TMP_FISCAL_TENDERMEDIA");
        } catch (Exception ee) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, ee.getMessage(), ee.getStackTrace());
        }
    }

	/**
	 * Writes the non-empty Codigo rows, in cursor order, to consecutive FSC_TAX_ slots starting at
	 * 01, then deletes the remaining slots up to 04. Example: rows A, empty, C, empty give
	 * FSC_TAX_01=A and FSC_TAX_02=C and delete 03 and 04, so gaps in the grid are closed up.
	 */
	public void TableToTaxes(){
        // The two-digit pattern pads slot numbers (1 becomes "01") to build keys such as
        // FSC_TAX_01.
        java.text.NumberFormat nfO = new java.text.DecimalFormat("00", psCommon.INSTANCE.getPosDecimalFormatSymbols());
        try {
            int i;
            taxesSource.getCursor().moveToFirst();

            i = 1;
            while (!taxesSource.getCursor().getCursor().isAfterLast()) {
                if (pBasics.isNotNullAndEmpty(taxesSource.getCursor().getString("Codigo"))) {
                    fpConfigData.setConfig("CAJA", "FSC_TAX_" + nfO.format(i), taxesSource.getCursor().getString("Codigo"));
                    i++;
                }
                taxesSource.getCursor().moveToNext();
            }
            while (i <= 4) {
                fpConfigData.delConfig("CAJA","FSC_TAX_" + nfO.format(i));
                i++;
            }

        } catch (Exception ee) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, ee.getMessage(), ee.getStackTrace());
        }
    }

    /**
     * Saves every grid row that has a non-empty Secuencia, in cursor order, to consecutive
     * FSC_PAY_ keys from 00, then deletes the rest up to 99. Example: rows (1,"1"), (2,empty),
     * (4,"8") give FSC_PAY_00="1,1" and FSC_PAY_01="4,8" and delete 02 through 99. A method with
     * no printer sequence is therefore dropped from the configuration.
     */
    public void TableToTenderMedia() {
        NumberFormat nfO = new java.text.DecimalFormat("00", psCommon.INSTANCE.getPosDecimalFormatSymbols());
        try
        {
            int i;
            tenderMediaSource.getCursor().moveToFirst();

            i = 0;
            while (!tenderMediaSource.getCursor().getCursor().isAfterLast()) {
                // Rows are filtered on Secuencia here, whereas TableToTaxes filters on Codigo.
                if (pBasics.isNotNullAndEmpty(tenderMediaSource.getCursor().getString("Secuencia"))) {
                    // Stored as "<payment code>,<printer sequence>"
                    fpConfigData.setConfig("CAJA", "FSC_PAY_" + nfO.format(i),
                            tenderMediaSource.getCursor().getString("Codigo") + "," + tenderMediaSource.getCursor().getString("Secuencia"));
                    i++;
                }
                tenderMediaSource.getCursor().moveToNext();
            }
            while (i <= 99) {
                fpConfigData.delConfig("CAJA","FSC_PAY_" + nfO.format(i));
                i++;
            }

        } catch (Exception ee) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, ee.getMessage(), ee.getStackTrace());

        }
    }

    /**
     * Fills TMP_FISCAL_TAXES with exactly four rows from the FSC_TAX_01..04 settings. Configured
     * codes are packed into sequences from 01 in slot order. Example: slots A, empty, C, empty
     * give 01/A and 02/C, then blank rows 03 and 04.
     */
    public void TaxesToTable(){
        java.text.NumberFormat nfO = new java.text.DecimalFormat("00", psCommon.INSTANCE.getPosDecimalFormatSymbols());
        try {
            String codigo;
            int i;

            int Secuencia = 1;
            int numTaxes = 0;

            i = 1;

            while (i <= 4) {
                codigo = fpConfigData.getConfig("CAJA", "FSC_TAX_" + nfO.format(i));
                if (pBasics.isNotNullAndEmpty(codigo)) {
                    numTaxes++;

                    ContentValues values;
                    values = new ContentValues();
                    values.put("Secuencia", nfO.format(Secuencia));
                    values.put("Codigo", codigo);
                    taxesSource.insert("TMP_FISCAL_TAXES", values);
                    Secuencia++;

                }
                i++;
            }

            // With nothing configured, the grid gets codes 1 to 4 in sequences 01 to 04. Raising
            // Secuencia from 1 to 5 makes the filler loop below add nothing.
            if (numTaxes == 0) {
                ContentValues values;
                values = new ContentValues();
                values.put("Secuencia", "01");
                values.put("Codigo", "1");
                taxesSource.insert("TMP_FISCAL_TAXES", values);

                values = new ContentValues();
                values.put("Secuencia", "02");
                values.put("Codigo", "2");
                taxesSource.insert("TMP_FISCAL_TAXES", values);

                values = new ContentValues();
                values.put("Secuencia", "03");
                values.put("Codigo", "3");
                taxesSource.insert("TMP_FISCAL_TAXES", values);

                values = new ContentValues();
                values.put("Secuencia", "04");
                values.put("Codigo", "4");
                taxesSource.insert("TMP_FISCAL_TAXES", values);
                Secuencia = Secuencia + 4;

            }

            // Pads with empty-code rows so the grid always shows four tax slots, one per FSC_TAX_
            // key that TableToTaxes writes.
            while (Secuencia <= 4) {
                ContentValues values;
                values = new ContentValues();
                values.put("Secuencia", nfO.format(Secuencia));
                values.put("Codigo", "");
                taxesSource.insert("TMP_FISCAL_TAXES", values);

                Secuencia++;
            }
            // Refreshes so the grid cursor sees the rows just inserted.
            taxesSource.refreshCursor();
        } catch (Exception ee) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, ee.getMessage(), ee.getStackTrace());

        }
    }

    /**
     * Builds one grid row per payment method in tm_MediosPago whose Tipo is not 'C' and whose
     * Estado is 'A', ordered by Nombre. Each row takes its printer sequence from the first
     * FSC_PAY_ entry whose code part equals the method's Codigo. Each method scans up to 100 keys
     * and stops at the first match.
     */
    public void TenderMediaToTable(){
        java.text.NumberFormat nfO = new java.text.DecimalFormat("00", psCommon.INSTANCE.getPosDecimalFormatSymbols());
        try {
            int i;
            Boolean lBien;

            // A separate source on the "main" connection reads the payment methods, leaving
            // tenderMediaSource on its scratch-table query.
            fpGenericDataSource dsAux = new fpGenericDataSource(null);

            dsAux.setConnectionId("main");
            dsAux.setQuery("SELECT * FROM tm_MediosPago where Tipo <> 'C' and Estado = 'A' order by Nombre");
            dsAux.activateDataConnection(false);


            dsAux.getCursor().moveToFirst();
            while (!dsAux.getCursor().getCursor().isAfterLast()){
                lBien=false;
                i = 0;
                while ((i <=99 ) && (!lBien)) {
                    String config = fpConfigData.getConfig("CAJA", "FSC_PAY_" + nfO.format(i));
                    if (pBasics.isNotNullAndEmpty(config) && isPaymentEntry(config)){
                        // Codes are compared as stored, so a method code such as "01" matches.
                        String codigo = config.substring(0, config.indexOf(","));
                        // The sequence passes through an int, so "1,08" is stored as "8" and a
                        // non-numeric part as "0".
                        String secuencia = String.valueOf(parseTaxSequence(config));

                        if (pBasics.isEquals(dsAux.getCursor().getString("Codigo"),codigo)) {
                            ContentValues values;
                            values = new ContentValues();
                            values.put("Secuencia", secuencia);
                            values.put("Codigo", dsAux.getCursor().getString("Codigo"));
                            tenderMediaSource.insert("TMP_FISCAL_TENDERMEDIA",values);
                            lBien = true;
                        }
                    }
                    // i advances only on a miss, so the loop ends either at the matching key with
                    // lBien true or after key 99.
                    if (!lBien) i++;
                }
                // Default printer sequences when nothing is configured yet
                if (!lBien) {
                    // Code 1 gets sequence 1, code 2 gets 3, code 3 gets 2 and code 4 gets 8. Any
                    // other unmatched method gets no row and so no printer sequence.
                    if (pBasics.isEquals("1", dsAux.getCursor().getString("Codigo"))) {
                        ContentValues values;
                        values = new ContentValues();
                        values.put("Secuencia", "1");
                        values.put("Codigo", dsAux.getCursor().getString("Codigo"));
                        tenderMediaSource.insert("TMP_FISCAL_TENDERMEDIA", values);
                    }
                    if (pBasics.isEquals("2", dsAux.getCursor().getString("Codigo"))) {
                        ContentValues values;
                        values = new ContentValues();
                        values.put("Secuencia", "3");
                        values.put("Codigo", dsAux.getCursor().getString("Codigo"));
                        tenderMediaSource.insert("TMP_FISCAL_TENDERMEDIA", values);
                    }
                    if (pBasics.isEquals("3", dsAux.getCursor().getString("Codigo"))) {
                        ContentValues values;
                        values = new ContentValues();
                        values.put("Secuencia", "2");
                        values.put("Codigo", dsAux.getCursor().getString("Codigo"));
                        tenderMediaSource.insert("TMP_FISCAL_TENDERMEDIA", values);
                    }
                    if (pBasics.isEquals("4", dsAux.getCursor().getString("Codigo"))) {
                        ContentValues values;
                        values = new ContentValues();
                        values.put("Secuencia", "8");
                        values.put("Codigo", dsAux.getCursor().getString("Codigo"));
                        tenderMediaSource.insert("TMP_FISCAL_TENDERMEDIA", values);
                    }

                }
                dsAux.getCursor().moveToNext();
            }

            // Makes the inserted rows visible to the grid before the auxiliary source is closed
            // and destroyed.
            tenderMediaSource.refreshCursor();
            dsAux.closeDataConnection();
            dsAux.destroy();

        } catch (Exception ee) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, ee.getMessage(), ee.getStackTrace());

        }
    }

    /**
     * Asks whether to send the configuration to the fiscal printer and reports the outcome through
     * callback. It passes true on a successful send or when the user declines, and false when the
     * send fails, each after the user dismisses the matching message. Tax and payment data come
     * from getSavedTaxes and getSavedPaymentMethods, which read the configuration, so saveConfig
     * must run first for grid edits to be included.
     */
    public void showPrinterSendQuestion(CompletionCallback callback) {
        // Header and footer are split into lines when the question is built, not when it is
        // answered. The editor values must be non-null for toString here.
        List<String> headerLines = Arrays.asList(this
                .getDataViewById("main")
                .EditorCollectionFindByName("Ed_CabeceraLibre")
                .GetCurrentValue()
                .toString()
                .split("\n"));

        List<String> footerLines = Arrays.asList(this
                .getDataViewById("main")
                .EditorCollectionFindByName("Ed_PieLibre")
                .GetCurrentValue()
                .toString()
                .split("\n"));
        fpGatewayMessage message = new fpGatewayMessage(context);
        message.setKind(pEnum.MessageKind.Question);
        message.setMessage(cCommon.getLanguageString(R.string.ECRS_SEND_CONFIGURATION_TO_PRINTER_QUESTION));
        message.setExtendedInfo("");
        message.setOnDialogResult((sender, result) -> {
            if (result) {
                // The printer work is posted to the main looper, so it runs on the UI thread after
                // this dialog callback returns.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {
                    fpDevicePrinter oFpDevicePrinter = dDevices.loadDevicePrinterOrTicketPrinter();

                    FiscalBoxVenezuela oFiscalBox = new FiscalBoxVenezuela(context, "");
                    oFiscalBox.setConfiguration(oFpDevicePrinter, VenezuelaCommon.VenezuelaPrinterHeaderLines.createHeaderLines(headerLines),
                            VenezuelaCommon.VenezuelaPrinterFooterLines.createFooterLines(footerLines),
                            getSavedPaymentMethods(), getSavedTaxes(), (bResult) -> {
                                // bResult is the outcome that setConfiguration reports. It chooses
                                // between the information message and the alert, and callback
                                // fires only when that message is closed.
                                if (bResult) {
                                    cCore DB = cCore.INSTANCE;
                                    pQuestion.RunNoModal(DB.getMasterLanguageString("Informacion_al_usuario"),
                                            cCommon.getLanguageString(R.string.ECRS_SEND_CONFIGURATION_TO_PRINTER_OK),
                                            context, DB.getMasterLanguageString("Aceptar"), "*HIDE*", "*HIDE*", -1, MessageBox.MessageBoxKind.Information, (request, result1) -> {
                                                if (callback != null) {
                                                    callback.completed(true);
                                                }
                                            });
                                } else {
                                    cCore DB = cCore.INSTANCE;
                                    pQuestion.RunNoModalAlert(DB.getMasterLanguageString("Informacion_al_usuario"),
                                            cCommon.getLanguageString(R.string.ECRS_SEND_CONFIGURATION_TO_PRINTER_KO),
                                            context, DB.getMasterLanguageString("Aceptar"), "*HIDE*", "*HIDE*", -1, (request, result1) -> {
                                                if (callback != null) {
                                                    callback.completed(false);
                                                }
                                            });
                                }
                            });
                });
            } else {
                // Declining the send is not treated as a failure. callback gets true, so canClose
                // still closes the page.
                if (callback != null) {
                    callback.completed(true);
                }
            }
        });

        message.RunNoModal();
    }

    /**
     * Always returns false so the page stays open while the question is pending; closing happens
     * later through onCloseActions. Yes saves, then offers the printer send and closes only if
     * that reports true, so a failed send leaves the page open with its settings already saved. No
     * closes without saving.
     */
    @Override
    public Boolean canClose() {
        fpGatewayMessage message = new fpGatewayMessage(context);
        message.setKind(pEnum.MessageKind.Question);
        message.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
        message.setExtendedInfo("");
        message.setOnDialogResult((sender, result) -> {
            if (result) {
                saveConfig();
                showPrinterSendQuestion((bResult) -> {
                    if (bResult) {
                        if (onCloseActions != null) onCloseActions.onClose();
                    }
                });
            } else {
                if (onCloseActions != null) onCloseActions.onClose();
            }
        });
        message.RunNoModal();
        return false;
    }

    /**
     * After super.close, empties and drops the page layout. The null check skips this part on any
     * later call.
     */
    @Override
    public void close() {
        super.close();

        if (this.pageView != null) {
            this.pageView.removeAllViews();
            this.pageView.removeAllViewsInLayout();
            this.pageView = null;
        }

        return;
    }

    @Override
    public void createActions() {}

    /**
     * Registers both grid sources on the "internal" connection with empty queries.
     * CreateCustomTable later gives them their table SQL.
     */
    @Override
    public void createDataConnection() {
        String query;
        query = "";
        this.addQuery("main_taxes", query, "internal");

        query = "";
        this.addQuery("main_tendermedia", query, "internal");
    }

    /**
     * Defines the grid columns, a three-tab editor layout (basic data, taxes, payment methods) and
     * the grid bindings, then creates and fills the scratch tables.
     */
    @Override
    public void createFields() {

        this.addField("main_taxes","Secuencia","DM_CODIGO_20", true, true);
        this.addField("main_taxes","Codigo","DM_IMPUESTOS", false, false);

        this.addField("main_tendermedia","Codigo","DM_MEDIOSPAGO", true, true);
        this.addField("main_tendermedia","Secuencia","DM_MEDIOS_IMPRESORA", false, false);

        this.addEditor("main", pEnum.EditorKindEnum.TabComponent, "Ed_TabComponent", null, 20, 80, -1, -1,"", null, null,0);
        this.addEditor("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab1", this.getDataViewById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Datos_Basicos), null, null,0);

        this.addEditor("main", pEnum.EditorKindEnum.Memo, "Ed_CabeceraLibre", this.getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 60, 350, 180, cCommon.getLanguageString("Cabecera libre"), null, "DM_MEMO",0);
        this.addEditor("main", pEnum.EditorKindEnum.Memo, "Ed_PieLibre", this.getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 190, 350, 180, cCommon.getLanguageString("Pie libre"), null, "DM_MEMO",0);
        this.getDataViewById("main").EditorCollectionFindByName("Ed_CabeceraLibre").setTextMaxLines(6);
        this.getDataViewById("main").EditorCollectionFindByName("Ed_PieLibre").setTextMaxLines(6);

        // The switch holds the "I"/"A" value that loadSettings normalises and saveConfig writes
        // back.
        this.addEditor("main", pEnum.EditorKindEnum.Switch, "Ed_PrintProductCode", this.getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 200, 350, cCommon.getLanguageString("print_product_code"), null, "DM_ESTADO", 0);


        this.addEditor("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab2", this.getDataViewById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Impuestos), null, null,0);
        this.addEditor("main", pEnum.EditorKindEnum.Grid, "Gr_Taxes", this.getDataViewById("main").EditorCollectionFindByName("Ed_Tab2"), 20, 305, 550, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Tarifas), this.getDataSourceById("main_taxes"), false, "",0);
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Tax_Secuencia", this.getDataViewById("main").EditorCollectionFindByName("Gr_Taxes"), 50, 170, 70, 0, cCommon.getLanguageString(R.string.Secuencia), this.getDataSourceById("main_taxes").fieldCollectionFindByName("Secuencia"), "DM_CODIGO_20", true,0);
        this.addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_Tax_Codigo", this.getDataViewById("main").EditorCollectionFindByName("Gr_Taxes"), 50, 210, 195, 0, cCommon.getLanguageString(R.string.Impuesto), this.getDataSourceById("main_taxes").fieldCollectionFindByName("Codigo"), "DM_IMPUESTOS", false,0);
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Tab2").setTabPageIsScrollable(false);


        this.addEditor("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab3", this.getDataViewById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Medios_de_Pago), null, null,0);
        this.addEditor("main", pEnum.EditorKindEnum.Grid, "Gr_TenderMedia", this.getDataViewById("main").EditorCollectionFindByName("Ed_Tab3"), 20, 305, 550, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Tarifas), this.getDataSourceById("main_tendermedia"), false, "",0);
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Tender_Codigo", this.getDataViewById("main").EditorCollectionFindByName("Gr_TenderMedia"), 50, 210, 145, 0, cCommon.getLanguageString(R.string.Medio_de_Pago), this.getDataSourceById("main_tendermedia").fieldCollectionFindByName("Codigo"), "DM_MEDIOSPAGO", true,0);
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Tab3").setTabPageIsScrollable(false);

        this.addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_Tender_Secuencia", this.getDataViewById("main").EditorCollectionFindByName("Gr_TenderMedia"), 50, 170, 120, 0, cCommon.getLanguageString(R.string.Pago_Impresora), this.getDataSourceById("main_tendermedia").fieldCollectionFindByName("Secuencia"), "DM_MEDIOS_VENEZUELA_IMPRESORA", false,0);

        // Grid edits are written straight to the scratch tables. Tax rows are identified by
        // Secuencia and tender-media rows by Codigo.
        this.getDataViewById("main").EditorCollectionFindByName("Gr_Taxes").setAutoEditTable("TMP_FISCAL_TAXES");
        this.getDataViewById("main").EditorCollectionFindByName("Gr_Taxes").setAutoEditClaves(new String[]{"Secuencia"});

        this.getDataViewById("main").EditorCollectionFindByName("Gr_TenderMedia").setAutoEditTable("TMP_FISCAL_TENDERMEDIA");
        this.getDataViewById("main").EditorCollectionFindByName("Gr_TenderMedia").setAutoEditClaves(new String[]{"Codigo"});

        // These calls must stay in this order: the tables have to exist, and taxesSource and
        // tenderMediaSource have to be assigned, before rows are inserted.
        CreateCustomTable();
        TaxesToTable();
        TenderMediaToTable();

    }

    /**
     * Empty overrides: this page adds no filter bar, footer bar or toolbar of its own.
     */
    @Override
    public void createFilterBar() {}

    @Override
    public void createFooterBar() {}

    @Override
    public void createToolBar() {}

    /**
     * Builds the printer payment list from FSC_PAY_00..99. Each valid entry adds its sequence,
     * parsed by parseTaxSequence, together with the method name looked up from its code part; for
     * example, "2,3" adds sequence 3 with the name of method 2. On an exception the error is shown
     * and the entries gathered so far are returned.
     */
    public VenezuelaCommon.VenezuelaPrinterPaymentMethods getSavedPaymentMethods() {
        VenezuelaCommon.VenezuelaPrinterPaymentMethods list = new VenezuelaCommon.VenezuelaPrinterPaymentMethods();
        java.text.NumberFormat nfO = new java.text.DecimalFormat("00", psCommon.INSTANCE.getPosDecimalFormatSymbols());

        try {
            for (int i = 0; i <= 99; i++) {
                String config = fpConfigData.getConfig("CAJA", "FSC_PAY_" + nfO.format(i));
                if (pBasics.isNotNullAndEmpty(config) && isPaymentEntry(config)) {
                    String codigo = config.substring(0, config.indexOf(","));
                    String secuencia = String.valueOf(parseTaxSequence(config));
                    String nombre = cTicket.GetNombreMedioPagoByCodigo(codigo);
                    list.addPaymentMethod(Integer.parseInt(secuencia), nombre);
                }
            }
        } catch (Exception ee) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, ee.getMessage(), ee.getStackTrace());
        }

        return list;
    }

    /**
     * Returns one value per FSC_TAX_01..04 slot, in slot order: the tax's PorImpuesto times 100,
     * truncated to int (16.0 gives 1600, 8.5 gives 850). It returns 0 for an empty slot or a code
     * that getImpuestoIva does not resolve. An exception shows the error and returns the values
     * gathered so far.
     */
    public List<Integer> getSavedTaxes() {
        java.text.NumberFormat nfO = new java.text.DecimalFormat("00", psCommon.INSTANCE.getPosDecimalFormatSymbols());
        List<Integer> taxes = new ArrayList();
        try {
            for (int i = 1; i <= 4; i++) {
                String config = fpConfigData.getConfig("CAJA", "FSC_TAX_" + nfO.format(i));
                if (pBasics.isNotNullAndEmpty(config)) {
                    ContentValues b = cTicket.getImpuestoIva(config);
                    if (b != null)
                        taxes.add((int) (b.getAsDouble("PorImpuesto") * 100));
                    else
                        taxes.add(0);
                } else {
                    taxes.add(0);
                }
            }
        } catch (Exception ee) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, ee.getMessage(), ee.getStackTrace());
        }
        return taxes;
    }

    /**
     * Creates the page inside viewRoot and keeps it in pageView, then points the inherited
     * viewRoot at the page's assistpagebody layout. The caption uses the same resource as the
     * title.
     */
    public void instantiatePage(LinearLayout viewRoot, int titleResourceId) {
        this.pageView = this.createPage(viewRoot, titleResourceId);

        this.viewRoot = (RelativeLayout) this.pageView.findViewById(R.id.assistpagebody);
        this.setCardCaption(cCommon.getLanguageString(titleResourceId));
    }

    public void setOnCloseActions(OnCloseActions onCloseActions) {
        this.onCloseActions = onCloseActions;
    }

    /**
     * loadSettings finds editors by name, so this runs after createFields has created them.
     */
    @Override
    public void viewInitialized() {
        loadSettings();
    }

    /**
     * Invoked at the end of the close flow: by canClose after its dialogs and by
     * FiscalParametersVenezuelaResultListener on a positive result.
     */
    public interface OnCloseActions {
        void onClose();
    }

    /**
     * Receives showPrinterSendQuestion's outcome: true after a successful send or a declined one,
     * and false only after a failed send.
     */
    public interface CompletionCallback {
        void completed(boolean result);
    }
}
