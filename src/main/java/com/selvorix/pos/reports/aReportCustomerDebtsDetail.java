/*
 * Builds a grid report listing one customer's debt movements: ticket payments made with a deferred
 * payment method, and cash-income lines charged to that customer. createDataConnection opens the
 * internal "comp_any" source. createFields declares its six columns, adds a header with the
 * customer's name and debt, and adds a grid with summed money columns. It then calls
 * CreateCustomTable, which rebuilds the TMP_DEUDAS_DETALLE table, and FillCustomTable, which loads
 * it from the ticket and cash tables. CodigoCliente, NombreCliente and DeudaCliente are read by
 * createFields, the queries and Command_Generic, so they need values before those run.
 */
package com.selvorix.pos.reports;

import android.content.ContentValues;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.fpEditGrid;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.gateway.fpGatewayEditGrid;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMain;
import com.selvorix.pos.commons.persistence.cCore;

public class aReportCustomerDebtsDetail extends fpGenericData {
    /**
     * Customer code; it is normalized with pBasics.Normalize and placed in both filter queries,
     * and it also appears in the print subtitle.
     */
    public String CodigoCliente;
    public String NombreCliente;
    /**
     * Shown formatted in the header label built in createFields.
     */
    public Double DeudaCliente;
    /**
     * Set by instantiatePage and released in close.
     */
    public LinearLayout pageView;
    /**
     * Assigned in CreateCustomTable and used by FillCustomTable, so CreateCustomTable has to run
     * first. Otherwise the first call in FillCustomTable hits a null reference, which its catch
     * reports as an error message.
     */
    public fpGenericDataSource tableSource;

    public aReportCustomerDebtsDetail(Object o, Context context) {
        super(null);

        dataTable = "tm_Familias";
        this.keyFields.add("Codigo");
        this.context=context;

        setWindowParent(o);
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        setHelpCaption("");
        setHelpMessage("");

        setCardHeight(350);
        setCardWidth(620);

        pageLayout = pEnum.PageLayout.Single;

        operationID = "main";

    }

    public void Command_Generic(pEnum.PrintAction pAction) {
        // Gets the grid component behind the "Gr_Ventas" editor that createFields created, going
        // through its gateway.
        fpEditGrid gGrid = (fpEditGrid) ((fpGatewayEditGrid) this.getDataViewById("main").EditorCollectionFindByName("Gr_Ventas").getComponentReference()).getComponent();
        // The subtitle joins code and name, e.g. code 42 and name Test give "[42] - Test".
        aReportFramework.doPrintCommand(pAction,gGrid,(cGenericActivity)activityForm ,cCommon.getLanguageString(com.selvorix.pos.R.string.Deudas_de_Clientes),"[" + this.CodigoCliente + "] - " + this.NombreCliente);
    }

    public void CreateCustomTable() {
        try {
            tableSource = getDataSourceById("comp_any");
            // Dropping and recreating means each report starts from a fresh table, with nothing
            // left from an earlier customer.
            tableSource.setQuery("DROP TABLE [TMP_DEUDAS_DETALLE]");
            tableSource.executeSQL();
            // Column names match the fields declared on "comp_any" in createFields, so the grid
            // can bind to them. The date is kept as text.
            tableSource.setQuery("CREATE TABLE [TMP_DEUDAS_DETALLE] (\n" +
                    "  [Fecha] nvarchar(14)\n" +
                    ", [Caja] nvarchar(6)\n" +
                    ", [Documento] nvarchar(20)\n" +
                    ", [TipoDocumento] nvarchar(1)\n" +
                    ", [Aplazados] numeric(18,2)\n" +
                    ", [Ingresos] numeric(18,2)\n" +
                    ");");
            tableSource.executeSQL();
            // Points the source at the temp table. Its rows are read again at the end of
            // FillCustomTable.
            tableSource.setQuery("SELECT * FROM TMP_DEUDAS_DETALLE");
        } catch (Exception e) {
            // Failures are only shown to the user, not rethrown, so createFields still goes on to
            // FillCustomTable.
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
        }
    }

