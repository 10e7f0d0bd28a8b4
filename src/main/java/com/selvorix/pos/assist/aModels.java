/*
 * Offers the active catalogue models as a button grid and stores the chosen code in the
 * "CLNT"/"MODELO" config entry. The constructor builds the page. createFields lays out a label and
 * a 5-column grid. viewInitialized then takes the grid component, loads buttons from the
 * CatalogoModelos table and reselects the stored code. canClose saves a first choice directly,
 * asks before replacing a different stored model, or blocks closing with an alert. When asking, it
 * returns false and finishes through the closeActions callback once the user answers.
 */
package com.selvorix.pos.assist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pButtonSimple;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.data.QueryDataSourceOpener;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.trackers.Entity;
import com.selvorix.pos.commons.persistence.trackers.Kind;
import com.selvorix.pos.commons.persistence.trackers.Trackers;

import app.db.CursorEndChecker;

import java.util.ArrayList;

public class aModels extends fpGenericData {
    public LinearLayout page;
    /**
     * Stored model code found by restoreSelection; "" means none of the loaded buttons matched the
     * config value.
     */
    protected String ValorAnterior="";
    protected ArrayList<pButtonSimple> botones = new ArrayList<>();
    public OnCloseActions closeActions;
    /**
     * Grid component set in viewInitialized; canClose checks it for null because it may run before
     * the view is initialised.
     */
    protected fpGatewayEditGridView eGV;

