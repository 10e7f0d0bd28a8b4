/*
 * Builds a per-article stock movement report: units and amounts sold on accepted ticket lines, set
 * against units and amounts on accepted 'AC' document lines, with a margin and a margin ratio for
 * each article. createDataConnection registers two grouped queries ("main" for tickets, "albc" for
 * documents), which default to the current month, and an internal source that CreateCustomTable
 * turns into the TMP_MSTOCKS scratch table the grid shows. reloadData empties that table and
 * schedules FillCustomTable, which seeds rows on a worker thread and merges both aggregate cursors
 * into them. When the worker ends, it posts FinishFillTask or ErrorReportTask back to the main
 * thread. The filter button rewrites both queries for the chosen range before reloading, and
 * busyLock guards the busy dialog field that these threads share.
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
import com.selvorix.base.gateway.fpGatewayEditGrid;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.EditorButtonStyler;
import com.selvorix.pos.assist.HelpInfoSetter;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.DateFieldAppender;
import com.selvorix.pos.commons.persistence.DateFieldStringBuilder;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.DateQueryBuilder;
import com.selvorix.pos.reports.aReportFramework;

import java.util.Calendar;

public class aReportStockMovements extends fpGenericData {

	/**
	 * Page layout created by instantiatePage; close() empties it and sets it to null.
	 */
	public LinearLayout pageContainer;
	/**
	 * The "comp_any" source, assigned in CreateCustomTable. It runs the scratch-table DDL and the
	 * per-article lookups during the fill, and it is also the grid's data source, so its query
	 * must end as the full SELECT for the grid to show every row.
	 */
	public fpGenericDataSource tempDataSource;
	/**
	 * Static, so one lock is shared by every instance of this report.
	 */
	public static final Object busyLock = new Object();
	/**
	 * Null whenever no busy dialog is showing; reloadData opens one only when this is null, and
	 * both completion tasks destroy it and reset it to null.
	 */
	public inoutBusy busyDialog = null;

	public aReportStockMovements(Object Container, Context c, cGenericActivity activityForm) {
		// The base class gets null; the context and activity are stored here instead.
		super(null);

		context = c;
		keyFields.add("Codigo");
		instantiatePage((LinearLayout)Container,R.string.Listado_Movimientos_Stock);
		this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		HelpInfoSetter.setHelpInfo(activityForm, R.string.Ayuda___Listado_Movimientos_Stock,R.string.HELPLISTADOMOVIMIENTOSSTOCK, "Ayuda___Listado_Movimientos_Stock");
		activityForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ListadoMovientosStock));

		this.pageLayout = pEnum.PageLayout.Single_Actions;

		this.activityMenu = activityForm.getActivityMenu();
		this.drawerMenu = activityForm.getDrawerMenu();
		this.activityForm = activityForm;
		activityForm.SetTitle(this.getCardCaption());

		// Sends this page's actions to ActionExecuteListener, whose only handled case is the
		// filter button.
		this.setOnDataActionAlternative(ActionExecuteListener);
	}

	private void setGridFrozen(boolean value) {
		// Reaches the Gr_Documentos grid through its gateway; nothing happens if the gateway or
		// its component has not been built yet.
		fpGatewayEditGrid gGrid = ((fpGatewayEditGrid) this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference());
		if (gGrid != null) {
			fpEditGrid cGrid = ((fpEditGrid) gGrid.getComponent());
			if (cGrid != null)
				cGrid.setFreezed(value);
		}
	}

	public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
		@Override
		public boolean executeAction(fpAction pAction) {
			// Only a Custom action with code Bt_ButtonTicketsFiltro does any work; every other
			// action falls through, and the method returns true in all cases.
			switch (pAction.getToolBarAction()) {
				case Custom:
					if (pBasics.isEquals(pAction.getCode(),"Bt_ButtonTicketsFiltro")) {
						pDateRange dateRange = (pDateRange)getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

						// With "all dates" chosen, both queries drop their date conditions but
						// keep the same grouping and ordering.
						if (dateRange.AllDates) {
							fpGenericDataSource dST = getDataSourceById("main");
							dST.setQuery("select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' and LINT.Estado <> 'D' group by LINT.Articulo order by LINT.Articulo asc");
							dST.refreshCursor();

							dST = getDataSourceById("albc");
							// The document source's connection is closed before its query is
							// swapped and refreshed.
							dST.closeDataConnection();
							dST.setQuery("select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\" from td_LineasDocumento LINT, td_CabecerasDocumento CABT where CABT.Codigo = LINT.CodigoDocumento and CABT.Clase = LINT.CodigoClase and CABT.Clase = 'AC' and CABT.Estado = 'A' and LINT.Estado <> 'D' group by LINT.Articulo order by LINT.Articulo asc");
							dST.refreshCursor();
						} else {
							fpGenericDataSource dST = getDataSourceById("main");
							// The from-date is appended after ">= '", and then the to-date and the
							// grouping tail are added. For a chosen range the result reads "...
							// FechaCobro >= '<from>' and FechaCobro <= '<to>' group by
							// LINT.Articulo ...".
							StringBuilder sbQuery = new StringBuilder("select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' and LINT.Estado <> 'D' and FechaCobro >= '");
							DateFieldAppender.appendDateField(dateRange.FromDate,sbQuery,"' and FechaCobro <= '");
							// DateQueryBuilder receives the to-date, the closing text and the data
							// source that takes the finished statement.
							DateQueryBuilder.setDateQuery(dateRange.ToDate,sbQuery,"' group by LINT.Articulo order by LINT.Articulo asc",dST);

							dST = getDataSourceById("albc");
							dST.closeDataConnection();
							// Documents filter on the header's FechaCreacion, while tickets filter
							// on FechaCobro.
							sbQuery = new StringBuilder("select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\" from td_LineasDocumento LINT, td_CabecerasDocumento CABT where CABT.Codigo = LINT.CodigoDocumento and CABT.Clase = LINT.CodigoClase and CABT.Clase = 'AC' and CABT.Estado = 'A' and LINT.Estado <> 'D' and CABT.FechaCreacion >= '");
							DateFieldAppender.appendDateField(dateRange.FromDate,sbQuery,"' and CABT.FechaCreacion <= '");
							DateQueryBuilder.setDateQuery(dateRange.ToDate,sbQuery,"' group by LINT.Articulo order by LINT.Articulo asc",dST);

						}

						// The scratch table is rebuilt from the freshly refreshed aggregate
						// cursors.
						reloadData();
						break;
					}
			}

			return true;
		}
	};

	public final void reloadData() {
		// The short thread only posts FillTableTask to the main looper after 500 ms, so
		// FillCustomTable itself starts on the main thread. When reloadData runs on the main
		// thread, that task cannot start before this method returns, so the table is cleared
		// before it is refilled.
		new Thread(() -> new Handler(Looper.getMainLooper()).postDelayed(new FillTableTask(this),500)).start();

		// Checking under the lock keeps repeated reloads from stacking a second busy dialog on top
		// of the first.
		synchronized (busyLock) {
			if (busyDialog == null)
				busyDialog = inoutBusy.show(context,true);
		}
		// The grid is unfrozen so it shows the emptied table, then frozen again while the worker
		// writes. FinishFillTask or ErrorReportTask unfreezes it afterwards.
		setGridFrozen(false);
		// Relies on tempDataSource, which CreateCustomTable sets from createDataConnection.
		tempDataSource.clearData("TMP_MSTOCKS");
		tempDataSource.refreshCursor();
		setGridFrozen(true);
	}

	public void instantiatePage(LinearLayout Container, int Caption) {
		// viewRoot is the assistpagebody view inside the page that createPage returns.
		this.pageContainer = createPage(Container,Caption);
		this.viewRoot = (RelativeLayout) pageContainer.findViewById(R.id.assistpagebody);
		this.setCardCaption(cCommon.getLanguageString(Caption));
	}

	@Override
	public void manuallyCreateComponents() {

	}

	@Override
	public void createFilterBar() {

	}

	@Override
	public void close() {
		// The base close runs first, and only then are this page's views detached and released.
		super.close();
		if (this.pageContainer!=null) {
			pageContainer.removeAllViews();
			pageContainer.removeAllViewsInLayout();
			pageContainer = null;
		}
	}

	@Override
	public void manuallyDestroyComponents() {

	}

	@Override
	public void createDataConnection() {
		// The default range is the whole current month. In a 30-day month, FromDate is day 1 at
		// 00:00:00 and ToDate is day 30 at 23:59:59.
		pDateRange dateRange = new pDateRange();

		int year = Calendar.getInstance().get(Calendar.YEAR);
		// Calendar.MONTH is zero-based and is passed unchanged both to Calendar.set and to
		// GetMaxDaysInMonth.
		int month = Calendar.getInstance().get(Calendar.MONTH);
		Calendar calTo = Calendar.getInstance();
		calTo.set(year, month, 1, 0, 0, 0);
		dateRange.FromDate = calTo.getTime();

		calTo = Calendar.getInstance();
		calTo.set(year, month, pBasics.GetMaxDaysInMonth(year,month), 23, 59, 59);
		dateRange.ToDate = calTo.getTime();

		// The queries are identical for a training user; only the last addQuery argument changes
		// from "main" to "training".
		if (!cCore.INSTANCE.getTrainingUsuario()) {
			StringBuilder sbQuery = new StringBuilder("select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' and LINT.Estado <> 'D' and FechaCobro >= '");
			DateFieldAppender.appendDateField(dateRange.FromDate,sbQuery,"' and FechaCobro <= '");
			this.addQuery("main", DateFieldStringBuilder.buildDateString(dateRange.ToDate,sbQuery,"' group by LINT.Articulo order by LINT.Articulo asc"), "main");

			sbQuery = new StringBuilder("select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\" from td_LineasDocumento LINT, td_CabecerasDocumento CABT where CABT.Codigo = LINT.CodigoDocumento and CABT.Clase = LINT.CodigoClase and CABT.Clase = 'AC' and CABT.Estado = 'A' and LINT.Estado <> 'D' and CABT.FechaCreacion >= '");
			DateFieldAppender.appendDateField(dateRange.FromDate,sbQuery,"' and CABT.FechaCreacion <= '");
			this.addQuery("albc", DateFieldStringBuilder.buildDateString(dateRange.ToDate,sbQuery,"' group by LINT.Articulo order by LINT.Articulo asc"), "main");
		} else {
			StringBuilder sbQuery = new StringBuilder("select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' and LINT.Estado <> 'D' and FechaCobro >= '");
			DateFieldAppender.appendDateField(dateRange.FromDate,sbQuery,"' and FechaCobro <= '");
			this.addQuery("main", DateFieldStringBuilder.buildDateString(dateRange.ToDate,sbQuery,"' group by LINT.Articulo order by LINT.Articulo asc"), "training");

			sbQuery = new StringBuilder("select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\" from td_LineasDocumento LINT, td_CabecerasDocumento CABT where CABT.Codigo = LINT.CodigoDocumento and CABT.Clase = LINT.CodigoClase and CABT.Clase = 'AC' and CABT.Estado = 'A' and LINT.Estado <> 'D' and CABT.FechaCreacion >= '");
			DateFieldAppender.appendDateField(dateRange.FromDate,sbQuery,"' and CABT.FechaCreacion <= '");
			this.addQuery("albc", DateFieldStringBuilder.buildDateString(dateRange.ToDate,sbQuery,"' group by LINT.Articulo order by LINT.Articulo asc"), "training");
		}

		// Registered with an empty query on "internal"; CreateCustomTable supplies its statements
		// straight away.
		this.addQuery("comp_any","","internal");
		CreateCustomTable();
	}

	public void CreateCustomTable() {
		try {
			tempDataSource = this.getDataSourceById("comp_any");
			// The table is dropped and recreated each time a data connection is created, so its
			// columns always match this definition. Any exception is shown to the user as an error
			// message.
			tempDataSource.setQuery("DROP TABLE [TMP_MSTOCKS]");
			tempDataSource.executeSQL();

			// These columns match the fields declared in createFields and the ContentValues keys
			// written in FillCustomTable.
			tempDataSource.setQuery("CREATE TABLE [TMP_MSTOCKS] (\n" +
					"  [ARTICULO] nvarchar(50)\n" +
					", [Unbound_Nombre_Articulo] nvarchar(100)\n" +
					", [Unbound_Nombre_Familia] nvarchar(100)\n" +
					", [UNI] numeric(18,2)\n" +
					", [IMP] numeric(18,2)\n" +
					", [UNIC] numeric(18,2)\n" +
					", [IMPC] numeric(18,2)\n" +
					", [MARGEN] numeric(18,2)\n" +
					", [PORBENEFICIO] numeric(18,2)\n" +
					");");
			tempDataSource.executeSQL();

			// Leaves the grid's source pointing at the whole scratch table.
			tempDataSource.setQuery("SELECT * FROM TMP_MSTOCKS");
		} catch (Exception e) {
			cCommon.ShowAbstractMessage(context,pEnum.MessageKind.Error,e.getMessage(),e.getStackTrace());
		}
	}

	// Doubles single quotes so a value can be embedded in a quoted SQL literal.
	private static String escapeSqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public void FillCustomTable() {
		try {
			// Everything inside runs on a worker thread, in three passes over TMP_MSTOCKS: seed
			// rows, merge sales, merge purchases.
			new Thread(() -> {
				try {
					double aMarg, aPorc;
					ContentValues cv;
					// A separate source on the "main" connection reads the article master, so the
					// report's own sources keep their cursors.
					fpGenericDataSource dS = new fpGenericDataSource(null);
					dS.setConnectionId("main");
					// Only stock-controlled articles of type 1 or 3 that have no PerteneceA value
					// get a row. Aggregate rows for any other article find no match later and are
					// skipped.
					dS.setQuery("select A.Codigo \"A_Codigo\", A.Nombre \"A_Nombre\", A.Familia \"A_Familia\", A.StMin \"A_StMin\", F.Codigo \"F_Codigo\", F.Nombre \"F_Nombre\" from tm_Articulos A, tm_familias F where F.Codigo = A.Familia and A.ControlaStock = 'S' and (A.Tipo='1' or A.Tipo='3') and (A.PerteneceA is null or A.PerteneceA = '') order by A.Nombre");
					dS.activateDataConnection();
					dS.getCursor().moveToFirst();
					while (!dS.getCursor().getCursor().isAfterLast()) {
						cv = new ContentValues();
						cv.put("ARTICULO",dS.getCursor().getString("A_Codigo"));
						cv.put("Unbound_Nombre_Articulo",dS.getCursor().getString("A_Nombre"));
						cv.put("Unbound_Nombre_Familia",dS.getCursor().getString("F_Nombre"));
						// Every article starts at zero. PORBENEFICIO starts at 1000, the value the
						// later passes use when there is no purchase cost.
						cv.put("UNI",0.0f);
						cv.put("IMP",0.0f);
						cv.put("UNIC",0.0f);
						cv.put("IMPC",0.0f);
						cv.put("MARGEN",0);
						cv.put("PORBENEFICIO",1000.0f);
						tempDataSource.insert("TMP_MSTOCKS",cv);
						dS.getCursor().moveToNext();
					}
					dS.closeDataConnection();
					dS.destroy();
					tempDataSource.refreshCursor();

					// Second pass. For each grouped ticket row, tempDataSource is pointed at that
					// article's single scratch row.
					fpGenericDataSource dST = this.getDataSourceById("main");

					dST.getCursor().moveToFirst();
					while (!dST.getCursor().getCursor().isAfterLast()) {
						tempDataSource.setQuery("SELECT * FROM TMP_MSTOCKS WHERE ARTICULO = '" + escapeSqlLiteral(dST.getCursor().getString("ARTICULO")) + "'");
						tempDataSource.refreshCursor();
						tempDataSource.getCursor().moveToFirst();
						if (tempDataSource.getCursor().getCount() > 0) {
							// The current scratch row is copied whole, so columns not set here are
							// written back unchanged.
							cv = pBasics.getRecord(tempDataSource.getCursor().getCursor());
							if (cv!=null) {
								cv.put("UNI", dST.getCursor().getDouble("UNI"));
								cv.put("IMP", dST.getCursor().getDouble("IMP"));
								// IMPC is still 0 in a freshly seeded table, so MARGEN equals IMP
								// here; for example, IMP 120 gives MARGEN 120.
								aMarg = (cv.getAsDouble("IMP") != null ? cv.getAsDouble("IMP") : 0) - (cv.getAsDouble("IMPC") != null ? cv.getAsDouble("IMPC") : 0);
								cv.put("MARGEN", aMarg);
								cv.put("PORBENEFICIO", 1000.0f);
								// The update matches on ARTICULO through a bound argument,
								// separately from the quoted lookup above.
								tempDataSource.modify("TMP_MSTOCKS",cv,"ARTICULO = ?", new String[] {dST.getCursor().getString("ARTICULO")} );
							}
						}

						dST.getCursor().moveToNext();
					}

					// Third pass, over the 'AC' document totals, which fill the purchase columns.
					dST = this.getDataSourceById("albc");
					dST.getCursor().moveToFirst();
					while (!dST.getCursor().getCursor().isAfterLast()) {
						tempDataSource.setQuery("SELECT * FROM TMP_MSTOCKS WHERE ARTICULO = '" + escapeSqlLiteral(dST.getCursor().getString("ARTICULO")) + "'");
						tempDataSource.refreshCursor();
						tempDataSource.getCursor().moveToFirst();
						if (tempDataSource.getCursor().getCount() > 0) {
							cv = pBasics.getRecord(tempDataSource.getCursor().getCursor());
							if (cv!=null) {
								cv.put("UNIC", dST.getCursor().getDouble("UNI"));
								cv.put("IMPC", dST.getCursor().getDouble("IMP"));
								aMarg = (cv.getAsDouble("IMP") != null ? cv.getAsDouble("IMP") : 0) - (cv.getAsDouble("IMPC") != null ? cv.getAsDouble("IMPC") : 0);
								cv.put("MARGEN", aMarg);
								aMarg = (cv.getAsDouble("MARGEN") != null ? cv.getAsDouble("MARGEN") : 0);
								aPorc = (cv.getAsDouble("IMPC") != null ? cv.getAsDouble("IMPC") : 0);
								// The ratio is divided out only when both margin and cost are
								// non-zero.
								if ((aMarg != 0) && (aPorc != 0)) {
									try {
										cv.put("PORBENEFICIO", aMarg / aPorc);
									} catch (Exception ex) {
										cv.put("PORBENEFICIO", 1000.0f);
									}
								} else {
									// A zero margin gives -1000 and a zero cost gives 1000. When
									// both are zero, the second assignment runs last and leaves
									// 1000.
									if (aMarg == 0) cv.put("PORBENEFICIO", -1000.0f);
									if (aPorc == 0) cv.put("PORBENEFICIO", 1000.0f);
								}

								tempDataSource.modify("TMP_MSTOCKS",cv,"ARTICULO = ?", new String[] {dST.getCursor().getString("ARTICULO")} );
							}
						}

						dST.getCursor().moveToNext();
					}
					// Posted only after both passes finish, so the grid refresh sees the complete
					// table.
					new Handler(Looper.getMainLooper()).postDelayed(new FinishFillTask(this), 100);
				} catch (Exception e) {
					// Any failure inside the worker is reported on the main thread, which also
					// closes the busy dialog.
					new Handler(Looper.getMainLooper()).post(new ErrorReportTask(this, e));
				}
			}).start();
		} catch (Exception e) {
			cCommon.ShowAbstractMessage(context,pEnum.MessageKind.Error,e.getMessage(),e.getStackTrace());
		}
	}

	@Override
	public void createFields() {
		// These field definitions mirror the TMP_MSTOCKS columns; ARTICULO is the only field
		// flagged differently from the rest.
		addField("comp_any","ARTICULO","DM_CODIGO_50",true,false,true);
		addField("comp_any","UNI","DM_NUMERIC_3DEC",false,false);
		addField("comp_any","IMP","DM_MONEY",false,false);
		addField("comp_any","UNIC","DM_NUMERIC_3DEC",false,false);
		addField("comp_any","IMPC","DM_MONEY",false,false);
		addField("comp_any","MARGEN","DM_MONEY",false,false);
		addField("comp_any","PORBENEFICIO","DM_PERCENT_2DEC",false,false);
		addField("comp_any","Unbound_Nombre_Articulo","DM_NOMBRE_60",false,false);
		addField("comp_any","Unbound_Nombre_Familia","DM_NOMBRE_60",false,false);

		// The date-range editor's value is read by the filter action and by Command_Generic.
		addEditor("main",pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas",null,20,71,210,50,"",null,"DM_NOMBRE_20",0);
		addEditor("main",pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro",null, 330, 71,0,50, cCommon.getLanguageString("Filtrar"),this.getDataSourceById("main"), false, "",0).setHideCaption(true);
		EditorButtonStyler.styleEditorButton(this.getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro"),true, true, R.drawable.aa_filter);

		// The grid is bound to comp_any, so it displays TMP_MSTOCKS. The editors that follow name
		// it as their parent, and each becomes a column bound to one scratch field.
		addEditor("main",pEnum.EditorKindEnum.Grid, "Gr_Documentos",null,10,135,-1,-1,"",this.getDataSourceById("comp_any"), true,"",0);
		addEditor("main",pEnum.EditorKindEnum.Edit, "Ed_CodArticulo",this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,170,100,0, cCommon.getLanguageString("Cod. Artículo"), this.getDataSourceById("comp_any").fieldCollectionFindByName("ARTICULO"),"DM_CODIGO_50", true,0);
		addEditor("main",pEnum.EditorKindEnum.Edit, "Ed_CodArticulo1",this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,170,160,0, cCommon.getLanguageString("Nombre Artículo"), this.getDataSourceById("comp_any").fieldCollectionFindByName("Unbound_Nombre_Articulo"),"DM_NOMBRE_60", true,0);
		addEditor("main",pEnum.EditorKindEnum.Edit, "Ed_CodArticulo2",this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,170,100,0, cCommon.getLanguageString("Familia"), this.getDataSourceById("comp_any").fieldCollectionFindByName("Unbound_Nombre_Familia"),"DM_NOMBRE_60", true,0);
		addEditor("main",pEnum.EditorKindEnum.Edit, "Ed_Ventas",this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,90,0, cCommon.getLanguageString("Ventas"), this.getDataSourceById("comp_any").fieldCollectionFindByName("UNI"),"DM_NUMERIC_3DEC", true,0);
		// The amount, margin and ratio columns are hidden in portrait, leaving codes, names and
		// unit counts.
		addEditor("main",pEnum.EditorKindEnum.Edit, "Ed_ImporteV",this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,90,0, cCommon.getLanguageString("Total"), this.getDataSourceById("comp_any").fieldCollectionFindByName("IMP"),"DM_MONEY", true,0).setGridColumnPortraitHide(true);
		addEditor("main",pEnum.EditorKindEnum.Edit, "Ed_Compras",this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,90,0, cCommon.getLanguageString("Compras"), this.getDataSourceById("comp_any").fieldCollectionFindByName("UNIC"),"DM_NUMERIC_3DEC", true,0);
		addEditor("main",pEnum.EditorKindEnum.Edit, "Ed_ImporteC",this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,90,0, cCommon.getLanguageString("Total"), this.getDataSourceById("comp_any").fieldCollectionFindByName("IMPC"),"DM_MONEY", true,0).setGridColumnPortraitHide(true);
		addEditor("main",pEnum.EditorKindEnum.Edit, "Ed_Margen",this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,90,0, cCommon.getLanguageString("Margen"), this.getDataSourceById("comp_any").fieldCollectionFindByName("MARGEN"),"DM_MONEY", true,0).setGridColumnPortraitHide(true);
		addEditor("main",pEnum.EditorKindEnum.Edit, "Ed_PorMargen",this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,90,0, cCommon.getLanguageString("% Margen"), this.getDataSourceById("comp_any").fieldCollectionFindByName("PORBENEFICIO"),"DM_PERCENT_2DEC", true,0).setGridColumnPortraitHide(true);

		// Sales columns use the green cell style and purchase columns the red one.
		this.getDataViewById("main").EditorCollectionFindByName("Ed_Ventas").setColumnClass("CellGreenStyle");
		this.getDataViewById("main").EditorCollectionFindByName("Ed_ImporteV").setColumnClass("CellGreenStyle");
		this.getDataViewById("main").EditorCollectionFindByName("Ed_Compras").setColumnClass("CellRedStyle");
		this.getDataViewById("main").EditorCollectionFindByName("Ed_ImporteC").setColumnClass("CellRedStyle");

		// The sales total, cost and margin columns each show a summed footer with its own label.
		this.getDataViewById("main").EditorCollectionFindByName("Ed_ImporteV").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		this.getDataViewById("main").EditorCollectionFindByName("Ed_ImporteV").setColumnOperationLiteral(cCommon.getLanguageString("Ventas: "));
		this.getDataViewById("main").EditorCollectionFindByName("Ed_ImporteC").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		this.getDataViewById("main").EditorCollectionFindByName("Ed_ImporteC").setColumnOperationLiteral(cCommon.getLanguageString("Coste: "));
		this.getDataViewById("main").EditorCollectionFindByName("Ed_Margen").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		this.getDataViewById("main").EditorCollectionFindByName("Ed_Margen").setColumnOperationLiteral(cCommon.getLanguageString("Margen: "));

		// Links the button to the action with the same code that createActions registers, which
		// ActionExecuteListener recognises.
		this.getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(this.getDataActionById("main").actionCollectionFindByName("Bt_ButtonTicketsFiltro"));
	}

	@Override
	public void createFooterBar() {
	}

	@Override
	public void createActions() {
		addAction("main",0,"Bt_ButtonTicketsFiltro","Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
	}

	@Override
	public void createToolBar() {
	}

	@Override
	public void refreshView() {
		// After the base refresh, the grid gateway is told to act immediately, if the grid exists.
		super.refreshView();
		if (getDataViewById("main").EditorCollectionFindByName("Gr_Documentos")!=null) {
			fpGatewayEditGrid fGrid = ((fpGatewayEditGrid)getDataViewById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference());
			if (fGrid!=null)
				fGrid.DoNow();
		}
	}

	@Override
	public void viewInitialized() {
		super.viewInitialized();
		((cGenericActivity)this.activityForm).autoCreateActionBarElements(getDataToolBarsForView(currentId));
		// The first load uses the current-month queries registered in createDataConnection.
		reloadData();
	}

	public void Command_Generic(pEnum.PrintAction typePrint) {
		// The grid component itself is what gets printed or exported.
		fpEditGrid cGrid = (fpEditGrid)((fpGatewayEditGrid)this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference()).getComponent();
		pDateRange dateRange = (pDateRange)getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

		// With all dates chosen, null bounds are passed to getParsedDates in place of the range.
		if (dateRange.AllDates)
			aReportFramework.doPrintCommand(typePrint,cGrid,(cGenericActivity)this.activityForm,cCommon.getLanguageString(R.string.Ventas_por_tramo_horario), aReportFramework.getParsedDates(null, null));
		else
			aReportFramework.doPrintCommand(typePrint,cGrid,(cGenericActivity)this.activityForm,cCommon.getLanguageString(R.string.Ventas_por_tramo_horario), aReportFramework.getParsedDates(dateRange.FromDate, dateRange.ToDate));
	}

	/**
	 * Holds an explicit owner reference instead of being an inner class. It runs FillCustomTable
	 * on the looper thread, which in turn starts the worker.
	 */
	public static class FillTableTask implements Runnable {
		final aReportStockMovements owner;

		public FillTableTask(final aReportStockMovements owner) { this.owner = owner; }

		@Override
		public void run() {
			owner.FillCustomTable();
		}
	}

	public static class FinishFillTask implements Runnable {
		final aReportStockMovements owner;

		public FinishFillTask(final aReportStockMovements owner) { this.owner = owner; }

		@Override
		public void run() {
			// The grid is unfrozen before the refresh so the newly filled rows appear.
			owner.setGridFrozen(false);
			// The fill passes left tempDataSource filtered to the last article looked up, so the
			// full query is restored before the refresh.
			owner.tempDataSource.setQuery("SELECT * FROM TMP_MSTOCKS");
			owner.tempDataSource.refreshCursor();
			// The dialog is closed under the same lock that reloadData uses to open it.
			synchronized (aReportStockMovements.busyLock) {
				inoutBusy.destroy(owner.busyDialog);
				owner.busyDialog = null;
			}
		}
	}

	public static class ErrorReportTask implements Runnable {
		private final aReportStockMovements owner;
		private final Exception error;

		public ErrorReportTask(final aReportStockMovements owner, final Exception error) {
			this.owner = owner;
			this.error = error;
		}

		@Override
		public void run() {
			// The busy dialog is closed before the error message is shown; this task runs on the
			// main thread.
			synchronized (aReportStockMovements.busyLock) {
				inoutBusy.destroy(owner.busyDialog);
				owner.busyDialog = null;
			}
			// The grid is unfrozen so it responds again after the failed fill.
			owner.setGridFrozen(false);
			cCommon.ShowAbstractMessage(owner.context,pEnum.MessageKind.Error,error.getMessage(),error.getStackTrace());
		}
	}

}
