/*
 * Shows the product families from tm_Familias, sorted by name, as a grid that cannot be selected,
 * with code, name and visibility columns. The constructor builds the page, sets the help text and
 * marks the host as a reports launcher. It has no actions or toolbar. Command_Generic prints each
 * family's code and name on one line.
 */
package com.selvorix.pos.reports;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.fpEditGrid;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.gateway.fpGatewayEditGrid;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.HelpInfoSetter;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.pReportsLauncher;

public class aReportDepartments extends fpGenericData {
	public LinearLayout pageView;

	public aReportDepartments(Object _iView, Context c, cGenericActivity chooseActivity) {
		super(null);

		context = c;

		this.keyFields.add("Codigo");

		// Creates the page inside the container and uses the same string resource as the card
		// caption.
		instantiatePage((LinearLayout)_iView,R.string.Lista_de_Familias);
		this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		HelpInfoSetter.setHelpInfo(chooseActivity, R.string.Ayuda___Lista_de_Familias, R.string.HELPLISTAFAMILIAS, "Ayuda___Lista_de_Familias");
		chooseActivity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportFamilias));
		this.pageLayout = pEnum.PageLayout.Single;
		activityMenu = chooseActivity.getActivityMenu();
		drawerMenu = chooseActivity.getDrawerMenu();
		activityForm = chooseActivity;
		((cGenericActivity) activityForm).SetTitle(getCardCaption());
		((pReportsLauncher)activityForm).print_showticketprinter=true;
	}

	@Override
	public void createDataConnection() {
		// Reads every family ordered by Nombre on the "main" connection; there is no filter, and
		// no filter bar is created.
		addQuery("main", "SELECT * FROM tm_Familias order by Nombre", "main");
	}

	@Override
	public void createFields() {
		// Codigo is bound to the NEXT_FAMILIA domain through setFieldDomainNext.
		addField("main", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_FAMILIA");
		addField("main", "Nombre", "DM_NOMBRE_60", true, false);

		// Visible defaults to "A", and Imagen below defaults to "noimage.png".
		addField("main", "Visible", "DM_ESTADO", true, false, "A");
		addField("main", "Orden", "DM_ORDEN_FAMILIAS", true, false);
		addField("main", "Imagen", "DM_IMAGEN", false, false, "noimage.png");
		// setGridSelectable(false) makes the grid display-only.
		addEditor("main", pEnum.EditorKindEnum.Grid, "Gr_Familias", null, 220, 80, FrameLayout.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, "", getDataSourceById("main"), true, "", 0).setGridSelectable(false).setHideCaption(true);
		addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", getDataViewById("main").EditorCollectionFindByName("Gr_Familias"), 50, 170, 70, cCommon.getLanguageString(R.string.Codigo), getDataSourceById("main").fieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
		addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", getDataViewById("main").EditorCollectionFindByName("Gr_Familias"), 50, 210, 325, cCommon.getLanguageString(R.string.Nombre), getDataSourceById("main").fieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
		// The Estado column shows the Visible field under the caption Estado.
		addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Estado", getDataViewById("main").EditorCollectionFindByName("Gr_Familias"), 50, 210, 100, cCommon.getLanguageString(R.string.Estado), getDataSourceById("main").fieldCollectionFindByName("Visible"), "DM_ESTADO", 0);
	}

	@Override
	public void createActions() {
	}

	@Override
	public void createFilterBar() {}

	@Override
	public void createFooterBar() {
	}

	/**
	 * No toolbar is created here, so this report has no toolbar buttons.
	 */
	@Override
	public void createToolBar() {
	}

	/**
	 * Prints the grid's rows with the family list title.
	 */
	public void Command_Generic(pEnum.PrintAction pa) {
		fpEditGrid edit_grid_comp = (fpEditGrid)((fpGatewayEditGrid) getDataViewById("main").EditorCollectionFindByName("Gr_Familias").getComponentReference()).getComponent();
		cGenericActivity activityad=(cGenericActivity)this.activityForm;
		aReportFramework.IntraListado gs = new aReportFramework.IntraListado();
		gs.dataSource=getDataSourceById("main");

		// One print line per family: the code in a 10-wide column and the name in the rest of the
		// line (width -1).
		gs.print2Lines = false;

		gs.AddPrintField("Codigo", "Codigo", 10, false, 1);
		gs.AddPrintField("Nombre", "Nombre", -1, false, 1);

		aReportFramework.doPrintCommand(pa, edit_grid_comp, activityad, cCommon.getLanguageString(R.string.Lista_de_Familias),"",gs);
	}

	public void instantiatePage(LinearLayout contenedor,int v) {
		pageView = createPage(contenedor, v);
		this.viewRoot = (RelativeLayout)pageView.findViewById(R.id.assistpagebody);
		setCardCaption(cCommon.getLanguageString(v));
	}

	/**
	 * pageView is set to null afterwards, so a second close skips the view teardown.
	 */
	@Override
	public void close() {
		super.close();
		if (pageView!=null){
			pageView.removeAllViews();
			pageView.removeAllViewsInLayout();
			pageView=null;
		}
	}


}
