/*
 * Builds a stock-movement detail report that lists sales from ticket lines and purchases from
 * document lines of class 'AC', merged into a temporary table TMP_MSTOCKS that a grid displays.
 * createDataConnection registers current-month queries for the "main" and "albc" sources and
 * recreates the table. viewInitialized and the filter button both call startLoading, which shows a
 * busy dialog, empties the table and schedules FillCustomTable on the main looper. fillTempTable
 * then copies rows from both sources on a worker thread and posts FinishLoadTask, or ShowErrorTask
 * on failure, back to the main looper.
 */
package com.selvorix.pos.documents;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pDateRange;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.components.fpEditGrid;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditBaseControl;
import com.selvorix.base.gateway.fpGatewayEditGrid;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.EditorButtonStyler;
import com.selvorix.pos.assist.HelpInfoSetter;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cDocument;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.DateFieldAppender;
import com.selvorix.pos.commons.persistence.DateFieldStringBuilder;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.reports.aReportFramework;

import java.util.Calendar;

/**
 * Uses three data sources: "main" for ticket lines, "albc" for document lines, and "comp_any" for
 * the temporary table the grid is bound to.
 */
public class aReportStockMovementsDetail extends fpGenericData {
	public LinearLayout pageView;

	/**
	 * Only CreateCustomTable assigns this, to the "comp_any" source. startLoading, fillTempTable
	 * and FinishLoadTask all use it, so it stays null until createDataConnection has run.
	 */
	public fpGenericDataSource stockDataSource;

