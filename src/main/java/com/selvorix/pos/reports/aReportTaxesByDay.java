/*
 * Builds a daily tax-breakdown report screen: it totals ticket tax lines by day and tax code, then
 * shows the result in a grid with summed Base, Cuota and Total columns. createDataConnection
 * registers the aggregate query over the last 30 days and recreates the scratch table TMP_LID,
 * which holds one row per date and tax code. FillCustomTable copies the aggregate rows into that
 * table, adding each tax's name from tm_Impuestos, and the grid reads the table through the
 * "comp_any" source. The filter button rebuilds the aggregate query from the chosen date range and
 * refills the table. Command_Generic prints the grid with the same range.
 */
package com.selvorix.pos.reports;

import android.content.Context;
import android.view.ViewGroup;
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
import com.selvorix.pos.R;
import com.selvorix.pos.assist.HelpInfoSetter;
import com.selvorix.pos.assist.EditorButtonStyler;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cZReport;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.DateFieldAppender;
import com.selvorix.pos.commons.persistence.DateQueryBuilder;
import com.selvorix.pos.commons.persistence.DateFieldStringBuilder;
import com.selvorix.pos.commons.persistence.DecimalFlagAppender;
import com.selvorix.pos.helpers.Last30DaysHelper;

/**
 * Report page built on fpGenericData, whose overridden create* hooks declare the queries, fields,
 * editors and actions the page uses.
 */
public class aReportTaxesByDay extends fpGenericData {
	/**
	 * Root view of the page created by instantiatePage; close empties it and sets it to null.
	 */
	public LinearLayout pageContainer;

