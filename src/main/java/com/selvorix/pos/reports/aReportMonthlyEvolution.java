/*
 * Builds a report page that compares the daily totals of paid tickets for two chosen months. It
 * shows them either as a two-axis line chart in the "main" view or as a grid in the "grid" view.
 * CreateCustomTable, called from createFields, recreates the scratch table TMP_COMPMES, which
 * holds one row per day number from 1 to 31. FillCustomTable clears that table. For each day it
 * runs one sum query per month against td_CabecerasTicket, derives the difference and ratio, and
 * inserts the row. The filter button and viewInitialized both trigger this refill. The two date
 * ranges and their modes are kept in fields, so manuallyCreateComponents can copy them into the
 * editors of whichever view is shown, because each view owns its own pair of editors.
 */
package com.selvorix.pos.reports;

import android.content.ContentValues;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pDateRange;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.fpEditChartV2;
import com.selvorix.base.components.fpEditGrid;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditChart;
import com.selvorix.base.gateway.fpGatewayEditDateRange;
import com.selvorix.base.gateway.fpGatewayEditGrid;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.HelpInfoSetter;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;

import java.util.Calendar;
import java.util.Date;

public class aReportMonthlyEvolution extends fpGenericData {
	//region Variables
	public LinearLayout pageLayout;
	/**
	 * Set to the "comp_any" source in CreateCustomTable. FillCustomTable depends on it, so
	 * CreateCustomTable must run first.
	 */
	public fpGenericDataSource dataSource;
	/**
	 * Stays null until manuallyCreateComponents builds the defaults, and that null is how it
	 * detects its first call. The filter button overwrites it with the editor value.
	 */
	public pDateRange range = null;
	public pDateRange range2 = null;
	/**
	 * Modes of the two range editors, saved with the ranges so the other view's editors can be put
	 * back in the same mode.
	 */
	public pEnum.DateRangeModeEnum rangeMode;
	public pEnum.DateRangeModeEnum rangeMode2;
	//endregion
	//region Constructor
	public aReportMonthlyEvolution(Object newPageLayout, Context context, cGenericActivity activity){
		super(null);

		this.context = context;
		
		this.keyFields.add("Codigo");

		// Creates the page container and sets the caption before the title call below, which reads
		// that caption through getCardCaption.
		this.instantiatePage((LinearLayout) newPageLayout,R.string.Comparativa_Mensual_Ventas);

		this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		HelpInfoSetter.setHelpInfo(activity, R.string.Ayuda___Comparativa_Mensual_Ventas, R.string.HELPCOMPARATIVAMENSUALVENTAS, "Ayuda___Comparativa_Mensual_Ventas");
		activity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportEvolucionMensual));
		
		this.activityMenu = activity.getActivityMenu();
		this.drawerMenu = activity.getDrawerMenu();
		this.activityForm = activity;
		
		((cGenericActivity) this.activityForm).SetTitle(this.getCardCaption());

		// Routes toolbar actions to ActionExecuteListener, where only the filter button does any
		// work.
		this.setOnDataActionAlternative(ActionExecuteListener);
	}
	//endregion
	//region instantiatePage
	public void instantiatePage(LinearLayout rootLayout, int captionId) {
		// viewRoot is the assistpagebody child of the page just created, looked up on the returned
		// layout.
		this.pageLayout = this.createPage(rootLayout, captionId);
		this.viewRoot = (RelativeLayout) this.pageLayout.findViewById(R.id.assistpagebody);
		this.setCardCaption(cCommon.getLanguageString(captionId));
	}
	//endregion
	//region createActions
	@Override
	public void createActions() {
		// Each view gets the same filter action and a ChangeView action whose last argument names
		// the other view. ButtonGrid therefore switches main to grid and grid to main.
		this.addAction("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
		this.addAction("grid", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");

		this.addAction("main", 0, "ButtonGrid", "ButtonGrid", pEnum.ToolBarAction.ChangeView, "grid");
		this.addAction("grid", 0, "ButtonGrid", "ButtonGrid", pEnum.ToolBarAction.ChangeView, "main");
	}
	//endregion
	//region createDataConnection
	@Override
	public void createDataConnection() {
		// The query text starts empty; CreateCustomTable later points this source at TMP_COMPMES.
		this.addQuery("comp_any", "", "internal");
		this.getDataSourceById("comp_any").activateDataConnection(false);
	}
	//endregion
	//region createFields
	@Override
	public void createFields() {
		// These five fields match the columns created in CreateCustomTable by name, which lets the
		// chart and grid read the inserted rows.
		this.addField("comp_any", "Dia", "DM_NOMBRE_60", false, false);
		this.addField("comp_any", "Importe", "DM_MONEY", false, false);
		this.addField("comp_any", "Importe2", "DM_MONEY", false, false);
		this.addField("comp_any", "Diferencia", "DM_MONEY", false, false);
		this.addField("comp_any", "Porcentaje", "DM_PERCENT_2DEC", false, false);

		// The two layouts differ only in the width of the view-switch button, 100 on full size and
		// 60 otherwise.
		if (pBasics.IsFullSize()){
			this.addEditor("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 210, 50, "", null, "DM_NOMBRE_20", 0);
			this.addEditor("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas2", null, 330 , 71, 210, 50, "", null, "DM_NOMBRE_20", 0);
			this.addEditor("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 640, 71, 0, 50, cCommon.getLanguageString("Filtrar"), null, false, "", 0).setHideCaption(true);
			this.getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true).setButtonOnlyImage(true).setButtonDrawableResource(R.drawable.aa_filter);
			this.addEditor("main", pEnum.EditorKindEnum.Button, "Bt_ButtonGrid", null, 900, 71, 100, 50, cCommon.getLanguageString("Vista Rejilla"), this.getDataSourceById("comp_any"), false, "", 0).setHideCaption(true);
		}else{
			this.addEditor("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 210, 50, "", null, "DM_NOMBRE_20", 0);
			this.addEditor("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas2", null, 330 , 71, 210, 50, "", null, "DM_NOMBRE_20", 0);
			this.addEditor("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 640, 71, 0, 50, cCommon.getLanguageString("Filtrar"), null, false, "", 0).setHideCaption(true);
			this.getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true).setButtonOnlyImage(true).setButtonDrawableResource(R.drawable.aa_filter);
			this.addEditor("main", pEnum.EditorKindEnum.Button, "Bt_ButtonGrid", null, 900, 71, 60, 50, cCommon.getLanguageString("Vista Rejilla"), this.getDataSourceById("comp_any"), false, "", 0).setHideCaption(true);
		}

		this.addEditor("main", pEnum.EditorKindEnum.Chart, "Gr_Chart", null, 10, 135, -1 , -1, cCommon.getLanguageString (R.string.Evolucion_Mensual_Ventas), this.getDataSourceById("comp_any"), true, "", 0);
		// The series titles set here are overwritten in FillCustomTable with the selected months
		// as month/year.
		this.getDataViewById("main").EditorCollectionFindByName("Gr_Chart").setChartSeriesTitle("TITULO");
		this.getDataViewById("main").EditorCollectionFindByName("Gr_Chart").setChartCategoryField("Dia");
		this.getDataViewById("main").EditorCollectionFindByName("Gr_Chart").setChartValueField("Importe");
		this.getDataViewById("main").EditorCollectionFindByName("Gr_Chart").setChartSeries2Title("TITULO");
		this.getDataViewById("main").EditorCollectionFindByName("Gr_Chart").setChartCategory2Field("Mes");
		this.getDataViewById("main").EditorCollectionFindByName("Gr_Chart").setChartValue2Field("Importe2");
		// The first series plots Importe, the first month, and the second plots Importe2, the
		// second month, on two axes.
		this.getDataViewById("main").EditorCollectionFindByName("Gr_Chart").setChartType(pEnum.ChartType.LineTwoAxis);

		// The buttons in each view fire the actions that createActions registered for that same
		// view.
		this.getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(this.getDataActionById("main").actionCollectionFindByName("Bt_ButtonTicketsFiltro"));
		this.getDataViewById("main").EditorCollectionFindByName("Bt_ButtonGrid").setActionOnClick(this.getDataActionById("main").actionCollectionFindByName("ButtonGrid"));


		// The grid view repeats the date editors and buttons because editors belong to one view.
		// manuallyCreateComponents copies the saved ranges into whichever set is shown.
		if (pBasics.IsFullSize()) {
			this.addEditor("grid", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 210, 50, "", null, "DM_NOMBRE_20", 0);
			this.addEditor("grid", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas2", null, 330, 71, 210, 50, "", null, "DM_NOMBRE_20", 0);
			this.addEditor("grid", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 640, 71, 0, 50, cCommon.getLanguageString("Filtrar"), null, false, "", 0).setHideCaption(true);
			this.getDataViewById("grid").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true).setButtonOnlyImage(true).setButtonDrawableResource(R.drawable.aa_filter);
			this.addEditor("grid", pEnum.EditorKindEnum.Button, "Bt_ButtonGrid", null, 900, 71, 100, 50, cCommon.getLanguageString("Vista Gr\u00e1fica"), this.getDataSourceById("comp_any"), false, "", 0).setHideCaption(true);
		}else{
			this.addEditor("grid", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 210, 50, "", null, "DM_NOMBRE_20", 0);
			this.addEditor("grid", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas2", null, 330, 71, 210, 50, "", null, "DM_NOMBRE_20", 0);
			this.addEditor("grid", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 640, 71, 0, 50, cCommon.getLanguageString("Filtrar"), null, false, "", 0).setHideCaption(true);
			this.getDataViewById("grid").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true).setButtonOnlyImage(true).setButtonDrawableResource(R.drawable.aa_filter);
			this.addEditor("grid", pEnum.EditorKindEnum.Button, "Bt_ButtonGrid", null, 900, 71, 60, 50, cCommon.getLanguageString("Vista Gr\u00e1fica"), this.getDataSourceById("comp_any"), false, "", 0).setHideCaption(true);
		}
		this.getDataViewById("grid").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(this.getDataActionById("grid").actionCollectionFindByName("Bt_ButtonTicketsFiltro"));
		this.getDataViewById("grid").EditorCollectionFindByName("Bt_ButtonGrid").setActionOnClick(this.getDataActionById("grid").actionCollectionFindByName("ButtonGrid"));

		this.addEditor("grid", pEnum.EditorKindEnum.Grid, "Gr_Ventas", null, 10, 135, -1, -1, "", this.getDataSourceById("comp_any"), true, "", 0).setGridSelectable(false).setHideCaption(true);
		// Grid columns, each bound to one comp_any field; the Porcentaje column is hidden in
		// portrait.
		this.addEditor("grid", pEnum.EditorKindEnum.Edit, "Ed_Codigo", this.getDataViewById("grid").EditorCollectionFindByName("Gr_Ventas"), 50, 170, 70 , 0, cCommon.getLanguageString("Dia"), this.getDataSourceById("comp_any").fieldCollectionFindByName("Dia"), "DM_CODIGO_20", true, 0);
		this.addEditor("grid", pEnum.EditorKindEnum.Edit, "Ed_Importe", this.getDataViewById("grid").EditorCollectionFindByName("Gr_Ventas"), 50, 210, 225, 0, cCommon.getLanguageString("Importe 1"), this.getDataSourceById("comp_any").fieldCollectionFindByName("Importe"), "DM_MONEY", true, 0);
		this.addEditor("grid", pEnum.EditorKindEnum.Edit, "Ed_Importe2", this.getDataViewById("grid").EditorCollectionFindByName("Gr_Ventas"), 50, 210, 225, 0, cCommon.getLanguageString("Importe 2"), this.getDataSourceById("comp_any").fieldCollectionFindByName("Importe2"), "DM_MONEY", true, 0);
		this.addEditor("grid", pEnum.EditorKindEnum.Edit, "Ed_Diferencia", this.getDataViewById("grid").EditorCollectionFindByName("Gr_Ventas"), 50, 210, 225, 0, cCommon.getLanguageString("Diferencia"), this.getDataSourceById("comp_any").fieldCollectionFindByName("Diferencia"), "DM_MONEY", true, 0);
		this.addEditor("grid", pEnum.EditorKindEnum.Edit, "Ed_Porcentaje", this.getDataViewById("grid").EditorCollectionFindByName("Gr_Ventas"), 50, 210, 100, 0, cCommon.getLanguageString("Porcentaje"), this.getDataSourceById("comp_any").fieldCollectionFindByName("Porcentaje"), "DM_PERCENT_2DEC", true, 0).setGridColumnPortraitHide(true);


		// Builds the scratch table once the fields exist, which also sets the dataSource field
		// used by FillCustomTable.
		this.CreateCustomTable();

	}
	//endregion
	//region CreateCustomTable
	public void CreateCustomTable (){
		try
		{
			// The chart and grid are both bound to this source, so the SELECT set at the end makes
			// them read the scratch table.
			dataSource = this.getDataSourceById("comp_any");
			// The table is dropped and recreated on every page creation. A drop of a table that
			// does not exist yet only makes executeSQL return false; any exception is reported
			// through the catch below and skips the steps after it.
			dataSource.setQuery("DROP TABLE [TMP_COMPMES]");
			dataSource.executeSQL();

			// The columns match the comp_any fields, and amounts are stored with two decimals.
			dataSource.setQuery("CREATE TABLE [TMP_COMPMES] (\n" +
					"  [Dia] nvarchar(50)\n" +
					", [Importe] numeric(18,2)\n" +
					", [Importe2] numeric(18,2)\n" +
					", [Diferencia] numeric(18,2)\n" +
					", [Porcentaje] numeric(18,2)\n"+
					");");
			dataSource.executeSQL();

			dataSource.setQuery("SELECT * FROM TMP_COMPMES");
		}
		catch(Exception ex)
		{
			cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, ex.getMessage(), ex.getStackTrace());
		}

	}
	//endregion
	//region FillCustomTable
	public void FillCustomTable()
	{
		// Stored when a day has no sales, when the day number does not exist in the month, or when
		// the two amounts are equal.
		Float zeroAmount = 0f;
		try
		{
			// Empties the table first, so a repeated filter replaces the 31 rows instead of adding
			// more.
			dataSource.clearData("TMP_COMPMES");

			String connectionId = "main";
			// Training users read tickets through the "training" connection instead of "main".
			if (cCore.INSTANCE.getTrainingUsuario())
				connectionId = "training";

			// Declare & init the dates of both ranges
			pDateRange rango = (pDateRange) this.getDataViewById(actualView.getId()).EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
			// Both ranges are read from the active view's editors, not from the saved range
			// fields.
			pDateRange rango2 = (pDateRange) this.getDataViewById(actualView.getId()).EditorCollectionFindByName("Ed_RangoFechas2").GetCurrentValue();

			Date currentFirstDate ; // Start of the day in process, first month
			Date currentLastDate ; // End of the day in process (23:59:59), first month
			Date lastFirstDate ; // Start of the day in process, second month
			Date lastLastDate; // End of the day in process (23:59:59), second month

			int    currentdia;
			// Only each range's start date matters: its year and month choose the month compared,
			// whatever the end date. getYear counts years since 1900 and getMonth is zero-based,
			// which is the form the Date constructor below expects.
			int anio = rango.FromDate.getYear();
			int mes = rango.FromDate.getMonth();
			int anio2 = rango2.FromDate.getYear();
			int mes2 = rango2.FromDate.getMonth();

			// Example: a first range starting in March 2024 gives anio 124 and mes 2, so the title
			// is "3/2024".
			getDataViewById("main").EditorCollectionFindByName("Gr_Chart").setChartSeriesTitle((String.valueOf(mes+1)+"/"+String.valueOf(anio+1900)));
			getDataViewById("main").EditorCollectionFindByName("Gr_Chart").setChartSeries2Title((String.valueOf(mes2+1)+"/"+String.valueOf(anio2+1900)));


			// 31 rows are always made, so months of any length line up by day number. Each row
			// gets Diferencia as Importe2 minus Importe and Porcentaje as that difference divided
			// by Importe, rounded to two decimals. For example, 200 and 250 give 50 and 0.25. A
			// zero difference stores 0, and a nonzero difference over a zero first amount stores
			// 1000.
			for (int currentday = 1; currentday <= 31; currentday++) {

				currentdia = currentday;
				// For day 31 of a 30-day month this Date rolls over to day 1 of the next month;
				// the month checks further down catch that case.
				currentFirstDate = new Date(anio, mes, currentdia, 0,0,0); // Month 0 = january
				Calendar cal = Calendar.getInstance();
				cal.setTime(currentFirstDate);
				currentLastDate = new Date(anio, mes, currentdia, 23,59,59);

				lastFirstDate = new Date(anio2 , mes2, currentdia, 0, 0, 0); // Month 0 = january
				cal = Calendar.getInstance();
				cal.setTime(lastFirstDate);
				lastLastDate = new Date(anio2, mes2, currentdia, 23,59,59);


				// Init local variables
				ContentValues newRegister = new ContentValues();

				//region Fill Dia
				newRegister.put("Dia", String.valueOf(currentdia));
				//endregion

				//region Fill Importe
				fpGenericDataSource auxQuery = new fpGenericDataSource(null);
				auxQuery.setConnectionId(connectionId);
				// Sums Importe over tickets with Estado 'A' and Tipo A, B or N whose FechaCobro
				// falls within this single day of the first month.
				auxQuery.setQuery("SELECT sum (Importe) \"IMPORTE\" FROM td_CabecerasTicket "
						+ "where Estado = 'A' "
						+ " and Tipo in ('A', 'B', 'N') "
						+ " and FechaCobro >= '" + pBasics.getFieldFromDate(currentFirstDate) + "'"
						+ " and FechaCobro <= '" + pBasics.getFieldFromDate(currentLastDate) + "'");

				auxQuery.activateDataConnection(false);

				// A SQL SUM with no matching rows still returns one row whose value is null, and
				// that null is stored as zero.
				if (auxQuery.getCursor().getCount() > 0)
				{
					auxQuery.getCursor().moveToFirst();

					if (auxQuery.getCursor().isNull("IMPORTE"))
						newRegister.put("Importe", zeroAmount);
					else
						newRegister.put("Importe", Double.valueOf(auxQuery.getCursor().getDouble("IMPORTE")));
				}
				// Each day's query source is closed and destroyed before the next one is built.
				auxQuery.closeDataConnection();
				auxQuery.destroy();
				// A day number past the month's end rolls into the next month; its row stays at 0.
				if (currentFirstDate.getMonth() != mes)
					newRegister.put("Importe", zeroAmount);

				//endregion

				//region Fill Importe2

				auxQuery = new fpGenericDataSource(null);
				auxQuery.setConnectionId(connectionId);
				// The same sum as above, for the same day number in the second month.
				auxQuery.setQuery("SELECT sum (Importe) \"IMPORTE\" FROM td_CabecerasTicket "
						+ "where Estado = 'A' "
						+ " and Tipo in ('A', 'B', 'N') "
						+ " and FechaCobro >= '" + pBasics.getFieldFromDate(lastFirstDate) + "'"
						+ " and FechaCobro <= '" + pBasics.getFieldFromDate(lastLastDate) + "'");
				auxQuery.activateDataConnection(false);
				if (auxQuery.getCursor().getCount() > 0)
				{
					auxQuery.getCursor().moveToFirst();

					if (auxQuery.getCursor().isNull("IMPORTE"))
						newRegister.put("Importe2", zeroAmount);
					else
						newRegister.put("Importe2", Double.valueOf(auxQuery.getCursor().getDouble("IMPORTE")));
				}
				auxQuery.closeDataConnection();
				auxQuery.destroy();
				// The same roll-over guard for the second month. Example: with mes2 1 (February)
				// in a non-leap year, day 30 becomes 2 March, getMonth returns 2, and Importe2 is
				// zeroed.
				if (lastFirstDate.getMonth() != mes2)
					newRegister.put("Importe2", zeroAmount);

				//endregion

				//region Fill Diferencia
				newRegister.put("Diferencia", newRegister.getAsDouble("Importe2") - newRegister.getAsDouble("Importe"));
				//endregion

				//region Fill Porcentaje
				if (newRegister.getAsDouble("Diferencia") == 0)
					newRegister.put("Porcentaje", zeroAmount);
				else if (newRegister.getAsDouble("Importe") != 0)
					newRegister.put("Porcentaje", Double.valueOf(pBasics.roundd(newRegister.getAsDouble("Diferencia") / newRegister.getAsDouble("Importe"), 2)));
				else
					newRegister.put("Porcentaje", Double.valueOf(1000.0));

				//endregion

				dataSource.insert("TMP_COMPMES", newRegister);
			}
			// Points the source back at the scratch table and refreshes its cursor, so the chart
			// and grid show the new rows.
			dataSource.setQuery("SELECT * FROM TMP_COMPMES");
			dataSource.refreshCursor();
		}
		catch(Exception ex)
		{
			// Any failure stops the loop, and the rows inserted before it remain in the table.
			cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, ex.getMessage(), ex.getStackTrace());
		}
	}
	//endregion
	//region GetMes
	public String GetMes (int month){
		// Maps a 1-based month number to its Spanish name, so the zero-based value from
		// Date.getMonth needs 1 added first. Anything outside 1 to 12 gives "Mes incorrecto".
		switch (month){
			case 1:return "Enero";
			case 2: return "Febrero";
			case 3: return "Marzo";
			case 4: return "Abril";
			case 5: return "Mayo";
			case 6: return "Junio";
			case 7: return "Julio";
			case 8: return "Agosto";
			case 9: return "Septiembre";
			case 10: return "Octubre";
			case 11: return "Noviembre";
			case 12: return "Diciembre";
			default: return "Mes incorrecto";
		}
	}
	//endregion
	//region refreshView
	@Override
	public void refreshView(){
		// After the base refresh, calls DoNow on the grid gateway when both the grid editor and
		// its component reference exist.
		super.refreshView();
		if (this.getDataViewById("grid").EditorCollectionFindByName("Gr_Ventas") != null){
			fpGatewayEditGrid grid = (fpGatewayEditGrid) this.getDataViewById("grid").EditorCollectionFindByName("Gr_Ventas").getComponentReference();
			if (grid != null)
				grid.DoNow();
		}
	}
	//endregion
	//region manuallyCreateComponents
	@Override
	public void manuallyCreateComponents() {
		// The first call builds the default ranges; later calls restore the saved ranges and modes
		// into the active view's editors.
		if (range == null){
			// INIT default dateranges -----------------------------------
			// Init range and rangeMode variables

			range = new pDateRange();
			// The default first range is the current month, from day 1 at 00:00:00 to its last day
			// at 23:59:59.
			int anio = Calendar.getInstance().get(Calendar.YEAR);
			int mes = Calendar.getInstance().get(Calendar.MONTH);
			Calendar cal = Calendar.getInstance();
			cal.set(anio, mes, 1, 0, 0, 0);
			range.FromDate = cal.getTime();
			cal = Calendar.getInstance();
			cal.set(anio, mes, 1, 23,59,59);
			// getActualMaximum gives the month's length, for example 29 for February 2024, so
			// ToDate lands on the last day.
			int maxdiames = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			cal.set(anio, mes, maxdiames, 23,59,59);
			range.ToDate = cal.getTime();
			fpGatewayEditDateRange ger = (fpGatewayEditDateRange) this.getDataViewById(actualView.getId()).EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
			ger.setFromDate(range.FromDate);
			ger.setToDate(range.ToDate);
			ger.setDateRangeMode(pEnum.DateRangeModeEnum.Month);
			rangeMode = pEnum.DateRangeModeEnum.Month;

			range2 = new pDateRange();
			anio = Calendar.getInstance().get(Calendar.YEAR);
			// The default second range is the previous month. In January mes becomes -1 and wraps
			// to December of the prior year.
			mes = Calendar.getInstance().get(Calendar.MONTH) - 1;
			if (mes == -1){
				anio -=1;
				mes = 11;
			}
			cal = Calendar.getInstance();
			cal.set(anio, mes, 1, 0, 0, 0);
			range2.FromDate = cal.getTime();
			cal = Calendar.getInstance();
			cal.set(anio, mes, 1, 23,59,59);
			maxdiames = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			cal.set(anio, mes, maxdiames, 23,59,59);
			range2.ToDate = cal.getTime();
			ger = (fpGatewayEditDateRange) this.getDataViewById(actualView.getId()).EditorCollectionFindByName("Ed_RangoFechas2").getComponentReference();
			ger.setFromDate(range2.FromDate);
			ger.setToDate(range2.ToDate);
			ger.setDateRangeMode(pEnum.DateRangeModeEnum.Month);
			rangeMode2 = pEnum.DateRangeModeEnum.Month;

		}else if (pBasics.isEquals(actualView.getId(), "main")){
			// Copies the saved ranges and modes into the main view's editors.
			fpGatewayEditDateRange ger = (fpGatewayEditDateRange) this.getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
			ger.setFromDate(range.FromDate);
			ger.setToDate(range.ToDate);
			ger.setDateRangeMode(rangeMode);

			ger = (fpGatewayEditDateRange) this.getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas2").getComponentReference();
			ger.setFromDate(range2.FromDate);
			ger.setToDate(range2.ToDate);
			ger.setDateRangeMode(rangeMode2);
		}else{
			// Any view id other than "main" is treated as the grid view here.
			fpGatewayEditDateRange ger = (fpGatewayEditDateRange) this.getDataViewById("grid").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
			ger.setFromDate(range.FromDate);
			ger.setToDate(range.ToDate);
			ger.setDateRangeMode(rangeMode);

			ger = (fpGatewayEditDateRange) this.getDataViewById("grid").EditorCollectionFindByName("Ed_RangoFechas2").getComponentReference();
			ger.setFromDate(range2.FromDate);
			ger.setToDate(range2.ToDate);
			ger.setDateRangeMode(rangeMode2);
		}
	}
	//endregion
	//region manuallyDestroyComponents
	@Override
	public void manuallyDestroyComponents() {}
	//endregion
	//region createFilterBar
	@Override
	public void createFilterBar(){
	}
	//endregion
	//region createToolBar
	@Override
	public void createToolBar() {
	}
	//endregion
	//region createFooterBar
	@Override
	public void createFooterBar() {
	}
	//endregion
	//region close
	@Override
	public void close() {
		// The base close runs first. The page's views are then removed and the reference cleared,
		// so a second close skips this block.
		super.close();
		if (this.pageLayout != null) {
			this.pageLayout.removeAllViews();
			this.pageLayout.removeAllViewsInLayout();
			this.pageLayout = null;
		}

	}
	//endregion
	//region viewInitialized
	@Override
	public void viewInitialized() {
		// Only the main view has the chart, which is unfrozen before the refill.
		if (pBasics.isEquals(actualView.getId(), "main")) {
			fpGatewayEditChart cp = (fpGatewayEditChart) this.getDataViewById("main").EditorCollectionFindByName("Gr_Chart").getComponentReference();
			fpEditChartV2 cc = (fpEditChartV2) cp.getComponent();
			cc.Unfreeze();
		}
		// Each call refills the table, running two sum queries for each of the 31 days.
		this.FillCustomTable();
	}
	//endregion
	//region ActionExecuteListener
	public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
		@Override
		public boolean executeAction(fpAction action) {
			// Only Custom actions are handled here; other kinds, such as ChangeView, return false.
			pEnum.ToolBarAction askAction = action.getToolBarAction();
			switch (askAction) {
				case Custom:
					String askId = action.getCode();

					if (pBasics.isEquals(askId, "Bt_ButtonTicketsFiltro")) {
						//refresh de filtro
						range = (pDateRange) getDataViewById(actualView.getId()).EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
						range2 = (pDateRange) getDataViewById(actualView.getId()).EditorCollectionFindByName("Ed_RangoFechas2").GetCurrentValue();
						rangeMode = ((fpGatewayEditDateRange) getDataViewById(actualView.getId()).EditorCollectionFindByName("Ed_RangoFechas").getComponentReference()).getDateRangeMode();
						rangeMode2 = ((fpGatewayEditDateRange) getDataViewById(actualView.getId()).EditorCollectionFindByName("Ed_RangoFechas2").getComponentReference()).getDateRangeMode();
						FillCustomTable();
					}

					// Any Custom action counts as handled, even one whose code is not the filter
					// button.
					return true;
				default:
					return false;
			}
		}
	};
	//endregion
	//region Command_Generic
	public void Command_Generic(pEnum.PrintAction action){
		// Printing works only from the grid view, because it prints the grid component.
		if (pBasics.isEquals(this.actualView.getId(), "grid") == false)
			return;
		fpEditGrid gridControl = (fpEditGrid) ((fpGatewayEditGrid) this.getDataViewById("grid").EditorCollectionFindByName("Gr_Ventas").getComponentReference()).getComponent();

		pDateRange RANGO3 = (pDateRange) this.getDataViewById(this.actualView.getId()).EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
		pDateRange RANG04 = (pDateRange) this.getDataViewById(this.actualView.getId()).EditorCollectionFindByName("Ed_RangoFechas2").GetCurrentValue();

		// As in FillCustomTable, only each range's start date picks the month, whatever its end
		// date.
		int anio1 = RANGO3.FromDate.getYear();
		int mes1 = RANGO3.FromDate.getMonth();
		int anio2 = RANG04.FromDate.getYear();
		int mes2 = RANG04.FromDate.getMonth();

		Calendar cal = Calendar.getInstance();
		// Calendar takes the full year, so 1900 is added back. Example: a start in February 2024
		// gives anio1 124 and month 1. The maximum is 29 days, so the period runs from 1 February
		// at 00:00:00 to 29 February at 23:59:59.
		cal.set(anio1+1900, mes1, 1, 0,0,0);
		int maxdiamesfrom = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		Date from = cal.getTime();
		cal = Calendar.getInstance();
		cal.set(anio1+1900, mes1, maxdiamesfrom, 23,59,59);
		Date to = cal.getTime();
		cal = Calendar.getInstance();
		cal.set(anio2+1900, mes2, 1, 0,0,0);
		int maxdiamesfrom2 = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		Date from2 = cal.getTime();
		cal = Calendar.getInstance();
		cal.set(anio2+1900, mes2, maxdiamesfrom2, 23,59,59);
		Date to2 = cal.getTime();

		// Passes both full-month periods, the report title and the grid to the shared print
		// routine.
		aReportFramework.doPrintCommand(action, gridControl, (cGenericActivity) activityForm, cCommon.getLanguageString(R.string.Comparativa_Mensual_Ventas), aReportFramework.getParsedDates(from, to, from2, to2));
	}
	//endregion
}