    public void FillCustomTable() {
        try {
            String optionID = "";

            // Empties the table first, so calling this again does not add each movement twice.
            tableSource.clearData("TMP_DEUDAS_DETALLE");

            // Training users read tickets and cash lines through the "training" connection.
            // Payment methods are always read from "main" below.
            if (!cCore.INSTANCE.getTrainingUsuario())
                optionID = "main";
            else
                optionID = "training";

            // Joins ticket headers to their payments by till and ticket code, keeping headers in
            // state 'A', payments in state 'A' or 'T', and only this customer's tickets. The
            // uppercase aliases are the names the loop reads.
            String sql = "select CA.FechaCobro \"FECHACOBRO\", CA.Caja \"CAJA\", CA.Codigo \"CODIGO\", CO.Importe \"IMPORTE\", CO.MedioPago \"MEDIOPAGO\" from td_CobrosTicket CO, td_CabecerasTicket CA where CA.Caja = CO.CodigoCaja and CA.Codigo = CO.CodigoTicket and CA.Estado = 'A' and (CO.Estado = 'A' or CO.Estado = 'T') and CA.Cliente = '" + pBasics.Normalize(this.CodigoCliente) + "'";

            fpGenericDataSource gDA = new fpGenericDataSource(null);
            gDA.setConnectionId(optionID);
            gDA.setQuery(sql);
            gDA.activateDataConnection(false);

            // gDB's query is replaced for every payment row below; opening it here only gives the
            // loop a live source to refresh.
            fpGenericDataSource gDB = new fpGenericDataSource(null);
            gDB.setConnectionId("main");
            gDB.setQuery("SELECT * FROM tm_MediosPago");
            gDB.activateDataConnection(false);

            // Ticket payments made with a deferred ("A") payment method
            if (gDA.getCursor().getCount() > 0) {
                gDA.getCursor().moveToFirst();
                while (!gDA.getCursor().getCursor().isAfterLast()) {
                    // Looks up the payment method of the current payment by its code, running one
                    // query per payment row.
                    gDB.setQuery("SELECT * FROM tm_MediosPago where Codigo = '" + gDA.getCursor().getString("MEDIOPAGO") + "'");
                    gDB.refreshCursor();
                    if (gDB.getCursor().getCount() > 0) {
                        gDB.getCursor().moveToFirst();
                        // Only payments whose method has Tipo "A" become report rows. For a ticket
                        // paid 30 in cash and 20 with such a method, only the 20 is inserted.
                        if (pBasics.isEquals(gDB.getCursor().getString("Tipo"), "A")) {
                            ContentValues dummy = new ContentValues();
                            dummy.put("Fecha", gDA.getCursor().getString("FECHACOBRO"));
                            dummy.put("Caja", gDA.getCursor().getString("CAJA"));
                            dummy.put("Documento", gDA.getCursor().getString("CODIGO"));
                            // The amount goes to Aplazados and Ingresos is set to 0, so each row
                            // adds to just one of the two column totals.
                            dummy.put("Aplazados", gDA.getCursor().getDouble("IMPORTE"));
                            dummy.put("TipoDocumento", cCommon.getLanguageString("Ticket de Venta"));
                            dummy.put("Ingresos", 0.0f);
                            tableSource.insert("TMP_DEUDAS_DETALLE", dummy);
                        }
                    }
                    // Without this step isAfterLast would never become true and the loop would not
                    // end.
                    gDA.getCursor().moveToNext();
                }
            }
            // Both sources are closed before gDA is reassigned to the second query.
            gDB.closeDataConnection();
            gDB.destroy();
            gDA.closeDataConnection();
            gDA.destroy();

            // Cash income entries assigned to the customer
            sql = "select FechaCreacion \"FECHA\", CodigoCaja \"CAJA\", CodigoParte \"CODIGO\", ImporteTotal \"IMPORTE\" from td_LineasParte where Analitica='" + pBasics.Normalize(this.CodigoCliente) + "'";
            gDA = new fpGenericDataSource(null);
            gDA.setConnectionId(optionID);
            gDA.setQuery(sql);
            gDA.activateDataConnection(false);

            if (gDA.getCursor().getCount() > 0) {
                gDA.getCursor().moveToFirst();
                while (!gDA.getCursor().getCursor().isAfterLast()) {
                    ContentValues dummy = new ContentValues();
                    dummy.put("Fecha", gDA.getCursor().getString("FECHA"));
                    dummy.put("Caja", gDA.getCursor().getString("CAJA"));
                    dummy.put("Documento", gDA.getCursor().getString("CODIGO"));
                    // Mirrors the ticket rows: the amount counts as income and Aplazados is 0.
                    dummy.put("Ingresos", gDA.getCursor().getDouble("IMPORTE"));
                    dummy.put("TipoDocumento", cCommon.getLanguageString("Ingresos en Caja"));
                    dummy.put("Aplazados", 0.0f);
                    tableSource.insert("TMP_DEUDAS_DETALLE", dummy);
                    gDA.getCursor().moveToNext();
                }
            }

            gDA.closeDataConnection();
            gDA.destroy();

            // Re-runs the select so the grid bound to this source shows the rows just inserted.
            tableSource.setQuery("SELECT * FROM TMP_DEUDAS_DETALLE");
            tableSource.refreshCursor();

        } catch (Exception e) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
        }
    }


    @Override
    public void close() {
        // The base close runs first. The null check lets a second close call pass without touching
        // the layout.
        super.close();
        if (this.pageView != null) {
            this.pageView.removeAllViews();
            this.pageView.removeAllViewsInLayout();
            this.pageView = null;
        }
    }

    /**
     * Empty overrides replace the base versions, so this page builds no toolbar, filter bar,
     * footer or actions.
     */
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
    public void createActions() {
    }

    @Override
    public void createDataConnection() {
        // Created with an empty query on the internal connection; CreateCustomTable later gives it
        // its SQL.
        addQuery("comp_any", "", "internal");
        // Opened here so createFields can look up its fields and CreateCustomTable can run
        // statements through it.
        getDataSourceById("comp_any").activateDataConnection(false);
    }

    @Override
    public void createFields() {
        addField("comp_any","Fecha", "DM_DATETIME",false,false);
        addField("comp_any","Caja", "DM_CODIGO_20",false,false);
        addField("comp_any","Documento", "DM_NUMERIC_0DEC",false,false);
        addField("comp_any","TipoDocumento", "DM_NOMBRE_60",false,false);
        addField("comp_any","Aplazados", "DM_MONEY",false,false);
        addField("comp_any","Ingresos", "DM_MONEY",false,false);

        // Header panel; the name and debt labels below are its children.
        addEditor("main", pEnum.EditorKindEnum.Panel, "Edd_Panel", null, 10, 70, -1, -2, null, null, "DM_NOMBRE_60", 0);
        this.getDataViewById("main").EditorCollectionFindByName("Edd_Panel").setLabelClass("BorderlessBlack");

        addEditor("main", pEnum.EditorKindEnum.Label, "Edd_Nombre", this.getDataViewById("main").EditorCollectionFindByName("Edd_Panel"), 20, 70, 350, -2, this.NombreCliente, null, "DM_NOMBRE_60", 0);
        this.getDataViewById("main").EditorCollectionFindByName("Edd_Nombre").setLabelClass("LeftBigTransparent");

        // Shows "Deuda:" followed by DeudaCliente in the app's number format, e.g. 125.5 printed
        // by cMain.getNFormat().
        addEditor("main", pEnum.EditorKindEnum.Label, "Edd_Deuda", this.getDataViewById("main").EditorCollectionFindByName("Edd_Panel"), 620, 70, 350, -2, cCommon.getLanguageString("Deuda:") + " " + cMain.getNFormat().format(this.DeudaCliente), null, "DM_NOMBRE_60", 0);
        this.getDataViewById("main").EditorCollectionFindByName("Edd_Deuda").setLabelClass("RightBigTransparent");

        Boolean em = true;

        // The grid is bound to "comp_any", so it shows TMP_DEUDAS_DETALLE rows once
        // FillCustomTable re-runs that query.
        addEditor("main", pEnum.EditorKindEnum.Grid, "Gr_Ventas", null, 10, 135, -1, -1, "", getDataSourceById("comp_any"), true, "",0).setGridSelectable(false).setHideCaption(true);

        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Fecha", this.getDataViewById("main").EditorCollectionFindByName("Gr_Ventas"), 50, 170, 150, 0, cCommon.getLanguageString("Fecha"), getDataSourceById("comp_any").fieldCollectionFindByName("Fecha"), "DM_DATETIME", em, 0);

        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Caja", this.getDataViewById("main").EditorCollectionFindByName("Gr_Ventas"), 50, 170, 70, 0, cCommon.getLanguageString("Caja"), getDataSourceById("comp_any").fieldCollectionFindByName("Caja"), "DM_CODIGO_20", em, 0);

        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", this.getDataViewById("main").EditorCollectionFindByName("Gr_Ventas"), 50, 210, 100, 0,  cCommon.getLanguageString("Documento"), getDataSourceById("comp_any").fieldCollectionFindByName("Documento"), "DM_NUMERIC_0DEC", em, 0);

        // When pBasics.IsFullSize() is false, the document-type column goes on grid column row 2
        // and is hidden when empty. Otherwise it is added with no extra settings.
        if (!pBasics.IsFullSize()) {
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_TipoDoc", this.getDataViewById("main").EditorCollectionFindByName("Gr_Ventas"), 50, 210, 225, 0, cCommon.getLanguageString("Tipo Documento"), getDataSourceById("comp_any").fieldCollectionFindByName("TipoDocumento"), "DM_NOMBRE_60", em, 0).setGridColumnRow(2).setGridColumnHideIfEmpty(true) ;
        } else {
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_TipoDoc", this.getDataViewById("main").EditorCollectionFindByName("Gr_Ventas"), 50, 210, 225, 0, cCommon.getLanguageString("Tipo Documento"), getDataSourceById("comp_any").fieldCollectionFindByName("TipoDocumento"), "DM_NOMBRE_60", em, 0);
        }

        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Aplazados", this.getDataViewById("main").EditorCollectionFindByName("Gr_Ventas"), 50, 210, 125, 0, cCommon.getLanguageString("Aplazados"), getDataSourceById("comp_any").fieldCollectionFindByName("Aplazados"), "DM_MONEY", em, 0);

        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Ingresos", this.getDataViewById("main").EditorCollectionFindByName("Gr_Ventas"), 50, 210, 125, 0,  cCommon.getLanguageString("Ingresos"), getDataSourceById("comp_any").fieldCollectionFindByName("Ingresos"), "DM_MONEY", em, 0);

        // Both money columns show a sum under the captions "Total Apl.:" and "Total Ing.:".
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Aplazados").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Aplazados").setColumnOperationLiteral(cCommon.getLanguageString("Total Apl.: "));

        this.getDataViewById("main").EditorCollectionFindByName("Ed_Ingresos").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Ingresos").setColumnOperationLiteral(cCommon.getLanguageString("Total Ing.: "));

        // Runs after the grid is bound. CreateCustomTable must come first because it assigns
        // tableSource, which FillCustomTable uses.
        this.CreateCustomTable();
        this.FillCustomTable();
    }

    public void instantiatePage(LinearLayout v, int id) {
        // Builds the page inside v. The report body is the assistpagebody view, and the caption
        // comes from the same string id.
        pageView = createPage(v, id);
        viewRoot = (RelativeLayout) pageView.findViewById(R.id.assistpagebody);
        this.setCardCaption(cCommon.getLanguageString(id));
    }

}