    public interface OnCloseActions {
        void onClose();
    }

    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {
            boolean retValue = false;
            switch (action.getToolBarAction()) {
            }
            return retValue;
        }
    };

    public static OnCloseActions getCloseActions(aModels data) { return data.closeActions; }

    public aModels(Object Page,Context ctx,cGenericActivity actForm) {
        super(null);

        this.context = ctx;
        keyFields.add("Codigo");

        this.instantiatePage((LinearLayout)Page, R.string.Modelos);
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        HelpInfoSetter.setHelpInfo(actForm, R.string.Ayuda___Seleccion_del_Modelo_de_Negocio, R.string.HELPMODELOS, "Ayuda___Seleccion_del_Modelo_de_Negocio");
        actForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Models));
        this.pageLayout = pEnum.PageLayout.Single;
        this.activityMenu = actForm.getActivityMenu();
        this.drawerMenu = actForm.getDrawerMenu();
        this.activityForm = actForm;
        actForm.SetTitle(getCardCaption());
        this.setOnDataActionAlternative(ActionExecuteListener);
    }

    /**
     * Selects the button whose Codigo equals the stored MODELO value; without a match nothing is
     * selected and ValorAnterior keeps "".
     */
    private void restoreSelection() {
        int i;
        String codigo = fpConfigData.getConfig("CLNT","MODELO");

        for (i=0;i<this.eGV.getButtons().size();i++) {
            if (pBasics.isEquals(this.eGV.getButtons().get(i).Codigo, codigo)) {
                this.eGV.setSelectedElement(this.eGV.getButtons().indexOf(this.eGV.getButtons().get(i)));
                ValorAnterior = codigo;
            }
        }
    }

    /**
     * Reads the button at the current selection index with no range check, so it relies on callers
     * having seen a selection of 0 or more. The setConfig result is not checked: it adds a
     * Configuration/Edit tracker entry and always returns true.
     */
    private Boolean saveModel() {
        String Valor = "";
        int ii = this.eGV.getSelectedElement();
        Valor = this.eGV.getButtons().get(ii).Codigo;
        fpConfigData.setConfig("CLNT", "MODELO", Valor);
        Trackers.Companion.addTrackerData(Entity.Configuration, Kind.Edit, "");
        return true;
    }

    /**
     * Loads rows with Estado 'A' sorted by Orden, one button per row carrying Codigo, Nombre and
     * the matching image. Rows whose Codigo is "6" get no button.
     */
    public void CreateModelos() {
        pButtonSimple boton;

        fpGenericDataSource gds = QueryDataSourceOpener.open(null,"glo","SELECT * FROM CatalogoModelos where Estado = 'A' order by Orden asc");
        botones.clear();

        // Walks the cursor from the first row until CursorEndChecker reports the end; moveToNext
        // at the bottom of the loop advances it for every row, skipped or not.
        gds.getCursor().moveToFirst();
        while (!CursorEndChecker.isCursorAtEnd(gds)) {
            if (!pBasics.isEquals("6",gds.getCursor().getCursor().getString(gds.getCursor().getCursor().getColumnIndex("Codigo")))) {
                boton = new pButtonSimple();
                boton.Codigo = gds.getCursor().getCursor().getString(gds.getCursor().getCursor().getColumnIndex("Codigo"));
                boton.Nombre = gds.getCursor().getCursor().getString(gds.getCursor().getCursor().getColumnIndex("Nombre"));
                boton.Imagen = getModelDrawable(boton.Codigo);
                botones.add(boton);
            }
            gds.getCursor().moveToNext();
        }
        // Closes and destroys the data source once all rows are read, so no cursor outlives this
        // method.
        gds.closeDataConnection(); gds.destroy();
    }

    /**
     * Maps codes "1" to "6" to the mod_1 to mod_6 drawables; any other code leaves resource at 0
     * and returns null, so the button has no image.
     */
    public final Drawable getModelDrawable(String Codigo) {
        Drawable dImg;
        int resource = 0;
        switch (Codigo) {
            case "1": resource = R.drawable.mod_1; break;
            case "2": resource = R.drawable.mod_2; break;
            case "3": resource = R.drawable.mod_3; break;
            case "4": resource = R.drawable.mod_4; break;
            case "5": resource = R.drawable.mod_5; break;
            case "6": resource = R.drawable.mod_6; break;
        }
        if (resource != 0) {
            dImg = cCommon.getDrawable(resource);
        } else {
            dImg = null;
        }
        return dImg;
    }

    @Override
    public Boolean canClose() {
        int ii;

        // A null grid is treated as selection -1, which leads to the "select a model first" alert
        // instead of a crash.
        if (this.eGV != null) { ii = this.eGV.getSelectedElement(); } else { ii = -1; };

        if ((ii>=0) && (this.eGV != null)) {
            if (pBasics.isEquals(ValorAnterior,"")) {
                return (saveModel() ? true : false);
            } else {
                if (!pBasics.isEquals(ValorAnterior,this.eGV.getButtons().get(ii).Codigo)) {
                    fpGatewayMessage msg;

                    msg = new fpGatewayMessage(context);
                    msg.setKind(pEnum.MessageKind.Question);
                    msg.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_el_Modelo_de_Negocio_del_programa___Desea_guardar_los_cambios_y_generar_de_nuevo_las_tablas_de_configuracion_));
                    msg.setExtendedInfo("");
                    msg.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
                        @Override
                        public void onResult(Object sender, Boolean Accepted) {
                            // saveModel always returns true, so accepting always saves and then
                            // closes; declining closes without saving.
                            if (Accepted) {
                                saveModel();
                                if (closeActions!=null) {
                                    closeActions.onClose();
                                }
                            } else {
                                if (closeActions!=null) {
                                    closeActions.onClose();
                                }
                            }
                        }
                    });
                    // Non-modal: canClose returns false right away and the page closes only
                    // through closeActions when the user answers.
                    msg.RunNoModal();

                    return false;
                } else {
                    return true;
                }
            }
        } else {
            MessageDialogs.showAlert(new fpGatewayMessage(context),pEnum.MessageKind.Alert, R.string.Debe_seleccionar_primero_un_Modelo,"");
            return false;
        }
    }

    @Override
    public void close() {
        super.close();

        if (this.page!=null) {
            this.page.removeAllViews();
            this.page.removeAllViewsInLayout();
            this.page = null;
        }
    }

    @Override
    public void createFields() {
        // Passed as both separator sizes to GridLayoutSetter on landscape cash registers.
        Integer ivSize = 5;
        if (pBasics.isLandscapeCashRegister()) {
            this.addEditor("main",pEnum.EditorKindEnum.Label, "Lbl_",null,50,90,-1,-2, cCommon.getLanguageString(R.string.ECR_INFOMODELOS),null,true, "",0);
        } else {
            this.addEditor("main",pEnum.EditorKindEnum.Label, "Lbl_",null,50,90,-1,-2, cCommon.getLanguageString(R.string.INFOMODELOS),null,true, "",0);
        }
        fpEditor oEd = this.addEditor("main", pEnum.EditorKindEnum.ButtonsGrid,"Grv_",null,50,130,-1,-1, "", null, true, "", 0);
        this.getDataViewById("main").EditorCollectionFindByName("Lbl_").setLabelClass("CENTER");
        oEd = this.getDataViewById("main").EditorCollectionFindByName("Grv_");

        oEd.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        oEd.setGridViewKind(pEnum.GridViewKind.Buttons);
        oEd.setGridItemsType("Button");
        oEd.setGridCellsCanDecreaseSize(true);
        oEd.setGridCellsCanIncreaseSize(true);
        oEd.setGridCols(5);
        // Landscape cash registers get grid separators and keep 5 columns; other screens set a
        // low-width column count of 3.
        if (pBasics.isLandscapeCashRegister()) {
            GridLayoutSetter.setGridSeparators(oEd,5,ivSize,ivSize);
        } else {
            oEd.setGridColsLow(3);
        }
        oEd.setGridRows(2);
        oEd.setGridViewButtons(botones);
        // Grid text is marked for translation, unlike the other page, whose button names are
        // already taken from language strings.
        oEd.setMustBeTranslated(true);
        oEd.setGridAutoEdit(false);
        oEd.setGridElementTextLines(2);
        // Screens reported as 12 inch or larger get a fixed grid width of 1100 dp; smaller ones
        // keep the default size.
        if (pBasics.isPlus12Inch()) {
            oEd.setGridWidth(pBasics.DPtoPixels(1100));
            oEd.setGridHeight(-2);
        }
    }

    public void instantiatePage(LinearLayout _page,int Title) {
        this.page = createPage(_page,Title);
        this.viewRoot = (RelativeLayout)this.page.findViewById(R.id.assistpagebody);
        this.setCardCaption(cCommon.getLanguageString(Title));
    }

    public void setOnCloseActions(OnCloseActions actions) {
        closeActions = actions;
    }

    @Override
    public void createActions() {

    }

    @Override
    public void createDataConnection() {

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

    /**
     * createFields must have created "Grv_" first; models are then loaded and the stored one
     * reselected, in that order, because restoreSelection searches the loaded buttons.
     */
    @Override
    public void viewInitialized() {
        this.eGV = (fpGatewayEditGridView)this.getDataViewById("main").EditorCollectionFindByName("Grv_").getComponentReference();
        CreateModelos();
        restoreSelection();
    }
}
