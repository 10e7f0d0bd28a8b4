/*
 * Shows an assistant page that asks whether there are kitchen orders, with a yes button (code "S")
 * and a no button (code "N") in a button grid, and stores the chosen code under config section
 * CLNT, key ORDENESPRODUCCIONSINO. The constructor builds the page, help text and title. The
 * framework then calls createFields, which lays out a label and the grid editor bound to the
 * botones list. After that, viewInitialized takes the grid component, fills botones and selects
 * the stored code. canClose decides whether the page may close, saving the choice or asking for
 * confirmation first.
 */
package com.selvorix.pos.assist;

import android.content.Context;
import android.view.ViewGroup;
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

public class aPreparationOrderQuestion extends fpGenericData {
    /**
     * Assigned only in viewInitialized; canClose, restoreSelection and saveSelection all
     * dereference it, so they must not run before the view is initialized.
     */
    protected fpGatewayEditGridView eGV;
    /**
     * Code loaded from config by restoreSelection; it stays empty when the stored value matches no
     * button, and canClose treats that as a first-time choice.
     */
    protected String ValorAnterior="";

    public LinearLayout pageContainer;
    /**
     * The grid receives this list in createFields, before it is filled; CreateValores clears and
     * refills the same instance rather than replacing it.
     */
    protected ArrayList<pButtonSimple> botones = new ArrayList<>();

    public interface OnCloseActions {
        void onClose();
    }

    /**
     * Called only from the dialog callback in canClose, because canClose has already returned
     * false while that dialog is open.
     */
    public OnCloseActions closeActions;

