/*
 * Builds a per-user payment total report. Payments joined to their active ticket headers are read
 * into the "ventas" data source and folded into one row per user in the scratch table TMP_VTM,
 * which backs the "main" data source shown by a grid and a bar chart. createDataConnection loads
 * the last 30 days and recreates the table, viewInitialized fills it, and the filter button swaps
 * the date bounds of the "ventas" query before refilling. tmpDataSource and tipoMedioCache are
 * shared by the filling steps, and Command_Generic prints the same "main" rows with a summed
 * total.
 */
package com.selvorix.pos.reports;

import android.content.ContentValues;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pDateRange;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.fpEditGrid;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditDateRange;
import com.selvorix.base.gateway.fpGatewayEditGrid;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.EditorButtonStyler;
import com.selvorix.pos.assist.HelpInfoSetter;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.DateFieldAppender;
import com.selvorix.pos.commons.persistence.DateFieldStringBuilder;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.documents.DateQueryBuilder;
import com.selvorix.pos.helpers.Last30DaysHelper;
import com.selvorix.pos.pReportsLauncher;

import java.util.ArrayList;

public class aReportSalesByUser extends fpGenericData  {

	public LinearLayout pageContainer;

	/**
	 * Same object as the "main" data source, captured by CreateCustomTable; FillCustomTable writes
	 * through it, so CreateCustomTable must run before any fill or the fill ends in the error
	 * message of its catch block.
	 */
	public fpGenericDataSource tmpDataSource;

