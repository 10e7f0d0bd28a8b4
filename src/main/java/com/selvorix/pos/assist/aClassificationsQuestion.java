/*
 * Asks whether articles use classifications by showing a two-button yes/no grid, and stores the
 * chosen button code ("S" or "N") in the CLNT config key CLASIFICACIONESSINO. The constructor
 * builds the page, help and title. createFields lays out a label and a button grid bound to the
 * botones list. viewInitialized then takes the grid component, fills botones and preselects the
 * stored value, remembering it in ValorAnterior. canClose compares the current selection with
 * ValorAnterior to save, close or ask the user first; after an asynchronous answer, closing goes
 * through closeActions.
 */
package com.selvorix.pos.assist;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pButtonSimple;
import com.selvorix.base.common.pEnum;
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
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;

import java.util.ArrayList;

public class aClassificationsQuestion extends fpGenericData {
    public LinearLayout layout;
    protected fpGatewayEditGridView gridView;

    /**
     * Code found in config at initialization; it stays empty when nothing was stored or no button
     * matched, and canClose treats that as a first-time choice.
     */
    protected String ValorAnterior = "";
    protected ArrayList<pButtonSimple> botones = new ArrayList<>();
    /**
     * Handles no toolbar action itself and always returns false for every action.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {

            switch (action.getToolBarAction()) {
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * parentForm must be a LinearLayout because instantiatePage casts it, and instantiatePage has
     * to run before SetTitle since it sets the card caption used as the title.
     */
    public aClassificationsQuestion(Object parentForm,Context pContext, cGenericActivity pActivity) {
        super(null);
        context = pContext;
        keyFields.add("Codigo");
        instantiatePage((LinearLayout) parentForm,R.string._Trabaja_con_Clasificaciones_por_Articulo_);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        HelpInfoSetter.setHelpInfo(pActivity,R.string.Ayuda___CLASIFICACIONES_SI_NO,R.string.HELPCLASIFICACIONESSINO,"Ayuda___CLASIFICACIONES_SI_NO");
        pActivity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.GroupsYN));
        this.pageLayout = pEnum.PageLayout.Single;
        this.activityMenu = pActivity.getActivityMenu();
        this.drawerMenu = pActivity.getDrawerMenu();

        this.activityForm = pActivity;
        ((cGenericActivity) this.activityForm).SetTitle(this.getCardCaption());
        this.setOnDataActionAlternative(this.ActionExecuteListener);
    }

    public interface OnCloseActions{
        public void onClose();
    }
    public OnCloseActions closeActions;
    public static OnCloseActions getCloseActions(aClassificationsQuestion instance) {
        return instance.closeActions;
    }
    public static Boolean saveSelection(aClassificationsQuestion instance) { return instance.saveConfig(); }
    /**
     * Needs gridView already assigned, so it is only usable after viewInitialized; it matches by
     * code rather than position, and if several buttons shared the code the last one would stay
     * selected.
     */
    private void selectSavedOption() {
        String saveditem = fpConfigData.getConfig("CLNT","CLASIFICACIONESSINO");
        for (int counter=0;counter<this.gridView.getButtons().size();counter++) {
            if (pBasics.isEquals(this.gridView.getButtons().get(counter).Codigo,saveditem)) {
                this.gridView.setSelectedElement(this.gridView.getButtons().indexOf(this.gridView.getButtons().get(counter)));
                ValorAnterior = saveditem;
            }
        }
    }
    /**
     * Clearing first keeps repeated calls from doubling the list; each call leaves exactly the two
     * buttons "S" and "N".
     */
    public void CreateValores() {

        pButtonSimple boton = null;

        botones.clear();
        boton = new pButtonSimple();
        boton.Codigo = "S";
        boton.Nombre = cCommon.getLanguageString(R.string.Los_articulos_tienen_clasficiaciones);
        boton.Imagen = ResourcesCompat.getDrawable(cMainObject.INSTANCE.getContext().getResources(), R.drawable.option_yes, null);
        botones.add(boton);
        boton = new pButtonSimple();
        boton.Codigo = "N";
        boton.Nombre = cCommon.getLanguageString(R.string.Los_articulos_NO_tienen_clasificaciones);
        boton.Imagen = ResourcesCompat.getDrawable(cMainObject.INSTANCE.getContext().getResources(), R.drawable.option_no, null);
        botones.add(boton);
    }

    /**
     * With no selection the index is negative and an empty string is stored; the Boolean from
     * setConfig is returned unchanged, so callers treat false as a failed save.
     */
    public final Boolean saveConfig() {
        int currentIndex = this.gridView.getSelectedElement();
        String valor = "";
        if (currentIndex>=0) {
            valor = this.gridView.getButtons().get(currentIndex).Codigo;
        }
        return fpConfigData.setConfig("CLNT","CLASIFICACIONESSINO",valor);
    }

    @Override
    public Boolean canClose() {
        int currentIndex = this.gridView.getSelectedElement();
        if (currentIndex>=0) {
            // First-time choice: the value is saved and closing is allowed only if saving
            // succeeded.
            if (pBasics.isEquals(ValorAnterior,"")) {
                if (this.saveConfig()) return true; else return false;
            } else {
                // Unchanged selection, for example stored "S" with "S" still selected, closes
                // without writing config again.
                if (pBasics.isEquals(ValorAnterior,this.gridView.getButtons().get(currentIndex).Codigo)) return true;
                else {
                    // Changed selection shows a non-modal question and returns false at once; the
                    // real close happens later through closeActions.
                    fpGatewayMessage d = new fpGatewayMessage(context);
                    d.setKind(pEnum.MessageKind.Question);
                    d.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
                    d.setExtendedInfo("");
                    d.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
                        @Override
                        public void onResult(Object sender, Boolean result) {
                            // Yes closes only after a successful save; no closes without saving.
                            // Either way nothing happens when closeActions was never set.
                            if (result) {
                                if (saveConfig()) {
                                    if (aClassificationsQuestion.this.closeActions!=null) {
                                        aClassificationsQuestion.this.closeActions.onClose();
                                    }
                                }
                            } else {
                                if (aClassificationsQuestion.this.closeActions!=null) {
                                    aClassificationsQuestion.this.closeActions.onClose();
                                }
                            }
                        }
                    });
                    d.RunNoModal();
                    return false;
                }
            }
        } else {
            // Without any selection the user is alerted and the page stays open.
            MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert, R.string.Debe_seleccionar_primero_una_de_las_opciones_, "");
            return false;
        }
    }

    @Override
    public void close() {
        super.close();
        if (layout!=null) {
            layout.removeAllViews();
            layout.removeAllViewsInLayout();
            layout = null;
        }
    }


    @Override
    public void createFields() {
        if (pBasics.isLandscapeCashRegister()) {
            addEditor("main", pEnum.EditorKindEnum.Label, "Lbl_", null, 50, 90, -1, -2, cCommon.getLanguageString(R.string.ECR_INFOCLASIFICACIONESSINO), null, true, "", 0);
        } else {
            addEditor("main", pEnum.EditorKindEnum.Label, "Lbl_", null, 50, 90, -1, -2, cCommon.getLanguageString(R.string.INFOCLASIFICACIONESSINO), null, true, "", 0);
        }
        addEditor("main",pEnum.EditorKindEnum.ButtonsGrid,"Grv_",null,50,130,-1,-1,"",null,true,"",0);
        this.getDataViewById("main").EditorCollectionFindByName("Lbl_").setLabelClass("CENTER");

        fpEditor Colores = this.getDataViewById("main").EditorCollectionFindByName("Grv_");
        Colores.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        Colores.setGridViewKind(pEnum.GridViewKind.Buttons);
        Colores.setGridItemsType("Button");
        Colores.setGridCellsCanDecreaseSize(true);
        Colores.setGridCellsCanIncreaseSize(true);
        // A 2x2 grid leaves room for the two buttons built in CreateValores.
        Colores.setGridCols(2);
        Colores.setGridColsLow(2);
        Colores.setGridRows(2);
        Colores.setGridElementTextLines(2);
        Colores.setGridViewButtons(botones);
        // Fixed sizes are used on landscape cash registers (400x230 dp) and on larger screens
        // (500x250 dp); other devices keep the editor's default size.
        if (pBasics.isLandscapeCashRegister()) {
            Colores.setGridWidth(pBasics.DPtoPixels(400));
            Colores.setGridHeight(pBasics.DPtoPixels(230));
        } else if (pBasics.isPlus8Inch()) {
            Colores.setGridWidth(pBasics.DPtoPixels(500));
            Colores.setGridHeight(pBasics.DPtoPixels(250));
        }
    }

    /**
     * The same string id serves as the page resource and the caption; viewRoot is the body area
     * inside the created page.
     */
    public void instantiatePage(LinearLayout parentForm,int id) {

        layout = createPage(parentForm,id);
        viewRoot = (RelativeLayout) layout.findViewById(R.id.assistpagebody);
        setCardCaption(cCommon.getLanguageString(id));
    }
    public void setOnCloseActions(OnCloseActions value) {
        closeActions = value;
    }    @Override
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

    }

    @Override
    public void viewInitialized() {
        this.gridView = (fpGatewayEditGridView)this.getDataViewById("main").EditorCollectionFindByName("Grv_").getComponentReference();
        this.CreateValores();
        this.selectSavedOption();
    }
}
