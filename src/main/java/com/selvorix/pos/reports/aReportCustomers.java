/*
 * Shows every customer in tm_Clientes, ordered by name, in a grid that can be printed as a
 * code-and-name list. The constructor builds the page at once through instantiatePage, sets the
 * help text, takes the menus and form from cf, and titles the form with the card caption.
 * createDataConnection and createFields then define the query, fields and grid columns; most
 * columns are hidden in portrait. Command_Generic prints a two-column listing through
 * aReportFramework, and refreshView makes the grid gateway redraw after the base refresh.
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

public class aReportCustomers extends fpGenericData {

    /**
     * Set by instantiatePage and cleared in close.
     */
    public LinearLayout pageView;

    public aReportCustomers(Object o, Context context, cGenericActivity cf) {
        super(null);

        this.context=context;

        this.keyFields.add("Codigo");
        // Must run before SetTitle further down, because it sets the card caption used as the
        // title.
        instantiatePage((LinearLayout) o, R.string.Lista_de_Clientes);
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        HelpInfoSetter.setHelpInfo(cf, R.string.Ayuda___Lista_de_Clientes, R.string.HELPLISTACLIENTES, "Ayuda___Lista_de_Clientes");
        // Help text for this page is taken from the help section for customer reports.
        cf.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportClientes));


        pageLayout = pEnum.PageLayout.Single;

        this.activityMenu = cf.getActivityMenu();
        this.drawerMenu = cf.getDrawerMenu();
        // activityForm is cast to pReportsLauncher right after this, so cf must be one or the
        // constructor throws a ClassCastException.
        this.activityForm = cf;

        cf.SetTitle(this.getCardCaption());

        ((pReportsLauncher)activityForm).print_showticketprinter = true;
    }


    public void Command_Generic(pEnum.PrintAction pAction) {
        // Gets the grid component behind "Gr_Clientes" through its gateway; doPrintCommand
        // receives it as the grid to print.
        fpEditGrid gGrid = (fpEditGrid) ((fpGatewayEditGrid) this.getDataViewById("main").EditorCollectionFindByName("Gr_Clientes").getComponentReference()).getComponent();
        // Print layout: rows come from the "main" source, each record on a single line, with a
        // code column of width 10 and a name column of width -1.
        aReportFramework.IntraListado intraCfgListado = new aReportFramework.IntraListado();
        intraCfgListado.dataSource = this.getDataSourceById("main");
        intraCfgListado.print2Lines = false;
        intraCfgListado.AddPrintField("Codigo", "Codigo", 10, false, 1);
        intraCfgListado.AddPrintField("Nombre", "Nombre", -1, false, 1);
        // No subtitle is given, and the listing layout above is passed on to the print command.
        aReportFramework.doPrintCommand(pAction,gGrid,(cGenericActivity)activityForm ,cCommon.getLanguageString(com.selvorix.pos.R.string.Lista_de_Clientes),"",intraCfgListado);
    }

    @Override
    public void close() {
        // The base close runs first; the null check makes a repeated close leave the layout alone.
        super.close();
        if (this.pageView != null) {
            this.pageView.removeAllViews();
            this.pageView.removeAllViewsInLayout();
            this.pageView = null;
        }
    }

    /**
     * Empty overrides replace the base versions, so no toolbar, filter bar, footer or actions are
     * built.
     */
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
    public void createActions() {
    }

    @Override
    public void createDataConnection() {
        // Reads all customers ordered by name, always through the "main" connection, without the
        // training switch used in the debt detail report.
        addQuery("main", "SELECT * FROM tm_Clientes order by Nombre", "main");
    }

    @Override
    public void createFields() {
        addField("main","Codigo","DM_CODIGO_20",true, false,true);
        addField("main","Nombre","DM_NOMBRE_60",true, false);
        addField("main","Direccion","DM_NOMBRE_60",true, false);
        addField("main","Poblacion","DM_NOMBRE_60",false, false);
        addField("main","CPostal","DM_CODIGO_20",true, false,"N");
        addField("main","Provincia","DM_NOMBRE_60",true, false,"1");
        addField("main","Telefono","DM_CODIGO_20",true, false);
        addField("main","NIF","DM_CODIGO_20",false, false);
        addField("main","Email","DM_NOMBRE_60",true, false);
        addField("main","Unbound_Nombre_Descuento","DM_DESCUENTOS",true, false,true,"Descuento");
        addField("main","Unbound_Nombre_Tarifa","DM_TARIFAS",false, false,true,"Tarifa");
        addField("main","Estado","DM_ESTADO",true, false,"A");

        // The grid is bound to the "main" source and its rows can't be selected.
        addEditor("main", pEnum.EditorKindEnum.Grid, "Gr_Clientes", null, 10, 80, -1, -1, "", getDataSourceById("main"), true, "",0).setGridSelectable(false).setHideCaption(true);

        // Code and name stay visible in every orientation. The columns from address to tariff are
        // hidden in portrait.
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", this.getDataViewById("main").EditorCollectionFindByName("Gr_Clientes"), 50, 170, 70, cCommon.getLanguageString("C\u00f3digo"), getDataSourceById("main").fieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);

        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", this.getDataViewById("main").EditorCollectionFindByName("Gr_Clientes"), 50, 210, 225, cCommon.getLanguageString("Nombre"), getDataSourceById("main").fieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);

        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Direccion", this.getDataViewById("main").EditorCollectionFindByName("Gr_Clientes"), 50, 210, 100, cCommon.getLanguageString("Direcci\u00f3n"), getDataSourceById("main").fieldCollectionFindByName("Direccion"), "DM_NOMBRE_60", 0).setGridColumnPortraitHide(true);

        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Poblacion", this.getDataViewById("main").EditorCollectionFindByName("Gr_Clientes"), 50, 210, 100, cCommon.getLanguageString("Poblaci\u00f3n"), getDataSourceById("main").fieldCollectionFindByName("Poblacion"), "DM_NOMBRE_20", 0).setGridColumnPortraitHide(true);

        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_CPostal", this.getDataViewById("main").EditorCollectionFindByName("Gr_Clientes"), 50, 210, 100, cCommon.getLanguageString("C.Postal"), getDataSourceById("main").fieldCollectionFindByName("CPostal"), "DM_CODIGO_20", 0).setGridColumnPortraitHide(true);

        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Provincia", this.getDataViewById("main").EditorCollectionFindByName("Gr_Clientes"), 50, 210, 100, cCommon.getLanguageString("Provincia"), getDataSourceById("main").fieldCollectionFindByName("Provincia"), "DM_NOMBRE_60", 0).setGridColumnPortraitHide(true);

        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Telefono", this.getDataViewById("main").EditorCollectionFindByName("Gr_Clientes"), 50, 210, 100, cCommon.getLanguageString("Tel\u00e9fono"), getDataSourceById("main").fieldCollectionFindByName("Telefono"), "DM_CODIGO_20", 0).setGridColumnPortraitHide(true);

        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_NIF", this.getDataViewById("main").EditorCollectionFindByName("Gr_Clientes"), 50, 210, 100, cCommon.getLanguageString("NIF"), getDataSourceById("main").fieldCollectionFindByName("NIF"), "DM_CODIGO_20", 0).setGridColumnPortraitHide(true);

        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_EMAIL", this.getDataViewById("main").EditorCollectionFindByName("Gr_Clientes"), 50, 210, 100, cCommon.getLanguageString("e-mail"), getDataSourceById("main").fieldCollectionFindByName("Email"), "DM_NOMBRE_60", 0).setGridColumnPortraitHide(true);

        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Tipo", this.getDataViewById("main").EditorCollectionFindByName("Gr_Clientes"), 50, 210, 80, cCommon.getLanguageString("Descuento"), getDataSourceById("main").fieldCollectionFindByName("Unbound_Nombre_Descuento"), "DM_CODIGO_20", 0).setGridColumnPortraitHide(true);

        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Balanza", this.getDataViewById("main").EditorCollectionFindByName("Gr_Clientes"), 50, 210, 80, cCommon.getLanguageString("Tarifa"), getDataSourceById("main").fieldCollectionFindByName("Unbound_Nombre_Tarifa"), "DM_CODIGO_20", 0).setGridColumnPortraitHide(true);

        // Like code and name, state has no portrait-hide setting, so it stays visible.
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Estado", this.getDataViewById("main").EditorCollectionFindByName("Gr_Clientes"), 50, 210, 80, cCommon.getLanguageString("Estado"), getDataSourceById("main").fieldCollectionFindByName("Estado"), "DM_ESTADO", 0);


    }

    public void instantiatePage(LinearLayout v, int id) {
        pageView = createPage(v, id);
        viewRoot = (RelativeLayout) pageView.findViewById(R.id.assistpagebody);
        this.setCardCaption(cCommon.getLanguageString(id));
    }

    @Override
    public void refreshView() {
        // After the base refresh, DoNow is called on the grid gateway. Both checks skip the call
        // when the editor or its gateway isn't there.
        super.refreshView();
        if (this.getDataViewById("main").EditorCollectionFindByName("Gr_Clientes")!=null) {
            fpGatewayEditGrid gGrid = (fpGatewayEditGrid) this.getDataViewById("main").EditorCollectionFindByName("Gr_Clientes").getComponentReference();
            if (gGrid!=null)
                gGrid.DoNow();
        }
    }
}