	public aReportSalesByUser(Object root, Context context,cGenericActivity oActivity ) {
		super(null);

		this.context = context;

		this.keyFields.add("Codigo");

		instantiatePage((LinearLayout)root, R.string.Ventas_por_Usuario);

		this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		
        HelpInfoSetter.setHelpInfo(oActivity,R.string.Ayuda___Ventas_por_Usuario,R.string.HELPVENTASUSUARIO,"Ayuda___Ventas_por_Usuario");

        
		oActivity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportVentasUsuarios));

        // Two layers are added either way, 640 wide on screens above 8 inches and -1 otherwise;
        // the layout is manual because createFields places every editor by explicit coordinates.
        if (pBasics.isPlus8Inch()) {
        	this.addLayer(false, 640, false);
        	this.addLayer(false, 640, false);
        	this.pageLayout = pEnum.PageLayout.Manual;
        } else {
        	this.addLayer(false, -1, false);
        	this.addLayer(false, -1, false);
        	this.pageLayout = pEnum.PageLayout.Manual;
        }

		this.activityMenu = oActivity.getActivityMenu();
		this.drawerMenu = oActivity.getDrawerMenu();
		this.activityForm = oActivity;
		// The next line casts the activity to pReportsLauncher, so this report can only be hosted
		// by that activity; the cast fails for any other cGenericActivity.
		oActivity.SetTitle(this.getCardCaption());
		((pReportsLauncher)this.activityForm).print_showticketprinter=true;

		this.setOnDataActionAlternative(ActionExecuteListener);
	}

	/**
	 * Handles the one action created in createActions; any other toolbar action or code leaves the
	 * report untouched and still reports success.
	 */
	public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
		@Override
		public boolean executeAction(fpAction sender) {
			boolean result = true;

			switch (sender.getToolBarAction()) {
				case Custom:
					if (pBasics.isEquals(sender.getCode(), "Bt_ButtonTicketsFiltro")) {
						// The date editor's current value; AllDates set means the user chose no
						// bounds, so the query drops its FechaCobro conditions.
						pDateRange rds = (pDateRange)getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
						if (rds.AllDates) {
							fpGenericDataSource ventasDataSource = getDataSourceById("ventas");
							// "All dates" drops the FechaCobro bounds. This query and the dated
							// query below also exclude COBT.Estado 'Z', as the initial query in
							// createDataConnection does, so the first view and a later filter
							// give the same totals for the same range.
							ventasDataSource.setQuery("select COBT.UsuarioCreacion \"USUARIO\", COBT.Importe \"IMP\", COBT.MedioPago \"MEDIOPAGO\" from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A'  and CABT.Tipo in ('A', 'B', 'N')  and (COBT.Estado <> 'D' and COBT.Estado <> 'Z')" + " order by COBT.UsuarioCreacion asc");
							ventasDataSource.refreshCursor();
						} else {
							fpGenericDataSource ventasDataSource = getDataSourceById("ventas");

							StringBuilder _dateBuilder = new StringBuilder();
							_dateBuilder.append("select COBT.UsuarioCreacion \"USUARIO\", COBT.Importe \"IMP\", COBT.MedioPago \"MEDIOPAGO\" from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A'  and CABT.Tipo in ('A', 'B', 'N')  and (COBT.Estado <> 'D' and COBT.Estado <> 'Z') and FechaCobro >= '");
							// Appends the from-date and the upper-bound fragment; appendDateClause
							// then adds the to-date and the ORDER BY and is handed
							// ventasDataSource, since this branch has no setQuery or refreshCursor
							// of its own.
							DateFieldAppender.appendDateField(rds.FromDate, _dateBuilder,"' and FechaCobro <= '");
							DateQueryBuilder.appendDateClause(rds.ToDate, _dateBuilder,"' order by COBT.UsuarioCreacion asc",ventasDataSource);
						}
						// Both branches end by re-aggregating the new ventas rows into TMP_VTM, so
						// the grid and chart follow the chosen range.
						FillCustomTable();
					}
					break;
			}

			return result;
		}
	};

	public void instantiatePage(LinearLayout root, int captionID) {
		this.pageContainer = super.createPage(root, captionID);
        this.viewRoot =  (RelativeLayout) this.pageContainer.findViewById(R.id.assistpagebody);
        this.setCardCaption(cCommon.getLanguageString(captionID));
	}

	@Override
	public void createDataConnection() {
		// The initial range is the last 30 days; manuallyCreateComponents puts the same range into
		// the date editor so the first view and its shown bounds agree.
		pDateRange rds = Last30DaysHelper.getLast30DaysRange();

		if (!cCore.INSTANCE.getTrainingUsuario()) {
			StringBuilder _dateBuilderDetails = new StringBuilder();
			_dateBuilderDetails.append("select COBT.UsuarioCreacion \"USUARIO\", COBT.Importe \"IMP\", COBT.MedioPago \"MEDIOPAGO\" from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A'  and CABT.Tipo in ('A', 'B', 'N')  and (COBT.Estado <> 'D' and COBT.Estado <> 'Z')");
			_dateBuilderDetails.append(" and FechaCobro >= '");
			DateFieldAppender.appendDateField(rds.FromDate, _dateBuilderDetails, "' and FechaCobro <= '");
			String strSQL = DateFieldStringBuilder.buildDateString(rds.ToDate, _dateBuilderDetails, "' order by COBT.UsuarioCreacion asc");
			// A normal user's query runs on the "main" connection; a training user gets identical
			// SQL on the "training" connection.
			addQuery("ventas", strSQL, "main");
		} else {
			StringBuilder _dateBuilderDetails = new StringBuilder();
			_dateBuilderDetails.append("select COBT.UsuarioCreacion \"USUARIO\", COBT.Importe \"IMP\", COBT.MedioPago \"MEDIOPAGO\" from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A'  and CABT.Tipo in ('A', 'B', 'N')  and (COBT.Estado <> 'D' and COBT.Estado <> 'Z')");
			_dateBuilderDetails.append(" and FechaCobro >= '");
			DateFieldAppender.appendDateField(rds.FromDate, _dateBuilderDetails, "' and FechaCobro <= '");
			String strSQL = DateFieldStringBuilder.buildDateString(rds.ToDate, _dateBuilderDetails, "' order by COBT.UsuarioCreacion asc");
			addQuery("ventas", strSQL, "training");
		}
		// "main" starts with an empty query; CreateCustomTable gives it one over TMP_VTM, which is
		// why the connection is activated only after that call.
		addQuery("main", "", "internal");
		CreateCustomTable();
		getDataSourceById("main").activateDataConnection(false);
	}
	
	@Override
	public void manuallyCreateComponents() {
		pDateRange rds = Last30DaysHelper.getLast30DaysRange();
		fpGatewayEditDateRange edr = (fpGatewayEditDateRange)getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
		edr.setFromDate(rds.FromDate);
		edr.setToDate(rds.ToDate);
		// Month mode for the range editor; the initial 30-day bounds set above are kept as the
		// starting values.
		edr.setDateRangeMode(pEnum.DateRangeModeEnum.Month);
	}		
	
	@Override
	public void manuallyDestroyComponents() {
	}
	
	@Override
	public void createFields()  {
		// These names match the TMP_VTM columns built in CreateCustomTable and the values
		// FillCustomTable puts into each row.
		this.addField("main","USUARIO" ,"DM_CODIGO_20",false, false);
		this.addField("main","IMP" ,"DM_MONEY",false, false);
		this.addField("main","Unbound_Nombre_Usuario" ,"DM_NOMBRE_60",false, false);

		this.addEditor("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas",null,20, 71, 210, 50,"",null,"DM_NOMBRE_20",0);

		this.addEditor("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro",null,330, 71, 0, 50,cCommon.getLanguageString("Filtrar"),getDataSourceById("resultado"),false,"",0).setHideCaption(true);
		fpEditor piBoton = getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro");
		EditorButtonStyler.styleEditorButton(piBoton, true, true, R.drawable.aa_filter);

		// The grid reads "main", the aggregated table, not the raw "ventas" payments.
		this.addEditor("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos",null,10,135, -1,-1,"",getDataSourceById("main"), true,"",0).setGridSelectable(false).setHideCaption(true);

		// Ed_Usuario and Ed_Importe are columns of Gr_Documentos, bound to the unbound name field
		// and the summed amount.
		this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Usuario",getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50,170,200, cCommon.getLanguageString("Usuario"),getDataSourceById("main").fieldCollectionFindByName("Unbound_Nombre_Usuario"), "DM_NOMBRE_60", 0);
		this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Importe",getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50,210,110, cCommon.getLanguageString("Total"),getDataSourceById("main").fieldCollectionFindByName("IMP"), "DM_MONEY", 0);


		// The chart shares the "main" rows with the grid: one bar per user name, height from IMP.
		this.addEditor("main", pEnum.EditorKindEnum.Chart, "Gr_Chart",null,10,135, -1,-1,cCommon.getLanguageString(R.string.Lista_de_Usuarios),getDataSourceById("main"), true,"",1);
		this.getDataViewById("main").EditorCollectionFindByName("Gr_Chart").setChartSeriesTitle(cCommon.getLanguageString(R.string.Ventas_por_Usuario));
		this.getDataViewById("main").EditorCollectionFindByName("Gr_Chart").setChartCategoryField("Unbound_Nombre_Usuario");
		this.getDataViewById("main").EditorCollectionFindByName("Gr_Chart").setChartValueField("IMP");

		this.getDataViewById("main").EditorCollectionFindByName("Gr_Chart").setChartType(pEnum.ChartType.Bar);
		this.getDataViewById("main").EditorCollectionFindByName("Gr_Chart").setChartInitiallyFreezed(false);

		// Ed_Importe's column shows a footer sum of all users' totals, labelled "Total: ".
		this.getDataViewById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		this.getDataViewById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));

		// Links the button to the action of the same name registered in createActions; that action
		// must already exist when this runs.
		this.getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(this.getDataActionById("main").actionCollectionFindByName("Bt_ButtonTicketsFiltro"));
	}	

	@Override
	public void createToolBar()  {
	}
	@Override
	public void createFilterBar()  {
	}
	@Override
	public void createFooterBar()  {
	}		

	@Override
	public void createActions()  {
		this.addAction("main",0,"Bt_ButtonTicketsFiltro","Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom,"main");
	}

	@Override
	public void viewInitialized()  {
		// First fill of TMP_VTM, from the 30-day ventas cursor loaded in createDataConnection.
		this.FillCustomTable();
	}

	/**
	 * Prints or exports the grid's "main" rows as two columns, user and total, plus a summed total
	 * line, titled with the report name.
	 */
	public void Command_Generic(pEnum.PrintAction printAction) {
		aReportFramework.IntraListado ili = new aReportFramework.IntraListado();
		fpEditGrid grid = (fpEditGrid)((fpGatewayEditGrid)getDataViewById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference()).getComponent();

		ili.dataSource = getDataSourceById("main");
		ili.print2Lines = false;
		ili.AddPrintField("Unbound_Nombre_Usuario", "Usuario", 25, false, 1);
		ili.AddPrintField("IMP", "Total", -1, true, 1);

		ili.AddPrintSumarizeField("IMP", "Total", -1, true, 1);

		// With AllDates the printed header gets null dates; otherwise it shows the editor's
		// current bounds, which may differ from the last filtered range if the user changed them
		// without pressing Filtrar.
		pDateRange rds = (pDateRange)getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
		if (rds.AllDates)
			aReportFramework.doPrintCommand(printAction, grid, (cGenericActivity) this.activityForm, cCommon.getLanguageString(R.string.Ventas_por_Usuario), aReportFramework.getParsedDates(null, null), ili);
		else
			aReportFramework.doPrintCommand(printAction, grid, (cGenericActivity) this.activityForm, cCommon.getLanguageString(R.string.Ventas_por_Usuario), aReportFramework.getParsedDates(rds.FromDate, rds.ToDate), ili);
	}


    /**
     * Recreates the scratch table TMP_VTM that backs the "main" data source. The DROP fails on the
     * very first run when the table does not exist; executeSQL then only returns false, so the
     * CREATE still runs.
     */
    public void CreateCustomTable() {
  		try {
  			tmpDataSource = getDataSourceById("main");
  			tmpDataSource.setQuery("DROP TABLE [TMP_VTM]");
  			tmpDataSource.executeSQL();

  			tmpDataSource.setQuery(
  					"CREATE TABLE [TMP_VTM] (\n" +
  				    "  [USUARIO] nvarchar(20)\n" +
  				    ", [IMP] numeric (18,2)\n" +
  				    ", [Unbound_Nombre_Usuario] nvarchar(100)\n);"

  					);
  			tmpDataSource.executeSQL();
  			// Points "main" at the empty table; FillCustomTable sets the same query again and
  			// refreshes once rows are inserted.
  			tmpDataSource.setQuery("SELECT * FROM TMP_VTM");
  		}  catch (Exception e) {
  			cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, e.getMessage(),
  				e.getStackTrace());
  		}
      }

	/**
	 * Per-report cache of payment code to method type, filled lazily by GetTipoMedio and never
	 * cleared while the report is open.
	 */
	public ArrayList<TipoMedioEntry> tipoMedioCache = null;
	public class TipoMedioEntry {
		public String medioPago;
		public String tipoMedio;
	}

	/**
	 * Linear search of the cache; on a miss, cTicket.getTipoMedio is called and its result stored,
	 * so each distinct payment code is looked up once per report.
	 */
	public String GetTipoMedio(String medioPago) {
		if (this.tipoMedioCache==null) tipoMedioCache = new ArrayList<TipoMedioEntry>();
		for (TipoMedioEntry item : tipoMedioCache) {
				if (pBasics.isEquals(item.medioPago,medioPago)) return item.tipoMedio;
		}
		TipoMedioEntry tipoMedioEntry = new TipoMedioEntry();
		tipoMedioEntry.medioPago = medioPago;
		tipoMedioEntry.tipoMedio = cTicket.getTipoMedio(medioPago);
		tipoMedioCache.add(tipoMedioEntry);
		return tipoMedioEntry.tipoMedio;
	}


	public void FillCustomTable() {
		try {
			// Empties TMP_VTM so each fill, including one after a filter, starts from no rows.
			tmpDataSource.clearData("TMP_VTM");

			getDataSourceById("ventas").getCursor().moveToFirst();
			String clave = null;

			// One row per user; payments whose method type is "P" are subtracted from the total
			ContentValues cv = null;
			while (getDataSourceById("ventas").getCursor().getCursor().isAfterLast() == false) {
				// Grouping depends on the ventas query ordering by UsuarioCreacion; a new row
				// starts only when the user code changes, so unordered rows would give one TMP_VTM
				// row per run of equal codes.
				if (!pBasics.isEquals(clave, getDataSourceById("ventas").getCursor().getString("USUARIO"))) {
					if (cv != null)
						tmpDataSource.insert("TMP_VTM", cv);
					clave = getDataSourceById("ventas").getCursor().getString("USUARIO");
					cv = new ContentValues();
					cv.put("USUARIO", getDataSourceById("ventas").getCursor().getString("USUARIO"));
					// Falls back to the user code when no name is found, so the chart always gets
					// a category label.
					String Nombre = cTicket.getNombreUsuario(getDataSourceById("ventas").getCursor().getString("USUARIO"));
					if (!pBasics.isNotNullAndEmpty(Nombre))
						Nombre = getDataSourceById("ventas").getCursor().getString("USUARIO");
					cv.put("Unbound_Nombre_Usuario", Nombre);
					// Each user's total starts at zero and is built up row by row below.
					cv.put("IMP", 0.0);
				}

				// Payments whose method type is "P" reduce the total. For example, rows of 10.00
				// cash and 3.00 with type "P" for one user give IMP 7.00.
				if (pBasics.isEquals(this.GetTipoMedio(getDataSourceById("ventas").getCursor().getString("MEDIOPAGO")), "P"))
					cv.put("IMP", cv.getAsDouble("IMP")- getDataSourceById("ventas").getCursor().getDouble("IMP"));
				else
					cv.put("IMP", cv.getAsDouble("IMP")+getDataSourceById("ventas").getCursor().getDouble("IMP"));


				getDataSourceById("ventas").getCursor().moveToNext();
			}
			// Inserts the last user's row, which the loop never reaches; with no ventas rows cv
			// stays null and TMP_VTM stays empty.
			if (cv != null)
				tmpDataSource.insert("TMP_VTM", cv);

			tmpDataSource.setQuery("SELECT * FROM TMP_VTM");
			// Reloads "main" so the grid, chart and column sum show the new rows.
			tmpDataSource.refreshCursor();
		} catch (Exception e) {
			cCommon.ShowAbstractMessage(this.context, pEnum.MessageKind.Error, e.getMessage(),
					e.getStackTrace());
		}
	}
	
	
	@Override
	public void close() {
		super.close();
		
		// Detaches the page's views after the base close and drops the reference, so a second
		// close skips this block.
		if (pageContainer!=null) {
			pageContainer.removeAllViews();
			pageContainer.removeAllViewsInLayout();
			pageContainer = null;
		}
		
	}
	
	}