	/**
	 * Installed by the constructor through setOnDataActionAlternative. Only the Custom action with
	 * code Bt_ButtonTicketsFiltro does any work, and true is returned for every action.
	 */
	public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
		public boolean executeAction(fpAction action) {
			switch (action.getToolBarAction()) {
				case Custom: {
					if (pBasics.isEquals(action.getCode(), "Bt_ButtonTicketsFiltro")) {
						// The date range and the optional article code choose one of four query
						// pairs: all dates or a FromDate..ToDate window, each with or without an
						// article condition. Every branch requeries both sources, so sales and
						// purchases always share the same filter.
						pDateRange dateRange = (pDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
						String Articulo = (String) getDataViewById("main").EditorCollectionFindByName("Ed_RangoArticulos").GetCurrentValue();
						// When pBasics.isNotNullAndEmpty rejects the article value, neither query
						// carries an article condition.
						if (!pBasics.isNotNullAndEmpty(Articulo)) {
							if (dateRange.AllDates) {
								// Sales query: ticket lines joined to headers on
								// Codigo/CodigoTicket and Caja/CodigoCaja, with header Estado 'A'
								// and line Estado not 'D'. Results are ordered by article and then
								// FechaCobro, and the article ordering is what lets fillTempTable
								// reuse one article lookup across consecutive rows.
								fpGenericDataSource srcTickets = getDataSourceById("main");
								srcTickets.setQuery("select " +
										"CABT.Fechacobro \"FECHA\", " +
										"LINT.Articulo \"ARTICULO\", " +
										"LINT.Unidades \"UNI\", " +
										"LINT.ImporteTotal \"IMP\" "
										+ "from td_LineasTicket LINT, td_CabecerasTicket CABT "
										+ "where CABT.Codigo = LINT.CodigoTicket "
										+ "and CABT.Caja = LINT.CodigoCaja "
										+ "and CABT.Estado = 'A' "
										+ "and LINT.Estado <> 'D' "
										+ "order by LINT.Articulo, CABT.FechaCobro asc");
								srcTickets.refreshCursor();

								// Purchases query: document lines joined on Codigo/CodigoDocumento
								// and Clase/CodigoClase, limited to Clase 'AC' with the same
								// Estado rules. ANALITICA is selected so that fillTempTable can
								// look up the supplier name.
								fpGenericDataSource srcDocs = getDataSourceById("albc");
								srcDocs.closeDataConnection();
								//Compras
								srcDocs.setQuery("select " +
										"CABT.Analitica \"ANALITICA\", " +
										"CABT.FechaCreacion \"FECHA\", " +
										"LINT.Articulo \"ARTICULO\", " +
										"LINT.Unidades \"UNI\", " +
										"LINT.ImporteTotal \"IMP\" " +
										"from td_LineasDocumento LINT, td_CabecerasDocumento CABT " +
										"where CABT.Codigo = LINT.CodigoDocumento " +
										"and CABT.Clase = LINT.CodigoClase " +
										"and CABT.Clase = 'AC' " +
										"and CABT.Estado = 'A' " +
										"and LINT.Estado <> 'D' " +
										"order by LINT.Articulo, CABT.FechaCreacion asc");
								srcDocs.refreshCursor();
							}
							else {
								// Same sales query as the all-dates branch, but with FechaCobro
								// bounded on both sides by the chosen range, both ends inclusive.
								fpGenericDataSource srcDocs2 = getDataSourceById("main");
								StringBuilder Query = new StringBuilder("select " +
										"CABT.Fechacobro \"FECHA\", " +
										"LINT.Articulo \"ARTICULO\", " +
										"LINT.Unidades \"UNI\", " +
										"LINT.ImporteTotal \"IMP\" "
										+ "from td_LineasTicket LINT, td_CabecerasTicket CABT "
										+ "where CABT.Codigo = LINT.CodigoTicket "
										+ "and CABT.Caja = LINT.CodigoCaja "
										+ "and CABT.Estado = 'A' "
										+ "and LINT.Estado <> 'D' "
										+ "and FechaCobro >= '");
								// The from-date is appended and followed by the upper-bound
								// clause; appendDateClause then appends the to-date and the order clause
								// and applies the query to the given source.
								DateFieldStringBuilder.buildDateString(dateRange.FromDate, Query, "' and FechaCobro <= '");
								com.selvorix.pos.documents.DateQueryBuilder.appendDateClause(dateRange.ToDate, Query, "' order by LINT.Articulo, CABT.FechaCobro asc", srcDocs2);

								fpGenericDataSource srcDocs = getDataSourceById("albc");
								srcDocs.closeDataConnection();

								//Compras
								Query = new StringBuilder("select " +
										"CABT.Analitica \"ANALITICA\", " +
										"CABT.FechaCreacion \"FECHA\", " +
										"LINT.Articulo \"ARTICULO\", " +
										"LINT.Unidades \"UNI\", " +
										"LINT.ImporteTotal \"IMP\" " +
										"from td_LineasDocumento LINT, td_CabecerasDocumento CABT " +
										"where CABT.Codigo = LINT.CodigoDocumento " +
										"and CABT.Clase = LINT.CodigoClase " +
										"and CABT.Clase = 'AC' " +
										"and CABT.Estado = 'A' " +
										"and LINT.Estado <> 'D' " +
										"and CABT.FechaCreacion >= '");
								DateFieldStringBuilder.buildDateString(dateRange.FromDate, Query, "' and CABT.FechaCreacion <= '");
								com.selvorix.pos.documents.DateQueryBuilder.appendDateClause(dateRange.ToDate, Query, "' order by LINT.Articulo, CABT.FechaCreacion asc", srcDocs);
							}
						} else {
							// Quotes in the article code are doubled so the value stays a single SQL literal
							String escapedArticulo = Articulo.replace("'", "''");
							// Both queries below add LINT.Articulo equal to the escaped code. For
							// example, a code A'1 becomes the literal 'A''1'.
							if (dateRange.AllDates) {
								fpGenericDataSource srcDocs3 = getDataSourceById("main");
								srcDocs3.setQuery("select " +
										"CABT.Fechacobro \"FECHA\", " +
										"LINT.Articulo \"ARTICULO\", " +
										"LINT.Unidades \"UNI\", " +
										"LINT.ImporteTotal \"IMP\" "
										+ "from td_LineasTicket LINT, td_CabecerasTicket CABT "
										+ "where CABT.Codigo = LINT.CodigoTicket "
										+ "and CABT.Caja = LINT.CodigoCaja "
										+ " and LINT.Articulo = '" + escapedArticulo + "' "
										+ "and CABT.Estado = 'A' "
										+ "and LINT.Estado <> 'D' "
										+ "order by LINT.Articulo, CABT.FechaCobro asc");
								srcDocs3.refreshCursor();

								fpGenericDataSource srcDocs = getDataSourceById("albc");
								srcDocs.closeDataConnection();

								//Compras
								srcDocs.setQuery("select " +
										"CABT.Analitica \"ANALITICA\", " +
										"CABT.FechaCreacion \"FECHA\", " +
										"LINT.Articulo \"ARTICULO\", " +
										"LINT.Unidades \"UNI\", " +
										"LINT.ImporteTotal \"IMP\" " +
										"from td_LineasDocumento LINT, td_CabecerasDocumento CABT " +
										"where CABT.Codigo = LINT.CodigoDocumento " +
										"and CABT.Clase = LINT.CodigoClase " +
										"and CABT.Clase = 'AC' " +
										"and LINT.Articulo = '" + escapedArticulo + "' " +
										"and CABT.Estado = 'A' " +
										"and LINT.Estado <> 'D' " +
										"order by LINT.Articulo, CABT.FechaCreacion asc");
								srcDocs.refreshCursor();
							}
							else {
								fpGenericDataSource srcDocs2 = getDataSourceById("main");
								StringBuilder Query = new StringBuilder("select " +
										"CABT.Fechacobro \"FECHA\", " +
										"LINT.Articulo \"ARTICULO\", " +
										"LINT.Unidades \"UNI\", " +
										"LINT.ImporteTotal \"IMP\" "
										+ "from td_LineasTicket LINT, td_CabecerasTicket CABT "
										+ "where CABT.Codigo = LINT.CodigoTicket "
										+ "and CABT.Caja = LINT.CodigoCaja "
										+ " and LINT.Articulo = '").append(escapedArticulo).append("' "
										+ "and CABT.Estado = 'A' "
										+ "and LINT.Estado <> 'D' "
										+ "and FechaCobro >= '");
								DateFieldStringBuilder.buildDateString(dateRange.FromDate, Query, "' and FechaCobro <= '");
								com.selvorix.pos.documents.DateQueryBuilder.appendDateClause(dateRange.ToDate, Query, "' order by LINT.Articulo, CABT.FechaCobro asc", srcDocs2);

								fpGenericDataSource srcDocs = getDataSourceById("albc");
								srcDocs.closeDataConnection();

								//Compras
								Query = new StringBuilder("select " +
										"CABT.Analitica \"ANALITICA\", " +
										"CABT.FechaCreacion \"FECHA\", " +
										"LINT.Articulo \"ARTICULO\", " +
										"LINT.Unidades \"UNI\", " +
										"LINT.ImporteTotal \"IMP\" " +
										"from td_LineasDocumento LINT, td_CabecerasDocumento CABT " +
										"where CABT.Codigo = LINT.CodigoDocumento " +
										"and CABT.Clase = LINT.CodigoClase " +
										"and CABT.Clase = 'AC' " +
										"and LINT.Articulo = '" + escapedArticulo + "' " +
										"and CABT.Estado = 'A' " +
										"and LINT.Estado <> 'D' " +
										"and CABT.FechaCreacion >= '");
								DateFieldStringBuilder.buildDateString(dateRange.FromDate, Query, "' and CABT.FechaCreacion <= '");
								com.selvorix.pos.documents.DateQueryBuilder.appendDateClause(dateRange.ToDate, Query, "' order by LINT.Articulo, CABT.FechaCreacion asc", srcDocs);
							}
						}
						// Runs after any of the four branches, so the temporary table is rebuilt
						// from the freshly queried sources.
						startLoading();
					}
				}
				break;

			}
			return true;
		}
	};
	
