/*
 * Builds a report page that lists items whose PerteneceA is null or empty, sorted by name, in one
 * grid and prints it. The constructor sets up the page, help and title and sets
 * print_showticketprinter on the launcher activity. createDataConnection defines the "main" query
 * on the "main" connection, createFields declares its fields and the grid columns, and refreshView
 * redraws the grid after each base refresh. Command_Generic prints the grid through the shared
 * print command, with a two-column listing of code and name.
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

public class aReportProducts extends fpGenericData {

    public LinearLayout pageContainer;

    /**
     * The parent is cast to LinearLayout, and activityForm is later cast to pReportsLauncher, so a
     * different type throws ClassCastException.
     */
    public aReportProducts(Object parent,Context context,cGenericActivity activityForm)
    {
        super(null);

        this.context = context;
        keyFields.add("Codigo");
        instantiatePage((LinearLayout) parent, R.string.Lista_de_Articulos);
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        HelpInfoSetter.setHelpInfo(activityForm, R.string.Ayuda___Lista_de_Articulos,R.string.HELPLISTAARTICULOS,"Ayuda___Lista_de_Articulos");
        activityForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportArticulos));
        pageLayout = pEnum.PageLayout.Single;
        activityMenu = activityForm.getActivityMenu();
        drawerMenu = activityForm.getDrawerMenu();
        this.activityForm = activityForm;
        activityForm.SetTitle(this.getCardCaption());
        ((pReportsLauncher) this.activityForm).print_showticketprinter = true;
    }

    /**
     * Describes a one-line listing over the "main" source with Codigo and Nombre, passed with the
     * grid to the shared print command.
     */
    public void Command_Generic(pEnum.PrintAction Action) {
        fpEditGrid g = (fpEditGrid) ((fpGatewayEditGrid) getDataViewById("main").EditorCollectionFindByName("Gr_Articulos").getComponentReference()).getComponent();
        aReportFramework.IntraListado il = new aReportFramework.IntraListado();
        il.dataSource = getDataSourceById("main");
        il.print2Lines = false;
        il.AddPrintField("Codigo","Codigo",10,false, 1);
        il.AddPrintField("Nombre","Nombre", -1,false, 1);
        aReportFramework.doPrintCommand(Action, g, (cGenericActivity)this.activityForm,cCommon.getLanguageString(R.string.Lista_de_Articulos),"",il);

    }


    @Override
    public void close() {
        super.close();
        // After the base close, empties the container and drops the reference; a second call finds
        // it null and skips this step.
        if (this.pageContainer!=null) {
            this.pageContainer.removeAllViews();
            this.pageContainer.removeAllViewsInLayout();
            this.pageContainer = null;
        }
    }

    @Override
    public void createDataConnection() {
        // The query selects only eight columns; the fields declared in createFields are mapped
        // onto it by name.
        this.addQuery("main",
                "SELECT Codigo, Nombre, Familia, CodBarras, Estado, IVA, Tipo, Balanza FROM tm_Articulos where (PerteneceA is null or PerteneceA = '') order by Nombre",
                "main");
    }

    @Override
    public void createFields() {
        // Codigo gets the next-value domain "NEXT_ARTICULO"; the other fields pass plain values
        // such as "A", "N" or "1" as extra arguments.
        this.addField("main","Codigo","DM_CODIGO_20",true, false, true).setFieldDomainNext("NEXT_ARTICULO");
        this.addField("main","Nombre","DM_NOMBRE_60",true, false);
        this.addField("main","Familia","DM_CODIGO_20",true, false);
        this.addField("main","CodBarras","DM_CODIGO_20",false, false);
        this.addField("main","Estado","DM_ESTADO",true, false,"A");
        this.addField("main","PrecioLibre","DM_ESTADO",true, false,"N");
        this.addField("main","Tipo","DM_TIPO_ARTICULO",true, false,"1");
        this.addField("main", "Orden", "DM_ORDEN_ARTICULOS", true, false);
        this.addField("main","Imagen","DM_IMAGEN",false, false,"noimage.png");
        this.addField("main","IVA","DM_IMPUESTOS",true, false);
        this.addField("main","HasChildren","DM_NOMBRE_20",true, false);
        // These unbound fields name Familia and IVA as their last argument; the Familia and
        // Impuestos grid columns bind to them rather than to the stored codes.
        this.addField("main","Unbound_Nombre_Familia","DM_NOMBREFAMILIAS",false, false, true, "Familia");
        this.addField("main","Unbound_Nombre_Impuestos","DM_IMPUESTOS",false, false, true, "IVA");
        this.addField("main", "Balanza", "DM_BALANZA_ARTICULO", true, false, "N");

        // The grid is bound to "main"; each Ed_ editor with the grid as parent becomes one of its
        // columns, and those marked with setGridColumnPortraitHide are hidden in portrait.
        this.addEditor("main", pEnum.EditorKindEnum.Grid,"Gr_Articulos",null,10,80,-1,-1,"",getDataSourceById("main"),true,"",0).setGridSelectable(false).setHideCaption(true);
        this.addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Codigo",getDataViewById("main").EditorCollectionFindByName("Gr_Articulos"),50,170,70,cCommon.getLanguageString("Código"),getDataSourceById("main").fieldCollectionFindByName("Codigo"),"DM_CODIGO_20",0);
        this.addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Nombre",getDataViewById("main").EditorCollectionFindByName("Gr_Articulos"),50,210,225,cCommon.getLanguageString("Nombre"),getDataSourceById("main").fieldCollectionFindByName("Nombre"),"DM_NOMBRE_60",0);
        this.addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Familia",getDataViewById("main").EditorCollectionFindByName("Gr_Articulos"),50,210,100,cCommon.getLanguageString("Familia"),getDataSourceById("main").fieldCollectionFindByName("Unbound_Nombre_Familia"),"DM_NOMBRE_60",0);
        this.addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Barras",getDataViewById("main").EditorCollectionFindByName("Gr_Articulos"),50,210,100,cCommon.getLanguageString("Cod. Barra"),getDataSourceById("main").fieldCollectionFindByName("CodBarras"),"DM_NOMBRE_20",0).setGridColumnPortraitHide(true);
        this.addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_IVA",getDataViewById("main").EditorCollectionFindByName("Gr_Articulos"),50,210,100,cCommon.getLanguageString("Impuestos"),getDataSourceById("main").fieldCollectionFindByName("Unbound_Nombre_Impuestos"),"DM_NOMBRE_60",0).setGridColumnPortraitHide(true);
        this.addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Tipo",getDataViewById("main").EditorCollectionFindByName("Gr_Articulos"),50,210,100,cCommon.getLanguageString("Tipo"),getDataSourceById("main").fieldCollectionFindByName("Tipo"),"DM_TIPO_ARTICULO",0).setGridColumnPortraitHide(true);
        this.addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Balanza",getDataViewById("main").EditorCollectionFindByName("Gr_Articulos"),50,210,100,cCommon.getLanguageString("Balanza"),getDataSourceById("main").fieldCollectionFindByName("Balanza"),"DM_BALANZA_ARTICULO",0).setGridColumnPortraitHide(true);
        this.addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Estado",getDataViewById("main").EditorCollectionFindByName("Gr_Articulos"),50,210,100,cCommon.getLanguageString("Estado"),getDataSourceById("main").fieldCollectionFindByName("Estado"),"DM_ESTADO",0);

    }

    @Override
    public void createActions() {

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

    public void instantiatePage(LinearLayout o, int title) {
        this.pageContainer = this.createPage(o, title);
        this.viewRoot = (RelativeLayout) this.pageContainer.findViewById(R.id.assistpagebody);
        this.setCardCaption(cCommon.getLanguageString(title));
    }


    @Override
    public void refreshView() {
        super.refreshView();
        // Skips the redraw when the grid editor or its gateway is not found.
        if (this.getDataViewById("main").EditorCollectionFindByName("Gr_Articulos") != null) {
            fpGatewayEditGrid gb = (fpGatewayEditGrid) this.getDataViewById("main").EditorCollectionFindByName("Gr_Articulos").getComponentReference();
            if (gb!=null)
                gb.DoNow();
        }
    }


}