    /**
     * The switch has only a default branch, so every toolbar action falls through and false is
     * returned.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {
            pEnum.ToolBarAction options = action.getToolBarAction();
            switch (options) {
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * parent is cast to LinearLayout, so any other type throws ClassCastException. instantiatePage
     * must run before SetTitle, because it sets the caption that getCardCaption returns.
     */
    public aPreparationOrderQuestion(Object parent, Context context, cGenericActivity activityForm) {
        super(null);
        this.context = context;
        keyFields.add("Codigo");
        instantiatePage((LinearLayout) parent, R.string._Tiene_ordenes_cocina_);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        activityForm.setSHelpCaption("Ayuda___ORDENES_COCINA_SI_NO");
        activityForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.OrdenesYN));
        pageLayout = pEnum.PageLayout.Single;
        activityMenu = activityForm.getActivityMenu();
        drawerMenu = activityForm.getDrawerMenu();
        this.activityForm = activityForm;
        activityForm.SetTitle(getCardCaption());
        setOnDataActionAlternative(ActionExecuteListener);
    }

    public void setOnCloseActions(OnCloseActions Actions) {
        closeActions = Actions;
    }


    /**
     * Rebuilds the two choices in order, "S" then "N". Their labels and icons are resolved from
     * resources each time this runs.
     */
    public void CreateValores() {
        pButtonSimple elemento;

        botones.clear();
        elemento = new pButtonSimple();
        elemento.Codigo="S";
        elemento.Nombre=cCommon.getLanguageString(R.string.Hay_ordenes_cocina);
        elemento.Imagen= ResourcesCompat.getDrawable(cMainObject.INSTANCE.getContext().getResources(),R.drawable.option_yes, null);
        botones.add(elemento);

        elemento = new pButtonSimple();
        elemento.Codigo="N";
        elemento.Nombre=cCommon.getLanguageString(R.string.No_hay_ordenes_cocina);
        elemento.Imagen= ResourcesCompat.getDrawable(cMainObject.INSTANCE.getContext().getResources(),R.drawable.option_no, null);
        botones.add(elemento);

    }

    /**
     * Example: stored "S" and the user picks "N", so a question dialog opens and false is
     * returned. Accepting saves, then closes only if the save succeeded. Declining closes without
     * saving. Picking "S" again returns true immediately.
     */
    @Override
    public Boolean canClose() {
        int pos = eGV.getSelectedElement();
        if (pos>=0) {
            // With no earlier value, the selection is saved without asking, and the page may close
            // only if the save succeeded.
            if (pBasics.isEquals(ValorAnterior, "")) {
                if (saveSelection()) {
                    return true;
                } else return false;

            } else if (!pBasics.isEquals(ValorAnterior, eGV.getButtons().get(pos).Codigo)) {
                fpGatewayMessage msg = new fpGatewayMessage(context);
                msg.setKind(pEnum.MessageKind.Question);
                msg.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
                msg.setExtendedInfo("");
                msg.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
                    @Override
                    public void onResult(Object sender, Boolean accepted) {
                        if (accepted) {
                            if (saveSelection()) {
                                if (closeActions!=null) {
                                    closeActions.onClose();
                                }
                            }
                        } else {
                            if (closeActions!=null) {
                                closeActions.onClose();
                            }
                        }
                    }
                });
                // Non-modal, so the answer arrives later through onResult, and closing is driven
                // from there.
                msg.RunNoModal();
                return false;
            } else return true;
        } else {
            // A negative position means no button is selected, which blocks closing until the user
            // picks an option.
            MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert, R.string.Debe_seleccionar_primero_una_de_las_opciones_, "");
            return false;
        }
    }

    @Override
    public void close() {
        super.close();
        // The null guard keeps a repeated close from failing after the container reference has
        // been cleared.
        if (pageContainer!=null) {
            pageContainer.removeAllViews();
            pageContainer.removeAllViewsInLayout();
            pageContainer = null;
        }
    }
    @Override
    public void createActions() {

    }

    @Override
    public void createDataConnection() {

    }

    @Override
    public void createFields() {
        if (pBasics.isLandscapeCashRegister()) {
            addEditor("main", pEnum.EditorKindEnum.Label, "Lbl_", null, 50, 90, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, cCommon.getLanguageString(R.string.INFOORDENCOCINASINO), null, true, "", 0);
        } else {
            addEditor("main", pEnum.EditorKindEnum.Label, "Lbl_", null, 50, 90, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, cCommon.getLanguageString(R.string.INFOORDENCOCINASINO), null, true, "", 0);
        }
        addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_", null, 50, 130, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, "", null, true, "", 0);
        getDataViewById("main").EditorCollectionFindByName("Lbl_").setLabelClass("CENTER");
        final fpEditor gridEditor = getDataViewById("main").EditorCollectionFindByName("Grv_");
        gridEditor.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        gridEditor.setGridViewKind(pEnum.GridViewKind.Buttons);
        gridEditor.setGridItemsType("Button");
        gridEditor.setGridCellsCanDecreaseSize(true);
        gridEditor.setGridCellsCanIncreaseSize(true);
        // A 2x2 layout gives four cells for the two buttons, with up to two text lines per button.
        gridEditor.setGridCols(2);
        gridEditor.setGridColsLow(2);
        gridEditor.setGridRows(2);
        gridEditor.setGridElementTextLines(2);
        gridEditor.setGridViewButtons(this.botones);

        // An explicit grid size is set only for landscape cash registers or screens of 8 inches or
        // more; other devices keep the editor's default size.
        if (pBasics.isLandscapeCashRegister()) {
            gridEditor.setGridWidth(pBasics.DPtoPixels(400));
            gridEditor.setGridHeight(pBasics.DPtoPixels(230));
        } else if (pBasics.isPlus8Inch()) {
            gridEditor.setGridWidth(pBasics.DPtoPixels(500));
            gridEditor.setGridHeight(pBasics.DPtoPixels(250));
        }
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

    public void instantiatePage(LinearLayout rootLayout,int captionId) {
        // The page body view with id assistpagebody becomes viewRoot, where the framework places
        // the editors.
        pageContainer = createPage(rootLayout, captionId);
        viewRoot = (RelativeLayout) pageContainer.findViewById(R.id.assistpagebody);
        setCardCaption(cCommon.getLanguageString(captionId));
    }


    /**
     * Order matters: eGV must be set before CreateValores and restoreSelection, since
     * restoreSelection reads eGV's buttons.
     */
    @Override
    public void viewInitialized() {
        final fpEditor gridEditor = getDataViewById("main").EditorCollectionFindByName("Grv_");
        eGV=(fpGatewayEditGridView)gridEditor.getComponentReference();
        CreateValores();
        restoreSelection();
    }
    /**
     * Selects the button whose code equals the stored config value. If none matches, for example
     * when nothing was ever saved, there is no selection and ValorAnterior stays empty.
     */
    private void restoreSelection(){
        //Datos guardados
        String opcionSinOrdenCocina= fpConfigData.getConfig("CLNT","ORDENESPRODUCCIONSINO");
        int pos;

        for (int i=0;i<eGV.getButtons().size();i++){
            if (pBasics.isEquals(eGV.getButtons().get(i).Codigo,opcionSinOrdenCocina)){
                pos=eGV.getButtons().indexOf(eGV.getButtons().get(i));
                eGV.setSelectedElement(pos);
                ValorAnterior=opcionSinOrdenCocina;
            }
        }

    }
    /**
     * Writes the selected button's code, or an empty string when nothing is selected. It returns
     * setConfig's result, which canClose uses to decide whether closing proceeds.
     */
    private Boolean saveSelection(){

        int pos;
        String codigosgc;
        boolean resul;
        pos = eGV.getSelectedElement();
        if (pos >= 0) {
            codigosgc=eGV.getButtons().get(pos).Codigo;
        } else  codigosgc="";
        resul=fpConfigData.setConfig("CLNT","ORDENESPRODUCCIONSINO",codigosgc);

        return resul;

    }
}
