/*
 * Shows the supplier table tm_Proveedores as a grid ordered by name and prints it as a two-column
 * list. The constructor builds the page, help texts and title, and flags the hosting launcher to
 * show the ticket-printer option. createDataConnection supplies the query, and createFields
 * declares twelve fields and a grid with twelve columns, most of them hidden in portrait.
 * Command_Generic passes the grid and a print layout of Codigo and Nombre to aReportFramework, and
 * refreshView calls the grid's DoNow after each base refresh.
 */
package com.selvorix.pos.reports;

import android.content.Context;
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

public class aReportSuppliers extends fpGenericData {
	/**
	 * Set by instantiatePage; close empties its views and releases it.
	 */
	public LinearLayout pageContainer;

	public aReportSuppliers(Object container, Context activity, cGenericActivity activityForm) {
        super(null);

        context = activity;

        // Rows are keyed by the supplier Codigo.
        keyFields.add("Codigo");

        // Runs before SetTitle, so getCardCaption already holds the localized caption.
        instantiatePage((LinearLayout)container, R.string.Lista_de_Proveedores);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        HelpInfoSetter.setHelpInfo(activityForm, R.string.Ayuda___Lista_de_Proveedores, R.string.HELPLISTAPROVEEDORES, "Ayuda___Lista_de_Proveedores");
        activityForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportProveedores));

        pageLayout = pEnum.PageLayout.Single;

        activityMenu = activityForm.getActivityMenu();
        drawerMenu = activityForm.getDrawerMenu();
        this.activityForm = activityForm;

        activityForm.SetTitle(getCardCaption());
        ((pReportsLauncher)activityForm).print_showticketprinter = true;
    }

    public void Command_Generic(pEnum.PrintAction action) {

        // Reaches the grid control through the gateway of the "Gr_Clientes" editor, so this name
        // must match the one used in createFields and refreshView.
        final fpEditGrid grid = (fpEditGrid) ((fpGatewayEditGrid)getDataViewById("main").EditorCollectionFindByName("Gr_Clientes").getComponentReference()).getComponent();

        // The print layout is one line per supplier, with Codigo at width 10 and Nombre at width
        // -1, both read from the "main" source.
        aReportFramework.IntraListado list = new aReportFramework.IntraListado();
        list.dataSource = getDataSourceById("main");
        list.print2Lines = false;
        list.AddPrintField("Codigo","Codigo",10, false, 1);
        list.AddPrintField("Nombre","Nombre",-1, false, 1);

        aReportFramework.doPrintCommand(action, grid, (cGenericActivity)activityForm, cCommon.getLanguageString(R.string.Lista_de_Proveedores),"", list);
    }

    @Override
    public void close() {
        // Base cleanup runs first, then the page views are detached; the null check makes a second
        // close do nothing here.
        super.close();
        if (this.pageContainer!=null) {
            this.pageContainer.removeAllViews();
            this.pageContainer.removeAllViewsInLayout();
            this.pageContainer = null;
        }

    }

    @Override
    public void createActions() {
    }

    @Override
    public void createDataConnection() {
        // Reads the whole supplier table from the "main" connection, sorted by Nombre, so the grid
        // lists suppliers alphabetically.
        addQuery("main","SELECT * FROM tm_Proveedores order by Nombre","main");
    }

    @Override
    public void createFields() {
        addField("main", "Codigo","DM_CODIGO_20",true, false, true);
        addField("main","Nombre","DM_NOMBRE_60",true, false);
        addField("main","Direccion","DM_NOMBRE_60",true, false);
        addField("main","Poblacion","DM_NOMBRE_60",false, false);
        addField("main","CPostal","DM_CODIGO_20",true, false,"N");
        addField("main","Provincia","DM_NOMBRE_60",true, false,"1");
        addField("main","Telefono","DM_CODIGO_20",true, false);
        addField("main","NIF","DM_CODIGO_20",false, false);
        addField("main","Email","DM_NOMBRE_60",true, false);
        // These two fields take an extra text argument, Descuento and Tarifa, matching the
        // captions of the Ed_Tipo and Ed_Balanza columns bound to them.
        addField("main","Unbound_Nombre_Descuento","DM_DESCUENTOS",true, false, true, "Descuento");
        addField("main","Unbound_Nombre_Tarifa","DM_TARIFAS",false, false, true, "Tarifa");
        addField("main","Estado","DM_ESTADO",true, false, "A");

        // The grid is bound to the whole source, its rows are not selectable and its caption is
        // hidden.
        addEditor("main", pEnum.EditorKindEnum.Grid, "Gr_Clientes", null, 10, 80, -1, -1, "", getDataSourceById("main"), true, "", 0).setGridSelectable(false).setHideCaption(true);
        int TOPMARGIN = 50;

        addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Codigo",getDataViewById("main").EditorCollectionFindByName("Gr_Clientes"),TOPMARGIN,170,70, cCommon.getLanguageString("Código"),getDataSourceById("main").fieldCollectionFindByName("Codigo"),"DM_CODIGO_20",0);
        addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Nombre",getDataViewById("main").EditorCollectionFindByName("Gr_Clientes"),TOPMARGIN,210,225,cCommon.getLanguageString("Nombre"),getDataSourceById("main").fieldCollectionFindByName("Nombre"),"DM_NOMBRE_60",0);
        // From here to Ed_Balanza every column is hidden in portrait, so narrow screens show only
        // Código, Nombre and Estado.
        addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Direccion",getDataViewById("main").EditorCollectionFindByName("Gr_Clientes"),TOPMARGIN,210,100,cCommon.getLanguageString("Dirección"),getDataSourceById("main").fieldCollectionFindByName("Direccion"),"DM_NOMBRE_60",0).setGridColumnPortraitHide(true);
        addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Poblacion",getDataViewById("main").EditorCollectionFindByName("Gr_Clientes"),TOPMARGIN,210,100,cCommon.getLanguageString("Población"),getDataSourceById("main").fieldCollectionFindByName("Poblacion"),"DM_NOMBRE_20",0).setGridColumnPortraitHide(true);
        addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_CPostal",getDataViewById("main").EditorCollectionFindByName("Gr_Clientes"),TOPMARGIN,210,100,cCommon.getLanguageString("C.Postal"),getDataSourceById("main").fieldCollectionFindByName("CPostal"),"DM_CODIGO_20",0).setGridColumnPortraitHide(true);
        addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Provincia",getDataViewById("main").EditorCollectionFindByName("Gr_Clientes"),TOPMARGIN,210,100,cCommon.getLanguageString("Provincia"),getDataSourceById("main").fieldCollectionFindByName("Provincia"),"DM_NOMBRE_60",0).setGridColumnPortraitHide(true);
        addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Telefono",getDataViewById("main").EditorCollectionFindByName("Gr_Clientes"),TOPMARGIN,210,100,cCommon.getLanguageString("Teléfono"),getDataSourceById("main").fieldCollectionFindByName("Telefono"),"DM_CODIGO_20",0).setGridColumnPortraitHide(true);
        addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_NIF",getDataViewById("main").EditorCollectionFindByName("Gr_Clientes"),TOPMARGIN,210,100,cCommon.getLanguageString("NIF"),getDataSourceById("main").fieldCollectionFindByName("NIF"),"DM_CODIGO_20",0).setGridColumnPortraitHide(true);
        addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_EMAIL",getDataViewById("main").EditorCollectionFindByName("Gr_Clientes"),TOPMARGIN,210,100,cCommon.getLanguageString("e-mail"),getDataSourceById("main").fieldCollectionFindByName("Email"),"DM_NOMBRE_60",0).setGridColumnPortraitHide(true);
        addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Tipo",getDataViewById("main").EditorCollectionFindByName("Gr_Clientes"),TOPMARGIN,210,80,cCommon.getLanguageString("Descuento"),getDataSourceById("main").fieldCollectionFindByName("Unbound_Nombre_Descuento"),"DM_CODIGO_20",0).setGridColumnPortraitHide(true);
        addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Balanza",getDataViewById("main").EditorCollectionFindByName("Gr_Clientes"),TOPMARGIN,210,80,cCommon.getLanguageString("Tarifa"),getDataSourceById("main").fieldCollectionFindByName("Unbound_Nombre_Tarifa"),"DM_CODIGO_20",0).setGridColumnPortraitHide(true);
        addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Estado",getDataViewById("main").EditorCollectionFindByName("Gr_Clientes"),TOPMARGIN,210,80,cCommon.getLanguageString("Estado"),getDataSourceById("main").fieldCollectionFindByName("Estado"),"DM_ESTADO",0);
    }

    @Override
    public void createFilterBar() {
    }

    @Override
    public void createFooterBar() {
    }

    @Override
    public void createToolBar() {
    }

    public void instantiatePage(LinearLayout fatherContainer, int caption) {
        this.pageContainer = this.createPage(fatherContainer, caption);
        this.viewRoot = (RelativeLayout)pageContainer.findViewById(R.id.assistpagebody);
        setCardCaption(cCommon.getLanguageString(caption));
    }

    @Override
    public void refreshView() {
        super.refreshView();
        // The grid editor and its component are both checked before DoNow, since either may be
        // absent when a refresh runs.
        if (getDataViewById("main").EditorCollectionFindByName("Gr_Clientes")!=null) {
            fpGatewayEditGrid component = (fpGatewayEditGrid) getDataViewById("main").EditorCollectionFindByName("Gr_Clientes").getComponentReference();
            if (component != null) {
                component.DoNow();
            }
        }
    }
}
