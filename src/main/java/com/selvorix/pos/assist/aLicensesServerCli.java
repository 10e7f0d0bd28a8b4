/*
 * Builds a read-only grid page inside the parent layout and sets its help, menus and title.
 * createDataConnection defines the single query named main. createFields binds that query's
 * License, HWKEY and Date columns to a grid of edits and adds a label showing the admitted count.
 * The action, tool, footer and filter hooks add nothing, and close removes the page's views.
 */
package com.selvorix.pos.assist;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.licensemgr.cLicenseManager;

/**
 * Page of the configuration launcher (LicenciasCli) that lists the CLI terminals bound to the
 * server licence of this installation: the ts_Licenses rows of class CLI, which
 * cLicenseManager.setCliLicenseHWID writes when a CLI terminal joins, and how many CLI terminals
 * the licence admits. The page only reads; it binds and frees nothing.
 */
public class aLicensesServerCli extends fpGenericData {

    /**
     * Created by instantiatePage; close empties it and sets it to null.
     */
    public LinearLayout pageContainer;

    public aLicensesServerCli(Object oParent, Context context, cGenericActivity activityForm) {
        // The base gets null; context, layout kind, menus and activity are assigned to the
        // inherited fields afterwards.
        super(null);
        this.context = context;
        // License is the key field of the listed rows.
        keyFields.add("License");
        // oParent must be a LinearLayout. This runs before SetTitle, whose getCardCaption returns
        // the caption instantiatePage stores, so the order matters.
        instantiatePage((LinearLayout) oParent, R.string.LICENCIASCLI);
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        HelpInfoSetter.setHelpInfo(activityForm, R.string.Ayuda___Registro_de_la_aplicacion, R.string.HELPREGISTRODROID, "Ayuda___Registro_de_la_aplicacion");
        activityForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Licensing));

        this.pageLayout = pEnum.PageLayout.Single;
        this.activityMenu = activityForm.getActivityMenu();
        this.drawerMenu = activityForm.getDrawerMenu();
        this.activityForm = activityForm;
        activityForm.SetTitle(this.getCardCaption());
    }

    public void instantiatePage(LinearLayout ll, int titleResource) {
        pageContainer = createPage(ll, titleResource);
        // The body view with id assistpagebody inside the new page becomes viewRoot.
        viewRoot = (RelativeLayout) pageContainer.findViewById(R.id.assistpagebody);
        setCardCaption(cCommon.getLanguageString(titleResource));
    }

    @Override
    public void createDataConnection() {
        // The bindings live in the licences database, next to the MAIN activations; the newest
        // binding comes first.
        addQuery("main", "SELECT * FROM ts_Licenses where Class = '" + cLicenseManager.CLASS_CLI + "' order by Date desc", "licenses");
    }

    @Override
    public void createFields() {
        // All three fields belong to the main query and use the column names of ts_Licenses.
        addField("main", "License", "DM_CODIGO_20", true, false);
        addField("main", "HWKEY", "DM_NOMBRE_60", true, false);
        addField("main", "Date", "DM_DATETIME", true, false);

        // The count of terminals the server licence admits: 0 when this is no server licence.
        addEditor("main", pEnum.EditorKindEnum.Label, "Lbl_", null,
                10, 90, -1, -2,
                cCommon.getLanguageString("Licencias CLI permitidas") + ": " + cLicenseManager.getCliLicensesAllowed(), null, true, "", 0);

        // The grid reads its rows from the main data source. The three edits below look it up by
        // name as their parent, so it has to be added first.
        addEditor("main", pEnum.EditorKindEnum.Grid, "Gr_Licencias", null, 10, 135, -1, -1, cCommon.getLanguageString(R.string.LICENCIASCLI), getDataSourceById("main"), true, "", 0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Licencia", getDataViewById("main").EditorCollectionFindByName("Gr_Licencias"), 50, 170, 120, 0, cCommon.getLanguageString("Licencia"), getDataSourceById("main").fieldCollectionFindByName("License"), "DM_CODIGO_20", true, 0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Equipo", getDataViewById("main").EditorCollectionFindByName("Gr_Licencias"), 50, 170, 250, 0, cCommon.getLanguageString(R.string.Clave_del_Equipo_), getDataSourceById("main").fieldCollectionFindByName("HWKEY"), "DM_NOMBRE_60", true, 0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Fecha", getDataViewById("main").EditorCollectionFindByName("Gr_Licencias"), 50, 170, 120, 0, cCommon.getLanguageString("Fecha Activación"), getDataSourceById("main").fieldCollectionFindByName("Date"), "DM_DATETIME", true, 0);

        // The count label is found by the name Lbl_ given above and centred.
        getDataViewById("main").EditorCollectionFindByName("Lbl_").setLabelClass("CENTER");
    }

    @Override
    public void createActions() {
    }

    @Override
    public void createToolBar() {
    }

    @Override
    public void createFooterBar() {
    }

    @Override
    public void createFilterBar() {
    }

    @Override
    public Boolean canClose() {
        // Nothing on the page is edited, so closing is always allowed.
        return true;
    }

    @Override
    public void close() {
        // The base close runs first and the page's views are removed afterwards. The null check
        // lets close be called a second time without effect.
        super.close();
        if (pageContainer != null) {
            pageContainer.removeAllViews();
            pageContainer.removeAllViewsInLayout();
            pageContainer = null;
        }
    }
}