	/**
	 * The viewParent argument must be a LinearLayout, because instantiatePage casts it before
	 * building the page into it.
	 */
	public aReportTaxesByDay(Object viewParent, Context context, cGenericActivity act) {
		super(null);

		this.context = context;

		keyFields.add("Codigo");

		instantiatePage((LinearLayout)viewParent,R.string.Ventas_Diarias_por_Impuesto);

		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		HelpInfoSetter.setHelpInfo(
				act,
				R.string.Ayuda___DailyTax,
				R.string.HELPDAILYTAX,
				"Ayuda___DailyTax");
		// Besides the help text set just above, the activity also gets the help section for the
		// broken-down taxes report.
		act.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportImpuestosDesglosados));

		pageLayout = pEnum.PageLayout.Single;
		activityMenu = act.getActivityMenu();
		drawerMenu = act.getDrawerMenu();

		activityForm = act;
		act.SetTitle(getCardCaption());
		// Routes data actions to ActionExecuteListener, so the filter button's custom action
		// reaches the switch below.
		setOnDataActionAlternative(ActionExecuteListener);
	}

	//region Actions
	public fpGenericDataAction.IActionExecuteListener ActionExecuteListener=new fpGenericDataAction.IActionExecuteListener() {
		@Override
		public boolean executeAction(fpAction sgAction) {
			pDateRange dR;

			boolean ok_ = true;

			switch (sgAction.getToolBarAction()){
				case Custom:
					if (pBasics.isEquals(sgAction.getCode(),"Bt_ButtonTicketsFiltro")) {
						Object objVal;
						// Reads the range editor's current value, which is cast straight to
						// pDateRange, so that editor must hold one.
						objVal = getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
						dR = (pDateRange)objVal;
						// When the range covers all dates, the query keeps the same joins, filters
						// and grouping but has no FechaCobro bounds.
						if (dR.AllDates) {
							fpGenericDataSource gds =getDataSourceById("main");
							// The connection is closed before its query changes, and then reopened
							// once the new SQL is set.
							gds.closeDataConnection();
							// CUOTA adds ImporteCuota and ImporteRecargo, and TOTAL adds
							// BaseCalculo, ImporteCuota and ImporteRecargo. Each term is rounded
							// per row before summing. With 2 decimals, a line of 10.004, 2.10 and
							// 0.50 gives BASE 10.00, CUOTA 2.60 and TOTAL 12.60.
							StringBuilder where = new StringBuilder("select CABT.FechaCobro \"FECHA\", IMPT.Impuesto \"IMPUESTO\", sum(round(IMPT.BaseCalculo,");
							DecimalFlagAppender.appendDecimals(true, where, ")) \"BASE\", sum(round(IMPT.ImporteCuota,", true, "))+sum(round(IMPT.ImporteRecargo,");
							DecimalFlagAppender.appendDecimals(true, where, ")) \"CUOTA\", sum(round(IMPT.BaseCalculo,", true, "))+sum(round(IMPT.ImporteCuota,");
							gds.setQuery(where.append(cZReport.GetDecimales(true))
									.append("))+sum(round(IMPT.ImporteRecargo,").append(cZReport.GetDecimales(true))
									.append(")) \"TOTAL\" from td_ImpuestosTicket IMPT, td_CabecerasTicket CABT where CABT.Codigo = IMPT.CodigoTicket and CABT.Caja = IMPT.CodigoCaja  and CABT.Tipo in ('A', 'B', 'N')  and CABT.Estado = 'A' group by SUBSTR(CABT.FechaCobro,1,8), IMPT.Impuesto order by CABT.FechaCobro, IMPT.Impuesto asc")
									.toString());
							gds.activateDataConnection(false);
						}
						else {
							fpGenericDataSource gds =getDataSourceById("main");
							gds.closeDataConnection();
							StringBuilder where = new StringBuilder("select CABT.FechaCobro \"FECHA\", IMPT.Impuesto \"IMPUESTO\", sum(round(IMPT.BaseCalculo,");
							DecimalFlagAppender.appendDecimals(true, where, ")) \"BASE\", sum(round(IMPT.ImporteCuota,", true, "))+sum(round(IMPT.ImporteRecargo,");
							DecimalFlagAppender.appendDecimals(true, where, ")) \"CUOTA\", sum(round(IMPT.BaseCalculo,", true, "))+sum(round(IMPT.ImporteCuota,");
							DecimalFlagAppender.appendDecimals(true, where, "))+sum(round(IMPT.ImporteRecargo,", true,
									")) \"TOTAL\" from td_ImpuestosTicket IMPT, td_CabecerasTicket CABT where CABT.Codigo = IMPT.CodigoTicket and CABT.Caja = IMPT.CodigoCaja  and CABT.Tipo in ('A', 'B', 'N')  and CABT.Estado = 'A' and FechaCobro >= '");
							DateFieldAppender.appendDateField(dR.FromDate, where, "' and FechaCobro <= '");
							DateQueryBuilder.setDateQuery(dR.ToDate, where, "' group by SUBSTR(CABT.FechaCobro,1,8), IMPT.Impuesto order by CABT.FechaCobro, IMPT.Impuesto asc", gds);
							gds.activateDataConnection(false);
						}
						// Runs in both branches, so the grid table is rebuilt from whatever the
						// reopened "main" cursor now returns.
						FillCustomTable();
					}
					break;
				default:
					break;
			}
			return ok_;
		}
	};
	//endregion

	public void Command_Generic(pEnum.PrintAction kind){
		fpGatewayEditGrid gate;

		fpEditGrid grid;
		// The grid component is reached through the gateway that the Gr_Documentos editor
		// references.
		gate = (fpGatewayEditGrid)getDataViewById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
		grid = (fpEditGrid)gate.getComponent();
		Object objVal;
		objVal = getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
		pDateRange dR = (pDateRange)objVal;
		if (dR.AllDates) {
			aReportFramework.doPrintCommand(kind,grid,(cGenericActivity)activityForm, cCommon.getLanguageString(R.string.Ventas_Diarias_por_Impuesto),aReportFramework.getParsedDates(null,null));
		}
		else {
			aReportFramework.doPrintCommand(kind,grid,(cGenericActivity)activityForm,cCommon.getLanguageString(R.string.Ventas_Diarias_por_Impuesto), aReportFramework.getParsedDates(dR.FromDate, dR.ToDate));
		}
	}

	/**
	 * Source for the scratch table TMP_LID. It is set by CreateCustomTable, and FillCustomTable
	 * uses it, so CreateCustomTable must run first.
	 */
	public fpGenericDataSource tempDataSource;

	/**
	 * Drops and recreates TMP_LID empty, then leaves the source's query as a select over it. Any
	 * exception stops the remaining steps and is only shown to the user as an error message.
	 */
	public void CreateCustomTable() {
		try{
			String sQuery = "";
			tempDataSource = getDataSourceById("comp_any");
			// Dropping first means each creation starts from an empty table, even if an earlier
			// one is still there.
			sQuery = "DROP TABLE [TMP_LID]";
			tempDataSource.setQuery(sQuery);
			tempDataSource.executeSQL();
			// Columns match the "comp_any" fields declared in createFields. The three amounts are
			// numeric(18,2).
			sQuery = "CREATE TABLE [TMP_LID] (\n"+
					"  [Fecha] nvarchar(14)\n"+
					", [TipoImpuesto] nvarchar(80)\n"+
					", [Nombre] nvarchar(80)\n"+
					", [BaseImponible] numeric (18,2)\n"+
					", [CuotaIVA] numeric (18,2)\n"+
					", [Total] numeric (18,2)\n"+
					");";
			tempDataSource.setQuery(sQuery);
			tempDataSource.executeSQL();
			tempDataSource.setQuery("SELECT * FROM TMP_LID");
		}
		catch (Exception ex) {
			cCommon.ShowAbstractMessage(context,pEnum.MessageKind.Error,ex.getMessage(),ex.getStackTrace());
		}
	}

	/**
	 * Merges the current "main" result into TMP_LID, keyed by the exact FECHA string plus the tax
	 * code. Rows that share a key are summed, and new keys are inserted with the tax name.
	 * Afterwards the table source is requeried so the grid shows the result.
	 */
	public void FillCustomTable(){
		try{
			fpGenericDataSource tempDataSourceT;
			String sQuery = "";
			// Rows from the previous fill are cleared first, so amounts are not added on top of an
			// earlier run.
			tempDataSource.clearData("TMP_LID");
			// A separate source on the "main" connection looks up tax names in tm_Impuestos. It is
			// closed and destroyed at the end of the loop.
			tempDataSourceT = new fpGenericDataSource(null);
			tempDataSourceT.setConnectionId("main");
			tempDataSourceT.setQuery("SELECT * FROM tm_Impuestos");
			tempDataSourceT.activateDataConnection(false);
            // The aggregate cursor is walked from its first row until it is past the last row,
            // advancing once per pass at the end of the loop.
            getDataSourceById("main").getCursor().moveToFirst();
 			while (!getDataSourceById("main").getCursor().getCursor().isAfterLast()) {
				sQuery = "SELECT * FROM TMP_LID where Fecha = '"+getDataSourceById("main").getCursor().getString("FECHA")+"' and TipoImpuesto = '"+getDataSourceById("main").getCursor().getString("IMPUESTO")+"'";
				tempDataSource.setQuery(sQuery);
				tempDataSource.refreshCursor();
				// A match means this date and tax already have a row, so the new amounts are added
				// to it. For example, BASE 10 already stored plus BASE 5 now gives 15.
				if (tempDataSource.getCursor().getCount() > 0) {
					android.content.ContentValues values = new android.content.ContentValues();
                    double dDouble = tempDataSource.getCursor().getDouble("BaseImponible");
                    dDouble+=getDataSourceById("main").getCursor().getDouble("BASE");
                    values.put("BaseImponible",dDouble);
                    dDouble = tempDataSource.getCursor().getDouble("CuotaIVA");
                    dDouble+=getDataSourceById("main").getCursor().getDouble("CUOTA");
                    values.put("CuotaIVA",dDouble);
                    dDouble = tempDataSource.getCursor().getDouble("Total");
                    dDouble+=getDataSourceById("main").getCursor().getDouble("TOTAL");
                    values.put("Total",dDouble);
                    // The update uses the same Fecha and TipoImpuesto condition as the lookup, so
                    // only the matched row changes.
                    tempDataSource.modify("TMP_LID", values, "Fecha = '"+getDataSourceById("main").getCursor().getString("FECHA")+"' and TipoImpuesto = '"+getDataSourceById("main").getCursor().getString("IMPUESTO")+"'", null);
				}
				else {
					android.content.ContentValues values = new android.content.ContentValues();
					values.put("Fecha",getDataSourceById("main").getCursor().getString("FECHA"));
					values.put("TipoImpuesto",getDataSourceById("main").getCursor().getString("IMPUESTO"));
					// The IMPUESTO value is used as the tm_Impuestos Codigo. When no tax has that
					// code, Nombre is simply not set on the new row.
					sQuery = "SELECT * FROM tm_Impuestos where Codigo = '"+getDataSourceById("main").getCursor().getString("IMPUESTO")+"'";
					tempDataSourceT.setQuery(sQuery);
					tempDataSourceT.refreshCursor();
					if (tempDataSourceT.getCursor().getCount() > 0) {
						tempDataSourceT.getCursor().moveToFirst();
						values.put("Nombre",tempDataSourceT.getCursor().getString("Nombre"));
					}
                    values.put("BaseImponible",getDataSourceById("main").getCursor().getDouble("BASE"));
                    values.put("CuotaIVA",getDataSourceById("main").getCursor().getDouble("CUOTA"));
                    values.put("Total",getDataSourceById("main").getCursor().getDouble("TOTAL"));
					tempDataSource.insert("TMP_LID",values);
				}
                getDataSourceById("main").getCursor().moveToNext();
			}
			tempDataSourceT.closeDataConnection();
			tempDataSourceT.destroy();
			// Puts back the plain select over the whole table after the per-key lookups, so the
			// grid reads every row.
			tempDataSource.setQuery("SELECT * FROM TMP_LID");
			tempDataSource.refreshCursor();
		}
		catch (Exception ex) {
			cCommon.ShowAbstractMessage(context,pEnum.MessageKind.Error,ex.getMessage(),ex.getStackTrace());
		}
	}

	@Override
	public void viewInitialized(){
		FillCustomTable();
	}

	@Override
	public void manuallyCreateComponents() {

		// The range editor starts on the same last-30-days range that createDataConnection uses,
		// so the initial grid matches the shown dates.
		pDateRange dR = Last30DaysHelper.getLast30DaysRange();
		fpGatewayEditDateRange gw_drTest = (fpGatewayEditDateRange)getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
		gw_drTest.setFromDate(dR.FromDate);
		gw_drTest.setToDate(dR.ToDate);
		gw_drTest.setDateRangeMode(pEnum.DateRangeModeEnum.Month);
	}

	@Override
	public void refreshView() {
		super.refreshView();
		if (getDataViewById("main").EditorCollectionFindByName("Gr_Documentos")!=null) {
			fpGatewayEditGrid gateGrid = (fpGatewayEditGrid)getDataViewById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
			// The grid gateway is refreshed only when both the editor and its component reference
			// exist.
			if (gateGrid!=null) gateGrid.DoNow();
		}
	}

	@Override
	public void createToolBar() {}

	@Override
	public void createActions() {
		// Registers the filter action that createFields attaches to the button and
		// ActionExecuteListener matches by code.
		addAction("main",0,"Bt_ButtonTicketsFiltro","Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
	}

	@Override
	public void createDataConnection() {
		pDateRange dRange = Last30DaysHelper.getLast30DaysRange();
		// For a training user, the same SQL runs on the "training" connection instead of "main".
		if (!cCore.INSTANCE.getTrainingUsuario()) {
			StringBuilder where = new StringBuilder("select CABT.FechaCobro \"FECHA\", IMPT.Impuesto \"IMPUESTO\", sum(round(IMPT.BaseCalculo,");
			DecimalFlagAppender.appendDecimals(true, where, ")) \"BASE\", sum(round(IMPT.ImporteCuota,", true, "))+sum(round(IMPT.ImporteRecargo,");
			DecimalFlagAppender.appendDecimals(true, where, ")) \"CUOTA\", sum(round(IMPT.BaseCalculo,", true, "))+sum(round(IMPT.ImporteCuota,");
			DecimalFlagAppender.appendDecimals(true, where, "))+sum(round(IMPT.ImporteRecargo,", true,
					")) \"TOTAL\" from td_ImpuestosTicket IMPT, td_CabecerasTicket CABT where CABT.Codigo = IMPT.CodigoTicket and CABT.Caja = IMPT.CodigoCaja  and CABT.Tipo in ('A', 'B', 'N')  and CABT.Estado = 'A' and FechaCobro >= '");
			DateFieldAppender.appendDateField(dRange.FromDate, where, "' and FechaCobro <= '");
			addQuery("main",DateFieldStringBuilder.buildDateString(dRange.ToDate,where,"' group by SUBSTR(CABT.FechaCobro,1,8), IMPT.Impuesto order by CABT.FechaCobro, IMPT.Impuesto asc"),"main");
		}
		else {
			StringBuilder where = new StringBuilder("select CABT.FechaCobro \"FECHA\", IMPT.Impuesto \"IMPUESTO\", sum(round(IMPT.BaseCalculo,");
			DecimalFlagAppender.appendDecimals(true, where, ")) \"BASE\", sum(round(IMPT.ImporteCuota,", true, "))+sum(round(IMPT.ImporteRecargo,");
			DecimalFlagAppender.appendDecimals(true, where, ")) \"CUOTA\", sum(round(IMPT.BaseCalculo,", true, "))+sum(round(IMPT.ImporteCuota,");
			DecimalFlagAppender.appendDecimals(true, where, "))+sum(round(IMPT.ImporteRecargo,", true,
					")) \"TOTAL\" from td_ImpuestosTicket IMPT, td_CabecerasTicket CABT where CABT.Codigo = IMPT.CodigoTicket and CABT.Caja = IMPT.CodigoCaja  and CABT.Tipo in ('A', 'B', 'N')  and CABT.Estado = 'A' and FechaCobro >= '");
			DateFieldAppender.appendDateField(dRange.FromDate, where, "' and FechaCobro <= '");
			addQuery("main",DateFieldStringBuilder.buildDateString(dRange.ToDate,where,"' group by SUBSTR(CABT.FechaCobro,1,8), IMPT.Impuesto order by CABT.FechaCobro, IMPT.Impuesto asc"),"training");
		}
		// The empty query is replaced by CreateCustomTable with a select over TMP_LID before the
		// source is activated.
		addQuery("comp_any", "", "internal");
		CreateCustomTable();
		getDataSourceById("comp_any").activateDataConnection(false);
	}

	@Override
	public void createFields() {
		// These fields map the TMP_LID columns, which the grid columns below bind to.
		addField("comp_any","Fecha","DM_DATE",false,false);
		addField("comp_any","TipoImpuesto","DM_CODIGO_20",false,false);
		addField("comp_any","Nombre","DM_NOMBRE_60",false,false);
		addField("comp_any","BaseImponible","DM_MONEY",false,false);
		addField("comp_any","CuotaIVA","DM_MONEY",false,false);
		addField("comp_any","Total","DM_MONEY",false,false);

		int iCol = 0;
		addEditor("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 210, 50, "", null,"DM_NOMBRE_20",iCol);
		// The button is bound to the "main" source, while the grid below is bound to "comp_any",
		// the scratch table.
		addEditor("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330, 71, 0, 50, cCommon.getLanguageString("Filtrar"), getDataSourceById("main"),false,"",iCol).setHideCaption(true);
		EditorButtonStyler.styleEditorButton(getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro"),true,true,R.drawable.aa_filter);
		addEditor("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 135, -1, -1, "", getDataSourceById("comp_any"),true,"",iCol).setGridSelectable(false).setHideCaption(true);
		// iCol is reset before the grid columns are added.
		iCol = 0;
		pEnum.EditorKindEnum eek = pEnum.EditorKindEnum.Edit;
		// Each column is added as a child of the Gr_Documentos editor, so the grid must be created
		// first.
		addEditor("main", eek, "Ed_Fecha", this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 135, cCommon.getLanguageString("Fecha"), getDataSourceById("comp_any").fieldCollectionFindByName("Fecha"), "DM_DATE",iCol);
		addEditor("main", eek, "Ed_Impuesto", this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 95, cCommon.getLanguageString("Impuesto"), getDataSourceById("comp_any").fieldCollectionFindByName("TipoImpuesto"), "DM_CODIGO_20",iCol).setGridColumnPortraitHide(true);
		addEditor("main", eek, "Ed_NombreImpuesto", this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 135, cCommon.getLanguageString("Nombre"), getDataSourceById("comp_any").fieldCollectionFindByName("Nombre"), "DM_NOMBRE_60",iCol);
		addEditor("main", eek, "Ed_Base", this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("Base"), getDataSourceById("comp_any").fieldCollectionFindByName("BaseImponible"), "DM_MONEY",iCol);
		addEditor("main", eek, "Ed_Cuota", this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("Cuota"), getDataSourceById("comp_any").fieldCollectionFindByName("CuotaIVA"), "DM_MONEY",iCol);
		addEditor("main", eek, "Ed_Importe", this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("Total"), getDataSourceById("comp_any").fieldCollectionFindByName("Total"), "DM_MONEY",iCol);

		// These three money columns show a summed footer with a translated label.
		getDataViewById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		getDataViewById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationLiteral(cCommon.getLanguageString("Base: "));
		getDataViewById("main").EditorCollectionFindByName("Ed_Cuota").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		getDataViewById("main").EditorCollectionFindByName("Ed_Cuota").setColumnOperationLiteral(cCommon.getLanguageString("Cuota: "));
		getDataViewById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		getDataViewById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));

		// Clicking the button runs the action registered in createActions.
		getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(getDataActionById("main").actionCollectionFindByName("Bt_ButtonTicketsFiltro"));
	}

	@Override
	public void createFilterBar() {}

	@Override
	public void createFooterBar() {}

	/**
	 * Builds the page inside the given panel and takes the view root from its assistpagebody
	 * child. The caption is set from the string resource.
	 */
	public void instantiatePage(LinearLayout pagePanel, int captionId) {
		pageContainer = createPage(pagePanel,captionId);
		this.viewRoot = (RelativeLayout)pageContainer.findViewById(R.id.assistpagebody);
		this.setCardCaption(cCommon.getLanguageString(captionId));
	}

	@Override
	public void close() {
		// The base close runs first. The views are then emptied and pageContainer set to null, so
		// a repeated close skips this block.
		super.close();
		ViewGroup vGroup = pageContainer;
		if (vGroup!=null) {
			vGroup.removeAllViews();
			pageContainer.removeAllViewsInLayout();
			pageContainer = null;
		}
	}

}
