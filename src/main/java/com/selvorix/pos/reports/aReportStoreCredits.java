/*
 * Builds a read-only grid report of ticket payment rows whose status is 'G', staging them through
 * a local table TMP_LVA. createDataConnection registers the "main" source on the "internal"
 * connection and calls CreateCustomTable, which recreates TMP_LVA and points "main" at it.
 * viewInitialized then calls FillCustomTable. It reads the joined payment and ticket-header rows
 * from the live or training connection, converts each row into a TMP_LVA row and re-queries the
 * table. createFields binds six grid columns to TMP_LVA, with a row count under Código and a sum
 * under Importe, and Command_Generic hands the grid to aReportFramework for printing.
 */
package com.selvorix.pos.reports;

import android.content.ContentValues;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.fpEditGrid;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.gateway.fpGatewayEditGrid;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.HelpInfoSetter;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.themes.api.cInterface;

import java.text.DecimalFormat;

public class aReportStoreCredits extends fpGenericData {
	/**
	 * Set by instantiatePage; close empties its views and releases it.
	 */
	public LinearLayout pageContainer;
	/**
	 * Assigned only in CreateCustomTable, and FillCustomTable writes through it, so it stays null
	 * until the table has been created.
	 */
	public fpGenericDataSource mainDataSource;

    public aReportStoreCredits(Object container, Context activity, cGenericActivity activityForm) {
        super(null);

        context = activity;

        // Rows in TMP_LVA are keyed by Codigo, the ticket code copied from each payment row.
        keyFields.add("Codigo");

        // Must run before SetTitle below, because it sets the card caption that getCardCaption
        // returns.
        instantiatePage((LinearLayout)container, R.string.Lista_de_Vales_Pendientes);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        HelpInfoSetter.setHelpInfo(activityForm, R.string.Ayuda___Lista_de_vales_pendientes, R.string.HELPLISTAVALES, "Ayuda___Lista_de_vales_pendientes");
        activityForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportVales));

        pageLayout = pEnum.PageLayout.Single;

        activityMenu = activityForm.getActivityMenu();
        drawerMenu = activityForm.getDrawerMenu();
        this.activityForm = activityForm;

        activityForm.SetTitle(getCardCaption());
    }

    public void Command_Generic(pEnum.PrintAction action) {
        // Reaches the underlying grid control through the gateway of the "Gr_Documentos" editor;
        // the casts assume that editor was created as a Grid in createFields.
        final fpEditGrid grid = (fpEditGrid) ((fpGatewayEditGrid)getDataViewById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference()).getComponent();
        aReportFramework.doPrintCommand(action, grid, (cGenericActivity)activityForm, cCommon.getLanguageString(R.string.Lista_de_Vales_Pendientes),"");
    }

    // Recreates the temporary table that holds the pending store credits
    public void CreateCustomTable() {
        try {
            mainDataSource = getDataSourceById("main");

            // Dropping first keeps a table left from an earlier run from making the CREATE fail or
            // from keeping stale rows.
            mainDataSource.setQuery("DROP TABLE [TMP_LVA]");
            mainDataSource.executeSQL();

            // Holds display-ready values: CodigoFiscal and CodigoVale are composed strings, and
            // FechaCreacion is kept as 14-character text rather than as a date type.
            String sSql = "CREATE TABLE [TMP_LVA] (\n" +
                    "  [Caja] nvarchar(50)\n" +
                    ", [Codigo] numeric (18,0)\n" +
                    ", [CodigoFiscal] nvarchar(20)\n" +
                    ", [CodigoVale] nvarchar(20)\n" +
                    ", [FechaCreacion] nvarchar(14)\n" +
                    ", [TotalRecibido] numeric (18,2)\n" +
                    ");";

            mainDataSource.setQuery(sSql);
            mainDataSource.executeSQL();
            // Leaves "main" pointing at the staging table, so the later activateDataConnection and
            // refreshCursor read TMP_LVA.
            mainDataSource.setQuery("SELECT * FROM TMP_LVA");
        } catch (Exception ex) {
            // An SQL failure is shown to the user as an error message instead of propagating.
            cCommon.ShowAbstractMessage(context,pEnum.MessageKind.Error,ex.getMessage(),ex.getStackTrace());
        }
    }

    public void FillCustomTable() {
        fpGenericDataSource aux = null;
        try {


            // Empties TMP_LVA so that a repeated fill does not duplicate rows.
            mainDataSource.clearData("TMP_LVA");
            DecimalFormat formater = new DecimalFormat("0000000", psCommon.INSTANCE.getPosDecimalFormatSymbols());
            String connectionId;
            // The training flag picks the source connection: "training" when the current user is
            // in training mode, "main" otherwise.
            if (cCore.INSTANCE.getTrainingUsuario()==false) connectionId = "main"; else connectionId = "training";
            aux = new fpGenericDataSource(null);
            aux.setConnectionId(connectionId);

            // The inner join on register and ticket code attaches each header's Tipo and fiscal
            // fields to its payment; only payments with Estado 'G' are listed, oldest
            // FechaCreacion first.
            if (cCore.INSTANCE.getTrainingUsuario()==false)
                aux.setQuery("SELECT * FROM td_CobrosTicket COB, td_CabecerasTicket CAB where CAB.Caja = COB.CodigoCaja and CAB.Codigo = COB.CodigoTicket and COB.Estado = 'G' order by COB.FechaCreacion");
            else
                aux.setQuery("SELECT * FROM td_CobrosTicket COB, td_CabecerasTicket CAB where CAB.Caja = COB.CodigoCaja and CAB.Codigo = COB.CodigoTicket and COB.Estado = 'G' order by COB.FechaCreacion");

            aux.activateDataConnection(false);

            // Walks the result by hand with moveToFirst and then moveToNext until isAfterLast; an
            // empty result is after-last at once, which leaves TMP_LVA empty.
            aux.getCursor().moveToFirst();

            while (aux.getCursor().getCursor().isAfterLast()==false) {

                ContentValues data = pBasics.getRecord(aux.getCursor().getCursor());

                ContentValues content = new ContentValues();
                content.put("Caja", data.getAsString("Caja"));
                content.put("Codigo", data.getAsDouble("Codigo"));
                // Builds the invoice text from the header's fiscal series, local id, fiscal
                // register and fiscal number.
                content.put("CodigoFiscal", cTicket.ObtenerInvoice(data.getAsString("SerieFiscal"), data.getAsString("IdLocal"), data.getAsString("CajaFiscal"), data.getAsDouble("CodigoFiscal")));
                // Header Tipo "A" passes prefix "1" to the voucher code and every other Tipo
                // passes "0"; for example Tipo "A", Caja "C1" and Codigo 42 give
                // ComponeCodigoVale("1", "C1", 42.0).
                if (pBasics.isEquals("A",data.getAsString("Tipo"))) {
                    content.put("CodigoVale", cTicket.getzTicket().ComponeCodigoVale("1", data.getAsString("Caja"), data.getAsDouble("Codigo")));
                } else {
                    content.put("CodigoVale", cTicket.getzTicket().ComponeCodigoVale("0", data.getAsString("Caja"), data.getAsDouble("Codigo")));
                }
                // The date column is filled from FechaCobro, not from the FechaCreacion used for
                // ordering.
                content.put("FechaCreacion", data.getAsString("FechaCobro"));
                content.put("TotalRecibido", data.getAsDouble("TotalRecibido"));
                mainDataSource.insert("TMP_LVA",content);

                aux.getCursor().moveToNext();
            }

            // The source connection is released only after the loop; TMP_LVA belongs to the "main"
            // data source, so it stays readable.
            aux.closeDataConnection();
            aux.destroy();

            // Re-setting the query and refreshing lets the grid see the rows just inserted.
            mainDataSource.setQuery("SELECT * FROM TMP_LVA");
            mainDataSource.refreshCursor();
        } catch (Exception ex) {
            cCommon.ShowAbstractMessage(context,pEnum.MessageKind.Error,ex.getMessage(),ex.getStackTrace());
        }
    }

    @Override
    public void close() {
        // Base cleanup runs first, then the page views are detached; the null check makes a second
        // close do nothing here.
        super.close();
        if (this.pageContainer!=null) {
            this.pageContainer.removeAllViews();
            this.pageContainer.removeAllViewsInLayout();
            this.pageContainer = null;
        }

    }

    @Override
    public void createActions() {
    }

    @Override
    public void createDataConnection() {
        // The SQL is empty on purpose: CreateCustomTable sets the real query, and it must run
        // before the activation below.
        addQuery("main","","internal");
        CreateCustomTable();
        getDataSourceById("main").activateDataConnection(false);
    }

    @Override
    public void createFields() {
        addField("main", "Caja", "DM_CODIGO_20", true, false, true);
        addField("main", "Codigo", "DM_NUMERIC_0DEC", true, false, true);
        addField("main", "CodigoFiscal", "DM_NUMERIC_0DEC", true, false, true);
        addField("main", "CodigoVale", "DM_CODIGO_20", true, false, true);
        addField("main", "FechaCreacion", "DM_DATETIME", false, false);
        addField("main", "TotalRecibido", "DM_MONEY", false, false);

        // The grid is bound to the whole "main" source, its rows are not selectable and its
        // caption is hidden.
        addEditor("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 135, -1, -1, "", getDataSourceById("main"), true, "", 0).setGridSelectable(false).setHideCaption(true);
        int TOPMARGIN = 50;
        // The Caja and Codigo columns are hidden in portrait orientation.
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Caja", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), TOPMARGIN, 170, 30, cCommon.getLanguageString("Caja"), getDataSourceById("main").fieldCollectionFindByName("Caja"), "DM_CODIGO_20", 0).setGridColumnPortraitHide(true);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), TOPMARGIN, 170, 100, cCommon.getLanguageString("Código"), getDataSourceById("main").fieldCollectionFindByName("Codigo"), "DM_NUMERIC_0DEC", 0).setGridColumnPortraitHide(true);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Factura", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), TOPMARGIN, 170, 100, cCommon.getLanguageString("Factura"), getDataSourceById("main").fieldCollectionFindByName("CodigoFiscal"), "DM_NUMERIC_0DEC", 0);
        // Factura values are shown unchanged; only their text color is replaced by the current
        // theme's highlight color.
        getDataViewById("main").EditorCollectionFindByName("Ed_Factura").setCustomizeValueListener(new fpEditor.OnCustomizeValueListener() {
            @Override
            public Object CustomizeValue(Object fEditor, fpEditor editor, Object valor, pCursor data) {
                return valor;
            }

            @Override
            public Integer CustomizeColor(Object fEditor, fpEditor editor, Object valor, pCursor data) {
                return cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "cellTextColorHighlight", "");
            }
        });
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Vale", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), TOPMARGIN, 170, 150, cCommon.getLanguageString("Vale"), getDataSourceById("main").fieldCollectionFindByName("CodigoVale"), "DM_CODIGO_20", 0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Fecha", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), TOPMARGIN, 210, 130, cCommon.getLanguageString("Fecha"), getDataSourceById("main").fieldCollectionFindByName("FechaCreacion"), "DM_DATETIME", 0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), TOPMARGIN, 210, 120, cCommon.getLanguageString("Importe"), getDataSourceById("main").fieldCollectionFindByName("TotalRecibido"), "DM_MONEY", 0);

        // The Código column shows a row count and Importe a sum of TotalRecibido, each behind its
        // localized literal.
        getDataViewById("main").EditorCollectionFindByName("Ed_Codigo").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Count);
        getDataViewById("main").EditorCollectionFindByName("Ed_Codigo").setColumnOperationLiteral(cCommon.getLanguageString("Líneas: "));
        getDataViewById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        getDataViewById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));

    }

    @Override
    public void createFilterBar() {
    }

    @Override
    public void createFooterBar() {
    }

    @Override
    public void createToolBar() {
    }

    public void instantiatePage(LinearLayout fatherContainer, int caption) {
        this.pageContainer = this.createPage(fatherContainer, caption);
        this.viewRoot = (RelativeLayout)pageContainer.findViewById(R.id.assistpagebody);
        setCardCaption(cCommon.getLanguageString(caption));
    }

    @Override
    public void refreshView() {
        super.refreshView();
        // The grid editor and its component may not exist yet, so both are checked before DoNow is
        // called.
        if (getDataViewById("main").EditorCollectionFindByName("Gr_Documentos")!=null) {
            fpGatewayEditGrid component = (fpGatewayEditGrid) getDataViewById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
            if (component != null) {
                component.DoNow();
            }
        }
    }

    @Override
    public void viewInitialized() {
        // Fills the staging table once the view is set up, so the grid is populated from TMP_LVA.
        FillCustomTable();
    }
}
