/*
 * Builds a report that totals ticket payments per payment method over a date range and shows the
 * totals in a grid and a bar chart. A SQL query on the "ventas" source sums payment amounts per
 * method. FillCustomTable copies those rows into the temporary table TMP_VTU and adds each
 * method's display name. The "main" source reads TMP_VTU back, and both the grid and the chart are
 * bound to it. The filter button rewrites the "ventas" query from the chosen date range and
 * refills the table, and Command_Generic prints the grid.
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
import com.selvorix.pos.R;
import com.selvorix.pos.assist.EditorButtonStyler;
import com.selvorix.pos.assist.HelpInfoSetter;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.DateFieldAppender;
import com.selvorix.pos.commons.persistence.DateFieldStringBuilder;
import com.selvorix.pos.documents.DateQueryBuilder;
import com.selvorix.pos.helpers.Last30DaysHelper;
import com.selvorix.pos.pReportsLauncher;

import java.util.ArrayList;

/**
 * Grid-kind data form that owns its page view and the temporary table behind the report.
 */
public class aReportSalesByPaymentMethod extends fpGenericData {
	/**
	 * Page created by instantiatePage, whose assistpagebody becomes viewRoot; close clears it and
	 * sets it to null.
	 */
	public LinearLayout page;
	/**
	 * Source with id "main", assigned in CreateCustomTable; FillCustomTable writes into TMP_VTU
	 * through it, so CreateCustomTable must run first.
	 */
	public fpGenericDataSource mainSource;

