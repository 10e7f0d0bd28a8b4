/*
 * Builds a fiscal settings page with three tabs: free header and footer text, a taxes grid and a
 * payment-methods grid. createFields sets up the fields and editors, recreates the temporary
 * tables TMP_FISCAL_TAXES and TMP_FISCAL_TENDERMEDIA, and fills them from the "CAJA" config
 * entries FSC_TAX_nn and FSC_PAY_nn. The grids edit those tables through their auto-edit settings.
 * On close, canClose asks whether to save. Saving writes the header and footer and copies the
 * table rows back into the config keys. A second dialog can then send the header and footer to the
 * printer before the close callback runs.
 */
package com.selvorix.pos.assist.fiscalparameters;

import android.content.ContentValues;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pButtonSimple;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.components.cPrintParser;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Shown as a grid-kind page. The two data sources are shared by the table loaders and savers, so
 * CreateCustomTable must run first to assign them.
 */
public class aFiscalParametersVMAX extends fpGenericData {
    protected String ValorAnterior = "";
    public LinearLayout page;
    /**
     * Set in CreateCustomTable and null until then. TaxesToTable and TableToTaxes read it without
     * a null check.
     */
    public fpGenericDataSource taxesSource;
    public fpGenericDataSource tenderMediaSource;
    protected fpGatewayEditGridView editGridView;
    protected ArrayList<pButtonSimple> botones = new ArrayList<>();
    /**
     * Called once the close dialogs finish. It may stay null, and each call site checks for that.
     */
    public OnCloseActions closeActions;
    public aFiscalParametersVMAX(Object parent, Context ctx, cGenericActivity form) {
        // The base class gets no parent, so the context is stored right after.
        super(null);
        context=ctx;

        keyFields.add("Codigo");
        gsGenericDataKind=pEnum.gsGenericDataKindEnum.Grid;
        // Must come before SetTitle below, because the caption it sets is what getCardCaption
        // returns there.
        instantiatePage((LinearLayout) parent,R.string.Configuracion_Fiscalizacion);

        activityForm=form;
        ((cGenericActivity) activityForm).setHelpCaption(R.string.Ayuda___Mantenimiento_de_Fiscalizacion);
        ((cGenericActivity) activityForm).setHelpMessage(R.string.HELPFISCALIZACION);
        pageLayout = pEnum.PageLayout.Single;
        activityMenu =((cGenericActivity) activityForm).getActivityMenu();
        drawerMenu =((cGenericActivity) activityForm).getDrawerMenu();
        ((cGenericActivity) activityForm).SetTitle(this.getCardCaption());

        // Sends toolbar actions through ActionExecuteListener.
        setOnDataActionAlternative(ActionExecuteListener);
    }

    /**
     * Creates the page inside the given parent and keeps its body view, found by the id
     * assistpagebody, as viewRoot for the editors.
     */
    public void instantiatePage(LinearLayout parent, int title) {
        page= this.createPage(parent, title);
        viewRoot = (RelativeLayout) page.findViewById(R.id.assistpagebody);
        setCardCaption(cCommon.getLanguageString(title));
    }

    /**
     * Returns true for every Custom action, so those count as handled, even "testButton", whose
     * branch does nothing. Any other toolbar action returns false.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {

        @Override
        public boolean executeAction(fpAction action) {
            switch (action.getToolBarAction()) {
                case Custom:
                    if (pBasics.isEquals(action.getCode(), "testButton")) {
                    }
                    return true;
                default:
                    return false;
            }
        }
    };

    public void setOnCloseActions(OnCloseActions value) {
        closeActions=value;
    }

    /**
     * This and the next three overrides are empty, so the page builds no actions, toolbar, filter
     * bar or footer bar of its own.
     */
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
     * Both queries start with empty SQL. CreateCustomTable later points them at the temporary
     * tables.
     */
    @Override
    public void createDataConnection() {
        addQuery("main_taxes", "", "internal");
        addQuery("main_tendermedia", "", "internal");
    }

