/*
 * Builds a settings page for fiscal printer parameters and moves them between the configuration
 * store, under section CAJA, and two temporary SQL tables that back editable grids. When fields
 * are created, the tables are dropped, recreated and filled from the FSC_TAX_NN and FSC_PAY_NN
 * keys, with defaults when nothing is stored. Once the view is initialized, the header and footer
 * memos are loaded. Closing waits on a yes/no dialog: yes saves the memos and rewrites the
 * numbered keys from the grid tables, deleting stale ones, and either answer then runs the close
 * callback.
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

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class aFiscalParametersBEMATECHPANAMA extends fpGenericData {
    /**
     * Both stay null until CreateCustomTable assigns them, and every later table read or write
     * goes through them.
     */
    public fpGenericDataSource taxesSource;
    public fpGenericDataSource tenderMediaSource;
    /**
     * Callback the owner supplies to tear the page down; the close dialog listener calls it after
     * the user answers.
     */
    public static interface OnCloseActions { public void onClose(); }

    public LinearLayout pageView;
    /**
     * May stay null; both dialog listeners check it before calling, so without a callback an
     * answer only saves or does nothing.
     */
    public OnCloseActions closeActions;
    protected String ValorAnterior = "";
    protected fpGatewayEditGridView editGridView;
    protected ArrayList<pButtonSimple> botones = new ArrayList<pButtonSimple>();

    /**
     * Sets up a grid-kind data page keyed on Codigo, builds the page view, and wires help text,
     * menus and the title into the hosting activity.
     */
    public aFiscalParametersBEMATECHPANAMA(Object parent, Context context, cGenericActivity activityForm) {
        super(null);
        this.context=context;

        keyFields.add("Codigo");
        gsGenericDataKind= pEnum.gsGenericDataKindEnum.Grid;

        // Must run before SetTitle below, because instantiatePage is what sets the card caption
        // that the title reads.
        instantiatePage((LinearLayout) parent,R.string.Configuracion_Fiscalizacion);

        activityForm.setHelpCaption(R.string.Ayuda___Mantenimiento_de_Fiscalizacion);
        activityForm.setHelpMessage(R.string.HELPFISCALIZACION);;

        pageLayout=pEnum.PageLayout.Single;

        activityMenu=activityForm.getActivityMenu();
        drawerMenu=activityForm.getDrawerMenu();

        this.activityForm=activityForm;
        activityForm.SetTitle(getCardCaption());

        // ActionExecuteListener is a field initializer, so it already holds its listener when the
        // constructor body reaches this line.
        this.setOnDataActionAlternative(ActionExecuteListener);
    }

    public void setOnCloseActions(OnCloseActions callback) {
        this.closeActions = callback;
    }

    /**
     * Always returns false so the caller does not close now; the non-modal dialog answers later,
     * and its listener finishes the close through closeActions.
     */
    @Override
    public Boolean canClose(){
        fpGatewayMessage Msg = new fpGatewayMessage(this.context);
        Msg.setKind(pEnum.MessageKind.Question);
        Msg.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
        Msg.setExtendedInfo("");
        Msg.setOnDialogResult(new CloseConfirmListener(this));
        Msg.RunNoModal();

        return false;
    }

    /**
     * After the base cleanup, empties and drops the page view, so a second close finds it null and
     * skips this block.
     */
    @Override
    public void close(){
        super.close();
        if (this.pageView!=null) {
            this.pageView.removeAllViews();
            this.pageView.removeAllViewsInLayout();
            this.pageView=null;
        }
    }

    /**
     * No actions, toolbar, footer or filter bar are built for this page; these overrides leave
     * them empty.
     */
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
    public void createFilterBar(){
    }

    @Override
    public void createDataConnection() {
        // Both queries start with empty SQL; CreateCustomTable later points them at the temporary
        // tables.
        this.addQuery("main_taxes", "", "internal");
        this.addQuery("main_tendermedia", "", "internal");
    }

    /**
     * Declares the grid columns, then lays out three tabs (free header and footer memos, a taxes
     * grid and a payment media grid), and ends by building and filling the tables the grids read.
     */
    @Override
    public void createFields(){
        // Each source gets a Secuencia and a Codigo column, matching the two columns of its
        // temporary table.
        this.addField("main_taxes","Secuencia","DM_CODIGO_20",true,true);
        this.addField("main_taxes","Codigo","DM_IMPUESTOS",false,false);

        this.addField("main_tendermedia","Codigo","DM_MEDIOSPAGO",true,true);
        this.addField("main_tendermedia","Secuencia","DM_MEDIOS_IMPRESORA",false,false);

        this.addEditor("main", pEnum.EditorKindEnum.TabComponent, "Ed_TabComponent", null, 20, 80, -1, -1, "", null, null, 0);

        this.addEditor("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab1", this.getDataViewById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Datos_Basicos), null, null, 0);
        this.addEditor("main", pEnum.EditorKindEnum.Memo, "Ed_CabeceraLibre", this.getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 60, 350, 120, cCommon.getLanguageString("Cabecera libre"), null, "DM_MEMO", 0);
        this.addEditor("main", pEnum.EditorKindEnum.Memo, "Ed_PieLibre", this.getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 190, 350, 120, cCommon.getLanguageString("Pie libre"), null, "DM_MEMO", 0);

        this.addEditor("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab2", this.getDataViewById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Impuestos), null, null, 0);
        this.addEditor("main", pEnum.EditorKindEnum.Grid, "Gr_Taxes", this.getDataViewById("main").EditorCollectionFindByName("Ed_Tab2"), 20, 305, 550, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Tarifas), this.getDataSourceById("main_taxes"), false, "", 0);
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Tax_Secuencia", this.getDataViewById("main").EditorCollectionFindByName("Gr_Taxes"), 50, 170, 70, 0, cCommon.getLanguageString(R.string.Secuencia), this.getDataSourceById("main_taxes").fieldCollectionFindByName("Secuencia"), "DM_CODIGO_20", true, 0);
        this.addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_Tax_Codigo", this.getDataViewById("main").EditorCollectionFindByName("Gr_Taxes"), 50, 210, 195, 0, cCommon.getLanguageString(R.string.Impuesto), this.getDataSourceById("main_taxes").fieldCollectionFindByName("Codigo"), "DM_IMPUESTOS", false, 0);
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Tab2").setTabPageIsScrollable(false);

        this.addEditor("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab3", this.getDataViewById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Medios_de_Pago), null, null, 0);
        this.addEditor("main", pEnum.EditorKindEnum.Grid, "Gr_TenderMedia", this.getDataViewById("main").EditorCollectionFindByName("Ed_Tab3"), 20, 305, 550, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Tarifas), this.getDataSourceById("main_tendermedia"), false, "", 0);
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Tender_Codigo", this.getDataViewById("main").EditorCollectionFindByName("Gr_TenderMedia"), 50, 210, 145, 0, cCommon.getLanguageString(R.string.Medio_de_Pago), this.getDataSourceById("main_tendermedia").fieldCollectionFindByName("Codigo"), "DM_MEDIOSPAGO", true, 0);
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Tab3").setTabPageIsScrollable(false);
        this.addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_Tender_Secuencia", this.getDataViewById("main").EditorCollectionFindByName("Gr_TenderMedia"), 50, 170, 120, 0, cCommon.getLanguageString(R.string.Pago_Impresora), this.getDataSourceById("main_tendermedia").fieldCollectionFindByName("Secuencia"), "DM_MEDIOS_IMPRESORA", false, 0);

        // Grid edits go straight into the temporary tables, with rows keyed by Secuencia for taxes
        // and by Codigo for payment media; saveParameters later reads those tables back.
        this.getDataViewById("main").EditorCollectionFindByName("Gr_Taxes").setAutoEditTable("TMP_FISCAL_TAXES");
        this.getDataViewById("main").EditorCollectionFindByName("Gr_Taxes").setAutoEditClaves(new String[]{"Secuencia"});
        this.getDataViewById("main").EditorCollectionFindByName("Gr_TenderMedia").setAutoEditTable("TMP_FISCAL_TENDERMEDIA");
        this.getDataViewById("main").EditorCollectionFindByName("Gr_TenderMedia").setAutoEditClaves(new String[]{"Codigo"});

        // Order matters: the tables and the taxesSource and tenderMediaSource fields must exist
        // before either fill method inserts into them.
        this.CreateCustomTable();
        this.TaxesToTable();
        this.TenderMediaToTable();;
    }

    /**
     * Creates the page under parent, finds its body layout as viewRoot, and sets the card caption
     * from the same string resource.
     */
    public void instantiatePage(LinearLayout parent, int caption) {
        this.pageView = createPage(parent, caption);
        viewRoot = (RelativeLayout) pageView.findViewById(R.id.assistpagebody);
        this.setCardCaption(cCommon.getLanguageString(caption));
    }

    @Override
    public void viewInitialized(){
        this.loadConfigToEditors();
    }

    /**
     * Every Custom action is reported as handled, whatever its code; any other action kind returns
     * false.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener=new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {
            switch (action.getToolBarAction()) {
                case Custom:
                    pBasics.isEquals(action.getCode(),"testButton");
                    return true;
                default:
                    return false;
            }
        }
    };

    /**
     * Answers the save question raised by canClose: yes saves through saveConfig and then closes,
     * no closes without saving.
     */
    private static class CloseConfirmListener implements fpGatewayMessage.OnDialogResult {
        private final aFiscalParametersBEMATECHPANAMA owner;
        CloseConfirmListener(aFiscalParametersBEMATECHPANAMA owner) {
            this.owner = owner;
        }
        @Override
        public void onResult(Object sender, Boolean result) {
            if (result) {
                saveConfig(owner);
                if (owner.closeActions != null) owner.closeActions.onClose();
            } else {
                if (owner.closeActions != null) owner.closeActions.onClose();
            }
        }
    }

    /**
     * Static bridge so the static nested listener can reach its owner's private saveParameters.
     */
    private static Boolean saveConfig(aFiscalParametersBEMATECHPANAMA owner) {
        return owner.saveParameters();
    }

    /**
     * Reads FSC_TAX_HEADER and FSC_TAX_FOOTER from section CAJA into the two memos; saveParameters
     * writes the same keys back.
     */
    private void loadConfigToEditors(){
        String vle = fpConfigData.getConfig("CAJA","FSC_TAX_HEADER");;
        this.getDataViewById("main").EditorCollectionFindByName("Ed_CabeceraLibre").SetCurrentValue(vle);
        vle = fpConfigData.getConfig("CAJA","FSC_TAX_FOOTER");
        this.getDataViewById("main").EditorCollectionFindByName("Ed_PieLibre").SetCurrentValue(vle);
    }

    /**
     * Always returns true, because both table methods catch their own exceptions and show them in
     * a message.
     */
    private Boolean saveParameters(){
        fpConfigData.setConfig("CAJA", "FSC_TAX_HEADER", (String)this.getDataViewById("main").EditorCollectionFindByName("Ed_CabeceraLibre").GetCurrentValue());
        fpConfigData.setConfig("CAJA", "FSC_TAX_FOOTER", (String)this.getDataViewById("main").EditorCollectionFindByName("Ed_PieLibre").GetCurrentValue());
        this.TableToTaxes();
        this.TableToTenderMedia();
        return true;
    }

    /**
     * Rebuilds both temporary tables from scratch, so rows from an earlier opening never carry
     * over, then points each source at its table. Taxes are read back ordered by Secuencia and
     * payment media in table order. Any error stops the remaining steps and is shown in an error
     * message.
     */
    public void CreateCustomTable(){
        try {
            taxesSource = this.getDataSourceById("main_taxes");
            taxesSource.setQuery("DROP TABLE [TMP_FISCAL_TAXES]");
            taxesSource.executeSQL();
            String tNeed = "CREATE TABLE [TMP_FISCAL_TAXES] (\n" +
                    "  [Secuencia] nvarchar(2)\n" +
                    ", [Codigo] nvarchar(20) null" +
                    ");";
            taxesSource.setQuery(tNeed);
            taxesSource.executeSQL();
            taxesSource.setQuery("SELECT * FROM TMP_FISCAL_TAXES order by Secuencia");

            //OBTENER LOS MEDIOS DE PAGO DE LA IMPRESORA
            tenderMediaSource = this.getDataSourceById("main_tendermedia");
            tenderMediaSource.setQuery("DROP TABLE [TMP_FISCAL_TENDERMEDIA]");
            tenderMediaSource.executeSQL();
            tNeed = "CREATE TABLE [TMP_FISCAL_TENDERMEDIA] (\n" +
                    "  [Secuencia] nvarchar(2)\n" +
                    ", [Codigo] nvarchar(20) null" +
                    ");";
            tenderMediaSource.setQuery(tNeed);
            tenderMediaSource.executeSQL();
            tenderMediaSource.setQuery("SELECT * FROM TMP_FISCAL_TENDERMEDIA");
        }
        catch (Exception e){
            cCommon.ShowAbstractMessage(this.context, pEnum.MessageKind.Error, e.getMessage(),e.getStackTrace());
        }
    }

    /**
     * Compacts the taxes grid into keys FSC_TAX_00 onward. Only rows with a code are written,
     * numbered by count rather than by their Secuencia. Example: rows 00 with code 4, 01 empty and
     * 02 with code 2 give FSC_TAX_00 = 4 and FSC_TAX_01 = 2.
     */
    public void TableToTaxes(){
        // The 00 pattern pads the number to two digits, so the keys run FSC_TAX_00 to FSC_TAX_99.
        NumberFormat df = new DecimalFormat("00",psCommon.INSTANCE.getPosDecimalFormatSymbols());
        int iI=0;
        try{
            taxesSource.getCursor().moveToFirst();

            while (!taxesSource.getCursor().getCursor().isAfterLast()){
                if (pBasics.isNotNullAndEmpty(taxesSource.getCursor().getString("Codigo"))) {
                    fpConfigData.setConfig("CAJA", "FSC_TAX_" + df.format(iI), taxesSource.getCursor().getString("Codigo"));
                    iI=iI+1;
                }
                taxesSource.getCursor().moveToNext();
            }
            //LIMPIAR LOS IMPUESTOS PENDIENTES
            while (iI<=99){
                fpConfigData.delConfig("CAJA", "FSC_TAX_" + df.format(iI));
                iI=iI+1;
            }
        }
        catch (Exception e){
            cCommon.ShowAbstractMessage(this.context, pEnum.MessageKind.Error, e.getMessage(),e.getStackTrace());
        }
    }

    /**
     * Same compaction for payment media, but a row is kept when its Secuencia is set, and the
     * value stored is Codigo,Secuencia; a row with code 2 and sequence 3 becomes 2,3 under the
     * next FSC_PAY_NN key.
     */
    public void TableToTenderMedia(){
        NumberFormat df = new DecimalFormat("00",psCommon.INSTANCE.getPosDecimalFormatSymbols());
        int iI=0;
        try{
            tenderMediaSource.getCursor().moveToFirst();

            while (!tenderMediaSource.getCursor().getCursor().isAfterLast()){
                if (pBasics.isNotNullAndEmpty(tenderMediaSource.getCursor().getString("Secuencia"))) {
                    fpConfigData.setConfig("CAJA", "FSC_PAY_" + df.format(iI), tenderMediaSource.getCursor().getString("Codigo") + "," + tenderMediaSource.getCursor().getString("Secuencia"));
                    iI=iI+1;
                }
                tenderMediaSource.getCursor().moveToNext();
            }
            //LIMPIAR LOS MEDIOS DE PAGO PENDIENTES
            while (iI<=99){
                fpConfigData.delConfig("CAJA", "FSC_PAY_" + df.format(iI));
                iI=iI+1;
            }
        }
        catch (Exception e){
            cCommon.ShowAbstractMessage(this.context, pEnum.MessageKind.Error, e.getMessage(),e.getStackTrace());
        }
    }

    /**
     * Fills the taxes table with exactly 100 rows, Secuencia 00 to 99. Stored FSC_TAX codes come
     * first, renumbered consecutively so gaps close up, and empty rows follow. Example: codes
     * found at FSC_TAX_00 and FSC_TAX_05 land in rows 00 and 01, and rows 02 to 99 are blank.
     */
    public void TaxesToTable(){
        NumberFormat df = new DecimalFormat("00",psCommon.INSTANCE.getPosDecimalFormatSymbols());
        int iI=0;
        int iJ=0;
        int iS=0;
        try{
            while (iI<=99){
                String vle=fpConfigData.getConfig("CAJA","FSC_TAX_"+df.format(iI));
                if (pBasics.isNotNullAndEmpty(vle)){
                    iJ=iJ+1;
                    ContentValues values = new ContentValues();
                    values.put("Secuencia", df.format(iS));
                    values.put("Codigo", vle);
                    taxesSource.insert("TMP_FISCAL_TAXES", values);
                    iS++;
                }
                iI=iI+1;
            }
            // With no stored tax at all, seeds four default rows 00 to 03 and moves iS past them,
            // so the padding starts at 04.
            if (iJ==0){
                ContentValues values = new ContentValues();
                values.put("Secuencia", "00");
                values.put("Codigo", "4");
                taxesSource.insert("TMP_FISCAL_TAXES", values);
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
                iS=iS+4;
            }
            while (iS<=99){
                ContentValues values = new ContentValues();
                values.put("Secuencia", df.format(iS));
                values.put("Codigo", "");
                taxesSource.insert("TMP_FISCAL_TAXES", values);
                iS=iS+1;
            }
            // Requeries so the grid sees the inserted rows.
            taxesSource.refreshCursor();
        }
        catch (Exception e){
            cCommon.ShowAbstractMessage(this.context, pEnum.MessageKind.Error, e.getMessage(),e.getStackTrace());
        }
    }

    /**
     * Returns the integer after the first comma, or 0 when that part is empty, not a number, or
     * the input is null. With no comma, indexOf gives -1, so the whole string is parsed.
     */
    private static Integer parseSecuencia(String e) {try {return Integer.parseInt(e.substring(e.indexOf(",")+1));} catch (Exception ex) {return 0;}}
    /**
     * True only for a non-empty value containing a comma, the form that TableToTenderMedia writes.
     */
    private static boolean isCodeSequencePair(String e) { if (!pBasics.isNotNullAndEmpty(e)) return false; if (e.contains(",")) return true; else return false;}
    /**
     * Builds at most one row per active payment method in tm_MediosPago, ordered by Nombre. It
     * reads them through its own source on connection main, which is closed and destroyed
     * afterwards. Each method takes its sequence from the first FSC_PAY entry whose code part
     * equals its Codigo.
     */
    public void TenderMediaToTable(){
        NumberFormat df = new DecimalFormat("00",psCommon.INSTANCE.getPosDecimalFormatSymbols());
        boolean bf=false;
        try{
            fpGenericDataSource dataSource=new fpGenericDataSource(null);
            dataSource.setConnectionId("main");
            dataSource.setQuery("SELECT * FROM tm_MediosPago where Estado = 'A' order by Nombre");
            dataSource.activateDataConnection(false);
            dataSource.getCursor().moveToFirst();
            while (!dataSource.getCursor().getCursor().isAfterLast()){
                // Reset for each method, so a match found for the previous method does not
                // suppress this one's defaults.
                bf=false;
                for (int iI=0;iI<=99;iI++) {
                    String vle = fpConfigData.getConfig("CAJA", "FSC_PAY_" + df.format(iI));
                    if (pBasics.isNotNullAndEmpty(vle)) {
                        if (isCodeSequencePair(vle)) {
                            // The code is kept as stored, so a stored code "01" matches the payment
                            // code "01"; the sequence goes through an integer round trip.
                            String vleCodigo = vle.substring(0, vle.indexOf(","));
                            // Example: a stored 4,03 yields sequence 3.
                            String vleSecuencia = String.valueOf(parseSecuencia(vle));
                            if (pBasics.isEquals(dataSource.getCursor().getString("Codigo"), vleCodigo)) {
                                bf = true;
                                ContentValues values = new ContentValues();
                                values.put("Secuencia", vleSecuencia);
                                values.put("Codigo", dataSource.getCursor().getString("Codigo"));
                                tenderMediaSource.insert("TMP_FISCAL_TENDERMEDIA", values);
                            }
                        }
                    }
                    // Stops at the first matching key, so one method never gets two rows.
                    if (bf)
                        break;
                }
                // With no stored pairing, codes 1, 2, 3 and 4 get the default sequences 1, 3, 2
                // and 8; any other method gets no row in the grid.
                if (!bf){
                    if (pBasics.isEquals("1", dataSource.getCursor().getString("Codigo"))) {
                        ContentValues values = new ContentValues();
                        values.put("Secuencia", "1");
                        values.put("Codigo", dataSource.getCursor().getString("Codigo"));
                        tenderMediaSource.insert("TMP_FISCAL_TENDERMEDIA", values);
                    }
                    if (pBasics.isEquals("2", dataSource.getCursor().getString("Codigo"))) {
                        ContentValues values = new ContentValues();
                        values.put("Secuencia", "3");
                        values.put("Codigo", dataSource.getCursor().getString("Codigo"));
                        tenderMediaSource.insert("TMP_FISCAL_TENDERMEDIA", values);
                    }
                    if (pBasics.isEquals("3", dataSource.getCursor().getString("Codigo"))) {
                        ContentValues values = new ContentValues();
                        values.put("Secuencia", "2");
                        values.put("Codigo", dataSource.getCursor().getString("Codigo"));
                        tenderMediaSource.insert("TMP_FISCAL_TENDERMEDIA", values);
                    }
                    if (pBasics.isEquals("4", dataSource.getCursor().getString("Codigo"))) {
                        ContentValues values = new ContentValues();
                        values.put("Secuencia", "8");
                        values.put("Codigo", dataSource.getCursor().getString("Codigo"));
                        tenderMediaSource.insert("TMP_FISCAL_TENDERMEDIA", values);
                    }
                }
                dataSource.getCursor().moveToNext();
            }
            // Requeries the grid's source after the inserts; the helper source is then released.
            tenderMediaSource.refreshCursor();
            dataSource.closeDataConnection();
            dataSource.destroy();
        }
        catch (Exception e){
            cCommon.ShowAbstractMessage(this.context, pEnum.MessageKind.Error, e.getMessage(),e.getStackTrace());
        }
    }
}