	public aReportSalesByPaymentMethod(Object Caller, Context ctx, cGenericActivity activityform) {
		// The base constructor gets null; context and activityForm are set by hand below.
		super(null);

		context = ctx;

		// Rows in TMP_VTU are keyed by the field name "Codigo".
		this.keyFields.add("Codigo");

		instantiatePage((LinearLayout)Caller, R.string.Ventas_por_Medios_de_Pago);

		this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		HelpInfoSetter.setHelpInfo(activityform, R.string.Ayuda___Ventas_por_Medios_de_Pago, R.string.HELPVENTASMEDIOSPAGO, "Ayuda___Ventas_por_Medios_de_Pago");
		activityform.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportVentasMediosPago));

		// Both branches add two layers and use a manual layout; only the width differs, 640 when
		// pBasics.isPlus8Inch() is true and -1 otherwise.
		if (pBasics.isPlus8Inch()) {
			addLayer(false, 640, false);
			addLayer(false, 640, false);
			this.pageLayout = pEnum.PageLayout.Manual;
		} else {
			addLayer(false, -1, false);
			addLayer(false, -1, false);
			this.pageLayout = pEnum.PageLayout.Manual;
		}

		// Menus and the activity are stored on the form before SetTitle reads the caption that
		// instantiatePage set.
		this.activityMenu = activityform.getActivityMenu();
		this.drawerMenu = activityform.getDrawerMenu();

		this.activityForm = activityform;
		activityform.SetTitle(this.getCardCaption());

		((pReportsLauncher)this.activityForm).print_showticketprinter = true;

		// Routes toolbar actions, including the filter button's Custom action, to
		// ActionExecuteListener.
		this.setOnDataActionAlternative(ActionExecuteListener);

	}

    /**
     * Handles only the Custom action whose code is "Bt_ButtonTicketsFiltro" and returns true for
     * every action, including ones it ignores.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction Action) {
            switch (Action.getToolBarAction())
			{
				case Custom:
					if (pBasics.isEquals(Action.getCode(), "Bt_ButtonTicketsFiltro")) {
						// Reads the current pDateRange from the date range editor that
						// createFields added.
						pDateRange vals = (pDateRange)getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
						// When all dates are chosen the query has no FechaCobro bounds; otherwise
						// both dates are written into the SQL text between single quotes.
						if (vals.AllDates) {
							fpGenericDataSource src = getDataSourceById("ventas");
							src.setQuery("select COBT.MedioPago \"MEDIO\", sum(COBT.Importe) \"IMP\" from td_CobrosTicket COBT, td_CabecerasTicket CABT, tm_MediosPago MEDP where CABT.Codigo = COBT.CodigoTicket and MEDP.Codigo = COBT.MedioPago and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A'  and CABT.Tipo in ('A', 'B', 'N')  and (COBT.Estado <> 'D' and COBT.Estado <> 'Z')  and MEDP.Tipo <> 'V' group by COBT.MedioPago order by COBT.MedioPago asc");
							src.refreshCursor();
						} else {
							fpGenericDataSource src = getDataSourceById("ventas");
							StringBuilder sb = new StringBuilder();
							sb.append("select COBT.MedioPago \"MEDIO\", sum(COBT.Importe) \"IMP\" from td_CobrosTicket COBT, td_CabecerasTicket CABT, tm_MediosPago MEDP where CABT.Codigo = COBT.CodigoTicket and MEDP.Codigo = COBT.MedioPago and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A'  and CABT.Tipo in ('A', 'B', 'N')  and (COBT.Estado <> 'D' and COBT.Estado <> 'Z') and FechaCobro >= '");
							DateFieldAppender.appendDateField(vals.FromDate, sb, "' and FechaCobro <= '");
							// This helper also receives src, while the AllDates branch calls
							// setQuery and refreshCursor on the source itself.
							DateQueryBuilder.appendDateClause(vals.ToDate, sb, "'  and MEDP.Tipo <> 'V' group by COBT.MedioPago order by COBT.MedioPago asc", src);
						}
						// Runs after either branch so that TMP_VTU and the grid and chart show the
						// newly filtered totals.
						FillCustomTable();
					}
				break;
				default:
				break;
			}

			return true;
        }
    };

	@Override
	public void createActions() {
		// Registers the action that the filter button is linked to at the end of createFields.
		addAction("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
	}
	@Override
	public void createToolBar() {}
	@Override
	public void createFilterBar() {}
	@Override
	public void createFooterBar() {}

	@Override
	public void createFields() {
		// MEDIO and IMP match the column aliases of the "ventas" query and the columns of TMP_VTU.
		super.addField("main", "MEDIO", "DM_CODIGO_20", false, false);
		super.addField("main", "IMP", "DM_MONEY", false, false);
		// Unbound name field tied to MEDIO; FillCustomTable also stores the method's name in this
		// column.
		super.addField("main", "Unbound_Nombre_Medio", "DM_MEDIOSPAGO", false, true, true, "MEDIO");

		super.addEditor("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas",null, 20,71,210,50, "", null, "DM_NOMBRE_20",0);

		// The filter button is captioned "Filtrar", which is then hidden, and it is styled with
		// the filter icon.
		super.addEditor("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330,71,0,50, cCommon.getLanguageString("Filtrar"), getDataSourceById("resultado"), false, "", 0).setHideCaption(true);
		EditorButtonStyler.styleEditorButton(getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro"), true, true, R.drawable.aa_filter);

		// The grid and the chart share the same position and both read the "main" source; the last
		// argument is 0 for the grid and 1 for the chart.
		super.addEditor("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10,135,-1,-1, "", getDataSourceById("main"), true, "", 0).setGridSelectable(false).setHideCaption(true);


		// Grid columns: the payment method name and its total.
		super.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Medio", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50,170,200, cCommon.getLanguageString("Medio de Pago"), getDataSourceById("main").fieldCollectionFindByName("Unbound_Nombre_Medio"), "DM_NOMBRE_60", 0);
		super.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50,210,110, cCommon.getLanguageString("Total"), getDataSourceById("main").fieldCollectionFindByName("IMP"), "DM_MONEY", 0);


		// Bar chart with the method name as category and IMP as value.
		super.addEditor("main", pEnum.EditorKindEnum.Chart, "Gr_Chart", null, 10,135,-1,-1, cCommon.getLanguageString(R.string.Lista_de_Medios_de_Pago), getDataSourceById("main"), true, "", 1);
		getDataViewById("main").EditorCollectionFindByName("Gr_Chart").setChartSeriesTitle(cCommon.getLanguageString(R.string.Ventas_por_Medios_de_Pago));
		getDataViewById("main").EditorCollectionFindByName("Gr_Chart").setChartCategoryField("Unbound_Nombre_Medio");
		getDataViewById("main").EditorCollectionFindByName("Gr_Chart").setChartValueField("IMP");
		getDataViewById("main").EditorCollectionFindByName("Gr_Chart").setChartType(pEnum.ChartType.Bar);
		getDataViewById("main").EditorCollectionFindByName("Gr_Chart").setChartInitiallyFreezed(false);

		// Adds a column sum under the total column, labelled "Total: ".
		getDataViewById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		getDataViewById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));

		getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(getDataActionById("main").actionCollectionFindByName("Bt_ButtonTicketsFiltro"));
	}

	@Override
	public void createDataConnection() {
		// Both the initial query and the editor defaults in manuallyCreateComponents use the last
		// 30 days.
		pDateRange dates = Last30DaysHelper.getLast30DaysRange();

		// The training branch builds the same SQL but registers it with the third argument
		// "training" instead of "main".
		if (cCore.INSTANCE.getTrainingUsuario()) {
			StringBuilder sb = new StringBuilder("select COBT.MedioPago \"MEDIO\", sum(COBT.Importe) \"IMP\" from td_CobrosTicket COBT, td_CabecerasTicket CABT, tm_MediosPago MEDP where CABT.Codigo = COBT.CodigoTicket and MEDP.Codigo = COBT.MedioPago and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A'  and CABT.Tipo in ('A', 'B', 'N')  and (COBT.Estado <> 'D' and COBT.Estado <> 'Z') and FechaCobro >= '");
			DateFieldAppender.appendDateField(dates.FromDate, sb, "' and FechaCobro <= '");
			super.addQuery("ventas", DateFieldStringBuilder.buildDateString(dates.ToDate, sb, "'  and MEDP.Tipo <> 'V' group by COBT.MedioPago order by COBT.MedioPago asc"), "training");
		} else {
			StringBuilder sb = new StringBuilder("select COBT.MedioPago \"MEDIO\", sum(COBT.Importe) \"IMP\" from td_CobrosTicket COBT, td_CabecerasTicket CABT, tm_MediosPago MEDP where CABT.Codigo = COBT.CodigoTicket and MEDP.Codigo = COBT.MedioPago and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A'  and CABT.Tipo in ('A', 'B', 'N')  and (COBT.Estado <> 'D' and COBT.Estado <> 'Z') and FechaCobro >= '");
			DateFieldAppender.appendDateField(dates.FromDate, sb, "' and FechaCobro <= '");
			super.addQuery("ventas", DateFieldStringBuilder.buildDateString(dates.ToDate, sb, "'  and MEDP.Tipo <> 'V' group by COBT.MedioPago order by COBT.MedioPago asc"), "main");
		}

		// "main" gets an empty query with "internal"; CreateCustomTable then gives it its real
		// SQL.
		super.addQuery("main", "", "internal");

		CreateCustomTable();

		// Activated only after CreateCustomTable has pointed the source at TMP_VTU.
		getDataSourceById("main").activateDataConnection(false);
	}

	/**
	 * First fill of TMP_VTU, using the "ventas" query from createDataConnection.
	 */
	@Override
	public void viewInitialized() {
		FillCustomTable();
	}

	@Override
	public void manuallyCreateComponents() {
		pDateRange dates = Last30DaysHelper.getLast30DaysRange();

		fpGatewayEditDateRange EdRangoFechas = (fpGatewayEditDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
		EdRangoFechas.setFromDate(dates.FromDate);
		EdRangoFechas.setToDate(dates.ToDate);
		// The editor opens on the last 30 days in Month mode.
		EdRangoFechas.setDateRangeMode(pEnum.DateRangeModeEnum.Month);
	}

	@Override
	public void manuallyDestroyComponents() {};

	/**
	 * Builds the page under anchor, keeps its body as viewRoot, and uses the localized title as
	 * the card caption.
	 */
	public void instantiatePage(LinearLayout anchor, int title) {
		page = createPage(anchor, title);
		viewRoot = (RelativeLayout) page.findViewById(R.id.assistpagebody);

		setCardCaption(cCommon.getLanguageString(title));
	}

	@Override
	public void close() {
		super.close();

		// Child views are removed before the reference is dropped, and the null check makes a
		// second close a no-op.
		if (page != null) {
			page.removeAllViews();
			page.removeAllViewsInLayout();

			page = null;
		}
	}

	/**
	 * Prints the rows from the "main" source with a summed Total line; the header dates are null
	 * when all dates are chosen and the editor's range otherwise.
	 */
	public void Command_Generic(pEnum.PrintAction printAction) {
		fpGatewayEditGrid grid = (fpGatewayEditGrid)getDataViewById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();

		aReportFramework.IntraListado pInfo = new aReportFramework.IntraListado();

		pInfo.dataSource = this.getDataSourceById("main");
		pInfo.print2Lines = false;

		// The method name column is printed 25 wide; the total is passed -1.
		pInfo.AddPrintField("Unbound_Nombre_Medio", "Medio de Pago", 25, false, 1);
		pInfo.AddPrintField("IMP", "Total", -1, true, 1);

		pInfo.AddPrintSumarizeField("IMP", "Total", -1, true, 1);

		pDateRange vals = (pDateRange)getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
		if (vals.AllDates)
			aReportFramework.doPrintCommand(printAction, (fpEditGrid)grid.getComponent(), (cGenericActivity)activityForm, cCommon.getLanguageString(R.string.Ventas_por_Medios_de_Pago), aReportFramework.getParsedDates(null, null), pInfo);
		else
			aReportFramework.doPrintCommand(printAction, (fpEditGrid)grid.getComponent(), (cGenericActivity)activityForm, cCommon.getLanguageString(R.string.Ventas_por_Medios_de_Pago), aReportFramework.getParsedDates(vals.FromDate, vals.ToDate), pInfo);
	}

	/**
	 * Recreates TMP_VTU with the three columns that FillCustomTable writes, then points mainSource
	 * at it; SQL errors are shown as an error message and not thrown.
	 */
	public void CreateCustomTable() {
		try {
			mainSource = getDataSourceById("main");
			// Any existing table is dropped before it is created again.
			mainSource.setQuery("DROP TABLE [TMP_VTU]");
			mainSource.executeSQL();
			mainSource.setQuery("CREATE TABLE [TMP_VTU] (\n" +
					"  [MEDIO] nvarchar(20)\n" +
					", [IMP] numeric (18,2)\n" +
					", [Unbound_Nombre_Medio] nvarchar(100)\n" +
					");");
			mainSource.executeSQL();
			mainSource.setQuery("SELECT * FROM TMP_VTU");
		} catch (Exception e) {
			cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
		}
	}

	/**
	 * Walks the "ventas" cursor and keeps one ContentValues per run of equal MEDIO codes, writing
	 * it to TMP_VTU when the code changes and once more after the loop. For example, rows ("01",
	 * 100) and ("02", 30), where "02" has type P, give TMP_VTU rows ("01", 100) and ("02", -30).
	 */
	public void FillCustomTable() {
		try {
			// Empties the table so a second filter does not add to earlier rows.
			mainSource.clearData("TMP_VTU");

			getDataSourceById("ventas").getCursor().moveToFirst();

			ContentValues values = null;

			// Starts at null so the first row always opens a new entry with IMP set to 0.
			String lastMedio = null;
			while (!getDataSourceById("ventas").getCursor().getCursor().isAfterLast()) {
				// Codes arrive in ascending MediaPago order, so equal codes are next to each other
				// and can be summed in one entry.
				if (!pBasics.isEquals(lastMedio, getDataSourceById("ventas").getCursor().getString("MEDIO"))) {
					if (values != null) {
						mainSource.insert("TMP_VTU", values);
					}
					lastMedio = getDataSourceById("ventas").getCursor().getString("MEDIO");
					values = new ContentValues();
					values.put("MEDIO", getDataSourceById("ventas").getCursor().getString("MEDIO"));
					values.put("Unbound_Nombre_Medio", cTicket.getNombreMedio(getDataSourceById("ventas").getCursor().getString("MEDIO")));
					values.put("IMP", 0d);
				}

				// payment types "P" and "F" are subtracted from the total
				if (pBasics.isEquals(GetTipoMedio(getDataSourceById("ventas").getCursor().getString("MEDIO")), "P") || pBasics.isEquals(GetTipoMedio(getDataSourceById("ventas").getCursor().getString("MEDIO")), "F"))
					values.put("IMP", values.getAsDouble("IMP") - getDataSourceById("ventas").getCursor().getDouble("IMP"));
				else
					values.put("IMP", values.getAsDouble("IMP") + getDataSourceById("ventas").getCursor().getDouble("IMP"));

				getDataSourceById("ventas").getCursor().moveToNext();
			}

			// Writes the last open entry; when the cursor is empty, values stays null and nothing
			// is inserted.
			if (values != null) {
				mainSource.insert("TMP_VTU", values);
			}

			// Sets the query again and refreshes so the grid and chart read the new contents.
			mainSource.setQuery("SELECT * FROM TMP_VTU");
			mainSource.refreshCursor();
		} catch (Exception e) {
			cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
		}
	}

	/**
	 * Created on first use and never cleared, so each method's type is looked up through cTicket
	 * at most once per form.
	 */
	public ArrayList<PaymentTypeEntry> paymentTypeCache = null;
	/**
	 * Searches the cache in a linear scan; on a miss it asks cTicket.getTipoMedio, caches the
	 * answer, and returns it.
	 */
	public String GetTipoMedio(String Medio) {
		if (paymentTypeCache == null) paymentTypeCache = new ArrayList<PaymentTypeEntry>();

		for (PaymentTypeEntry pm : paymentTypeCache) {
			if (pBasics.isEquals(pm.medio, Medio)) {
				return pm.tipo;
			}
		}

		PaymentTypeEntry pm = new PaymentTypeEntry();
		pm.medio = Medio;
		pm.tipo = cTicket.getTipoMedio(Medio);
		paymentTypeCache.add(pm);

		return pm.tipo;
	}

	/**
	 * Pairs a payment method code with its type as returned by cTicket.getTipoMedio.
	 */
	public class PaymentTypeEntry {
		public String medio;
		public String tipo;
	}
}