    @Override
    public void createFields() {

        this.addField("main_taxes","Secuencia","DM_CODIGO_20",true,true);
        this.addField("main_taxes","Codigo","DM_IMPUESTOS",false,false);

        this.addField("main_tendermedia","Codigo","DM_MEDIOSPAGO",true,true);
        this.addField("main_tendermedia","Secuencia","DM_MEDIOS_IMPRESORA",false,false);

        // A single tab component holds three tab pages: basic data with the two memos, taxes and
        // payment methods.
        this.addEditor("main", pEnum.EditorKindEnum.TabComponent, "Ed_TabComponent", null, 20, 80, -1, -1, "", null, null,0);

        this.addEditor("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab1", this.getDataViewById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300,300, cCommon.getLanguageString(R.string.Datos_Basicos), null, null,0);

        this.addEditor("main", pEnum.EditorKindEnum.Memo, "Ed_CabeceraLibre", this.getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 60, 350,  120, cCommon.getLanguageString("Cabecera libre"), null, "DM_MEMO",0);
        this.addEditor("main", pEnum.EditorKindEnum.Memo, "Ed_PieLibre", this.getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 190,350, 120, cCommon.getLanguageString("Pie libre"), null, "DM_MEMO",0);

        this.addEditor("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab2", this.getDataViewById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300,300, cCommon.getLanguageString(R.string.Impuestos), null, null,0);

        // The taxes grid is bound to the main_taxes source. The column editors below use the grid
        // as their parent.
        this.addEditor("main", pEnum.EditorKindEnum.Grid, "Gr_Taxes", this.getDataViewById("main").EditorCollectionFindByName("Ed_Tab2"), 20, 305,
                550, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Tarifas), this.getDataSourceById("main_taxes"), false, "",0);

        this.addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Tax_Secuencia",this.getDataViewById("main").EditorCollectionFindByName("Gr_Taxes"),50,170,70,0,cCommon.getLanguageString(R.string.Secuencia),this.getDataSourceById("main_taxes").fieldCollectionFindByName("Secuencia"),"DM_CODIGO_20",true,0);
        this.addEditor("main",pEnum.EditorKindEnum.ComboBox,"Ed_Tax_Codigo",this.getDataViewById("main").EditorCollectionFindByName("Gr_Taxes"),50,210,195,0,cCommon.getLanguageString(R.string.Impuesto),this.getDataSourceById("main_taxes").fieldCollectionFindByName("Codigo"),"DM_IMPUESTOS",false,0);
        // Turns off scrolling for the taxes tab page; Ed_Tab3 gets the same setting further down.
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Tab2").setTabPageIsScrollable(false);

        this.addEditor("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab3", this.getDataViewById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300,300, cCommon.getLanguageString(R.string.Medios_de_Pago), null, null,0);

