/*
 * Lists ticket headers in state 'A' from td_CabecerasTicket in a grid, filtered by date range,
 * charging user and ticket type scope, with count and sum footers and a print command. The
 * constructor builds the page and registers ActionExecuteListener, which runs when the filter
 * button fires its Custom action. That listener rebuilds the SQL of the "main" data source from
 * the current editor values and reloads it. The starting query and the date editor both use the
 * same last-30-days range, so the grid matches the filter shown. Command_Generic prints the grid
 * with the chosen dates, and close releases the page views.
 */
package com.selvorix.pos.reports;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pDateRange;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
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
import com.selvorix.pos.commons.persistence.DateFieldAppender;
import com.selvorix.pos.commons.persistence.DateFieldStringBuilder;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.documents.DateQueryBuilder;
import com.selvorix.pos.helpers.Last30DaysHelper;
import com.selvorix.pos.themes.api.cInterface;

import java.text.DecimalFormat;

public class aReportReceipts extends fpGenericData {
	public LinearLayout pageContainer;

	/**
	 * Handles toolbar actions for this page; only the filter button's Custom action does work, the
	 * rest fall through to the true return.
	 */
	public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
		@Override
		public boolean executeAction(fpAction Action) {
			switch (Action.getToolBarAction()) {
				case Custom:
					if (pBasics.isEquals(Action.getCode(),"Bt_ButtonTicketsFiltro"))
					{
						// Reads all three filter editors on each click, so the query always
						// reflects what is on screen at that moment.
						pDateRange pRango = (pDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
						String sNombreUsuario = (String) getDataViewById("main").EditorCollectionFindByName("Ed_NombreUsuarios").GetCurrentValue();
						String sFilterTipo;
						// Ed_Scope is made mandatory in createFields, so a value is expected here
						// for the string switch below.
						sFilterTipo = (String) getDataViewById("main").EditorCollectionFindByName("Ed_Scope").GetCurrentValue();
						// Turns the scope code into an SQL fragment: "B" adds no type filter, "N"
						// keeps types X, Y and Z, and "F" or any other code keeps types A, B and
						// N, the same set the starting query uses.
						switch (sFilterTipo)
						{
							case "B":
								sFilterTipo = " ";
								break;
							case "N":
								sFilterTipo = " and Tipo in ('X', 'Y', 'Z') ";
								break;
							case "F":
								sFilterTipo = " and Tipo in ('A', 'B', 'N') ";
								break;
							default:
								sFilterTipo = " and Tipo in ('A', 'B', 'N') ";
								break;
						}
						// An empty or null user name means no UsuarioCobro clause, so tickets from
						// every user are listed.
						if (!pBasics.isNotNullAndEmpty(sNombreUsuario))
						{
							// With AllDates set, no FechaCobro bounds are added and only the
							// state, type and order clauses apply.
							if (pRango.AllDates)
							{
								fpGenericDataSource pQuery = getDataSourceById("main");
								pQuery.setQuery("SELECT * FROM td_CabecerasTicket where Estado = 'A' ".concat(sFilterTipo).concat(" order by FechaCobro desc"));
								pQuery.refreshCursor();
							}
							else
							{
								// Builds "... FechaCobro >= '<from>' and FechaCobro <= '" in the
								// builder, then DateQueryBuilder gets the to-date, the closing
								// quote with the order clause, and the data source that receives
								// the finished query.
								StringBuilder sSQL = new StringBuilder("SELECT * FROM td_CabecerasTicket where Estado = 'A' ".concat(sFilterTipo).concat(" and FechaCobro >= '"));
								DateFieldAppender.appendDateField(pRango.FromDate, sSQL, "' and FechaCobro <= '");
								fpGenericDataSource pQuery = getDataSourceById("main");
								DateQueryBuilder.appendDateClause(pRango.ToDate, sSQL, "' order by FechaCobro desc", pQuery);
							}
						}
						else
						{
							if (pRango.AllDates)
							{
								fpGenericDataSource pQuery = getDataSourceById("main");
								// Doubling single quotes keeps a name such as O'Neil inside the
								// SQL string literal, as O''Neil.
								pQuery.setQuery("SELECT * FROM td_CabecerasTicket where Estado = 'A' ".concat(sFilterTipo).concat(" and UsuarioCobro = '").concat(sNombreUsuario.replace("'", "''")).concat("' order by FechaCobro desc"));
								pQuery.refreshCursor();
							}
							else
							{
								StringBuilder sSQL = new StringBuilder("SELECT * FROM td_CabecerasTicket where Estado = 'A' ".concat(sFilterTipo).concat(" and UsuarioCobro = '").concat(sNombreUsuario.replace("'", "''")).concat("' and FechaCobro >= '"));
								DateFieldAppender.appendDateField(pRango.FromDate, sSQL, "' and FechaCobro <= '");
								fpGenericDataSource pQuery = getDataSourceById("main");
								DateQueryBuilder.appendDateClause(pRango.ToDate, sSQL, "' order by FechaCobro desc", pQuery);
							}
						}
					}
					break;
			}
			// Returns true for every action, including ones this listener ignores.
			return true;
		}
	};


