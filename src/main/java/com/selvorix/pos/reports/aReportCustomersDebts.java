/*
 * Builds and shows a per-customer debt summary. createFields first rebuilds the TMP_DEUDAS table
 * on the "internal" connection behind the comp_any source (CreateCustomTable), then fills it
 * (FillCustomTable), so the grid sees the filled table. The fill sums ticket payments made with
 * media of Tipo 'A' into Aplazados, sums part-line totals per Analitica into Ingresos, and keeps
 * Diferencia as Aplazados minus Ingresos. The toolbar's Detalle action reads the selected grid row
 * and opens aReportCustomerDebtsDetail with that customer's code, name and balance.
 * Command_Generic prints the same rows on two lines each.
 */
package com.selvorix.pos.reports;

import android.content.ContentValues;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.fpEditGrid;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditGrid;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.HelpInfoSetter;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.pReportsLauncher;

public class aReportCustomersDebts extends fpGenericData {
	public LinearLayout pageView;
	public fpGenericDataSource debtsSource;

	public aReportCustomersDebts(Object _iView, Context c, cGenericActivity chooseActivity) {
		// Passes null to the base class; the context and host activity are set from the arguments
		// just below.
		super(null);

		context = c;

		this.keyFields.add("Codigo");

		// Creates the page inside the container view and sets the card caption from the same
		// string resource.
		instantiatePage((LinearLayout)_iView,R.string.Deudas_de_Clientes);
		this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		HelpInfoSetter.setHelpInfo(chooseActivity, R.string.Ayuda___Deudas_de_Clientes, R.string.HELPDEUDASCLIENTES, "Ayuda___Deudas_de_Clientes");
		chooseActivity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportDeudasClientes));
		this.pageLayout = pEnum.PageLayout.Single_Actions;
		activityMenu = chooseActivity.getActivityMenu();
		drawerMenu = chooseActivity.getDrawerMenu();
		activityForm = chooseActivity;
		((cGenericActivity) activityForm).SetTitle(getCardCaption());
		((pReportsLauncher)activityForm).print_showticketprinter=true;
		// Registers ActionExecuteListener, which is where the custom Detalle toolbar action is
		// handled.
		setOnDataActionAlternative(ActionExecuteListener);
	}

	@Override
	public void createDataConnection() {
		// The query starts with empty SQL; CreateCustomTable later sets the DROP, CREATE and
		// SELECT statements on this same source, so it must already be open here.
		addQuery("comp_any", "","internal");
		getDataSourceById("comp_any").activateDataConnection(false);
	}

	@Override
	public void createFields() {
		// These four fields match the TMP_DEUDAS columns that CreateCustomTable creates.
		addField("comp_any", "Cliente", "DM_NOMBRE_20", false, false);
		addField("comp_any", "Aplazados", "DM_MONEY", false, false);
		addField("comp_any", "Ingresos", "DM_MONEY", false, false);
		addField("comp_any", "Diferencia", "DM_MONEY", false, false);
		// Unbound_Nombre_Cliente is not a TMP_DEUDAS column; it is declared with the extra true
		// flag and Cliente as its reference field, and both Ed_Nombre and the printout read it.
		addField("comp_any", "Unbound_Nombre_Cliente", "DM_NOMBRECLIENTES",false, false,true,"Cliente");
		// The grid is bound to comp_any, so each TMP_DEUDAS row is shown as one grid row; the Ed_
		// editors below are its columns.
		addEditor("main", pEnum.EditorKindEnum.Grid, "Gr_Ventas", null, 10, 70, FrameLayout.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, "", getDataSourceById("comp_any"), true, "", 0).setHideCaption(true);
		addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", getDataViewById("main").EditorCollectionFindByName("Gr_Ventas"), 50, 170, 70, 0, cCommon.getLanguageString("Código"), getDataSourceById("comp_any").fieldCollectionFindByName("Cliente"), "DM_CODIGO_20", true, 0);
		addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", getDataViewById("main").EditorCollectionFindByName("Gr_Ventas"), 50, 170, 225, 0, cCommon.getLanguageString("Cliente"), getDataSourceById("comp_any").fieldCollectionFindByName("Unbound_Nombre_Cliente"), "DM_NOMBRE_60", true, 0);

		addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Aplazados", getDataViewById("main").EditorCollectionFindByName("Gr_Ventas"), 50, 210, 125, 0,  cCommon.getLanguageString("Aplazados"), getDataSourceById("comp_any").fieldCollectionFindByName("Aplazados"), "DM_MONEY", true, 0);
		addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Ingresos", getDataViewById("main").EditorCollectionFindByName("Gr_Ventas"), 50, 210, 125,0, cCommon.getLanguageString("Ingresos"), getDataSourceById("comp_any").fieldCollectionFindByName("Ingresos"), "DM_MONEY", true, 0);
		addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Diferencia", getDataViewById("main").EditorCollectionFindByName("Gr_Ventas"), 50, 210, 125, 0, cCommon.getLanguageString("Diferencia"), getDataSourceById("comp_any").fieldCollectionFindByName("Diferencia"), "DM_MONEY", true, 0);

		// Each money column gets a Sum footer showing a column total with the given literal.
		getDataViewById("main").EditorCollectionFindByName("Ed_Aplazados").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		getDataViewById("main").EditorCollectionFindByName("Ed_Aplazados").setColumnOperationLiteral(cCommon.getLanguageString("Total Apl.: "));

		getDataViewById("main").EditorCollectionFindByName("Ed_Ingresos").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		getDataViewById("main").EditorCollectionFindByName("Ed_Ingresos").setColumnOperationLiteral(cCommon.getLanguageString("Diferencia"));

		getDataViewById("main").EditorCollectionFindByName("Ed_Diferencia").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		getDataViewById("main").EditorCollectionFindByName("Ed_Diferencia").setColumnOperationLiteral(cCommon.getLanguageString("Diferencia"));

		// Order matters: CreateCustomTable assigns debtsSource, which FillCustomTable uses from
		// its first statement on.
		CreateCustomTable();
		FillCustomTable();
	}

	@Override
	public void createActions() {
		// The action code "Detalle" is what ActionExecuteListener compares against; the toolbar
		// button shows as an icon and is forced onto the top bar.
		addAction("main", 0, "Detalle", cCommon.getLanguageString(R.string.Detalle), pEnum.ToolBarAction.Custom, "comp_any", "duplicar").setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.Icon);
	}

	@Override
	public void createFilterBar() {}

	@Override
	public void createFooterBar() {
	}

	@Override
	public void createToolBar() {
		// Builds the default toolbar for the main view, and the next line adds the Detalle action
		// to it.
		createDefaultToolBar("main", "comp_any","main",0,"main");
		toolBarAddAction("main", getDataActionById("main").actionCollectionFindByName("Detalle"));
	}

	public void Command_Generic(pEnum.PrintAction pa) {
		fpEditGrid edit_grid_comp = (fpEditGrid)((fpGatewayEditGrid) getDataViewById("main").EditorCollectionFindByName("Gr_Ventas").getComponentReference()).getComponent();
		cGenericActivity activityad=(cGenericActivity)this.activityForm;
		aReportFramework.IntraListado gs = new aReportFramework.IntraListado();
		gs.dataSource=getDataSourceById("comp_any");

		gs.print2Lines = true;

		gs.AddPrintField("Unbound_Nombre_Cliente", "Cliente", 18, false, 1);
		// The Diferencia column is printed under the caption "Saldo".
		gs.AddPrintField("Diferencia", "Saldo", -1, true, 1);
		gs.AddPrintField("Aplazados", "Aplazados", 18, false, 2);
		gs.AddPrintField("Ingresos", "Ingresos", -1, true, 2);

		aReportFramework.doPrintCommand(pa, edit_grid_comp, activityad, cCommon.getLanguageString(R.string.Deudas_de_Clientes),"",gs);
	}

	/**
	 * Keeps the created page in pageView so close can tear it down, and takes the assistpagebody
	 * layout from it as the view root.
	 */
	public void instantiatePage(LinearLayout contenedor,int v) {
		pageView = createPage(contenedor, v);
		this.viewRoot = (RelativeLayout)pageView.findViewById(R.id.assistpagebody);
		setCardCaption(cCommon.getLanguageString(v));
	}

	@Override
	public void viewInitialized() {
		super.viewInitialized();
		((cGenericActivity)activityForm).autoCreateActionBarElements(getDataToolBarsForView(currentId));
	}

	@Override
	public void close() {
		super.close();
		// pageView is set to null afterwards, so a second close skips the view teardown.
		if (pageView!=null){
			pageView.removeAllViews();
			pageView.removeAllViewsInLayout();
			pageView=null;
		}
	}
	/**
	 * Handles toolbar actions and returns true for every action, including any that are not
	 * Custom.
	 */
	public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
		@Override
		public boolean executeAction(fpAction _action) {
			switch (_action.getToolBarAction()) {
				case Custom:
					if (pBasics.isEquals(_action.getCode(),"Detalle")) {
						// A cursor position below 0 means no row is selected, so the detail card
						// would have no customer to show and an alert is raised instead.
						if (getDataSourceById("comp_any").getCursor().getCursor().getPosition()>=0) {
							aReportCustomerDebtsDetail md = new aReportCustomerDebtsDetail(getWindowParent(),context);
							md.setCardCaption(cCommon.getLanguageString("Detalle Deuda de Cliente"));
							md.setCardKind(pEnum.CardKind.Unbound);
							md.setCardParent(getWindowParent());
							// The detail card gets the code, name and Diferencia balance from the
							// current comp_any row before its layout is built.
							md.CodigoCliente=getDataSourceById("comp_any").getCursor().getString("Cliente");
							md.NombreCliente=getDataSourceById("comp_any").getCursor().getString("Unbound_Nombre_Cliente");
							md.DeudaCliente=getDataSourceById("comp_any").getCursor().getDouble("Diferencia");
							md.createLayout("main");
						}else{
							cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ningun_cliente_seleccionado_),"");
						}
					}
					break;
			}
			return true;
		}
	};
	/**
	 * Rebuilds TMP_DEUDAS from scratch. The DROP fails when the table does not exist yet, but
	 * executeSQL only returns false then, so CREATE and the final SELECT still run.
	 */
	public void CreateCustomTable()
	{
		try{
			// debtsSource is the shared handle that FillCustomTable writes through; it is the same
			// object as the grid's comp_any source.
			debtsSource=this.getDataSourceById("comp_any");
			debtsSource.setQuery("DROP TABLE [TMP_DEUDAS]");
			debtsSource.executeSQL();
			debtsSource.setQuery("CREATE TABLE [TMP_DEUDAS] (\n" +
					"  [Cliente] nvarchar(50)\n" +
					", [Aplazados] numeric(18,2)\n" +
					", [Ingresos] numeric(18,2)\n" +
					", [Diferencia] numeric(18,2)\n" +
					");");
			debtsSource.executeSQL();
			// The SELECT is only set here; FillCustomTable refreshes the cursor after it has
			// filled the table.
			debtsSource.setQuery("SELECT * FROM TMP_DEUDAS");
		}catch(Exception e)
		{
			// Any exception is shown to the user as an error message and then swallowed.
			cCommon.ShowAbstractMessage(this.context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
		}
	}
	// Duplica las comillas simples para usar el valor dentro de un literal SQL
	private static String escapeSql(String value)
	{
		// String.valueOf turns a null value into the text "null" before the quotes are doubled, so
		// a null code matches a customer literally named null.
		return String.valueOf(value).replace("'", "''");
	}
	public void FillCustomTable()
	{
		// Ticket and part data come from the "training" connection when the current user is in
		// training mode, otherwise from "main"; payment media are always read from "main".
		String iConnection="";
		if (!cCore.INSTANCE.getTrainingUsuario()) iConnection = "main"; else iConnection = "training";
		fpGenericDataSource aplazadosSource;
		fpGenericDataSource mediosSource;
		try
		{
			//Vaciamos la tabla auxiliar
			debtsSource.clearData("TMP_DEUDAS");
			//Obtenemos los importes cobrados por cliente y medio de pago
			aplazadosSource=new fpGenericDataSource(null);
			aplazadosSource.setConnectionId(iConnection);
			// Totals payments per customer and payment medium, joining each payment to its ticket
			// header by cash register and ticket code, with header Estado 'A' and payment Estado
			// 'A' or 'T' only.
			aplazadosSource.setQuery("select CA.Cliente " + "\"CLIENTE\""+", CO.MedioPago " + "\"MEDIOPAGO\""+", sum(CO.Importe) " + "\"IMPORTE\"" +
					" from td_CobrosTicket CO, td_CabecerasTicket CA" +
					" where CA.Caja = CO.CodigoCaja" +
					" and CA.Codigo = CO.CodigoTicket" +
					" and CA.Estado = 'A'" +
					" and (CO.Estado = 'A' or CO.Estado = 'T')" +
					" group by CA.Cliente, CO.MedioPago");
			aplazadosSource.activateDataConnection(false);
			mediosSource=new fpGenericDataSource(null);
			mediosSource.setConnectionId("main");
			// Opened on the whole table at first; inside the loop the query is narrowed to a
			// single medium code and re-run for each payment row.
			mediosSource.setQuery("SELECT * FROM tm_MediosPago");
			mediosSource.activateDataConnection(false);
			//Acumulamos por cliente los importes cobrados con medios de pago aplazados
			if (aplazadosSource.getCursor().getCount()>0)
			{
				aplazadosSource.getCursor().moveToFirst();
				while (!aplazadosSource.getCursor().getCursor().isAfterLast()) 
				{
					mediosSource.setQuery("SELECT * FROM tm_MediosPago where Codigo = '"+escapeSql(aplazadosSource.getCursor().getString("MEDIOPAGO"))+"'");
					mediosSource.refreshCursor();

					if (mediosSource.getCursor().getCount()>0)
					{
						mediosSource.getCursor().moveToFirst();

						// Only media whose Tipo is 'A' add to a customer's Aplazados; payments
						// made with any other medium are skipped.
						if (pBasics.isEquals(mediosSource.getCursor().getString("Tipo"), "A"))
						{
							debtsSource.setQuery("SELECT * from TMP_DEUDAS where Cliente = '"+escapeSql(aplazadosSource.getCursor().getString("CLIENTE"))+"'");
							debtsSource.refreshCursor();
							if (debtsSource.getCursor().getCount()>0)
							{
								//El cliente ya existe
								debtsSource.getCursor().moveToFirst();
								double tmpApla=debtsSource.getCursor().getDouble("Aplazados");
								ContentValues cValues = new ContentValues();
								cValues.put("Aplazados", tmpApla+aplazadosSource.getCursor().getDouble("IMPORTE"));
								// Ingresos is still 0 in this first pass, so Diferencia equals the
								// new Aplazados. Example: rows of 100 and 50 for the same customer
								// in two Tipo 'A' media give Aplazados 150 and Diferencia 150.
								cValues.put("Diferencia", tmpApla+aplazadosSource.getCursor().getDouble("IMPORTE"));
								debtsSource.modify("TMP_DEUDAS", cValues, "Cliente = '"+escapeSql(aplazadosSource.getCursor().getString("CLIENTE"))+"'", null);
							}
							else
							{
								ContentValues cValues = new ContentValues();
								cValues.put("Cliente", aplazadosSource.getCursor().getString("CLIENTE"));
								cValues.put("Aplazados", aplazadosSource.getCursor().getDouble("IMPORTE"));
								// A customer's first row starts with zero income; the second pass
								// adds Ingresos.
								cValues.put("Ingresos", 0.0f);
								cValues.put("Diferencia", aplazadosSource.getCursor().getDouble("IMPORTE"));
								debtsSource.insert("TMP_DEUDAS", cValues);
							}
						}	
					}
					aplazadosSource.getCursor().moveToNext();
				}
			}
			// Both sources are closed and destroyed before the aplazadosSource variable is reused
			// for the next query.
			mediosSource.closeDataConnection();
			mediosSource.destroy();
			aplazadosSource.closeDataConnection();
			aplazadosSource.destroy();
			
			aplazadosSource=new fpGenericDataSource(null);
			aplazadosSource.setConnectionId(iConnection);
			// Totals ImporteTotal per Analitica over all part lines; each Analitica value is then
			// matched against the Cliente column of TMP_DEUDAS.
			aplazadosSource.setQuery("select Analitica " + "\"ANALITICA\""+", sum(ImporteTotal) " + "\"IMPORTE\"" +
					" from td_LineasParte" +
					" group by Analitica");
			aplazadosSource.activateDataConnection(false);
			//Obtenemos la cuenta analitica de cada linea de parte y actualizamos los ingresos
			if (aplazadosSource.getCursor().getCount()>0)
			{
				aplazadosSource.getCursor().moveToFirst();
				while (!aplazadosSource.getCursor().getCursor().isAfterLast()) 
				{
					// Only rows whose Analitica passes pBasics.isNotNullAndEmpty are applied.
					if (pBasics.isNotNullAndEmpty(aplazadosSource.getCursor().getString("ANALITICA")))
					{
						debtsSource.setQuery("SELECT * from TMP_DEUDAS where Cliente = '"+escapeSql(aplazadosSource.getCursor().getString("ANALITICA"))+"'");
						debtsSource.refreshCursor();
						if (debtsSource.getCursor().getCount()>0)
						{
							//El cliente ya existe
							debtsSource.getCursor().moveToFirst();
							double tmpReem=debtsSource.getCursor().getDouble("Ingresos");
							ContentValues cValues = new ContentValues();
							cValues.put("Ingresos", tmpReem+aplazadosSource.getCursor().getDouble("IMPORTE"));
							// The new Diferencia is Aplazados minus all income so far. Example:
							// Aplazados 150, earlier Ingresos 0 and IMPORTE 30 give Ingresos 30
							// and Diferencia 120.
							cValues.put("Diferencia", debtsSource.getCursor().getDouble("Aplazados")-aplazadosSource.getCursor().getDouble("IMPORTE")-tmpReem);
							debtsSource.modify("TMP_DEUDAS", cValues, "Cliente = '"+escapeSql(aplazadosSource.getCursor().getString("ANALITICA"))+"'", null);
						}
						else
						{
							ContentValues cValues = new ContentValues();
							cValues.put("Cliente", aplazadosSource.getCursor().getString("ANALITICA"));
							cValues.put("Aplazados", 0.0f);
							cValues.put("Ingresos", aplazadosSource.getCursor().getDouble("IMPORTE"));
							// An Analitica with no deferred payments gets a new row whose balance
							// is the negative of its income, for example -30.
							cValues.put("Diferencia", -aplazadosSource.getCursor().getDouble("IMPORTE"));
							debtsSource.insert("TMP_DEUDAS", cValues);
						}
					}
					aplazadosSource.getCursor().moveToNext();
				}
			}
			aplazadosSource.closeDataConnection();
			aplazadosSource.destroy();
			//Borramos los clientes inactivos sin saldo pendiente
			aplazadosSource=new fpGenericDataSource(null);
			aplazadosSource.setConnectionId(iConnection);
			// Inactive customers (Estado 'I') are looked up so that those whose balance has
			// settled are dropped from the report.
			aplazadosSource.setQuery("SELECT * from tm_Clientes where Estado = 'I'");
			aplazadosSource.activateDataConnection(false);
			if (aplazadosSource.getCursor().getCount()>0)
			{
				aplazadosSource.getCursor().moveToFirst();
				while (!aplazadosSource.getCursor().getCursor().isAfterLast()) 
				{
					debtsSource.setQuery("SELECT * from TMP_DEUDAS where Cliente = '"+escapeSql(aplazadosSource.getCursor().getString("Codigo"))+"'");
					debtsSource.refreshCursor();
					if (debtsSource.getCursor().getCount()>0)
					{
						//El cliente ya existe
						debtsSource.getCursor().moveToFirst();
						// Only an exactly zero Diferencia removes the row; a nonzero balance keeps
						// an inactive customer listed.
						if (debtsSource.getCursor().getDouble("Diferencia")==0)
						{
							// This delete passes the customer code as a bound argument instead of
							// building it into the SQL string.
							debtsSource.delete("TMP_DEUDAS", "Cliente = ?", new String[]{aplazadosSource.getCursor().getString("Codigo")});
						}
					}
					aplazadosSource.getCursor().moveToNext();
				}
			}
			// Resets the source to the whole table, which it had been narrowed away from by the
			// per-customer lookups, so the grid shows every remaining row.
			debtsSource.setQuery("SELECT * FROM TMP_DEUDAS");
			debtsSource.refreshCursor();
		}catch(Exception e)
		{
			// An exception stops the remaining steps; the rows written so far stay in TMP_DEUDAS
			// and the cursor keeps its last narrowed query.
			cCommon.ShowAbstractMessage(this.context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
		}
	}
}