        this.addEditor("main", pEnum.EditorKindEnum.Grid, "Gr_TenderMedia", this.getDataViewById("main").EditorCollectionFindByName("Ed_Tab3"), 20, 305,
                550, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Tarifas), this.getDataSourceById("main_tendermedia"), false, "",0);
        this.addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Tender_Codigo",this.getDataViewById("main").EditorCollectionFindByName("Gr_TenderMedia"),50,210,145,0,cCommon.getLanguageString(R.string.Medio_de_Pago),this.getDataSourceById("main_tendermedia").fieldCollectionFindByName("Codigo"),"DM_MEDIOSPAGO",true,0);
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Tab3").setTabPageIsScrollable(false);
        this.addEditor("main",pEnum.EditorKindEnum.ComboBox,"Ed_Tender_Secuencia",this.getDataViewById("main").EditorCollectionFindByName("Gr_TenderMedia"),50,170,120,0,cCommon.getLanguageString(R.string.Pago_Impresora),this.getDataSourceById("main_tendermedia").fieldCollectionFindByName("Secuencia"),"DM_MEDIOS_IMPRESORA",false,0);


        // Grid edits go straight to the temporary tables. Tax rows are keyed by Secuencia and
        // payment rows by Codigo, which matches how each table is filled: one row per sequence
        // number, and one row per payment method.
        this.getDataViewById("main").EditorCollectionFindByName("Gr_Taxes").setAutoEditTable("TMP_FISCAL_TAXES");
        this.getDataViewById("main").EditorCollectionFindByName("Gr_Taxes").setAutoEditClaves(new String[]{"Secuencia"});

        this.getDataViewById("main").EditorCollectionFindByName("Gr_TenderMedia").setAutoEditTable("TMP_FISCAL_TENDERMEDIA");
        this.getDataViewById("main").EditorCollectionFindByName("Gr_TenderMedia").setAutoEditClaves(new String[]{"Codigo"});

        // Order matters: the sources are assigned and the tables emptied first, and only then are
        // the rows loaded.
        CreateCustomTable();
        TaxesToTable();
        TenderMediaToTable();
    }

    @Override
    public void viewInitialized() {
        // Runs after the editors exist, so the memo values can be set on them.
        loadHeaderFooter();
    }

    /**
     * Drops and recreates both tables, so every opening starts from empty tables. An exception at
     * any step shows an error and skips the rest of the block.
     */
    public void CreateCustomTable() {
        try {
            taxesSource = this.getDataSourceById("main_taxes");

            taxesSource.setQuery("DROP TABLE [TMP_FISCAL_TAXES]");
            taxesSource.executeSQL();
            taxesSource.setQuery("CREATE TABLE [TMP_FISCAL_TAXES] (\n" +
                            "  [Secuencia] nvarchar(2)\n" +
                            ", [Codigo] nvarchar(20) null);");
            taxesSource.executeSQL();
            // From here on the sources read the temporary tables. Taxes are ordered by Secuencia;
            // payment methods keep insertion order, which follows Nombre.
            taxesSource.setQuery("SELECT * FROM TMP_FISCAL_TAXES order by Secuencia");

            tenderMediaSource = this.getDataSourceById("main_tendermedia");

            tenderMediaSource.setQuery("DROP TABLE [TMP_FISCAL_TENDERMEDIA]");
            tenderMediaSource.executeSQL();
            tenderMediaSource.setQuery("CREATE TABLE [TMP_FISCAL_TENDERMEDIA] (\n" +
                    "  [Secuencia] nvarchar(2)\n" +
                    ", [Codigo] nvarchar(20) null);");
            tenderMediaSource.executeSQL();
            tenderMediaSource.setQuery("SELECT * FROM TMP_FISCAL_TENDERMEDIA");
        } catch (Exception iEx) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, iEx.getMessage(), iEx.getStackTrace());
        }
    }

    /**
     * Writes each non-empty Codigo to a new, gap-free key and ignores the Secuencia column. For
     * example, rows 00="T1", 01="", 02="T2" give FSC_TAX_00=T1 and FSC_TAX_01=T2, and then
     * FSC_TAX_02 to FSC_TAX_99 are deleted.
     */
    public void TableToTaxes() {
        DecimalFormat decimalFormat;
        // The "00" pattern gives two-digit key suffixes, so 7 becomes "07". That keeps keys in the
        // range 00 to 99.
        decimalFormat = new DecimalFormat("00", psCommon.INSTANCE.getPosDecimalFormatSymbols());
        try {
            taxesSource.getCursor().moveToFirst();
            int num=0;
            while (!taxesSource.getCursor().getCursor().isAfterLast()) {
                if (pBasics.isNotNullAndEmpty(taxesSource.getCursor().getString("Codigo"))) {
                    fpConfigData.setConfig("CAJA", "FSC_TAX_" + decimalFormat.format(num), taxesSource.getCursor().getString("Codigo"));
                    num=num+1;
                }
                taxesSource.getCursor().moveToNext();
            }
            // Removes any higher keys left over from a longer earlier list, so only the entries
            // just written remain.
            for (int iCont=num;iCont<=99;iCont++)
                fpConfigData.delConfig("CAJA", "FSC_TAX_" + decimalFormat.format(iCont));
        } catch (Exception iEx) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, iEx.getMessage(), iEx.getStackTrace());
        }
    }

    /**
     * Saves only rows whose Secuencia is set, as "Codigo,Secuencia" under gap-free FSC_PAY_nn
     * keys. For example, Codigo "EF" with Secuencia "3" becomes FSC_PAY_00="EF,3". Rows with an
     * empty Secuencia are dropped, and the loop after the scan deletes the unused keys.
     */
    public void TableToTenderMedia() {
        DecimalFormat decimalFormat;
        decimalFormat = new DecimalFormat("00", psCommon.INSTANCE.getPosDecimalFormatSymbols());
        try {
            tenderMediaSource.getCursor().moveToFirst();
            int num=0;
            while (!tenderMediaSource.getCursor().getCursor().isAfterLast()) {
                if (pBasics.isNotNullAndEmpty(tenderMediaSource.getCursor().getString("Secuencia"))) {
                    fpConfigData.setConfig("CAJA", "FSC_PAY_" + decimalFormat.format(num), tenderMediaSource.getCursor().getString("Codigo")+","+tenderMediaSource.getCursor().getString("Secuencia"));
                    num=num+1;
                }
                tenderMediaSource.getCursor().moveToNext();
            }
            for (int iCont=num;iCont<=99;iCont++)
                fpConfigData.delConfig("CAJA", "FSC_PAY_" + decimalFormat.format(iCont));
        } catch (Exception iEx) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, iEx.getMessage(), iEx.getStackTrace());
        }
    }

    /**
     * Reads FSC_TAX_00 to FSC_TAX_99 and renumbers the non-empty ones from 00. It then pads the
     * table with empty codes up to sequence 99, so the grid shows 100 slots. For example, if only
     * keys 03 and 10 exist, rows 00 and 01 hold their codes and rows 02 to 99 are empty.
     */
    public void TaxesToTable() {
        DecimalFormat decimalFormat;
        decimalFormat = new DecimalFormat("00", psCommon.INSTANCE.getPosDecimalFormatSymbols());
        try {
            int num=0;
            int num2=0;
            while (num<=99) {
                String isCode=fpConfigData.getConfig("CAJA", "FSC_TAX_" + decimalFormat.format(num));
                if (pBasics.isNotNullAndEmpty(isCode)) {
                    ContentValues oRow = new ContentValues();
                    oRow.put("Secuencia", decimalFormat.format(num2));
                    oRow.put("Codigo", isCode);
                    taxesSource.insert("TMP_FISCAL_TAXES",oRow);
                    num2=num2+1;
                }
                num=num+1;
            }
            for (int iCont=num2;iCont<=99;iCont++) {
                ContentValues oRow = new ContentValues();
                oRow.put("Secuencia", decimalFormat.format(iCont));
                oRow.put("Codigo", "");
                taxesSource.insert("TMP_FISCAL_TAXES",oRow);
            }
            // Reloads the cursor so the grid sees the rows inserted above.
            taxesSource.refreshCursor();
        } catch (Exception iEx) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, iEx.getMessage(), iEx.getStackTrace());
        }
    }
    /**
     * Returns false for null or empty text, and true only when the text contains a comma.
     */
    private static boolean hasSeparator(String value) {
        if (!pBasics.isNotNullAndEmpty(value)) return false;
        if (value.contains(","))
            return true;
        else
            return false;
    }
    /**
     * Parses the text after the first comma. "EF,3" gives 3 and "EF,03" also gives 3, so a leading
     * zero is lost. Text that does not parse, such as "EF,x", gives 0 instead of throwing.
     */
    private static Integer parseSequence(String value) {
        try {
            return Integer.parseInt(value.substring(value.indexOf(",")+1));
        } catch (Exception ignored) {
            return 0;
        }
    }
    /**
     * Builds one row for each payment method with Estado 'A', in Nombre order. For each method it
     * scans FSC_PAY_00 to FSC_PAY_99 for the first entry whose code before the comma matches.
     * Config entries for methods that are not listed get no row, so TableToTenderMedia drops them
     * on the next save.
     */
    public void TenderMediaToTable() {
        DecimalFormat decimalFormat;
        decimalFormat = new DecimalFormat("00", psCommon.INSTANCE.getPosDecimalFormatSymbols());
        try {
            // A separate source on the "main" connection reads the payment methods; it is closed
            // and destroyed after the loop.
            fpGenericDataSource oMediosPago = new fpGenericDataSource(null);
            oMediosPago.setConnectionId("main");
            oMediosPago.setQuery("SELECT * FROM tm_MediosPago where Estado = 'A' order by Nombre");
            oMediosPago.activateDataConnection(false);

            oMediosPago.getCursor().moveToFirst();
            while (!oMediosPago.getCursor().getCursor().isAfterLast()) {
                boolean encontrado=false;

                for (int num=0;num<=99;num++) {

                    String data=fpConfigData.getConfig("CAJA", "FSC_PAY_" + decimalFormat.format(num));
                    if (pBasics.isNotNullAndEmpty(data) && hasSeparator(data)) {
                        // The code is the text before the first comma. hasSeparator has already
                        // checked that a comma exists, so indexOf cannot return -1 here.
                        String code = data.substring(0, data.indexOf(","));
                        String sequence = String.valueOf(parseSequence(data));
                        if (pBasics.isEquals(oMediosPago.getCursor().getString("Codigo"), code)) {
                            ContentValues oRow = new ContentValues();
                            oRow.put("Secuencia", sequence);
                            oRow.put("Codigo", oMediosPago.getCursor().getString("Codigo"));
                            tenderMediaSource.insert("TMP_FISCAL_TENDERMEDIA", oRow);
                            encontrado = true;
                        }
                    }
                    // Stops at the first matching key, so later entries with the same code are
                    // ignored.
                    if (encontrado) break;
                }

                // A method with no stored entry gets an empty Secuencia. It stays visible in the
                // grid but is skipped when saving unless a value is chosen.
                if (!encontrado) {
                    ContentValues oRow = new ContentValues();
                    oRow.put("Secuencia", "");
                    oRow.put("Codigo", oMediosPago.getCursor().getString("Codigo"));
                    tenderMediaSource.insert("TMP_FISCAL_TENDERMEDIA", oRow);
                }

                oMediosPago.getCursor().moveToNext();
            }
            tenderMediaSource.refreshCursor();
            oMediosPago.closeDataConnection();
            oMediosPago.destroy();
        } catch (Exception iEx) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, iEx.getMessage(), iEx.getStackTrace());
        }
    }

    /**
     * Fills both memos from FSC_TAX_HEADER and FSC_TAX_FOOTER.
     */
    private void loadHeaderFooter() {
        String isHeader=fpConfigData.getConfig("CAJA", "FSC_TAX_HEADER");
        this.getDataViewById("main").EditorCollectionFindByName("Ed_CabeceraLibre").SetCurrentValue(isHeader);
        isHeader=fpConfigData.getConfig("CAJA", "FSC_TAX_FOOTER");
        this.getDataViewById("main").EditorCollectionFindByName("Ed_PieLibre").SetCurrentValue(isHeader);
    }

    /**
     * Always returns false, right after showing the question, so the close goes ahead only through
     * closeActions in the dialog callbacks. "No" closes without saving. "Yes" saves and asks a
     * second question; either answer then closes, and "yes" also sends the header and footer.
     */
    @Override
    public Boolean canClose() {
        fpGatewayMessage oMessage = new fpGatewayMessage(context);

        oMessage.setKind(pEnum.MessageKind.Question);
        oMessage.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
        oMessage.setExtendedInfo("");
        oMessage.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
            @Override
            public void onResult(Object returnValue, Boolean ok) {
                if (ok) {

                    // Guardamos
                    saveSettings();

                    // Y Enviamos ?
                    fpGatewayMessage oMessage = new fpGatewayMessage(context);

                    oMessage.setKind(pEnum.MessageKind.Question);
                    oMessage.setMessage(cCommon.getLanguageString(R.string.ENVIAR_CONFIG_IMPRESORA));
                    oMessage.setExtendedInfo("");
                    oMessage.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
                        @Override
                        public void onResult(Object returnValue, Boolean ok) {
                            if (ok) {
                                cPrintParser.sendHeaderFooter();
                            }
                            if (closeActions!=null) closeActions.onClose();
                        }
                    });
                    oMessage.RunNoModal();
                } else {
                    if (closeActions!=null) closeActions.onClose();
                }
            }
        });
        // Returns as soon as the dialog is shown, before any answer, so the callbacks above run
        // later.
        oMessage.RunNoModal();

        return false;
    }

    /**
     * Stores the memo texts first, then writes both grids back into config keys. It always returns
     * true; errors inside the table writers are shown to the user but not passed back.
     */
    private Boolean saveSettings() {
        String vHeader="FSC_TAX_HEADER";
        String vFooter="FSC_TAX_FOOTER";
        String isHeader;
        String isFooter;

        // The memo value is cast to String. The header and footer keys are set even when the memos
        // are empty.
        isHeader=(String) this.getDataViewById("main").EditorCollectionFindByName("Ed_CabeceraLibre").GetCurrentValue();
        isFooter=(String) this.getDataViewById("main").EditorCollectionFindByName("Ed_PieLibre").GetCurrentValue();

        fpConfigData.setConfig("CAJA", vHeader, isHeader);
        fpConfigData.setConfig("CAJA", vFooter, isFooter);

        TableToTaxes();
        TableToTenderMedia();

        return true;
    }

    /**
     * Clears and drops the page after the base close. The null check makes a second close call do
     * nothing here.
     */
    @Override
    public void close() {
        super.close();
        if (page!=null) {
            page.removeAllViews();
            page.removeAllViewsInLayout();
            page=null;
        }
    }

    /**
     * Callback run once the save and send dialogs are finished.
     */
    public interface OnCloseActions {
        public void onClose();
    }

}