	/**
	 * The parent must be a LinearLayout, because instantiatePage casts it to one to host the page.
	 */
	public aReportReceipts(Object parent, Context context, cGenericActivity activity) {
		super(null);
		this.context = context;
		// Codigo is the key field of the grid rows.
		keyFields.add("Codigo");
		instantiatePage((LinearLayout) parent,R.string.Lista_de_Tickets);
		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		HelpInfoSetter.setHelpInfo(activity, 	R.string.Ayuda___Lista_de_Tickets, R.string.HELPLISTATICKETS,"Ayuda___Lista_de_Tickets");
		activity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportTickets));
		pageLayout = pEnum.PageLayout.Single;
		activityMenu = activity.getActivityMenu();
		drawerMenu = activity.getDrawerMenu();
		activityForm = activity;
		activity.SetTitle(getCardCaption());
		// Routes data actions, including the filter button, to ActionExecuteListener.
		setOnDataActionAlternative(ActionExecuteListener);
	}

	public void instantiatePage(LinearLayout root, int title)
	{
		// viewRoot is the assistpagebody layout inside the created page, and the other editors are
		// placed there.
		pageContainer = createPage(root,title);
		viewRoot = (RelativeLayout) pageContainer.findViewById(R.id.assistpagebody);
		setCardCaption(cCommon.getLanguageString(title));
	}

	/**
	 * Sends the grid and a date range to aReportFramework for the requested print action; with
	 * AllDates the range is parsed from two nulls instead of the editor's dates.
	 */
	public void Command_Generic(pEnum.PrintAction PrintAction) {
		pDateRange pRango = (pDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
		fpEditGrid gr_Documentos = (fpEditGrid) ((fpGatewayEditGrid) getDataViewById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference()).getComponent();

		if (pRango.AllDates)
			aReportFramework.doPrintCommand(PrintAction, gr_Documentos,(cGenericActivity)  activityForm,cCommon.getLanguageString(R.string.Lista_de_Tickets),aReportFramework.getParsedDates(null,null));
		else
			aReportFramework.doPrintCommand(PrintAction, gr_Documentos,(cGenericActivity)  activityForm,cCommon.getLanguageString(R.string.Lista_de_Tickets),aReportFramework.getParsedDates(pRango.FromDate,pRango.ToDate));
	}
	@Override
	public void createFilterBar() {

	}

	@Override
	public void createToolBar() {

	}

	/**
	 * Declares the columns read from the "main" query, then the filter editors, the grid with its
	 * columns and the footer operations.
	 */
	@Override
	public void createFields() {
		addField("main","Caja","DM_CODIGO_20",true,false,true);
		addField("main","Codigo","DM_NUMERIC_0DEC",true,false,true);
		addField("main","CodigoFiscal","DM_NUMERIC_0DEC",true,false);
		addField("main","FechaCobro","DM_DATETIME",false,false);
		// Unbound_NombreAnalitica is captioned "Cliente" and shown in the Ed_Nombre column.
		addField("main","Unbound_NombreAnalitica","DM_NOMBRECLIENTES",false,false,true,"Cliente");
		addField("main","BaseImponible","DM_MONEY",false,false);
		addField("main","Impuestos","DM_MONEY",false,false);
		addField("main","Importe","DM_MONEY",false,false);
		addField("main","Impresiones","DM_NUMERIC_0DEC",false,false);
		addField("main","Tipo","DM_TIPO_TICKET",false,false);

		addEditor("main", pEnum.EditorKindEnum.DateRange,     "Ed_RangoFechas", 	 	   null,20,71 ,210,50, "", null,"DM_NOMBRE_20", 0);
		addEditor("main", pEnum.EditorKindEnum.ComboBox,     "Ed_NombreUsuarios", 	   null,40,71 ,260,50, "", null,"DM_NOMBREUSUARIOS", 0);
		getDataViewById("main").EditorCollectionFindByName("Ed_NombreUsuarios").setValueMandatory(false);
		getDataViewById("main").EditorCollectionFindByName("Ed_NombreUsuarios").setHideCaption(true);
		addEditor("main", pEnum.EditorKindEnum.ComboBox,     "Ed_Scope", 	   null,50,71 ,160,50, "", null,"DM_TIPO_TICKET_SEARCH", 0);
		getDataViewById("main").EditorCollectionFindByName("Ed_Scope").setValueMandatory(true);
		getDataViewById("main").EditorCollectionFindByName("Ed_Scope").setHideCaption(true);
		// The filter button has no width of its own and shows the filter icon applied by
		// EditorButtonStyler on the next line.
		addEditor("main", pEnum.EditorKindEnum.Button,     "Bt_ButtonTicketsFiltro", null,330,71 ,0,50,  cCommon.getLanguageString("Filtrar"), getDataSourceById("main"), false,"", 0).setHideCaption(true);
		EditorButtonStyler.styleEditorButton(getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro"), true, true, R.drawable.aa_filter);

		// The grid is not selectable, and the Edit editors below name it as their parent, so they
		// become its columns.
		addEditor("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null,10,135, -1,-1, "", getDataSourceById("main"), true,"", 0).setGridSelectable(false).setHideCaption(true);
		addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Caja", 			getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,170, 30,cCommon.getLanguageString("Caja"), getDataSourceById("main").fieldCollectionFindByName("Caja"), "DM_CODIGO_20", 0).setGridColumnPortraitHide(true);
		addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", 			getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,170, 60,cCommon.getLanguageString("Código"), getDataSourceById("main").fieldCollectionFindByName("Codigo"), "DM_NUMERIC_0DEC", 0).setGridColumnPortraitHide(true);
		// The invoice column is 100 wide, or 120 when cTicket.GetEmpresaIdLocal returns a
		// non-empty value.
		int docbw = 100;
		if (pBasics.isNotNullAndEmpty(cTicket.GetEmpresaIdLocal()))
			docbw = 120;
		addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_CodigoFiscal", 			getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,170,docbw,cCommon.getLanguageString("Factura"), getDataSourceById("main").fieldCollectionFindByName("CodigoFiscal"), "DM_NUMERIC_0DEC", 0);
		getDataViewById("main").EditorCollectionFindByName("Ed_CodigoFiscal").setCustomizeValueListener(new fpEditor.OnCustomizeValueListener() {
			@Override
			public Object CustomizeValue(Object sender, fpEditor Editor, Object sOldValue, pCursor pQuery) {
				String tipostring = pQuery.getString("Tipo");
				switch (tipostring)
				{
					case "A":
					case "B":
					case "N":
						String SerieFiscal = pQuery.getString("SerieFiscal");
						String CajaFiscal = pQuery.getString("CajaFiscal");
						return  cTicket.ObtenerInvoice(SerieFiscal, pQuery.getString("IdLocal"), CajaFiscal, pQuery.getDouble("CodigoFiscal"));
					case "X":
					case "Y":
					case "Z":
						String Caja = pQuery.getString("Caja");
						double Codigo = pQuery.getDouble("Codigo");
						return Caja + "/" +  new DecimalFormat("0000000").format(Codigo);

				}
				return "";
			}

			@Override
			public Integer CustomizeColor(Object sender, fpEditor Editor, Object sOldValue, pCursor pQuery) {

				return cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"cellTextColorHighlight","");
			}
		});

		addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Fecha", 			getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,120,cCommon.getLanguageString("Fecha"), getDataSourceById("main").fieldCollectionFindByName("FechaCobro"), "DM_DATETIME", 0);
		addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", 			getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,145,cCommon.getLanguageString("Cliente"), getDataSourceById("main").fieldCollectionFindByName("Unbound_NombreAnalitica"), "DM_NOMBRE_60", 0).setGridColumnPortraitHide(true);
		addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Base", 				getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,100,cCommon.getLanguageString("Base Imp."), getDataSourceById("main").fieldCollectionFindByName("BaseImponible"), "DM_MONEY", 0).setGridColumnPortraitHide(true);
		addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Impuestos", 				getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,100,cCommon.getLanguageString("Impuestos"), getDataSourceById("main").fieldCollectionFindByName("Impuestos"), "DM_MONEY", 0).setGridColumnPortraitHide(true);
		addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", 				getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,100,cCommon.getLanguageString("Total"), getDataSourceById("main").fieldCollectionFindByName("Importe"), "DM_MONEY", 0);
		addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Tipo", 				getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,70,cCommon.getLanguageString("Tipo"), getDataSourceById("main").fieldCollectionFindByName("Tipo"), "DM_TIPO_TICKET", 0);
		addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Impresiones", 				getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,80,cCommon.getLanguageString("Impresiones"), getDataSourceById("main").fieldCollectionFindByName("Impresiones"), "DM_NUMERIC_0DEC", 0).setGridColumnPortraitHide(true);

		// The footer shows a row count under Codigo and sums under Base, Impuestos and Importe,
		// each with its own label.
		getDataViewById("main").EditorCollectionFindByName("Ed_Codigo").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Count);
		getDataViewById("main").EditorCollectionFindByName("Ed_Codigo").setColumnOperationLiteral(cCommon.getLanguageString("Líneas: "));
		getDataViewById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		getDataViewById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationLiteral(cCommon.getLanguageString("B.Imp: "));
		getDataViewById("main").EditorCollectionFindByName("Ed_Impuestos").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		getDataViewById("main").EditorCollectionFindByName("Ed_Impuestos").setColumnOperationLiteral(cCommon.getLanguageString("Imp: "));
		getDataViewById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		getDataViewById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));
		// Links the button to the action of the same name added in createActions; since that
		// action is Custom, a click reaches ActionExecuteListener.
		getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(getDataActionById("main").actionCollectionFindByName("Bt_ButtonTicketsFiltro"));
	}

	/**
	 * Both branches build the same last-30-days query for types A, B and N; they differ only in
	 * the last argument to addQuery, "training" when cCore reports a training user and "main"
	 * otherwise.
	 */
	@Override
	public void createDataConnection() {
		pDateRange pRango = Last30DaysHelper.getLast30DaysRange();
		if (!cCore.INSTANCE.getTrainingUsuario())
		{
			StringBuilder sSQL = new StringBuilder("SELECT * FROM td_CabecerasTicket where Estado = 'A'  and Tipo in ('A', 'B', 'N')  and FechaCobro >= '");
			DateFieldAppender.appendDateField(pRango.FromDate, sSQL, "' and FechaCobro <= '");
			addQuery("main", DateFieldStringBuilder.buildDateString(pRango.ToDate, sSQL, "' order by FechaCobro desc"), "main");
		}
		else
		{

			StringBuilder sSQL = new StringBuilder("SELECT * FROM td_CabecerasTicket where Estado = 'A'  and Tipo in ('A', 'B', 'N')  and FechaCobro >= '");
			DateFieldAppender.appendDateField(pRango.FromDate, sSQL, "' and FechaCobro <= '");
			addQuery("main", DateFieldStringBuilder.buildDateString(pRango.ToDate, sSQL, "' order by FechaCobro desc"), "training");
		}
	}

	@Override
	public void createActions() {
		// Registers the filter button's action as Custom on the "main" source so
		// ActionExecuteListener is what handles it.
		addAction("main",0, "Bt_ButtonTicketsFiltro","Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
	}

	@Override
	public void createFooterBar() {

	}

	/**
	 * Presets the date editor to the same last-30-days range as the starting query, with Month as
	 * its range mode, so a first filter click without changes keeps that range.
	 */
	@Override
	public void manuallyCreateComponents() {
		pDateRange pRango = Last30DaysHelper.getLast30DaysRange();
		fpGatewayEditDateRange fpe =  (fpGatewayEditDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
		fpe.setFromDate(pRango.FromDate);
		fpe.setToDate(pRango.ToDate);
		fpe.setDateRangeMode(pEnum.DateRangeModeEnum.Month);
	}

	/**
	 * After the base refresh, the grid component is told to DoNow, but only when the grid editor
	 * and its component both exist.
	 */
	@Override
	public void refreshView() {
		super.refreshView();
		fpGatewayEditGrid gr = null;
		if (getDataViewById("main").EditorCollectionFindByName("Gr_Documentos") != null) {
			gr = (fpGatewayEditGrid) getDataViewById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
			if (gr != null) gr.DoNow();
		}
	}

	/**
	 * After the base close, the page views are removed and the container reference dropped; the
	 * null check lets a second call pass through.
	 */
	@Override
	public void close() {
		super.close();
		if (pageContainer != null) {
			pageContainer.removeAllViews();
			pageContainer.removeAllViewsInLayout();
			pageContainer = null;
		}

	}
}