	/**
	 * Creates the card page inside ll and keeps its assistpagebody child as viewRoot. The caption
	 * is set from resTitle, and the constructor reads it back with getCardCaption for the activity
	 * title.
	 */
	public void instantiatePage(LinearLayout ll, int resTitle) {
		pageView = createPage(ll, resTitle);
		viewRoot = (RelativeLayout) pageView.findViewById(R.id.assistpagebody);				
		
		setCardCaption(cCommon.getLanguageString(resTitle));
	}
			
    /**
     * Wires the report to the host activity: page, help text, menus and title all come through wa.
     * instantiatePage must run before SetTitle, because the title is read back from the card
     * caption it sets.
     */
    public aReportStockMovementsDetail(Object viewContext, Context ctx, cGenericActivity wa) {
		super(null);

    	context = ctx;
    	

		this.keyFields.add("Codigo");
		this.instantiatePage((LinearLayout) viewContext,R.string.Listado_Movimientos_Stock_Detalle);
		this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        HelpInfoSetter.setHelpInfo(wa, R.string.Ayuda___Listado_Movimientos_Stock_Detalle, R.string.HELPLISTADOMOVIMIENTOSSTOCK_Detalle, "Ayuda___Listado_Movimientos_Stock_Detalle");
        wa.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ListadoMovientosStockDetalle));

    	pageLayout = pEnum.PageLayout.Single_Actions;
    	activityMenu = wa.getActivityMenu();
    	drawerMenu = wa.getDrawerMenu();
    	activityForm = wa;
    	wa.SetTitle(getCardCaption());
		setOnDataActionAlternative(ActionExecuteListener);
    }

	/**
	 * The nine "comp_any" fields must stay in step with the TMP_MSTOCKS columns created in
	 * CreateCustomTable, since the grid columns below are bound to them by name.
	 */
	@Override
	public void createFields() {
		addField("comp_any", "ARTICULO", "DM_CODIGO_50", true, false, true);
		addField("comp_any", "UNI", "DM_NUMERIC_3DEC", false, false);
		addField("comp_any", "IMP", "DM_MONEY", false, false);
		addField("comp_any", "UNIC", "DM_NUMERIC_3DEC", false, false);
		addField("comp_any", "IMPC", "DM_MONEY", false, false);
		addField("comp_any", "Unbound_Nombre_Articulo", "DM_NOMBRE_60", false, false);
		addField("comp_any", "Unbound_Nombre_Familia", "DM_NOMBRE_60", false, false);
		addField("comp_any", "Unbound_Nombre_Analitica", "DM_NOMBRE_60", false, false);
		addField("comp_any", "FECHA", "DM_DATETIME", false, false);

    	// The article is made optional so that an empty value reaches executeAction and means no
    	// article filter.
    	addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_RangoArticulos", null, 20, 71, 260, 66, cCommon.getLanguageString("Art\u00edculo"), null, "DM_ARTICULOS_ALFA",0);
    	getDataViewById("main").EditorCollectionFindByName("Ed_RangoArticulos").setValueMandatory(false);    	
    	
    	addEditor("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 21, 71, 210, 50, "", null, "DM_NOMBRE_20",0);	  	
    	addEditor("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330, 71, 0, 50, cCommon.getLanguageString("Filtrar"), getDataSourceById("main"), false, "", 0).setHideCaption(true);
		EditorButtonStyler.styleEditorButton(getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro"), true, true, R.drawable.aa_filter);
	  	
    	addEditor("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 135, -1, -1, "", getDataSourceById("comp_any"), true, "", 0);
    	addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 100, 0, cCommon.getLanguageString("Cod. Art\u00edculo"), getDataSourceById("comp_any").fieldCollectionFindByName("ARTICULO"), "DM_CODIGO_50", true, 0);
    	addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo1", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 160, 0, cCommon.getLanguageString("Nombre Art\u00edculo"), getDataSourceById("comp_any").fieldCollectionFindByName("Unbound_Nombre_Articulo"), "DM_NOMBRE_60", true, 0);
		addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo2", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 100, 0, cCommon.getLanguageString("Familia"), getDataSourceById("comp_any").fieldCollectionFindByName("Unbound_Nombre_Familia"), "DM_NOMBRE_60", true, 0).setGridColumnPortraitHide(true);

    	addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Fecha", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 100, 0, cCommon.getLanguageString("Fecha"), getDataSourceById("comp_any").fieldCollectionFindByName("FECHA"), "DM_DATETIME", true, 0);
		addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Analitica", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 100, 0, cCommon.getLanguageString("Proveedor_Cliente"), getDataSourceById("comp_any").fieldCollectionFindByName("Unbound_Nombre_Analitica"), "DM_NOMBRE_60", true, 0).setGridColumnPortraitHide(true);

		addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Ventas", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 90, 0, cCommon.getLanguageString("Ventas"), getDataSourceById("comp_any").fieldCollectionFindByName("UNI"), "DM_NUMERIC_3DEC", true, 0);
		addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_ImporteV", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 90, 0, cCommon.getLanguageString("Total"), getDataSourceById("comp_any").fieldCollectionFindByName("IMP"), "DM_MONEY", true, 0).setGridColumnPortraitHide(true);
    	addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Compras", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 90, 0, cCommon.getLanguageString("Compras"), getDataSourceById("comp_any").fieldCollectionFindByName("UNIC"), "DM_NUMERIC_3DEC", true, 0);
		addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_ImporteC", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 90, 0, cCommon.getLanguageString("Total"), getDataSourceById("comp_any").fieldCollectionFindByName("IMPC"), "DM_MONEY", true, 0).setGridColumnPortraitHide(true);

		// Each row fills either the sales pair (UNI/IMP) or the purchase pair (UNIC/IMPC) and
		// stores 0 in the other. That is why all four columns get setEditorShowEmptyZero, green
		// styling for sales and red for purchases.
		getDataViewById("main").EditorCollectionFindByName("Ed_Compras").setEditorShowEmptyZero(true);
		getDataViewById("main").EditorCollectionFindByName("Ed_ImporteC").setEditorShowEmptyZero(true);
		getDataViewById("main").EditorCollectionFindByName("Ed_Ventas").setEditorShowEmptyZero(true);
		getDataViewById("main").EditorCollectionFindByName("Ed_ImporteV").setEditorShowEmptyZero(true);

		getDataViewById("main").EditorCollectionFindByName("Ed_Ventas").setColumnClass("CellGreenStyle");
		getDataViewById("main").EditorCollectionFindByName("Ed_ImporteV").setColumnClass("CellGreenStyle");

		getDataViewById("main").EditorCollectionFindByName("Ed_Compras").setColumnClass("CellRedStyle");
		getDataViewById("main").EditorCollectionFindByName("Ed_ImporteC").setColumnClass("CellRedStyle");

		// Each quantity and amount column gets a Sum operation, so the grid totals sales and
		// purchases separately under the given captions.
		getDataViewById("main").EditorCollectionFindByName("Ed_Ventas").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		getDataViewById("main").EditorCollectionFindByName("Ed_Ventas").setColumnOperationLiteral(cCommon.getLanguageString("Ventas: "));

		getDataViewById("main").EditorCollectionFindByName("Ed_Compras").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		getDataViewById("main").EditorCollectionFindByName("Ed_Compras").setColumnOperationLiteral(cCommon.getLanguageString("Coste: "));

		getDataViewById("main").EditorCollectionFindByName("Ed_ImporteV").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		getDataViewById("main").EditorCollectionFindByName("Ed_ImporteV").setColumnOperationLiteral(cCommon.getLanguageString("Ventas: "));

		getDataViewById("main").EditorCollectionFindByName("Ed_ImporteC").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		getDataViewById("main").EditorCollectionFindByName("Ed_ImporteC").setColumnOperationLiteral(cCommon.getLanguageString("Coste: "));

		// Links the button to the action registered in createActions, whose code executeAction
		// checks for.
		getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(getDataActionById("main").actionCollectionFindByName("Bt_ButtonTicketsFiltro"));
	}

	@Override
	public void createActions() {
		// Registers the Custom toolbar action whose code Bt_ButtonTicketsFiltro triggers the
		// filter in executeAction.
		addAction("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom , "main");
	}

	
	/**
	 * Shared by startLoading, FinishLoadTask and ShowErrorTask, and each of them reads or writes
	 * it only while holding busyLock.
	 */
	public inoutBusy busyDialog = null;

	/**
	 * Static entry point that lets other classes start the same reload as the filter button.
	 */
	public static void triggerLoad(aReportStockMovementsDetail instance) {
		instance.startLoading();
	}

	/**
	 * Static bridge to the private freezeGrid, used by FinishLoadTask and ShowErrorTask to
	 * unfreeze the grid on the main looper.
	 */
	public static void setGridFrozen(aReportStockMovementsDetail instance, boolean b) {
		instance.freezeGrid(b);
	}

	/**
	 * Static, so one lock object is shared by every report instance.
	 */
	public static final Object busyLock = new Object();
	public static Object getBusyLock() {
		return busyLock;
	}

	/**
	 * Starts a reload. The new thread only posts FillCustomTable to the main looper with a 500 ms
	 * delay, while the calling thread shows the busy dialog and empties TMP_MSTOCKS. The grid is
	 * unfrozen around the clear and refresh, then left frozen until FinishLoadTask or
	 * ShowErrorTask unfreezes it.
	 */
	private void startLoading() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						FillCustomTable();
					}
				}, 500);
			}
		}).start();

		// The null check stops a second load, started before the first finishes, from opening
		// another dialog; it reuses the existing one instead.
		synchronized (busyLock) {
			if (busyDialog == null)
				busyDialog = inoutBusy.show(context, true);
		}
		freezeGrid(false);
		stockDataSource.clearData("TMP_MSTOCKS");
		stockDataSource.refreshCursor();
		freezeGrid(true);

	}

	/**
	 * Gives ShowErrorTask access to the inherited context so it can show its error message.
	 */
	public static Context contextOf(aReportStockMovementsDetail instance) {
		return instance.context;
	}

	/**
	 * Runs on the worker thread started by FillCustomTable. It inserts one TMP_MSTOCKS row per
	 * "main" ticket line and then one per "albc" document line. Lines are skipped when their
	 * article is not found or its ControlaStock is not "S". An exception stops the walk and posts
	 * ShowErrorTask, leaving any rows inserted so far in the table.
	 */
	private void fillTempTable() {
		try {

			// Zero written into the unused quantity/amount pair of each row.
			Float rZ = Float.valueOf(0);
			ContentValues curContent;
			// Both lookup caches are reset for each load. currentArticle then carries over from
			// the sales walk into the purchases walk.
			currentArticle = null;
			currentSupplier = null;
			fpGenericDataSource srcTickets = getDataSourceById("main");
			srcTickets.getCursor().moveToFirst();

			while (!srcTickets.getCursor().getCursor().isAfterLast()) {

				// The article record is fetched only when the code changes; because the rows are
				// sorted by article, rows X, X, Y cost two lookups instead of three. A failed
				// lookup leaves currentArticle null, so the next row fetches again.
				if (currentArticle!=null) {
					if (!pBasics.isEquals(currentArticle.getAsString("Codigo"),srcTickets.getCursor().getString("ARTICULO")))
						currentArticle=cTicket.GetArticuloByCodigo(srcTickets.getCursor().getString("ARTICULO"));
				} else
					currentArticle=cTicket.GetArticuloByCodigo(srcTickets.getCursor().getString("ARTICULO"));

				if (currentArticle!=null) {
					if (pBasics.isEquals("S",currentArticle.getAsString("ControlaStock"))) {
						curContent = new ContentValues();
						curContent.put("ARTICULO", srcTickets.getCursor().getString("ARTICULO"));
						curContent.put("Unbound_Nombre_Articulo",currentArticle.getAsString("Nombre"));
						curContent.put("Unbound_Nombre_Familia",cTicket.GetNombreFamilia(currentArticle.getAsString("Familia")));
						curContent.put("Unbound_Nombre_Analitica","");
						curContent.put("FECHA", srcTickets.getCursor().getString("FECHA"));
						// The purchase pair is zeroed on sales rows, so each Sum column in the
						// grid totals only its own kind of movement.
						curContent.put("UNI", srcTickets.getCursor().getDouble("UNI"));
						curContent.put("IMP", srcTickets.getCursor().getDouble("IMP"));
						curContent.put("UNIC", rZ);
						curContent.put("IMPC", rZ);
						stockDataSource.insert("TMP_MSTOCKS", curContent);
					}
				}
				srcTickets.getCursor().moveToNext();
			}

			//Albaranes de compra
			fpGenericDataSource srcDocs = getDataSourceById("albc");
			srcDocs.getCursor().moveToFirst();

			while (!srcDocs.getCursor().getCursor().isAfterLast()) {

				if (currentArticle!=null) {
					if (!pBasics.isEquals(currentArticle.getAsString("Codigo"),srcDocs.getCursor().getString("ARTICULO")))
						currentArticle=cTicket.GetArticuloByCodigo(srcDocs.getCursor().getString("ARTICULO"));
				} else
					currentArticle=cTicket.GetArticuloByCodigo(srcDocs.getCursor().getString("ARTICULO"));

				if (currentArticle!=null) {
					if (pBasics.isEquals("S",currentArticle.getAsString("ControlaStock"))) {
						curContent = new ContentValues();
						curContent.put("ARTICULO", srcDocs.getCursor().getString("ARTICULO"));
						curContent.put("Unbound_Nombre_Articulo",currentArticle.getAsString("Nombre"));
						curContent.put("Unbound_Nombre_Familia",cTicket.GetNombreFamilia(currentArticle.getAsString("Familia")));

						// The supplier is cached by ANALITICA. It is fetched when nothing is
						// cached, and again when the cached Codigo differs from this row's code.
						// Rows are not sorted by supplier, so alternating suppliers cost one
						// lookup per row.
						if (currentSupplier==null)
							currentSupplier=cDocument.getSupplierByCode(srcDocs.getCursor().getString("ANALITICA"));
						if (currentSupplier!=null) {
							if (!pBasics.isEquals(currentSupplier.getAsString("Codigo"),srcDocs.getCursor().getString("ANALITICA")))
								currentSupplier=cDocument.getSupplierByCode(srcDocs.getCursor().getString("ANALITICA"));
						}

						// A supplier that is not found still yields a row, with an empty name.
						if (currentSupplier!=null)
							curContent.put("Unbound_Nombre_Analitica",currentSupplier.getAsString("Nombre"));
						else
							curContent.put("Unbound_Nombre_Analitica","");

						curContent.put("FECHA", srcDocs.getCursor().getString("FECHA"));
						// On purchase rows, quantities and amounts go into UNIC and IMPC, and the
						// sales pair is zeroed.
						curContent.put("UNIC", srcDocs.getCursor().getDouble("UNI"));
						curContent.put("IMPC", srcDocs.getCursor().getDouble("IMP"));
						curContent.put("UNI", rZ);
						curContent.put("IMP", rZ);
						stockDataSource.insert("TMP_MSTOCKS", curContent);
					}
				}
				srcDocs.getCursor().moveToNext();
			}

			// FinishLoadTask reloads the grid from TMP_MSTOCKS ordered by FECHA, so sales and
			// purchase rows end up sorted together by date.
			new Handler(Looper.getMainLooper()).postDelayed(new FinishLoadTask(aReportStockMovementsDetail.this), 100);

		} catch (final Exception e) {
			// Posted without delay so the dialog removal and the error message happen on the main
			// looper.
			new Handler(Looper.getMainLooper()).post(new ShowErrorTask(aReportStockMovementsDetail.this, e));
		}
	}

	/**
	 * Lookup caches for fillTempTable, which is the only method in this class that uses them.
	 */
	public ContentValues currentArticle,currentSupplier;

	/**
	 * Sets the frozen state on the fpEditGrid behind Gr_Documentos. It does nothing when either
	 * the gateway or its component is null.
	 */
	private void freezeGrid(boolean b) {
		fpGatewayEditBaseControl gL = (fpGatewayEditGrid)getDataViewById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
		if (gL!=null) {
			fpEditGrid rGG = (fpEditGrid)((fpGatewayEditGrid)gL).getComponent();
			if (rGG!=null) {
				rGG.setFreezed(b);
			}
		}
	}

	/**
	 * Drops and recreates TMP_MSTOCKS, with one column per "comp_any" field, then leaves the
	 * source's query as a plain select of the table. An exception from either statement is shown
	 * as an error message and is not thrown on.
	 */
	public void CreateCustomTable() {

		try {
			stockDataSource = getDataSourceById("comp_any");
			String sql = "DROP TABLE [TMP_MSTOCKS]";
			stockDataSource.setQuery(sql);
			stockDataSource.executeSQL();
			sql = "";
			sql = sql + "CREATE TABLE [TMP_MSTOCKS] (";
			sql = sql + "\n  [ARTICULO] nvarchar(50)";
			sql = sql + "\n, [Unbound_Nombre_Articulo] nvarchar(100)";
			sql = sql + "\n, [Unbound_Nombre_Familia] nvarchar(100)";
			sql = sql + "\n, [Unbound_Nombre_Analitica] nvarchar(100)";
			sql = sql + "\n, [FECHA] nvarchar(14)";
			sql = sql + "\n, [UNI] numeric(18,2)";
			sql = sql + "\n, [IMP] numeric(18,2)";
			sql = sql + "\n, [UNIC] numeric(18,2)";
			sql = sql + "\n, [IMPC] numeric(18,2)";
			sql = sql + "\n);";
			stockDataSource.setQuery(sql);
			stockDataSource.executeSQL();
			sql = "SELECT * FROM TMP_MSTOCKS";
			stockDataSource.setQuery(sql);

		} catch (Exception err) {
			cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, err.getMessage(), err.getStackTrace());
		}
	}
	/**
	 * Called on the main looper from startLoading, it moves the cursor walk and inserts onto a new
	 * thread. The catch covers only starting that thread; failures inside fillTempTable go through
	 * ShowErrorTask.
	 */
	public void FillCustomTable() {
		try {
			new Thread(() -> fillTempTable()).start();
		} catch (Exception err) {
			cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, err.getMessage(), err.getStackTrace());
		}
	}

	/**
	 * The null check means that a repeated close does nothing beyond super.close.
	 */
	@Override
	public void close() {
		super.close();
		if (pageView != null) {
			pageView.removeAllViews();
			pageView.removeAllViewsInLayout();
			pageView = null;
		}
	}

    /**
     * Passes the grid and tpdf to aReportFramework.doPrintCommand. With AllDates, getParsedDates
     * receives nulls; otherwise it receives the selected FromDate and ToDate.
     */
    public void Command_Generic(pEnum.PrintAction tpdf) {
    	fpEditGrid curG = (fpEditGrid) ((fpGatewayEditGrid)getDataViewById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference()).getComponent();
    	pDateRange rDE = (pDateRange)getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

    	if (rDE.AllDates)
    		aReportFramework.doPrintCommand(tpdf, curG, (cGenericActivity) activityForm, cCommon.getLanguageString(R.string.Ventas_por_tramo_horario), aReportFramework.getParsedDates(null, null));
    	else
    		aReportFramework.doPrintCommand(tpdf, curG, (cGenericActivity) activityForm, cCommon.getLanguageString(R.string.Ventas_por_tramo_horario), aReportFramework.getParsedDates(rDE.FromDate, rDE.ToDate));
    }

	/**
	 * Builds the action-bar elements for this view, then runs the first load with the queries
	 * registered in createDataConnection.
	 */
	@Override
	public void viewInitialized() {
		super.viewInitialized();    				
		
		((cGenericActivity)activityForm).autoCreateActionBarElements(getDataToolBarsForView(currentId));

		startLoading();
	}
	
	/**
	 * Calls DoNow on the grid gateway only when both the grid editor and its gateway exist.
	 */
	@Override
	public void refreshView() {
		super.refreshView();
		
		if (getDataViewById("main").EditorCollectionFindByName("Gr_Documentos")!=null) { 
			fpGatewayEditGrid curEG = (fpGatewayEditGrid)getDataViewById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
			if (curEG!=null) {
				curEG.DoNow();
			}
		}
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
    
	@Override
	public void manuallyCreateComponents() {
    }
	
	@Override
	public void manuallyDestroyComponents() {
    }
		    	
	/**
	 * The default range is the current month: FromDate is day 1 at 00:00:00, and ToDate is the day
	 * returned by GetMaxDaysInMonth at 23:59:59, for example day 30 when it returns 30.
	 * Calendar.set leaves the current milliseconds in place.
	 */
	@Override
	public void createDataConnection() {
    	pDateRange actualDate = new pDateRange();    	     
    	
		Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        
        calendar = Calendar.getInstance();
        calendar.set(year, month, 1, 0, 0, 0);
        actualDate.FromDate = calendar.getTime();
        
        calendar = Calendar.getInstance();        
        int daysMonth = pBasics.GetMaxDaysInMonth(year, month);
        calendar.set(year, month, daysMonth, 23, 59, 59);
        actualDate.ToDate = calendar.getTime();

    	StringBuilder query;
		// Training users get the same queries, registered with "training" rather than "main" as
		// the third addQuery argument.
		if (!cCore.INSTANCE.getTrainingUsuario()) {
			query = new StringBuilder("select " +
					"CABT.Fechacobro \"FECHA\", " +
					"LINT.Articulo \"ARTICULO\", " +
					"LINT.Unidades \"UNI\", " +
					"LINT.ImporteTotal \"IMP\" "
					+ "from td_LineasTicket LINT, td_CabecerasTicket CABT "
					+ "where CABT.Codigo = LINT.CodigoTicket "
					+ "and CABT.Caja = LINT.CodigoCaja "
					+ "and CABT.Estado = 'A' "
					+ "and LINT.Estado <> 'D' "
					+ "and FechaCobro >= '");
			DateFieldStringBuilder.buildDateString(actualDate.FromDate, query, "' and FechaCobro <= '") ;
			// The first buildDateString call only appends the from-date and the upper-bound clause
			// to query. The string returned by the second call, after the to-date and the order
			// clause, becomes the "main" query.
			addQuery("main", DateFieldStringBuilder.buildDateString(actualDate.ToDate, query, "' order by LINT.Articulo, CABT.FechaCobro asc"), "main");

			//Compras
			query = new StringBuilder("select " +
					"CABT.Analitica \"ANALITICA\", " +
					"CABT.FechaCreacion \"FECHA\", " +
					"LINT.Articulo \"ARTICULO\", " +
					"LINT.Unidades \"UNI\", " +
					"LINT.ImporteTotal \"IMP\" " +
					"from td_LineasDocumento LINT, td_CabecerasDocumento CABT " +
					"where CABT.Codigo = LINT.CodigoDocumento " +
					"and CABT.Clase = LINT.CodigoClase " +
					"and CABT.Clase = 'AC' " +
					"and CABT.Estado = 'A' " +
					"and LINT.Estado <> 'D' " +
					"and CABT.FechaCreacion >= '");
			DateFieldStringBuilder.buildDateString(actualDate.FromDate, query, "' and CABT.FechaCreacion <= '");
			addQuery("albc", DateFieldStringBuilder.buildDateString(actualDate.ToDate, query, "' order by LINT.Articulo, CABT.FechaCreacion asc"), "main");
		}
		else {
			query = new StringBuilder("select " +
					"CABT.Fechacobro \"FECHA\", " +
					"LINT.Articulo \"ARTICULO\", " +
					"LINT.Unidades \"UNI\", " +
					"LINT.ImporteTotal \"IMP\" "
					+ "from td_LineasTicket LINT, td_CabecerasTicket CABT "
					+ "where CABT.Codigo = LINT.CodigoTicket "
					+ "and CABT.Caja = LINT.CodigoCaja "
					+ "and CABT.Estado = 'A' "
					+ "and LINT.Estado <> 'D' "
					+ "and FechaCobro >= '");
			DateFieldStringBuilder.buildDateString(actualDate.FromDate, query, "' and FechaCobro <= '") ;
			addQuery("main", DateFieldStringBuilder.buildDateString(actualDate.ToDate, query, "' order by LINT.Articulo, CABT.FechaCobro asc"), "training");

			//Compras
			query = new StringBuilder("select " +
					" CABT.Analitica \"ANALITICA\", " +
					"CABT.FechaCreacion \"FECHA\", " +
					"LINT.Articulo \"ARTICULO\", " +
					"LINT.Unidades \"UNI\", " +
					"LINT.ImporteTotal \"IMP\" " +
					"from td_LineasDocumento LINT, td_CabecerasDocumento CABT " +
					"where CABT.Codigo = LINT.CodigoDocumento " +
					"and CABT.Clase = LINT.CodigoClase " +
					"and CABT.Clase = 'AC' " +
					"and CABT.Estado = 'A' " +
					"and LINT.Estado <> 'D' " +
					"and CABT.FechaCreacion >= '");
			DateFieldStringBuilder.buildDateString(actualDate.FromDate, query, "' and CABT.FechaCreacion <= '");
			addQuery("albc", DateFieldStringBuilder.buildDateString(actualDate.ToDate, query, "' order by LINT.Articulo, CABT.FechaCreacion asc"), "training");
		}

		// comp_any starts with an empty query; CreateCustomTable then creates TMP_MSTOCKS and
		// points this source at it.
		addQuery("comp_any", "", "internal");

		CreateCustomTable();
	}

}
